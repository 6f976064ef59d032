package com.belvalio.app.lockscreen365.common;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.belvalio.app.lockscreen365.adapters.WallpaperAdapter;
import com.belvalio.corelib.utils.FileUtils;

/**
 * Screen width and sampled bitmap decoding for the wallpaper grid and the lock service.
 */
public class Utils {

	private Context context;

	public Utils(Context context) {
		this.context = context;
	}

	/**
	 * Returns the screen width in pixels.
	 */
	public int getScreenWidth() {
		return FileUtils.getDimension(context).x;
	}

	/**
	 * Decodes the drawable resource sampled toward width x height, with the same power-of-two
	 * rule as WallpaperAdapter.decodeFile. Returns null if it cannot be decoded.
	 */
	public static Bitmap decodeSampledBitmapFromResource(Resources res,
			int resId, int width, int height) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(res, resId, options);

		options.inSampleSize = WallpaperAdapter.sampleSize(options, width,
				height);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeResource(res, resId, options);
	}

	/**
	 * Decodes the image file sampled toward width x height. Returns null if the file is missing
	 * or cannot be decoded.
	 */
	public static Bitmap decodeSampledBitmapFromResource(String path,
			int width, int height) {
		return WallpaperAdapter.decodeFile(path, width, height);
	}
}
