/*
 * Asks the Baidu location SDK for a high-accuracy fix with address details and writes a readable
 * address into GlobalVarUtil.address. getBaiduLocation builds and starts the client, and the inner
 * listener receives each result and stops the client after the first one.
 */
package com.ralsavo.guanjia.util;

import android.content.Context;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

public class BaiduLocationUtil {
	private MyLocationListener mMyLocationListener;
	private LocationClient myLocationClient;

	/**
	 * Each call creates a new client and listener and replaces the previous reference held in
	 * these fields.
	 */
	public void getBaiduLocation(Context context) {
		// 获得位置client实例
		myLocationClient = new LocationClient(context);
		mMyLocationListener = new MyLocationListener();
		// 注册监听函数
		myLocationClient.registerLocationListener(mMyLocationListener);
		// 设置定位参数
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
		// 设置坐标类型
		option.setCoorType("bd09ll");
		// 设置扫描间隔，单位是毫秒
		option.setScanSpan(1000);
		// 设置需要地址信息
		option.setIsNeedAddress(true);
		// 设置locationClientOption
		myLocationClient.setLocOption(option);
		// 开启定位
		myLocationClient.start();
	}

	/**
	 * 定位SDK监听函数
	 */
	public class MyLocationListener implements BDLocationListener {
		// 位置信息
		@Override
		public void onReceiveLocation(BDLocation location) {
			// Prefers province plus city, then the full address string, then an empty string, so
			// every branch assigns address.
			if(!StringOperate.isEmpty(location.getProvince())&&!StringOperate.isEmpty(location.getCity())){
				GlobalVarUtil.address = location.getProvince() + location.getCity();
			}else if (!StringOperate.isEmpty(location.getAddrStr())){
				GlobalVarUtil.address = location.getAddrStr();
			}else{
				GlobalVarUtil.address = "";
			}
			System.out.println("address = " + GlobalVarUtil.address);
			
			// 获取到位置后停止定位
			myLocationClient.stop();
		}

	}
}
