// Stand-in for the Baidu location SDK's listener (com.baidu.location.BDLocationListener), written from
// the project's calls.
package com.baidu.location;

public interface BDLocationListener {
    void onReceiveLocation(BDLocation location);
}
