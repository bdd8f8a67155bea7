/*
 * Posts params to InterfaceUrl.forgot_password_url, as step 1 does. The handler sees
 * HANDLER_FORGOT_PASSWORE_STEP_3_SUCCESSED with the reply body, or the step-3 failure code.
 */
package com.ralsavo.guanjia.thread;

import android.os.Handler;

import com.ralsavo.guanjia.util.GlobalVarUtil;
import com.ralsavo.guanjia.util.InterfaceUrl;

import java.util.Map;

/*
 * 忘记密码：重置密码
 */
public class ForgotPasswordStep3Thread extends PostThread {
	public ForgotPasswordStep3Thread(Map<String, String> params, Handler handler) {
		super(InterfaceUrl.forgot_password_url, params, handler, GlobalVarUtil.HANDLER_FORGOT_PASSWORE_STEP_3_SUCCESSED, GlobalVarUtil.HANDLER_FORGOT_PASSWORE_STEP_3_FAILLED);
	}
}
