/*
 * Runs the game's menu screens as one state machine held in the integer field state. loadResources
 * builds the label arrays and sprites and enters state 0; after that, handleInput, update and
 * render are the per-frame entry points, and the pointer methods feed in touch input. setState
 * switches screens and sets shared layout fields such as layoutRect, menuType, itemCount and the
 * soft-key styles and texts, and handleInput often overrides those fields right after calling it.
 * Touch works in two phases: render and update test the stored pointer against what they draw and
 * record a hit rectangle and pendingKey, and handlePointerReleased replays that key into the
 * canvas when the release lands inside the rectangle. The sound and vibration labels are static so
 * the options and pause lists share them, and a TextBox opened from the name screen hands its text
 * back through commandAction.
 */
package unnamed;

import com.ralsano.midlet.GameMIDlet;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;

/**
 * Keys synthesised from pointer gestures go through the canvas given to the constructor, and that
 * canvas is put back on the display when the name TextBox closes.
 */
public final class MenuScreen implements CommandListener {
    private GameScreen canvas;
    /**
     * Seven main-menu labels indexed by selectedIndexB; state 0 uses menuType 1001, so only the
     * selected label is drawn, centred in layoutRect.
     */
    private String[] mainMenuLabels = null;
    private String[] optionsMenuLabels = null;
    /**
     * Four labels for state 6; slots 1 and 2 hold the same strings as soundLabel and
     * vibrationLabel and are rewritten whenever those toggle or state 6 is entered.
     */
    private String[] pauseMenuLabels = null;
    /**
     * Two labels that serve both as the score-table tabs in state 2 and as the item count for the
     * difficulty screen in state 13.
     */
    private String[] modeLabels = null;

    private Image background = null;

    private Image backgroundAlt = null;

    /**
     * Sequence 1 plays once from frame 0 up to frame 6, and sequence 0 holds frame 6; its sheet
     * image is swapped between two level-selection images according to GameState.unlockState.
     */
    private Animation optionsSprite;

    /**
     * Sequence 0 shows frame 0 only, and sequence 1 runs frames 0 to 5 and back; update commits
     * the pending main-menu selection when this sprite shows frame 5.
     */
    private Animation menuSprite;

    private Animation helpSprite;

    private Animation arrowSprite;

    /**
     * The arrow and cursor sprites are advanced and drawn only while showCursor is true, which
     * starts once the optionsSprite intro has finished.
     */
    private Animation cursorSprite;

    private Image softKeyLeftImage;

    private Image fontImage;

    private Image softKeyLeftHelp;

    private Image softKeyRightHelp;

    private Image softKeyCenterHelp;

    private Image softKeyRightIcon;

    /**
     * Static so the options list, the pause list and any later instance all read the current
     * wording; each toggle rewrites it together with the array slot that shows it.
     */
    private static String soundLabel;

    private static String vibrationLabel;

    private String titleText = "";

    private String softKeyLeftText;

    private String softKeyRightText;

    /**
     * Soft-key styles: -1 draws nothing, 0 to 3 pick one of four icons, and when the chosen icon
     * is null the matching text field is drawn instead.
     */
    private int softKeyLeftType;

    private int softKeyRightType;

    private ScrollText dialog;

    private StringTable strings;

    /**
     * Screen id, -1 until loadResources calls setState(0). The switches handle 0 to 13 and 15; any
     * other value draws only the black clear and takes no input.
     */
    private int state = -1;

    private int itemSpacing = 20;

    /**
     * selectedIndex drives the list screens and is zeroed by every setState call. The main menu
     * instead draws and confirms selectedIndexB, while key navigation moves selectedIndexA and
     * copies it across.
     */
    int selectedIndex = 0;

    int selectedIndexB = 0;

    int selectedIndexA = 0;

    /**
     * itemCount, scrollLimit, visibleCount and scrollOffset describe a scrolling window over the
     * current label array: rows scrollOffset to scrollOffset + visibleCount are drawn, and
     * scrollLimit tracks the last visible row.
     */
    private int itemCount;

    private int scrollLimit;

    /**
     * 1000 draws a vertical list of every visible label; 1001 draws just the selected label and
     * makes the menu sprite the tap target.
     */
    private int menuType = 1001;

    private int itemY;

    private int visibleCount;

    private int scrollOffset = 0;

    private Rect layoutRect;

    /**
     * hitX, hitY, hitWidth and hitHeight hold the last rectangle found under the pointer while
     * drawing or updating; a release inside it replays pendingKey to the canvas.
     */
    private int hitX;

    private int hitY;

    private int hitWidth;

    private int hitHeight;

    /**
     * Becomes true once the optionsSprite intro loop has played; setState(13) sets it back to
     * false.
     */
    private boolean showCursor = false;

    /**
     * Vertical offset for the scrolling background, counting down from 320 by one per 300 ms tick.
     */
    private int scrollY = 0;

    /**
     * animFrameCount is the number of whole 300 ms ticks in this update; animFrameTime carries the
     * leftover milliseconds to the next one.
     */
    private long animFrameCount = 0L;

    private long animFrameTime = 0L;

    /**
     * Star speed in FixedPoint form, built from the ratio 10 to 1000 and multiplied by the elapsed
     * milliseconds on each update.
     */
    private static int starSpeed = FixedPoint.divide(10, 1000);

    /**
     * Fractional star movement still owed; only whole pixels are taken out of it.
     */
    private int accumulator;

    private int frameDelta = 0;

    /**
     * Spawn coordinates of the three stars. After the first copy into starCurX and starCurY, only
     * their length is read, as the loop bound.
     */
    private int[] starX;
    private int[] starY;
    private int[] starCurX, starCurY;   // current position
    private int[] starTargetX, starTargetY; // target position

    private Image[] starImages;

    /**
     * Scratch string and running y coordinate used while laying out the score table in render
     * state 2.
     */
    private String textBuffer = "";

    private int textBufferLen;

    /**
     * Time of the last accepted sound toggle, so that a second toggle within 200 ms is ignored.
     */
    private long lastInputTime;

    private long inputElapsed;

    private Image creditsImage;

    private int textWidth = 0;

    /**
     * Font id of the list row being drawn: 2 for the selected row, 7 for the rest.
     */
    private byte fontSize;

    /**
     * State before the latest setState call; state 2 reads it to choose its soft keys.
     */
    private int previousState = 0;

    /**
     * Six name slots, with '_' marking an empty one.
     */
    private StringBuffer nameBuffer;

    /**
     * Slot being edited in nameBuffer, kept between 0 and 5.
     */
    private int nameCursor;

    private ScrollText nameDialog;

    /**
     * Computed each time drawNameEntry runs and read by handlePointerReleased, so the tap area
     * follows the last drawn frame.
     */
    private int nameFieldX;

    private int nameFieldY;

    private TextBox nameTextBox;

    /**
     * Text shown in the name TextBox when it opens; cleared when a new game starts and set from
     * the submitted name.
     */
    private String playerName;

    private Command exitCommand;

    private Command submitCommand;

    /**
     * Key code sent to the canvas when a pointer gesture completes; it is 0 after every release.
     */
    private int pendingKey;

    /**
     * lastPointerX and lastPointerY are the previous drag point, used to tell the drag direction;
     * -1 means no drag is in progress.
     */
    private int lastPointerX;

    private int lastPointerY;

    /**
     * Public, and reset to -1 here on each release; the state 0 swipe test compares the pointer x
     * against it.
     */
    public int lastDragX;

    /**
     * Current pointer position tested by drawMenuItems and update; set to -1 after each release.
     */
    private int pointerX;

    private int pointerY;

    /**
     * Set by the first drag that produces a key in states 0 and 2, so that one drag sends one
     * step; cleared on release.
     */
    private boolean pointerLocked;

    /**
     * The pointer fields start at -1, the same no-drag value handlePointerReleased restores. The
     * two static labels get a first value here and are overwritten by loadResources, which picks
     * the sound wording from GameScreen.musicOn.
     */
    public MenuScreen(GameScreen canvas) {
        this.playerName = "";
        this.lastPointerX = -1;
        this.lastPointerY = -1;
        this.lastDragX = -1;
        this.canvas = canvas;
        this.strings = StringTable.getInstance();
        MenuScreen.soundLabel = this.strings.getString(40);
        MenuScreen.vibrationLabel = this.strings.getString(41);
    }

