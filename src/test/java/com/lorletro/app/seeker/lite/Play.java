package com.lorletro.app.seeker.lite;

import android.view.KeyEvent;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command: launches the game under its host and plays the steps given in -Dsteps,
 * separated by ';': "tap X,Y", "drag X1,Y1,X2,Y2", "back", "menu", "wait MS" (screen pixels).
 * The screen is saved as a PNG after the launch and after each step.
 */
@RunWith(RobolectricTestRunner.class)
public class Play {
    @Test
    public void play() throws Exception {
        File dir = new File(System.getProperty("screens", "target/screens"));
        Host.launch();
        Host.pause(5000);
        save(dir, 0, "launch");
        String[] steps = System.getProperty("steps", "").split(";");
        for (int i = 0; i < steps.length; i++) {
            String step = steps[i].trim();
            if (step.isEmpty()) {
                continue;
            }
            String[] words = step.split("\\s+", 2);
            String[] args = words.length > 1 ? words[1].split(",") : new String[0];
            switch (words[0]) {
                case "tap":
                    Host.tap(number(args[0]), number(args[1]));
                    break;
                case "drag":
                    Host.drag(number(args[0]), number(args[1]), number(args[2]), number(args[3]));
                    break;
                case "back":
                    Host.key(KeyEvent.KEYCODE_BACK);
                    break;
                case "menu":
                    Host.key(KeyEvent.KEYCODE_MENU);
                    break;
                case "wait":
                    Host.pause((long) number(args[0]));
                    break;
                default:
                    throw new IllegalArgumentException("unknown step: " + step);
            }
            Host.pause(400);
            save(dir, i + 1, words[0]);
        }
    }

    private static float number(String text) {
        return Float.parseFloat(text.trim());
    }

    private static void save(File dir, int index, String name) throws Exception {
        File file = new File(dir, String.format("%02d-%s.png", index, name));
        Host.save(file);
        System.out.println("screen: " + file.getPath());
    }
}
