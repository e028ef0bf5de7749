/*
 * Taps the full-version menu button and checks, through Robolectric's shadow of the activity, that
 * a VIEW intent was started for the full game's store page.
 */
package com.lorletro.app.seeker.lite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FullVersionTest {
    @Test
    public void fullVersionOpensTheStoreLink() {
        TH activity = Host.launchToMenu();
        Host.tap(575, 280);
        // Peeking does not consume the intent, so getNextStartedActivity below still returns it.
        assertTrue(Host.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null, 3000));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("market://details?id=com.lorletro.app.seeker.full", intent.getDataString());
    }
}
