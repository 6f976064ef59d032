/*
 * Runs a full-screen lock overlay from a started service. onStartCommand adds the overlay for any
 * action other than ACTION_HIDE and removes it on ACTION_HIDE; drawing a pattern that matches the
 * stored pattern string also removes it. onCreate measures the display and decodes the default
 * wallpaper before any overlay exists. showView then inflates the pager layout, sets its
 * background and sets up ads, adds it to the window manager, and wires the pager, a minute-tick
 * receiver and the pattern listener. Backgrounds and bitmaps are cached in fields and recycled in
 * freeBitmap when the overlay is removed; a ringing or off-hook call also removes it and stops the
 * service.
 */
package com.belvalio.app.lockscreen365.receiver;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.IBinder;
import android.os.Vibrator;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.zenvatra.app.screenlockphoto.R;
import com.romainpiel.shimmer.Shimmer;
import com.romainpiel.shimmer.ShimmerTextView;
import com.belvalio.app.lockscreen365.common.Utils;
import com.belvalio.app.lockscreen365.fragment.HorizontalPagerWithPageControl;
import com.belvalio.app.lockscreen365.pager.TabsPagerAdapter;
import com.belvalio.corelib.ads.TMTAdLib;
import com.belvalio.corelib.images.BlurBuilder;
import com.belvalio.corelib.pref.AppPref;
import com.belvalio.corelib.tmtlockerlib.LockPatternUtils;
import com.belvalio.corelib.tmtlockerlib.Point;
import com.belvalio.corelib.tmtlockerlib.photopattern.LockPatternView;
import com.belvalio.corelib.utils.ILog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Random;

public class LockService extends Service {
    private static final String TAG = LockService.class.getSimpleName();
    private static final String CLASSNAME = LockService.class.getName();

    /**
     * Each action string is the full class name plus a suffix. onStartCommand tests only
     * ACTION_HIDE, so ACTION_COMPARE, ACTION_CREATE and ACTION_SHOW all lead to showView.
     */
    public static final String ACTION_COMPARE = CLASSNAME + ".action.compare";
    public static final String ACTION_CREATE = CLASSNAME + ".action.create";
    public static final String ACTION_HIDE = CLASSNAME + ".action.hide";
    public static final String ACTION_SHOW = CLASSNAME + ".action.show";

    /**
     * Set true in onCreate and false in onDestroy, so this static flag follows the service's
     * lifetime, not whether the overlay view is attached; isShown tracks the view.
     */
    public static boolean IS_SHOW = false;

    // View
    private View mRootView;
    private WindowManager.LayoutParams mLayoutParams;
    private WindowManager mWindowManager;
    BroadcastReceiver _broadcastReceiver;
    private LockPatternView photoPatternView;
    private FragmentActivity mContext;

    private HorizontalPagerWithPageControl mPager;
    private TabsPagerAdapter mAdapter;
    private ViewPager viewPager;

    private enum ViewState {SHOWING, SHOWN, HIDING, HIDDEN}


    private AppLockService mAppLockService = null;
    private enum ServiceState {NOT_BOUND, BINDING, BOUND, UNBINDING}
    private ServiceState mServiceState = ServiceState.NOT_BOUND;

    /**
     * On connect the binder is cast to AppLockService.LocalBinder, its instance is kept, and the
     * state moves to BOUND; on disconnect the state only becomes UNBINDING and the instance is
     * left in place.
     */
    private final ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(final ComponentName cn, final IBinder binder) {
            AppLockService.LocalBinder b = (AppLockService.LocalBinder) binder;
            mAppLockService = b.getInstance();

            mServiceState = ServiceState.BOUND;
        }

        @Override
        public void onServiceDisconnected(final ComponentName cn) {
            mServiceState = ServiceState.UNBINDING;
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent is ignored entirely, so a restart with no intent shows nothing.
        if(intent != null) {
            if(ACTION_HIDE.equals(intent.getAction())) {
                if(isShown) {
                    Log.i(TAG, "ACTION_HIDE service now");

                    finish(true);
                }
            } else if (!isShown) {
                // Any action other than ACTION_HIDE inflates and adds a fresh root view, unless
                // one is already shown, and a null action counts as "other".
                showView();

                Log.i(TAG,"onStartCommand2222");
            }
        }

        // START_NOT_STICKY means that if the process is killed, the system does not recreate the
        // service until another start request arrives.
        return Service.START_NOT_STICKY;
    }

    Handler mHandler;

    public LockService() {
        // The Handler binds to the looper of the thread that constructs the service, which is the
        // main thread, and later runs the delayed pattern reset there.
        mHandler = new Handler();
    }

    /**
     * Guards against adding a second root view or removing one that is not attached; it is set at
     * the end of showView and cleared in finish.
     */
    private boolean isShown = false;
    View mOverlay = null;

