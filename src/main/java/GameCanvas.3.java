import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/** 游戏画布，处理游戏主循环、输入、状态管理和渲染 */
public final class GameCanvas extends Canvas implements Runnable {

    static final int baseOffset;

    public static Stage[] sprites;
    static Layer[] panels;
    static short[] levelTable;
    static Actor[] actors;
    static short[] positionTable;
    static int tickCount;
    static int cameraX2;
    static int cameraY;
    static int timer;
    static int fadeTimer;
    static Actor cursorSprite;
    static Actor enemySprite;
    private Image background;
    public static int backgroundWidth;
    static boolean paused2;
    private boolean firstShow;
    private Image gaugeFill;
    private Image gaugeFrame;
    private Image gaugeAlt;
    private int gaugeWidth;
    private Image expBar;
    private int expBarWidth;
    private Image bottomBar;
    private int bottomBarWidth;
    private static Image[] numberImages;
    private Image countdownImage;
    private static Image overlayImage;
    private static Image menuImage;
    static boolean busy;
    static int level;
    static int clientAnimId;
    /**
     * Two entries: [0] is the left bar's trailing clip x, and [1] is the right bar's trailing clip
     * width.
     */
    private static short[] gaugeX;
    private static int gaugeDelay;
    private static int gaugeDelay2;
    private static Actor serverSprite;
    private static Actor clientSprite;
    /**
     * One-frame flags that drawHud reads and clears. Index 0 is the left counter and index 1 is
     * the right counter.
     */
    static boolean[] blinkFlags;
    private static short[] iconX;
    private static int comboCount;
    private static int hintState;
    private static int lastHintValue;
    private static int lineBonus;
    private static int cursorX2;
    static int dialogStride;
    private static Image helpImage;
    private static int introTimer;
    static int gameMode;
    static int camX;
    private static byte prevSceneId;
    static Graphics graphics;
    private static Image bgImage;
    private static Image bgImage2;
    private static Image bgImage3;
    private static SaveStore saveStore;
    private static Actor choiceActor1;
    private static Actor cancelSprite;
    private static boolean[] itemChecked;
    private static boolean fadeOut;
    private static int levelCursor;
    private static byte menuCursor;
    private static Image imageA;
    private static Image iconImage;
    /**
     * slotFade, slotVisible, slotActive, slotDone and slotLocked are cleared together in
     * resetState and must share a length.
     */
    private static byte[] slotFade;
    private static boolean[] slotVisible;
    private static boolean[] slotActive;
    private static boolean[] slotDone;
    private static boolean[] slotLocked;
    private static byte cursorRow;
    private static byte cursorCol;
    private static byte lastRow;
    private static byte heroIndex;
    private static byte forceState;
    private static boolean awaitingInput;
    private static int blinkTimer;
    private static boolean active;
    private static int scrollLimit;
    private static boolean confirmExit;
    private static int pageSection;
    private static int prevY;
    private static boolean fadeIn;
    private static int introStep;
    private static int bonusValue;
    private static int loadingIndex;
    private static int currentY;
    private static int baseY;
    private static int fadeOffset;
    private static int popupGap;
    private static byte cursorFrame;
    private static Image introImage;
    private static Image titleImage;
    private static int menuTimer;
    private static Image gameImage;
    private static Actor cursor;
    private static int panelHeight;
    private static int bounceX;
    private static int bounceY;
    private static int panelOffset;
    private static int panelStyle;
    private static int boxLeft;
    private static int boxTop;
    private static int borderY;
    private static int borderHeight;
    private static int boxAlpha;
    private static int boxColor;
    private static int boxGap;
    private static int boxInset;
    private static int boxPadX;
    private static int boxPadY;
    private static int boxSpeed;
    private static int boxDelay;


