// Stand-in for the ad SDK's banner, which no package registry serves: a plain View that draws a
// banner placeholder and never loads an ad.
package com.admob.android.ads;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {
    private static final int WIDTH = 320;
    private static final int HEIGHT = 48;
    private final Paint paint = new Paint();
    private AdListener listener;
    private int requestInterval;

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void setRequestInterval(int seconds) {
        requestInterval = seconds;
    }

    /** Whether an ad is shown: the stand-in never has one. */
    public boolean a() {
        return false;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(WIDTH, HEIGHT);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        paint.setColor(0xFF606060);
        canvas.drawRect(0, 0, WIDTH, HEIGHT, paint);
        paint.setColor(0xFFFFFFFF);
        paint.setTextSize(20);
        paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText("Ad banner", WIDTH / 2f, HEIGHT / 2f + 7, paint);
    }
}
