/*
 * Thread-safe FIFO of listener entries that flush drains; add and poll share one private lock, and
 * each entry itself decides whether the outcome concerns it.
 */
package com.google.android.gms.c;

import java.util.ArrayDeque;
import java.util.Queue;

/**
 * Listener entries waiting for the task. flush(task) takes each entry out before handing it the
 * task, so every entry runs once; entries run outside lock.
 */
final class ListenerQueue<TResult> {
    private final Object lock = new Object();
    /**
     * ArrayDeque rejects null elements, so add(null) throws and a null from poll can only mean the
     * queue is empty.
     */
    private final Queue<ListenerEntry<TResult>> entries = new ArrayDeque<>();

    public final void add(ListenerEntry<TResult> entry) {
        synchronized (lock) {
            entries.add(entry);
        }
    }

    /**
     * Keeps polling until the queue is empty, so entries added by other threads while a flush runs
     * are handed the same task; on an empty queue it returns at once.
     */
    public final void flush(d<TResult> task) {
        while (true) {
            ListenerEntry<TResult> entry;
            synchronized (lock) {
                // Only the poll is held under the lock, so other threads can keep adding while an
                // entry's callback runs.
                entry = entries.poll();
            }
            if (entry == null) {
                return;
            }
            entry.onComplete(task);
        }
    }
}
