package com.lorletro.app.seeker.lite;

import android.util.Log;

/**
 * Screen configuration and display metrics. Computes the logical
 * 720 x 480 viewport and its scale factor against the physical
 * screen resolution.
 */
public final class ScreenConfig {

	/** Physical screen width in pixels (landscape). */
	public static int screenWidth;

	/** Physical screen height in pixels (landscape). */
	public static int screenHeight;

	/** Computed viewport width (screenHeight * 3/2), used for the 720-px design. */
	public static int scaledWidth;

	/** Computed viewport height (equal to screenHeight). */
	public static int scaledHeight;

	/** Scale factor from design space (480 px) to physical viewport. */
	public static float scale = 1.0f;

	/**
	 * Determine screen dimensions from the activity's DisplayMetrics
	 * and compute the scaled viewport used across all game scenes.
	 */
	public static void initScreen() {
		screenWidth = TH.displayMetrics.widthPixels;
		screenHeight = TH.displayMetrics.heightPixels;

		// Ensure landscape orientation: screenWidth >= screenHeight
		if (screenHeight > screenWidth) {
			int tmp = screenHeight;
			screenHeight = screenWidth;
			screenWidth = tmp;
		}

		scaledHeight = screenHeight;
		// Height drives the scale. 800x480 gives scale 1.0 and width 720, and 1280x720 gives 1.5
		// and 1080. On screens narrower than 3:2, such as 1024x768, scaledWidth becomes 1152 and
		// exceeds screenWidth, so TH.offsetX turns negative.
		scale = (float) scaledHeight / 480f;
		// The cast truncates, so the width can fall a fraction of a pixel short of scale * 720.
		scaledWidth = (int) (scale * 720f);

		Log.d("app.init", "SW=" + screenWidth + ", SH=" + screenHeight);
		Log.d("app.init", "SCALED_SW=" + scaledWidth + ", SCALED_SH=" + scaledHeight + ", scale=" + scale);
	}
}
