package com.lorletro.app.seeker.lite.scene;

/** One person or other sprite of a type 6 part. */
public final class ObjectData {
    /**
     * Package-visible data for one scene object, read and written by the scene code.
     */
    byte type;
    String[] names;

    int[][] frames;
    int[] xOffsets;
    int[] yOffsets;
    int[] path;

    boolean pixelPerfect;
}
