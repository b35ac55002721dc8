// Stand-in for Google's mobile ads SDK (AdListener): with no ad server its calls never come.
package com.google.android.gms.ads;

public abstract class AdListener {
	public void onAdLoaded() {
	}
}
