/*
 * Holds app-wide mutable state and shared constants as static fields, so every reader sees the
 * last value written. BaiduLocationUtil writes address here, and the other state fields are read
 * and set from elsewhere. The int codes are Handler message codes (Message.what). Network results
 * use 10000 to 10040 and local UI and Bluetooth events use 9991 to 9997, and each value is
 * distinct. The string keys and the two request codes link Activities through Intent extras and
 * activity results.
 */
package com.ralsavo.guanjia.util;

import com.ralsavo.guanjia.bean.MyDevice;
import com.ralsavo.guanjia.bean.UserInfo;

public class GlobalVarUtil {

	/**
	 * Created at class load, so it is non-null even before any code assigns it.
	 */
	public static UserInfo userInfo = new UserInfo();
	
	/**
	 * All three start null; address becomes province plus city, the address string, or empty once
	 * the location listener gets a fix.
	 */
	public static String address,token,boardId;
	
	/**
	 * Null until assigned, so readers must handle null.
	 */
	public static MyDevice curDevice = null;
	
	/**
	 * Both default to 0 until assigned, so any code that scales or divides by them must expect
	 * zero.
	 */
	public static int ImageMaxWidth,imageMaxHeight;
	
	/**
	 * Handler Message
	 * */
	// 登录成功
	public final static int HANDLER_MESSAGE_LOGIN_SUCCESSED = 10000;
	// 登录失败
	public final static int HANDLER_MESSAGE_LOGIN_FAILLED = 10001;
	// 获取用户信息成功
	public final static int HANDLER_MESSAGE_GET_USER_INFO_SUCCESSED = 10002;
	// 获取用户信息失败
	public final static int HANDLER_MESSAGE_GET_USER_INFO_FAILLED = 10003;
	// 获取验证码成功
	public final static int HANDLER_MESSAGE_GET_SMS_CODE_SUCCESSED = 10004;
	// 获取验证码失败
	public final static int HANDLER_MESSAGE_GET_SMS_CODE_FAILLED = 10005;
	// 注册成功
	public final static int HANDLER_MESSAGE_REGISTER_SUCCESSED = 10006;
	// 注册失败
	public final static int HANDLER_MESSAGE_REGISTER_FAILLED = 10007;
	// 修改密码成功
	public final static int HANDLER_MESSAGE_MODIFY_PASSWORD_SUCCESSED = 10008;
	// 修改密码失败
	public final static int HANDLER_MESSAGE_MODIFY_PASSWORD_FAILLED = 10009;
	// 预约申请成功
	public final static int HANDLER_MESSAGE_RESERVATION_APPLY_SUCCESSED = 10010;
	// 预约申请失败
	public final static int HANDLER_MESSAGE_RESERVATION_APPLY_FAILLED = 10011;
	// 获取服务类型成功
	public final static int HANDLER_MESSAGE_GET_SERVICE_TYPE_SUCCESSED = 10012;
	// 获取服务类型失败
	public final static int HANDLER_MESSAGE_GET_SERVICE_TYPE_FAILLED = 10013;
	// 分页请求
	public final static int HANDLER_MESSAGE_PAGE_REQUEST = 10014;
	// 获取预约成功
	public final static int HANDLER_MESSAGE_GET_RESERVATIONS_SUCCESSED = 10015;
	// 获取预约失败
	public final static int HANDLER_MESSAGE_GET_RESERVATIONS_FAILLED = 10016;
	// 获取文章分类成功
	public final static int HANDLER_MEDDAGE_GET_ARTICLE_CATEGORY_SUCCESSED = 10017;
	// 获取文章分类失败
	public final static int HANDLER_MEDDAGE_GET_ARTICLE_CATEGORY_FAILLED = 10018;
	// 获取文章列表成功
	public final static int HANDLER_MEDDAGE_GET_ARTICLE_SUCCESSED = 10019;
	// 获取文章列表失败
	public final static int HANDLER_MEDDAGE_GET_ARTICLE_FAILLED = 10020;
	// 获取文章详情成功
	public final static int HANDLER_MEDDAGE_GET_ARTICLE_DETAIL_SUCCESSED = 10021;
	// 获取文章详情失败
	public final static int HANDLER_MEDDAGE_GET_ARTICLE_DETAIL_FAILLED = 10022;
	// 获取预约服务详情成功
	public final static int HANDLER_MEDDAGE_GET_RESERVATION_DETAIL_SUCCESSED = 10023;
	// 获取预约服务详情失败
	public final static int HANDLER_MEDDAGE_GET_RESERVATION_DETAIL_FAILLED = 10024;
	// 提交反馈
	public final static int HANDLER_MEDDAGE_SAVE_FEEDBACK_SUCCESSED = 10025;
	// 提交反馈失败
	public final static int HANDLER_MEDDAGE_SAVE_FEEDBACK_FAILLED = 10026;
	// 更改用户信息成功
	public final static int HANDLER_MEDDAGE_EDIT_USET_INFO_SUCCESSED = 10027;
	// 更改用户信息失败
	public final static int HANDLER_MEDDAGE_EDIT_USET_INFO_FAILLED = 10028;
	// 检测Androidapp更新信息成功
	public final static int HANDLER_APP_UPDATE_SUCCESSED = 10029;
	// 检测Androidapp更新信息失败
	public final static int HANDLER_APP_UPDATE_FAILLED = 10030;
	// 连接成功
	public final static int HANDLER_MESSAGE_CONNECT_SUCCESSED = 9994;
	// 取消连接、连接失败
	public final static int HANDLER_MESSAGE_CONNECT_CANCEL = 9993;
	// 读取到数据
	public final static int HANDLER_MESSAGE_READ = 9995;
	// 蓝牙设备点击
	public final static int HANDLER_MESSAGE_BLUETOOTH_DDEVICE_ONCLICK = 9991;
	// 选择蓝牙设备
	public final static int HANDLER_MESSAGE_CHOOSE_BLUETOOTH = 9992;
	// 服务类型点击消息
	public final static int HANDLER_MESSAGE_SERVICE_TYPE_ONCLICK = 9996;
	// 延时操作消息
	public final static int HANDLER_MESSAGE_DELAYED = 9997;
	// 获取电钢琴历史信息成功
	public final static int HANDLER_GET_PIANO_LORE_SUCCESSED = 10033;
	// 获取电钢琴历史信息失败
	public final static int HANDLER_GET_PIANO_LORE_FAILLED = 10034;
	// 检测电钢琴信息是否匹配成功
	public final static int HANDLER_CHECK_DEVICE_SUCCESSED = 10031;
	// 检测电钢琴信息是否匹配失败
	public final static int HANDLER_CHECK_DEVICE_FAILLED = 10032;
	// 忘记密码第一步成功
	public final static int HANDLER_FORGOT_PASSWORE_STEP_1_SUCCESSED = 10035;
	// 忘记密码第一步失败
	public final static int HANDLER_FORGOT_PASSWORE_STEP_1_FAILLED = 10036;
	// 忘记密码第三步成功
	public final static int HANDLER_FORGOT_PASSWORE_STEP_3_SUCCESSED = 10037;
	// 忘记密码第三步失败
	public final static int HANDLER_FORGOT_PASSWORE_STEP_3_FAILLED = 10038;
	// 获取钢琴信息成功
	public final static int HANDLER_GET_PIANO_INFO_SUCCESSED = 10039;
	// 获取钢琴信息失败
	public final static int HANDLER_GET_PIANO_INFO_FAILLED = 10040;
	
