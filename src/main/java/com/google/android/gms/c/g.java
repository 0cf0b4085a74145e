/*
 * Reads a task's outcome and provides a one-shot completion latch: a returns task.c() when
 * task.b() is true and otherwise throws ExecutionException wrapping task.d(); a_2 counts its latch
 * down from either callback, releasing a waiter on whichever fires first.
 */
package com.google.android.gms.c;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;

public final class g {
    public static <TResult> TResult a(d<TResult> task) throws ExecutionException {
        if (!task.b()) {
            throw new ExecutionException(task.d());
        }
        return task.c();
    }

    public static final class a_2 implements CompletionListener {
        public final CountDownLatch a = new CountDownLatch(1);

        private a_2() {
        }

        public a_2(byte ignored) {
            this();
        }

        @Override
        public final void a() {
            a.countDown();
        }

        @Override
        public final void b() {
            a.countDown();
        }
    }

    interface CompletionListener extends com.google.android.gms.c.a_2, b {
    }
}
