/*
 * Drives the Bluetooth connection through static state shared across the app. It switches the
 * default adapter on, starts BluetoothService once the adapter is enabled, and reacts to
 * broadcasts about the connection. sendBroadConnect sets the operation state and sends a
 * broadcast, and parseBroadcaseIntent handles received intents only while that state is set. Those
 * intents are routed by their message-type extra to reconnect logic, state-change handling or read
 * forwarding. Results reach the UI as messages on the handler most recently passed to
 * parseBroadcaseIntent.
 */
package com.ralsavo.guanjia.bluetooth.business;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Handler;

import com.ralsavo.guanjia.ApplicationUtil;
import com.ralsavo.guanjia.bean.EnumBluetoothOperationState;
import com.ralsavo.guanjia.bluetooth.service.BluetoothService;
import com.ralsavo.guanjia.util.GlobalVarUtil;
import com.ralsavo.guanjia.util.HandlerUtil;

public class BluetoothBusiness
{
	/**
	 * Starts at -1, which matches no enum ordinal, so broadcasts are ignored until
	 * sendBroadConnect stores the connect ordinal 0.
	 */
	public static int current_bluetooth_operation_state = -1;// 蓝牙操作的类型，

	public static BluetoothAdapter BLUETOOTH_ADAPTER = null;
	public static final String BROADCAST_BLUETOOTH_MESSAGE = "broadcast_bluetooth_message";
	public static android.os.Handler bluetoothHandler;// 蓝牙的handler
	public static final String EXTRA_MEASSAGE_TYPE = "message_type";
	public static final String VALUE_MESSAGE_POLL_STATE = "poll_state";

	public static final String VALUE_MESSAGE_STATE_CHANGE = "change";
	public static final String VALUE_MESSAGE_STATE_CONNECT = "connect";
	
	public static final String VALUE_MESSAGE_STATE_SEND_MENU = "send_menu";
	public static final String VALUE_MESSAGE_TOAST = "toastContent";

	public static final String VALUE_MESSAGE_DEVICE_NAME = "device_name";
	public static final String VALUE_MESSAGE_DEVICE_ADDRESS = "divce_address";

	public static final String VALUE_MESSAGE_WRITE = "write";
	public static final String VALUE_MESSAGE_READ = "read";
	

	public static final String EXTRA_READ_CONTENT = "readContent";
	
	public static final String REQUEST_TIMEOUT = "error";

	public static final String EXTRA_MEASSAGE_STATE = "message_state";
	public static String connectMacAddress = "";

	/**
	 * Returns true only when an adapter exists and was off, after asking it to turn on. It returns
	 * false when there is no adapter or it is already on.
	 */
	public static boolean enableBluetooth()
	{
		BLUETOOTH_ADAPTER = BluetoothAdapter.getDefaultAdapter();
		
		if (BLUETOOTH_ADAPTER != null)
		{
			if (!BLUETOOTH_ADAPTER.isEnabled())
			{
                  BLUETOOTH_ADAPTER.enable();
                  return true;
			}
		}
		return false;
	}

	public static void disableBluetooth()
	{
		// isEnableBluetooth refreshes BLUETOOTH_ADAPTER and returns true only when it is non-null,
		// so disable is called on the current adapter.
		if (isEnableBluetooth())
		{
			BLUETOOTH_ADAPTER.disable();
		}
	}

	public static boolean isEnableBluetooth()
	{
		BLUETOOTH_ADAPTER = BluetoothAdapter.getDefaultAdapter();
		if (BLUETOOTH_ADAPTER == null)
		{
			return false;
		}
		else
		{
			return BLUETOOTH_ADAPTER.isEnabled();
		}
	}
    /**
     * 初始化蓝牙 ，
     */
	public static void initBluetooth()
	{
		// When the adapter is off, this only requests enabling and does not start the service, so
		// a later call is needed once the adapter is on.
		if (!isEnableBluetooth())
		{
			enableBluetooth();
		}
		else
		{
			Intent intent = new Intent(ApplicationUtil.myContext, BluetoothService.class);
			ApplicationUtil.myContext.startService(intent);
		}
	}

	
	public static void parseBroadcaseIntent(Intent intent,android.os.Handler bluetoothHandler)
	{
		// Overwrites the shared handler on every call, so replies go to whichever handler was
		// passed most recently.
		BluetoothBusiness.bluetoothHandler = bluetoothHandler;
		if (BluetoothBusiness.current_bluetooth_operation_state == EnumBluetoothOperationState.ConnectBluetooth
				.ordinal())
		{
			parseBroadcastInitConnect(intent);
		}
	}

