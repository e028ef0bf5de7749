/*
 * Checks the quit dialog on the main menu. The Back key opens it and the dialog's Back button
 * closes it. A second Back key followed by OK finishes the activity.
 */
package com.lorletro.app.seeker.lite;

import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import com.lorletro.app.seeker.lite.screen.MenuScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class QuitTest {
    private final MenuScreen menu = MenuScreen.getInstance();

    @Test
    public void backKeyAsksToQuitBackClosesOkFinishes() {
        TH activity = Host.launchToMenu();
        Host.key(KeyEvent.KEYCODE_BACK);
        assertTrue(Host.waitFor(() -> Host.field(menu, "quitDialog") != null, 3000));
        Host.tap(205, 218);
        assertTrue(Host.waitFor(() -> Host.field(menu, "quitDialog") == null, 3000));

        Host.key(KeyEvent.KEYCODE_BACK);
        assertTrue(Host.waitFor(() -> Host.field(menu, "quitDialog") != null, 3000));
        Host.tap(355, 218);
        // Activity.isFinishing turns true once finish() has been called.
        assertTrue(Host.waitFor(activity::isFinishing, 3000));
    }
}
