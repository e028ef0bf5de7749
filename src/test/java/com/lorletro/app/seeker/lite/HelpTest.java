/*
 * Opens help (menu state 7) from the main menu and scrolls it with a fling. It then leaves help
 * twice, once by its on-screen button and once by the Back key, and each time waits for the main
 * menu (state 1).
 */
package com.lorletro.app.seeker.lite;

import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import com.lorletro.app.seeker.lite.screen.MenuScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HelpTest {
    private final MenuScreen menu = MenuScreen.getInstance();

    @Test
    public void helpScrollsOnAFlingAndReturnsByButtonAndKey() {
        Host.launchToMenu();
        Host.tap(575, 415);
        assertTrue(Host.waitFor(() -> menu.state == 7, 3000));
        // An upward drag of 80 pixels; a positive scrollOffset shows the page moved.
        Host.drag(300, 200, 300, 120);
        assertTrue(Host.waitFor(() -> (float) Host.field(menu, "scrollOffset") > 0, 3000));
        Host.tap(125, 242);
        assertTrue(Host.waitFor(() -> menu.state == 1, 3000));

        Host.tap(575, 415);
        assertTrue(Host.waitFor(() -> menu.state == 7, 3000));
        Host.key(KeyEvent.KEYCODE_BACK);
        assertTrue(Host.waitFor(() -> menu.state == 1, 3000));
    }
}
