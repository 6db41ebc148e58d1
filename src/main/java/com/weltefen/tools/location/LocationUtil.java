/*
 * A singleton asks a location client for a position and, on the first fix, sends the latitude and
 * longitude to the caller's Handler as a Message. The Bundle uses the keys "latitude" and
 * "longitude". The handler and message code are kept in fields that the listener reads when the
 * fix arrives. The client then stops itself.
 */
package com.weltefen.tools.location;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;

public class LocationUtil {
	private LocationClient client ;

	private int MsgCode;

	private Handler handler;

	public static LocationUtil getInstance(){
		return LocationUtil.inner.util;
	}
	
	/**
	 * The holder class is loaded on the first getInstance call, so the single instance is built
	 * then, under the JVM's class-initialization locking.
	 */
	static class inner{
		public static LocationUtil util  = new LocationUtil();
	}
	
	private LocationUtil(){
	}
	
	/**
	 * 异步获取地理位置信息
	 * @param context
	 * @param handler
	 * @param MsgCode
	 */
	public void asyncGetGps(Context context , Handler handler , int MsgCode){
		// The listener reads these fields when a fix arrives, not when it is registered, so the
		// values from the latest call are used.
		this.handler = handler;
		this.MsgCode = MsgCode;
		client = new LocationClient(context);
		client.registerLocationListener(new LocationListener(handler.obtainMessage(MsgCode)));
		client.start();
	}

	public void stop() {

	}

	class LocationListener implements BDLocationListener {
		
		public LocationListener(Message msg) {
		}
		
		public void onReceiveLocation(BDLocation location) {
			Bundle bundle = new Bundle();
			bundle.putDouble("latitude", location.getLatitude());
			bundle.putDouble("longitude", location.getLongitude());
			System.out.println("--- BDLocation --- location:"+bundle);
			/*
			 * 获取地理位置后返回
			 */
			Message msg = handler.obtainMessage(MsgCode);
			msg.setData(bundle);
			System.out.println("----->LocationUtil.LocationListener:"+msg.getTarget());
			msg.sendToTarget();	
			// Stopping after the first fix makes each asyncGetGps call a one-shot request.
			client.stop();
		}
	}
}
