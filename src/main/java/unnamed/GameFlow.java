package unnamed;

/**
 * The screen transitions that the menu and game screens ask of GameScreen.
 */
public interface GameFlow {

    void pausePlayState();

    void resumePlayState();

    void startMenuState();

    void endMenuState();

    void returnToPlayState();

    void resumeMenuState();

    void startNewGame();

    void advanceLevel();
}
