package com.google.android.gms.c;

import java.util.concurrent.Executor;

/* Runs the success listener on its executor, only for a succeeded task. */
final class j<TResult> implements k<TResult> {
    private final Executor a;
    private final b<? super TResult> b;

    public j(Executor executor, b<? super TResult> listener) {
        a = executor;
        b = listener;
    }

    @Override
    public final void a(d<TResult> task) {
        if (task.b()) {
            a.execute(b::b);
        }
    }
}
