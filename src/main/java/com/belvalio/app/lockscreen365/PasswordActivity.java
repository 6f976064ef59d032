package com.belvalio.app.lockscreen365;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvatra.app.screenlockphoto.R;
import com.belvalio.corelib.ads.TMTAdLib;
import com.belvalio.corelib.pref.AppPref;
import com.belvalio.corelib.tmtlockerlib.LockPatternUtils;
import com.belvalio.corelib.tmtlockerlib.Point;
import com.belvalio.corelib.tmtlockerlib.photopattern.LockPatternView;

import java.util.List;

/**
 * Pattern screen run as a small state machine: a stored pattern must be drawn first (UNLOCK), then
 * a new one is drawn (NEWLOCK) and drawn again (CONFIRMLOCK) before it is saved.
 */
public class PasswordActivity extends Activity implements View.OnClickListener {

	private LockPatternView photoPatternView = null;
	
	Handler mHandler = new Handler();
	List<Point> currentPattern = null;
	String patternString = null;
	
	private static final int STATE_UNLOCK = 0;
	private static final int STATE_NEWLOCK = 1;
	private static final int STATE_CONFIRMLOCK =  2;
	
	int state = STATE_UNLOCK;
	
	ImageView imgBack;
	ImageButton btnReset;
	ImageButton btnOk;
	TextView titleDraw;
	
