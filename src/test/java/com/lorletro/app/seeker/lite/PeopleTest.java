package com.lorletro.app.seeker.lite;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lorletro.app.seeker.lite.scene.AnimatedSprite;
import com.lorletro.app.seeker.lite.scene.GameScene;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PeopleTest {
    private final GameScene game = GameScene.getInstance();
    private AnimatedSprite shown;

    /**
     * Keeps the first visible person that is not playing backwards, for its position below.
     */
    private boolean personShows() {
        for (AnimatedSprite person : (AnimatedSprite[]) Host.field(game, "personSprites")) {
            if (person.visible && !(boolean) Host.field(person, "reversing")) {
                shown = person;
                return true;
            }
        }
        return false;
    }

    @Test
    public void personsTappedWhileShowingHitSlotsMissesMarkThemAndSlotsEndThePart() {
        Host.launchToMenu();
        Host.openLevel(300, 140);
        Host.play();
        // Five taps on an empty spot use five slots as misses.
        for (int slot = 0; slot < 5; slot++) {
            Host.tap(340, 100);
        }
        assertTrue(Host.waitFor(this::personShows, 25000)); // a random one shows every 3 s; 30 s in all
        float x = (float) Host.field(shown, "posX");
        float y = (float) Host.field(shown, "posY");
        // (18, 30) past the sprite's posX/posY, shifted by TH.offsetX into screen pixels.
        Host.tap(x + 18 + TH.offsetX, y + 30); // the last slot, a hit whose effect still plays
        Host.waitScene(3, 3000); // slots used up with one person found: won
        // Five misses marked -1, then the hit marked 1 in the sixth slot.
        assertArrayEquals(new int[] {-1, -1, -1, -1, -1, 1}, (int[]) Host.field(game, "slotStates"));
        assertEquals(50, Host.field(game, "levelScore")); // the pass bonus once, not per frame
    }
}
