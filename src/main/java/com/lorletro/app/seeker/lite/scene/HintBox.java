package com.lorletro.app.seeker.lite.scene;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;

import com.lorletro.app.seeker.lite.ScreenConfig;
import com.lorletro.app.seeker.lite.TH;
import com.lorletro.app.seeker.lite.engine.BitmapFont;

/**
 * One hint panel with portrait, paged and scrolled text, a close button and pulsing arrow frames;
 * setText starts a sequence, advance steps it, draw renders it.
 */
public final class HintBox {
	// Width of hint box graphic
	private static int boxWidth;
	// Height of hint box graphic
	private static int boxHeight;
	// Number of text lines shown at once
	private static int linesPerPage;
	// Direction in which the arrow frames currently cycle
	static boolean pulseUp;
	// Width of scroll bar
	private static int padding;
	// Y-offset from the bottom of the text area to draw the arrow frames at
	private static int bottomInset;
	// Width of advance icon
	private static int iconWidth;
	// Height of advance icon
	private static int iconHeight;
	// Pixel height of a hint text line
	private static float lineHeight;
	public static boolean active = false;
	// String resource IDs of hint texts
	private static final int[] emptyIds = new int[0];
	// Portrait kind of each hint text; kinds up to 4 place the box on the right
	private static final byte[] lineKinds;
	// Region beside the text used for the scroll bar
	private RectF scrollArea;
	// Region of the button that responds to touches
	private RectF buttonBounds;
	// Bitmap for background of button
	private Bitmap buttonImage;
	// Bitmap for pressed state of button
	private Bitmap buttonPressedImage;
	// Font for displaying Hint Box text
	private BitmapFont font;
	// Distance between characters in a line
	private int letterSpacing;
	// X-position of hint box
	private float boxX;
	// Y-position of hint box
	private float boxY;
	// Number of lines in the current text
	private int lineCount;
	// Index of first line currently visible
	private int scrollLine;
	// Glyph rectangles kept for reuse by later fonts
	private int[][] glyphs;
	// Bitmap holding the bitmap font atlas
	private Bitmap atlas;
	// Bitmap used to draw hint box
	private Bitmap panelImage;
	private Bitmap iconImage;
	// Bitmap array for pulsing arrows
	private Bitmap[] frames;
	// Current pulsing frame index
	private int frameIndex;
	// Bitmap used to draw portraits
	private Bitmap portraitImage;
	// Bitmap resource IDs of portraits, indexed by portrait kind
	private int[] portraitIds;
	// Indices of current hint texts
	private int[] textIds;
	// Number of pages for current object hint
	private int pageCount;
	// Current page number
	private int pageIndex;
	private boolean textComplete;
	private boolean dismissed;
	private boolean waiting;
	// Position of portrait
	private float portraitX;
	private float portraitY;
	// Region inside hint box where text is drawn
	private RectF textArea;
	// Controls whether pressed or released button is drawn
	private boolean pressed = false;
	// Controls whether Hint Box is drawn or not
	private boolean visible = false;

	static {
		byte[] kinds = new byte[35];
		kinds[18] = 1;
		kinds[21] = 1;
		kinds[27] = 1;
		kinds[29] = 1;
		kinds[31] = 1;
		kinds[33] = 2;
		lineKinds = kinds;
	}

	// Lays out the hint text of the given page
	private void showPage(int index) {
		// emptyIds is empty, so this bound is never met and every call marks the text complete
		// without laying anything out.
		if (index >= 0 && index < emptyIds.length) {
			int textIndex = textIds[index];
			String string = TH.instance.getString(emptyIds[textIndex]);
			byte kind = lineKinds[textIndex];
			if (kind <= 4) {
				boxX = 120.0F;
				// The portrait bitmap is reloaded only when the kind changes from the previous
				// page, so consecutive pages of one speaker keep the same bitmap.
				if (index == 0 || kind != lineKinds[textIds[index - 1]]) {
					GraphicsUtil.recycleBitmap(portraitImage);
					portraitImage = null;
					portraitImage = GraphicsUtil.loadBitmapById(portraitIds[kind]);
				}
				// Kinds up to 4 put the box on the right with the portrait to its left; other
				// kinds put the portrait right of the box.
				portraitX = boxX - portraitImage.getWidth();
			} else {
				boxX = 20.0F;
				if (index == 0 || kind != lineKinds[textIds[index - 1]]) {
					GraphicsUtil.recycleBitmap(portraitImage);
					portraitImage = null;
					portraitImage = GraphicsUtil.loadBitmapById(portraitIds[kind]);
				}
				portraitX = boxX + panelImage.getWidth();
			}
			boxY = ScreenConfig.scaledHeight - 167;
			portraitY = ScreenConfig.scaledHeight - portraitImage.getHeight();
			textArea = null;
			// Text area is inset 20 px on left, top and bottom, and 10 px plus the scroll bar
			// width on the right.
			textArea = new RectF(boxX + 20.0F, boxY + 20.0F, boxX + boxWidth - 10.0F - padding, boxY + boxHeight - 20.0F);
			scrollArea = null;
			scrollArea = new RectF(textArea.right, textArea.top, textArea.right + padding, textArea.bottom);
			font = new BitmapFont();
			if (glyphs != null) {
				// Reuse glyph rectangles loaded for an earlier hint
				if (glyphs.length > 0 && glyphs[0] != null && glyphs[0].length == 4) {
					font.glyphRects = glyphs;
					font.lineHeight = font.glyphRects[0][3];
				}
			} else {
				font.loadGlyphs(TH.instance.getResources());
				glyphs = font.glyphRects;
			}
			// The atlas is shared across fonts created here, so release must free it once.
			if (atlas != null) {
				font.atlas = atlas;
			} else {
				atlas = font.atlas;
			}
			letterSpacing = 0;
			font.lineGap = 5;
			font.layout(string, (int) textArea.width(), letterSpacing);
			lineHeight = font.lineHeight;
			// Each line takes its height plus a 5 px gap, matching lineGap; for example a 100 px
			// area with 15 px lines fits 5 lines.
			linesPerPage = (int) (textArea.height() / (lineHeight + 5.0F));
			lineCount = font.lineCount;
			// A single page whose lines all fit needs no advancing.
			if (pageCount == 1 && lineCount <= linesPerPage) {
				textComplete = true;
			}
			scrollLine = 0;
			visible = true;
		} else {
			textComplete = true;
		}
	}

