/*
 * Checks that progress survives a save and a load and that a reset clears it, by calling
 * AccountStore directly on a TH activity that is built but never set up. Values are set, saved,
 * overwritten, loaded back and compared; the reset is then checked both in memory and after
 * another load.
 */
package com.lorletro.app.seeker.lite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lorletro.app.seeker.lite.scene.GameScene;
import com.lorletro.app.seeker.lite.scene.SceneLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AccountStoreTest {
    @Test
    public void progressRoundTripsAndResets() {
        // The activity is only built, so no lifecycle runs and TH.instance must be assigned by
        // hand.
        TH.instance = Robolectric.buildActivity(TH.class).get();
        // Loads the scene data so keyState and keyGot exist before they are written below.
        SceneLoader.loadScene();
        SceneLoader.keyState[0] = 1;
        SceneLoader.keyGot[0][0] = true;
        GameScene.initialHintCount = 7;
        GameScene.firstFindKey = false;
        AccountStore.newGame = false;
        AccountStore.saveAccount();

        SceneLoader.keyState[0] = 0;
        SceneLoader.keyGot[0][0] = false;
        // keysCollected was never set before the save, yet it comes back as 1, so loading derives
        // it from the key data.
        GameScene.keysCollected = 0;
        GameScene.initialHintCount = 0;
        AccountStore.newGame = true;
        AccountStore.loadAccount();
        assertEquals(1, SceneLoader.keyState[0]);
        assertTrue(SceneLoader.keyGot[0][0]);
        assertEquals(1, GameScene.keysCollected);
        assertEquals(7, GameScene.initialHintCount);
        assertFalse(GameScene.firstFindKey);
        assertFalse(AccountStore.newGame);

        AccountStore.resetAccount();
        assertEquals(0, SceneLoader.keyState[0]);
        assertEquals(0, GameScene.keysCollected);
        // A reset gives three hints, not the 7 saved above.
        assertEquals(3, GameScene.initialHintCount);
        assertTrue(AccountStore.newGame);
        // The key is still gone after loading, so the reset also cleared what was saved, not only
        // the fields.
        AccountStore.loadAccount();
        assertFalse(SceneLoader.keyGot[0][0]);
        assertEquals(0, GameScene.keysCollected);
        assertTrue(GameScene.firstFindKey);
    }
}
