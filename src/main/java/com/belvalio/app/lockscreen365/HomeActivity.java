/*
 * Main screen: shows the time and date over the stored lock-screen background and opens the
 * wallpaper, style, password and settings screens. It registers itself under
 * CallbackService.STYLE_CB so that other screens can reach it. onApplyLockscreenbg reloads the
 * background from lockscreen-bg-img in the pattern folder, and onOkButtonClick reloads the pattern
 * view's cropped images and then shows an ad or a rating prompt. A time-tick receiver registered
 * in onCreate updates the clock until onDestroy unregisters it. Touching either text steps the
 * colour of both, and each colour is stored in AppPref, which onCreate reads back.
 */
package com.belvalio.app.lockscreen365;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvatra.app.screenlockphoto.R;
import com.belvalio.app.lockscreen365.cb.CallbackService;
import com.belvalio.app.lockscreen365.cb.IButton;
import com.belvalio.app.lockscreen365.receiver.AppLockService;
import com.belvalio.app.lockscreen365.utils.Utils;
import com.belvalio.corelib.ads.TMTAdLib;
import com.belvalio.corelib.pref.AppPref;
import com.belvalio.corelib.tmtlockerlib.photopattern.LockPatternView;
import com.belvalio.corelib.utils.FileUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;

/**
 * Activity clock (lock screen)
 */
public class HomeActivity extends Activity implements View.OnClickListener, IButton {

	ImageView ic_wallpaper;
	ImageView ic_style;
	ImageView ic_password;
	ImageView ic_setting;
	ImageView ic_gift;

	private LockPatternView photoPatternView = null;

	BroadcastReceiver _broadcastReceiver;
	Handler mHandler = new Handler();

	/**
	 * Current watch time
	 */
	private TextView timeTxt = null;

	/**
	 * Current date
	 */
	private TextView dateTxt = null;

	/**
	 * Simple date format
	 */
	private final SimpleDateFormat _sdfWatchTime = new SimpleDateFormat("HH:mm");
	private final SimpleDateFormat _sdfWatchDate = new SimpleDateFormat(
			"EEE, dd MMM");

	/**
	 * Six preset colours; after the last one, the touch listener picks one random colour before
	 * starting over.
	 */
	private static final int[] COLORS_HOLDER = { Color.WHITE, Color.BLACK,
			Color.BLUE, Color.RED, Color.GREEN, Color.GRAY };
	/**
	 * Index of the colour last shown; -1 marks that a random colour was shown, so the next touch
	 * goes back to index 0.
	 */
	private int _colorIndex = 0;
	private final Random rand = new Random();

	private View.OnTouchListener txtTouchListener = new View.OnTouchListener() {
		public boolean onTouch(View v, MotionEvent event) {
			_colorIndex++;
			int color;

			// Example: from GRAY at index 5, the next touch makes 6, equal to the length, so a
			// random RGB colour is shown and the index becomes -1; the touch after that makes 0
			// and shows WHITE.
			if (_colorIndex == COLORS_HOLDER.length) {
				_colorIndex = -1;
				int r = rand.nextInt(256);
				int g = rand.nextInt(256);
				int b = rand.nextInt(256);
				color = Color.rgb(r, g, b);
			} else {
				color = COLORS_HOLDER[_colorIndex];
			}

			AppPref.getInstance().setColorValue(color);
			dateTxt.setTextColor(color);
			timeTxt.setTextColor(color);
			// Returning false leaves the event unconsumed, so the view still gets it.
			return false;
		}
	};

