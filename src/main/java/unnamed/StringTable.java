/*
 * Loads the game's texts once into an array and hands them out by index through one shared
 * instance. load reads the resource byte by byte through the MIDlet's class, buffers each line and
 * decodes it as UTF-8 at the newline, then swaps in the finished array. load must run before
 * getString, which otherwise indexes an empty array.
 */
package unnamed;

import com.ralsano.midlet.GameMIDlet;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Vector;

/**
 * The game's texts, read from one resource file with one string a line; a string's index is its
 * line number, counted from 0.
 */
public final class StringTable {

    /**
     * Created on the first getInstance call and shared after that.
     */
    private static StringTable instance;
    /**
     * Stays empty until a load succeeds, so getString before load throws for every index.
     */
    private String[] strings = new String[0];

    public static StringTable getInstance() {
        if (instance == null) {
            instance = new StringTable();
        }
        return instance;
    }

    public final void load() {
        try {
            InputStream stream = GameMIDlet.instance.getClass().getResourceAsStream("/text/strings.txt");
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            Vector lines = new Vector();
            int ch;
            // Bytes are decoded only when a line ends, so a multi-byte UTF-8 character is never
            // split across two decodes.
            while ((ch = stream.read()) != -1) {
                if (ch == '\n') {
                    lines.addElement(new String(buffer.toByteArray(), "UTF-8"));
                    buffer.reset();
                } else if (ch != '\r') {
                    buffer.write(ch);
                }
            }
            // Keeps a last line that has no newline after it; a file ending in a newline adds no
            // empty string.
            if (buffer.size() > 0) {
                lines.addElement(new String(buffer.toByteArray(), "UTF-8"));
            }
            stream.close();
            // The array is replaced only after the whole file is read, so a read that fails
            // partway leaves the previous strings in place.
            strings = new String[lines.size()];
            lines.copyInto(strings);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final String getString(int n) {
        return strings[n];
    }
}
