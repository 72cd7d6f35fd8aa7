/*
 * Runs one falling-block game session: it builds the board, the falling pieces, the two next-piece
 * previews, sprites and help text, then drives everything through an integer state machine shared
 * by update, paint, handleInput and the pointer handlers. The host is expected to call initialize
 * once, then update(delta), handleInput and paint each frame, and to route touch events to the
 * pointer methods. Every state change goes through setState, which stamps the entry time and
 * clears pending keys. Score, level, lines still to clear, continues and the per-mode line
 * counters are static, so they outlive this object. In state 2 pieces fall on a tick; a landing
 * that completes rows hands over to state 4, which clears rows one by one and then either resumes
 * play or advances the level.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class PlayerProfile {
    /**
     * Falling pieces for this session; it holds the same Block objects as players and is refilled
     * by resetLevel, one per player.
     */
    private Vector pieces;
    private Rect playArea;
    /**
     * Shared cursor reused by nearly every loop over pieces; after a loop it points at the last
     * piece visited, and moveCursorTo and paintBoard read whatever it was left pointing at.
     */
    private Block activePlayer;
    /**
     * Preview of the next piece; its mode and rotation become the active piece's shape when a
     * piece lands.
     */
    private Block leftCursor;
    /**
     * Second preview, one step further ahead; its shape moves into leftCursor on each landing and
     * it gets a new random shape.
     */
    private Block rightCursor;
    private int playerCount = 1;
    private int activeIndex = 0;
    private ScrollText messageBox;
    /**
     * Current state number; update, paint, handleInput and the pointer handlers all branch on it,
     * so any new state has to be handled in each of them.
     */
    private int state;
    /**
     * Whole 10 ms steps found in the last scrollHelp call; tickRemainder carries the leftover
     * milliseconds into the next call.
     */
    private int tickDelta;
    private int tickRemainder;
    /**
     * State to return to when resume is called; pause sets it before switching to state 3.
     */
    private int savedState;
    /**
     * Set by setState, so the 2000 ms and 6000 ms timers in update count from the moment the state
     * was entered.
     */
    private long stateStartTime;
    private long elapsedMillis;
    private int spawnColumn;
    private int spawnRow;
    /**
     * Shape index and rotation of the piece being placed; they are used with shapeTable to find
     * its start column and row.
     */
    private int shapeIndex;
    private int shapeRotation;
    /**
     * Draw position and shape of the left preview; the right preview's fields below work the same
     * way.
     */
    private int leftDrawX;
    private int leftDrawY;
    private int leftCellX;
    private int leftCellY;
    private int rightDrawX;
    private int rightDrawY;
    private int rightCellX;
    private int rightCellY;
    PieceTable shapeTable;
    Board board;
    GameScreen engine;
    private Animation tileSprite;
    /**
     * Row index returned by board.findFullLine that is being animated and cleared, or -1 when no
     * row is full.
     */
    private int fullRow;

    public static String emptyText = "";

    /**
     * Player name for the score table, set by the name entry; "PLAYER" when none was entered.
     */
    public static String name = "PLAYER";
    
    /**
     * Lines still needed to finish the level; it is static, set from Layout.stepSizes by
     * resetLevel and clamped at 0 when lines are cleared.
     */
    private static int linesToClear = 0;
    private int linesCleared;
    
    /**
     * Running score; static, so it carries across levels and across new instances.
     */
    public static int score = 0;
    /**
     * Zero-based level used to index Layout.speedTables and Layout.stepSizes; it is shown to the
     * player as level + 1 and capped at 12 once the final screen is reached.
     */
    public static int level = 0;
    
    private String scoreText;
    private String linesText;
    private String levelText;
    private String levelLabel;
    
    private Image backgroundImage;
    private Image frameImage;
    
    private Image[] previewImages;
    private String[] buttonLabels;
    
    /**
     * Total lines cleared, with one counter per GameState.gameMode (0 or 1); it drives the height
     * of the clipped progress bar drawn in paint.
     */
    public static int[] scoresByLevel = { 0, 0 };
    
    /**
     * Continues left; the panel spends one per confirmed choice and refuses once it reaches 0,
     * while the level-8 rewards add to it.
     */
    public static int continuesLeft = 4;
    
    private String continuesText;
    
    /**
     * Top-left of the slide-in panel; -75 is its hidden resting Y, and states 11 and 12 slide it
     * down to 0 and back up.
     */
    private int panelX;
    private int panelY;
    /**
     * Index into previewImages and buttonLabels of the centred choice; prevButton and nextButton
     * are derived from it in slidePanel.
     */
    private int selectedButton;
    private int prevButton;
    private int nextButton;
    
    private Image finalImage;
    private long elapsedSteps;
    /**
     * Milliseconds carried over between ticks so that fractional tick intervals are not lost when
     * deltas are shorter than tickInterval.
     */
    private long stepAccumulator;
    /**
     * Fixed-point remainder of the panel slide distance; only whole pixels are applied and the
     * fraction carries over.
     */
    private int scrollRemainder;
    /**
     * Set when the panel is closed by confirming rather than cancelling; slidePanel spends a
     * continue only when it is true.
     */
    private boolean confirmPressed;
    private Animation[] decorSprites;
    private Animation menuSprite;
    /**
     * Each tip text from showTip is shown once per instance; these flags record which tips have
     * already been shown.
     */
    private boolean tipShownA;
    private boolean tipShownB;
    private boolean tipShownC;
    private String[] helpLines;
    /**
     * Tutorial step; values 7 to 9 double as the forced shape index passed to moveCursorTo and
     * pick the help string shown.
     */
    private int helpStep;
    /**
     * In the tutorial state, true while a full row's clear animation is playing; piece falling is
     * held until it finishes.
     */
    private boolean pieceDropping;
    private int lineSpacing;
    private Animation controlSprite;
    private int helpX;
    private int helpY;
    /**
     * Help box geometry; helpY and helpHeight start as a 1-pixel line at the box centre and
     * scrollHelp grows it outward.
     */
    private int helpWidth;
    private int helpHeight;
    private int helpTextHeight;
    
    /**
     * Milliseconds per gravity step, taken from Layout.speedTables for the current mode and level.
     */
    private int tickInterval;
    
    private String statusText;
    private boolean anyActive;
    private long pauseStartTime;
    private int keyCode;
    
    private int clipX;
    private int clipY;
    private int clipWidth;
    private int clipHeight;
    
    /**
     * One Block per player (1 in mode 0, 2 in mode 1); created in initialize and reused by every
     * resetLevel.
     */
    private Block[] players;
    
    private int lastPointerX;
    private int lastPointerY;
    /**
     * Set after a horizontal swipe on the panel has sent its key, so one drag sends at most one
     * key; cleared on release.
     */
    private boolean dragLocked;

    /**
     * Sets default text, timing and clip values and enters state 0; resources are built later by
     * initialize, so update and paint must not run before initialize.
     */
    public PlayerProfile(GameScreen engine) {
        this.activeIndex = 0;
        this.backgroundImage = null;
        this.finalImage = null;
        this.tickInterval = Layout.speedTables[0][0];
        this.scoreText = "0";
        this.linesText = "0";
        this.levelText = "0";
        this.levelLabel = "";
        this.selectedButton = 0;
        this.continuesText = "";
        this.lineSpacing = 2;
        this.clipX = 0;
        this.clipY = 0;
        this.clipWidth = 0;
        this.clipHeight = 0;
        this.lastPointerX = -1;
        this.lastPointerY = -1;
        this.linesCleared = 0;
        this.statusText = "";
        this.engine = engine;
        this.setState(0);
    }
    
    /**
     * Builds the board, the sprites, the text box and all Block objects, then calls resetLevel to
     * fill the first level. Exceptions from setup are printed and swallowed, so a failure leaves
     * later fields null while the state still moves on. It finishes in state 1 when
     * GameState.hasProgress is set, otherwise in state 8.
     */
    public final void initialize() {
        try {
            this.setState(0);
            try {
                this.playArea = Layout.fullScreen;
                this.shapeTable = new PieceTable();
                this.board = new Board(this.shapeTable);
                this.messageBox = new ScrollText(StringTable.getInstance().getString(66), (byte)8, Layout.boardRect.x, Layout.boardRect.y, Layout.boardRect.width, Layout.boardRect.height);
                FrameSet frameSet = new FrameSet(1);
                Image image = ImageBank.getImage(ImageBank.upArrowSlot, 2);
                // The sprite sheet is a single row of equal frames, so one frame width is the
                // sheet width divided by the frame count, for example a 198-pixel sheet with 9
                // frames gives 22-pixel frames.
                int n = image.getWidth() / 9;
                final int height = image.getHeight();
                frameSet.addSequence(image, new int[] { 50, 50, 50, 50, 50, 50, 50, 50, 50 }, new int[] { n, n, n, n, n, n, n, n, n }, new int[] { height, height, height, height, height, height, height, height, height }, new int[] { 0, 1, 2, 3, 4, 5, 6, 7, 8 });
                this.tileSprite = new Animation(frameSet, 0, 0);
                Image image2 = ImageBank.getImage(ImageBank.highScoreSlot, 2);
                int n2 = image2.getWidth() / 10;
                final int height2 = image2.getHeight();
                FrameSet frameSet4 = new FrameSet(1);
                frameSet4.addSequence(image2, new int[] { 100, 100, 100, 100, 100, 100, 100, 100, 100, 100 }, new int[] { n2, n2, n2, n2, n2, n2, n2, n2, n2, n2 }, new int[] { height2, height2, height2, height2, height2, height2, height2, height2, height2, height2 }, new int[] { 0 });
                // Sequence 1 replays frames of the same sheet in a fixed order, and controlSprite
                // is switched to it right away; sequence 0 shows frame 0 alone.
                frameSet4.addSequence(image2, new int[] { 100, 100, 100, 100, 100, 100, 100, 100, 100, 100 }, new int[] { n2, n2, n2, n2, n2, n2, n2, n2, n2, n2 }, new int[] { height2, height2, height2, height2, height2, height2, height2, height2, height2, height2 }, new int[] { 0, 1, 0, 2, 3, 2, 3, 0, 3, 4, 2, 1, 0, 5, 7, 8, 7, 9, 7, 9, 6, 5 });
                this.controlSprite = new Animation(frameSet4, 0, 0);
                this.controlSprite.setSequence(1, true);
                final FrameSet frameSet6 = new FrameSet(1);
                // Both menu sequences are built without an image; state 13 attaches the sheet with
                // setSheetImage before it draws. Sequence 1 holds frame 15 so the animation rests
                // on its last frame.
                frameSet6.addSequence(null, new int[] { 200, 200, 200, 200, 200, 200, 200, 200, 200, 200, 200, 300, 300, 300, 300, 300 }, new int[] { 238, 238, 238, 238, 238, 238, 238, 238, 238, 238, 238, 238, 238, 238, 238, 238 }, new int[] { 133, 133, 133, 133, 133, 133, 133, 133, 133, 133, 133, 133, 133, 133, 133, 133 }, new int[] { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15 });
                frameSet6.addSequence(null, new int[] { 30, 30, 30, 30, 30, 30, 30, 30, 30, 30, 30, 30, 30, 30, 30, 30 }, new int[] { 238, 238, 238, 238, 238, 238, 238, 238, 238, 238, 238, 238, 238, 238, 238, 238 }, new int[] { 133, 133, 133, 133, 133, 133, 133, 133, 133, 133, 133, 133, 133, 133, 133, 133 }, new int[] { 15 });
                this.menuSprite = new Animation(frameSet6, 0, 0);
                this.menuSprite.setSequence(0, true);
                Image image4 = ImageBank.getImage(ImageBank.backSpaceSlot, 2);
                int n4 = image4.getWidth() / 6;
                final int height4 = image4.getHeight();
                FrameSet frameSet8 = new FrameSet(1);
                frameSet8.addSequence(image4, new int[] { 200, 200, 200, 200, 200, 200 }, new int[] { n4, n4, n4, n4, n4, n4 }, new int[] { height4, height4, height4, height4, height4, height4 }, new int[] { 0, 1, 2, 3, 4, 5 });
                // One decoration animation per entry in Layout.xPositions, all sharing frameSet8
                // and drawn at the matching Layout.yPositions entry.
                this.decorSprites = new Animation[Layout.xPositions.length];
                int n6 = -1;
                while (++n6 < this.decorSprites.length) {
                    this.decorSprites[n6] = new Animation(frameSet8, 0, 0);
                    this.decorSprites[n6].setSequence(0, true);
                }
                // Panel starts hidden at Y -75; the clip rectangle starts with zero height so the
                // progress bar draws nothing until update sets it.
                this.panelX = 3;
                this.panelY = -75;
                this.clipX = 5;
                this.clipY = 285;
                this.clipWidth = 45;
                this.clipHeight = 0;
                this.previewImages = new Image[3];
                this.buttonLabels = new String[3];
                this.buttonLabels[0] = StringTable.getInstance().getString(74);
                this.buttonLabels[1] = StringTable.getInstance().getString(76);
                this.buttonLabels[2] = StringTable.getInstance().getString(75);
                // Player count follows the game mode: mode 0 has one falling piece, mode 1 has
                // two. Any other mode keeps the previous count.
                if (GameState.gameMode == 0) {
                    this.playerCount = 1;
                }
                else if (GameState.gameMode == 1) {
                    this.playerCount = 2;
                }
                this.activeIndex = 0;
                this.pieces = new Vector();
                // The players array is sized before resetLevel indexes it with playerCount, so
                // both must agree on the mode.
                this.players = new Block[this.playerCount];
                int n9 = -1;
                while (++n9 < this.players.length) {
                    this.players[n9] = new Block(this);
                    this.players[n9].init();
                }
                // The two previews are Blocks too, so they share init, setPiece, image loading and
                // paintCell with the falling pieces.
                this.leftCursor = new Block(this);
                this.leftCursor.init();
                this.rightCursor = new Block(this);
                this.rightCursor.init();
                this.resetLevel();
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
            // With saved progress the intro text is skipped and play starts at the "get ready"
            // state 1.
            if (GameState.hasProgress) {
                this.setState(1);
            }
            else {
                this.setState(8);
            }
            System.gc();
        }
        catch (Exception ex3) {
            return;
        }
    }
    
    /**
     * Prepares a level: clears the board, may prefill rows, sets speed and line goal from the
     * level, reloads continues, gives every player a random piece and new random previews, builds
     * the level label and loads images. It ends in state 1, so a caller's earlier setState is
     * replaced.
     */
    private void resetLevel() {
        this.board.clear();
        try {
            if (level > 9) {
                // Later levels start with four distinct random patterns in the bottom rows
                int n2 = 4;
                final int[][] array = { { 0, 1, 1, 1, 0, 3, 2, 2, 4, 4, 4, 1 }, { 1, 6, 6, 0, 2, 2, 2, 0, 5, 5, 4, 1 }, { 1, 2, 7, 7, 7, 8, 8, 0, 1, 1, 1, 0 }, { 0, 1, 4, 1, 0, 4, 4, 4, 2, 2, 2, 1 }, { 4, 4, 4, 0, 2, 4, 1, 1, 0, 1, 1, 1 }, { 1, 1, 4, 6, 0, 1, 8, 1, 0, 1, 1, 1 }, { 1, 1, 4, 6, 1, 0, 8, 4, 1, 1, 1, 1 }, { 0, 6, 6, 6, 6, 6, 0, 1, 1, 1, 7, 7 }, { 1, 1, 1, 6, 4, 1, 1, 0, 1, 1, 1, 0 }, { 0, 2, 2, 7, 1, 1, 5, 1, 7, 0, 7, 7 }, { 1, 1, 1, 1, 4, 0, 5, 1, 5, 5, 0, 1 }, { 6, 6, 6, 0, 8, 8, 5, 8, 5, 5, 5, 0 } };
                final int[][] array2 = new int[4][12];
                int i = -1;
                int pick = MathUtil.randomInt(0, 11);
                // Fills slots 3 down to 0 with random patterns; a pick equal to the one just made
                // is skipped and drawn again, so two neighbouring slots never hold the same
                // pattern.
                while (n2 > 0) {
                    if (i != pick) {
                        array2[--n2] = array[pick];
                    }
                    i = pick;
                    pick = MathUtil.randomInt(0, 11);
                }
                // Copies four patterns into the bottom rows 21 to 18, 12 columns each; grid is
                // indexed [column][row]. Row 21 takes slot 3 and row 18 takes slot 0.
                for (int n4 = 21; n4 > 17; n4--) {
                    int n5 = -1;
                    while (++n5 < array2[0].length) {
                        this.board.grid[n5][n4] = array2[array2.length - 1 - (21 - n4)][n5];
                    }
                }
            }
            if (GameState.gameMode == 0) {
                this.playerCount = 1;
            }
            else if (GameState.gameMode == 1) {
                this.playerCount = 2;
            }
            // Fall speed and line goal both come from tables indexed by level, so level must stay
            // within their bounds (it is capped at 12 elsewhere).
            this.tickInterval = Layout.speedTables[GameState.gameMode][level];
            PlayerProfile.linesToClear = Layout.stepSizes[level];
            // GameState.load runs before continues are read, so the count reflects the saved
            // per-mode value.
            GameState.load();
            if (GameState.gameMode == 0) {
                PlayerProfile.continuesLeft = GameState.singleContinues;
            }
            else if (GameState.gameMode == 1) {
                PlayerProfile.continuesLeft = GameState.doubleContinues;
            }
            this.continuesText = "";
            // Continues are shown as text; the string is rebuilt each time the count changes.
            this.continuesText = new StringBuffer().append(this.continuesText).append(PlayerProfile.continuesLeft).toString();
            this.pieces.removeAllElements();
            int j = -1;
            while (++j < this.playerCount) {
                // Each player gets a shape 0 to 6 and rotation 0 to 3. The spawn column is 6 plus
                // the shape table's start-column offset, and the start row comes straight from the
                // table.
                this.shapeIndex = this.randomInt(0, 6);
                this.shapeRotation = this.randomInt(0, 3);
                this.spawnColumn = 6 + this.shapeTable.getStartColumn(this.shapeIndex, this.shapeRotation);
                this.spawnRow = this.shapeTable.getStartRow(this.shapeIndex, this.shapeRotation);
                this.players[j].state = 0;
                this.players[j].setPiece(this.shapeIndex, this.shapeRotation, this.spawnColumn, this.spawnRow);
                // Only the player at activeIndex is marked with useAltImages, which is the flag
                // input and touch use to find the piece under control.
                if (j == this.activeIndex) {
                    this.players[j].useAltImages = true;
                }
                else {
                    this.players[j].useAltImages = false;
                }
                this.pieces.addElement(this.players[j]);
            }
            this.leftCellX = this.randomInt(0, 6);
            this.leftCellY = this.randomInt(0, 3);
            // Both previews sit at column 13; in mode 1 they start at row 3, otherwise at row 5,
            // and the right one is drawn 5 rows lower.
            this.leftDrawX = 13;
            if (GameState.gameMode == 1) {
                this.leftDrawY = 3;
            }
            else {
                this.leftDrawY = 5;
            }
            this.leftCursor.state = 1;
            this.leftCursor.setPiece(this.leftCellX, this.leftCellY, this.leftDrawX, this.leftDrawY);
            this.rightCellX = this.randomInt(0, 6);
            this.rightCellY = this.randomInt(0, 3);
            this.rightDrawX = 13;
            this.rightDrawY = this.leftDrawY + 5;
            this.rightCursor.state = 1;
            this.rightCursor.setPiece(this.rightCellX, this.rightCellY, this.rightDrawX, this.rightDrawY);
            this.statusText = StringTable.getInstance().getString(34);
            this.levelLabel = StringTable.getInstance().getString(71);
            this.levelLabel = new StringBuffer().append(this.levelLabel).append(" ").toString();
            this.levelLabel = new StringBuffer().append(this.levelLabel).append(PlayerProfile.level + 1).toString();
            System.gc();
            this.loadResources();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        System.gc();
        // Entering state 1 restarts its 2000 ms timer, so the level label is shown before play
        // resumes.
        this.setState(1);
    }
    
    /**
     * Loads the background, panel frame and three choice images, then each Block's cell images,
     * and rebuilds the score, lines and level strings. It must run after any releaseImages and
     * before paint, since paint draws these images.
     */
    public final void loadResources() {
        this.backgroundImage = ImageBank.getImage(ImageBank.arrowSpriteSlot, 2);
        this.frameImage = ImageBank.getImage(ImageBank.lockSlot, 2);
        this.previewImages[0] = ImageBank.getImage(ImageBank.highlighterSlot, 2);
        this.previewImages[1] = ImageBank.getImage(ImageBank.levelSelection1Slot, 2);
        this.previewImages[2] = ImageBank.getImage(ImageBank.levelSelection2Slot, 2);
        int i = -1;
        // Every piece and both previews load their own block images, because paintBoard and
        // paintCell draw through each Block's images.
        while (++i < this.pieces.size()) {
            this.activePlayer = (Block)this.pieces.elementAt(i);
            this.activePlayer.loadBlockImages();
        }
        this.leftCursor.loadBlockImages();
        this.rightCursor.loadBlockImages();
        this.scoreText = "";
        this.scoreText = new StringBuffer().append(this.scoreText).append(PlayerProfile.score).toString();
        this.linesText = "";
        this.linesText = new StringBuffer().append(this.linesText).append(PlayerProfile.linesToClear).toString();
        this.levelText = "";
        this.levelText = new StringBuffer().append(this.levelText).append(PlayerProfile.level + 1).toString();
    }
    
    /**
     * Moves the preview queue one step after a piece lands: the active piece takes shape n when n
     * is 0 or more, otherwise the left preview's shape; the left preview takes the right one's
     * shape; the right preview gets a new random shape. Rotation is taken from the left preview
     * either way.
     */
    private void moveCursorTo(final int n) {
        if (n >= 0) {
            this.shapeIndex = n;
        }
        else {
            this.shapeIndex = this.leftCursor.mode;
        }
        this.shapeRotation = this.leftCursor.rotation;
        this.spawnColumn = 6 + this.shapeTable.getStartColumn(this.shapeIndex, this.shapeRotation);
        this.spawnRow = this.shapeTable.getStartRow(this.shapeIndex, this.shapeRotation);
        this.activePlayer.setPiece(this.shapeIndex, this.shapeRotation, this.spawnColumn, this.spawnRow);
        // This copy from the right preview must come after the active piece has read the left
        // preview, or the left shape would be lost.
        this.leftCellX = this.rightCursor.mode;
        this.leftCellY = this.rightCursor.rotation;
        this.leftCursor.setPiece(this.leftCellX, this.leftCellY, this.leftDrawX, this.leftDrawY);
        this.rightCellX = this.randomInt(0, 6);
        this.rightCellY = this.randomInt(0, 3);
        this.rightCursor.setPiece(this.rightCellX, this.rightCellY, this.rightDrawX, this.rightDrawY);
        // In mode 1 the piece that just landed gives up control; if no other piece still has
        // useAltImages, control passes on through cycleActivePlayer.
        if (GameState.gameMode == 1) {
            this.activePlayer.useAltImages = false;
            int i = -1;
            while (++i < this.pieces.size()) {
                this.activePlayer = (Block)this.pieces.elementAt(i);
                if (this.activePlayer.useAltImages) {
                    this.anyActive = true;
                    break;
                }
                this.anyActive = false;
            }
            if (!this.anyActive) {
                this.cycleActivePlayer();
            }
            return;
        }
    }
    
    /**
     * Hands on to MathUtil.randomInt, so randomInt(0, 6) yields 0 to 6.
     */
    private int randomInt(final int n, final int n2) {
        return MathUtil.randomInt(n, n2);
    }
    
    /**
     * Draws a full 240x320 frame in layers: black fill, decorations, background, then board and
     * HUD for the play states, then the panel, then the overlay that belongs to the current state.
     * The order matters because each layer paints over the previous one.
     */
    public final void paint(final Graphics graphics) {
        graphics.setColor(-16777216);
        graphics.fillRect(0, 0, 240, 320);
        int i = -1;
        while (++i < this.decorSprites.length) {
            this.decorSprites[i].draw(graphics, Layout.xPositions[i], Layout.yPositions[i]);
        }
        if (this.backgroundImage != null) {
            graphics.drawImage(this.backgroundImage, 0, 0, 0);
        }
        // States 8, 13, 14 and 15 draw their own screens, so the board, previews and HUD are
        // skipped for them.
        if (this.state != 8 && this.state != 14 && this.state != 15 && this.state != 13) {
            this.paintBoard(graphics);
            if (this.state != 7) {
                // A preview in mode 1 with rotation 2 is drawn one column to the right of the
                // others.
                if (this.leftCursor.mode == 1 && this.leftCursor.rotation == 2) {
                    this.leftCursor.paintCell(graphics, this.leftDrawX + 1, this.leftDrawY);
                }
                else {
                    this.leftCursor.paintCell(graphics, this.leftDrawX, this.leftDrawY);
                }
                if (GameState.gameMode == 1) {
                    if (this.rightCursor.mode == 1 && this.rightCursor.rotation == 2) {
                        this.rightCursor.paintCell(graphics, this.rightDrawX + 1, this.rightDrawY);
                    }
                    else {
                        this.rightCursor.paintCell(graphics, this.rightDrawX, this.rightDrawY);
                    }
                }
            }
            // The progress bar is the backSlot image clipped to the rectangle update computes, so
            // only its lower part shows; the clip is reset straight after.
            graphics.setClip(this.clipX, this.clipY, this.clipWidth, this.clipHeight);
            graphics.drawImage(ImageBank.getImage(ImageBank.backSlot, 2), 5, 37, 0);
            graphics.setClip(0, 0, 240, 320);
            graphics.drawImage(ImageBank.getImage(ImageBank.selectedSparkSlot, 2), 32, 32, 0);
            BitmapFont.drawString(graphics, this.scoreText, 65, 10, 6);
            // Centres text in a box: left + (box width - text width) / 2. For example a 47-pixel
            // box at x 160 with a 13-pixel string starts at 160 + 17 = 177.
            BitmapFont.drawString(graphics, this.linesText, 160 + (47 - BitmapFont.getStringWidth(this.linesText, (byte)6)) / 2, 298 + (20 - BitmapFont.getFontHeight(6)) / 2, 6);
            BitmapFont.drawString(graphics, this.levelText, 5 + (51 - BitmapFont.getStringWidth(this.levelText, (byte)6)) / 2, 299 + (16 - BitmapFont.getFontHeight(6)) / 2, 6);
        }
        // States 11 and 12 draw the whole choice panel; every other state shows just the frame and
        // its label.
        if (this.state == 11) {
            this.paintButtons(graphics);
        }
        else if (this.state == 12) {
            this.paintButtons(graphics);
        }
        else if (this.frameImage != null) {
            graphics.drawImage(this.frameImage, this.panelX, this.panelY, 0);
            BitmapFont.drawString(graphics, "P", this.panelX + 199 + (23 - BitmapFont.getStringWidth("P", (byte)1)) / 2, this.panelY + 80 + (10 - BitmapFont.getFontHeight(1)) / 2, 1);
        }
        // Pause and end states centre the status text in the board area and return early.
        if (this.state == 3 || this.state == 5 || this.state == 6) {
            BitmapFont.drawString(graphics, this.statusText, 39 + (132 - BitmapFont.getStringWidth(this.statusText, (byte)6)) / 2, 33 + (242 - BitmapFont.getFontHeight(6)) / 2, 6);
            return;
        }
        if (this.state == 1) {
            BitmapFont.drawString(graphics, this.statusText, 39 + (132 - BitmapFont.getStringWidth(this.statusText, (byte)6)) / 2, 148, 6);
            BitmapFont.drawString(graphics, this.levelLabel, 39 + (132 - BitmapFont.getStringWidth(this.levelLabel, (byte)6)) / 2, 33 + BitmapFont.getFontHeight(6) + 121, 6);
            return;
        }
        if (this.state == 4) {
            this.paintRowBlast(graphics);
            return;
        }
        if (this.state == 7) {
            // Help text and the control sprite are drawn over the board while a tip is shown.
            this.paintHelp(graphics, this.helpLines, 40, 35);
            this.controlSprite.draw(graphics, Layout.controlSpriteXs[GameState.gameMode], Layout.controlSpriteYs[GameState.gameMode]);
            return;
        }
        if (this.state == 8) {
            if (this.backgroundImage != null) {
                graphics.drawImage(this.backgroundImage, 0, 0, 0);
            }
            graphics.setColor(2574968);
            graphics.fillRect(192, 35, 42, 14);
            this.controlSprite.draw(graphics, Layout.controlSpriteXs[GameState.gameMode], Layout.controlSpriteYs[GameState.gameMode]);
            this.messageBox.paint(graphics);
            BitmapFont.drawString(graphics, this.statusText, Layout.boardRect.x + (Layout.boardRect.width - BitmapFont.getStringWidth(this.statusText, (byte)6)) / 2, Layout.boardRect.y + Layout.boardRect.height + 47, 6);
            return;
        }
        if (this.state == 9) {
            return;
        }
        if (this.state == 10) {
            graphics.setColor(-16777216);
            graphics.fillRect(0, 0, 240, 320);
            if (this.backgroundImage != null) {
                graphics.drawImage(this.backgroundImage, 0, 0, 0);
            }
            graphics.setColor(2574968);
            graphics.fillRect(192, 35, 42, 14);
            this.controlSprite.draw(graphics, Layout.controlSpriteXs[GameState.gameMode], Layout.controlSpriteYs[GameState.gameMode]);
            this.messageBox.paint(graphics);
            BitmapFont.drawString(graphics, this.statusText, Layout.boardRect.x + (Layout.boardRect.width - BitmapFont.getStringWidth(this.statusText, (byte)6)) / 2, Layout.boardRect.y + Layout.boardRect.height + 47, 6);
            return;
        }
        // finalImage and the menu sheet are loaded on entering state 13, after releaseImages has
        // cleared the other images.
        if (this.state == 13) {
            graphics.drawImage(this.finalImage, 0, 0, 0);
            this.menuSprite.draw(graphics, 2, 81);
            return;
        }
        // The tutorial draws the board again, then the help box; while a row clear is animating it
        // also draws the row effect.
        if (this.state == 15) {
            this.paintBoard(graphics);
            this.paintHelp(graphics, this.helpLines, 40, 35);
            this.controlSprite.draw(graphics, Layout.controlSpriteXs[GameState.gameMode], Layout.controlSpriteYs[GameState.gameMode]);
            if (this.pieceDropping) {
                this.paintRowBlast(graphics);
            }
            BitmapFont.drawString(graphics, "Skip", 5 + (51 - BitmapFont.getStringWidth("Skip", (byte)6)) / 2, 299 + (16 - BitmapFont.getFontHeight(6)) / 2, 6);
            return;
        }
        if (this.state == 14) {
            this.paintHelp(graphics, this.helpLines, 40, 35);
            this.controlSprite.draw(graphics, Layout.controlSpriteXs[GameState.gameMode], Layout.controlSpriteYs[GameState.gameMode]);
            BitmapFont.drawString(graphics, this.statusText, Layout.boardRect.x + (Layout.boardRect.width - BitmapFont.getStringWidth(this.statusText, (byte)6)) / 2, Layout.boardRect.y + Layout.boardRect.height + 47, 6);
        }
    }
    
    /**
     * Draws the panel frame with three choice icons, each centred on its own x, plus the continues
     * count, the label and the name of the selected choice.
     */
    private void paintButtons(final Graphics graphics) {
        graphics.drawImage(this.frameImage, this.panelX, this.panelY, 0);
        // The previous and next choices sit at x offsets 50 and 175, and the selected one at 112,
        // all centred on y offset 50.
        graphics.drawImage(this.previewImages[this.prevButton], this.panelX + 50 - this.previewImages[this.prevButton].getWidth() / 2, this.panelY + 50 - this.previewImages[this.prevButton].getHeight() / 2, 0);
        graphics.drawImage(this.previewImages[this.selectedButton], this.panelX + 112 - this.previewImages[this.selectedButton].getWidth() / 2, this.panelY + 50 - this.previewImages[this.selectedButton].getHeight() / 2, 0);
        graphics.drawImage(this.previewImages[this.nextButton], this.panelX + 175 - this.previewImages[this.nextButton].getWidth() / 2, this.panelY + 50 - this.previewImages[this.nextButton].getHeight() / 2, 0);
        BitmapFont.drawString(graphics, this.continuesText, this.panelX + 131 + (83 - BitmapFont.getStringWidth(this.continuesText, (byte)1)) / 2, this.panelY + 4 + (14 - BitmapFont.getFontHeight(1)) / 2, 1);
        BitmapFont.drawString(graphics, "P", this.panelX + 199 + (23 - BitmapFont.getStringWidth("P", (byte)1)) / 2, this.panelY + 80 + (10 - BitmapFont.getFontHeight(1)) / 2, 1);
        BitmapFont.drawString(graphics, this.buttonLabels[this.selectedButton], this.panelX + 13 + (114 - BitmapFont.getStringWidth(this.buttonLabels[this.selectedButton], (byte)1)) / 2, this.panelY + 4 + (14 - BitmapFont.getFontHeight(1)) / 2, 1);
    }
    
    /**
     * Slides the panel for states 11 (down) and 12 (up), then recomputes the neighbouring choices.
     * n is the frame delta in ms, n2 the state being animated.
     */
    private void slidePanel(final long n, final int n2) {
        // Adds Layout.panelSpeed times the delta in fixed point; the whole pixels in the total are
        // applied and subtracted, so slow frames still move at a steady average speed.
        this.scrollRemainder += FixedPoint.multiply(Layout.panelSpeed, FixedPoint.fromInt((int)n));
        final int int1;
        if ((int1 = FixedPoint.toInt(this.scrollRemainder)) > 0) {
            this.scrollRemainder = FixedPoint.subtract(this.scrollRemainder, FixedPoint.fromInt(int1));
            switch (n2) {
                case 11: {
                    // Sliding down stops once panelY is no longer negative; the last step may
                    // carry it a few pixels past 0.
                    if (this.panelY < 0) {
                        this.panelY += int1;
                    }
                    break;
                }
                case 12: {
                    // After sliding above Y -75 the panel is reset to rest and play resumes in
                    // state 2. The chosen effect is applied only if the panel was closed by
                    // confirming.
                    if (this.panelY < -75) {
                        this.setState(2);
                        this.panelX = 3;
                        this.panelY = -75;
                        if (this.confirmPressed) {
                            this.confirmPressed = false;
                            // With no continues left the choice is dropped without effect.
                            if (PlayerProfile.continuesLeft <= 0) {
                                return;
                            }
                            --PlayerProfile.continuesLeft;
                            this.continuesText = "";
                            this.continuesText = new StringBuffer().append(this.continuesText).append(PlayerProfile.continuesLeft).toString();
                            switch (this.selectedButton) {
                                case 0: {
                                    this.leftCursor.mode = 7;
                                    // Choice 0 sets the preview's mode to 7 and stores the drop
                                    // row that board.findDropRow finds from the current spawn
                                    // column and start row, with the row clamped at 0.
                                    this.leftCursor.landingRow = this.board.findDropRow(this.spawnColumn, Math.max(this.spawnRow, 0));
                                    this.showTip();
                                    break;
                                }
                                case 1: {
                                    this.leftCursor.mode = 8;
                                    this.showTip();
                                    break;
                                }
                                case 2: {
                                    this.leftCursor.mode = 9;
                                    this.showTip();
                                    break;
                                }
                                default:
                                    break;
                            }
                        }
                        break;
                    }
                    this.panelY -= int1;
                    break;
                }
                default:
                    break;
            }
        }
        // Neighbours wrap around: with 3 choices, selection 0 gives previous 2 and next 1, and
        // selection 2 gives previous 1 and next 0.
        if (this.selectedButton == 0) {
            this.prevButton = this.previewImages.length - 1;
        }
        else {
            this.prevButton = this.selectedButton - 1;
        }
        if (this.selectedButton == this.previewImages.length - 1) {
            this.nextButton = 0;
        }
        else {
            this.nextButton = this.selectedButton + 1;
        }
    }
    
    /**
     * Advances the session by n milliseconds according to the current state; each branch returns,
     * so at most one state's logic runs per call.
     */
    public final void update(final long n) {
        // One randomly chosen decoration advances a frame per update, so the decorations animate
        // out of step.
        this.decorSprites[MathUtil.randomInt(0, this.decorSprites.length - 1)].advanceFrame();
        if (this.state == 0) {
            this.setState(1);
            return;
        }
        if (this.state == 1) {
            this.statusText = StringTable.getInstance().getString(34);
            // Waits 2000 ms from entering state 1 before play starts in state 2.
            this.elapsedMillis = System.currentTimeMillis() - this.stateStartTime;
            if (this.elapsedMillis >= 2000L) {
                this.setState(2);
            }
            return;
        }
        else if (this.state == 2) {
            // Every piece and both previews get the frame delta first, so their own timers run
            // even on frames without a gravity step.
            int k = -1;
            while (++k < this.pieces.size()) {
                this.activePlayer = (Block)this.pieces.elementAt(k);
                this.activePlayer.update(n);
            }
            this.leftCursor.update(n);
            this.rightCursor.update(n);
            // Tick count from the delta plus the carried remainder: with tickInterval 500, a carry
            // of 300 and n = 320, 620 / 500 gives 1 step and the carry becomes 300 + 320 - 500 =
            // 120.
            this.elapsedSteps = (int)(n + this.stepAccumulator) / this.tickInterval;
            this.stepAccumulator += n - this.elapsedSteps * this.tickInterval;
            if (this.elapsedSteps > 0L) {
                int l = -1;
                while (++l < this.pieces.size()) {
                    this.activePlayer = (Block)this.pieces.elementAt(l);
                    // moveDown returning false means the piece could not fall, so it has landed;
                    // rows are then checked, the top is tested for game over, and the queue is
                    // advanced.
                    if (!this.activePlayer.moveDown()) {
                        this.fullRow = this.board.findFullLine();
                        if (this.fullRow != -1) {
                            this.setState(4);
                            if (GameScreen.musicOn) {
                                SoundManager.stopSfx();
                                SoundManager.playSfx((byte)3, 1);
                            }
                            // Count the rows that are completely filled
                            int n2 = 0;
                            // Counts every row of 22 whose 12 cells all hold 1 or more, since one
                            // landing can complete several rows at once.
                            for (int n3 = 0; n3 < 22; n3++) {
                                int n4;
                                for (n4 = 0; n4 < 12 && this.board.grid[n4][n3] >= 1; n4++) {}
                                if (n4 == 12) {
                                    ++n2;
                                }
                            }
                            this.linesCleared = n2;
                            // Lines still needed drops by the rows cleared but stays at 0 or
                            // above; the per-mode total grows by the same count.
                            PlayerProfile.linesToClear -= this.linesCleared;
                            PlayerProfile.scoresByLevel[GameState.gameMode] += this.linesCleared;
                            if (PlayerProfile.linesToClear < 0) {
                                PlayerProfile.linesToClear = 0;
                            }
                            if (PlayerProfile.level >= 11 && PlayerProfile.linesToClear <= 0) {
                                PlayerProfile.scoresByLevel[GameState.gameMode] = 486;
                            }
                            this.linesText = "";
                            this.linesText = new StringBuffer().append(this.linesText).append(PlayerProfile.linesToClear).toString();
                            int points = 0;
                            // Each clear earns 100 times the triangular number of the rows: 1 row
                            // 100, 2 rows 300, 3 rows 600, 4 rows 1000.
                            for (int n7 = this.linesCleared; n7 > 0; n7--) {
                                points += n7 * 100;
                            }
                            PlayerProfile.score += points;
                            this.scoreText = "";
                            this.scoreText = new StringBuffer().append(this.scoreText).append(PlayerProfile.score).toString();
                        }
                        // A block in the top row ends the game: state 5 shows the message and
                        // restarts after 2000 ms.
                        if (this.board.hasTopBlock()) {
                            this.setState(5);
                            this.statusText = StringTable.getInstance().getString(35);
                            return;
                        }
                        // -1 keeps the preview's shape, so the next piece comes from the queue
                        // rather than a forced index.
                        this.moveCursorTo(-1);
                    }
                }
            }
            this.clipX = 5;
            // Bar height is the per-mode line total divided by Layout.barScale in fixed point; the
            // clip top is 37 + 248 minus that height, so the bar grows upward from y 285.
            this.clipY = 37 + (248 - FixedPoint.toInt(FixedPoint.divide(FixedPoint.fromInt(PlayerProfile.scoresByLevel[GameState.gameMode]), Layout.barScale)));
            this.clipWidth = 45;
            this.clipHeight = 248 - (248 - FixedPoint.toInt(FixedPoint.divide(FixedPoint.fromInt(PlayerProfile.scoresByLevel[GameState.gameMode]), Layout.barScale)));
            return;
        }
        else if (this.state == 4) {
            // Each full row plays the tile animation once; when it finishes its loop, that row is
            // cleared and the next full row, if any, is animated.
            if (this.tileSprite != null) {
                this.tileSprite.advanceFrame();
                if (this.tileSprite.getLoopCount() > 0) {
                    // The animation is reset after each row so getLoopCount starts from zero for
                    // the next one.
                    this.board.clearRow(this.fullRow);
                    this.tileSprite.reset();
                    this.fullRow = this.board.findFullLine();
                    if (this.fullRow > 0 && GameScreen.musicOn) {
                        SoundManager.stopSfx();
                        SoundManager.playSfx((byte)3, 1);
                    }
                    // With no full rows left, a met line goal advances the level; otherwise play
                    // resumes in state 2.
                    if (this.fullRow == -1) {
                        if (PlayerProfile.linesToClear <= 0) {
                            ++PlayerProfile.level;
                            this.levelText = "";
                            this.levelText = new StringBuffer().append(this.levelText).append(PlayerProfile.level + 1).toString();
                            // On reaching level 8 in each mode, a reward message is shown (state
                            // 10) and continues are added; the mode 0 branch also sets
                            // GameState.unlockState.
                            if (!GameState.doubleRewardGiven && GameState.gameMode == 1 && PlayerProfile.level == 8) {
                                this.messageBox = new ScrollText(StringTable.getInstance().getString(86), (byte)8, Layout.boardRect.x, Layout.boardRect.y, Layout.boardRect.width, Layout.boardRect.height);
                                this.setState(10);
                                PlayerProfile.continuesLeft += 6;
                            }
                            else if (!GameState.singleRewardGiven && GameState.gameMode == 0 && PlayerProfile.level == 8) {
                                this.messageBox = new ScrollText(StringTable.getInstance().getString(73), (byte)8, Layout.boardRect.x, Layout.boardRect.y, Layout.boardRect.width, Layout.boardRect.height);
                                this.setState(10);
                                GameState.unlockState = 1;
                                PlayerProfile.continuesLeft += 4;
                            }
                            else if (PlayerProfile.level >= 12) {
                                PlayerProfile.level = 12;
                                this.releaseImages();
                                System.gc();
                                this.finalImage = ImageBank.getImage(ImageBank.yesSlot, 2);
                                final Image image = ImageBank.getImage(ImageBank.noSlot, 2);
                                this.menuSprite.setSheetImage(image, 0);
                                this.menuSprite.setSheetImage(image, 1);
                                this.setState(13);
                            }
                            else {
                                // Ordinary level-ups go to state 9, which resets the level on the
                                // next update.
                                this.setState(9);
                            }
                            try {
                                // hasProgress becomes true once level is above 0 and is not set
                                // back here; the level and stats for the mode are saved after each
                                // level-up.
                                if (!GameState.hasProgress) {
                                    GameState.hasProgress = PlayerProfile.level > 0;
                                }
                                GameState.saveLevel(GameState.gameMode);
                                GameState.saveStats(GameState.gameMode);
                                return;
                            }
                            catch (Exception ex) {
                                ex.printStackTrace();
                                return;
                            }
                        }
                        // Rows have been cleared but the goal is not yet met, so play continues.
                        this.setState(2);
                    }
                }
            }
            return;
        }
        else if (this.state == 6) {
            this.statusText = StringTable.getInstance().getString(70);
            return;
        }
        else if (this.state == 7) {
            this.scrollHelp(n);
            this.controlSprite.advanceFrame();
            return;
        }
        else if (this.state == 8) {
            this.controlSprite.advanceFrame();
            this.statusText = StringTable.getInstance().getString(84);
            if (this.messageBox != null) {
                this.messageBox.update(n);
            }
            return;
        }
        else if (this.state == 9) {
            // resetLevel ends by calling setState(1), so play resumes through the 2000 ms "get
            // ready" state.
            this.setState(6);
            this.resetLevel();
            return;
        }
        else if (this.state == 11) {
            // States 11 and 12 share slidePanel, which uses the state number to choose the
            // direction.
            this.slidePanel(n, this.state);
            return;
        }
        else if (this.state == 12) {
            this.slidePanel(n, this.state);
            return;
        }
        else if (this.state == 10) {
            this.controlSprite.advanceFrame();
            this.statusText = StringTable.getInstance().getString(84);
            if (this.messageBox != null) {
                this.messageBox.update(n);
            }
            return;
        }
        else if (this.state == 5) {
            // Vibrates on every update during the game-over state until 2000 ms have passed, then
            // asks the engine for a new game.
            MathUtil.vibrate(100);
            this.elapsedMillis = System.currentTimeMillis() - this.stateStartTime;
            if (this.elapsedMillis >= 2000L) {
                this.engine.startNewGame();
            }
            return;
        }
        else if (this.state == 13) {
            // The menu sprite plays sequence 0 once and then holds sequence 1; after 6000 ms in
            // state 13 the engine moves on.
            this.menuSprite.advanceFrame();
            if (this.menuSprite.getLoopCount() > 0) {
                this.menuSprite.setSequence(1, false);
            }
            this.elapsedMillis = System.currentTimeMillis() - this.stateStartTime;
            if (this.elapsedMillis >= 6000L) {
                this.engine.advanceLevel();
            }
            return;
        }
        else if (this.state == 14) {
            this.controlSprite.advanceFrame();
            this.scrollHelp(n);
            this.statusText = StringTable.getInstance().getString(84);
            return;
        }
        else if (this.state == 15) {
            this.tickTutorial(n);
        }
    }
    
    /**
     * Turns pending key flags into actions for the current state. Most branches clear the keys
     * they use so a press acts once; setState also clears all keys on every change.
     */
    public final void handleInput() {
        if (this.state == 2) {
            int i = -1;
            while (++i < this.pieces.size()) {
                this.activePlayer = (Block)this.pieces.elementAt(i);
                if (this.activePlayer.useAltImages) {
                    final Block piece = this.activePlayer;
                    // Only the piece marked with useAltImages takes key input, and the else-if
                    // chain lets at most one new press act per call. Keys come in pairs that share
                    // an action.
                    if (GameScreen.isKeyPressed(16) || GameScreen.isKeyPressed(1024)) {
                        piece.rotateRequested = true;
                        GameScreen.clearKeyPressed(16);
                        GameScreen.clearKeyPressed(1024);
                    }
                    else if (GameState.gameMode == 1 && (GameScreen.isKeyPressed(1) || GameScreen.isKeyPressed(128))) {
                        piece.moveUpRequested = true;
                        GameScreen.clearKeyPressed(1);
                        GameScreen.clearKeyPressed(128);
                        piece.lastTick = System.currentTimeMillis();
                    }
                    else if (GameScreen.isKeyPressed(2) || GameScreen.isKeyPressed(8192)) {
                        piece.softDropRequested = true;
                        GameScreen.clearKeyPressed(2);
                        GameScreen.clearKeyPressed(8192);
                        piece.lastTick = System.currentTimeMillis();
                    }
                    else if (GameScreen.isKeyPressed(8) || GameScreen.isKeyPressed(512)) {
                        piece.moveLeftRequested = true;
                        GameScreen.clearKeyPressed(8);
                        GameScreen.clearKeyPressed(512);
                        piece.lastTick = System.currentTimeMillis();
                    }
                    else if (GameScreen.isKeyPressed(4) || GameScreen.isKeyPressed(2048)) {
                        piece.moveRightRequested = true;
                        GameScreen.clearKeyPressed(4);
                        GameScreen.clearKeyPressed(2048);
                        piece.lastTick = System.currentTimeMillis();
                    }
                    else if (GameScreen.isKeyPressed(32)) {
                        piece.hardDropRequested = true;
                        GameScreen.clearKeyPressed(32);
                    }
                    // Held keys repeat after a short delay
                    if (System.currentTimeMillis() - piece.lastTick > 200L) {
                        if (!piece.moveUpRequested && GameState.gameMode == 1 && GameScreen.isKeyHeld(128)) {
                            piece.moveUpRequested = true;
                        }
                        else if (!piece.softDropRequested && GameScreen.isKeyHeld(8192)) {
                            piece.softDropRequested = true;
                        }
                        else if (!piece.moveLeftRequested && GameScreen.isKeyHeld(512)) {
                            piece.moveLeftRequested = true;
                        }
                        else if (!piece.moveRightRequested && GameScreen.isKeyHeld(2048)) {
                            piece.moveRightRequested = true;
                        }
                    }
                }
            }
            // While key 32768 is set, these general play keys are ignored.
            if (!GameScreen.isKeyPressed(32768)) {
                if (GameScreen.isKeyPressed(65536)) {
                    GameScreen.clearKeyPressed(65536);
                }
                else if (GameScreen.isKeyPressed(64) || GameScreen.isKeyPressed(256)) {
                    this.cycleActivePlayer();
                    GameScreen.clearKeyPressed(64);
                    GameScreen.clearKeyPressed(256);
                }
                else if (GameScreen.isKeyPressed(4096)) {
                    // Opens the choice panel; state 11 slides it into view.
                    this.setState(11);
                    GameScreen.clearKeyPressed(4096);
                }
            }
        }
        else if (this.state != 6) {
            if (this.state == 7) {
                // The tip closes and play resumes on either confirm key or key 131072; all three
                // are cleared whether or not the tip closed.
                if (GameScreen.isKeyPressed(16) || GameScreen.isKeyPressed(1024) || GameScreen.isKeyPressed(131072)) {
                    this.setState(2);
                }
                GameScreen.clearKeyPressed(16);
                GameScreen.clearKeyPressed(1024);
                GameScreen.clearKeyPressed(131072);
            }
            else if (this.state == 8) {
                // The intro text scrolls by its own direction handling; a confirm press moves on
                // to state 14 with the next help text.
                this.messageBox.updateDirection();
                if (GameScreen.isKeyPressed(16) || GameScreen.isKeyPressed(1024)) {
                    this.setState(14);
                    this.setHelpText(StringTable.getInstance().getString(83));
                    GameScreen.clearKeyPressed(16);
                    GameScreen.clearKeyPressed(1024);
                }
                else if (GameScreen.isKeyPressed(8) || GameScreen.isKeyPressed(512)) {
                    this.controlSprite.setSequence(1, true);
                    GameScreen.clearKeyPressed(8);
                    GameScreen.clearKeyPressed(512);
                }
                // playArea is set to the text rectangle so pointerDragged can test drags inside
                // the text.
                this.playArea = Layout.textRect;
                if (GameScreen.isKeyPressed(2) || GameScreen.isKeyPressed(1)) {
                    GameScreen.clearKeys();
                }
            }
            else if (this.state != 9) {
                if (this.state == 11) {
                    // Confirming slides the panel up with confirmPressed set, so slidePanel spends
                    // a continue and applies the choice.
                    if (GameScreen.isKeyPressed(16) || GameScreen.isKeyPressed(1024)) {
                        this.setState(12);
                        this.confirmPressed = true;
                        GameScreen.clearKeyPressed(16);
                        GameScreen.clearKeyPressed(1024);
                    }
                    else if (GameScreen.isKeyPressed(8) || GameScreen.isKeyPressed(512)) {
                        // The left keys step the choice forward and the right keys step it back,
                        // each wrapping at the ends of the three choices.
                        if (this.selectedButton < this.previewImages.length - 1) {
                            ++this.selectedButton;
                        }
                        else {
                            this.selectedButton = 0;
                        }
                        GameScreen.clearKeyPressed(8);
                        GameScreen.clearKeyPressed(512);
                    }
                    else if (GameScreen.isKeyPressed(4) || GameScreen.isKeyPressed(2048)) {
                        if (this.selectedButton > 0) {
                            --this.selectedButton;
                        }
                        else {
                            this.selectedButton = this.previewImages.length - 1;
                        }
                        GameScreen.clearKeyPressed(4);
                        GameScreen.clearKeyPressed(2048);
                    }
                    else if (GameScreen.isKeyPressed(4096)) {
                        this.setState(12);
                        GameScreen.clearKeyPressed(4096);
                    }
                }
                else if (this.state == 10) {
                    // The reward message works like the intro text; confirming goes to state 9,
                    // which resets the level.
                    this.messageBox.updateDirection();
                    if (GameScreen.isKeyPressed(16) || GameScreen.isKeyPressed(1024)) {
                        this.setState(9);
                        GameScreen.clearKeyPressed(16);
                        GameScreen.clearKeyPressed(1024);
                    }
                    this.playArea = Layout.textRect;
                    if (GameScreen.isKeyPressed(2) || GameScreen.isKeyPressed(1)) {
                        GameScreen.clearKeys();
                    }
                }
                else if (this.state != 13) {
                    if (this.state == 14) {
                        if (GameScreen.isKeyPressed(16) || GameScreen.isKeyPressed(1024)) {
                            // Starts the tutorial: step 7 forces shape 7 onto the active piece,
                            // shows its help text and replaces the board.
                            this.setState(15);
                            this.helpStep = 7;
                            this.moveCursorTo(this.helpStep);
                            this.setHelpText(StringTable.getInstance().getString(80));
                            this.board.clear();
                            final int[][] array = { { 1, 1, 1, 1, 1, 0, 1, 1, 1, 1, 1, 1 }, { 1, 1, 1, 1, 1, 1, 0, 1, 1, 1, 1, 1 }, { 1, 0, 1, 1, 1, 1, 1, 1, 1, 0, 1, 1 }, { 1, 1, 1, 1, 1, 0, 1, 1, 1, 1, 1, 1 } };
                            // The tutorial board gets four fixed bottom rows, each with one or two
                            // empty cells, copied the same way as the random fill in resetLevel.
                            for (int j = 21; j > 17; j--) {
                                int k = -1;
                                while (++k < array[0].length) {
                                    this.board.grid[k][j] = array[array.length - 1 - (21 - j)][k];
                                }
                            }
                            GameScreen.clearKeyPressed(16);
                            GameScreen.clearKeyPressed(1024);
                        }
                    }
                    else if (this.state == 15 && (GameScreen.isKeyPressed(131072) || GameScreen.isKeyPressed(16) || GameScreen.isKeyPressed(1024))) {
                        this.setState(1);
                        this.resetLevel();
                        GameScreen.clearKeyPressed(131072);
                        GameScreen.clearKeyPressed(16);
                    }
                }
            }
        }
        // Key 131072 is cleared here in every state, so it never carries over to the next call.
        if (GameScreen.isKeyPressed(131072)) {
            GameScreen.clearKeyPressed(131072);
            return;
        }
        if (GameScreen.isKeyPressed(262144)) {
            this.engine.returnToMenu();
            this.engine.resumeMenu();
            this.setState(3);
            GameScreen.clearKeyPressed(262144);
        }
    }
    
    /**
     * Runs the tutorial in state 15: pieces and help text update, full rows are animated and
     * cleared one at a time, and otherwise pieces fall one row every 200 ms regardless of level.
     * Each landing moves to the next tutorial step; after step 9 the real level starts.
     */
    private void tickTutorial(final long n) {
        int j = -1;
        while (++j < this.pieces.size()) {
            this.activePlayer = (Block)this.pieces.elementAt(j);
            this.activePlayer.update(n);
        }
        this.scrollHelp(n);
        this.controlSprite.advanceFrame();
        this.fullRow = this.board.findFullLine();
        // A newly found full row starts its clear animation once; the flag stops the sound from
        // replaying while the row is animated.
        if (this.fullRow != -1 && !this.pieceDropping) {
            this.pieceDropping = true;
            if (GameScreen.musicOn) {
                SoundManager.stopSfx();
                SoundManager.playSfx((byte)3, 1);
            }
        }
        // While the row animation plays, gravity is held; when its loop ends, the row is cleared
        // and falling resumes.
        if (this.pieceDropping && this.tileSprite != null) {
            this.tileSprite.advanceFrame();
            if (this.tileSprite.getLoopCount() > 0) {
                this.board.clearRow(this.fullRow);
                this.tileSprite.reset();
                this.pieceDropping = false;
            }
        }
        else {
            // Same carry method as state 2 but with a fixed 200 ms step: n = 450 with no carry
            // gives 2 steps and leaves a carry of 50.
            this.elapsedSteps = (int)(n + this.stepAccumulator) / 200;
            this.stepAccumulator += n - this.elapsedSteps * 200L;
            if (this.elapsedSteps > 0L) {
                int l = -1;
                while (++l < this.pieces.size()) {
                    this.activePlayer = (Block)this.pieces.elementAt(l);
                    if (!this.activePlayer.moveDown()) {
                        if (this.board.hasTopBlock()) {
                            this.setState(5);
                            this.statusText = StringTable.getInstance().getString(35);
                            return;
                        }
                        // Steps 7, 8 and 9 each force that shape number for the next piece and
                        // show the matching help text.
                        if (this.helpStep < 9) {
                            ++this.helpStep;
                            this.moveCursorTo(this.helpStep);
                            switch (this.helpStep) {
                                case 7: {
                                    this.setHelpText(StringTable.getInstance().getString(80));
                                    break;
                                }
                                case 8: {
                                    this.setHelpText(StringTable.getInstance().getString(81));
                                    break;
                                }
                                case 9: {
                                    this.setHelpText(StringTable.getInstance().getString(82));
                                    break;
                                }
                                default:
                                    break;
                            }
                        }
                        else {
                            this.setState(1);
                            this.resetLevel();
                        }
                    }
                }
            }
        }
    }
    
    /**
     * Shows the tip for the chosen panel option the first time it is used, by setting the help
     * text and entering state 7; later uses change nothing. Choice 1 uses the tipShownC flag and
     * choice 2 uses tipShownB.
     */
    private void showTip() {
        switch (this.selectedButton) {
            case 0: {
                if (!this.tipShownA) {
                    this.setHelpText(StringTable.getInstance().getString(67));
                    this.setState(7);
                    this.tipShownA = true;
                    return;
                }
                break;
            }
            case 1: {
                if (!this.tipShownC) {
                    this.setHelpText(StringTable.getInstance().getString(69));
                    this.setState(7);
                    this.tipShownC = true;
                    return;
                }
                break;
            }
            case 2: {
                if (!this.tipShownB) {
                    this.setHelpText(StringTable.getInstance().getString(68));
                    this.setState(7);
                    this.tipShownB = true;
                }
                break;
            }
            default:
                break;
        }
    }
    
    /**
     * Draws the tile animation on all 12 columns of the row being cleared, shifted by half the
     * difference between the sprite's offset and the 11-pixel cell.
     */
    private void paintRowBlast(final Graphics graphics) {
        if (this.tileSprite != null) {
            int i = -1;
            while (++i < 12) {
                this.tileSprite.draw(graphics, Board.columnToX(i) - (this.tileSprite.getOffsetX() - 11) / 2, Board.rowToY(this.fullRow) - (this.tileSprite.getOffsetY() - 11) / 2);
            }
        }
    }
    
    /**
     * Wraps the text to 100 pixels in font 8 and sizes the box: height is lines times (font height
     * + 2) plus 3. With 4 lines and a 10-pixel font that is 51, so helpY starts at 33 + 25 = 58
     * and the box opens from there.
     */
    private void setHelpText(final String s) {
        final Vector tempVector = TextWrapper.wrapText(s, (byte)8, 100);
        this.helpLines = new String[tempVector.size()];
        tempVector.copyInto(this.helpLines);
        this.helpTextHeight = this.helpLines.length * (BitmapFont.getFontHeight(8) + this.lineSpacing) + 3;
        this.helpX = 38;
        this.helpY = 33 + this.helpTextHeight / 2;
        this.helpWidth = 130;
        this.helpHeight = 1;
    }
    
    /**
     * Clips to the current help box so text appears as the box grows, draws a two-pixel outline,
     * then draws each line centred in 130 pixels starting at y 35 + lineSpacing; the clip is reset
     * to full screen after.
     */
    private void paintHelp(final Graphics graphics, final String[] array, final int n, final int n2) {
        graphics.setClip(this.helpX, this.helpY, this.helpWidth, this.helpHeight);
        graphics.setColor(3381504);
        graphics.drawRect(this.helpX + 1, this.helpY + 1, this.helpWidth - 2, this.helpHeight - 2);
        graphics.drawRect(this.helpX + 2, this.helpY + 2, this.helpWidth - 4, this.helpHeight - 4);
        int n3 = 35 + this.lineSpacing;
        int i = -1;
        while (++i < array.length) {
            final int x = 38 + (130 - BitmapFont.getStringWidth(array[i], (byte)8)) / 2;
            BitmapFont.drawString(graphics, array[i], x + 2, n3, 8);
            n3 += BitmapFont.getFontHeight(8) + this.lineSpacing;
        }
        graphics.setClip(0, 0, 240, 320);
    }
    
    /**
     * Grows the help box by one pixel up and two pixels taller per whole 10 ms, carrying the
     * leftover; for n = 35 with no carry that is 3 pixels and a carry of 5. Growth stops once
     * helpY drops below 33.
     */
    private void scrollHelp(final long n) {
        this.tickDelta = (int)((n + this.tickRemainder) / 10L);
        this.tickRemainder += (int)(n - this.tickDelta * 10L);
        if (this.tickDelta > 0 && this.helpY >= 33) {
            this.helpY -= this.tickDelta;
            this.helpHeight += 2 * this.tickDelta;
        }
    }
    
    /**
     * Draws every non-empty board cell from its grid value at x 36 + 11·column, y 33 + 11·row, so
     * column 11 row 21 lands at (157, 264). Each piece's paintCell is called for every cell too.
     */
    private void paintBoard(final Graphics graphics) {
        for (int i = 11; i >= 0; i--) {
            for (int j = 21; j >= 0; j--) {
                if (!this.board.isEmpty(i, j)) {
                    // Fixed cells use the image array of whichever piece activePlayer last pointed
                    // at, indexed by the cell value.
                    graphics.drawImage(this.activePlayer.blockImages[this.board.grid[i][j]], 36 + i * 11, 33 + j * 11, 0);
                }
                graphics.drawImage(ImageBank.getImage(ImageBank.selectedSparkSlot, 2), 32, 32, 0);
                int k = -1;
                while (++k < this.pieces.size()) {
                    this.activePlayer = (Block)this.pieces.elementAt(k);
                    this.activePlayer.paintCell(graphics, i, j);
                }
            }
        }
    }
    
    /**
     * Every state change goes through here so stateStartTime stays in step with state and keys
     * pressed in the old state do not leak into the new one.
     */
    private void setState(final int state) {
        this.state = state;
        this.stateStartTime = System.currentTimeMillis();
        GameScreen.clearKeys();
    }
    
    public final int getState() {
        return this.state;
    }
    
    /**
     * Moves control to the next player, wrapping to 0 after the last, and sets only that piece's
     * useAltImages. All pieces get lastTick one second ahead, so held-key repeat waits about 1200
     * ms after a switch.
     */
    private void cycleActivePlayer() {
        if (this.activeIndex < this.playerCount - 1) {
            ++this.activeIndex;
        }
        else {
            this.activeIndex = 0;
        }
        int i = -1;
        while (++i < this.pieces.size()) {
            this.activePlayer = (Block)this.pieces.elementAt(i);
            if (i == this.activeIndex) {
                this.activePlayer.useAltImages = true;
                this.activePlayer.lastTick = System.currentTimeMillis() + 1000L;
            }
            else {
                this.activePlayer.useAltImages = false;
                this.activePlayer.lastTick = System.currentTimeMillis() + 1000L;
            }
        }
    }
    
    /**
     * Saves the current state and enters state 3; a second pause is ignored so savedState is not
     * overwritten with 3.
     */
    public final void pause() {
        if (this.state == 3) {
            return;
        }
        this.savedState = this.state;
        this.setState(3);
        this.pauseStartTime = System.currentTimeMillis();
    }
    
    /**
     * Restores the saved state through setState, which restarts its timer, so a timed state such
     * as 1 waits its full 2000 ms again.
     */
    public final void resume() {
        if (this.state != 3) {
            return;
        }
        this.setState(this.savedState);
    }
    
    /**
     * Drops this object's image references, every Block's block images and the choice images, then
     * empties ImageBank; loadResources must run again before paint can draw the board.
     */
    public final void releaseImages() {
        this.backgroundImage = null;
        this.frameImage = null;
        this.finalImage = null;
        int i = -1;
        while (++i < this.pieces.size()) {
            this.activePlayer = (Block)this.pieces.elementAt(i);
            this.activePlayer.releaseBlockImages();
        }
        this.leftCursor.releaseBlockImages();
        this.rightCursor.releaseBlockImages();
        if (this.previewImages != null) {
            int j = -1;
            while (++j < this.previewImages.length) {
                if (this.previewImages[j] != null) {
                    this.previewImages[j] = null;
                }
            }
        }
        ImageBank.releaseAllImages();
    }
    
    /**
     * Frees images and sprites, disposes the pieces and left preview, and nulls the board, shape
     * tables and lists; releaseImages runs first because it walks pieces. The object cannot be
     * used afterwards.
     */
    public final void destroy() {
        this.releaseImages();
        this.previewImages = null;
        this.tileSprite.releaseImages();
        this.tileSprite = null;
        this.menuSprite.releaseImages();
        this.menuSprite = null;
        this.controlSprite.releaseImages();
        int i = -1;
        while (++i < this.pieces.size()) {
            this.activePlayer = (Block)this.pieces.elementAt(i);
            this.activePlayer.dispose();
        }
        this.leftCursor.dispose();
        this.activePlayer = null;
        this.leftCursor = null;
        this.rightCursor = null;
        this.pieces.removeAllElements();
        this.pieces = null;
        this.shapeTable.startColumns = null;
        this.shapeTable.startRows = null;
        this.board.grid = null;
        ImageBank.releaseAllImages();
    }
    
    /**
     * Records the touch point for the drag handlers; in play it is forwarded to each piece with
     * useAltImages, and in the text states it clears pending keys.
     */
    protected final void pointerPressed(final int lastPointerX, final int lastPointerY) {
        this.lastPointerX = lastPointerX;
        this.lastPointerY = lastPointerY;
        switch (this.state) {
            case 2: {
                int i = -1;
                while (++i < this.pieces.size()) {
                    this.activePlayer = (Block)this.pieces.elementAt(i);
                    if (this.activePlayer.useAltImages) {
                        this.activePlayer.pointerDragged(lastPointerX, lastPointerY);
                    }
                }
                return;
            }
            case 8: {
                GameScreen.clearKeys();
                return;
            }
            case 10: {
                GameScreen.clearKeys();
                break;
            }
            default:
                break;
        }
    }
    
    /**
     * Turns drags into key presses on the engine: vertical moves scroll text in states 8, 10 and
     * 14, and a horizontal swipe of more than 2 pixels over the panel selects the next or previous
     * choice.
     */
    protected final void pointerDragged(final int n, final int n2) {
        switch (this.state) {
            case 2: {
                int i = -1;
                while (++i < this.pieces.size()) {
                    this.activePlayer = (Block)this.pieces.elementAt(i);
                    if (this.activePlayer.useAltImages) {
                        this.activePlayer.pointerPressed(n, n2);
                    }
                }
                return;
            }
            case 7: {
                return;
            }
            case 8: {
                // Only drags inside playArea scroll; moving up sends -2, moving down -1, and the
                // last Y is updated so the next drag compares with this one.
                if (n > this.playArea.x && n < this.playArea.x + this.playArea.width && n2 > this.playArea.y && n2 < this.playArea.y + this.playArea.height) {
                    if (this.lastPointerY > n2) {
                        this.keyCode = -2;
                    }
                    else if (this.lastPointerY < n2) {
                        this.keyCode = -1;
                    }
                    this.lastPointerY = n2;
                    this.engine.keyPressed(this.keyCode);
                    return;
                }
                break;
            }
            case 10: {
                if (n > this.playArea.x && n < this.playArea.x + this.playArea.width && n2 > this.playArea.y && n2 < this.playArea.y + this.playArea.height) {
                    if (this.lastPointerY > n2) {
                        this.keyCode = -2;
                    }
                    else if (this.lastPointerY < n2) {
                        this.keyCode = -1;
                    }
                    this.lastPointerY = n2;
                    this.engine.keyPressed(this.keyCode);
                    return;
                }
                break;
            }
            case 11: {
                // The lower 15 pixels of the panel frame are excluded, and dragLocked limits each
                // drag to one choice change.
                if (n > this.panelX && n < this.panelX + this.frameImage.getWidth() && n2 > this.panelY && n2 < this.panelY + this.frameImage.getHeight() - 15 && !this.dragLocked) {
                    if (this.lastPointerX > n + 2) {
                        this.engine.keyPressed(-3);
                        this.dragLocked = true;
                    }
                    else if (this.lastPointerX < n - 2) {
                        this.engine.keyPressed(-4);
                        this.dragLocked = true;
                    }
                    this.lastPointerX = n;
                    return;
                }
                break;
            }
            case 14: {
                if (this.lastPointerY > n2) {
                    this.engine.keyPressed(-2);
                }
                else if (this.lastPointerY < n2) {
                    this.engine.keyPressed(-1);
                }
                this.lastPointerY = n2;
                break;
            }
            default:
                break;
        }
    }
    
    /**
     * Handles a touch release: in play it can switch control to another piece and forwards the
     * release; in text, tip and panel states a tap inside the given box sends -5. Then it checks
     * the screen hotspots and clears drag tracking.
     */
    protected final void pointerReleased(final int n, final int n2) {
        switch (this.state) {
            case 2: {
                int i = -1;
                while (++i < this.pieces.size()) {
                    this.activePlayer = (Block)this.pieces.elementAt(i);
                    // Each piece is hit-tested over a 5x5 cell box from its column and row;
                    // tapping a piece that is not controlled makes it the only piece with
                    // useAltImages.
                    if (n > Board.columnToX(this.activePlayer.column) && n < Board.columnToX(this.activePlayer.column + 5) && n2 > Board.rowToY(this.activePlayer.row) && n2 < Board.rowToY(this.activePlayer.row + 5) && !this.activePlayer.useAltImages) {
                        // Make the touched piece the only active one
                        final Block activePlayer = this.activePlayer;
                        int n3 = -1;
                        while (++n3 < this.pieces.size()) {
                            this.activePlayer = (Block)this.pieces.elementAt(n3);
                            if (!activePlayer.equals(this.activePlayer)) {
                                this.activePlayer.useAltImages = false;
                            }
                            else {
                                this.activePlayer.useAltImages = true;
                            }
                        }
                    }
                    // The release goes to the controlled piece; activePlayer may point at the last
                    // piece visited in the inner loop, not the one being tested.
                    if (this.activePlayer.useAltImages) {
                        this.activePlayer.pointerReleased(n, n2);
                    }
                }
                break;
            }
            case 7: {
                if (n > 36 && n < 168 && n2 > 33 && n2 < 275) {
                    this.engine.keyPressed(-5);
                }
                break;
            }
            case 8: {
                if (n > 36 && n < 168 && n2 > 232 && n2 < 275) {
                    this.engine.keyPressed(-5);
                }
                break;
            }
            case 10: {
                if (n > 36 && n < 168 && n2 > 232 && n2 < 275) {
                    this.engine.keyPressed(-5);
                }
                break;
            }
            case 11: {
                if (n > 76 && n < 146 && n2 > 33 && n2 < 69) {
                    this.engine.keyPressed(-5);
                }
                break;
            }
            case 14: {
                if (n > 36 && n < 168 && n2 > 33 && n2 < 275) {
                    this.engine.keyPressed(-5);
                }
                break;
            }
            default:
                break;
        }
        // These hotspots are checked in every state: the area around the panel's "P" label sends
        // 55, the bottom-left corner sends -6 and the bottom-right corner sends -7.
        if (n > this.panelX + 199 - 20 && n < this.panelX + 199 + 23 + 50 && n2 > this.panelY + 80 && n2 < this.panelY + 80 + 10) {
            this.engine.keyPressed(55);
        }
        if (n < 60 && n2 > 295) {
            this.engine.keyPressed(-6);
        }
        if (n > 180 && n2 > 295) {
            this.engine.keyPressed(-7);
        }
        // Resets drag tracking so the next touch starts fresh; -1 marks no previous pointer
        // position.
        this.dragLocked = false;
        this.lastPointerX = -1;
        this.lastPointerY = -1;
    }
}
