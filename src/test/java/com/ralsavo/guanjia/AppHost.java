package com.ralsavo.guanjia;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.ralsavo.guanjia.bean.UserInfo;
import com.ralsavo.guanjia.util.GlobalVarUtil;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubs.backend.BackendServer;

/**
 * Plays the host's part for the tests, as Android would: one backend stand-in per test JVM that
 * the app reaches through the guanjia.host setting, a fresh process state per test, activities
 * started from the intents the app sends, and the main looper run while the app's threads answer.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHost {
	protected static BackendServer backend;

	@Before
	public void freshProcess() {
		if (backend == null) {
			backend = BackendServer.start(0);
			System.setProperty("guanjia.host", "127.0.0.1:" + backend.port());
		}
		GlobalVarUtil.userInfo = new UserInfo();
		GlobalVarUtil.token = null;
		GlobalVarUtil.address = null;
		GlobalVarUtil.boardId = null;
		GlobalVarUtil.curDevice = null;
	}

	/** Builds the activity that {@code from} started last, as the system would. */
	protected static <T extends Activity> T follow(Activity from, Class<T> expected) {
		Intent next = shadowOf(from).getNextStartedActivity();
		assertTrue("no activity started from " + from, next != null);
		assertTrue("started " + next.getComponent(),
				expected.getName().equals(next.getComponent().getClassName()));
		return Robolectric.buildActivity(expected, next).setup().get();
	}

	/** Runs the main looper until the condition holds, while the app's threads and servers work. */
	protected static void idleUntil(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Lets the app's timers and delayed posts run, as that much time passing would. */
	protected static void advance(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	protected static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	protected static void click(Activity a, int id) {
		View v = a.findViewById(id);
		assertTrue("not clickable: " + a.getResources().getResourceEntryName(id), v.performClick());
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	protected static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}
}
