package com.belvalio.app.lockscreen365;

import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.zenvatra.app.screenlockphoto.R;
import com.belvalio.corelib.tmtlockerlib.LockPatternView;
import com.belvalio.corelib.tmtlockerlib.Point;

import java.util.List;

/**
 * Demo screen that wires both pattern views in practice mode; onCreate leaves only the photo
 * pattern view visible.
 */
public class MainActivity extends ActionBarActivity {
	
	private LockPatternView patternView = null;
	private com.belvalio.corelib.tmtlockerlib.photopattern.LockPatternView photoPatternView = null;
	
	Handler mHandler = new Handler();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		
		setupPatternView();
		setupPhotoPatternView();
		
		// Both views are set up with listeners, so showing the plain one again needs only a
		// visibility swap.
		patternView.setVisibility(View.GONE);
		photoPatternView.setVisibility(View.VISIBLE);
	}
	
	private void setupPatternView(){
		patternView = (LockPatternView) findViewById(R.id.pattern);
		patternView.setPracticeMode(true);
		patternView.setTactileFeedbackEnabled(true);
		patternView.setOnPatternListener(new LockPatternView.OnPatternListener() {
			
			@Override
			public void onPatternStart() {
				
			}
			
			@Override
			public void onPatternCleared() {
				
			}
			
			@Override
			public void onPatternCellAdded(List<Point> pattern) {
			}
			
			@Override
			public void onPatternDetected(List<Point> pattern) {
				// Vibrates for every detected pattern, since practice mode has no stored pattern
				// to check against.
				Vibrator v = (Vibrator) getSystemService(VIBRATOR_SERVICE);
				v.vibrate(300);
				
				// The drawn result stays on screen for one second, then is cleared only if the
				// view is still showing it.
				mHandler.postDelayed(new Runnable() {

					@Override
					public void run() {
						if(patternView.IsDisplayPracticeResult()){
							patternView.resetPractice();
							patternView.invalidate();
						}
						
					}
				}, 1000);
			}
		});
	}
	
	private void setupPhotoPatternView(){
		photoPatternView = (com.belvalio.corelib.tmtlockerlib.photopattern.LockPatternView) findViewById(R.id.photo_pattern);
		photoPatternView.setPracticeMode(true);
		photoPatternView.setTactileFeedbackEnabled(true);
		photoPatternView.setOnPatternListener(new com.belvalio.corelib.tmtlockerlib.photopattern.LockPatternView.OnPatternListener() {
			
			@Override
			public void onPatternStart() {
				
			}
			
			@Override
			public void onPatternDetected(List<Point> pattern) {
				Vibrator v = (Vibrator) getSystemService(VIBRATOR_SERVICE);
				v.vibrate(300);
				
				mHandler.postDelayed(new Runnable() {

					@Override
					public void run() {
						if(photoPatternView.IsDisplayPracticeResult()){
							photoPatternView.resetPractice();
							photoPatternView.invalidate();
						}
						
					}
				}, 1000);
				
			}
			
			@Override
			public void onPatternCleared() {
				
			}
			
			@Override
			public void onPatternCellAdded(List<Point> pattern) {
				
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		int id = item.getItemId();
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
