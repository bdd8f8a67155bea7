/*
 * Posts params to InterfaceUrl.forgot_password_url. ForgotPasswordStep3Thread posts to the same
 * URL, so only the step-1 message codes tell this reply apart at the handler.
 */
package com.ralsavo.guanjia.thread;

import android.os.Handler;

import com.ralsavo.guanjia.util.GlobalVarUtil;
import com.ralsavo.guanjia.util.InterfaceUrl;

import java.util.Map;

/*
 * 忘记密码：获取验证码
 */
public class ForgotPasswordStep1Thread extends PostThread {
	public ForgotPasswordStep1Thread(Map<String, String> params, Handler handler) {
		super(InterfaceUrl.forgot_password_url, params, handler, GlobalVarUtil.HANDLER_FORGOT_PASSWORE_STEP_1_SUCCESSED, GlobalVarUtil.HANDLER_FORGOT_PASSWORE_STEP_1_FAILLED);
	}
}
