/*
 * Starts ScreenOffActivity with the new-task and clear-top flags that a shortcut intent carries.
 * It checks that the activity finishes at once and that the keyguard reports the device locked
 * only when ScreenOffAdminReceiver is an active device admin.
 */
package com.belvalio.app.lockscreen365;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.KeyguardManager;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Intent;
import android.screenoff.ScreenOffActivity;
import android.screenoff.ScreenOffAdminReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 12: the home screen shortcut that SettingActivity adds starts ScreenOffActivity. */
@RunWith(RobolectricTestRunner.class)
public class ScreenOffActivityTest {

	private final Application app = RuntimeEnvironment.getApplication();

	private boolean startFromShortcutLocks() {
		Intent shortcut = new Intent(app, ScreenOffActivity.class)
				.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		Activity activity = Robolectric.buildActivity(ScreenOffActivity.class, shortcut).setup().get();
		assertTrue(activity.isFinishing());
		// Asserts that the activity finished during setup, then returns the shadow keyguard's
		// locked state.
		return ((KeyguardManager) app.getSystemService(Application.KEYGUARD_SERVICE)).isDeviceLocked();
	}

	@Test
	public void locksTheDeviceWhenAdminIsActive() {
		DevicePolicyManager dpm = (DevicePolicyManager) app.getSystemService(Application.DEVICE_POLICY_SERVICE);
		// Marks the admin active in the shadow device policy manager before the activity starts,
		// so the activity sees the grant.
		shadowOf(dpm).setActiveAdmin(new ComponentName(app, ScreenOffAdminReceiver.class));
		assertTrue(startFromShortcutLocks());
	}

	@Test
	public void doesNotLockWithoutAdmin() {
		// With no admin registered, the activity still finishes but the device stays unlocked.
		assertFalse(startFromShortcutLocks());
	}
}
