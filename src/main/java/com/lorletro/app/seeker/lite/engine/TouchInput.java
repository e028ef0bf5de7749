package com.lorletro.app.seeker.lite.engine;

import android.graphics.PointF;
import android.view.KeyEvent;

import com.lorletro.app.seeker.lite.TH;

// Handles touch detection and input state in the game loop
public final class TouchInput {
	// X-position of current touch
	public static float touchX;
	// Y-position of current touch
	public static float touchY;
	// Point captured when initial press/touch occurs
	public static PointF start = new PointF();
	public static PointF previous = new PointF();
	// Current position of point (from press or move)
	public static PointF current = new PointF();
	// Position of point when the touch is released
	public static PointF releasePoint = new PointF();
	// Numeric flag indicating which buttons are currently down
	public static int buttonsDown;
	// Numeric flag indicating which buttons were down in the previous frame
	public static int buttonsLast;
	// Number of frames since a value has been pressed
	public static int framesSincePress;
	// Numeric flag indicating which buttons were pressed in this frame
	public static int buttonsPressed;
	// Numeric flag indicating which buttons were released in this frame
	public static int buttonsReleased;
	// Numeric flag used to generate synthetic button press events
	public static int extraButtons;
	public static int lastPressed;
	// Mask applied to synthetic button events
	public static int extraMask;
	// Frame distance ceiling for double tap to occur
	public static int doubleTapFrames = 6;

	private static boolean pressRequested;
	private static boolean moveRequested;
	private static boolean releaseRequested;
	private static boolean pressed;
	private static boolean moved;
	private static boolean released;
	
	// Transforms keycode from onKeyDown to input flag constant
	public static int mapKey(int keyCode) {
		// Negative key codes are treated like positive ones; back maps to bit 2 and menu to bit 1.
		switch (keyCode < 0 ? -keyCode : keyCode) {
		case KeyEvent.KEYCODE_BACK:
			return 2;
		case KeyEvent.KEYCODE_MENU:
			return 1;
		default:
			return 0;
		}
	}
	
	// Resets all TouchInput States
	public static void reset() {
		pressed = false;
		released = false;
		moved = false;
		pressRequested = false;
		moveRequested = false;
		releaseRequested = false;
	}
	
	// Method to update TouchInput state for pressing
	public static void onPress(final float x, final float y) {
		// Store point values
		start.set(x - TH.offsetX, y);
		current.set(x - TH.offsetX, y);
		pressRequested = true;
		touchX = x - TH.offsetX;
		touchY =y;
	}
	
	// Method to update TouchInput state for moving
	public static void onMove(final float x, final float y) {
		previous.set(current);
		current.set(x - TH.offsetX, y);
		moveRequested = true;
	}
	
	public static boolean isPressed() {
		return pressed;
	}
	
	// Method to update TouchInput state for releasing
	public static void onRelease(final float x, final float y) {
		// Store point values
		releasePoint.set(x - TH.offsetX, y);
		releaseRequested = true;
	}
	
	public static boolean isReleased() {
		return released;
	}
	
	public static boolean isMoved() {
		return moved;
	}
	
	// Updates TouchInput booleans
	// (Call once per frame)
	public static void update() {
		pressed = false;
		moved = false;
		released = false;
		
		if (pressRequested) {
			pressed = true;
			pressRequested = false;
		}
		if (releaseRequested) {
			released = true;
			releaseRequested = false;
		}
		if (moveRequested) {
			moved = true;
			moveRequested = false;
		}
		
		// Buttons that changed state since the last frame, plus masked synthetic events
		buttonsPressed = (buttonsDown & ~buttonsLast) | (extraButtons & extraMask);
		buttonsReleased = (buttonsLast & ~buttonsDown) | (extraButtons & extraMask);
		buttonsLast = buttonsDown;
		
		// Count number of frames since a button has been pressed
		extraMask = 0;
		extraButtons = 0;
		framesSincePress++;
		if (buttonsPressed != 0) {
			// A repeat press of the same buttons within doubleTapFrames clears lastPressed, so a
			// third press starts a new sequence.
			if (lastPressed != 0 && framesSincePress < doubleTapFrames && lastPressed == buttonsPressed) {
				lastPressed = 0;
			} else {
				framesSincePress = 0;
				lastPressed = buttonsPressed;
			}
		}
	}
	
	// Returns true if back button has been pressed
	public static boolean isBackPressed() {
		return (buttonsPressed & 2) != 0;
	}
	
	// Returns true if back button has been released
	public static boolean isBackReleased() {
		return (buttonsReleased & 2) != 0;
	}
}
