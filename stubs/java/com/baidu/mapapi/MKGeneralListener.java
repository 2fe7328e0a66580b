// Stand-in for Baidu map SDK's MKGeneralListener (map service): network and key-check events; the stand-in sends none.
package com.baidu.mapapi;

public interface MKGeneralListener {
	void onGetNetworkState(int error);

	void onGetPermissionState(int error);
}
