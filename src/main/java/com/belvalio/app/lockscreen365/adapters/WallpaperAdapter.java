package com.belvalio.app.lockscreen365.adapters;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.belvalio.app.lockscreen365.FullScreenViewActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Grid adapter for wallpapers. getCount() uses _imageIds, but getView() uses bmpList, so both
 * lists must be the same length and in the same order.
 */
public class WallpaperAdapter extends BaseAdapter {

    private Activity _activity;
    private ArrayList<Integer> _imageIds = new ArrayList<Integer>();
    private int imageWidth;
    private int imageHeight;
    private List<Bitmap> bmpList = new ArrayList<Bitmap>();

    // constructor
    public WallpaperAdapter(Activity activity, ArrayList<Integer> imageIds,
                            int imageWidth) {
        this._activity = activity;
        this._imageIds = imageIds;
        this.imageWidth = imageWidth;
    }

    public WallpaperAdapter(Activity activity, ArrayList<Integer> imageIds,
                            int imageWidth, List<Bitmap> bmpList) {
        this._activity = activity;
        this._imageIds = imageIds;
        this.imageWidth = imageWidth;
        // The cell height is 1.5 times the width. For example, a width of 200 gives a height of
        // 300.
        this.imageHeight = imageWidth * 3 / 2;
        this.bmpList = bmpList;
    }

    @Override
    public int getCount() {
        return this._imageIds.size();
    }

    @Override
    public Object getItem(int position) {
        return this._imageIds.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressWarnings("deprecation")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView imageView;
        if (convertView == null) {
            imageView = new ImageView(_activity);
        } else {
            imageView = (ImageView) convertView;
        }

        // bmpList must hold a bitmap for every position below getCount(), or get() throws
        // IndexOutOfBoundsException.
        Bitmap image = bmpList.get(position);

        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setLayoutParams(new AbsListView.LayoutParams(imageWidth, imageHeight));
        imageView.setImageBitmap(image);


        // Every call attaches this position's listener, so a repeated or recycled view never
        // keeps none or another position's.
        imageView.setOnClickListener(new OnImageClickListener(position));

        return imageView;
    }

    /** Decodes the file, downsampling by powers of two while the image stays at least twice the required size **/
    public static Bitmap decodeFile(String filePath, int width, int height)
    {
        Bitmap bitmap = null;
        try {
            File f = new File(filePath);
            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inJustDecodeBounds = true;
            //Decode with inJustDecodeBounds=true to check dimensions
            FileInputStream in = new FileInputStream(f);
            try {
                BitmapFactory.decodeStream(in, null, o);
            } finally {
                in.close();
            }

            int scale = sampleSize(o, width, height);

            //Decode with inSampleSize
            BitmapFactory.Options o2 = new BitmapFactory.Options();
            // The decoder treats inSampleSize as a power of two, which this loop always produces.
            o2.inSampleSize = scale;

            // A fresh stream is needed because the bounds pass already consumed the first one.
            in = new FileInputStream(f);
            try {
                bitmap = BitmapFactory.decodeStream(in, null, o2);
            } finally {
                in.close();
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }

        // Returns null if the file is missing or cannot be decoded.
        return bitmap;
    }

    /** Power-of-two inSampleSize for bounds already decoded into o, toward the required size **/
    public static int sampleSize(BitmapFactory.Options o, int reqWidth, int reqHeight)
    {
        int scale = 1;
        // Halves while both dimensions stay at least twice the target. Example: a 4000x3000
        // image with a 1000x750 target gives scale 4, which decodes to about 1000x750.
        while (o.outWidth / scale / 2 >= reqWidth && o.outHeight / scale / 2 >= reqHeight)
            scale *= 2;
        return scale;
    }

    /**
     * Opens the full screen view for the clicked image position.
     */
    class OnImageClickListener implements View.OnClickListener {

        // position of the clicked image
        int _postion;

        // constructor
        public OnImageClickListener(int position) {
            this._postion = position;
        }

        @Override
        public void onClick(View v) {
            // on selecting grid view image
            // launch full screen activity
            Intent i = new Intent(_activity, FullScreenViewActivity.class);
            // The extra holds the grid position, not a file path.
            i.putExtra("position", _postion);
            _activity.startActivity(i);
        }

    }

}
