/*
 * Caches images in three banks: splash, menu and game. Each bank is an array of resource paths
 * paired with an equal-length array of loaded images. getImage loads an entry on its first request
 * and returns the cached copy afterwards. The release methods null out entries so the next request
 * reloads from the resource. The static block fixes every public index constant by stepping a
 * counter in the same order as the paths, so reordering or inserting a path means adjusting the
 * matching counter steps.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class ImageBank {

    private static String[] splashPaths;
    private static Image[] splashImages;
    private static int splashCounter;
    public static final int companyLogoIndex;
    public static final int titleSplashIndex;
    public static final int splashSpriteIndex;
    public static final int starsIndex;
    public static final int earthIndex;
    public static final int menuShipIndex;
    public static final int highlighterSpriteIndex;
    public static final int fireIndex;
    public static final int meteorite1Index;
    public static final int meteorite2Index;
    public static final int meteorite3Index;
    public static final int highScoreSelectionIndex;
    public static final int levelSelection1Index;
    public static final int levelSelection2Index;
    public static final int selectedSparkIndex;
    public static final int arrowSpriteIndex;
    public static final int yesButtonIndex;
    public static final int noButtonIndex;
    public static final int backButtonIndex;
    public static final int backSpaceButtonIndex;
    private static String[] menuPaths;
    private static Image[] menuImages;
    private static int menuCounter;
    public static final int upArrowSlot;
    public static final int downArrowSlot;
    public static final int backgroundMenuSlot;
    public static final int otherBackgroundSlot;
    public static final int highlighterSlot;
    public static final int starsSlot;
    public static final int earthSlot;
    public static final int menuShipSlot;
    public static final int highlighterSpriteSlot;
    public static final int fireSlot;
    public static final int meteorite1Slot;
    public static final int meteorite2Slot;
    public static final int meteorite3Slot;
    public static final int highScoreSlot;
    public static final int lockSlot;
    public static final int levelSelection1Slot;
    public static final int levelSelection2Slot;
    public static final int selectedSparkSlot;
    public static final int arrowSpriteSlot;
    public static final int yesSlot;
    public static final int noSlot;
    public static final int backSlot;
    public static final int backSpaceSlot;
    private static String[] gamePaths;
    private static Image[] gameImages;
    // Positions in gamePaths that Block loads: the nine block cells, then its three sprite strips.
    public static final int BLOCK_0 = 1;
    public static final int BLOCK_1 = 2;
    public static final int BLOCK_2 = 3;
    public static final int BLOCK_3 = 4;
    public static final int BLOCK_4 = 5;
    public static final int BLOCK_5 = 6;
    public static final int BLOCK_6 = 7;
    public static final int BLOCK_7 = 8;
    public static final int BLOCK_8 = 9;
    public static final int BOMB_SPRITE = 10;
    public static final int BURN_SPRITE = 11;
    public static final int BLAST_SPRITE = 12;
    static {
        // companyLogoIndex (0) and titleSplashIndex (1) match the first two splash paths.
        // GameScreen reads the strip at position 2 by a literal index.
        splashPaths = new String[]{
            "/framework/company_logo.png",
            "/menu/title_splash.png",
            "/menu/splash_sprite.png"
        };
        splashImages = new Image[splashPaths.length];
        splashCounter = 0;
        splashCounter += 1;
        companyLogoIndex = 0;
        titleSplashIndex = splashCounter;
        splashCounter += 1;
        splashSpriteIndex = splashCounter;
        splashCounter += 1;
        splashCounter += 1;
        splashCounter += 1;
        // From starsIndex onward the counter gives the same numbers as the menu slots below, for
        // example yesButtonIndex = 19 = yesSlot. GameScreen uses these values with bank 1.
        starsIndex = splashCounter;
        splashCounter += 1;
        earthIndex = splashCounter;
        splashCounter += 1;
        menuShipIndex = splashCounter;
        splashCounter += 1;
        highlighterSpriteIndex = splashCounter;
        splashCounter += 1;
        fireIndex = splashCounter;
        splashCounter += 1;
        meteorite1Index = splashCounter;
        splashCounter += 1;
        meteorite2Index = splashCounter;
        splashCounter += 1;
        meteorite3Index = splashCounter;
        splashCounter += 1;
        highScoreSelectionIndex = splashCounter;
        splashCounter += 1;
        splashCounter += 1;
        levelSelection1Index = splashCounter;
        splashCounter += 1;
        levelSelection2Index = splashCounter;
        splashCounter += 1;
        selectedSparkIndex = splashCounter;
        splashCounter += 1;
        arrowSpriteIndex = splashCounter;
        splashCounter += 1;
        yesButtonIndex = splashCounter;
        splashCounter += 1;
        noButtonIndex = splashCounter;
        splashCounter += 1;
        backButtonIndex = splashCounter;
        splashCounter += 1;
        backSpaceButtonIndex = splashCounter;
        splashCounter += 1;
        menuPaths = new String[] {
            "/menu/up_arrow.png",
            "/menu/down_arrow.png",
            "/menu/bg_menu.png",
            "/menu/other_bg.png",
            "/menu/menu_highlighter.png",
            "/menu/stars.png",
            "/menu/earth.png",
            "/menu/menu_ship.png",
            "/menu/menu_highlighter_sprite.png",
            "/menu/fire.png",
            "/menu/meteorite_1.png",
            "/menu/meteorite_2.png",
            "/menu/meteorite_3.png",
            "/menu/high_score_selection.png",
            "/menu/lock.png",
            "/menu/level_selection_sprite_1.png",
            "/menu/level_selection_sprite_2.png",
            "/menu/selected_spark_sprite.png",
            "/menu/arrowSprite.png",
            "/menu/yes.png",
            "/menu/no.png",
            "/menu/back.png",
            "/menu/back_space.png"
        };
        menuImages = new Image[menuPaths.length];
        // The menu slots run from 0 to 22 in the same order as menuPaths, for example
        // backgroundMenuSlot = 2 for bg_menu.png and backSpaceSlot = 22 for back_space.png. The
        // counter ends at 23, which equals the array length.
        menuCounter = 0;
        menuCounter += 1;
        upArrowSlot = 0;
        downArrowSlot = menuCounter;
        menuCounter += 1;
        backgroundMenuSlot = menuCounter;
        menuCounter += 1;
        otherBackgroundSlot = menuCounter;
        menuCounter += 1;
        highlighterSlot = menuCounter;
        menuCounter += 1;
        starsSlot = menuCounter;
        menuCounter += 1;
        earthSlot = menuCounter;
        menuCounter += 1;
        menuShipSlot = menuCounter;
        menuCounter += 1;
        highlighterSpriteSlot = menuCounter;
        menuCounter += 1;
        fireSlot = menuCounter;
        menuCounter += 1;
        meteorite1Slot = menuCounter;
        menuCounter += 1;
        meteorite2Slot = menuCounter;
        menuCounter += 1;
        meteorite3Slot = menuCounter;
        menuCounter += 1;
        highScoreSlot = menuCounter;
        menuCounter += 1;
        lockSlot = menuCounter;
        menuCounter += 1;
        levelSelection1Slot = menuCounter;
        menuCounter += 1;
        levelSelection2Slot = menuCounter;
        menuCounter += 1;
        selectedSparkSlot = menuCounter;
        menuCounter += 1;
        arrowSpriteSlot = menuCounter;
        menuCounter += 1;
        yesSlot = menuCounter;
        menuCounter += 1;
        noSlot = menuCounter;
        menuCounter += 1;
        backSlot = menuCounter;
        menuCounter += 1;
        backSpaceSlot = menuCounter;
        menuCounter += 1;

        gamePaths = new String[] {
            "/game/row_blast.png",    
            "/game/light_blue_block.png",    
            "/game/red_block.png",    
            "/game/violate_block.png",    
            "/game/steal_block.png",    
            "/game/dark_blue_block.png", 
            "/game/green_block.png",
            "/game/light_green_block.png", 
            "/game/orange_block.png",   
            "/game/yellow_block.png",
            "/game/bomb_piece_sprite.png",
            "/game/burning_block_anim.png",
            "/game/bomb_blast_sprite.png",
            "/game/character_sprite.png",
            "/game/power_bar.png",
            "/game/bomb_img.png",
            "/game/burning_img.png",
            "/game/game_bg_strip.png",
            "/game/game_bg2.png",
            "/game/game_complete_bg.png",
            "/game/game_win_sprite.png",
            "/game/energy_bar.png",
            "/game/game_stars.png"

        };
        // Beyond Block's names above, callers index gamePaths by position, from 0 for
        // row_blast.png up to 22 for game_stars.png.
        gameImages = new Image[gamePaths.length];
    }

    private ImageBank() {
    }

    /**
     * The method returns a menu path without loading or caching an image.
     */
    public static String getMenuPath(int index, int bank) {
        return menuPaths[index];
    }

    /**
     * bank selects 0 for splash, 1 for menu and 2 for game, and any other value returns null. A
     * failed load or an out-of-range index is caught and also returns null, so callers must handle
     * null.
     */
    public static Image getImage(int index, int bank) {
        try {
            switch (bank) {
                case 0:
                    if (splashImages[index] == null) {
                        splashImages[index] = Image.createImage(splashPaths[index]);
                    }
                    return splashImages[index];
                case 1:
                    if (menuImages[index] == null) {
                        menuImages[index] = Image.createImage(menuPaths[index]);
                    }
                    return menuImages[index];
                case 2:
                    if (gameImages[index] == null) {
                        gameImages[index] = Image.createImage(gamePaths[index]);
                    }
                    return gameImages[index];
                default:
                    return null;
            }
        } catch (Exception exception) {
            return null;
        }
    }

    /**
     * Clearing one menu entry makes the next getImage for that slot reload it from the resource.
     */
    public static void releaseMenuImage(int index, int bank) {
        menuImages[index] = null;
        System.gc();
    }

    public static void releaseMenuImages(int dummy) {
        for (int i = 0; i < menuImages.length; i++) {
            menuImages[i] = null;
        }
        System.gc();
    }

    /**
     * Only the bank's own references are dropped; an Image still held by a caller stays usable.
     */
    public static void releaseAllImages() {
        for (int i = 0; i < splashImages.length; i++) {
            splashImages[i] = null;
        }
        for (int i = 0; i < menuImages.length; i++) {
            menuImages[i] = null;
        }
        for (int i = 0; i < gameImages.length; i++) {
            gameImages[i] = null;
        }
        System.gc();
    }
}
