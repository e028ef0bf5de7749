package com.lorletro.app.seeker.lite.scene;

import android.graphics.Bitmap;
import android.graphics.RectF;

// Defines touchable objects
public class TouchButton extends ImageLabel {
	// Overlay image loaded by name
	Bitmap overlayImage;
	// Region of button object that will respond to touches
	RectF hitArea;
	// Flag indicating if item has been removed from game scene
	boolean removed = false;
	// Flag indicating if hit detection should be pixel-perfect
	boolean pixelPerfect = false;
	private String imageId;
	
	public final void setBounds(float x1, float y1, float x2, float y2) {
		hitArea = new RectF();
		hitArea.set(x1, y1, x2, y2);
	}


	private boolean usesImage = false;

	public TouchButton() {
	}
	
	// Sets up label position and hit detection mode
	public final void init(final String id, final float textX, final float textY, final boolean pixelPerfect) {
		super.setLabel(id, textX, textY);
		this.pixelPerfect = pixelPerfect;
	}

	public final void initWithImage(final String id, final String imageId, final float textX, final float textY, 
			final boolean pixelPerfect) {
		init(id, textX, textY, pixelPerfect);
		this.imageId = imageId;
		this.usesImage = true;
	}

	/**
	 * The rectangle test runs first; pixel sampling is only done inside it, where x - posX and y -
	 * posY stay within the image when hitArea matches the image.
	 */
	public boolean hitTest(final float x, final float y) {
		// Perform basic bounds checking
		if (!hitArea.contains(x, y)) return false;
		// If pixelPerfect is true perform precise checking
		if (pixelPerfect && image != null) {
			// Get pixel from image in button
			return image.getPixel((int) (x - posX), (int) (y - posY)) != 0;
		} else {
			return true;
		}
	}

	@Override
	public void recycle() {
		if (image != null && !image.isRecycled()) {
			image.recycle();
		}
		if (overlayImage != null && !overlayImage.isRecycled()) {
			overlayImage.recycle();
		}
		hitArea = null;
	}

	@Override
	public final void loadImage() {
		super.loadImage();
		if (usesImage) {
			this.overlayImage = GraphicsUtil.loadBitmapByName(imageId);
		}
		// Hit bounds follow the base image size at its position, replacing any earlier bounds; the
		// image must be loaded by super.loadImage.
		setBounds(posX, posY, posX + image.getWidth(), posY + image.getHeight());
	}

	public final void remove() {
		removed = true;
		recycle();
	}
}
