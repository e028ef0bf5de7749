/*
 * Walks the options screen (menu state 6), where the ad banner shows. The music toggle stops and
 * restarts the music player and is written to the th_setting preferences, and so is the sound
 * toggle. Another button opens an info dialog whose OK closes it. The credits screen (state 10)
 * goes back to options.
 */
package com.lorletro.app.seeker.lite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.view.View;

import com.lorletro.app.seeker.lite.screen.MenuScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OptionsTest {
    private final MenuScreen menu = MenuScreen.getInstance();

    @Test
    public void togglesAreSavedResetShowsTheLitePanelAndCreditsGoBack() {
        TH activity = Host.launchToMenu();
        SharedPreferences settings = activity.getSharedPreferences("th_setting", 0);
        Host.tap(575, 347);
        assertTrue(Host.waitFor(() -> menu.state == 6, 3000));
        assertEquals(View.VISIBLE, activity.adView.getVisibility());

        Host.tap(339, 146);
        assertTrue(Host.waitFor(() -> !TH.soundManager.players[0].isPlaying(), 3000));
        // The default passed here is true, so false can only come from a stored value.
        assertFalse(settings.getBoolean("music", true));
        Host.tap(339, 146);
        assertTrue(Host.waitFor(() -> TH.soundManager.players[0].isPlaying(), 3000));
        // The default passed here is false, so true shows the second tap stored the setting.
        assertTrue(settings.getBoolean("music", false));
        Host.tap(339, 266);
        assertTrue(Host.waitFor(() -> !settings.getBoolean("sound", true), 3000));

        Host.tap(523, 146);
        assertTrue(Host.waitFor(() -> Host.field(menu, "infoDialog") != null, 3000));
        Host.tap(280, 218);
        assertTrue(Host.waitFor(() -> Host.field(menu, "infoDialog") == null, 3000));

        Host.tap(523, 266);
        // State 10 is reached from the options screen and left by the same Back spot as help.
        assertTrue(Host.waitFor(() -> menu.state == 10, 3000));
        Host.tap(125, 242);
        assertTrue(Host.waitFor(() -> menu.state == 6, 3000));
    }
}
