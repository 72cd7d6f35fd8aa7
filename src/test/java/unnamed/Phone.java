/*
 * Boots the game MIDlet in MicroEmulator a single time and gives tests a player's view of it.
 * start launches it and polls until GameMIDlet.instance holds a gameScreen, and every other helper
 * reads that shared screen, so start (or mainMenu, which calls it) must run first. press and
 * pressUntil pair key events with polling on a Condition. waitFor turns a state not reached within
 * 20 seconds into an AssertionError. Private fields are read and set by reflection.
 */
package unnamed;

import java.lang.reflect.Field;

import com.ralsano.midlet.GameMIDlet;

import org.microemu.app.Headless;

/**
 * Starts the real MIDlet once per test run in MicroEmulator, headless on the large device, and
 * drives it as a player does: key presses, then a bounded wait for the state they lead to.
 */
final class Phone {

    /**
     * Key codes passed straight to GameScreen.keyPressed and keyReleased.
     */
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, SELECT = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;

    interface Condition {
        boolean holds() throws Exception;
    }

    /**
     * Synchronized and guarded by the instance check, so tests sharing one JVM launch the emulator
     * only once; Headless.main can return before the screen exists, hence the wait.
     */
    static synchronized GameScreen start() throws Exception {
        if (GameMIDlet.instance == null) {
            Headless.main(new String[]{"--device", "org/microemu/device/large/device.xml",
                "--appclassloader", "system", "--propertiesjad", "target/blocks.jad",
                GameMIDlet.class.getName()});
            waitFor(new Condition() {
                public boolean holds() {
                    return GameMIDlet.instance != null && GameMIDlet.instance.gameScreen != null;
                }
            });
        }
        return GameMIDlet.instance.gameScreen;
    }

    static GameScreen screen() {
        return GameMIDlet.instance.gameScreen;
    }

    static void waitFor(Condition condition) throws Exception {
        // Polls every 20 ms for up to 20 seconds; the failure message carries the screen, menu and
        // game states so a stuck test shows where it stopped.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("state not reached: GameScreen " + screen().state
                        + ", menu " + menuState() + ", game " + gameState());
            }
            Thread.sleep(20);
        }
    }

    static void press(int keyCode) throws Exception {
        screen().keyPressed(keyCode);
        // The pauses give the frame loop time to see key down and key up as separate events.
        Thread.sleep(60);
        screen().keyReleased(keyCode);
        Thread.sleep(60);
    }

    /**
     * Presses the key until the condition holds; a press that the frame loop cleared before it
     * read it is sent again.
     */
    static void pressUntil(int keyCode, Condition condition) throws Exception {
        // At most 10 presses, each followed by up to 1.5 seconds of polling; the closing waitFor
        // then allows 20 more seconds before failing.
        for (int i = 0; i < 10 && !condition.holds(); i++) {
            press(keyCode);
            long end = System.currentTimeMillis() + 1500;
            while (!condition.holds() && System.currentTimeMillis() < end) {
                Thread.sleep(20);
            }
        }
        waitFor(condition);
    }

    static Object field(Object target, String name) throws Exception {
        // Looks only at fields declared on the runtime class, not inherited ones; setField takes
        // the declaring class explicitly for that case.
        Field f = target.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(target);
    }

    static int staticInt(Class type, String name) throws Exception {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        return f.getInt(null);
    }

    static void setField(Object target, Class type, String name, Object value) throws Exception {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        f.set(target, value);
    }

    static MenuScreen menu() throws Exception {
        return (MenuScreen) field(screen(), "menuScreen");
    }

    static PlayerProfile game() throws Exception {
        return (PlayerProfile) field(screen(), "game");
    }

    /**
     * -99 stands for no menu or an unreadable field, so a failure message can still be built.
     */
    static int menuState() {
        try {
            return menu() == null ? -99 : ((Integer) field(menu(), "state")).intValue();
        } catch (Exception e) {
            return -99;
        }
    }

    static int gameState() {
        try {
            return game() == null ? -99 : game().getState();
        } catch (Exception e) {
            return -99;
        }
    }

    static Condition screenState(final int gameScreenState, final int menuScreenState) {
        return new Condition() {
            public boolean holds() {
                // The menu state counts only when the screen state is 3; for any other screen
                // state the second argument is ignored.
                return screen().state == gameScreenState && (gameScreenState != 3 || menuState() == menuScreenState);
            }
        };
    }

    static Condition playing(final int playerProfileState) {
        return new Condition() {
            public boolean holds() {
                return screen().state == 4 && gameState() == playerProfileState;
            }
        };
    }

    /**
     * Brings the program to the main menu: answers the sound question with off and leaves the
     * title splash when they show.
     */
    static void mainMenu() throws Exception {
        start();
        // Each step runs only while the program is still at that stage, so calling mainMenu when
        // already on the main menu sends no keys.
        if (screen().state == 0) {
            pressUntil(RIGHT_SOFT, new Condition() {
                public boolean holds() {
                    return screen().state != 0;
                }
            });
        }
        waitFor(new Condition() {
            public boolean holds() {
                return screen().state >= 2;
            }
        });
        if (screen().state == 2) {
            pressUntil(SELECT, screenState(3, 0));
        }
        waitFor(screenState(3, 0));
    }

    /**
     * Turns the main-menu carousel to the item with the given label index (0 Continue ... 6 Exit)
     * and opens it.
     */
    static void openMenuItem(final int item, int expectedState) throws Exception {
        mainMenu();
        // Seven turns cover the seven labels; each RIGHT press waits for the selection to move, so
        // one press never counts twice.
        for (int turns = 0; turns < 7 && menu().selectedIndexB != item; turns++) {
            final int before = menu().selectedIndexB;
            pressUntil(RIGHT, new Condition() {
                public boolean holds() throws Exception {
                    return menu().selectedIndexB != before;
                }
            });
        }
        pressUntil(SELECT, screenState(3, expectedState));
    }
}
