/*
 * Exercises the photo lock pattern in three settings: practice on MainActivity's pattern view,
 * setting and confirming a pattern on PasswordActivity, and a bare LockPatternView laid out at 300
 * by 300. Helpers turn cell numbers (row * 3 + column) into touch events at cell centres. Results
 * are read back from shadows: the vibrator's last duration, the latest toast, the colour of the
 * first drawn path, and the canvas description of drawn bitmaps. Timed clearing is checked by
 * advancing the paused main looper with idle.
 */
package com.belvalio.app.lockscreen365;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.belvalio.corelib.pref.AppPref;
import com.belvalio.corelib.tmtlockerlib.LockPatternUtils;
import com.belvalio.corelib.tmtlockerlib.Point;
import com.belvalio.corelib.tmtlockerlib.photopattern.CustomNodeDrawable;
import com.belvalio.corelib.tmtlockerlib.photopattern.LockPatternView;
import com.zenvatra.app.screenlockphoto.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVibrator;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PatternTest {

	private final Context app = RuntimeEnvironment.getApplication();

	/** AppPref keeps the first context it is given; each test has a new Application. */
	@Before
	@After
	public void forgetAppPref() throws Exception {
		Field instance = AppPref.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
	}

	@Test
	public void practiceVibratesAndClearsAfterASecond() {
		Activity activity = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup().get();
		LockPatternView view = (LockPatternView) activity.findViewById(R.id.photo_pattern);

		draw(view, 0, 4, 8);
		// Drawing the diagonal 0, 4, 8 triggers a 300 ms vibration as soon as the finger lifts.
		assertEquals(300, vibrator().getMilliseconds());
		assertTrue(view.IsDisplayPracticeResult());
		// The result is still shown at 999 ms and gone after one more ms, so it is cleared exactly
		// 1000 ms after the lift.
		idle(999);
		assertTrue(view.IsDisplayPracticeResult());
		idle(1);
		assertFalse(view.IsDisplayPracticeResult());
	}

	@Test
	public void newPatternIsSavedAfterAnEqualConfirmation() {
		Activity activity = startPassword();
		assertEquals(text(R.string.state_newlock), title(activity));
		// OK stays disabled until a first pattern has been drawn.
		assertFalse(activity.findViewById(R.id.btn_ok).isEnabled());

		draw(pattern(activity), 0, 3, 6, 7);
		assertEquals(text(R.string.toast_press_ok), ShadowToast.getTextOfLatestToast());
		activity.findViewById(R.id.btn_ok).performClick();
		assertEquals(text(R.string.state_confirmlock), title(activity));
		draw(pattern(activity), 0, 3, 6, 7);

		// Only the matching second drawing stores the pattern and turns the lock screen on, after
		// which the activity closes itself.
		assertEquals(string(0, 3, 6, 7), AppPref.getInstance().getPattern());
		assertTrue(AppPref.getInstance().isEnableLockScreen());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void unequalConfirmationStartsOverAfterASecond() {
		Activity activity = startPassword();
		draw(pattern(activity), 0, 3, 6, 7);
		activity.findViewById(R.id.btn_ok).performClick();
		draw(pattern(activity), 0, 1, 2);

		TextView title = (TextView) activity.findViewById(R.id.title_draw);
		// The mismatch message is a literal rather than a resource string, so it is compared as
		// plain text.
		assertEquals("Pattern not match", title.getText().toString());
		assertEquals(Color.RED, title.getCurrentTextColor());
		// After one second the screen returns to the first-drawing state, with nothing saved and
		// the drawing cleared.
		idle(1000);
		assertEquals(text(R.string.state_newlock), title.getText().toString());
		assertEquals(Color.WHITE, title.getCurrentTextColor());
		assertFalse(activity.findViewById(R.id.btn_ok).isEnabled());
		assertFalse(pattern(activity).IsDisplayPracticeResult());
		assertNull(AppPref.getInstance().getPattern());
		assertFalse(activity.isFinishing());
	}

	@Test
	public void savedPatternMustBeDrawnFirst() {
		// The pattern is saved before the activity starts, which puts the activity in the unlock
		// state; pressing OK or reset must not leave that state.
		AppPref.getInstance().createAppPref(app);
		AppPref.getInstance().setPattern(string(2, 4, 6));
		Activity activity = startPassword();
		LockPatternView view = pattern(activity);
		assertEquals(text(R.string.state_unlock), title(activity));
		activity.findViewById(R.id.btn_ok).performClick();
		activity.findViewById(R.id.btn_reset).performClick();
		assertEquals(text(R.string.state_unlock), title(activity));

		draw(view, 2, 4, 8);
		// A wrong drawing is marked with a line of colour 0xFFDD1111 and a 300 ms vibration.
		assertEquals(0xFFDD1111, lineColor(view));
		assertEquals(300, vibrator().getMilliseconds());
		idle(1000);
		assertFalse(view.IsDisplayPracticeResult());

		AppPref.getInstance().setVibrate(false);
		// ShadowVibrator.reset clears the recorded duration, so a reading of 0 afterwards proves
		// no vibration happened while vibration was off.
		ShadowVibrator.reset();
		draw(view, 2, 4, 8);
		assertEquals(0, vibrator().getMilliseconds());
		idle(1000);

		// The right drawing moves the screen to the new-pattern state, while the stored pattern
		// stays as it was.
		draw(view, 2, 4, 6);
		assertEquals(text(R.string.state_newlock), title(activity));
		assertFalse(view.IsDisplayPracticeResult());
		assertEquals(string(2, 4, 6), AppPref.getInstance().getPattern());
	}

	@Test
	public void resetStartsOver() {
		Activity activity = startPassword();
		draw(pattern(activity), 0, 3, 6, 7);
		activity.findViewById(R.id.btn_ok).performClick();
		activity.findViewById(R.id.btn_reset).performClick();
		assertEquals(text(R.string.state_newlock), title(activity));
		assertFalse(activity.findViewById(R.id.btn_ok).isEnabled());

		// Started over: the same pattern again is a new first drawing, not a confirmation.
		draw(pattern(activity), 0, 3, 6, 7);
		assertNull(AppPref.getInstance().getPattern());
		assertFalse(activity.isFinishing());
		// OK is enabled again, as it is after any first drawing.
		assertTrue(activity.findViewById(R.id.btn_ok).isEnabled());
	}

	@Test
	public void practiceResultStaysUntilResetAndIsReportedInDrawingOrder() {
		// Listener events are recorded as strings; onPatternCellAdded adds the count so far, so
		// four cells give 1 to 4 between start and detected.
		LockPatternView view = sizedView();
		List<String> heard = listen(view);
		view.setPracticeMode(true);

		draw(view, 8, 4, 0, 1);
		assertEquals("start, 1, 2, 3, 4, detected " + string(8, 4, 0, 1), String.join(", ", heard));
		assertTrue(view.IsDisplayPracticeResult());
		// While a practice result is shown, a new touch is refused (dispatchTouchEvent returns
		// false) until resetPractice clears the result.
		assertFalse(touch(view, MotionEvent.ACTION_DOWN, 5));
		view.resetPractice();
		assertFalse(view.IsDisplayPracticeResult());
		assertEquals("cleared", heard.get(heard.size() - 1));
		assertTrue(touch(view, MotionEvent.ACTION_DOWN, 5));

		view.setPracticeMode(false);
		heard.clear();
		// Outside practice mode, the pattern begun by the earlier ACTION_DOWN on cell 5 is
		// reported and then cleared at once on lift, leaving no result shown.
		touch(view, MotionEvent.ACTION_UP, 5);
		assertEquals("detected " + string(5) + ", cleared", String.join(", ", heard));
		assertFalse(view.IsDisplayPracticeResult());
		assertEquals("", LockPatternUtils.patternToStringFromPoint(null));
	}

	@Test
	public void wrongMarkStaysUntilReset() {
		LockPatternView view = sizedView();
		view.setPracticeMode(true);
		draw(view, 0, 1);
		assertEquals(0xFF00CC00, lineColor(view));
		// setEdgeColor(102) leaves the line as drawn, while 103 and 101 each change it. The mark
		// set by 103 lasts until resetPractice, which removes the path altogether.
		view.setEdgeColor(102);
		assertEquals(0xFF00CC00, lineColor(view));
		view.setEdgeColor(103);
		assertEquals(0xFFDD1111, lineColor(view));
		view.setEdgeColor(101);
		assertEquals(0xFF1111FF, lineColor(view));
		view.setEdgeColor(103);
		view.resetPractice();
		assertEquals(0, lineColor(view));
		draw(view, 0, 1);
		assertEquals(0xFF00CC00, lineColor(view));
	}

	@Test
	public void photoPatternShowsTheSavedStyleFromTheStart() throws Exception {
		File dir = new File(app.getFilesDir(), "pattern");
		dir.mkdirs();
		// Both images are copied into files/pattern before MainActivity starts, so the view loads
		// them when it is created.
		copy(R.drawable.lockscreen3_18, new File(dir, "cropped-img0"));
		copy(R.drawable.lockscreen3_18_1, new File(dir, "cropped-img-h-0"));
		Activity activity = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup().get();
		View view = activity.findViewById(R.id.photo_pattern);

		Canvas canvas = new Canvas();
		view.draw(canvas);
		String drawn = shadowOf(canvas).getDescription();
		// Before any touch only the normal image is drawn; selecting cells 0 and 1 brings in the
		// highlighted image.
		assertTrue(drawn, drawn.contains("cropped-img0"));
		assertFalse(drawn, drawn.contains("cropped-img-h-0"));
		draw(view, 0, 1);
		canvas = new Canvas();
		view.draw(canvas);
		assertTrue(shadowOf(canvas).getDescription().contains("cropped-img-h-0"));
	}

	@Test
	public void nodeShowsItsPictureAndTakesStatesWithoutCircle() throws Exception {
		File picture = new File(app.getFilesDir(), "picture");
		copy(R.drawable.lockscreen3_18, picture);
		Bitmap mask = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
		// The node has size 20 at point (0, 0), and the same 40 by 40 bitmap is passed for both of
		// its bitmap arguments.
		CustomNodeDrawable node = new CustomNodeDrawable(app, 20, new Point(0, 0), false, mask, mask);
		node.setImage(picture.getPath());
		Canvas canvas = new Canvas();
		node.draw(canvas);
		// This check needs the canvas description to name the drawn image by its file path.
		assertTrue(shadowOf(canvas).getDescription().contains(picture.getPath()));

		node.setNodeState(CustomNodeDrawable.STATE_SELECTED);
		assertEquals(CustomNodeDrawable.STATE_SELECTED, node.getNodeState());
	}

	private Activity startPassword() {
		return Robolectric.buildActivity(PasswordActivity.class, new Intent(app, PasswordActivity.class)).setup().get();
	}

	private LockPatternView sizedView() {
		LockPatternView view = new LockPatternView(app);
		// Laying the view out at 300 by 300 without an activity gives touch() cells of 100 px.
		view.layout(0, 0, 300, 300);
		return view;
	}

	private static List<String> listen(LockPatternView view) {
		final List<String> heard = new ArrayList<String>();
		view.setOnPatternListener(new LockPatternView.OnPatternListener() {
			public void onPatternStart() { heard.add("start"); }
			public void onPatternCleared() { heard.add("cleared"); }
			// Records the pattern's size at each added cell, not the cells themselves.
			public void onPatternCellAdded(List<Point> pattern) { heard.add("" + pattern.size()); }
			public void onPatternDetected(List<Point> pattern) {
				heard.add("detected " + LockPatternUtils.patternToStringFromPoint(pattern));
			}
		});
		return heard;
	}

	/** Draws through the cells (row * 3 + column) with one finger, and lifts it. */
	private static void draw(View view, int... cells) {
		for (int i = 0; i < cells.length; i++) {
			touch(view, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, cells[i]);
		}
		touch(view, MotionEvent.ACTION_UP, cells[cells.length - 1]);
	}

	/** A touch at the centre of a cell of the square grid centred in the view. */
	private static boolean touch(View view, int action, int cell) {
		// The cell size is a third of the shorter side. In a 300 by 300 view, cell 5 (row 1,
		// column 2) gives x = 250 and y = 150; a 400 by 300 view would shift x by (400 - 300) / 2
		// = 50.
		float size = Math.min(view.getWidth(), view.getHeight()) / 3f;
		float x = (view.getWidth() - size * 3) / 2 + size * (cell % 3 + 0.5f);
		float y = (view.getHeight() - size * 3) / 2 + size * (cell / 3 + 0.5f);
		// Both event times are 0, and the event is recycled after dispatch; the return value says
		// whether the view consumed the event.
		MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
		boolean handled = view.dispatchTouchEvent(event);
		event.recycle();
		return handled;
	}

	/** The pattern's string form: one char per cell, row * 3 + column. */
	private static String string(int... cells) {
		// The chars carry the cell numbers themselves, not digit characters: string(0, 3, 6, 7)
		// holds the codes 0, 3, 6 and 7, not the text 0367.
		byte[] bytes = new byte[cells.length];
		for (int i = 0; i < cells.length; i++) {
			bytes[i] = (byte) cells[i];
		}
		return new String(bytes);
	}

	/** The colour of the line drawn through the pattern, or 0 when there is none. */
	private static int lineColor(View view) {
		Canvas canvas = new Canvas();
		view.draw(canvas);
		ShadowCanvas drawn = shadowOf(canvas);
		// Only the paint of the first drawn path is read.
		return drawn.hasDrawnPath() ? drawn.getDrawnPathPaint(0).getColor() : 0;
	}

	private void copy(int drawable, File to) throws Exception {
		try (InputStream in = app.getResources().openRawResource(drawable);
				FileOutputStream out = new FileOutputStream(to)) {
			// transferTo copies the whole raw resource, and try-with-resources closes both streams
			// even if the copy fails.
			in.transferTo(out);
		}
	}

	private ShadowVibrator vibrator() {
		// The shadow reports the duration of the last vibration requested.
		return shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE));
	}

	private String text(int id) {
		return app.getString(id);
	}

	private static String title(Activity activity) {
		return ((TextView) activity.findViewById(R.id.title_draw)).getText().toString();
	}

	private static LockPatternView pattern(Activity activity) {
		return (LockPatternView) activity.findViewById(R.id.photo_pattern);
	}

	private static void idle(long millis) {
		// Advances the paused main looper's clock by millis and runs every task due by then, which
		// is how the one-second clears are reached.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}
}
