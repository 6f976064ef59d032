/*
 * A lazily created singleton that stores the app's lock screen options, pattern, rating flag and
 * login flag in one private SharedPreferences file. createAppPref must run before any getter or
 * setter, because they all use the preferences and the editor it opens. Each setter reuses the one
 * shared editor and commits immediately, so the value is written before the setter returns.
 */
package com.belvalio.corelib.pref;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;

public class AppPref {

	/**
	 * Creates the instance on the first call and returns that same instance afterwards; it starts
	 * with no preferences open.
	 */
	public static AppPref getInstance() {

		if (instance == null) {
			instance = new AppPref();
		}

		return instance;
	}

	private static AppPref instance = null;

	/**
	 * Only getContext and setContext touch this field; createAppPref uses its argument without
	 * storing it.
	 */
	private Context context = null;
	/**
	 * The file name is the class's simple name, AppPref.
	 */
	private static final String APP_SHARED_PREFS = AppPref.class
			.getSimpleName();
	private SharedPreferences _sharedPrefs = null;
	private SharedPreferences.Editor _prefsEditor = null;

	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	// Log in Facebook
	private static final String FACEBOOK_LOGIN = "LogInFacebook";

	// Enable Lock Screen
	private static final String ENABLE_LOCKSCREEN = "ls365_enable_lockscreen";

	/**
	 * Read and set by the rating prompt helper; once true, that prompt no longer shows.
	 */
	private static final String RATED_APP = "ls365_rated_app";

	private static final String SHOW_IN_STATUS = "ls365_ShowInStatusBar";

	private static final String AUTO_STARTUP = "ls365_AutoStartup";

	private static final String VIBRATE = "ls365_Vibrate";

	private static final String COLOR_TEXT = "ls365_ColorValue";

	private static final String SCREEN_OFF = "ls365_isScreenOff";

	private static final String PATTERN = "ls365_pattern";

	/**
	 * Create App Shared Preferences using AppPref function. This must call
	 * before using AppPref for saving.
	 * 
	 * @param ctx
	 *            Context of application
	 */
	public void createAppPref(Context ctx) {

		// Only the first call opens the file; later calls, even with another context, reuse it.
		if (_sharedPrefs == null && _prefsEditor == null) {
			_sharedPrefs = ctx.getSharedPreferences(APP_SHARED_PREFS,
					Context.MODE_PRIVATE);
			_prefsEditor = _sharedPrefs.edit();
		}
	}

	public boolean isLogInFacebook() {
		return _sharedPrefs.getBoolean(FACEBOOK_LOGIN, false);
	}

	public void setLogInFacebook(boolean isLogIn) {
		this._prefsEditor.putBoolean(FACEBOOK_LOGIN, isLogIn);
		// commit writes synchronously; its boolean result is ignored here and in every other
		// setter.
		this._prefsEditor.commit();

	}

	public String getPattern() {
		// Returns null until a pattern has been saved.
		return _sharedPrefs.getString(PATTERN, null);
	}

	public void setPattern(String pattern) {
		this._prefsEditor.putString(PATTERN, pattern);
		this._prefsEditor.commit();

	}

	public boolean isEnableLockScreen() {
		return _sharedPrefs.getBoolean(ENABLE_LOCKSCREEN, false);
	}

	public void enableLockScreen(boolean isEnable) {
		this._prefsEditor.putBoolean(ENABLE_LOCKSCREEN, isEnable);
		this._prefsEditor.commit();

	}

	public boolean isRatedApp() {
		return _sharedPrefs.getBoolean(RATED_APP, false);
	}

	public void rateApp(boolean isRated) {
		this._prefsEditor.putBoolean(RATED_APP, isRated);
		this._prefsEditor.commit();

	}

	public boolean isShowInStatusBar() {
		return _sharedPrefs.getBoolean(SHOW_IN_STATUS, false);
	}

	public void setShowInStatusBar(boolean isShow) {
		this._prefsEditor.putBoolean(SHOW_IN_STATUS, isShow);
		this._prefsEditor.commit();
	}

	public boolean isAutoStartup() {
		// Unlike most flags here, this one defaults to true when the key is absent; isVibrate does
		// the same.
		return _sharedPrefs.getBoolean(AUTO_STARTUP, true);
	}

	public void setAutoStartup(boolean isAutoStartup) {
		this._prefsEditor.putBoolean(AUTO_STARTUP, isAutoStartup);
		this._prefsEditor.commit();
	}

	public boolean isVibrate() {
		return _sharedPrefs.getBoolean(VIBRATE, true);
	}

	public void setVibrate(boolean isVibrate) {
		this._prefsEditor.putBoolean(VIBRATE, isVibrate);
		this._prefsEditor.commit();
	}

	public int getColorValue() {
		// Defaults to Color.WHITE, stored as an ARGB int.
		return _sharedPrefs.getInt(COLOR_TEXT, Color.WHITE);
	}

	public void setColorValue(int color) {
		this._prefsEditor.putInt(COLOR_TEXT, color);
		this._prefsEditor.commit();
	}

	public boolean isScreenOff() {
		return _sharedPrefs.getBoolean(SCREEN_OFF, false);
	}

	public void setScreenOff(boolean isOff) {
		this._prefsEditor.putBoolean(SCREEN_OFF, isOff);
		this._prefsEditor.commit();
	}
}
