/*
 * Shows a grid of six built-in wallpapers and lets the user open another image from the system
 * picker. The wallpaper bitmaps are decoded once, in the background, at about screen size, and
 * stored in a process-wide singleton. Later visits reuse them from there without decoding again. A
 * picked image's path is resolved and handed to a full-screen viewer activity.
 */
package com.belvalio.app.lockscreen365;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.zenvatra.app.screenlockphoto.R;
import com.belvalio.app.lockscreen365.adapters.WallpaperAdapter;
import com.belvalio.app.lockscreen365.common.AppConstant;
import com.belvalio.app.lockscreen365.common.Utils;
import com.belvalio.app.lockscreen365.data.WallpaperSingleton;
import com.belvalio.corelib.ads.TMTAdLib;
import com.belvalio.corelib.utils.FileUtils;
import com.belvalio.corelib.utils.ILog;

import java.util.ArrayList;
import java.util.List;

public class WallpaperActivity extends Activity implements OnClickListener{
	ImageView imgBack;
	ImageView imgAddnew;
	 private WallpaperAdapter adapter;
	    private GridView gridView;
	    private Utils utils;
	    /**
	     * Computed in InitilizeGridLayout and passed to the adapter, so it must be set before any
	     * adapter is built.
	     */
	    private int columnWidth;
	    /**
	     * Holds drawable resource IDs. Index i here matches bitmap i in bmpList.
	     */
	    private ArrayList<Integer> imageIds = new ArrayList<Integer>();
	    /**
	     * Replaced by the singleton's list when the cache already holds bitmaps, so both then
	     * refer to the same list.
	     */
	    private List<Bitmap> bmpList=new ArrayList<>();
	    private ProgressBar progressBar;
	    
	@Override
	   protected void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        setContentView(R.layout.activity_wallpaper);
	        setupAdLib();
	        imgBack=(ImageView)findViewById(R.id.ic_app);
	        imgAddnew=(ImageView)findViewById(R.id.img_addnew);
	        progressBar = (ProgressBar) findViewById(R.id.progressBar);
	        imgBack.setOnClickListener(this);
	        imgAddnew.setOnClickListener(this);
	        gridView = (GridView) findViewById(R.id.grid_view);
	        utils = new Utils(this);
	        
