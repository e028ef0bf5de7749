/*
 * Checks hints and penalties in one level. A hint item adds a hint, and the hint button spends one
 * and turns hintActive on. Two quick taps on a spot with no difference cost at least five seconds
 * each time: the first time with a popup, the second without. Winning the part then lets Back
 * return to the main menu.
 */
package com.lorletro.app.seeker.lite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.lorletro.app.seeker.lite.scene.CountdownTimer;
import com.lorletro.app.seeker.lite.scene.GameScene;
import com.lorletro.app.seeker.lite.screen.MenuScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HintTest {
    private final GameScene game = GameScene.getInstance();

    /**
     * Seconds left on the level's countdown, read from GameScene's private timer.
     */
    private int remaining() {
        return ((CountdownTimer) Host.field(game, "countdownTimer")).getRemainingSeconds();
    }

    @Test
    public void hintItemsAddHintsTheButtonSpendsOneAndQuickMissesCostTime() {
        Host.launchToMenu();
        Host.openLevel(110, 63);
        Host.play();
        // Dismisses the first-time tip; a fresh level then holds three hints.
        Host.tap(280, 218);
        assertEquals(3, GameScene.hintCount);
        Host.tap(173, 83); // the hint item
        // Finding the item opens a tip (state 6); its OK at (280, 237) returns to play.
        Host.waitScene(6, 3000);
        Host.tap(280, 237);
        assertTrue(Host.waitFor(() -> GameScene.hintCount == 4, 3000));

        Host.tap(450, 135); // hint button
        assertTrue(Host.waitFor(() -> GameScene.hintCount == 3 && (boolean) Host.field(game, "hintActive"), 2000));

        int before = remaining();
        Host.tap(100, 150);
        Host.tap(100, 150);
        // The first quick miss shows attPopup as well as costing time.
        assertTrue(Host.waitFor(() -> Host.field(game, "attPopup") != null, 2000));
        assertTrue(remaining() <= before - 5);
        Host.tap(280, 218);
        assertTrue(Host.waitFor(() -> Host.field(game, "attPopup") == null, 2000));
        before = remaining();
        Host.tap(100, 150);
        Host.tap(100, 150);
        // Gives a late popup time to appear before the null check.
        Host.pause(300);
        assertNull(Host.field(game, "attPopup"));
        assertTrue(remaining() <= before - 5);

        Host.findAll(Host.DIFFERENCES);
        Host.tap(205, 218); // the win popup's Back
        assertTrue(Host.waitFor(() -> MenuScreen.getInstance().state == 1, 3000));
    }
}
