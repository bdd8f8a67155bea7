/*
 * Lets the user scan for and connect to a Bluetooth device. Classic discovery broadcasts fill the
 * list with devices whose name contains "priknow". UIHandler, which is also given to
 * DevicesAdapter, receives the chosen MyDevice and starts either an LE connection through
 * MyServiceConnection's service or a classic one through BluetoothBusiness. Connection outcomes
 * arrive as broadcasts to BluetoothMessageReceiver, which turns them into UIHandler messages. The
 * chosen device is written to GlobalVarUtil.curDevice and returned as the RESULT_OK extra on
 * success or when leaving. Both receivers are registered in onResume and removed in onPause.
 */
package com.ralsavo.guanjia.activity.product;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.ralsavo.guanjia.LaunchActivity;
import com.ralsavo.guanjia.R;
import com.ralsavo.guanjia.activity.BaseActivity;
import com.ralsavo.guanjia.adapter.DevicesAdapter;
import com.ralsavo.guanjia.bean.MyDevice;
import com.ralsavo.guanjia.bluetooth.business.BluetoothBusiness;
import com.ralsavo.guanjia.bluetooth.business.BluetoothCommandService;
import com.ralsavo.guanjia.bluetooth.service.MyServiceConnection;
import com.ralsavo.guanjia.util.GlobalVarUtil;
import com.ralsavo.guanjia.util.ViewUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择蓝牙设备
 */

