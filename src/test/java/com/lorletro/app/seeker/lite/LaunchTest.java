/*
 * Launches to the main menu and checks that the music player runs, that the horizontal offset is
 * 40, that a known pixel of the first button is drawn, and that the ad banner stays hidden.
 */
package com.lorletro.app.seeker.lite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    @Test
    public void splashFadesToTheMainMenuWithTitleMusic() {
        TH activity = Host.launchToMenu();
        assertTrue(TH.soundManager.players[0].isPlaying());
        assertEquals(40f, TH.offsetX, 0f);
        // the first menu button is drawn at screen (500..650, 120..170)
        assertEquals(0xFF285AAA, Host.screen().getPixel(505, 145));
        // Hidden on the main menu; OptionsTest sees the banner shown on the options screen.
        assertEquals(View.INVISIBLE, activity.adView.getVisibility());
    }
}
