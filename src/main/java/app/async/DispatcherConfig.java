/*
 * Holds the lazily created main-thread executor that LazyLogger.postToMain casts to an Android
 * Handler.
 */
package app.async;

import kotlin.Lazy;
import kotlin.LazyKt;

public abstract class DispatcherConfig {
    public static final Lazy executor;

    static {
        LazyKt.lazy(ConfigKeys.primaryFactory);
        // Being a kotlin Lazy, handlerFactory runs only on the first getValue call, not during
        // class initialisation.
        executor = LazyKt.lazy(ConfigKeys.handlerFactory);
    }
}
