package com.google.android.gms.c;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

public final class f {
    /**
     * a runs every task on the main thread.
     */
    public static final Executor a = new a_2();
    public static final Executor b = new n();

    /* Posts every runnable to the main thread. */
    static final class a_2 implements Executor {
        /**
         * Bound to the main looper, so posted runnables run on the UI thread whichever thread
         * calls execute.
         */
        private final Handler a = new Handler(Looper.getMainLooper());

        public a_2() {
        }

        @Override
        public final void execute(Runnable runnable) {
            a.post(runnable);
        }
    }
}
