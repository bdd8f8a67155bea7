/*
 * Runs the examination page's check against a PianoBoard linked over USB, and asserts the command
 * codes, days and lights on the board and the score and messages shown. plugIn attaches the board
 * and waits on a condition the test supplies. check taps the button, waits for the server step,
 * then advances the clock 7000 ms so the light and check timers finish. The last test unplugs at
 * two points of a check and shows that no further commands go out.
 */
package com.ralsavo.guanjia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.ralsavo.guanjia.activity.ExaminationFragment;
import com.ralsavo.guanjia.activity.MainGroupActivity;
import com.ralsavo.guanjia.thread.CheckDeviceThread;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.function.BooleanSupplier;

import stubs.board.PianoBoard;
import stubs.board.ShadowBoardUsbConnection;

@Config(shadows = ShadowBoardUsbConnection.class)
public class ExaminationTest extends AppHost {
	private final PianoBoard board = new PianoBoard();
	private MainGroupActivity main;

	@Test
	public void checkResetsTheBoardLightsItAndShowsScoreAndFaultyKeys() {
		signIn();
		// With 12 days left, the page shows 20分 before the check, and the faulty keys 3 and 5
		// appear in the result message.
		board.days = 12;
		board.faultyKeys[0] = 3;
		board.faultyKeys[1] = 5;
		main = mainScreen().get();
		plugIn(() -> board.commands.size() == 4);
		assertEquals("20分", exam(R.id.tv_examination_fraction));
		assertEquals("你钢琴还未检测过，建议立即体检", exam(R.id.tv_examination_time));
		board.commands.clear();
		check();
		assertEquals(List.of("03", "06", "06", "06", "06", "07"), board.commands);
		assertEquals(30, board.days);// 服务器记录的 writable_times
		assertEquals(List.of("05", "06", "07", "08"), board.lights);
		assertEquals("80分", exam(R.id.tv_examination_fraction));
		assertEquals("检测成功，您的钢琴的第  3、5 键位有故障", exam(R.id.tv_examination_time));
		tab(R.id.iv_product);
		tab(R.id.iv_examination);
		// After switching tabs away and back, the page shows that today's check is already done.
		assertEquals("今天您已检测过钢琴了", exam(R.id.tv_examination_time));
	}

	@Test
	public void checkNeedsALinkedBoardTheServerKnows() {
		signIn();
		main = mainScreen().get();
		check();
		assertEquals("还未连接设备", toast());
		assertEquals("还未连接设备", exam(R.id.tv_examination_time));
		// 琴号已写入，但服务器不认识这块主板
		board.boardId = "000000000000000000099999";
		board.number = "474A2D31303031";
		plugIn(() -> "未找到该钢琴的信息".equals(toast()));
		// Only three commands go out, because the lookup failed before the rest of the read.
		assertEquals(List.of("04", "01", "02"), board.commands);
		board.commands.clear();
		check();
		assertEquals("钢琴信息不匹配", toast());
		assertEquals("检测失败,钢琴信息不匹配", exam(R.id.tv_examination_time));
		// No command reaches the board, and the check area is clickable again after the mismatch.
		assertEquals(List.of(), board.commands);
		assertTrue(fragment(main, ExaminationFragment.class).getView().findViewById(R.id.rl_examination).isClickable());
	}

	@Test
	public void unpluggingDuringACheckEndsItQuietly() throws InterruptedException {
		signIn();
		main = mainScreen().get();
		UsbDevice d = plugIn(() -> board.commands.size() == 4);
		// 服务器还没回答就拔线
		board.commands.clear();
		tapCheck();
		main.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_DETACHED).putExtra(UsbManager.EXTRA_DEVICE, d));
		// Joins every CheckDeviceThread, so the server call started by the tap has ended before
		// the looper idles and the list is checked.
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t instanceof CheckDeviceThread) {
				t.join();
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(List.of(), board.commands);
		// 灯光闪烁时拔线
		d = plugIn(() -> board.commands.size() == 5);
		board.commands.clear();
		tapCheck();
		idleUntil("server check", () -> board.commands.contains("03"));
		// The cable is pulled 1500 ms into the lights, and 5000 ms more let any pending timer
		// fire, yet only the first two codes go out.
		advance(1500);
		main.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_DETACHED).putExtra(UsbManager.EXTRA_DEVICE, d));
		advance(5000);
		assertEquals(List.of("03", "06"), board.commands);
		assertEquals("还未连接设备", exam(R.id.tv_examination_time));
	}

	/** 插上主板的 USB 线并允许访问，等服务器对琴号的回答处理完。 */
	private UsbDevice plugIn(BooleanSupplier read) {
		UsbDevice d = board.attachUsb();
		plugIn(main, d);
		idleUntil("board read", read);
		return d;
	}

	private void tapCheck() {
		fragment(main, ExaminationFragment.class).getView().findViewById(R.id.rl_examination).performClick();
	}

	/** 点“检测”，等服务器回答，再让灯光与检测命令的计时走完。 */
	private void check() {
		tapCheck();
		// Stops waiting once 03 has gone out or the page has left its 检测中 text, which also covers
		// checks that fail before reaching the board.
		idleUntil("server check", () -> board.commands.contains("03") || !exam(R.id.tv_examination_time).startsWith("检测中"));
		advance(7000);
	}

	private void tab(int icon) {
		((View) main.findViewById(icon).getParent()).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private String exam(int id) {
		return ((TextView) fragment(main, ExaminationFragment.class).getView().findViewById(id)).getText().toString();
	}
}
