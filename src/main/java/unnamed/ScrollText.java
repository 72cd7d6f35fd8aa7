/*
 * Shows word-wrapped text in a clipped box that scrolls under key control. Constructors wrap the
 * text with TextWrapper to the width minus side padding; paint draws only the lines in view plus
 * up and down arrows below the box; updateDirection turns held keys into a velocity of 2, -2 or 0;
 * and update turns elapsed time into whole pixels of scroll, clamped to 0 through contentHeight -
 * height.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ScrollText {

    private String[] lines;
    /**
     * Each row takes the font height plus these 6 pixels.
     */
    private int linePadding = 6;
    private int x;
    private int y;
    private String text;
    private byte fontId;
    private int scrollPos;
    private int scrollVelocity;
    private int scrollAccum;
    private int scrollSpeed = Layout.textScrollSpeed;
    /**
     * Only the first two entries are read, as left and right padding.
     */
    private int[] padding = {2, 2, 2, 2};
    private int textX;
    private Image upArrowImage;
    private Image downArrowImage;
    private int firstVisibleLine;
    private int lastVisibleLine;
    private int lineCount;
    public int alignMode = 1;
    int width;
    int height;
    private int contentHeight;
    /**
     * Font for lines starting with '~'; both constructors leave it at 0.
     */
    byte altFontId;

    /**
     * Sizes the box to hold every line, e.g. 5 lines at font height 14 give 5 * 20 = 100, so
     * height equals contentHeight and update keeps scrollPos at 0; x and y stay 0 until
     * setPosition.
     */
    public ScrollText(String t, byte fontId, int aX) {
        this.loadArrowImages();
        this.width = 240;
        this.text = t;
        this.fontId = fontId;
        Vector temp = TextWrapper.wrapText(this.text, fontId, this.width - (this.padding[0] + this.padding[1]));
        this.lines = new String[temp.size()];
        temp.copyInto(this.lines);
        this.lineCount = this.lines.length;
        this.height = this.lines.length * (BitmapFont.getFontHeight(fontId) + this.linePadding);
        this.contentHeight = this.height;
    }

    /**
     * Fixes the box at w by h, so text scrolls once contentHeight exceeds h; textX starts at x.
     */
    public ScrollText(String t, byte fontId, int x, int y, int w, int h) {
        this.loadArrowImages();
        this.text = t;
        this.x = x;
        this.y = y;
        this.width = w;
        this.height = h;
        this.fontId = fontId;
        Vector temp = TextWrapper.wrapText(this.text, fontId, this.width - (this.padding[0] + this.padding[1]));
        this.lines = new String[temp.size()];
        temp.copyInto(this.lines);
        this.lineCount = this.lines.length;
        this.contentHeight = this.lines.length * (BitmapFont.getFontHeight(fontId) + this.linePadding);
        this.textX = this.x;
    }

    private void loadArrowImages() {
        this.downArrowImage = ImageBank.getImage(ImageBank.downArrowSlot, 1);
        this.upArrowImage = ImageBank.getImage(ImageBank.upArrowSlot, 1);
    }

    public final void paint(Graphics g) {

        int oldClipX = g.getClipX();
        int oldClipY = g.getClipY();
        int oldWidth = g.getClipWidth();
        int oldHeight = g.getClipHeight();

        g.setClip(this.x, this.y, width, this.height);

        // Widens the visible range by a line on each side, then clamps it, e.g. pitch 20,
        // scrollPos 50, height 100: first 50/20 - 1 = 1, last 150/20 + 1 = 8, capped at lineCount.
        this.firstVisibleLine = this.scrollPos / (BitmapFont.getFontHeight(this.fontId) + this.linePadding) - 1;
        this.lastVisibleLine = (Math.abs(this.scrollPos) + this.height)
                / (BitmapFont.getFontHeight(this.fontId) + this.linePadding) + 1;

        if (this.lastVisibleLine > this.lineCount) {
            this.lastVisibleLine = this.lineCount;
        }

        if (this.firstVisibleLine < 0) {
            this.firstVisibleLine = 0;
        }
        for (int i = this.firstVisibleLine; i < this.lastVisibleLine; i++) {

            int xPos;
            // Mode 0 draws at textX, 1 centres in the padded width, 2 right-aligns, any other
            // value adds x to textX. Centring a 100-pixel line in a 240 box with padding 2 and 2
            // gives 2 + (236 - 100) / 2 = 70.
            switch (this.alignMode) {
                case 0:
                    xPos = this.textX;
                    break;
                case 1:
                    // lines starting with '~' are drawn in the alternate font
                    if (this.lines[i].length() != 0 && this.lines[i].charAt(0) == '~') {
                        xPos = this.textX + this.padding[0] + ((this.width - (this.padding[0] + this.padding[1])) - BitmapFont.getStringWidth(lines[i], this.altFontId)) / 2;
                    } else {
                        xPos = this.textX + this.padding[0] + ((this.width - (this.padding[0] + this.padding[1])) - BitmapFont.getStringWidth(lines[i], this.fontId)) / 2;
                    }
                    break;
                case 2:
                    xPos = this.textX + this.width - this.padding[1] - BitmapFont.getStringWidth(lines[i], this.fontId);
                    break;
                default:
                    xPos = this.x + this.textX;
            }
            int yPos = this.y + i * (BitmapFont.getFontHeight(this.fontId) + this.linePadding) - scrollPos;

            if (lines[i].length() != 0 && lines[i].charAt(0) == '~') {
                BitmapFont.drawString(g, lines[i], xPos, yPos, this.altFontId);
            } else {
                BitmapFont.drawString(g, lines[i], xPos, yPos, this.fontId);
            }

        }

        // The clip is restored before the arrows because they sit below the box, at least 10
        // pixels past y + height.
        g.setClip(oldClipX, oldClipY, oldWidth, oldHeight);

        if (this.scrollPos > 0) {

            g.drawImage(this.upArrowImage,
                    this.x + (this.width - this.upArrowImage.getWidth()) / 2, this.y
                    + this.height + 10, 0);

        }
        if (this.scrollPos < this.contentHeight - this.height) {

            // Placed under the up arrow's slot and centred using the up arrow's width.
            g.drawImage(this.downArrowImage, this.x + (this.width - this.upArrowImage.getWidth()) / 2, this.y
                    + this.height + this.upArrowImage.getHeight() + 11,
                    0);
        }
    }

    /**
     * delay is elapsed milliseconds; scrollSpeed times delay adds fractional pixels to scrollAccum
     * and only whole pixels are taken out, e.g. 30 ms at 50/1000 adds 1.5, moving one pixel and
     * keeping 0.5. Each pixel moves scrollPos by the velocity, so velocity 2 moves twice as far.
     */
    public final void update(long delay) {
        scrollAccum += FixedPoint.multiply(scrollSpeed, FixedPoint.fromInt((int) delay));
        int pixels;
        if ((pixels = FixedPoint.toInt(scrollAccum)) > 0) {
            if (this.height <= this.contentHeight) {
                scrollAccum = FixedPoint.subtract(scrollAccum, FixedPoint.fromInt(pixels));
                scrollPos += pixels * scrollVelocity;
                // When contentHeight equals height both checks apply and the result is 0.
                if (scrollPos <= 0) {
                    scrollVelocity = 0;
                    scrollPos = 0;
                }
                if (scrollPos >= this.contentHeight - this.height) {
                    scrollVelocity = 0;
                    scrollPos = this.contentHeight - this.height;
                }
            }
        }
    }

    /**
     * Reads only the current key state, so letting go stops the scroll on the next update.
     */
    public final void updateDirection() {
        // key masks: 2 / 8192 scroll down, 1 / 128 scroll up
        if (GameScreen.isKeyPressed(2) || GameScreen.isKeyPressed(8192)) {
            scrollVelocity = 2;
        } else if (GameScreen.isKeyPressed(1) || GameScreen.isKeyPressed(128)) {
            scrollVelocity = -2;
        } else {
            scrollVelocity = 0;
        }
    }

    public final void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }

    /**
     * paint needs both arrow images and the lines, so it cannot run after this.
     */
    public final void releaseImages() {
        this.downArrowImage = null;
        ImageBank.releaseMenuImage(ImageBank.downArrowSlot, 1);
        this.upArrowImage = null;
        ImageBank.releaseMenuImage(ImageBank.upArrowSlot, 1);
        lines = null;
    }
}
