/*
 * Supplies two shared executors: a posts each runnable through a Handler bound to the main looper,
 * so the work runs later on the UI thread; b is a DirectExecutor instance.
 */
package com.google.android.gms.c;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

public final class f {
    public static final Executor a = new MainThreadExecutor();
    public static final Executor b = new DirectExecutor();

    /* Posts every runnable to the main thread. */
    static final class MainThreadExecutor implements Executor {
        private final Handler handler = new Handler(Looper.getMainLooper());

        public MainThreadExecutor() {
        }

        @Override
        public final void execute(Runnable runnable) {
            handler.post(runnable);
        }
    }
}
