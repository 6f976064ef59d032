/*
 * Keeps a background service alive with a repeating elapsed-realtime alarm that sends it a start
 * intent every 10 seconds, and when the screen turns off it asks LockService to show the lock
 * screen if the preference allows it. The static helpers start, stop, restart and toggle work only
 * by arming or cancelling that alarm or by sending intents, and onStartCommand acts on each
 * intent's action. The first start, or a null intent, runs init once, guarded by mExplicitStarted.
 * Stopping goes through doStopSelf and restarting through doRestartSelf, and each sets a flag that
 * onDestroy reads to decide whether to re-arm the alarm or broadcast the stopped event.
 */
package com.belvalio.app.lockscreen365.receiver;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.SystemClock;
import android.util.Log;

import com.belvalio.corelib.pref.AppPref;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppLockService extends Service {
	
	public static final int NOTIFICATION_ID = 11259186;
	
	/**
	 * Category and actions of the started and stopped broadcasts, sent from init and onDestroy.
	 */
	public static final String CATEGORY_STATE_EVENTS = "com.aesoft.locker.intent.category.service_start_stop_event";
	public static final String BROADCAST_SERVICE_STARTED = "com.aesoft.locker.intent.action.service_started";
	public static final String BROADCAST_SERVICE_STOPPED = "com.aesoft.locker.intent.action.service_stopped";
	
	private static final int REQUEST_CODE = 1193135;
	private static final String TAG = "AppLockService";
	/**
	 * Action carried by the alarm's intent, which onStartCommand handles the same way as a null
	 * intent.
	 */
	private static final String ACTION_START = "com.aesoft.locker.intent.action.start_lock_service";
	private static final String ACTION_RESTART = "com.aesoft.locker.intent.action.restart_lock_service";
	private static final String ACTION_STOP = "com.aesoft.locker.intent.action.stop_lock_service";
	
	/**
	 * When true, a restart goes ahead even if this instance was never initialised.
	 */
	private static final String EXTRA_FORCE_RESTART = "com.aesoft.locker.intent.extra.force_restart";

	/**
	 * Built once per process by getRunIntent, so startAlarm and stopAlarm hand AlarmManager the
	 * same PendingIntent and cancel matches what was set.
	 */
	private static PendingIntent running_intent;

	private Handler mHandler;
	private BroadcastReceiver mScreenReceiver;
	private ActivityManager mActivityManager;

	/**
	 * Set once init succeeds, so later alarm ticks do not run init again and register a second
	 * receiver.
	 */
	private boolean mExplicitStarted;
	private Map<String, Boolean> mLockedPackages;
	private Map<String, Runnable> mUnlockMap;

	private boolean mRelockScreenOff;
	private boolean mShowNotification;
	private long mShortExitMillis;

	/**
	 * Read and reset in onDestroy: mAllowDestroy is set by doStopSelf and mAllowRestart by
	 * doRestartSelf.
	 */
	private boolean mAllowDestroy;
	private boolean mAllowRestart;
	
	List<ActivityManager.RunningTaskInfo> mTestList = new ArrayList<ActivityManager.RunningTaskInfo>();

	@Override
	public IBinder onBind(Intent intent) {
		// Each bind returns a new binder whose getInstance hands back this service object
		// directly, so it only serves callers in the same process.
		return new LocalBinder();
	}
	
	public class LocalBinder extends Binder{
		public AppLockService getInstance(){
			return AppLockService.this;
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		Log.d(TAG, "onCreate");
		
		// Preferences are created here because ScreenReceiver reads isEnableLockScreen.
		AppPref.getInstance().createAppPref(this);
	}

	private boolean init() {
		Log.d(TAG, "init");
		
		mHandler = new Handler();
		mActivityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		mUnlockMap = new HashMap<String, Runnable>();
		mLockedPackages = new HashMap<String, Boolean>();
		
		mScreenReceiver = new ScreenReceiver();
		final IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_SCREEN_ON);
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		filter.addAction(Intent.ACTION_BOOT_COMPLETED);
		// Screen on and off broadcasts reach only receivers registered at runtime, so this
		// registration is what drives locking.
		registerReceiver(mScreenReceiver, filter);
		
		startAlarm(this);

		final Intent intent = new Intent(BROADCAST_SERVICE_STARTED);
		intent.addCategory(CATEGORY_STATE_EVENTS);
		sendBroadcast(intent);
		return true;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// For example, the first ACTION_START from the alarm finds mExplicitStarted false, runs
		// init and sets the flag, and later ticks fall through and just return START_STICKY.
		int result = START_STICKY;

		if (intent != null
				&& !ACTION_START.equals(intent.getAction())) {
			if (ACTION_RESTART.equals(intent.getAction())) {
				// A plain restart of an instance that was never initialised stops it instead.
				if (!mExplicitStarted
						&& !intent.getBooleanExtra(EXTRA_FORCE_RESTART,
								false)) {
					doStopSelf();
				} else {
					doRestartSelf();
				}
			} else if (ACTION_STOP.equals(intent.getAction())) {
				doStopSelf();
			}
		} else if (!mExplicitStarted) {
			if (!init()) {
				doStopSelf();
				result = START_NOT_STICKY;
			} else {
				mExplicitStarted = true;
			}
		}
		return result;
	}

	private void showLocker(String packageName) {
		Intent intent = new Intent(this, AppLockService.class);
		startService(intent);
	}
	
	private void showLockScreen(boolean isShow){
		Intent intent = new Intent(this, LockService.class);
		if(isShow)
			intent.setAction(LockService.ACTION_SHOW);
		else		
			intent.setAction(LockService.ACTION_HIDE);
		// Nothing is sent to LockService while IS_SHOW is true, whether the request is to show or
		// to hide.
		if(!LockService.IS_SHOW)
			startService(intent);
	}



	/**
	 * Only arms the alarm, and because the first trigger time is now, the service starts almost at
	 * once.
	 */
	public static void start(Context context) {
			startAlarm(context);
	}

	/**
	 * Returns the new state: true if it was just started, false if it was just stopped.
	 */
	public static boolean toggle(Context context) {
		if (isRunning(context)) {
			stop(context);
			return false;
		} else {
			start(context);
			return true;
		}
	}

	/**
	 * True if any running service has this class's name.
	 */
	public static boolean isRunning(Context context) {
		ActivityManager manager = (ActivityManager) context
				.getSystemService(ACTIVITY_SERVICE);
		for (ActivityManager.RunningServiceInfo service : manager
				.getRunningServices(Integer.MAX_VALUE)) {
			if (AppLockService.class.getName().equals(
					service.service.getClassName())) {
				return true;
			}
		}
		return false;
	}

	private static void startAlarm(Context context) {
		AlarmManager am = (AlarmManager) context
				.getSystemService(ALARM_SERVICE);
		PendingIntent pi = getRunIntent(context);
		
		// 10 seconds. ELAPSED_REALTIME alarms do not wake the device, so while it sleeps a tick is
		// delivered at the next wake.
		final long interval = 10000;
		final long startTime = SystemClock.elapsedRealtime();
		
		am.setRepeating(AlarmManager.ELAPSED_REALTIME, startTime,
				interval, pi);
	}

	private static PendingIntent getRunIntent(Context context) {
		if (running_intent == null) {
			Intent intent = new Intent(context, AppLockService.class);
			intent.setAction(ACTION_START);
			running_intent = PendingIntent.getService(context, REQUEST_CODE,
					intent, 0);
		}
		return running_intent;
	}

	private static void stopAlarm(Context context) {
		AlarmManager am = (AlarmManager) context
				.getSystemService(ALARM_SERVICE);
		am.cancel(getRunIntent(context));
	}

	/**
	 * The alarm is cancelled first so it cannot start the service again. The ACTION_STOP intent
	 * then reaches onStartCommand, which calls doStopSelf.
	 */
	public static void stop(Context context) {
		stopAlarm(context);
		Intent intent = new Intent(context, AppLockService.class);
		intent.setAction(ACTION_STOP);
		context.startService(intent);
	}

	public static void restart(Context context) {
		Intent intent = new Intent(context, AppLockService.class);
		intent.setAction(ACTION_RESTART);
		context.startService(intent);
	}

	/**
	 * The extra makes onStartCommand restart even when mExplicitStarted is false.
	 */
	public static void forceRestart(Context context) {
		Intent intent = new Intent(context, AppLockService.class);
		intent.setAction(ACTION_RESTART);
		intent.putExtra(EXTRA_FORCE_RESTART, true);
		context.startService(intent);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		Log.d(TAG, "onDestroy: (mAllowRestart=" + mAllowRestart + ")");

		// The receiver is null if init never ran.
		if (mScreenReceiver != null) {
			unregisterReceiver(mScreenReceiver);
		}

		if (mShowNotification) {
			stopForeground(true);
		}

		// The restart re-arms the alarm, and the next instance starts with mExplicitStarted false,
		// so it runs init again.
		if (mAllowRestart) {
			start(this);
			mAllowRestart = false;
		} else {
			// Only intent broadcast when the service is not restarted.
			Log.i(TAG, "onDestroy (mAllowDestroy=" + mAllowDestroy + ")");
			// A destroy not requested through doStopSelf, such as one made by the system, re-arms
			// the alarm instead of broadcasting the stop.
			if (!mAllowDestroy) {
				Log.d(TAG, "Destroy not allowed, restarting service");
				start(this);
			} else {
				final Intent intent = new Intent(BROADCAST_SERVICE_STOPPED);
				intent.addCategory(CATEGORY_STATE_EVENTS);
				sendBroadcast(intent);
			}
			mAllowDestroy = false;
		}
	}

	private void doStopSelf() {
		// The alarm is cancelled before stopSelf so a pending tick cannot start the service again.
		stopAlarm(this);
		mAllowDestroy = true;
		stopForeground(true);
		stopSelf();
	}

	private void doRestartSelf() {
		Log.d(TAG, "Setting allowrestart to true");
		mAllowRestart = true;
		stopSelf();
	}

	private final class ScreenReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			// The alarm runs only while the screen is on. Screen off cancels it and shows the lock
			// screen when enabled, and screen on arms it again.
			if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
				Log.i(TAG, "Screen ON");
				startAlarm(AppLockService.this);
			} else if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
				Log.i(TAG, "Screen OFF");
				stopAlarm(AppLockService.this);

				if(AppPref.getInstance().isEnableLockScreen()){
					showLockScreen(true);
				}
			}
			else if (intent.getAction().equals(
							Intent.ACTION_BOOT_COMPLETED)) {
			}
		}
	}

	private class RelockRunnable implements Runnable {
		private final String mPackageName;
		public RelockRunnable(String packageName) {
			mPackageName = packageName;
		}

		@Override
		public void run() {
		}
	}
}
