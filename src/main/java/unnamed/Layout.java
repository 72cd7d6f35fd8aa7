package unnamed;

/**
 * Screen geometry and timing constants; fields are initialized when the interface is first used
 * and some read image sizes from ImageBank, so its images must be loadable then.
 */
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
     * Places the centre image in the middle of the 240x320 screen.
     */
    int centerX = 120 - ImageBank.getImage(ImageBank.menuShipSlot, 1).getWidth() / 2;
    int centerY = 160 - ImageBank.getImage(ImageBank.menuShipSlot, 1).getHeight() / 2;
    int leftX = centerX + 28;
    int topY = centerY + 226;
    int lowerY = 159 + leftX;
    int midY = topY;
    /**
     * Scroll speed in fixed point, 50 pixels per 1000 ms, read by ScrollText as its flickDecay.
     */
    int randomDelay = FixedPoint.divide(50, 1000);
    int[] stepSizes = {10, 15, 20, 25, 30, 35, 40, 45, 50, 55, 60, 65};
    /**
     * Two tables of twelve values each, one per row, indexed the same way as stepSizes.
     */
    int[][] speedTables = {
        {500, 480, 460, 430, 400, 360, 320, 280, 230, 180, 180, 180},
        {500, 480, 460, 430, 400, 380, 360, 340, 320, 320, 300, 300}
    };
    Rect boardRect = new Rect(36, 36, 132, 172);
    int[] gridSizes = computeGridSizes();
    int[] gridOffsets = {127, 127};
    int spawnX = computeSpawnX();
    int[] startYs = {44, 44};
    int[] endXs = {147, 190};
    int interval = FixedPoint.divide(180, 1000);
    int[] xPositions = {54, 56, 133, 83, 44, 140, 90, 150};
    int[] yPositions = {44, 83, 81, 115, 134, 156, 86, 170};

    public static int computeRightEdgeX() {
        Rect prevInfoRect = new Rect(0, 40, 240, 237);
        Rect blockRect = new Rect(0, 0, 240, 320);
        return 240 - ImageBank.getImage(ImageBank.earthSlot, 1).getWidth();
    }

    public static int[] computeGridSizes() {
        int[] gridRGB = {0x0000FF, 0xFF0000FF, 0xFF00FF, 0x00FFFF, 0xFFFFFF, 0xFF00FFFF, 0xFFFF00FF, 0xFFFFFFFF};

        return new int[]{
            188,
            188
        };
    }

    public static int computeSpawnX() {
        int[] xPositions = {0, 0, 240, 240, 240};
        int[] yPositions = {0, 280, 0, 160, 320};
        int[] yOffsets = {60, 100, 140, 180, 220};
        int[] startDelays = {150, 150, 150, 150, 150};
        // Returns the fixed-point ratio 486/248, a little under 2; the local arrays above it are
        // not used.
        return FixedPoint.divide(FixedPoint.fromInt(486), FixedPoint.fromInt(248));
    }
}
