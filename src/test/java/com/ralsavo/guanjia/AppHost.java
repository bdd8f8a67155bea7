package com.ralsavo.guanjia;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.ralsavo.guanjia.activity.MainGroupActivity;
import com.ralsavo.guanjia.bean.UserInfo;
import com.ralsavo.guanjia.bluetooth.service.BluetoothLeService;
import com.ralsavo.guanjia.component.refreash.PullToRefreshListView;
import com.ralsavo.guanjia.util.GlobalVarUtil;
import com.ralsavo.guanjia.util.HandlerUtil;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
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
	private static int users;

	@Before
	public void freshProcess() {
		if (backend == null) {
			backend = BackendServer.start(0);
			BackendServer.trustCertificate();
			System.setProperty("guanjia.host", "127.0.0.1:" + backend.port());
		}
		GlobalVarUtil.userInfo = new UserInfo();
		GlobalVarUtil.token = null;
		GlobalVarUtil.address = null;
		GlobalVarUtil.boardId = null;
		GlobalVarUtil.curDevice = null;
	}

	/** Calls the backend stand-in as the test's own client: path like "/Api/Users/login". */
	protected static JsonObject api(String path, String... params) {
		StringBuilder url = new StringBuilder("https://127.0.0.1:" + backend.port() + "/index.php?s=" + path);
		for (int i = 0; i < params.length; i += 2) {
			url.append('&').append(params[i]).append('=')
					.append(URLEncoder.encode(params[i + 1], StandardCharsets.UTF_8));
		}
		try (InputStreamReader in = new InputStreamReader(new URL(url.toString()).openStream(),
				StandardCharsets.UTF_8)) {
			return new Gson().fromJson(in, JsonObject.class);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** A new user, registered and logged in at the backend, as after the login screen. */
	protected static String signIn() {
		String mobile = String.format("139%08d", ++users);
		String check = api("/Api/Public/get_sms_code", "mobile", mobile).get("check_code").getAsString();
		api("/Api/Users/reg", "realname", "张三", "mobile", mobile, "password", "secret1", "repwd", "secret1",
				"smscode", backend.smsCode(mobile), "check_code", check);
		GlobalVarUtil.token = api("/Api/Users/login", "account", mobile, "password", "secret1").get("token")
				.getAsString();
		GlobalVarUtil.userInfo = new Gson().fromJson(
				api("/Api/Users/get_user_info", "token", GlobalVarUtil.token).get("uinfo"), UserInfo.class);
		return mobile;
	}

	/** The main screen, with BluetoothLeService bound as Android binds a declared service. */
	protected static ActivityController<MainGroupActivity> mainScreen() {
		Application app = RuntimeEnvironment.getApplication();
		BluetoothLeService le = Robolectric.buildService(BluetoothLeService.class).create().get();
		shadowOf(app).setComponentNameAndServiceForBindService(
				new ComponentName(app, BluetoothLeService.class), le.onBind(null));
		ActivityController<MainGroupActivity> main = Robolectric.buildActivity(MainGroupActivity.class).setup();
		shadowOf(Looper.getMainLooper()).idle();
		return main;
	}

	/** Plugs the board's USB cable in, and the user allows the app to use it. */
	protected static void plugIn(MainGroupActivity main, UsbDevice d) {
		main.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED).putExtra(UsbManager.EXTRA_DEVICE, d));
		main.sendBroadcast(new Intent("com.ralsavo.guanjia.USB_PERMISSION").putExtra(UsbManager.EXTRA_DEVICE, d)
				.putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, true));
	}

	protected static <T extends Fragment> T fragment(MainGroupActivity main, Class<T> type) {
		for (Fragment f : main.getSupportFragmentManager().getFragments()) {
			if (type.isInstance(f)) {
				return type.cast(f);
			}
		}
		throw new AssertionError("no " + type.getSimpleName() + " shown yet");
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

	/**
	 * Taps the view's centre as a finger does: the touch goes through the activity's window to whatever lies on top
	 * there.
	 */
	protected static void tap(Activity a, View v) {
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue("not laid out: " + v, v.isShown() && v.getWidth() > 0);
		int[] at = new int[2];
		v.getLocationInWindow(at);
		float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		a.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		a.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The list's row as the screen shows it, scrolled to the top of the list. */
	protected static View shown(ListView lv, int row) {
		lv.setSelection(row);
		advance(100);
		return lv.getChildAt(row + lv.getHeaderViewsCount() - lv.getFirstVisiblePosition());
	}

	/** Lets the app's threads answer and its delayed posts run. */
	protected static void settle(String what, BooleanSupplier cond) {
		idleUntil(what, () -> {
			advance(100);
			return cond.getAsBoolean();
		});
	}

	/** Pulls the list down from its top ({@code up} false) or up from its bottom, as a finger does. */
	protected static void pull(PullToRefreshListView lv, boolean up) {
		long t = SystemClock.uptimeMillis();
		int from = up ? 300 : 100, to = 400 - from;
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, from, 0));
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 50, to, 0));
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 50, to, 0));
	}

	protected static int rows(ListView lv) {
		return lv.getAdapter() == null ? 0 : lv.getCount() - lv.getFooterViewsCount();
	}

	/** The list's footer text, or null while it has no footer. */
	protected static String footer(ListView lv) {
		if (lv.getFooterViewsCount() == 0) {
			return null;
		}
		HeaderViewListAdapter a = (HeaderViewListAdapter) lv.getAdapter();
		View foot = a.getView(a.getCount() - 1, null, lv);
		return ((TextView) foot.findViewById(R.id.foot_tipsTextView)).getText().toString();
	}

	protected static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	protected static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/**
	 * Answers in the backend's place: the reply that the app's thread posts to the screen's handler as {@code what}
	 * is swapped for {@code json}, a reply the backend stand-in never gives.
	 */
	protected static void answer(Object screen, int what, String json) {
		Handler h = ReflectionHelpers.getField(screen, "myHandler");
		long end = System.currentTimeMillis() + 15000;
		while (!h.hasMessages(what)) {
			assertTrue("no reply " + what, System.currentTimeMillis() < end);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		h.removeMessages(what);
		HandlerUtil.sentMessage(h, what, json);
		shadowOf(Looper.getMainLooper()).idle();
	}
}
