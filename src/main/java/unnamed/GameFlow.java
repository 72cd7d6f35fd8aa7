package unnamed;

/**
 * The screen transitions that the menu and game screens ask of GameScreen.
 */
public interface GameFlow {

    void pauseMenu();

    void resumeMenu();

    void startGame();

    void endGame();

    void returnToMenu();

    void resumeGame();

    void startNewGame();

    void advanceLevel();
}
