package com.lorletro.app.seeker.lite;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.lorletro.app.seeker.lite.scene.GameScene;
import com.lorletro.app.seeker.lite.screen.MenuScreen;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * The game's host under Robolectric: a surface whose canvas draws into a bitmap, the window's
 * surfaceCreated call, media info for the players, and the user's input delivered as the device
 * would. Used by the tests and by the start command (Play). One launch a JVM.
 */
public final class Host {

    /**
     * One holder for the whole JVM; the shadow returns it, so the game's callbacks register here
     * and launch can call them.
     */
    static final BitmapHolder holder = new BitmapHolder();

    /** SurfaceView's shadow, handing the game the bitmap surface. */
    @Implements(SurfaceView.class)
    public static class BitmapSurface extends ShadowSurfaceView {
        @Implementation
        @Override
        protected SurfaceHolder getHolder() {
            return holder;
        }
    }

    /** A surface holder whose canvas draws into a bitmap of the screen's size. */
    static final class BitmapHolder extends ShadowSurfaceView.FakeSurfaceHolder {
        /**
         * Made on the first lock and then reused, so each frame draws over the last.
         */
        private Bitmap screen;

        @Override
        public Canvas lockCanvas() {
            return lockCanvas(null);
        }

        @Override
        public synchronized Canvas lockCanvas(Rect dirty) {
            // ScreenConfig must hold the screen size before the first lock.
            if (screen == null) {
                screen = Bitmap.createBitmap(ScreenConfig.screenWidth, ScreenConfig.screenHeight,
                        Bitmap.Config.ARGB_8888);
            }
            return new Canvas(screen);
        }

        /**
         * Nothing to post, since the bitmap itself is the frame that is read.
         */
        @Override
        public void unlockCanvasAndPost(Canvas canvas) {
        }

        /** The last whole frame: GameThread draws while it holds this holder's lock. */
        synchronized Bitmap frame() {
            // A copy, so the caller can draw on it and compress it while the game thread draws the
            // next frame.
            return screen.copy(Bitmap.Config.ARGB_8888, true);
        }
    }

    private Host() {
    }

    /** Starts TH as the launcher would and creates its surface, so GameThread runs. */
    public static TH launch() {
        // Every MediaPlayer source reports 1000 ms and no preparation delay, so players can
        // prepare and play without real media.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // setup runs the activity through create, start and resume.
        TH activity = Robolectric.buildActivity(TH.class).setup().get();
        // The surface is never created on its own; calling the registered callbacks is what lets
        // the game thread start.
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        return activity;
    }

    /** Launches the game and waits for the main menu. */
    public static TH launchToMenu() {
        TH activity = launch();
        // 20 s covers the splash before the menu.
        if (!waitFor(() -> MenuScreen.getInstance().state == 1, 20000)) {
            throw new AssertionError("the main menu did not open");
        }
        return activity;
    }

    /** A tap at screen pixel (x, y). */
    public static void tap(float x, float y) {
        // Both events go straight to the view's onTouchEvent, bypassing the window's dispatch.
        touch(MotionEvent.ACTION_DOWN, x, y);
        touch(MotionEvent.ACTION_UP, x, y);
        // Gives the game thread time to take the tap before the next input.
        pause(150);
    }

    /** A fling from (x1, y1) to (x2, y2): press, two moves, release. */
    public static void drag(float x1, float y1, float x2, float y2) {
        touch(MotionEvent.ACTION_DOWN, x1, y1);
        // Two moves, so the view sees motion between the press and the release.
        touch(MotionEvent.ACTION_MOVE, (x1 + x2) / 2, (y1 + y2) / 2);
        touch(MotionEvent.ACTION_MOVE, x2, y2);
        touch(MotionEvent.ACTION_UP, x2, y2);
        pause(150);
    }

    private static void touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        TH.gameView.onTouchEvent(event);
        // The event goes back to the pool, so the view must not keep it past this call.
        event.recycle();
    }

    /** A press and release of a key (KeyEvent.KEYCODE_BACK, KEYCODE_MENU). */
    public static void key(int keyCode) {
        TH.instance.onKeyDown(keyCode, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        // The gap makes the press and the release reach the game as separate events.
        pause(120);
        TH.instance.onKeyUp(keyCode, new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        pause(150);
    }

    /** Lets real time pass while the main looper runs what the game thread posts. */
    public static void pause(long ms) {
        // Real time, since the game thread runs on its own and does not follow the looper's clock.
        long end = System.currentTimeMillis() + ms;
        // do-while runs the looper at least once, even for pause(0).
        do {
            // Runs the tasks queued on the main looper, which would otherwise never run in a test.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        } while (System.currentTimeMillis() < end);
    }

    /** Polls until the condition holds; false when the timeout passes first. */
    public static boolean waitFor(BooleanSupplier condition, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            pause(20);
        }
        // A short settle after success, so follow-ups of the state just seen are posted and drawn.
        pause(100);
        return true;
    }

    /** The game's last frame, with the ad banner over it while it shows. */
    public static Bitmap screen() {
        Bitmap frame = holder.frame();
        View ad = TH.instance.adView;
        // The ad view is not on the game surface, so it is drawn onto the copy at its own place.
        if (ad.getVisibility() == View.VISIBLE) {
            Canvas canvas = new Canvas(frame);
            canvas.translate(ad.getLeft(), ad.getTop());
            ad.draw(canvas);
        }
        return frame;
    }

    public static void save(File file) throws IOException {
        // The file must have a parent directory, or getParentFile returns null.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality of 100 has no effect.
            screen().compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** Reads a field the game keeps private, for the tests' checks. */
    public static Object field(Object owner, String name) {
        // A Class argument means a static field, which is read with a null owner.
        Class<?> type = owner instanceof Class ? (Class<?>) owner : owner.getClass();
        // Walks up the superclasses, since getDeclaredField sees only fields declared on that one
        // class.
        for (; type != null; type = type.getSuperclass()) {
            try {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return field.get(owner instanceof Class ? null : owner);
            } catch (NoSuchFieldException e) {
                // declared higher up
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("no field " + name);
    }

    /** GameScene's current state: 1 level card, 2 play, 3 win, 4 fail, 5 all clear, 6 tip, 7 map, 8 pause. */
    public static int scene() {
        // currentState is a byte; casting to int would throw ClassCastException on the boxed Byte.
        return (byte) field(GameScene.getInstance(), "currentState");
    }

    public static void waitScene(int state, long timeoutMs) {
        if (!waitFor(() -> scene() == state, timeoutMs)) {
            // The message names the state actually reached.
            throw new AssertionError("game state " + scene() + ", not " + state);
        }
    }

    /** From the main menu: New game, then the level whose map button is at screen (x, y). */
    public static void openLevel(float x, float y) {
        // New game on the main menu, which opens the map (state 7).
        tap(575, 145);
        waitScene(7, 5000);
        tap(x, y);
        waitScene(1, 5000);
    }

    /** Taps each spot in turn, then waits for the win popup. */
    public static void findAll(float[][] spots) {
        for (float[] spot : spots) {
            tap(spot[0], spot[1]);
        }
        waitScene(3, 5000);
    }

    /** Level 0's three differences in the right picture. */
    public static final float[][] DIFFERENCES = {{275, 75}, {355, 165}, {305, 255}};

    /** Next on the level card, then waits for the square fade-in to end. */
    public static void play() {
        tap(415, 282);
        waitScene(2, 5000);
        // The result is ignored: play goes on even if the fade has not ended within 3 s.
        waitFor(() -> (int) field(GameScene.getInstance(), "fadeSize") <= 0, 3000);
    }
}
