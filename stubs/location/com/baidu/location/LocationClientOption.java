/*
 * Stand-in for the Baidu location SDK's LocationClientOption (the SDK is served by no registry
 * here and needs the device's location service). The stand-in has one location source, so the
 * options are accepted and have no effect.
 */
package com.baidu.location;

public class LocationClientOption {
	public enum LocationMode {
		Hight_Accuracy
	}

	public void setLocationMode(LocationMode mode) {
	}

	public void setCoorType(String coorType) {
	}

	public void setScanSpan(int span) {
	}

	public void setIsNeedAddress(boolean isNeedAddress) {
	}
}
