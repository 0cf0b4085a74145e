/*
 * Abstract task contract: two listener registration overloads that each return a d<TResult>, a()
 * and b() for completion state, and c() and d() for reading the result or the exception.
 */
package com.google.android.gms.c;

import java.util.concurrent.Executor;

/**
 * A task that completes once, with a result or an exception. Listeners run on their executor
 * once it completes.
 */
public abstract class d<TResult> {
    /**
     * Both overloads take an executor plus a no-argument functional interface, so a lambda
     * argument is ambiguous and callers cast it to a_2 or b, as the tests do.
     */
    public abstract d<TResult> a(Executor executor, a_2 listener);

    public abstract d<TResult> a(Executor executor, b<? super TResult> listener);

    /* Whether the task has completed, either way. */
    public abstract boolean a();

    /* Whether the task completed without an exception. */
    public abstract boolean b();

    public abstract TResult c();

    public abstract Exception d();
}
