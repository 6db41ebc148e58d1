// Stand-in for the Baidu location SDK's BDLocationListener: told each position a LocationClient reports (stubs/, see README).
package com.baidu.location;

public interface BDLocationListener {
	void onReceiveLocation(BDLocation location);
}
