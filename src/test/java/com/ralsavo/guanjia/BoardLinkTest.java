/*
 * Drives MainGroupActivity under Robolectric against a PianoBoard linked by classic Bluetooth, BLE
 * or USB, and checks what the product and examination pages show. A test starts the main screen
 * with startMain and links through chooser and link, or through plugIn. settle then waits until
 * the firmware version and the exact list of command codes have arrived. assertBoardShown holds
 * the values a fully read board shows. read injects classic-service data as a broadcast, so
 * replies can arrive after a link is gone. The fields controller and main follow the latest main
 * screen, so tests that restart finish the old one first.
 */
package com.ralsavo.guanjia;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ralsavo.guanjia.activity.ExaminationFragment;
import com.ralsavo.guanjia.activity.MainGroupActivity;
import com.ralsavo.guanjia.activity.ProductFragment;
import com.ralsavo.guanjia.activity.product.BluetoothChooseActivity;
import com.ralsavo.guanjia.bluetooth.business.BluetoothBusiness;
import com.ralsavo.guanjia.bluetooth.service.BluetoothService;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import stubs.board.PianoBoard;
import stubs.board.ShadowBoardUsbConnection;

@Config(shadows = ShadowBoardUsbConnection.class)
public class BoardLinkTest extends AppHost {
	/**
	 * Toast expected when a link attempt fails or an established link is lost, checked by the
	 * BLE-failure and lost-link tests.
	 */
	private static final String LOST = "连接失败，请重试...";
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * JUnit builds a new instance for each test, so every test gets its own board, and the attach
	 * call chosen picks the transport.
	 */
	private final PianoBoard board = new PianoBoard();
	/**
	 * Replaced by startMain, and leave finishes whichever screen is current when the test ends.
	 */
	private ActivityController<MainGroupActivity> controller;
	private MainGroupActivity main;

	@Test
	public void classicLinkReadsTheBoardWritesItsNumberAndRelinksAtNextStart() throws Exception {
		board.attachClassic();
		startMain();
		link(true);
		assertBoardShown();
		// 下次启动：上次的设备自动重连
		main.finish();
		controller.pause().stop().destroy();
		board.attachClassic();
		// Cleared so that settle counts only the commands of the automatic reconnect.
		board.commands.clear();
		startMain();
		// The reconnect is classic, so its request to start BluetoothService has to be served by
		// hand before the product tab can show anything.
		serve();
		tab(R.id.iv_product);
		// The number was written during the first link, so the reconnect takes the five-command
		// sequence.
		settle(true);
		assertBoardShown();
	}

	@Test
	public void bleLinkReadsTheBoardAndRelinksAtNextStart() throws Exception {
		// Reports the LE feature, so the app can take the BLE path for the GATT board.
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
		board.attachGatt();
		startMain();
		link(false);
		assertBoardShown();
		main.finish();
		controller.pause().stop().destroy();
		board.commands.clear();
		// No service is served here, unlike the classic restart.
		startMain();
		tab(R.id.iv_product);
		settle(true);
		assertBoardShown();
	}

