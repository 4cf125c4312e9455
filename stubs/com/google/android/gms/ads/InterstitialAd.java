/*
 * Stand-in for the ads SDK's full-screen ad: no network. Loading marks it loaded at once; shown,
 * it is closed at once, and the close is reported on the main thread. Both go to the log.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class InterstitialAd {
	private AdListener adListener;
	private boolean loaded;

	public InterstitialAd(Context context) {
	}

	public void setAdUnitId(String adUnitId) {
	}

	public void setAdListener(AdListener adListener) {
		this.adListener = adListener;
	}

	public void loadAd(AdRequest request) {
		loaded = true;
	}

	public boolean isLoaded() {
		return loaded;
	}

	public void show() {
		loaded = false;
		Log.i("Ads", "interstitial shown");
		new Handler(Looper.getMainLooper()).post(() -> {
			Log.i("Ads", "interstitial closed");
			adListener.onAdClosed();
		});
	}
}
