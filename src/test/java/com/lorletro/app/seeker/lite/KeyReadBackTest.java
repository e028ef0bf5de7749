/*
 * Seeds one found key in the record preferences before launch and checks that the game reads it
 * back. keysCollected is 1 at the menu, and keyItems stays null once that level opens.
 */
package com.lorletro.app.seeker.lite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.lorletro.app.seeker.lite.scene.GameScene;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class KeyReadBackTest {
    @Test
    public void aSavedKeyStaysFoundAtTheNextLaunch() {
        RuntimeEnvironment.getApplication().getSharedPreferences("th_record_lite", 0).edit()
                .putInt("keyGet_0", 1).putBoolean("keyIsFound_00", true).commit();
        Host.launchToMenu();
        assertEquals(1, GameScene.keysCollected);
        Host.openLevel(110, 63);
        assertNull(Host.field(GameScene.getInstance(), "keyItems"));
    }
}
