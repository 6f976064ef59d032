/*
 * Lets the user pick a lock-screen style from a grid of built-in image pairs and saves the choice.
 * Tapping a tile decodes its normal and highlighted drawables, writes both to temporary files
 * under the app's pattern folder and shows them in the pattern preview. OK copies those temporary
 * files to their permanent names, notifies the callback registered under the style key and closes
 * the screen. The back icon closes without copying, and any temporary previews left from an
 * earlier visit are deleted on creation, so only a tile chosen during the current visit can be
 * saved.
 */
package com.belvalio.app.lockscreen365;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.zenvatra.app.screenlockphoto.R;
import com.belvalio.app.lockscreen365.adapters.StyleAdapter;
import com.belvalio.app.lockscreen365.cb.CallbackService;
import com.belvalio.app.lockscreen365.cb.IButton;
import com.belvalio.corelib.ads.TMTAdLib;
import com.belvalio.corelib.tmtlockerlib.photopattern.SetPatternView;
import com.belvalio.corelib.utils.FileUtils;
import com.belvalio.corelib.utils.ILog;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class StyleActivity extends Activity implements OnClickListener {
	ImageView imgBack;
	GridView gridView;
	StyleAdapter adapter;
	List<Integer> list;
	/**
	 * Parallel to list: entry i is the highlighted variant of tile i, so both lists must keep the
	 * same length and order.
	 */
	List<Integer> highlightedList = new ArrayList<Integer>();
	ImageButton okBtn = null;
	/**
	 * Preview that receives the two temporary file paths each time a tile is tapped.
	 */
	SetPatternView photoPatternView = null;

	/**
	 * Shared with the adapter as the click handler for tile images; views of any other type are
	 * ignored.
	 */
	private OnClickListener styleClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v instanceof ImageView) {
				// The grid position is used as an index into both parallel lists. For example,
				// tapping the third tile gives pos 2, which selects lockscreen_03 and
				// lockscreen_03_1.
				int pos = gridView.getPositionForView(v);
				int resId = list.get(pos);
				int resIdHighlighted = highlightedList.get(pos);
				Bitmap bmap = BitmapFactory.decodeResource(getResources(),
						resId);
				Bitmap bmap2 = BitmapFactory.decodeResource(getResources(),
						resIdHighlighted);
				updatePhotoPatternView(bmap, bmap2);
			}
		}
	};
	/**
	 * Created in setupAdLib during onCreate and used again in onBackPressed.
	 */
	TMTAdLib adLib=null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_style);
		// Runs before the views are looked up, so the ad helper exists by the time the user can
		// press back.
		setupAdLib();
		imgBack = (ImageView) findViewById(R.id.ic_app);
		gridView = (GridView) findViewById(R.id.grid_view);

		photoPatternView = (SetPatternView) findViewById(R.id.photo_pattern);
		okBtn = (ImageButton) findViewById(R.id.btn_ok);
		imgBack.setOnClickListener(this);
		okBtn.setOnClickListener(this);

		// Previews left by an earlier visit that ended without OK are not this visit's choice.
		new File(getFilesDir() + "/pattern/", "tmp-cropped-img0").delete();
		new File(getFilesDir() + "/pattern/", "tmp-cropped-img-h-0").delete();

		list = new ArrayList<Integer>();
		// The adapter is built over the still-empty list, so parseImg must call
		// notifyDataSetChanged after filling it.
		adapter = new StyleAdapter(this, list, styleClickListener);
		gridView.setAdapter(adapter);

		parseImg();
		setLockscreenBackground();
	}

	/**
	 * Fills both lists in the same order, 34 entries each, so each index pairs a style with its
	 * highlighted form. Adding a style means adding it to both lists at the same position.
	 */
	private void parseImg() {
		 list.add(R.drawable.lockscreen_01);
		 list.add(R.drawable.lockscreen_02);
		 list.add(R.drawable.lockscreen_03);
		 list.add(R.drawable.lockscreen_04);
		 list.add(R.drawable.lockscreen_05);
		 list.add(R.drawable.lockscreen_06);
		 list.add(R.drawable.lockscreen_07);
		 list.add(R.drawable.lockscreen_08);
		 list.add(R.drawable.lockscreen3_18);
		 list.add(R.drawable.lockscreen3_20);
		 list.add(R.drawable.lockscreen3_22);
		 list.add(R.drawable.lockscreen3_24);
		 list.add(R.drawable.lockscreen3_26);
		 list.add(R.drawable.lockscreen3_28);
		 list.add(R.drawable.lockscreen3_30);
		 list.add(R.drawable.lockscreen3_32);
		 list.add(R.drawable.lockscreen3_34);
		 list.add(R.drawable.lockscreen3_36);
		 list.add(R.drawable.lockscreen3_38);
		 list.add(R.drawable.lockscreen3_40);
		 list.add(R.drawable.lockscreen3_42);
		 list.add(R.drawable.lockscreen3_44);
		 list.add(R.drawable.lockscreen3_46);
		 list.add(R.drawable.lockscreen3_48);
		 list.add(R.drawable.lockscreen3_50);
		 list.add(R.drawable.lockscreen3_52);
		 list.add(R.drawable.lockscreen3_54);
		 list.add(R.drawable.lockscreen3_56);
		 list.add(R.drawable.lockscreen3_58);
		 list.add(R.drawable.lockscreen3_60);
		 list.add(R.drawable.lockscreen3_62);
		 list.add(R.drawable.lockscreen3_64);
		 list.add(R.drawable.lockscreen3_66);
		 list.add(R.drawable.lockscreen3_68);
		 highlightedList.add(R.drawable.lockscreen_01_1);
		 highlightedList.add(R.drawable.lockscreen_02_1);
		 highlightedList.add(R.drawable.lockscreen_03_1);
		 highlightedList.add(R.drawable.lockscreen_04_1);
		 highlightedList.add(R.drawable.lockscreen_05_1);
		 highlightedList.add(R.drawable.lockscreen_06_1);
		 highlightedList.add(R.drawable.lockscreen_07_1);
		 highlightedList.add(R.drawable.lockscreen_08_1);
		 highlightedList.add(R.drawable.lockscreen3_18_1);
		 highlightedList.add(R.drawable.lockscreen3_20_1);
		 highlightedList.add(R.drawable.lockscreen3_22_1);
		 highlightedList.add(R.drawable.lockscreen3_24_1);
		 highlightedList.add(R.drawable.lockscreen3_26_1);
		 highlightedList.add(R.drawable.lockscreen3_28_1);
		 highlightedList.add(R.drawable.lockscreen3_30_1);
		 highlightedList.add(R.drawable.lockscreen3_32_1);
		 highlightedList.add(R.drawable.lockscreen3_34_1);
		 highlightedList.add(R.drawable.lockscreen3_36_1);
		 highlightedList.add(R.drawable.lockscreen3_38_1);
		 highlightedList.add(R.drawable.lockscreen3_40_1);
		 highlightedList.add(R.drawable.lockscreen3_42_1);
		 highlightedList.add(R.drawable.lockscreen3_44_1);
		 highlightedList.add(R.drawable.lockscreen3_46_1);
		 highlightedList.add(R.drawable.lockscreen3_48_1);
		 highlightedList.add(R.drawable.lockscreen3_50_1);
		 highlightedList.add(R.drawable.lockscreen3_52_1);
		 highlightedList.add(R.drawable.lockscreen3_54_1);
		 highlightedList.add(R.drawable.lockscreen3_56_1);
		 highlightedList.add(R.drawable.lockscreen3_58_1);
		 highlightedList.add(R.drawable.lockscreen3_60_1);
		 highlightedList.add(R.drawable.lockscreen3_62_1);
		 highlightedList.add(R.drawable.lockscreen3_64_1);
		 highlightedList.add(R.drawable.lockscreen3_66_1);
		 highlightedList.add(R.drawable.lockscreen3_68_1);
		adapter.notifyDataSetChanged();
	}

	/**
	 * Saves the chosen pair under fixed temporary names, so each tap overwrites the previous
	 * preview instead of adding files. A write failure is only printed, and in that case the
	 * preview is not updated.
	 */
	private void updatePhotoPatternView(Bitmap bmap, Bitmap bmap2) {
		// create a file
		File f = null;
		File parent = new File(getFilesDir() + "/pattern/");
		if (!parent.exists()) {
			// Only the pattern folder itself is created; the app files directory above it already
			// exists.
			parent.mkdir();
		}
		try {
			f = new File(getFilesDir() + "/pattern/", "tmp-cropped-img0");
			File f2 = new File(getFilesDir() + "/pattern/",
					"tmp-cropped-img-h-0");
			FileUtils.writeBitmapToFile(bmap, f);
			FileUtils.writeBitmapToFile(bmap2, f2);
			// The preview is updated only after both files are written, so it never points at a
			// half-saved pair.
			photoPatternView.setImageURI(f.getPath(), f2.getPath());
			ILog.d("path: " + f.getPath());

		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ic_app:
			finish();
			break;
		// Turns the current preview into the saved style by copying the temporary pair to the
		// permanent names.
		case R.id.btn_ok:
			// copy image to save folder
			File src1 = new File(getFilesDir() + "/pattern/", "tmp-cropped-img0");
			File src2 = new File(getFilesDir() + "/pattern/",
					"tmp-cropped-img-h-0");
			File dst1 = new File(getFilesDir() + "/pattern/", "cropped-img0");
			File dst2 = new File(getFilesDir() + "/pattern/", "cropped-img-h-0");
			FileUtils.copyFile(src1.getPath(), dst1.getPath());
			FileUtils.copyFile(src2.getPath(), dst2.getPath());

			// The callback is looked up at click time, so whatever is registered under the style
			// key when OK is pressed is the one that gets notified.
			Object objCb = CallbackService.getInstance().getCallback(
					CallbackService.STYLE_CB);
			if (objCb != null && objCb instanceof IButton) {
				((IButton) objCb).onOkButtonClick(this);
			}
			// Finishing after the callback lets it run while this activity is still alive.
			finish();
			break;

		default:
			break;
		}

	}

	// ========================== Using to show background view
	private void setLockscreenBackground() {
		// Shows the saved lock-screen background behind the grid when that file exists. Without
		// the file, the preview view is left as it is, and any error is only printed.
		try {
			ImageView img = (ImageView) findViewById(R.id.img_bg_preview);
			File f = new File(getFilesDir() + "/pattern/",
					"lockscreen-bg-img");
			if (f.exists()) {
				Drawable background = new BitmapDrawable(getResources(),
						f.getAbsolutePath());
				if (background != null)
					img.setImageDrawable(background);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}
	
	/**
	 * Configures the ad helper, starts loading an interstitial and then starts the library.
	 * Loading this early gives the interstitial time to be ready when back is pressed.
	 */
	private void setupAdLib()
	{
		adLib=new TMTAdLib(this);
		adLib.setEnableAdmob(true);
		adLib.setAdmobBannerID("YOUR_ADMOB_BANNER_ID");
		adLib.setAdmobIntersitialID("YOUR_ADMOB_INTERSTITIAL_ID");
		adLib.setStartappPublisherID("YOUR_STARTAPP_PUBLISHER_ID");
		adLib.setStartappAppID("YOUR_STARTAPP_APP_ID");
		adLib.loadAdmobInterstitial();
		adLib.startTMTAdsLib();
	}
	
	@Override
	public void onBackPressed()
    {
        // The interstitial is requested first, and the default back handling then finishes the
        // activity.
        adLib.showInterstitialAd();
        super.onBackPressed();
    }
}
