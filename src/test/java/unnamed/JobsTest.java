package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static unnamed.Phone.*;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Each job of shared/JOBS.md, played through the real MIDlet in MicroEmulator with key presses,
 * in the order a player meets them.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class JobsTest {

    @Test
    public void t01StartAsksForSoundThenShowsLogoTitleAndMenu() throws Exception {
        // The left soft key leaves the first screen with music on, as the assertion after it
        // checks.
        start();
        assertEquals(0, screen().state);
        pressUntil(LEFT_SOFT, new Condition() {
            public boolean holds() {
                return screen().state == 1;
            }
        });
        assertTrue(GameScreen.musicOn);
        waitFor(screenState(2, 0));
        // A 53 press reaches screen state 3, substate 0, which every later test uses as the main
        // menu.
        pressUntil(53, screenState(3, 0));
    }

    @Test
    public void t02MainMenuTurnsAndSkipsContinueWithoutASavedGame() throws Exception {
        // With no saved game the carousel starts on item 1 and skips item 0 both ways: RIGHT goes
        // from 1 to 2, 52 back to 1, LEFT wraps from 1 to 6 and 54 forward to 1.
        mainMenu();
        assertFalse(GameState.hasProgress);
        assertEquals(1, menu().selectedIndexB);
        pressUntil(RIGHT, menuItem(2));
        pressUntil(52, menuItem(1));
        pressUntil(LEFT, menuItem(6));
        pressUntil(54, menuItem(1));
        // a tap on the right side box and a swipe to the left turn it on too
        screen().pointerPressed(210, 170);
        screen().pointerReleased(210, 170);
        waitFor(menuItem(2));
        // A 30-pixel drag to the left turns the carousel forward from 2 to 3.
        screen().pointerPressed(150, 100);
        screen().pointerDragged(120, 100);
        screen().pointerReleased(120, 100);
        waitFor(menuItem(3));
        // Two LEFT presses bring the carousel back to item 1 for the next test.
        pressUntil(LEFT, menuItem(2));
        pressUntil(LEFT, menuItem(1));
    }

    @Test
    public void t03NewGameTakesANameAndAModeThenPlaysTheIntroAndTutorial() throws Exception {
        // Opens item 1 and waits for menu state 9, the name screen.
        openMenuItem(1, 9);
        MenuScreen menu = menu();
        Thread.sleep(300);
        // a tap on the name field opens the text box; Submit takes the name in capitals
        screen().pointerReleased(((Integer) field(menu, "nameFieldX")).intValue() + 10,
                ((Integer) field(menu, "nameFieldY")).intValue() + 5);
        // field reads members by name, so renaming nameFieldX, nameFieldY, nameTextBox or
        // submitCommand breaks this test.
        final javax.microedition.lcdui.TextBox box = (javax.microedition.lcdui.TextBox) field(menu, "nameTextBox");
        waitFor(new Condition() {
            public boolean holds() {
                return com.ralsano.midlet.GameMIDlet.display.getCurrent() == box;
            }
        });
        // the tap sends no select behind the text box, which would leave the name screen
        assertEquals(9, menuState());
        box.setString("abcd");
        // commandAction is called directly, as the device would on Submit, and the wait that
        // follows lasts until the game screen is shown again.
        menu.commandAction((javax.microedition.lcdui.Command) field(menu, "submitCommand"), box);
        waitFor(new Condition() {
            public boolean holds() {
                return screen().isShown();
            }
        });
        // the cursor walks past the four letters to the last slot; clear blanks back to the D
        for (int slot = 1; slot <= 5; slot++) {
            pressUntil(RIGHT, nameCursor(slot));
        }
        // Three 42 presses take the cursor from slot 5 back to 2, leaving the first three letters,
        // ABC.
        for (int slot = 4; slot >= 2; slot--) {
            pressUntil(42, nameCursor(slot));
        }
        pressUntil(SELECT, screenState(3, 13));
        assertEquals("ABC", PlayerProfile.name);
        // double mode is locked: choosing it leaves the mode screen as it is
        pressUntil(DOWN, new Condition() {
            public boolean holds() throws Exception {
                return menu().selectedIndex == 1;
            }
        });
        // A single press rather than pressUntil, since nothing should change; the pause lets the
        // screen react before state 13 is checked.
        press(SELECT);
        Thread.sleep(300);
        assertEquals(13, menuState());
        pressUntil(UP, new Condition() {
            public boolean holds() throws Exception {
                return menu().selectedIndex == 0;
            }
        });
        // A new game passes through game states 8, 14 and 15 before 1 and 2, while Continue in t05
        // goes straight to 1.
        pressUntil(SELECT, screenState(3, 12));
        pressUntil(SELECT, playing(8));
        assertEquals(0, GameState.gameMode);
        assertEquals(0, PlayerProfile.level);
        pressUntil(SELECT, playing(14));
        pressUntil(SELECT, playing(15));
        assertEquals(7, controlled().mode);
        pressUntil(LEFT_SOFT, playing(1));
        waitFor(playing(2));
    }

    @Test
    public void t04PlayMovesRotatesDropsClearsRowsLevelsUpAndEndsAtTheTop() throws Exception {
        // freshPiece waits until the piece is back at the top, so the moves below start from the
        // spawn position.
        final Block piece = freshPiece();
        final int column = piece.column;
        pressUntil(LEFT, new Condition() {
            public boolean holds() {
                return piece.column == column - 1;
            }
        });
        // Rotation wraps modulo 4, from 3 back to 0.
        final int rotation = piece.rotation;
        pressUntil(53, new Condition() {
            public boolean holds() {
                return piece.rotation == (rotation + 1) % 4;
            }
        });
        // Falling may add rows between the presses, hence at least two rows rather than exactly
        // two.
        int row = piece.row;
        press(DOWN);
        press(56);
        press(DOWN);
        assertTrue(piece.row >= row + 2);

        // a hard drop lands the piece: two full rows clear for 300 and the preview comes next
        final int next = ((Block) field(game(), "leftCursor")).mode;
        // Rows 20 and 21 are full already, so the drop only ends the turn and those two rows
        // clear.
        fillRows(20, 21, 0);
        pressUntil(48, new Condition() {
            public boolean holds() {
                return PlayerProfile.score == 300;
            }
        });
        waitFor(playing(2));
        assertEquals(next, piece.mode);
        assertEquals(8, staticInt(PlayerProfile.class, "linesToClear"));
        assertEquals(-1, game().board.findFullLine());

        // meeting the line goal goes up a level and saves the progress
        setField(null, PlayerProfile.class, "linesToClear", new Integer(1));
        freshPiece();
        fillRows(21, 21, 0);
        press(48);
        waitFor(new Condition() {
            public boolean holds() {
                return PlayerProfile.level == 1;
            }
        });
        waitFor(playing(2));
        assertEquals(400, PlayerProfile.score);
        assertTrue(GameState.hasProgress);
        // tickInterval must switch to the level-1 entry of the first speed table.
        assertEquals(Layout.speedTables[0][1], ((Integer) field(game(), "tickInterval")).intValue());

        // a stack that reaches the top ends the game, then the single table shows the score
        fillRows(1, 21, 1);
        waitFor(playing(5));
        waitFor(screenState(3, 2));
        assertEquals(0, menu().selectedIndex);
        assertEquals("ABC", GameState.names[0]);
        assertEquals(400, GameState.scores[0]);
        pressUntil(SELECT, screenState(3, 0));
        // The carousel now rests on item 0, which t02 showed is skipped while no game is saved.
        assertEquals(0, menu().selectedIndexB);
    }

    @Test
    public void t05ContinueResumesTheSavedLevelAndScoreWithoutTheIntro() throws Exception {
        // Item 0 reaches the same mode screen, state 13, as t03 did after the name, with no name
        // asked.
        openMenuItem(0, 13);
        pressUntil(SELECT, screenState(3, 12));
        pressUntil(SELECT, playing(1));
        // Level 1 and 400 are what t04 saved.
        assertEquals(1, PlayerProfile.level);
        assertEquals(400, PlayerProfile.score);
        waitFor(playing(2));
    }

    @Test
    public void t06PowerUpSpendsAContinueAndIsRefusedWithNoneLeft() throws Exception {
        final int continues = PlayerProfile.continuesLeft;
        // 55 opens the power-up question, game state 11; accepting spends a continue and turns the
        // preview into mode 7.
        pressUntil(55, playing(11));
        pressUntil(SELECT, notPlaying(11));
        waitFor(playing(7));
        assertEquals(continues - 1, PlayerProfile.continuesLeft);
        assertEquals(7, ((Block) field(game(), "leftCursor")).mode);
        pressUntil(SELECT, playing(2));

        // With no continues left the other button, index 1, is chosen; the count stays 0 and the
        // preview is not mode 8.
        PlayerProfile.continuesLeft = 0;
        pressUntil(55, playing(11));
        pressUntil(LEFT, new Condition() {
            public boolean holds() throws Exception {
                return ((Integer) field(game(), "selectedButton")).intValue() == 1;
            }
        });
        pressUntil(SELECT, notPlaying(11));
        waitFor(playing(2));
        assertEquals(0, PlayerProfile.continuesLeft);
        assertTrue(((Block) field(game(), "leftCursor")).mode != 8);
    }

    @Test
    public void t07PauseMenuResumesTogglesAndQuitsToTheMainMenu() throws Exception {
        // The right soft key opens menu state 6 while the game's own state reads 3.
        pressUntil(RIGHT_SOFT, screenState(3, 6));
        assertEquals(3, game().getState());
        pressUntil(SELECT, playing(2));

        // hiding the game screen brings up the same pause menu
        screen().hideNotify();
        assertTrue(screenState(3, 6).holds());
        screen().showNotify();
        pressUntil(DOWN, menuIndex(1));
        // On the pause menu sound is index 1 and vibration index 2.
        toggleSoundThenVibration(1);
        pressUntil(DOWN, menuIndex(3));
        // Index 3 asks to quit in state 8; the right soft key goes back to the pause menu, and
        // SELECT there confirms and leaves no game.
        pressUntil(SELECT, screenState(3, 8));
        pressUntil(RIGHT_SOFT, screenState(3, 6));
        pressUntil(UP, menuIndex(3));
        pressUntil(SELECT, screenState(3, 8));
        pressUntil(SELECT, screenState(3, 0));
        assertTrue(game() == null);
    }

    @Test
    public void t08DoubleModeUnlocksAtLevel8ThenPlaysTwoPiecesToTheWin() throws Exception {
        openMenuItem(0, 13);
        pressUntil(SELECT, screenState(3, 12));
        pressUntil(SELECT, playing(1));
        waitFor(playing(2));
        int continues = PlayerProfile.continuesLeft;
        // Reaching level 8 in single mode unlocks double mode and adds four continues.
        levelUpFrom(7);
        waitFor(playing(10));
        assertEquals(1, GameState.unlockState);
        assertEquals(continues + 4, PlayerProfile.continuesLeft);
        pressUntil(SELECT, playing(2));
        pressUntil(RIGHT_SOFT, screenState(3, 6));
        pressUntil(UP, menuIndex(3));
        pressUntil(SELECT, screenState(3, 8));
        pressUntil(SELECT, screenState(3, 0));

        // a new game over the saved one asks first; an empty name stays PLAYER
        openMenuItem(1, 15);
        // State 15 asks before overwriting; SELECT agrees, and SELECT on the name screen with
        // nothing typed goes on to the mode screen.
        pressUntil(SELECT, screenState(3, 9));
        pressUntil(SELECT, screenState(3, 13));
        assertEquals("PLAYER", PlayerProfile.name);
        // Double mode, index 1, is now open.
        pressUntil(DOWN, menuIndex(1));
        pressUntil(SELECT, screenState(3, 12));
        pressUntil(SELECT, playing(8));
        pressUntil(SELECT, playing(14));
        pressUntil(SELECT, playing(15));
        pressUntil(LEFT_SOFT, playing(1));
        waitFor(playing(2));
        assertEquals(1, GameState.gameMode);
        // Double mode keeps two Block objects; controlled finds the one drawn with useAltImages.
        java.util.Vector pieces = (java.util.Vector) field(game(), "pieces");
        assertEquals(2, pieces.size());
        final Block first = controlled();
        // 49 hands control to the other piece.
        pressUntil(49, new Condition() {
            public boolean holds() throws Exception {
                return controlled() != first;
            }
        });
        final Block second = controlled();
        waitFor(new Condition() {
            public boolean holds() {
                return second.row >= 3;
            }
        });
        // 50 pushes the controlled piece upward: the condition keeps the last row it saw and holds
        // once the row number falls.
        pressUntil(50, new Condition() {
            int last = second.row;
            public boolean holds() {
                boolean up = second.row < last;
                last = second.row;
                return up;
            }
        });

        continues = PlayerProfile.continuesLeft;
        // The same level-up in double mode gives six continues rather than four.
        levelUpFrom(7);
        waitFor(playing(10));
        assertEquals(continues + 6, PlayerProfile.continuesLeft);
        pressUntil(SELECT, playing(2));
        // Going from level 11 to 12 ends the game in state 13, which resets level and score before
        // the double table, index 1, opens.
        levelUpFrom(11);
        waitFor(playing(13));
        waitFor(screenState(3, 2));
        assertEquals(1, menu().selectedIndex);
        assertEquals(0, PlayerProfile.level);
        assertEquals(0, PlayerProfile.score);
        pressUntil(SELECT, screenState(3, 0));
    }

    @Test
    public void t09HelpScrollsAndGoesBack() throws Exception {
        openMenuItem(2, 1);
        // a press scrolls a step only on a frame long enough to move half a pixel
        ScrollText help = (ScrollText) field(menu(), "dialog");
        // The loop bound keeps a scroll that never moves from hanging the test.
        for (int i = 0; i < 100 && ((Integer) field(help, "scrollPos")).intValue() == 0; i++) {
            press(DOWN);
        }
        assertTrue(((Integer) field(help, "scrollPos")).intValue() > 0);
        pressUntil(RIGHT_SOFT, screenState(3, 0));
    }

    @Test
    public void t10HighScoresShowBothTables() throws Exception {
        openMenuItem(3, 2);
        assertEquals(0, menu().selectedIndex);
        pressUntil(RIGHT, menuIndex(1));
        assertEquals(200, GameState.altScores[0]);
        pressUntil(LEFT, menuIndex(0));
        assertEquals(500, GameState.scores[0]);
        pressUntil(RIGHT_SOFT, screenState(3, 0));
    }

    @Test
    public void t11SavedGameAndScoresOutliveARestart() throws Exception {
        // Memory is cleared first so these checks can pass only on values read from the store.
        GameState.hasProgress = false;
        GameState.unlockState = 0;
        GameState.resetScores();
        GameState.load();
        GameState.selectTable(0);
        assertTrue(GameState.hasProgress);
        assertEquals(1, GameState.unlockState);
        assertEquals("ABC", GameState.names[0]);
        assertEquals(500, GameState.scores[0]);
        assertEquals(400, GameState.scores[1]);
    }

    @Test
    public void t12OptionsToggleSoundAndVibrationAndResetScores() throws Exception {
        openMenuItem(4, 3);
        // In the options menu sound is index 0 and vibration index 1.
        toggleSoundThenVibration(0);
        // a tap on the third line, reset scores, selects and opens it
        Rect box = (Rect) field(menu(), "layoutRect");
        // From the box top it skips two font-7 lines, one font-2 line and three 20-pixel steps,
        // landing 5 pixels into the option line.
        int y = box.y + 2 * BitmapFont.getFontHeight(7) + BitmapFont.getFontHeight(2) + 3 * 20 + 5;
        screen().pointerPressed(120, y);
        // The press alone selects the line; the release opens it as state 7.
        waitFor(menuIndex(2));
        screen().pointerReleased(120, y);
        waitFor(screenState(3, 7));
        // The left soft key confirms and shows the single table, state 2, read back here as PLAYER
        // and 0.
        pressUntil(LEFT_SOFT, screenState(3, 2));
        GameState.selectTable(0);
        assertEquals(0, GameState.scores[0]);
        assertEquals("PLAYER", GameState.names[0]);
        pressUntil(SELECT, screenState(3, 0));
    }

    @Test
    public void t13AboutShowsTheVersion() throws Exception {
        openMenuItem(5, 4);
        // field is chained: the menu's dialog first, then that dialog's text.
        assertTrue(((String) field(field(menu(), "dialog"), "text")).indexOf("v1.0.0") >= 0);
        pressUntil(RIGHT_SOFT, screenState(3, 0));
    }

    @Test
    public void t14ExitAsksThenShowsCreditsAndQuits() throws Exception {
        openMenuItem(6, 5);
        // The right soft key backs out of the exit question; SELECT instead shows state 11, and
        // its next SELECT ends the MIDlet, seen as the emulator's current MIDlet changing.
        pressUntil(RIGHT_SOFT, screenState(3, 0));
        openMenuItem(6, 5);
        pressUntil(SELECT, screenState(3, 11));
        assertTrue(((String) field(field(menu(), "dialog"), "text")).indexOf("v1.0.0") >= 0);
        pressUntil(SELECT, new Condition() {
            public boolean holds() {
                return org.microemu.MIDletBridge.getCurrentMIDlet() != com.ralsano.midlet.GameMIDlet.instance;
            }
        });
    }

    /** Selects the sound line at the given index, then the vibration line below it. */
    static void toggleSoundThenVibration(int soundIndex) throws Exception {
        // Reading both flags first lets each wait hold on a flip in either direction.
        final boolean sound = GameScreen.musicOn;
        final boolean vibration = GameScreen.vibrationOn;
        pressUntil(SELECT, new Condition() {
            public boolean holds() {
                return GameScreen.musicOn != sound;
            }
        });
        pressUntil(DOWN, menuIndex(soundIndex + 1));
        pressUntil(SELECT, new Condition() {
            public boolean holds() {
                return GameScreen.vibrationOn != vibration;
            }
        });
    }

    static Block controlled() throws Exception {
        java.util.Vector pieces = (java.util.Vector) field(game(), "pieces");
        for (int i = 0; i < pieces.size(); i++) {
            // Returns null when neither piece is marked as controlled.
            if (((Block) pieces.elementAt(i)).useAltImages) {
                return (Block) pieces.elementAt(i);
            }
        }
        return null;
    }

    /** Waits for the controlled piece to be new at the top of the board. */
    static Block freshPiece() throws Exception {
        final Block piece = controlled();
        waitFor(new Condition() {
            public boolean holds() {
                // Row -1 or above means the piece has just entered at the top.
                return piece.row <= -1;
            }
        });
        return piece;
    }

    /** Fills the board rows, leaving the first `gap` columns empty. */
    static void fillRows(int from, int to, int gap) throws Exception {
        int[][] grid = game().board.grid;
        for (int r = from; r <= to; r++) {
            // gap 0 fills whole rows, which clear; gap 1 leaves column 0 open, so nothing clears.
            for (int c = gap; c < 12; c++) {
                grid[c][r] = 1;
            }
        }
    }

    /** Sets the level, leaves one line to go and clears a full row with a hard drop. */
    static void levelUpFrom(int level) throws Exception {
        freshPiece();
        // Level and line goal are set directly, so the hard drop onto the full row 21 levels up
        // once, and the wait ends at level + 1.
        PlayerProfile.level = level;
        setField(null, PlayerProfile.class, "linesToClear", new Integer(1));
        fillRows(21, 21, 0);
        press(48);
        final int next = level + 1;
        waitFor(new Condition() {
            public boolean holds() {
                return PlayerProfile.level == next;
            }
        });
    }

    static Condition notPlaying(final int playerProfileState) {
        return new Condition() {
            public boolean holds() {
                return gameState() != playerProfileState;
            }
        };
    }

    /**
     * Each condition reads the current menu on every poll, so it stays valid after the screen
     * changes.
     */
    static Condition menuIndex(final int index) {
        return new Condition() {
            public boolean holds() throws Exception {
                return menu().selectedIndex == index;
            }
        };
    }

    static Condition nameCursor(final int slot) {
        return new Condition() {
            public boolean holds() throws Exception {
                return ((Integer) field(menu(), "nameCursor")).intValue() == slot;
            }
        };
    }

    static Condition menuItem(final int item) {
        return new Condition() {
            public boolean holds() throws Exception {
                return menu().selectedIndexB == item;
            }
        };
    }
}
