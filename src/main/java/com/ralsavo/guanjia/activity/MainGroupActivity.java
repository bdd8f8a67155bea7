/*
 * Runs the app's main screen: a four-tab fragment host that also keeps one link to a device over
 * classic Bluetooth, Bluetooth LE or USB bulk transfer. Connection events arrive as broadcasts
 * from the Bluetooth service, from USB attach and detach, from the USB permission result and from
 * the device chooser. They all end in UIHandler, which picks the transport from
 * connectDevice.getType() (-1 USB, 2 LE, any other value classic). UIHandler sends commands,
 * parses hex replies by prefix and pushes state and device data into the fragments. connectDevice
 * is mirrored into GlobalVarUtil.curDevice, and connectState is shown by the examination tab.
 * After the first query, a 556A01 reply leads to a hardware query and, while the default count
 * flag is set, to a server lookup whose result triggers a write-id command.
 */
package com.ralsavo.guanjia.activity;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.gson.Gson;
import com.ralsavo.guanjia.LaunchActivity;
import com.ralsavo.guanjia.R;
import com.ralsavo.guanjia.bean.GetPianoInfoResult;
import com.ralsavo.guanjia.bean.MyDevice;
import com.ralsavo.guanjia.bean.PianoInfo;
import com.ralsavo.guanjia.bluetooth.business.BluetoothBusiness;
import com.ralsavo.guanjia.bluetooth.business.BluetoothCommandService;
import com.ralsavo.guanjia.bluetooth.business.TransProtocalUtil;
import com.ralsavo.guanjia.bluetooth.service.BluetoothLeService;
import com.ralsavo.guanjia.bluetooth.service.MyServiceConnection;
import com.ralsavo.guanjia.thread.GetPianoInfoThread;
import com.ralsavo.guanjia.util.GlobalVarUtil;
import com.ralsavo.guanjia.util.HandlerUtil;
import com.ralsavo.guanjia.util.StringOperate;
import com.ralsavo.guanjia.util.StringUtil;
import com.ralsavo.guanjia.util.ViewUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class MainGroupActivity extends FragmentActivity implements
		View.OnClickListener {
	/**
	 * Filled by addFragment in fixed order: 0 examination, 1 product, 2 service, 3 member.
	 * onClick, LostConnect and UIHandler index and cast by these positions, so reordering breaks
	 * those casts.
	 */
	private List<BaseFragment> fragments;// fragments集合
	/**
	 * Time in ms of the last back press that showed the exit prompt. Starting at 0 means the first
	 * press always prompts.
	 */
	private long exitTime = 0;// 退出时间
	/**
	 * The tab now shown. It stays null until the first switchContent call, which adds the fragment
	 * instead of swapping.
	 */
	private BaseFragment contentFragment;
	private RelativeLayout rlExamination;
	private RelativeLayout rlProuct;
	private RelativeLayout rlService;
	private RelativeLayout rlMember;
	private ImageView ivExamination;
	private ImageView ivProuct;
	private ImageView ivService;
	private ImageView ivMember;

	private Activity myActivity;
	private FrameLayout flFrameLayout;

	/**
	 * Created during field setup with the no-argument Handler constructor, so it is bound to the
	 * looper of the thread that builds the activity. Its messages run there.
	 */
	private UIHandler myHandler = new UIHandler();
	/**
	 * Type -1 is a USB device built in mUsbReceiver, 2 is Bluetooth LE, and any other type is sent
	 * through BluetoothCommandService.
	 */
	private MyDevice connectDevice;// 连接的设备
	/**
	 * Set to 0 after a lost link, 1 while a connect is under way, 2 once a device id is read or a
	 * chosen device is accepted, and -1 after a failure or refusal.
	 */
	public int connectState = 0;// 连接状态，连接蓝牙设备
	private BluetoothMessageReceiver bluetoothMessageReceiver;

	UsbDeviceConnection usbDeviceConnection;
	UsbInterface usbInterface;
	/**
	 * Compared against every attached device in mUsbDeviceReceiver and searchEndPoint; only a
	 * device matching both ids is used.
	 */
	private final static int targetVendorID = 0x8888;
	private final static int targetProductID = 0x13;
	/**
	 * Applied to each bulkTransfer in sendCommand, one for the write and one for the read.
	 */
	private final static int USB_TIMEOUT = 1000;// ms
	/**
	 * The same action is put in mPermissionIntent, filtered by mUsbReceiver and used for the
	 * synthetic intent in setupUsbComm, so all three must stay equal.
	 */
	private static final String ACTION_USB_PERMISSION = "com.ralsavo.guanjia.USB_PERMISSION";

	PendingIntent mPermissionIntent;

	/**
	 * searchEndPoint fills these four fields, sendCommand uses them and releaseUsb clears them.
	 */
	UsbDevice deviceFound = null;
	UsbInterface usbInterfaceFound = null;
	UsbEndpoint endpointIn = null;
	UsbEndpoint endpointOut = null;

	/**
	 * Handles the USB permission result. On a grant it closes both Bluetooth transports, makes a
	 * type -1 device current and posts CONNECT_SUCCESSED, whose handler sends the first query
	 * through sendCommand. On a refusal it only marks the state failed.
	 */
	private final BroadcastReceiver mUsbReceiver = new BroadcastReceiver() {

		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (ACTION_USB_PERMISSION.equals(action)) {

				synchronized (this) {
					UsbDevice device = intent
							.getParcelableExtra(UsbManager.EXTRA_DEVICE);

					if (intent.getBooleanExtra(
							UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
						if (device != null) {
							Toast.makeText(myActivity, "授权成功",
									Toast.LENGTH_SHORT).show();
							// Both Bluetooth links are closed first so that only the USB device
							// answers once it becomes current.
							BluetoothCommandService.getInstance().close();
							if (MyServiceConnection.getInstance()
									.getBluetoothLeService() != null)
								MyServiceConnection.getInstance()
										.getBluetoothLeService().close();
							connectDevice = new MyDevice();// 创建一个USB连接设备
							GlobalVarUtil.curDevice = connectDevice;
							// Default count true with a write count of "60" is the starting pair
							// for every new device. The piano-info success case clears the flag
							// and may replace the count.
							GlobalVarUtil.curDevice.setDefaultCount(true);
							GlobalVarUtil.curDevice.setWriteCount("60");
							connectDevice.setType(-1);
							HandlerUtil.sentMessage(myHandler, GlobalVarUtil.HANDLER_MESSAGE_CONNECT_SUCCESSED, "");// 连接成功
						}
					} else {
						// A refusal leaves connectDevice unchanged and only shows -1 on the
						// examination tab.
						connectState = -1;
						ViewUtil.showShortToast(myActivity, "连接被拒绝");
						updateExaminationFragment();
					}
				}
			}
		}
	};

	/**
	 * Registered twice in init, once for attach and once for detach.
	 */
	private final BroadcastReceiver mUsbDeviceReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(action)) {
				// Set to 1 before searching; searchEndPoint overwrites it with -1 if no matching
				// device is found.
				connectState = 1;
				deviceFound = intent
						.getParcelableExtra(UsbManager.EXTRA_DEVICE);
				// Another vendor's device is not taken; searchEndPoint then looks for the board.
				if (deviceFound != null && (deviceFound.getVendorId() != targetVendorID
						|| deviceFound.getProductId() != targetProductID))
					deviceFound = null;
				connectUsb();
				// Shows the state connectUsb left behind: 1 while permission is pending, -1 if
				// nothing matched, or the result of an at-once grant.
				updateExaminationFragment();
			} else if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) {
				// Only a current USB device is dropped, so unplugging an unrelated USB device
				// keeps a Bluetooth link.
				if (connectDevice != null && connectDevice.getType() == -1) {// USB
					LostConnect();
					ViewUtil.showShortToast(myActivity, "断开USB连接");
					releaseUsb();
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// A recreated activity finishes and restarts LaunchActivity instead of restoring. Passing
		// null to super keeps the support fragment manager from re-adding saved fragments to the
		// host that is about to close.
		if (savedInstanceState == null) {
			super.onCreate(savedInstanceState);
			// 不随传感器旋转
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
			setContentView(R.layout.layout_activity_main_group);// 设置主界面视图
			init();
		} else {
			super.onCreate(null);
			finish();
			Intent intent = new Intent(this, LaunchActivity.class);
			startActivity(intent);
		}

	}

	/**
	 * Binds the LE service through the MyServiceConnection singleton; its
	 * ACTION_BIND_SERVICE_SUCCESSED broadcast later triggers connect(). addFragment must run
	 * before switchContent because the list is read by index. The USB receivers registered here
	 * are removed only when onPause sees the activity finishing.
	 */
	private void init() {// 控件初始化
		myActivity = this;
		Intent gattServiceIntent = new Intent(myActivity,
				BluetoothLeService.class);
		bindService(gattServiceIntent, MyServiceConnection.getInstance(),
				Context.BIND_AUTO_CREATE);
		flFrameLayout = (FrameLayout) findViewById(R.id.fl_framelayout);
		rlExamination = (RelativeLayout) findViewById(R.id.rl_examination);
		rlProuct = (RelativeLayout) findViewById(R.id.rl_product);
		rlService = (RelativeLayout) findViewById(R.id.rl_service);
		rlMember = (RelativeLayout) findViewById(R.id.rl_member);
		ivExamination = (ImageView) findViewById(R.id.iv_examination);
		ivProuct = (ImageView) findViewById(R.id.iv_product);
		ivService = (ImageView) findViewById(R.id.iv_service);
		ivMember = (ImageView) findViewById(R.id.iv_member);
		addFragment();
		ivExamination.setImageBitmap(BitmapFactory.decodeResource(
				myActivity.getResources(), R.drawable.ico_tab_examination_2));
		// Opens on the examination tab; its selected icon was set just before.
		switchContent(fragments.get(0));
		rlExamination.setOnClickListener(this);
		rlMember.setOnClickListener(this);
		rlProuct.setOnClickListener(this);
		rlService.setOnClickListener(this);

		// UsbManager sends this broadcast with EXTRA_DEVICE and EXTRA_PERMISSION_GRANTED filled
		// in, which is what mUsbReceiver reads.
		mPermissionIntent = PendingIntent.getBroadcast(this, 0, new Intent(
				ACTION_USB_PERMISSION), 0);

		IntentFilter filter = new IntentFilter(ACTION_USB_PERMISSION);
		registerReceiver(mUsbReceiver, filter);

		IntentFilter filterAttached = new IntentFilter(
				UsbManager.ACTION_USB_DEVICE_ATTACHED);
		registerReceiver(mUsbDeviceReceiver, filterAttached);

		IntentFilter filterDetached = new IntentFilter(
				UsbManager.ACTION_USB_DEVICE_DETACHED);
		registerReceiver(mUsbDeviceReceiver, filterDetached);
	}

	@Override
	public void onClick(View v) {
		// Each tab first resets all four icons, then marks its own and shows the fragment at the
		// matching list index.
		switch (v.getId()) {
		case R.id.rl_examination:
			// 诊断
			setTextViewColor();// 首先将所有图标恢复为未选中状态
			switchContent(fragments.get(0));
			ivExamination.setImageBitmap(BitmapFactory.decodeResource(
					myActivity.getResources(),
					R.drawable.ico_tab_examination_2));
			break;
		case R.id.rl_product:
			// 产品
			setTextViewColor();// 首先将所有图标恢复为未选中状态
			switchContent(fragments.get(1));
			ivProuct.setImageBitmap(BitmapFactory.decodeResource(
					myActivity.getResources(), R.drawable.ico_tab_product_2));
			break;
		case R.id.rl_service:
			// 服务
			setTextViewColor();// 首先将所有图标恢复为未选中状态
			switchContent(fragments.get(2));
			ivService.setImageBitmap(BitmapFactory.decodeResource(
					myActivity.getResources(), R.drawable.ico_tab_service_2));
			break;
		case R.id.rl_member:
			// 会员
			setTextViewColor();// 首先将所有图标恢复为未选中状态
			switchContent(fragments.get(3));
			ivMember.setImageBitmap(BitmapFactory.decodeResource(
					myActivity.getResources(), R.drawable.ico_tab_member_2));
			break;
		}
	}

	private void addFragment() {// 添加fragment
		fragments = new ArrayList<>();
		BaseFragment examinationFragment = new ExaminationFragment();
		fragments.add(examinationFragment);
		BaseFragment productFragment = new ProductFragment();
		fragments.add(productFragment);
		BaseFragment serviceFragment = new ServiceFragment();
		fragments.add(serviceFragment);
		BaseFragment memberFragment = new MemberFragment();
		fragments.add(memberFragment);
	}

	/**
	 * Hiding and showing fragments does not run their lifecycle callbacks, so onResume and onPause
	 * are called by hand and setIsShow tracks visibility. Choosing the tab already shown changes
	 * nothing. commitAllowingStateLoss lets a switch after the state is saved go through instead
	 * of throwing.
	 */
	public void switchContent(BaseFragment to) {
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		if (contentFragment == null) {
			to.setIsShow(true);
			transaction.add(R.id.fl_framelayout, to);
			transaction.commit();
		} else {
			if (contentFragment != to) {
				to.setIsShow(true);
				// 切換fragment
				if (!to.isAdded()) { // 先判斷是否被add過
					transaction.hide(contentFragment)
							.add(R.id.fl_framelayout, to)
							.commitAllowingStateLoss(); // 隱藏當前的fragment，add下一個到Activity中
				} else {
					to.onResume();
					transaction.hide(contentFragment).show(to)
							.commitAllowingStateLoss(); // 隱藏當前的fragment，顯示下一個
				}
				contentFragment.onPause();
				contentFragment.setIsShow(false);
			}
		}
		contentFragment = to;
	}

	/**
	 * 将底边栏图标恢复为未选中状态
	 */
	private void setTextViewColor() {
		// Any exception while decoding or setting the icons is caught and ignored, so the icons
		// stay as they were.
		try {
			ivExamination.setImageBitmap(BitmapFactory.decodeResource(
					myActivity.getResources(),
					R.drawable.ico_tab_examination_1));
			ivProuct.setImageBitmap(BitmapFactory.decodeResource(
					myActivity.getResources(), R.drawable.ico_tab_product_1));
			ivService.setImageBitmap(BitmapFactory.decodeResource(
					myActivity.getResources(), R.drawable.ico_tab_service_1));
			ivMember.setImageBitmap(BitmapFactory.decodeResource(
					myActivity.getResources(), R.drawable.ico_tab_member_1));
		} catch (Exception e) {
		}
	}

	/**
	 * 重写dispatchKeyEvent分发事件
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Two back presses within 2000 ms exit. For example, with exitTime 0 a press at 10000
		// shows the prompt and stores 10000; a press at 11500 (1500 apart) finishes and exits. A
		// press at 12500 would prompt again. Only the first ACTION_DOWN is consumed here, so the
		// default back handling never runs; other events go to super.
		boolean isDispatched = false;
		// 如果按键值为返回键，没有重复，且为按入动作
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			if ((System.currentTimeMillis() - exitTime) > 2000) {
				ViewUtil.showToast(myActivity, "再按一次退出程序");
				exitTime = System.currentTimeMillis();
			} else {
				finish();
				System.exit(0);
			}
		} else {
			isDispatched = super.dispatchKeyEvent(event);
		}
		return isDispatched;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// With Bluetooth off, any link is treated as lost before enabling is requested.
		if (!BluetoothBusiness.isEnableBluetooth()) {
			LostConnect();
			BluetoothBusiness.enableBluetooth();
		}
		// A new receiver is registered on each resume and removed in each onPause, so the two
		// calls stay paired.
		bluetoothMessageReceiver = new BluetoothMessageReceiver();
		registerReceiver(bluetoothMessageReceiver, makeGattUpdateIntentFilter());
	}

	@Override
	protected void onPause() {
		super.onPause();
		// 取消注册广播
		unregisterReceiver(bluetoothMessageReceiver);
		// A pause that is not a finish keeps the USB and Bluetooth links open. Teardown runs only
		// on the way out.
		if (this.isFinishing()) {
			releaseUsb();
			unregisterReceiver(mUsbReceiver);
			unregisterReceiver(mUsbDeviceReceiver);
			// 关闭蓝牙连接
			BluetoothCommandService.getInstance().close();
			if (MyServiceConnection.getInstance().getBluetoothLeService() != null)
				MyServiceConnection.getInstance().getBluetoothLeService()
						.close();
			unbindService(MyServiceConnection.getInstance());
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 如果返回码正确
		if (resultCode == Activity.RESULT_OK && data != null) {
			switch (requestCode) {
			case GlobalVarUtil.HANDLER_MESSAGE_CHOOSE_BLUETOOTH:// 如果是选择蓝牙设备
				if (GlobalVarUtil.curDevice != null) {
					// Marked connected before any reply; the device is saved so connect() can
					// restore it next time. The user-number query then goes over LE or classic
					// only, because the chooser result has no USB branch.
					connectState = 2;
					connectDevice = (MyDevice) data
							.getSerializableExtra(GlobalVarUtil.INTENT_KEY_BLUETOOTH_DEVICE);
					GlobalVarUtil.curDevice = connectDevice;
					GlobalVarUtil.curDevice.setDefaultCount(true);
					GlobalVarUtil.curDevice.setWriteCount("60");
					StringUtil.saveConnectedDevice(connectDevice, myActivity);// 保存选择的设备
					String content = TransProtocalUtil
							.otherCommandTransFrame(
									TransProtocalUtil.inquireDeviceUserNum, "");
					if (connectDevice.getType() == 2)// 低功耗蓝牙
						MyServiceConnection.getInstance()
								.getBluetoothLeService().WriteValue(content);
					else
						BluetoothCommandService.getInstance().sendMessage(
								content);// 发送消息
				} else {
					LostConnect();
				}
				break;
			}
		}
	}

	/**
	 * The literal action strings must match those the LE service broadcasts. The last two actions
	 * come from the Bluetooth helpers and the service binding.
	 */
	private static IntentFilter makeGattUpdateIntentFilter() {
		final IntentFilter intentFilter = new IntentFilter();
		intentFilter
				.addAction("com.example.bluetooth.le.ACTION_DATA_AVAILABLE");
		intentFilter
				.addAction("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED");
		intentFilter
				.addAction("com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED");
		intentFilter.addAction(BluetoothBusiness.BROADCAST_BLUETOOTH_MESSAGE);
		intentFilter
				.addAction(MyServiceConnection.ACTION_BIND_SERVICE_SUCCESSED);
		return intentFilter;
	}

	/**
	 * 连接
	 */
	private void connect() {
		// 从sharedPreferences中取出上次连接的设备
		MyDevice device = StringUtil.getConnectedDevice(myActivity);
		// An empty or missing saved MAC address skips the connect, but the tab is still refreshed
		// at the end.
		if (device != null && !StringOperate.isEmpty(device.getMacAddress())) {
			connectDevice = device;// 若sharedPreferences有，则直接取
			GlobalVarUtil.curDevice = connectDevice;
			GlobalVarUtil.curDevice.setDefaultCount(true);
			GlobalVarUtil.curDevice.setWriteCount("60");

			// 如果本连接蓝牙设备为低功耗蓝牙，则首选重新连接MyBLEDevice
			if (device.getType() == 2) {
				// 首先判断手机是否支持BLE
				if (!getPackageManager().hasSystemFeature(
						PackageManager.FEATURE_BLUETOOTH_LE)) {// 如果不支持
					Toast.makeText(myActivity, "当前手机不支持该模式的蓝牙模块",
							Toast.LENGTH_SHORT).show();
				} else {
					// connect returning false only means the attempt could not start. Success
					// arrives later as ACTION_GATT_SERVICES_DISCOVERED.
					boolean isConnect = MyServiceConnection.getInstance()
							.getBluetoothLeService()
							.connect(device.getMacAddress());
					if (!isConnect) {
						connectState = -1;
						ViewUtil.showShortToast(myActivity, "连接失败，请重试...");
					} else {
						connectState = 1;
					}
				}
			} else {// 如果本连接的是蓝牙设备
				connectState = 1;
				// Classic connects are asynchronous: the state is reset, the target address stored
				// and a connect broadcast sent. Replies come back through parseBroadcaseIntent.
				BluetoothCommandService.mState = 0;// 第一步先将状态变为未连接
				BluetoothBusiness.connectMacAddress = device.getMacAddress();
				BluetoothBusiness.sendBroadConnect();
			}
		}
		updateExaminationFragment();
	}

	/**
	 * 失去连接
	 */
	private void LostConnect() {
		// Clears the link and pushes a null device into the examination (index 0) and product
		// (index 1) tabs so they drop stale data.
		connectState = 0;
		connectDevice = null;
		GlobalVarUtil.curDevice = connectDevice;
		updateExaminationFragment();
		ProductFragment f = (ProductFragment) (fragments.get(1));
		System.out.println("xxx1 b");
		f.setDevice(connectDevice);

		ExaminationFragment ef = (ExaminationFragment) (fragments.get(0));
		ef.setDevice(connectDevice);
	}

	/**
	 * Maps service broadcasts onto handler messages. Non-empty LE data becomes READ, a disconnect
	 * becomes CANCEL plus LostConnect, service discovery becomes CONNECT_SUCCESSED, and a bind
	 * success starts connect(). Every other action is parsed by BluetoothBusiness with the same
	 * handler.
	 */
	private class BluetoothMessageReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			if ("com.example.bluetooth.le.ACTION_DATA_AVAILABLE".equals(action)) {
				String data = intent
						.getStringExtra("com.example.bluetooth.le.EXTRA_DATA");
				if (!StringOperate.isEmpty(data)) {
					HandlerUtil.sentMessage(myHandler, GlobalVarUtil.HANDLER_MESSAGE_READ, data);// 收到消息
				}
			} else if ("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED"
					.equals(action)) {
				myHandler.sendEmptyMessage(GlobalVarUtil.HANDLER_MESSAGE_CONNECT_CANCEL);// 连接断开
				LostConnect();
			} else if ("com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED"
					.equals(action)) {
				myHandler.sendEmptyMessage(GlobalVarUtil.HANDLER_MESSAGE_CONNECT_SUCCESSED);// 连接成功
			} else if (MyServiceConnection.ACTION_BIND_SERVICE_SUCCESSED
					.equals(action)) {
				connect();
			} else {
				// 先解析intent
				BluetoothBusiness.parseBroadcaseIntent(intent, myHandler);
			}
		}

	}

	/**
	 * 更新检测界面
	 */
	private void updateExaminationFragment() {
		// The state is pushed only when the examination tab is the one shown; otherwise nothing is
		// sent.
		if (contentFragment instanceof ExaminationFragment) {// 如果是检测界面
			ExaminationFragment ef = (ExaminationFragment) contentFragment;
			ef.setConnectState(connectState);// 设置此界面的链接状态
		}
	}

	/**
	 * dispatchMessage runs super first, so any handleMessage logic runs before the switch below.
	 */
	class UIHandler extends Handler {

		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			System.out.println("xxxx1 " + msg);
			switch (msg.what) {
			case GlobalVarUtil.HANDLER_MESSAGE_CONNECT_CANCEL:// 连接断开
				connectState = -1;
				System.out.println("xxx2");
				ViewUtil.showShortToast(myActivity, "连接失败，请重试...");
				if (contentFragment instanceof ExaminationFragment) {// 如果是检测界面
					ExaminationFragment ef = (ExaminationFragment) contentFragment;
					ef.setConnectState(connectState);// 设置此界面的链接状态
				}
				LostConnect();
				break;
			// A failed server lookup closes the LE service and drops the device, whatever the
			// transport.
			case GlobalVarUtil.HANDLER_GET_PIANO_INFO_FAILLED:// 连接失败
				connectState = -1;
				MyServiceConnection.getInstance().getBluetoothLeService()
						.close();
				connectDevice = null;
				LostConnect();
				System.out.println("xxx4");
				ViewUtil.showShortToast(myActivity, "连接失败，请重试...");
				updateExaminationFragment();
				break;
			case GlobalVarUtil.HANDLER_MESSAGE_CONNECT_SUCCESSED:// 连接成功
				System.out.println("xxx HANDLER_MESSAGE_CONNECT_SUCCESSED");
				// The user-number query is the first command after any link; its 556A01 or 557A01
				// reply drives the rest of the handshake.
				String content = TransProtocalUtil.otherCommandTransFrame(TransProtocalUtil.inquireDeviceUserNum, "");
				if (connectDevice.getType() == -1)// USB
					sendCommand(content);
				else if (connectDevice.getType() == 2)// 低功耗蓝牙
					MyServiceConnection.getInstance().getBluetoothLeService().WriteValue(content);
				else
					BluetoothCommandService.getInstance().sendMessage(content);// 发送消息
				break;
			case GlobalVarUtil.HANDLER_MESSAGE_READ:// 如果收到的消息
				String message = (String) msg.obj;
				if (!StringOperate.isEmpty(message) && message.length() >= 6) {
					String data = message.toUpperCase();// 全大写
					// Every reply is routed by its first six hex characters, a two-byte header
					// plus a command byte; a message shorter than six characters is dropped.
					if (data.substring(0, 6).equals("556A01")) {
						// 556A01 needs 56 characters: 6 to 30 is a 24-character id and 30 to 54 is
						// the board id. With leading zeros stripped, an id of 00…0ABCDEF becomes
						// ABCDEF (length 6, even) and is kept, while 00…0F12 leaves F12 (odd) and
						// becomes "(null)". An all-zero id leaves an empty string, so the state
						// never reaches 2.
						if (data.length() >= 56
								&& connectDevice != null) {
							String id = data.substring(6, 30);
							String devideId = id
									.replaceFirst("^0*", "");
							if (devideId.length() % 2 == 0)
								connectDevice.setId(id.replaceFirst("^0*", ""));
							else
								connectDevice.setId("(null)");
							connectDevice.setBoardId(data.substring(30, 54));
							GlobalVarUtil.boardId = connectDevice.getBoardId();
							if (!StringOperate.isEmpty(connectDevice.getId())) {
								connectState = 2;
								updateExaminationFragment();// 连接成功后更新检测界面
								getHardwareInfo();// 获取硬件信息

								ExaminationFragment f = (ExaminationFragment) (fragments
										.get(0));
								f.setDevice(connectDevice);
							}

							// The server lookup runs only while the default count flag is still
							// set; its success case clears the flag.
							if (GlobalVarUtil.curDevice.isDefaultCount()) {
								new GetPianoInfoThread(myHandler,
										connectDevice.getBoardId()).start();
							}
						}

						else {
							// A short 556A01 reply or a missing device counts as a failed connect.
							connectState = -1;
							updateExaminationFragment();// 连接失败后更新检测界面
						}
					} else if (data.substring(0, 6).equals("556A02")) {
						// 556A02 carries two 6-character version fields, hardware at 6 to 12 and
						// firmware at 12 to 18, decoded by analyzeVer.
						if (data.length() >= 20
								&& connectDevice != null) {
							connectDevice.setHardwareVer(StringUtil
									.analyzeVer(data.substring(6, 12)));
							connectDevice.setFirmwareVer(StringUtil
									.analyzeVer(data.substring(12, 18)));

							ProductFragment f = (ProductFragment) (fragments
									.get(1));
							f.setDevice(connectDevice);
						}

					} else if (data.substring(0, 6).equals("556A04")) {
						if (data.length() >= 10
								&& connectDevice != null) {
							// Two hex characters give the remaining days; for example "1E" gives
							// 30.
							connectDevice.setSurplusDays(Integer.parseInt(data
									.substring(6, 8), 16));
						}

						// The follow-up write command is sent even when the length check failed,
						// but not once the link is gone.
						content = TransProtocalUtil.otherCommandTransFrame(
								TransProtocalUtil.writeIdOrDeviceInfo, "");
						if (connectDevice == null)
							break;
						if (connectDevice.getType() == -1)// USB
							sendCommand(content);
						else if (connectDevice.getType() == 2)// 低功耗蓝牙
							MyServiceConnection.getInstance()
									.getBluetoothLeService().WriteValue(content);
						else
							BluetoothCommandService.getInstance().sendMessage(
									content);// 发送消息
					} else if (data.substring(0, 6).equals("556A07")) {
						// Characters 6 to 26 hold ten byte-sized codes, and only non-zero ones are
						// reported. For example "0005000C…" with the rest zero gives [5, 12].
						if (data.length() >= 28) {
							String s = data.substring(6, 26);
							int sLen = s.length() / 2;
							List<Integer> error = new ArrayList<Integer>();
							for (int i = 0; i < sLen; i++) {
								int value = Integer.parseInt(s.substring(i * 2,
										(i + 1) * 2), 16);
								if (value > 0)
									error.add(value);
							}
							((ExaminationFragment) (fragments.get(0)))
									.ExaminationRessult(error);
						}
					} else if (data.substring(0, 6).equals("557A01")) {
						// 557A01 repeats the 24-character id rule of 556A01 but has no board id.
						if (data.length() >= 32 && connectDevice != null) {
							String id = data.substring(6, 30);
							if (id.replaceFirst("^0*", "").length() % 2 == 0)
								connectDevice.setId(id.replaceFirst("^0*", ""));
							else
								connectDevice.setId("(null)");
							// Marked connected without the empty-id check used for 556A01.
							connectState = 2;
							updateExaminationFragment();// 连接成功后更新检测界面
							getHardwareInfo();// 获取硬件信息

							ExaminationFragment f = (ExaminationFragment) (fragments
									.get(0));
							f.setDevice(connectDevice);
						}
					} else {
						System.out.println("data = " + data);
					}
				}
				break;
			// The server replies with JSON. Code 0 means success, and a positive writable_times
			// replaces the default "60".
			case GlobalVarUtil.HANDLER_GET_PIANO_INFO_SUCCESSED:// 更新校正次数
				String resultData = (String) msg.obj;
				GetPianoInfoResult result = new Gson().fromJson(resultData,
						GetPianoInfoResult.class);
				if (result.getCode() == 0) {
					PianoInfo info = result.getPiano();

					// 更新校正次数
					if (info != null && GlobalVarUtil.curDevice != null) {
						GlobalVarUtil.curDevice.setDefaultCount(false);
						if (Integer.parseInt(info.getWritable_times()) > 0)
							GlobalVarUtil.curDevice.setWriteCount(info
									.getWritable_times());
						System.out.println("info.getWritable_times() "
								+ info.getWritable_times());
					}

					if (info == null
							|| StringOperate.isEmpty(info.getNumber())) {
						connectState = -1;
						ViewUtil.showShortToast(myActivity, "连接失败，请重试...");
						updateExaminationFragment();
						return;
					}

					// The encoded number is left-padded with zeros to 24 characters: an encoding
					// of length 20 gets four zeros, and one of 24 or more is left as is.
					String s = StringUtil.encode(info.getNumber());
					int sLen = s.length();
					for (int i = 0; i < 24 - sLen; i++) {
						s = "0" + s;
					}

					String writeIdContent = TransProtocalUtil
							.writeIdCommandTransFrame(
									TransProtocalUtil.writeIdOrDeviceInfo, s);
					if (connectDevice == null)// 已断开
						return;
					if (connectDevice.getType() == -1)// USB
						sendCommand(writeIdContent);
					else if (connectDevice.getType() == 2)// 低功耗蓝牙
						MyServiceConnection.getInstance()
								.getBluetoothLeService()
								.WriteValue(writeIdContent);
					else
						BluetoothCommandService.getInstance().sendMessage(
								writeIdContent);// 发送消息
				} else {
					// A non-zero code blocks examination on the current device and shows the
					// server's message.
					if (GlobalVarUtil.curDevice != null)
						GlobalVarUtil.curDevice.setCanExamination(false);
					ViewUtil.showShortToast(myActivity, result.getMsg());
				}
				break;
			default:
				break;
			}
		}

	}

	/**************************************
	 * usb
	 **************************************************/
	private void connectUsb() {
		// Permission is requested only after an interface with both bulk endpoints was found.
		searchEndPoint();
		// 搜索到合适的endpoint才申请权限
		if (usbInterfaceFound != null) {
			setupUsbComm();
		}
	}

	/**
	 * The interface is released before the connection is closed, then every USB field is cleared
	 * so the next attach searches from scratch.
	 */
	private void releaseUsb() {
		if (usbDeviceConnection != null) {
			if (usbInterface != null) {
				usbDeviceConnection.releaseInterface(usbInterface);
				usbInterface = null;
			}
			usbDeviceConnection.close();
			usbDeviceConnection = null;
		}
		deviceFound = null;
		usbInterfaceFound = null;
		endpointIn = null;
		endpointOut = null;
	}

	/**
	 * A device handed over by the attach broadcast is used as is. Otherwise every attached device
	 * is scanned and the last one matching both ids wins. An interface qualifies only with at
	 * least two endpoints and both a bulk OUT and a bulk IN; the last such interface, and within
	 * it the last bulk endpoint of each direction, is kept.
	 */
	private void searchEndPoint() {
		usbInterfaceFound = null;
		endpointOut = null;
		endpointIn = null;

		if (deviceFound == null) {
			UsbManager manager = (UsbManager) getSystemService(Context.USB_SERVICE);
			HashMap<String, UsbDevice> deviceList = manager.getDeviceList();
			Iterator<UsbDevice> deviceIterator = deviceList.values().iterator();
			while (deviceIterator.hasNext()) {
				UsbDevice device = deviceIterator.next();
				if (device.getVendorId() == targetVendorID
						&& device.getProductId() == targetProductID) {
					deviceFound = device;
				}
			}
		}

		if (deviceFound == null) {
			connectState = -1;
			System.out.println("xxx1");
			ViewUtil.showShortToast(myActivity, "连接失败，请重试...");
			updateExaminationFragment();
			return;
		}

		for (int i = 0; i < deviceFound.getInterfaceCount(); i++) {
			UsbInterface usbif = deviceFound.getInterface(i);

			UsbEndpoint tOut = null;
			UsbEndpoint tIn = null;

			int tEndpointCnt = usbif.getEndpointCount();
			if (tEndpointCnt >= 2) {
				for (int j = 0; j < tEndpointCnt; j++) {
					if (usbif.getEndpoint(j).getType() == UsbConstants.USB_ENDPOINT_XFER_BULK) {
						if (usbif.getEndpoint(j).getDirection() == UsbConstants.USB_DIR_OUT) {
							tOut = usbif.getEndpoint(j);
						} else if (usbif.getEndpoint(j).getDirection() == UsbConstants.USB_DIR_IN)
							tIn = usbif.getEndpoint(j);

					}
				}

				if (tOut != null && tIn != null) {
					// This interface have both USB_DIR_OUT
					// and USB_DIR_IN of USB_ENDPOINT_XFER_BULK
					usbInterfaceFound = usbif;
					endpointOut = tOut;
					endpointIn = tIn;
				}
			}
		}
	}

	/**
	 * This requests permission when it is missing and always returns false. The connect happens
	 * in mUsbReceiver, when permission is granted or, for a device that holds it already and so
	 * gets no broadcast, at once.
	 */
	private boolean setupUsbComm() {
		// Always returns false whatever happens. When permission is already held, mUsbReceiver is
		// called directly with a granted intent, so both paths reach the same connect step.
		UsbManager manager = (UsbManager) getSystemService(Context.USB_SERVICE);
		if (!manager.hasPermission(deviceFound)) {
			manager.requestPermission(deviceFound, mPermissionIntent);
		} else {
			mUsbReceiver.onReceive(this, new Intent(ACTION_USB_PERMISSION).putExtra(UsbManager.EXTRA_DEVICE,
					deviceFound).putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, true));
		}

		return false;
	}

	public void sendCommand(String command) {
		UsbManager manager = (UsbManager) getSystemService(Context.USB_SERVICE);
		// The device is opened once and kept for the following commands; releaseUsb closes it.
		if (usbDeviceConnection == null)
			usbDeviceConnection = manager.openDevice(deviceFound);
		if (usbDeviceConnection != null) {
			// The interface is claimed with force on every call, taking it from any kernel driver.
			usbDeviceConnection.claimInterface(usbInterfaceFound, true);

			// One write then one read per call: the reply is read into a 64-byte buffer, and the
			// whole buffer, not only the received count, is turned to hex and posted to myHandler
			// as a READ message.
			byte[] cmd = StringUtil.HexString2Bytes(command);
			// This runs on the thread that called it, the UI thread when called from the handler, so
			// each transfer gives up after USB_TIMEOUT ms instead of waiting for ever.
			int result = usbDeviceConnection.bulkTransfer(endpointOut, cmd,
					cmd.length, USB_TIMEOUT);

			if (result < 0) {
				System.out.println("Send command failed!");
			} else {
				System.out.println("Send command succeeded!");
			}
			byte[] message = new byte[64];
			int receive = usbDeviceConnection.bulkTransfer(endpointIn, message,
					message.length, USB_TIMEOUT);
			if (receive < 0) {
				System.out.println("Receive message failed!");

			} else {
				System.out.println("Receive message succeeded!");
				String str = StringUtil.byte2HexStr(message);
				HandlerUtil.sentMessage(myHandler, GlobalVarUtil.HANDLER_MESSAGE_READ, str);// 收到消息
			}
		}

	}
	
	/**
	 * 获取硬件信息
	 */
	private void getHardwareInfo(){
		// Requests hardware and firmware versions; the 556A02 reply fills the product tab.
		String content = TransProtocalUtil.otherCommandTransFrame(
				TransProtocalUtil.hardwareInfo, "");
		if(connectDevice.getType()==-1)// USB
			sendCommand(content);
		else if (connectDevice.getType() == 2)// 低功耗蓝牙
			MyServiceConnection.getInstance().getBluetoothLeService().WriteValue(content);
		else
			BluetoothCommandService.getInstance().sendMessage(content);// 发送消息
	}
}
