/*
 * Holds a mutable rectangle of position and size in public fields; toString prints all four as "x
 * = .. y = .. width = .. height = ..".
 */
package unnamed;

public final class Rect {


    public int x;

    public int y;

    public int width;

    public int height;


    public Rect(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }


    public final String toString() {
        StringBuffer text = new StringBuffer();
        text.append("x = ").append(x);
        text.append(" y = ").append(y);
        text.append(" width = ").append(width);
        text.append(" height = ").append(height);
        return text.toString();
    }
}
