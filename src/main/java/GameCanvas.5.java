import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * This canvas runs the whole game. Each paint call draws and advances one frame of the mode held
 * in gameMode, and the mode number selects the screen. It also implements Runnable.
 */
public final class GameCanvas extends Canvas implements Runnable {

    /**
     * This counts how many frames the mode-64 banner has been held at its resting height, up to
     * 10. It is reset when the mode ends.
     */
    private static int frameCounter = 0;

    /**
     * This holds the index into adTexts for the tip on the current loading screen. It is picked at
     * random once per screen.
     */
    private static int adCounter;

    /**
     * This holds the banner's rise in pixels in mode 64. It grows 12 per frame and ends the mode
     * at 240.
     */
    private static int frameTick = 0;

    private static Image wordImage;

    /**
     * This is the loading gauge value in mode 9. It is reset to 0 in modes 61 and 67.
     */
    private int loadingOffset;

    static int stageCount;

    public static Stage[] sprites;

    public static Stage currentStage;

    static short[] dataTable;

    /**
     * This counts frames spent on the loader screens. It is cleared in mode 7 so the next loader
     * picks a new tip.
     */
    private static int tipFrameCount;

    static Actor[] actors;

    static short[] indexTable;

    static int sceneParam;

    static int roundTime;

    static int roundLimit;

    static int spawnCount;

    static int spawnTimer;

    static int enemyCount;

    static int[] enemyTypes;

    static int killCount;

    static int comboCount;

    static Actor playerActor;

    static Actor enemyActor;

    public static int speedLevel;

    static boolean roundActive;

    private boolean hidden;

    private Image scoreDigitsImage;

    static boolean roundStarted;

    static int selectedHero;

    static int opponentHero;

    static boolean[] unlockFlags;

    static int bonusCount;

    static int lives;

    private static int totalScore;

    private static int lineBonus;

    private static int hpBonus;

    private static int comboBonus;

    private static Image winImage;

    private static Image loseImage;

    private static Image pingImage;

    static boolean roundEnded;

    static int resultType; // 0: win, 1: lose, 2: draw

    static boolean[] keyStates;

    static int heldKey;

    static int pressedKey;

    static boolean resumeFlag;

    static boolean musicOn;

    static short[][] levelData;

    static int resultDelay;

    static boolean dirty;

    static boolean[] readyFlags;

    static int roundNumber;

    static boolean skipIntro;

    static int stageTimer;

    static short[][] spawnTable;

    private static Image exitImage;

    private static int introTimer;

    static int gameMode;

    static int camX;

    private static byte prevSceneId;

    static Graphics screenGraphics;

    private static long startTime;

    private static long currentTime;

    private static Image splashImage1;

    private static Image splashImage2;

    private static Image splashImage3;

    /**
     * This holds the mode painted last frame. Comparing it with gameMode finds the first frame
     * after a change.
     */
    private int lastDrawnState;

    /**
     * This holds the poem frame count for mode 91. It is reset only when that screen is confirmed
     * away.
     */
    private static int poemTick;

    private static int idleTimer;

    private static int lastScreen;

    public static String[] labels;

    private static Ranking ranking;

    private static Actor choiceActor1;

    private static Actor cancelSprite;

    private static byte optionCursor;

    private static boolean[] optionFlags;

    private static boolean fadeOut;

    private static int transitionStep;

    private static int levelCursor;

    private static Image smallNumberImage;

    static Image numberImage;

    private static byte menuCursor;

    private byte modeCursor;

    private static Image chooseUserImage;

    private Image chooseUserIconImage;

    private int userFrameWidth;

    private int userFrameHeight;

    private int userIconWidth;

    private int userIconHeight;

    private static Image nameBackImage;

    private Image nameImage;

    private Image timeScoreImage;

    /**
     * This is set to 8 when a hero is confirmed.
     */
    private static byte selectDelay;

    private static byte settleDelay;

    /**
     * This counts the frames left in the opponent roulette. At 0 it starts settleDelay.
     */
    private static byte rouletteTicks;

    /**
     * This holds the highlighted hero, clamped to 0–5 by left and right. -1 means none, and then
     * selectedHero is left as is.
     */
    private static byte heroIndex;

    /**
     * This holds the opponent shown by the roulette, or -1 when none.
     */
    private static byte forceState;

    /**
     * Once set by confirm, the hero-select screens ignore keys.
     */
    private static boolean awaitingInput;

    /**
     * This counts the remaining shake frames. Only counts 1 to 8 move the picture.
     */
    private static int shakeFrames;

    private static int loadPending;

    /**
     * This flag is set when a help page changes or the rules open. It makes the next frame load
     * scrollLimit instead of drawing.
     */
    private static boolean active;

    /**
     * This holds the content height in pixels, used to bound prevY and size the scroll bar.
     */
    private static int scrollLimit;

    private static int menuIndex2;

    /**
     * While set, modes 7 and 11 show their yes/no prompt and read no other keys.
     */
    private static boolean confirmExit;

    /**
     * This holds the help page index, 0 to 3.
     */
    private static int historyX;

    /**
     * This is the scroll offset of the rules and help text. It moves in 15 px steps within 0 to
     * scrollLimit - boxPadY - boxDelay.
     */
    private static int prevY;

    private static boolean showRetry;

    /**
     * This is the step counter for staged loading. It also drives the loader gauges.
     */
    private static int introStep;

    private static int configValue;

    /**
     * This counts down one per frame. Menus reload it from baseY on each cursor move.
     */
    private static int currentY;

    private static int baseY;

    /**
     * This is half the height of the band left visible between the two black bars in mode 99.
     */
    private static int fadeOffset;

    /**
     * This holds the frames mode 99 waits, counted only on idle frames with nothing pending.
     */
    private static int startDelay;

    /**
     * This is the scroll bar position, kept between 0 and the frame's ruleSpan.
     */
    private static byte cursorFrame;

    private static Image introImage;

    private static Image titleImage;

    private Image[] heroImages;

    private static int scrollItemWidth;

    private static int scrollItemHeight;

    /**
     * This counts frames on the title screen, capped at 100. The prompt appears after 5.
     */
    private static int menuTimer;

    private static Image gameImage;

    /**
     * This is the blink phase of the title prompt, cycling 0 to 7.
     */
    private static byte gameFire;

    private Image[] cdImages;

    private static Actor cursor;

    private static int panelHeight;

    private static int bounceX;

    private static int bounceY;

    private static int panelOffset;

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

    private byte leftArrowFlash;

    private byte rightArrowFlash;

    /**
     * This holds the volume level, 0 to 5, set in modes 18 and 88 and by the mode 100 prompt.
     */
    private static int exitCode;

