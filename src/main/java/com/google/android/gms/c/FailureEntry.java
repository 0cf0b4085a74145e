/*
 * Queue entry that, once handed a completed task, schedules the failure callback a_2.a on its
 * stored executor, and does nothing for a task that succeeded.
 */
package com.google.android.gms.c;

import java.util.concurrent.Executor;

/* Runs the failure listener on its executor, only for a failed task. */
final class FailureEntry<TResult> implements ListenerEntry<TResult> {
    private final Executor executor;
    private final a_2 listener;

    public FailureEntry(Executor executor, a_2 listener) {
        this.executor = executor;
        this.listener = listener;
    }

    @Override
    public final void onComplete(d<TResult> task) {
        // b() false means the task ended with an exception; for a succeeded task nothing is
        // scheduled and the entry is simply dropped after the queue polled it.
        if (!task.b()) {
            // The bound method reference is evaluated here, so a null listener throws
            // NullPointerException at this point, and only when the task failed.
            executor.execute(listener::a);
        }
    }
}
