package com.belvaren.candyapps;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belvaren.candyapps.server.ApiServer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Base of the app's tests: the stand-in API server runs for every test, and the main looper is
 * idled while the app's AsyncTasks talk to it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	protected ApiServer server;

	@Before
	public void startServer() {
		server = ApiServer.start();
		server.reset();
	}

	/**
	 * Holds the app's requests (AsyncTask's serial executor) until the returned gate is counted
	 * down.
	 */
	protected static CountDownLatch holdRequests() {
		final CountDownLatch gate = new CountDownLatch(1);
		// The serial executor runs one task at a time, so every AsyncTask queued after this one
		// waits until the gate is opened.
		AsyncTask.SERIAL_EXECUTOR.execute(() -> {
			try {
				gate.await();
			} catch (InterruptedException e) {
				// Keeps the interrupt flag; the executor then moves on to the held tasks.
				Thread.currentThread().interrupt();
			}
		});
		return gate;
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Idles the main looper until the condition holds, for at most ten seconds.
	 */
	protected static void waitFor(String what, Callable<Boolean> condition) {
		// Real time, not looper time, because the AsyncTasks run on real threads.
		long end = System.currentTimeMillis() + 10000;
		try {
			while (true) {
				idle();
				if (condition.call()) {
					return;
				}
				if (System.currentTimeMillis() > end) {
					// fail throws AssertionError, which is an Error, so the catch below does not
					// wrap it.
					fail("timed out waiting for " + what);
				}
				// Gives the background threads time to make progress between idles.
				Thread.sleep(10);
			}
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * Waits until the server has had a request whose path starts with the given one, then lets the
	 * answer reach the screen.
	 */
	protected void waitForRequest(final String path, final int count) {
		waitFor(path, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// At least count, so extra requests do not stall the wait.
				return requests(path).size() >= count;
			}
		});
		settle();
	}

	protected List<String> requests(String path) {
		List<String> found = new ArrayList<String>();
		for (String r : server.requests()) {
			// A prefix match: a recorded request carries its body after the path, so
			// "apps/comments" matches every page.
			if (r.startsWith(path)) {
				found.add(r);
			}
		}
		return found;
	}

	/**
	 * Idles a little longer so that answers in flight reach their callbacks.
	 */
	protected static void settle() {
		// 30 idles 10 ms apart, at least about 300 ms in all.
		for (int i = 0; i < 30; i++) {
			idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	/**
	 * The texts of the shown TextViews under a view.
	 */
	public static List<String> texts(View view) {
		List<String> texts = new ArrayList<String>();
		collect(view, texts);
		return texts;
	}

	private static void collect(View view, List<String> texts) {
		// Invisible and gone views are skipped together with all their children.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Empty texts are left out.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), texts);
			}
		}
	}
}
