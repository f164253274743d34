// Stand-in for the work library's operation launcher (not the real library): the owner of a traced
// operation run by TaskRunner; it counts the operations started through it.
package app.work;

public final class WorkOperation {
    public int started;
}
