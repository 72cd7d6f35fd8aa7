/*
 * Checks the bitmap font measuring, drawing and word wrap inside the emulator, which the class
 * setup starts once before any test runs.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The bitmap fonts read from font.bin and the word wrap that measures with them.
 */
public class TextTest {

    @BeforeClass
    public static void setUp() throws Exception {
        Phone.start();
    }

    @Test
    public void widthsComeFromTheGlyphOffsetsAndMatchWhatDrawingAdvances() throws Exception {
        byte font = 3;
        int width = BitmapFont.getStringWidth("AB", font);
        assertEquals(width, BitmapFont.getCharWidth('A', font) + BitmapFont.getCharWidth('B', font));
        // a character missing from the font is a 5 pixel gap, and has no glyph width
        assertEquals(width + 5, BitmapFont.getStringWidth("A|B", font));
        assertEquals(0, BitmapFont.getCharWidth('|', font));
        BitmapFont.drawString(Image.createImage(240, 40).getGraphics(), "A|B", 10, 0, font);
        // drawX holds the pen position after drawing: starting at x 10, it ends at 10 plus the
        // widths of A and B plus the 5 pixel gap for the bar.
        assertEquals(10 + width + 5, Phone.staticInt(BitmapFont.class, "drawX"));
    }

    @Test
    public void leftAlignedTextStartsAtTheBoxEdge() {
        ScrollText box = new ScrollText("WWW", (byte) 8, 100, 0, 120, 40);
        box.alignMode = 0;
        Image image = Image.createImage(240, 40);
        box.paint(image.getGraphics());
        int[] row = new int[240];
        int first = 240;
        // Takes each row's first pixel as its background and keeps the leftmost column in any row
        // that differs from it; for the box at x 100 that column must fall within its first 10
        // pixels.
        for (int y = 0; y < 40; y++) {
            image.getRGB(row, 0, 240, 0, y, 240, 1);
            for (int x = 0; x < 240; x++) {
                if (row[x] != row[0] && x < first) {
                    first = x;
                }
            }
        }
        assertTrue(first >= 100 && first < 110);
    }

    @Test
    public void wrappingBreaksAtSpacesWithinTheWidthAndAtBars() {
        byte font = 8;
        // The wrap width equals the measured width of "one two", so exactly those two words fit
        // the first line and "three" moves down; the double bar yields an empty line.
        int width = BitmapFont.getStringWidth("one two", font);
        Vector lines = TextWrapper.wrapText("one two three|four||five", font, width);
        assertEquals(5, lines.size());
        assertEquals("one two", lines.elementAt(0));
        assertEquals("three", lines.elementAt(1));
        assertEquals("four", lines.elementAt(2));
        assertEquals("", lines.elementAt(3));
        assertEquals("five", lines.elementAt(4));
        // a word wider than the box keeps a line of its own
        lines = TextWrapper.wrapText("a extraordinarily b", font, 20);
        assertEquals("extraordinarily", lines.elementAt(1));
        assertEquals(3, lines.size());
    }
}
