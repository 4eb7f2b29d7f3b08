package belletec.libraries.baidu.location;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;

/**
 * 百度定位监听：把每次定位结果分发给 BaiduLocationCallbackList 中登记的回调
 */
public class BaiduLocationListener implements BDLocationListener {

	@Override
	public void onReceiveLocation(BDLocation location) {
		BaiduLocationCallbackList.instance().callback(location);
	}
}