	// Scrolls to the next lines or page, or closes the box when its button was pressed
	public final void advance() {
		// The close button takes priority over scrolling, ending the whole sequence.
		if (pressed) {
			dismissed = true;
			pressed = false;
			visible = false;
			textComplete = true;
		} else if (textComplete) {
			waiting = true;
		} else {
			// Scroll within the page first; move to the next page only when its last lines are
			// showing.
			if (scrollLine + linesPerPage < lineCount) {
				scrollLine += linesPerPage;
			} else if (pageIndex < pageCount - 1) {
				showPage(++pageIndex);
			}
			// Completion is reached only on the last page once its last lines are on screen.
			if (pageIndex == pageCount - 1 && scrollLine + linesPerPage >= lineCount) {
				textComplete = true;
			}
		}
	}

	public final void onTap(float x, float y) {
		if (buttonBounds.contains(x, y)) {
			pressed = true;
		}
	}

	public final void draw(Canvas canvas) {
		if (visible) {
			canvas.drawBitmap(panelImage, boxX, boxY, null);
			if (portraitImage != null) {
				canvas.drawBitmap(portraitImage, portraitX, portraitY, null);
			}
			canvas.drawBitmap(iconImage, ScreenConfig.scaledWidth - iconWidth >> 1, ScreenConfig.scaledHeight - iconHeight, null);
			font.drawLines(canvas, textArea.left, textArea.top, scrollLine, linesPerPage, letterSpacing);
			canvas.drawBitmap(pressed ? buttonPressedImage : buttonImage, buttonBounds.left, buttonBounds.top, null);
			canvas.drawBitmap(frames[frameIndex], textArea.right, textArea.bottom - bottomInset, null);
			// Cycle the arrow frames back and forth
			if (pulseUp) {
				// Frames bounce 0,1,2,1,0; frames must hold at least 3 bitmaps.
				if (++frameIndex >= 2) {
					frameIndex = 2;
					pulseUp = false;
				}
			} else if (--frameIndex < 0) {
				frameIndex = 0;
				pulseUp = true;
			}
		}
	}

	/**
	 * A null array is ignored and leaves the current state untouched.
	 */
	public final void setText(int[] textIds) {
		if (textIds != null) {
			textComplete = false;
			waiting = false;
			this.textIds = textIds;
			pageIndex = 0;
			pageCount = this.textIds.length;
			showPage(0);
		}
	}

	public final boolean isWaiting() {
		return waiting;
	}

	public final boolean isDismissed() {
		return dismissed;
	}

	/**
	 * Recycles every bitmap and drops regions, so setText must not be called again without reloading
	 * the images and buttonBounds.
	 */
	public final void release() {
		visible = false;
		if (font != null) {
			font.atlas.recycle();
			font.atlas = null;
			font.lines.clear();
			font.lines = null;
			font = null;
		}
		GraphicsUtil.recycleBitmap(atlas);
		GraphicsUtil.recycleBitmap(panelImage);
		GraphicsUtil.recycleBitmap(iconImage);
		GraphicsUtil.recycleBitmap(portraitImage);
		GraphicsUtil.recycleAll(frames);
		GraphicsUtil.recycleBitmap(buttonImage);
		GraphicsUtil.recycleBitmap(buttonPressedImage);
		atlas = null;
		panelImage = null;
		iconImage = null;
		portraitImage = null;
		frames = null;
		buttonImage = null;
		buttonPressedImage = null;
		glyphs = null;
		textArea = null;
		scrollArea = null;
		buttonBounds = null;
		textIds = null;
	}
}