    /** 切换场景，并按场景从参数表载入遮罩框参数 */
    static void changeScene(int sceneId) {
        // The previous mode is saved before gameMode is overwritten. The cast keeps only the low
        // byte, so scene 128 is stored as -128.
        prevSceneId = (byte) gameMode;
        gameMode = sceneId;
        camX = 0;
        // Each boxParams row read here is indexed 0 to 11, so every row used needs at least 12
        // entries. Scenes 9, 66, 95, 101, 120 to 122 and 128 leave the box fields as the previous
        // scene set them.
        switch (gameMode) {
            case 74:
                boxLeft = Tools.boxParams[0][0];
                boxTop = Tools.boxParams[0][1];
                borderY = Tools.boxParams[0][2];
                borderHeight = Tools.boxParams[0][3];
                boxAlpha = Tools.boxParams[0][4];
                boxColor = Tools.boxParams[0][5];
                boxGap = Tools.boxParams[0][6];
                boxInset = Tools.boxParams[0][7];
                boxPadX = Tools.boxParams[0][8];
                boxPadY = Tools.boxParams[0][9];
                boxSpeed = Tools.boxParams[0][10];
                boxDelay = Tools.boxParams[0][11];
                System.gc();
                panelHeight = 285;
                panelOffset = 0;
                bounceX = 43;
                panelStyle = 4;
                bounceY = 0;
                startTransition();
                resetState();
                break;

            case 75:
                boxLeft = Tools.boxParams[1][0];
                boxTop = Tools.boxParams[1][1];
                borderY = Tools.boxParams[1][2];
                borderHeight = Tools.boxParams[1][3];
                boxAlpha = Tools.boxParams[1][4];
                boxColor = Tools.boxParams[1][5];
                boxGap = Tools.boxParams[1][6];
                boxInset = Tools.boxParams[1][7];
                boxPadX = Tools.boxParams[1][8];
                boxPadY = Tools.boxParams[1][9];
                boxSpeed = Tools.boxParams[1][10];
                boxDelay = Tools.boxParams[1][11];
                panelHeight = 285;
                panelOffset = 0;
                bounceX = 43;
                panelStyle = 4;
                bounceY = 0;
                startTransition();
                resetState();
                break;

            case 77:
            case 78:
                levelCursor = 0;
                boxLeft = Tools.boxParams[10][0];
                boxTop = Tools.boxParams[10][1];
                borderY = Tools.boxParams[10][2];
                borderHeight = Tools.boxParams[10][3];
                boxAlpha = Tools.boxParams[10][4];
                boxColor = Tools.boxParams[10][5];
                boxGap = Tools.boxParams[10][6];
                boxInset = Tools.boxParams[10][7];
                boxPadX = Tools.boxParams[10][8];
                boxPadY = Tools.boxParams[10][9];
                boxSpeed = Tools.boxParams[10][10];
                boxDelay = Tools.boxParams[10][11];


                // Both branches give the same height: 243 - 200 = 43.
                if (gameMode == 77) {
                    panelHeight = 243 - 200;
                }
                if (gameMode == 78) {
                    panelHeight = 243 - 200;
                }
                stopMusic();
                panelOffset = 0;
                bounceX = 43;
                bounceY = 0;
                panelStyle = 1;
                startTransition();
                resetState();
                break;

            case 79:
                boxLeft = Tools.boxParams[9][0];
                boxTop = Tools.boxParams[9][1];
                borderY = Tools.boxParams[9][2];
                borderHeight = Tools.boxParams[9][3];
                boxAlpha = Tools.boxParams[9][4];
                boxColor = Tools.boxParams[9][5];
                boxGap = Tools.boxParams[9][6];
                boxInset = Tools.boxParams[9][7];
                boxPadX = Tools.boxParams[9][8];
                boxPadY = Tools.boxParams[9][9];
                boxSpeed = Tools.boxParams[9][10];
                boxDelay = Tools.boxParams[9][11];
                resetState();
                break;

            case 70:
                // Only scene 70 sets forceState to -1. The other scenes in this group keep its
                // current value.
                forceState = -1;
                // 继续执行下面的公共初始化
            case 80:
            case 84:
            case 85:
            case 69:
                panelHeight = 243 - 43;
                panelOffset = 0;
                panelStyle = 4;
                bounceX = 43;
                bounceY = 0;
                startTransition();
                resetState();
                menuCursor = 0;
                break;

            case 81:
            case 96:
            case 93:
            case 92:
            case 90:
                // Only scene 81 also unloads the Actor images. The other scenes in this group only
                // drop gameImage.
                if (gameMode == 81) {
                    Actor.unloadImages();
                    gameImage = null;
                }

                gameImage = null;
                introStep = 0;
                panelHeight = 243 - 200;
                panelOffset = 0;
                bounceX = 43;
                bounceY = 0;
                panelStyle = 1;
                // A random index is drawn only when bonusValue is at least 2. Otherwise
                // loadingIndex keeps the value from an earlier scene.
                if (bonusValue - 1 > 0) {
                    loadingIndex = Tools.randomInt(0, bonusValue - 1);
                }
                startTransition();
                resetState();
                break;

            case 83:
                boxLeft = Tools.boxParams[11][0];
                boxTop = Tools.boxParams[11][1];
                borderY = Tools.boxParams[11][2];
                borderHeight = Tools.boxParams[11][3];
                boxAlpha = Tools.boxParams[11][4];
                boxColor = Tools.boxParams[11][5];
                boxGap = Tools.boxParams[11][6];
                boxInset = Tools.boxParams[11][7];
                boxPadX = Tools.boxParams[11][8];
                boxPadY = Tools.boxParams[11][9];
                boxSpeed = Tools.boxParams[11][10];
                boxDelay = Tools.boxParams[11][11];
                panelHeight = 285 - 5;
                panelOffset = 0;
                bounceX = 43;
                bounceY = 0;
                panelStyle = 5;
                startTransition();
                resetState();
                break;

            case 94:
                boxLeft = Tools.boxParams[12][0];
                boxTop = Tools.boxParams[12][1];
                borderY = Tools.boxParams[12][2];
                borderHeight = Tools.boxParams[12][3];
                boxAlpha = Tools.boxParams[12][4];
                boxColor = Tools.boxParams[12][5];
                boxGap = Tools.boxParams[12][6];
                boxInset = Tools.boxParams[12][7];
                boxPadX = Tools.boxParams[12][8];
                boxPadY = Tools.boxParams[12][9];
                boxSpeed = Tools.boxParams[12][10];
                boxDelay = Tools.boxParams[12][11];
                playMusic(0, -1);
                resetState();
                break;

            case 95:
                playMusic(0, -1);
                break;

            case 97:
                titleImage = null;
                boxLeft = Tools.boxParams[14][0];
                boxTop = Tools.boxParams[14][1];
                borderY = Tools.boxParams[14][2];
                borderHeight = Tools.boxParams[14][3];
                boxAlpha = Tools.boxParams[14][4];
                boxColor = Tools.boxParams[14][5];
                boxGap = Tools.boxParams[14][6];
                boxInset = Tools.boxParams[14][7];
                boxPadX = Tools.boxParams[14][8];
                boxPadY = Tools.boxParams[14][9];
                boxSpeed = Tools.boxParams[14][10];
                boxDelay = Tools.boxParams[14][11];
                // Entering scene 97 writes the save store before the transition starts.
                saveStore.save();

                panelHeight = 285 - 5;
                panelOffset = 0;
                bounceX = 43;
                bounceY = 0;
                panelStyle = 5;
                startTransition();
                resetState();
                break;

            // Only alpha and color are changed here. The remaining box fields and panel values
            // stay as the previous scene left them.
            case 98:
                menuTimer = 0;
                cursor.playSequence(0);
                boxAlpha = 120;
                boxColor = Tools.boxParams[6][5];
                stopMusic();
                break;

            case 18:
            case 88:
                titleImage = null;
                iconImage = null;
                imageA = null;
                boxLeft = Tools.boxParams[2][0];
                boxTop = Tools.boxParams[2][1];
                borderY = Tools.boxParams[2][2];
                borderHeight = Tools.boxParams[2][3];
                boxAlpha = Tools.boxParams[2][4];
                boxColor = Tools.boxParams[2][5];
                boxGap = Tools.boxParams[2][6];
                boxInset = Tools.boxParams[2][7];
                boxPadX = Tools.boxParams[2][8];
                boxPadY = Tools.boxParams[2][9];
                boxSpeed = Tools.boxParams[2][10];
                boxDelay = Tools.boxParams[2][11];
                panelHeight = 285;
                panelOffset = 0;
                bounceX = 43;
                panelStyle = 4;
                bounceY = 0;
                startTransition();
                resetState();
                break;

            case 91:
                introImage = null;
                boxLeft = Tools.boxParams[13][0];
                boxTop = Tools.boxParams[13][1];
                borderY = Tools.boxParams[13][2];
                borderHeight = Tools.boxParams[13][3];
                boxAlpha = Tools.boxParams[13][4];
                boxColor = Tools.boxParams[13][5];
                boxGap = Tools.boxParams[13][6];
                boxInset = Tools.boxParams[13][7];
                boxPadX = Tools.boxParams[13][8];
                boxPadY = Tools.boxParams[13][9];
                boxSpeed = Tools.boxParams[13][10];
                boxDelay = Tools.boxParams[13][11];
                resetState();
                break;

            case 86:
            case 73:
                boxLeft = Tools.boxParams[3][0];
                boxTop = Tools.boxParams[3][1];
                borderY = Tools.boxParams[3][2];
                borderHeight = Tools.boxParams[3][3];
                boxAlpha = Tools.boxParams[3][4];
                boxColor = Tools.boxParams[3][5];
                boxGap = Tools.boxParams[3][6];
                boxInset = Tools.boxParams[3][7];
                boxPadX = Tools.boxParams[3][8];
                boxPadY = Tools.boxParams[3][9];
                boxSpeed = Tools.boxParams[3][10];
                boxDelay = Tools.boxParams[3][11];
                panelHeight = 260;
                panelOffset = 0;
                bounceX = 43;
                panelStyle = 1;
                bounceY = 0;
                // All check marks are cleared, so each visit to scenes 73 and 86 starts with
                // nothing checked.
                for (byte i = 0; i < itemChecked.length; i++) {
                    itemChecked[i] = false;
                }
                startTransition();
                resetState();
                break;

            case 68:
                boxLeft = Tools.boxParams[5][0];
                boxTop = Tools.boxParams[5][1];
                borderY = Tools.boxParams[5][2];
                borderHeight = Tools.boxParams[5][3];
                boxAlpha = Tools.boxParams[5][4];
                boxColor = Tools.boxParams[5][5];
                boxGap = Tools.boxParams[5][6];
                boxInset = Tools.boxParams[5][7];
                boxPadX = Tools.boxParams[5][8];
                boxPadY = Tools.boxParams[5][9];
                boxSpeed = Tools.boxParams[5][10];
                boxDelay = Tools.boxParams[5][11];
                panelHeight = 285 - 5;
                panelOffset = 0;
                panelStyle = 4;
                bounceX = 43;
                bounceY = 0;
                startTransition();
                resetState();
                break;

            case 67:
                titleImage = null;
                boxLeft = Tools.boxParams[10][0];
                boxTop = Tools.boxParams[10][1];
                borderY = Tools.boxParams[10][2];
                borderHeight = Tools.boxParams[10][3];
                boxAlpha = Tools.boxParams[10][4];
                boxColor = Tools.boxParams[10][5];
                boxGap = Tools.boxParams[10][6];
                boxInset = Tools.boxParams[10][7];
                boxPadX = Tools.boxParams[10][8];
                boxPadY = Tools.boxParams[10][9];
                boxSpeed = Tools.boxParams[10][10];
                boxDelay = Tools.boxParams[10][11];
                forceState = 0;
                heroIndex = 0;
                panelHeight = 267;
                panelOffset = 0;
                bounceX = 43;
                bounceY = 0;
                panelStyle = 1;
                startTransition();
                resetState();
                break;

            case 101:
                introStep = 0;
                if (bonusValue - 1 > 0) {
                    loadingIndex = Tools.randomInt(0, bonusValue - 1);
                }
                resetState();
                introImage = loadImage("/overwin.img");
                break;

            case 13:
            case 71:
                boxLeft = Tools.boxParams[7][0];
                boxTop = Tools.boxParams[7][1];
                borderY = Tools.boxParams[7][2];
                borderHeight = Tools.boxParams[7][3];
                boxAlpha = Tools.boxParams[7][4];
                boxColor = Tools.boxParams[7][5];
                boxGap = Tools.boxParams[7][6];
                boxInset = Tools.boxParams[7][7];
                boxPadX = Tools.boxParams[7][8];
                boxPadY = Tools.boxParams[7][9];
                boxSpeed = Tools.boxParams[7][10];
                boxDelay = Tools.boxParams[7][11];
                panelHeight = 285;
                panelOffset = 0;
                panelStyle = 5;
                bounceX = 43;
                bounceY = 0;
                startTransition();
                resetState();
                break;

            case 11:
                levelCursor = 0;
                choiceActor1 = Actor.create(14, 6, 0, 0, false);
                cancelSprite = Actor.create(14, 5, 0, 0, false);
                boxLeft = Tools.boxParams[10][0];
                boxTop = Tools.boxParams[10][1];
                borderY = Tools.boxParams[10][2];
                borderHeight = Tools.boxParams[10][3];
                boxAlpha = Tools.boxParams[10][4];
                boxColor = Tools.boxParams[10][5];
                boxGap = Tools.boxParams[10][6];
                boxInset = Tools.boxParams[10][7];
                boxPadX = Tools.boxParams[10][8];
                boxPadY = Tools.boxParams[10][9];
                boxSpeed = Tools.boxParams[10][10];
                boxDelay = Tools.boxParams[10][11];
                forceState = 0;
                heroIndex = 0;
                panelHeight = 267;
                panelOffset = 0;
                bounceX = 43;
                bounceY = 0;
                panelStyle = 1;
                startTransition();
                resetState();
                break;


            case 6:
            case 22:
            case 89:
                titleImage = null;
                boxLeft = Tools.boxParams[8][0];
                boxTop = Tools.boxParams[8][1];
                borderY = Tools.boxParams[8][2];
                borderHeight = Tools.boxParams[8][3];
                boxAlpha = Tools.boxParams[8][4];
                boxColor = Tools.boxParams[8][5];
                boxGap = Tools.boxParams[8][6];
                boxInset = Tools.boxParams[8][7];
                boxPadX = Tools.boxParams[8][8];
                boxPadY = Tools.boxParams[8][9];
                boxSpeed = Tools.boxParams[8][10];
                boxDelay = Tools.boxParams[8][11];
                panelHeight = 290;
                panelOffset = 0;
                panelStyle = 5;
                bounceX = 43;
                bounceY = 0;
                startTransition();
                resetState();
                break;

            case 9:
                introTimer = 0;
                System.out.println("server_animation_id=" + level);
                System.out.println("cleni_animation_id=" + clientAnimId);
                if (bonusValue - 1 > 0) {
                    loadingIndex = Tools.randomInt(0, bonusValue - 1);
                }

                System.out.println("LODING_STR=" + loadingIndex);

                break;

            case 122:
                bgImage3 = loadImage("/240x320_02.png");
                break;
            case 121:
                bgImage2 = loadImage("/240x320_01.png");
                break;
            case 120:
                bgImage = loadImage("/240x320.png");
                break;

            case 66:
                fadeIn = false;
                break;

            case 7:
                playMusic(0, -1);

                boxLeft = Tools.boxParams[6][0];
                boxTop = Tools.boxParams[6][1];
                borderY = Tools.boxParams[6][2];
                borderHeight = Tools.boxParams[6][3];
                // Scenes 7 and 98 both force boxAlpha to 120 instead of reading column 4 of row 6.
                boxAlpha = 120;
                boxColor = Tools.boxParams[6][5];
                boxGap = Tools.boxParams[6][6];
                boxInset = Tools.boxParams[6][7];
                boxPadX = Tools.boxParams[6][8];
                boxPadY = Tools.boxParams[6][9];
                boxSpeed = Tools.boxParams[6][10];
                boxDelay = Tools.boxParams[6][11];
                cursor.playSequence(1);

                // This height is derived from the fixed alpha set above, not from the table row:
                // 240 - 120 + 30 + 12 = 162.
                panelHeight = 240 - boxAlpha;
                panelHeight += 30;
                panelHeight += 12;
                panelOffset = 0;
                panelStyle = 1;
                bounceX = 0;
                bounceY = 0;
                startTransition();
                resetState();
                break;

            case 8:
                boxLeft = Tools.boxParams[4][0];
                boxTop = Tools.boxParams[4][1];
                borderY = Tools.boxParams[4][2];
                borderHeight = Tools.boxParams[4][3];
                boxAlpha = Tools.boxParams[4][4];
                boxColor = Tools.boxParams[4][5];
                boxGap = Tools.boxParams[4][6];
                boxInset = Tools.boxParams[4][7];
                boxPadX = Tools.boxParams[4][8];
                boxPadY = Tools.boxParams[4][9];
                boxSpeed = Tools.boxParams[4][10];
                boxDelay = Tools.boxParams[4][11];
                panelHeight = 285 - 10;
                panelOffset = 0;
                panelStyle = 8;
                bounceX = 43;
                bounceY = 0;
                startTransition();
                resetState();
                break;

            case 99:
                bounceX = 139;
                fadeOffset = 160;
                popupGap = 10;
                panelHeight = 283 - 3;

                panelOffset = 0;
                bounceY = 0;
                panelStyle = 5;
                startTransition();
                resetState();
                break;

            case 128:
                // If the image cannot be read, helpImage keeps whatever it held before.
                try {
                    helpImage = Image.createImage("/logo/last.png");
                } catch (IOException e) {
                    e.printStackTrace();
                }
                break;

            default:
                break;
        }
        // Runs for every scene, including unknown ids that match no case, so images nulled above
        // can be reclaimed.
        System.gc();
    }

