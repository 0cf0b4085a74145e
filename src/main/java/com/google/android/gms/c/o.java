package com.google.android.gms.c;

import com.google.android.gms.common.internal.x;

import java.util.concurrent.Executor;

/**
 * Holds one completion. c, d and e are written once under lock a, and b.a(this) runs after
 * completion.
 */
public final class o<TResult> extends d<TResult> {
    private boolean c;
    private TResult d;
    private Exception e;
    /**
     * Guards c, d and e; b is always called outside this lock.
     */
    private final Object a = new Object();
    private final m<TResult> b = new m<>();

    private final void e() {
        x.a(!c, "Task is already complete");
    }

    /**
     * Returns early while incomplete. Once complete, b.a(this) also runs for listeners added
     * afterwards.
     */
    private final void f() {
        synchronized (a) {
            if (!c) {
                return;
            }
        }
        b.a(this);
    }

    @Override
    public final d<TResult> a(Executor executor, a_2 listener) {
        b.a(new h(executor, listener));
        f();
        return this;
    }

    @Override
    public final d<TResult> a(Executor executor, b<? super TResult> listener) {
        this.b.a(new j(executor, listener));
        f();
        return this;
    }

    public final void a(Exception e) {
        x.a(e, "Exception must not be null");
        // The check and the set share one lock, so only one of two racing completions sees c
        // false.
        synchronized (a) {
            e();
            c = true;
            this.e = e;
        }
        // Called after the lock is released.
        b.a(this);
    }

    public final void a(TResult result) {
        synchronized (a) {
            e();
            c = true;
            d = result;
        }
        b.a(this);
    }

    @Override
    public final boolean a() {
        synchronized (a) {
            return c;
        }
    }

    @Override
    public final boolean b() {
        synchronized (a) {
            // Success means completed with no exception; a null result still counts.
            return c && e == null;
        }
    }

    @Override
    public final TResult c() {
        synchronized (a) {
            // A failed task throws c wrapping the stored exception instead of returning d.
            x.a(c, "Task is not yet complete");
            if (e != null) {
                throw new c(e);
            }
            return d;
        }
    }

    @Override
    public final Exception d() {
        synchronized (a) {
            return e;
        }
    }
}
