/*
 * Drives the register and forgot-password screens through their views against the test backend,
 * reading SMS codes from it. Outcomes are confirmed by logging in directly through api. Each test
 * uses fresh mobile numbers, so accounts never clash within one JVM.
 */
package com.ralsavo.guanjia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import com.ralsavo.guanjia.activity.login.ForgotPasswordActivity;
import com.ralsavo.guanjia.activity.login.RegisterActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class AccountTest extends AppHost {
	/**
	 * Shared by all tests in the JVM, so each newMobile call yields an unused number.
	 */
	private static int mobiles;

	@Test
	public void registerWithSmsCode() {
		String mobile = newMobile();
		RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		type(reg, R.id.edt_user_name, "李四");
		type(reg, R.id.edt_user_phone, mobile);
		String code = smsCode(reg, mobile);
		type(reg, R.id.edt_identifying_code, code);
		type(reg, R.id.edt_user_password, "pass123");
		type(reg, R.id.edt_repeat_password, "pass123");
		click(reg, R.id.rl_register);
		idleUntil("registered", reg::isFinishing);
		assertEquals("注册成功", toast());
		// login returns the backend's code field; 0 here means the new account accepts its
		// password.
		assertEquals(0, login(mobile, "pass123"));
	}

	@Test
	public void forgottenPasswordIsReset() {
		// signIn registers this number with password secret1 before the reset.
		String mobile = signIn();
		ForgotPasswordActivity forgot = Robolectric.buildActivity(ForgotPasswordActivity.class).setup().get();
		type(forgot, R.id.edt_phone, mobile);
		String code = smsCode(forgot, mobile);
		// Picks whichever of two codes differs from the real one, so the entry is surely wrong.
		type(forgot, R.id.edt_identifying_code, code.equals("123456") ? "654321" : "123456");
		type(forgot, R.id.edt_user_password, "newpass");
		type(forgot, R.id.edt_repeat_password, "newpass");
		click(forgot, R.id.rl_save);
		idleUntil("code refused", () -> "验证码错误".equals(toast()));
		assertEquals(View.GONE, forgot.findViewById(R.id.rl_login_loading).getVisibility());
		type(forgot, R.id.edt_identifying_code, code);
		click(forgot, R.id.rl_save);
		idleUntil("password reset", forgot::isFinishing);
		assertEquals("重置密码成功", toast());
		assertEquals(0, login(mobile, "newpass"));
		// After the reset, the old password secret1 is refused with code 1.
		assertEquals(1, login(mobile, "secret1"));
	}

	@Test
	public void registerRefusesMistakesAndWrongCode() {
		String mobile = newMobile();
		RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		type(reg, R.id.edt_user_name, "李四");
		type(reg, R.id.edt_user_phone, mobile);
		type(reg, R.id.edt_user_password, "pass123");
		type(reg, R.id.edt_repeat_password, "pass123");
		// No verification code has been typed yet, so the form counts as incomplete.
		refused(reg, "请填写完整的信息");
		type(reg, R.id.edt_identifying_code, "123456");
		type(reg, R.id.edt_repeat_password, "pass124");
		refused(reg, "两次输入密码不一致");
		type(reg, R.id.edt_repeat_password, "pass123");
		type(reg, R.id.edt_user_phone, "1380000000");
		refused(reg, "请输入正确的手机号码");

		type(reg, R.id.edt_user_phone, mobile);
		String code = smsCode(reg, mobile);
		type(reg, R.id.edt_identifying_code, code.equals("123456") ? "654321" : "123456");
		click(reg, R.id.rl_register);
		idleUntil("code refused", () -> "验证码错误".equals(toast()));
		assertFalse(reg.isFinishing());
		// Code 1 shows that no account was created with this password.
		assertEquals(1, login(mobile, "pass123"));
	}

	@Test
	public void forgottenPasswordRefusesWrongPhone() {
		ForgotPasswordActivity forgot = Robolectric.buildActivity(ForgotPasswordActivity.class).setup().get();
		type(forgot, R.id.edt_phone, "2380000000");
		click(forgot, R.id.ll_get_code);
		assertEquals("请输入正确的手机号码", toast());
		assertTrue(forgot.findViewById(R.id.ll_get_code).isClickable());
		assertEquals("获取验证码", text(forgot, R.id.tv_get_code));
	}

	private static String newMobile() {
		// Example: the first call gives "13700000001". signIn uses prefix 139, so the two never
		// collide.
		return String.format("137%08d", ++mobiles);
	}

	/** Taps "get code", waits for the app's request to be answered, and reads the SMS. */
	private static String smsCode(Activity a, String mobile) {
		click(a, R.id.ll_get_code);
		// Waits until the backend holds a code and until every thread of a class in the app's
		// thread package has ended, so the reply has been posted.
		idleUntil("sms code", () -> backend.smsCode(mobile) != null && Thread.getAllStackTraces().keySet()
				.stream().noneMatch(t -> t.getClass().getName().startsWith("com.ralsavo.guanjia.thread.")));
		// Then the screen's handler processes that posted reply before the code is typed.
		shadowOf(Looper.getMainLooper()).idle();
		return backend.smsCode(mobile);
	}

	private static void refused(RegisterActivity reg, String message) {
		click(reg, R.id.rl_register);
		assertEquals(message, toast());
		assertEquals(View.GONE, reg.findViewById(R.id.rl_login_loading).getVisibility());
	}

	private static int login(String mobile, String password) {
		return api("/Api/Users/login", "account", mobile, "password", password).get("code").getAsInt();
	}
}