    /** 切换场景时重置选择状态 */
    private static void resetState() {
        blinkTimer = 0;
        fadeOut = false;
        active = true;
        scrollLimit = 0;
        // slotVisible, slotActive, slotDone and slotLocked are indexed with slotFade's length, so
        // all five arrays must be at least as long as slotFade.
        for (byte i = 0; i < slotFade.length; i++) {
            slotFade[i] = 0;
            slotVisible[i] = true;
            slotActive[i] = true;
            slotDone[i] = false;
            slotLocked[i] = false;
        }
        lastRow = 0;
        cursorRow = 0;
        cursorCol = 0;
        awaitingInput = false;
        pageSection = 0;
        prevY = 0;
        confirmExit = false;
        // The vertical position restarts from baseY on every scene change.
        currentY = baseY;
        cursorFrame = 0;
    }

    /**
     * Debug screen that picks the two animation ids. Each call draws the screen and then handles
     * at most one held key.
     */
    private void drawCharSelect() {
        final int originX = 0;
        final int originY = 0;
        final int screenW = 240;
        final int screenH = 320;

        graphics.setColor(0);
        graphics.fillRect(originX, originY, screenW, screenH);
        graphics.setColor(0xFFFFFF);
        graphics.drawString("选择人物", originX, originY, 0);

        graphics.drawString("server: " + level, originX + 20, originY + 100, 0);
        graphics.drawString("client: " + clientAnimId, originX + 20, originY + 100 + 40, 0);

        if (firstShow) {
            graphics.drawString("*", originX, originY + 100, 0);
        } else {
            graphics.drawString("*", originX, originY + 100 + 40, 0);
        }

        // The checks are chained with else-if, so when several keys are held only the first match
        // in this order is handled.
        if (isKeyHeld(1)) {
            firstShow = true;
        } else if (isKeyHeld(2)) {
            firstShow = false;
        } else if (isKeyHeld(4)) {
            if (firstShow) {
                level--;
                // Both ids are kept within 0 to 5 inclusive. The early return only skips the
                // remaining key checks.
                if (level < 0) {
                    level = 0;
                    return;
                }
            } else {
                clientAnimId--;
                if (clientAnimId < 0) {
                    clientAnimId = 0;
                    return;
                }
            }
        } else if (isKeyHeld(8)) {
            if (firstShow) {
                level++;
                if (level >= 5) {
                    level = 5;
                    return;
                }
            } else {
                clientAnimId++;
                if (clientAnimId >= 5) {
                    clientAnimId = 5;
                    return;
                }
            }
        } else if (isKeyHeld(1048576)) {
            // This key does not change either id. It only passes 4 to setKeyMask.
            setKeyMask(4);
        }
    }

