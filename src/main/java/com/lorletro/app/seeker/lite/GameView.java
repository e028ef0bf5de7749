package com.lorletro.app.seeker.lite;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.lorletro.app.seeker.lite.engine.TouchInput;

/**
 * The SurfaceView that hosts the game rendering surface.
 * Forwards touch events to {@link TouchInput} and manages the
 * {@link GameThread} lifecycle via {@link SurfaceHolder.Callback}.
 */
public class GameView extends SurfaceView implements SurfaceHolder.Callback {

    /** The surface holder used for the Canvas rendering pipeline. */
    public SurfaceHolder holder;

    /** The rendering thread. Initially in {@link GameThread#SPLASH} state. */
    public GameThread gameThread;

    public GameView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.holder = getHolder();
        this.holder.addCallback(this);

        gameThread = new GameThread(getHolder());
        // Game state is static, so this sets the shared state to splash before any thread has
        // started.
        GameThread.setState(GameThread.SPLASH);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                TouchInput.onPress(event.getX(), event.getY());
                break;

            case MotionEvent.ACTION_MOVE:
                TouchInput.onMove(event.getX(), event.getY());
                break;

            case MotionEvent.ACTION_UP:
                TouchInput.onRelease(event.getX(), event.getY());
                break;
        }

        // Sleep to limit touch event rate (~10 events/sec)
        try {
            // onTouchEvent runs on the UI thread, so this sleep stalls all UI work for 100 ms per
            // event, not only touch input.
            Thread.sleep(100L);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        return true;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // no-op
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        Log.d("gameview", "surfaceCreated = " + gameThread.getState().toString());

        // Recreate the thread if it has terminated
        if (gameThread.getState() == Thread.State.TERMINATED) {
            // A Thread can be started only once. The replacement picks up the static game state,
            // so play resumes in the same state.
            gameThread = new GameThread(getHolder());
        }

        gameThread.setRunning(true);
        // start() throws on a thread that has already been started, so this relies on
        // surfaceDestroyed having joined the previous thread.
        gameThread.start();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        Log.d("gameview", "surfaceDestroyed");

        // Signal the thread to stop its run loop
        boolean retry = true;
        gameThread.setRunning(false);

        // Block until the thread terminates
        while (retry) {
            try {
                // The surface is invalid once this callback returns, so the render loop must
                // finish first. This blocks the UI thread until the current frame completes.
                gameThread.join();
                retry = false;
            } catch (InterruptedException e) {
                // Retry join until it succeeds
            }
        }
    }
}
