// Stand-in for Play services' Preconditions, under the shrunken name x that
// com.google.android.gms.c.o calls: a state check and a null check.
package com.google.android.gms.common.internal;

public final class x {
    private x() {
    }

    public static void a(boolean ok, Object message) {
        if (!ok) {
            throw new IllegalStateException(String.valueOf(message));
        }
    }

    public static <T> T a(T reference, Object message) {
        if (reference == null) {
            throw new NullPointerException(String.valueOf(message));
        }
        return reference;
    }
}
