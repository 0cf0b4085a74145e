/*
 * Unchecked wrapper around a failure, so callers reading a result need no throws clause.
 */
package com.google.android.gms.c;

/* Thrown by o.c() for a failed task; the cause is the task's exception. */
public final class c extends RuntimeException {
    public c(Throwable cause) {
        super(cause);
    }
}
