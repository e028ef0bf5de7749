package com.lorletro.app.seeker.lite.scene;

/** One part of a level, as read from its block in lev<N>.txt. */
public final class LevelData {

    /**
     * Plain data holder filled by the level loader; fields are package-visible only and named
     * after the keys they are read from.
     */
    byte finish;
    byte type;
    String notice;
    byte total;
    ObjectData[] persons;
    ObjectData[] others;
    int[][] findSamePos;
    int time;

    int personCount;
    int otherCount;

    int[] pixel;
    int[][] pics;
}
