/*
 * Stand-in for the Baidu location SDK's LocationClient, which no registry here serves and which
 * needs the device's location service. start() posts one location to the registered listeners on
 * the main thread; its province, city and address come from the system properties
 * "baidu.location.province", "baidu.location.city" and "baidu.location.addr" (empty when unset).
 * stop() drops a location not yet delivered.
 */
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
	private final List<BDLocationListener> listeners = new ArrayList<>();
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Runnable deliver = new Runnable() {
		@Override
		public void run() {
			BDLocation location = new BDLocation(
					System.getProperty("baidu.location.province", ""),
					System.getProperty("baidu.location.city", ""),
					System.getProperty("baidu.location.addr", ""));
			for (BDLocationListener listener : new ArrayList<>(listeners)) {
				listener.onReceiveLocation(location);
			}
		}
	};

	public LocationClient(Context context) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
	}

	public void start() {
		handler.post(deliver);
	}

	public void stop() {
		handler.removeCallbacks(deliver);
	}
}
