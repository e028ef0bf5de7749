package com.lorletro.app.seeker.lite.scene;

import android.graphics.Bitmap;
import android.graphics.Canvas;

// Countdown timer
public final class CountdownTimer {
	// Remaining minutes
	private int minutes;
	// Remaining seconds (0-59)
	private int seconds;
	
	// Stores previous frame time in Java milliseconds
	private long lastTickTime;
	// Stores current frame time in Java milliseconds
	private long currentTime;
	// Time limit (in seconds) to countdown from
	private int limit;
	// Stores total remaining seconds
	private int remainingSeconds;
	// Flag indicating if timer has run out of time
	private boolean timeUp = false;
	
	// Initialize new countdown timer
	public CountdownTimer() {
		// A new timer is stopped until start is called.
		timeUp = true;
	}

	// Starts/restarts timer
	public final void start() {
		lastTickTime = System.currentTimeMillis();
		currentTime = lastTickTime;
		timeUp = false;
	}
	
	// Initializes timer to countdown from the given value 
	public final void setTime(final int seconds) {
		// Negative limits clamp to 0; for example 125 splits into 2 minutes and 5 seconds.
		limit = (seconds < 0) ? 0 : seconds;
		remainingSeconds = limit;
		minutes = remainingSeconds / 60;
		this.seconds = remainingSeconds % 60;
	}
	
	// Draw remaining time as string at the given coordinates
	public final void draw(final Canvas canvas, final float x, final float y) {
		Bitmap font = GameScene.getInstance().fontBitmaps[1];
		int[][] layout = GameScene.fontCharLayout[1];
		int kerning = 1;
		String minuteStr = String.valueOf(minutes);
		String secondStr = (seconds < 10) ? "0" + seconds : String.valueOf(seconds);
		
		GraphicsUtil.drawNumberPair(canvas, font, layout, kerning, minuteStr, secondStr, x, y);
	}
	
	// Stops timer
	public final void stop() {
		timeUp = true;
	}
	
	// Penalize current time by 5 seconds
	public final void penalize() {
		// Subtracting 5 can only reach the limit if remaining time was above it, so this branch
		// caps it.
		if (remainingSeconds - 5 >= limit) {
			// Penalty time never exceeds limit
			remainingSeconds = limit;
		} else if (remainingSeconds - 5 <= 0) {
			// Limit penalties to zero
			remainingSeconds = 0;
			// Reaching zero by penalty ends the timer at once.
			timeUp = true;
		} else {
			remainingSeconds -= 5;
		}
		minutes = remainingSeconds / 60;
		seconds = remainingSeconds % 60;
		// Restarting the tick reference gives a full second before the next decrement.
		lastTickTime = System.currentTimeMillis();
	}
	

	// Main method for updating and checking real-time timer
	public final void tick() {
		// Only check timer if it hasn't expired yet
		if (!timeUp) {
			// Get current time in Java milliseconds
			currentTime = System.currentTimeMillis();
			
			// Clock moved backwards
			if (currentTime < lastTickTime) {
				// A backward clock jump ends the timer rather than risking extra time.
				remainingSeconds = 0;
				timeUp = true;
			} else {
				// Check if greater than 1 second has passed
				if (currentTime - lastTickTime - 1000 > 0) {
					// Make sure remaining time does not go below 0
					if (remainingSeconds > 0) {
						--remainingSeconds;
					} else {
						timeUp = true;
					}
					// Update minutes and seconds
					minutes = remainingSeconds / 60;
					seconds = remainingSeconds % 60;
					// Mark current time as last tick time
					lastTickTime = currentTime;
				}
			}
		}
	}

	public final int getRemainingSeconds() {
		return remainingSeconds;
	}
}
