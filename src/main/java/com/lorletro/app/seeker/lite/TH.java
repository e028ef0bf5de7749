package com.lorletro.app.seeker.lite;

import android.app.Activity;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.Window;
import android.view.WindowManager;

import com.admob.android.ads.AdListener;
import com.admob.android.ads.AdManager;
import com.admob.android.ads.AdView;
import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.lorletro.app.seeker.lite.engine.SoundManager;
import com.lorletro.app.seeker.lite.engine.TouchInput;
import com.lorletro.app.seeker.lite.scene.GameScene;
import com.lorletro.app.seeker.lite.scene.GraphicsUtil;
import com.lorletro.app.seeker.lite.scene.SceneLoader;

/**
 * The single Activity hosting the entire game. Sets up the SurfaceView,
 * AdMob banner, analytics, sound manager, and forwards key events to
 * {@link TouchInput}.
 */
public class TH extends Activity implements AdListener {

    /** Singleton reference for cross-class access. */
    public static TH instance;

    /** Package-level resources for loading bitmaps/strings. */
    public static Resources resources;

    /** Device display metrics, captured at launch. */
    public static DisplayMetrics displayMetrics;

    /** The game surface view. */
    public static GameView gameView;

    /** Sound effect / music playback manager. */
    public static SoundManager soundManager;

    /** AdMob banner ad view. */
    AdView adView;

    /** Handler instance used to toggle ad visibility on the UI thread. */
    public Handler handler;

    private GoogleAnalyticsTracker tracker;

    /**
     * Horizontal pixel offset used to center the 720-wide game viewport
     * when the actual screen width exceeds it.
     */
    public static float offsetX = 0;

    /**
     * Toggle flags: index 0 is reserved, index 1 controls music,
     * index 2 controls sound effects.
     */
    public static boolean[] toggles = {true, true, true};

    /**
     * Toggle the AdMob banner's visibility by posting a message to the UI
     * thread-bound handler. Callable from worker threads.
     */
    public final void postWhat(int visibility) {
        // The View visibility constant travels in msg.what. AdVisibilityHandler applies it on the
        // UI thread, since views may only be changed there.
        Message msg = new Message();
        msg.what = visibility;
        handler.sendMessage(msg);
    }

    /** Called when the ad banner loads successfully. */
    @Override
    public final void onReceiveAd(AdView adView) {
        Log.d("TempleSeeker", "onReceiveAd");
        Log.d("TempleSeeker", "" + adView.a());
    }

    /** Called when the ad banner fails to load. */
    @Override
    public final void onFailedToReceiveAd(AdView adView) {
        Log.d("TempleSeeker", "onFailedToReceiveAd");
        Log.d("TempleSeeker", "" + adView.a());
        adView.setRequestInterval(13);
    }

    /** Called when a refreshed ad banner loads successfully. */
    @Override
    public final void onReceiveRefreshedAd(AdView adView) {
        Log.d("TempleSeeker", "onReceiveRefreshedAd");
        Log.d("TempleSeeker", "" + adView.a());
    }

    /** Called when a refreshed ad banner fails to load. */
    @Override
    public final void onFailedToReceiveRefreshedAd(AdView adView) {
        Log.d("TempleSeeker", "onFailedToReceiveRefreshedAd");
        Log.d("TempleSeeker", "" + adView.a());
        adView.setRequestInterval(13);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.d("Activity", "onCreate");
        Log.d("TempleSeeker", "lite v1.8.4 0610 ");

        // Make the app fullscreen
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // requestWindowFeature must come before setContentView, or the platform throws.
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Capture display metrics and compute viewport offset
        displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        // This must be set before AccountStore.loadAccount, which opens preferences through
        // TH.instance.
        instance = this;

        // Initialize screen dimensions
        ScreenConfig.initScreen();

        resources = getResources();
        // This needs initScreen's results. The subtraction is integer, so an odd difference
        // truncates: 855 - 720 = 135 gives 67.
        offsetX = (ScreenConfig.screenWidth - ScreenConfig.scaledWidth) / 2;

        GraphicsUtil.init();
        setContentView(R.layout.gamelayout);

        // Wire up the game surface and ad view
        gameView = (GameView) findViewById(R.id.gv);
        adView = (AdView) findViewById(R.id.ad);
        // The handler is created here on the UI thread, so its messages are handled there.
        this.handler = new AdVisibilityHandler(this);
        adView.setAdListener(this);

        AdManager.setTestDevices(new String[]{"emulator"});

        // loadAccount walks SceneLoader.keyState and keyGot by their lengths, so loadScene has to
        // run first.
        SceneLoader.loadScene();

        // Load persisted save data and settings
        AccountStore.loadAccount();
        AccountStore.loadSettings();

        // This runs after loadAccount has restored pendingLevel and levelFlagMask.
        GameScene.updateLevelUnlocks();

        soundManager = new SoundManager(this);

        // Initialize Google Analytics
        tracker = GoogleAnalyticsTracker.getInstance();
        tracker.start("UA-00000000-0", this);
        tracker.trackPageView("/main");
        tracker.dispatch();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        Log.d("Activity", "onDestroy");
        soundManager.release();
        tracker.stop();
        super.onDestroy();
        // Ending the process discards every static field. The next launch then rebuilds state from
        // onCreate and the saved preferences instead of reusing old statics.
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Each press ORs its mapped bits into buttonsDown, and onKeyUp clears the same bits. A key
        // that maps to 0 changes nothing.
        TouchInput.extraButtons = TouchInput.mapKey(keyCode);
        TouchInput.buttonsDown = TouchInput.buttonsDown | TouchInput.extraButtons;
        return false;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        TouchInput.extraMask = TouchInput.mapKey(keyCode);
        TouchInput.buttonsDown = TouchInput.buttonsDown & ~TouchInput.extraMask;
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onOptionsMenuClosed(Menu menu) {
        super.onOptionsMenuClosed(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }
}
