/*
 * A panel with an optional icon and up to two image buttons, drawn over a dimmed screen. load
 * fetches the bitmaps and lays out the panel, buttons and icon around a fixed center, and draw
 * paints them from those rectangles. press marks a button as held so it is drawn pushed in, and
 * pick records in selected which button was hit. load must run before draw, and recycle frees each
 * bitmap load may have fetched.
 */
package com.lorletro.app.seeker.lite.scene;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.lorletro.app.seeker.lite.R;

/**
 * Panel control to show buttons.
 */
public final class ButtonPanel {
    /**
     * Panel center, set to (240,160) in load; every rectangle is placed around it.
     */
    float centerX;
    float centerY;
    private Bitmap background;
    private Bitmap icon;
    private Bitmap leftImage;
    private Bitmap rightImage;
    private Bitmap buttonUp;
    private Bitmap buttonDown;
    private RectF bounds;
    private RectF leftBounds;
    private RectF rightBounds;
    private RectF iconBounds;
    private boolean leftPressed;
    private boolean rightPressed;

    /**
     * 0 until pick hits a button, then 1 for the left button or 2 for the right; a miss keeps the
     * previous value.
     */
    public byte selected;

    public ButtonPanel() {
        selected = 0;
    }

    /**
     * The left button is tested first, so it wins where the two rectangles overlap; the return
     * value is selected, changed or not.
     */
    public byte pick(float x, float y) {
        if (leftBounds != null && leftBounds.contains(x, y)) {
            selected = 1;
        }
        else if (rightBounds != null && rightBounds.contains(x, y)) {
            selected = 2;
        }
        return selected;
    }

    /**
     * recycleBitmap skips null, so bitmaps this panel never loaded cause no trouble here.
     */
    public void recycle() {
        GraphicsUtil.recycleBitmap(background);
        GraphicsUtil.recycleBitmap(icon);
        GraphicsUtil.recycleBitmap(leftImage);
        GraphicsUtil.recycleBitmap(rightImage);
        GraphicsUtil.recycleBitmap(buttonUp);
        GraphicsUtil.recycleBitmap(buttonDown);
    }

    /**
     * An id of 0 or less means the icon or that button is absent; the layout below depends on
     * which ones are present.
     */
    public void load(int iconImageId, int leftText, int rightText) {
        int buttonsHeight = 0;

        centerX = 240;
        centerY = 160;
        if (iconImageId > 0) {
            icon = GraphicsUtil.loadBitmapById(iconImageId);
        }
        background = GraphicsUtil.loadBitmapById(R.drawable.bg);
        if (leftText > 0) {
            leftImage = GraphicsUtil.loadBitmapById(leftText);
        }
        if (rightText > 0) {
            rightImage = GraphicsUtil.loadBitmapById(rightText);
        }
        // The shared up and down button faces load only when at least one button exists, which the
        // layout below relies on.
        if (leftText > 0 || rightText > 0) {
            buttonUp = GraphicsUtil.loadBitmapById(R.drawable.but_0);
            buttonDown = GraphicsUtil.loadBitmapById(R.drawable.but_1);
        }

        // Calculate panel bounds
        bounds = new RectF();
        // The background is centered on the panel center; without it, bounds stays all zeros.
        if (background != null) {
            // use background
            float dx = background.getWidth() >> 1;
            float dy = background.getHeight() >> 1;
            bounds.set(centerX - dx, centerY - dy, centerX + dx, centerY + dy);
        }

        // Calculate buttons bounds.
        int dBtn = GraphicsUtil.scaleInt(20);
        if (leftImage != null || rightImage != null) {
            // buttons are used
            int buttonWidth = buttonUp.getWidth();
            int buttonHeight = buttonUp.getHeight();
            // buttonsHeight is the band kept at the bottom for buttons: the margin, the button
            // height and 5 pixels of padding.
            buttonsHeight = dBtn + buttonHeight + 5; // 5 padding from the bottom.
            if (leftImage != null) {
                float left, top;
                // A lone left button is centered on centerX, so width 100 at centerX 240 spans
                // 190..290; with two buttons it sits dBtn inside the panel's left edge.
                if (rightImage == null) {
                    left = centerX - (buttonWidth / 2);
                }
                else {
                    left = bounds.left + dBtn;
                }
                // Both buttons put their bottom edge dBtn above the panel bottom.
                top = bounds.bottom - dBtn;
                leftBounds = new RectF(
                        left,
                        top - buttonHeight,
                        left + buttonWidth,
                        top);
            }
            if (rightImage != null) {
                float left, top;

                if (leftImage == null) {
                    // Here left holds the right edge, so a lone right button spans centerX - w/2
                    // to centerX + w/2 and is centered too; with two buttons it ends dBtn inside
                    // the panel's right edge.
                    left = centerX + (buttonWidth / 2);
                }
                else {
                    left = bounds.right - dBtn;
                }
                top = bounds.bottom - dBtn;
                rightBounds = new RectF(
                        left - buttonWidth,
                        top - buttonHeight,
                        left,
                        top);
            }
        }

        // Center icon between top and button bounds.
        if (icon != null) {
            iconBounds = new RectF();
            float dx = icon.getWidth() >> 1;
            float dy = icon.getHeight() >> 1;
            iconBounds.set(centerX - dx, centerY - dy, centerX + dx, centerY
                    + dy);
            // With buttons, the icon moves up by half the button band. Example: scale 1, dBtn 20
            // and button height 60 give buttonsHeight 85 and an offset of -42, because -85/2 is
            // integer division.
            if (buttonsHeight > 0) {
                iconBounds.offset(0, GraphicsUtil.scaleFloat(-buttonsHeight / 2));
            }
        }
        // The pressed flags are cleared only here.
        leftPressed = false;
        rightPressed = false;
    }

