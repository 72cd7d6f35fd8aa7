/*
 * Runs the game's screen state machine on a fixed 240x320 off-screen buffer. The states are 0 for
 * the sound prompt, 1 for the timed logo animation, 2 for the title splash, 3 for the MenuScreen
 * object, 4 for the PlayerProfile object and 5 for a centred loading message. A private thread
 * started in showNotify loops through the work for each frame: it reads input for the current
 * state, updates that state, repaints and then sleeps. Key and pointer callbacks arrive on the
 * platform's event thread and write static bitmasks, which the loop and the sub-screens read
 * through isKeyPressed and isKeyHeld. The sub-screens call the public transition methods to hand
 * input, updates and painting between states 3 and 4.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen extends Canvas implements GameFlow, Runnable {

    /**
     * The frame timing fields work as a set: frameStartTime marks the start of an iteration,
     * lastFrameTime marks the end of the previous one, and frameElapsed is the gap between them
     * that is passed to every update.
     */
    private long frameStartTime;
    private long frameSleepTime;
    private long lastFrameTime;
    private long frameElapsed;
    /**
     * The 3000 ms logo timeout in state 1 is measured from this value, which is set when the
     * prompt is answered.
     */
    private long stateStartTime = 0L;
    /**
     * The loop runs only while this equals the running thread, so hideNotify ends it by setting
     * this to null, and the current iteration still finishes.
     */
    private Thread gameThread;
    private boolean paused;
    public static boolean hasPointerEvents;
    private Graphics bufferGraphics;
    private Image bufferImage;
    /**
     * keysDown is overwritten on each press, so it holds only the latest key. keysHeld ORs in
     * every press until its release clears it. keysReleased keeps the latest release.
     */
    private static int keysDown;
    private static int keysHeld;
    private static int keysReleased;
    private ScrollText scrollText;
    private String leftLabel;
    private String rightLabel;
    /**
     * The value selects the branch in run and paint, and the range 0 to 5 is described at the top
     * of the file.
     */
    public int state = 0;
    private String loadingText = "";
    private String copyrightText;
    private StringTable strings;
    private Image loadingAnimImage;
    private Image titleSplashImage;
    private Image leftSoftImage;
    private Image rightSoftImage;
    /**
     * The sound prompt sets this, and it gates every SoundManager call made in this class.
     */
    public static boolean musicOn;
    public static boolean vibrationOn;
    private MenuScreen menuScreen;
    private PlayerProfile game;

    public GameScreen() {
        setFullScreenMode(true);
        strings = StringTable.getInstance();
        strings.load();
        FixedPoint.getGuard(16);
        hasPointerEvents = hasPointerEvents();
        copyrightText = strings.getString(1);
        paused = false;
        // The buffer size does not depend on the real screen, and every layout constant in paint
        // assumes 240x320.
        bufferImage = Image.createImage(240, 320);
        bufferGraphics = bufferImage.getGraphics();
        BitmapFont.load();
        scrollText = new ScrollText(strings.getString(37), (byte) 5, 240);
        // The text block is centred on the buffer; for example, a width of 200 gives x = (240 -
        // 200) / 2 = 20.
        scrollText.setPosition((240 - scrollText.width) / 2, (320 - scrollText.height) / 2);
        leftLabel = strings.getString(23); // yes
        rightLabel = strings.getString(24); // no
        // getImage returns null when a load fails, and paint then draws leftLabel and rightLabel
        // as text in place of these images.
        leftSoftImage = ImageBank.getImage(ImageBank.yesButtonIndex, 1);
        rightSoftImage = ImageBank.getImage(ImageBank.noButtonIndex, 1);
        loadingText = strings.getString(54); // loading text
        initialized = false;
    }
    private static boolean initialized = false;
    private Animation splashAnimation;
    private int frameRows;
    private int frameCols;
    /**
     * animFrame picks the logo frame and stops at 5. animTick and animRemainder carry leftover
     * milliseconds between 200 ms steps.
     */
    private int animFrame = 0;
    private int animTick;
    private int animRemainder;
    private long blinkAccumulator;
    private boolean blinkOn;
    private String loadingLabel = "LOADING...";

    public final void run() {
        Thread currentThread = Thread.currentThread();
        while (currentThread == gameThread) {
            try {
                frameStartTime = System.currentTimeMillis();
                frameElapsed = System.currentTimeMillis() - lastFrameTime;
                // An iteration whose gap is 150 ms or more skips both input and update, so a stall
                // does not cause one large jump. lastFrameTime is still reset, so the next frame
                // is measured normally.
                if (frameElapsed < 150L) {
                    switch (state) {
                        case 0:
                            if (isKeyPressed(131072) || isKeyPressed(16) || isKeyPressed(1024)) {
                                // The left soft key (131072), fire (16) or the 5 key (1024) turns
                                // music on. The right soft key (262144) in the next branch turns
                                // it off. Both paths go to the logo state and free the prompt
                                // text.
                                musicOn = true;
                                loadingAnimImage = ImageBank.getImage(ImageBank.companyLogoIndex, 0);
                                state = 1;
                                stateStartTime = System.currentTimeMillis();
                                scrollText.releaseImages();
                                scrollText = null;
                            } else if (isKeyPressed(262144)) {
                                musicOn = false;
                                loadingAnimImage = ImageBank.getImage(ImageBank.companyLogoIndex, 0);
                                state = 1;
                                stateStartTime = System.currentTimeMillis();
                                scrollText.releaseImages();
                                scrollText = null;
                            }
                            // In states 0, 1, 2 and 5 the keys are cleared every frame, so one
                            // press is acted on at most once; states 3 and 4 leave the clearing to
                            // their sub-screen.
                            clearKeys();
                            break;

                        case 1:
                            clearKeys();
                            break;

                        case 2:
                            // any key leaves the title splash
                            if(isKeyPressed(Integer.MIN_VALUE))
                            {
                                // Every splash resource and every cached bank image is dropped
                                // before startMenu builds the next screen, which sets state 3
                                // again.
                                state = 3;
                                if (musicOn){
                                    SoundManager.stopMusic();
                                    SoundManager.releaseMusic((byte) 0);
                                }
                                loadingAnimImage = null;
                                titleSplashImage = null;
                                leftSoftImage = null;
                                rightSoftImage = null;
                                splashAnimation.releaseImages();
                                splashAnimation = null;
                                if (scrollText != null) scrollText.releaseImages();
                                ImageBank.releaseAllImages();
                                
                                startMenu();
                            }
                            clearKeys();
                            break;

                        case 3:
                            menuScreen.handleInput();
                            break;

                        case 4:
                            game.handleInput();
                            break;

                        case 5:
                            clearKeys();
                    }
                    switch (state) {
                        case 1:
                            animTick = (int) (frameElapsed + animRemainder) / 200;
                            animRemainder = (int) (frameElapsed + animRemainder - animTick * 200);
                            if (animTick > 0) {
                                if (animFrame < 5) {
                                    animFrame++;
                                }
                            }
                            
                            if (System.currentTimeMillis() - stateStartTime > 3000L) {
                                loadingAnimImage = null;
                                leftSoftImage = null;
                                rightSoftImage = null;
                                titleSplashImage = null;
                                ImageBank.releaseAllImages();
                                //State for setting title image
                                titleSplashImage = ImageBank.getImage(ImageBank.titleSplashIndex, 0);
                                // The splash strip comes from splash slot 2 and is cut into 18
                                // equal columns that all have the full strip height.
                                Image splashSpriteImage = ImageBank.getImage(2, 0);
                                int spriteFrameWidth = splashSpriteImage.getWidth() / 18;
                                int spriteFrameHeight = splashSpriteImage.getHeight();
                                FrameSet splashSpriteFrameSet = new FrameSet(1);
                                splashSpriteFrameSet.addSequence(splashSpriteImage,
                                        new int[]{200, 200, 200, 200, 200, 200, 200, 200, 200, 200, 200, 200, 200,
                                            200, 200, 200, 200, 200, 200},
                                        new int[]{spriteFrameWidth, spriteFrameWidth, spriteFrameWidth, spriteFrameWidth,
                                            spriteFrameWidth, spriteFrameWidth, spriteFrameWidth, spriteFrameWidth,
                                            spriteFrameWidth, spriteFrameWidth, spriteFrameWidth, spriteFrameWidth,
                                            spriteFrameWidth, spriteFrameWidth, spriteFrameWidth, spriteFrameWidth,
                                            spriteFrameWidth, spriteFrameWidth, spriteFrameWidth},
                                        new int[]{spriteFrameHeight, spriteFrameHeight, spriteFrameHeight, spriteFrameHeight,
                                            spriteFrameHeight, spriteFrameHeight, spriteFrameHeight, spriteFrameHeight,
                                            spriteFrameHeight, spriteFrameHeight, spriteFrameHeight, spriteFrameHeight,
                                            spriteFrameHeight, spriteFrameHeight, spriteFrameHeight, spriteFrameHeight,
                                            spriteFrameHeight, spriteFrameHeight, spriteFrameHeight},
                                        new int[]{17});
                                // This sequence lists columns 0 to 17 and is started first by
                                // setSequence(1, true). Case 2 switches to sequence 0, which lists
                                // only column 17, once this one has looped.
                                splashSpriteFrameSet.addSequence(splashSpriteImage,
                                        new int[]{50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50,
                                            50, 50},
                                        new int[]{spriteFrameWidth, spriteFrameWidth, spriteFrameWidth, spriteFrameWidth,
                                            spriteFrameWidth, spriteFrameWidth, spriteFrameWidth, spriteFrameWidth,
                                            spriteFrameWidth, spriteFrameWidth, spriteFrameWidth, spriteFrameWidth,
                                            spriteFrameWidth, spriteFrameWidth, spriteFrameWidth, spriteFrameWidth,
                                            spriteFrameWidth, spriteFrameWidth, spriteFrameWidth},
                                        new int[]{spriteFrameHeight, spriteFrameHeight, spriteFrameHeight, spriteFrameHeight,
                                            spriteFrameHeight, spriteFrameHeight, spriteFrameHeight, spriteFrameHeight,
                                            spriteFrameHeight, spriteFrameHeight, spriteFrameHeight, spriteFrameHeight,
                                            spriteFrameHeight, spriteFrameHeight, spriteFrameHeight, spriteFrameHeight,
                                            spriteFrameHeight, spriteFrameHeight, spriteFrameHeight},
                                        new int[]{0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17});
                                splashAnimation = new Animation(splashSpriteFrameSet, 0, 0);
                                splashAnimation.setSequence(1, true);
                                // The garbage collection is requested only after the logo and the
                                // bank caches have been released, which frees their memory before
                                // the splash runs.
                                System.gc();
                                state = 2;
                                if (musicOn) SoundManager.preloadMusic((byte) 0);
                            }
                            break;

                        case 2:
                            long elapsed = frameElapsed;
                            splashAnimation.advanceFrame();
                            if (splashAnimation.getLoopCount() > 0) {
                                splashAnimation.setSequence(0, false);
                            }
                            // For example, 100 ms elapsed with an accumulator of 250 gives 1 tick,
                            // and the accumulator becomes 250 + 100 - 300 = 50. Any positive tick
                            // count flips blinkOn exactly once.
                            long blinkTicks = (elapsed + blinkAccumulator) / 300L;
                            blinkAccumulator += elapsed - blinkTicks * 300L;
                            if (blinkTicks > 0L) {
                                if (blinkOn){
                                    blinkOn = false;
                                }
                                else{
                                    blinkOn = true;
                                }
                            }
                            // Track 0 is started again whenever it is not playing, so the splash
                            // music keeps running after interruptions.
                            if (musicOn){
                                if (!SoundManager.isMusicPlaying()){
                                    SoundManager.playMusic((byte) 0, -1);
                                }
                            }
                            break;

                        case 3:
                            menuScreen.update(frameElapsed);
                            break;

                        case 4:
                            game.update(frameElapsed);
                    }
                    
                }
                repaint();
                lastFrameTime = System.currentTimeMillis();
                frameSleepTime = System.currentTimeMillis() - frameStartTime;
                // An iteration shorter than 10 ms sleeps the rest of the 10 ms, which leaves time
                // for the event thread and for painting.
                if (frameSleepTime < 10L) {
                    Thread.sleep(10L - frameSleepTime);
                }
            } catch (Exception exception) {
                // An exception is printed and the loop continues with the next frame, so a failing
                // update does not stop the thread.
                exception.printStackTrace();
            }
        }
    }

    public final void paint(Graphics g) {
        try {
            if (state != 5) {
                Graphics bufferG = bufferGraphics;
                // The clip is reset on every paint because state 1 narrows it to the logo window.
                bufferG.setClip(0, 0, 240, 320);
                switch (state) {
                    case 0:
                        bufferG.setColor(0);
                        bufferG.fillRect(0, 0, 240, 320);
                        scrollText.paint(bufferG);
                        if (leftSoftImage == null) {
                            // The soft-key labels sit 2 px inside the bottom corners. The right
                            // label is aligned by its width: x = 240 - width - 2.
                            BitmapFont.drawString(bufferG, leftLabel, 2, 320 - BitmapFont.getFontHeight(4) - 2, 4);
                        } else {
                            bufferG.drawImage(leftSoftImage, 2, 320 - leftSoftImage.getHeight() - 2, 0);
                        }
                        if (rightSoftImage == null) {
                            BitmapFont.drawString(bufferG, rightLabel, 240 - BitmapFont.getStringWidth(rightLabel, (byte) 4) - 2, 320 - BitmapFont.getFontHeight(4) - 2, 4);
                        } else {
                            bufferG.drawImage(rightSoftImage, 240 - rightSoftImage.getWidth() - 2, 320 - rightSoftImage.getHeight() - 2, 0);
                        }
                        break;
                    case 1:
                        // Animated loading screen on a white background
                        bufferG.setColor(0xFFFFFF);
                        bufferG.fillRect(0, 0, 240, 320);

                        int frameWidth = 209;
                        int frameHeight = 94;
                        // The logo sheet is a grid of 209x94 frames seen through a clip window at
                        // (16, 113). For example, a sheet 418x282 gives 2 columns and 3 rows, so
                        // frame 3 is column 1 and row 1, drawn at (16 - 209, 113 - 94) = (-193,
                        // 19).
                        frameRows = (loadingAnimImage.getHeight() / frameHeight);
                        frameCols = (loadingAnimImage.getWidth() / frameWidth);

                        int originX = 16;
                        int originY = 113;

                        bufferG.setClip(originX, originY, frameWidth, frameHeight);
                        int drawX = originX - ((animFrame % frameCols) * frameWidth);
                        int drawY = originY - ((animFrame / frameCols % frameRows) * frameHeight);

                        bufferG.drawImage(loadingAnimImage, drawX, drawY, 0);
                        bufferG.setClip(0, 0, 240, 320);
                        break;
                    case 2:
                        // If the title image failed to load, a green fill and a text caption are
                        // drawn in its place.
                        if (titleSplashImage != null) {
                            bufferG.drawImage(titleSplashImage, 0, 320 - titleSplashImage.getHeight(), 0);
                        } else {
                            bufferG.setColor(0x0D620D);
                            bufferG.fillRect(0, 0, 240, 320);
                            BitmapFont.drawString(bufferG, "TITLE SPLASH", 240/2 - BitmapFont.getStringWidth("TITLE SPLASH", (byte) 3)/2, 160, 3);
                        }
                        splashAnimation.draw(bufferG, 0, 0);
                        if (blinkOn) BitmapFont.drawString(bufferG, copyrightText, 240/2 - BitmapFont.getStringWidth(copyrightText, (byte) 6)/2, 290, 6);
                        break;
                    case 3:
                        menuScreen.render(bufferG);
                        break;
                    case 4:
                        game.paint(bufferG);
                        break;
                }
                g.drawImage(bufferImage, 0, 0, 0);
            } else {
                // State 5 is centred on the real canvas size rather than on 240x320, and no
                // sub-screen is painted.
                bufferGraphics.setColor(0x000000);
                bufferGraphics.fillRect(0, 0, getWidth(), getHeight());
                BitmapFont.drawString(bufferGraphics, loadingText,
                        (getWidth() - BitmapFont.getStringWidth(loadingText, (byte) 5)) / 2,
                        (getHeight() - BitmapFont.getFontHeight(5)) / 2, 5);
                g.drawImage(bufferImage, 0, 0, 0);
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        g.setColor(0xFF0000);
    }

    /**
     * A new MenuScreen is created on every call, and state 3 is set before initialize runs.
     */
    private void startMenu() {
        try {
            state = 3;
            menuScreen = new MenuScreen(this);
            menuScreen.loadResources();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Resources are released but the object is kept, so resumeMenu can reload its images
     * later. The state is not changed here.
     */
    public final void pauseMenu() {
        try {
            if (menuScreen != null){
                menuScreen.releaseResources();
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        System.gc();
    }

    public final void resumeMenu() {
        try {
            if (menuScreen != null) {
                menuScreen.loadImages();
            }
            state = 3;
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * State 4 is set before the PlayerProfile is built, and any exception during setup is dropped
     * without being printed.
     */
    public final void startGame() {
        try {
            state = 4;
            game = new PlayerProfile(this);
            game.initialize();
        } catch (Exception exception) {
        }
    }

    /**
     * The method works when game is null, and it always drops the reference afterwards, even
     * if destroy fails.
     */
    public final void endGame() {
        if (game != null) {
            try {
                game.destroy();
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
        game = null;
        System.gc();
    }

    /**
     * The game is paused and its images are freed, but it is kept so resumeGame can reload
     * it and resume. The switch to state 3 happens only when a menuScreen exists.
     */
    public final void returnToMenu() {
        try {
            if (game != null) {
                game.pause();
                game.releaseImages();
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        if (menuScreen != null) {
            menuScreen.setState(6);
            state = 3;
        }
        if (musicOn) SoundManager.stopSfx();
        System.gc();
    }

    public final void resumeGame() {
        try {
            state = 4;
            if (game != null) {
                game.loadResources();
                game.resume();
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * This hands control back from state 4 to 3: menuScreen moves to its state 2 with the chosen
     * level, the menu object is destroyed and the play images are reloaded. hasProgress picks 0
     * for both indices, and 1 otherwise.
     */
    public final void startNewGame() {
        clearKeys();
        menuScreen.setState(2);
        menuScreen.selectedIndex = GameState.gameMode;
        state = 3;
        if (menuScreen != null) {
            if (GameState.hasProgress) {
                menuScreen.selectedIndexA = 0;
                menuScreen.selectedIndexB = 0;
            } else {
                menuScreen.selectedIndexA = 1;
                menuScreen.selectedIndexB = 1;
            }
        }
        endGame();
        resumeMenu();
        System.gc();
    }

    public final void advanceLevel() {
        clearKeys();
        // Only levels 0 and 1 have a cleared flag. Any other selected level is saved without
        // setting a flag, and then the same handoff as startNewGame follows.
        PlayerProfile.score = 0;
        PlayerProfile.level = 0;
        PlayerProfile.scoresByLevel[GameState.gameMode] = 0;
        if (GameState.gameMode == 0) {
            GameState.firstLevelCleared = true;
        } else if (GameState.gameMode == 1) {
            GameState.secondLevelCleared = true;
        }
        GameState.saveLevel(GameState.gameMode);
        menuScreen.setState(2);
        menuScreen.selectedIndex = GameState.gameMode;
        state = 3;
        if (musicOn) SoundManager.isMusicPlaying();
        endGame();
        resumeMenu();
        System.gc();
    }

    protected final void showNotify() {
        clearKeys();
        // A thread is created only when none is running. lastFrameTime is reset before the thread
        // starts, so the first gap it measures is small.
        if (gameThread == null) {
            gameThread = new Thread(this);
            lastFrameTime = System.currentTimeMillis();
            gameThread.start();
        }
        if (musicOn && state == 2) {
            try {
                SoundManager.preloadMusic((byte) 0);
                SoundManager.playMusic((byte) 0, -1);
            } catch (Exception exception) {
            }
        }
    }

    protected final void hideNotify() {
        gameThread = null;
        clearKeys();
        // Leaving the screen while in state 4 returns to the pause menu, except when the game
        // reports state 13 or 5.
        if (state == 4 && game != null && game.getState() != 13 && game.getState() != 5) {
            returnToMenu();
            resumeMenu();
        }
        // The early return on the splash path skips the general stopMusic call below.
        if (musicOn && state == 2) {
            try {
                SoundManager.stopMusic();
                SoundManager.releaseMusic((byte) 0);
                return;
            } catch (Exception exception) {
                return;
            }
        }
        else if (musicOn && state == 4) {
            SoundManager.isMusicPlaying();
        }
        SoundManager.stopMusic();
    }

    public final void sizeChanged(int width, int height) {
    }

    /**
     * For example, keyCode -5 gives 16 | 0x80000000, so isKeyPressed(16) is true until the next
     * press or clear.
     */
    public final void keyPressed(int keyCode) {
        keysDown = keyCodeToMask(keyCode);
        keysHeld |= keysDown;
    }

    public final void keyReleased(int keyCode) {
        keysReleased = keyCodeToMask(keyCode);
        // Every release clears the sign bit from keysHeld along with the key's own bit.
        keysHeld &= ~keysReleased;
    }

    // Maps a device key code to its key bit; the sign bit is set for every key.
    private static int keyCodeToMask(int keyCode) {
        int mask = 0;
        switch (keyCode) {
            case -1:  mask = 1;      break;
            case -2:  mask = 2;      break;
            case -3:  mask = 8;      break;
            case -4:  mask = 4;      break;
            // Codes 48 to 57 are the characters '0' to '9', 35 is '#' and 42 is '*'. Any unlisted
            // code keeps a mask of 0.
            case 48:  mask = 32;     break;
            case 49:  mask = 64;     break;
            case 50:  mask = 128;    break;
            case 51:  mask = 256;    break;
            case 52:  mask = 512;    break;
            case 53:  mask = 1024;   break;
            case 54:  mask = 2048;   break;
            case 55:  mask = 4096;   break;
            case 56:  mask = 8192;   break;
            case 57:  mask = 16384;  break;
            case 35:  mask = 65536;  break;
            case 42:  mask = 32768;  break;
            case -5:  mask = 16;     break;
            case -6:  mask = 131072; break;
            case -7:  mask = 262144; break;
        }
        return mask | 0x80000000;
    }

    public static boolean isKeyHeld(int key) {
        // The test is true if any bit of key is set, so a combined mask such as 16 | 1024 matches
        // either key.
        if ((keysHeld & key) != 0) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean isKeyPressed(int key) {
        if ((keysDown & key) != 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Only keysDown is cleared, so a consumed press still counts as held.
     */
    public static void clearKeyPressed(int key) {
        keysDown &= ~key;
    }

    public static void clearKeys() {
        keysDown = 0;
        keysHeld = 0;
        keysReleased = 0;
    }

    protected final void pointerDragged(int x, int y) {
        // Strips 60 px wide at the bottom corners, below y 295, are reserved for the soft keys, so
        // drags there are ignored.
        if (x < 60 && y > 295) {
            return;
        }
        if (x > 180 && y > 295) {
            return;
        }
        switch (state) {
            case 0:
                return;
            case 1:
                return;
            case 2:
                return;
            case 3:
                if (menuScreen != null) {
                    menuScreen.handlePointerDragged(x, y);
                }
                return;
            case 4:
                if (game != null) {
                    game.pointerDragged(x, y);
                    return;
                }
        }
    }

    protected final void pointerPressed(int x, int y) {
        if (menuScreen != null) {
            // lastDragX is recorded before the corner check, so corner touches also update it.
            menuScreen.lastDragX = x;
        }
        if (x < 60 && y > 295) {
            return;
        } else if (x > 180 && y > 295) {
            return;
        }
        switch (state) {
            case 0:
                return;
            case 1:
                return;
            case 2:
                // keyCode 0 maps to the sign bit alone, which is enough for state 2 to leave the
                // splash on the next frame.
                keyPressed(0);
                return;
            case 3:
                if (menuScreen != null) {
                    menuScreen.setPointerPosition(x, y);
                }
                return;
            case 4:
                if (game != null) {
                    game.pointerPressed(x, y);
                }
        }
    }

    protected final void pointerReleased(int x, int y) {
        // A touch release first clears the sign bit from keysHeld. Releases in a corner then press
        // the left (-6) or right (-7) soft key, which also answers the sound prompt in state 0.
        keyReleased(0);
        // touches in the bottom corners act as the soft keys
        if (x < 60 && y > 295) {
            keyPressed(-6);
            return;
        }
        if (x > 180 && y > 295) {
            keyPressed(-7);
            return;
        }
        switch (state) {
            case 0:
                return;
            case 1:
                return;
            case 2:
                return;
            case 3:
                if (menuScreen != null) {
                    menuScreen.handlePointerReleased(x, y);
                }
                return;
            case 4:
                if (game != null) {
                    game.pointerReleased(x, y);
                }
        }
    }
}
