/*
 * Two static Kotlin Function0 factories that each build a fresh main-looper Handler when invoked;
 * primaryFactory wraps its Handler in an Executor so that execute hands every command to the main
 * thread.
 */
package app.async;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

import kotlin.jvm.functions.Function0;

/**
 * Factories of DispatcherConfig's lazies: the main-thread executor and the main-thread Handler
 * that LazyLogger.postToMain posts to.
 */
public final class ConfigKeys {
    private ConfigKeys() {
    }

    public static final Function0<Handler> handlerFactory = new Function0<Handler>() {
        @Override
        public Handler invoke() {
            return new Handler(Looper.getMainLooper());
        }
    };

    public static final Function0<Executor> primaryFactory = new Function0<Executor>() {
        @Override
        public Executor invoke() {
            final Handler handler = new Handler(Looper.getMainLooper());
            return new Executor() {
                @Override
                public void execute(Runnable command) {
                    // post queues the command even when execute is called on the main thread, so
                    // it never runs inline.
                    handler.post(command);
                }
            };
        }
    };
}