    private void releaseImages2() {
        // The level is unloaded first, and then the HUD images are dropped. drawHud must not run
        // again until they are reloaded.
        unloadLevel(true);

        gaugeFill = null;
        gaugeFrame = null;
        gaugeAlt = null;
        expBar = null;
        bottomBar = null;
        // The numberImages array itself is kept and only its two entries are cleared.
        numberImages[0] = null;
        numberImages[1] = null;
        countdownImage = null;
        overlayImage = null;
        menuImage = null;
        background = null;
    }


    /**
     * Draws the menu image in the bottom-right corner with a 1-pixel margin. The image is loaded
     * on first use, so it comes back after releaseImages2.
     */
    private static void drawMenuBar() {
        int ofsY = 1;
        // The vertical offset is 1 on even camX and 2 on odd camX, so the image moves by one pixel
        // as the parity changes.
        if (camX % 2 != 0) {
            ofsY = 2;
        }
        if (menuImage == null) {
            try {
                menuImage = Image.createImage("/menu.img");
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Anchor 0 is treated as TOP | LEFT, so the image's right edge lands at x = 239 - 1 -
        // width + width = 238.
        graphics.drawImage(menuImage, 240 - menuImage.getWidth() - 1, 320 - menuImage.getHeight() - 1 - ofsY, 0);
    }


    /**
     * Must run after gaugeWidth is set, because the right bar's starting clip width is copied from
     * it.
     */
    private void initGauges() {
        panels[14].stage = sprites[14];
        serverSprite = Actor.create(14, 6, 0, 0, false);
        clientSprite = Actor.create(14, 6, 0, 0, false);


        // gaugeX[0] is the left edge of the left bar's trailing clip. gaugeX[1] is the width of
        // the right bar's trailing clip.
        gaugeX[0] = 22;
        gaugeX[1] = (short) gaugeWidth;
    }

    /**
     * Draws both health bars, both energy bars, the round number and, when the menu is active, the
     * bottom bars and counters. busy stays true for the whole draw.
     */
    private void drawHud() {
        int fillW;
        busy = true;

        panels[14].drawFrame(0, 0, 120, 53, false, false);
        graphics.setClip(gaugeX[0], 21, gaugeWidth, gaugeFrame.getHeight());
        graphics.drawImage(gaugeFrame, 22, 21, 0);
        // maxHealth must not be zero. Integer division truncates: 60 of 120 on a 90-pixel gauge
        // gives fillW 45 and fillX 22 + 45 = 67, so the left bar empties from its left end.
        fillW = (Actor.stats[0] * gaugeWidth) / Actor.maxHealth;
        int fillX = 22 + (gaugeWidth - fillW);
        graphics.setClip(fillX, 21, fillW, gaugeFill.getHeight());
        // When the fill is narrower than the alternate image, the two images alternate with camX
        // parity.
        if (fillW < gaugeAlt.getWidth()) {
            if (camX % 2 == 0) {
                graphics.drawImage(gaugeAlt, fillX, 21, 0);
            } else {
                graphics.drawImage(gaugeFill, 22, 21, 0);
            }
        } else {
            graphics.drawImage(gaugeFill, 22, 21, 0);
        }
        // 条的裁剪边界逐帧向目标值靠拢
        if (gaugeX[0] < fillX) {
            // gaugeDelay is 0 whenever this test is reached, so it always passes and the edge
            // moves by exactly one pixel per call.
            if (++gaugeDelay > 0) {
                gaugeX[0]++;
                gaugeDelay = 0;
            }
        } else {
            // A heal, or an edge already at the target, snaps to the fill, so the trailing part
            // only shows after a loss.
            gaugeX[0] = (short) fillX;
            gaugeDelay = 0;
        }
        // The right bar starts at x = 137 and is drawn mirrored, so it fills from its left edge
        // toward the right.
        final int MP_START_X = 22 + 115;
        // The frame is clipped to the trailing width, which lags behind the real fill width.
        graphics.setClip(MP_START_X, 21, gaugeX[1], gaugeFrame.getHeight());
        graphics.drawRegion(
                gaugeFrame,
                0,             // x_src
                0,             // y_src
                gaugeFrame.getWidth(),
                gaugeFrame.getHeight(),
                Sprite.TRANS_MIRROR,
                MP_START_X,
                21,
                0
        );

        fillW = (Actor.stats[1] * gaugeWidth) / Actor.maxHealth;
        graphics.setClip(MP_START_X, 21, fillW, gaugeFill.getHeight());
        if (fillW < gaugeAlt.getWidth()) {
            if (camX % 2 == 0) {
                graphics.drawRegion(
                        gaugeAlt,
                        0,
                        0,
                        gaugeAlt.getWidth(),
                        gaugeAlt.getHeight(),
                        Sprite.TRANS_MIRROR,
                        MP_START_X,
                        21,
                        0
                );
            } else {
                graphics.drawRegion(
                        gaugeFill,
                        0,
                        0,
                        gaugeFill.getWidth(),
                        gaugeFill.getHeight(),
                        Sprite.TRANS_MIRROR,
                        MP_START_X,
                        21,
                        0
                );
            }
        } else {
            graphics.drawRegion(
                    gaugeFill,
                    0,
                    0,
                    gaugeFill.getWidth(),
                    gaugeFill.getHeight(),
                    Sprite.TRANS_MIRROR,
                    MP_START_X,
                    21,
                    0);
        }

        // The mirror of the left bar's logic: the width shrinks by one pixel per call toward fillW
        // and snaps up at once on a gain.
        if (gaugeX[1] > fillW) {
            if (++gaugeDelay2 > 0) {
                gaugeX[1]--;
                gaugeDelay2 = 0;
            }
        } else {
            gaugeX[1] = (short) fillW;
        }


        // maxEnergy must not be zero. The left energy bar is right-aligned at 57 + expBarWidth,
        // and the right one starts at 133 and is mirrored.
        fillW = (Actor.stats[13] * expBarWidth) / Actor.maxEnergy;
        graphics.setClip(57 + (expBarWidth - fillW), 41, fillW, expBar.getHeight());
        graphics.drawImage(expBar, 57, 41, 0);
        fillW = (Actor.stats[14] * expBarWidth) / Actor.maxEnergy;
        graphics.setClip(57 + 76, 41, fillW, expBar.getHeight());
        graphics.drawRegion(expBar, 0, 0, expBar.getWidth(), expBar.getHeight(), Sprite.TRANS_MIRROR, 57 + 76, 41, 0);

        // The value is divided by 12 before display. For example, 600 shows as 50, and any
        // remainder is dropped.
        drawNumber(countdownImage, Actor.stats[8] / 12, 120, 10, 0, 2, graphics);

        if (Actor.menuActive) {
            panels[14].drawFrame(0, 1, 120, 318, false, false);

            // counterLimit must not be zero. These bars follow the same layout, at 49 and at 131
            // mirrored.
            fillW = (Actor.stats[6] * bottomBarWidth) / Actor.counterLimit;
            graphics.setClip(49 + (bottomBarWidth - fillW), 303, fillW, bottomBar.getHeight());
            graphics.drawImage(bottomBar, 49, 303, 0);
            fillW = (Actor.stats[7] * bottomBarWidth) / Actor.counterLimit;
            graphics.setClip(49 + 82, 303, fillW, bottomBar.getHeight());
            graphics.drawRegion(bottomBar, 0, 0, bottomBar.getWidth(), bottomBar.getHeight(), Sprite.TRANS_MIRROR, 49 + 82, 303, 0);
            // The clip is reset to the full 240 x 320 screen. Without this, the sprites and digits
            // below would be cut to the last bar's clip.
            graphics.setClip(0, 0, 240, 320);
            if (Actor.stats[4] > 0) {
                // Sprite coordinates are stored shifted left by 8 bits. For example, x 24 with
                // cameraX2 0 becomes 6144, and y 295 becomes 75520.
                serverSprite.xPos = (24 + cameraX2) << 8;
                serverSprite.yPos = 295 << 8;
                serverSprite.paint(graphics);
            }
            // Frame 3 is drawn even when the sprite under it is skipped.
            panels[14].drawFrame(0, 3, 24, 295, false, false);
            if (Actor.stats[5] > 0) {
                clientSprite.xPos = (217 + cameraX2) << 8;
                clientSprite.yPos = 295 << 8;
                clientSprite.paint(graphics);
            }
            panels[14].drawFrame(0, 3, 217, 295, false, false);
            // Left icons use iconX[0] upward and right icons use iconX[2] upward. stats[15] must
            // stay within 2, and iconX must hold 2 + stats[16] entries.
            for (int i = 0; i < Actor.stats[15]; i++) {
                panels[14].drawFrame(0, 10, iconX[i], 11, false, false);
            }
            for (int i = 0; i < Actor.stats[16]; i++) {
                panels[14].drawFrame(0, 10, iconX[i + 2], 11, false, false);
            }
            // 标志置位时本帧改用第二张数字图
            Image numImg = blinkFlags[0] ? numberImages[1] : numberImages[0];
            // Each flag is cleared once it is read, so the second digit image shows for one frame
            // per time the flag is set.
            blinkFlags[0] = false;
            drawNumber(numImg, Actor.stats[4], 36, 299, 0, 0, graphics);
            numImg = blinkFlags[1] ? numberImages[1] : numberImages[0];
            blinkFlags[1] = false;
            drawNumber(numImg, Actor.stats[5], 198, 299, 0, 0, graphics);
        }

        // The count and its frame are shown only for values above 1. resetCombo sets the value
        // back to 0.
        if (Actor.stats[22] > 1) {
            drawNumber(countdownImage, Actor.stats[22], 10, 75, 0, 0, graphics);
            panels[14].drawFrame(0, hintState, cursorX2 + 5, 70, false, false);
            // On a frame where the value changes, the frame toggles between 18 and 17. While the
            // value stays the same it stays at 17.
            if (lastHintValue != Actor.stats[22]) {
                if (hintState != 18) {
                    hintState = 18;
                } else {
                    hintState = 17;
                }
            } else {
                hintState = 17;
            }
            lastHintValue = Actor.stats[22];
        }

        busy = false;
    }

    static void resetCombo() {
        Actor.stats[22] = 0;
        // hintState is set to 18, so the next count above 1 is drawn first with frame 18 and then
        // settles to 17.
        hintState = 18;
        if (comboCount == 2) {
            // Adds the triangular number of the last shown count, and only when comboCount is 2.
            // For example, lastHintValue 4 adds (4 + 1) * 4 / 2 = 10 to lineBonus.
            lineBonus += (lastHintValue + 1) * lastHintValue / 2;
        }
        lastHintValue = 0;
        comboCount = 0;
    }

}
