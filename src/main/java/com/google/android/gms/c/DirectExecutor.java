/*
 * Executor with no queue or thread of its own: execute returns only after the runnable has
 * finished, and any exception the runnable throws reaches the caller of execute.
 */
package com.google.android.gms.c;

import java.util.concurrent.Executor;

/* Runs every runnable at once on the calling thread. */
final class DirectExecutor implements Executor {
    @Override
    public final void execute(Runnable runnable) {
        runnable.run();
    }
}
