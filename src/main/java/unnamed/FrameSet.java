package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Sprite sequences: each sequence has a sheet of frames cut side by side, a delay, width and
 * height per frame, and the list of frame values it plays.
 */
public final class FrameSet {

    private Image[] sheets;
    private int[][] delays;
    private int[][] widths;
    private int[][] heights;
    private int[][] frames;
    private int count;

    public FrameSet(int n) {
        sheets = new Image[n];
        delays = new int[n][];
        widths = new int[n][];
        heights = new int[n][];
        frames = new int[n][];
    }

    /**
     * Appends a sequence; the sheet may be null until setImage attaches one.
     */
    public final void addSequence(Image sheet, int[] frameDelays, int[] frameWidths, int[] frameHeights, int[] frameValues) {
        if (count == sheets.length) {
            sheets = MathUtil.growImageArray(sheets, count + 1);
            delays = MathUtil.growIntMatrix(delays, count + 1);
            widths = MathUtil.growIntMatrix(widths, count + 1);
            heights = MathUtil.growIntMatrix(heights, count + 1);
            frames = MathUtil.growIntMatrix(frames, count + 1);
        }
        sheets[count] = sheet;
        delays[count] = frameDelays;
        widths[count] = frameWidths;
        heights[count] = frameHeights;
        frames[count] = frameValues;
        count++;
    }

    public final void setImage(Image sheet, int sequence) {
        sheets[sequence] = sheet;
    }

    public final int getFrame(int sequence, int index) {
        return frames[sequence][index];
    }

    public final int getFrameCount(int sequence) {
        return frames[sequence].length;
    }

    public final int getSequenceDelay(int sequence) {
        return delays[sequence][0];
    }

    public final int getFrameDelay(int sequence, int frame) {
        return delays[sequence][frame];
    }

    public final int getFrameOffsetX(int sequence, int frame) {
        return widths[sequence][frame];
    }

    public final int getFrameOffsetY(int sequence, int frame) {
        return heights[sequence][frame];
    }

    /**
     * Draws one frame with its top-left at (x, y), clipped to the frame, and restores the clip.
     */
    public final void draw(Graphics g, int sequence, int frame, int x, int y) {
        if (sheets[sequence] == null) {
            return;
        }
        int sheetX = 0;
        for (int i = 0; i < frame; i++) {
            sheetX += widths[sequence][i];
        }
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipWidth = g.getClipWidth();
        int clipHeight = g.getClipHeight();
        g.clipRect(x, y, widths[sequence][frame], heights[sequence][frame]);
        g.drawImage(sheets[sequence], x - sheetX, y, Graphics.TOP | Graphics.LEFT);
        g.setClip(clipX, clipY, clipWidth, clipHeight);
    }

    public final void release() {
        for (int i = 0; i < sheets.length; i++) {
            sheets[i] = null;
        }
    }

    public static Image loadImage(String path, int x, int y) {
        try {
            return Image.createImage(path);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Cuts columns x rows tiles of width x height, reading left to right from (x, y).
     */
    public static Image[] sliceFrames(Image image, int x, int y, int width, int height, int columns, int rows) {
        Image[] tiles = new Image[columns * rows];
        for (int r = 0; r < rows; r++) {
            for (int c = 0; c < columns; c++) {
                tiles[r * columns + c] = Image.createImage(image, x + c * width, y + r * height, width, height, Sprite.TRANS_NONE);
            }
        }
        return tiles;
    }

    public static void updateClock() {
    }
}
