/*
 * A sprite that walks a list of screen positions while cycling bitmap frames, and vanishes when
 * tapped. load or loadPath builds the frames and the position arrays, and reset places the sprite
 * at the first position and makes it visible. update then moves it one position and one frame per
 * 100 ms tick, draw paints the current frame, and hitTest hides it on a hit. Position, hit
 * rectangle and frame choice are state that all of these read, so load must come before reset, and
 * reset before the others.
 */
package com.lorletro.app.seeker.lite.scene;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;

/**
 * Determines an enemy or item that can be animated on the screen. A clickable
 * item can be enemy or item. When it hits by user, it will be remove from the
 * screen.
 * 
 */
public final class AnimatedSprite extends TouchButton {
    /**
     * Number of path positions, taken from xs.length in load; update uses it to detect the end of
     * the path.
     */
    protected int frameCount;

    /** the animation sequence. */
    private Bitmap[] frames;
    /**
     * Rows of indices into frames: sequenceIndex picks the row and frameIndex the entry, so every
     * entry must be a valid frames index.
     */
    public int[][] sequence;

    /** the position to put the item. */
    private int[] xs;
    private int[] ys;

    /**
     * kind of the animation. 2 and 3 disappear at the end of the path, the
     * others run it back after a hold; 0 also switches to the second frame
     * sequence.
     */
    public byte kind;
    private int sequenceIndex;
    private int frameIndex;
    private int step;
    private boolean reversing;
    private boolean cycled;
    /**
     * Time of the last applied tick; 0 means update has not run since reset, so the next call only
     * records the time.
     */
    private long lastTick;
    private long now;
    /**
     * Time of the first tick spent at the end of the path; 0 means the hold has not started yet.
     */
    private long holdStart;
    private long holdTime;

    /** the visibility of the item. */
    public boolean visible;

    /**
     * Starts hidden, so draw, hitTest and update do nothing until reset runs.
     */
    public AnimatedSprite() {
        sequenceIndex = 0;
        visible = false;
    }

    private void setSequence(int idx) {
        sequenceIndex = idx;
        frameIndex = 0;
    }

    /**
     * Moves the drawn position and the hit rectangle to path entry idx together; xs and hitArea
     * must already be set by load.
     */
    private void setStep(int idx) {
        step = idx;
        posX = xs[idx];
        posY = ys[idx];
        hitArea.offsetTo(posX, posY);
    }

    /** Reset the item. Put it to be initial positon. */
    public void reset() {
        reversing = false;
        frameIndex = 0;
        cycled = false;
        holdStart = holdTime = 0;
        lastTick = now = 0;
        // setStep reads xs and hitArea, so load or loadPath must have run before reset.
        setStep(0);
        setSequence(0);
        visible = true;
    }

    /** Initial the item. load the image from resource. */
    public void load(byte _kind, String[] names, int[] _xs, int[] _ys,
            int[][] seq, boolean _pp) {
        int i;

        frames = new Bitmap[names.length];

        for (i = frames.length - 1; i >= 0; --i) {
            frames[i] = GraphicsUtil.loadBitmapByName(names[i]);
        }
        kind = _kind;
        pixelPerfect = _pp;
        xs = _xs;
        ys = _ys;
        frameCount = xs.length;
        // The hit rectangle is sized from frame 0, so names needs at least one entry; setStep
        // later moves it but never resizes it.
        hitArea = new RectF(
                xs[0], ys[0], xs[0] + frames[0].getWidth(), ys[0]
                        + frames[0].getHeight());
        sequence = seq;
    }

