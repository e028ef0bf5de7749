package com.lorletro.app.seeker.lite.engine;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Region;

import com.lorletro.app.seeker.lite.R;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

// Bitmap font class
public final class BitmapFont {
	// Bitmap atlas containing all font glyphs
	public Bitmap atlas;
	// Array of source rectangles for glyphs
	public int[][] glyphRects;
	// Line height for bitmap text rendering
	public float lineHeight;
	// Gap between text lines rendered with font
	public int lineGap;
	// Stores number of lines produced by text layout algorithm
	public int lineCount;
	// Stores reference to each line in wrapped text for drawing
	public ArrayList<TextLine> lines = new ArrayList<TextLine>();
	public int newlineChar = 10;
	
	// Loads font glyph rectangles from resources
	public final void loadGlyphs(final Resources resources) {
		try {
			// File layout: an int count, then count entries of 4 ints each; entry 0's fourth value
			// is the line height.
			InputStream rawFile = resources.openRawResource(R.raw.zifu);
			DataInputStream dataFile = new DataInputStream(rawFile);
			int glyphRectCount = dataFile.readInt();
			glyphRects = new int[glyphRectCount][4];
			for (int i = 0; i < glyphRectCount; i++) {
				for (int j = 0; j < 4; j++) {
					glyphRects[i][j] = dataFile.readInt();
				}
			}
			lineHeight = glyphRects[0][3];
			dataFile.close();
			rawFile.close();
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public final void drawLines(final Canvas canvas, final float xStart, final float yStart,
			final int linesScrolled, final int visibleLines, final int letterSpacing) {
		TextLine line;
		int numLines, lineLength;
		float yOffset, xPos;
		int from, to;
		char c;
		// Negative or oversized visibleLines draws every line from linesScrolled to the end.
		numLines = (visibleLines < 0 || visibleLines > lineCount - linesScrolled) ? lineCount - linesScrolled
				: visibleLines;

		for (int i = 0; i < numLines; i++) {
			// Get a reference to i-th line of text from scroll offset
			line = lines.get(linesScrolled + i);
			// Line's y-position is relative to the first visible line
			yOffset = line.y + yStart - lines.get(linesScrolled).y;
			lineLength = line.chars.length;
			xPos = xStart;
			// Iterate across each character in a line of text to draw scrolled text
			for (int j = 0; j < lineLength; j++) {
				c = line.chars[j];
				// Newline characters are not drawn
				if (c == newlineChar) {
					continue;
				}
				// Get source rectangle data from glyphRects array
				from = glyphRects[c - 32][0];
				to = glyphRects[c - 32][1];
				int w = glyphRects[c - 32][2];
				int h = glyphRects[c - 32][3];
				// Create clipping rectangle for current character to be rendered
				canvas.save(Canvas.CLIP_SAVE_FLAG);
				if((c-32)==93 || (c-32)==94) {
					canvas.clipRect(xPos, yOffset - 3, xPos + w, yOffset + h - 3, Region.Op.INTERSECT);
				}
				else {
					canvas.clipRect(xPos, yOffset, xPos + w, yOffset + h, Region.Op.INTERSECT);
				}
				// Draw character, glyphs 93 and 94 are raised by 3 pixels
				if((c-32)==93 || (c-32)==94) {
					canvas.drawBitmap(atlas, xPos - from, (yOffset - to)-3, null);
				}
				else {
					canvas.drawBitmap(atlas, xPos - from, yOffset - to, null);
				}
				canvas.restore();
				// Move drawing cursor horizontally by glyph width
				xPos += glyphRects[c - 32][2] + letterSpacing;
				
			}
		}
	}
	
	// Break text into lines and layout with given box width
	public final void layout(final String str, final int rectWidth, final int letterSpacing) {
		// Reset lines array
		lines.clear();
		// Setup local variables
		int textLen = str.length();
		TextLine line;

		int lineWidth = 0, wordWidth = 0, startChar = 0, lastSpace = 0, lineSpaceCount = 0, lineIndex = 0;
		int maxHeight = 0, h = 0;
		char c;
		boolean word = false;
		
		final char[] text = str.toCharArray();

		// Main character loop, processes a character in each iteration
		for (int i = 0; i < textLen; i++) {
			// Get i-th character from string
			c = text[i];
			// Track the tallest glyph of the current line
			if (c != newlineChar) {
				// Characters below 32 other than newline give a negative index and fail.
				h = glyphRects[c - 32][3];
			}
			if (h > maxHeight) {
				maxHeight = h;
			}
			if (c == newlineChar) {
				// If char is a newline wrap line
				line = new TextLine(this);
				line.chars = new char[i-startChar];
				System.arraycopy(text, startChar, line.chars, 0, i-startChar);
				line.width = lineWidth;
				line.height = glyphRects[0][3];
				line.spaceCount = lineSpaceCount;
				line.index = lineIndex++;
				if (line.index > 0) {
					line.y = lines.get(line.index - 1).y
							+ lines.get(line.index - 1).height + lineGap;
				} else {
					line.y = 0;
				}
				lines.add(line);
				lineWidth = 0;
				wordWidth = 0;
				lineSpaceCount = 0;
				// The newline stays at the start of the next line; drawLines skips it.
				startChar = i;
				maxHeight = 0;
			} else {
				// Handle whitespace by resetting word width accumulator
				if (c == ' ') {
					lineWidth += (glyphRects[c - 32][2] & 0xff);
					wordWidth = 0;
					++lineSpaceCount;
					if (lineWidth > rectWidth) {
						int exit = i;
						// Trailing spaces are taken back off the width before the line is closed.
						while (exit >= 0 && (text[exit] & 0xff) == 32) {
							exit--;
							lineWidth -= glyphRects[c - 32][2] & 0xff;
							--lineSpaceCount;
						}
						
						// Skip the run of spaces
						while (i < textLen && (text[i] & 0xff) == 32) {
							i++;
						}
						i--;
						line = new TextLine(this);
						line.chars = new char[(i+1)-startChar];
						System.arraycopy(text, startChar, line.chars, 0, (i+1)-startChar);
						line.width = lineWidth;
						line.height = maxHeight;
						line.spaceCount = lineSpaceCount;
						line.index = lineIndex++;
						
						if (line.index > 0) {
							line.y = lines.get(line.index - 1).y
									+ lines.get(line.index - 1).height + lineGap;
						} else {
							line.y = 0;
						}
						lines.add(line);
						lineWidth = 0;
						lineSpaceCount = 0;
						startChar = i+1;
						word = false;
						lastSpace = i;
						maxHeight = 0;
					} else {
						word = true;
						lastSpace = i;
					}
				} else
				// Handle character wrapping by adding
				// character width plus letter spacing to width accumulators
				{
					int delta = (glyphRects[c - 32][2] & 0xff) + letterSpacing;
					wordWidth = wordWidth + delta;
					lineWidth += delta;
					// A long word only wraps if a space appeared earlier on the line; otherwise
					// the line can grow past rectWidth.
					if (lineWidth > rectWidth && word) {
						
						int end = lastSpace;
						// The spaces before the word come off the width as they went on, without
						// letter spacing.
						while (end >= 0 && (text[end] & 0xff) == 32) {
							lineWidth -= glyphRects[text[end] - 32][2] & 0xff;
							end--;
							--lineSpaceCount;
						}
						
						// Keep a colon, period or ellipsis that follows the break on the current line
						if(lastSpace < (textLen-1) && (((text[lastSpace+1] & 0xff)==58) || ((text[lastSpace+1] & 0xff)==46))) {
							lastSpace++;
							lineWidth+=delta;
							if(((text[lastSpace] & 0xff)==46) && (lastSpace+2)<textLen && ((text[lastSpace+1] & 0xff)==46) && ((text[lastSpace+2] & 0xff)==46) ) {
								if((lastSpace+3)<textLen && (text[lastSpace+3] & 0xff)!=32) {
									lineWidth-=(glyphRects[c - 32][2] & 0xff)+letterSpacing;
									lastSpace--;
								}
								else {
									lineWidth+=(glyphRects[c - 32][2] & 0xff)*2;
									lastSpace++;
									lastSpace++;
								}
							}
							else {
								lineWidth+=delta;
							}
						}
						
						line = new TextLine(this);
						line.chars = new char[lastSpace+1-startChar];
						System.arraycopy(text, startChar, line.chars, 0, lastSpace+1-startChar);
						line.width = lineWidth - wordWidth;
						line.height = maxHeight;
						line.spaceCount = lineSpaceCount;
						line.index = lineIndex++;
						if (line.index > 0) {
							line.y = lines.get(line.index - 1).y
									+ lines.get(line.index - 1).height + lineGap;
						} else {
							line.y = 0;
						}
						lines.add(line);
						lineWidth = 0;
						wordWidth = 0;
						lineSpaceCount = 0;
						h = 0;
						startChar = lastSpace+1;
						word = false;
						// The loop resumes just after the break, so the wrapped word is measured
						// again on the new line.
						i = lastSpace;
						maxHeight = 0;
					}

				}
			}
		}

		// Trailing text is emitted only if it added width; text that ends right after a newline
		// adds no final line.
		if (lineWidth != 0) {
			line = new TextLine(this);
			
			line.chars = new char[textLen-startChar];
			System.arraycopy(text, startChar, line.chars, 0, textLen-startChar);
			
			line.width = lineWidth;
			line.height = maxHeight;
			line.spaceCount = lineSpaceCount;
			line.index = lineIndex++;
			if (line.index > 0) {
				line.y = lines.get(line.index - 1).y
						+ lines.get(line.index - 1).height + lineGap;
			} else {
				line.y = 0;
			}
			lines.add(line);
		}
		lineCount = lines.size();
	}
}
