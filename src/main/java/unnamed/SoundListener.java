/*
 * Reacts to player events from every SoundManager player. Only DEVICE_AVAILABLE can act: with
 * music on, the game screen in state 2 and no music started, it loads and loops music track 0; the
 * state 4 check and the other event types lead to no action.
 */
package unnamed;

import com.ralsano.midlet.GameMIDlet;

import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

final class SoundListener implements PlayerListener {

    public final void playerUpdate(Player player, String eventType, Object eventData) {
        if (eventType.compareTo(PlayerListener.DEVICE_AVAILABLE) == 0) {

            // When the device returns while state is 2 and sound is on, background music track
            // 0 is reloaded and restarted.
            if (GameScreen.musicOn && GameMIDlet.instance.gameScreen.state == 2 && !SoundManager.isMusicPlaying()) {
                SoundManager.preloadMusic((byte) 0);
                SoundManager.playMusic((byte) 0, -1);
            }
            if (GameScreen.musicOn && GameMIDlet.instance.gameScreen.state == 4 && !SoundManager.isMusicPlaying()) {
                return;
            }

        } else if (eventType.compareTo(PlayerListener.DEVICE_UNAVAILABLE) == 0
                || eventType.compareTo(PlayerListener.STOPPED) == 0
                || eventType.compareTo(PlayerListener.END_OF_MEDIA) == 0) {
        }
    }
}
