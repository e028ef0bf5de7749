/*
 * Stores music and sound as off before launch and checks that the game reads both. Both toggles
 * are false, and the music player is not playing.
 */
package com.lorletro.app.seeker.lite;

import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingsReadBackTest {
    @Test
    public void savedTogglesAreReadAtLaunch() {
        RuntimeEnvironment.getApplication().getSharedPreferences("th_setting", 0).edit()
                .putBoolean("music", false).putBoolean("sound", false).commit();
        Host.launchToMenu();
        assertFalse(TH.toggles[1]);
        assertFalse(TH.toggles[2]);
        // Gives anything that would start the music after the menu opens half a second to do so.
        Host.pause(500);
        assertFalse(TH.soundManager.players[0].isPlaying());
    }
}
