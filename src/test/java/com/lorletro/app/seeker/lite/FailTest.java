/*
 * Wins a level's first part, then lets the second run out of time, which must start the low-time
 * sound. Retry then restarts the level at its first part. A second timeout's Back returns to the
 * main menu, with the game thread back in its MENU state.
 */
package com.lorletro.app.seeker.lite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lorletro.app.seeker.lite.scene.GameScene;
import com.lorletro.app.seeker.lite.screen.MenuScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FailTest {
    @Test
    public void timeRunsOutRetryRestartsTheLevelBackLeaves() {
        Host.launchToMenu();
        Host.openLevel(110, 63);
        Host.play();
        Host.tap(280, 218);
        Host.findAll(Host.DIFFERENCES);
        Host.tap(355, 218);
        Host.waitScene(1, 3000);
        Host.play();
        assertTrue(Host.waitFor(() -> TH.soundManager.players[10].isPlaying(), 15000)); // under 10 s
        Host.waitScene(4, 15000);
        Host.tap(355, 218); // Retry
        Host.waitScene(1, 3000);
        // Retry restarts the whole level at part 0, not at the part that failed.
        assertEquals(0, Host.field(GameScene.getInstance(), "partIndex"));
        Host.play();
        // The longer wait covers the full countdown of the restarted part.
        Host.waitScene(4, 25000);
        Host.tap(205, 218); // Back
        assertTrue(Host.waitFor(() -> MenuScreen.getInstance().state == 1
                && (int) Host.field(GameThread.class, "gameState") == GameThread.MENU, 3000));
    }
}