	TMTAdLib adLib = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home);

		// AppPref is given this context before getColorValue is read below.
		AppPref.getInstance().createAppPref(this);
		// onOkButtonClick and the exit dialog both use adLib, so it is created here before either
		// can run.
		setupAdLib();

		ic_wallpaper = (ImageView) findViewById(R.id.ic_wallpaper);
		ic_style = (ImageView) findViewById(R.id.ic_style);
		ic_password = (ImageView) findViewById(R.id.ic_password);
		ic_setting = (ImageView) findViewById(R.id.ic_setting);
		ic_gift = (ImageView) findViewById(R.id.ic_gift);
		ic_wallpaper.setOnClickListener(this);
		ic_style.setOnClickListener(this);
		ic_password.setOnClickListener(this);
		ic_setting.setOnClickListener(this);
		ic_gift.setOnClickListener(this);

		// Registering here lets the crop and full-screen screens notify this activity after they
		// write a new lock-screen background.
		CallbackService.getInstance().addCallback(CallbackService.STYLE_CB, this);

		// date
		timeTxt = (TextView) findViewById(R.id.txt_time);
		dateTxt = (TextView) findViewById(R.id.txt_date);
		// The tick receiver refreshes both each minute.
		dateTxt.setText(_sdfWatchDate.format(new Date()));
		timeTxt.setText(_sdfWatchTime.format(new Date()));
		// set text color
		dateTxt.setOnTouchListener(txtTouchListener);
		timeTxt.setOnTouchListener(txtTouchListener);

		// Restores the colour chosen by an earlier touch.
		int color = AppPref.getInstance().getColorValue();
		dateTxt.setTextColor(color);
		timeTxt.setTextColor(color);

		startBroadcastReceiver();
		setupPhotoPatternView();

		// init lock service
		AppLockService.start(this);

		// Shows any background saved by an earlier run; nothing changes if the file does not exist
		// yet.
		setLockscreenBackground();

	}

	/**
	 * setup patternview
	 */
	private void setupPhotoPatternView() {
		photoPatternView = (LockPatternView) this
				.findViewById(R.id.photo_pattern);

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ic_setting:
			Intent setting = new Intent(this, SettingActivity.class);
			startActivity(setting);
			break;
		case R.id.ic_gift:
			try {
				Intent myIntent = new Intent(Intent.ACTION_VIEW,
						Uri.parse("http://www.site.example/"));
				startActivity(myIntent);
			} catch (Exception ex) {

			}
			break;
		case R.id.ic_wallpaper:
			Intent wallpaper = new Intent(this, WallpaperActivity.class);
			startActivity(wallpaper);
			break;
		case R.id.ic_style:
			Intent style = new Intent(this, StyleActivity.class);
			startActivity(style);
			break;
		case R.id.ic_password:
			Intent pass = new Intent(this, PasswordActivity.class);
			startActivity(pass);
			break;

		default:
			break;
		}
	}

	@Override
	public void onOkButtonClick(Object source) {
		if (photoPatternView != null) {
			// The pattern view is pointed at the two cropped image files in the same pattern
			// folder the background uses.
			File flCropped = new File(getFilesDir() + "/pattern/",
					"cropped-img0");
			File flCroppedh = new File(getFilesDir() + "/pattern/",
					"cropped-img-h-0");
			photoPatternView.setImageURI(flCropped.getPath(), flCroppedh.getPath());

		}
		// Users who have rated the app see an interstitial ad; everyone else is asked to rate
		// instead.
		if (AppPref.getInstance().isRatedApp()) {
			adLib.showInterstitialAd();
		} else {
			Utils.showApprate(this);
		}

	}

	@Override
	public void onApplyLockscreenbg(Object source) {
		setLockscreenBackground();
	}

	/**
	 * time tick
	 */
	public void startBroadcastReceiver() {
		_broadcastReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context ctx, Intent intent) {
				// The filter holds only ACTION_TIME_TICK, so this check passes on each delivery;
				// the tick comes once a minute, and only to receivers registered in code like this
				// one.
				if (intent.getAction().compareTo(Intent.ACTION_TIME_TICK) == 0) {
					// set time
					try {
						timeTxt.setText(_sdfWatchTime.format(new Date()));
						dateTxt.setText(_sdfWatchDate.format(new Date()));
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			}
		};

		registerReceiver(_broadcastReceiver, new IntentFilter(
				Intent.ACTION_TIME_TICK));
	}

	@Override
	public void onBackPressed() {
		Utils.showExitDialog(this, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				adLib.showInterstitialAd(false);
				// Calls the superclass directly because this class's own onBackPressed would open
				// the dialog again; the default then finishes the activity.
				HomeActivity.super.onBackPressed();
			}
		}, new DialogInterface.OnClickListener() {
			
			// Declining leaves the activity open.
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
	}

	public void stopBroadcastReceiver() {
		if (_broadcastReceiver != null) {
			// Unregisters the receiver that startBroadcastReceiver registered in onCreate.
			unregisterReceiver(_broadcastReceiver);
		}
	}

	/**
	 * Called when activity is destroy
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		stopBroadcastReceiver();
	}

	private void setLockscreenBackground() {
		try {
			ImageView imgBg = (ImageView) this
					.findViewById(R.id.img_bg_preview);
			File bgFile = new File(getFilesDir() + "/pattern/",
					"lockscreen-bg-img");
			if (bgFile.exists()) {
				// Decodes at the size from FileUtils.getDimension, the same values the crop screen
				// uses for its frame ratio.
				Point point = FileUtils.getDimension(this);

				Bitmap bmp = FileUtils.decodeSampledBitmapFromResource(
						bgFile.getAbsolutePath(), point.x, point.y);

				Drawable background = new BitmapDrawable(getResources(), bmp);
				if (background != null) {
					imgBg.setImageDrawable(background);
				}
			}
		} catch (Exception ex) {
			// Any failure while reading is only printed, and the view keeps its previous image.
			ex.printStackTrace();
		}

	}

	private void setupAdLib() {
		// The IDs are set before the interstitial is loaded and the library is started.
		adLib = new TMTAdLib(this);
		adLib.setEnableAdmob(true);
		adLib.setAdmobBannerID("YOUR_ADMOB_BANNER_ID");
		adLib.setAdmobIntersitialID("YOUR_ADMOB_INTERSTITIAL_ID");
		adLib.setStartappPublisherID("YOUR_STARTAPP_PUBLISHER_ID");
		adLib.setStartappAppID("YOUR_STARTAPP_APP_ID");
		adLib.loadAdmobInterstitial();
		adLib.startTMTAdsLib();
	}
}
