package com.google.android.gms.c;

/* A listener entry queued in m; given the task once it has completed. */
interface k<TResult> {
    void a(d<TResult> task);
}
