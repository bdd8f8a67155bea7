package scratch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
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

import com.ralsavo.guanjia.R;
import com.ralsavo.guanjia.activity.ExaminationFragment;
import com.ralsavo.guanjia.activity.MainGroupActivity;
import com.ralsavo.guanjia.activity.ProductFragment;
import com.ralsavo.guanjia.activity.product.BluetoothChooseActivity;
import com.ralsavo.guanjia.bluetooth.service.BluetoothLeService;
import com.ralsavo.guanjia.bluetooth.service.BluetoothService;
import com.ralsavo.guanjia.util.GlobalVarUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubs.backend.BackendServer;
import stubs.board.PianoBoard;
import stubs.board.ShadowBoardUsbConnection;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowBoardUsbConnection.class)
public class BoardScratchTest {
	BackendServer backend;
	Application app;
	PianoBoard board = new PianoBoard();
	ActivityController<MainGroupActivity> mc;
	MainGroupActivity main;

	@Before
	public void setUp() {
		backend = BackendServer.start(0);
		System.setProperty("guanjia.host", "127.0.0.1:" + backend.port());
		app = RuntimeEnvironment.getApplication();
		GlobalVarUtil.token = "x";
	}

	@After
	public void tearDown() {
		backend.stop();
	}

	void waitFor(String what, BooleanSupplier done) throws Exception {
		for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(10);
		}
		assertTrue("waiting for " + what, done.getAsBoolean());
	}

	void startMain() {
		BluetoothLeService le = Robolectric.buildService(BluetoothLeService.class).create().get();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BluetoothLeService.class),
				le.onBind(null));
		mc = Robolectric.buildActivity(MainGroupActivity.class).setup();
		main = mc.get();
		shadowOf(Looper.getMainLooper()).idle();
	}

	<T extends Fragment> T fragment(Class<T> c) {
		for (Fragment f : main.getSupportFragmentManager().getFragments())
			if (c.isInstance(f)) return c.cast(f);
		return null;
	}

	String text(Fragment f, int id) {
		return ((TextView) f.getView().findViewById(id)).getText().toString();
	}

	/** product tab → rl_connect → chooser → ACTION_FOUND → row click; returns the chooser. */
	BluetoothChooseActivity choose(BluetoothDevice device) throws Exception {
		main.findViewById(R.id.rl_product).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		fragment(ProductFragment.class).getView().findViewById(R.id.rl_connect).performClick();
		ShadowActivity.IntentForResult forResult = shadowOf(main).getNextStartedActivityForResult();
		mc.pause();
		ActivityController<BluetoothChooseActivity> cc = Robolectric.buildActivity(BluetoothChooseActivity.class,
				forResult.intent).setup();
		BluetoothChooseActivity chooser = cc.get();
		app.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
		shadowOf(Looper.getMainLooper()).idle();
		ListView lv = chooser.findViewById(R.id.lv_devices);
		View row = ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter().getView(0, null, lv);
		row.findViewById(R.id.rl_item).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return chooser;
	}

	void finishChooser(BluetoothChooseActivity chooser) throws Exception {
		waitFor("chooser finishes", chooser::isFinishing);
		ShadowActivity sc = shadowOf(chooser);
		mc.resume();
		shadowOf(main).receiveResult(new Intent(main, BluetoothChooseActivity.class), sc.getResultCode(),
				sc.getResultIntent());
	}

	void checkLinked() throws Exception {
		ProductFragment pf = fragment(ProductFragment.class);
		waitFor("versions", () -> !text(pf, R.id.tv_firmware_ver).isEmpty() && !text(pf, R.id.tv_device_id).isEmpty());
		System.out.println("product: id=" + text(pf, R.id.tv_device_id) + " board=" + text(pf, R.id.tv_board_id)
				+ " hw=" + text(pf, R.id.tv_hardware_ver) + " fw=" + text(pf, R.id.tv_firmware_ver));
		System.out.println("board number=" + board.number + " commands=" + board.commands);
		assertEquals("474A2D31303031", board.number);
		// check
		((View) main.findViewById(R.id.iv_examination).getParent()).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ExaminationFragment ef = fragment(ExaminationFragment.class);
		board.faultyKeys[0] = 3;
		board.faultyKeys[1] = 5;
		ef.getView().findViewById(R.id.rl_examination).performClick();
		waitFor("check result", () -> text(ef, R.id.tv_examination_time).startsWith("检测成功"));
		System.out.println("check: " + text(ef, R.id.tv_examination_fraction) + " / " + text(ef, R.id.tv_examination_time)
				+ " lights=" + board.lights + " days=" + board.days + " commands=" + board.commands);
	}

	@Test
	public void classic() throws Exception {
		board.attachClassic();
		startMain();
		BluetoothChooseActivity chooser = choose(board.device());
		Intent service = shadowOf(app).getNextStartedService();
		assertEquals(BluetoothService.class.getName(), service.getComponent().getClassName());
		Robolectric.buildService(BluetoothService.class, service).create().startCommand(0, 1);
		finishChooser(chooser);
		checkLinked();
		board.drop();
		waitFor("lost toast", () -> "连接失败，请重试...".equals(ShadowToast.getTextOfLatestToast()));
		System.out.println("lost -> toast " + ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void ble() throws Exception {
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
		board.attachGatt();
		startMain();
		BluetoothChooseActivity chooser = choose(board.device());
		finishChooser(chooser);
		checkLinked();
		board.drop();
		waitFor("lost toast", () -> "连接失败，请重试...".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void usb() throws Exception {
		startMain();
		UsbDevice device = board.attachUsb();
		main.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED).putExtra(UsbManager.EXTRA_DEVICE, device));
		shadowOf(Looper.getMainLooper()).idle();
		main.sendBroadcast(new Intent("com.ralsavo.guanjia.USB_PERMISSION").putExtra(UsbManager.EXTRA_DEVICE, device)
				.putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, true));
		shadowOf(Looper.getMainLooper()).idle();
		main.findViewById(R.id.rl_product).performClick();
		checkLinked();
		main.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_DETACHED).putExtra(UsbManager.EXTRA_DEVICE, device));
		waitFor("detach toast", () -> "断开USB连接".equals(ShadowToast.getTextOfLatestToast()));
	}
}
