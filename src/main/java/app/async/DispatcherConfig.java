package app.async;

import core.ExecutorHolder;
import core.LazyUtils;

/**
 * Only the handler-based lazy is kept. postToMain casts its value to Handler.
 */
public abstract class DispatcherConfig {
    public static final ExecutorHolder executor;

    static {
        // This lazy is created but not stored.
        LazyUtils.lazy(ConfigKeys.primaryFactory);
        executor = LazyUtils.lazy(ConfigKeys.handlerFactory);
    }
}
