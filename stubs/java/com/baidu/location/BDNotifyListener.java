package com.baidu.location;

/**
 * Stand-in for the Baidu location SDK's distance notifier.
 */
public abstract class BDNotifyListener {

	public abstract void onNotify(BDLocation location, float distance);
}
