// Stand-in for the Umeng update SDK's listener, a closed service that can't be had here.
package com.umeng.update;

/**
 * Result of an update check: status 0 = a newer version, 1 = none, 2 = no Wi-Fi (only-Wi-Fi check),
 * 3 = time-out.
 */
public interface UmengUpdateListener {
	void onUpdateReturned(int updateStatus, UpdateResponse updateInfo);
}