	private static void parseBroadcastInitConnect(Intent intent)
	{
		  String extraType = intent.getStringExtra(BluetoothBusiness.EXTRA_MEASSAGE_TYPE);
		  System.out.println("广播类型=" + extraType);
		  // An intent without a type extra, such as the one sendBroadConnect sends, takes the
		  // connect branch, which acts on the command service's current state.
		  if (extraType == null)
		  {
			  // 连接流程
			System.out.println("连接处理流程");
			System.out.println("蓝牙状态="+BluetoothCommandService.mState);
            // For value 2 this only logs. Value 3 stops the service instance, while 0, 10, 11 and
            // 12 each call initBluetooth, and any other value does nothing.
            if(BluetoothCommandService.mState == 2){
            	System.out.println("正在连接状态");
            }else if(BluetoothCommandService.mState == 10){
            	System.out.println("等待连接状态");
            	if(BluetoothCommandService.getInstance().mConnectThread == null){
            		System.out.println("等待连接状态，连接线程为空，重新连接");
            		initBluetooth();
            	}else
            	{
            		System.out.println("等待连接状态，有连接线程，唤醒重连");
                   initBluetooth();
            	}
            }else if(BluetoothCommandService.mState == 0){
            	System.out.println("未初始化，开始初始化连接");
            	initBluetooth();
            }else if(BluetoothCommandService.mState == 12){
            	System.out.println("连接广播  断开连接状态");
            	initBluetooth();
            }else if(BluetoothCommandService.mState == 3){
            	System.out.println("接收到连接广播，连接状态为连接时，断开之前连接，重新连接");
            	BluetoothCommandService.getInstance().stop();
            }else if(BluetoothCommandService.mState == 11){
            	System.out.println("未初始化，开始初始化连接");
            	initBluetooth();
            }
		  }else if (extraType.equals(BluetoothBusiness.VALUE_MESSAGE_STATE_CHANGE)){
			  // A missing state extra defaults to 0, which only logs.
			  int state = intent.getIntExtra(BluetoothBusiness.EXTRA_MEASSAGE_STATE, 0);
				  System.out.println("蓝牙状态改变处理流程="+state);
				  // Only three values post messages: 3 posts HANDLER_MESSAGE_CONNECT_SUCCESSED,
				  // and 9 and 13 post HANDLER_MESSAGE_CONNECT_CANCEL. Every other state only logs
				  // or does nothing.
				  if(state == 3){
						  System.out.println("蓝牙连接成功");
						  BluetoothBusiness.bluetoothHandler.sendEmptyMessage(GlobalVarUtil.HANDLER_MESSAGE_CONNECT_SUCCESSED);
					
				  }else if(state == 2){
					  System.out.println("蓝牙正在连接中");
					  
					 
				  }
				  else if(state == 9){
					  System.out.println("发送连接广播，蓝牙连接异常中断");
					  BluetoothBusiness.bluetoothHandler.sendEmptyMessage(GlobalVarUtil.HANDLER_MESSAGE_CONNECT_CANCEL);
				  }else if(state == 0)
				  {
					  System.out.println("蓝牙初始状态");
				  }else if(state == 10)
				  {
					  System.out.println("蓝牙等待连接状态");
					 
				  }else if(state == 11)
				  {
					  System.out.println("关闭蓝牙");
				  }
				  else if(state == 12){
					  
				  }else if(state == 13){
					  System.out.println("取消连接");
					  BluetoothBusiness.bluetoothHandler.sendEmptyMessage(GlobalVarUtil.HANDLER_MESSAGE_CONNECT_CANCEL);
				  }
				  
		  }else if(extraType.equals(BluetoothBusiness.VALUE_MESSAGE_READ))
		  {
			  String message = intent.getStringExtra(BluetoothBusiness.EXTRA_READ_CONTENT);
			  System.out.println("接收到厨具消息="+message);
			  // Forwards the read text unchanged to the shared handler under HANDLER_MESSAGE_READ.
			  HandlerUtil.sentMessage(BluetoothBusiness.bluetoothHandler, GlobalVarUtil.HANDLER_MESSAGE_READ, message);
		 
		  }
		  else
		  {
			  System.out.println("未知广播");
		  }
	}

	/**
	 * 发送连接广播
	 */
	public static void sendBroadConnect()
	{
		// Set before the broadcast goes out, so that intents received afterwards pass the state
		// check in parseBroadcaseIntent.
		current_bluetooth_operation_state = EnumBluetoothOperationState.ConnectBluetooth.ordinal();
		Intent broadIntent = new Intent();
		// Carries no extras, so on arrival its message type reads as null.
		broadIntent.setAction(BROADCAST_BLUETOOTH_MESSAGE);
		ApplicationUtil.myContext.sendBroadcast(broadIntent);
		
	}

}
