package com.lorletro.app.seeker.lite.scene;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.lorletro.app.seeker.lite.R;

/**
 * This class represent a flying hint item. It moves step by step either to the
 * hint button or to a place next to it.
 */
public final class HintSprite {
    private static Bitmap hintBitmap = null;
    private static Bitmap keyBitmap = null;

    /** moving targets of the hint item. */
    protected static float[] hintPos; // the position of the hint button
    protected static float[] keyPos; // the position next to the hint button

    /** the current position of the hint item. */
    float x;
    float y;

    /** variance of the position for each move. */
    private float stepX;
    private float stepY;

    /**
     * target(end) position for each move. Use currentPos compared with target
     * position to identify whether it's arrived the goal
     */
    private float targetX;
    private float targetY;
    private boolean arrived;
    protected boolean useHint;
    /** the slot of the key item that a key flies from. */
    int keySlot;

    /**
     * loadAssets must have run first, since the target positions are static and null
     * otherwise.
     */
    protected HintSprite(float xx, float yy, boolean hint) {
        x = xx;
        y = yy;
        useHint = hint;
        if (useHint) {
            targetX = hintPos[0];
            targetY = hintPos[1];
            // Covers the distance in about five moves, times the screen scale; at scale 1 a
            // 100-pixel gap gives steps of 20.
            stepX = GraphicsUtil.scaleFloat((hintPos[0] - xx) / 5);
            stepY = GraphicsUtil.scaleFloat((hintPos[1] - yy) / 5);
        }
        else {
            targetX = keyPos[0];
            targetY = keyPos[1];
            stepX = GraphicsUtil.scaleFloat((keyPos[0] - xx) / 5);
            stepY = GraphicsUtil.scaleFloat((keyPos[1] - yy) / 5);
        }
        arrived = false;
    }

    /**
     * Calculate the target positions of the hint item from the position of the
     * hint button and load the images.
     */
    public static void loadAssets() {
        hintPos = new float[2];
        keyPos = new float[2];
        // read hint button position
        hintPos[0] = GameScene.getInstance().hintButtonRect.left;
        hintPos[1] = GameScene.getInstance().hintButtonRect.top;

        // a little to the right of the hint button
        keyPos[0] = hintPos[0] + GraphicsUtil.scaleFloat(50);
        keyPos[1] = hintPos[1];

        // load image
        hintBitmap = GraphicsUtil.loadBitmapById(R.drawable.hint);
        keyBitmap = GraphicsUtil.loadBitmapById(R.drawable.ys2);
    }

    protected static void releaseAssets() {
        GraphicsUtil.recycleBitmap(hintBitmap);
        GraphicsUtil.recycleBitmap(keyBitmap);
        hintPos = null;
        keyPos = null;
    }

    protected void draw(Canvas canvas) {
        canvas.drawBitmap(
                useHint ? hintBitmap : keyBitmap,
                x,
                y,
                null);
    }

    protected void move() {
        if (!arrived) {
            // Arrival is noticed one move after reaching the target, since positions are snapped
            // to it first.
            if (x == targetX && y == targetY) {
                arrived = true;
            }
            else {
                // X, like Y, clamps by sign so overshoot in either direction lands on the target.
                if (stepX >= 0 ? x + stepX < targetX : x + stepX > targetX) {
                    x += stepX;
                }
                else {
                    x = targetX;
                }

                // Y clamps by sign so overshoot in either direction lands exactly on the target.
                if (stepY >= 0) {
                    if (y + stepY < targetY) {
                        y += stepY;
                    }
                    else {
                        y = targetY;
                    }
                }
                else {
                    if (y + stepY > targetY) {
                        y += stepY;
                    }
                    else {
                        y = targetY;
                    }
                }
            }
        }
    }

    protected boolean isArrived() {
        return arrived;
    }

}