	/**
	 * Activity之间传递的intent
	 * */
	public static String INTENT_KET_EDIT_RESERVATION_TYPE = "EDIT_RESERVATION_TYPE";
	/**
	 * Sender and receiver must use the same constant as the extra name; these fields are not
	 * final, so reassigning one changes the key for both sides from then on.
	 */
	public static String INTENT_KET_EDIT_RESERVATION_CONTENT = "EDIT_RESERVATION_CONTENT";
	public static String INTENT_KEY_SERVICE_INFO = "SERVICE_INFO";
	public static String INTENT_KEY_ARTICLE_INFO = "ARTICLE_INFO";
	public static String INTENT_KEY_RESERVATION_INFO = "RESERVATION_INFO";
	public static String INTENT_KEY_BLUETOOTH_DEVICE = "BLUETOOTH_DEVICE";
	public static String INTENT_KEY_BOARD_ID = "BOARD_ID";
	
	
	/**
	 * Activity之间传递的RequestCode
	 * */
	public static final int EDIT_RESERVATION_CONTENT = 9999;
	/**
	 * Request codes travel with activity results, a separate channel from Message.what, so 9998
	 * and 9999 cannot clash with HANDLER_MESSAGE_DELAYED 9997.
	 */
	public static final int CHOOSE_RESERVATION_SERVICE = 9998;
	
}
