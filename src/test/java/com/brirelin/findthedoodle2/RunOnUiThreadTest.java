/*
 * Under Robolectric the test runs on the main looper's thread, so runOnUiThread runs the task at
 * once there. From a worker thread it only posts the task, which runs after the main looper is
 * idled.
 */
package com.brirelin.findthedoodle2;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** runOnUiThread runs inline on the main thread and posts from other threads. */
@RunWith(RobolectricTestRunner.class)
public class RunOnUiThreadTest {

	@Test
	public void runsInlineOnTheMainThread() {
		AtomicBoolean ran = new AtomicBoolean();
		AndroidTestSupport.app().runOnUiThread(() -> ran.set(true));
		assertTrue(ran.get());
	}

	@Test
	public void postsFromAnotherThread() throws InterruptedException {
		DoodleFind2AndroidApplication app = AndroidTestSupport.app();
		AtomicBoolean ran = new AtomicBoolean();
		AtomicBoolean onMain = new AtomicBoolean();
		Thread worker = new Thread(() -> app.runOnUiThread(() -> {
			ran.set(true);
			onMain.set(Looper.myLooper() == Looper.getMainLooper());
		}));
		worker.start();
		// join makes sure the post has happened before the check that nothing has run yet.
		worker.join();
		assertFalse(ran.get());
		// idle runs the tasks queued on the main looper, on that looper's thread.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(ran.get());
		assertTrue(onMain.get());
	}
}
