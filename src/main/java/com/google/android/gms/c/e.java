package com.google.android.gms.c;

public final class e<TResult> {
    public final o<TResult> a = new o<>();

    /**
     * Fails the owned task; a second completion reaches o's already-complete check.
     */
    public final void a(Exception exception) {
        a.a(exception);
    }
}
