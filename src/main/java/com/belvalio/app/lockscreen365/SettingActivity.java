package com.belvalio.app.lockscreen365;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.screenoff.ScreenOffActivity;
import android.screenoff.ScreenOffAdminReceiver;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.zenvatra.app.screenlockphoto.R;
import com.belvalio.app.lockscreen365.font.CustomText;
import com.belvalio.corelib.ads.TMTAdLib;
import com.belvalio.corelib.pref.AppPref;

/**
 * Settings screen. Each checkbox writes its AppPref value on click, and the status bar
 * notification and device admin follow their boxes.
 */
public class SettingActivity extends Activity implements View.OnClickListener {
	
	/**
	 * notify and cancel must use the same ID, or unchecking leaves the pinned notification in
	 * place.
	 */
	private static final int NOTIFICATION_ID = 2711;
	
	ImageView imgBack;
	
	CheckBox cbShowStatus;
	CheckBox cbAutoStartup;
	CheckBox cbVibrate;
	CheckBox cbEnableLockscreen;
	CheckBox cbScreenOff;
	RelativeLayout btnRateapp;
	RelativeLayout btnMoreapp;
	CustomText versionTxt = null;
	
	TMTAdLib adLib = null;
	
	/**
	 * Must equal the value checked in onActivityResult.
	 */
	private static final int ACTIVATION_REQUEST = 47;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		
		setupAdLib();
		
		imgBack = (ImageView) findViewById(R.id.ic_app);
		btnRateapp = (RelativeLayout) findViewById(R.id.btnRateapp);
		btnMoreapp = (RelativeLayout) findViewById(R.id.btnMoreapp);
		
		versionTxt = (CustomText) findViewById(R.id.version_txt);
		
		cbShowStatus = (CheckBox) findViewById(R.id.cb_status_bar);
		cbAutoStartup = (CheckBox) findViewById(R.id.cb_auto_startup);
		cbVibrate = (CheckBox) findViewById(R.id.cb_vibrate);
		cbEnableLockscreen = (CheckBox) findViewById(R.id.cb_enable_lockscreen);
		cbScreenOff = (CheckBox) findViewById(R.id.cb_enable_screenoff);
		
		cbShowStatus.setOnClickListener(this);
		cbAutoStartup.setOnClickListener(this);
		cbVibrate.setOnClickListener(this);
		cbEnableLockscreen.setOnClickListener(this);
		cbScreenOff.setOnClickListener(this);
		
		AppPref.getInstance().createAppPref(this);
		cbShowStatus.setChecked(AppPref.getInstance().isShowInStatusBar());
		cbAutoStartup.setChecked(AppPref.getInstance().isAutoStartup());
		cbVibrate.setChecked(AppPref.getInstance().isVibrate());
		cbEnableLockscreen.setChecked(AppPref.getInstance().isEnableLockScreen());
		cbScreenOff.setChecked(AppPref.getInstance().isScreenOff());
		
		// Brings the notification in line with the stored preference each time the screen opens,
		// posting or cancelling it.
		if(cbShowStatus.isChecked()){
			pinAppOnStatusBar();
		} else {
			NotificationManager mNotifyMgr = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
			mNotifyMgr.cancel(NOTIFICATION_ID);
		}
		
		imgBack.setOnClickListener(this);
		
		btnRateapp.setOnClickListener(this);
		btnMoreapp.setOnClickListener(this);
		
