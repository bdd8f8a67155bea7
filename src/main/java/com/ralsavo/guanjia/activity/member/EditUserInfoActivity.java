/*
 * Lets the user edit the real name, email and address cached in GlobalVarUtil.userInfo and submits
 * them on a background EditUserInfoThread. initValue fills the form from the cache, onClick
 * validates the fields and starts the thread with myHandler, and UIHandler acts on the two result
 * codes. The visibility of rlLoginLoading serves as the busy flag: while it is visible, back
 * navigation does not close the screen, and every failure path sets it back to GONE.
 */
package com.ralsavo.guanjia.activity.member;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.ralsavo.guanjia.LaunchActivity;
import com.ralsavo.guanjia.R;
import com.ralsavo.guanjia.activity.BaseActivity;
import com.ralsavo.guanjia.bean.EditUserInfoResult;
import com.ralsavo.guanjia.thread.EditUserInfoThread;
import com.ralsavo.guanjia.util.GlobalVarUtil;
import com.ralsavo.guanjia.util.StringOperate;
import com.ralsavo.guanjia.util.ViewUtil;

import java.util.HashMap;
import java.util.Map;

 public class EditUserInfoActivity extends BaseActivity implements View.OnClickListener{
	
	private EditText edtUserName;
	private EditText edtEmail;
	private EditText edtAddress;
	private RelativeLayout rlSave;
	private RelativeLayout rlLoginLoading;
	private LinearLayout llBack;
	
	/**
	 * Created with the activity, so it is bound to the Looper of the thread that constructs the
	 * activity; each EditUserInfoThread is given this handler.
	 */
	private UIHandler myHandler = new UIHandler();
	
	protected void onCreate(Bundle savedInstanceState) {
		// A non-null bundle means the activity is being recreated. Instead of rebuilding the form,
		// it finishes and restarts from LaunchActivity, passing null to super so no saved view
		// state is restored.
		if (savedInstanceState == null) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.layout_activity_edit_user_info);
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
		edtUserName = (EditText)findViewById(R.id.edt_user_name);
		edtEmail = (EditText)findViewById(R.id.edt_email);
		edtAddress = (EditText)findViewById(R.id.edt_address);
		rlSave = (RelativeLayout)findViewById(R.id.rl_save);
		rlLoginLoading = (RelativeLayout)findViewById(R.id.rl_login_loading);
		llBack = (LinearLayout)findViewById(R.id.ll_back);
		// With no cached user info, the fields stay empty. Email and address are set only when
		// non-empty, while the real name is set as is.
		if(GlobalVarUtil.userInfo!=null){
			edtUserName.setText(GlobalVarUtil.userInfo.getRealname());
			if(!StringOperate.isEmpty(GlobalVarUtil.userInfo.getEmail())){
				edtEmail.setText(GlobalVarUtil.userInfo.getEmail());
			}
			if(!StringOperate.isEmpty(GlobalVarUtil.userInfo.getAddress())){
				edtAddress.setText(GlobalVarUtil.userInfo.getAddress());
			}
		}
	}
	
	@Override
	public void bindEvent() {
		rlSave.setOnClickListener(this);
		llBack.setOnClickListener(this);
		// Registering a listener makes the overlay clickable, so taps on it are consumed. onClick
		// has no case for its id, so nothing else happens.
		rlLoginLoading.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.ll_back:
			// GONE means no request is running; while the overlay is visible, this tap is ignored
			// without a message.
			if(rlLoginLoading.getVisibility()==View.GONE){
				myActivity.finish();
			}
			break;
		case R.id.rl_save:
			// Example: a filled name, an empty email and a filled address fail validation with a
			// toast, and no thread is started.
			if(verifyIsValid()){
				rlLoginLoading.setVisibility(View.VISIBLE);
				Map<String,String> params = new HashMap<String, String>();
				params.put("realname", edtUserName.getText().toString());
				params.put("email", edtEmail.getText().toString());
				params.put("address", edtAddress.getText().toString());
				// The token key is always sent; an empty string replaces a missing or empty token.
				if(!StringOperate.isEmpty(GlobalVarUtil.token)){
					params.put("token", GlobalVarUtil.token);
				}else{
					params.put("token", "");
				}
				EditUserInfoThread thread = new EditUserInfoThread(params, myHandler);
				thread.start();
			}
			break;
		}
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Only the first ACTION_DOWN of a back press is handled here. Returning without calling
		// super keeps the default back handling from running, and a "submitting" toast explains
		// why the screen stays open.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0
				&& event.getAction() == KeyEvent.ACTION_DOWN ) {
			if(rlLoginLoading.getVisibility()==View.GONE){
				myActivity.finish();
			}else{
				ViewUtil.showShortToast(myActivity, "正在提交中...");
			}
			return false;
		}
		return super.dispatchKeyEvent(event);
	}
	
	
	private boolean verifyIsValid(){
		boolean isRegisterValid = true;
		// All three fields must be non-empty before the email format is checked, so at most one
		// toast is shown per attempt.
		if(StringOperate.isEmpty(edtUserName.getText().toString())||StringOperate.isEmpty(edtEmail.getText().toString())||StringOperate.isEmpty(edtAddress.getText().toString())){
			isRegisterValid = false;
			ViewUtil.showToast(myActivity, "请填写完整的信息");
		}else{
			if(!StringOperate.isEmail(edtEmail.getText().toString())){
				isRegisterValid = false;
				ViewUtil.showToast(myActivity, "请输入有效邮箱地址");
			}
		}
		return isRegisterValid;
	}
	
	class UIHandler extends Handler{
		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			switch (msg.what) {
			// 10027 carries the JSON reply; code 0 means success, and the real name, email and
			// address are copied into the cached user info.
			case GlobalVarUtil.HANDLER_MEDDAGE_EDIT_USET_INFO_SUCCESSED:
				String resultData = (String) msg.obj;
				EditUserInfoResult result = new Gson().fromJson(resultData, EditUserInfoResult.class);
				// On success the cache is updated from the form text, not from the reply, and then
				// the activity finishes. On a non-zero code the overlay is hidden so the user can
				// retry, and the server message is shown only if it is non-empty.
				if(result.getCode()==0){
					GlobalVarUtil.userInfo.setRealname(edtUserName.getText().toString());
					GlobalVarUtil.userInfo.setEmail(edtEmail.getText().toString());
					GlobalVarUtil.userInfo.setAddress(edtAddress.getText().toString());
					myActivity.finish();
					ViewUtil.showShortToast(myContext, "修改成功");
				}else{
					rlLoginLoading.setVisibility(View.GONE);
					if(!StringOperate.isEmpty(result.getMsg())){
						ViewUtil.showShortToast(myActivity, result.getMsg());
					}
				}
				break;
			// A failure reported by the thread hides the overlay, so save and back work again.
			case GlobalVarUtil.HANDLER_MEDDAGE_EDIT_USET_INFO_FAILLED:
				rlLoginLoading.setVisibility(View.GONE);
				ViewUtil.showShortToast(myActivity, "修改失败，请重试...");
				break;
			}
		}
	}
	
 }
