// Stand-in for the event transport's Priority (not the real library): how urgently an event is sent.
package transport;

public enum EventPriority {
    DEFAULT,
    VERY_LOW,
    HIGHEST
}
