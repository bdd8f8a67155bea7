/*
 * The two public builders differ only in the head they pass to transFrame, which assembles the
 * frame and appends its checksum.
 */
package com.ralsavo.guanjia.bluetooth.business;

/**
 * 主板通信帧（十六进制字符串）：请求为 55AA（写琴号 55AB）+命令+数据长度+数据+校验和，
 * 应答为 556A（写琴号 557A）+命令+数据+校验和；校验和为前面各字节之和的低8位
 */
public class TransProtocalUtil {
	public static final String writeIdOrDeviceInfo = "01";// 读琴号与主板编号，带数据时写琴号
	public static final String hardwareInfo = "02";// 硬件与固件版本
	public static final String resetDeviceUserNum = "03";// 重置剩余天数
	public static final String inquireDeviceUserNum = "04";// 查询剩余天数
	public static final String lightControl = "06";// 灯光控制
	public static final String examination = "07";// 检测

	public static String otherCommandTransFrame(String cmd, String data) {
		return transFrame("55AA", cmd, data);
	}

	public static String writeIdCommandTransFrame(String cmd, String data) {
		return transFrame("55AB", cmd, data);
	}

	private static String transFrame(String head, String cmd, String data) {
		// The length counts bytes, so data must hold an even number of hex digits. Example: head
		// 55AA, cmd 04 and empty data give 55AA0400; the checksum is 55+AA+04+00 = 0x103, whose
		// low byte is 03, so the frame is 55AA040003.
		String s = head + cmd + String.format("%02X", data.length() / 2) + data;
		StringBuilder frame = new StringBuilder();
		int sum = 0;
		for (int i = 0; i < s.length(); i += 2) {
			int b = Integer.parseInt(s.substring(i, i + 2), 16);
			sum += b;
			// Each byte is parsed and printed again, so lowercase input comes out uppercase.
			frame.append(String.format("%02X", b));
		}
		return frame.append(String.format("%02X", sum & 0xFF)).toString();
	}
}
