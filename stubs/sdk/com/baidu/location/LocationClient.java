// A stand-in for the Baidu location SDK, not the real SDK: only the members the app calls.
// There is no positioning: once started, the client delivers ONE network-type location on the
// main thread, made from the system properties redenvelope.location.province / .city /
// .district / .lat / .lng (defaults 浙江省 / 杭州市 / 西湖区 / 30.27 / 120.15). Without
// setIsNeedAddress(true) the province, city and district are left null, as in the real SDK.
package com.baidu.location;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class LocationClient {

	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private final Handler handler = new Handler(Looper.getMainLooper());
	private LocationClientOption option = new LocationClientOption();
	private boolean started;
	private boolean pending;

	public LocationClient(Context context) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void unRegisterLocationListener(BDLocationListener listener) {
		listeners.remove(listener);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void start() {
		if (!started) {
			started = true;
			deliverLater();
		}
	}

	/** 0 = request accepted, 1 = client not started; a request while one is pending adds none. */
	public int requestLocation() {
		if (!started) {
			return 1;
		}
		deliverLater();
		return 0;
	}

	public void stop() {
		started = false;
	}

	private void deliverLater() {
		if (pending) {
			return;
		}
		pending = true;
		handler.post(new Runnable() {
			@Override
			public void run() {
				pending = false;
				if (!started) {
					return;
				}
				BDLocation location = makeLocation();
				for (BDLocationListener l : new ArrayList<BDLocationListener>(listeners)) {
					l.onReceiveLocation(location);
				}
			}
		});
	}

	private BDLocation makeLocation() {
		BDLocation location = new BDLocation();
		location.locType = BDLocation.TypeNetWorkLocation;
		if (option.isNeedAddress) {
			location.province = System.getProperty("redenvelope.location.province", "浙江省");
			location.city = System.getProperty("redenvelope.location.city", "杭州市");
			location.district = System.getProperty("redenvelope.location.district", "西湖区");
		}
		location.latitude = Double.parseDouble(System.getProperty("redenvelope.location.lat", "30.27"));
		location.longitude = Double.parseDouble(System.getProperty("redenvelope.location.lng", "120.15"));
		return location;
	}
}