		try {
			String vTxt = getResources().getString(R.string.version_txt);
			PackageInfo pInfo = getPackageManager().getPackageInfo(this.getPackageName(), 0);
			// Builds "<label> <versionName>", e.g. "Version" and "1.2" give "Version 1.2". If the
			// lookup throws, the layout's text stays.
			versionTxt.setText(String.format("%s %s", vTxt, pInfo.versionName));
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.ic_app:
			finish();
			break;
			
		case R.id.cb_status_bar:
			if(v instanceof CheckBox){
				AppPref.getInstance().setShowInStatusBar(((CheckBox) v).isChecked());
				
				if(((CheckBox) v).isChecked()){
					pinAppOnStatusBar();
				} else {
					NotificationManager mNotifyMgr = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
					mNotifyMgr.cancel(NOTIFICATION_ID);
				}
			}
			
			break;
		case R.id.cb_auto_startup:
			if(v instanceof CheckBox){
				AppPref.getInstance().setAutoStartup(((CheckBox) v).isChecked());
			}
			break;
		case R.id.cb_enable_lockscreen:
			if(v instanceof CheckBox){
				// Enabling requires a saved pattern. Without one the box is forced off and the
				// preference is not written.
				if(AppPref.getInstance().getPattern() != null){
					AppPref.getInstance().enableLockScreen(((CheckBox) v).isChecked());
				} else {
					((CheckBox) v).setChecked(false);
					Toast.makeText(this, getResources().getString(R.string.txt_set_password_first), Toast.LENGTH_SHORT).show();
				}
			}
			break;
		case R.id.cb_enable_screenoff:
			// Unchecking removes the admin and clears the preference right away. Checking sets
			// nothing here; the result arrives in onActivityResult.
			if(!cbScreenOff.isChecked()){
				// Turning screen-off off: drop the device admin
				DevicePolicyManager policyManager = (DevicePolicyManager) getSystemService(DEVICE_POLICY_SERVICE);
				ComponentName adminReceiver = new ComponentName(this, ScreenOffAdminReceiver.class);
				policyManager.removeActiveAdmin(adminReceiver);
				AppPref.getInstance().setScreenOff(false);
			} else {
				requestDeviceAdmin();
			}
			break;
			
		case R.id.cb_vibrate:
			if(v instanceof CheckBox){
				AppPref.getInstance().setVibrate(((CheckBox) v).isChecked());
			}
			break;
			
		case R.id.btnRateapp:
			try {
				// rateApp(true) is recorded only if startActivity returns without throwing. If no
				// app handles market: links, the exception is swallowed and nothing is stored.
				Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName()));
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(i);
				AppPref.getInstance().rateApp(true);
			} catch (Exception e) {
			}
			break;
		case R.id.btnMoreapp:
			try {
				Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("http://moreapps.example/"));
				startActivity(i);
			} catch (Exception e) {
			}
			break;
		default:
			break;
		}
		
	}
	
	private void requestDeviceAdmin(){
		// The admin request screen is launched only when turnScreenOff(this) returns false.
		if(!ScreenOffActivity.turnScreenOff(this)){
	        // Launch the activity to have the user enable our admin.
	        Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
	        ComponentName deviceAdminComponentName = new ComponentName(this, ScreenOffAdminReceiver.class);
	        intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, deviceAdminComponentName);
	        intent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION,
	                "You must enable device administration for certain features of the app to function.");
	        startActivityForResult(intent, ACTIVATION_REQUEST);
	    }
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);
	    if (requestCode == ACTIVATION_REQUEST) {
	        Log.i("admin", "resultCode: " + resultCode);

	        DevicePolicyManager policyManager = (DevicePolicyManager) getSystemService(DEVICE_POLICY_SERVICE);
	        ComponentName adminReceiver = new ComponentName(this, ScreenOffAdminReceiver.class);
	        // The outcome is read from isAdminActive and resultCode is only logged. Re-syncing the
	        // box unchecks it when the user declines.
	        boolean admin = policyManager.isAdminActive(adminReceiver);
	        if (admin) {
	        	// The shortcut is added only after the admin is confirmed active.
	        	creatShortcutIcon();
	        	AppPref.getInstance().setScreenOff(true);
	        } else {
	        	AppPref.getInstance().setScreenOff(false);
	        }
	        
	        cbScreenOff.setChecked(AppPref.getInstance().isScreenOff());
	    }
	}
	
	private void pinAppOnStatusBar(){
		Intent it = new Intent(getApplicationContext(), HomeActivity.class);
        // Fixed request code with FLAG_UPDATE_CURRENT, so repeated pins reuse one PendingIntent
        // instead of adding new ones.
        PendingIntent contentIntent = PendingIntent.getActivity(getApplicationContext(), 62, it, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(getApplicationContext())
        .setSmallIcon(com.belvalio.corelib.tmtadlib.R.drawable.ic_launcher);
        
    	mBuilder.setContentText(getString(com.edmodo.cropper.R.string.app_name));
    	mBuilder.setContentTitle(getString(R.string.notification_message));
        
        // Ongoing and not auto-cancelled, so it stays until cancelled with NOTIFICATION_ID.
        mBuilder.setAutoCancel(false).setOngoing(true).setContentIntent(contentIntent);

        NotificationManager mNotifyMgr = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        mNotifyMgr.notify(NOTIFICATION_ID, mBuilder.build());
	}
	
	/**
	 * Adds a home screen shortcut through the launcher's INSTALL_SHORTCUT broadcast; launchers
	 * that do not listen for it ignore it.
	 */
	private void creatShortcutIcon(){
		Intent shortcutIntent = new Intent(getApplicationContext(), ScreenOffActivity.class);  
		// NEW_TASK is needed because the launcher starts the shortcut from outside any task of
		// this app.
		shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		Intent addIntent = new Intent();  
		addIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);  
		addIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, "Screen Off");  
		addIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,  
		                Intent.ShortcutIconResource.fromContext(getApplicationContext(), R.drawable.ic_launcher_off));  
		addIntent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");  
		getApplicationContext().sendBroadcast(addIntent);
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
		adLib.showInterstitialAd();
		super.onBackPressed();
	}

}
