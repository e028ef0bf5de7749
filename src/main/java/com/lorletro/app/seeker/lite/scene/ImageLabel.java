package com.lorletro.app.seeker.lite.scene;

import android.graphics.Bitmap;

/**
 * The label show the text in the form of image.
 */
public class ImageLabel {

    /**
     * the position to put the image. The (x,y) is the upper left coordinate of
     * the image.
     */
    float posX;
    /**
     * Stored through scaleValue, which currently returns its input unchanged.
     */
    float posY;

    /** the text would be display */
    private String text;

    /**
     * The image which contain the content
     */
    Bitmap image;

    /** set the text with the position. */
    public final void setLabel(String _text, float x, float y) {
        text = _text;
        posX = GraphicsUtil.scaleValue(x);
        posY = GraphicsUtil.scaleValue(y);
    }

    public void recycle() {
        GraphicsUtil.recycleBitmap(image);
    }

    /**
     * The text is used as a drawable resource name; an unknown name leaves image null.
     */
    public void loadImage() {
        image = GraphicsUtil.loadBitmapByName(text);
    }
}
