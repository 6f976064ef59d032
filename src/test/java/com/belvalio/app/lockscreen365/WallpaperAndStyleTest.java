/*
 * Drives the wallpaper gallery, the full screen viewer, the photo cropper and the pattern style
 * picker, and checks the files, system wallpaper and callbacks they produce. AsyncTasks go to a
 * paused executor, so background decoding and writing run only when settle() asks. This lets a
 * test look before and after that work, or destroy an activity while the work is pending. Lock
 * backgrounds and style images are written under files/pattern, and a registered style callback
 * records which of its two methods was called.
 */
package com.belvalio.app.lockscreen365;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import com.belvalio.app.lockscreen365.adapters.WallpaperAdapter;
import com.belvalio.app.lockscreen365.cb.CallbackService;
import com.belvalio.app.lockscreen365.cb.IButton;
import com.belvalio.app.lockscreen365.common.Utils;
import com.belvalio.app.lockscreen365.data.WallpaperSingleton;
import com.belvalio.corelib.pref.AppPref;
import com.belvalio.corelib.utils.FileUtils;
import com.zenvatra.app.screenlockphoto.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Jobs 2 (gallery), 3 (bundled wallpaper), 4 (own photo, cropped), 5 (pattern style) and their rules. */
@RunWith(RobolectricTestRunner.class)
public class WallpaperAndStyleTest {

	private final Context app = RuntimeEnvironment.getApplication();
	/**
	 * Holds every submitted AsyncTask until runAll, so nothing runs in the background on its own.
	 */
	private final PausedExecutorService background = new PausedExecutorService();
	private final List<String> callbacks = new ArrayList<>();

	@Before
	public void runBackgroundTasksOnDemand() {
		// This must run before any activity is built, so tasks started during creation are queued
		// here.
		ShadowPausedAsyncTask.overrideExecutor(background);
	}

	/** Static singletons outlive a test while each test has a new Application: null them. */
	@Before
	@After
	public void clearSingletons() throws Exception {
		for (Class<?> type : new Class<?>[] {WallpaperSingleton.class, CallbackService.class, AppPref.class}) {
			for (Field field : type.getDeclaredFields()) {
				// Clears each field declared with the class's own type, so the field names need
				// not be known.
				if (field.getType() == type) {
					field.setAccessible(true);
					field.set(null, null);
				}
			}
		}
	}

	@Test
	public void galleryFillsAfterBackgroundDecodeAndTapOpensThatPosition() {
		WallpaperActivity gallery = Robolectric.buildActivity(WallpaperActivity.class).setup().get();
		GridView grid = (GridView) gallery.findViewById(R.id.grid_view);
		// No adapter is set until the background decode has run.
		assertNull(grid.getAdapter());
		settle();
		assertEquals(6, grid.getChildCount());
		assertEquals(3, grid.getNumColumns());
		// Six bitmaps decoded into WallpaperSingleton give six cells in three columns, and the
		// progress bar is hidden afterwards.
		assertEquals(6, WallpaperSingleton.getInstance().getBmpList().size());
		assertEquals(View.GONE, gallery.findViewById(R.id.progressBar).getVisibility());
		for (int i = 0; i < 6; i++) {
			grid.getChildAt(i).performClick();
			Intent open = shadowOf(gallery).getNextStartedActivity();
			assertEquals(FullScreenViewActivity.class.getName(), open.getComponent().getClassName());
			// The default of -1 makes a missing extra fail instead of matching position 0.
			assertEquals(i, open.getIntExtra("position", -1));
		}
		// a view asked for twice, or recycled for another position, opens its own position
		WallpaperAdapter adapter = (WallpaperAdapter) grid.getAdapter();
		adapter.getView(2, null, grid);
		// The first call's view is discarded; the view from the second call must still open
		// position 2.
		adapter.getView(2, null, grid).performClick();
		assertEquals(2, shadowOf(gallery).getNextStartedActivity().getIntExtra("position", -1));
		// Passing cell 1's view as convertView reuses it for position 4, which it must then open.
		adapter.getView(4, grid.getChildAt(1), grid).performClick();
		assertEquals(4, shadowOf(gallery).getNextStartedActivity().getIntExtra("position", -1));

		gallery = Robolectric.buildActivity(WallpaperActivity.class).setup().get();
		// A second gallery needs only the main looper, because the bitmaps are already in the
		// singleton.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(6, ((GridView) gallery.findViewById(R.id.grid_view)).getChildCount());
	}

