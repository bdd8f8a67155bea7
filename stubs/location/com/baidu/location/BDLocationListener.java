/*
 * Stand-in for the Baidu location SDK's BDLocationListener (the SDK is served by no registry here
 * and needs the device's location service): receives what LocationClient delivers.
 */
package com.baidu.location;

public interface BDLocationListener {
	void onReceiveLocation(BDLocation location);
}
