/*
 * Pages full screen through the wallpapers held by WallpaperSingleton and applies the one on
 * screen as wallpaper, lock-screen background or both. The key list holds resource ids, used both
 * by setResource and by decodeResource. currentIndex starts at the "position" extra and follows
 * each page change, so each apply reads the key of the visible page. The lock path decodes that
 * resource and writes it to lockscreen-bg-img in the pattern folder, which HomeActivity reads,
 * then tells the STYLE_CB listener to reload.
 */
package com.belvalio.app.lockscreen365;

import android.app.Activity;
import android.app.ProgressDialog;
import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.zenvatra.app.screenlockphoto.R;
import com.belvalio.app.lockscreen365.adapters.FullScreenImageAdapter;
import com.belvalio.app.lockscreen365.cb.CallbackService;
import com.belvalio.app.lockscreen365.cb.IButton;
import com.belvalio.app.lockscreen365.data.WallpaperSingleton;
import com.belvalio.corelib.utils.FileUtils;
import com.belvalio.corelib.utils.ILog;

import java.io.File;
import java.io.IOException;

public class FullScreenViewActivity extends Activity implements
		View.OnClickListener, ViewPager.OnPageChangeListener {

	private FullScreenImageAdapter adapter;
	private ViewPager viewPager;
	/**
	 * This is the index into the key list of the page on screen; it holds -1 only until onCreate
	 * reads the extra.
	 */
	private int currentIndex = -1;
	private Button btnClose;
	private Button btnSet;
	private Button btnCancel;
	private Button btnSetLock;
	private Button btnSetHome;
	private Button btnSetBoth;
	private LinearLayout layout_option;
	private RelativeLayout layout_setbg;
	ProgressDialog pDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fullscreen_view);
		viewPager = (ViewPager) findViewById(R.id.pager);

		btnClose = (Button) findViewById(R.id.btnClose);
		btnCancel = (Button) findViewById(R.id.btnCancel);
		btnSet = (Button) findViewById(R.id.btnSet);
		btnSetLock = (Button) findViewById(R.id.btnSetLock);
		btnSetHome = (Button) findViewById(R.id.btnSetHome);
		btnSetBoth = (Button) findViewById(R.id.btnSetBoth);
		layout_option = (LinearLayout) findViewById(R.id.layout_option);
		layout_setbg = (RelativeLayout) findViewById(R.id.layout_set_bg);

		Intent i = getIntent();
		int position = i.getIntExtra("position", 0);
		// Set directly because ViewPager does not call onPageSelected when the requested page is
		// already the current one, such as 0 on first load.
		currentIndex = position;

		// The adapter gets the same key list that both apply methods index with currentIndex.
		adapter = new FullScreenImageAdapter(FullScreenViewActivity.this,
				WallpaperSingleton.getInstance().getKeyList(),
				WallpaperSingleton.getInstance().getBmpList());
		viewPager.setAdapter(adapter);

		// The listener is attached before setCurrentItem, so a jump to a non-zero position is
		// reported as well, although currentIndex already holds it.
		viewPager.setOnPageChangeListener(this);
		viewPager.setCurrentItem(position);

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
		// Unlike on the crop screen, Set only shows the apply options; the image is taken from
		// currentIndex when an apply button is pressed.
		case R.id.btnSet:
			layout_option.setVisibility(View.GONE);
			layout_setbg.setVisibility(View.VISIBLE);
			break;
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
			// The home wallpaper is set synchronously first; the lock task is only started before
			// finish runs.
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
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		// Keeps currentIndex in step with swipes so that apply uses the image shown.
		currentIndex = position;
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
			// setResource applies the resource id without decoding it here.
			Integer key = WallpaperSingleton.getInstance().getKeyList()
					.get(currentIndex);
			WallpaperManager myWallpaperManager = WallpaperManager
					.getInstance(this);
			myWallpaperManager.setResource(key);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	AsyncTask<Void, Void, Void> lockscreenTask;

	private void applyLockscreenBg() {

		lockscreenTask = new AsyncTask<Void, Void, Void>() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				pDialog = new ProgressDialog(FullScreenViewActivity.this);
				pDialog.setMessage("Please wait..");
				pDialog.show();
			}

			@Override
			protected Void doInBackground(Void... params) {
				// Posted to the main thread like the crop screen's task, so doInBackground returns
				// at once and onPostExecute may run before the write is done.
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						try {

							Integer key = WallpaperSingleton.getInstance()
									.getKeyList().get(currentIndex);

							// Returns null if the id cannot be decoded; then nothing is written
							// and no listener is told.
							Bitmap bmap = BitmapFactory.decodeResource(
									getResources(), key);

							if (bmap != null) {
								{

									File bgFolder = new File(getFilesDir()
											+ "/pattern/");
									if (!bgFolder.exists()) {
										// Only the last folder has to be created, because the
										// files directory already exists.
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
								// The Runnable, not the activity, is passed as the source.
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
