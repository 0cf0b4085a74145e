package com.google.android.gms.c;

import java.util.concurrent.Executor;

/* Runs the failure listener on its executor, only for a failed task. */
final class h<TResult> implements k<TResult> {
    private final Executor a;
    private final a_2 b;

    public h(Executor executor, a_2 listener) {
        a = executor;
        b = listener;
    }

    @Override
    public final void a(d<TResult> task) {
        if (!task.b()) {
            a.execute(b::a);
        }
    }
}
