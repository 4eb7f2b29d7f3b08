/*
 * Lazily created singleton that maps caller keys to location callbacks. BaiduLocation uses its
 * emptiness to decide whether the client should run, and callback hands one location to every
 * registered callback.
 */
package belletec.libraries.baidu.location;

import com.baidu.location.BDLocation;

import java.util.HashMap;
import java.util.Map;

public class BaiduLocationCallbackList {

	private static BaiduLocationCallbackList instance;
	private Map<String, BaiduLocationCallback> map = null;

	public BaiduLocationCallbackList() {
		map = new HashMap<String, BaiduLocationCallback>();
	}

	public static BaiduLocationCallbackList instance() {
		if (instance == null) {
			// Checks again inside the lock so that two threads passing the first check together
			// create only one list.
			synchronized (BaiduLocationCallbackList.class) {
				if (instance == null)
					instance = new BaiduLocationCallbackList();
			}
		}

		return instance;
	}

	public void registe(String key, BaiduLocationCallback callback) {
		map.put(key, callback);
	}

	public void unregiste(String key) {
		map.remove(key);
	}

	public void callback(BDLocation location) {
		for (String key : map.keySet()) {
			// Delivery follows HashMap iteration order, not registration order.
			map.get(key).callback(location);
		}
	}

	public boolean isEmpty() {
		return map.isEmpty();
	}

	public int size() {
		return map.size();
	}

	public void clear() {
		map.clear();
	}

	public void release() {
		map.clear();
		// A reference kept from before release now sees a null map, so its methods fail;
		// instance() hands out a fresh list instead.
		map = null;
		instance = null;
	}

}
