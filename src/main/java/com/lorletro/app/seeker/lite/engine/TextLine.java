package com.lorletro.app.seeker.lite.engine;

// Helper class for representing a line of text to be drawn
final class TextLine
{
	// Index of this line in the font's line list
	int index;
	// Character array containing text representation of line
	char[] chars;
	// Width of line in pixels
	float width;
	// Height of line in pixels
	float height;
	// Y offset of line
	float y;
	// Number of spaces in this line
	int spaceCount;
	
	// Font that created this line
	final BitmapFont owner;
	
	TextLine(final BitmapFont owner) {
		this.owner = owner;
	}
}
