package com.lorletro.app.seeker.lite.scene;

/** Represents scene hierarchial data. */
public final class LevelData {

    /**
     * Plain data holder filled by the level loader; fields are package-visible only.
     */
    byte layout;
    byte difficulty;
    String title;
    byte category;
    ObjectData[] hotspots;
    ObjectData[] hints;
    int[][] groups;
    int count;

    int width;
    int height;

    int[] positions;
    int[][] patterns;
}
