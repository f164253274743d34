// Stand-in for an event listener type of a merged library (not the real library): ModelHolder
// declares it and calls none of its members, so it has none.
package events;

public interface EventListener {
}
