/*
 * Serves as the MIDlet entry point: the constructor publishes itself and its Display in static
 * fields that other classes read, builds the one GameScreen, and startApp shows that screen.
 */
package com.ralsano.midlet;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.GameScreen;

public class GameMIDlet extends MIDlet {
    public GameScreen gameScreen;
    public static GameMIDlet instance;
    public static Display display;

    public GameMIDlet() {
        instance = this;
        display = Display.getDisplay(instance);
        gameScreen = new GameScreen();
    }

    public void startApp() {
        display.setCurrent(gameScreen);
    }

    public void pauseApp() {
    }

    public void destroyApp(boolean unconditional) {
    }

    public void quit(){
        destroyApp(true);
        notifyDestroyed();
    }
}
