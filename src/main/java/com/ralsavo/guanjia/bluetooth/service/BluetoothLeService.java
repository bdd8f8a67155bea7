/*
 * Bound service that keeps one GATT connection. initialize() gets the default adapter, and
 * connect() closes any old link and calls connectGatt. The callback then finds the serial service,
 * turns on notifications for its characteristic and stores it. WriteValue sends hex strings to
 * that characteristic, and notifications come back as broadcasts carrying hex data in an extra.
 */
package com.ralsavo.guanjia.bluetooth.service;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.ralsavo.guanjia.util.StringUtil;

import java.util.UUID;

/**
 * 低功耗蓝牙服务：主板的串口服务中一个可写、可通知的特征值
 */
public class BluetoothLeService extends Service {
	private static final UUID SERIAL_SERVICE = UUID
			.fromString("0000ffe0-0000-1000-8000-00805f9b34fb");
	private static final UUID SERIAL_CHARACTERISTIC = UUID
			.fromString("0000ffe1-0000-1000-8000-00805f9b34fb");
	private static final UUID CLIENT_CONFIG = UUID
			.fromString("00002902-0000-1000-8000-00805f9b34fb");
	/**
	 * Binder handed to clients so they can call this service's methods directly.
	 */
	private final IBinder mBinder = new LocalBinder();
	private BluetoothAdapter mBluetoothAdapter;
	private BluetoothGatt mBluetoothGatt;
	private BluetoothGattCharacteristic mCharacteristic;

	public class LocalBinder extends Binder {
		public BluetoothLeService getService() {
			return BluetoothLeService.this;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status,
				int newState) {
			if (newState == BluetoothProfile.STATE_CONNECTED) {
				broadcastUpdate("ACTION_GATT_CONNECTED", null);
				// Services must be discovered before the characteristic can be found; the result
				// arrives in onServicesDiscovered.
				gatt.discoverServices();
			} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
				broadcastUpdate("ACTION_GATT_DISCONNECTED", null);
			}
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			BluetoothGattService service = gatt.getService(SERIAL_SERVICE);
			// If discovery failed or the service is missing, mCharacteristic stays null and
			// WriteValue does nothing.
			if (status == BluetoothGatt.GATT_SUCCESS && service != null) {
				mCharacteristic = service.getCharacteristic(SERIAL_CHARACTERISTIC);
				// 打开通知，主板的应答由通知送回
				gatt.setCharacteristicNotification(mCharacteristic, true);
				BluetoothGattDescriptor descriptor = mCharacteristic
						.getDescriptor(CLIENT_CONFIG);
				// Setting the local flag alone is not enough; writing this descriptor asks the
				// device itself to send notifications.
				descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
				gatt.writeDescriptor(descriptor);
				broadcastUpdate("ACTION_GATT_SERVICES_DISCOVERED", null);
			}
		}

		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt,
				BluetoothGattCharacteristic characteristic) {
			broadcastUpdate("ACTION_DATA_AVAILABLE",
					StringUtil.byte2HexStr(characteristic.getValue()));
		}
	};

	private void broadcastUpdate(String action, String data) {
		// For example, ACTION_DATA_AVAILABLE becomes
		// com.example.bluetooth.le.ACTION_DATA_AVAILABLE, and receivers must match these strings
		// exactly.
		Intent intent = new Intent("com.example.bluetooth.le." + action);
		if (data != null) {
			intent.putExtra("com.example.bluetooth.le.EXTRA_DATA", data);
		}
		sendBroadcast(intent);
	}

	public boolean initialize() {
		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		return mBluetoothAdapter != null;
	}

	public boolean connect(String address) {
		if (mBluetoothAdapter == null || address == null) {
			return false;
		}
		// Closing first drops any previous GATT and cached characteristic, so only one connection
		// exists at a time.
		close();
		mBluetoothGatt = mBluetoothAdapter.getRemoteDevice(address).connectGatt(
				this, false, mGattCallback);
		return mBluetoothGatt != null;
	}

	/**
	 * Does nothing until services are discovered; writeCharacteristic returns before the write
	 * completes.
	 */
	public void WriteValue(String value) {
		if (mBluetoothGatt != null && mCharacteristic != null) {
			mCharacteristic.setValue(StringUtil.HexString2Bytes(value));
			mBluetoothGatt.writeCharacteristic(mCharacteristic);
		}
	}

	public void close() {
		if (mBluetoothGatt != null) {
			mBluetoothGatt.close();
			mBluetoothGatt = null;
		}
		mCharacteristic = null;
	}
}
