/*
 * Checks, with tasks completed by hand, that completion happens once, that a failure keeps its
 * exact exception, that listeners are scheduled once on their executor and only for the matching
 * outcome, and how g.a and the f executors behave.
 */
package com.google.android.gms.c;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;

/**
 * Robolectric is required because the f.a checks idle the Android main looper.
 */
@RunWith(RobolectricTestRunner.class)
public class TaskTest {

    @Test
    public void taskCompletesOnceWithAResult() {
        o<String> task = new o<>();
        assertFalse(task.a());
        // Reading the result before completion is expected to throw IllegalStateException rather
        // than return null.
        assertEquals("Task is not yet complete", assertThrows(IllegalStateException.class, task::c).getMessage());

        task.a("done");
        assertTrue(task.a());
        assertTrue(task.b());
        assertEquals("done", task.c());
        assertNull(task.d());
        // A second completion, even with the other kind of outcome, must be rejected and leave the
        // stored result unchanged, as the following read confirms.
        assertEquals("Task is already complete",
                assertThrows(IllegalStateException.class, () -> task.a(new Exception())).getMessage());
        assertEquals("done", task.c());

        o<String> nullResult = new o<>();
        // A null result still counts as success, so success has to be tracked apart from the
        // result value.
        nullResult.a((String) null);
        assertTrue(nullResult.b());
    }

    @Test
    public void failedTaskKeepsItsExceptionAndThrowsCFromItsResult() {
        e<String> source = new e<>();
        Exception failure = new Exception("boom");
        source.a(failure);

        assertTrue(source.a.a());
        assertFalse(source.a.b());
        assertSame(failure, source.a.d());
        // Reading a failed task's result throws c, whose cause is the very exception instance
        // given at completion.
        assertSame(failure, assertThrows(c.class, source.a::c).getCause());
        // Completing through the source after it has already failed is rejected as well.
        assertThrows(IllegalStateException.class, () -> source.a(new Exception()));
        assertEquals("Exception must not be null",
                assertThrows(NullPointerException.class, () -> new o<String>().a((Exception) null)).getMessage());
    }

    @Test
    public void listenersRunOnTheirExecutorOnceTheTaskCompletes() {
        List<Runnable> queued = new ArrayList<>();
        // Collecting executor: execute only records the runnable, so the test decides when
        // listeners run and can count how many were scheduled.
        Executor executor = queued::add;
        List<String> ran = new ArrayList<>();
        o<String> task = new o<>();
        task.a(executor, (a_2) () -> ran.add("failure"));
        task.a(executor, (b<String>) () -> ran.add("success 1"));
        task.a(executor, (b<String>) () -> ran.add("success 2"));
        // Registration before completion schedules nothing.
        assertTrue(queued.isEmpty());

        task.a("done");
        // Listeners added after completion are expected to be scheduled straight away for the
        // matching outcome; the late failure listener is dropped because this task succeeded.
        task.a(executor, (b<String>) () -> ran.add("late success"));
        task.a(executor, (a_2) () -> ran.add("late failure"));
        queued.forEach(Runnable::run);
        // Registration order is kept: success 1, success 2, then late success; neither failure
        // listener ran.
        assertEquals(List.of("success 1", "success 2", "late success"), ran);

        // Each listener ran once: a later listener does not run the earlier ones again.
        queued.clear();
        task.a(executor, (b<String>) () -> ran.add("last"));
        assertEquals(1, queued.size());

        List<String> failed = new ArrayList<>();
        o<String> failing = new o<>();
        // f.b is used so the listeners' effects are visible right after completion without
        // draining anything.
        failing.a(f.b, (b<String>) () -> failed.add("success"));
        failing.a(f.b, (a_2) () -> failed.add("failure"));
        failing.a(new Exception());
        failing.a(f.b, (a_2) () -> failed.add("late failure"));
        // Only failure listeners run for a failed task, and one added after the failure runs at
        // once.
        assertEquals(List.of("failure", "late failure"), failed);
    }

    @Test
    public void gReadsTheOutcomeAndItsLatchOpensEitherWay() throws Exception {
        o<String> succeeded = new o<>();
        succeeded.a("result");
        // For a completed task g.a returns the stored result.
        assertEquals("result", g.a(succeeded));

        Exception failure = new Exception("boom");
        o<String> failed = new o<>();
        failed.a(failure);
        assertSame(failure, assertThrows(ExecutionException.class, () -> g.a(failed)).getCause());
        // An incomplete task is expected to make g.a throw ExecutionException with no cause
        // instead of returning.
        assertNull(assertThrows(ExecutionException.class, () -> g.a(new o<String>())).getCause());

        // The same g.a_2 type is registered once as a success listener and once as a failure
        // listener; its count a must reach zero after either outcome.
        g.a_2 onSuccess = new g.a_2((byte) 0);
        o<String> first = new o<>();
        first.a(f.b, (b<String>) onSuccess);
        first.a("done");
        assertEquals(0, onSuccess.a.getCount());

        g.a_2 onFailure = new g.a_2((byte) 0);
        o<String> second = new o<>();
        second.a(f.b, (a_2) onFailure);
        second.a(new Exception());
        assertEquals(0, onFailure.a.getCount());
    }

    @Test
    public void fRunsOnTheMainThreadOrAtOnceOnTheCaller() throws Exception {
        List<Thread> threads = new ArrayList<>();
        // The worker submits to both executors; only the f.b runnable has run by the time join
        // returns, and on the worker itself.
        Thread worker = new Thread(() -> {
            f.a.execute(() -> threads.add(Thread.currentThread()));
            f.b.execute(() -> threads.add(Thread.currentThread()));
        });
        worker.start();
        worker.join();
        // Only the worker appears, which shows f.a did not run its runnable inline on the calling
        // thread.
        assertEquals(List.of(worker), threads);

        // The f.a runnable was posted to the main looper and runs only when Robolectric idles it,
        // on the main thread.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(worker, Looper.getMainLooper().getThread()), threads);
    }
}