	@Test
	public void usbLinkReadsTheBoardAndUnplugDropsIt() {
		startMain();
		UsbDevice d = board.attachUsb();
		plugIn(main, d);
		tab(R.id.iv_product);
		// A fresh board has an empty number, so the read takes the four-command sequence.
		settle(false);
		assertBoardShown();
		main.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_DETACHED).putExtra(UsbManager.EXTRA_DEVICE, d));
		// The detach is only handled once the main looper idles, so the toast and the cleared
		// fields are not there before this.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("断开USB连接", toast());
		assertEquals("", product(R.id.tv_device_id));
		assertEquals("", product(R.id.tv_firmware_ver));
	}

	@Test
	public void usbBoardAllowedBeforeLinksWhenPluggedInAndOnlyTheBoardIsTaken() {
		startMain();
		UsbDevice d = board.attachUsb();
		// Access is granted before the attach broadcast, and plugIn is not used, so the board must
		// be taken from that broadcast alone.
		shadowOf((UsbManager) app.getSystemService(Context.USB_SERVICE)).addOrUpdateUsbDevice(d, true);
		main.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED).putExtra(UsbManager.EXTRA_DEVICE, d));
		tab(R.id.iv_product);
		settle(false);
		assertBoardShown();
	}

	@Test
	public void pianoLookupAnsweredAfterUnplugOnlyShowsItsMessage() {
		// A board id the server does not know, with a number already on the board, so the lookup
		// ends in the not-found message.
		board.boardId = "000000000000000000099999";
		board.number = "474A2D31303031";
		startMain();
		UsbDevice d = board.attachUsb();
		plugIn(main, d);
		// 琴号已读到、服务器还没回答时拔线
		while (!board.commands.contains("02")) {
			shadowOf(Looper.getMainLooper()).runOneTask();
		}
		main.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_DETACHED).putExtra(UsbManager.EXTRA_DEVICE, d));
		// The late answer still shows its toast, but the examination page stays in the unlinked
		// state.
		idleUntil("late answer", () -> "未找到该钢琴的信息".equals(toast()));
		assertEquals("还未连接设备", exam(R.id.tv_examination_time));
	}

	@Test
	public void aFailedBleAttemptDoesNotEndTheNextOne() {
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
		// No attachGatt call is made, so the LE device never answers.
		shadowOf(board.device()).setType(BluetoothDevice.DEVICE_TYPE_LE);// 不应答的低功耗设备
		startMain();
		ActivityController<BluetoothChooseActivity> cc = chooser();
		BluetoothChooseActivity chooser = cc.get();
		View row = boardRow(chooser);
		row.performClick();
		// After 1000 ms the disconnect broadcast fails the first attempt.
		advance(1000);
		app.sendBroadcast(new Intent("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(LOST, toast());
		ShadowToast.reset();
		row.performClick();
		// After 9500 ms on the second attempt, the loading view is still visible and there is no
		// toast, so nothing left over from the first attempt ended the second one.
		advance(9500);
		assertEquals(View.VISIBLE, chooser.findViewById(R.id.rl_loading).getVisibility());
		assertEquals(null, toast());
		cc.pause().stop().destroy();
		// chooser paused the main screen, so it is resumed here to give leave's pause().stop()
		// chain a resumed screen to start from.
		controller.resume();
	}

	@Test
	public void losingTheLinkShowsTheMessageAndClearsTheBoard() throws Exception {
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
		board.attachGatt();
		startMain();
		link(false);
		board.drop();
		// Wait until the product page has cleared the id after the drop.
		idleUntil("BLE link lost", () -> product(R.id.tv_device_id).isEmpty());
		assertEquals(LOST, toast());
		ShadowToast.reset();
		// The same board object is attached again over classic, so the second link is tested after
		// a lost BLE link.
		board.attachClassic();
		link(true);
		board.drop();
		idleUntil("classic link lost", () -> product(R.id.tv_device_id).isEmpty());
		assertEquals(LOST, toast());
		// 断开后才到的回答
		read("556A041E00");
		read("557A01000000000000000000474A2D3130303100");
		assertEquals("", product(R.id.tv_device_id));
		tab(R.id.iv_examination);
		assertEquals("还未连接设备", exam(R.id.tv_examination_time));
	}

	@Test
	public void repliesTooShortChangeNothingAndAnOddIdShowsNull() throws Exception {
		board.attachClassic();
		startMain();
		link(true);
		tab(R.id.iv_examination);
		// Each of these four replies is too short, and after all of them the board values and
		// examination text stay unchanged.
		read("556A");
		read("556A02010000");
		read("556A070305");
		read("557A01474A");
		assertBoardShown();
		assertEquals("你钢琴还未检测过，建议立即体检", exam(R.id.tv_examination_time));
		// 剩余天数不全也照样去读琴号
		board.commands.clear();
		read("556A0401");
		// Exactly two commands go out, and the assertion pins their codes.
		idleUntil("id read again", () -> board.commands.size() == 2);
		assertEquals(List.of("01", "02"), board.commands);
		assertEquals("50分", exam(R.id.tv_examination_fraction));
		// An id that cannot be shown appears as (null), in the id field and inside the device
		// name.
		read("556A01000000000000000000000ABC" + board.boardId + "00");
		idleUntil("odd id shown", () -> product(R.id.tv_device_id).equals("(null)"));
		assertEquals("珠江(null)型号钢琴", product(R.id.tv_device_name));
		// After this short reply, both examination fields show the unlinked text.
		read("556A01000000");
		assertEquals("还未连接设备", exam(R.id.tv_examination_time));
		assertEquals("还未连接设备", exam(R.id.tv_examination_fraction));
	}

	/** 离开应用：主界面结束时断开蓝牙、USB。 */
	@After
	public void leave() {
		main.finish();
		controller.pause().stop().destroy();
	}

	private void startMain() {
		// Keeps the controller so tests can pause, resume and destroy the screen, and keeps its
		// activity in main.
		controller = mainScreen();
		main = controller.get();
	}

	/** 产品页“连接设备” → 选择页列出主板（主界面暂停）。 */
	private ActivityController<BluetoothChooseActivity> chooser() {
		tab(R.id.iv_product);
		fragment(main, ProductFragment.class).getView().findViewById(R.id.rl_connect).performClick();
		// Robolectric does not launch started activities, so the chooser intent is taken from the
		// shadow and the chooser is built by hand.
		Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
		// Paused by hand, since nothing else pauses the main screen while the hand-built chooser
		// is in front.
		controller.pause();
		ActivityController<BluetoothChooseActivity> cc = Robolectric.buildActivity(BluetoothChooseActivity.class, pick)
				.setup();
		// An ACTION_FOUND broadcast with the board's device fills the list, as a scan would.
		app.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, board.device()));
		shadowOf(Looper.getMainLooper()).idle();
		return cc;
	}

	private static View boardRow(BluetoothChooseActivity chooser) {
		ListView list = chooser.findViewById(R.id.lv_devices);
		// The list has header views, so its adapter is a HeaderViewListAdapter, and row 0 of the
		// wrapped adapter is the board, whose rl_item is clicked.
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getView(0, null, list)
				.findViewById(R.id.rl_item);
	}

	/** 选择页里点主板；选择页的结果交回主界面。 */
	private void link(boolean classic) throws Exception {
		ActivityController<BluetoothChooseActivity> cc = chooser();
		BluetoothChooseActivity chooser = cc.get();
		boardRow(chooser).performClick();
		// Read before the link can write a number, because settle's expected sequence depends on
		// whether the board already had one.
		boolean known = !board.number.isEmpty();
		board.commands.clear();
		if (classic) {
			serve();
		}
		idleUntil("chooser connects", chooser::isFinishing);
		cc.pause().stop().destroy();
		controller.resume();
		// Hands the chooser's request intent, result code and result intent to the main screen, as
		// returning from a result activity would.
		shadowOf(main).receiveResult(chooser.getIntent(), shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
		settle(known);
	}

	/** 系统启动应用要求的经典蓝牙服务。 */
	private void serve() {
		// Idling first lets pending service start requests be queued.
		shadowOf(Looper.getMainLooper()).idle();
		Intent s;
		// Skips other queued services until BluetoothService. If none is queued, s is null and
		// getComponent throws NullPointerException.
		do {
			s = shadowOf(app).getNextStartedService();
		} while (!s.getComponent().getClassName().equals(BluetoothService.class.getName()));
		// Creates the service and delivers one start with flags 0 and start id 1.
		Robolectric.buildService(BluetoothService.class, s).create().startCommand(0, 1);
	}

	/** 读完：查剩余天数、读琴号，服务器的琴号写入（新主板）或重写，再读版本。 */
	private void settle(boolean known) {
		// Both the version and the exact command count are awaited: 5 commands when the board had
		// a number, 4 when it had none.
		idleUntil("board read", () -> product(R.id.tv_firmware_ver).equals("1.2.3")
				&& board.commands.size() == (known ? 5 : 4));
		assertEquals(known ? List.of("04", "01", "02", "01", "02") : List.of("04", "01", "01", "02"), board.commands);
	}

	private void assertBoardShown() {
		assertEquals("474A2D31303031", board.number);
		assertEquals("珠江GJ-1001型号钢琴", product(R.id.tv_device_name));
		assertEquals("GJ-1001", product(R.id.tv_device_id));
		assertEquals("000000000000000000012345", product(R.id.tv_board_id));
		assertEquals("1.0.0", product(R.id.tv_hardware_ver));
		assertEquals("1.2.3", product(R.id.tv_firmware_ver));
		// These values are the board's defaults; tests that change boardId or number do not call
		// this.
		assertEquals("50分", exam(R.id.tv_examination_fraction));// 剩余30天
	}

	private void tab(int icon) {
		((View) main.findViewById(icon).getParent()).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** 经典蓝牙服务收到的数据，如 BluetoothCommandService 广播的那样。 */
	private void read(String hex) {
		// The same action, type and content extras that the classic service's broadcast carries.
		app.sendBroadcast(new Intent(BluetoothBusiness.BROADCAST_BLUETOOTH_MESSAGE)
				.putExtra(BluetoothBusiness.EXTRA_MEASSAGE_TYPE, BluetoothBusiness.VALUE_MESSAGE_READ)
				.putExtra(BluetoothBusiness.EXTRA_READ_CONTENT, hex));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private String product(int id) {
		return text(fragment(main, ProductFragment.class), id);
	}

	private String exam(int id) {
		return text(fragment(main, ExaminationFragment.class), id);
	}

	/**
	 * Any view in either fragment must be a TextView, since the value read is its text as a
	 * String.
	 */
	private static String text(Fragment f, int id) {
		return ((TextView) f.getView().findViewById(id)).getText().toString();
	}
}
