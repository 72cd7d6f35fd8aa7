/*
 * Draws text from nine bitmap font strips, each one image with its glyphs side by side. load reads
 * the images and font.bin, whose lines alternate between a font's characters and comma-separated x
 * offsets into its strip; a glyph spans from its offset to the next one. The Graphics, pen
 * position and font used while drawing live in static fields shared by all callers, so
 * drawSingleChar draws on whatever Graphics drawString last set.
 */
package unnamed;

import com.ralsano.midlet.GameMIDlet;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BitmapFont {

    /**
     * All three arrays are indexed by font number 0 to 8 and filled by load; a method used before
     * load, or with a font whose lines were not read, hits null.
     */
    private static final Image[] fontImages = new Image[9];
    private static final short charOffsets[][] = new short[9][];
    private static final char charTable[][] = new char[9][];
    private static int drawX;
    private static int drawY;
    private static int fontIndex;
    private static Graphics graphics;
    private static Rect clipState = new Rect(0, 0, 0, 0);

    public static final void load() {
        ByteArrayOutputStream buffer = null;
        InputStream stream = null;
        try {
            buffer = new ByteArrayOutputStream();
            for (int i = 0; i < 9; i++) {
                fontImages[i] = Image.createImage("/font/font_" + i + ".png");
            }
            stream =
                    GameMIDlet.instance.getClass().getResourceAsStream("/font/font.bin");
            int lineIndex = 0;
            int ch;
            String textLine;

            // lines alternate: character set, then comma-separated x offsets
            while ((ch = stream.read()) != -1) {
                // Only a newline ends a line, so text after the last newline is never stored;
                // bytes become a String in the platform default encoding.
                if (ch == '\n') {
                    textLine = buffer.toString();
                    if (lineIndex % 2 == 0) {
                        charTable[lineIndex / 2] = textLine.toCharArray();
                    } else {
                        // Each offsets line is sized from the character line read just before it,
                        // so the pairs must stay in order. A bad number throws out of parseWidths
                        // into the catch below, which stops reading the rest of the file.
                        charOffsets[lineIndex / 2] = parseWidths(textLine, charTable[lineIndex / 2].length);
                    }
                    lineIndex++;
                    buffer.reset();
                } else {
                    buffer.write(ch);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            try {
                if (buffer != null) {
                    buffer.close();
                }
                if (stream != null) {
                    stream.close();
                }
            } catch (Exception ex2) {
            }
        }
    }

    /**
     * Returns count + 1 slots so the last character also has a next offset. Each comma ends one
     * value; the value after the last comma is read without the line's final character, and more
     * than count + 1 values overflow the array.
     */
    private static short[] parseWidths(String input, int count) {
       short[] result = new short[count + 1];
        int startIndex =0, pos = 0;
        for (int i = 0; i < input.length(); i++) {
            if ((pos = input.indexOf(",", startIndex)) == -1) {
                result[i] = (short) Integer.parseInt(input.substring(startIndex, input.length()-1));
                break;
            }
            result[i] = (short) Integer.parseInt(input.substring(startIndex, pos));
            startIndex = pos + 1;
        }
        return result;
    }

    public static final void drawString(Graphics g, String text, int x, int y, int fontIndex) {
        BitmapFont.graphics = g;
        drawX = x;
        drawY = y;
        BitmapFont.fontIndex = fontIndex;
        if (text != null) {
            for (int pos = 0, length = text.length(); length > pos; pos++) {
                drawChar(text.charAt(pos), (byte) fontIndex);
            }
        }
    }

    /**
     * Always draws with font 4 at y 160 using whatever graphics were last set by drawString; the
     * font and y arguments are ignored.
     */
    public static final int drawSingleChar(char ch, byte font, int x, int y) {
        drawX = x;
        drawY = 160;
        drawChar(ch, (byte) 4);
        return 0;
    }

    /**
     * Searches the font's table from index 0, so each table needs at least one character. A found
     * glyph is drawn and the pen moves by its width, returning 0; an unknown character only moves
     * the pen 5 pixels and returns 1.
     */
    private static final int drawChar(char ch, byte fontId) {
        int i = 0;
        boolean found = true;
        while (ch != charTable[fontId][i]) {
            if (++i >= charTable[fontId].length) {
                found = false;
                break;
            }
        }
        if (found) {
            int width =
                    charOffsets[fontId][i + 1] - charOffsets[fontId][i];
            int clipY;
            int clipX = graphics.getClipX();
            clipY = graphics.getClipY();
            int clipWidth = graphics.getClipWidth();
            int clipHeight = graphics.getClipHeight();
            clipState.x = clipX;
            clipState.y = clipY;
            clipState.width = clipWidth;
            clipState.height = clipHeight;
            // Narrows the clip to the glyph's column and shifts the strip left by its start
            // offset, e.g. offsets 12 and 19 show a 7-pixel slice with the strip at drawX - 12;
            // clip y and height are kept, and the old clip returns straight after.
            graphics.setClip(drawX, clipY, width, clipHeight);
            graphics.drawImage(fontImages[fontId], drawX - charOffsets[fontId][i], drawY, 0);
            graphics.setClip(clipX, clipY, clipWidth, clipHeight);
            drawX += width;
        } else {
            drawX += 5;
            return 1;
        }
        return 0;
    }

    /**
     * Measures with the same rules as drawChar, 5 pixels for unknown characters, so it equals the
     * pen advance of drawString in that font; null gives 0.
     */
    public static final int getStringWidth(String text, byte fontType) {
        int width;
        if (text == null) {
            return 0;
        }
        width = 0;
        for (int pos = 0, length = text.length(); length > pos; pos++) {
            int i = 0;
            boolean found = true;
            char ch = text.charAt(pos);
            while (ch != charTable[fontType][i]) {
                if (++i >= charTable[fontType].length) {
                    found = false;
                    width += 5;
                    break;
                }
            }
            if (found) {
                width +=
                        (charOffsets[fontType][i + 1] - charOffsets[fontType][i]);
            }
        }
        return width;
    }

    /**
     * Gives 0 for a character missing from the font rather than the 5 pixels drawChar advances; a
     * match at index 0 is caught before the loop, later matches leave found true from inside it.
     */
    public static final int getCharWidth(char ch, byte fontId) {
        int width = 0;
        int i = 0;
        boolean found = false;
        if (ch == charTable[fontId][0]) {
            found = true;
        }
        while (ch != charTable[fontId][i]) {
            found = true;
            if (++i >= charTable[fontId].length) {
                found = false;
                break;
            }
        }
        if (found) {
            width = charOffsets[fontId][i + 1] - charOffsets[fontId][i];
        }
        return width;
    }

    public static final int getFontHeight(int fontIdx) {
        return fontImages[fontIdx].getHeight();
    }
}
