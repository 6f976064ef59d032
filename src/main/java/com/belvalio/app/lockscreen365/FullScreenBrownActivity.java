/*
 * Shows an image file, whose path comes in the "pdfPath" extra, in a crop view whose frame is
 * fixed to the width-to-height ratio from FileUtils.getDimension. It then applies the crop as
 * wallpaper, lock-screen background or both. The Set button copies the crop into mBitmap and swaps
 * the crop view for a preview, and both apply methods read mBitmap, so Set has to come before any
 * apply button. The lock path writes the bitmap to lockscreen-bg-img in the pattern folder, the
 * file HomeActivity reads, and then tells the listener registered under STYLE_CB to reload.
 */
package com.belvalio.app.lockscreen365;

import android.app.Activity;
import android.app.ProgressDialog;
import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.zenvatra.app.screenlockphoto.R;
import com.edmodo.cropper.CropImageView;
import com.belvalio.app.lockscreen365.cb.CallbackService;
import com.belvalio.app.lockscreen365.cb.IButton;
import com.belvalio.app.lockscreen365.common.TouchImageView;
import com.belvalio.corelib.utils.FileUtils;
import com.belvalio.corelib.utils.ILog;

import java.io.File;
import java.io.IOException;

public class FullScreenBrownActivity extends Activity implements
		View.OnClickListener {

	/**
	 * This is only the starting value of the two ratio fields; onCreate replaces both before they
	 * are used.
	 */
	private static final int DEFAULT_ASPECT_RATIO_VALUES = 10;
	private static final String ASPECT_RATIO_X = "ASPECT_RATIO_X";
	private static final String ASPECT_RATIO_Y = "ASPECT_RATIO_Y";
	private int mAspectRatioX = DEFAULT_ASPECT_RATIO_VALUES;
	private int mAspectRatioY = DEFAULT_ASPECT_RATIO_VALUES;
	private CropImageView cropImageView;
	private Button btnClose;
	private Button btnSet;
	private Button btnCancel;
	private Button btnSetLock;
	private Button btnSetHome;
	private Button btnSetBoth;
	private LinearLayout layout_option;
	private RelativeLayout layout_setbg;
	TouchImageView imgDisplay;
	Intent intent;
	Bitmap croppedBitmap;
	private Bitmap mBitmap = null;
	ProgressDialog pDialog;

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved under these keys so that a recreated activity gets the ratio back.
        outState.putInt(ASPECT_RATIO_X, mAspectRatioX);
        outState.putInt(ASPECT_RATIO_Y, mAspectRatioY);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // This runs after onCreate, so it overwrites the values onCreate put in the fields, and
        // only the fields; the crop view keeps the ratio it was given in onCreate.
        mAspectRatioX = savedInstanceState.getInt(ASPECT_RATIO_X);
        mAspectRatioY = savedInstanceState.getInt(ASPECT_RATIO_Y);
    }
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fullscreen_brown);
		
		intent = getIntent();

		cropImageView = (CropImageView) findViewById(R.id.CropImageView);
		// The width and height are used as the frame ratio, so 1080 and 1920 give a 9:16 frame,
		// and the fixed ratio stops the user from changing its shape.
		Point point = FileUtils.getDimension(this);
		mAspectRatioX = point.x;
		mAspectRatioY = point.y;
		cropImageView.setAspectRatio(mAspectRatioX, mAspectRatioY);
		cropImageView.setFixedAspectRatio(true);
		
		imgDisplay = (TouchImageView) findViewById(R.id.imgDisplay);
		btnClose = (Button) findViewById(R.id.btnClose);
		btnCancel = (Button) findViewById(R.id.btnCancel);
		btnSet = (Button) findViewById(R.id.btnSet);
		btnSetLock = (Button) findViewById(R.id.btnSetLock);
		btnSetHome = (Button) findViewById(R.id.btnSetHome);
		btnSetBoth = (Button) findViewById(R.id.btnSetBoth);
		layout_option = (LinearLayout) findViewById(R.id.layout_option);
		layout_setbg = (RelativeLayout) findViewById(R.id.layout_set_bg);

		// ARGB_8888 keeps full colour and alpha, at four bytes per pixel.
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;
		Bitmap bitmap = BitmapFactory.decodeFile(
				intent.getStringExtra("pdfPath"), options);

		cropImageView.setImageBitmap(bitmap);

		btnClose.setOnClickListener(this);
		btnCancel.setOnClickListener(this);
		btnSet.setOnClickListener(this);
		btnSetLock.setOnClickListener(this);
		btnSetHome.setOnClickListener(this);
		btnSetBoth.setOnClickListener(this);
		layout_setbg.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnClose:
			finish();
			break;
		case R.id.btnSet:
			layout_option.setVisibility(View.GONE);
			layout_setbg.setVisibility(View.VISIBLE);

			// mBitmap is set only here, so until Set is pressed it stays null for both apply
			// methods.
			croppedBitmap = cropImageView.getCroppedImage();
			imgDisplay.setImageBitmap(croppedBitmap);
			mBitmap = croppedBitmap;
			cropImageView.setVisibility(View.GONE);
			imgDisplay.setVisibility(View.VISIBLE);
			break;
		// Tapping the preview overlay works like Cancel: it brings the option bar back, while the
		// crop view stays hidden and the cropped preview stays shown.
		case R.id.layout_set_bg:
			layout_option.setVisibility(View.VISIBLE);
			layout_setbg.setVisibility(View.GONE);
			break;
		case R.id.btnSetLock:
			applyLockscreenBg();
			finish();
			break;
		case R.id.btnSetHome:
			applyHomeScreenBg();
			finish();
			break;
		case R.id.btnSetBoth:
			// The home wallpaper is set first and synchronously, but the lock path only starts a
			// task, and finish follows at once.
			applyHomeScreenBg();
			applyLockscreenBg();
			finish();
			break;
		case R.id.btnCancel:
			layout_option.setVisibility(View.VISIBLE);
			layout_setbg.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		// Set-lock and set-both finish while the lock background task still runs; its dialog
		// goes with this window, and the later dismiss in onPostExecute does nothing.
		if (pDialog != null) {
			pDialog.dismiss();
		}
		super.onDestroy();
	}

	private void applyHomeScreenBg() {
		try {
			WallpaperManager manager = WallpaperManager.getInstance(this);
			// Applies the cropped bitmap as the system wallpaper. A failed write is only printed,
			// and the activity still finishes.
			manager.setBitmap(mBitmap);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	AsyncTask<Void, Void, Void> lockscreenTask;

	private void applyLockscreenBg() {

		// A new task is created on each call, and the field keeps only the latest one.
		lockscreenTask = new AsyncTask<Void, Void, Void>() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				pDialog = new ProgressDialog(FullScreenBrownActivity.this);
				pDialog.setMessage("Please wait..");
				pDialog.show();
			}

			@Override
			protected Void doInBackground(Void... params) {
				// The file write and the callback are posted back to the main thread, where
				// HomeActivity's listener changes its views. doInBackground returns at once, so
				// onPostExecute can run before the posted work is done.
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						try {
							Bitmap bmap = mBitmap;
							if (bmap != null) {
								{
									File bgFolder = new File(getFilesDir()
											+ "/pattern/");
									if (!bgFolder.exists()) {
										// mkdir creates only the last folder, which is enough
										// because the app's files directory already exists.
										bgFolder.mkdir();
									}
									File bgFile = new File(getFilesDir()
											+ "/pattern/",
											"lockscreen-bg-img");
									FileUtils.writeBitmapToFile(bmap, bgFile);
								}
								ILog.d("write file background DONE");

								// callback to interactive existing activity
								Object objCb = CallbackService.getInstance()
										.getCallback(CallbackService.STYLE_CB);
								// The source passed to the listener is this Runnable, not the
								// activity.
								if (objCb != null && objCb instanceof IButton) {
									((IButton) objCb)
											.onApplyLockscreenbg(this);
								}

							}
						} catch (Exception ex) {
							ex.printStackTrace();
						}

					}
				});
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				pDialog.dismiss();
			}
		};

		lockscreenTask.execute();

	}

}
