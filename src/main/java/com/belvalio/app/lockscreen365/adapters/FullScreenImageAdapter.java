package com.belvalio.app.lockscreen365.adapters;

import android.app.Activity;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * One full screen page per wallpaper. The count comes from keys, the images from bitmaps, so
 * both lists must be the same length and in the same order.
 */
public class FullScreenImageAdapter extends PagerAdapter {

	private Activity _activity;
	private ArrayList<Integer> keys;
	private List<Bitmap> bitmaps;

	public FullScreenImageAdapter(Activity activity, ArrayList<Integer> keys,
			List<Bitmap> bitmaps) {
		this._activity = activity;
		this.keys = keys;
		this.bitmaps = bitmaps;
	}

	@Override
	public int getCount() {
		return keys.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImageView imageView = new ImageView(_activity);
		// Cropped to fill the page, as the wallpaper fills the screen.
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		imageView.setImageBitmap(bitmaps.get(position));
		container.addView(imageView);
		return imageView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
