package com.lorletro.app.seeker.lite;

import android.view.KeyEvent;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.StringReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command: launches the game under its host and plays the steps given in -Dsteps,
 * separated by ';': "tap X,Y" (or "tap X1,Y1,X2,Y2,..." for taps in quick succession),
 * "drag X1,Y1,X2,Y2", "back", "menu", "wait MS" (screen pixels). With -Dsteps=@FILE the steps are
 * read from FILE as lines are added to it, until a step "end". The screen is saved as a PNG after
 * the launch and after each step.
 */
@RunWith(RobolectricTestRunner.class)
public class Play {
    @Test
    public void play() throws Exception {
        // Screens are written to -Dscreens, by default target/screens.
        File dir = new File(System.getProperty("screens", "target/screens"));
        Host.launch();
        // Five seconds for the splash, since launch does not wait for the menu.
        Host.pause(5000);
        save(dir, 0, "launch");
        String steps = System.getProperty("steps", "");
        // "@FILE" follows a file as it grows; any other value is the step list itself.
        boolean live = steps.startsWith("@");
        BufferedReader script = new BufferedReader(live ? new FileReader(steps.substring(1)) : new StringReader(steps));
        int index = 0;
        for (String line = next(script, live); line != null; line = next(script, live)) {
            for (String step : line.split(";")) {
                // Only the first run of whitespace splits; number trims each comma-separated
                // argument.
                String[] words = step.trim().split("\\s+", 2);
                String[] args = words.length > 1 ? words[1].split(",") : new String[0];
                switch (words[0]) {
                    // An empty step, from ";;" or a trailing ";", is skipped and takes no
                    // screenshot.
                    case "":
                        continue;
                    case "end":
                        // "end" stops at once, even in the middle of a line.
                        return;
                    case "tap":
                        // Taps are read in pairs; an odd last value is ignored.
                        for (int k = 0; k + 1 < args.length; k += 2) {
                            Host.tap(number(args[k]), number(args[k + 1]));
                        }
                        break;
                    case "drag":
                        // Fewer than four numbers throws ArrayIndexOutOfBoundsException.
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
                // Lets the step's effect be drawn before the screenshot.
                Host.pause(400);
                // Numbered on from the launch's 00, e.g. 03-tap.png.
                save(dir, ++index, words[0]);
            }
        }
    }

    /** The next line of steps; a live script waits for it. */
    private static String next(BufferedReader script, boolean live) throws IOException {
        String line;
        // Blank lines are skipped; at the end of a live file it waits and reads again, so only
        // "end" stops it.
        while ((line = script.readLine()) == null || line.trim().isEmpty()) {
            if (line == null && !live) {
                return null;
            }
            Host.pause(100);
        }
        return line.trim();
    }

    private static float number(String text) {
        return Float.parseFloat(text.trim());
    }

    private static void save(File dir, int index, String name) throws Exception {
        // The index is padded to two digits, e.g. 07-drag.png.
        File file = new File(dir, String.format("%02d-%s.png", index, name));
        Host.save(file);
        System.out.println("screen: " + file.getPath());
    }
}
