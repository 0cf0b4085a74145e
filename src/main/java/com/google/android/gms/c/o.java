package com.google.android.gms.c;

import com.google.android.gms.common.internal.x;

import java.util.concurrent.Executor;

/**
 * Holds one completion. complete, result and exception are written once under lock, and
 * listeners.flush(this) runs after completion.
 */
public final class o<TResult> extends d<TResult> {
    private boolean complete;
    private TResult result;
    private Exception exception;
    /**
     * Guards complete, result and exception; listeners is always called outside this lock.
     */
    private final Object lock = new Object();
    private final ListenerQueue<TResult> listeners = new ListenerQueue<>();

    private final void checkNotComplete() {
        x.a(!complete, "Task is already complete");
    }

    /**
     * Returns early while incomplete. Once complete, listeners.flush(this) also runs for listeners
     * added afterwards.
     */
    private final void runListenersIfComplete() {
        synchronized (lock) {
            if (!complete) {
                return;
            }
        }
        listeners.flush(this);
    }

    @Override
    public final d<TResult> a(Executor executor, a_2 listener) {
        listeners.add(new FailureEntry<>(executor, listener));
        runListenersIfComplete();
        return this;
    }

    @Override
    public final d<TResult> a(Executor executor, b<? super TResult> listener) {
        listeners.add(new SuccessEntry<>(executor, listener));
        runListenersIfComplete();
        return this;
    }

    public final void a(Exception e) {
        x.a(e, "Exception must not be null");
        // The check and the set share one lock, so only one of two racing completions sees
        // complete false.
        synchronized (lock) {
            checkNotComplete();
            complete = true;
            exception = e;
        }
        // Called after the lock is released.
        listeners.flush(this);
    }

    public final void a(TResult result) {
        synchronized (lock) {
            checkNotComplete();
            complete = true;
            this.result = result;
        }
        listeners.flush(this);
    }

    @Override
    public final boolean a() {
        synchronized (lock) {
            return complete;
        }
    }

    @Override
    public final boolean b() {
        synchronized (lock) {
            // Success means completed with no exception; a null result still counts.
            return complete && exception == null;
        }
    }

    @Override
    public final TResult c() {
        synchronized (lock) {
            // A failed task throws c wrapping the stored exception instead of returning the result.
            x.a(complete, "Task is not yet complete");
            if (exception != null) {
                throw new c(exception);
            }
            return result;
        }
    }

    @Override
    public final Exception d() {
        synchronized (lock) {
            return exception;
        }
    }
}
