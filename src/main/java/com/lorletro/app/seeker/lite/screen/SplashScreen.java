/*
 * Shows a logo on white: a white overlay fades away, the logo holds, the overlay fades back, and
 * then the game moves to the menu. start resets the phase state and loads the logo, update
 * advances one step per call, and draw paints the logo under the overlay at the alpha update sets.
 * On the last step the logo is freed and the shared instance is set to null, so start must run
 * before draw and update.
 */
package com.lorletro.app.seeker.lite.screen;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import com.lorletro.app.seeker.lite.GameThread;
import com.lorletro.app.seeker.lite.R;
import com.lorletro.app.seeker.lite.TH;
import com.lorletro.app.seeker.lite.scene.GraphicsUtil;

/**
 * The splash screen which uses a logo to fade in and out. As soon as the
 * fading is finished the game switches to the next state.
 */
public final class SplashScreen {

    /**
     * Phase 0 lowers the overlay alpha, revealing the logo; phase 2 raises it again and covers the
     * logo.
     */
    private static final byte PHASE_FADE_OUT = 0;
    private static final byte PHASE_PAUSE = 1;
    private static final byte PHASE_FADE_IN = 2;
    private static final int FADE_STEP = 10;

    private boolean active;
    private Bitmap logo;
    private byte phase;
    private int alpha;
    private int holdFrames;

    /** Shared instance. */
    public static SplashScreen instance = new SplashScreen();

    public SplashScreen() {
        phase = PHASE_FADE_OUT;
        alpha = 255;
        holdFrames = 50;
        active = false;
    }

    /** Begins the splash fade from white to the logo and back. */
    public void start() {
        phase = PHASE_FADE_OUT;
        alpha = 255;
        holdFrames = 50;
        GameThread.showBackground = false;
        logo = GraphicsUtil.loadBitmapById(R.drawable.xoom_logo);
        active = true;
    }

    public void draw(Canvas canvas) {
        if (active) {
            canvas.drawColor(Color.WHITE);
            // Shift binds more loosely than minus, so x is (480 - width) >> 1, which centers the
            // logo in a 480 by 320 area.
            canvas.drawBitmap(logo,
                    480 - logo.getWidth() >> 1,
                    320 - logo.getHeight() >> 1,
                    null);
            canvas.drawARGB(alpha, 255, 255, 255);
        }
    }

    public void update() {
        if (!active) {
            return;
        }

        if (phase == PHASE_FADE_OUT) {
            // From 255 in steps of 10, alpha reaches 5 after 25 calls, and the 26th call sets 0
            // and starts the pause.
            if (alpha - FADE_STEP > 0) {
                alpha -= FADE_STEP;
            }
            else {
                alpha = 0;
                phase = PHASE_PAUSE;
            }
        }
        else if (phase == PHASE_PAUSE) {
            // holdFrames counts from 50 down to -1, so the pause takes 51 calls.
            if (--holdFrames < 0) {
                phase = PHASE_FADE_IN;
            }
        }
        else {
            // The fade reaches 250 after 25 calls; the next step would pass 255, so alpha is
            // clamped there and the splash ends.
            if (alpha + FADE_STEP < 255) {
                alpha += FADE_STEP;
            }
            else {
                alpha = 255;
                // Splash now finished.
                TH.soundManager.play(0, true);
                active = false;
                GraphicsUtil.recycleBitmap(logo);
                logo = null;
                // After this, code that reaches the splash through instance gets null.
                instance = null;
                GameThread.setState(GameThread.MENU);
            }
        }
    }
}
