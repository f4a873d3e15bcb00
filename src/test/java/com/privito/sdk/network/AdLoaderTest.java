/*
 * Tests that AdLoader runs a Loadable's load on a worker thread and reports its outcome through
 * LoadCallback on the main looper thread as exactly one of completed, canceled or error, and
 * reports nothing after release. Call blocks inside load on a latch so each test decides when the
 * load ends. finish then opens that latch and runs the main looper until a callback has been
 * heard. Each test makes new Call objects, and the second test runs two loads one after the other
 * on the same loader.
 */
package com.privito.sdk.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class AdLoaderTest {

    /**
     * Each entry names one callback, and a completed entry also names the thread that delivered
     * it.
     */
    private final List<String> heard = Collections.synchronizedList(new ArrayList<String>());
    private final AdLoader loader = new AdLoader("test-loader");

    private final AdLoader.LoadCallback callback = new AdLoader.LoadCallback() {
        @Override
        public void onLoadCompleted(AdLoader.Loadable loadable) {
            heard.add("completed on " + Thread.currentThread().getName());
        }

        @Override
        public void onLoadCanceled(AdLoader.Loadable loadable) {
            heard.add("canceled");
        }

        @Override
        public void onLoadError(AdLoader.Loadable loadable, IOException e) {
            heard.add("error " + e.getMessage());
        }
    };

    /** A load that waits until the test lets it end, then fails if it was given a failure. */
    private static class Call implements AdLoader.Loadable {
        /**
         * Counted down as soon as load starts, so a test can wait until the worker is inside load.
         */
        final CountDownLatch running = new CountDownLatch(1);
        /**
         * load waits on this latch until the test counts it down, which holds the loader in its
         * loading state.
         */
        final CountDownLatch end = new CountDownLatch(1);
        volatile boolean cancelled;
        /**
         * null lets load return normally; any other value is thrown as the message of an
         * IOException.
         */
        volatile String failure;

        @Override
        public void cancel() {
            cancelled = true;
        }

        @Override
        public boolean isCancelled() {
            return cancelled;
        }

        @Override
        public void load() throws IOException, InterruptedException {
            // Signalling before blocking lets the test see isLoading() as true while the load is
            // held.
            running.countDown();
            end.await();
            if (failure != null) {
                throw new IOException(failure);
            }
        }
    }

    private void finish(Call call) throws Exception {
        call.end.countDown();
        // Checks every 5 ms, for at most 5000 ms, and runs the main looper each time because
        // callbacks are posted to it. It stops at the first callback heard, so a test that expects
        // two callbacks has to wait again.
        for (long stop = System.currentTimeMillis() + 5000; heard.isEmpty() && System.currentTimeMillis() < stop; ) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void aLoadRunsOffTheStartingThreadAndCallsBackOnIt() throws Exception {
        Call call = new Call();
        loader.startLoading(call, callback);
        // Waiting here makes sure isLoading() is checked while the worker is still inside load.
        assertTrue(call.running.await(5, TimeUnit.SECONDS));
        assertTrue(loader.isLoading());
        finish(call);
        // The thread name shows the callback came on the main looper's thread and not on the
        // worker.
        assertEquals(Collections.singletonList("completed on " + Looper.getMainLooper().getThread().getName()), heard);
        assertFalse(loader.isLoading());
    }

    @Test
    public void aCancelledLoadReportsCanceledAndAFailingOneItsError() throws Exception {
        Call cancelled = new Call();
        loader.startLoading(cancelled, callback);
        // cancelAll runs before the load is released. Call.load ignores the flag and returns
        // normally, yet the outcome must still be canceled and not completed.
        loader.cancelAll();
        finish(cancelled);
        assertEquals(Collections.singletonList("canceled"), heard);
        // The same loader is used again after cancelAll, so it still has to accept new loads.
        heard.clear();
        Call failing = new Call();
        failing.failure = "broken";
        loader.startLoading(failing, callback);
        finish(failing);
        assertEquals(Collections.singletonList("error broken"), heard);
    }

    @Test
    public void aReleasedLoaderCallsNothingBack() throws Exception {
        Call call = new Call();
        loader.startLoading(call, callback);
        assertTrue(call.running.await(5, TimeUnit.SECONDS));
        // Release happens while load is still held. Once it ends, 100 ms plus one idle give any
        // posted callback time to run, and none may arrive.
        loader.release();
        call.end.countDown();
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Collections.emptyList(), heard);
    }
}
