/*
 * Stand-in for an analytics tracker: each hit goes to the log (android.util.Log), not the network.
 */
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {
	private String screenName;

	public void setScreenName(String screenName) {
		this.screenName = screenName;
	}

	public void send(Map<String, String> hit) {
		Log.i("Analytics", screenName + " " + hit);
	}
}
