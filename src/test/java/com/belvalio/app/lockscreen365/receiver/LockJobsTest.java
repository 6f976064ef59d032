/*
 * Drives the lock-screen app's boot receiver, the alarm-armed AppLockService, the overlay
 * LockService and the horizontal pager under Robolectric, and checks the notifications, alarms,
 * started services, window views and touch results that each one produces. Each test gets a fresh
 * Application, and AppPref is re-created on it after the static fields are cleared. Services are
 * built by hand from the intents that the shadowed Application recorded, so a test must take the
 * next started service before it builds one. The touch helpers build swipes and pattern strokes
 * from the view's geometry. frames advances the main looper and then draws, so that scrolls and
 * animations settle.
 */
package com.belvalio.app.lockscreen365.receiver;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.belvalio.app.lockscreen365.HomeActivity;
import com.belvalio.app.lockscreen365.fragment.HorizontalPagerWithPageControl;
import com.belvalio.corelib.pref.AppPref;
import com.belvalio.corelib.tmtlockerlib.photopattern.CustomNodeDrawable;
import com.belvalio.corelib.tmtlockerlib.photopattern.LockPatternView;
import com.romainpiel.shimmer.ShimmerTextView;
import com.zenvatra.app.screenlockphoto.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLegacyCanvas;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LockJobsTest {
	/** The cells 0, 1, 2 and 5 (row * 3 + column) as LockPatternUtils saves a pattern. */
	private static final String SAVED = new String(new byte[] {0, 1, 2, 5});
	/**
	 * Replaced for every test, so nothing that is bound to it outlives the test.
	 */
	private Application app;
	private AppPref pref;

	@Before
	public void setUp() throws Exception {
		// Clearing the statics here as well as in @After also resets values that other test
		// classes may have left in the same JVM before the first test of this class runs.
		clearStatics();
		app = RuntimeEnvironment.getApplication();
		pref = AppPref.getInstance();
		// Binds the preferences to this test's Application. The tests' preference setters come
		// after this call.
		pref.createAppPref(app);
	}

	/** AppPref keeps its first context, AppLockService its first PendingIntent, LockService IS_SHOW; each test has a new Application. */
	@After
	public void clearStatics() throws Exception {
		// The private statics are looked up by name, so renaming either field makes
		// getDeclaredField throw NoSuchFieldException, and every test then fails in setUp.
		for (Field f : new Field[] {AppPref.class.getDeclaredField("instance"), AppLockService.class.getDeclaredField("running_intent")}) {
			f.setAccessible(true);
			// The target is null because both fields are static.
			f.set(null, null);
		}
		LockService.IS_SHOW = false;
	}

	@Test
	public void bootCompletedPostsNotificationAndArmsService() {
		pref.setShowInStatusBar(true);
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		// sendBroadcast only queues the delivery on the main looper, and idling it runs the
		// receiver.
		shadowOf(Looper.getMainLooper()).idle();

		// If nothing was posted under 2711, n is null and the next line fails with a
		// NullPointerException instead of an assertion message.
		Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(2711);
		assertNotEquals(0, n.flags & Notification.FLAG_ONGOING_EVENT);
		assertEquals(HomeActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
		// The armed alarm's PendingIntent must start AppLockService. Only the next alarm is
		// inspected.
		assertEquals(AppLockService.class.getName(), shadowOf(alarms().peekNextScheduledAlarm().operation).getSavedIntent().getComponent().getClassName());
	}

	@Test
	public void alarmStartsServiceThatShowsLockOnScreenOff() {
		pref.enableLockScreen(true);
		AppLockService.start(app);
		ShadowAlarmManager.ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
		assertEquals(AlarmManager.ELAPSED_REALTIME, alarm.type);
		// The alarm repeats every 10000 ms on the elapsed-realtime clock, which does not wake the
		// device.
		assertEquals(10000, alarm.interval);
		startByAlarm();

		// Screen off must start LockService with ACTION_SHOW and cancel the repeating alarm.
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		shadowOf(Looper.getMainLooper()).idle();
		Intent show = shadowOf(app).getNextStartedService();
		assertEquals(LockService.class.getName(), show.getComponent().getClassName());
		assertEquals(LockService.ACTION_SHOW, show.getAction());
		assertTrue(alarms().getScheduledAlarms().isEmpty());

		// Screen on re-arms exactly one alarm, with no duplicate left over from the earlier start.
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, alarms().getScheduledAlarms().size());
	}

	@Test
	public void stopRestartAndUnwantedDestroy() {
		// a plain restart of a service not yet initialised stops it, with the stopped broadcast
		AppLockService.restart(app);
		// The service is built from the intent that restart recorded. startCommand(0, 1) passes
		// flags 0 and start id 1.
		ServiceController<AppLockService> c = Robolectric.buildService(AppLockService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
		assertTrue(shadowOf(c.get()).isStoppedBySelf());
		c.destroy();
		assertTrue(alarms().getScheduledAlarms().isEmpty());
		// get(0) requires the stopped broadcast to be the first broadcast that this test sends.
		assertEquals(AppLockService.BROADCAST_SERVICE_STOPPED, shadowOf(app).getBroadcastIntents().get(0).getAction());

		// forceRestart stops it and re-arms the alarm
		AppLockService.forceRestart(app);
		c = Robolectric.buildService(AppLockService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
		assertTrue(shadowOf(c.get()).isStoppedBySelf());
		c.destroy();
		assertEquals(1, alarms().getScheduledAlarms().size());

		// a destroy nobody asked for re-arms the alarm that screen off had cancelled
		c = startByAlarm();
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(alarms().getScheduledAlarms().isEmpty());
		c.destroy();
		assertEquals(1, alarms().getScheduledAlarms().size());
		// Three destroys happen in this test, but only the first, the plain restart, sends the
		// stopped broadcast. The count stays 1 through forceRestart and the unwanted destroy.
		assertEquals(1, shadowOf(app).getBroadcastIntents().stream().filter(i -> AppLockService.BROADCAST_SERVICE_STOPPED.equals(i.getAction())).count());
	}

	@Test
	public void lockScreenShowsSlidePageAndUnlocksWithSavedPattern() {
		// Opaque green, checked below on the time and passcode texts.
		pref.setColorValue(0xFF00FF00);
		pref.setPattern(SAVED);
		ServiceController<LockService> c = showLock();
		// A second start with start id 2 and the same show intent must leave a single overlay,
		// because window() asserts that exactly one view is present.
		c.startCommand(0, 2);
		View root = window();
		TextView time = root.findViewById(R.id.txt_time);
		assertEquals(new SimpleDateFormat("HH:mm").format(new Date()), time.getText().toString());
		assertEquals(new SimpleDateFormat("EEE, dd MMM").format(new Date()), ((TextView) root.findViewById(R.id.txt_date)).getText().toString());
		assertEquals(0xFF00FF00, time.getCurrentTextColor());
		assertEquals(0xFF00FF00, ((TextView) root.findViewById(R.id.enter_passcode)).getCurrentTextColor());
		ShimmerTextView slide = root.findViewById(R.id.txt_slide_unlock);
		assertEquals(slide.getWidth(), slide.getGradientX(), 0.5f);
		// A zero width would make the gradient check above pass trivially, as 0 against 0.
		assertTrue(slide.getWidth() > 0);

		// a swipe to the right brings the pattern page on the blurred background
		Drawable slideBg = root.getBackground();
		// Swipes right from x 20 to x 300 over 100 ms.
		swipe(root, 20, 300, 100);
		frames(root);
		assertNotSame(slideBg, root.getBackground());
		// A scrollX of 0 means the pager rests on its first screen, the pattern page.
		assertEquals(0, root.findViewById(R.id.horizontal_pager).getScrollX());

		// The same four cells as SAVED, so this stroke matches the stored pattern.
		draw(root.findViewById(R.id.photo_pattern), 0, 1, 2, 5);
		assertTrue(views().isEmpty());
		assertTrue(shadowOf(c.get()).isStoppedBySelf());
	}

	@Test
	public void wrongPatternKeepsLockMarkedThenClears() {
		pref.setPattern(SAVED);
		ServiceController<LockService> c = showLock();
		LockPatternView pattern = window().findViewById(R.id.photo_pattern);
		// Cells 0, 3 and 6 form the left column, which differs from SAVED.
		draw(pattern, 0, 3, 6);

		assertEquals(1, views().size());
		assertFalse(shadowOf(c.get()).isStoppedBySelf());
		assertTrue(pattern.IsDisplayPracticeResult());
		assertEquals(CustomNodeDrawable.DEFAULT_STATE_COLORS[CustomNodeDrawable.STATE_INCORRECT], drawnLine(pattern).getColor());
		// A wrong pattern vibrates for 300 ms.
		assertEquals(300, shadowOf(app.getSystemService(Vibrator.class)).getMilliseconds());

		// After one second the wrong-pattern display and its red line are cleared, while the
		// overlay itself stays.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertFalse(pattern.IsDisplayPracticeResult());
		assertNull(drawnLine(pattern));
	}

	@Test
	public void hideActionAndRingingCallRemoveTheLock() {
		ServiceController<LockService> c = showLock();
		// withIntent swaps the intent for the next startCommand only.
		c.withIntent(new Intent(app, LockService.class).setAction(LockService.ACTION_HIDE)).startCommand(0, 2);
		assertTrue(views().isEmpty());
		assertTrue(shadowOf(c.get()).isStoppedBySelf());
		c.destroy();

		c = showLock();
		ShadowTelephonyManager phone = shadowOf((TelephonyManager) c.get().getSystemService(Context.TELEPHONY_SERVICE));
		// A ringing state alone, with no answer, removes the lock and stops the service.
		phone.setCallState(TelephonyManager.CALL_STATE_RINGING, "5550100");
		assertTrue(views().isEmpty());
		assertTrue(shadowOf(c.get()).isStoppedBySelf());

		// a destroyed service hears no more calls
		c.destroy();
		ShadowLog.clear();
		phone.setCallState(TelephonyManager.CALL_STATE_IDLE, null);
		// Logs are cleared first, so any onCallStateChanged entry could only come from a listener
		// that is still registered after destroy.
		assertTrue(ShadowLog.getLogs().stream().noneMatch(log -> log.msg.startsWith("onCallStateChanged")));
	}

	@Test
	public void pagerSettlesOnWholeScreenAndReportsItOnce() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		activity.setContentView(R.layout.horizontal_pager_with_page_control);
		HorizontalPagerWithPageControl pager = activity.findViewById(R.id.horizontal_pager);
		// Jumps to screen 1 without animation, so scrollX starts at one screen width.
		pager.setCurrentScreen(1, false);
		List<Integer> reports = new ArrayList<>();
		// The listener is set after the jump, so the jump is not reported.
		pager.setOnScreenSwitchListener(reports::add);
		View root = activity.getWindow().getDecorView();
		shadowOf(Looper.getMainLooper()).idle();
		int width = pager.getWidth();

		// a slow drag short of half a screen goes back; a quick flick of a quarter goes on
		swipe(root, 20, 20 + width * 0.4f, 1000);
		frames(root);
		assertEquals(width, pager.getScrollX());
		// A drag of 120 px in 50 ms is quick enough to move to screen 0. A rightward swipe lowers
		// the screen index.
		swipe(root, 20, 20 + width / 4f, 50);
		frames(root);
		// The second pass gives the settling scroll more looper time and another draw before
		// scrollX is read.
		frames(root);
		assertEquals(0, pager.getScrollX());
		// Only the move to screen 0 is reported. Returning to screen 1 after the slow drag reports
		// nothing.
		assertEquals(Arrays.asList(0), reports);
	}

	private ServiceController<LockService> showLock() {
		// Builds LockService with a show intent and idles, so the overlay is added before the
		// caller inspects the window.
		ServiceController<LockService> c = Robolectric.buildService(LockService.class, new Intent(app, LockService.class).setAction(LockService.ACTION_SHOW)).create().startCommand(0, 1);
		shadowOf(Looper.getMainLooper()).idle();
		return c;
	}

	/** The alarm that start() armed fires, and its intent starts the service. */
	private ServiceController<AppLockService> startByAlarm() {
		// Firing sends the alarm's PendingIntent, which records the service start that is read
		// next.
		alarms().fireAlarm(alarms().peekNextScheduledAlarm());
		ServiceController<AppLockService> c = Robolectric.buildService(AppLockService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
		// Clearing the recorded starts means later reads see only starts that came after this
		// call, such as LockService on screen off.
		shadowOf(app).clearStartedServices();
		return c;
	}

	private ShadowAlarmManager alarms() {
		return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
	}

	private List<View> views() {
		// The views that the services have added through the window manager, that is, the
		// overlays.
		return ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews();
	}

	private View window() {
		// Exactly one overlay is required, so a duplicate show or a missing show fails here.
		assertEquals(1, views().size());
		return views().get(0);
	}

	/** A horizontal swipe of the finger across the view, from x to x, in ms. */
	private static void swipe(View v, float from, float to, long ms) {
		long t = SystemClock.uptimeMillis();
		float y = v.getHeight() / 2f;
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, y, 0));
		// Ten moves at even tenths of distance and time. For 20 to 300 over 100 ms, each step is
		// 28 px per 10 ms, or 2800 px/s.
		for (int i = 1; i <= 10; i++) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + ms * i / 10, MotionEvent.ACTION_MOVE, from + (to - from) * i / 10, y, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + ms, MotionEvent.ACTION_UP, to, y, 0));
	}

	/** Lets a settle run its time and draws the frames the display would. */
	private static void frames(View root) {
		// Gives a settle animation 500 ms of looper time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		// createBitmap throws IllegalArgumentException when the root has not been laid out to a
		// nonzero size.
		Bitmap b = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(b));
		// A second draw picks up scroll or drawable state that the first draw changed.
		root.draw(new Canvas(b));
	}

	/** The centre of a cell (row * 3 + column) of the pattern view's 3x3 grid. */
	private static float[] centre(View v, int cell) {
		// The grid is the largest centred square. For a 300x400 view, size is 100 and the y offset
		// is 50, so cell 5 (row 1, column 2) is centred at 250, 200.
		float size = Math.min(v.getWidth(), v.getHeight()) / 3f;
		return new float[] {(v.getWidth() - 3 * size) / 2 + size * (cell % 3 + 0.5f), (v.getHeight() - 3 * size) / 2 + size * (cell / 3 + 0.5f)};
	}

	private static void draw(View v, int... cells) {
		long t = SystemClock.uptimeMillis();
		// cells.length + 1 events, 20 ms apart: a DOWN on the first cell, MOVEs through the rest,
		// then an UP repeated on the last cell. For 0, 3, 6 that gives DOWN 0, MOVE 3, MOVE 6, UP
		// 6.
		for (int i = 0; i <= cells.length; i++) {
			float[] p = centre(v, cells[Math.min(i, cells.length - 1)]);
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == cells.length ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, action, p[0], p[1], 0));
		}
	}

	/** The paint of the pattern's line as the view draws it now, or null when it draws none. */
	private static Paint drawnLine(View v) {
		Canvas canvas = new Canvas(Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888));
		v.draw(canvas);
		// The legacy canvas shadow records drawPath calls. Index 0 is the first path drawn, taken
		// to be the pattern line.
		ShadowLegacyCanvas drawn = Shadow.extract(canvas);
		return drawn.hasDrawnPath() ? drawn.getDrawnPathPaint(0) : null;
	}
}
