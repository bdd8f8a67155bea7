/*
 * Changes the account password by sending the old, new and repeated passwords through
 * ModifyPasswordThead, then handles the outcome in UIHandler. onClick hides the keyboard, checks
 * that all three fields are filled and that the new entries match, then shows rlLoading and starts
 * the thread. While rlLoading is visible, both ll_back and the back key keep the screen open and
 * show a submitting toast. UIHandler hides the overlay again for every result code it handles.
 */
package com.ralsavo.guanjia.activity.member;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.ralsavo.guanjia.LaunchActivity;
import com.ralsavo.guanjia.R;
import com.ralsavo.guanjia.activity.BaseActivity;
import com.ralsavo.guanjia.bean.ModifyPasswordResult;
import com.ralsavo.guanjia.thread.ModifyPasswordThead;
import com.ralsavo.guanjia.util.GlobalVarUtil;
import com.ralsavo.guanjia.util.StringOperate;
import com.ralsavo.guanjia.util.ViewUtil;

import java.util.HashMap;
import java.util.Map;

 public class ModifyPasswordActivity extends BaseActivity implements View.OnClickListener{
	
	private EditText edtUserPassword;
	private EditText edtRepeatPassword;
	private EditText edtOldPassword;
	private RelativeLayout rlSave;
	private RelativeLayout rlLoading;
	private LinearLayout llBack;
	
	/**
	 * Bound to the Looper of the thread that constructs the activity; each ModifyPasswordThead is
	 * given this handler.
	 */
	private UIHandler myHandler = new UIHandler();
	
	protected void onCreate(Bundle savedInstanceState) {
		// A recreated activity is not restored; it finishes and restarts from LaunchActivity
		// instead.
		if (savedInstanceState == null) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.layout_activity_modify_password);
			init();
		} else {
			super.onCreate(null);
			this.finish();
			Intent intent = new Intent(this, LaunchActivity.class);
			this.startActivity(intent);
		}
	};
	
	@Override
	public void initValue() {
		llBack = (LinearLayout)findViewById(R.id.ll_back);
		edtOldPassword = (EditText)findViewById(R.id.edt_old_password);
		edtUserPassword = (EditText)findViewById(R.id.edt_user_password);
		edtRepeatPassword = (EditText)findViewById(R.id.edt_repeat_password);
		rlSave = (RelativeLayout)findViewById(R.id.rl_save);
		// rlLoading is bound to the view with id rl_login_loading.
		rlLoading = (RelativeLayout)findViewById(R.id.rl_login_loading);
	}
	
	@Override
	public void bindEvent() {
		llBack.setOnClickListener(this);
		rlSave.setOnClickListener(this);
		// The listener makes the overlay clickable, so taps on it are consumed. onClick has no
		// case for its id.
		rlLoading.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.ll_back:
			if(rlLoading.getVisibility()==View.GONE){
				myActivity.finish();
			}else{
				ViewUtil.showShortToast(myActivity, "正在提交中...");
			}
			break;
		case R.id.rl_save:
			// The keyboard is hidden before validation, so it closes even when validation then
			// fails.
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			if (imm != null){
			    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			}
			if(verifyRegisterIsValid()){
				rlLoading.setVisibility(View.VISIBLE);
				Map<String,String> params = new HashMap<String, String>();
				params.put("old_pwd", edtOldPassword.getText().toString());
				params.put("new_pwd", edtUserPassword.getText().toString());
				params.put("re_pwd", edtRepeatPassword.getText().toString());
				// Unlike the other member forms, no token key is sent at all when the token is
				// empty.
				if(!StringOperate.isEmpty(GlobalVarUtil.token)){
					params.put("token", GlobalVarUtil.token);
				}
				ModifyPasswordThead thread = new ModifyPasswordThead(params, myHandler);
				thread.start();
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
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Only the first ACTION_DOWN of back is handled. Skipping super prevents the default back
		// handling, and the activity closes only when no request is running.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0
				&& event.getAction() == KeyEvent.ACTION_DOWN ) {
			if(rlLoading.getVisibility()==View.GONE){
				myActivity.finish();
			}else{
				ViewUtil.showShortToast(myActivity, "正在提交中...");
			}
			return false;
		}
		return super.dispatchKeyEvent(event);
	}
	
	/**
	 * 验证密码信息是否完整且两次输入一致
	 */
	private boolean verifyRegisterIsValid(){
		boolean isRegisterValid = true;
		if(StringOperate.isEmpty(edtOldPassword.getText().toString())||StringOperate.isEmpty(edtUserPassword.getText().toString())||StringOperate.isEmpty(edtRepeatPassword.getText().toString())){
			isRegisterValid = false;
			ViewUtil.showToast(myActivity, "请填写完整的信息");
		}else{
			// The match check runs only when all fields are filled. For example, a new password
			// "abc1" with repeat "abc2" fails with a mismatch toast. The old password is not
			// compared with the new one here.
			if(!edtUserPassword.getText().toString().equals(edtRepeatPassword.getText().toString())){
				isRegisterValid = false;
				ViewUtil.showToast(myActivity, "两次输入密码不一致");
			}
		}
		return isRegisterValid;
	}
	
	class UIHandler extends Handler{
		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			switch (msg.what) {
			case GlobalVarUtil.HANDLER_MESSAGE_MODIFY_PASSWORD_SUCCESSED:
				// The overlay is hidden before parsing, so both success and a non-zero code leave
				// the screen usable. Only code 0 finishes the activity, and a non-zero code shows
				// the server message when it is non-empty.
				rlLoading.setVisibility(View.GONE);
				String resultData = (String) msg.obj;
				ModifyPasswordResult result = new Gson().fromJson(resultData, ModifyPasswordResult.class);
				if(result.getCode()==0){
					ViewUtil.showShortToast(myActivity, "提交成功");
					myActivity.finish();
				}else{
					if(!StringOperate.isEmpty(result.getMsg())){
						ViewUtil.showShortToast(myActivity, result.getMsg());
					}
				}
				break;
			case GlobalVarUtil.HANDLER_MESSAGE_MODIFY_PASSWORD_FAILLED:
				// A thread-level failure hides the overlay, so back and save work again.
				rlLoading.setVisibility(View.GONE);
				ViewUtil.showShortToast(myActivity, "提交失败，请重试");
				break;
			}
		}
	}
 }
