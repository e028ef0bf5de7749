package com.lorletro.app.seeker.lite;

import static org.junit.Assert.assertArrayEquals;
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
        assertTrue(Host.waitFor(this::personShows, 10000));
        float x = (float) Host.field(shown, "posX");
        float y = (float) Host.field(shown, "posY");
        Host.tap(x + 18 + TH.offsetX, y + 30);
        Host.tap(340, 100);
        Host.pause(200);
        assertArrayEquals(new int[] {1, -1, 0, 0, 0, 0}, (int[]) Host.field(game, "slotStates"));
        for (int slot = 2; slot < 6; slot++) {
            Host.tap(340, 100);
        }
        Host.waitScene(3, 3000); // slots used up with one person found: won
    }
}
