/*
 * Checks the engine's rules under Robolectric through its public and static members. It covers the
 * config parser reading CRLF-separated key=value text and marked sections, and the one-frame touch
 * and key flags in TouchInput, fed directly and through the activity's key callbacks. It also
 * covers BitmapFont line wrapping with a synthetic font, and SoundManager gating looping and
 * one-shot sounds by two toggles. TouchInput and TH hold static state, so each test sets what it
 * reads before asserting.
 */
package com.lorletro.app.seeker.lite.engine;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;

import com.lorletro.app.seeker.lite.TH;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class EngineRulesTest {
    /**
     * Shared config text with CRLF line ends: the sec: to secEnd section holds a keyed row, a line
     * with no separator, an empty line and another keyed row, while b and v hold values that fail
     * as int and as byte.
     */
    private static final String TEXT = "a=1\r\nsec:\r\n0=1,2\r\nnoSeparator\r\n\r\n2=3\r\nsecEnd\r\nb=x\r\nv=300\r\n";

    @Test
    public void configSectionsRowsAndValues() {
        // Rows come from the text after the separator, split on commas: 0=1,2 gives {1, 2} and 2=3
        // gives {3}, and the key before the separator is not part of the row.
        int[][] rows = ConfigParser.sectionIntRows(TEXT, "sec:", "secEnd", "=");
        assertEquals(3, rows.length); // the empty line is dropped
        assertArrayEquals(new int[] {1, 2}, rows[0]);
        assertNull(rows[1]); // no separator, no row
        assertArrayEquals(new int[] {3}, rows[2]);
        assertEquals(Arrays.asList("1,2", "noSeparator", "3"),
                Arrays.asList(ConfigParser.sectionLines(TEXT, "sec:", "secEnd", "=")));
        // Without the end marker there is no section and the result is null, not an empty array.
        assertNull(ConfigParser.sectionIntRows(TEXT, "sec:", "missingEnd", "="));
        // Parts outside the byte range wrap instead of failing: 200 becomes 200 - 256 = -56 and
        // 256 becomes 0.
        assertArrayEquals(new byte[] {-56, 0}, ConfigParser.parseByteArray("200,256", ","));
    }

    @Test
    public void configLinesBreakOnCrlfOnlyAndBadValuesReadAsZero() {
        assertEquals(1, ConfigParser.getInt(TEXT, "a"));
        assertEquals(0, ConfigParser.getInt(TEXT, "missing"));
        assertEquals(0, ConfigParser.getInt(TEXT, "b"));
        // 300 does not fit a byte, so getByte gives 0 here, unlike parseByteArray above, which
        // wraps.
        assertEquals(0, ConfigParser.getByte(TEXT, "v"));
        // With bare LF the whole text is one line, so key b is never found at a line start and a's
        // value runs to the end of the text.
        assertNull(ConfigParser.findValue("a=1\nb=2", "b"));
        assertEquals("1\nb=2", ConfigParser.findValue("a=1\nb=2", "a"));
        // getIntArray does not fall back to 0 the way getInt does; a bad part throws.
        try {
            ConfigParser.getIntArray("k=1,x", "k");
            fail("a non-numeric part must throw");
        } catch (NumberFormatException expected) {
        }
    }

    @Test
    public void touchFlagsLiveOneFrameAndKeysWithinAFrameCount() {
        // TouchInput is static, so leftovers from other tests are cleared first; each on* call is
        // seen only after update().
        TouchInput.reset();
        TouchInput.onPress(50, 60);
        TouchInput.update();
        assertTrue(TouchInput.isPressed());
        assertEquals(60, TouchInput.start.y, 0);
        TouchInput.onMove(55, 80);
        TouchInput.update();
        // The press flag lasted one update, and the move shifts the last point into previous.
        assertFalse(TouchInput.isPressed());
        assertTrue(TouchInput.isMoved());
        assertEquals(60, TouchInput.previous.y, 0);
        assertEquals(80, TouchInput.current.y, 0);
        TouchInput.onRelease(55, 80);
        TouchInput.update();
        assertTrue(TouchInput.isReleased());
        assertFalse(TouchInput.isMoved());
        // With no new input, the release flag drops on the next update.
        TouchInput.update();
        assertFalse(TouchInput.isReleased());

        TH activity = Robolectric.buildActivity(TH.class).get();
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // Down and up both arrive before the same update, so both back flags are set in one frame
        // and lastPressed records the back key as 2.
        TouchInput.update();
        assertTrue(TouchInput.isBackPressed());
        assertTrue(TouchInput.isBackReleased());
        assertEquals(2, TouchInput.lastPressed);
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        TouchInput.update();
        assertEquals(0, TouchInput.lastPressed); // a double tap clears it
        TouchInput.update();
        assertFalse(TouchInput.isBackPressed());
        // KEYCODE_A maps to 0 and the menu key to 1, while back is the 2 seen above.
        assertEquals(0, TouchInput.mapKey(KeyEvent.KEYCODE_A));
        assertEquals(1, TouchInput.mapKey(KeyEvent.KEYCODE_MENU));
    }

    /**
     * Builds a synthetic font of 95 glyphs, each 10 wide and 16 high, side by side at x = index *
     * 10; glyph 0 is the space, which the narrow-space case below relies on.
     */
    private static BitmapFont font() {
        BitmapFont font = new BitmapFont();
        font.glyphRects = new int[95][];
        for (int i = 0; i < 95; i++) {
            font.glyphRects[i] = new int[] {i * 10, 0, 10, 16};
        }
        return font;
    }

    private static String line(BitmapFont font, int index) {
        return new String(font.lines.get(index).chars);
    }

    @Test
    public void layoutWrapsAtSpacesAndNewlinesButNotInsideAWord() {
        BitmapFont font = font();
        font.layout("aa bb cc", 50, 0);
        assertEquals(2, font.lineCount);
        assertEquals("aa bb ", line(font, 0));
        assertEquals("cc", line(font, 1));
        font.layout("aaa bbb", 50, 0);
        assertEquals("aaa ", line(font, 0));
        assertEquals("bbb", line(font, 1));
        font.layout("ab\ncd", 100, 0);
        assertEquals("ab", line(font, 0));
        assertEquals("\ncd", line(font, 1));
        assertEquals(16, font.lines.get(1).y, 0);
        // A word wider than the line (8 * 10 = 80 > 30) is never split, so the line is as wide as
        // the word.
        font.layout("abcdefgh", 30, 0);
        assertEquals(1, font.lineCount);
        assertEquals(80, font.lines.get(0).width, 0);
        font.layout(" abcdefgh", 30, 0); // a space that begins the text
        assertEquals("abcdefgh", line(font, 1));
        font.layout("ab\n cdefgh", 30, 0); // a space right after a newline
        assertEquals("cdefgh", line(font, 2));
        font.glyphRects[0][2] = 6; // a narrower space comes off at its own width
        // The trailing space comes off the line width: 10 + 10 + 6 - 6 = 20.
        font.layout("ab cdefgh", 40, 0);
        assertEquals(20, font.lines.get(0).width, 0);
    }

    @Test
    public void loopsFollowMusicOthersFollowSoundNothingAfterRelease() {
        // Every data source reports a 1000 ms duration and no prepare delay, so the shadow players
        // can be prepared and started.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        TH.instance = Robolectric.buildActivity(TH.class).get();
        SoundManager sounds = new SoundManager(TH.instance);
        // As the asserts show, toggles[1] gates looping plays and toggles[2] gates one-shot plays.
        TH.toggles[1] = false;
        TH.toggles[2] = true;
        sounds.play(0, true);
        sounds.play(2, false);
        assertFalse(sounds.players[0].isPlaying());
        assertTrue(sounds.players[2].isPlaying());
        TH.toggles[1] = true;
        TH.toggles[2] = false;
        sounds.play(0, true);
        sounds.play(3, false);
        assertTrue(sounds.players[0].isPlaying());
        assertFalse(sounds.players[3].isPlaying());
        sounds.pauseAll();
        assertFalse(sounds.players[0].isPlaying());

        TH.toggles[2] = true;
        // After release, the ASSERT behavior fails the test on any call that player 4's state does
        // not allow, so play and stopSound leave the released player untouched and it stays in
        // END.
        sounds.release();
        shadowOf(sounds.players[4]).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT);
        sounds.play(4, false);
        sounds.stopSound(4);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(sounds.players[4]).getState());
    }
}
