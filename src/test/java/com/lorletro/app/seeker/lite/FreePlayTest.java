/*
 * Opens the free-play panel from the main menu and checks that its OK closes it, by watching
 * MenuScreen's private infoDialog appear and then become null.
 */
package com.lorletro.app.seeker.lite;

import static org.junit.Assert.assertTrue;

import com.lorletro.app.seeker.lite.screen.MenuScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FreePlayTest {
    @Test
    public void freePlayShowsTheLitePanelAndOkClosesIt() {
        Host.launchToMenu();
        Host.tap(575, 212);
        assertTrue(Host.waitFor(() -> Host.field(MenuScreen.getInstance(), "infoDialog") != null, 3000));
        // The panel's OK sits at the same spot as the other popups' OK.
        Host.tap(280, 218);
        assertTrue(Host.waitFor(() -> Host.field(MenuScreen.getInstance(), "infoDialog") == null, 3000));
    }
}
