/*
 * Tests the splash screen, login with remembered credentials and automatic login, logout, and
 * refused logins. Users come from the AppHost signIn helper. GlobalVarUtil keeps the token and
 * user info as static fields, so tests null them to act like a new app start. assertMainStarted
 * judges a successful login by LoginActivity starting MainGroupActivity and finishing.
 */
package com.ralsavo.guanjia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;

import com.ralsavo.guanjia.activity.MainGroupActivity;
import com.ralsavo.guanjia.activity.MemberFragment;
import com.ralsavo.guanjia.activity.login.LoginActivity;
import com.ralsavo.guanjia.util.GlobalVarUtil;
import com.ralsavo.guanjia.util.StringUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class LoginTest extends AppHost {

	@Test
	public void splashLooksUpLocationThenShowsLogin() {
		// Location values for the splash lookup, cleared in finally so later tests never see them,
		// and expected to be joined as province then city.
		System.setProperty("baidu.location.province", "广东省");
		System.setProperty("baidu.location.city", "深圳市");
		try {
			LaunchActivity splash = Robolectric.buildActivity(LaunchActivity.class).setup().get();
			// 1000 ms lets the splash delay pass before it opens the login screen.
			advance(1000);
			follow(splash, LoginActivity.class);
			advance(100);
			assertTrue(splash.isFinishing());
			assertEquals("广东省深圳市", GlobalVarUtil.address);
		} finally {
			System.clearProperty("baidu.location.province");
			System.clearProperty("baidu.location.city");
		}
	}

	@Test
	public void loginRemembersAndLogsInAutomaticallyNextStart() {
		String mobile = user();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.edt_user_name, mobile);
		type(login, R.id.edt_user_password, "secret1");
		((CheckBox) login.findViewById(R.id.cb_remember_password)).performClick();
		((CheckBox) login.findViewById(R.id.cb_automatic_login)).performClick();
		// Remember-password and automatic login were toggled by the two checkbox clicks before
		// this.
		click(login, R.id.rl_login);
		assertMainStarted(login);
		assertEquals(mobile, GlobalVarUtil.userInfo.getMobile());
		assertEquals("张三", GlobalVarUtil.userInfo.getRealname());

		// Only the token is cleared, so a new login screen stands for a restart and must refill
		// the fields and log in again from what the first login saved.
		GlobalVarUtil.token = null;
		LoginActivity next = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertEquals(mobile, text(next, R.id.edt_user_name));
		assertEquals("secret1", text(next, R.id.edt_user_password));
		assertTrue(((CheckBox) next.findViewById(R.id.cb_remember_password)).isChecked());
		assertMainStarted(next);
	}

	@Test
	public void logoutReturnsToLoginWithoutAutomaticLogin() {
		String mobile = signIn();
		MainGroupActivity main = mainScreen().get();
		// Automatic login is stored as on, so the unticked box after logout shows that logout
		// turned it off.
		StringUtil.automaticLogin(mobile, "secret1", "1", main);
		click(main, R.id.rl_member);
		assertTrue(fragment(main, MemberFragment.class).getView().findViewById(R.id.rl_logout).performClick());
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_confirm).performClick();
		assertTrue(main.isFinishing());
		LoginActivity login = follow(main, LoginActivity.class);
		advance(100);
		assertEquals("", text(login, R.id.edt_user_name));
		assertFalse(((CheckBox) login.findViewById(R.id.cb_automatic_login)).isChecked());
		assertEquals(View.GONE, login.findViewById(R.id.rl_login_loading).getVisibility());
		// Nothing is started from the new login screen, so it did not log in by itself.
		assertNull(shadowOf(login).peekNextStartedActivity());
	}

	@Test
	public void loginRefusesEmptyFieldsAndWrongPassword() {
		String mobile = user();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.edt_user_name, mobile);
		click(login, R.id.rl_login);
		// An empty password is refused at once with no request, so the toast is read without
		// waiting and the loading view never shows.
		assertEquals("用户名和密码不能为空", toast());
		assertEquals(View.GONE, login.findViewById(R.id.rl_login_loading).getVisibility());

		type(login, R.id.edt_user_password, "wrong");
		click(login, R.id.rl_login);
		// The wrong password goes to the server, so the test waits for the loading view to hide
		// before reading the toast.
		idleUntil("login refused", () -> login.findViewById(R.id.rl_login_loading).getVisibility() == View.GONE);
		assertEquals("用户名或密码错误", toast());
		assertFalse(login.isFinishing());
		assertNull(shadowOf(login).peekNextStartedActivity());
		assertNull(GlobalVarUtil.token);
	}

	/** A registered user, not logged in in the app. */
	private static String user() {
		String mobile = signIn();
		// signIn leaves the app logged in, so the token and user info are reset.
		GlobalVarUtil.token = null;
		GlobalVarUtil.userInfo = null;
		return mobile;
	}

	private static void assertMainStarted(Activity login) {
		// Waits because login answers come back asynchronously. The activity started must be the
		// main screen, and the login screen must be finishing.
		idleUntil("main screen", () -> shadowOf(login).peekNextStartedActivity() != null);
		Intent next = shadowOf(login).getNextStartedActivity();
		assertEquals(MainGroupActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(login.isFinishing());
	}
}
