// Stand-in for Baidu location (com.baidu.location, not served by any registry): the listener the app registers.
package com.baidu.location;

public interface BDLocationListener {
	void onReceiveLocation(BDLocation location);
}
