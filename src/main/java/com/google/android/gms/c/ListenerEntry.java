/*
 * Contract between the listener queue and the per-outcome success and failure entries.
 */
package com.google.android.gms.c;

/* A listener entry queued in ListenerQueue; given the task once it has completed. */
interface ListenerEntry<TResult> {
    void onComplete(d<TResult> task);
}
