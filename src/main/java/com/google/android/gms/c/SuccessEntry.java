/*
 * Queue entry that, once handed a completed task, schedules the success callback b.b on its stored
 * executor, only when the task completed without an exception.
 */
package com.google.android.gms.c;

import java.util.concurrent.Executor;

/* Runs the success listener on its executor, only for a succeeded task. */
final class SuccessEntry<TResult> implements ListenerEntry<TResult> {
    private final Executor executor;
    /**
     * Declared with ? super TResult so a listener typed for a supertype of the result can be
     * registered for this task.
     */
    private final b<? super TResult> listener;

    public SuccessEntry(Executor executor, b<? super TResult> listener) {
        this.executor = executor;
        this.listener = listener;
    }

    @Override
    public final void onComplete(d<TResult> task) {
        // A failed task schedules nothing here and the entry is dropped.
        if (task.b()) {
            executor.execute(listener::b);
        }
    }
}
