/*
 * Runs a PostThread request against InterfaceUrl.modify_password_url. On status 200 the handler
 * gets HANDLER_MESSAGE_MODIFY_PASSWORD_SUCCESSED with the response text, otherwise the FAILLED
 * code with an empty string.
 */
package com.ralsavo.guanjia.thread;

import android.os.Handler;

import com.ralsavo.guanjia.util.GlobalVarUtil;
import com.ralsavo.guanjia.util.InterfaceUrl;

import java.util.Map;

/*
 * 修改密码
 */
public class ModifyPasswordThead extends PostThread {
	public ModifyPasswordThead(Map<String, String> params, Handler handler) {
		super(InterfaceUrl.modify_password_url, params, handler, GlobalVarUtil.HANDLER_MESSAGE_MODIFY_PASSWORD_SUCCESSED, GlobalVarUtil.HANDLER_MESSAGE_MODIFY_PASSWORD_FAILLED);
	}
}
