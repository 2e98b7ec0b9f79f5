import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas implements Runnable
{

    private static String levelNames[];
    private static byte stageMembers[][];
    static final int baseOffset;
    public static Stage sprites[];
    public static Stage currentStage;
    static Layer panels[];
    static byte levelData[];
    static int levelOffsets[];
    static short levelTable[];
    private static int resourceCount;
    static short positionTable[];
    static int tickCount;
    private static int groupCount;
    private static short groupIds[];
    private static byte groupSizes[];
    private static short groupFrames[][];
    static byte frameData[][][];
    static int cachedX;
    static int cachedY;
    static int curtain;
    private static int cachedMode;
    private static Actor cachedActor;
    private static boolean cachedFlag;
    static int cameraX2;
    static int cameraY;
    private static short clipBuffer[];
    private static int levelSpriteCount;
    static int levelScores[];
    private static int difficulty;
    private static short slotIndex[];
    private static int frameCount;
    static int timer;
    static Actor cursorSprite;
    private Image background;
    public static int backgroundWidth;
    private boolean hidden;
    private Image gaugeFill;
    private Image gaugeFrame;
    private Image gaugeAlt;
    private int gaugeWidth;
    private Image expBar;
    private int expBarWidth;
    private Image bottomBar;
    private int bottomBarWidth;
    private static Image numberImages[];
    private Image countdownImage;
    private static Image menuImage;
    private static Image gangImage;
    static int level;
    static int clientAnimId;
    private static int lastScreen;
    static int cursorX;
    static boolean inputDisabled;
    static boolean clearPending;
    static boolean confirmPending;
    static short tileLayerA[][];
    static short collisionMap[][];
    static int cameraX;
    static boolean dirty;
    static boolean menuKeys[];
    static int zoneId;
    static boolean dialogOpen;
    static int dialogIndex;
    private static Actor activeActor;
    static short bonusTable[][];
    static int dialogStride;
    private static int introTimer;
    private static int gameMode;
    private static int heldKeys;
    private static int pressedKeys;
    private static int releasedKeys;
    private static int prevKeys;
    private static int pressedNow;
    private static int tapMask;
    private static int lastTapMask;
    private static int tapCount;
    private static int currentKeys;
    private static int keyQueue[];
    private static int queueTail;
    private static int queueHead;
    private static byte indexData[];
    private static int indexCount;
    public static String labels[];
    private static byte resourceFlags[];
    private static DataInputStream resourceStream;
    private static SaveStore ranking;
    private Actor backButton;
    private static Actor actorA;
    private static Actor actorB;
    private static Actor cancelSprite;
    private Actor actorD;
    private static boolean fadingOut;
    private static boolean fadingIn;
    private static boolean fadeOut;
    private static int inputBits;
    static Image bigNumberImage;
    private static Image imageA;
    private Image logoImage2;
    private Image bannerImage;
    private static Image iconImage;
    private Image frameImage;
    private Image tempImage;
    private static int blinkTimer;
    private static Image titleImage;
    private Image buttonImages[];
    private Image cdImages[];
    private static Actor cursor;
    private static int panelHeight;
    private static int bounceX;
    private static int bounceY;
    private static int panelOffset;
    private static int panelStyle;

    private static boolean canAdvance()
    {
        return hasKey(16) || !hasKey(16);
    }

    private static void onTriggerPressed()
    {
        // This acts only on a new press of flag 131072, so holding the key triggers it once. The
        // current mode is kept in lastScreen before switching to scene 11.
        if(isKeyHeld(131072) && !hasKey(16))
        {
            stopMusic();
            lastScreen = gameMode;
            changeScene(11);
        }
    }

    private static void loadLogoResources()
    {
        try {
            // a.bin layout: an unsigned short count, then count pairs of a flag byte and a long
            // difficulty mask, then one record per entry in the same order.
            resourceStream = new DataInputStream("/a.bin".getClass().getResourceAsStream("/a.bin"));
            resourceFlags = new byte[resourceCount = resourceStream.readUnsignedShort()];
            Layer.difficultyMask = new long[resourceCount];
            for(int i = 0; i < resourceCount; i++)
            {
                resourceFlags[i] = resourceStream.readByte();
                Layer.difficultyMask[i] = resourceStream.readLong();
            }

            panels = new Layer[resourceCount];
            Layer.sizeTable = new int[resourceCount];
            for(int i = 0; i < resourceCount; i++)
                if((resourceFlags[i] & 0x80) != 0)
                {
                    panels[i] = panels[0x7f & resourceFlags[i]];
                    Layer.sizeTable[i] = resourceStream.readInt();
                } else
                {
                    // The leading unsigned short of an owned layer is read and dropped before
                    // Layer.load reads the rest.
                    resourceStream.readUnsignedShort();
                    Layer l = new Layer();
                    panels[i] = l;
                    l.load(resourceStream);
                    Layer.sizeTable[i] = l.size;
                }

            resourceStream.close();
            resourceStream = null;
            loadLabels();
        }
        catch(Exception ex)
        {
            logException("CGame LoadingLogoRes", ex);
        }
    }

    static void clearInputFlags()
    {
        pressedKeys = heldKeys = releasedKeys = 0;
    }

    static void addPressedFlags(int i)
    {
        pressedKeys |= i;
    }

    static void addHeldFlags(int i)
    {
        heldKeys |= i;
    }

    static void addReleasedFlags(int i)
    {
        releasedKeys |= i;
    }

    /**
     * For player1 the answer comes from the queued key state (tapMask, a double tap). Any other
     * actor reads the flags set through addPressedFlags. inputDisabled blocks every actor.
     */
    static boolean isPressed(Actor actor, int key)
    {
        if(inputDisabled)
            return false;
        if(actor == Actor.player1)
        {
            if((tapMask & key) != 0)
                return true;
        } else
        if((pressedKeys & key) != 0)
            return true;
        return false;
    }

    /**
     * player1 reads pressedNow, the keys that went down this update. Other actors read heldKeys.
     */
    static boolean isHeld(Actor actor, int key)
    {
        if(inputDisabled)
            return false;
        if(actor == Actor.player1)
        {
            if((pressedNow & key) != 0)
                return true;
        } else
        if((heldKeys & key) != 0)
            return true;
        return false;
    }

    /**
     * player1 reads prevKeys, the full key state of the latest update, which stays true for as
     * long as the key is down. Other actors read releasedKeys.
     */
    static boolean isReleased(Actor actor, int key)
    {
        if(inputDisabled)
            return false;
        if(actor == Actor.player1)
        {
            if((prevKeys & key) != 0)
                return true;
        } else
        if((releasedKeys & key) != 0)
            return true;
        return false;
    }

    private static void resetInputState()
    {
        pressedNow = prevKeys = tapCount = lastTapMask = tapMask = currentKeys = 0;
        for(int i = 0; i < 6; i++)
            keyQueue[i] = 0;

        queueHead = queueTail = 0;
    }

    /**
     * This is a six-slot ring buffer with one slot kept empty, so at most five snapshots wait.
     * When it is full the snapshot is dropped and false is returned. currentKeys is updated before
     * the call, so a dropped state still shows once the queue drains.
     */
    private static boolean enqueueKey(int i)
    {
        int j = (queueTail + 1) % 6;
        if(j == queueHead)
        {
            return false;
        } else
        {
            keyQueue[queueTail] = i;
            queueTail = (queueTail + 1) % 6;
            return true;
        }
    }

    private static void updateKeyState()
    {
        // One queued snapshot is taken per update, so a press and release that arrive within one
        // frame still show on separate updates. With the queue empty, the live currentKeys is
        // used.
        int next;
        if(queueTail == queueHead)
        {
            next = currentKeys;
        } else
        {
            int queued = keyQueue[queueHead];
            queueHead = (queueHead + 1) % 6;
            next = queued;
        }
        int keys = next;
        // These are keys down now but not in the last snapshot: prev 0101 and keys 0110 give 0010.
        pressedNow = ~prevKeys & keys;
        prevKeys = keys;
        // A new press resets tapCount to 0. A repeat on the first, second or third update after it
        // sees 1, 2 or 3 and passes tapCount < 4. The fourth sees 4 and starts over.
        tapCount++;
        if(pressedNow != 0)
        {
            // the same keys pressed again within four updates count as a double tap
            if(lastTapMask != 0 && tapCount < 4 && lastTapMask == pressedNow)
            {
                // tapMask holds for this update only; the next update without a new press clears
                // it.
                tapMask = pressedNow;
                // Clearing lastTapMask makes a third press start a new sequence instead of
                // counting as another double tap.
                lastTapMask = 0;
            } else
            {
                tapCount = 0;
                tapMask = 0;
                lastTapMask = pressedNow;
            }
        } else
        if(tapMask != 0)
            tapMask = 0;
    }

    private static boolean isAnyKeyHeld()
    {
        return pressedNow != 0;
    }

    static boolean isKeyHeld(int i)
    {
        return (pressedNow & i) != 0;
    }

    protected final void keyPressed(int keycode)
    {
        // While hidden, only -7 is handled: it unhides and restarts music by mode. Every other key
        // is dropped, not queued. Releases are still queued by keyReleased.
        if(hidden)
        {
            if(keycode == -7)
            {
                hidden = false;
                if(gameMode == 7 || gameMode == 18 || gameMode == 22 || gameMode == 67 || gameMode == 6 || gameMode == 97 || gameMode == 80 || gameMode == 70 || gameMode == 71 || gameMode == 74 || gameMode == 75 || gameMode == 8 || gameMode == 68 || gameMode == 69 || gameMode == 13 || gameMode == 73 || gameMode == 84 || gameMode == 86 || gameMode == 85 || gameMode == 87 || gameMode == 79 || gameMode == 83)
                    playMusic(0, -1);
                else
                if(gameMode != 10 && gameMode != 11 && (hasKey(4) || hasKey(1) || hasKey(32) || hasKey(8)))
                    playMusic(3, -1);
            }
        } else
        {
            // currentKeys keeps every key held, and the whole set is queued, not just this key.
            int setFlags = keyCodeToFlag(keycode);
            enqueueKey(currentKeys |= setFlags);
        }
    }

    protected final void keyReleased(int keycode)
    {
        int clearFlags = keyCodeToFlag(keycode);
        enqueueKey(currentKeys &= ~clearFlags);
    }

    public final void pointerPressed(int x, int y)
    {
        // Any touch clears pending key state first. In modes 1 and 9 a touch anywhere acts as -7.
        // Otherwise only the bottom corners count: x 1..39 or 201..239, with y 301..319.
        resetInputState();
        if(gameMode == 1 || gameMode == 9)
            keyPressed(-7);
        else
        if(x > 0 && x < 40 && y > 300 && y < 320)
            keyPressed(-6);
        else
        if(x > 200 && x < 240 && y > 300 && y < 320)
            keyPressed(-7);
    }

    public final void pointerReleased(int x, int y)
    {
        // Key code 0 maps to flag 0, so this queues currentKeys unchanged.
        keyReleased(0);
    }

    private static int keyCodeToFlag(int keycode)
    {
        // Unknown codes return 0. Several codes share a flag: -6, -21 and 21 give 65536; -7, -22
        // and 22 give 131072; -5 and 20 give 1048576. Cases 1, 2, 5 and 6 are the Canvas UP, LEFT,
        // RIGHT and DOWN game-action values and match -1, -3, -4 and -2.
        switch(keycode)
        {
        case -1:
            return 1;

        case -2:
            return 2;

        case -3:
            return 4;

        case -4:
            return 8;

        case -5:
            return 1048576;

        case -6:
            return 65536;

        case -7:
            return 131072;

        case -21:
            return 65536;

        case -22: 
            return 131072;

        case 49: // '1'
            return 32;

        case 50: // '2'
            return 64;

        case 51: // '3'
            return 128;

        case 52: // '4'
            return 256;

        case 53: // '5'
            return 512;

        case 54: // '6'
            return 1024;

        case 55: // '7'
            return 2048;

        case 56: // '8'
            return 4096;

        case 57: // '9'
            return 8192;

        case 48: // '0'
            return 16;

        case 35: // '#'
            return 32768;

        case 1:
            return 1;

        case 2:
            return 4;

        case 5:
            return 8;

        case 6:
            return 2;

        case 20:
            return 1048576;

        case 21:
            return 65536;

        case 22:
            return 131072;

        case 42: // '*'
            return 16384;
        }
        return 0;
    }

    private static void parseLevelData()
    {
        // Record layout: a 2-byte length at l, a 4-byte score at l+4, and four 2-byte values at
        // l+14. The next record begins 6 + length bytes on, so a record at 2 with length 20 ends
        // at 28.
        levelOffsets = new int[levelSpriteCount = readInt(levelData, 0, 2)];
        int l = 2;
        levelTable = new short[levelSpriteCount << 2];
        levelScores = new int[levelSpriteCount];
        for(int i = 0; i < levelSpriteCount; i++)
        {
            levelOffsets[i] = l;
            // Only the low 16 bits of the 4-byte score are kept, as a signed value.
            levelScores[i] = (short)readInt(levelData, 4 + l, 4);
            for(int j = 0; j < 4; j++)
                levelTable[(i << 2) + j] = (short)readInt(levelData, 14 + l + j * 2, 2);

            l += 6 + readInt(levelData, l, 2);
        }

        // Group, frame and entry counts are signed bytes, so each must be in 0..127 for the arrays
        // below to be created.
        byte count = levelData[l];
        l++;
        if((groupCount = count) != 0)
        {
            groupIds = new short[groupCount];
            groupSizes = new byte[groupCount];
            groupFrames = new short[groupCount][];
            frameData = new byte[groupCount][][];
            for(int k = 0; k < groupCount; k++)
            {
                groupIds[k] = readShort(levelData, l);
                l += 2;
                byte frames = levelData[l];
                l++;
                groupSizes[k] = frames;
                groupFrames[k] = new short[frames];
                frameData[k] = new byte[frames][];
                for(int frame = 0; frame < frames; frame++)
                {
                    groupFrames[k][frame] = readShort(levelData, l);
                    l += 2;
                    byte entries = levelData[l];
                    l++;
                    // Each entry takes eight bytes, so 5 entries copy 40 bytes.
                    frameData[k][frame] = new byte[entries << 3];
                    System.arraycopy(levelData, l, frameData[k][frame], 0, frameData[k][frame].length);
                    l += frameData[k][frame].length;
                }

            }

        }
    }

    private static short readShort(byte data[], int i)
    {
        // Signed big-endian 16 bits: 0xFF 0x38 gives -200.
        return (short)((data[i] << 8) + (data[i + 1] & 0xff));
    }

    private static void loadLabels()
    {
        try {
            DataInputStream dataInputStream = new DataInputStream("/s.bin".getClass().getResourceAsStream("/s.bin"));
            int i = dataInputStream.readUnsignedShort();
            labels = new String[i];
            for(int j = 0; j < i; j++)
                labels[j] = dataInputStream.readUTF();

            dataInputStream.close();
            Actor.loadLevelData();
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
        }
    }

    /**
     * Runs one loading step per call, chosen by introTimer, and returns the new value. The order
     * is fixed: pick difficulty, unload, background, sprites, stage, HUD images, read c.bin, parse
     * at 99, set up the level at 100. An exception is logged and leaves introTimer where it was,
     * so the same step is returned again.
     */
    private int loadStep()
    {
        try {
            if(introTimer <= 0)
            {
                // Flags 8 or 32 take the difficulty from level; otherwise it comes from
                // clientAnimId.
                if(hasKey(8) || hasKey(32))
                    difficulty = level;
                else
                    difficulty = clientAnimId;
                introTimer = 1;
            } else
            if(introTimer < 2)
            {
                unloadLevel(true);
                introTimer = 2;
            } else
            if(introTimer < 3)
            {
                try
                {
                    background = Image.createImage("/bg_5.img");
                }
                catch(IOException ex) { }
                backgroundWidth = 180 + background.getWidth();
                background.getHeight();
                introTimer = 3;
            } else
            if(introTimer < 3 + sprites.length)
            {
                int j = introTimer - 3;
                if(!Actor.isPlayerKind(j))
                {
                    int k = j;
                    boolean found = false;
search: 
                    {
                        for(int i = 0; i < stageMembers.length; i++)
                        {
                            if(level != i && clientAnimId != i)
                                continue;
                            for(int l = 0; l < stageMembers[i].length; l++)
                            {
                                if(stageMembers[i][l] != k)
                                    continue;
                                found = true;
                                break search;
                            }

                        }

                    }
                    // Some non-player sprites load outright: members of the level or clientAnimId
                    // rows, indexes 14 to 16, 12 under flag 1, and every sprite under flags 8 or
                    // 32. The rest load only if their difficulty mask allows.
                    if(found)
                        loadSprite(j, true);
                    else
                    if(j == 14 || j == 15 || j == 16)
                        loadSprite(j, true);
                    else
                    if(j == 12 && hasKey(1))
                        loadSprite(j, true);
                    else
                    if(hasKey(8))
                        loadSprite(j, true);
                    else
                    if(hasKey(32))
                        loadSprite(j, true);
                    else
                    if(!hasKey(8) && !hasKey(32))
                        loadSprite(j, false);
                } else
                {
                    loadSprite(j, true);
                }
                introTimer++;
            } else
            if(introTimer < 68)
            {
                if(level == clientAnimId)
                {
                    currentStage = new Stage();
                    currentStage.load(levelNames[level]);
                    currentStage.setOrigin(1, 0);
                    currentStage.activate();
                }
                introTimer = 68;
            } else
            if(introTimer == 68)
            {
                try
                {
                    gaugeFill = Image.createImage("/Hp01.img");
                    gaugeFrame = Image.createImage("/Hp02.img");
                    gaugeAlt = Image.createImage("/Hp03.img");
                    gaugeWidth = gaugeFrame.getWidth();
                    expBar = Image.createImage("/Sp.img");
                    expBarWidth = expBar.getWidth();
                    bottomBar = Image.createImage("/Tp.img");
                    bottomBarWidth = bottomBar.getWidth();
                    numberImages[0] = Image.createImage("/Num01.img");
                    numberImages[1] = Image.createImage("/Num02.img");
                    countdownImage = Image.createImage("/Num03.img");
                    if(hasKey(8) || hasKey(32))
                        gangImage = Image.createImage("/gang.img");
                    menuImage = Image.createImage("/menu.img");
                }
                catch(IOException ex) { }
                introTimer = 69;
            } else
            if(introTimer == 69)
                introTimer = 70;
            else
            if(introTimer == 70)
                introTimer = 71;
            else
            if(introTimer == 71)
            {
                int entry = 0;
                int skipEntry = 0;
                // c.bin holds an unsigned short count, then count 4-byte cumulative end offsets,
                // then the data. Entry k spans from end[k-1] (0 for k = 0) to end[k]. With end[0]
                // = 500, entry 0 is 500 bytes.
                DataInputStream dataInputStream = new DataInputStream("/c.bin".getClass().getResourceAsStream("/c.bin"));
                indexCount = dataInputStream.readUnsignedShort();
                indexData = new byte[indexCount << 2];
                dataInputStream.readFully(indexData, 0, indexCount << 2);
                int l = 0;
                if(skipEntry > 0)
                    l = readInt(indexData, skipEntry - 1 << 2, 4);
                dataInputStream.skip(l);
                int start = 0;
                if(entry > 0)
                    start = readInt(indexData, entry - 1 << 2, 4);
                int length;
                levelData = new byte[length = readInt(indexData, entry << 2, 4) - start];
                dataInputStream.readFully(levelData, 0, length);
                dataInputStream.close();
                System.gc();
                introTimer = 72;
            } else
            if(introTimer == 72)
                introTimer = 73;
            else
            if(introTimer == 73)
                introTimer = 80;
            else
            if(introTimer == 80)
            {
                introTimer = 90;
            } else
            {
                if(introTimer == 90)
                {
                    introTimer++;
                } else
                {
                    // Steps 91 to 98 only advance the counter, one per call, before parsing at 99.
                    if(introTimer < 99)
                    {
                        introTimer++;
                    } else
                    if(introTimer == 99)
                    {
                        parseLevelData();
                        // Needs levelSpriteCount, so parseLevelData must run first.
                        slotIndex = new short[levelSpriteCount];
                        resetGame();
                        introTimer++;
                    } else
                    if(introTimer == 100)
                    {
                        Actor.initStage();
                        initLevel();
                        initGauges();
                        resetCurtain();
                        if(hasKey(1))
                        {
                            panels[12].stage = sprites[12];
                            dialogIndex = 0;
                            addKeyMask(2);
                            dialogOpen = false;
                            // Rows come dialogStride per level: level 2 with stride 5 starts at
                            // row 10.
                            short bonus[] = bonusTable[dialogIndex + level * dialogStride];
                            short first = bonus[0];
                            activeActor = Actor.create(12, bonus[2], 0, 30720, false);
                            Actor.stats[4] = (short)Actor.maxLimit;
                            Actor.stats[5] = (short)Actor.maxLimit;
                        }
                        // Zones pair up: 0 and 1 give 2, 2 and 3 give 1, 4 and 5 give 0. Any other
                        // zoneId leaves Actor.zone as it was.
                        switch(zoneId)
                        {
                        default:
                            break;

                        case 0:
                            Actor.zone = 2;
                            break;

                        case 1:
                            Actor.zone = 2;
                            break;

                        case 2:
                            Actor.zone = 1;
                            break;

                        case 3:
                            Actor.zone = 1;
                            break;

                        case 4:
                            Actor.zone = 0;
                            break;

                        case 5:
                            Actor.zone = 0;
                            break;
                        }
                        if(hasKey(128))
                        {
                            System.out.println(" problem1");
                            Actor.stats[4] = (short)Actor.maxLimit;
                            Actor.stats[5] = (short)Actor.maxLimit;
                        }
                        updateFrame();
                        if(hasKey(1))
                        {
                            System.out.println(" problem11");
                            playMusic(3, -1);
                            changeScene(10);
                        } else
                        if(hasKey(8))
                        {
                            Actor.create(18, 0, 0, 0, false);
                            playMusic(3, -1);
                            changeScene(64);
                        } else
                        if(hasKey(32))
                        {
                            Actor.create(18, 1, 0, 0, false);
                            playMusic(3, -1);
                            changeScene(64);
                        } else
                        {
                            System.out.println("Ok no problem");
                            changeScene(61);
                        }
                    }
                }
            }
            System.gc();
        }
        catch(Exception exception)
        {
            logException("CGame LoadLevel", exception);
        }
        return introTimer;
    }

    private static void unloadLevel(boolean flag)
    {
        levelScores = null;
        slotIndex = null;
        groupIds = null;
        groupSizes = null;
        groupFrames = null;
        frameData = null;
        cachedX = -1;
        cachedY = -1;
        cachedMode = -1;
        cachedFlag = false;
        Actor.player1 = null;
        Actor.player2 = null;
        resetInputState();
        clearInputFlags();
        clearFrameData();
        frameCount = 0;
        cachedX = -1;
        cachedY = -1;
        cachedMode = -1;
        cachedActor = null;
        cachedFlag = false;
        resetCamera();
        for(int i = 0; i < 4; i++)
            clipBuffer[i] = 0;

        System.gc();
        for(int j = 0; j < sprites.length; j++)
            sprites[j] = null;

        // Entries may share one Layer, and every slot must be non-null here.
        for(int k = 0; k < panels.length; k++)
            panels[k].stage = null;

        currentStage = null;
        levelData = null;
        System.gc();
    }

    private static void loadSprite(int i, boolean flag)
    {
        if(flag)
        {
            // Player kinds load only when they are the level or clientAnimId sprite. A filled slot
            // is never reloaded.
            if(Actor.isPlayerKind(i) && level != i && clientAnimId != i)
                return;
            if(sprites[i] == null)
            {
                sprites[i] = new Stage();
                sprites[i].load(levelNames[i]);
                sprites[i].setOrigin(0, 0);
                sprites[i].activate();
            }
        } else
        if((Layer.difficultyMask[i] & 1L << difficulty) != 0L && sprites[i] == null)
        {
            sprites[i] = new Stage();
            sprites[i].load(levelNames[i]);
            sprites[i].setOrigin(0, 0);
            sprites[i].activate();
        }
    }

    static int readInt(byte data[], int i, int length)
    {
        int k;
        for(k = 0; length > 0; length--)
            k = (k << 8) | 0xff & data[i++];

        return k;
    }

    static short makeShort(byte high, byte low)
    {
        // Gives the same result as readShort on the same two bytes.
        return (short)((high << 8) | (low & 0xff));
    }

    private static void ensureSaveData()
    {
        if(ranking == null)
        {
            ranking = new SaveStore();
            // The store is committed whether or not open succeeds.
            if(!ranking.open())
                System.out.println("\u8BB0\u5F55\u635F\u574F\u6216\u7A7A\u8BB0\u5F55");
            ranking.commit();
        }
    }

    private void releaseImages()
    {
        actorA = null;
        backButton = null;
        bannerImage = null;
        imageA = null;
        logoImage2 = null;
        iconImage = null;
        frameImage = null;
        titleImage = null;
        if(buttonImages != null)
        {
            for(byte b = 0; b < 6; b++)
                buttonImages[b] = null;

        }
        buttonImages = null;
        if(cursor != null)
            releaseSprite(cursor.slot);
        cdImages[0] = null;
        cdImages[1] = null;
        if(actorB != null && actorB.slot != -1)
            releaseSprite(actorB.slot);
        if(cancelSprite != null && cancelSprite.slot != -1)
            releaseSprite(cancelSprite.slot);
        actorD = null;
        bigNumberImage = null;
        tempImage = null;
        System.gc();
    }

    private static void startTransition()
    {
        // Opening runs in two phases: fadingOut grows bounceY, then fadingIn grows panelOffset.
        fadingOut = true;
        fadingIn = false;
    }

    /**
     * This starts the closing sequence. updateTransition reaches it only once the opening phases
     * are over, since their branches are checked first.
     */
    private static void requestMode(int mode)
    {
        inputBits = mode;
        fadeOut = true;
    }

    private static boolean isIdle()
    {
        if(fadingOut || fadingIn || fadeOut)
            return false;
        return true;
    }

    private static void updateTransition(int mode)
    {
        if(blinkTimer > 0)
        {
            // This shakes the panel after it lands: blinkTimer 8 adds 1, 7 subtracts 1, and so on.
            // After eight updates panelOffset is back where it stopped.
            panelOffset += blinkTimer % 2 != 0 ? -1 : 1;
            blinkTimer--;
        }
        if(fadingIn)
        {
            // Doubles and adds panelStyle: from 1 with style 2 it goes 4, 10, 22, then clamps at
            // panelHeight.
            panelOffset += panelOffset;
            panelOffset += panelStyle;
            if(panelOffset > panelHeight)
            {
                panelOffset = panelHeight;
                blinkTimer = 8;
                fadingOut = false;
                fadingIn = false;
                fadeOut = false;
            }
        } else
        if(fadingOut)
        {
            // bounceY goes 0, 2, 6, 14, 30, 62 and clamps at bounceX. Each time it clamps,
            // panelHeight drops by 20.
            bounceY += bounceY;
            bounceY += 2;
            if(bounceY > bounceX)
            {
                bounceY = bounceX;
                fadingOut = false;
                fadingIn = true;
                panelHeight -= 20;
            }
        } else
        if(fadeOut)
        {
            // Closing: panelOffset falls 40 per update to a floor of -20, then bounceY falls 20
            // per update. At 0 the scene switches to the mode argument, not inputBits.
            panelOffset -= 40;
            if(panelOffset <= -20)
                panelOffset = -20;
            if(panelOffset == -20)
            {
                bounceY -= 20;
                if(bounceY <= 0)
                {
                    bounceY = 0;
                    System.out.println((new StringBuffer()).append("gotomode=").append(mode).toString());
                    changeScene(mode);
                }
            }
        }
    }


}
