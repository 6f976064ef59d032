/*
 * Starts HomeActivity through the app's launcher intent and drives it as a user would, with
 * window-level taps, back-key events and dialog button clicks. It then checks the text colour
 * cycle, the saved lock background, the screen each icon opens, the exit dialog, the minute tick
 * with its repeating alarm, and the rating prompt. Each interaction helper idles the main looper
 * afterwards, so posted work has run before the assertions. The colour test clears AppPref a
 * second time part-way through, so that the colour must be reloaded from stored preferences.
 */
package com.belvalio.app.lockscreen365;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvalio.app.lockscreen365.cb.CallbackService;
import com.belvalio.app.lockscreen365.cb.IButton;
import com.belvalio.app.lockscreen365.receiver.AppLockService;
import com.belvalio.corelib.pref.AppPref;
import com.zenvatra.app.screenlockphoto.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

	private Application app;

	/** AppPref and CallbackService are statics that outlive a test's Application: drop them. */
	@Before
	public void resetSingletons() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// getDeclaredField finds the fields by name, so renaming either field in the main classes
		// makes every test here fail in setup with NoSuchFieldException.
		clearStatic(AppPref.class, "instance");
		clearStatic(CallbackService.class, "cb");
	}

	/**
	 * Passing null as the receiver to Field.set works only for a static field, and setAccessible
	 * lets the write reach private fields too.
	 */
	private static void clearStatic(Class<?> type, String name) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, null);
	}

	/**
	 * The package manager resolves the launch intent from the manifest, so the activity receives
	 * what a launcher would send. setup() takes the activity through create, start and resume, and
	 * the idle runs whatever those steps posted.
	 */
	private HomeActivity start() {
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class, launch).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return home;
	}

	/** A finger down and up on the view's centre, through the activity's window. */
	private static void tap(HomeActivity home, View view) {
		// These are the window coordinates of the view's centre: a view placed at (100, 200) in
		// the window and sized 80 by 40 gives (140, 220).
		int[] xy = new int[2];
		view.getLocationInWindow(xy);
		float x = xy[0] + view.getWidth() / 2f, y = xy[1] + view.getHeight() / 2f;
		long now = SystemClock.uptimeMillis();
		// Dispatching through the activity, rather than calling performClick, sends the events
		// through the window's hit testing, so the view's own touch handling decides what happens.
		home.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		home.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
	}

	private static void pressBack(HomeActivity home) {
		// A full down-up pair is sent, and the idle afterwards makes sure the dialog raised in
		// response exists before the caller asks ShadowAlertDialog for it.
		home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void click(AlertDialog dialog, int button) {
		// Clicks the dialog's button, then idles so that the button's listener and the dialog's
		// dismissal have finished.
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void touchCyclesColourThenRandomThenWhiteAndRestoresIt() throws Exception {
		HomeActivity home = start();
		TextView time = (TextView) home.findViewById(R.id.txt_time);
		TextView date = (TextView) home.findViewById(R.id.txt_date);
		// Taps alternate between the time view on even steps and the date view on odd steps. Each
		// tap advances one shared colour, so after step i both the date view and the stored
		// preference show expected[i].
		int[] expected = { Color.BLACK, Color.BLUE, Color.RED, Color.GREEN, Color.GRAY };
		for (int i = 0; i < expected.length; i++) {
			tap(home, i % 2 == 0 ? time : date);
			assertEquals(expected[i], date.getCurrentTextColor());
			assertEquals(expected[i], AppPref.getInstance().getColorValue());
		}
		// The sixth tap gives a random colour, which is not checked. The seventh gives white, read
		// from the time view to show that both views follow the same colour.
		tap(home, time);
		tap(home, date);
		assertEquals(Color.WHITE, time.getCurrentTextColor());
		// One more tap wraps the cycle back to the first colour, black, which the fresh activity
		// below must restore.
		tap(home, time);

		// Dropping the cached AppPref makes the new activity read the colour from storage instead
		// of from the instance the earlier activity changed.
		clearStatic(AppPref.class, "instance");
		assertEquals(Color.BLACK, ((TextView) start().findViewById(R.id.txt_date)).getCurrentTextColor());
	}

	@Test
	public void savedLockScreenBackgroundIsShown() throws Exception {
		// The image is written to files/pattern/lockscreen-bg-img before the activity starts, so
		// it is already there when the home screen loads its background.
		File dir = new File(app.getFilesDir(), "pattern");
		dir.mkdirs();
		Bitmap saved = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		saved.eraseColor(Color.MAGENTA);
		FileOutputStream out = new FileOutputStream(new File(dir, "lockscreen-bg-img"));
		saved.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();

		ImageView bg = (ImageView) start().findViewById(R.id.img_bg_preview);
		Bitmap shown = ((BitmapDrawable) bg.getDrawable()).getBitmap();
		// A width of 40 shows the bitmap is displayed at its stored size, and the pixel at (20,
		// 15) shows the stored colour.
		assertEquals(40, shown.getWidth());
		assertEquals(Color.MAGENTA, shown.getPixel(20, 15));
	}

	@Test
	public void iconsOpenTheirScreensAndGiftOpensTheSite() {
		HomeActivity home = start();
		int[] icons = { R.id.ic_wallpaper, R.id.ic_style, R.id.ic_password, R.id.ic_setting };
		Class<?>[] screens = { WallpaperActivity.class, StyleActivity.class, PasswordActivity.class,
				SettingActivity.class };
		for (int i = 0; i < icons.length; i++) {
			home.findViewById(icons[i]).performClick();
			// getNextStartedActivity removes the intent it returns, so each click's intent is read
			// before the next click.
			Intent started = shadowOf(app).getNextStartedActivity();
			assertEquals(screens[i].getName(), started.getComponent().getClassName());
			// A non-null resolution shows that the target activity is declared in the manifest and
			// not only named in the intent.
			assertNotNull(app.getPackageManager().resolveActivity(started, 0));
		}
		home.findViewById(R.id.ic_gift).performClick();
		Intent gift = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW + " http://www.site.example/", gift.getAction() + " " + gift.getDataString());
	}

	@Test
	public void backAsksToExitOkClosesOtherButtonStays() {
		HomeActivity home = start();
		pressBack(home);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The dialog is identified by its title text, and its negative button must leave the
		// activity running.
		assertEquals(app.getString(R.string.dialog_exit_confirmation), shadowOf(dialog).getTitle());
		click(dialog, DialogInterface.BUTTON_NEGATIVE);
		assertFalse(home.isFinishing());

		pressBack(home);
		click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		assertTrue(home.isFinishing());
	}

	@Test
	public void minuteTickUpdatesTimeAndLockServiceIsArmed() {
		HomeActivity home = start();
		TextView time = (TextView) home.findViewById(R.id.txt_time);
		// The clock can never show this placeholder, so a matching text afterwards proves the tick
		// rewrote it.
		time.setText("--:--");
		SimpleDateFormat hhmm = new SimpleDateFormat("HH:mm");
		// The time is read before and after the broadcast and either value is accepted, so a
		// minute boundary passing in between does not fail the check.
		String before = hhmm.format(new Date());
		app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
		shadowOf(Looper.getMainLooper()).idle();
		String shown = time.getText().toString();
		assertTrue(shown.equals(before) || shown.equals(hhmm.format(new Date())));

		AlarmManager am = (AlarmManager) app.getSystemService(Application.ALARM_SERVICE);
		// The next scheduled alarm must repeat every 10000 ms, and its PendingIntent must target
		// AppLockService.
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(am).peekNextScheduledAlarm();
		assertEquals(10000, alarm.getIntervalMs());
		Intent run = shadowOf(alarm.operation).getSavedIntent();
		assertEquals(AppLockService.class.getName(), run.getComponent().getClassName());
	}

	@Test
	public void styleCallbackAsksForRatingUntilRated() {
		HomeActivity home = start();
		// The equality check confirms that HomeActivity registered itself as the style callback
		// when it was created.
		IButton cb = (IButton) CallbackService.getInstance().getCallback(CallbackService.STYLE_CB);
		assertEquals(home, cb);
		cb.onOkButtonClick(StyleActivity.class);
		AlertDialog rate = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.rate_title), shadowOf(rate).getTitle());
		// Accepting the dialog opens the store details page for this package and records the app
		// as rated.
		click(rate, DialogInterface.BUTTON_POSITIVE);
		Intent market = shadowOf(app).getNextStartedActivity();
		assertEquals("market://details?id=" + app.getPackageName(), market.getDataString());
		assertTrue(AppPref.getInstance().isRatedApp());

		// After resetting the shadow's record, getLatestAlertDialog returns null unless the second
		// call raises a new dialog, which it must not do once the app is rated.
		ShadowAlertDialog.reset();
		cb.onOkButtonClick(StyleActivity.class);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}
}
