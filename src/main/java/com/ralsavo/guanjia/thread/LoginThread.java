/*
 * Posts the params to InterfaceUrl.login_url once started. A 200 reply reaches the handler as
 * HANDLER_MESSAGE_LOGIN_SUCCESSED with its body; anything else arrives as the login failure code.
 */
package com.ralsavo.guanjia.thread;

import android.os.Handler;

import com.ralsavo.guanjia.util.GlobalVarUtil;
import com.ralsavo.guanjia.util.InterfaceUrl;

import java.util.Map;

/*
 * 登录
 */
public class LoginThread extends PostThread {
	public LoginThread(Map<String, String> params, Handler handler) {
		super(InterfaceUrl.login_url, params, handler, GlobalVarUtil.HANDLER_MESSAGE_LOGIN_SUCCESSED, GlobalVarUtil.HANDLER_MESSAGE_LOGIN_FAILLED);
	}
}
