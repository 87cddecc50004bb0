// A stand-in for the Baidu location SDK, not the real SDK: only the members the app calls.
package com.baidu.location;

public interface BDLocationListener {

	void onReceiveLocation(BDLocation location);
}
