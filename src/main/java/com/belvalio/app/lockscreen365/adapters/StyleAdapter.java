package com.belvalio.app.lockscreen365.adapters;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.belvalio.app.lockscreen365.common.Utils;

import java.util.List;

/**
 * Grid adapter for lock screen styles: one image cell per drawable resource id, each carrying the
 * given click listener. The list is read live, so callers may fill it and then call
 * notifyDataSetChanged.
 */
public class StyleAdapter extends BaseAdapter {

	/**
	 * Cell height in dp. Images are decoded sampled toward this size.
	 */
	private static final float CELL_HEIGHT_DP = 80.0F;

	private Context context;
	private List<Integer> drawables;
	private View.OnClickListener listener;
	private int cellHeight;

	public StyleAdapter(Context context, List<Integer> drawables,
			View.OnClickListener listener) {
		this.context = context;
		this.drawables = drawables;
		this.listener = listener;
		this.cellHeight = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, CELL_HEIGHT_DP, context
						.getResources().getDisplayMetrics());
	}

	@Override
	public int getCount() {
		return drawables.size();
	}

	@Override
	public Object getItem(int position) {
		return drawables.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageView;
		if (convertView == null) {
			imageView = new ImageView(context);
			imageView.setLayoutParams(new AbsListView.LayoutParams(
					AbsListView.LayoutParams.MATCH_PARENT, cellHeight));
			imageView.setOnClickListener(listener);
		} else {
			imageView = (ImageView) convertView;
		}
		imageView.setImageBitmap(Utils.decodeSampledBitmapFromResource(
				context.getResources(), drawables.get(position), cellHeight,
				cellHeight));
		return imageView;
	}
}
