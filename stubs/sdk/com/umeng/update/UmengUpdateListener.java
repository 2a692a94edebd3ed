/* Stand-in for the Umeng update SDK (not served by any registry): answer of an update check. */
package com.umeng.update;

public interface UmengUpdateListener {

	/** updateStatus: 0 has update, 1 none, 2 no wifi, 3 time out. */
	void onUpdateReturned(int updateStatus, UpdateResponse updateInfo);
}
