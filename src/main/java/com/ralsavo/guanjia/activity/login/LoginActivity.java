/*
 * Signs the user in and loads their profile before opening the main screen. On start it fills the
 * fields from the RememberPassword or AutomaticLogin preferences and, when auto-login is on, logs
 * in at once; a tap on login saves or clears both settings by the checkboxes, then calls login.
 * login shows the loading overlay and sends account and password on a LoginThread. UIHandler
 * stores the token from a successful reply and starts GetUserInfoThread, and a successful profile
 * reply stores the user info and replaces this screen with MainGroupActivity. Every failure path
 * hides the overlay.
 */
package com.ralsavo.guanjia.activity.login;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.ralsavo.guanjia.LaunchActivity;
import com.ralsavo.guanjia.R;
import com.ralsavo.guanjia.activity.BaseActivity;
import com.ralsavo.guanjia.activity.MainGroupActivity;
import com.ralsavo.guanjia.bean.GetUserInfoResult;
import com.ralsavo.guanjia.bean.LoginResult;
import com.ralsavo.guanjia.thread.GetUserInfoThread;
import com.ralsavo.guanjia.thread.LoginThread;
import com.ralsavo.guanjia.util.GlobalVarUtil;
import com.ralsavo.guanjia.util.StringOperate;
import com.ralsavo.guanjia.util.StringUtil;
import com.ralsavo.guanjia.util.ViewUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 
 * @Description: 登录
 * @file: LoginActivity.java
 * 
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {
	private EditText edtUserName;
	private EditText edtUserPassword;
	private RelativeLayout rlRegister;
	private RelativeLayout rlLogin;
	private RelativeLayout rlLoginLoading;
	private CheckBox cbRememberPassword;
	private CheckBox cbAutomaticLogin;
	private RelativeLayout rlForGotPassword;
	/**
	 * Created during construction, so it binds to the constructing thread's looper and both worker
	 * threads' results are handled there.
	 */
	private UIHandler myHandler = new UIHandler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// A non-null bundle means the activity is being rebuilt from saved state; it closes and
		// opens LaunchActivity instead of restoring the form.
		if (savedInstanceState == null) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.layout_activity_login);
			init();
		} else {
			super.onCreate(null);
			this.finish();
			Intent intent = new Intent(LoginActivity.this, LaunchActivity.class);
			startActivity(intent);
		}
	}

	@Override
    public void initValue() {
		this.rlRegister = (RelativeLayout) this.findViewById(R.id.rl_register);
		this.edtUserName = (EditText) this.findViewById(R.id.edt_user_name);
		this.edtUserPassword = (EditText) this
				.findViewById(R.id.edt_user_password);
		this.rlLogin = (RelativeLayout) this.findViewById(R.id.rl_login);
		this.rlLoginLoading = (RelativeLayout) this
				.findViewById(R.id.rl_login_loading);
		this.cbRememberPassword = (CheckBox) this
				.findViewById(R.id.cb_remember_password);
		this.cbAutomaticLogin = (CheckBox) this
				.findViewById(R.id.cb_automatic_login);
		this.rlForGotPassword = (RelativeLayout) this
				.findViewById(R.id.rl_forgot_password);
		String rememberPasswordState = StringUtil
				.getRememberPasswordState(myActivity);
		// Only the stored value "1" counts as on; an empty or any other value unchecks the box.
		if (!StringOperate.isEmpty(rememberPasswordState)
				&& rememberPasswordState.equals("1")) {
			cbRememberPassword.setChecked(true);
			SharedPreferences sp = myContext.getSharedPreferences("RememberPassword",
					Context.MODE_PRIVATE);
			edtUserName.setText(sp.getString("name", ""));
			edtUserPassword.setText(sp.getString("password", ""));
		} else {
			cbRememberPassword.setChecked(false);
		}
		String automaticLoginState = StringUtil
				.getAutomaticLoginState(myActivity);
		if (!StringOperate.isEmpty(automaticLoginState)
				&& automaticLoginState.equals("1")) {
			cbAutomaticLogin.setChecked(true);
			// With auto-login on, these credentials overwrite any filled in from RememberPassword
			// just above, and login runs at once without the empty-field check.
			SharedPreferences sp = myContext.getSharedPreferences("AutomaticLogin",
					Context.MODE_PRIVATE);
			edtUserName.setText(sp.getString("name", ""));
			edtUserPassword.setText(sp.getString("password", ""));
			login();
		} else {
			cbAutomaticLogin.setChecked(false);
		}
    }

	@Override
    public void bindEvent() {
		this.rlRegister.setOnClickListener(this);
		this.rlLogin.setOnClickListener(this);
		// The listener makes the overlay clickable so it takes taps while shown; onClick has no
		// case for it, so they do nothing.
		this.rlLoginLoading.setOnClickListener(this);
		this.rlForGotPassword.setOnClickListener(this);
    }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 注册
		case R.id.rl_register:
			// Registration can't be opened while the overlay shows a login in progress.
			if (rlLoginLoading.getVisibility() == View.GONE) {
				Intent intent = new Intent(myActivity,
						RegisterActivity.class);
				myActivity.startActivity(intent);
			}
			break;
		// 忘记密码
		case R.id.rl_forgot_password:
			Intent forgotPasswordIntent = new Intent(
					myActivity,
					ForgotPasswordActivity.class);
			myActivity.startActivity(forgotPasswordIntent);
			break;
		// 登录
		case R.id.rl_login:
			// 隐藏虚拟键盘
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			if (imm != null) {
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			}
			if (this.verifyLoginIsValid()) {
				// Both settings are written before the request, so the checkbox choices are kept
				// even if the login then fails; an unchecked box passes empty credentials with
				// state "0".
				if (cbRememberPassword.isChecked()) {
					StringUtil.rememberPassword(edtUserName.getText()
							.toString(), edtUserPassword.getText().toString(),
							"1", myActivity);
				} else {
					StringUtil.rememberPassword("", "", "0",
							myActivity);
				}
				if (cbAutomaticLogin.isChecked()) {
					StringUtil.automaticLogin(edtUserName.getText().toString(),
							edtUserPassword.getText().toString(), "1",
							myActivity);
				} else {
					StringUtil.automaticLogin("", "", "0",
							myActivity);
				}
				login();
			}
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * 用户登录
	 */
	private void login() {
		// Showing the overlay here covers both the button path and the auto-login path from
		// initValue.
		rlLoginLoading.setVisibility(View.VISIBLE);
		Map<String, String> params = new HashMap<String, String>();
		params.put("account", edtUserName.getText().toString());
		params.put("password", edtUserPassword.getText().toString());
		LoginThread thread = new LoginThread(params, myHandler);
		thread.start();
	}

	/**
	 * 验证登录数据是否合法
	 */
	private boolean verifyLoginIsValid() {
		// Only emptiness is checked here; account and password are otherwise sent unchanged.
		boolean isLoginValid = true;
		if (StringOperate.isEmpty(edtUserName.getText().toString())
				|| StringOperate.isEmpty(edtUserPassword.getText().toString())) {
			isLoginValid = false;
			ViewUtil.showToast(myContext, "用户名和密码不能为空");
		}
		return isLoginValid;
	}

	/**
	 * Description: 处理登录和获取用户信息的结果
	 * 
	 */
	class UIHandler extends Handler {
		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			switch (msg.what) {
			// 登录成功
			case GlobalVarUtil.HANDLER_MESSAGE_LOGIN_SUCCESSED:
				String resultData = (String) msg.obj;
				LoginResult result = new Gson().fromJson(resultData,
						LoginResult.class);
				// A reply counts as success only with code 0 and a non-empty token; the overlay
				// stays up while the profile request runs.
				if (result.getCode() == 0
						&& !StringOperate.isEmpty(result.getToken())) {
					// The token is kept globally and also passed directly to the profile request.
					GlobalVarUtil.token = result.getToken();
					GetUserInfoThread thread = new GetUserInfoThread(result.getToken(),myHandler);
					thread.start();
				} else {
					rlLoginLoading.setVisibility(View.GONE);
					if (!StringOperate.isEmpty(result.getMsg())) {
						ViewUtil.showShortToast(myActivity, result.getMsg());
					}
				}
				break;
			// 登录失败
			case GlobalVarUtil.HANDLER_MESSAGE_LOGIN_FAILLED:
				ViewUtil.showShortToast(myActivity, "登录失败，请重试");
				rlLoginLoading.setVisibility(View.GONE);
				break;
			case GlobalVarUtil.HANDLER_MESSAGE_GET_USER_INFO_SUCCESSED:
				// Hidden before parsing, so the overlay goes away whether or not the profile reply
				// reports success.
				rlLoginLoading.setVisibility(View.GONE);
				String resultData1 = (String) msg.obj;
				System.out.println("resultData1 = " + resultData1);
				GetUserInfoResult result1 = new Gson().fromJson(resultData1,
						GetUserInfoResult.class);
				// On code 0 the profile is stored globally and this screen finishes, so Back from
				// MainGroupActivity does not return to login.
				if (result1.getCode() == 0) {
					GlobalVarUtil.userInfo = result1.getUinfo();
					System.out.println("登录成功");
					Intent intent = new Intent(myActivity, MainGroupActivity.class);
					myActivity.startActivity(intent);
					myActivity.finish();
				} else {
					if (!StringOperate.isEmpty(result1.getMsg())) {
						ViewUtil.showShortToast(myActivity, result1.getMsg());
					}
				}
				break;
			case GlobalVarUtil.HANDLER_MESSAGE_GET_USER_INFO_FAILLED:// 登录失败
				ViewUtil.showShortToast(myActivity, "登录失败，请重试");
				rlLoginLoading.setVisibility(View.GONE);
				break;
			}
		}
	}
}
