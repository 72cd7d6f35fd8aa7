/*
 * Steps a FrameSet sequence through its frames by wall-clock time, keeping the frame index, the
 * frame value it maps to, and how often the sequence has wrapped. Callers choose a sequence with
 * setSequence, call advanceFrame each tick, then draw or read offsets, all keyed by the current
 * frame value.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Animation {

    private FrameSet sprites;
    private int sequence;
    private int frameIndex;
    private int frameValue;
    private long lastFrameTime;
    private int loopCount;

    public Animation(FrameSet t, int sw, int sh) {
        sprites = t;
        setSequence(0, true);
        frameIndex = 0;
        frameValue = sprites.getFrame(0, frameIndex);
    }

    /**
     * Asking again for the running sequence without forceNew changes nothing, so the animation
     * keeps its place; otherwise it restarts at index 0 with the timer set to now.
     */
    public final void setSequence(int s, boolean forceNew) {
        if (sequence != s || forceNew) {
            sequence = s;
            frameIndex = 0;
            frameValue = sprites.getFrame(sequence, frameIndex);
            loopCount = 0;
            lastFrameTime = System.currentTimeMillis();
        }
    }

    public final void setSheetImage(Image worldTileImage, int type) {
        sprites.setImage(worldTileImage, type);
    }

    /**
     * Unlike setSequence, the timer goes to 0, so the next advanceFrame finds the delay long
     * passed and moves one frame at once.
     */
    public final void reset() {
        frameIndex = 0;
        frameValue = sprites.getFrame(sequence, frameIndex);
        loopCount = 0;
        lastFrameTime = 0;
    }

    public final int getFrameValue() {
        return frameValue;
    }

    public final void draw(Graphics g, int x, int y) {
        sprites.draw(g, sequence, frameValue, x, y);
    }

    /**
     * Animates only sequences with more than one frame and a positive sequence delay, and moves at
     * most one frame per call. The wait is looked up by frame value; with 3 frames, index 2 wraps
     * to 0 and loopCount rises by one.
     */
    public final void advanceFrame() {
        if (sprites.getFrameCount(sequence) > 1 && sprites.getSequenceDelay(sequence) > 0) {
            if ((System.currentTimeMillis() - lastFrameTime) > sprites.getFrameDelay(sequence, frameValue)) {
                frameIndex++;
                lastFrameTime = System.currentTimeMillis();
                if (frameIndex >= sprites.getFrameCount(sequence)) {
                    frameIndex = 0;
                    loopCount++;
                }
                frameValue = sprites.getFrame(sequence, frameIndex);
            }
        }
    }

    public final int getOffsetX() {
        return sprites.getFrameOffsetX(sequence, frameValue);
    }

    public final int getOffsetY() {
        return sprites.getFrameOffsetY(sequence, frameValue);
    }

    public final int getLoopCount() {
        return loopCount;
    }

    public final void releaseImages() {
        sprites.release();
    }
}
