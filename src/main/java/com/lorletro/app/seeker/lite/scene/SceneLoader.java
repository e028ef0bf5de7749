package com.lorletro.app.seeker.lite.scene;

import android.util.Log;

import com.lorletro.app.seeker.lite.engine.ConfigParser;

/**
 * Reads the scene control text lev.txt into static tables: the scene count, the key count of each
 * scene with fresh collected-key flags and states, and several named sections. The fields are
 * static and shared, so loadScene must run before any code reads them. Calling it again replaces
 * all of them, which also clears key progress.
 */
public final class SceneLoader {
    static byte sceneMax;
    static byte[] keys;
    public static byte[] keyState;
    public static boolean[][] keyGot;
    static String[][] imgAndNames;
    static String[] findDifference;
    static String[] findSame;
    static String[][] findWords;
    static String[][] findFigure;
    static String[] flashConfuse;

    public static void loadScene() {
        String ctl = ConfigParser.readAssetText("lev.txt");
        sceneMax = ConfigParser.getByte(ctl, "sceneMax");
        Log.d("readData", "sceneMax=" + sceneMax);
        // One key count per scene; the loop below reads keys[i] for every scene, so the list needs
        // at least sceneMax entries.
        keys = ConfigParser.parseByteArray(ConfigParser.findValue(ctl, "key"), ",");
        Log.d("readData", "key OK");
        // One flag per key for each scene, all false after loading.
        keyGot = new boolean[sceneMax][];
        for (int i = sceneMax - 1; i >= 0; --i) {
            keyGot[i] = new boolean[keys[i]];
        }
        keyState = new byte[sceneMax];
        // Sets every scene's key state to 0, the value new byte arrays already hold.
        for (int i = sceneMax - 1; i >= 0; --i) {
            keyState[i] = 0;
        }
        Log.d("readData", "keyGet OK");

        // Each table is read from the same text with its own start and end markers, and "=" is
        // passed as the separator.
        imgAndNames = ConfigParser.sectionStringRows(
                ctl,
                "imgAndName:",
                "imgAndNameEnd",
                "=");
        Log.d("readData", "imgAndName OK");

        findDifference = ConfigParser.sectionLines(
                ctl,
                "findDifference:",
                "findDifferenceEnd",
                "=");
        Log.d("readData", "fingDifference OK");
        findSame = ConfigParser.sectionLines(ctl, "findSame:", "findSameEnd",
                "=");
        Log.d("readData", "findSame OK");
        findWords = ConfigParser.sectionStringRows(
                ctl,
                "findWords:",
                "findWordsEnd",
                "=");
        Log.d("readData", "findWords OK");
        findFigure = ConfigParser.sectionStringRows(
                ctl,
                "findFigure:",
                "findFigureEnd",
                "=");
        Log.d("readData", "findFigure OK");
        flashConfuse = ConfigParser.sectionLines(
                ctl,
                "flashConfuse:",
                "flashConfuseEnd",
                "=");
        Log.d("readData", "flashConfuse OK");
        Log.d("readData", "read scene file finished");
    }
}
