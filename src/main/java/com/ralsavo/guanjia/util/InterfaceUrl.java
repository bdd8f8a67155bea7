/*
 * Builds the HTTPS endpoint addresses for the app's server API, each made of the host plus an
 * index.php route. The host comes from the system property guanjia.host with a fallback. It is
 * read once when the class initialises, so the property must be set before anything first touches
 * this class. Addresses ending in a parameter and = (token, mobile, id, boardid) expect the caller
 * to append the value, and the .html ones are complete as they stand.
 */
package com.ralsavo.guanjia.util;

/**
 * Because every address is built from dns, none is a compile-time constant; each is fixed once at
 * class load and stays the same for the life of the process even if the property changes later.
 */
public class InterfaceUrl {

	// 域名
	private static final String dns = System.getProperty("guanjia.host", "api.example");

	// 登录————————用户名和密码post所有属性
	public static final String login_url = "https://" + dns
			+ "/index.php?s=/Api/Users/login.html";
	// 忘记密码————用户名、验证码、密码
	public static final String forgot_password_url = "https://" + dns
			+ "/index.php?s=/Api/Users/forget.html";
	// 修改用户信息
	public static final String edit_user_info_url = "https://" + dns
			+ "/index.php?s=/Api/Users/set_user_info.html";
	// 获取用户信息
	public static final String get_user_info_url = "https://" + dns
			+ "/index.php?s=/Api/Users/get_user_info&token=";
	// 获取验证码
	public static final String get_sms_code_url = "https://" + dns
			+ "/index.php?s=/Api/Public/get_sms_code&mobile=";
	// 注册
	public static final String register_url = "https://" + dns
			+ "/index.php?s=/Api/Users/reg.html";
	// 修改密码
	public static final String modify_password_url = "https://" + dns
			+ "/index.php?s=/Api/Users/set_user_pwd.html";
	// 申请预约
	public static final String reservation_apply_url = "https://" + dns
			+ "/index.php?s=/Api/Service/add.html";
	// Android更新
	public static final String app_update_url = "https://" + dns
			+ "/index.php?s=/Api/Version/index";
	// 获取服务类型
	public static final String get_service_type_url = "https://" + dns
			+ "/index.php?s=/Api/Service/type&token=";
	// 获取预约
	public static final String get_reservations_url = "https://" + dns
			+ "/index.php?s=/Api/Service/index&token=";
	// 获取文章分类
	public static final String get_article_category_url = "https://" + dns
			+ "/index.php?s=/Api/Article/category";
	// 获取文章列表
	public static final String get_article_url = "https://" + dns
			+ "/index.php?s=/Api/Article/index&id=";
	// 获取文章详情
	public static final String get_article_detail_url = "https://" + dns
			+ "/index.php?s=/Api/Article/views&id=";
	// 获取预约服务的详细信息
	public static final String get_reservation_detail_url = "https://" + dns
			+ "/index.php?s=/Api/Service/cont&token=";
	// 提交反馈
	public static final String save_feedback_url = "https://" + dns
			+ "/index.php?s=/Api/Message/add.html";
	// 获取电钢琴历史信息
	public static final String piano_lore_url = "https://" + dns
			+ "/index.php?s=/Api/Piano/info";
	// 检测电钢琴信息是否匹配
	public static final String check_device_url = "https://" + dns
			+ "/index.php?s=/Api/Piano/check.html";
	// 获取钢琴信息
	public static final String get_piano_info_url = "https://" + dns
			+ "/index.php?s=/Api/Piano/search&boardid=";
}
