/*
 * Plays a level through its three parts, each won by three taps, and checks the first win's score
 * and the part index. With no key found, finishing the last part returns to the map.
 */
package com.lorletro.app.seeker.lite;

import static org.junit.Assert.assertEquals;

import com.lorletro.app.seeker.lite.scene.CountdownTimer;
import com.lorletro.app.seeker.lite.scene.GameScene;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LevelPartsTest {
    @Test
    public void differencesWordsAndFiguresAreWonPartByPart() {
        Host.launchToMenu();
        Host.openLevel(110, 63);
        Host.play();
        Host.tap(280, 218); // the first-time tip's OK
        Host.findAll(Host.DIFFERENCES);
        GameScene game = GameScene.getInstance();
        int remaining = ((CountdownTimer) Host.field(game, "countdownTimer")).getRemainingSeconds();
        // The score is 50 plus one per remaining second; for example, 37 s left gives 87.
        assertEquals(50 + remaining, Host.field(game, "levelScore")); // the bonus once, not per frame
        Host.tap(355, 218); // Next
        Host.waitScene(1, 3000);
        // Next moves on to part 1, shown on the level card.
        assertEquals(1, Host.field(game, "partIndex"));
        Host.play();
        Host.findAll(new float[][] {{122, 98}, {262, 168}, {162, 248}});
        Host.tap(355, 218);
        Host.waitScene(1, 3000);
        Host.play();
        Host.findAll(new float[][] {{140, 82}, {310, 122}, {210, 242}});
        Host.tap(355, 218); // no key yet: back to the map
        Host.waitScene(7, 3000);
    }
}
