/*
 * Application-wide constants: StartApp app and publisher IDs, AdMob banner and interstitial unit
 * IDs, and a compile-time switch for AdMob.
 */
package com.belvalio.app.lockscreen365.settings;

public class Settings {
	public static final String STARTAPP_APP_ID = "YOUR_STARTAPP_APP_ID";
	public static final String STARTAPP_PUBLISHER_ID = "YOUR_STARTAPP_PUBLISHER_ID";
	public static final String ADMOB_BANNER_ID = "ca-app-pub-0000000000000000/0000000000";
	public static final String ADMOB_INTER_ID = "ca-app-pub-0000000000000000/1111111111";
	public static final boolean ENABLE_ADMOB = true;
}
