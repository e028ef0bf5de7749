package com.lorletro.app.seeker.lite;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.Log;
import android.view.SurfaceHolder;

import com.lorletro.app.seeker.lite.engine.TouchInput;
import com.lorletro.app.seeker.lite.screen.MenuScreen;
import com.lorletro.app.seeker.lite.screen.SplashScreen;
import com.lorletro.app.seeker.lite.scene.GameScene;
import com.lorletro.app.seeker.lite.scene.GraphicsUtil;

/**
 * Main game rendering thread. Drives the splash screen,
 * the menu, and the in-game {@link GameScene}. Performs frame
 * timing, state transitions, and viewport management (letterboxing,
 * background drawing).
 */
public final class GameThread extends Thread {

	/** Set to {@code true} to request full cleanup (scene release, bitmap recycle). */
	public static boolean needsCleanup = false;

	/** Milliseconds per frame. Actual frame may take longer when work is heavy. */
	public static long frameBudgetMs;

	/** Game state: splash screen is being displayed. */
	public static final int SPLASH = 3;

	/** Game state: the main menu is active. */
	public static final int MENU = 1;

	/** Game state: the in-game scene is running. */
	public static final int GAME = 2;

	/** Monotonically increasing frame counter. */
	public static int frameCount = 0;

	/** Whether to draw the side background bitmaps around the 720 px viewport. */
	public static boolean showBackground = true;

	/** Current active state. */
	private static int gameState;

	/** Next state to transition to. */
	private static int pendingState;

	/** Shared paint for fill operations. */
	private static Paint paint;

	/** The rendering surface holder. */
	private SurfaceHolder surfaceHolder;

	/** Controls the main loop execution. */
	private volatile boolean running;

	/** Left side-bar background bitmap. */
	public static Bitmap bgLeft;

	/** Right side-bar background bitmap. */
	public static Bitmap bgRight;

	/**
	 * Create the game thread bound to the given surface holder.
	 *
	 * @param surfaceHolder the {@link SurfaceHolder} for canvas locking
	 */
	public GameThread(SurfaceHolder surfaceHolder) {
		this.surfaceHolder = surfaceHolder;
	}

	/**
	 * Switch to the next game state. Performs state-specific setup:
	 * entering the menu, starting the splash screen, or initializing
	 * the game scene.
	 *
	 * @param newState one of {@link #SPLASH}, {@link #MENU}, or {@link #GAME}
	 */
	public static void setState(int newState) {
		// setState is called from the UI thread (GameView constructor) and from the game thread
		// (render catch block). The per-state setup runs on the caller's thread.
		pendingState = newState;
		switch (newState) {
			case MENU:
				MenuScreen.getInstance().setState(0);
				break;

			case GAME:
				Log.d("onStateChange", "inGame=" + MenuScreen.inGame);
				// While inGame stays set, returning to GAME from the menu does not load resources
				// a second time.
				if (!MenuScreen.inGame) {
					MenuScreen.inGame = true;
					GameScene.getInstance().loadResources();
				}
				break;

			case SPLASH:
				SplashScreen.instance.start();
				break;
		}
		gameState = pendingState;
	}

	public final void setRunning(boolean on) {
		running = on;
	}