    // Load menu resources
    public final void loadResources() {
        // Any exception in this block is swallowed and setState(0) still runs, so a failing step
        // leaves the sprites created after it null.
        try {
            this.mainMenuLabels = new String[7];
            this.mainMenuLabels[0] = this.strings.getString(56);
            this.mainMenuLabels[1] = this.strings.getString(9);
            this.mainMenuLabels[2] = this.strings.getString(10);
            this.mainMenuLabels[3] = this.strings.getString(11);
            this.mainMenuLabels[4] = this.strings.getString(12);
            this.mainMenuLabels[5] = this.strings.getString(14);
            this.mainMenuLabels[6] = this.strings.getString(15);

            // Reapplies the stored difficulty. Without saved progress the first main-menu entry is
            // skipped, so the selection starts on entry 1.
            GameState.setDifficulty(GameState.difficulty);
            if (GameState.hasProgress) {
                this.selectedIndexB = this.selectedIndexA = 0;
            } else {
                this.selectedIndexB = this.selectedIndexA = 1;
            }

            this.modeLabels = new String[2];
            this.modeLabels[0] = this.strings.getString(63);
            this.modeLabels[1] = this.strings.getString(64);

            // The sound label follows GameScreen.musicOn, while vibration is switched on here and
            // its label is set to match, whatever it was before.
            this.optionsMenuLabels = new String[3];
            if (GameScreen.musicOn) {
                MenuScreen.soundLabel = this.strings.getString(40);
            } else {
                MenuScreen.soundLabel = this.strings.getString(41);
            }

            GameScreen.vibrationOn = true;
            MenuScreen.vibrationLabel = this.strings.getString(42);
            this.optionsMenuLabels[0] = MenuScreen.soundLabel;
            this.optionsMenuLabels[1] = MenuScreen.vibrationLabel;
            this.optionsMenuLabels[2] = this.strings.getString(18);

            // The pause list reuses the same static label strings, so both lists start out showing
            // the same wording.
            this.pauseMenuLabels = new String[4];
            this.pauseMenuLabels[0] = this.strings.getString(19);
            this.pauseMenuLabels[1] = MenuScreen.soundLabel;
            this.pauseMenuLabels[2] = MenuScreen.vibrationLabel;
            this.pauseMenuLabels[3] = this.strings.getString(20);

            // layoutRect starts as the full screen; setState and handleInput replace it for each
            // screen.
            this.layoutRect = Layout.fullScreen;

            // Each sheet is one row of equal frames: the frame width is the image width divided by
            // the frame count, six here, and the frame height is the full image height.
            Image sheet0 = ImageBank.getImage(ImageBank.highlighterSpriteSlot, 1);
            int frameW0 = sheet0.getWidth() / 6;
            int frameH0 = sheet0.getHeight();
            FrameSet fs0 = new FrameSet(1);
            fs0.addSequence(sheet0,
                    new int[]{100, 100, 100, 100, 100, 100},
                    new int[]{frameW0, frameW0, frameW0, frameW0, frameW0, frameW0},
                    new int[]{frameH0, frameH0, frameH0, frameH0, frameH0, frameH0},
                    new int[]{0});
            // The second sequence plays frames 0 to 5 and back down to 1, ten steps in all; this
            // is the animation that main-menu navigation starts.
            fs0.addSequence(sheet0,
                    new int[]{30, 30, 30, 30, 30, 30},
                    new int[]{frameW0, frameW0, frameW0, frameW0, frameW0, frameW0},
                    new int[]{frameH0, frameH0, frameH0, frameH0, frameH0, frameH0},
                    new int[]{0, 1, 2, 3, 4, 5, 4, 3, 2, 1});
            this.menuSprite = new Animation(fs0, 0, 0);
            this.menuSprite.setSequence(0, true);

            // A three-frame sheet played 0, 1, 2, 1; render draws this one sprite at two Layout
            // positions.
            Image helpSheet = ImageBank.getImage(ImageBank.fireSlot, 1);
            int helpFrameW = helpSheet.getWidth() / 3;
            int helpFrameH = helpSheet.getHeight();
            FrameSet fs1 = new FrameSet(1);
            fs1.addSequence(helpSheet,
                    new int[]{50, 50, 50},
                    new int[]{helpFrameW, helpFrameW, helpFrameW},
                    new int[]{helpFrameH, helpFrameH, helpFrameH},
                    new int[]{0, 1, 2, 1});
            this.helpSprite = new Animation(fs1, 0, 0);
            this.helpSprite.setSequence(0, true);

            // Seven frames: sequence 0 shows frame 6 only, and sequence 1 plays frame 0 twice and
            // then 1 to 6. The sheet passed here is replaced by loadImages and setState(13)
            // according to the unlock state.
            Image optSheet = ImageBank.getImage(ImageBank.levelSelection1Slot, 1);
            int optFrameW = optSheet.getWidth() / 7;
            int optFrameH = optSheet.getHeight();
            FrameSet fs2 = new FrameSet(1);
            fs2.addSequence(optSheet,
                    new int[]{30, 30, 30, 30, 30, 30, 30},
                    new int[]{optFrameW, optFrameW, optFrameW, optFrameW, optFrameW, optFrameW, optFrameW},
                    new int[]{optFrameH, optFrameH, optFrameH, optFrameH, optFrameH, optFrameH, optFrameH},
                    new int[]{6});
            fs2.addSequence(optSheet,
                    new int[]{200, 200, 200, 200, 200, 200, 200},
                    new int[]{optFrameW, optFrameW, optFrameW, optFrameW, optFrameW, optFrameW, optFrameW},
                    new int[]{optFrameH, optFrameH, optFrameH, optFrameH, optFrameH, optFrameH, optFrameH},
                    new int[]{0, 0, 1, 2, 3, 4, 5, 6});
            this.optionsSprite = new Animation(fs2, 0, 0);
            // Starting on sequence 1 makes the intro play first; update in state 13 switches to
            // sequence 0 once it loops.
            this.optionsSprite.setSequence(1, true);

            Image arrowSheet = ImageBank.getImage(ImageBank.arrowSpriteSlot, 1);
            int arrowFrameW = arrowSheet.getWidth() / 3;
            int arrowFrameH = arrowSheet.getHeight();
            FrameSet fs3 = new FrameSet(1);
            fs3.addSequence(arrowSheet,
                    new int[]{100, 100, 100},
                    new int[]{arrowFrameW, arrowFrameW, arrowFrameW},
                    new int[]{arrowFrameH, arrowFrameH, arrowFrameH},
                    new int[]{0, 1, 2});
            this.arrowSprite = new Animation(fs3, 0, 0);
            this.arrowSprite.setSequence(0, true);

            // The cursor sheet has two frames that alternate; no setSequence call is made for it
            // here.
            Image cursorSheet = ImageBank.getImage(ImageBank.selectedSparkSlot, 1);
            int cursorFrameW = cursorSheet.getWidth() / 2;
            int cursorFrameH = cursorSheet.getHeight();
            FrameSet fs4 = new FrameSet(1);
            fs4.addSequence(cursorSheet,
                    new int[]{100, 100},
                    new int[]{cursorFrameW, cursorFrameW},
                    new int[]{cursorFrameH, cursorFrameH},
                    new int[]{0, 1});
            this.cursorSprite = new Animation(fs4, 0, 0);

            // loadImages needs optionsSprite to exist already, which is why it runs last.
            this.loadImages();
        } catch (Exception e) {
        }
        this.setState(0);
    }

    // Load images
    public final void loadImages() {
        // Loads the plain images and resets the star field. updateNameEntry calls it again when
        // unlockState is 0, so it has to tolerate being repeated. Exceptions are swallowed,
        // leaving any unloaded image null.
        try {
            this.backgroundAlt = null;
            this.background = ImageBank.getImage(ImageBank.backgroundMenuSlot, 1);
            this.fontImage = ImageBank.getImage(ImageBank.highlighterSlot, 1);
            this.softKeyLeftImage = ImageBank.getImage(ImageBank.lockSlot, 1);

            // Both optionsSprite sequences get the same sheet: the first level-selection image
            // while unlockState is 0, and the second otherwise.
            if (GameState.unlockState == 0) {
                ImageBank.getImage(ImageBank.levelSelection2Slot, 1);
                this.optionsSprite.setSheetImage(ImageBank.getImage(ImageBank.levelSelection1Slot, 1), 1);
                this.optionsSprite.setSheetImage(ImageBank.getImage(ImageBank.levelSelection1Slot, 1), 0);
            } else {
                ImageBank.getImage(ImageBank.levelSelection1Slot, 1);
                this.optionsSprite.setSheetImage(ImageBank.getImage(ImageBank.levelSelection2Slot, 1), 1);
                this.optionsSprite.setSheetImage(ImageBank.getImage(ImageBank.levelSelection2Slot, 1), 0);
            }

            // Initialize star particles
            this.starImages = new Image[3];
            this.starImages[0] = ImageBank.getImage(ImageBank.meteorite1Slot, 1);
            this.starImages[1] = ImageBank.getImage(ImageBank.meteorite2Slot, 1);
            this.starImages[2] = ImageBank.getImage(ImageBank.meteorite3Slot, 1);

            this.starX = new int[3];
            this.starY = new int[3];

            this.starCurX = new int[3];
            this.starCurY = new int[3];
            this.starTargetX = new int[3];
            this.starTargetY = new int[3];

            // Star 0 starts at a random x between 30 and 120, 24 pixels above the screen, and
            // heads for x -24, y 360, so it drifts left as it falls.
            this.starX[0] = MathUtil.randomInt(30, 120);
            this.starY[0] = -24;
            this.starCurX[0] = this.starX[0];
            this.starCurY[0] = this.starY[0];
            this.starTargetX[0] = -24;
            this.starTargetY[0] = 360;

            // Star 1 uses fixed start and target points, and star 2 starts at a random x between
            // 60 and 100.
            this.starX[1] = 150;
            this.starY[1] = -48;
            this.starCurX[1] = this.starX[1];
            this.starCurY[1] = this.starY[1];
            this.starTargetX[1] = 120;
            this.starTargetY[1] = 320;

            this.starX[2] = MathUtil.randomInt(60, 100);
            this.starY[2] = -50;
            this.starCurX[2] = this.starX[2];
            this.starCurY[2] = this.starY[2];
            this.starTargetX[2] = -24;
            this.starTargetY[2] = 420;

            // Soft-key icons for the four style values 0 to 3 used by drawSoftKeyLeft and
            // drawSoftKeyRight.
            this.softKeyLeftHelp = ImageBank.getImage(ImageBank.yesSlot, 1);
            this.softKeyRightHelp = ImageBank.getImage(ImageBank.noSlot, 1);
            this.softKeyCenterHelp = ImageBank.getImage(ImageBank.backSlot, 1);
            this.softKeyRightIcon = ImageBank.getImage(ImageBank.backSpaceSlot, 1);
        } catch (Exception e) {
        }
    }

