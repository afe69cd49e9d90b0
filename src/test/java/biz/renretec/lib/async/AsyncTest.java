/*
 * Tests Async under Robolectric. Each test starts a job, then polls until a handler has filled the
 * shared delivered list. Together the tests show that the work runs off the main thread and the
 * result reaches whenComplete on the main looper's thread. They also show that failures go to
 * onError, that a missing onError turns a failure into a null result, and that a second execute
 * delivers nothing more.
 */
package biz.renretec.lib.async;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AsyncTest {

    private final List<Object> delivered = new ArrayList<>();

    /**
     * Makes up to 200 tries 20 ms apart, about four seconds, idling the main looper each time so
     * that handlers posted there run. It returns as soon as anything is delivered and never fails
     * by itself; the caller's assertions do that.
     */
    private void awaitDelivery() throws InterruptedException {
        for(int attempt = 0; attempt < 200 && delivered.isEmpty(); attempt++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void theResultReachesTheCompletionHandlerOnTheMainThread() throws Exception {
        // Slot 0 records the worker thread and slot 1 the completion thread; an array lets the
        // lambdas write both.
        Thread[] threads = new Thread[2];
        Async.run(() -> {
            threads[0] = Thread.currentThread();
            return "done";
        }).whenComplete(result -> {
            threads[1] = Thread.currentThread();
            delivered.add(result);
        }).onError(delivered::add).execute();
        awaitDelivery();
        assertEquals(Collections.singletonList("done"), delivered);
        assertNotSame(Looper.getMainLooper().getThread(), threads[0]);
        assertSame(Looper.getMainLooper().getThread(), threads[1]);
    }

    @Test
    public void anExceptionReachesTheErrorHandler() throws Exception {
        Exception failure = new Exception("failed");
        Async.<String>run(() -> {
            throw failure;
        }).whenComplete(delivered::add).onError(delivered::add).execute();
        awaitDelivery();
        assertEquals(Collections.singletonList(failure), delivered);
    }

    @Test
    public void withoutAnErrorHandlerAFailureCompletesWithNull() throws Exception {
        Async.<String>run(() -> {
            throw new Exception("failed");
        }).whenComplete(delivered::add).execute();
        awaitDelivery();
        assertEquals(Collections.singletonList(null), delivered);
    }

    @Test
    public void aSecondExecuteIsPrintedNotThrown() throws Exception {
        Async<String> async = Async.run(() -> "once").whenComplete(delivered::add);
        async.execute();
        async.execute();
        awaitDelivery();
        assertEquals(Collections.singletonList("once"), delivered);
    }
}
