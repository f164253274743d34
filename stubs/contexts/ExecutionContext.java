// Stand-in for a coroutine context (not the real library): elements looked up by key.
package contexts;

public interface ExecutionContext {
    Object get(Object key);
}
