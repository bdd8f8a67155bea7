/*
 * Keeps small app state in private SharedPreferences files, one per concern: login credentials,
 * the last connected device and per-device examination dates. It also reads the version name and
 * converts between strings, bytes and uppercase hex. Saves use commit, so each write completes
 * before returning.
 */
package com.ralsavo.guanjia.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import com.ralsavo.guanjia.bean.MyDevice;

import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.Date;

public class StringUtil {

	private static final Charset UTF8 = Charset.forName("UTF-8");

	// 记住密码
	public static void rememberPassword(String name, String password,
			String state, Context context) {
		// Both login modes share saveLogin and differ only in the file name, so each file stores
		// name, password and state under the same keys.
		saveLogin("RememberPassword", name, password, state, context);
	}

	public static String getRememberPasswordState(Context context) {
		return prefs("RememberPassword", context).getString("state", "");
	}

	// 自动登录
	public static void automaticLogin(String name, String password,
			String state, Context context) {
		saveLogin("AutomaticLogin", name, password, state, context);
	}

	public static String getAutomaticLoginState(Context context) {
		return prefs("AutomaticLogin", context).getString("state", "");
	}

	private static void saveLogin(String file, String name, String password,
			String state, Context context) {
		prefs(file, context).edit().putString("name", name)
				.putString("password", password).putString("state", state)
				.commit();
	}

	private static SharedPreferences prefs(String file, Context context) {
		return context.getSharedPreferences(file, Context.MODE_PRIVATE);
	}

	// 手机号码：1开头的11位数字
	public static boolean isConfirmUserPhone(String phone) {
		// Throws NullPointerException on null. "13800000000" passes; ten digits or a leading 2
		// fail.
		return phone.matches("^1\\d{10}$");
	}

	// 保存上次连接的设备
	public static void saveConnectedDevice(MyDevice device, Context context) {
		prefs("ConnectedDevice", context).edit()
				.putString("macAddress", device.getMacAddress())
				.putInt("type", device.getType())
				.putString("code", device.getCode()).commit();
	}

	public static MyDevice getConnectedDevice(Context context) {
		SharedPreferences sp = prefs("ConnectedDevice", context);
		// A stored macAddress marks a saved device. Without it the method returns null rather than
		// an empty MyDevice.
		if (!sp.contains("macAddress")) {
			return null;
		}
		MyDevice device = new MyDevice();
		device.setMacAddress(sp.getString("macAddress", null));
		// A missing type reads as 0, and a missing code as null.
		device.setType(sp.getInt("type", 0));
		device.setCode(sp.getString("code", null));
		return device;
	}

	// 保存检测日期（yyyy-MM-dd）
	public static void saveExaminationInfo(String deviceId, Context context) {
		// One key per deviceId holding today's date; saving the same device again overwrites it.
		prefs("ExaminationInfo", context).edit().putString(deviceId,
				new SimpleDateFormat("yyyy-MM-dd").format(new Date())).commit();
	}

	public static String getExaminationInfo(String deviceId, Context context) {
		return prefs("ExaminationInfo", context).getString(deviceId, "");
	}

	public static String getVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	// 文字转为其字节的十六进制
	public static String encode(String str) {
		// Example: "AB" becomes bytes 0x41 0x42, giving "4142"; decode reverses it.
		return byte2HexStr(str.getBytes(UTF8));
	}

	public static String decode(String hex) {
		return new String(HexString2Bytes(hex), UTF8);
	}

	// 三个字节的版本号，如"010203"转为"1.2.3"
	public static String analyzeVer(String hex) {
		byte[] b = HexString2Bytes(hex);
		// Needs at least three bytes, that is six hex digits. The & 0xFF keeps "FF" as 255 instead
		// of -1; for example, "0A0B0C" gives "10.11.12".
		return (b[0] & 0xFF) + "." + (b[1] & 0xFF) + "." + (b[2] & 0xFF);
	}

	public static byte[] HexString2Bytes(String hex) {
		// Two hex digits make one byte, high nibble first: "1F" is 1<<4 | 15 = 31.
		byte[] b = new byte[hex.length() / 2];
		for (int i = 0; i < b.length; i++) {
			b[i] = (byte) (Character.digit(hex.charAt(2 * i), 16) << 4 | Character
					.digit(hex.charAt(2 * i + 1), 16));
		}
		return b;
	}

	public static String byte2HexStr(byte[] b) {
		StringBuilder sb = new StringBuilder();
		for (byte x : b) {
			sb.append(String.format("%02X", x & 0xFF));
		}
		return sb.toString();
	}
}
