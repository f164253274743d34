// Stand-in for the event transport's metrics builder (not the real library): four loose slots filled
// while a report is assembled.
package holders;

public final class ObjectHolder {
    public Object first;
    public Object second;
    public Object third;
    public Object fourth;
}
