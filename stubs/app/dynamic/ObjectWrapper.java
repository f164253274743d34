// Stand-in for Google Maps' IObjectWrapper (not the real SDK): an object passed as a binder.
package app.dynamic;

import android.os.IInterface;

public interface ObjectWrapper extends IInterface {
}