    int screenWidth = 0;
    int screenHeight = 0;

    /**
     * When unlocked is false, the home screen is launched as a new task before the overlay is
     * hidden. Every call in this class passes true, so that branch is not reached from here.
     */
    private void finish(boolean unlocked) {
        if (!unlocked) {
            Intent i = new Intent(Intent.ACTION_MAIN);
            i.addCategory(Intent.CATEGORY_HOME);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(i);
        }

        hideView();

        isShown = false;
    }

    /**
     * Removes the overlay, unregisters the tick receiver and stops the service, which leads to
     * onDestroy. stopBroadcastReceiver nulls its field, so the second call from onDestroy does
     * nothing.
     */
    private void hideView() {
        freeBitmap();

        mWindowManager.removeView(mRootView);
        stopBroadcastReceiver();
        stopSelf();
    }

    private void freeBitmap() {
        // Each bitmap is recycled only if it is set and not already recycled, so repeated calls
        // from hideView and the call-state listener do not recycle twice. customBgBmp and
        // customBlurBmp are only set when the custom image file exists.
        if(wallpaper5Bmp != null && (!wallpaper5Bmp.isRecycled())) {
            wallpaper5Bmp.recycle();
        }

        if(customBgBmp != null && (!customBgBmp.isRecycled())) {
            customBgBmp.recycle();
        }

        if(customBlurBmp != null && (!customBlurBmp.isRecycled())) {
            customBlurBmp.recycle();
        }
    }

    private void showView() {
        // TYPE_PHONE places the window above ordinary apps. FLAG_NOT_TOUCH_MODAL sends touches
        // outside the window to windows behind it, FLAG_WATCH_OUTSIDE_TOUCH reports those touches
        // as outside events, and TRANSLUCENT allows a background with alpha.
        mLayoutParams = new WindowManager.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                        | WindowManager.LayoutParams.FLAG_FULLSCREEN
                        | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM
                        | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
                PixelFormat.TRANSLUCENT);

        // inflateRootView also fetches mWindowManager, so it must run before the addView call
        // below.
        mRootView = inflateRootView();

        setLockscreenBackground();
        setupAdLib();

        mWindowManager.addView(mRootView, mLayoutParams);

        // These steps come after addView: setupViewPager finds child views and starts the shimmer,
        // and the receiver updates text views that must already exist.
        setupViewPager();
        startBroadcastReceiver();

        photoPatternView = (LockPatternView) mRootView.findViewById(R.id.photo_pattern);

        photoPatternView.setPracticeMode(true);
        // Tactile feedback follows the same vibrate preference that gates the 300 ms buzz after a
        // wrong pattern.
        photoPatternView.setTactileFeedbackEnabled(AppPref.getInstance().isVibrate());

