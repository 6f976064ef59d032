/*
 * Stand-in for the Google Mobile Ads SDK, which is not rebuilt here: no ad ever loads, so none of
 * these callbacks is called and the app's own fallbacks run.
 */
package com.google.android.gms.ads;

public abstract class AdListener {
	public void onAdLoaded() {
	}

	public void onAdFailedToLoad(int errorCode) {
	}

	public void onAdClosed() {
	}
}
