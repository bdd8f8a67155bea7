/*
 * Started, non-bindable service that passes the MAC address in BluetoothBusiness.connectMacAddress
 * to the command service on each start.
 */
package com.ralsavo.guanjia.bluetooth.service;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.IBinder;

import com.ralsavo.guanjia.bluetooth.business.BluetoothBusiness;
import com.ralsavo.guanjia.bluetooth.business.BluetoothCommandService;

/**
 * 经典蓝牙连接服务：启动时连接 BluetoothBusiness.connectMacAddress
 */
public class BluetoothService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		BluetoothCommandService.getInstance().connect(
				BluetoothAdapter.getDefaultAdapter().getRemoteDevice(
						BluetoothBusiness.connectMacAddress));
		// With START_NOT_STICKY, the system does not restart this service to reconnect after the
		// process is killed.
		return START_NOT_STICKY;
	}
}