        photoPatternView.setOnPatternListener(new LockPatternView.OnPatternListener() {

            @Override
            public void onPatternStart() {

            }

            @Override
            public void onPatternDetected(List<Point> pattern) {
                // The drawn points are turned into a string and compared with the saved string. A
                // null saved pattern never matches, so the overlay is then removed only by
                // ACTION_HIDE or a call.
                String savedPattern = AppPref.getInstance().getPattern();
                String temp = LockPatternUtils.patternToStringFromPoint(pattern);

                if (savedPattern != null && savedPattern.equals(temp)) {
                    finish(true);
                } else {
                    photoPatternView.setEdgeColor(LockPatternView.EDGE_INCORRECT);

                    if (AppPref.getInstance().isVibrate()) {
                        ((Vibrator)getSystemService(VIBRATOR_SERVICE)).vibrate(300);
                    }

                    // One second after a wrong attempt, the view is reset and redrawn, but only if
                    // it still reports that a result is displayed.
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (photoPatternView.IsDisplayPracticeResult()) {
                                photoPatternView.resetPractice();
                                photoPatternView.invalidate();
                            }
                        }
                    }, 1000);
                }
            }

            @Override
            public void onPatternCleared() {

            }

            @Override
            public void onPatternCellAdded(List<Point> pattern) {

            }
        });

        // Set last, so isShown becomes true only if every step above finished; an exception
        // earlier leaves it false.
        isShown = true;
    }

    private View inflateRootView() {
        mWindowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);

        // Inflated with a null parent because the view becomes a window root. Making it focusable
        // in touch mode lets the window take focus and key events.
        View inflatedView = LayoutInflater.from(this).inflate(R.layout.horizontal_pager_with_page_control, null);

        inflatedView.setFocusable(true);
        inflatedView.setFocusableInTouchMode(true);

        return inflatedView;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // The preference singleton is initialised with this context before showView and the
        // listeners read it through getInstance.
        AppPref.getInstance().createAppPref(this);

        mStateListener = new LockService.StateListener();
        ((TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE)).listen(mStateListener, PhoneStateListener.LISTEN_CALL_STATE);

        IS_SHOW = true;

        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);

        Display display = wm.getDefaultDisplay();
        android.graphics.Point size = new android.graphics.Point();

        // getSize is used where available; a NoSuchMethodError falls back to the older width and
        // height getters.
        try {
            display.getSize(size);
        } catch (NoSuchMethodError e) {
            // older platforms lack getSize
            size.x = display.getWidth();
            size.y = display.getHeight();
        }

        screenWidth = size.x;
        screenHeight = size.y;

        // The default wallpaper is decoded once, sampled to the screen size, and reused by both
        // background paths whenever no custom image file exists.
        wallpaper5Bmp = Utils.decodeSampledBitmapFromResource(getResources(), R.drawable.wallpaper5, size.x, size.y);

    }

    private LockService.StateListener mStateListener;

    @Override
    public void onDestroy() {
        IS_SHOW = false;
        ((TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE)).listen(mStateListener, PhoneStateListener.LISTEN_NONE);
        stopBroadcastReceiver();
        super.onDestroy();
    }

    class StateListener extends PhoneStateListener {
        public StateListener() {}

        public void onCallStateChanged(int state, String incomingNumber) {
            super.onCallStateChanged(state, incomingNumber);
            Log.d("", "onCallStateChanged: " + state + ",incomingNumber: " + incomingNumber);

            switch (state) {
                // Ringing and off-hook both tear the overlay down so the call can be handled. Idle
                // leaves it alone.
                case TelephonyManager.CALL_STATE_IDLE:
                    break;
                case TelephonyManager.CALL_STATE_RINGING:
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    // The view is removed only if it exists and is currently shown; stopSelf runs
                    // in either case, so the service ends even when the overlay was never added.
                    if (mWindowManager != null && mRootView != null && mRootView.isShown()) {

                        freeBitmap();
                        mWindowManager.removeView(mRootView);
                    }

                    stopSelf();
                    break;
            }
        }
    }

    /**
     * Page 0 is the pattern page and page 1 the slide page, where setupViewPager starts. Page 0
     * gets a blurred background cached in blur_background, and page 1 restores the unblurred one.
     */
    private final HorizontalPagerWithPageControl.OnScreenSwitchListener onScreenSwitchListener = new HorizontalPagerWithPageControl.OnScreenSwitchListener() {
        @Override
        public void onScreenSwitched(int screen) {
            switch (screen) {
                case 0:
                    ILog.d("screen: enter passcode");

                    try {
                        //if blur_background is null, do blur again.
                        if (blur_background != null && mRootView != null) {
                            mRootView.setBackground(blur_background);
                        } else {
                            // This is the same custom image file that setLockscreenBackground
                            // reads: the files directory plus pattern/lockscreen-bg-img.
                            File f = new File(getFilesDir() + "/pattern/", "lockscreen-bg-img");

                            Bitmap bmp;

                            if (f.exists()) {
                                bmp = Utils.decodeSampledBitmapFromResource(f.getPath(), screenWidth, screenHeight);
                                // The bitmap is kept in customBlurBmp so that freeBitmap can
                                // recycle it.
                                customBlurBmp = bmp;
                            } else {
                                bmp = wallpaper5Bmp;
                            }

                            // The first visit to page 0 decodes and blurs the image; the drawable
                            // is then cached, so later visits go straight to the first branch and
                            // only set the background.
                            Bitmap tmpBitmap = BlurBuilder.blur(LockService.this, bmp);

                            Drawable background = new BitmapDrawable(getResources(), tmpBitmap);

                            if (background != null && mRootView != null) {
                                blur_background = background;
                                mRootView.setBackground(blur_background);
                            }
                        }
                    } catch (Exception ex) {
                        // Any failure is printed, and the background stays as it was.
                        ex.printStackTrace();
                    }

                    break;
                case 1:
                    ILog.d("screen: slide to unlock");
                    // After its first successful call, setLockscreenBackground reuses
                    // raw_background instead of decoding again.
                    setLockscreenBackground();
                    break;
            }
        }
    };

    private TextView timeTxt = null;
    private TextView dateTxt = null;
    private ShimmerTextView slideUnlockTxt = null;
    private Shimmer shimmer = new Shimmer();

    /**
     * Formats 24-hour hours and minutes; the date format gives an abbreviated weekday, a two-digit
     * day and an abbreviated month in the default locale.
     */
    private final SimpleDateFormat _sdfWatchTime = new SimpleDateFormat("HH:mm");
    private final SimpleDateFormat _sdfWatchDate = new SimpleDateFormat("EEE, dd MMM");
    private final Random rand = new Random();

    private void setupViewPager() {
        // Each channel is 0 to 255 inclusive, so every showing of the overlay gets a random opaque
        // reflection colour for the shimmer.
        int red = rand.nextInt(256);
        int green = rand.nextInt(256);
        int blue = rand.nextInt(256);

        mPager = (HorizontalPagerWithPageControl) mRootView.findViewById(R.id.horizontal_pager);
        timeTxt = (TextView) mRootView.findViewById(R.id.txt_time);
        dateTxt = (TextView) mRootView.findViewById(R.id.txt_date);
        TextView passcodeTxt = (TextView) mRootView.findViewById(R.id.enter_passcode);

        dateTxt.setText(_sdfWatchDate.format(new Date()));
        timeTxt.setText(_sdfWatchTime.format(new Date()));

        int color = AppPref.getInstance().getColorValue();

        dateTxt.setTextColor(color);
        timeTxt.setTextColor(color);
        passcodeTxt.setTextColor(color);

        slideUnlockTxt = (ShimmerTextView) mRootView.findViewById(R.id.txt_slide_unlock);
        slideUnlockTxt.setReflectionColor(Color.rgb(red, green, blue));

        shimmer.start(slideUnlockTxt);

        mPager.addPagerControl();
        // Jumps to screen 1 without animation, and the switch listener is attached only after this
        // initial screen is set.
        mPager.setCurrentScreen(1, false);
        mPager.setOnScreenSwitchListener(onScreenSwitchListener);
    }

    /**
     * ACTION_TIME_TICK arrives once a minute and can only be received by a receiver registered in
     * code, as here. The date is refreshed with the time so it changes at midnight.
     */
    public void startBroadcastReceiver() {
        _broadcastReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context ctx, Intent intent) {
                // The date is refreshed with the time, so it turns over at midnight.
                if (intent.getAction().compareTo(
                        Intent.ACTION_TIME_TICK) == 0) {
                    try {
                        timeTxt.setText(_sdfWatchTime.format(new Date()));
                        dateTxt.setText(_sdfWatchDate.format(new Date()));
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        };
        registerReceiver(_broadcastReceiver, new IntentFilter(
                Intent.ACTION_TIME_TICK));
    }

    public void stopBroadcastReceiver() {
        // The null check makes repeated calls safe, so hideView and onDestroy can both call this.
        if (_broadcastReceiver != null) {
            unregisterReceiver(_broadcastReceiver);
            _broadcastReceiver = null;
        }
    }

    /**
     * raw_background caches the unblurred drawable from setLockscreenBackground, and
     * blur_background caches the blurred one for page 0.
     */
    private Drawable raw_background = null;
    private Drawable blur_background = null;
    Bitmap wallpaper5Bmp = null;
    Bitmap customBgBmp = null;
    Bitmap customBlurBmp = null;

    /**
     * The custom image file is preferred and wallpaper5Bmp is the fallback. Once either drawable
     * is cached in raw_background, later calls only reapply it, and decoding errors are caught and
     * printed.
     */
    public void setLockscreenBackground() {
        if (raw_background != null) {
            mRootView.setBackground(raw_background);
        } else {
            try {
                //read from the app's files dir
                File f = new File(getFilesDir() + "/pattern/", "lockscreen-bg-img");

                Bitmap bmp;

                if (f.exists()) {
                    bmp = Utils.decodeSampledBitmapFromResource(f.getPath(), screenWidth, screenHeight);
                    Drawable background = new BitmapDrawable(getResources(), bmp);

                    // The bitmap is kept in customBgBmp so that freeBitmap can recycle it.
                    customBgBmp = bmp;

                    if (background != null) {
                        mRootView.setBackground(background);
                        raw_background = background;
                        ILog.d("setLockscreenBackground DONE");
                    }
                } else {
                    bmp = wallpaper5Bmp;
                    Drawable background = new BitmapDrawable(getResources(), bmp);

                    if (background != null) {
                        mRootView.setBackground(background);

                        raw_background = background;
                    }
                }


            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    TMTAdLib adLib = null;

    /**
     * Creates the ad library on this service's context, enables AdMob, sets the banner,
     * interstitial and StartApp ID strings, preloads an interstitial and starts the library;
     * showView calls this before the overlay is added.
     */
    private void setupAdLib()
    {
        adLib = new TMTAdLib(this);
        adLib.setEnableAdmob(true);
        adLib.setAdmobBannerID("ADMOB_BANNER_ID_PLACEHOLDER");
        adLib.setAdmobIntersitialID("ADMOB_INTERSTITIAL_ID_PLACEHOLDER");
        adLib.setStartappPublisherID("STARTAPP_PUBLISHER_ID_PLACEHOLDER");
        adLib.setStartappAppID("STARTAPP_APP_ID_PLACEHOLDER");
        adLib.loadAdmobInterstitial();
        adLib.startTMTAdsLib();
    }

}
