// Stand-in for Google Maps' lifecycle delegate interface (not the real SDK): the calls a view
// delegate receives from its hosting activity.
package app.dynamic;

import android.os.Bundle;

public interface CallbackRegistry {
    void onCreate(Bundle savedInstanceState);

    void onStart();

    void onResume();

    void onPause();

    void onStop();

    void onEnterAmbient();

    void onDestroy();

    void onLowMemory();

    void saveInstanceState(Bundle outState);
}
