/*
 * Pauses a level and checks the pause menu (state 8). Resume returns to play. Options switches the
 * game thread to MENU with the options screen, and its Back returns to the paused game. Main menu
 * asks for confirmation in a popup whose OK returns to the main menu.
 */
package com.lorletro.app.seeker.lite;

import static org.junit.Assert.assertTrue;

import com.lorletro.app.seeker.lite.scene.GameScene;
import com.lorletro.app.seeker.lite.screen.MenuScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PauseTest {
    /**
     * GameThread's private static gameState; Host.field reads it with a null owner when given a
     * Class.
     */
    private static int threadState() {
        return (int) Host.field(GameThread.class, "gameState");
    }

    @Test
    public void pauseMenuResumesVisitsOptionsAndLeavesAfterConfirm() {
        Host.launchToMenu();
        Host.openLevel(110, 63);
        Host.play();
        Host.tap(280, 218);
        Host.tap(450, 310); // pause
        Host.waitScene(8, 3000);
        Host.tap(510, 175); // Resume
        Host.waitScene(2, 3000);

        Host.tap(450, 310);
        Host.waitScene(8, 3000);
        Host.tap(510, 255); // Options
        assertTrue(Host.waitFor(() -> threadState() == GameThread.MENU && MenuScreen.getInstance().state == 6, 3000));
        Host.tap(125, 242); // Back into the game
        assertTrue(Host.waitFor(() -> threadState() == GameThread.GAME, 3000));
        // Back from options lands on the pause screen again, not straight in play.
        Host.waitScene(8, 3000);

        Host.tap(510, 335); // Main menu
        // Main menu does not leave at once; it first sets GameScene's popup.
        assertTrue(Host.waitFor(() -> Host.field(GameScene.getInstance(), "popup") != null, 3000));
        Host.tap(355, 218); // OK
        assertTrue(Host.waitFor(() -> threadState() == GameThread.MENU && MenuScreen.getInstance().state == 1, 3000));
    }
}
