/*
 * Finds the key in a level and checks that it is saved. Tapping the key opens a tip, and OK
 * returns to play. The record preferences must then hold keyGet_0 as 1 and keyIsFound_00 as true,
 * the same entries that KeyReadBackTest seeds.
 */
package com.lorletro.app.seeker.lite;

import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class KeyTest {
    @Test
    public void aFoundKeyShowsItsTipFliesToThePanelAndIsSaved() {
        TH activity = Host.launchToMenu();
        SharedPreferences record = activity.getSharedPreferences("th_record_lite", 0);
        Host.openLevel(110, 63);
        Host.play();
        Host.tap(280, 218);
        Host.tap(114, 264); // the key
        Host.waitScene(6, 3000);
        Host.tap(280, 237); // the tip's OK
        Host.waitScene(2, 3000);
        // Polled, because the save may land after play resumes.
        assertTrue(Host.waitFor(() -> record.getInt("keyGet_0", 0) == 1
                && record.getBoolean("keyIsFound_00", false), 3000));
    }
}
