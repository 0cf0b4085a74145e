package com.google.android.gms.c;

import java.util.ArrayDeque;
import java.util.Queue;

/**
 * Listener entries waiting for the task. a(task) takes each entry out before handing it the task,
 * so every entry runs once; entries run outside lock a.
 */
final class m<TResult> {
    private final Object a = new Object();
    private final Queue<k<TResult>> b = new ArrayDeque<>();

    public final void a(k<TResult> entry) {
        synchronized (a) {
            b.add(entry);
        }
    }

    public final void a(d<TResult> task) {
        while (true) {
            k<TResult> entry;
            synchronized (a) {
                entry = b.poll();
            }
            if (entry == null) {
                return;
            }
            entry.a(task);
        }
    }
}
