/*
 * Resolves the launcher activity from the manifest's launch intent, starts that class, and checks
 * that it is HomeActivity showing the current time as HH:mm.
 */
package com.belvalio.app.lockscreen365;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.zenvatra.app.screenlockphoto.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

	/** Starts the activity that the manifest names as launcher, found as a launcher finds it. */
	@SuppressWarnings("unchecked")
	@Test
	public void launcherActivityShowsTheTime() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		// The class is loaded from the component's name, so the test follows whichever activity
		// the manifest declares instead of naming one itself.
		Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
		Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();

		TextView time = (TextView) activity.findViewById(R.id.txt_time);
		assertEquals(new SimpleDateFormat("HH:mm").format(new Date()), time.getText().toString());
		// This check comes after the time check, so a launcher without txt_time fails earlier, on
		// the null view.
		assertTrue(activity instanceof HomeActivity);
	}
}
