// Stand-in for Google Maps' ObjectWrapper (not the real SDK): wraps a local object in a binder so
// it can travel in a parcel within the process, and unwraps it again.
package app.dynamic;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public class ObjectWrapperFactory extends Binder implements ObjectWrapper {
    public static final String DESCRIPTOR = "com.google.android.gms.dynamic.IObjectWrapper";
    public final Object wrapped;

    public ObjectWrapperFactory(Object wrapped) {
        this.wrapped = wrapped;
        attachInterface(this, DESCRIPTOR);
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    public static ObjectWrapper fromBinder(IBinder binder) {
        if (binder == null) {
            return null;
        }
        IInterface local = binder.queryLocalInterface(DESCRIPTOR);
        if (local instanceof ObjectWrapper) {
            return (ObjectWrapper) local;
        }
        // Here a binder from another process is rejected. In the Maps SDK,
        // IObjectWrapper.Stub.asInterface returns a proxy for such a binder.
        throw new IllegalArgumentException("binder is not a local object wrapper");
    }

    public static ObjectWrapper asInterface(IBinder binder) {
        return fromBinder(binder);
    }

    public static Object unwrap(ObjectWrapper wrapper) {
        if (wrapper == null) {
            return null;
        }
        if (wrapper instanceof ObjectWrapperFactory) {
            return ((ObjectWrapperFactory) wrapper).wrapped;
        }
        // Here only this class can be unwrapped. In the Maps SDK, ObjectWrapper.unwrap also reads
        // the single wrapped field of another wrapper by reflection.
        throw new IllegalArgumentException("unknown object wrapper " + wrapper.getClass().getName());
    }
}
