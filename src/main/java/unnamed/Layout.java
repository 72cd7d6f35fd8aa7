/*
 * Holds shared screen rectangles, positions and speed tables as interface constants for a 240 by
 * 320 screen. Several are computed when the interface is first used, from ImageBank image sizes
 * and FixedPoint ratios, so reading any field here also loads the images those initializers ask
 * for.
 */
package unnamed;

public interface Layout {

    Rect fullScreen = new Rect(5, 13, 240, 320);
    Rect menuRect = new Rect(0, 60, 240, 260);
    Rect titleRect = new Rect(0, 60, 240, 260);
    Rect optionRect = new Rect(0, 40, 240, 240);
    Rect textRect = new Rect(0, 40, 240, 160);
    Rect pauseRect = new Rect(5, 40, 240, 240);
    Rect helpRect = new Rect(0, 60, 240, 170);
    Rect scoreRect = new Rect(0, 40, 240, 53);
    int rightEdgeX = computeRightEdgeX();
    /**
     * Places the menuShipSlot image so its centre lands at (120, 160); the left and right points
     * below are offsets from that corner.
     */
    int centerX = 120 - ImageBank.getImage(ImageBank.menuShipSlot, 1).getWidth() / 2;
    int centerY = 160 - ImageBank.getImage(ImageBank.menuShipSlot, 1).getHeight() / 2;
    int leftX = centerX + 28;
    int leftY = centerY + 226;
    int rightX = 159 + leftX;
    int rightY = leftY;
    /**
     * Scroll speed in fixed point, 50 pixels per 1000 ms, read by ScrollText as its scrollSpeed.
     */
    int textScrollSpeed = FixedPoint.divide(50, 1000);
    int[] stepSizes = {10, 15, 20, 25, 30, 35, 40, 45, 50, 55, 60, 65};
    /**
     * Both rows hold 12 values, as many as stepSizes.
     */
    int[][] speedTables = {
        {500, 480, 460, 430, 400, 360, 320, 280, 230, 180, 180, 180},
        {500, 480, 460, 430, 400, 380, 360, 340, 320, 320, 300, 300}
    };
    Rect boardRect = new Rect(36, 36, 132, 172);
    int[] controlSpriteXs = computeControlSpriteXs();
    int[] controlSpriteYs = {127, 127};
    int barScale = computeBarScale();
    int[] cursorXs = {44, 44};
    int[] cursorYs = {147, 190};
    /**
     * 180 per 1000 in the same fixed-point form as textScrollSpeed.
     */
    int panelSpeed = FixedPoint.divide(180, 1000);
    int[] xPositions = {54, 56, 133, 83, 44, 140, 90, 150};
    int[] yPositions = {44, 83, 81, 115, 134, 156, 86, 170};

    public static int computeRightEdgeX() {
        return 240 - ImageBank.getImage(ImageBank.earthSlot, 1).getWidth();
    }

    public static int[] computeControlSpriteXs() {
        return new int[]{
            188,
            188
        };
    }

    public static int computeBarScale() {
        // Returns the fixed-point ratio 486/248, a little under 2.
        return FixedPoint.divide(FixedPoint.fromInt(486), FixedPoint.fromInt(248));
    }
}
