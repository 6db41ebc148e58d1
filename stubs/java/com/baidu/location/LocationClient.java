// Stand-in for the Baidu location SDK's LocationClient (stubs/, see README): a device whose position is a
// setting, the System properties "weltefen.latitude" and "weltefen.longitude" (default: central Beijing).
// start() reports it once to the registered listeners, posted on the main looper; stop() ends reporting.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
	static final double DEFAULT_LATITUDE = 39.9087;
	static final double DEFAULT_LONGITUDE = 116.3975;

	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private boolean started;

	public LocationClient(Context context) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void start() {
		started = true;
		mainHandler.post(new Runnable() {
			public void run() {
				report();
			}
		});
	}

	public void stop() {
		started = false;
	}

	private void report() {
		if (!started) {
			return;
		}
		BDLocation location = new BDLocation(setting("weltefen.latitude", DEFAULT_LATITUDE),
				setting("weltefen.longitude", DEFAULT_LONGITUDE));
		for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
			listener.onReceiveLocation(location);
		}
	}

	private static double setting(String name, double fallback) {
		String value = System.getProperty(name);
		return value == null || value.trim().isEmpty() ? fallback : Double.parseDouble(value.trim());
	}
}
