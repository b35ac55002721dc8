// Stand-in for Google's mobile ads SDK (the old InterstitialAd API): there is no ad server, so
// nothing ever loads, isLoaded() answers false and the listener is never called.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
	public InterstitialAd(Context context) {
	}

	public void setAdUnitId(String adUnitId) {
	}

	public void loadAd(AdRequest request) {
	}

	public void setAdListener(AdListener listener) {
	}

	public boolean isLoaded() {
		return false;
	}

	/**
	 * Empty in this stub; the SDK's show displays a loaded ad full screen.
	 */
	public void show() {
	}
}
