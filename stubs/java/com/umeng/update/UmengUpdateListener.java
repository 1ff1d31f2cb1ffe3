package com.umeng.update;

/**
 * Stand-in for the Umeng update service's listener.
 */
public interface UmengUpdateListener {

	void onUpdateReturned(int updateStatus, UpdateResponse updateInfo);
}
