/*
 * Checks the level map. A locked level's button does nothing, and the map's Back returns to the
 * main menu with the game thread in MENU. The level card's Back returns to the map, from which the
 * level can be reopened and played.
 */
package com.lorletro.app.seeker.lite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lorletro.app.seeker.lite.screen.MenuScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MapTest {
    @Test
    public void mapOpensOnlyOpenLevelsAndTheCardGoesBackOrOn() {
        Host.launchToMenu();
        Host.tap(575, 145);
        Host.waitScene(7, 5000);
        Host.tap(198, 95); // level 1 is locked
        Host.pause(300);
        // Still on the map (state 7) after the pause, so the locked level's tap was ignored.
        assertEquals(7, Host.scene());
        Host.tap(130, 412); // map's Back
        assertTrue(Host.waitFor(() -> MenuScreen.getInstance().state == 1
                && (int) Host.field(GameThread.class, "gameState") == GameThread.MENU, 3000));

        Host.openLevel(110, 63);
        Host.tap(145, 282); // card's Back
        Host.waitScene(7, 3000);
        Host.tap(110, 63);
        Host.waitScene(1, 3000);
        Host.play();
    }
}
