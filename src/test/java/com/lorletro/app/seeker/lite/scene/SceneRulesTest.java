/*
 * Checks the scene helpers under Robolectric. It covers the countdown timer's split, clamp,
 * penalty and once-a-second tick, and random index picks. It also covers digit drawing from a
 * number strip, sprite paths and their end-of-path behavior by kind, and pixel-exact hits on
 * sprites and buttons. The button panel's layout and pick memory, hint and key flight, and
 * explosion length close it out. Private state is read by name through Host.field, and the timer
 * and sprite tests sleep real time because their steps follow elapsed time.
 */
package com.lorletro.app.seeker.lite.scene;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;

import com.lorletro.app.seeker.lite.Host;
import com.lorletro.app.seeker.lite.R;
import com.lorletro.app.seeker.lite.TH;

import java.util.HashSet;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SceneRulesTest {
    @Before
    public void resources() {
        // A fresh activity and its resources go into the TH statics before each test; the sprite
        // and button tests load drawables by name, such as man.
        TH.instance = Robolectric.buildActivity(TH.class).get();
        TH.resources = TH.instance.getResources();
    }

    private static int field(Object owner, String name) {
        // Host.field gives the named member as an Object, and the cast unboxes it, so this suits
        // only int fields.
        return (int) Host.field(owner, name);
    }

    @Test
    public void timerSplitsClampsPenalizesAndTicksOncePerSecond() throws Exception {
        CountdownTimer timer = new CountdownTimer();
        // 125 s splits into 2 min and 5 s.
        timer.setTime(125);
        assertEquals(2, field(timer, "minutes"));
        assertEquals(5, field(timer, "seconds"));
        // Negative times clamp to 0.
        timer.setTime(-3);
        assertEquals(0, timer.getRemainingSeconds());
        timer.setTime(30);
        timer.start();
        // A penalty takes 5 s off: 30 becomes 25.
        timer.penalize();
        assertEquals(25, timer.getRemainingSeconds());
        // Less than a second has passed since start, so this tick changes nothing.
        timer.tick();
        assertEquals(25, timer.getRemainingSeconds());
        Thread.sleep(1100);
        // After 1.1 s the first tick counts down once and the second, within the same second, does
        // not: 25 becomes 24.
        timer.tick();
        timer.tick();
        assertEquals(24, timer.getRemainingSeconds());
        timer.setTime(4);
        // A penalty larger than the time left clamps at 0 and sets timeUp.
        timer.penalize();
        assertEquals(0, timer.getRemainingSeconds());
        assertTrue((boolean) Host.field(timer, "timeUp"));
        timer.stop();
        timer.setTime(9);
        // After stop, ticks no longer count, even with a second gone by.
        Thread.sleep(1100);
        timer.tick();
        assertEquals(9, timer.getRemainingSeconds()); // stopped: no tick
    }

    /**
     * Checks the count, and that every pick lies in [0, total) with no repeats.
     */
    private static void assertDistinctInRange(int[] picks, int total, int count) {
        assertEquals(count, picks.length);
        Set<Integer> seen = new HashSet<>();
        for (int pick : picks) {
            assertTrue(pick >= 0 && pick < total);
            assertTrue(seen.add(pick));
        }
    }

    @Test
    public void randomIndicesAreDistinctInRangeOrNull() {
        // Picks are random, so a sparse case and a dense case are each repeated 50 times.
        for (int i = 0; i < 50; i++) {
            assertDistinctInRange(GraphicsUtil.randomIndices(10, 3), 10, 3);
            assertDistinctInRange(GraphicsUtil.randomIndices(10, 8), 10, 8);
        }
        // Asking for every index gives them in order.
        assertArrayEquals(new int[] {0, 1, 2}, GraphicsUtil.randomIndices(3, 3));
        // Null comes back when total or count is 0, or when count exceeds total.
        assertNull(GraphicsUtil.randomIndices(0, 1));
        assertNull(GraphicsUtil.randomIndices(3, 0));
        assertNull(GraphicsUtil.randomIndices(2, 3));
    }

    @Test
    public void numbersAreDrawnDigitByDigitFromTheStrip() {
        // Row 0 holds each glyph's x in the strip and row 1 its width, 8 for each of indices 0 to
        // 10.
        int[][] layout = {{0, 10, 20, 30, 40, 50, 60, 70, 80, 90, 100}, {8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8}};
        Bitmap strip = Bitmap.createBitmap(110, 4, Bitmap.Config.ARGB_8888);
        // Each glyph cell gets its own solid color, (digit + 1) * 20 in the blue channel; a new
        // Canvas each pass keeps earlier clips from narrowing the next fill.
        for (int digit = 0; digit <= 10; digit++) {
            Canvas canvas = new Canvas(strip);
            canvas.clipRect(digit * 10, 0, digit * 10 + 8, 4);
            canvas.drawColor(0xFF000000 | (digit + 1) * 20);
        }
        Bitmap out = Bitmap.createBitmap(100, 4, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        // Drawn left-aligned from x 5 with a gap of 2: the 1 covers 5..12, then 5 + 8 + 2 = 15
        // starts the 2.
        GraphicsUtil.drawNumber(canvas, strip, layout, 2, "12", 5, 0, false);
        assertEquals(0xFF000000 | 2 * 20, out.getPixel(5, 1));  // "1" at 5..12
        assertEquals(0xFF000000 | 3 * 20, out.getPixel(15, 1)); // "2" at 15..22
        // Drawn right-aligned so the text ends at x 90: the 4 covers 82..89, and 82 - 2 - 8 = 72
        // starts the 3.
        GraphicsUtil.drawNumber(canvas, strip, layout, 2, "34", 90, 0, true);
        assertEquals(0xFF000000 | 5 * 20, out.getPixel(82, 1)); // "4" ends at 90
        assertEquals(0xFF000000 | 4 * 20, out.getPixel(72, 1)); // "3" ends at 80
        // Pixels between the two numbers stay transparent.
        assertEquals(0, out.getPixel(50, 1));
    }

    @Test
    public void spritePathsHaveOneSlotAStepAndClampAtTheEnd() {
        AnimatedSprite sprite = new AnimatedSprite();
        // As the asserts bear out, the path reads as start x, y, end x, y and step x, y; x moves
        // 10 a step and the last slot clamps to the end, so 25 gives 0, 10, 20, 25.
        sprite.loadPath((byte) 1, new String[] {"man"}, new int[] {0, 0, 25, 0, 10, 0}, new int[][] {{0}}, false);
        assertArrayEquals(new int[] {0, 10, 20, 25}, (int[]) Host.field(sprite, "xs"));
        // The slot count follows the axis that needs more steps: x takes 5 slots to reach 40,
        // while y, moving 2 a step, stops at 3 and holds there.
        sprite.loadPath((byte) 1, new String[] {"man"}, new int[] {0, 0, 40, 3, 10, 2}, new int[][] {{0}}, false);
        assertEquals(5, sprite.frameCount);
        assertArrayEquals(new int[] {0, 2, 3, 3, 3}, (int[]) Host.field(sprite, "ys"));
        // A null path leaves a single frame.
        sprite.loadPath((byte) 1, new String[] {"man"}, null, new int[][] {{0}}, false);
        assertEquals(1, sprite.frameCount);
    }

    /**
     * Builds a two-slot path from x 0 to 10 with a man sequence and a woman sequence; the kind
     * decides what happens at the path end.
     */
    private static AnimatedSprite walker(int kind) {
        AnimatedSprite sprite = new AnimatedSprite();
        sprite.loadPath((byte) kind, new String[] {"man", "woman"}, new int[] {0, 0, 10, 0, 10, 0},
                new int[][] {{0}, {1}}, false);
        sprite.reset();
        return sprite;
    }

    private static void steps(long waitMs, AnimatedSprite... sprites) throws InterruptedException {
        // Sleeps first, so each update sees real time gone by.
        Thread.sleep(waitMs);
        for (AnimatedSprite sprite : sprites) {
            sprite.update();
        }
    }

    @Test
    public void spritesHoldReverseOrHideByKind() throws Exception {
        AnimatedSprite back = walker(1);
        AnimatedSprite gone = walker(2);
        AnimatedSprite switching = walker(0);
        // The first update only records the time, and a 110 ms wait is enough for one step here.
        steps(0, back, gone, switching);   // starts the clock
        steps(110, back, gone, switching); // step 1, the end of the path
        assertEquals(1, field(back, "step"));
        // At the path end, kind 2 hides, kind 1 stays visible and holds, and kind 0 moves on to
        // its next sequence.
        steps(110, back, gone, switching); // at the end: hold starts
        assertFalse(gone.visible);
        assertTrue(back.visible);
        assertEquals(1, field(switching, "sequenceIndex"));
        // After holding over 500 ms, kind 1 walks back along its path and hides once it is back at
        // step 0.
        steps(550, back);                  // held 500 ms: turns back
        assertTrue((boolean) Host.field(back, "reversing"));
        steps(110, back);
        assertEquals(0, field(back, "step"));
        steps(110, back);
        assertFalse(back.visible);
    }

    @Test
    public void pixelExactHitsNeedAnOpaquePixelAndHideTheSprite() {
        AnimatedSprite sprite = new AnimatedSprite();
        // A still path at 20, 30 with pixel-exact hits turned on.
        sprite.loadPath((byte) 1, new String[] {"man"}, new int[] {20, 30, 20, 30, 0, 0}, new int[][] {{0}}, true);
        sprite.reset();
        assertFalse(sprite.hitTest(20, 30)); // the round corner is transparent
        assertTrue(sprite.visible);
        // An opaque pixel hits and hides the sprite, and a hidden sprite is not hit again.
        assertTrue(sprite.hitTest(38, 60));
        assertFalse(sprite.visible);
        assertFalse(sprite.hitTest(38, 60));

        TouchButton button = new TouchButton();
        // Places the button at 20, 30 with pixel-exact checks: a point outside it misses, and so
        // does the transparent corner.
        button.init("man", 20, 30, true);
        button.loadImage();
        assertFalse(button.hitTest(10, 10));
        assertFalse(button.hitTest(20, 30));
        assertTrue(button.hitTest(38, 60));
        // With pixel-exact off, any point in the bounds hits, the corner included.
        button.init("man", 20, 30, false);
        assertTrue(button.hitTest(20, 30));
    }

    @Test
    public void panelPlacesOneOrTwoButtonsAndKeepsTheLastPick() {
        ButtonPanel panel = new ButtonPanel();
        // Passing 0 as the left image leaves leftBounds null and places only the right button.
        panel.load(R.drawable.lite, 0, R.drawable.ok);
        RectF right = (RectF) Host.field(panel, "rightBounds");
        assertEquals(240, right.centerX(), 0); // a single button is centred
        assertNull(Host.field(panel, "leftBounds"));
        panel.load(R.drawable.sure, R.drawable.back, R.drawable.ok);
        RectF left = (RectF) Host.field(panel, "leftBounds");
        right = (RectF) Host.field(panel, "rightBounds");
        assertEquals(90 + 20, left.left, 0);   // inset 20 from the 300-wide panel
        assertEquals(390 - 20, right.right, 0);
        assertEquals(260 - 20, left.bottom, 0);
        // Before any hit, pick returns 0; a hit sets the pick, and a later miss returns the last
        // one.
        assertEquals(0, panel.pick(0, 0));
        assertEquals(1, panel.pick(left.centerX(), left.centerY()));
        assertEquals(1, panel.pick(0, 0));
        assertEquals(2, panel.pick(right.centerX(), right.centerY()));
    }

    @Test
    public void flyingItemsArriveOneMoveLateAndExplosionsEndAfterTwelveCalls() {
        // Static targets: hint sprites fly to hintPos and key sprites to keyPos, chosen by the
        // third constructor argument.
        HintSprite.hintPos = new float[] {100, 50};
        HintSprite.keyPos = new float[] {150, 50};
        HintSprite hint = new HintSprite(0, 0, true);
        // The asserted points match moving a fifth of the start-to-target distance per move: 100 /
        // 5 = 20 right for the hint, and for the key 50 / 5 = 10 left and 30 / 5 = 6 up.
        for (int i = 0; i < 5; i++) {
            hint.move();
        }
        // After five moves the hint sits on its target, but only the sixth move marks it arrived.
        assertEquals(100, hint.x, 0);
        assertEquals(50, hint.y, 0);
        assertFalse(hint.isArrived());
        hint.move();
        assertTrue(hint.isArrived());
        HintSprite key = new HintSprite(200, 80, false);
        key.move();
        assertEquals(190, key.x, 0); // leftwards glides too
        assertEquals(74, key.y, 0);

        Explosion explosion = new Explosion(0, 0);
        // Eleven advances leave the explosion running, and the twelfth ends it.
        for (int i = 0; i < 11; i++) {
            explosion.advance();
        }
        assertFalse(explosion.isFinished());
        explosion.advance();
        assertTrue(explosion.isFinished());
    }
}
