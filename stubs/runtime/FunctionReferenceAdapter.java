// Stand-in for a Kotlin function reference (not the real library): calls the named one-argument
// method on the receiver.
package runtime;

import java.lang.reflect.Method;

public class FunctionReferenceAdapter {
    public final int arity;
    public final Object receiver;
    public final Class<?> owner;
    public final String name;
    public final String signature;
    public final int flags;

    public FunctionReferenceAdapter(int arity, Object receiver, Class<?> owner, String name, String signature, int flags, int unused) {
        this.arity = arity;
        this.receiver = receiver;
        this.owner = owner;
        this.name = name;
        this.signature = signature;
        this.flags = flags;
    }

    public Object invoke(Object argument) throws Exception {
        // Signature is ignored and thrown errors arrive wrapped in InvocationTargetException,
        // unlike a Kotlin function reference.
        for (Method method : owner.getMethods()) {
            if (method.getName().equals(name) && method.getParameterTypes().length == 1) {
                return method.invoke(receiver, argument);
            }
        }
        throw new NoSuchMethodException(owner.getName() + "." + name);
    }
}
