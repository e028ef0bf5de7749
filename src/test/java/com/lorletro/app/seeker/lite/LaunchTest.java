package com.lorletro.app.seeker.lite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lorletro.app.seeker.lite.screen.MenuScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Host.SCREEN, shadows = Host.BitmapSurface.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchTest {
    @Test
    public void splashFadesToTheMainMenuWithTitleMusic() throws Exception {
        Host.launch();
        assertTrue(Host.waitFor(() -> MenuScreen.getInstance().state == 1, 20000));
        assertTrue(TH.storage.players[0].isPlaying());
        assertEquals(40f, TH.offsetX, 0f);
        Host.save(new java.io.File("target/screens/launch.png"));
    }
}
