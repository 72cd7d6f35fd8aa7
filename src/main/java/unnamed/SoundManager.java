/*
 * Plays short effects and looping music through cached MMAPI players, one table per kind keyed by
 * file name, each kind with its own current player, volume control and time of last play. The get
 * methods build and realize a player from /sounds/ on first use or after it was closed; the play
 * methods drop a call within 200 ms of the last one of that kind, deallocate any other started
 * player of that kind and start the chosen one. Every music method uses track 0 whatever number it
 * is passed.
 */
package unnamed;

import com.ralsano.midlet.GameMIDlet;

import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class SoundManager {

    /**
     * Level given to VolumeControl.setLevel, whose range is 0 to 100, each time a player is
     * fetched.
     */
    private static int volume = 100;
    private static Hashtable sfxPlayers = new Hashtable();
    private static long lastSfxTime = 0;

    /**
     * Gates only the play methods; stop and release still run when false.
     */
    private static boolean soundEnabled = true;

    private static Player currentSfxPlayer;
    private static VolumeControl sfxVolumeControl;
    private static SoundListener sfxListener;

    static {
        sfxListener = new SoundListener();
    }

    /**
     * The index into this array is the effect number; one out of range throws from getSfxPlayer,
     * outside its try, to the caller.
     */
    private static String sfxNames[] = {
        "bomb_blast.amr",
        "burning.amr",
        "ghost.amr",
        "row_blast.amr",
        "beep.amr"
    };

    private static Player getSfxPlayer(byte sfxNumber) {
        currentSfxPlayer = (Player) sfxPlayers.get(sfxNames[sfxNumber]);
        if (currentSfxPlayer == null || currentSfxPlayer.getState() == Player.CLOSED) {
            try {
                InputStream stream;
                String filename = "/sounds/" + sfxNames[sfxNumber];
                stream = GameMIDlet.instance.getClass().getResourceAsStream(filename);
                // The MIME type comes from the extension; every name in sfxNames ends in amr.
                if (filename.endsWith("amr")) {
                    currentSfxPlayer = Manager.createPlayer(stream, "audio/amr");
                } else if (filename.endsWith("mid")) {
                    currentSfxPlayer = Manager.createPlayer(stream, "audio/midi");
                }
                // The listener is added once per created player, and releaseSfx removes it before
                // closing.
                currentSfxPlayer.addPlayerListener(sfxListener);
                sfxPlayers.put(sfxNames[sfxNumber], currentSfxPlayer);
                currentSfxPlayer.realize();
                sfxVolumeControl = (VolumeControl) currentSfxPlayer.getControl("javax.microedition.media.control.VolumeControl");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // sfxVolumeControl holds the control of the last created player, not necessarily this one,
        // and is null if no player or control was ever made.
        if (sfxVolumeControl != null) {
            sfxVolumeControl.setLevel(volume);
        }
        return currentSfxPlayer;
    }

    public static void playSfx(byte sfxNumber, int repeat) {
        if (!soundEnabled) {
            return;
        }
        // One throttle covers all effects, e.g. two different effects 150 ms apart: the second is
        // dropped.
        if (Math.abs(System.currentTimeMillis() - lastSfxTime) < 200L) {
            return;
        }
        lastSfxTime = System.currentTimeMillis();
        currentSfxPlayer = getSfxPlayer(sfxNumber);
        try {
            Player player;
            // Deallocating a started player also stops it in MMAPI, so at most one effect is heard
            // at a time.
            for (Enumeration players = sfxPlayers.elements(); players.hasMoreElements();) {
                player = (Player) players.nextElement();
                if (player != currentSfxPlayer) {
                    if (player.getState() == Player.STARTED) {
                        player.deallocate();
                    }
                }
            }
            // An effect already playing is left running, not restarted; loop count 1 plays it
            // once.
            if (currentSfxPlayer.getState() == Player.STARTED) {
                return;
            }
            currentSfxPlayer.setLoopCount(1);
            currentSfxPlayer.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Reports only on the last fetched effect player, which releaseSfx clears.
     */
    public static boolean isSfxPlaying() {
        if (currentSfxPlayer != null && currentSfxPlayer.getState() == Player.STARTED) {
            return true;
        }
        return false;
    }

    /**
     * The player stays in the table, so the next playSfx reuses it without reloading.
     */
    public static void stopSfx() {
        try {
            if (currentSfxPlayer != null) {
                currentSfxPlayer.stop();
                currentSfxPlayer.deallocate();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Closes the cached player for the index, if one was made; a closed player is recreated by the
     * next getSfxPlayer call.
     */
    public static void releaseSfx(byte sfxNumber) {
        try {
            currentSfxPlayer = (Player) sfxPlayers.get(sfxNames[sfxNumber]);
            if (currentSfxPlayer != null) {
                currentSfxPlayer.stop();
                currentSfxPlayer.deallocate();
                currentSfxPlayer.removePlayerListener(sfxListener);
                currentSfxPlayer.close();
            }
            // Cleared even when another effect was the current one, so isSfxPlaying then returns
            // false.
            currentSfxPlayer = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //Music

    private static Hashtable musicPlayers = new Hashtable();
    /**
     * Separate from lastSfxTime, so music and an effect can start within 200 ms of each other.
     */
    private static long lastMusicTime = 0;
    private static Player currentMusicPlayer;
    private static VolumeControl musicVolumeControl;
    private static SoundListener musicListener;

    static {
        musicListener = new SoundListener();
    }

    private static String musicNames[] = {
        "title.mid",
        "bg_sound.mid"
    };

    private static Player getMusicPlayer(byte musicNumber) {
        currentMusicPlayer = (Player) musicPlayers.get(musicNames[musicNumber]);
        if (currentMusicPlayer == null || currentMusicPlayer.getState() == Player.CLOSED) {
            try {
                InputStream stream;
                String filename = "/sounds/" + musicNames[musicNumber];
                stream = GameMIDlet.instance.getClass().getResourceAsStream(filename);
                if (filename.endsWith("amr")) {
                    currentMusicPlayer = Manager.createPlayer(stream, "audio/amr");
                } else if (filename.endsWith("mid")) {
                    currentMusicPlayer = Manager.createPlayer(stream, "audio/midi");
                }
                currentMusicPlayer.addPlayerListener(musicListener);
                musicPlayers.put(musicNames[musicNumber], currentMusicPlayer);
                currentMusicPlayer.realize();
                musicVolumeControl = (VolumeControl) currentMusicPlayer.getControl("javax.microedition.media.control.VolumeControl");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (musicVolumeControl != null) {
            musicVolumeControl.setLevel(volume);
        }
        return currentMusicPlayer;
    }

    public static void playMusic(byte musicNumber, int repeat) {

        if (!soundEnabled) {
            return;
        }

        if (Math.abs(System.currentTimeMillis() - lastMusicTime) < 200L) {
            return;
        }
        lastMusicTime = System.currentTimeMillis();
        currentMusicPlayer = getMusicPlayer((byte) 0);
        try {
            Player player;
            for (Enumeration players = musicPlayers.elements(); players.hasMoreElements();) {
                player = (Player) players.nextElement();
                if (player != currentMusicPlayer) {
                    if (player.getState() == Player.STARTED) {
                        player.deallocate();
                    }
                }
            }
            if (currentMusicPlayer.getState() == Player.STARTED) {
                return;
            }
            // Loop count -1 repeats until stopped; a track already started returns above without
            // restarting.
            currentMusicPlayer.setLoopCount(-1);
            currentMusicPlayer.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static boolean isMusicPlaying() {
        if (currentMusicPlayer != null && currentMusicPlayer.getState() == Player.STARTED) {
            return true;
        }
        return false;
    }

    public static void stopMusic() {
        try {
            if (currentMusicPlayer != null) {
                currentMusicPlayer.stop();
                currentMusicPlayer.deallocate();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates and realizes track 0 without starting it, making it the current music player.
     */
    public static void preloadMusic(byte musicNumber) {
        try {
            currentMusicPlayer = getMusicPlayer((byte) 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void releaseMusic(byte musicNumber) {
        try {
            // Going through getMusicPlayer, a track never made or already closed is first created
            // and realized, then closed again here.
            currentMusicPlayer = getMusicPlayer((byte) 0);
            if (currentMusicPlayer != null) {
                currentMusicPlayer.stop();
                currentMusicPlayer.deallocate();
                currentMusicPlayer.removePlayerListener(musicListener);
                currentMusicPlayer.close();
            }
            currentMusicPlayer = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
