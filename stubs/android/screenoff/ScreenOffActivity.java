/*
 * Stand-in for the outside screen-off helper, which no registry serves: started from the home
 * screen shortcut, it locks the device now when this app is an active device admin.
 */
package android.screenoff;

import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Bundle;

public class ScreenOffActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		turnScreenOff(this);
		finish();
	}

	/**
	 * Locks the device and returns true when ScreenOffAdminReceiver is an active admin, else
	 * returns false and does nothing.
	 */
	public static boolean turnScreenOff(Context context) {
		DevicePolicyManager policyManager = (DevicePolicyManager) context
				.getSystemService(Context.DEVICE_POLICY_SERVICE);
		ComponentName adminReceiver = new ComponentName(context, ScreenOffAdminReceiver.class);
		if (!policyManager.isAdminActive(adminReceiver)) {
			return false;
		}
		policyManager.lockNow();
		return true;
	}
}
