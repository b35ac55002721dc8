// Stand-in for Google's mobile ads SDK (AdRequest), which no registry here serves: no ad server.
package com.google.android.gms.ads;

public final class AdRequest {
	public static final class Builder {
		public AdRequest build() {
			return new AdRequest();
		}
	}
}