	        // Initilizing Grid View
	        InitilizeGridLayout();	
	        	// These IDs are decoded in this order, which keeps bitmap i matched to ID i for
	        	// the adapter.
	        	imageIds.add(R.drawable.wallpaper5);
				imageIds.add(R.drawable.wallpaper37);
				imageIds.add(R.drawable.wallpaper22);
				imageIds.add(R.drawable.wallpaper40);
				imageIds.add(R.drawable.wallpaper29);
				imageIds.add(R.drawable.wallpaper39);
				
			
			// A non-empty cache means an earlier visit already decoded the bitmaps, so the grid is
			// filled at once without a loading spinner.
			List<Bitmap> tmpList =WallpaperSingleton.getInstance().getBmpList();
			if(tmpList.size()>0)
			{
				progressBar.setVisibility(View.GONE);
				bmpList=tmpList;
				  // Gridview adapter
			   
			   adapter = new WallpaperAdapter(WallpaperActivity.this, imageIds,
			                    columnWidth, bmpList);
			   
			    // setting grid view adapter
			   
			    gridView.setAdapter(adapter);
			}
			else
			{
			        // An AsyncTask instance can run only once, and a new one is created with each
			        // activity instance.
			        asyncTask.execute();
				
			}
	    }
	
	 /**
	  * Decodes every wallpaper off the main thread, then builds the adapter on the main thread in
	  * onPostExecute.
	  */
	 AsyncTask<Void, Void, Void> asyncTask = new AsyncTask<Void, Void, Void>() {

	        @Override
	        protected void onPreExecute() {
	            progressBar.setVisibility(View.VISIBLE);
	            super.onPreExecute();
	        }

	        @Override
	        protected Void doInBackground(Void... params) {
	        	// Clearing first keeps the list from holding bitmaps from an earlier decode.
	        	bmpList.clear();
	        	 WindowManager wm = (WindowManager) WallpaperActivity.this
	     				.getSystemService(Context.WINDOW_SERVICE);
	     		Display display = wm.getDefaultDisplay();
	     		Point point = new Point();
	     		try {
	     			// On platforms that lack getSize, the older width and height getters give the
	     			// same screen size.
	     			display.getSize(point);
	     		} catch (NoSuchMethodError e) {
	     			point.x = display.getWidth();
	     			point.y = display.getHeight();
	     		}
	             for(Integer resId:imageIds)
	             {
	            	 // Each bitmap is sampled against the screen size to avoid decoding at full
	            	 // resolution.
	            	 Bitmap bmp=Utils.decodeSampledBitmapFromResource(WallpaperActivity.this.getResources(),
	            			 resId,  point.x, point.y);
	            	 bmpList.add(bmp);
	            	
	             }
	             // The bitmaps are cached here in the background, while the key list is stored
	             // later in onPostExecute.
	             WallpaperSingleton.getInstance().setBmpList(bmpList);
	             return null;
	            
	        }

	 
	        @Override
	        protected void onPostExecute(Void result) {
	        	
	            progressBar.setVisibility(View.GONE);
	            super.onPostExecute(result);
	            
	          
	            // Gridview adapter
			   
			   adapter = new WallpaperAdapter(WallpaperActivity.this, imageIds,
			                    columnWidth, bmpList);
			   
			    // setting grid view adapter
			   
			    gridView.setAdapter(adapter);
				
				WallpaperSingleton.getInstance().setKeyList(imageIds);
	           
	        }
	 
	    };
	    
	    
	    
	 @Override
	 protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	 	super.onActivityResult(requestCode, resultCode, data);
	 	// Request code 1 is the image picker started in onClick. A null intent means no image came
	 	// back.
	 	if(requestCode==1 && data!=null){
	 		ILog.d("onActivityResult", "onActivityResult");
	 		String imagePath = FileUtils.getPath(data.getData(), this);
	 		ILog.d("onActivityResult", imagePath);
	 		// The resolved path travels to the viewer as the "pdfPath" extra.
	 		Intent  it =new Intent(this, FullScreenBrownActivity.class);
	 		it.putExtra("pdfPath", imagePath);
	 		startActivity(it);
	 	}
	 }
	 

	    /**
	     * Sets up a fixed-column grid where the padding in dp also serves as the spacing between
	     * cells.
	     */
	    private void InitilizeGridLayout() {
	        Resources r = getResources();
	        float padding = TypedValue.applyDimension(
	                TypedValue.COMPLEX_UNIT_DIP, AppConstant.GRID_PADDING,
	                r.getDisplayMetrics());

	        // Four padding widths are subtracted from the screen width before dividing by the
	        // column count. For example, a 1080 px screen with 24 px padding and 3 columns gives
	        // (1080 - 96) / 3 = 328 px.
	        columnWidth = (int) ((utils.getScreenWidth() - (4.0F * padding)) / AppConstant.NUM_OF_COLUMNS);

	        gridView.setNumColumns(AppConstant.NUM_OF_COLUMNS);
	        gridView.setColumnWidth(columnWidth);
	        gridView.setStretchMode(GridView.NO_STRETCH);
	        gridView.setPadding((int) padding, (int) padding, (int) padding,
	                (int) padding);
	        gridView.setHorizontalSpacing((int) padding);
	        gridView.setVerticalSpacing((int) padding);
	    }
	


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ic_app:
			finish();
		break;
		case R.id.img_addnew:
		{
			Intent intent = new Intent();  
	        intent.setType("image/*");  
	        intent.setAction(Intent.ACTION_GET_CONTENT);  
	        // Opens a chooser over apps that can return an image, with request code 1 to match
	        // onActivityResult.
	        startActivityForResult(Intent.createChooser(intent, "Select Picture"), 1);
		}
		break;
		default:
			break;
		}
	
	}
	
	TMTAdLib adLib=null;
	
	/**
	 * Same ad setup as on the style screen: configure, preload the interstitial, then start.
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
        // The interstitial is requested before the default back handling finishes the activity.
        adLib.showInterstitialAd();
        super.onBackPressed();
    }
	
   
}