	@Test
	public void addNewAsksForImageAndOpensCropperWithPickedFile() throws Exception {
		WallpaperActivity gallery = Robolectric.buildActivity(WallpaperActivity.class).setup().get();
		gallery.findViewById(R.id.img_addnew).performClick();
		Intent chooser = shadowOf(gallery).getNextStartedActivityForResult().intent;
		// The chooser wraps the real request in EXTRA_INTENT.
		Intent pick = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		assertEquals("image/*", pick.getType());

		Uri picked = Uri.parse("content://com.android.providers.media.documents/document/image%3A7");
		byte[] image = {1, 2, 3, 4};
		// The shadow content resolver serves these four bytes for the picked URI.
		shadowOf(app.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(image));
		shadowOf(gallery).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(picked));
		Intent crop = shadowOf(gallery).getNextStartedActivity();
		assertEquals(FullScreenBrownActivity.class.getName(), crop.getComponent().getClassName());
		// The cropper receives a local file path in pdfPath that holds exactly the picked bytes,
		// so the content was copied out of the URI.
		assertArrayEquals(image, Files.readAllBytes(new File(crop.getStringExtra("pdfPath")).toPath()));
	}

	@Test
	public void lockWritesBackgroundAndOpenHomeReloadsIt() {
		// Home is created first, so it is alive when the lock background is written and can reload
		// it.
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		FullScreenViewActivity viewer = viewer(3).get();
		click(viewer, R.id.btnSet);
		assertEquals(View.VISIBLE, viewer.findViewById(R.id.layout_set_bg).getVisibility());
		assertEquals(View.GONE, viewer.findViewById(R.id.layout_option).getVisibility());
		click(viewer, R.id.btnSetLock);
		assertTrue(viewer.isFinishing());
		Bitmap written = BitmapFactory.decodeFile(file("lockscreen-bg-img").getPath());
		// Gallery position 3 is wallpaper40, which is written as the lock background pixel for
		// pixel.
		assertSamePixels(decode(R.drawable.wallpaper40), written);
		ImageView homeBg = (ImageView) home.findViewById(R.id.img_bg_preview);
		assertEquals(written.getPixel(0, 0), ((BitmapDrawable) homeBg.getDrawable()).getBitmap().getPixel(0, 0));
	}

	@Test
	public void lockDialogGoesWithItsFinishedActivityAndTheWriteStillEnds() throws Exception {
		for (ActivityController<? extends Activity> c : Arrays.asList(viewer(3), cropper())) {
			click(c.get(), R.id.btnSet);
			// Calling performClick without settle leaves the write pending in the paused executor
			// while its dialog shows.
			c.get().findViewById(R.id.btnSetLock).performClick();
			assertTrue(ShadowDialog.getLatestDialog().isShowing());
			// Destroying the activity must dismiss the dialog, and the pending write must still
			// create the file when it runs afterwards. Deleting the file then clears the way for
			// the second activity.
			c.pause().stop().destroy();
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
			settle();
			assertTrue(file("lockscreen-bg-img").delete());
		}
	}

	@Test
	public void viewerCancelHidesChoiceHomeSetsPagedWallpaperBothDoesBoth() {
		FullScreenViewActivity viewer = viewer(1).get();
		click(viewer, R.id.btnSet, R.id.btnCancel);
		assertEquals(View.GONE, viewer.findViewById(R.id.layout_set_bg).getVisibility());
		assertEquals(View.VISIBLE, viewer.findViewById(R.id.layout_option).getVisibility());
		((ViewPager) viewer.findViewById(R.id.pager)).setCurrentItem(2);
		click(viewer, R.id.btnSetHome);
		WallpaperManager manager = WallpaperManager.getInstance(app);
		assertTrue(manager.hasResourceWallpaper(R.drawable.wallpaper22));
		assertFalse(file("lockscreen-bg-img").exists());

		registerCallback();
		// Setting both from position 4 makes wallpaper29 the system wallpaper and the lock
		// background, and calls onApplyLockscreenbg once.
		click(viewer(4).get(), R.id.btnSetBoth);
		assertTrue(manager.hasResourceWallpaper(R.drawable.wallpaper29));
		assertSamePixels(decode(R.drawable.wallpaper29), BitmapFactory.decodeFile(file("lockscreen-bg-img").getPath()));
		assertEquals("bg", String.join(",", callbacks));
	}

	@Test
	public void cropperSetPreviewsScreenShapedCropAndLockAppliesIt() throws Exception {
		registerCallback();
		FullScreenBrownActivity cropper = cropper().get();
		click(cropper, R.id.btnSet);
		ImageView preview = (ImageView) cropper.findViewById(R.id.imgDisplay);
		assertEquals(View.GONE, cropper.findViewById(R.id.CropImageView).getVisibility());
		assertEquals(View.VISIBLE, preview.getVisibility());
		assertEquals(View.VISIBLE, cropper.findViewById(R.id.layout_set_bg).getVisibility());
		Bitmap crop = ((BitmapDrawable) preview.getDrawable()).getBitmap();
		// The crop's centre has the photo colour from writePhoto, and the crop's aspect matches
		// the screen's width over height within 0.01.
		assertEquals(0xff00897b, crop.getPixel(crop.getWidth() / 2, crop.getHeight() / 2));
		DisplayMetrics screen = cropper.getResources().getDisplayMetrics();
		assertEquals(screen.widthPixels / (float) screen.heightPixels, crop.getWidth() / (float) crop.getHeight(), 0.01);

		click(cropper, R.id.btnSetLock);
		assertTrue(cropper.isFinishing());
		// Lock writes the previewed crop, finishes the activity and calls onApplyLockscreenbg.
		assertSamePixels(crop, BitmapFactory.decodeFile(file("lockscreen-bg-img").getPath()));
		assertEquals("bg", String.join(",", callbacks));
	}

	@Test
	public void cropperHomeSetsSystemWallpaperBothDoesBoth() throws Exception {
		FullScreenBrownActivity cropper = cropper().get();
		click(cropper, R.id.btnSet, R.id.btnSetHome);
		Bitmap crop = ((BitmapDrawable) ((ImageView) cropper.findViewById(R.id.imgDisplay)).getDrawable()).getBitmap();
		WallpaperManager manager = WallpaperManager.getInstance(app);
		// Home sets the crop as the system wallpaper and writes no lock file.
		assertSamePixels(crop, shadowOf(manager).getBitmap(WallpaperManager.FLAG_SYSTEM));
		assertFalse(file("lockscreen-bg-img").exists());

		click(cropper().get(), R.id.btnSet, R.id.btnSetBoth);
		// Both makes the lock file match the system wallpaper.
		assertSamePixels(shadowOf(manager).getBitmap(WallpaperManager.FLAG_SYSTEM), BitmapFactory.decodeFile(file("lockscreen-bg-img").getPath()));
	}

	@Test
	public void styleTapWritesAndPreviewsTmpFilesOkSavesThemAndCallsBack() throws Exception {
		registerCallback();
		StyleActivity style = Robolectric.buildActivity(StyleActivity.class).setup().get();
		settle();
		GridView grid = (GridView) style.findViewById(R.id.grid_view);
		// The style grid offers 34 styles. Tapping the second writes the tmp- files from
		// lockscreen_02 and its highlighted variant and previews them.
		assertEquals(34, grid.getAdapter().getCount());
		click(grid.getChildAt(1));
		assertSamePixels(decode(R.drawable.lockscreen_02), BitmapFactory.decodeFile(file("tmp-cropped-img0").getPath()));
		assertSamePixels(decode(R.drawable.lockscreen_02_1), BitmapFactory.decodeFile(file("tmp-cropped-img-h-0").getPath()));
		Canvas canvas = new Canvas();
		style.findViewById(R.id.photo_pattern).draw(canvas);
		String preview = ShadowCanvas.visualize(canvas);
		// the sample pattern's five cells show the highlighted image, the other four the normal one
		assertEquals(4, preview.split("pattern/tmp-cropped-img0 at").length - 1);
		assertEquals(5, preview.split("pattern/tmp-cropped-img-h-0 at").length - 1);

		click(style, R.id.btn_ok);
		// OK copies each tmp- file byte for byte to the name the pattern view loads, calls
		// onOkButtonClick and finishes.
		assertArrayEquals(Files.readAllBytes(file("tmp-cropped-img0").toPath()), Files.readAllBytes(file("cropped-img0").toPath()));
		assertArrayEquals(Files.readAllBytes(file("tmp-cropped-img-h-0").toPath()), Files.readAllBytes(file("cropped-img-h-0").toPath()));
		assertEquals("ok", String.join(",", callbacks));
		assertTrue(style.isFinishing());
	}

	@Test
	public void styleOkBeforeAnyTapKeepsSavedStyleAndCallsBack() throws Exception {
		registerCallback();
		StyleActivity earlier = Robolectric.buildActivity(StyleActivity.class).setup().get();
		settle();
		click(((GridView) earlier.findViewById(R.id.grid_view)).getChildAt(1));
		// Backing out leaves the earlier activity's tmp- files behind.
		earlier.onBackPressed();
		StyleActivity style = Robolectric.buildActivity(StyleActivity.class).setup().get();
		// The saved image is written as one known byte after the new activity starts, so any later
		// copy over it would show.
		Files.write(file("cropped-img0").toPath(), new byte[] {7});
		click(style, R.id.btn_ok);
		// OK without a tap keeps the saved image and does not promote the leftover tmp- files, but
		// it still calls back.
		assertArrayEquals(new byte[] {7}, Files.readAllBytes(file("cropped-img0").toPath()));
		assertFalse(file("cropped-img-h-0").exists());
		assertEquals("ok", String.join(",", callbacks));
	}

	@Test
	public void decodingSamplesByPowersOfTwoTowardTheSize() throws Exception {
		String path = writePhoto(400, 300).getPath();
		// For a 400 by 300 photo, the sample size doubles while both sides stay at least the
		// requested size. For 40 by 30, a sample of 8 gives width 50, and 16 would give 25. For 60
		// by 100, 2 gives height 150, and 4 would give 75. For width 201, 2 would give 200, so no
		// sampling happens.
		assertEquals(50, WallpaperAdapter.decodeFile(path, 40, 30).getWidth());
		assertEquals(200, WallpaperAdapter.decodeFile(path, 60, 100).getWidth());
		assertEquals(400, WallpaperAdapter.decodeFile(path, 201, 10).getWidth());
		// A missing file gives null rather than an exception.
		assertNull(WallpaperAdapter.decodeFile(path + "-missing", 10, 10));
		WallpaperAdapter.decodeFile(path, 40, 30);
		// No open descriptor of this process may still point at the photo, which shows the decode
		// has closed its stream.
		for (File fd : new File("/proc/self/fd").listFiles()) {
			assertNotEquals(new File(path).getCanonicalPath(), fd.getCanonicalPath());
		}
		// Pins the width of the sampled resource decode for a 100 by 200 request.
		assertEquals(135, Utils.decodeSampledBitmapFromResource(app.getResources(), R.drawable.wallpaper5, 100, 200).getWidth());
	}

	@Test
	public void pickedFileUriGivesItsPath() {
		// Uri.fromFile encodes the space, and the path returned has it decoded again.
		assertEquals("/sdcard/DCIM/a b.jpg", FileUtils.getPath(Uri.fromFile(new File("/sdcard/DCIM/a b.jpg")), app));
	}

	/** Runs the gallery and opens the viewer as its cell at position does. */
	private ActivityController<FullScreenViewActivity> viewer(int position) {
		WallpaperActivity gallery = Robolectric.buildActivity(WallpaperActivity.class).setup().get();
		settle();
		click(((GridView) gallery.findViewById(R.id.grid_view)).getChildAt(position));
		Intent open = shadowOf(gallery).getNextStartedActivity();
		return Robolectric.buildActivity(FullScreenViewActivity.class, open).setup();
	}

	/** Starts the cropper on a 300x200 photo of one colour, as the gallery does. */
	private ActivityController<FullScreenBrownActivity> cropper() throws Exception {
		Intent intent = new Intent(app, FullScreenBrownActivity.class).putExtra("pdfPath", writePhoto(300, 200).getPath());
		ActivityController<FullScreenBrownActivity> cropper = Robolectric.buildActivity(FullScreenBrownActivity.class, intent).setup();
		// Settling lets the cropper load the photo in the background before the caller uses the
		// cropper.
		settle();
		return cropper;
	}

	private File writePhoto(int width, int height) throws Exception {
		Bitmap photo = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		// The photo has one colour throughout, so any crop's centre shows it; each call overwrites
		// the same cache file.
		photo.eraseColor(0xff00897b);
		File file = new File(app.getCacheDir(), "photo.png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			photo.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}

	private void registerCallback() {
		// Records ok or bg in callbacks, in the order the calls arrive.
		CallbackService.getInstance().addCallback(CallbackService.STYLE_CB, new IButton() {
			@Override
			public void onOkButtonClick(Object from) {
				callbacks.add("ok");
			}

			@Override
			public void onApplyLockscreenbg(Object from) {
				callbacks.add("bg");
			}
		});
	}

	private void click(Activity activity, int... ids) {
		// Each click settles before the next, so a later id sees the layout an earlier one
		// produced, as with btnSet followed by btnCancel.
		for (int id : ids) {
			click(activity.findViewById(id));
		}
	}

	private void click(View view) {
		view.performClick();
		settle();
	}

	private void settle() {
		// Background tasks run first and the main looper second, so the results they post back to
		// the main thread are applied.
		background.runAll();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private File file(String name) {
		return new File(app.getFilesDir(), "pattern/" + name);
	}

	private Bitmap decode(int resId) {
		return BitmapFactory.decodeResource(app.getResources(), resId);
	}

	private static void assertSamePixels(Bitmap expected, Bitmap actual) {
		// Compares the width and then every pixel in row order; a difference in height shows up as
		// unequal array lengths.
		int[] want = new int[expected.getWidth() * expected.getHeight()];
		int[] got = new int[actual.getWidth() * actual.getHeight()];
		expected.getPixels(want, 0, expected.getWidth(), 0, 0, expected.getWidth(), expected.getHeight());
		actual.getPixels(got, 0, actual.getWidth(), 0, 0, actual.getWidth(), actual.getHeight());
		assertEquals(expected.getWidth(), actual.getWidth());
		assertArrayEquals(want, got);
	}
}
