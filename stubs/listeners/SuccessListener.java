// Stand-in for a task library's OnSuccessListener (not the real library): receives a task result.
package listeners;

public interface SuccessListener {
    void onSuccess(Object result);
}
