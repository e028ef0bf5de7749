/*
 * Plays the all-clear path. With one key already recorded, a level's moving piece is tapped until
 * the part is won, and the key opens a hidden part. That part is left to fail, so Retry, with no
 * level after it, shows the all-clear screen (state 5), whose tap returns to the main menu.
 */
package com.lorletro.app.seeker.lite;

import static org.junit.Assert.assertTrue;

import android.graphics.RectF;

import com.lorletro.app.seeker.lite.scene.GameScene;
import com.lorletro.app.seeker.lite.screen.MenuScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AllClearTest {
    private final GameScene game = GameScene.getInstance();

    @Test
    public void movingPieceWonKeyOpensHiddenPartWhoseRetryEndsAllClear() {
        // Seeds a found key before launch so the game reads it at start.
        RuntimeEnvironment.getApplication().getSharedPreferences("th_record_lite", 0).edit()
                .putInt("keyGet_0", 1).putBoolean("keyIsFound_00", true).commit();
        Host.launchToMenu();
        Host.openLevel(162, 201);
        Host.play();
        Host.tap(280, 218); // the first-time tip's OK
        // Up to ten tries, because the piece keeps moving: its hit area is read anew each time and
        // turned into a screen x by adding TH.offsetX.
        for (int i = 0; i < 10 && Host.scene() == 2; i++) {
            Object piece = Host.field(game, "movingPiece");
            if (piece != null) {
                // A copy, so the tap uses one snapshot while the game thread moves the piece.
                RectF area = new RectF((RectF) Host.field(piece, "hitArea"));
                Host.tap(area.centerX() + TH.offsetX, area.centerY());
            }
            Host.pause(500);
        }
        Host.waitScene(3, 5000);
        Host.tap(355, 218); // Next: the key opens the hidden part
        Host.waitScene(1, 3000);
        // The hidden part sits one past the normal parts, so partIndex equals partCount.
        assertTrue((byte) Host.field(game, "partCount") == (int) Host.field(game, "partIndex"));
        Host.play();
        Host.tap(280, 218);
        // Nothing is tapped, so the part runs out of time and fails.
        Host.waitScene(4, 15000);
        Host.tap(355, 218); // Retry, with no level after this one
        Host.waitScene(5, 3000);
        Host.tap(400, 300);
        assertTrue(Host.waitFor(() -> MenuScreen.getInstance().state == 1, 3000));
    }
}
