package belletec.libraries.baidu.location;

import com.baidu.location.BDLocation;

/**
 * 定位结果回调：BaiduLocation.start(key, callback) 登记，每次定位结果都会收到
 */
public interface BaiduLocationCallback {

	void callback(BDLocation location);
}
