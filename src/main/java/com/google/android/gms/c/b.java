/*
 * No-argument success callback; TResult is unused by b(), so the result has to be read through the
 * task's c().
 */
package com.google.android.gms.c;

/* Called once the task has succeeded. */
public interface b<TResult> {
    void b();
}
