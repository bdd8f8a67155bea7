/*
 * Keeps one classic Bluetooth serial link as a singleton. connect() starts a ConnectThread, which
 * on success calls connected() to hand its socket to a reading ConnectedThread, and either thread
 * calls lost() on failure. setState stores the static mState and broadcasts it, and received bytes
 * are broadcast as hex strings. Synchronized methods guard the two thread fields, and comparing a
 * thread with them shows whether it is still current.
 */
package com.ralsavo.guanjia.bluetooth.business;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;

import com.ralsavo.guanjia.ApplicationUtil;
import com.ralsavo.guanjia.util.StringUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.UUID;

/**
 * 经典蓝牙串口（SPP）连接；状态变化与收到的数据以广播 BROADCAST_BLUETOOTH_MESSAGE 发出
 */
public class BluetoothCommandService {
	private static final UUID SPP_UUID = UUID
			.fromString("00001101-0000-1000-8000-00805F9B34FB");
	private static BluetoothCommandService instance = null;
	// 0 未初始化，2 正在连接，3 已连接，9 连接中断，12 断开连接
	public static int mState = 0;
	public ConnectThread mConnectThread;
	private ConnectedThread mConnectedThread;

	public static synchronized BluetoothCommandService getInstance() {
		if (instance == null) {
			instance = new BluetoothCommandService();
		}
		return instance;
	}

	private void setState(int state) {
		mState = state;
		Intent intent = new Intent(BluetoothBusiness.BROADCAST_BLUETOOTH_MESSAGE);
		intent.putExtra(BluetoothBusiness.EXTRA_MEASSAGE_TYPE,
				BluetoothBusiness.VALUE_MESSAGE_STATE_CHANGE);
		intent.putExtra(BluetoothBusiness.EXTRA_MEASSAGE_STATE, state);
		ApplicationUtil.myContext.sendBroadcast(intent);
	}

	/**
	 * Closing a socket makes its blocked connect() or read() throw, and clearing the fields makes
	 * lost() ignore those threads afterwards.
	 */
	private void cancelThreads() {
		if (mConnectThread != null) {
			mConnectThread.cancel();
			mConnectThread = null;
		}
		if (mConnectedThread != null) {
			mConnectedThread.cancel();
			mConnectedThread = null;
		}
	}

	public synchronized void connect(BluetoothDevice device) {
		cancelThreads();
		mConnectThread = new ConnectThread(device);
		mConnectThread.start();
		setState(2);
	}

	/**
	 * If stop(), close() or another connect() ran during the connect, mConnectThread no longer
	 * matches this thread, so the new socket is closed and no state 3 is sent.
	 */
	private synchronized void connected(ConnectThread thread, BluetoothSocket socket) {
		if (mConnectThread != thread) {// 已被取消
			thread.cancel();
			return;
		}
		mConnectThread = null;
		mConnectedThread = new ConnectedThread(socket);
		mConnectedThread.start();
		setState(3);
	}

	// 连接失败或中断；主动断开的线程不再报告
	private synchronized void lost(Thread thread) {
		if (thread == mConnectThread || thread == mConnectedThread) {
			cancelThreads();
			setState(9);
		}
	}

	/**
	 * The thread is read under the lock but written outside it, so a slow write does not hold the
	 * lock; with no connection the message is dropped.
	 */
	public void sendMessage(String message) {
		ConnectedThread thread;
		synchronized (this) {
			thread = mConnectedThread;
		}
		if (thread != null) {
			thread.write(StringUtil.HexString2Bytes(message));
		}
	}

	public synchronized void stop() {
		cancelThreads();
		setState(12);
	}

	public synchronized void close() {
		cancelThreads();
		setState(0);
	}

	public class ConnectThread extends Thread {
		private final BluetoothDevice mmDevice;
		private BluetoothSocket mmSocket;

		ConnectThread(BluetoothDevice device) {
			mmDevice = device;
		}

		@Override
		public void run() {
			try {
				mmSocket = mmDevice.createRfcommSocketToServiceRecord(SPP_UUID);
				mmSocket.connect();
			} catch (IOException e) {
				cancel();
				lost(this);
				return;
			}
			connected(this, mmSocket);
		}

		void cancel() {
			try {
				if (mmSocket != null)
					mmSocket.close();
			} catch (IOException e) {
			}
		}
	}

	private class ConnectedThread extends Thread {
		private final BluetoothSocket mmSocket;

		ConnectedThread(BluetoothSocket socket) {
			mmSocket = socket;
		}

		@Override
		public void run() {
			byte[] buffer = new byte[1024];
			try {
				InputStream in = mmSocket.getInputStream();
				int bytes;
				// read() returns -1 at end of stream, which ends the loop; each chunk is trimmed
				// to the bytes read and broadcast, so 3 bytes become a 6-character hex string.
				while ((bytes = in.read(buffer)) >= 0) {
					Intent intent = new Intent(BluetoothBusiness.BROADCAST_BLUETOOTH_MESSAGE);
					intent.putExtra(BluetoothBusiness.EXTRA_MEASSAGE_TYPE,
							BluetoothBusiness.VALUE_MESSAGE_READ);
					intent.putExtra(BluetoothBusiness.EXTRA_READ_CONTENT,
							StringUtil.byte2HexStr(Arrays.copyOf(buffer, bytes)));
					ApplicationUtil.myContext.sendBroadcast(intent);
				}
			} catch (IOException e) {
			}
			// Reached on end of stream or on an IOException, including one caused by cancel();
			// lost() ignores it if this thread is no longer current.
			lost(this);
		}

		void write(byte[] buffer) {
			try {
				OutputStream out = mmSocket.getOutputStream();
				out.write(buffer);
				out.flush();
			} catch (IOException e) {
				lost(this);
			}
		}

		void cancel() {
			try {
				mmSocket.close();
			} catch (IOException e) {
			}
		}
	}
}
