/*
 * A six-frame explosion animation played once and centered on a point. The frame bitmaps and their
 * half sizes are static and shared by every instance, so loadFrames must run before any draw, and
 * releaseFrames affects all explosions at once. advance moves the animation forward, draw paints
 * the current frame, and isFinished reports when it has ended.
 */
package com.lorletro.app.seeker.lite.scene;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.lorletro.app.seeker.lite.R;

public final class Explosion {
    /**
     * Each frame lasts this many advance calls.
     */
    private final int ticksPerFrame = 2;

    protected static Bitmap[] frames;
    protected static int[] halfWidths;
    protected static int[] halfHeights;

    float posX;
    float posY;
    private int frameIndex;
    private int tick;
    private boolean playing = false;

    /** Begins a new explosion at the given position. */
    public Explosion(float x, float y) {
        posX = x;
        posY = y;
        frameIndex = 0;
        tick = 0;
        playing = true;
    }

    /**
     * Reuses the array if one exists; the half sizes are always recomputed from the newly loaded
     * bitmaps.
     */
    public static void loadFrames() {
        if (frames == null) {
            frames = new Bitmap[6];
        }

        frames[0] = GraphicsUtil.loadBitmapById(R.drawable.l1);
        frames[1] = GraphicsUtil.loadBitmapById(R.drawable.l2);
        frames[2] = GraphicsUtil.loadBitmapById(R.drawable.l3);
        frames[3] = GraphicsUtil.loadBitmapById(R.drawable.l4);
        frames[4] = GraphicsUtil.loadBitmapById(R.drawable.l5);
        frames[5] = GraphicsUtil.loadBitmapById(R.drawable.l6);

        halfWidths = new int[frames.length];
        halfHeights = new int[frames.length];
        for (int i = frames.length - 1; i >= 0; i--) {
            halfWidths[i] = frames[i].getWidth() >> 1;
            halfHeights[i] = frames[i].getHeight() >> 1;
        }
    }

    public static void releaseFrames() {
        if (frames != null) {
            for (int i = frames.length - 1; i >= 0; i--) {
                frames[i].recycle();
            }
            frames = null;
        }
        halfWidths = null;
        halfHeights = null;
    }

    public void draw(Canvas canvas) {
        if (playing) {
            // Subtracting the half sizes centers each frame on (posX, posY), even if the frames
            // differ in size.
            canvas.drawBitmap(frames[frameIndex],
                    posX - halfWidths[frameIndex],
                    posY - halfHeights[frameIndex],
                    null);
        }
    }

    /**
     * With two ticks per frame, frameIndex reaches 5 on call 10, and call 12 stops playback
     * instead of moving past the last frame.
     */
    public void advance() {
        if (playing && frameIndex < 6) {
            tick++;
            if (tick == ticksPerFrame) {
                tick = 0;
                if (frameIndex + 1 < 6) {
                    frameIndex++;
                }
                else {
                    playing = false;
                }
            }
        }
    }

    public boolean isFinished() {
        return !playing;
    }
}
