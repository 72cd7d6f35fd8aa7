/*
 * Wraps greedily: words are cut at spaces and '|', and each word joins the current line unless the
 * line plus a space and the word would be wider than width in BitmapFont.getStringWidth. Then the
 * line is emitted and the word starts a new one. A '|' also ends the line right after its word.
 */
package unnamed;

import java.util.Vector;

/**
 * Breaks text into lines no wider than a given width in a BitmapFont, at spaces and at '|'.
 */
public final class TextWrapper {

    public static Vector wrapText(String text, byte font, int width) {
        Vector lines = new Vector();
        StringBuffer line = new StringBuffer();
        int start = 0;
        // The <= bound gives one more pass when text ends in a separator, handling an empty last
        // word.
        while (start <= text.length()) {
            int end = start;
            while (end < text.length() && text.charAt(end) != ' ' && text.charAt(end) != '|') {
                end++;
            }
            String word = text.substring(start, end);
            // Only a non-empty line is measured, so a single word wider than width is still
            // placed, alone on its line.
            if (line.length() > 0 && BitmapFont.getStringWidth(line.toString() + " " + word, font) > width) {
                lines.addElement(line.toString());
                line.setLength(0);
            } else if (line.length() > 0) {
                line.append(' ');
            }
            line.append(word);
            if (end < text.length() && text.charAt(end) == '|') {
                lines.addElement(line.toString());
                line.setLength(0);
            }
            start = end + 1;
        }
        if (line.length() > 0) {
            lines.addElement(line.toString());
        }
        return lines;
    }
}