    /**
     * Each repaint is one game frame. The switch draws the screen for gameMode and also advances
     * that mode's logic, timers and input, so every counter below moves once per paint. An
     * exception inside the switch is printed, and the rest of that frame's mode code is skipped.
     */
    protected final void paint(Graphics graphics) {

        // While hidden, only the pause screen is drawn. No mode logic, shake, key refresh or camX
        // count runs, and music is stopped on every such frame.
        if (hidden) {

            stopMusic();

            graphics.setColor(0);
            // The whole method assumes a fixed 240 x 320 screen, with 120 and 160 as its centre.
            graphics.fillRect(0, 0, 240, 320);

            graphics.setColor(0xFFFFFF);
            // In MIDP Graphics, anchor 17 is HCENTER|TOP and 40 is RIGHT|BOTTOM. The second string
            // is therefore drawn against the bottom-right corner.
            graphics.drawString("游戏暂停", 120, 160, 17);

            graphics.drawString("返回", 240, 320, 40);

            return;

        }

        try {

            // screen shake
            if (shakeFrames > 0) {

                // Offsets alternate sign so the picture jitters around its rest position. Counts 8
                // to 5 use ±2 and counts 4 to 1 use ±1, so a shake started at 8 dies down. Counts
                // above 8 just count down with no offset.
                switch (shakeFrames) {

                case 1:
                    graphics.translate(-1, 1);
                    break;
                case 2:
                    graphics.translate(1, -1);
                    break;
                case 3:
                    graphics.translate(-1, 1);
                    break;
                case 4:
                    graphics.translate(1, -1);
                    break;
                case 5:
                    graphics.translate(2, 2);
                    break;
                case 6:
                    graphics.translate(-2, -2);
                    break;
                case 7:
                    graphics.translate(2, 2);
                    break;
                case 8:
                    graphics.translate(-2, -2);
                    break;

                default:
                    break;

                }

                shakeFrames--;

            } else {

                graphics.translate(0, 0);

            }

            // currentY counts down one per frame toward 0. Menus reload it from baseY only when
            // the cursor actually moves.
            if (currentY > 0) {
                currentY--;
            }

            // The drawing helpers use screenGraphics, so it must be assigned before any of them
            // run this frame.
            screenGraphics = graphics;

            // Keys are refreshed once per frame, before any mode reads them.
            updateKeyState();

            // This block runs only on the first frame after gameMode differs from the mode painted
            // last time.
            if (lastDrawnState != gameMode) {

                if (lastDrawnState == 78 || lastDrawnState == 77 || lastDrawnState == 11) {

                    // The middle test reads lastDrawnState rather than prevSceneId. Leaving mode
                    // 11 therefore always releases the choice sprites, while leaving 77 or 78
                    // releases them only when prevSceneId is 77 or 78.
                    if (prevSceneId == 77 || lastDrawnState == 11 || prevSceneId == 78) {

                        // A slot of -1 marks an actor that holds no sprite. releaseSprite is
                        // called only for a real slot.
                        if (choiceActor1.slot != -1) {
                            System.out.println("清空actor_MenuChoose");
                            releaseSprite(choiceActor1.slot);
                        }
                        if (cancelSprite.slot != -1) {
                            System.out.println("actor_MenuChoose_ARC");
                            releaseSprite(cancelSprite.slot);
                        }
                    }

                    // Music 3 is restarted here unless the new mode is 88, 89 or 81.
                    if (gameMode != 88 && gameMode != 89 && gameMode != 81) {
                        playMusic(3, -1);
                    }
                    // Inside this block lastDrawnState is 78, 77 or 11, so the first test cannot
                    // hold. Only entering mode 89 stops the music here.
                    if (lastDrawnState == 88 || gameMode == 89) {
                        stopMusic();
                    }
                }

                System.out.println("s_gameStatus=" + gameMode);
            }

            // This is recorded before the mode switch. A changeScene or requestMode made during
            // this frame is detected on the next frame, and the transition block above runs then.
            lastDrawnState = gameMode;

            switch (gameMode) {

            case -1000: {
                drawCharSelect();
                break;
            }
            case 0:

                screenGraphics.setColor(0xFFFFFF);
                screenGraphics.fillRect(0, 0, 240, 320);

                renderState(screenGraphics);

                updateSoundChoice();

                break;
            case 1: {

                screenGraphics.setColor(0xFFFFFF);
                screenGraphics.fillRect(0, 0, 240, 320);

                screenGraphics.setColor(0);
                screenGraphics.drawString("任意键开始", 120, 160, 17);

                if (isAnyKeyHeld()) {
                    changeScene(7);
                }

                break;

            }

            case 5: {
                if (isKeyHeld(0x100000)) {
                    stopMusic();
                    exitApp();
                }
                break;
            }

            case 6: {

                fillBackground(screenGraphics);

                drawTiledStrip(screenGraphics, boxLeft, borderY - panelHeight
                        + panelOffset, borderHeight);
                drawTiledStrip(screenGraphics, boxTop, borderY - panelHeight
                        + panelOffset, borderHeight);
                drawBar(screenGraphics, 5, boxColor - panelHeight + panelOffset, 230,
                        boxInset, 0);

                // The clip keeps the rule text inside the panel. It is restored to the full screen
                // before the scroll bar, header and footer are drawn.
                screenGraphics.setClip(boxPadX - 10, boxPadY - panelHeight
                        + panelOffset, boxSpeed + 20, boxDelay);

                // active acts as a one-frame flag. On the first frame after it is set, scrollLimit
                // is set to 400 instead of drawing the text, and the text appears from the
                // following frame.
                if (!active) {
                    screenGraphics.setColor(0xFFFFFF);
                    for (int ruleIdx = 0; ruleIdx < ruleLines.length; ruleIdx++) {

                        // Rule lines are 25 px apart. They are shifted up by the scroll offset
                        // prevY and by the panel slide, panelHeight - panelOffset.
                        screenGraphics.drawString(ruleLines[ruleIdx], 120, 100 + ruleIdx
                                * 25 - prevY - panelHeight + panelOffset, 17);
                    }
                } else {
                    scrollLimit = 400;
                    active = false;
                }
                screenGraphics.setClip(0, 0, 240, 320);
                int ruleSpan = 0;

                // A scroll bar appears only when the content is taller than the view. ruleSpan is
                // the number of 15 px scroll steps plus one. For example, scrollLimit 400, boxPadY
                // 100 and boxDelay 150 give 150 / 15 + 1 = 11.
                if (scrollLimit - boxPadY - boxDelay > 0) {
                    ruleSpan = (scrollLimit - boxPadY - boxDelay) / 15 + 1;

                    drawScrollBar(screenGraphics, boxPadX + boxSpeed - 8 + 20,
                            boxPadY - panelHeight + panelOffset, boxDelay + 2,
                            cursorFrame, ruleSpan + 1);
                }

                drawHeader(screenGraphics, (byte) 2, -bounceX + bounceY);
                drawFooter(screenGraphics, (byte) -1, (byte) 2, bounceX - bounceY);

                updateTransition(transitionStep);

                // Keys are handled only on frames where isIdle() is true. Drawing and transitions
                // still run on the other frames.
                if (isIdle()) {

                    if (isKeyHeld(0x20000)) {
                        requestMode(7);

                    } else if (isKeyHeld(1) || isKeyHeld(64)) {
                        // Up scrolls back one 15 px step and moves the bar position with it. Both
                        // are clamped at 0.
                        prevY = prevY - 15;
                        --cursorFrame;

                        if (prevY < 0) {
                            prevY = 0;
                        }

                        if (cursorFrame < 0) {
                            cursorFrame = 0;
                        }

                    } else if (isKeyHeld(2) || isKeyHeld(4096)) {

                        prevY = prevY + 15;
                        ++cursorFrame;

                        // The largest scroll offset is scrollLimit - boxPadY - boxDelay. When the
                        // content fits, the offset is held at 0.
                        if (scrollLimit - boxPadY - boxDelay > 0) {
                            if (prevY > scrollLimit - boxPadY - boxDelay) {
                                prevY = scrollLimit - boxPadY - boxDelay;
                            }
                        } else {
                            prevY = 0;
                        }

                        // The bar position is capped at the ruleSpan computed earlier in this
                        // frame.
                        if (cursorFrame > ruleSpan) {
                            cursorFrame = (byte) ruleSpan;
                        }
                    }
                }

                break;
            }

            case 7: {

                // Clearing this lets the next loading screen pick a fresh random tip on its first
                // frame.
                tipFrameCount = 0;

                // The image is loaded on first use. Step 21 of the loading modes may already have
                // loaded it, and the null check avoids a second load.
                if (nameBackImage == null) {
                    nameBackImage = loadImage("/chooseplaynamebak.img");
                }

                drawTitleScreen(screenGraphics, 100);

                drawFooter(screenGraphics, (byte) 0, (byte) 2, 0);

                drawScrollList(screenGraphics, boxAlpha, boxColor, menuIndex2);

                // While the prompt is open, every path through it returns from paint. The frame
                // therefore skips the camX increment, the key-release step after the try block and
                // the final setColor. A held 0x10000 or 0x20000 is not released on these frames.
                if (confirmExit) {
                    drawBar(screenGraphics, 10, GameData.layoutRects[9][5], 220,
                            GameData.layoutRects[9][7], 0);

                    graphics.setColor(0xFFFFFF);
                    graphics.drawString("是否退出游戏?", 120, 145, 17);
                    drawFooter(screenGraphics, (byte) 0, (byte) 2, 0);
                    // 0x20000 closes the prompt. The menu is drawn again next frame, and input is
                    // not read this frame.
                    if (isKeyHeld(0x20000)) {
                        confirmExit = false;
                        return;
                    }
                    // Any of 0x100000, 512 or 0x10000 confirms. With none of them held, the prompt
                    // stays open.
                    if (!isKeyHeld(0x100000) && !isKeyHeld(512)
                            && !isKeyHeld(0x10000)) {
                        return;
                    }

                    stopMusic();
                    changeScene(128);

                    return;
                }

                updateTransition(transitionStep);

                if (isIdle()) {
                    if (isKeyHeld(1) || isKeyHeld(64)) {
                        // This menu wraps around at both ends. The other menus in this method
                        // clamp instead.
                        menuIndex2--;
                        if (menuIndex2 < 0) {
                            menuIndex2 = GameData.levelIds.length - 1;
                        }
                    } else if (isKeyHeld(2) || isKeyHeld(4096)) {
                        menuIndex2++;
                        if (menuIndex2 > GameData.levelIds.length - 1) {
                            menuIndex2 = 0;
                        }
                    } else if (isKeyHeld(0x100000) || isKeyHeld(0x10000)
                            || isKeyHeld(512)) {

                        // The values 800 and 1000 are actions. Any other levelIds value is treated
                        // as a mode number and passed to requestMode.
                        if (GameData.levelIds[menuIndex2] != 800
                                && GameData.levelIds[menuIndex2] != 1000) {
                            requestMode(GameData.levelIds[menuIndex2]);
                        } else if (GameData.levelIds[menuIndex2] == 1000) {
                            // The LoadTask thread is started before exitApp(). The 1 ms sleep
                            // gives it a chance to run before the application exits.
                            LoadTask t2 = new LoadTask(this);
                            t2.start();
                            Thread.sleep(1L);
                            exitApp();
                        } else if (GameData.levelIds[menuIndex2] == 800) {
                            confirmExit = true;
                        }

                    } else if (isKeyHeld(0x20000)) {
                        // Cancel on this menu opens the exit prompt rather than leaving directly.
                        confirmExit = true;
                    }
                }

                break;
            }

            case 9: {

                introStep++;

                // The gauge advances 5 per frame until it reaches 32, then 2 per frame, for
                // example 0, 5 … 30, 35, 37, 39.
                if (loadingOffset >= 32) {

                    loadingOffset = loadingOffset + 2;

                } else {

                    loadingOffset = loadingOffset + 5;

                }

                // While introTimer is 0, images are released and music is stopped on every frame,
                // before loadStep runs.
                if (introTimer == 0) {
                    releaseImages();
                    stopMusic();
                }
                loadStep();

                fillBackground(screenGraphics);
                drawGauge(screenGraphics, 260, loadingOffset, true, false);

                // The stage title is skipped only when forceState is -1 and heroIndex is between 0
                // and 5. It is drawn in every other case.
                if ((heroIndex != 0 || forceState != -1)
                        && (heroIndex != 1 || forceState != -1)
                        && (heroIndex != 2 || forceState != -1)
                        && (heroIndex != 3 || forceState != -1)
                        && (heroIndex != 4 || forceState != -1)
                        && (heroIndex != 5 || forceState != -1)) {
                    graphics.setColor(0xFFCC00);
                    // Only roundNumber 0 to 5 has a numeral. Any other value shows just the two
                    // surrounding characters.
                    if (roundNumber == 0) {
                        graphics.drawString("一", 108, 75, 0);
                    }
                    if (roundNumber == 1) {
                        graphics.drawString("二", 108, 75, 0);
                    }
                    if (roundNumber == 2) {
                        graphics.drawString("三", 108, 75, 0);
                    }
                    if (roundNumber == 3) {
                        graphics.drawString("四", 108, 75, 0);
                    }
                    if (roundNumber == 4) {
                        graphics.drawString("五", 108, 75, 0);
                    }
                    if (roundNumber == 5) {
                        graphics.drawString("六", 108, 75, 0);
                    }

                    graphics.drawString("第", 76, 75, 0);

                    graphics.drawString("关", 140, 75, 0);
                }
                // introStep is incremented at the top of this case. It is 0 here only if it
                // entered this frame at -1, so the tip is picked once per loading screen.
                if (introStep == 0) {
                    new Random();
                    adCounter = GameData.randomInt(1, 10);
                }
                drawWrappedText(graphics, adTexts[adCounter], 233, 115,
                        150, 20, 17);
                break;
            }

            case 10: {
                updateWaves();
                // Game logic advances only when canAdvance() holds. The scene, HUD and menu bar
                // are drawn on every frame.
                if (canAdvance()) {
                    if (isSpawnReady()) {
                        updateFrame();
                    }
                    Actor.syncStats();
                }
                paintScene(graphics);

                updateCountdown();
                drawHud();
                drawMenuBar();

                break;
            }

            case 11: {

                fillBackground(screenGraphics);

                // This table maps each row to its target. Row 0 returns to lastScreen, 88 and 89
                // are modes, and 800 opens the confirm prompt.
                int[] menuPos = { lastScreen, 88, 89, 800 };
                drawTiledStrip(screenGraphics, boxLeft, borderY - panelHeight
                        + panelOffset, borderHeight);
                drawTiledStrip(screenGraphics, boxTop, borderY - panelHeight
                        + panelOffset, borderHeight);
                // These are the icon ids for the four rows, in the same order as menuPos.
                byte[] text = { 6, 0, 2, 5 };

                for (byte i = 0; i < text.length; i++) {
                    // Rows are boxInset + 15 px apart and slide with the panel offset.
                    drawPanel(screenGraphics, boxAlpha, boxColor + i * (boxInset + 15)
                            - panelHeight + panelOffset, boxGap, boxInset,
                            levelCursor == i);
                    drawIcon(text[i], boxAlpha + (boxGap >> 1),
                            boxColor + (boxInset >> 1) - 9 + i
                                    * (boxInset + 15) - panelHeight + panelOffset,
                            17,
                            levelCursor == i);
                }

                drawHeader(screenGraphics, (byte) 6, -bounceX + bounceY);

                drawFooter(screenGraphics, (byte) 0, (byte) 2, bounceX - bounceY);

                if (confirmExit) {
                    drawBar(screenGraphics, 10, GameData.layoutRects[9][5], 220,
                            GameData.layoutRects[9][7], 0);

                    graphics.setColor(0xFFFFFF);
                    graphics.drawString("是否返回主菜单?", 120, 145, 17);
                    if (isKeyHeld(0x20000)) {
                        confirmExit = false;
                        return;
                    }
                    if (!isKeyHeld(0x100000) && !isKeyHeld(512)
                            && !isKeyHeld(0x10000)) {
                        return;
                    }

                    stopMusic();
                    confirmExit = false;
                    // The score is written to the ranking only when hasKey(4) holds and the score
                    // is above 0. Mode 66 uses the same rule.
                    if (hasKey(4) && totalScore > 0) {
                        ranking.saveScore(totalScore, selectedHero);
                    }
                    requestMode(81);

                    return;
                }

                updateTransition(transitionStep);

                if (isIdle()) {
                    if (isKeyHeld(0x20000)) {

                        // Music 3 is restarted on the way back only when one of these key flags is
                        // set.
                        if (hasKey(4) || hasKey(1) || hasKey(32)
                                || hasKey(8)) {
                            playMusic(3, -1);
                        }

                        if (choiceActor1.slot != -1) {
                            releaseSprite(choiceActor1.slot);
                        }

                        if (cancelSprite.slot != -1) {
                            releaseSprite(cancelSprite.slot);
                        }

                        changeScene(lastScreen);

                    } else if (isKeyHeld(1) || isKeyHeld(64)) {
                        // The cursor clamps at both ends. currentY is reloaded only when the
                        // cursor actually moved.
                        levelCursor--;
                        if (levelCursor < 0) {
                            levelCursor = 0;
                        } else {
                            currentY = baseY;
                        }
                    } else if (isKeyHeld(2) || isKeyHeld(4096)) {

                        levelCursor++;
                        if (levelCursor > menuPos.length - 1) {
                            levelCursor = menuPos.length - 1;
                        } else {
                            currentY = baseY;
                        }
                    } else if (isKeyHeld(0x100000) || isKeyHeld(0x10000)
                            || isKeyHeld(512)) {

                        if (menuPos[levelCursor] == 800) {
                            confirmExit = true;
                        } else {

                            if (menuPos[levelCursor] == lastScreen
                                    && (hasKey(4) || hasKey(1) || hasKey(32)
                                            || hasKey(8))) {
                                playMusic(3, -1);
                            }

                            if (choiceActor1.slot != -1) {
                                releaseSprite(choiceActor1.slot);
                            }

                            if (cancelSprite.slot != -1) {
                                releaseSprite(cancelSprite.slot);
                            }

                            changeScene(menuPos[levelCursor]);
                        }

                    }

                }
                break;
            }

            case 13: {

                fillBackground(screenGraphics);

                drawTiledStrip(screenGraphics, boxLeft, borderY - panelHeight
                        + panelOffset, borderHeight);
                drawTiledStrip(screenGraphics, boxTop, borderY - panelHeight
                        + panelOffset, borderHeight);
                // These are the target modes for the three panels, indexed by menuCursor.
                int[] text = { 9, 74, 75 };

                drawPanel(screenGraphics, boxAlpha, boxColor - panelHeight
                        + panelOffset, boxGap, boxInset, menuCursor == 0);

                drawPanel(screenGraphics, boxPadX, boxPadY - panelHeight + panelOffset,
                        boxSpeed, boxDelay, menuCursor == 1);

                drawPanel(screenGraphics, boxPadX, boxPadY + boxDelay + 14
                        - panelHeight + panelOffset, boxSpeed, boxDelay + 8,
                        menuCursor == 2);

                drawIcon((byte) 19, boxAlpha + (boxGap >> 1), boxColor + 13
                        - panelHeight + panelOffset, 17, menuCursor == 0);

                drawRegion(null, 0, 0, 131, 82, 0, boxPadX + 16 - 15,
                        boxPadY + 12 - 19 - panelHeight + panelOffset,
                        0);

                drawRegion(null, 0, 82, 131, 102, 0, boxPadX + 17 - 15,
                        boxPadY - 21 + boxDelay + 14 + 5 - panelHeight + panelOffset,
                        0);

                drawHeader(screenGraphics, (byte) 2, -bounceX + bounceY);

                drawFooter(screenGraphics, (byte) 0, (byte) 2, bounceX - bounceY);

                updateTransition(transitionStep);

                if (isIdle()) {
                    if (isKeyHeld(1) || isKeyHeld(64)) {
                        menuCursor--;
                        if (menuCursor < 0) {
                            menuCursor = 0;
                        } else {
                            currentY = baseY;
                        }
                    } else if (isKeyHeld(2) || isKeyHeld(4096)) {

                        menuCursor++;
                        if (menuCursor > text.length - 1) {
                            menuCursor = (byte) (text.length - 1);
                        } else {
                            currentY = baseY;
                        }
                    } else if (isKeyHeld(0x10000)
                            || isKeyHeld(0x100000) || isKeyHeld(512)) {

                        requestMode(text[menuCursor]);

                    } else if (isKeyHeld(0x20000)) {
                        // Cancel goes to mode 69.
                        requestMode(69);
                    }

                }
                break;
            }

            case 18:

            case 88: {

                fillBackground(screenGraphics);

                // volume setting
                drawTiles(boxAlpha - panelHeight + panelOffset, boxColor, exitCode);

                drawIcon((byte) 4, 120 - panelHeight + panelOffset, boxInset, 17,
                        true);
                drawIcon((byte) 7, boxPadX - panelHeight + panelOffset, boxPadY,
                        17, true);
                drawIcon((byte) 8, boxSpeed - panelHeight + panelOffset, boxDelay,
                        17, true);
                drawHeader(screenGraphics, (byte) 4, -bounceX + bounceY);

                drawFooter(screenGraphics, (byte) (-1), (byte) 2, bounceX - bounceY);
                updateTransition(transitionStep);

                if (isIdle()) {
                    if (isKeyHeld(0x20000)) {

                        // Mode 88 returns to the pause menu (11). Mode 18 returns to the main menu
                        // (7).
                        if (gameMode == 88) {
                            changeScene(11);
                            resetInputState();
                        } else {
                            requestMode(7);
                        }

                    } else if (isKeyHeld(4) || isKeyHeld(256)) {
                        exitCode--;
                        if (exitCode < 0) {
                            exitCode = 0;
                        }
                        // In mode 88 the level changes on screen, but setVolume is not called.
                        if (gameMode != 88) {
                            setVolume(exitCode);
                        }
                    } else if (isKeyHeld(8) || isKeyHeld(1024)) {
                        exitCode++;
                        if (exitCode > 5) {
                            exitCode = 5;
                        }
                        if (gameMode != 88) {
                            setVolume(exitCode);
                        }
                    }
                }
                // Mode 88 clears the input state at the end of every frame, after the keys above
                // have been read.
                if (gameMode == 88) {

                    resetInputState();

                }
                break;
            }

            case 22:

            case 89: {

                fillBackground(screenGraphics);

                drawTiledStrip(screenGraphics, boxLeft, borderY - panelHeight
                        + panelOffset, borderHeight);
                drawTiledStrip(screenGraphics, boxTop, borderY - panelHeight
                        + panelOffset, borderHeight);
                drawBar(screenGraphics, 5, boxColor - panelHeight + panelOffset, 230,
                        boxInset, 0);

                // help page title
                if (historyX == 0) {
                    screenGraphics.setColor(0xFF0000);
                    screenGraphics.drawString(helpLines[0], 70, boxColor + 5
                            - panelHeight + panelOffset, 20);
                }
                if (historyX == 1) {
                    screenGraphics.setColor(0xFF0000);
                    screenGraphics.drawString(helpLines[12], 70, boxColor + 5
                            - panelHeight + panelOffset, 20);
                }
                if (historyX == 2) {
                    screenGraphics.setColor(0xFF0000);
                    screenGraphics.drawString(helpLines[22], 70, boxColor + 5
                            - panelHeight + panelOffset, 20);
                }
                if (historyX == 3) {
                    screenGraphics.setColor(0xFF0000);
                    screenGraphics.drawString(helpLines[33], 70, boxColor + 5
                            - panelHeight + panelOffset, 20);
                }

                screenGraphics.setClip(boxPadX - 10, boxPadY - panelHeight
                        + panelOffset + 5, boxSpeed + 10, boxDelay - 8);

                // On the frame after a page change, the page's content height is set (360, 400,
                // 420 or 580) instead of drawing. The text returns on the next frame.
                if (active) {
                    if (historyX == 0) {
                        scrollLimit = 360;
                    }
                    if (historyX == 1) {
                        scrollLimit = 400;
                    }
                    if (historyX == 2) {
                        scrollLimit = 420;
                    }
                    if (historyX == 3) {
                        scrollLimit = 580;
                    }
                    active = false;
                } else {
                    if (historyX == 0) {
                        screenGraphics.setColor(0xFFFFFF);
                        for (int line = 1; line < 11; line++) {
                            // Page 0 starts at y = 103 + 24 * 0 = 103. Line 10 sits at 319 before
                            // scrolling.
                            screenGraphics.drawString(helpLines[line], 20, 103 + 24
                                    * (line - 1) - prevY - panelHeight + panelOffset, 20);
                        }
                    }
                    if (historyX == 1) {
                        screenGraphics.setColor(0xFFFFFF);
                        for (int line = 13; line < 22; line++) {
                            // Page 1 starts at y = 156 + 26 * (13 - 15) = 104, so it lines up with
                            // page 0.
                            screenGraphics.drawString(helpLines[line], 20, 156 + 26
                                    * (line - 15) - prevY - panelHeight + panelOffset, 20);
                        }
                    }
                    if (historyX == 2) {
                        screenGraphics.setColor(0xFFFFFF);
                        for (int line = 23; line < 33; line++) {
                            // Page 2 starts at y = 30 + 26 * (23 - 20) = 108.
                            screenGraphics.drawString(helpLines[line], 20, 30 + 26
                                    * (line - 20) - prevY - panelHeight + panelOffset, 20);
                        }
                    }
                    if (historyX == 3) {
                        screenGraphics.setColor(0xFFFFFF);
                        for (int line = 34; line < helpLines.length; line++) {
                            // Page 3 starts at y = 26 * (34 - 30) = 104.
                            screenGraphics.drawString(helpLines[line], 20, 26
                                    * (line - 30) - prevY - panelHeight + panelOffset, 20);
                        }
                    }
                }
                screenGraphics.setClip(0, 0, 240, 320);
                int ruleSpan = 0;

                if (scrollLimit - boxPadY - boxDelay > 0) {
                    ruleSpan = (scrollLimit - boxPadY - boxDelay) / 15 + 1;

                    drawScrollBar(screenGraphics, boxPadX + boxSpeed - 8 + 20,
                            boxPadY - panelHeight + panelOffset, boxDelay + 2,
                            cursorFrame, ruleSpan + 1);
                }

                // The indicator is boxSpeed - 30 wide and centred in the panel. For boxSpeed 200,
                // x = boxPadX + 100 - 85 = boxPadX + 15.
                drawPageIndicator(screenGraphics, boxPadX + (boxSpeed >> 1)
                        - (boxSpeed - 30 >> 1), boxPadY + boxDelay + 12
                        - panelHeight + panelOffset, boxSpeed - 30, historyX, 4, false);

                drawHeader(screenGraphics, (byte) 3, -bounceX + bounceY);
                drawFooter(screenGraphics, (byte) -1, (byte) 2, bounceX - bounceY);

                updateTransition(transitionStep);

                if (isIdle()) {
                    if (isKeyHeld(0x20000)) {
                        if (gameMode == 89) {
                            changeScene(11);
                            resetInputState();
                        } else {
                            requestMode(7);
                        }

                    } else if (isKeyHeld(1) || isKeyHeld(64)) {
                        prevY = prevY - 15;
                        --cursorFrame;

                        if (prevY < 0) {
                            prevY = 0;
                        }

                        if (cursorFrame < 0) {
                            cursorFrame = 0;
                        }

                    } else if (isKeyHeld(2) || isKeyHeld(4096)) {

                        prevY = prevY + 15;
                        ++cursorFrame;

                        if (scrollLimit - boxPadY - boxDelay > 0) {
                            if (prevY > scrollLimit - boxPadY - boxDelay) {
                                prevY = scrollLimit - boxPadY - boxDelay;
                            }
                        } else {
                            prevY = 0;
                        }

                        if (cursorFrame > ruleSpan) {
                            cursorFrame = (byte) ruleSpan;
                        }
                    } else if (isKeyHeld(4) || isKeyHeld(256)) {
                        // A real page change resets the scroll offset and bar position and flashes
                        // the arrow for 2 frames. It also sets active so the next frame loads the
                        // new page's scrollLimit. Hitting the end stop changes nothing.
                        historyX--;
                        if (historyX < 0) {
                            historyX = 0;

                        } else {
                            active = true;
                            prevY = 0;
                            cursorFrame = 0;
                            leftArrowFlash = 2;
                        }

                    } else if (isKeyHeld(8) || isKeyHeld(1024)) {
                        historyX++;
                        if (historyX > 3) {
                            historyX = 3;
                        } else {
                            active = true;
                            prevY = 0;
                            cursorFrame = 0;
                            rightArrowFlash = 2;
                        }

                    }
                }
                if (gameMode == 89) {
                    resetInputState();
                }
                break;
            }

            case 46: {
                screenGraphics.setColor(0xFFFFFF);
                screenGraphics.fillRect(0, 0, 240, 320);
                screenGraphics.setColor(0);
                screenGraphics.drawString("移动LOGO", 120, 160, 17);
                // camX counts painted frames and is not reset here, so the logo stays until more
                // than 40 frames have been painted in total.
                if (camX > 40) {
                    changeScene(0);
                }
                break;
            }

            case 61: {
                // The gauge value is cleared so the next loading screen starts from zero.
                loadingOffset = 0;
                updateWaves();
                // playMusic(3, -1) is called on every frame this mode is shown.
                playMusic(3, -1);

                paintScene(graphics);

                drawHud();

                if (canAdvance()) {
                    shouldContinue();
                }
                updateEndPhase();
                Actor.syncStats();
                break;
            }

            case 62: {

                updateWaves();
                paintScene(graphics);

                if (canAdvance()) {
                    updateFrame();
                }

                drawHud();
                drawMenuBar();

                // Once both sides are ready, the game goes to mode 63 when stats[10] is 0 and
                // dirty is clear. Otherwise it goes to mode 64, and dirty is consumed on the way.
                if (readyFlags[0] && readyFlags[1]) {
                    if (Actor.stats[10] == 0 && !dirty) {
                        changeScene(63);
                    } else {
                        if (dirty) {
                            dirty = false;
                        }
                        changeScene(64);
                    }
                }

                Actor.syncStats();

                break;

            }

            case 63: {

                paintScene(graphics);

                updateFrame();

                drawHud();

                // Mode 63 hands over to 64 only once Actor.menuActive is set.
                if (Actor.menuActive) {
                    changeScene(64);
                }

                break;

            }

            case 64: {

                updateWaves();

                paintScene(graphics);

                if (canAdvance()) {
                    updateFrame();
                }
                drawHud();
                tickRound();
                drawMenuBar();

                if (hasKey(8)) {
                    drawBars();
                }

                Actor.syncStats();

                // The word image is created on first use. An IOException here goes to the outer
                // handler, which ends this frame.
                if (wordImage == null) {
                    wordImage = Image.createImage("/word.img");
                }

                // The banner rises 12 px per frame. It reaches 156 on the 13th frame, and while
                // frameCounter is below 10 it is pinned back to 150. This holds it at y = 300 -
                // 150 for 10 frames. After that it rises again, and the mode ends once frameTick
                // reaches 240, which happens at 246.
                frameTick += 12;

                if (frameTick >= 150 && frameCounter < 10) {
                    frameCounter++;
                    frameTick = 150;
                }

                // Two slices of the image, 40 and 38 px wide, are drawn side by side at x 75 and
                // 115. Both share the banner height 300 - frameTick.
                graphics.drawRegion(wordImage, 0, 0, 40, 43, 0, 75,
                        300 - frameTick, 0);
                graphics.drawRegion(wordImage, 40, 0, 38, 43, 0,
                        115, 300 - frameTick, 0);

                // Both counters are reset here, so the banner replays from the bottom the next
                // time mode 64 is entered.
                if (frameTick >= 240) {
                    changeScene(10);
                    frameTick = 0;
                    frameCounter = 0;
                }

                break;
            }

            case 65: {

                updateWaves();

                if (canAdvance()) {
                    updateFrame();
                }

                paintScene(graphics);
                drawHud();

                // idleTimer counts only frames where canAdvance() holds. After 60 of them the
                // result screen moves on.
                if (canAdvance()) {
                    idleTimer++;

                    if (resultType == 0) {

                        // Each result image is loaded on first use. A failed load is printed and
                        // leaves the field null, so a later frame tries again.
                        if (winImage == null) {

                            try {

                                winImage = Image.createImage("/win.img");

                            } catch (IOException e) {

                                e.printStackTrace();

                            }

                        }

                        screenGraphics.drawImage(winImage, 120, 160, 17);

                    }

                    if (resultType == 1) {

                        if (loseImage == null) {

                            try {

                                loseImage = Image
                                        .createImage("/lost.img");

                            } catch (IOException e) {

                                e.printStackTrace();

                            }

                        }

                        screenGraphics.drawImage(loseImage, 120, 160, 17);

                    }

                    if (resultType == 2) {

                        if (pingImage == null) {

                            try {

                                pingImage = Image
                                        .createImage("/ping.img");

                            } catch (IOException e) {
                                e.printStackTrace();
                            }

                        }

                        screenGraphics.drawImage(pingImage, 120, 160, 17);

                    }

                    if (Actor.enabled) {
                        checkRoundResult();
                    }

                    if (idleTimer / 60 > 0) {

                        resultDelay = 0;

                        // With stats[15] at 2 or more, the three bonuses are added to totalScore
                        // and the results screen (76) follows. Otherwise the game goes to the
                        // defeat screen (66).
                        if (Actor.stats[15] >= 2) {

                            totalScore += lineBonus + hpBonus
                                    + comboBonus;

                            changeScene(76);
                        } else {
                            changeScene(66);
                        }

                    }

                }

                Actor.syncStats();

                break;

            }

            case 66: {

                updateWaves();

                if (canAdvance()) {
                    updateFrame();
                }

                paintScene(graphics);
                drawHud();

                // When another round remains it starts at once. Otherwise the retry prompt is
                // shown.
                if (canAdvance()) {
                    if (hasNextRound()) {
                        startNextRound();
                    } else {
                        showRetry = true;
                    }
                }

                if (showRetry) {
                    drawBar(screenGraphics, 10, GameData.layoutRects[9][5], 220,
                            GameData.layoutRects[9][7] + 15, 0);
                    graphics.setColor(0xFFFFFF);
                    graphics.drawString("挑战失败！", 120,
                            GameData.layoutRects[9][5] + 4, 17);
                    graphics.drawString("是否要重新此局？", 126,
                            GameData.layoutRects[9][5] + 14 + 15, 17);
                    drawFooter(screenGraphics, (byte) 0, (byte) 2, 0);

                    if (isKeyHeld(0x10000) || isKeyHeld(0x100000)
                            || isKeyHeld(512)) {
                        // A retry rebuilds the stage in this order, clears the score and restarts
                        // at mode 61.
                        resetGame();
                        Actor.initStage();
                        initLevel();
                        resetStats();
                        resetCurtain();
                        totalScore = 0;
                        changeScene(61);
                    } else if (isKeyHeld(0x20000)) {
                        if (hasKey(4) && totalScore > 0) {
                            ranking.saveScore(totalScore, selectedHero);
                        }
                        // Declining goes to mode 81, the loader that leads back to the main menu.
                        changeScene(81);
                    }
                }

                updateDefeatScreen();
                Actor.syncStats();
                break;
            }

            case 67: {
                loadingOffset = 0;
                fillBackground(screenGraphics);

                drawTiledStrip(screenGraphics, boxLeft, borderY - panelHeight
                        + panelOffset, borderHeight - 35);
                drawTiledStrip(screenGraphics, boxTop, borderY - panelHeight
                        + panelOffset, borderHeight - 35);

                if (chooseUserImage == null) {
                    chooseUserImage = loadImage("/chooseuser.img");
                }

                // These are the icon ids for the two rows. On confirm, the row's icon id, not its
                // row index, selects the mode: 3 goes to 80 and 1 goes to 70.
                byte[] text = { 3, 1 };

                for (byte textIndex = 0; textIndex < text.length; textIndex++) {

                    // The second row is pushed 25 px down instead of 10, leaving an extra 15 px
                    // gap between the two rows.
                    if (textIndex == 0) {

                        drawPanel(screenGraphics, boxAlpha, boxColor + textIndex
                                * (boxInset + 15) - panelHeight + panelOffset
                                + 10, boxGap, boxInset, menuCursor == textIndex);

                        drawIcon(text[textIndex], boxAlpha + (boxGap >> 1),
                                boxColor + (boxInset >> 1) - 9
                                        + textIndex * (boxInset + 15)
                                        - panelHeight + panelOffset + 10,
                                17, menuCursor == textIndex);

                    } else {

                        drawPanel(screenGraphics, boxAlpha, boxColor + textIndex
                                * (boxInset + 15) - panelHeight + panelOffset
                                + 25, boxGap, boxInset, menuCursor == textIndex);

                        drawIcon(text[textIndex], boxAlpha + (boxGap >> 1),
                                boxColor + (boxInset >> 1) - 9
                                        + textIndex * (boxInset + 15)
                                        - panelHeight + panelOffset + 25,
                                17, menuCursor == textIndex);

                    }
                }

                drawHeader(screenGraphics, (byte) 0, -bounceX + bounceY);

                drawFooter(screenGraphics, (byte) 0, (byte) 2, bounceX - bounceY);

                updateTransition(transitionStep);

                if (isIdle()) {
                    if (isKeyHeld(1) || isKeyHeld(64)) {
                        menuCursor--;
                        if (menuCursor < 0) {
                            menuCursor = 0;
                        } else {
                            currentY = baseY;
                        }
                    } else if (isKeyHeld(2) || isKeyHeld(4096)) {
                        menuCursor++;
                        if (menuCursor > text.length - 1) {
                            menuCursor = (byte) (text.length - 1);
                        } else {
                            currentY = baseY;
                        }
                    } else if (isKeyHeld(0x100000) || isKeyHeld(0x10000)
                            || isKeyHeld(512)) {
                        if (text[menuCursor] == 5) {
                            requestMode(8);
                        } else if (text[menuCursor] == 1) {
                            requestMode(70);
                        } else if (text[menuCursor] == 7) {
                            requestMode(73);
                        } else if (text[menuCursor] == 3) {
                            requestMode(80);
                        }
                    } else if (isKeyHeld(0x20000)) {
                        requestMode(7);
                    }
                }

                break;
            }

            case 69:
            case 80:
            case 84:
            case 85: {

                fillBackground(screenGraphics);

                // forceState is cleared before animateSlots runs, so animateSlots always receives
                // -1 in these modes. The roulette value set further down is wiped at the start of
                // the next frame.
                forceState = -1;

                if (heroIndex != -1) {
                    selectedHero = heroIndex;
                }

                // Mode 80 copies the player's hero into opponentHero. The last animateSlots
                // argument differs per mode: 9, 86, 87 or 13.
                if (gameMode == 80) {
                    setKeyMask(1);
                    opponentHero = selectedHero;
                    animateSlots(screenGraphics, 6, 71 - panelHeight + panelOffset,
                            heroIndex, forceState, 9);
                } else if (gameMode == 84) {
                    animateSlots(screenGraphics, 6, 71 - panelHeight + panelOffset,
                            heroIndex, forceState, 86);
                } else if (gameMode == 85) {
                    opponentHero = heroIndex;
                    animateSlots(screenGraphics, 6, 71 - panelHeight + panelOffset,
                            heroIndex, forceState, 87);
                } else {
                    animateSlots(screenGraphics, 6, 71 - panelHeight + panelOffset,
                            heroIndex, forceState, 13);
                }

                // name plate of the selected hero
                if (heroIndex == 0) {
                    graphics.drawImage(nameBackImage, 6, 212 + panelHeight
                            - panelOffset - 15, 0);
                    drawRegion(nameImage, GameData.heroRects[heroIndex][0],
                            GameData.heroRects[heroIndex][1], GameData.heroRects[heroIndex][2],
                            GameData.heroRects[heroIndex][3], 0, 155
                                    + (nameBackImage.getWidth() >> 1) - 149,
                            212 + (nameBackImage.getHeight() >> 1)
                                    + panelHeight - panelOffset - 15, 3);
                }
                if (heroIndex == 1) {
                    graphics.drawImage(nameBackImage, 38, 212 + panelHeight
                            - panelOffset - 15, 0);
                    drawRegion(nameImage, GameData.heroRects[heroIndex][0],
                            GameData.heroRects[heroIndex][1], GameData.heroRects[heroIndex][2],
                            GameData.heroRects[heroIndex][3], 0, 155
                                    + (nameBackImage.getWidth() >> 1) - 117,
                            212 + (nameBackImage.getHeight() >> 1)
                                    + panelHeight - panelOffset - 15, 3);
                }
                if (heroIndex == 2) {
                    graphics.drawImage(nameBackImage, 71, 212 + panelHeight
                            - panelOffset - 15, 0);
                    drawRegion(nameImage, GameData.heroRects[heroIndex][0],
                            GameData.heroRects[heroIndex][1], GameData.heroRects[heroIndex][2],
                            GameData.heroRects[heroIndex][3], 0, 155
                                    + (nameBackImage.getWidth() >> 1) - 84,
                            212 + (nameBackImage.getHeight() >> 1)
                                    + panelHeight - panelOffset - 15, 3);
                }
                if (heroIndex == 3) {
                    graphics.drawImage(nameBackImage, 145, 212 + panelHeight
                            - panelOffset - 15, 0);
                    drawRegion(nameImage, GameData.heroRects[heroIndex][0],
                            GameData.heroRects[heroIndex][1], GameData.heroRects[heroIndex][2],
                            GameData.heroRects[heroIndex][3], 0, 155
                                    + (nameBackImage.getWidth() >> 1) - 10,
                            212 + (nameBackImage.getHeight() >> 1)
                                    + panelHeight - panelOffset - 15, 3);
                }
                if (heroIndex == 4) {
                    graphics.drawImage(nameBackImage, 178, 212 + panelHeight
                            - panelOffset - 15, 0);
                    drawRegion(nameImage, GameData.heroRects[heroIndex][0],
                            GameData.heroRects[heroIndex][1], GameData.heroRects[heroIndex][2],
                            GameData.heroRects[heroIndex][3], 0, 155
                                    + (nameBackImage.getWidth() >> 1) + 23,
                            212 + (nameBackImage.getHeight() >> 1)
                                    + panelHeight - panelOffset - 15, 3);
                }
                if (heroIndex == 5) {
                    graphics.drawImage(nameBackImage, 212, 212 + panelHeight
                            - panelOffset - 15, 0);
                    drawRegion(nameImage, GameData.heroRects[heroIndex][0],
                            GameData.heroRects[heroIndex][1], GameData.heroRects[heroIndex][2],
                            GameData.heroRects[heroIndex][3], 0, 155
                                    + (nameBackImage.getWidth() >> 1) + 57,
                            212 + (nameBackImage.getHeight() >> 1)
                                    + panelHeight - panelOffset - 15, 3);
                }

                drawHeader(screenGraphics, (byte) 1, -bounceX + bounceY);

                drawFooter(screenGraphics, (byte) 0, (byte) 2, bounceX - bounceY);

                // opponent roulette after confirming
                if (awaitingInput && rouletteTicks > 0) {
                    if (rouletteTicks % 2 == 0) {
                        forceState = (byte) GameData.randomInt(0, 5);
                    }
                    if (--rouletteTicks == 0) {
                        settleDelay = 8;
                    }
                }
                updateTransition(transitionStep);

                // After confirming, awaitingInput blocks all keys on this screen.
                if (isIdle() && !awaitingInput) {
                    if (isKeyHeld(0x100000) || isKeyHeld(0x10000)
                            || isKeyHeld(512)) {
                        selectDelay = 8;
                        awaitingInput = true;
                    } else if (isKeyHeld(4) || isKeyHeld(256)) {
                        heroIndex--;
                        if (heroIndex < 0) {
                            heroIndex = 0;
                        }
                    } else if (isKeyHeld(8) || isKeyHeld(1024)) {
                        heroIndex++;
                        if (heroIndex > 5) {
                            heroIndex = 5;
                        }
                    } else if (isKeyHeld(0x20000)) {
                        // Cancel returns mode 80 to 67, modes 84 and 85 to 73, and mode 69 to 68.
                        if (gameMode == 80) {
                            requestMode(67);
                        } else if (gameMode == 84) {
                            requestMode(73);
                        } else if (gameMode == 85) {
                            requestMode(73);
                        } else {
                            requestMode(68);
                        }
                    }
                }

                break;
            }

            case 70: {
                fillBackground(screenGraphics);
                animateSlots(screenGraphics, 6, 71 - panelHeight + panelOffset,
                        heroIndex, forceState, 9);

                if (heroIndex != -1) {
                    selectedHero = heroIndex;
                }

                // Here the opponent is taken from the roulette value whenever one is set.
                if (forceState != -1) {
                    opponentHero = forceState;
                }

                if (heroIndex == 0) {
                    graphics.drawImage(nameBackImage, 6, 212 + panelHeight
                            - panelOffset - 15, 0);
                    drawRegion(nameImage, GameData.heroRects[heroIndex][0],
                            GameData.heroRects[heroIndex][1], GameData.heroRects[heroIndex][2],
                            GameData.heroRects[heroIndex][3], 0, 155
                                    + (nameBackImage.getWidth() >> 1) - 149,
                            212 + (nameBackImage.getHeight() >> 1)
                                    + panelHeight - panelOffset - 15, 3);
                }
                if (heroIndex == 1) {
                    graphics.drawImage(nameBackImage, 38, 212 + panelHeight
                            - panelOffset - 15, 0);
                    drawRegion(nameImage, GameData.heroRects[heroIndex][0],
                            GameData.heroRects[heroIndex][1], GameData.heroRects[heroIndex][2],
                            GameData.heroRects[heroIndex][3], 0, 155
                                    + (nameBackImage.getWidth() >> 1) - 117,
                            212 + (nameBackImage.getHeight() >> 1)
                                    + panelHeight - panelOffset - 15, 3);
                }
                if (heroIndex == 2) {
                    graphics.drawImage(nameBackImage, 71, 212 + panelHeight
                            - panelOffset - 15, 0);
                    drawRegion(nameImage, GameData.heroRects[heroIndex][0],
                            GameData.heroRects[heroIndex][1], GameData.heroRects[heroIndex][2],
                            GameData.heroRects[heroIndex][3], 0, 155
                                    + (nameBackImage.getWidth() >> 1) - 84,
                            212 + (nameBackImage.getHeight() >> 1)
                                    + panelHeight - panelOffset - 15, 3);
                }
                if (heroIndex == 3) {
                    graphics.drawImage(nameBackImage, 145, 212 + panelHeight
                            - panelOffset - 15, 0);
                    drawRegion(nameImage, GameData.heroRects[heroIndex][0],
                            GameData.heroRects[heroIndex][1], GameData.heroRects[heroIndex][2],
                            GameData.heroRects[heroIndex][3], 0, 155
                                    + (nameBackImage.getWidth() >> 1) - 10,
                            212 + (nameBackImage.getHeight() >> 1)
                                    + panelHeight - panelOffset - 15, 3);
                }
                if (heroIndex == 4) {
                    graphics.drawImage(nameBackImage, 178, 212 + panelHeight
                            - panelOffset - 15, 0);
                    drawRegion(nameImage, GameData.heroRects[heroIndex][0],
                            GameData.heroRects[heroIndex][1], GameData.heroRects[heroIndex][2],
                            GameData.heroRects[heroIndex][3], 0, 155
                                    + (nameBackImage.getWidth() >> 1) + 23,
                            212 + (nameBackImage.getHeight() >> 1)
                                    + panelHeight - panelOffset - 15, 3);
                }
                if (heroIndex == 5) {
                    graphics.drawImage(nameBackImage, 212, 212 + panelHeight
                            - panelOffset - 15, 0);
                    drawRegion(nameImage, GameData.heroRects[heroIndex][0],
                            GameData.heroRects[heroIndex][1], GameData.heroRects[heroIndex][2],
                            GameData.heroRects[heroIndex][3], 0, 155
                                    + (nameBackImage.getWidth() >> 1) + 57,
                            212 + (nameBackImage.getHeight() >> 1)
                                    + panelHeight - panelOffset - 15, 3);
                }

                drawHeader(screenGraphics, (byte) 1, -bounceX + bounceY);

                drawFooter(screenGraphics, (byte) 0, (byte) 2, bounceX - bounceY);

                if (awaitingInput && rouletteTicks > 0) {
                    if (rouletteTicks % 2 == 0) {
                        forceState = (byte) GameData.randomInt(0, 5);
                    }
                    if (--rouletteTicks == 0) {
                        settleDelay = 8;
                    }
                }
                updateTransition(transitionStep);

                if (isIdle() && !awaitingInput) {
                    if (isKeyHeld(0x10000) || isKeyHeld(0x100000)
                            || isKeyHeld(512)) {
                        selectDelay = 8;
                        // This screen sets key mask 4 on confirm, where mode 80 uses mask 1.
                        setKeyMask(4);
                        awaitingInput = true;
                    } else if (isKeyHeld(4) || isKeyHeld(256)) {
                        heroIndex--;
                        if (heroIndex < 0) {
                            heroIndex = 0;
                        }
                    } else if (isKeyHeld(8) || isKeyHeld(1024)) {
                        heroIndex++;
                        if (heroIndex > 5) {
                            heroIndex = 5;
                        }
                    } else if (isKeyHeld(0x20000)) {
                        requestMode(67);
                    }
                }
                break;
            }

            case 71: {
                fillBackground(screenGraphics);

                drawTiledStrip(screenGraphics, boxLeft, borderY - panelHeight
                        + panelOffset, borderHeight - 35);
                drawTiledStrip(screenGraphics, boxTop, borderY - panelHeight
                        + panelOffset, borderHeight - 35);

                int[] text = { 9, 74, 75 };

                drawPanel(screenGraphics, boxAlpha, boxColor - panelHeight
                        + panelOffset, boxGap, boxInset, menuCursor == 0);

                drawIcon((byte) 19, boxAlpha + (boxGap >> 1), boxColor + 13
                        - panelHeight + panelOffset, 17, menuCursor == 0);

                drawHeader(screenGraphics, (byte) 2, -bounceX + bounceY);

                drawFooter(screenGraphics, (byte) 0, (byte) 2, bounceX - bounceY);

                updateTransition(transitionStep);

                if (isIdle()) {
                    if (isKeyHeld(1) || isKeyHeld(64)) {
                        menuCursor--;
                        if (menuCursor < 0) {
                            menuCursor = 0;
                        } else {
                            currentY = baseY;
                        }
                    } else if (isKeyHeld(2) || isKeyHeld(4096)) {

                        menuCursor++;
                        if (menuCursor > text.length - 1) {
                            menuCursor = (byte) (text.length - 1);
                        } else {
                            currentY = baseY;
                        }
                    } else if (isKeyHeld(0x10000)
                            || isKeyHeld(0x100000) || isKeyHeld(512)) {

                        // Choosing target 9 sets key mask 4 before the mode request.
                        if (text[menuCursor] == 9) {
                            System.out.println("ALL RIGHT");
                            setKeyMask(4);
                        }
                        requestMode(text[menuCursor]);

                    } else if (isKeyHeld(0x20000)) {
                        requestMode(70);
                    }

                }

                break;
            }

            case 72: {
                screenGraphics.setColor(0);
                screenGraphics.fillRect(0, 0, 240, 320);
                screenGraphics.setColor(0xFFFFFF);
                screenGraphics.drawString("格斗模式", 0, 0, 0);
                screenGraphics.drawString("地图剧情", 0, 20, 0);
                screenGraphics.drawString("5键开始", 0, 40, 0);
                // 512 starts the stage loader (9). 0x20000 returns to mode 71.
                if (isKeyHeld(512)) {
                    System.out.println("开始游戏");
                    changeScene(9);
                } else if (isKeyHeld(0x20000)) {
                    changeScene(71);
                }
                break;
            }

            case 73: {
                fillBackground(screenGraphics);
                drawTiledStrip(screenGraphics, boxLeft, borderY - panelHeight
                        + panelOffset, borderHeight);
                drawTiledStrip(screenGraphics, boxTop, borderY - panelHeight
                        + panelOffset, borderHeight);

                byte[] text = { 0, 1, 2 };

                for (byte i = 0; i < text.length; i++) {
                    // Rows are boxInset + 20 px apart. Confirm maps rows 0, 1 and 2 to modes 84,
                    // 85 and 83.
                    drawPanel(screenGraphics, boxAlpha, boxColor + i * (boxInset + 20)
                            - panelHeight + panelOffset, boxGap, boxInset,
                            modeCursor == i);
                    drawIcon(text[i], boxAlpha + (boxGap >> 1),
                            boxColor + (boxInset >> 1) - 9 + i
                                    * (boxInset + 20) - panelHeight + panelOffset,
                            17, modeCursor == i);
                }

                drawHeader(screenGraphics, (byte) 11, -bounceX + bounceY);
                drawFooter(screenGraphics, (byte) 0, (byte) 2, bounceX - bounceY);
                updateTransition(transitionStep);

                if (isIdle()) {
                    if (isKeyHeld(0x100000) || isKeyHeld(512)
                            || isKeyHeld(0x10000)) {
                        if (modeCursor == 0) {
                            requestMode(84);
                        } else if (modeCursor == 1) {
                            requestMode(85);
                        } else if (modeCursor == 2) {
                            requestMode(83);
                        }
                    } else if (isKeyHeld(1) || isKeyHeld(64)) {
                        modeCursor--;
                        if (modeCursor < 0) {
                            modeCursor = 0;
                        } else {
                            currentY = baseY;
                        }
                    } else if (isKeyHeld(2) || isKeyHeld(4096)) {
                        modeCursor++;
                        if (modeCursor > text.length - 1) {
                            modeCursor = (byte) (text.length - 1);
                        } else {
                            currentY = baseY;
                        }
                    } else if (isKeyHeld(0x20000)) {
                        requestMode(67);
                    }
                }

                break;
            }

            case 76: {

                drawResults();

                break;

            }

            case 77: {

                fillBackground(screenGraphics);

                drawBar(screenGraphics, GameData.layoutRects[9][4], GameData.layoutRects[9][5],
                        GameData.layoutRects[9][6], GameData.layoutRects[9][7], 0);

                break;
            }

            case 78: {

                fillBackground(screenGraphics);

                drawBar(screenGraphics, GameData.layoutRects[9][4], GameData.layoutRects[9][5],
                        GameData.layoutRects[9][6], GameData.layoutRects[9][7], 0);
                // Unlike the other modes, this one reads Actor.keyState through isHeld rather than
                // isKeyHeld.
                if (isHeld(Actor.keyState, 0x20000)) {

                    changeScene(lastScreen);
                }

                break;
            }
            case 79: {

                fillBackground(screenGraphics);

                drawBar(screenGraphics, boxAlpha, boxColor, boxGap, boxInset, 0);

                drawHeader(screenGraphics, (byte) 14, 0);

                drawFooter(screenGraphics, (byte) (-1), (byte) (-1), 0);

                break;
            }

            case 81:
            case 92:
            case 93:
            case 96: {

                // Mode 96 draws the title with the gauge and moves to 98 once drawTitleScreen
                // reports true. Its step 100 makes no request.
                if (gameMode == 96) {
                    if (drawTitleScreen(screenGraphics, introStep)) {
                        changeScene(98);
                    }
                    drawGauge(screenGraphics, 260, introStep, true, true);
                } else {
                    fillBackground(screenGraphics);
                    drawGauge(screenGraphics, 260, introStep, true, false);
                    // The tip is picked only on the first frame of the screen, and only if
                    // introStep is still 0.
                    if (++tipFrameCount == 1 && introStep == 0) {
                        new Random();
                        adCounter = GameData.randomInt(1, 8);
                    }
                    drawWrappedText(graphics, adTexts[adCounter], 233, 115,
                            150, 20, 17);
                }

                updateTransition(transitionStep);

                if (isIdle()) {
                    // resources are loaded a few at a time, one step per frame
                    switch (++introStep) {
                    case 1:
                        roundNumber = 0;
                        totalScore = 0;
                        break;
                    case 2:
                        releaseImages2();
                        break;
                    case 3: {
                        if (titleImage == null) {
                            titleImage = loadImage("/title.img");
                        }
                        titleImage.getWidth();
                        titleImage.getHeight();
                        if (heroImages == null) {
                            heroImages = new Image[6];
                        }
                        break;
                    }
                    case 6:
                        if (smallNumberImage == null) {
                            smallNumberImage = loadImage("/Smallnumber.img");
                        }
                        if (numberImage == null) {
                            numberImage = loadImage("/Num01.img");
                        }
                        break;
                    case 16: {
                        loadImage("/bignumber.img");
                        break;
                    }
                    case 21:
                        if (chooseUserImage == null) {
                            chooseUserImage = loadImage("/chooseuser.img");
                        }
                        userFrameWidth = 24;
                        userFrameHeight = chooseUserImage.getHeight();
                        if (chooseUserIconImage == null) {
                            chooseUserIconImage = loadImage("/chooseusericon.img");
                        }
                        userIconWidth = 28;
                        userIconHeight = chooseUserIconImage.getHeight();
                        if (nameBackImage == null) {
                            nameBackImage = loadImage("/chooseplaynamebak.img");
                        }
                        if (nameImage == null) {
                            nameImage = loadImage("/chooseplayname.img");
                        }
                        break;
                    case 24:
                        if (cdImages[0] == null) {
                            cdImages[0] = loadImage("/cdwz1.img");
                        }
                        if (cdImages[1] == null) {
                            cdImages[1] = loadImage("/cdwz2.img");
                        }
                        // cdwz1 is split into levelIds.length equal rows. For example, a 160 px
                        // image with 8 entries gives rows 20 px tall.
                        scrollItemWidth = cdImages[0].getWidth();
                        scrollItemHeight = cdImages[0].getHeight()
                                / GameData.levelIds.length;
                        if (timeScoreImage == null) {
                            timeScoreImage = loadImage("/timesorc.img");
                        }
                        break;
                    case 31:
                        try {
                            loadSpriteSet(14, true);
                            loadSpriteSet(17, true);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case 32:
                        // The ids 14 and 17 match the sprite sets loaded at step 31, which runs
                        // first.
                        cursor = Actor.create(17, 0, 0, 0, false);
                        choiceActor1 = Actor.create(14, 6, 0, 0, false);
                        cancelSprite = Actor.create(14, 5, 0, 0, false);
                        break;
                    case 41:
                        prepareMenu();
                        break;
                    // Mode 92 continues to 94, mode 93 to 95, and 81 to the main menu (7).
                    case 100:
                        if (gameMode == 92) {
                            requestMode(94);
                        } else if (gameMode == 93) {
                            requestMode(95);
                        } else if (gameMode != 96) {
                            requestMode(7);
                        }
                        break;
                    default:
                        break;
                    }
                    // panelOffset is zeroed on every idle frame of the loader.
                    panelOffset = 0;
                }
                break;
            }

            case 82: {

                if (canAdvance()) {
                    updateFrame();
                }

                paintScene(graphics);
                drawHud();

                graphics.setColor(0);
                drawBar(screenGraphics, GameData.layoutRects[9][4], GameData.layoutRects[9][5],
                        GameData.layoutRects[9][6], GameData.layoutRects[9][7], 0);
                drawFooter(screenGraphics, (byte) 0, (byte) 2, 0);

                // Unlike the retry in mode 66, this one leaves totalScore unchanged.
                if (isKeyHeld(0x10000) || isKeyHeld(0x100000)
                        || isKeyHeld(512)) {
                    resetGame();
                    Actor.initStage();
                    initLevel();
                    resetStats();
                    resetCurtain();
                    changeScene(61);
                } else if (isKeyHeld(0x20000)) {
                    changeScene(81);
                }

                Actor.syncStats();
                break;
            }

            case 83: {
                fillBackground(screenGraphics);
                drawTiledStrip(screenGraphics, boxLeft, borderY - panelHeight
                        + panelOffset, borderHeight);
                drawTiledStrip(screenGraphics, boxTop, borderY - panelHeight
                        + panelOffset, borderHeight);

                drawBar(screenGraphics, boxAlpha, boxColor - panelHeight + panelOffset,
                        boxGap, boxInset, 0);

                drawBar(screenGraphics, boxAlpha, boxColor + boxInset + 30
                        - panelHeight + panelOffset, boxGap, boxInset, 0);

                drawBar(screenGraphics, boxAlpha, boxColor + 2 * boxInset + 60
                        - panelHeight + panelOffset, boxGap, boxInset, 0);
                drawHeader(screenGraphics, (byte) 12, -bounceX + bounceY);
                drawFooter(screenGraphics, (byte) (-1), (byte) 2, bounceX - bounceY);
                updateTransition(transitionStep);

                if (isIdle() && isKeyHeld(0x20000)) {
                    requestMode(73);
                }

                break;

            }

            case 86: {

                fillBackground(screenGraphics);

                drawTiledStrip(screenGraphics, boxLeft, borderY - panelHeight
                        + panelOffset, borderHeight);

                drawTiledStrip(screenGraphics, boxTop, borderY - panelHeight
                        + panelOffset, borderHeight);

                drawHeader(screenGraphics, (byte) 13, -bounceX + bounceY);
                drawFooter(screenGraphics, (byte) 0, (byte) 2, bounceX - bounceY);

                updateTransition(transitionStep);

                if (isIdle()) {
                    if (isKeyHeld(0x100000) || isKeyHeld(0x10000)
                            || isKeyHeld(512)) {
                        // Confirm sets key mask 16, then adds 128, 256 and 64 for each option flag
                        // that is set.
                        setKeyMask(16);
                        if (optionFlags[0]) {
                            addKeyMask(128);
                        }
                        if (optionFlags[1]) {
                            addKeyMask(256);
                        }
                        if (optionFlags[2]) {
                            addKeyMask(64);
                        }
                    } else if (isKeyHeld(4) || isKeyHeld(256)) {

                        // Left turns the option under the cursor on, and right turns it off.
                        optionFlags[optionCursor] = true;

                    } else if (isKeyHeld(8)) {
                        optionFlags[optionCursor] = false;
                    } else if (isKeyHeld(1)) {
                        optionCursor--;
                        if (optionCursor < 0) {
                            optionCursor = 0;
                        } else {
                            currentY = baseY;
                        }
                    } else if (isKeyHeld(2) || isKeyHeld(1024)) {
                        optionCursor++;
                    } else if (isKeyHeld(0x20000)) {
                        requestMode(84);
                    }
                }

                break;
            }

            case 87: {
                setKeyMask(16);
                break;
            }

            case 90: {
                fillBackground(screenGraphics);
                drawGauge(screenGraphics, 260, introStep, true, false);

                updateTransition(transitionStep);
                if (isIdle()) {
                    switch (++introStep) {
                    case 5: {
                        startLevel();
                        break;
                    }
                    case 80: {
                        // This branch assigns the first image to gameImage. The second is loaded
                        // and not kept here.
                        gameImage = loadImage("/renyijian.img");
                        loadImage("/zairuzhong.img");
                        break;
                    }
                    case 90: {
                        if (titleImage == null) {
                            titleImage = loadImage("/title.img");
                        }

                        titleImage.getWidth();
                        titleImage.getHeight();
                        if (cdImages[0] == null) {
                            cdImages[0] = loadImage("/cdwz1.img");
                        }

                        if (cdImages[1] == null) {
                            cdImages[1] = loadImage("/cdwz2.img");
                        }

                        scrollItemWidth = cdImages[0].getWidth();
                        scrollItemHeight = cdImages[0].getHeight()
                                / GameData.levelIds.length;
                        // Jumping to 99 makes the next idle increment land on 100, skipping steps
                        // 91 to 99.
                        introStep = 99;

                        break;
                    }

                    case 100: {
                        // labels[280] must hold a decimal integer. Integer.parseInt throws
                        // NumberFormatException otherwise, and the outer handler ends the frame.
                        configValue = Integer.parseInt(labels[280]);

                        requestMode(98);

                        break;
                    }

                    default: {
                        break;
                    }

                    }
                }
                break;
            }

            case 91: {

                fillBackground(screenGraphics);

                // the selected hero's poem appears column by column
                if (selectedHero == 0) {
                    graphics.setColor(0xFFCC00);
                    // Columns appear in turn. The first shows through tick 14, the second is added
                    // from 15, the third from 22 and the fourth from 28. Columns are 24 px apart
                    // from x 78, and characters 20 px apart from y 84. poemTick advances once per
                    // frame, only in this first test.
                    if (++poemTick <= 14) {
                        graphics.drawString("折", 78, 84, 0);
                        graphics.drawString("戟", 78, 104, 0);
                        graphics.drawString("沉", 78, 124, 0);
                        graphics.drawString("沙", 78, 144, 0);
                        graphics.drawString("铁", 78, 164, 0);
                        graphics.drawString("未", 78, 184, 0);
                        graphics.drawString("销", 78, 204, 0);
                    }
                    if (poemTick > 14 && poemTick <= 21) {
                        graphics.drawString("折", 78, 84, 0);
                        graphics.drawString("戟", 78, 104, 0);
                        graphics.drawString("沉", 78, 124, 0);
                        graphics.drawString("沙", 78, 144, 0);
                        graphics.drawString("铁", 78, 164, 0);
                        graphics.drawString("未", 78, 184, 0);
                        graphics.drawString("销", 78, 204, 0);
                        graphics.drawString("自", 102, 84, 0);
                        graphics.drawString("将", 102, 104, 0);
                        graphics.drawString("磨", 102, 124, 0);
                        graphics.drawString("洗", 102, 144, 0);
                        graphics.drawString("认", 102, 164, 0);
                        graphics.drawString("前", 102, 184, 0);
                        graphics.drawString("朝", 102, 204, 0);
                    }
                    if (poemTick > 21 && poemTick < 28) {
                        graphics.drawString("折", 78, 84, 0);
                        graphics.drawString("戟", 78, 104, 0);
                        graphics.drawString("沉", 78, 124, 0);
                        graphics.drawString("沙", 78, 144, 0);
                        graphics.drawString("铁", 78, 164, 0);
                        graphics.drawString("未", 78, 184, 0);
                        graphics.drawString("销", 78, 204, 0);
                        graphics.drawString("自", 102, 84, 0);
                        graphics.drawString("将", 102, 104, 0);
                        graphics.drawString("磨", 102, 124, 0);
                        graphics.drawString("洗", 102, 144, 0);
                        graphics.drawString("认", 102, 164, 0);
                        graphics.drawString("前", 102, 184, 0);
                        graphics.drawString("朝", 102, 204, 0);
                        graphics.drawString("东", 126, 84, 0);
                        graphics.drawString("风", 126, 104, 0);
                        graphics.drawString("不", 126, 124, 0);
                        graphics.drawString("与", 126, 144, 0);
                        graphics.drawString("周", 126, 164, 0);
                        graphics.drawString("郎", 126, 184, 0);
                        graphics.drawString("便", 126, 204, 0);
                    }
                    if (poemTick >= 28) {
                        graphics.drawString("折", 78, 84, 0);
                        graphics.drawString("戟", 78, 104, 0);
                        graphics.drawString("沉", 78, 124, 0);
                        graphics.drawString("沙", 78, 144, 0);
                        graphics.drawString("铁", 78, 164, 0);
                        graphics.drawString("未", 78, 184, 0);
                        graphics.drawString("销", 78, 204, 0);
                        graphics.drawString("自", 102, 84, 0);
                        graphics.drawString("将", 102, 104, 0);
                        graphics.drawString("磨", 102, 124, 0);
                        graphics.drawString("洗", 102, 144, 0);
                        graphics.drawString("认", 102, 164, 0);
                        graphics.drawString("前", 102, 184, 0);
                        graphics.drawString("朝", 102, 204, 0);
                        graphics.drawString("东", 126, 84, 0);
                        graphics.drawString("风", 126, 104, 0);
                        graphics.drawString("不", 126, 124, 0);
                        graphics.drawString("与", 126, 144, 0);
                        graphics.drawString("周", 126, 164, 0);
                        graphics.drawString("郎", 126, 184, 0);
                        graphics.drawString("便", 126, 204, 0);
                        graphics.drawString("铜", 150, 84, 0);
                        graphics.drawString("雀", 150, 104, 0);
                        graphics.drawString("春", 150, 124, 0);
                        graphics.drawString("深", 150, 144, 0);
                        graphics.drawString("锁", 150, 164, 0);
                        graphics.drawString("二", 150, 184, 0);
                        graphics.drawString("乔", 150, 204, 0);
                    }
                } else if (selectedHero == 1) {
                    graphics.setColor(0xFFCC00);
                    if (++poemTick <= 14) {
                        graphics.drawString("久", 78, 84, 0);
                        graphics.drawString("慕", 78, 104, 0);
                        graphics.drawString("当", 78, 124, 0);
                        graphics.drawString("年", 78, 144, 0);
                        graphics.drawString("义", 78, 164, 0);
                        graphics.drawString("胆", 78, 184, 0);
                        graphics.drawString("豪", 78, 204, 0);
                    }
                    if (poemTick > 14 && poemTick <= 21) {
                        graphics.drawString("久", 78, 84, 0);
                        graphics.drawString("慕", 78, 104, 0);
                        graphics.drawString("当", 78, 124, 0);
                        graphics.drawString("年", 78, 144, 0);
                        graphics.drawString("义", 78, 164, 0);
                        graphics.drawString("胆", 78, 184, 0);
                        graphics.drawString("豪", 78, 204, 0);
                        graphics.drawString("可", 102, 84, 0);
                        graphics.drawString("怜", 102, 104, 0);
                        graphics.drawString("血", 102, 124, 0);
                        graphics.drawString("染", 102, 144, 0);
                        graphics.drawString("旧", 102, 164, 0);
                        graphics.drawString("征", 102, 184, 0);
                        graphics.drawString("袍", 102, 204, 0);
                    }
                    if (poemTick > 21 && poemTick < 28) {
                        graphics.drawString("久", 78, 84, 0);
                        graphics.drawString("慕", 78, 104, 0);
                        graphics.drawString("当", 78, 124, 0);
                        graphics.drawString("年", 78, 144, 0);
                        graphics.drawString("义", 78, 164, 0);
                        graphics.drawString("胆", 78, 184, 0);
                        graphics.drawString("豪", 78, 204, 0);
                        graphics.drawString("可", 102, 84, 0);
                        graphics.drawString("怜", 102, 104, 0);
                        graphics.drawString("血", 102, 124, 0);
                        graphics.drawString("染", 102, 144, 0);
                        graphics.drawString("旧", 102, 164, 0);
                        graphics.drawString("征", 102, 184, 0);
                        graphics.drawString("袍", 102, 204, 0);
                        graphics.drawString("从", 126, 84, 0);
                        graphics.drawString("斯", 126, 104, 0);
                        graphics.drawString("堂", 126, 124, 0);
                        graphics.drawString("庙", 126, 144, 0);
                        graphics.drawString("英", 126, 164, 0);
                        graphics.drawString("魂", 126, 184, 0);
                        graphics.drawString("驻", 126, 204, 0);
                    }
                    if (poemTick >= 28) {
                        graphics.drawString("久", 78, 84, 0);
                        graphics.drawString("慕", 78, 104, 0);
                        graphics.drawString("当", 78, 124, 0);
                        graphics.drawString("年", 78, 144, 0);
                        graphics.drawString("义", 78, 164, 0);
                        graphics.drawString("胆", 78, 184, 0);
                        graphics.drawString("豪", 78, 204, 0);
                        graphics.drawString("可", 102, 84, 0);
                        graphics.drawString("怜", 102, 104, 0);
                        graphics.drawString("血", 102, 124, 0);
                        graphics.drawString("染", 102, 144, 0);
                        graphics.drawString("旧", 102, 164, 0);
                        graphics.drawString("征", 102, 184, 0);
                        graphics.drawString("袍", 102, 204, 0);
                        graphics.drawString("从", 126, 84, 0);
                        graphics.drawString("斯", 126, 104, 0);
                        graphics.drawString("堂", 126, 124, 0);
                        graphics.drawString("庙", 126, 144, 0);
                        graphics.drawString("英", 126, 164, 0);
                        graphics.drawString("魂", 126, 184, 0);
                        graphics.drawString("驻", 126, 204, 0);
                        graphics.drawString("威", 150, 84, 0);
                        graphics.drawString("武", 150, 104, 0);
                        graphics.drawString("青", 150, 124, 0);
                        graphics.drawString("龙", 150, 144, 0);
                        graphics.drawString("偃", 150, 164, 0);
                        graphics.drawString("月", 150, 184, 0);
                        graphics.drawString("刀", 150, 204, 0);
                    }
                } else if (selectedHero == 2) {
                    graphics.setColor(0xFFCC00);
                    if (++poemTick <= 14) {
                        graphics.drawString("匹", 78, 84, 0);
                        // Each character below the first in the column is drawn at 84 + (poemTick
                        // - k) * 20, so the column slides down 20 px per frame. At tick 7 the
                        // positions are 104, 124 … 204, the same spacing as the static columns
                        // used for heroes 0 and 1. The offsets change at ticks 15, 22 and 28, so
                        // the column jumps back up at each phase change.
                        graphics.drawString("马", 78, 84 + (poemTick - 6) * 20, 0);
                        graphics.drawString("单", 78, 84 + (poemTick - 5) * 20, 0);
                        graphics.drawString("枪", 78, 84 + (poemTick - 4) * 20, 0);
                        graphics.drawString("敢", 78, 84 + (poemTick - 3) * 20, 0);
                        graphics.drawString("独", 78, 84 + (poemTick - 2) * 20, 0);
                        graphics.drawString("行", 78, 84 + (poemTick - 1) * 20, 0);
                    }
                    if (poemTick > 14 && poemTick <= 21) {
                        graphics.drawString("匹", 78, 84, 0);
                        graphics.drawString("马", 78, 84 + (poemTick - 13) * 20, 0);
                        graphics.drawString("单", 78, 84 + (poemTick - 12) * 20, 0);
                        graphics.drawString("枪", 78, 84 + (poemTick - 11) * 20, 0);
                        graphics.drawString("敢", 78, 84 + (poemTick - 10) * 20, 0);
                        graphics.drawString("独", 78, 84 + (poemTick - 9) * 20, 0);
                        graphics.drawString("行", 78, 84 + (poemTick - 8) * 20, 0);
                        graphics.drawString("摧", 102, 84, 0);
                        graphics.drawString("锋", 102, 84 + (poemTick - 13) * 20, 0);
                        graphics.drawString("破", 102, 84 + (poemTick - 12) * 20, 0);
                        graphics.drawString("敌", 102, 84 + (poemTick - 11) * 20, 0);
                        graphics.drawString("任", 102, 84 + (poemTick - 10) * 20, 0);
                        graphics.drawString("纵", 102, 84 + (poemTick - 9) * 20, 0);
                        graphics.drawString("横", 102, 84 + (poemTick - 8) * 20, 0);
                    }
                    if (poemTick > 21 && poemTick < 28) {
                        graphics.drawString("匹", 78, 84, 0);
                        graphics.drawString("马", 78, 84 + (poemTick - 20) * 20, 0);
                        graphics.drawString("单", 78, 84 + (poemTick - 19) * 20, 0);
                        graphics.drawString("枪", 78, 84 + (poemTick - 18) * 20, 0);
                        graphics.drawString("敢", 78, 84 + (poemTick - 17) * 20, 0);
                        graphics.drawString("独", 78, 84 + (poemTick - 16) * 20, 0);
                        graphics.drawString("行", 78, 84 + (poemTick - 15) * 20, 0);
                        graphics.drawString("摧", 102, 84, 0);
                        graphics.drawString("锋", 102, 84 + (poemTick - 20) * 20, 0);
                        graphics.drawString("破", 102, 84 + (poemTick - 19) * 20, 0);
                        graphics.drawString("敌", 102, 84 + (poemTick - 18) * 20, 0);
                        graphics.drawString("任", 102, 84 + (poemTick - 17) * 20, 0);
                        graphics.drawString("纵", 102, 84 + (poemTick - 16) * 20, 0);
                        graphics.drawString("横", 102, 84 + (poemTick - 15) * 20, 0);
                        graphics.drawString("皆", 126, 84, 0);
                        graphics.drawString("称", 126, 84 + (poemTick - 20) * 20, 0);
                        graphics.drawString("飞", 126, 84 + (poemTick - 19) * 20, 0);
                        graphics.drawString("虎", 126, 84 + (poemTick - 18) * 20, 0);
                        graphics.drawString("一", 126, 84 + (poemTick - 17) * 20, 0);
                        graphics.drawString("身", 126, 84 + (poemTick - 16) * 20, 0);
                        graphics.drawString("胆", 126, 84 + (poemTick - 15) * 20, 0);
                    }
                    if (poemTick >= 28) {
                        graphics.drawString("匹", 78, 84, 0);
                        graphics.drawString("马", 78, 84 + (poemTick - 27) * 20, 0);
                        graphics.drawString("单", 78, 84 + (poemTick - 26) * 20, 0);
                        graphics.drawString("枪", 78, 84 + (poemTick - 25) * 20, 0);
                        graphics.drawString("敢", 78, 84 + (poemTick - 24) * 20, 0);
                        graphics.drawString("独", 78, 84 + (poemTick - 23) * 20, 0);
                        graphics.drawString("行", 78, 84 + (poemTick - 22) * 20, 0);
                        graphics.drawString("摧", 102, 84, 0);
                        graphics.drawString("锋", 102, 84 + (poemTick - 27) * 20, 0);
                        graphics.drawString("破", 102, 84 + (poemTick - 26) * 20, 0);
                        graphics.drawString("敌", 102, 84 + (poemTick - 25) * 20, 0);
                        graphics.drawString("任", 102, 84 + (poemTick - 24) * 20, 0);
                        graphics.drawString("纵", 102, 84 + (poemTick - 23) * 20, 0);
                        graphics.drawString("横", 102, 84 + (poemTick - 22) * 20, 0);
                        graphics.drawString("皆", 126, 84, 0);
                        graphics.drawString("称", 126, 84 + (poemTick - 27) * 20, 0);
                        graphics.drawString("飞", 126, 84 + (poemTick - 26) * 20, 0);
                        graphics.drawString("虎", 126, 84 + (poemTick - 25) * 20, 0);
                        graphics.drawString("一", 126, 84 + (poemTick - 24) * 20, 0);
                        graphics.drawString("身", 126, 84 + (poemTick - 23) * 20, 0);
                        graphics.drawString("胆", 126, 84 + (poemTick - 22) * 20, 0);
                        graphics.drawString("不", 150, 84, 0);
                        graphics.drawString("负", 150, 84 + (poemTick - 27) * 20, 0);
                        graphics.drawString("英", 150, 84 + (poemTick - 26) * 20, 0);
                        graphics.drawString("雄", 150, 84 + (poemTick - 25) * 20, 0);
                        graphics.drawString("千", 150, 84 + (poemTick - 24) * 20, 0);
                        graphics.drawString("古", 150, 84 + (poemTick - 23) * 20, 0);
                        graphics.drawString("名", 150, 84 + (poemTick - 22) * 20, 0);
                    }
                } else if (selectedHero == 3) {
                    graphics.setColor(0xFFCC00);
                    if (++poemTick <= 14) {
                        graphics.drawString("铁", 78, 84, 0);
                        graphics.drawString("戟", 78, 84 + (poemTick - 6) * 20, 0);
                        graphics.drawString("双", 78, 84 + (poemTick - 5) * 20, 0);
                        graphics.drawString("提", 78, 84 + (poemTick - 4) * 20, 0);
                        graphics.drawString("八", 78, 84 + (poemTick - 3) * 20, 0);
                        graphics.drawString("十", 78, 84 + (poemTick - 2) * 20, 0);
                        graphics.drawString("斤", 78, 84 + (poemTick - 1) * 20, 0);
                    }
                    if (poemTick > 14 && poemTick <= 21) {
                        graphics.drawString("铁", 78, 84, 0);
                        graphics.drawString("戟", 78, 84 + (poemTick - 13) * 20, 0);
                        graphics.drawString("双", 78, 84 + (poemTick - 12) * 20, 0);
                        graphics.drawString("提", 78, 84 + (poemTick - 11) * 20, 0);
                        graphics.drawString("八", 78, 84 + (poemTick - 10) * 20, 0);
                        graphics.drawString("十", 78, 84 + (poemTick - 9) * 20, 0);
                        graphics.drawString("斤", 78, 84 + (poemTick - 8) * 20, 0);
                        graphics.drawString("濮", 102, 84, 0);
                        graphics.drawString("阳", 102, 84 + (poemTick - 13) * 20, 0);
                        graphics.drawString("城", 102, 84 + (poemTick - 12) * 20, 0);
                        graphics.drawString("外", 102, 84 + (poemTick - 11) * 20, 0);
                        graphics.drawString("建", 102, 84 + (poemTick - 10) * 20, 0);
                        graphics.drawString("功", 102, 84 + (poemTick - 9) * 20, 0);
                        graphics.drawString("勋", 102, 84 + (poemTick - 8) * 20, 0);
                    }
                    if (poemTick > 21 && poemTick < 28) {
                        graphics.drawString("铁", 78, 84, 0);
                        graphics.drawString("戟", 78, 84 + (poemTick - 20) * 20, 0);
                        graphics.drawString("双", 78, 84 + (poemTick - 19) * 20, 0);
                        graphics.drawString("提", 78, 84 + (poemTick - 18) * 20, 0);
                        graphics.drawString("八", 78, 84 + (poemTick - 17) * 20, 0);
                        graphics.drawString("十", 78, 84 + (poemTick - 16) * 20, 0);
                        graphics.drawString("斤", 78, 84 + (poemTick - 15) * 20, 0);
                        graphics.drawString("濮", 102, 84, 0);
                        graphics.drawString("阳", 102, 84 + (poemTick - 20) * 20, 0);
                        graphics.drawString("城", 102, 84 + (poemTick - 19) * 20, 0);
                        graphics.drawString("外", 102, 84 + (poemTick - 18) * 20, 0);
                        graphics.drawString("建", 102, 84 + (poemTick - 17) * 20, 0);
                        graphics.drawString("功", 102, 84 + (poemTick - 16) * 20, 0);
                        graphics.drawString("勋", 102, 84 + (poemTick - 15) * 20, 0);
                        graphics.drawString("典", 126, 84, 0);
                        graphics.drawString("韦", 126, 84 + (poemTick - 20) * 20, 0);
                        graphics.drawString("救", 126, 84 + (poemTick - 19) * 20, 0);
                        graphics.drawString("主", 126, 84 + (poemTick - 18) * 20, 0);
                        graphics.drawString("传", 126, 84 + (poemTick - 17) * 20, 0);
                        graphics.drawString("天", 126, 84 + (poemTick - 16) * 20, 0);
                        graphics.drawString("下", 126, 84 + (poemTick - 15) * 20, 0);
                    }
                    if (poemTick >= 28) {
                        graphics.drawString("铁", 78, 84, 0);
                        graphics.drawString("戟", 78, 84 + (poemTick - 27) * 20, 0);
                        graphics.drawString("双", 78, 84 + (poemTick - 26) * 20, 0);
                        graphics.drawString("提", 78, 84 + (poemTick - 25) * 20, 0);
                        graphics.drawString("八", 78, 84 + (poemTick - 24) * 20, 0);
                        graphics.drawString("十", 78, 84 + (poemTick - 23) * 20, 0);
                        graphics.drawString("斤", 78, 84 + (poemTick - 22) * 20, 0);
                        graphics.drawString("濮", 102, 84, 0);
                        graphics.drawString("阳", 102, 84 + (poemTick - 27) * 20, 0);
                        graphics.drawString("城", 102, 84 + (poemTick - 26) * 20, 0);
                        graphics.drawString("外", 102, 84 + (poemTick - 25) * 20, 0);
                        graphics.drawString("建", 102, 84 + (poemTick - 24) * 20, 0);
                        graphics.drawString("功", 102, 84 + (poemTick - 23) * 20, 0);
                        graphics.drawString("勋", 102, 84 + (poemTick - 22) * 20, 0);
                        graphics.drawString("典", 126, 84, 0);
                        graphics.drawString("韦", 126, 84 + (poemTick - 27) * 20, 0);
                        graphics.drawString("救", 126, 84 + (poemTick - 26) * 20, 0);
                        graphics.drawString("主", 126, 84 + (poemTick - 25) * 20, 0);
                        graphics.drawString("传", 126, 84 + (poemTick - 24) * 20, 0);
                        graphics.drawString("天", 126, 84 + (poemTick - 23) * 20, 0);
                        graphics.drawString("下", 126, 84 + (poemTick - 22) * 20, 0);
                        graphics.drawString("勇", 150, 84, 0);
                        graphics.drawString("猛", 150, 84 + (poemTick - 27) * 20, 0);
                        graphics.drawString("当", 150, 84 + (poemTick - 26) * 20, 0);
                        graphics.drawString("先", 150, 84 + (poemTick - 25) * 20, 0);
                        graphics.drawString("第", 150, 84 + (poemTick - 24) * 20, 0);
                        graphics.drawString("一", 150, 84 + (poemTick - 23) * 20, 0);
                        graphics.drawString("人", 150, 84 + (poemTick - 22) * 20, 0);
                    }
                } else if (selectedHero == 4) {
                    graphics.setColor(0xFFCC00);
                    if (++poemTick <= 14) {
                        graphics.drawString("倾", 78, 84, 0);
                        graphics.drawString("城", 78, 84 + (poemTick - 6) * 20, 0);
                        graphics.drawString("欺", 78, 84 + (poemTick - 5) * 20, 0);
                        graphics.drawString("世", 78, 84 + (poemTick - 4) * 20, 0);
                        graphics.drawString("美", 78, 84 + (poemTick - 3) * 20, 0);
                        graphics.drawString("名", 78, 84 + (poemTick - 2) * 20, 0);
                        graphics.drawString("扬", 78, 84 + (poemTick - 1) * 20, 0);
                    }
                    if (poemTick > 14 && poemTick <= 21) {
                        graphics.drawString("倾", 78, 84, 0);
                        graphics.drawString("城", 78, 84 + (poemTick - 13) * 20, 0);
                        graphics.drawString("欺", 78, 84 + (poemTick - 12) * 20, 0);
                        graphics.drawString("世", 78, 84 + (poemTick - 11) * 20, 0);
                        graphics.drawString("美", 78, 84 + (poemTick - 10) * 20, 0);
                        graphics.drawString("名", 78, 84 + (poemTick - 9) * 20, 0);
                        graphics.drawString("扬", 78, 84 + (poemTick - 8) * 20, 0);
                        graphics.drawString("丽", 102, 84, 0);
                        graphics.drawString("质", 102, 84 + (poemTick - 13) * 20, 0);
                        graphics.drawString("天", 102, 84 + (poemTick - 12) * 20, 0);
                        graphics.drawString("生", 102, 84 + (poemTick - 11) * 20, 0);
                        graphics.drawString("不", 102, 84 + (poemTick - 10) * 20, 0);
                        graphics.drawString("可", 102, 84 + (poemTick - 9) * 20, 0);
                        graphics.drawString("藏", 102, 84 + (poemTick - 8) * 20, 0);
                    }
                    if (poemTick > 21 && poemTick < 28) {
                        graphics.drawString("倾", 78, 84, 0);
                        graphics.drawString("城", 78, 84 + (poemTick - 20) * 20, 0);
                        graphics.drawString("欺", 78, 84 + (poemTick - 19) * 20, 0);
                        graphics.drawString("世", 78, 84 + (poemTick - 18) * 20, 0);
                        graphics.drawString("美", 78, 84 + (poemTick - 17) * 20, 0);
                        graphics.drawString("名", 78, 84 + (poemTick - 16) * 20, 0);
                        graphics.drawString("扬", 78, 84 + (poemTick - 15) * 20, 0);
                        graphics.drawString("丽", 102, 84, 0);
                        graphics.drawString("质", 102, 84 + (poemTick - 20) * 20, 0);
                        graphics.drawString("天", 102, 84 + (poemTick - 19) * 20, 0);
                        graphics.drawString("生", 102, 84 + (poemTick - 18) * 20, 0);
                        graphics.drawString("不", 102, 84 + (poemTick - 17) * 20, 0);
                        graphics.drawString("可", 102, 84 + (poemTick - 16) * 20, 0);
                        graphics.drawString("藏", 102, 84 + (poemTick - 15) * 20, 0);
                        graphics.drawString("子", 126, 84, 0);
                        graphics.drawString("建", 126, 84 + (poemTick - 20) * 20, 0);
                        graphics.drawString("才", 126, 84 + (poemTick - 19) * 20, 0);
                        graphics.drawString("吟", 126, 84 + (poemTick - 18) * 20, 0);
                        graphics.drawString("铜", 126, 84 + (poemTick - 17) * 20, 0);
                        graphics.drawString("雀", 126, 84 + (poemTick - 16) * 20, 0);
                        graphics.drawString("赋", 126, 84 + (poemTick - 15) * 20, 0);
                    }
                    if (poemTick >= 28) {
                        graphics.drawString("倾", 78, 84, 0);
                        graphics.drawString("城", 78, 84 + (poemTick - 27) * 20, 0);
                        graphics.drawString("欺", 78, 84 + (poemTick - 26) * 20, 0);
                        graphics.drawString("世", 78, 84 + (poemTick - 25) * 20, 0);
                        graphics.drawString("美", 78, 84 + (poemTick - 24) * 20, 0);
                        graphics.drawString("名", 78, 84 + (poemTick - 23) * 20, 0);
                        graphics.drawString("扬", 78, 84 + (poemTick - 22) * 20, 0);
                        graphics.drawString("丽", 102, 84, 0);
                        graphics.drawString("质", 102, 84 + (poemTick - 27) * 20, 0);
                        graphics.drawString("天", 102, 84 + (poemTick - 26) * 20, 0);
                        graphics.drawString("生", 102, 84 + (poemTick - 25) * 20, 0);
                        graphics.drawString("不", 102, 84 + (poemTick - 24) * 20, 0);
                        graphics.drawString("可", 102, 84 + (poemTick - 23) * 20, 0);
                        graphics.drawString("藏", 102, 84 + (poemTick - 22) * 20, 0);
                        graphics.drawString("子", 126, 84, 0);
                        graphics.drawString("建", 126, 84 + (poemTick - 27) * 20, 0);
                        graphics.drawString("才", 126, 84 + (poemTick - 26) * 20, 0);
                        graphics.drawString("吟", 126, 84 + (poemTick - 25) * 20, 0);
                        graphics.drawString("铜", 126, 84 + (poemTick - 24) * 20, 0);
                        graphics.drawString("雀", 126, 84 + (poemTick - 23) * 20, 0);
                        graphics.drawString("赋", 126, 84 + (poemTick - 22) * 20, 0);
                        graphics.drawString("阿", 150, 84, 0);
                        graphics.drawString("瞒", 150, 84 + (poemTick - 27) * 20, 0);
                        graphics.drawString("空", 150, 84 + (poemTick - 26) * 20, 0);
                        graphics.drawString("筑", 150, 84 + (poemTick - 25) * 20, 0);
                        graphics.drawString("宠", 150, 84 + (poemTick - 24) * 20, 0);
                        graphics.drawString("娇", 150, 84 + (poemTick - 23) * 20, 0);
                        graphics.drawString("房", 150, 84 + (poemTick - 22) * 20, 0);
                    }
                } else if (selectedHero == 5) {
                    graphics.setColor(0xFFCC00);
                    if (++poemTick <= 14) {
                        graphics.drawString("身", 78, 84, 0);
                        graphics.drawString("未", 78, 84 + (poemTick - 6) * 20, 0);
                        graphics.drawString("升", 78, 84 + (poemTick - 5) * 20, 0);
                        graphics.drawString("腾", 78, 84 + (poemTick - 4) * 20, 0);
                        graphics.drawString("思", 78, 84 + (poemTick - 3) * 20, 0);
                        graphics.drawString("退", 78, 84 + (poemTick - 2) * 20, 0);
                        graphics.drawString("步", 78, 84 + (poemTick - 1) * 20, 0);
                    }
                    if (poemTick > 14 && poemTick <= 21) {
                        graphics.drawString("身", 78, 84, 0);
                        graphics.drawString("未", 78, 84 + (poemTick - 13) * 20, 0);
                        graphics.drawString("升", 78, 84 + (poemTick - 12) * 20, 0);
                        graphics.drawString("腾", 78, 84 + (poemTick - 11) * 20, 0);
                        graphics.drawString("思", 78, 84 + (poemTick - 10) * 20, 0);
                        graphics.drawString("退", 78, 84 + (poemTick - 9) * 20, 0);
                        graphics.drawString("步", 78, 84 + (poemTick - 8) * 20, 0);
                        graphics.drawString("功", 102, 84, 0);
                        graphics.drawString("成", 102, 84 + (poemTick - 13) * 20, 0);
                        graphics.drawString("应", 102, 84 + (poemTick - 12) * 20, 0);
                        graphics.drawString("忆", 102, 84 + (poemTick - 11) * 20, 0);
                        graphics.drawString("去", 102, 84 + (poemTick - 10) * 20, 0);
                        graphics.drawString("时", 102, 84 + (poemTick - 9) * 20, 0);
                        graphics.drawString("言", 102, 84 + (poemTick - 8) * 20, 0);
                    }
                    if (poemTick > 21 && poemTick < 28) {
                        graphics.drawString("身", 78, 84, 0);
                        graphics.drawString("未", 78, 84 + (poemTick - 20) * 20, 0);
                        graphics.drawString("升", 78, 84 + (poemTick - 19) * 20, 0);
                        graphics.drawString("腾", 78, 84 + (poemTick - 18) * 20, 0);
                        graphics.drawString("思", 78, 84 + (poemTick - 17) * 20, 0);
                        graphics.drawString("退", 78, 84 + (poemTick - 16) * 20, 0);
                        graphics.drawString("步", 78, 84 + (poemTick - 15) * 20, 0);
                        graphics.drawString("功", 102, 84, 0);
                        graphics.drawString("成", 102, 84 + (poemTick - 20) * 20, 0);
                        graphics.drawString("应", 102, 84 + (poemTick - 19) * 20, 0);
                        graphics.drawString("忆", 102, 84 + (poemTick - 18) * 20, 0);
                        graphics.drawString("去", 102, 84 + (poemTick - 17) * 20, 0);
                        graphics.drawString("时", 102, 84 + (poemTick - 16) * 20, 0);
                        graphics.drawString("言", 102, 84 + (poemTick - 15) * 20, 0);
                        graphics.drawString("只", 126, 84, 0);
                        graphics.drawString("因", 126, 84 + (poemTick - 20) * 20, 0);
                        graphics.drawString("先", 126, 84 + (poemTick - 19) * 20, 0);
                        graphics.drawString("主", 126, 84 + (poemTick - 18) * 20, 0);
                        graphics.drawString("丁", 126, 84 + (poemTick - 17) * 20, 0);
                        graphics.drawString("宁", 126, 84 + (poemTick - 16) * 20, 0);
                        graphics.drawString("后", 126, 84 + (poemTick - 15) * 20, 0);
                    }
                    if (poemTick >= 28) {
                        graphics.drawString("身", 78, 84, 0);
                        graphics.drawString("未", 78, 84 + (poemTick - 27) * 20, 0);
                        graphics.drawString("升", 78, 84 + (poemTick - 26) * 20, 0);
                        graphics.drawString("腾", 78, 84 + (poemTick - 25) * 20, 0);
                        graphics.drawString("思", 78, 84 + (poemTick - 24) * 20, 0);
                        graphics.drawString("退", 78, 84 + (poemTick - 23) * 20, 0);
                        graphics.drawString("步", 78, 84 + (poemTick - 22) * 20, 0);
                        graphics.drawString("功", 102, 84, 0);
                        graphics.drawString("成", 102, 84 + (poemTick - 27) * 20, 0);
                        graphics.drawString("应", 102, 84 + (poemTick - 26) * 20, 0);
                        graphics.drawString("忆", 102, 84 + (poemTick - 25) * 20, 0);
                        graphics.drawString("去", 102, 84 + (poemTick - 24) * 20, 0);
                        graphics.drawString("时", 102, 84 + (poemTick - 23) * 20, 0);
                        graphics.drawString("言", 102, 84 + (poemTick - 22) * 20, 0);
                        graphics.drawString("只", 126, 84, 0);
                        graphics.drawString("因", 126, 84 + (poemTick - 27) * 20, 0);
                        graphics.drawString("先", 126, 84 + (poemTick - 26) * 20, 0);
                        graphics.drawString("主", 126, 84 + (poemTick - 25) * 20, 0);
                        graphics.drawString("丁", 126, 84 + (poemTick - 24) * 20, 0);
                        graphics.drawString("宁", 126, 84 + (poemTick - 23) * 20, 0);
                        graphics.drawString("后", 126, 84 + (poemTick - 22) * 20, 0);
                        graphics.drawString("星", 150, 84, 0);
                        graphics.drawString("落", 150, 84 + (poemTick - 27) * 20, 0);
                        graphics.drawString("秋", 150, 84 + (poemTick - 26) * 20, 0);
                        graphics.drawString("风", 150, 84 + (poemTick - 25) * 20, 0);
                        graphics.drawString("五", 150, 84 + (poemTick - 24) * 20, 0);
                        graphics.drawString("丈", 150, 84 + (poemTick - 23) * 20, 0);
                        graphics.drawString("原", 150, 84 + (poemTick - 22) * 20, 0);
                    }
                }

                drawHeader(screenGraphics, (byte) -1, 0);
                // The running score is drawn under the header while the poem plays.
                drawDigits(scoreDigitsImage, totalScore, 117, 28, 1, 2, screenGraphics);
                drawFooter(screenGraphics, (byte) 0, (byte) -1, 0);

                if (isKeyHeld(0x10000) || isKeyHeld(0x100000)
                        || isKeyHeld(512)) {
                    changeScene(81);
                    // The tick is cleared on exit, so the poem replays from its first column next
                    // time.
                    poemTick = 0;
                }
                break;
            }

            case 94: {
                fillBackground(screenGraphics);
                drawBar(screenGraphics, boxAlpha, boxColor, boxGap, boxInset, 0);
                drawBadge(screenGraphics, boxPadX + 4 + 91, boxPadY + 29 + 18, 34, 34);
                drawHeader(screenGraphics, (byte) 18, 0);
                drawFooter(screenGraphics, (byte) 0, (byte) -1, 0);
                // Both this screen and mode 95 lead to mode 8.
                if (isKeyHeld(0x100000) || isKeyHeld(0x10000)
                        || isKeyHeld(512)) {
                    changeScene(8);
                }
                break;
            }

            case 95: {
                fillBackground(screenGraphics);
                drawBar(screenGraphics, GameData.layoutRects[9][4], GameData.layoutRects[9][5],
                        GameData.layoutRects[9][6], GameData.layoutRects[9][7], 0);
                drawHeader(screenGraphics, (byte) 19, 0);
                drawFooter(screenGraphics, (byte) -1, (byte) 2, 0);
                if (isKeyHeld(0x100000) || isKeyHeld(0x20000)
                        || isKeyHeld(512)) {
                    changeScene(8);
                }
                break;
            }

            case 97: {
                fillBackground(screenGraphics);
                drawTiledStrip(screenGraphics, boxLeft, borderY - panelHeight
                        + panelOffset, borderHeight);
                drawTiledStrip(screenGraphics, boxTop, borderY - panelHeight
                        + panelOffset, borderHeight);
                drawBar(screenGraphics, boxAlpha, boxColor - panelHeight + panelOffset,
                        boxGap, boxInset, 0);
                drawRegion(timeScoreImage, 0, 0, 30, 15, 0, boxAlpha + 69 - 20,
                        boxColor + 4 - panelHeight + panelOffset, 0);
                drawRegion(timeScoreImage, 32, 0, 33, 15, 0, boxAlpha + 50 + 64 + 15 - 10,
                        boxColor + 4 - panelHeight + panelOffset, 0);

                // ranking entries
                for (byte i = 0; i < ranking.getEntries().size(); i++) {
                    RankEntry entry = (RankEntry) ranking.getEntries().elementAt(i);
                    entry.draw(screenGraphics, boxAlpha + 10, boxColor + 24 + i * 18
                            - panelHeight + panelOffset);
                }

                // rank numbers 1..10
                for (byte i = 0; i < 10; i++) {
                    drawNumber(smallNumberImage, i + 1, smallNumberImage.getHeight() / 2,
                            smallNumberImage.getHeight() / 2, boxAlpha + 10, boxColor + 24 + 2
                                    + i * 18 - panelHeight + panelOffset, 1, 0, graphics);
                }

                drawHeader(screenGraphics, (byte) 5, -bounceX + bounceY);
                drawFooter(screenGraphics, (byte) -1, (byte) 2, bounceX - bounceY);
                updateTransition(transitionStep);

                if (isIdle() && isKeyHeld(0x20000)) {
                    requestMode(7);
                }
                break;
            }

            case 98: {

                screenGraphics.setColor(0);
                screenGraphics.fillRect(0, 0, 240, 320);

                if (titleImage == null) {
                    titleImage = loadImage("/title.img");
                }

                titleImage.getWidth();
                titleImage.getHeight();

                screenGraphics.drawImage(titleImage, 120, 160, 3);

                if (menuTimer > 5) {

                    gameFire++;
                    gameImage = loadImage("/renyijian.img");
                    loadImage("/zairuzhong.img");

                    // The lower strip, rows 19 to 42, is drawn on every frame. The upper strip,
                    // rows 0 to 18, is drawn only while gameFire is 4 to 7. With the reset after
                    // 7, the prompt blinks on a 7-frame cycle.
                    drawRegion(gameImage, 0, 19, gameImage.getWidth(), 24,
                            0, 131, 280, 17);

                    if (gameFire > 3) {
                        drawRegion(gameImage, 0, 0, gameImage.getWidth(), 19,
                                0, 131, 280, 17);
                    }

                    if (gameFire > 6) {
                        gameFire = 0;
                    }

                    // Actor coordinates are set as pixels shifted left by 8. For example, x 120
                    // becomes 30720.
                    cursor.xPos = boxAlpha << 8;
                    cursor.yPos = boxColor << 8;
                    cursor.paint(graphics);

                    // Any key leaves the title only after the first 5 frames, because the check
                    // sits inside the menuTimer test.
                    if (isAnyKeyHeld()) {
                        changeScene(7);
                    }
                }

                // menuTimer is capped at 100, so it stays small no matter how long the title
                // waits.
                if (++menuTimer > 100) {
                    menuTimer = 100;
                }
                break;

            }

            case 99: {

                fillBackground(screenGraphics);

                if (hasKey(4)) {
                    drawRegion(null, 0, 0, 27, 37, 0, 73, 45, 0);
                }

                // curtain opening from the middle
                if (fadeOut) {
                    // The two bars cover everything except a band 2 * fadeOffset tall centred on y
                    // 160. fadeOffset drops 15 per frame, so the band narrows; for example, 160
                    // then 145 leaves 320 then 290 px showing.
                    graphics.setColor(0);
                    fadeOffset = fadeOffset - 15;
                    if (fadeOffset < 0) {
                        fadeOffset = 0;
                    }

                    graphics.fillRect(0, 0, 240, 160 - fadeOffset);
                    graphics.fillRect(0, 160 + fadeOffset, 240, 160);

                }
                updateTransition(transitionStep);

                // The && chain stops early, so startDelay counts down only on frames that are idle
                // with nothing pending.
                if (isIdle() && loadPending == 0 && --startDelay <= 0) {
                    startDelay = 0;
                    requestMode(61);
                }
                break;
            }

            case 100: {
                graphics.setColor(0);
                graphics.fillRect(0, 0, 240, 320);
                graphics.setColor(0xFFAD00);
                graphics.drawString("是否开启音效？", 120, GameData.layoutRects[9][5], 17);
                graphics.drawString("是", 0, 297, 0);
                graphics.drawString("否", 218, 297, 0);
                // 0x10000 sets volume level 5 and 0x20000 sets 0. Both continue to mode 96.
                if (isKeyHeld(0x10000)) {
                    exitCode = 5;
                    changeScene(96);
                } else if (isKeyHeld(0x20000)) {
                    exitCode = 0;
                    changeScene(96);
                }
                break;
            }

            case 101: {
                fillBackground(screenGraphics);

                drawGauge(screenGraphics, 260, introStep, true, false);

                screenGraphics.drawImage(introImage, 120, 48, 17);

                // Steps jump from 6 to 30, from 31 to 60 and from 61 to 90. Starting from 0, the
                // scene therefore changes to 91 on the 18th frame: six frames for 1–6, one each
                // for 31 and 61, and ten for 91–100. The gauge drawn above jumps by the same
                // amounts.
                switch (++introStep) {

                case 2: {
                    releaseImages2();
                    // System.gc() is requested right after the images are released.
                    System.gc();
                    break;
                }
                case 3: {
                    scoreDigitsImage = loadImage("/Num03.img");
                    break;
                }
                case 4: {

                    String[] fileA = { "/bsx1.img", "/bsx2.img",
                            "/bsx3.img", "/bsx4.img", "/bsx6.img",
                            "/bsx5.img" };
                    break;
                }
                case 6: {

                    introStep = 30;
                    break;
                }
                case 31: {

                    introStep = 60;
                    break;
                }
                case 61: {

                    introStep = 90;
                    break;
                }
                case 100: {
                    changeScene(91);
                    break;
                }
                default:
                    break;

                }

                break;
            }

            case 120: {
                graphics.setColor(0xFFFFFF);
                graphics.fillRect(0, 0, 240, 320);
                graphics.drawImage(splashImage1, 120, 160, 3);
                // The elapsed time is in whole seconds, so "> 1" holds only from 2000 ms. Splash 1
                // lasts until 2000 ms, splash 2 until 5000 ms and splash 3 until 7000 ms. All
                // three are measured from the same startTime.
                if (((currentTime = System.currentTimeMillis()) - startTime) / 1000L > 1L) {
                    changeScene(121);
                    // The reference is dropped once the splash is done, because the image is never
                    // drawn again.
                    splashImage1 = null;
                }
                break;
            }

            case 121: {
                graphics.setColor(0xFFFFFF);
                graphics.fillRect(0, 0, 240, 320);
                graphics.drawImage(splashImage2, 120, 160, 3);
                if (((currentTime = System.currentTimeMillis()) - startTime) / 1000L > 4L) {
                    changeScene(122);
                    splashImage2 = null;
                }
                break;
            }

            case 122: {
                graphics.setColor(0xFFFFFF);
                graphics.fillRect(0, 0, 240, 320);
                graphics.drawImage(splashImage3, 120, 160, 3);
                if (((currentTime = System.currentTimeMillis()) - startTime) / 1000L > 6L) {
                    changeScene(100);
                    splashImage3 = null;
                }
                break;
            }

            case 128: {
                graphics.setColor(0);
                graphics.fillRect(0, 0, 240, 320);
                graphics.drawImage(exitImage, 120, 160, 3);
                graphics.setColor(0xFFFFFF);
                graphics.setFont(Font.getDefaultFont());
                graphics.drawString("确定", 0, 318, 36);
                graphics.drawString("退出", 240, 318, 40);
                // 0x10000 runs ExitTask before exiting, and 0x20000 exits directly. Anchors 36
                // (LEFT|BOTTOM) and 40 (RIGHT|BOTTOM) place the two labels in the bottom corners.
                if (isKeyHeld(0x10000)) {
                    ExitTask task = new ExitTask(this);
                    task.start();
                    Thread.sleep(1L);
                    exitApp();
                } else if (isKeyHeld(0x20000)) {
                    exitApp();
                }
                break;
            }

            default:
                break;

            }

            // camX counts completed frames. It is skipped when a mode returns early or throws.
            camX++;
        } catch (Exception e) {
            e.printStackTrace();
        }

        // This runs after every frame that reaches the end of paint, including one whose mode code
        // threw. It does not run after an early return such as the confirm prompts in modes 7 and
        // 11. Only one of the two keys is passed to keyReleased per frame, and 0x10000 is checked
        // first. Code -6 goes with 0x10000 and code -7 with 0x20000.
        if (isKeyHeld(0x10000)) {
            keyReleased(-6);
        } else if (isKeyHeld(0x20000)) {
            keyReleased(-7);
        }

        graphics.setColor(0xFFFFFF);

    }
}