public class BluetoothChooseActivity extends BaseActivity implements View.OnClickListener{
	private LinearLayout llBack;
	private ListView myListView;
	private DevicesAdapter myAdapter;
	private List<MyDevice> myList = new ArrayList<MyDevice>();
	private RelativeLayout rlLoading,rlScan,rlDevice,rlCurDevice;
	private TextView tvContent,tvCurDevice;
	private LayoutInflater myInflater;
	private View headerView;
	private ProgressBar pbScan;
	/**
	 * The device being connected or last connected. It becomes null after a failed attempt, a
	 * disconnect or an unsupported LE device, and it is what gets handed back as the result.
	 */
	private MyDevice connectDevice;
	private BluetoothAdapter mBluetoothAdapter = null;
	private UIHandler myHandler = new UIHandler();
	private BluetoothMessageReceiver bluetoothMessageReceiver;
	private ToggleButton tbBluetooth;
	/**
	 * Set only on the services-discovered success path; the LE timeout checks it so a finished
	 * connection is not closed.
	 */
	private boolean connectSuccess = false;
	private Runnable connectTimeout;// 本次BLE连接的十秒等待
	
	
	//广播接受者，接收搜索到的蓝牙设备信息
    private final BroadcastReceiver broadcastReceiver = new BroadcastReceiver(){
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if(BluetoothDevice.ACTION_FOUND.equals(action)){
                //发现新设备后，将设备名称和地址放入到list中，更新适配器
            	BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            	Log.d("xxxx ", " broadcastReceiver " +device.getName() );
            	// A device already listed with the same name and address is skipped, so repeated
            	// ACTION_FOUND broadcasts for one device add only one row. Stored names are never
            	// null because only named devices are added.
            	boolean isExist = false;
            	if(myList.size()>0){
            		for (int i = 0; i < myList.size(); i++) {
            			String dCode = myList.get(i).getCode();
            			String dMacAddress = myList.get(i).getMacAddress();
						if(dCode.equals(device.getName())&&dMacAddress.equals(device.getAddress())){
							isExist =true;
						}
					}
            	}
            	// Only named devices whose name contains "priknow" are listed: "priknow-01"
            	// passes, and an unnamed device does not.
            	if(!isExist&&device.getName() != null&&device.getName().indexOf("priknow")!= -1){
            		MyDevice deviceTmp = new MyDevice();
            		deviceTmp.setMacAddress(device.getAddress());
            		deviceTmp.setCode(device.getName());
            		// getType gives BluetoothDevice's type constant; UIHandler later treats 2
            		// (DEVICE_TYPE_LE) as the LE path.
            		deviceTmp.setType(device.getType());
            		System.out.println("add device "+device.getName()+" "+device.getAddress());
            		BluetoothChooseActivity.this.myList.add(deviceTmp);
            		myAdapter.update(myList);
            	}
            }else if(BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)){
            	// When discovery ends, the spinner is hidden and the scan row is made clickable
            	// again, undoing what a scan click did.
            	pbScan.setVisibility(View.GONE);
            	rlScan.setClickable(true);
            	System.out.println("搜索完成");
            }
        }

    };
    
    //接收蓝牙服务发出的连接状态与数据广播
    private static IntentFilter makeGattUpdateIntentFilter() {
        // Three GATT actions plus BluetoothBusiness's data broadcast; BluetoothMessageReceiver
        // matches these same action strings.
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_CONNECTED");
        intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED");
        intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED");
        intentFilter.addAction(BluetoothBusiness.BROADCAST_BLUETOOTH_MESSAGE);
        
        return intentFilter;
    }
    
    private class BluetoothMessageReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			//连接成功
            if ("com.example.bluetooth.le.ACTION_GATT_CONNECTED".equals(action)) {
            //连接失败
            } else if ("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED".equals(action)) {
				// A disconnect cancels any pending LE timeout through UIHandler and clears the
				// global current device and its row.
				myHandler.sendEmptyMessage(GlobalVarUtil.HANDLER_MESSAGE_CONNECT_CANCEL);
            	GlobalVarUtil.curDevice = null;
            	connectDevice = GlobalVarUtil.curDevice;
            	rlCurDevice.setVisibility(View.GONE);
            //有蓝牙服务
            } else if ("com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED".equals(action)) {
            	// Services discovered is this screen's success signal; UIHandler then stores the
            	// device and returns it.
            	myHandler.sendEmptyMessage(GlobalVarUtil.HANDLER_MESSAGE_CONNECT_SUCCESSED);
            }else{
            	//解析蓝牙返回数据
            	BluetoothBusiness.parseBroadcaseIntent(intent,myHandler);
            }
		}
    	
    }
    

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// When recreated from saved state, the activity finishes and starts LaunchActivity instead
		// of rebuilding the device list.
		if(savedInstanceState==null){
			super.onCreate(savedInstanceState);
			setContentView(R.layout.layout_activity_bluetooth_choose);
			init();
		}else{
			super.onCreate(null);
			this.finish();
			Intent intent = new Intent(this,LaunchActivity.class);
			startActivity(intent);
		}
	}

	@Override
	public void initValue() {

		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		llBack = (LinearLayout) findViewById(R.id.ll_back);
		rlScan = (RelativeLayout) findViewById(R.id.rl_scan);
		myListView = (ListView) findViewById(R.id.lv_devices);
		rlLoading = (RelativeLayout) findViewById(R.id.rl_loading);
		tvContent = (TextView) findViewById(R.id.tv_content);
		tvContent.setText("连接中，请稍候...");
		
		myInflater = LayoutInflater.from(myActivity);
		
		// The header holds the scan spinner, the device section and the current-device row. It is
		// added before setAdapter, which older platform versions require for list headers.
		headerView = myInflater.inflate(R.layout.layout_fn_bluetooth_choose_header, null);
		rlDevice = (RelativeLayout) headerView.findViewById(R.id.rl_devices);
		pbScan = (ProgressBar) headerView.findViewById(R.id.pb_scan);
		tvCurDevice = (TextView) headerView.findViewById(R.id.tv_curDevice);
		rlCurDevice = (RelativeLayout) headerView.findViewById(R.id.rl_curDevice);
		
		myListView.addHeaderView(headerView);
		myAdapter = new DevicesAdapter(myActivity, myList,myHandler);
		myListView.setAdapter(myAdapter);
		// A device from an earlier visit is kept as connectDevice, so leaving without a new choice
		// returns it again.
		if(GlobalVarUtil.curDevice!=null){
			connectDevice = GlobalVarUtil.curDevice;
			tvCurDevice.setText("已连接设备:"+GlobalVarUtil.curDevice.getCode());
		}else{
			rlCurDevice.setVisibility(View.GONE);
		}
		
		// With Bluetooth on, any running discovery is cancelled and restarted; with it off, the
		// scan and device sections stay hidden. onResume repeats this check.
		if(BluetoothBusiness.isEnableBluetooth()){
			pbScan.setVisibility(View.VISIBLE);
			rlScan.setVisibility(View.VISIBLE);
			rlDevice.setVisibility(View.VISIBLE);
			
			if(mBluetoothAdapter.isDiscovering()){
				mBluetoothAdapter.cancelDiscovery();
			}
			mBluetoothAdapter.startDiscovery(); 
		}else{
			rlScan.setVisibility(View.GONE);
			rlDevice.setVisibility(View.GONE);
		}
	}

	@Override
	public void bindEvent() {
		llBack.setOnClickListener(this);
		rlScan.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.ll_back:
			// Leaving is blocked while rlLoading shows a connection attempt. Otherwise
			// connectDevice, which may be null, is published globally and returned.
			if(rlLoading.getVisibility()==View.GONE){
				Intent okIntent =  new Intent();
				GlobalVarUtil.curDevice = connectDevice;
				okIntent.putExtra(GlobalVarUtil.INTENT_KEY_BLUETOOTH_DEVICE, connectDevice);
				myActivity.setResult(Activity.RESULT_OK, okIntent);
				myActivity.finish();
			}
			break;
		case R.id.rl_scan:
            pbScan.setVisibility(View.VISIBLE);
            // The scan row stays unclickable until ACTION_DISCOVERY_FINISHED re-enables it, so a
            // second scan cannot be started meanwhile.
            rlScan.setClickable(false);
            if(mBluetoothAdapter.isDiscovering()){
			mBluetoothAdapter.cancelDiscovery();
			}
            mBluetoothAdapter.startDiscovery(); 
			break;
		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// A new receiver instance is created on each resume, paired with the unregister calls in
		// onPause.
		bluetoothMessageReceiver = new BluetoothMessageReceiver();
        registerReceiver(bluetoothMessageReceiver, makeGattUpdateIntentFilter());
		//动态注册广播类
        IntentFilter blueFindFilter=new IntentFilter(BluetoothDevice.ACTION_FOUND);
        blueFindFilter.addAction(BluetoothDevice.ACTION_FOUND); 
        blueFindFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED); 
        blueFindFilter.addCategory(Intent.CATEGORY_DEFAULT);
        
        registerReceiver(broadcastReceiver, blueFindFilter);
        
        if(BluetoothBusiness.isEnableBluetooth()){
        	pbScan.setVisibility(View.VISIBLE);
			rlScan.setVisibility(View.VISIBLE);
			rlDevice.setVisibility(View.VISIBLE);
			myListView.setVisibility(View.VISIBLE);
			if(mBluetoothAdapter.isDiscovering()){
				mBluetoothAdapter.cancelDiscovery();
			}
			mBluetoothAdapter.startDiscovery();
        }else{
        	// If Bluetooth is off, the screen closes at once. The global device is cleared, but
        	// connectDevice is still put into the result.
        	rlCurDevice.setVisibility(View.GONE);
        	rlScan.setVisibility(View.GONE);
			rlDevice.setVisibility(View.GONE);
			myListView.setVisibility(View.GONE);
			Intent okIntent =  new Intent();
			GlobalVarUtil.curDevice = null;
			okIntent.putExtra(GlobalVarUtil.INTENT_KEY_BLUETOOTH_DEVICE, connectDevice);
			myActivity.setResult(Activity.RESULT_OK, okIntent);
			myActivity.finish();
        }
        

	}


	@Override
	protected void onPause() {
		super.onPause();
		// Both receivers are unregistered here because every onResume registers them again.
		unregisterReceiver(broadcastReceiver);
		unregisterReceiver(bluetoothMessageReceiver);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Only the first key-down of back is handled. Returning false without calling super skips
		// the default back handling, so back does nothing while rlLoading is shown.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			if(rlLoading.getVisibility()==View.GONE){
				Intent okIntent =  new Intent();
				GlobalVarUtil.curDevice = connectDevice;
				okIntent.putExtra(GlobalVarUtil.INTENT_KEY_BLUETOOTH_DEVICE, connectDevice);
				myActivity.setResult(Activity.RESULT_OK, okIntent);
				myActivity.finish();
			}
			return false;
		} else{
			return super.dispatchKeyEvent(event);
		}
	}
	
	class UIHandler extends Handler {
		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			
			switch (msg.what) {
				case GlobalVarUtil.HANDLER_MESSAGE_BLUETOOTH_DDEVICE_ONCLICK:
					// msg.obj must be a MyDevice. Type 2 is BluetoothDevice.DEVICE_TYPE_LE, and
					// every other type takes the classic path below.
					connectDevice = (MyDevice) msg.obj;
					if(connectDevice.getType()==2){
						// An LE device needs the LE hardware feature; without it the choice is
						// dropped with a toast.
						if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
							connectDevice = null;
							Toast.makeText(myActivity, "当前手机不支持该模式的蓝牙模块", Toast.LENGTH_SHORT).show();
						}else{
		            		boolean result = MyServiceConnection.getInstance().getBluetoothLeService().connect(connectDevice.getMacAddress());
		            		// When connect returns false the attempt never started, so no loading
		            		// panel or timeout is set up.
		            		if(!result){
		            			connectDevice = null;
		            			ViewUtil.showShortToast(myActivity, "连接失败，请重试...");
		            		}else{
		            			rlLoading.setVisibility(View.VISIBLE);
		            			// If no services-discovered message arrives within 10 seconds, the
		            			// attempt is dropped and the LE connection closed; a disconnect
		            			// (9993) ends the attempt and its wait first.
		            			connectTimeout = new Runnable() {
		            				public void run() {
		            					if(!connectSuccess){
		            						connectDevice = null;
					            			ViewUtil.showShortToast(myActivity, "连接失败，请重试...");
					            			rlLoading.setVisibility(View.GONE);
		            						MyServiceConnection.getInstance().getBluetoothLeService().close();
		            					}
		            				}
		            			};
		            			myHandler.postDelayed(connectTimeout, 10*1000);
		            			
		            		}
						}
					}else{
						// On the classic path, the command service state is reset to 0 and the
						// target address stored before the connect broadcast; unlike the LE path,
						// no timeout is posted.
						BluetoothCommandService.mState = 0;
						BluetoothBusiness.connectMacAddress = connectDevice.getMacAddress();
						rlLoading.setVisibility(View.VISIBLE);
						BluetoothBusiness.sendBroadConnect();
					}
					
					// Discovery is stopped once a device has been chosen, whichever path was
					// taken.
					if(mBluetoothAdapter.isDiscovering()){
						mBluetoothAdapter.cancelDiscovery();
					}
					break;
				case GlobalVarUtil.HANDLER_MESSAGE_CONNECT_SUCCESSED:
					// Marks success so a pending LE timeout does nothing, then stores the device
					// globally and returns it to the caller.
					connectSuccess = true;
					Intent okIntent =  new Intent();
					GlobalVarUtil.curDevice = connectDevice;
					okIntent.putExtra(GlobalVarUtil.INTENT_KEY_BLUETOOTH_DEVICE, connectDevice);
					myActivity.setResult(Activity.RESULT_OK, okIntent);
					myActivity.finish();
					break;
				
				case GlobalVarUtil.HANDLER_MESSAGE_CONNECT_CANCEL:
					// connectDevice has already been cleared by the receiver; this only drops the
					// pending timeout and the loading panel.
					removeCallbacks(connectTimeout);
					rlLoading.setVisibility(View.GONE);
					ViewUtil.showShortToast(myActivity, "连接失败，请重试...");
					break;
				
			default:
				break;
			}
		}

	}
	
}
