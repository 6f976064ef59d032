/*
 * Opens SettingActivity over preferences written beforehand and checks that each box reflects and
 * saves its preference, and that the status bar box posts or removes the notification with id
 * 2711. It also checks that the lock screen box is refused without a saved pattern, and that the
 * screen-off box follows the device admin request and installs a shortcut. Rate, more apps and the
 * version text are checked last.
 */
package com.belvalio.app.lockscreen365;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.screenoff.ScreenOffActivity;
import android.screenoff.ScreenOffAdminReceiver;
import android.widget.CheckBox;
import android.widget.TextView;

import com.belvalio.corelib.pref.AppPref;
import com.zenvatra.app.screenlockphoto.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

	private Application app;
	private DevicePolicyManager dpm;
	private ComponentName admin;

	/** AppPref is a static that outlives a test's Application: drop it, then open it on this one. */
	@Before
	public void resetAppPref() throws Exception {
		app = RuntimeEnvironment.getApplication();
		Field instance = AppPref.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
		// Creating AppPref here lets a test store values before start(), so the activity reads
		// them when it restores its boxes.
		AppPref.getInstance().createAppPref(app);
		dpm = (DevicePolicyManager) app.getSystemService(Application.DEVICE_POLICY_SERVICE);
		admin = new ComponentName(app, ScreenOffAdminReceiver.class);
	}

	private SettingActivity start() {
		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class,
				new Intent(app, SettingActivity.class)).setup().get();
		// Idling after setup lets posted work, such as posting the notification, happen before the
		// checks.
		shadowOf(Looper.getMainLooper()).idle();
		return settings;
	}

	private static CheckBox click(Activity activity, int id) {
		// Returns the box so the caller can read the state the click left, including a click the
		// activity undid.
		CheckBox box = (CheckBox) activity.findViewById(id);
		box.performClick();
		return box;
	}

	private boolean ongoingPosted() {
		NotificationManager nm = (NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE);
		// Reports whether a notification with id 2711 is currently posted.
		return shadowOf(nm).getNotification(2711) != null;
	}

	@Test
	public void boxesAreRestoredAndSavedAndStatusBoxPostsNotification() {
		AppPref pref = AppPref.getInstance();
		pref.setShowInStatusBar(true);
		// Auto start and vibrate begin as false, so a single click must turn each on and save it.
		pref.setAutoStartup(false);
		pref.setVibrate(false);
		SettingActivity settings = start();
		assertTrue(((CheckBox) settings.findViewById(R.id.cb_status_bar)).isChecked());
		assertTrue(ongoingPosted());

		assertFalse(click(settings, R.id.cb_status_bar).isChecked());
		assertFalse(pref.isShowInStatusBar());
		assertFalse(ongoingPosted());
		assertTrue(click(settings, R.id.cb_status_bar).isChecked());
		assertTrue(pref.isShowInStatusBar());
		assertTrue(ongoingPosted());

		assertTrue(click(settings, R.id.cb_auto_startup).isChecked());
		assertTrue(pref.isAutoStartup());
		assertTrue(click(settings, R.id.cb_vibrate).isChecked());
		assertTrue(pref.isVibrate());
	}

	@Test
	public void lockScreenBoxIsRefusedUntilAPatternIsSaved() {
		SettingActivity settings = start();
		// Without a saved pattern the click is undone, the preference stays off, and a toast asks
		// for a password first.
		assertFalse(click(settings, R.id.cb_enable_lockscreen).isChecked());
		assertFalse(AppPref.getInstance().isEnableLockScreen());
		assertEquals(app.getString(R.string.txt_set_password_first), ShadowToast.getTextOfLatestToast());

		AppPref.getInstance().setPattern("012");
		// A new activity is started after the pattern is saved, and it accepts the click.
		settings = start();
		assertTrue(click(settings, R.id.cb_enable_lockscreen).isChecked());
		assertTrue(AppPref.getInstance().isEnableLockScreen());
	}

	@Test
	public void screenOffBoxFollowsTheDeviceAdminGrant() {
		SettingActivity settings = start();
		ShadowActivity shadow = shadowOf(settings);
		click(settings, R.id.cb_enable_screenoff);
		// Checking the box requests device admin through an intent started for a result.
		ShadowActivity.IntentForResult request = shadow.getNextStartedActivityForResult();
		assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, request.intent.getAction());

		// A cancelled request leaves both the box and the preference off and sends no broadcast.
		shadow.receiveResult(request.intent, Activity.RESULT_CANCELED, null);
		assertFalse(((CheckBox) settings.findViewById(R.id.cb_enable_screenoff)).isChecked());
		assertFalse(AppPref.getInstance().isScreenOff());
		assertTrue(shadowOf(app).getBroadcastIntents().isEmpty());

		click(settings, R.id.cb_enable_screenoff);
		request = shadow.getNextStartedActivityForResult();
		// The admin is made active before the OK result arrives, matching the system's state after
		// a real grant.
		shadowOf(dpm).setActiveAdmin(admin);
		shadow.receiveResult(request.intent, Activity.RESULT_OK, null);
		assertTrue(((CheckBox) settings.findViewById(R.id.cb_enable_screenoff)).isChecked());
		assertTrue(AppPref.getInstance().isScreenOff());
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		// The first broadcast installs a home screen shortcut whose intent starts
		// ScreenOffActivity.
		assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", sent.get(0).getAction());
		Intent shortcut = sent.get(0).getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
		assertEquals(ScreenOffActivity.class.getName(), shortcut.getComponent().getClassName());

		// Unchecking the box removes the admin as well as clearing the preference.
		assertFalse(click(settings, R.id.cb_enable_screenoff).isChecked());
		assertFalse(dpm.isAdminActive(admin));
		assertFalse(AppPref.getInstance().isScreenOff());
	}

	@Test
	public void rateAndMoreAppsOpenTheirLinksAndVersionIsShown() {
		SettingActivity settings = start();
		assertEquals("Version 1.0", ((TextView) settings.findViewById(R.id.version_txt)).getText().toString());

		settings.findViewById(R.id.btnRateapp).performClick();
		// Rating opens the store details page for this package and records the app as rated.
		Intent rate = shadowOf(app).getNextStartedActivity();
		assertEquals("market://details?id=" + app.getPackageName(), rate.getDataString());
		assertTrue(AppPref.getInstance().isRatedApp());

		settings.findViewById(R.id.btnMoreapp).performClick();
		assertEquals("http://moreapps.example/", shadowOf(app).getNextStartedActivity().getDataString());
	}
}
