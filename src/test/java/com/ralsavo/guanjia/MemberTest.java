/*
 * Exercises the member page: editing user info, changing the password, feedback, app update, and
 * input the screens refuse. Results are checked on screen and on the server through AppHost.api,
 * reading user info with the current GlobalVarUtil token and trying logins. save clicks, waits for
 * the screen to finish, then reads the last toast. refused expects its toast at once, with the
 * loading view hidden, so it only suits checks made before any request.
 */
package com.ralsavo.guanjia;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.ralsavo.guanjia.activity.MainGroupActivity;
import com.ralsavo.guanjia.activity.MemberFragment;
import com.ralsavo.guanjia.activity.member.EditUserInfoActivity;
import com.ralsavo.guanjia.activity.member.FeedbackActivity;
import com.ralsavo.guanjia.activity.member.ModifyPasswordActivity;
import com.ralsavo.guanjia.update.util.UpdateService;
import com.ralsavo.guanjia.util.GlobalVarUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

public class MemberTest extends AppHost {

	@Test
	public void memberPageEditsInfoPasswordAndSendsFeedback() throws Exception {
		String mobile = signIn();
		MainGroupActivity main = mainScreen().get();
		View page = memberPage(main);
		assertEquals("张三", ((TextView) page.findViewById(R.id.tv_user_name)).getText().toString());
		assertEquals(mobile, ((TextView) page.findViewById(R.id.tv_user_phone)).getText().toString());

		// open clicks the row and returns the activity that the main screen started.
		EditUserInfoActivity edit = open(main, page, R.id.rl_user_info, EditUserInfoActivity.class);
		assertEquals("张三", text(edit, R.id.edt_user_name));
		type(edit, R.id.edt_user_name, "王五");
		type(edit, R.id.edt_email, "wang@example.com");
		type(edit, R.id.edt_address, "北京市朝阳区");
		save(edit, "修改成功");
		JsonObject u = userInfo();
		assertEquals("王五", u.get("realname").getAsString());
		assertEquals("wang@example.com", u.get("email").getAsString());
		assertEquals("北京市朝阳区", u.get("address").getAsString());
		// Opened again to show that the saved email and address are read back into the form.
		edit = open(main, page, R.id.rl_user_info, EditUserInfoActivity.class);
		assertEquals("wang@example.com", text(edit, R.id.edt_email));
		assertEquals("北京市朝阳区", text(edit, R.id.edt_address));

		ModifyPasswordActivity pwd = open(main, page, R.id.rl_modify_password, ModifyPasswordActivity.class);
		type(pwd, R.id.edt_old_password, "secret1");
		type(pwd, R.id.edt_user_password, "newpass");
		type(pwd, R.id.edt_repeat_password, "newpass");
		save(pwd, "提交成功");
		// A login with the new password returns code 0, the same code the old password still gets
		// after a refused change.
		assertEquals(0, login(mobile, "newpass"));

		FeedbackActivity feedback = open(main, page, R.id.rl_feedback, FeedbackActivity.class);
		type(feedback, R.id.edt_subject, "琴键");
		type(feedback, R.id.edt_content, "中音区有一个键偶尔不响");
		save(feedback, "非常感谢您的反馈...");
	}

	@Test
	public void updateDownloadsTheNewVersionAndStartsInstaller() throws Exception {
		signIn();
		MainGroupActivity main = mainScreen().get();
		View update = memberPage(main).findViewById(R.id.rl_update);
		// The update row is hidden, yet performClick returns true, so a listener is set on it.
		assertEquals(View.GONE, update.getVisibility());
		assertTrue(update.performClick());
		settle("update dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("发现新版本，是否立即下载更新？",
				((TextView) dialog.findViewById(R.id.tv_dialog_content)).getText().toString());
		// Started services are cleared, so the next one taken is the service started by the
		// confirm button.
		shadowOf(main).clearStartedServices();
		dialog.findViewById(R.id.btn_dialog_confirm).performClick();

		Intent start = shadowOf(main).getNextStartedService();
		assertEquals(UpdateService.class.getName(), start.getComponent().getClassName());
		// Built by hand, since Robolectric does not run started services.
		UpdateService service = Robolectric.buildService(UpdateService.class, start).create().startCommand(0, 1).get();
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		idleUntil("installer", () -> app.peekNextStartedActivity() != null);
		Intent install = app.getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The installer intent points at a file in the service's external files directory, whose
		// content must be the downloaded text.
		File apk = new File(install.getData().getPath());
		assertEquals(service.getExternalFilesDir(null), apk.getParentFile());
		assertEquals("app 1.1", new String(Files.readAllBytes(apk.toPath()), UTF_8));
	}

	@Test
	public void memberScreensRefuseMistakes() {
		String mobile = signIn();
		EditUserInfoActivity edit = Robolectric.buildActivity(EditUserInfoActivity.class).setup().get();
		type(edit, R.id.edt_email, "wang.example.com");
		type(edit, R.id.edt_address, "北京");
		refused(edit, "请输入有效邮箱地址");
		// The refused edit left the server's email empty.
		assertEquals("", userInfo().get("email").getAsString());

		ModifyPasswordActivity pwd = Robolectric.buildActivity(ModifyPasswordActivity.class).setup().get();
		type(pwd, R.id.edt_old_password, "secret1");
		type(pwd, R.id.edt_user_password, "newpass");
		type(pwd, R.id.edt_repeat_password, "newpas");
		refused(pwd, "两次输入密码不一致");
		// The repeat now matches but the old password is wrong, so the refusal comes from the
		// server and the test has to wait for it.
		type(pwd, R.id.edt_old_password, "secret2");
		type(pwd, R.id.edt_repeat_password, "newpass");
		click(pwd, R.id.rl_save);
		idleUntil("old password refused", () -> "原密码错误".equals(toast()));
		assertFalse(pwd.isFinishing());
		assertEquals(0, login(mobile, "secret1"));

		FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
		type(feedback, R.id.edt_subject, "琴键");
		click(feedback, R.id.rl_save);
		assertEquals("请填写完整的信息", toast());
		// The feedback screen's loading view is rl_loading, not the rl_login_loading that refused
		// reads, so it is checked here directly.
		assertEquals(View.GONE, feedback.findViewById(R.id.rl_loading).getVisibility());
	}

	private static View memberPage(MainGroupActivity main) {
		click(main, R.id.rl_member);
		return fragment(main, MemberFragment.class).getView();
	}

	private static <T extends Activity> T open(MainGroupActivity main, View page, int row, Class<T> type) {
		assertTrue(page.findViewById(row).performClick());
		return follow(main, type);
	}

	private static void save(Activity a, String message) {
		click(a, R.id.rl_save);
		idleUntil("saved", a::isFinishing);
		assertEquals(message, toast());
	}

	private static void refused(Activity a, String message) {
		click(a, R.id.rl_save);
		assertEquals(message, toast());
		// refused reads rl_login_loading, which the edit and password screens have.
		assertEquals(View.GONE, a.findViewById(R.id.rl_login_loading).getVisibility());
	}

	private static JsonObject userInfo() {
		// Reads with the token in GlobalVarUtil, so it reflects the signed-in user.
		return api("/Api/Users/get_user_info", "token", GlobalVarUtil.token).getAsJsonObject("uinfo");
	}

	private static int login(String mobile, String password) {
		// Returns only the result code, so it never changes the app's own session state.
		return api("/Api/Users/login", "account", mobile, "password", password).get("code").getAsInt();
	}
}