	/**
	 * Main game loop. Each iteration:
	 * <ol>
	 *   <li>Updates touch state from {@link TouchInput}</li>
	 *   <li>Locks the canvas</li>
	 *   <li>Updates the current scene (MENU/GAME/SPLASH)</li>
	 *   <li>Applies viewport transform and draws the active scene</li>
	 *   <li>Draws background bars and bitmaps</li>
	 *   <li>Posts the canvas</li>
	 *   <li>If {@link #needsCleanup} is set, frees scene resources and background bitmaps</li>
	 *   <li>Yields until the frame budget has elapsed</li>
	 * </ol>
	 */
	@Override
	public final void run() {
		// These are loaded on this thread each time run() starts, so a replacement GameThread
		// loads them again.
		bgLeft = GraphicsUtil.loadBitmapById(R.drawable.bg_left);
		bgRight = GraphicsUtil.loadBitmapById(R.drawable.bg_right);
		paint = new Paint();

		while (running) {
			long frameStart = System.currentTimeMillis();
			// Both values are reset every frame, so a scene that sets needsCleanup or a longer
			// frameBudgetMs affects only the current frame. The 50 ms default caps the loop at 20
			// frames per second.
			needsCleanup = false;
			frameBudgetMs = 50;

			// Poll touch input
			TouchInput.update();

			Canvas canvas = null;
			try {
				canvas = surfaceHolder.lockCanvas(null);

				synchronized (surfaceHolder) {
					try {
						// Update the current scene (no canvas needed)
						switch (gameState) {
							case MENU:
								MenuScreen.getInstance().update();
								break;
							case GAME:
								GameScene.getInstance().update();
								break;
							case SPLASH:
								SplashScreen.instance.update();
								break;
						}

						// White background for the splash screen, black otherwise
						canvas.drawColor(gameState == SPLASH ? 0xFFFFFFFF : 0xFF000000);

						// Apply horizontal offset to center the 720 px viewport on wide screens
						canvas.translate(TH.offsetX, 0);

						// Render the current scene into the translated canvas
						switch (gameState) {
							case MENU:
								MenuScreen.getInstance().draw(canvas);
								break;
							case GAME:
								GameScene.getInstance().render(canvas);
								break;
							case SPLASH:
								SplashScreen.instance.draw(canvas);
								break;
						}

						// Draw letterbox side-bars and background bitmaps
						// when not on the splash screen
						if (gameState != SPLASH) {
							paint.setColor(0xFF000000);

							// Left bar: from negative offset to scaled edge
							canvas.drawRect(
									-TH.offsetX - 10.0f,          // left
									0,                             // top
									0.0f,                          // right
									ScreenConfig.scaledHeight,   // bottom
									paint);

							// Right bar: from scaled edge past physical width
							canvas.drawRect(
									ScreenConfig.scaledWidth,                          // left
									0,                                           // top
									ScreenConfig.scaledWidth + TH.offsetX + 10.0f, // right
									ScreenConfig.scaledHeight,                          // bottom
									paint);

							if (showBackground) {
								// The bitmap is drawn at -width so its right edge meets the
								// viewport's left edge at x = 0.
								canvas.drawBitmap(bgLeft, -bgLeft.getWidth(), 0.0f, null);
								canvas.drawBitmap(bgRight, ScreenConfig.scaledWidth, 0.0f, null);
							}
						}

						// Undo the viewport translation
						canvas.translate(-TH.offsetX, 0);
					} catch (Exception e) {
						// Any exception in update or draw sends the game back to the menu. The
						// inverse translate is skipped, but the finally block still posts the
						// canvas.
						e.printStackTrace();
						setState(MENU);
						GraphicsUtil.clear();
					}
				}
			} finally {
				// Always post/unlock the canvas to avoid leaking the surface
				if (canvas != null) {
					surfaceHolder.unlockCanvasAndPost(canvas);
				}
			}

			frameCount++;

			// Free scene resources and bitmaps when the cleanup flag is set
			if (needsCleanup) {
				// This runs after the canvas is posted, so nothing drawn this frame uses the
				// released resources. run() loads bgLeft and bgRight only once, so after
				// recycling, this thread must not draw them again.
				GameScene.getInstance().release();
				MenuScreen.getInstance().release();
				if (bgLeft != null && bgRight != null) {
					bgLeft.recycle();
					bgRight.recycle();
				}
			}

			// Wait until the frame budget has elapsed
			while (true) {
				// The loop busy-waits with yield instead of sleeping. With frameStart 1000 and a
				// 50 ms budget, it spins until now reaches 1050.
				Thread.yield();
				long now = System.currentTimeMillis();
				if (now >= frameBudgetMs + frameStart) {
					break;  // budget exceeded, start next frame
				}
				// Without this check, a clock set backward would hold the loop until the old time
				// came round again.
				if (now < frameStart) {
					break;  // system clock jumped backward
				}
			}
		}

		// Thread exiting: suspend any playing audio
		TH.soundManager.pauseAll();
	}
}
