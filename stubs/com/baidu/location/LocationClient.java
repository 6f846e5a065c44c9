// Stand-in for Baidu location (com.baidu.location, not served by any registry): the client the app starts and stops.
// There is no positioning here: a started client delivers, on the main thread, the location that a run or a test
// has set with the static setLocation, and nothing while none is set.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

	private static BDLocation location;
	private static final List<LocationClient> started = new ArrayList<LocationClient>();

	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option;

	public LocationClient(Context context) {
	}

	/** Sets the fix every started client delivers, now and on later starts; null clears it. */
	public static synchronized void setLocation(BDLocation l) {
		location = l;
		for (LocationClient c : new ArrayList<LocationClient>(started))
			c.deliver();
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void start() {
		synchronized (LocationClient.class) {
			if (!started.contains(this))
				started.add(this);
		}
		deliver();
	}

	public void stop() {
		synchronized (LocationClient.class) {
			started.remove(this);
		}
	}

	private void deliver() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				BDLocation l;
				synchronized (LocationClient.class) {
					l = location;
					if (l == null || !started.contains(LocationClient.this))
						return;
				}
				for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners))
					listener.onReceiveLocation(l);
			}
		});
	}
}
