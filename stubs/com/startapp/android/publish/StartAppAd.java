/*
 * Stand-in for the StartApp ad SDK's interstitial, which is not rebuilt here: no ad ever loads,
 * so showAd() shows nothing and answers false.
 */
package com.startapp.android.publish;

import android.content.Context;

public class StartAppAd {

	public StartAppAd(Context context) {
	}

	public void loadAd() {
	}

	public boolean showAd() {
		return false;
	}
}
