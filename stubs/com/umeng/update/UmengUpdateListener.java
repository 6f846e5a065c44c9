// Stand-in for UMeng update (com.umeng.update, not served by any registry): the listener the app sets.
package com.umeng.update;

public interface UmengUpdateListener {
	void onUpdateReturned(int updateStatus, UpdateResponse updateInfo);
}
