/*
 * Posts the params to InterfaceUrl.register_url when started. The handler gets
 * HANDLER_MESSAGE_REGISTER_SUCCESSED carrying the reply body, or HANDLER_MESSAGE_REGISTER_FAILLED
 * carrying an empty string.
 */
package com.ralsavo.guanjia.thread;

import android.os.Handler;

import com.ralsavo.guanjia.util.GlobalVarUtil;
import com.ralsavo.guanjia.util.InterfaceUrl;

import java.util.Map;

/*
 * 注册
 */
public class RegisterThread extends PostThread {
	public RegisterThread(Map<String, String> params, Handler handler) {
		super(InterfaceUrl.register_url, params, handler, GlobalVarUtil.HANDLER_MESSAGE_REGISTER_SUCCESSED, GlobalVarUtil.HANDLER_MESSAGE_REGISTER_FAILLED);
	}
}
