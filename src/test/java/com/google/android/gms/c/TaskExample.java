/*
 * Walks one task to success and another to failure, printing what each listener and each way of
 * reading the outcome reports.
 */
package com.google.android.gms.c;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.ExecutionException;

/**
 * Uses the task library as a caller does, in Robolectric (README: the task library example); not a
 * test. One task succeeds with listeners on f.b, one fails with a listener on f.a (the main thread).
 */
@RunWith(RobolectricTestRunner.class)
public class TaskExample {
    @Test
    public void run() throws Exception {
        e<String> source = new e<>();
        // Both listeners are registered before completion, so they wait until the task is
        // completed on the next line; the failure listener is expected to print nothing because
        // this task succeeds.
        source.a.a(f.b, (b<String>) () -> System.out.println("success listener: " + source.a.c()));
        source.a.a(f.b, (a_2) () -> System.out.println("failure listener: " + source.a.d()));
        // c() is read again after completion alongside g.a, so both ways of reading a succeeded
        // task print the same result.
        source.a.a("done");
        System.out.println("c(): " + source.a.c() + ", g.a(task): " + g.a(source.a));

        e<String> failing = new e<>();
        failing.a.a(f.a, (a_2) () -> System.out.println("failure listener on the main thread: "
                + failing.a.d()));
        // This task is failed through the source object itself rather than through its task field.
        failing.a(new Exception("no network"));
        // Robolectric's paused main looper runs posted work only when idled, so this lets the
        // main-thread listener print before g.a is called.
        shadowOf(Looper.getMainLooper()).idle();
        try {
            // Expected to throw ExecutionException whose cause is the exception given at
            // completion, as TaskTest also asserts.
            g.a(failing.a);
        } catch (ExecutionException exception) {
            System.out.println("g.a(task) threw " + exception.getClass().getSimpleName()
                    + ", cause: " + exception.getCause());
        }
    }
}
