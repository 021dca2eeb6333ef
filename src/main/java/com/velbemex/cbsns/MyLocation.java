/*
 * Fetches the device position with the Baidu location client and passes it to the Cocos2d-x side.
 * The constructor registers the inner listener, applies the options and starts the client. The
 * listener stores each non-null fix in the shared static latitude and longitude and stops the
 * client, so one start yields one stored fix. setLocation restarts the client the same way and at
 * once pushes the currently stored pair to Cocos2dxHelper as floats, longitude first.
 */
package com.velbemex.cbsns;

import android.content.Context;
import android.util.Log;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

import org.cocos2dx.lib.Cocos2dxHelper;

/**
 * BaiduLocationApi获取位置信息
 */
public class MyLocation {
	public LocationClient mLocationClient = null;
	public MyLocationListenner myListener;

	/**
	 * Static so all instances share one position; both stay 0.0 until the first fix arrives.
	 */
	private static double latitude;
	private static double longitude;

	public MyLocation(Context context) {
		mLocationClient = new LocationClient(context);
		myListener = new MyLocationListenner();
		mLocationClient.registerLocationListener(myListener);
		setLocationOption();
		mLocationClient.start();
	}

	public static MyLocation location;
	public static void init(Context context){
		location = new MyLocation(context);
	}
	
	public void setLocation(){
		setLocationOption();
		mLocationClient.start();
		Log.i("setLocation", "lo:"+longitude+"la:"+latitude);
		Cocos2dxHelper.setLocation((float)longitude, (float)latitude);
	}
	
	
	/**
	 * 配置定位参数
	 */
	private void setLocationOption() {
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true); // 打开gps
		option.setCoorType("bd09ll"); // 设置坐标类型
		option.setServiceName("com.baidu.location.service_v2.9");
		option.setPoiExtraInfo(false);
		// Asks for updates every 1000 ms, though the listener stops the client after the first
		// one.
		option.setScanSpan(1000);
		option.setPriority(2);
		option.setPoiNumber(10); // 最多返回POI个数
		option.disableCache(true);
		mLocationClient.setLocOption(option);
	}

	/**
	 * 实现实位回调监听
	 */
	public class MyLocationListenner implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {

			// Receive Location

			if (location == null)
				return;
			else {
				latitude = location.getLatitude();
				longitude = location.getLongitude();
				mLocationClient.stop();
			}
		}

		@Override
		public void onReceivePoi(BDLocation poiLocation) {
			if (poiLocation == null) {
				return;
			}
			else{
				 poiLocation.getLatitude();
				 poiLocation.getLongitude();
				mLocationClient.stop();
			}
		}
	}

}
