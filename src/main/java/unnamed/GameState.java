package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

/**
 * The saved game, kept in the record store: the chosen mode, each mode's level, score and line
 * total, the continues, whether double mode is unlocked, and the two score tables (0 single, 1
 * double) of five names, scores and levels.
 */
public final class GameState {

    private static final String PROGRESS_STORE = "progress";
    private static final String SCORES_STORE = "scores";
    private static final int DEFAULT_CONTINUES = 4;

    /** 0 single (one falling piece), 1 double (two). */
    public static int gameMode;
    public static int difficulty;
    /** A saved game exists: the menu offers Continue and the game skips its intro. */
    public static boolean hasProgress;
    /** 1 once double mode is unlocked. */
    public static int unlockState;
    public static int singleContinues = DEFAULT_CONTINUES;
    public static int doubleContinues = DEFAULT_CONTINUES;
    public static int rows;
    public static int columns;
    public static boolean singleRewardGiven;
    public static boolean doubleRewardGiven;
    public static boolean firstLevelCleared;
    public static boolean secondLevelCleared;

    public static String[] names = new String[5];
    public static int[] scores = new int[5];
    public static int[] times = new int[5];
    public static String[] altNames = new String[5];
    public static int[] altScores = new int[5];
    public static int[] altTimes = new int[5];

    private static int[] savedLevels = new int[2];
    private static int[] savedScores = new int[2];

    static {
        resetScores();
        load();
    }

    /**
     * Makes d the mode and restores that mode's saved level and score, which Continue resumes.
     */
    public static void setDifficulty(int d) {
        difficulty = d;
        gameMode = d;
        PlayerProfile.level = savedLevels[d];
        PlayerProfile.score = savedScores[d];
    }

    /**
     * Reads the saved progress; with nothing saved the defaults stay.
     */
    public static void load() {
        byte[] data = readRecord(PROGRESS_STORE, 1);
        if (data == null) {
            return;
        }
        try {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
            hasProgress = in.readBoolean();
            unlockState = in.readInt();
            singleContinues = in.readInt();
            doubleContinues = in.readInt();
            for (int m = 0; m < 2; m++) {
                savedLevels[m] = in.readInt();
                savedScores[m] = in.readInt();
                PlayerProfile.scoresByLevel[m] = in.readInt();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts mode m afresh for a new game: level 0, score 0, default continues, no progress.
     */
    public static void loadTable(int m) {
        savedLevels[m] = 0;
        savedScores[m] = 0;
        PlayerProfile.level = 0;
        PlayerProfile.score = 0;
        PlayerProfile.scoresByLevel[m] = 0;
        if (m == 0) {
            singleContinues = DEFAULT_CONTINUES;
        } else {
            doubleContinues = DEFAULT_CONTINUES;
        }
        hasProgress = false;
        saveProgress();
    }

    public static void saveLevel(int m) {
        savedLevels[m] = PlayerProfile.level;
        savedScores[m] = PlayerProfile.score;
        saveProgress();
    }

    /**
     * Stores the continues, the unlock and the line total of mode m, and enters the player's score
     * into mode m's table when it ranks there.
     */
    public static void saveStats(int m) {
        if (m == 0) {
            singleContinues = PlayerProfile.continuesLeft;
        } else {
            doubleContinues = PlayerProfile.continuesLeft;
        }
        saveProgress();
        selectTable(m);
        if (m == 0) {
            enterScore(names, scores, times);
        } else {
            enterScore(altNames, altScores, altTimes);
        }
        saveScores();
    }

    private static void enterScore(String[] tableNames, int[] tableScores, int[] tableLevels) {
        for (int i = 0; i < 5; i++) {
            if (PlayerProfile.score > tableScores[i]) {
                for (int j = 4; j > i; j--) {
                    tableNames[j] = tableNames[j - 1];
                    tableScores[j] = tableScores[j - 1];
                    tableLevels[j] = tableLevels[j - 1];
                }
                tableNames[i] = PlayerProfile.name;
                tableScores[i] = PlayerProfile.score;
                tableLevels[i] = PlayerProfile.level;
                return;
            }
        }
    }

    /**
     * Reads score table t: 0 into names, scores and times, 1 into altNames, altScores and altTimes.
     */
    public static void selectTable(int t) {
        byte[] data = readRecord(SCORES_STORE, t + 1);
        if (data == null) {
            return;
        }
        try {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
            String[] tableNames = t == 0 ? names : altNames;
            int[] tableScores = t == 0 ? scores : altScores;
            int[] tableLevels = t == 0 ? times : altTimes;
            for (int i = 0; i < 5; i++) {
                tableNames[i] = in.readUTF();
                tableScores[i] = in.readInt();
                tableLevels[i] = in.readInt();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void resetScores() {
        for (int i = 0; i < 5; i++) {
            names[i] = "PLAYER";
            scores[i] = 0;
            times[i] = 0;
            altNames[i] = "PLAYER";
            altScores[i] = 0;
            altTimes[i] = 0;
        }
    }

    public static void saveScores() {
        try {
            for (int t = 0; t < 2; t++) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                DataOutputStream out = new DataOutputStream(bytes);
                String[] tableNames = t == 0 ? names : altNames;
                int[] tableScores = t == 0 ? scores : altScores;
                int[] tableLevels = t == 0 ? times : altTimes;
                for (int i = 0; i < 5; i++) {
                    out.writeUTF(tableNames[i]);
                    out.writeInt(tableScores[i]);
                    out.writeInt(tableLevels[i]);
                }
                writeRecord(SCORES_STORE, t + 1, bytes.toByteArray());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void saveProgress() {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeBoolean(hasProgress);
            out.writeInt(unlockState);
            out.writeInt(singleContinues);
            out.writeInt(doubleContinues);
            for (int m = 0; m < 2; m++) {
                out.writeInt(savedLevels[m]);
                out.writeInt(savedScores[m]);
                out.writeInt(PlayerProfile.scoresByLevel[m]);
            }
            writeRecord(PROGRESS_STORE, 1, bytes.toByteArray());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static byte[] readRecord(String store, int id) {
        RecordStore rs = null;
        try {
            rs = RecordStore.openRecordStore(store, true);
            if (rs.getNumRecords() >= id) {
                return rs.getRecord(id);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeStore(rs);
        }
        return null;
    }

    /**
     * Record ids are handed out in order, so the store is filled up to id before it is set.
     */
    private static void writeRecord(String store, int id, byte[] data) throws Exception {
        RecordStore rs = RecordStore.openRecordStore(store, true);
        try {
            while (rs.getNumRecords() < id) {
                rs.addRecord(new byte[0], 0, 0);
            }
            rs.setRecord(id, data, 0, data.length);
        } finally {
            closeStore(rs);
        }
    }

    private static void closeStore(RecordStore rs) {
        try {
            if (rs != null) {
                rs.closeRecordStore();
            }
        } catch (Exception e) {
        }
    }
}