    /**
     * If moving, use path to make the position array.
     * 
     * @param path
     *            the line of x0,y0,x1,y1,xOffset,yOffset
     */
    public void loadPath(byte _kind, String[] names, int[] path, int[][] seq,
            boolean _pp) {
        int i, xStep, yStep, len1, len2;

        if ((path != null) && (path.length >= 5)) {
            // Step signs follow the direction from start to end point, and path[4] and path[5]
            // give only the step sizes.
            xStep = path[0] < path[2] ? Math.abs(path[4]) : -Math.abs(path[4]);
            yStep = path[1] < path[3] ? Math.abs(path[5]) : -Math.abs(path[5]);
            if (path[0] == path[2]) {
                xStep = 0;
            }
            if (path[1] == path[3]) {
                yStep = 0;
            }
            // Example: path {0,0,10,0,3,0} gives xStep 3 and yStep 0, so len1 = 10/3 + 1 = 4 and
            // len2 = 1.
            len1 = xStep == 0 ? 1 : Math.abs((path[2] - path[0]) / xStep)
                    + 1;
            len2 = yStep == 0 ? 1 : Math.abs((path[3] - path[1]) / yStep)
                    + 1;

            // When a step does not divide the distance evenly, one more position is added so the
            // last can land exactly on the end point; in the example 3*3 + 0 != 10 raises len1 to
            // 5, giving xs 0,3,6,9,10 and ys all 0.
            if ((len2 - 1) * yStep + path[1] != path[3]) {
                len2++;
            }
            if ((len1 - 1) * xStep + path[0] != path[2]) {
                len1++;
            }

            // The longer axis sets the length; the shorter one reaches its end point early in the
            // loop below and is clamped there.
            len2 = Math.max(len1, len2);
            xs = new int[len2];
            ys = new int[len2];
            xs[0] = path[0];
            ys[0] = path[1];
            xs[len2 - 1] = xStep == 0 ? path[0] : path[2];
            ys[len2 - 1] = yStep == 0 ? path[1] : path[3];

            for (i = 1; i < len2 - 1; ++i) {
                xs[i] = xs[i - 1] + xStep;
                // Clamping keeps a middle position from passing the end point, whichever way the
                // axis runs.
                if ((path[2] > path[0]) && (xs[i] > path[2])
                        || (path[2] < path[0]) && (xs[i] < path[2])) {
                    xs[i] = path[2];
                }
                ys[i] = ys[i - 1] + yStep;
                if ((path[3] > path[1]) && (ys[i] > path[3])
                        || (path[3] < path[1]) && (ys[i] < path[3])) {
                    ys[i] = path[3];
                }
            }
        }
        else {
            // Without a usable path the sprite has the single position (0,0), since new int arrays
            // are zero-filled.
            xs = new int[1];
            ys = new int[1];
        }
        load(_kind, names, xs, ys, seq, _pp);
    }

    public void draw(Canvas canvas) {
        if (visible) {
            canvas.drawBitmap(frames[sequence[sequenceIndex][frameIndex]],
                    posX,
                    posY,
                    null);
        }
    }

    @Override
    public boolean hitTest(float x, float y) {
        boolean hit = false;
        if (visible && hitArea.contains(x, y)) {
            // Reads the current frame at the touch point relative to the sprite; a pixel value of
            // 0 (fully transparent black) counts as a miss.
            if (pixelPerfect) {
                hit = frames[sequence[sequenceIndex][frameIndex]].getPixel(
                        (int) (x - posX),
                        (int) (y - posY)) != 0;
                if (hit) {
                    // Any hit hides the sprite, so a second tap on the same spot misses.
                    visible = false;
                }
            }
            else {
                hit = true;
                visible = false;
            }
        }
        return hit;
    }

    public void update() {
        if (!visible) {
            return;
        }

        now = System.currentTimeMillis();
        if (lastTick == 0) {
            lastTick = now;
        }
        else {
            // At most one position and one frame change per call, however long it has been since
            // the last tick.
            if (now - lastTick >= 100) {
                if (reversing) {
                    // Walking back, the sprite hides once it is at step 0 again.
                    if (step > 0) {
                        setStep(--step);
                    }
                    else {
                        visible = false;
                    }
                }
                else {
                    if (step < frameCount - 1) {
                        setStep(++step);
                    }
                    else {
                        // reached the end of the path
                        if (kind == 2 || kind == 3) {
                            visible = false;
                        }
                        else if (kind == 0) {// items more
                                             // than one kind
                            if (!cycled) {
                                cycled = true;
                                setSequence(1);
                            }
                            else {
                                if (frameIndex == sequence[sequenceIndex].length - 1) {
                                    setSequence(0);
                                }
                            }
                        }
                        // The first tick at the end only records the hold start; once 500 ms have
                        // passed, every kind but 3 turns around. Kind 2 is already hidden, so
                        // update stops before that happens.
                        if (holdStart == 0) {
                            holdStart = now;
                        }
                        else {
                            holdTime = now - holdStart;
                            if (holdTime >= 500) {
                                if (kind != 3) {
                                    reversing = true;
                                }
                            }
                        }
                    }
                }

                // Frames wrap within the current sequence; this runs even after setSequence reset
                // frameIndex to 0, so a new sequence shows its entry 1 on that same tick if it has
                // more than one entry.
                if (frameIndex < sequence[sequenceIndex].length - 1) {
                    ++frameIndex;
                }
                else {
                    frameIndex = 0;
                }
                lastTick = now;
            }
        }
    }

    @Override
    public void recycle() {
        // Hiding first keeps draw, hitTest and update from reaching the arrays nulled below.
        visible = false;
        GraphicsUtil.recycleAll(frames);
        hitArea = null;
        sequence = null;
        xs = null;
        ys = null;
    }
}
