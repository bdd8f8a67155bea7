/*
 * Checks the app's pure helpers: hex encoding of UTF-8 text and byte arrays, dotted version
 * strings built from bytes, the phone number rule, the device and check date stored per id,
 * calendar-day intervals, and command frames with a length byte and a checksum byte.
 */
package com.ralsavo.guanjia;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.ralsavo.guanjia.bean.MyDevice;
import com.ralsavo.guanjia.bluetooth.business.TransProtocalUtil;
import com.ralsavo.guanjia.util.StringUtil;
import com.ralsavo.guanjia.util.TimeUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {
	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void hexEncodingRoundTrips() {
		assertEquals("474A2D31303031", StringUtil.encode("GJ-1001"));
		assertEquals("E78FA0E6B19F", StringUtil.encode("珠江"));
		assertEquals("珠江GJ-1001", StringUtil.decode(StringUtil.encode("珠江GJ-1001")));
		// Hex digits are accepted in either case, and two digits make one byte.
		assertArrayEquals(new byte[] { 0x0a, (byte) 0xbc, (byte) 0xff }, StringUtil.HexString2Bytes("0aBcfF"));
		assertArrayEquals(StringUtil.HexString2Bytes("55AA0A"), StringUtil.HexString2Bytes("55aa0a"));
		assertEquals("00FF1A80", StringUtil.byte2HexStr(new byte[] { 0, -1, 0x1a, (byte) 0x80 }));
	}

	@Test
	public void versionBytesReadAsDottedNumbers() {
		// Each byte pair is read as a decimal part, so 0A becomes 10 and FF becomes 255.
		assertEquals("1.2.3", StringUtil.analyzeVer("010203"));
		assertEquals("10.0.255", StringUtil.analyzeVer("0A00FF"));
	}

	@Test
	public void phoneMustBeElevenDigitsFromOne() {
		assertTrue(StringUtil.isConfirmUserPhone("13912345678"));
		assertFalse(StringUtil.isConfirmUserPhone("1391234567"));
		assertFalse(StringUtil.isConfirmUserPhone("139123456789"));
		assertFalse(StringUtil.isConfirmUserPhone("23912345678"));
		assertFalse(StringUtil.isConfirmUserPhone("1391234567a"));
	}

	@Test
	public void rememberedDeviceAndExaminationDate() {
		// Nothing has been saved yet in this test's fresh application, so the lookup gives null.
		assertNull(StringUtil.getConnectedDevice(context));
		MyDevice d = new MyDevice();
		d.setMacAddress("00:11:22:33:44:55");
		d.setType(2);
		d.setCode("1234");
		StringUtil.saveConnectedDevice(d, context);
		MyDevice back = StringUtil.getConnectedDevice(context);
		assertEquals("00:11:22:33:44:55", back.getMacAddress());
		assertEquals(2, back.getType());
		assertEquals("1234", back.getCode());

		// An id with no saved date gives the empty string. The date is kept per id, so a different
		// id still gives empty after a save.
		assertEquals("", StringUtil.getExaminationInfo("474A", context));
		StringUtil.saveExaminationInfo("474A", context);
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), StringUtil.getExaminationInfo("474A", context));
		assertEquals("", StringUtil.getExaminationInfo("4A47", context));
	}

	@Test
	public void intervalDaysCountCalendarDays() throws Exception {
		SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd"), f = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		Date now = new Date();
		assertEquals(0, TimeUtil.getIntervalDays(now, day.parse(day.format(now))));
		Calendar yesterday = Calendar.getInstance();
		yesterday.add(Calendar.DAY_OF_MONTH, -1);
		assertEquals(1, TimeUtil.getIntervalDays(now, day.parse(day.format(yesterday.getTime()))));
		// The two times are only 20 minutes apart, but they fall on different calendar days, so
		// the count is 1.
		assertEquals(1, TimeUtil.getIntervalDays(f.parse("2024-03-01 00:10"), f.parse("2024-02-29 23:50")));
		// The span runs from Dec 30 to Jan 1, which is two days and 22 hours, and counts as 2
		// calendar days.
		assertEquals(2, TimeUtil.getIntervalDays(f.parse("2023-01-01 23:00"), f.parse("2022-12-30 01:00")));
	}

	@Test
	public void commandFramesCarryLengthAndCheckByte() {
		// 55 AA 命令 长度 数据 校验（前面各字节之和的低8位）
		assertEquals("55AA0601050B", TransProtocalUtil.otherCommandTransFrame(TransProtocalUtil.lightControl, "05"));
		// 55 + AA + 04 + 00 = 0x103, whose low byte is 03. An empty data part gives a length of
		// 00.
		assertEquals("55AA040003", TransProtocalUtil.otherCommandTransFrame(TransProtocalUtil.inquireDeviceUserNum, ""));
		String id = "0000000000474A2D31303031";
		// The length 0C is the 12 bytes of the id. The sum runs 55 + AB + 01 + 0C = 0x10D, plus
		// the id bytes totalling 0x180, which gives 0x28D, so the check byte is 8D. Lowercase hex
		// must produce the same frame.
		assertEquals("55AB010C" + id + "8D", TransProtocalUtil.writeIdCommandTransFrame("01", id));
		assertEquals("55AB010C" + id + "8D", TransProtocalUtil.writeIdCommandTransFrame("01", id.toLowerCase()));
	}
}
