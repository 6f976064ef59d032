/*
 * Stand-in for the Google Mobile Ads SDK, which is not rebuilt here: the banner size only.
 */
package com.google.android.gms.ads;

public final class AdSize {
	public static final AdSize BANNER = new AdSize();
}
