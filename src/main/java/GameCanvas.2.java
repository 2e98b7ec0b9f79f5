import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas implements Runnable {
    private static int keyState;
    private static int keyRepeat = 0;
    private static boolean selectionActive;
    private int menuIndex;
    static final int configFlags;
    public static Stage[] stages;
    public static Stage currentStage;
    static Layer[] layers;
    /**
     * Four shorts per slot, starting at slot * 4.
     */
    static short[] slotBounds;
    static Actor[] actors;
    // Doubly linked list of active actors: nextActor / prevActor hold indices into actors
    static short[] nextActor;
    private static short[] prevActor;
    /**
     * activeHead and freeHead start two disjoint lists that share nextActor and prevActor, with -1
     * ending each. Every actor index stays in exactly one of them through acquireActor and
     * releaseActor.
     */
    static int activeHead;
    private static int freeHead;
    private static short[] drawNext;
    /**
     * Shared by updateActors and paintScene; in paintScene it walks drawNext instead of nextActor.
     */
    private static int iterCursor;
    private static int[] tempIds;
    private static int activeCount;
    private static short[] groupDurations;
    private static byte[] groupSizes;
    private static short[][] groupMembers;
    static byte[][][] frameData;
    static int groupIndex;
    static int groupStep;
    static int groupTime;
    private static int groupSlot;
    private static Actor groupActor;
    private static boolean groupStarted;
    static int cameraX;
    static int cameraY;
    private static short[] viewRect;
    private static int slotCount;
    static int[] slotFlags;
    private static short[] slotActor;
    private static int tickCount;
    private static int forcedSlot;
    static int leftX;
    private int leftY;
    static int rightX;
    private int rightY;
    static Actor leftPortrait;
    static Actor rightPortrait;
    private Image background;
    public static int backgroundWidth;
    static boolean exitRequested;
    private static long now;
    private static long lastRepaint;
    private boolean hidden;
    private boolean firstShow;
    static int leftCharacter;
    static int rightCharacter;
    static int fillRed;
    static int fillGreen;
    static int fillBlue;
    static boolean clearPending;
    static short[][] hitBoxes;
    static short[][] attackBoxes;
    static boolean dialogOpen;
    static int dialogIndex;
    private static Actor dialogActor;
    static short[][] dialogScripts;
    static int dialogStride;
    private static int loopCounter;
    static int gameMode;
    static int previousMode;
    static Graphics screenGraphics;
    private static long startTime;
    private int selectedItem;
    private static int lastScreen;
    private Image topBackground;
    private int topBackgroundWidth;
    private int topBackgroundHeight;
    private Image topTitleImage;
    private Image headTitleImage;
    private Image commandTextImage;
    private Image commandBackImage;
    private Image chainsImage;
    private Image goldBorderImage;
    private int goldBorderWidth;
    private int goldBorderHeight;
    private byte chainsWidth;
    private byte chainsHeight;
    private Image backBoardImage;
    private int backBoardWidth;
    private int backBoardHeight;
    private Image grayBoxImage;
    private int grayBoxWidth;
    private int grayBoxHeight;
    static Image propsCommandImage;
    private static Image smallNumberImage;
    private Image voiceOptionImage;
    private byte voiceOptionWidth;
    private byte voiceOptionHeight;
    private Image chooseBoxImage;
    private byte menuCursor;
    private Image[] pairImages;
    private short[] menuRowOffsets;
    private short[] waveHeights;
    private Image loginBarImage;
    private byte loadingPhase;
    private byte loadingFrame;
    private byte loadingTick;
    private static int exitCode;
    private int logicalWidth;
    private int logicalHeight;
    private int fixedOne;
    private int fixedTwo;
    private static boolean endingSeen;
    private static boolean introRunning;
    private static boolean splashPending;
    private static boolean awaitingSoundChoice;
    private Image logoImage;
    private String logoPath;
    private Image introBackImage;
    private Image introFrontImage;
    private Image introTextImage;
    private Image introFlashImage;
    private long lastIntroTick;
    private static int frameInterval;
    private Image creditsImage;
    private Image titleImage;
    private Image pressKeyImage;
    private static int introStep;
    private int[] introColumns;
    private int[] introColumnsWide;
    private int[] introOffsets;
    private int[] introShakeOffsets;
    // Each row: three (layer, offset) pairs followed by the step delay and an optional flag
    private int[][] introTable;

    /**
     * Takes the head of the free list and pushes it onto the head of the active list, so the
     * active list runs newest first. Returns null when the free list is empty, when the slot is
     * occupied and force is false, or when setup fails; in those cases neither list changes.
     */
    static Actor acquireActor(int slot, boolean force) {
        short index;
        if ((index = (short) freeHead) < 0) {
            return null;
        }
        boolean allowed = slot < 0 || force || slotActor[slot] < 0;
        if (allowed && actors[index].setup(index, slot)) {
            if (slot >= 0) {
                slotActor[slot] = index;
            } else {
                // From here slot holds the temp id, so the configure call below runs only for
                // slot-bound actors, as long as temp ids are negative as findActor expects.
                slot = actors[index].recordIndex = tempIds[index];
            }
            if ((freeHead = nextActor[index]) >= 0) {
                prevActor[freeHead] = -1;
            }
            nextActor[index] = (short) activeHead;
            if (activeHead >= 0) {
                prevActor[activeHead] = index;
            }
            activeHead = index;
            activeCount++;
            if (slot >= 0) {
                actors[index].configure();
            }
            return actors[index];
        }
        return null;
    }

    /**
     * Returns null when release() declines or any exception is thrown, including for an
     * out-of-range index. Otherwise it unlinks the actor from the active list and pushes it onto
     * the free list, keeping prevActor valid on both lists.
     */
    static Actor releaseActor(int index) {
        try {
            if (!actors[index].release()) {
                return null;
            }
            int recordIndex;
            if ((recordIndex = actors[index].recordIndex) >= 0) {
                slotActor[recordIndex] = -1;
            } else {
                // Retires the temp id by moving it 64 lower, which keeps its low six bits. For
                // example, -5 becomes -69, and -(-69) & 0x3f is still 5, but findActor's equality
                // check now rejects the old -5, so stale handles resolve to null.
                tempIds[index] -= 64;
            }
            if (prevActor[index] >= 0) {
                nextActor[prevActor[index]] = nextActor[index];
            } else {
                activeHead = nextActor[index];
            }
            if (nextActor[index] >= 0) {
                prevActor[nextActor[index]] = prevActor[index];
            }
            prevActor[index] = -1;
            nextActor[index] = (short) freeHead;
            if (freeHead >= 0) {
                prevActor[freeHead] = (short) index;
            }
            freeHead = index;
            activeCount--;
            return actors[index];
        } catch (Exception ex) {
            return null;
        }
    }

    private static Actor findActor(int id) {
        int index;
        if (id >= 0) {
            index = slotActor[id];
        } else {
            // A negative id carries its actor index in the low six bits of its negation, so only
            // indices 0 to 63 can be reached. The equality test against tempIds rejects an id left
            // over from an earlier use of the same index.
            int candidate = -id & 0x3f;
            index = id == tempIds[candidate] ? candidate : -1;
        }
        if (index < 0) {
            // A slot id with no live actor spawns one, forcing past the occupancy check. A stale
            // or unknown temp id gives null.
            if (id >= 0) {
                return acquireActor(id, true);
            }
            return null;
        }
        return actors[index];
    }

    private static void endGroup() {
        groupIndex = -1;
        groupStep = -1;
        short index;
        // groupSlot must be a valid slot index here. When that slot holds an actor, flag 0x40 is
        // set on the slot and the actor's parent is detached.
        if ((index = slotActor[groupSlot]) >= 0) {
            slotFlags[groupSlot] |= 0x40;
            detach(actors[index].parent);
        }
        groupSlot = -1;
        groupActor = null;
        groupStarted = false;
        selectionActive = false;
        forcedSlot = -1;
    }

    private static void resetCamera() {
        cameraX = 0;
        cameraY = 0;
    }

    private static void resetLevel() {
        clearActors();
        tickCount = 0;
        // After this every slot reads empty, so updateActors can spawn slot actors again as their
        // bounds come into view.
        for (int slot = 0; slot < slotCount; slot++) {
            slotActor[slot] = -1;
        }
        groupIndex = -1;
        groupStep = -1;
        groupSlot = -1;
        groupActor = null;
        groupStarted = false;
        resetCamera();
        viewRect[0] = 0;
        viewRect[1] = 0;
        viewRect[2] = 0;
        viewRect[3] = 0;
        System.gc();
    }

    private static void updateActors() {
        int current = activeHead;
        if (hasKey(1) && !dialogOpen) {
            short[] script = dialogScripts[dialogIndex + leftCharacter * dialogStride];
            // The script does not advance while the dialog actor shows animation 17.
            if (dialogActor.animId != 17) {
                // A first entry of 0 waits for a player flag while the player's state is 0. A
                // value of 30 maps to flag 16384, 40 maps to 32768, and any other n maps to 1 <<
                // (4 + n), so 2 needs flag 64.
                if (script[0] == 0) {
                    if (Actor.player.state == 0) {
                        if (script[1] == 30) {
                            if (hasFlag(Actor.player, 16384)) {
                                advanceDialog();
                            }
                        } else if (script[1] == 40) {
                            if (hasFlag(Actor.player, 32768)) {
                                advanceDialog();
                            }
                        } else if (hasFlag(Actor.player, 1 << (4 + script[1]))) {
                            advanceDialog();
                        }
                    }
                } else if (Actor.player.score < Actor.opponent.score) {
                    dialogActor.setAnimation(script[2], false);
                    if (Actor.player.animId == script[1]) {
                        advanceDialog();
                    }
                } else if (script.length > 3) {
                    dialogActor.setAnimation(script[4], false);
                    if (Actor.player.animId == script[3]) {
                        advanceDialog();
                    }
                } else if (Actor.player.animId == script[1]) {
                    advanceDialog();
                }
            }
        }
        // The next index is read before updating, since an update may release the actor
        for (; current >= 0; current = iterCursor) {
            iterCursor = nextActor[current];
            actors[current].update();
        }
        if (groupIndex >= 0) {
            // A negative groupStep marks a group that has not started yet. Every active actor's
            // groupOrder is cleared first so only this group's members carry an order, and
            // findActor spawns any member slot that has no actor.
            if (groupStep < 0) {
                for (int index = activeHead; index >= 0; index = nextActor[index]) {
                    actors[index].groupOrder = -1;
                }
                groupStep = 0;
                groupTime = 0;
                for (int member = 0; member < groupSizes[groupIndex]; member++) {
                    Actor actor = findActor(groupMembers[groupIndex][member]);
                    actor.groupOrder = member;
                    actor.groupTime = 0;
                    actor.frame = 0;
                    actor.restart();
                }
                groupStep = 1;
                groupTime = 3;
                groupStarted = true;
                groupStarted = true;
            } else {
                groupTime += 3;
                // groupTime always stays three times groupStep. The first tick sets them to 1 and
                // 3, each later tick adds 1 and 3, and the group ends on the tick groupStep
                // reaches its duration, so a duration of 10 lasts 10 ticks.
                if (++groupStep >= groupDurations[groupIndex]) {
                    endGroup();
                }
            }
        }
        for (int slot = 0; slot < slotCount; slot++) {
            int flags = slotFlags[slot];
            if (slotActor[slot] < 0) {
                // Flag 0x10 treats the slot as always in view and skips the bounds test.
                boolean inView = (flags & 0x10) != 0;
                if (!inView) {
                    // Actor.bounds is a shared scratch array, overwritten for each slot tested.
                    short[] bounds = Actor.bounds;
                    bounds[0] = slotBounds[slot << 2];
                    bounds[1] = slotBounds[(slot << 2) + 1];
                    bounds[2] = slotBounds[(slot << 2) + 2];
                    bounds[3] = slotBounds[(slot << 2) + 3];
                    inView = Geometry.intersects(viewRect, bounds);
                }
                // Flag 0x400 blocks spawning even for forcedSlot, while flag 4 only blocks
                // spawning by visibility.
                if (inView && (flags & 4) == 0 && (flags & 0x400) == 0
                        || forcedSlot == slot && (flags & 0x400) == 0) {
                    acquireActor(slot, false);
                }
            }
        }
        tickCount++;
    }

    private void setupPlayers() {
        // Centres the 240-pixel view on the backdrop, so a width of 480 gives cameraX 120. The
        // players stand 60 pixels in from each view edge, at y 280.
        cameraX = backgroundWidth - 240 >> 1;
        cameraY = 0;
        leftY = 280;
        rightY = 280;
        leftX = cameraX + 60;
        rightX = cameraX + 240 - 60;
        Actor.resetAll();
        // Positions are in 8-bit fixed point
        Actor left = Actor.spawn(leftCharacter, 0, leftX << 8, leftY << 8, false);
        Actor right;
        // With hasKey(8) or hasKey(32) there is no right fighter, so right stays null and every
        // later use of it sits behind the same check. With hasKey(16) no portraits are spawned and
        // nobody is turned to face the other.
        if (!hasKey(8) && !hasKey(32)) {
            right = Actor.spawn(rightCharacter, 0, rightX << 8, rightY << 8, true);
            if (!hasKey(16)) {
                // Portrait coordinates use the same 8-bit fixed point: 3584 is 14, 14336 is 56,
                // and 57856 is 226, which mirrors 14 across the 240-pixel view.
                leftPortrait = Actor.spawn(16, leftCharacter, 3584, 14336, true);
                rightPortrait = Actor.spawn(16, rightCharacter, 57856, 14336, false);
            }
        } else {
            right = null;
        }
        if (!hasKey(16)) {
            left.faceRight();
            if (!hasKey(8) && !hasKey(32)) {
                right.faceLeft();
            }
        }
        Actor.ready = true;
    }

    private void paintScene(Graphics graphics) {
        graphics.setClip(0, 0, 240, 320);
        screenGraphics.drawImage(background, -cameraX, 0, 0);
        // Transform 2 is Sprite.TRANS_MIRROR, so the image's left 180 columns are drawn flipped
        // starting at scene x 180, after the unflipped copy at scene x 0.
        screenGraphics.drawRegion(background, 0, 0, 180, 320, 2, -cameraX + 180, 0, 0);
        // Build a list of the active actors sorted by layer
        int head = -1;
        for (int index = activeHead; index >= 0; index = nextActor[index]) {
            int layer;
            if ((layer = actors[index].layer) >= 0) {
                int next = head;
                int prev = -1;
                // Insertion stops before the first actor of an equal or higher layer. Because the
                // active list runs newest first, older actors land earlier among equal layers and
                // newer ones draw on top. Actors with a negative layer are left out of the draw
                // list.
                for (; next >= 0 && actors[next].layer < layer; next = drawNext[next]) {
                    prev = next;
                }
                if (prev < 0) {
                    head = index;
                } else {
                    drawNext[prev] = (short) index;
                }
                drawNext[index] = (short) next;
            }
        }
        iterCursor = head;
        boolean backdropDone = false;
        while (iterCursor >= 0) {
            screenGraphics.setClip(0, 0, 240, 320);
            // The colour fill happens at most once per paint, just before the first actor above
            // layer 10. If no such actor exists, clearPending stays set for a later frame.
            if (!backdropDone && actors[iterCursor].layer > 10) {
                backdropDone = true;
                if (Actor.stats[19] != -1 && clearPending) {
                    screenGraphics.setColor(fillRed, fillGreen, fillBlue);
                    screenGraphics.fillRect(0, 0, 240, 320);
                    clearPending = false;
                }
            }
            // Kind 14 with animation 6 is never drawn, and modes 11, 77 and 78 draw no actors at
            // all.
            if ((actors[iterCursor].kind != 14 || actors[iterCursor].animId != 6) && gameMode != 11 && gameMode != 78 && gameMode != 77) {
                actors[iterCursor].paint(graphics);
            }
            iterCursor = drawNext[iterCursor];
        }
        if (hasKey(1)) {
            if (!dialogOpen) {
                drawWrappedTextNarrow(screenGraphics, dialogTexts[dialogIndex], 200, 120, dialogActor.yPos >> 8, 20, 17);
            } else {
                drawWrappedTextNarrow(screenGraphics, dialogTexts[dialogIndex], 200, 120, dialogActor.yPos >> 8, 20, 17);
            }
        }
        resetClip();
    }

    public GameCanvas() {
        int[] keyMasks = {32, 128, 2048, 8192};
        menuIndex = 0;
        hidden = false;
        firstShow = true;
        selectedItem = -99;
        menuCursor = 0;
        pairImages = new Image[2];
        menuRowOffsets = new short[]{7, 23, 35, 47, 61};
        short[] fadeSteps = {1, 33, 80, 146, 224, 245, 247};
        short[] riseSteps = {1, 7, 18, 33, 42, 79, 136};
        short[] waveOffsets = {30, 45, 62, 73, 75, 67, 42};
        waveHeights = new short[]{75, 69, 58, 44, 30, 52, 72};
        loadingPhase = 0;
        loadingFrame = 0;
        loadingTick = 0;
        logicalWidth = 240;
        logicalHeight = 320;
        // 65536 and 131072 are 1.0 and 2.0 in 16.16 fixed point.
        fixedOne = 65536;
        fixedTwo = 131072;
        logoImage = null;
        logoPath = "/logo";
        introBackImage = null;
        introFrontImage = null;
        introTextImage = null;
        introFlashImage = null;
        lastIntroTick = 0L;
        creditsImage = null;
        titleImage = null;
        pressKeyImage = null;
        introColumns = new int[]{35, 88, 140};
        introColumnsWide = new int[]{48, 119, 191};
        introOffsets = new int[]{16, 14, 5, 1, -3, -2, 2};
        int[] bounceOffsets = {16, 12, 2, -8, -12};
        introShakeOffsets = new int[]{18, 15, -2, 0};
        int[][] table = new int[34][];
        table[0] = new int[]{2, introOffsets[6], 0, introOffsets[6], 1, introOffsets[6], 500};
        // Rows copy frameInterval's value as it stands while the constructor runs, so changing it
        // later only affects the padding in run.
        table[1] = new int[]{2, introOffsets[2], 0, introOffsets[2], 1, introOffsets[2], frameInterval};
        table[2] = new int[]{2, introOffsets[1], 0, introOffsets[1], 1, introOffsets[1], frameInterval};
        table[3] = new int[]{2, introOffsets[0], 0, introOffsets[0], 1, introOffsets[0], frameInterval, 2};
        table[4] = new int[]{-1, introShakeOffsets[0], -1, introShakeOffsets[0], -1, introShakeOffsets[0], frameInterval};
        table[5] = new int[]{-1, introShakeOffsets[0], 5, introShakeOffsets[0], -1, introShakeOffsets[0], frameInterval};
        table[6] = new int[]{-1, introShakeOffsets[0], 5, introShakeOffsets[1], -1, introShakeOffsets[0], frameInterval};
        table[7] = new int[]{-1, introShakeOffsets[0], 5, introShakeOffsets[2], -1, introShakeOffsets[0], frameInterval};
        table[8] = new int[]{-1, introShakeOffsets[0], 5, introShakeOffsets[3], -1, introShakeOffsets[0], frameInterval};
        table[9] = new int[]{-1, introShakeOffsets[0], 5, introShakeOffsets[0], -1, introShakeOffsets[0], frameInterval};
        table[10] = new int[]{-1, introShakeOffsets[0], 5, introShakeOffsets[1], 5, introShakeOffsets[0], frameInterval, 1};
        table[11] = new int[]{-1, introShakeOffsets[0], 5, introShakeOffsets[2], 5, introShakeOffsets[1], frameInterval};
        table[12] = new int[]{5, introShakeOffsets[0], 5, introShakeOffsets[3], 5, introShakeOffsets[2], frameInterval};
        table[13] = new int[]{5, introShakeOffsets[1], 5, introShakeOffsets[0], 5, introShakeOffsets[3], frameInterval};
        table[14] = new int[]{5, introShakeOffsets[2], 5, introShakeOffsets[1], 5, introShakeOffsets[0], frameInterval};
        table[15] = new int[]{5, introShakeOffsets[3], 5, introShakeOffsets[2], 5, introShakeOffsets[1], frameInterval};
        table[16] = new int[]{5, introShakeOffsets[0], 5, introShakeOffsets[3], 5, introShakeOffsets[2], frameInterval};
        table[17] = new int[]{5, introShakeOffsets[1], 5, introShakeOffsets[0], 5, introShakeOffsets[3], frameInterval};
        table[18] = new int[]{5, introShakeOffsets[2], 2, introOffsets[0], 5, introShakeOffsets[0], frameInterval};
        table[19] = new int[]{5, introShakeOffsets[3], 2, introOffsets[1], 5, introShakeOffsets[1], frameInterval};
        table[20] = new int[]{5, introShakeOffsets[0], 2, introOffsets[2], 5, introShakeOffsets[2], frameInterval};
        table[21] = new int[]{5, introShakeOffsets[1], 2, introOffsets[3], 5, introShakeOffsets[3], frameInterval};
        table[22] = new int[]{5, introShakeOffsets[2], 2, introOffsets[4], 5, introShakeOffsets[0], frameInterval};
        table[23] = new int[]{5, introShakeOffsets[3], 2, introOffsets[5], 5, introShakeOffsets[1], frameInterval};
        table[24] = new int[]{3, introOffsets[0], 2, introOffsets[6], 5, introShakeOffsets[2], frameInterval};
        table[25] = new int[]{3, introOffsets[1], 2, introOffsets[6], 5, introShakeOffsets[3], frameInterval};
        table[26] = new int[]{3, introOffsets[2], 2, introOffsets[6], 5, introShakeOffsets[0], frameInterval};
        table[27] = new int[]{3, introOffsets[3], 2, introOffsets[6], 5, introShakeOffsets[1], frameInterval};
        table[28] = new int[]{3, introOffsets[4], 2, introOffsets[6], 5, introShakeOffsets[2], frameInterval};
        table[29] = new int[]{3, introOffsets[5], 2, introOffsets[6], 5, introShakeOffsets[3], frameInterval};
        table[30] = new int[]{4, introOffsets[0], 2, introOffsets[6], 3, introOffsets[6], frameInterval};
        table[31] = new int[]{4, introOffsets[1], 2, introOffsets[6], 3, introOffsets[6], frameInterval};
        table[32] = new int[]{4, introOffsets[2], 2, introOffsets[6], 3, introOffsets[6], frameInterval};
        table[33] = new int[]{4, introOffsets[6], 2, introOffsets[6], 3, introOffsets[6], 1000};
        introTable = table;
        topBackground = loadImage("/BackgTOP.img");
        topBackgroundWidth = topBackground.getWidth();
        topBackgroundHeight = topBackground.getHeight();
        topTitleImage = loadImage("/BackgTOPStr.img");
        headTitleImage = loadImage("/BackgHeadStr.img");
        commandTextImage = loadImage("/CommdStr.img");
        commandBackImage = loadImage("/CommdBack.img");
        propsCommandImage = loadImage("/PropsCommd.img");
        if (voiceOptionImage == null) {
            voiceOptionImage = loadImage("/optionvoice.img");
        }
        // Widths and heights here are stored as bytes, so a side longer than 127 pixels would wrap
        // negative.
        voiceOptionWidth = (byte) voiceOptionImage.getWidth();
        voiceOptionHeight = (byte) voiceOptionImage.getHeight();
        if (chainsImage == null) {
            chainsImage = loadImage("/Chains.img");
        }
        chainsWidth = (byte) chainsImage.getWidth();
        chainsHeight = (byte) chainsImage.getHeight();
        if (goldBorderImage == null) {
            goldBorderImage = loadImage("/BOX_Gold_brink.img");
        }
        goldBorderWidth = goldBorderImage.getWidth();
        goldBorderHeight = goldBorderImage.getHeight();
        backBoardImage = loadImage("/BOX_back_Board.img");
        backBoardWidth = backBoardImage.getWidth();
        backBoardHeight = backBoardImage.getHeight();
        if (grayBoxImage == null) {
            grayBoxImage = loadImage("/MenuGrayBox.img");
        }
        grayBoxWidth = grayBoxImage.getWidth();
        grayBoxHeight = grayBoxImage.getHeight();
        if (chooseBoxImage == null) {
            chooseBoxImage = loadImage("/choosebox.img");
        }
        chooseBoxImage.getWidth();
        chooseBoxImage.getHeight();
        smallNumberImage = loadImage("/Smallnumber.img");
        loginBarImage = loadImage("/Loginbar.img");
        loadGameData();
        loadSounds();
        startTime = System.currentTimeMillis();
        loadLogoResources();
        setState(0);
        changeScene(0);
        ((Canvas) this).setFullScreenMode(true);
    }

    final void startThread() {
        loopCounter = 0;
        new Thread(this).start();
    }

    private static void exitApp() {
        Main.instance.destroyApp(true);
    }

    public final void run() {
        // Mode 0 runs the splash, the wait for the sound choice and the intro within this call,
        // blocking it until they end.
        if (gameMode == 0) {
            try {
                if (splashPending) {
                    ((Canvas) this).repaint();
                    ((Canvas) this).serviceRepaints();
                    Thread.sleep(2000L);
                    setState(1);
                    splashPending = false;
                    awaitingSoundChoice = true;
                }
                while (awaitingSoundChoice) {
                    ((Canvas) this).repaint();
                    ((Canvas) this).serviceRepaints();
                    Thread.sleep(200L);
                }
                while (introRunning) {
                    if (introStep == 0) {
                        resumeOrStopMusic();
                    }
                    ((Canvas) this).repaint();
                    ((Canvas) this).serviceRepaints();
                    // Sleeps for the row's own delay, then pads so at least frameInterval passes
                    // between ticks.
                    Thread.sleep(introTable[introStep][6]);
                    introStep++;
                    long elapsed;
                    if (lastIntroTick != 0L && (elapsed = System.currentTimeMillis() - lastIntroTick) < frameInterval) {
                        Thread.sleep(frameInterval - elapsed);
                    }
                    lastIntroTick = System.currentTimeMillis();
                    if (introStep >= introTable.length) {
                        introRunning = false;
                    }
                }
            } catch (Exception ex) {
                // An interrupted intro simply ends early
            } finally {
                // Both branches go to scene 96; only exitCode differs, and it is 5 when endingSeen
                // is set.
                if (endingSeen) {
                    exitCode = 5;
                    changeScene(96);
                } else if (!endingSeen) {
                    exitCode = 0;
                    changeScene(96);
                }
                releaseSoundResources();
                releaseResources();
            }
        }
        // run is re-entered each frame through callSerially instead of looping. The first call
        // runs on the thread from startThread, and later ones run on the display's event thread.
        now = System.currentTimeMillis();
        if (!exitRequested) {
            // Repaints at most every 80 ms, or at once if the clock has gone backwards.
            if (now >= lastRepaint + 80L || now < lastRepaint) {
                if (gameMode == 9) {
                    // Mode 9 backdates lastRepaint by 75 ms, so its next repaint is due after 5 ms
                    // instead of 80.
                    lastRepaint = System.currentTimeMillis() + 5L - 80L;
                } else {
                    lastRepaint = System.currentTimeMillis();
                }
                ((Canvas) this).repaint();
                try {
                    Thread.sleep(20L);
                } catch (InterruptedException ex) {
                    ex.printStackTrace();
                }
            }
            Display.getDisplay(Main.instance).callSerially(this);
            return;
        }
        // Once exitRequested is set, run stops rescheduling itself.
        Main.instance.destroyApp(true);
    }

    protected final void hideNotify() {
        resetInputState();
        hidden = true;
        // In modes 10, 62 to 66 and 82, unless hasKey(16) holds, hiding records the mode in
        // lastScreen and switches to scene 11. Music stops in every case.
        if (gameMode != 10 && gameMode != 62 && gameMode != 63 && gameMode != 64 && gameMode != 65 && gameMode != 66 && gameMode != 82 || hasKey(16)) {
            stopMusic();
            return;
        }
        stopMusic();
        lastScreen = gameMode;
        changeScene(11);
    }

    protected final void showNotify() {
        // The listed modes restart track 0 on return. Elsewhere, track 3 plays only outside modes
        // 10 and 11, and only when hasKey(4), hasKey(1), hasKey(32) or hasKey(8) holds.
        if (gameMode != 7 && gameMode != 18 && gameMode != 22 && gameMode != 67 && gameMode != 6 && gameMode != 97 && gameMode != 80 && gameMode != 70 && gameMode != 71 && gameMode != 74
                && gameMode != 75 && gameMode != 8 && gameMode != 68 && gameMode != 69 && gameMode != 13 && gameMode != 73 && gameMode != 84 && gameMode != 86 && gameMode != 85
                && gameMode != 87 && gameMode != 79 && gameMode != 83) {
            if (gameMode != 10 && gameMode != 11 && (hasKey(4) || hasKey(1) || hasKey(32) || hasKey(8))) {
                playMusic(3, -1);
            }
            return;
        }
        playMusic(0, -1);
    }
}