    // Update per state
    public final void update(long elapsed) {
        // Only state 0 runs the background and star animation. The dialog states advance their
        // ScrollText, state 6 stops music, and state 13 runs the intro and the pointer test.
        switch (this.state) {
            case 0:
                FrameSet.updateClock();
                // Example: with 100 ms carried over and elapsed 250, (250 + 100) / 300 gives 1
                // tick, and the carry becomes 100 + 250 - 300 = 50.
                this.animFrameCount = (elapsed + this.animFrameTime) / 300L;
                this.animFrameTime += elapsed - this.animFrameCount * 300L;
                // The post-decrement tests the old value, so scrollY reaches -1 on one tick and is
                // reset to 320 on the next; it does not move when no whole tick has passed.
                if (this.animFrameCount > 0L && this.scrollY-- < 0) {
                    this.scrollY = 320;
                }
                // Star speed builds up in fixed point as starSpeed times the elapsed
                // milliseconds. Only the whole-pixel part is spent, so slow frames still add up to
                // movement over time.
                this.accumulator += FixedPoint.multiply(starSpeed, FixedPoint.fromInt((int) elapsed));
                this.frameDelta = FixedPoint.toInt(this.accumulator);
                if (this.frameDelta > 0) {
                    // Each axis steps by frameDelta toward its target. A star respawns on x only
                    // when x equals its target and lies outside -24 to 240, and on y whenever y
                    // equals its target; the new positions and targets are random.
                    for (int i = 0; i < this.starX.length; i++) {
                        if (this.starCurX[i] < this.starTargetX[i]) {
                            this.starCurX[i] += this.frameDelta;
                        } else if (this.starCurX[i] > this.starTargetX[i]) {
                            this.starCurX[i] -= this.frameDelta;
                        } else if (this.starCurX[i] < -24 || this.starCurX[i] > 240) {
                            this.starCurY[i] = MathUtil.randomInt(-48, -24);
                            this.starTargetY[i] = MathUtil.randomInt(320, 420);
                            this.starCurX[i] = MathUtil.randomInt(0, 240);
                            this.starTargetX[i] = MathUtil.randomInt(0, 240);
                        }
                        // The y step runs after the x step in the same pass, so a star that
                        // respawned on x also has its y moved this frame.
                        if (this.starCurY[i] < this.starTargetY[i]) {
                            this.starCurY[i] += this.frameDelta;
                        } else if (this.starCurY[i] > this.starTargetY[i]) {
                            this.starCurY[i] -= this.frameDelta;
                        } else {
                            this.starCurY[i] = MathUtil.randomInt(-48, -24);
                            this.starTargetY[i] = MathUtil.randomInt(320, 420);
                        }
                    }
                    // Only the whole pixels just spent are removed, so the fraction carries over.
                    // Example: an accumulator worth 1.4 gives frameDelta 1 and leaves 0.4.
                    this.accumulator = FixedPoint.subtract(this.accumulator,
                            FixedPoint.fromInt(this.frameDelta));
                }

                // Navigation starts sequence 1. When it reaches frame 5, its midpoint,
                // selectedIndexA is copied into selectedIndexB, and once the sequence has looped
                // the sprite goes back to the still sequence 0.
                this.menuSprite.advanceFrame();
                if (this.menuSprite.getFrameValue() == 5) {
                    this.selectedIndexB = this.selectedIndexA;
                    this.updateSelection(this.selectedIndexB);
                }

                if (this.menuSprite.getLoopCount() > 0) {
                    this.menuSprite.setSequence(0, true);
                }
                break;
            case 1:
                if (this.dialog != null) {
                    this.dialog.update(elapsed);
                }
                break;
            case 2:
                break;
            case 3:
                break;
            case 4:
                if (this.dialog != null) {
                    this.dialog.update(elapsed);
                }
                break;
            case 5:
                break;
            case 6:
                // While state 6 is current, music is stopped on any update that finds it playing.
                if (SoundManager.isMusicPlaying()) {
                    SoundManager.stopMusic();
                }
                break;
            case 7:
                break;
            case 8:
                break;
            case 9:
                break;
            case 10:
                break;
            case 11:
                if (this.dialog != null) {
                    this.dialog.update(elapsed);
                }
                break;
            case 12:
                if (this.dialog != null) {
                    this.dialog.update(elapsed);
                }
                break;
            case 13:
                // The intro loop has to finish before the arrows, the cursor and the pointer test
                // come into play.
                this.optionsSprite.advanceFrame();
                if (this.showCursor) {
                    this.arrowSprite.advanceFrame();
                    this.cursorSprite.advanceFrame();
                }

                if (this.optionsSprite.getLoopCount() > 0) {
                    this.showCursor = true;
                    this.optionsSprite.setSequence(0, false);
                }

                // Pointer hit detection for difficulty selection
                if (this.showCursor) {
                    // Only the first two entries of the Layout.cursorXs and Layout.cursorYs tables are
                    // tested, the same way the cursor is drawn below.
                    for (int pi = 0; pi < 2; pi++) {
                        // The optionsSprite offsets serve as the width and height of each test
                        // box. A hit sets selectedIndex and arms pendingKey -5 with a cursor-sized
                        // rectangle, which handlePointerReleased then replays.
                        if (pointerX > Layout.cursorXs[pi] &&
                            pointerX < Layout.cursorXs[pi] + optionsSprite.getOffsetX() &&
                            pointerY > Layout.cursorYs[pi] &&
                            pointerY < Layout.cursorYs[pi] + optionsSprite.getOffsetY()) {
                            pendingKey = -5;
                            selectedIndex = pi;
                            hitX = Layout.cursorXs[pi];
                            hitY = Layout.cursorYs[pi];
                            hitWidth = cursorSprite.getOffsetX();
                            hitHeight = cursorSprite.getOffsetY();
                            updateSelection(selectedIndex);
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    // Render per state
    public final void render(Graphics g) {
        // The screen is cleared to black at a fixed 240 by 320 before every state, and all later
        // positions assume that size.
        g.setColor(0);
        g.fillRect(0, 0, 240, 320);

        switch (this.state) {
            case 0:
                g.setColor(0);
                g.fillRect(0, 0, 240, 320);
                // The background is drawn 640 tall from offset scrollY, which update counts down
                // from 320.
                MathUtil.drawScrollingBackground(g, 0, this.scrollY, 240, 640);

                // A star is drawn only when its top-left lies strictly inside -24 to 240 across
                // and -24 to 320 down, so stars on their spawn rows at -24 or above stay hidden.
                for (int i = 0; i < this.starX.length; i++) {
                    if (this.starCurX[i] > -24 && this.starCurX[i] < 240 &&
                            this.starCurY[i] > -24 && this.starCurY[i] < 320) {
                        g.drawImage(this.starImages[i], this.starCurX[i], this.starCurY[i], Graphics.TOP | Graphics.LEFT);
                    }
                }

                g.drawImage(ImageBank.getImage(ImageBank.earthSlot, 1), Layout.rightEdgeX, 0, Graphics.TOP | Graphics.LEFT);

                this.helpSprite.draw(g, Layout.leftX, Layout.leftY);
                this.helpSprite.draw(g, Layout.rightX, Layout.rightY);

                g.drawImage(ImageBank.getImage(ImageBank.menuShipSlot, 1),
                        Layout.centerX, Layout.centerY, Graphics.TOP | Graphics.LEFT);

                // With menuType 1001 this draws only the selected label and points the hit
                // rectangle at the menu sprite, which is drawn next at 53, 152.
                this.drawMenuItems(g, this.mainMenuLabels, this.menuType, 2, this.layoutRect, this.selectedIndexB);
                this.menuSprite.draw(g, 53, 152);

                drawSoftKeyLeft(g);
                drawSoftKeyRight(g);
                break;
            case 1:
                g.drawImage(this.background, 0, 0, Graphics.TOP | Graphics.LEFT);
                this.dialog.paint(g);
                // The title is centred with font 3: x is (240 - text width) / 2, so a title 100
                // pixels wide starts at 70.
                BitmapFont.drawString(
                        g,
                        this.titleText,
                        (240 - BitmapFont.getStringWidth(this.titleText, (byte) 3)) / 2,
                        10,
                        3);
                drawSoftKeyRight(g);
                break;
            case 2:
                g.drawImage(this.background, 0, 0, Graphics.TOP | Graphics.LEFT);
                BitmapFont.drawString(
                        g,
                        this.titleText,
                        (240 - BitmapFont.getStringWidth(this.titleText, (byte) 3)) / 2,
                        10,
                        3);
                // The header image is centred on x 120 at the top of layoutRect; drawMenuItems
                // then shows the selected table name the same way the main menu shows its entry.
                g.drawImage(ImageBank.getImage(ImageBank.highScoreSlot, 1),
                        120 - ImageBank.getImage(ImageBank.highScoreSlot, 1).getWidth() / 2,
                        this.layoutRect.y, Graphics.TOP | Graphics.LEFT);
                this.drawMenuItems(g, this.modeLabels, this.menuType, 2, this.layoutRect, this.selectedIndex);
                // The selected tab picks the table: 0 reads names, scores and times, and 1 reads
                // the alt arrays; any other value draws no rows.
                int table = this.selectedIndex;
                // textBufferLen acts as a y cursor. With a font-4 height of 12, the headings sit
                // at 90 + 12 + 10 = 112, the rule at 112 + 12 + 3 = 127, and the first row at 127
                // + 10 = 137, each later row 22 lower.
                this.textBufferLen = 90;
                this.textBufferLen = this.textBufferLen + BitmapFont.getFontHeight(4) + 10;
                this.textBuffer = this.strings.getString(77);
                // Three columns: names left-aligned at x 10, scores centred on x 120, and times
                // right-aligned to x 230.
                BitmapFont.drawString(g, this.textBuffer, 10, this.textBufferLen, 4);
                this.textBuffer = this.strings.getString(78);
                BitmapFont.drawString(g, this.textBuffer, 120 - BitmapFont.getStringWidth(this.textBuffer, (byte) 4) / 2, this.textBufferLen, 4);
                this.textBuffer = this.strings.getString(79);
                BitmapFont.drawString(g, this.textBuffer, 230 - BitmapFont.getStringWidth(this.textBuffer, (byte) 4), this.textBufferLen, 4);
                this.textBufferLen = this.textBufferLen + BitmapFont.getFontHeight(4) + 3;
                g.setColor(1928927);
                g.fillRect(3, this.textBufferLen, 234, 2);
                this.textBufferLen = this.textBufferLen + 10;
                if (table == 0) {
                    // Five rows are always read, so each table array needs at least five entries.
                    for (int i = 0; i < 5; i++) {
                        // Rows whose name is exactly PLAYER are drawn in font 8 instead of font 4.
                        if (GameState.names[i].equals("PLAYER")) {
                            BitmapFont.drawString(g, GameState.names[i], 10, this.textBufferLen, 8);
                        } else {
                            BitmapFont.drawString(g, GameState.names[i], 10, this.textBufferLen, 4);
                        }
                        this.textBuffer = "";
                        // Appending the int to a StringBuffer turns it into its decimal text.
                        this.textBuffer = new StringBuffer().append(this.textBuffer).append(GameState.scores[i]).toString();
                        BitmapFont.drawString(g, this.textBuffer, 120 - BitmapFont.getStringWidth(this.textBuffer, (byte) 4) / 2, this.textBufferLen, 4);
                        this.textBuffer = "";
                        this.textBuffer = new StringBuffer().append(this.textBuffer).append(GameState.times[i]).toString();
                        BitmapFont.drawString(g, this.textBuffer, 230 - BitmapFont.getStringWidth(this.textBuffer, (byte) 4), this.textBufferLen, 4);
                        this.textBufferLen = this.textBufferLen + BitmapFont.getFontHeight(4) + 10;
                    }
                } else if (table == 1) {
                    for (int i = 0; i < 5; i++) {
                        if (GameState.altNames[i].equals("PLAYER")) {
                            BitmapFont.drawString(g, GameState.altNames[i], 10, this.textBufferLen, 8);
                        } else {
                            BitmapFont.drawString(g, GameState.altNames[i], 10, this.textBufferLen, 4);
                        }
                        this.textBuffer = "";
                        this.textBuffer = new StringBuffer().append(this.textBuffer).append(GameState.altScores[i]).toString();
                        BitmapFont.drawString(g, this.textBuffer, 120 - BitmapFont.getStringWidth(this.textBuffer, (byte) 4) / 2, this.textBufferLen, 4);
                        this.textBuffer = "";
                        this.textBuffer = new StringBuffer().append(this.textBuffer).append(GameState.altTimes[i]).toString();
                        BitmapFont.drawString(g, this.textBuffer, 230 - BitmapFont.getStringWidth(this.textBuffer, (byte) 4), this.textBufferLen, 4);
                        this.textBufferLen = this.textBufferLen + BitmapFont.getFontHeight(4) + 10;
                    }
                }
                drawSoftKeyLeft(g);
                drawSoftKeyRight(g);
                break;
            case 3:
                g.drawImage(this.background, 0, 0, Graphics.TOP | Graphics.LEFT);
                BitmapFont.drawString(g, this.titleText, (240 - BitmapFont.getStringWidth(this.titleText, (byte) 3)) / 2, 10, 3);
                this.drawMenuItems(g, this.optionsMenuLabels, this.menuType, 2, this.layoutRect, this.selectedIndex);
                drawSoftKeyLeft(g);
                drawSoftKeyRight(g);
                break;
            case 4:
                g.drawImage(this.background, 0, 0, Graphics.TOP | Graphics.LEFT);

                // Only this state guards the dialog paint; it prints any exception and still draws
                // the title and soft keys.
                try {
                    this.dialog.paint(g);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                BitmapFont.drawString(g, this.titleText, (240 - BitmapFont.getStringWidth(this.titleText, (byte) 3)) / 2, 10, 3);
                drawSoftKeyLeft(g);
                drawSoftKeyRight(g);
                break;
            // States 5, 7, 8, 10 and 15 share one layout: a black clear, the menu background, the
            // centred dialog and both soft keys.
            case 5:
                g.setColor(0);
                g.fillRect(0, 0, 240, 320);
                g.drawImage(this.background, 0, 0, Graphics.TOP | Graphics.LEFT);
                this.dialog.paint(g);
                drawSoftKeyLeft(g);
                drawSoftKeyRight(g);
                break;
            case 6:
                g.drawImage(this.background, 0, 0, Graphics.TOP | Graphics.LEFT);
                BitmapFont.drawString(g, this.titleText, (240 - BitmapFont.getStringWidth(this.titleText, (byte) 3)) / 2, 10, 3);
                this.drawMenuItems(g, this.pauseMenuLabels, this.menuType, 2, this.layoutRect, this.selectedIndex);
                drawSoftKeyLeft(g);
                drawSoftKeyRight(g);
                break;
            case 7:
                g.setColor(0);
                g.fillRect(0, 0, 240, 320);
                g.drawImage(this.background, 0, 0, Graphics.TOP | Graphics.LEFT);
                this.dialog.paint(g);
                drawSoftKeyLeft(g);
                drawSoftKeyRight(g);
                break;
            case 8:
                g.setColor(0);
                g.fillRect(0, 0, 240, 320);
                g.drawImage(this.background, 0, 0, Graphics.TOP | Graphics.LEFT);
                this.dialog.paint(g);
                drawSoftKeyLeft(g);
                drawSoftKeyRight(g);
                break;
            case 9:
                // drawNameEntry also sets nameFieldX and nameFieldY, which the release handler
                // needs.
                this.drawNameEntry(g);
                drawSoftKeyLeft(g);
                drawSoftKeyRight(g);
                break;
            case 10:
                g.setColor(0);
                g.fillRect(0, 0, 240, 320);
                g.drawImage(this.background, 0, 0, Graphics.TOP | Graphics.LEFT);
                this.dialog.paint(g);
                drawSoftKeyLeft(g);
                drawSoftKeyRight(g);
                break;
            case 11:
                g.setColor(0);
                g.fillRect(0, 0, 240, 320);
                // creditsImage is loaded when state 5 is accepted; the null check lets the dialog
                // draw even without it.
                if (this.creditsImage != null) {
                    g.drawImage(this.creditsImage, 0, 0, Graphics.TOP | Graphics.LEFT);
                }
                this.dialog.paint(g);
                drawSoftKeyLeft(g);
                drawSoftKeyRight(g);
                break;
            case 12:
                g.drawImage(this.background, 0, 0, Graphics.TOP | Graphics.LEFT);
                this.dialog.paint(g);
                BitmapFont.drawString(g, this.titleText, (240 - BitmapFont.getStringWidth(this.titleText, (byte) 3)) / 2, 10, 3);
                drawSoftKeyLeft(g);
                drawSoftKeyRight(g);
                break;
            case 13:
                g.drawImage(this.background, 0, 0, Graphics.TOP | Graphics.LEFT);
                BitmapFont.drawString(
                        g,
                        this.titleText,
                        (240 - BitmapFont.getStringWidth(this.titleText, (byte) 3)) / 2,
                        10,
                        3);
                // Until showCursor turns on, only the intro sprite is visible. After that, arrows
                // are drawn at y 126 and, when unlockState is 1, also at y 213, and the cursor is
                // drawn at the selectedIndex entry of the Layout cursor tables.
                this.optionsSprite.draw(g, 0, 141);
                if (this.showCursor) {
                    this.arrowSprite.draw(g, 97, 126);
                    if (GameState.unlockState == 1) {
                        this.arrowSprite.draw(g, 97, 213);
                    }
                    this.cursorSprite.draw(g, Layout.cursorXs[this.selectedIndex], Layout.cursorYs[this.selectedIndex]);
                }

                // While the second entry is still locked, selecting it shows string 57 centred
                // just below Layout.helpRect.
                if (GameState.unlockState == 0 && this.selectedIndex == 1) {
                    BitmapFont.drawString(
                            g,
                            this.strings.getString(57),
                            120 - BitmapFont.getStringWidth(this.strings.getString(57), (byte) 3) / 2,
                            Layout.helpRect.y + Layout.helpRect.height,
                            3);
                }

                drawSoftKeyLeft(g);
                drawSoftKeyRight(g);
                break;
            case 15:
                g.setColor(0);
                g.fillRect(0, 0, 240, 320);
                g.drawImage(this.background, 0, 0, Graphics.TOP | Graphics.LEFT);
                this.dialog.paint(g);
                drawSoftKeyLeft(g);
                drawSoftKeyRight(g);
                break;
            default:
                break;
        }
    }

    /**
     * Keeps scrollOffset to scrollLimit as the visible window around selectedIndex, using the held
     * key masks to tell direction. Example: with 7 items, visibleCount 3 and window 0 to 3, moving
     * down to 4 shifts the window to 1 to 4; moving up to scrollOffset - 1 shifts it back by one.
     */
    private void updateSelection(int selectedIndex) {
        if (this.scrollLimit < this.itemCount - 1 && (GameScreen.isKeyPressed(2) || GameScreen.isKeyPressed(8192))) {
            if (selectedIndex == this.scrollLimit + 1) {
                this.scrollOffset++;
                this.scrollLimit++;
            }
        } else if (this.scrollOffset > 0 && (GameScreen.isKeyPressed(1) || GameScreen.isKeyPressed(128))
                && selectedIndex == this.scrollOffset - 1) {
            this.scrollOffset--;
            this.scrollLimit--;
        }
        // Wrapping from the last item to index 0 while moving down snaps the window back to the
        // top, 0 to visibleCount.
        if (selectedIndex == 0 && (GameScreen.isKeyPressed(2) || GameScreen.isKeyPressed(8192))) {
            this.scrollOffset = 0;
            this.scrollLimit = this.visibleCount;
            return;
        }
        // Wrapping from 0 to the last item while moving up snaps the window to the bottom.
        // Example: 7 items and visibleCount 3 give scrollLimit 6 and scrollOffset 3.
        if (selectedIndex == this.itemCount - 1 && (GameScreen.isKeyPressed(1) || GameScreen.isKeyPressed(128))) {
            this.scrollLimit = this.itemCount - 1;
            this.scrollOffset = this.scrollLimit - this.visibleCount;
        }
    }

    /**
     * Draws one label array in layoutRect and, as a side effect, tests the pointer against each
     * label, recording the hit rectangle, pendingKey and selection. Any exception, such as an
     * index beyond the array, is printed and ends the drawing.
     */
    private void drawMenuItems(
            Graphics g,
            String[] items,
            int menuType,
            int padding,
            Rect layoutRect,
            int selectedIndex) {
        if (items == null) {
            return;
        }
        try {
            this.itemY = layoutRect.y;
            // List mode draws visibleCount + 1 rows starting at scrollOffset, each row one font
            // height plus itemSpacing below the previous one; even the first row is already one
            // such step below layoutRect.y.
            if (menuType == 1000) {
                for (int i = this.scrollOffset; i <= this.scrollOffset + this.visibleCount; i++) {
                    this.textWidth = 0;
                    if (i == selectedIndex) {
                        this.fontSize = 2;
                    } else {
                        this.fontSize = 7;
                    }
                    // Horizontal centring: with a rect 200 wide and a label 80 wide, textWidth is
                    // (200 - 80) / 2 = 60, so the label starts 60 pixels into the rect.
                    this.textWidth = layoutRect.width - BitmapFont.getStringWidth(items[i], this.fontSize);
                    this.textWidth /= 2;

                    this.itemY += BitmapFont.getFontHeight(this.fontSize) + this.itemSpacing;

                    final int textX = layoutRect.x + this.textWidth;
                    final int textY = this.itemY;

                    // The test uses the pointer stored from the last press or drag, so touching a
                    // row selects it while drawing. The recorded rectangle is padded by 5 pixels
                    // on each side and by half the spacing above.
                    if (this.pointerX > textX && this.pointerX < textX + BitmapFont.getStringWidth(items[i], this.fontSize) && this.pointerY > textY &&
                            this.pointerY < textY + BitmapFont.getFontHeight(this.fontSize)) {
                        this.pendingKey = -5;
                        selectedIndex = i;
                        this.hitX = textX - 5;
                        this.hitY = textY - this.itemSpacing / 2;
                        this.hitWidth = BitmapFont.getStringWidth(items[i], this.fontSize) + 10;
                        this.hitHeight = BitmapFont.getFontHeight(this.fontSize) + this.itemSpacing;

                        // States 0, 3 and 6 take the touched row only while no drag has locked the
                        // pointer; in any other case, both the local and the field selection move.
                        if (this.state == 0 && !this.pointerLocked) {
                            this.selectedIndexB = i;
                        } else if (this.state == 3 && !this.pointerLocked) {
                            this.selectedIndex = i;
                        } else if (this.state == 6 && !this.pointerLocked) {
                            this.selectedIndex = i;
                        } else {
                            selectedIndex = i;
                            this.selectedIndex = i;
                        }

                        this.updateSelection(selectedIndex);
                    }

                    BitmapFont.drawString(g, items[i], textX, textY, this.fontSize);
                }
                return;
            }

            // Single mode centres the selected label both ways with font 3 and always arms
            // pendingKey -5 on the 53, 152 menu-sprite area, so a tap there confirms whatever
            // entry is shown.
            if (menuType == 1001) {
                BitmapFont.drawString(
                        g,
                        items[selectedIndex],
                        layoutRect.x + (layoutRect.width - BitmapFont.getStringWidth(items[selectedIndex], (byte) 3)) / 2,
                        layoutRect.y + (layoutRect.height - BitmapFont.getFontHeight(3)) / 2,
                        3);
                this.pendingKey = -5;
                this.hitX = 53;
                this.hitY = 152;
                this.hitWidth = this.menuSprite.getOffsetX();
                this.hitHeight = this.menuSprite.getOffsetY();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Finds how many rows of font-3 height plus itemSpacing fit in rect.height and stores the last
     * index that fits in both scrollLimit and visibleCount. Example: 30-pixel rows in a 100-pixel
     * rect fit indices 0 to 2, giving 2. If not even one row fits, both keep their old values;
     * scrollOffset is reset to 0 either way.
     */
    private void computeVisibleRange(final String[] array, final Rect rect) {
        int j = 0;
        this.scrollOffset = 0;
        for (int i = 0; i < array.length; i++) {
            j += BitmapFont.getFontHeight(3) + this.itemSpacing;
            if (j <= rect.height) {
                this.scrollLimit = i;
                this.visibleCount = i;
            }
        }
    }

    /**
     * Every call zeroes selectedIndex and records previousState before the new state's setup.
     * States without a case here (1, 3, 4, 5, 7, 8, 11) keep the current layout and soft keys, so
     * callers set those after calling this.
     */
    public final void setState(final int state) {
        this.selectedIndex = 0;
        this.previousState = this.state;
        this.state = state;
        switch (this.state) {
            case 0:
                // Returning to the main menu sets the difficulty back to 0 and lines
                // selectedIndexA up with the selection that is shown.
                GameState.setDifficulty(0);
                this.menuType = 1001;
                this.layoutRect = Layout.fullScreen;
                this.selectedIndexA = this.selectedIndexB;
                this.computeVisibleRange(this.mainMenuLabels, this.layoutRect);
                this.itemCount = this.mainMenuLabels.length;
                this.softKeyLeftText = this.strings.getString(21);
                this.softKeyRightText = "";
                this.softKeyLeftType = 0;
                this.softKeyRightType = -1;
                this.titleText = "";
                break;
            case 2:
                // Table 1 is selected before table 0, so table 0 is the last one selected on
                // entry.
                GameState.selectTable(1);
                GameState.selectTable(0);
                this.menuType = 1001;
                this.layoutRect = Layout.scoreRect;
                this.computeVisibleRange(this.modeLabels, this.layoutRect);
                this.selectedIndex = 0;
                this.itemCount = this.modeLabels.length;
                if (this.previousState == 0) {
                    this.softKeyLeftText = "";
                    this.softKeyRightText = this.strings.getString(22);
                    this.softKeyLeftType = -1;
                    this.softKeyRightType = 2;
                } else {
                    this.softKeyLeftText = this.strings.getString(47);
                    this.softKeyRightText = "";
                    this.softKeyLeftType = 0;
                    this.softKeyRightType = -1;
                }
                this.softKeyLeftType = 0;
                this.softKeyRightType = -1;
                this.titleText = this.strings.getString(11);
                break;
            case 6:
                // The pause list is a vertical list in Layout.titleRect, with the window sized by
                // computeVisibleRange.
                this.menuType = 1000;

                this.layoutRect = Layout.titleRect;
                this.computeVisibleRange(this.pauseMenuLabels, this.layoutRect);
                // The pause labels are refreshed from the shared static strings, because the
                // options menu may have toggled them since they were built.
                this.pauseMenuLabels[1] = MenuScreen.soundLabel;
                this.pauseMenuLabels[2] = MenuScreen.vibrationLabel;
                this.selectedIndex = 0;
                this.itemCount = this.pauseMenuLabels.length;
                this.softKeyLeftText = this.strings.getString(21);
                this.softKeyRightText = "";
                this.softKeyLeftType = 0;
                this.softKeyRightType = -1;
                this.titleText = "";
                break;

            case 9: {
                // A fresh name screen starts with an empty TextBox prefill, six '_' slots and the
                // cursor on slot 0; the prompt is centred at y 10.
                this.playerName = "";

                MenuScreen.this.nameDialog = new ScrollText(
                        MenuScreen.this.strings.getString(44),
                        (byte) 4,
                        240);

                MenuScreen.this.nameDialog.setPosition(
                        120 - MenuScreen.this.nameDialog.width / 2,
                        10);

                MenuScreen.this.nameBuffer = new StringBuffer(6);
                MenuScreen.this.nameBuffer.append("______");
                MenuScreen.this.nameCursor = 0;
                break;
            }
            case 10:
                // A centred dialog: (240 - width) / 2 and (320 - height) / 2 place a 200 by 100
                // box at 20, 110.
                this.dialog = new ScrollText(
                        this.strings.getString(58),
                        (byte) 5,
                        240);
                this.dialog.setPosition(
                        (240 - this.dialog.width) / 2,
                        (320 - this.dialog.height) / 2);
                this.softKeyLeftText = this.strings.getString(23);
                this.softKeyRightText = this.strings.getString(24);
                this.softKeyLeftType = 0;
                this.softKeyRightType = -1;
                break;
            case 12:
                // The main-menu path that enters state 12 sets the same text, title and soft keys;
                // here the text is laid out in Layout.pauseRect with alignMode 0.
                this.layoutRect = Layout.pauseRect;
                this.dialog = new ScrollText(
                        this.strings.getString(61),
                        (byte) 8,
                        this.layoutRect.x,
                        this.layoutRect.y,
                        this.layoutRect.width,
                        this.layoutRect.height);
                this.dialog.alignMode = 0;
                this.titleText = this.strings.getString(62);
                this.softKeyRightText = this.strings.getString(22);
                this.softKeyLeftText = this.strings.getString(47);
                this.softKeyRightType = -1;
                this.softKeyLeftType = 0;
                break;
            case 13:
                this.menuType = 1000;

                this.layoutRect = Layout.helpRect;
                // The sheet choice repeats the one in loadImages, so any change of unlockState
                // since then shows. The intro sequence restarts, and the cursor stays hidden until
                // it ends.
                if (GameState.unlockState == 0) {
                    ImageBank.getImage(ImageBank.levelSelection2Slot, 1);
                    this.optionsSprite.setSheetImage(ImageBank.getImage(ImageBank.levelSelection1Slot, 1), 1);
                    this.optionsSprite.setSheetImage(ImageBank.getImage(ImageBank.levelSelection1Slot, 1), 0);
                } else {
                    ImageBank.getImage(ImageBank.levelSelection1Slot, 1);
                    this.optionsSprite.setSheetImage(ImageBank.getImage(ImageBank.levelSelection2Slot, 1), 1);
                    this.optionsSprite.setSheetImage(ImageBank.getImage(ImageBank.levelSelection2Slot, 1), 0);
                }
                this.optionsSprite.setSequence(1, true);
                this.showCursor = false;
                this.computeVisibleRange(
                        this.modeLabels,
                        this.layoutRect);
                this.selectedIndex = 0;
                this.itemCount = this.modeLabels.length;
                this.softKeyLeftText = this.strings.getString(21);
                this.softKeyRightText = this.strings.getString(22);
                this.softKeyLeftType = 0;
                this.softKeyRightType = 2;
                this.titleText = this.strings.getString(65);
                // System.gc only asks the VM to collect garbage before the new screen runs.
                System.gc();
                break;
            case 15:
                this.dialog = new ScrollText(
                        this.strings.getString(85),
                        (byte) 5,
                        240);
                this.dialog.setPosition(
                        (240 - this.dialog.width) / 2,
                        (320 - this.dialog.height) / 2);
                this.softKeyLeftText = this.strings.getString(23);
                this.softKeyRightText = this.strings.getString(24);
                this.softKeyLeftType = 0;
                this.softKeyRightType = 1;
                break;
            default:
                break;
        }
    }

    /**
     * Draws at the bottom-left, 2 pixels in from both edges: the icon for style 0 to 3 when it is
     * loaded, otherwise softKeyLeftText in font 4. Style -1 and any unknown style draw nothing.
     */
    private void drawSoftKeyLeft(final Graphics g) {
        switch (this.softKeyLeftType) {
            default: {
                break;
            }
            case -1: {
                return;
            }
            case 0: {
                if (this.softKeyLeftHelp != null) {
                    g.drawImage(this.softKeyLeftHelp, 2, 320 - this.softKeyLeftHelp.getHeight() - 2, Graphics.TOP | Graphics.LEFT);
                    return;
                }
                BitmapFont.drawString(
                        g,
                        this.softKeyLeftText,
                        2,
                        320 - BitmapFont.getFontHeight(4) - 2,
                        4);
                return;
            }
            case 1: {
                if (this.softKeyRightHelp != null) {
                    g.drawImage(this.softKeyRightHelp, 2, 320 - this.softKeyRightHelp.getHeight() - 2, Graphics.TOP | Graphics.LEFT);
                    return;
                }
                BitmapFont.drawString(
                        g,
                        this.softKeyLeftText,
                        2,
                        320 - BitmapFont.getFontHeight(4) - 2,
                        4);
                return;
            }
            case 2: {
                if (this.softKeyCenterHelp != null) {
                    g.drawImage(this.softKeyCenterHelp, 2, 320 - this.softKeyCenterHelp.getHeight() - 2, Graphics.TOP | Graphics.LEFT);
                    return;
                }
                BitmapFont.drawString(
                        g,
                        this.softKeyLeftText,
                        2,
                        320 - BitmapFont.getFontHeight(4) - 2,
                        4);
                return;
            }
            case 3: {
                if (this.softKeyRightIcon != null) {
                    g.drawImage(this.softKeyRightIcon, 2, 320 - this.softKeyRightIcon.getHeight() - 2, Graphics.TOP | Graphics.LEFT);
                    return;
                }
                BitmapFont.drawString(
                        g,
                        this.softKeyLeftText,
                        2,
                        320 - BitmapFont.getFontHeight(4) - 2,
                        4);
                return;
            }
        }
    }

    /**
     * Mirrors drawSoftKeyLeft at the bottom-right, where x is 240 minus the image or text width
     * minus 2.
     */
    private void drawSoftKeyRight(final Graphics g) {
        switch (this.softKeyRightType) {
            default: {
                break;
            }
            case -1: {
                return;
            }
            case 0: {
                if (this.softKeyCenterHelp != null) {
                    g.drawImage(this.softKeyLeftHelp, 240 - this.softKeyLeftHelp.getWidth() - 2, 320 - this.softKeyLeftHelp.getHeight() - 2, Graphics.TOP | Graphics.LEFT);
                    return;
                }
                BitmapFont.drawString(
                        g,
                        this.softKeyRightText,
                        240 - BitmapFont.getStringWidth(this.softKeyRightText, (byte) 4) - 2,
                        320 - BitmapFont.getFontHeight(4) - 2,
                        4);
                return;
            }
            case 1: {
                if (this.softKeyCenterHelp != null) {
                    g.drawImage(this.softKeyRightHelp, 240 - this.softKeyRightHelp.getWidth() - 2, 320 - this.softKeyRightHelp.getHeight() - 2, Graphics.TOP | Graphics.LEFT);
                    return;
                }
                BitmapFont.drawString(
                        g,
                        this.softKeyRightText,
                        240 - BitmapFont.getStringWidth(this.softKeyRightText, (byte) 4) - 2,
                        320 - BitmapFont.getFontHeight(4) - 2,
                        4);
                return;
            }
            case 2: {
                if (this.softKeyCenterHelp != null) {
                    g.drawImage(this.softKeyCenterHelp, 240 - this.softKeyCenterHelp.getWidth() - 2, 320 - this.softKeyCenterHelp.getHeight() - 2, Graphics.TOP | Graphics.LEFT);
                    return;
                }
                BitmapFont.drawString(
                        g,
                        this.softKeyRightText,
                        240 - BitmapFont.getStringWidth(this.softKeyRightText, (byte) 4) - 2,
                        320 - BitmapFont.getFontHeight(4) - 2,
                        4);
                return;
            }
            case 3: {
                if (this.softKeyRightIcon != null) {
                    g.drawImage(this.softKeyRightIcon, 240 - this.softKeyRightIcon.getWidth() - 2, 320 - this.softKeyRightIcon.getHeight() - 2, Graphics.TOP | Graphics.LEFT);
                    return;
                }
                BitmapFont.drawString(
                        g,
                        this.softKeyRightText,
                        240 - BitmapFont.getStringWidth(this.softKeyRightText, (byte) 4) - 2,
                        320 - BitmapFont.getFontHeight(4) - 2,
                        4);
                return;
            }
        }
    }

    /**
     * The field is six cells wide, each the fontImage width plus 6. Example: an image 14 wide
     * gives 20-pixel cells, a field 120 wide and nameFieldX (240 - 120) / 2 = 60; each character
     * is centred in its cell, so character i starts at 60 + (20 - its width) / 2 + 20i.
     */
    private void drawNameEntry(final Graphics g) {
        g.drawImage(this.background, 0, 0, Graphics.TOP | Graphics.LEFT);
        this.nameDialog.paint(g);
        this.nameFieldX = (240 - (this.fontImage.getWidth() + 6) * 6) / 2;
        this.nameFieldY = 160 - this.fontImage.getHeight();

        // A white bar at y 160 sits behind the characters, one font-4 line plus 2 pixels tall.
        g.setColor(16777215);
        g.fillRect(
                this.nameFieldX,
                160,
                (this.fontImage.getWidth() + 6) * 6,
                BitmapFont.getFontHeight(4) + 2);

        // nameFieldY ends up as 160 minus the fontImage height plus the softKeyLeftImage height
        // plus 1; it is the top of the area handlePointerReleased treats as the field.
        this.nameFieldY = this.nameFieldY + this.softKeyLeftImage.getHeight() + 1;

        for (int i = 0; i < this.nameBuffer.length(); i++) {
            BitmapFont.drawSingleChar(
                    this.nameBuffer.charAt(i),
                    (byte) 4,
                    this.nameFieldX
                            + (this.fontImage.getWidth() + 6 - BitmapFont.getCharWidth(this.nameBuffer.charAt(i), (byte) 4)) / 2
                            + i * (this.fontImage.getWidth() + 6),
                    160);
        }
    }

    /**
     * Handles the name screen's keys: masks 520 and 2052 move the cursor, 32768 blanks a slot and
     * steps back, 262144 is ignored, and 131072, 16 or 1024 finish entry. Typed characters reach
     * nameBuffer only through the TextBox in commandAction. Keys are cleared at the end of every
     * call.
     */
    private void updateNameEntry() {
        if (GameScreen.isKeyPressed(520)) {
            this.nameCursor--;

            if (this.nameCursor < 0) {
                this.nameCursor = 0;
            }
        } else if (GameScreen.isKeyPressed(2052)) {
            // The cursor moves right only from a slot that is not a space, and it stops at slot 5;
            // buffers built on this screen hold '_' rather than spaces.
            if (this.nameBuffer.charAt(this.nameCursor) != ' ') {
                this.nameCursor++;

                if (this.nameCursor >= 6) {
                    this.nameCursor = 5;
                }
            }
        } else if (GameScreen.isKeyPressed(32768)) {
            // Mask 32768 puts '_' into the slot under the cursor and steps left, stopping at 0.
            this.nameBuffer.setCharAt(this.nameCursor, '_');
            this.nameCursor--;

            if (this.nameCursor < 0) {
                this.nameCursor = 0;
            }
        } else if (GameScreen.isKeyPressed(262144)) {
        } else if (GameScreen.isKeyPressed(131072) || GameScreen.isKeyPressed(16) || GameScreen.isKeyPressed(1024)) {
            // loadImages runs again when unlockState is 0, which also resets the star field.
            if (GameState.unlockState == 0) {
                this.loadImages();
            }
            // Each '_' becomes a space and the result is trimmed, so AB____ becomes AB; a buffer
            // of all '_' trims to the empty string, which is then replaced by PLAYER.
            if (this.nameBuffer != null && this.nameBuffer.capacity() > 0) {
                for (int i = 0; i < this.nameBuffer.length(); i++) {
                    if (this.nameBuffer.charAt(i) == '_') {
                        this.nameBuffer.deleteCharAt(i);
                        this.nameBuffer.insert(i, ' ');
                    }
                }

                PlayerProfile.name = this.nameBuffer.toString().trim();
            }
            if (PlayerProfile.name == null || PlayerProfile.name.equals("") || PlayerProfile.name.equals(" ")) {
                PlayerProfile.name = "PLAYER";
            }

            // Finishing name entry opens the difficulty screen, state 13.
            this.setState(13);
        }

        GameScreen.clearKeys();
    }

    /**
     * Handles the two commands added to the name TextBox, matching them by label text. Both leave
     * a name in nameBuffer and give the display back to the canvas.
     */
    public final void commandAction(final Command command, final Displayable displayable) {
        if (command.getLabel().equals("Exit")) {
            // Exit discards the typing and fills the buffer with PLAYER, exactly six characters.
            this.nameBuffer.delete(0, this.nameBuffer.length());
            this.nameBuffer.append("PLAYER");
            GameMIDlet.display.setCurrent(this.canvas);
            this.nameTextBox = null;
        } else {
            if (command.getLabel().equals("Submit")) {
                this.nameBuffer.delete(0, this.nameBuffer.length());
                // Submit proceeds only when getString returns non-null. The TextBox allows 6
                // characters, so padding with '_' yields exactly six slots. Example: typing ann
                // gives ANN___, which updateNameEntry later turns into ANN.
                if (this.nameTextBox.getString() != null) {
                    if (PlayerProfile.name == null) {
                        PlayerProfile.name = "Player";
                        this.playerName = "";
                    } else {
                        // The profile name is stored upper-cased; when PlayerProfile.name was
                        // null, it is set to Player instead of the typed text.
                        PlayerProfile.name = this.nameTextBox.getString().toUpperCase().toString();
                        this.playerName = PlayerProfile.name;
                    }
                    this.nameBuffer.append(this.nameTextBox.getString().toUpperCase());
                    // An empty entry leaves the buffer empty after the append, so PLAYER is put in
                    // its place.
                    if (this.nameTextBox.getString() == null || this.nameTextBox.getString().equals("") || this.nameTextBox.getString().equals(" ")) {
                        this.nameBuffer.append("PLAYER");
                        PlayerProfile.name = "Player";
                    }
                    // Slots past the typed text hold '_', as on a fresh name screen.
                    while (this.nameBuffer.length() < 6) {
                        this.nameBuffer.append('_');
                    }
                    GameScreen.clearKeyPressed(131072);
                    GameMIDlet.display.setCurrent(this.canvas);
                    this.nameTextBox = null;
                }
            }
        }
    }

    /**
     * Drops image references and asks ImageBank to free its menu images. loadImages has to run
     * again before any state that draws these images is rendered, since render checks most of them
     * for null nowhere.
     */
    public final void releaseResources() {
        this.backgroundAlt = null;
        for (int i = 0; i < this.starImages.length; i++) {
            this.starImages[i] = null;
        }
        this.creditsImage = null;
        this.background = null;
        this.fontImage = null;
        this.softKeyLeftImage = null;
        this.softKeyLeftHelp = null;
        this.softKeyRightHelp = null;
        this.softKeyCenterHelp = null;
        ImageBank.releaseMenuImages(1);
    }

    /**
     * Records a press: both the drag origin and the current pointer become x, y, so the next hit
     * test in render or update sees it.
     */
    protected final void setPointerPosition(final int x, final int y) {
        this.lastPointerX = x;
        this.lastPointerY = y;
        this.pointerX = x;
        this.pointerY = y;
    }

    /**
     * Turns drags into key presses for each state.
     */
    protected final void handlePointerDragged(final int x, final int y) {
        switch (this.state) {
            case 0: {
                // In state 0 a drag that stays on the confirm area is ignored, so it can still
                // complete as a tap.
                if (x > this.hitX && x < this.hitX + this.hitWidth && y > this.hitY &&
                        y < this.hitY + this.hitHeight) {
                    return;
                }

                if (x > this.layoutRect.x && x < this.layoutRect.x + this.layoutRect.width && y > this.layoutRect.y &&
                        y < this.layoutRect.y + this.layoutRect.height && !this.pointerLocked) {
                    // A move of more than 10 pixels from lastDragX sends 54 (KEY_NUM6) for
                    // leftward and 52 (KEY_NUM4) for rightward motion, once per drag because of
                    // pointerLocked.
                    if (this.lastDragX > x + 10) {
                        canvas.keyPressed(54);
                        this.pointerLocked = true;
                    } else if (this.lastDragX < x - 10) {
                        canvas.keyPressed(52);
                        this.pointerLocked = true;
                    }
                    this.lastPointerX = x;
                    break;
                }
                break;
            }
            case 1:
                if (x > this.layoutRect.x && x < this.layoutRect.x + this.layoutRect.width && y > this.layoutRect.y &&
                        y < this.layoutRect.y + this.layoutRect.height) {
                    // Vertical drags in the scrolling text states: moving up sends -2 and moving
                    // down sends -1, on every drag event. If y is unchanged, pendingKey keeps its
                    // previous value, which is 0 right after a release.
                    if (this.lastPointerY > y) {
                        this.pendingKey = -2;
                    } else if (this.lastPointerY < y) {
                        this.pendingKey = -1;
                    }
                    lastPointerY = y;
                    canvas.keyPressed(pendingKey);
                }
                break;
            // The score screen uses a 1-pixel horizontal threshold: leftward movement sends -3 and
            // rightward -4, and the lock limits it to one key per drag.
            case 2:
                if (x > this.layoutRect.x && x < this.layoutRect.x + this.layoutRect.width && y > this.layoutRect.y &&
                        y < this.layoutRect.y + this.layoutRect.height && !this.pointerLocked) {
                    if (this.lastPointerX > x + 1) {
                        this.pendingKey = -3;
                        this.pointerLocked = true;
                    } else if (this.lastPointerX < x - 1) {
                        this.pendingKey = -4;
                        this.pointerLocked = true;
                    }
                    lastPointerX = x;
                    canvas.keyPressed(pendingKey);
                }
                break;
            case 4:
                if (x > this.layoutRect.x && x < this.layoutRect.x + this.layoutRect.width && y > this.layoutRect.y &&
                        y < this.layoutRect.y + this.layoutRect.height) {
                    if (this.lastPointerY > y) {
                        this.pendingKey = -2;
                    } else if (this.lastPointerY < y) {
                        this.pendingKey = -1;
                    }
                    lastPointerY = y;
                    canvas.keyPressed(pendingKey);
                }
                break;
            case 11:
                if (x > this.layoutRect.x && x < this.layoutRect.x + this.layoutRect.width &&
                        y > this.layoutRect.y && y < this.layoutRect.y + this.layoutRect.height) {
                    if (this.lastPointerY > y) this.pendingKey = -2;
                    else if (this.lastPointerY < y) this.pendingKey = -1;
                    lastPointerY = y;
                    canvas.keyPressed(pendingKey);
                }
                break;
            case 12:
                if (x > this.layoutRect.x && x < this.layoutRect.x + this.layoutRect.width && y > this.layoutRect.y &&
                        y < this.layoutRect.y + this.layoutRect.height) {
                    if (this.lastPointerY > y) {
                        this.pendingKey = -2;
                    } else if (this.lastPointerY < y) {
                        this.pendingKey = -1;
                    }
                    lastPointerY = y;
                    canvas.keyPressed(pendingKey);
                }
                break;
            default:
                break;
        }
        // Stored last, so every state, including those without drag handling, keeps the pointer
        // position current for hit tests.
        pointerX = x;
        pointerY = y;
    }

    /**
     * Completes a gesture. Tap states replay pendingKey only when the release lands strictly
     * inside the hit rectangle; drag states release the key sent while dragging. Every pointer
     * field is reset afterwards.
     */
    protected final void handlePointerReleased(final int x, final int y) {
        switch (state) {
            case 0:
                if (x > this.hitX && x < this.hitX + this.hitWidth && y > this.hitY && y < this.hitY + this.hitHeight) {
                    this.canvas.keyPressed(-5);
                }

                // Fixed tap zones on either side of the menu sprite send 52 and 54, the same keys
                // a swipe sends.
                if (x > 32 && x < 51 && y > 155 && y < 184) {
                    this.canvas.keyPressed(52);
                    break;
                }

                if (x > 199 && x < 218 && y > 155 && y < 184) {
                    this.canvas.keyPressed(54);
                }
                break;

            // Drag states send keyReleased for the key the drag pressed and then clear all key
            // flags.
            case 1:
                this.canvas.keyReleased(this.pendingKey);
                GameScreen.clearKeys();
                break;

            case 2:
                this.canvas.keyReleased(this.pendingKey);
                GameScreen.clearKeys();
                break;

            case 3:
                if (x > this.hitX && x < this.hitX + this.hitWidth && y > this.hitY && y < this.hitY + this.hitHeight) {
                    this.canvas.keyPressed(this.pendingKey);
                }
                break;

            case 4:
                this.canvas.keyReleased(this.pendingKey);
                GameScreen.clearKeys();
                break;

            case 6:
                if (x > this.hitX && x < this.hitX + this.hitWidth && y > this.hitY && y < this.hitY + this.hitHeight) {
                    this.canvas.keyPressed(this.pendingKey);
                }
                break;

            case 9: // name entry: tapping the name field opens a text box
                if (x > this.nameFieldX && x < this.nameFieldX + this.fontImage.getWidth() * 6 + 40
                        && y > this.nameFieldY && y < this.nameFieldY + BitmapFont.getFontHeight(3)) {
                    // Opens a TextBox prefilled with playerName, limited to 6 characters with
                    // constraint 0, and makes this object its CommandListener so that
                    // commandAction receives Exit and Submit.
                    this.nameTextBox = new TextBox("Player Name", new StringBuffer().append("").append(this.playerName).toString(), 6, 0);
                    this.exitCommand = new Command("Exit", 2, 0);
                    this.submitCommand = new Command("Submit", 4, 1);
                    this.nameTextBox.addCommand(this.exitCommand);
                    this.nameTextBox.addCommand(this.submitCommand);
                    this.nameTextBox.setCommandListener(this);
                    GameMIDlet.display.setCurrent(this.nameTextBox);
                    break;
                }
                // falls through

            case 13:
                // Reached from state 13 and from a state 9 release outside the name field; in both
                // cases the recorded rectangle decides whether pendingKey is replayed.
                if (x > this.hitX && x < this.hitX + this.hitWidth && y > this.hitY && y < this.hitY + this.hitHeight) {
                    this.canvas.keyPressed(this.pendingKey);
                }
                break;

            case 11:
                this.canvas.keyReleased(this.pendingKey);
                GameScreen.clearKeys();
                break;

            case 12:
                this.canvas.keyReleased(this.pendingKey);
                GameScreen.clearKeys();
                break;

            default:
                break;
        }

        // Resetting to -1 and unlocking here makes each new press start fresh; pendingKey 0 keeps
        // drag states from reusing an old direction.
        this.pendingKey = 0;
        this.pointerX = -1;
        this.pointerY = -1;
        this.pointerLocked = false;
        this.lastPointerX = -1;
        this.lastPointerY = -1;
        this.lastDragX = -1;
    }

    // Input handling per state
    public final void handleInput() {
        // Dispatches on state and reads GameScreen's key flags. Masks 16, 131072 and 1024 act as
        // accept in every state that reads them, and 262144 leaves most screens. Cases ending in
        // break reach the final clearKeys; cases that return do their own clearing or none.
        switch (this.state) {
            case 0:
                // Stepping back wraps from 0 to the last entry, and without saved progress entry 0
                // is skipped. Example: with 7 entries, no progress and the selection at 1, the
                // decrement gives 0, which is replaced by 6.
                if (GameScreen.isKeyPressed(8) || GameScreen.isKeyPressed(512)) {
                    this.menuSprite.setSequence(1, true);
                    if (this.selectedIndexA > 0) {
                        this.selectedIndexA--;
                        if (!GameState.hasProgress &&
                                this.selectedIndexA == 0) {
                            this.selectedIndexA = this.itemCount - 1;
                        }
                        this.selectedIndexB = this.selectedIndexA;
                    } else {
                        this.selectedIndexA = this.itemCount - 1;
                        this.selectedIndexB = this.selectedIndexA;
                    }
                    updateSelection(this.selectedIndexA);
                } else if (GameScreen.isKeyPressed(4) || GameScreen.isKeyPressed(2048)) {
                    this.menuSprite.setSequence(1, true);
                    // Stepping forward wraps past the end to 1 without progress, or to 0 with it.
                    if (this.selectedIndexA < this.itemCount - 1) {
                        this.selectedIndexA++;
                    } else if (!GameState.hasProgress) {
                        this.selectedIndexA = 1;
                    } else {
                        this.selectedIndexA = 0;
                    }
                    this.selectedIndexB = this.selectedIndexA;
                    updateSelection(this.selectedIndexA);
                } else if (GameScreen.isKeyPressed(16) || GameScreen.isKeyPressed(131072) || GameScreen.isKeyPressed(1024)) {
                    // Each main-menu entry opens a screen. setState is called first, because its
                    // setup would otherwise overwrite the layout and soft keys that the branch
                    // then assigns.
                    switch (this.selectedIndexB) {
                        case 0:
                            this.setState(13);
                            break;

                        // Without progress a new game starts: both score tables load, rows and
                        // columns are set to 4 and 8, and the name screen opens. With progress,
                        // state 15 asks for confirmation first.
                        case 1:
                            if (GameState.hasProgress) {
                                this.setState(15);
                            } else {
                                GameState.loadTable(0);
                                GameState.loadTable(1);

                                GameState.rows = 4;
                                GameState.columns = 8;

                                this.selectedIndexB =
                                        this.selectedIndexA = 1;

                                this.playerName = "";

                                this.setState(9);
                            }
                            break;

                        case 2:
                            this.setState(1);

                            this.layoutRect = Layout.optionRect;

                            this.dialog = new ScrollText(
                                    this.strings.getString(31),
                                    (byte) 8,
                                    this.layoutRect.x,
                                    this.layoutRect.y,
                                    this.layoutRect.width,
                                    this.layoutRect.height);

                            this.titleText = this.strings.getString(10);
                            this.softKeyRightText = this.strings.getString(22);
                            this.softKeyLeftText = "";
                            this.softKeyRightType = 2;
                            this.softKeyLeftType = 0;
                            break;

                        case 3:
                            this.setState(2);
                            this.layoutRect = Layout.scoreRect;
                            this.softKeyLeftText = "";
                            this.softKeyRightText = this.strings.getString(22);
                            this.softKeyLeftType = -1;
                            this.softKeyRightType = 2;
                            break;

                        case 4:
                            this.setState(3);
                            this.menuType = 1000;
                            this.layoutRect = Layout.menuRect;
                            this.computeVisibleRange(
                                    this.optionsMenuLabels,
                                    this.layoutRect);
                            this.selectedIndex = 0;
                            this.itemCount = this.optionsMenuLabels.length;
                            this.softKeyLeftText = this.strings.getString(21);
                            this.softKeyRightText = this.strings.getString(22);
                            this.softKeyLeftType = 0;
                            this.softKeyRightType = 2;
                            this.titleText = this.strings.getString(12);
                            break;

                        case 5:
                            this.setState(4);
                            this.layoutRect = Layout.optionRect;
                            final String string = this.strings.getString(0);
                            // getAppProperty reads the MIDlet-Version attribute; a null result
                            // would be appended by StringBuffer as the text null.
                            final String appProperty = GameMIDlet.instance.getAppProperty("MIDlet-Version");
                            final String string2 = new StringBuffer().append(string).append(" |v").append(appProperty).toString();
                            final String s = new StringBuffer().append(string2).append(this.strings.getString(32)).toString();
                            this.dialog = new ScrollText(s, (byte) 8,
                                    this.layoutRect.x, this.layoutRect.y, this.layoutRect.width, this.layoutRect.height);
                            this.dialog.altFontId = 0;
                            this.titleText = this.strings.getString(14);
                            this.softKeyRightText = this.strings.getString(22);
                            this.softKeyLeftText = "";
                            this.softKeyLeftType = -1;
                            this.softKeyRightType = 2;
                            break;

                        // State 5 shows a centred two-key dialog; accepting it leads to state 11,
                        // whose accept quits the MIDlet.
                        case 6:
                            this.setState(5);
                            this.dialog = new ScrollText(
                                    this.strings.getString(38),
                                    (byte) 5,
                                    240);
                            this.dialog.setPosition(
                                    (240 - this.dialog.width) / 2,
                                    (320 - this.dialog.height) / 2);
                            this.softKeyLeftText = this.strings.getString(23);
                            this.softKeyRightText = this.strings.getString(24);
                            this.softKeyLeftType = 0;
                            this.softKeyRightType = 1;
                            break;
                        case 13: {
                            setState(12);
                            MenuScreen.this.layoutRect = Layout.pauseRect;
                            MenuScreen.this.dialog = new ScrollText(
                                    MenuScreen.this.strings.getString(61),
                                    (byte) 8,
                                    MenuScreen.this.layoutRect.x,
                                    MenuScreen.this.layoutRect.y,
                                    MenuScreen.this.layoutRect.width,
                                    MenuScreen.this.layoutRect.height);
                            MenuScreen.this.dialog.alignMode = 0;
                            MenuScreen.this.titleText = MenuScreen.this.strings.getString(62);
                            MenuScreen.this.softKeyRightText = MenuScreen.this.strings.getString(22);
                            MenuScreen.this.softKeyLeftText = "";
                            MenuScreen.this.softKeyRightType = -1;
                            MenuScreen.this.softKeyLeftType = 0;
                            break;
                        }
                        default:
                            break;
                    }
                }
                GameScreen.clearKeys();
                break;

            // Dialog states 1 and 4 let ScrollText read the direction keys, and 262144 returns to
            // state 0 and frees the dialog images. Both return before the final clearKeys.
            case 1:
                if (this.dialog != null) {
                    this.dialog.updateDirection();
                }
                if (GameScreen.isKeyPressed(262144)) {
                    this.setState(0);
                    this.dialog.releaseImages();
                    GameScreen.clearKeyPressed(262144);
                }
                if (GameScreen.isKeyPressed(2) || GameScreen.isKeyPressed(1)) {
                    GameScreen.clearKeys();
                }
                return;

            // In state 2 the accept masks and 262144 both return to state 0 when their soft key is
            // shown; masks 8 and 512, or 4 and 2048, switch between the two tables with
            // wrap-around.
            case 2:
                if (this.softKeyLeftType != -1 &&
                        (GameScreen.isKeyPressed(131072) ||
                                GameScreen.isKeyPressed(16) ||
                                GameScreen.isKeyPressed(1024))) {
                    this.setState(0);
                }

                if (this.softKeyRightType != -1 &&
                        GameScreen.isKeyPressed(262144)) {
                    this.setState(0);
                }

                if (GameScreen.isKeyPressed(8) ||
                        GameScreen.isKeyPressed(512)) {
                    if (this.selectedIndex > 0) {
                        this.selectedIndex--;
                        this.updateSelection(this.selectedIndex);
                    } else {
                        this.selectedIndex =
                                this.itemCount - 1;
                        this.updateSelection(this.selectedIndex);
                    }
                } else if (GameScreen.isKeyPressed(4) ||
                        GameScreen.isKeyPressed(2048)) {
                    if (this.selectedIndex < this.itemCount - 1) {
                        this.selectedIndex++;
                        this.updateSelection(this.selectedIndex);
                    } else {
                        this.selectedIndex = 0;
                        this.updateSelection(this.selectedIndex);
                    }
                }
                GameScreen.clearKeys();
                return;

            // Options list: masks 1 and 128 move up and 2 and 8192 move down, both wrapping, and
            // the accept masks act on the selected entry.
            case 3:
                if (GameScreen.isKeyPressed(262144)) {
                    this.setState(0);
                } else if (this.menuType == 1000) {
                    if (GameScreen.isKeyPressed(1) ||
                            GameScreen.isKeyPressed(128)) {
                        if (this.selectedIndex > 0) {
                            this.selectedIndex--;
                            this.updateSelection(this.selectedIndex);
                        } else {
                            this.selectedIndex = this.itemCount - 1;
                            this.updateSelection(this.selectedIndex);
                        }
                    } else if (GameScreen.isKeyPressed(2) ||
                            GameScreen.isKeyPressed(8192)) {
                        if (this.selectedIndex < this.itemCount - 1) {
                            this.selectedIndex++;
                            this.updateSelection(this.selectedIndex);
                        } else {
                            this.selectedIndex = 0;
                            this.updateSelection(this.selectedIndex);
                        }
                    } else if (GameScreen.isKeyPressed(16) ||
                            GameScreen.isKeyPressed(131072) ||
                            GameScreen.isKeyPressed(1024)) {
                        switch (this.selectedIndex) {
                            case 0:
                                // Sound toggles are debounced: an accept within 200 ms of the last
                                // accepted toggle does nothing. Turning music on also stops any
                                // sound effect and plays effect 4 once.
                                this.inputElapsed = System.currentTimeMillis() - this.lastInputTime;
                                if (this.inputElapsed > 200L) {
                                    if (GameScreen.musicOn) {
                                        GameScreen.musicOn = false;
                                        MenuScreen.soundLabel = this.strings.getString(41);
                                        this.optionsMenuLabels[0] = MenuScreen.soundLabel;
                                        this.lastInputTime = System.currentTimeMillis();
                                    } else {
                                        GameScreen.musicOn = true;
                                        MenuScreen.soundLabel = this.strings.getString(40);
                                        this.optionsMenuLabels[0] = MenuScreen.soundLabel;
                                        SoundManager.stopSfx();
                                        SoundManager.playSfx((byte) 4, 1);
                                        this.lastInputTime = System.currentTimeMillis();
                                    }
                                }
                                break;

                            case 1:
                                // Vibration toggles without a debounce and vibrates for 100 when
                                // switched on.
                                if (GameScreen.vibrationOn) {
                                    GameScreen.vibrationOn = false;
                                    MenuScreen.vibrationLabel = this.strings.getString(43);
                                    this.optionsMenuLabels[1] = MenuScreen.vibrationLabel;
                                } else {
                                    GameScreen.vibrationOn = true;
                                    MenuScreen.vibrationLabel = this.strings.getString(42);
                                    this.optionsMenuLabels[1] = MenuScreen.vibrationLabel;
                                    MathUtil.vibrate(100);
                                }
                                break;

                            // The third entry opens a confirmation in state 7, whose accept resets
                            // and saves the scores.
                            case 2:
                                this.dialog = new ScrollText(
                                        this.strings.getString(39),
                                        (byte) 5,
                                        0,
                                        30,
                                        240,
                                        80);
                                this.dialog.setPosition(
                                        (240 - this.dialog.width) / 2,
                                        (320 - this.dialog.height) / 2);
                                this.softKeyLeftText =
                                        this.strings.getString(23);
                                this.softKeyRightText =
                                        this.strings.getString(24);
                                this.softKeyLeftType = 0;
                                this.softKeyRightType = 1;
                                this.setState(7);
                                break;
                            default:
                                break;
                        }
                    }
                }
                GameScreen.clearKeys();
                break;

            case 4:
                if (this.dialog != null) {
                    this.dialog.updateDirection();
                }
                if (GameScreen.isKeyPressed(262144)) {
                    this.setState(0);
                    this.dialog.releaseImages();
                }
                return;

            // Accepting loads a background and builds the state 11 text from strings 51 and 52
            // around the MIDlet version before switching.
            case 5:
                if (GameScreen.isKeyPressed(131072) ||
                        GameScreen.isKeyPressed(16) ||
                        GameScreen.isKeyPressed(1024)) {
                    final MenuScreen creditsMenu = this;
                    this.creditsImage = ImageBank.getImage(ImageBank.backgroundMenuSlot, 1);

                    final String creditsText1 = creditsMenu.strings.getString(51);
                    final String creditsText2 = new StringBuffer().append(creditsText1).append("|v").toString();
                    final String creditsText3 = new StringBuffer().append(creditsText2).append(GameMIDlet.instance.getAppProperty("MIDlet-Version")).toString();
                    final String creditsText4 = new StringBuffer().append(creditsText3).append(creditsMenu.strings.getString(52)).toString();
                    creditsMenu.dialog = new ScrollText(creditsText4, (byte) 5, 0, 30, 240, 280);
                    creditsMenu.softKeyLeftText = creditsMenu.strings.getString(47);
                    creditsMenu.softKeyRightText = "";
                    creditsMenu.softKeyLeftType = 0;
                    creditsMenu.softKeyRightType = -1;
                    setState(11);
                }
                if (GameScreen.isKeyPressed(262144)) {
                    this.setState(0);
                }
                GameScreen.clearKeys();
                return;

            // Pause list in state 6: while 262144 is held, nothing happens except the clearKeys at
            // the end.
            case 6:
                if (!GameScreen.isKeyPressed(262144) && this.menuType == 1000) {
                    if (GameScreen.isKeyPressed(1) ||
                            GameScreen.isKeyPressed(128)) {
                        if (this.selectedIndex > 0) {
                            this.selectedIndex--;
                            this.updateSelection(this.selectedIndex);
                        } else {
                            this.selectedIndex = this.itemCount - 1;
                            this.updateSelection(this.selectedIndex);
                        }
                    } else if (GameScreen.isKeyPressed(2) ||
                            GameScreen.isKeyPressed(8192)) {
                        if (this.selectedIndex < this.itemCount - 1) {
                            this.selectedIndex++;
                            this.updateSelection(this.selectedIndex);
                        } else {
                            this.selectedIndex = 0;
                            this.updateSelection(this.selectedIndex);
                        }
                    } else if (GameScreen.isKeyPressed(16) ||
                            GameScreen.isKeyPressed(131072) ||
                            GameScreen.isKeyPressed(1024)) {
                        switch (this.selectedIndex) {
                            case 0:
                                // The first entry hands control back to the game through the
                                // canvas.
                                this.canvas.pauseMenu();
                                this.canvas.resumeGame();
                                break;

                            case 1:
                                // The same debounced toggle as in the options list, but writing
                                // pause-list slot 1.
                                this.inputElapsed = System.currentTimeMillis() - this.lastInputTime;
                                if (this.inputElapsed > 200L) {
                                    if (GameScreen.musicOn) {
                                        GameScreen.musicOn = false;
                                        MenuScreen.soundLabel = this.strings.getString(41);
                                        this.pauseMenuLabels[1] = MenuScreen.soundLabel;
                                    } else {
                                        GameScreen.musicOn = true;
                                        MenuScreen.soundLabel = this.strings.getString(40);
                                        this.pauseMenuLabels[1] = MenuScreen.soundLabel;
                                        SoundManager.stopSfx();
                                        SoundManager.playSfx((byte) 4, 1);
                                    }
                                    this.lastInputTime = System.currentTimeMillis();
                                }
                                break;

                            case 2:
                                if (GameScreen.vibrationOn) {
                                    GameScreen.vibrationOn = false;
                                    MenuScreen.vibrationLabel = this.strings.getString(43);
                                    this.pauseMenuLabels[2] = MenuScreen.vibrationLabel;
                                } else {
                                    GameScreen.vibrationOn = true;
                                    MenuScreen.vibrationLabel = this.strings.getString(42);
                                    this.pauseMenuLabels[2] = MenuScreen.vibrationLabel;
                                    MathUtil.vibrate(100);
                                }
                                break;

                            case 3:
                                this.dialog = new ScrollText(
                                        this.strings.getString(49),
                                        (byte) 5,
                                        240);
                                this.dialog.setPosition(
                                        (240 - this.dialog.width) / 2,
                                        (320 - this.dialog.height) / 2);
                                this.softKeyLeftText =
                                        this.strings.getString(23);
                                this.softKeyRightText =
                                        this.strings.getString(24);
                                this.softKeyLeftType = 0;
                                this.softKeyRightType = 1;
                                // Before the state 8 confirmation, the main-menu selection is
                                // reset to 0 with progress or 1 without, the first selectable
                                // entry in each case.
                                if (GameState.hasProgress) {
                                    this.selectedIndexB =
                                            this.selectedIndexA = 0;
                                } else {
                                    this.selectedIndexB =
                                            this.selectedIndexA = 1;
                                }
                                this.setState(8);
                                break;
                            default:
                                break;
                        }
                    }
                }
                GameScreen.clearKeys();
                return;

            case 7:
                if (GameScreen.isKeyPressed(131072) ||
                        GameScreen.isKeyPressed(16) ||
                        GameScreen.isKeyPressed(1024)) {
                    // Scores are reset and saved, then state 2 shows the tables.
                    GameState.resetScores();
                    GameState.saveScores();
                    this.setState(2);
                }

                if (GameScreen.isKeyPressed(262144)) {
                    // setState resets the softkey types, so the options menu's types are put back
                    // afterwards.
                    this.setState(3);
                    this.softKeyLeftType = 0;
                    this.softKeyRightType = 2;
                }
                GameScreen.clearKeys();
                return;

            case 8:
                if (GameScreen.isKeyPressed(131072) ||
                        GameScreen.isKeyPressed(16) ||
                        GameScreen.isKeyPressed(1024)) {
                    // Accepting leaves the game: the option labels are synced from the static
                    // strings, the menu state is set, and then the canvas ends the game and
                    // resumes the menu.
                    this.optionsMenuLabels[0] = MenuScreen.soundLabel;
                    this.optionsMenuLabels[1] = MenuScreen.vibrationLabel;
                    this.setState(0);
                    this.canvas.endGame();
                    this.canvas.resumeMenu();
                    GameScreen.clearKeyPressed(131072);
                    GameScreen.clearKeyPressed(16);
                    GameScreen.clearKeyPressed(1024);
                }
                // 262144 goes back to the pause list, which setState(6) rebuilds with the current
                // labels.
                if (GameScreen.isKeyPressed(262144)) {
                    this.setState(6);
                }
                GameScreen.clearKeys();
                return;

            case 9:
                this.updateNameEntry();
                break;

            case 10: {
                if (GameScreen.isKeyPressed(131072) ||
                        GameScreen.isKeyPressed(16) ||
                        GameScreen.isKeyPressed(1024)) {
                    this.setState(0);
                }
                GameScreen.clearKeys();
                return;
            }
            // Accept frees the dialog images and calls GameMIDlet.instance.quit; no key flags are
            // cleared in this state.
            case 11: {
                if (this.dialog != null) {
                    this.dialog.updateDirection();
                }
                if (GameScreen.isKeyPressed(131072) ||
                        GameScreen.isKeyPressed(16) ||
                        GameScreen.isKeyPressed(1024)) {
                    this.dialog.releaseImages();
                    GameMIDlet.instance.quit();
                    return;
                }
                return;
            }
            // Accept ends the pause menu through the canvas and starts the game with the
            // difficulty chosen in state 13. Direction keys are cleared after ScrollText has read
            // them.
            case 12: {
                if (this.dialog != null) {
                    this.dialog.updateDirection();
                }
                if (GameScreen.isKeyPressed(131072) ||
                        GameScreen.isKeyPressed(16) ||
                        GameScreen.isKeyPressed(1024)) {
                    this.dialog.releaseImages();
                    this.canvas.pauseMenu();
                    this.canvas.startGame();
                }

                if (GameScreen.isKeyPressed(2) ||
                        GameScreen.isKeyPressed(1)) {
                    GameScreen.clearKeys();
                    return;
                }
                return;
            }
            // Difficulty screen: navigation clears only the keys it used. Entry 1 is accepted only
            // when unlockState is 1; accepting a locked entry leaves the difficulty unchanged and
            // stays on this screen.
            case 13: {
                if (GameScreen.isKeyPressed(262144)) {
                    this.setState(0);
                    return;
                }

                if (this.menuType == 1000) {
                    if (GameScreen.isKeyPressed(1) ||
                            GameScreen.isKeyPressed(128)) {
                        if (this.selectedIndex > 0) {
                            this.selectedIndex--;
                            this.updateSelection(this.selectedIndex);
                        } else {
                            this.selectedIndex =
                                    this.itemCount - 1;
                            this.updateSelection(this.selectedIndex);
                        }
                        GameScreen.clearKeyPressed(1);
                        GameScreen.clearKeyPressed(128);
                    } else if (GameScreen.isKeyPressed(2) ||
                            GameScreen.isKeyPressed(8192)) {
                        if (this.selectedIndex < this.itemCount - 1) {
                            this.selectedIndex++;
                            this.updateSelection(this.selectedIndex);
                        } else {
                            this.selectedIndex = 0;
                            this.updateSelection(this.selectedIndex);
                        }
                        GameScreen.clearKeyPressed(2);
                        GameScreen.clearKeyPressed(8192);
                    } else if (GameScreen.isKeyPressed(131072) ||
                            GameScreen.isKeyPressed(16) ||
                            GameScreen.isKeyPressed(1024)) {
                        if (GameState.unlockState == 1 && this.selectedIndex == 1) {
                            GameState.difficulty = 1;
                            MenuScreen.this.setState(12);
                        } else if (this.selectedIndex == 0) {
                            GameState.difficulty = 0;
                            MenuScreen.this.setState(12);
                        }
                        GameState.setDifficulty(GameState.difficulty);
                    }

                    GameScreen.clearKeyPressed(131072);
                    GameScreen.clearKeyPressed(16);
                    GameScreen.clearKeyPressed(1024);
                }
                return;
            }
            // Confirmation before a new game: accepting repeats the main-menu new-game setup and
            // opens name entry.
            case 15: {
                if (GameScreen.isKeyPressed(131072) ||
                        GameScreen.isKeyPressed(16) ||
                        GameScreen.isKeyPressed(1024)) {
                    GameState.loadTable(0);
                    GameState.loadTable(1);

                    GameState.rows = 4;
                    GameState.columns = 8;

                    this.selectedIndexB =
                            this.selectedIndexA = 1;

                    this.setState(9);

                    System.gc();
                }

                if (GameScreen.isKeyPressed(262144)) {
                    this.setState(0);
                }
                break;
            }
            default:
                return;
        }
        // Reached only by cases 0, 3, 9 and 15, which end in break; it drops every key flag read
        // this frame.
        GameScreen.clearKeys();
    }
}