    public void draw(Canvas canvas) {
        // Draw panel
        Paint p = new Paint();
        p.setColor(0xff00ff00);
        p.setStyle(Paint.Style.STROKE);
        p.setStrokeWidth(1);
        p.setColor(0x7c7c7c7c);
        // drawPaint covers the whole canvas with the last color set, 0x7c7c7c7c, a
        // half-transparent grey that dims what was drawn before.
        canvas.drawPaint(p);

        if (background != null) {
            // Use image background
            canvas.drawBitmap(background, bounds.left, bounds.top, null);
        }

        // Show icon
        if (icon != null) {
            canvas.drawBitmap(icon, iconBounds.left, iconBounds.top, null);
        }

        // Draw left button and it's text as isolated units.
        if (leftImage != null) {
            int dx, dy;
            Bitmap button;
            // A pressed button uses the down face and shifts its label by (4,2), while the face
            // stays at the button rectangle.
            if (leftPressed) {
                // show down button offset
                dx = 4;
                dy = 2;
                button = buttonDown;
            }
            else {
                dx = 0;
                dy = 0;
                button = buttonUp;
            }
            // paint down or up button.
            canvas.drawBitmap(button, leftBounds.left, leftBounds.top, null);
            // Draw left bottom centered within bounds
            canvas.drawBitmap(
                    leftImage,
                    dx + (leftBounds.centerX() - (leftImage.getWidth() / 2)),
                    dy + (leftBounds.centerY() - (leftImage.getHeight() / 2)),
                    null);
        }

        // Draw right button and it's text as isolated units.
        if (rightImage != null) {
            int dx, dy;
            Bitmap button;
            // Same pressed offset and face swap as the left button.
            if (rightPressed) {
                // show down button offset
                dx = 4;
                dy = 2;
                button = buttonDown;
            }
            else {
                dx = 0;
                dy = 0;
                button = buttonUp;
            }
            // paint down or up button.
            canvas.drawBitmap(button, rightBounds.left, rightBounds.top, null);
            // Draw right bottom centered within bounds
            canvas.drawBitmap(rightImage,
                    dx + (rightBounds.centerX() - (rightImage.getWidth() / 2)),
                    dy + (rightBounds.centerY() - (rightImage.getHeight() / 2)),
                    null);
        }
    }

    /**
     * Marks at most one button as pressed, testing left first; nothing here clears the flag, so it
     * stays set until load runs again.
     */
    public void press(float x, float y) {
        if (leftBounds != null && leftBounds.contains(x, y)) {
            leftPressed = true;
        }
        else if (rightBounds != null && rightBounds.contains(x, y)) {
            rightPressed = true;
        }
    }
}
