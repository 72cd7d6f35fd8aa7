/*
 * Drives GameState against the record store that Phone.start prepares, with both score tables
 * reset and written before each test. The tests set the static PlayerProfile fields that GameState
 * copies from, call its save methods, then wipe the in-memory values and read them back from the
 * store, so each check sees what was stored rather than what stayed in memory.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

/**
 * The saved game in the record store: each mode's progress and the two score tables.
 */
public class GameStateTest {

    @Before
    public void setUp() throws Exception {
        Phone.start();
        // selectTable overwrites memory only when a record exists, so the stored tables are reset
        // here as well as the arrays.
        GameState.resetScores();
        GameState.saveScores();
    }

    private static void finishLevel(String name, int score, int level) {
        PlayerProfile.name = name;
        PlayerProfile.score = score;
        PlayerProfile.level = level;
    }

    @Test
    public void aScoreTableKeepsTheBestFiveInOrderAndReadsBackWhatItSaved() {
        // Seven entries for five slots: 200 pushes 100 out, and 0 never ranks because a score must
        // beat an entry strictly.
        int[] scores = {300, 900, 100, 500, 700, 200, 0};
        for (int i = 0; i < scores.length; i++) {
            finishLevel("P" + i, scores[i], i);
            GameState.saveStats(0);
        }
        // A double-mode score enters only the second table, leaving the default PLAYER entry below
        // it.
        finishLevel("D", 50, 2);
        GameState.saveStats(1);

        // Wiping memory first means the checks can pass only on what was read back.
        GameState.resetScores();
        GameState.selectTable(0);
        GameState.selectTable(1);
        int[] best = {900, 700, 500, 300, 200};
        for (int i = 0; i < 5; i++) {
            assertEquals(best[i], GameState.scores[i]);
        }
        assertEquals("P1", GameState.names[0]);
        // The times array holds the level, here the 1 given to P1.
        assertEquals(1, GameState.times[0]);
        assertEquals(50, GameState.altScores[0]);
        assertEquals("PLAYER", GameState.altNames[1]);
    }

    @Test
    public void eachModeResumesItsOwnSavedProgressAndANewGameStartsAfresh() {
        GameState.unlockState = 1;
        GameState.hasProgress = true;
        finishLevel("P", 1200, 5);
        PlayerProfile.continuesLeft = 2;
        PlayerProfile.scoresByLevel[0] = 40;
        GameState.saveLevel(0);
        // saveStats stores continuesLeft as the single-mode continues and rewrites the progress
        // record with the line total of 40.
        GameState.saveStats(0);
        finishLevel("P", 300, 2);
        GameState.saveLevel(1);

        // what a restart reads back
        GameState.hasProgress = false;
        GameState.unlockState = 0;
        GameState.singleContinues = 4;
        PlayerProfile.scoresByLevel[0] = 0;
        GameState.load();
        assertTrue(GameState.hasProgress);
        assertEquals(1, GameState.unlockState);
        assertEquals(2, GameState.singleContinues);
        assertEquals(40, PlayerProfile.scoresByLevel[0]);
        GameState.setDifficulty(0);
        assertEquals(5, PlayerProfile.level);
        assertEquals(1200, PlayerProfile.score);
        GameState.setDifficulty(1);
        assertEquals(1, GameState.gameMode);
        assertEquals(2, PlayerProfile.level);
        assertEquals(300, PlayerProfile.score);

        // A new single game resets mode 0 only: the unlock stays and mode 1 still resumes at level
        // 2.
        GameState.loadTable(0);
        GameState.load();
        assertFalse(GameState.hasProgress);
        assertEquals(4, GameState.singleContinues);
        assertEquals(1, GameState.unlockState);
        GameState.setDifficulty(0);
        assertEquals(0, PlayerProfile.level);
        assertEquals(0, PlayerProfile.score);
        GameState.setDifficulty(1);
        assertEquals(2, PlayerProfile.level);
    }
}
