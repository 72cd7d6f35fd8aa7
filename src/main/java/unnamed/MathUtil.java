/*
 * Provides random numbers, helpers that copy arrays, vibration gated by GameScreen.vibrationOn,
 * and a background of star tiles. The tiles are cut once, when the class loads, from an image
 * whose path comes from ImageBank's menu paths.
 */
package unnamed;

import com.ralsano.midlet.GameMIDlet;

import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MathUtil {

    private static final Random random = new Random();
    private static Image[] backgroundTiles = FrameSet.sliceFrames(FrameSet.loadImage(ImageBank.getMenuPath(ImageBank.starsIndex, 1), 0, 0), 0, 6, 4, 2, 3, 3);

    public static final int randomInt(int min, int max) {
        // For example, randomInt(2, 5) takes abs(n % 4) + 2, which lies in 2 to 5 for any n.
        return Math.abs(random.nextInt() % (max - min + 1)) + min;
    }

    public static final int[] growIntArray(int[] source, int newSize) {
        int[] resized = new int[newSize];
        System.arraycopy(source, 0, resized, 0, source.length);
        return resized;
    }

    public static final Image[] growImageArray(Image[] source, int newSize) {
        Image[] resized = new Image[newSize];
        System.arraycopy(source, 0, resized, 0, source.length);
        return resized;
    }

    public static final int[][] growIntMatrix(int[][] source, int newSize) {
        int[][] resized = new int[newSize][];
        System.arraycopy(source, 0, resized, 0, source.length);
        return resized;
    }

    public static void vibrate(int duration) {
        try {
            if (GameScreen.vibrationOn) {
                GameMIDlet.display.vibrate(duration);
            }
        } catch (Exception exception) {
        	exception.printStackTrace();
        }
    }

    public static final void drawScrollingBackground(Graphics g, int scrollX, int scrollY, int clipWidth, int clipHeight) {
        int bgWidth = 240;
        // i grows by a stride that starts at 240 and gains 100 each step. Each position is x = i /
        // 256 and y = i % 512 - scrollY, and the tile is i modulo the tile count. Anchor 20 is
        // TOP|LEFT.
        for (int i = 0; i < 131072; i += bgWidth) {
            int x = i / 256;
            int y = i % 512 - scrollY;
            if (x > -6 && x < 240 && y > -6 && y < 640) {
                g.drawImage(backgroundTiles[i % backgroundTiles.length], x, y, 20);
            }
            bgWidth += 100;
        }
    }
}
