package com.lorletro.app.seeker.lite.scene;

/** Represents scene objectives. */
public final class ObjectData {
    /**
     * Package-visible data for one scene object, read and written by the scene code.
     */
    byte type;
    String[] names;

    int[][] frames;
    int[] xOffsets;
    int[] yOffsets;
    int[] sizes;

    boolean solved;
}