	TMTAdLib adLib = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_password);
		
		// AppPref must be created before the getPattern and isVibrate reads below and in
		// setupPhotoPatternView.
		AppPref.getInstance().createAppPref(this);
		
		setupAdLib();
		
		imgBack = (ImageView) findViewById(R.id.ic_app);
		btnReset = (ImageButton) findViewById(R.id.btn_reset);
		btnOk = (ImageButton) findViewById(R.id.btn_ok);
		titleDraw = (TextView) findViewById(R.id.title_draw);
		
		btnOk.setEnabled(false);
		
		// With no stored pattern there is nothing to verify, so entry starts directly at choosing
		// a new pattern.
		String pattern = AppPref.getInstance().getPattern();
		if(pattern != null){
			state = STATE_UNLOCK;
		} else {
			state = STATE_NEWLOCK;
		}
		
		imgBack.setOnClickListener(this);
		btnReset.setOnClickListener(this);
		btnOk.setOnClickListener(this);
		
		translateTitleDrawByState();
		
		setupPhotoPatternView();
	}
	
	/**
	 * The title follows the stored pattern rather than state, which matches the initial state
	 * chosen in onCreate.
	 */
	private void translateTitleDrawByState(){
		String pattern = AppPref.getInstance().getPattern();
		if(pattern == null){
			titleDraw.setText(R.string.state_newlock);
		} else {
			titleDraw.setText(R.string.state_unlock);
		}
	}
	private void setupPhotoPatternView(){
		photoPatternView = (LockPatternView) findViewById(R.id.photo_pattern);
		photoPatternView.setPracticeMode(true);
		photoPatternView.setTactileFeedbackEnabled(AppPref.getInstance().isVibrate());
		photoPatternView.setOnPatternListener(new LockPatternView.OnPatternListener() {
			
			@Override
			public void onPatternStart() {
				
			}
			
			@Override
			public void onPatternDetected(List<Point> pattern) {
				String savedPattern = AppPref.getInstance().getPattern();
				currentPattern = pattern;
				// A correct old pattern moves on to choosing a new one. A wrong one only vibrates
				// and keeps the state, so retries are unlimited.
				if(state == STATE_UNLOCK){
					String temp = LockPatternUtils.patternToStringFromPoint(pattern);
					if(savedPattern.equals(temp)){
						state = STATE_NEWLOCK;
						titleDraw.setTextColor(Color.WHITE);
						titleDraw.setText(R.string.state_newlock);
						resetPatternView();
					} else {
						vibrate();
					}
				} else if(state == STATE_NEWLOCK){
					photoPatternView.setEdgeColor(LockPatternView.EDGE_CORRECT);
					
					// The new pattern is only held in currentPattern here; handleOkPatternView
					// turns it into patternString when OK is pressed.
					btnOk.setEnabled(true);
					Toast.makeText(PasswordActivity.this, R.string.toast_press_ok, Toast.LENGTH_SHORT).show();
				} else if(state == STATE_CONFIRMLOCK){
					photoPatternView.setEdgeColor(LockPatternView.EDGE_CORRECT);
					
					btnOk.setEnabled(true);
					
					// The second drawing is compared as a string with the one captured at OK. A
					// match saves it, turns the lock screen on and closes the screen.
					String confirmPattern = LockPatternUtils.patternToStringFromPoint(currentPattern);
					if(confirmPattern.equals(patternString)){
						// Confirmed: save the new pattern
						AppPref.getInstance().setPattern(confirmPattern);
						AppPref.getInstance().enableLockScreen(true);
						adLib.showInterstitialAd();
						finish();
					} else {
						titleDraw.setText("Pattern not match");
						titleDraw.setTextColor(Color.RED);
						vibrate();
						
						// After a mismatch, waits one second so the red message is seen, then
						// restarts at NEWLOCK with both patterns cleared and OK disabled.
						mHandler.postDelayed(new Runnable() {

							@Override
							public void run() {
								state = STATE_NEWLOCK;
								patternString = null;
								currentPattern = null;
								
								titleDraw.setTextColor(Color.WHITE);
								titleDraw.setText(R.string.state_newlock);
								resetPatternView();
								
								btnOk.setEnabled(false);
							}
						}, 1000);
					}
					
				}
				
			}
			
			@Override
			public void onPatternCleared() {
				
			}
			
			@Override
			public void onPatternCellAdded(List<Point> pattern) {
				
			}
		});
	}
	
	/**
	 * Marks the view as failed, vibrates only if the preference allows it, and clears the drawing
	 * after one second.
	 */
	private void vibrate(){
		photoPatternView.setEdgeColor(LockPatternView.EDGE_INCORRECT);
		if(AppPref.getInstance().isVibrate()){
			Vibrator v = (Vibrator) getSystemService(VIBRATOR_SERVICE);
			v.vibrate(300);
		}
		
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
	
	private void resetPatternView(){
		if(photoPatternView.IsDisplayPracticeResult()){
			photoPatternView.resetPractice();
			photoPatternView.invalidate();
		}
	}
	
	/**
	 * Only NEWLOCK advances. In CONFIRMLOCK, OK just clears the drawing and keeps the captured
	 * pattern.
	 */
	private void handleOkPatternView(){
		if(state == STATE_NEWLOCK){
			titleDraw.setText(R.string.state_confirmlock);
			
			patternString = LockPatternUtils.patternToStringFromPoint(currentPattern);
			state = STATE_CONFIRMLOCK;
		}
		
		resetPatternView();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.ic_app:
			finish();
			break;
			
		case R.id.btn_ok:
			// OK and reset do nothing while the old pattern is being verified.
			if(state != STATE_UNLOCK){
				titleDraw.setTextColor(Color.WHITE);
				handleOkPatternView();
			}
			
			break;
			
		case R.id.btn_reset:
			if(state != STATE_UNLOCK){
				state = STATE_NEWLOCK;
				patternString = null;
				currentPattern = null;
				
				titleDraw.setTextColor(Color.WHITE);
				titleDraw.setText(R.string.state_newlock);
				resetPatternView();
				
				btnOk.setEnabled(false);
			}
			break;
		default:
			break;
		}
		
	}
	
	private void setupAdLib(){
		adLib = new TMTAdLib(this);
		adLib.setEnableAdmob(true);
		adLib.setAdmobBannerID("YOUR_ADMOB_BANNER_ID");
		adLib.setAdmobIntersitialID("YOUR_ADMOB_INTERSTITIAL_ID");
		adLib.setStartappPublisherID("YOUR_STARTAPP_PUBLISHER_ID");
		adLib.setStartappAppID("YOUR_STARTAPP_APP_ID");
		
		adLib.loadAdmobInterstitial();
		adLib.startTMTAdsLib();
	}
	
	@Override
	public void onBackPressed() {
		// The interstitial is requested before the activity is finished.
		adLib.showInterstitialAd();
		super.onBackPressed();
	}
}
