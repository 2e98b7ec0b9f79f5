import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.media.Controllable;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * Almost all fields are static, so the actor pool, the tables and the timers are shared by every
 * instance of this canvas.
 */
public final class GameCanvas extends Canvas implements  Runnable {   //继承Canvas,实现Runnable

    /**
     * This counts how many frames the mode-64 banner has been held at its resting height, up to
     * 10. It is reset when the mode ends.
     */
    private static int bannerHoldFrames = 0;

    /**
     * This holds the index into tipLines for the tip on the current loading screen. It is picked at
     * random once per screen.
     */
    private static int tipIndex;

    /**
     * This holds the banner's rise in pixels in mode 64. It grows 12 per frame and ends the mode
     * at 240.
     */
    private static int bannerRise = 0;
    private static String[] tipLines = {"\u6218\u6597\u4e2d\u683c\u6321\u4f1a\u8017\u8d39\u4f53\u529b\uff0c\u4f53\u529b\u8017\u5c3d\u5c06\u51fa\u73b0\u7834\u9632\uff0c\u754c\u9762\u4e0a\u65b9\u7eff\u8272\u5251\u5f62\u6c14\u6761\u4e3a\u4f53\u529b\u6761\u3002",
            "\u79ef\u6ee1\u4e00\u4e2a\u6012\u6c14\u540e\uff0c\u5c31\u53ef\u4ee5\u91ca\u653e\u5fc5\u6740\u6280\u80fd\u3002\u5728\u5c4f\u5e55\u4e0b\u65b9\u7684\u7684\u84dd\u8272\u6c14\u6761\u4e2d\u663e\u793a\u5f53\u524d\u6012\u6c14\u72b6\u6001\u548c\u4e2a\u6570\uff01",
            "\u9002\u5f53\u7684\u628a\u63e1\u5bf9\u624b\u88ab\u51fb\u98de\u7684\u65f6\u673a\uff0c\u5c31\u53ef\u4ee5\u6253\u51fa\u7cbe\u5f69\u7684\u8fde\u6280\uff01",
            "\u7ec4\u5408\u952e\u3010\u524d-\u524d\u3011\u3001\u3010\u540e-\u540e\u3011\u5206\u522b\u53ef\u4ee5\u5feb\u901f\u524d\u51b2\u548c\u75be\u9000\uff0c\u5e76\u80fd\u8eb2\u907f\u654c\u4eba\u653b\u51fb",
            "\u89d2\u8272\u5728\u91ca\u653e\u5fc5\u6740\u65f6\u7684\u4e00\u77ac\u95f4\u5177\u6709\u65e0\u654c\u6548\u679c\uff0c\u5728\u8fd9\u4e00\u77ac\u95f4\u4e2d\u53d7\u5230\u654c\u4eba\u7684\u653b\u51fb\u65e0\u6548\uff01",
            "\u5411\u540e\u79fb\u52a8\u65f6\u53ef\u4ee5\u9632\u5fa1\u654c\u4eba\u653b\u51fb\uff0c\u9ad8\u8d85\u7684\u9632\u5fa1\u6280\u5de7\uff0c\u8ba9\u654c\u4eba\u5bf9\u4f60\u675f\u624b\u65e0\u7b56\uff01",
            "\u30107\u3011\u952e\u4e3a\u7279\u6b8a\u6280\u80fd\uff0c\u9002\u5f53\u642d\u914d\u5176\u4ed6\u6280\u80fd\u53ef\u64cd\u4f5c\u51fa\u534e\u4e3d\u8fde\u51fb\u3002",
            "\u4e0d\u540c\u7684\u6280\u80fd\u642d\u914d\u4f1a\u51fa\u73b0\u610f\u60f3\u4e0d\u5230\u7684\u6548\u679c\uff0c\u6709\u65f6\u7a81\u53d1\u5947\u60f3\u7684\u6280\u80fd\u7ec4\u5408\uff0c\u53ef\u4ee5\u633d\u56de\u6218\u5c40\uff01",
            "\u3010*\u3011\u952e\u89e6\u53d1\u5fc5\u6740\u6280"};
    private static String[] creditLines = {"\u5f00\u53d1\u5546:", "\u793a\u4f8b\u4e92\u52a8",
            "\u5a31\u4e50\u5de5\u4f5c\u5ba4", "\u8fd0\u8425\u5546:", "\u793a\u4f8b\u4e92\u52a8",
            "\u5a31\u4e50\u5de5\u4f5c\u5ba4", "\u5ba2\u670d\u7535\u8bdd:", "000-00000000",
            "\u5ba2\u670d\u90ae\u7bb1:", "support@", "studio.example"};
    private static String[] helpTexts = {"\u57fa\u672c\u64cd\u4f5c", "\u30102\u3011:\u8df3\u8dc3",
            "\u30101\u3011:\u5de6\u8df3\u8dc3", "\u30103\u3011:\u53f3\u8df3\u8dc3",
            "\u30104\u3011:\u524d\u8fdb/\u540e\u9000", "\u30106\u3011:\u524d\u8fdb/\u540e\u9000",
            "\u30105\u3011:\u653b\u51fb", "\u30107\u3011:\u7279\u6b8a\u6280", "\u3010*\u3011:\uff08\u5fc5\u6740\uff09",
            "\u5de6\u8f6f\u952e:\u786e\u5b9a", "\u53f3\u8f6f\u952e:\u83dc\u5355/\u8fd4\u56de", "\u7279\u6b8a\u6280",
            "\u5e38\u7528\u8fde\u6280", "5\u21925\u21925\u21925", "5\u21925\u21925\u21925\u21927",
            "5\u21925\u21925\u21925\u2192*", "\u53ef\u6839\u636e\u6bcf\u4e2a\u89d2\u8272",
            "\u4e0d\u540c\u7684\u6280\u80fd\u7279\u70b9", "\u81ea\u7531\u7ec4\u7ec7\u8fde\u6280\uff01",
            "\u6ce8\uff1a\u654c\u4eba\u6ca1\u6709\u5012", "\u5730\u524d\uff0c\u5373\u53ef\u8fdb\u884c",
            "\u8fde\u51fb\u3002", "\u53cb\u60c5\u63d0\u793a-1", "\u6012\u6c14\u4ecb\u7ecd\uff1a",
            "\u5c4f\u5e55\u4e0b\u65b9\u84dd\u8272\u6c14\u6761", "\u4e3a\u6012\u6c14\u6761\uff0c\u79ef\u6ee1\u4e00",
            "\u4e2a\u6012\u6c14\u540e\uff0c\u5c31\u53ef\u4ee5", "\u91ca\u653e\u5fc5\u6740\u6280\u80fd\u3002",
            "\u4f53\u529b\u4ecb\u7ecd\uff1a", "\u6218\u6597\u4e2d\u683c\u6321\u4f1a\u8017\u8d39",
            "\u4f53\u529b\uff0c\u4f53\u529b\u8017\u5c3d\u5c06", "\u7834\u9632\uff0c\u7eff\u8272\u5251\u5f62\u6c14",
            "\u6761\u4e3a\u4f53\u529b\u6761\u3002", "\u53cb\u60c5\u63d0\u793a-2", "\u8fde\u51fb\u4ecb\u7ecd\uff1a",
            "\u628a\u63e1\u5bf9\u624b\u88ab\u51fb\u98de\u7684", "\u65f6\u673a\uff0c\u5c31\u53ef\u4ee5\u6253\u51fa",
            "\u7cbe\u5f69\u7684\u8fde\u51fb\uff01", "\u95ea\u907f\u4ecb\u7ecd\uff1a",
            "\u3010\u524d-\u524d\u3011\u3001\u3010\u540e-", "\u540e\u3011\u7684\u7ec4\u5408\u952e\u64cd",
            "\u4f5c\uff0c\u5206\u522b\u53ef\u4ee5\u5411\u524d\u5feb",
            "\u901f\u524d\u51b2\u548c\u5411\u540e\u75be\u9000\uff0c",
            "\u6b64\u65f6\u5177\u6709\u8eb2\u907f\u654c\u4eba", "\u653b\u51fb\u7684\u6548\u679c\uff01",
            "\u7279\u6b8a\u6280\u80fd\uff1a", "\u30107\u3011\u952e\u7279\u6b8a\u6280\u642d",
            "\u914d\u5176\u4ed6\u6280\u80fd\u53ef\u64cd\u4f5c", "\u51fa\u534e\u4e3d\u8fde\u51fb\u3002"};
    private static String[] tutorialLines = {"\u8bf7\u53c2\u7167\u4e0a\u56fe\u63d0\u793a\u64cd\u4f5c\uff0c\u63a7\u5236\u89d2\u8272\u5411\u540e\u79fb\u52a8\uff0c\u5411\u540e\u79fb\u52a8\u65f6\u53ef\u9632\u5fa1\u654c\u4eba\u653b\u51fb\u3002",
            "\u8bf7\u53c2\u7167\u4e0a\u56fe\u63d0\u793a\u64cd\u4f5c\uff0c\u5411\u524d\u79fb\u52a8",
            "\u8bf7\u53c2\u7167\u4e0a\u56fe\u63d0\u793a\u64cd\u4f5c\uff0c\u5411\u524d\u51b2\u523a\uff0c\u51b2\u523a\u65f6\u53ef\u8eb2\u907f\u654c\u4eba\u653b\u51fb",
            "\u8bf7\u53c2\u7167\u4e0a\u56fe\u63d0\u793a\u64cd\u4f5c\uff0c\u5411\u540e\u75be\u9000\uff0c\u75be\u9000\u65f6\u53ef\u8eb2\u907f\u654c\u4eba\u653b\u51fb",
            "\u6309\u6570\u5b57\u952e\u30102\u3011\u5411\u4e0a\u8df3\u8dc3\u3002",
            "\u6309\u6570\u5b57\u952e\u30101\u3011\u659c\u5411\u8df3\u8dc3\u3002",
            "\u6309\u6570\u5b57\u952e\u30103\u3011\u659c\u5411\u8df3\u8dc3\u3002",
            "\u6309\u6570\u5b57\u952e\u30105\u3011\u952e\u8fdb\u884c\u666e\u901a\u653b\u51fb",
            "\u8df3\u8d77\u72b6\u6001\u4e0b\u6309\u30105\u3011\u952e\uff0c\u8df3\u8dc3\u653b\u51fb\u3002",
            "\u9760\u8fd1\u654c\u4eba\u8fde\u7eed\u6309\u56db\u4e0b\u30105\u3011\u952e\uff0c\u53ef\u8fdb\u884c\u56db\u8fde\u6280\u653b\u51fb\u3002\u6ce8\u610f\uff0c\u9700\u8981\u9760\u8fd1\u654c\u4eba\u4f7f\u7528\uff01",
            "\u6309\u6570\u5b57\u952e\u30107\u3011\u4f7f\u7528\u7279\u6b8a\u6280\u80fd\u3002",
            "\u8bf7\u53c2\u7167\u4e0a\u56fe\u7684\u63d0\u793a\u64cd\u4f5c\uff0c\u4f7f\u7528\u3010*\u3011\u952e\u65e0\u53cc\u5fc5\u6740\u6280",
            "\u606d\u559c\u60a8\u5df2\u5b8c\u6210\u65b0\u5175\u4f5c\u4e1a\uff01\u73b0\u5728\u60a8\u53ef\u4ee5\u7ee7\u7eed\u7ec3\u4e60\uff0c\u6216\u6309\u53f3\u8f6f\u952e\u9000\u51fa\u5230\u5176\u4ed6\u6218\u573a\u3002"};
    private static boolean selectionActive;
    private static Image wordImage;

    /**
     * This is the loading gauge value in mode 9. It is reset to 0 in modes 61 and 67.
     */
    private int loadingGauge;
    private static String[] resourceNames;
    private static byte[][] skillResourcePairs;
    /**
     * spriteCount is a static final assigned exactly once, inside the static initializer.
     */
    static final int spriteCount;
    public static Stage[] sprites;
    public static Stage currentStage;
    static Layer[] kindLayers;
    static byte[] levelData;
    static int[] levelOffsets;
    /**
     * Four shorts per slot, starting at slot * 4.
     */
    static short[] levelTable;
    private static int resourceCount;

    /**
     * This counts frames spent on the loader screens. It is cleared in mode 7 so the next loader
     * picks a new tip.
     */
    private static int tipFrameCount;
    static Actor[] actors;
    // Doubly linked list of active actors: nextActor / spritePrev hold indices into actors
    static short[] nextActor;
    private static short[] spritePrev;
    /**
     * activeHead and freeHead start two disjoint lists that share nextActor and spritePrev, with -1
     * ending each. Every actor index stays in exactly one of them through acquireActor and
     * releaseActor.
     */
    static int activeHead;
    private static int freeHead;
    private static short[] sortNext;
    /**
     * Shared by updateActors and paintScene; in paintScene it walks sortNext instead of nextActor.
     */
    private static int iterCursor;
    private static int[] tempIds;
    private static int activeCount;
    static int stageIndex;
    static int bonusIndex;
    static boolean roundOver;
    private static int groupCount;
    private static short[] groupDurations;
    private static byte[] groupSizes;
    private static short[][] groupMembers;
    static byte[][][] groupScripts;
    static int groupIndex;
    static int groupStep;
    static int curtain;
    private static int groupSlot;
    private static Actor cachedActor;
    private static boolean groupStarted;
    static int cameraX2;
    static int cameraY;
    private static short[] clipBuffer;
    private static int levelSpriteCount;
    static int[] slotFlags;
    private static int resourceHero;
    private static short[] slotActor;
    private static int frameCount;
    private static int focusSlot;
    static int leftStartX;
    private int leftY;
    static int rightStartX;
    private int rightY;
    static Actor playerPortrait;
    static Actor enemySprite;
    private Image background;
    public static int backgroundWidth;
    static boolean exitRequested;
    private static long lastFrameTime;
    private static long lastRepaintTime;
    private boolean hidden;
    private boolean playerRowSelected;
    private Image gaugeFill;
    private Image gaugeTrail;
    private Image gaugeAlt;
    private int gaugeWidth;
    private Image energyBar;
    private int energyBarWidth;
    private Image bottomBar;
    private int bottomBarWidth;
    private static Image[] numberImages;
    private Image countdownImage;
    private static Image arrowImage;
    private static Image menuImage;
    private static Image gangImage;
    static boolean busy;
    static int playerHero;
    static int opponentHero;
    /**
     * Two entries: [0] is the left bar's trailing clip x, and [1] is the right bar's trailing clip
     * width.
     */
    private static short[] healthTrail;
    private static int gaugeDelay;
    private static int gaugeDelay2;
    private static Actor serverSprite;
    private static Actor clientSprite;
    /**
     * One-frame flags that drawHud reads and clears. Index 0 is the left counter and index 1 is
     * the right counter.
     */
    static boolean[] blinkFlags;
    static int roundTimer;
    private static short[] iconX;
    private static int comboTargetSide;
    private static int comboFrame;
    private static int lastComboCount;
    static int maxCombo;
    private static int totalScore;
    private static int streakBonus;
    private static int timeBonus;
    private static int healthBonus;
    private static Image winImage;
    private static Image loseImage;
    private static Image pingImage;
    static boolean inputDisabled;
    static int resultType; // 0: win, 1: lose, 2: draw
    static boolean[] resultReady;
    static int fillRed;
    static int fillGreen;
    static int fillBlue;
    static boolean clearPending;
    static boolean slowMotionActive;
    static short[][] slowMotionRows;
    static short[][] slowMotionColors;
    private static int waveIndex;
    private static int stepCounter;
    private static int groupCounter;
    private static boolean tickAllowed;
    private static int numberEndX;
    static int cameraX;
    static boolean roundDrawn;
    static boolean[] walkInDone;
    static int roundIndex;
    private static int[] selectedIndices;
    static boolean tutorialDone;
    static int dialogIndex;
    private static Actor tutorialActor;
    private static int modeFlags;
    static short[][] tutorialScripts;
    static int dialogStride;
    private static short[] levelBars;
    private static Image exitScreenImage;
    private static int loadPhase;
    static int gameMode;
    static int sceneFrames;
    private static byte prevSceneId;
    static Graphics graphics;
    private static long startTime;
    private static long currentTime;
    private static Image bgImage;
    private static Image bgImage2;
    private static Image bgImage3;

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
    private static int aiNewPressKeys;
    private static int aiDoubleTapKeys;
    private static int aiKeysDown;
    private static int prevKeys;
    private static int pressedNow;
    private static int tapMask;
    private static int lastTapMask;
    private static int tapCount;
    private static int currentKeys;
    private static int[] keyQueue;
    private static int queueTail;
    private static int queueHead;
    private static byte[] indexData;
    private static int indexCount;
    public static String[] labels;
    private static byte[] resourceFlags;
    private static DataInputStream resourceStream;
    private static SaveStore ranking;
    private Actor menuActor;
    private static Actor backdropActor;
    private static Actor choiceActor1;
    private static Actor cancelSprite;
    private Actor zhuanchang;
    private static byte optionCursor;
    private static boolean[] optionFlags;
    private static boolean openingPhase1;
    private static boolean openingPhase2;
    private static boolean closingPhase;
    private static int pendingMode;
    private static int pauseCursor;
    private Image topBackground;//区域背景图;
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
    static Image bigNumberImage;
    private Image voiceOptionImage;
    private byte voiceOptionWidth;
    private byte voiceOptionHeight;
    private Image chooseBoxImage;
    private static byte menuCursor;
    private byte modeCursor;
    private static Image chooseUserImage;
    private Image chooseUserIconImage;
    private int userFrameWidth;
    private int userFrameHeight;
    private int userIconWidth;
    private int userIconHeight;
    private Image keyImage;
    private static Image namePlateImage;
    private Image nameImage;
    private Image timeScoreImage;
    /**
     * slotYOffset, slotVisible, slotTargetVisible, slotDone and slotLocked are cleared together in
     * resetMenuState and must share a length.
     */
    private static byte[] slotYOffset;
    private static boolean[] slotVisible;
    private static boolean[] slotTargetVisible;
    private static boolean[] slotDone;
    private static boolean[] slotLocked;

    /**
     * This is set to 8 when a hero is confirmed.
     */
    private static byte heroBlinkFrames;
    private static byte opponentBlinkFrames;

    /**
     * This counts the frames left in the opponent roulette. At 0 it starts opponentBlinkFrames.
     */
    private static byte rouletteFrames;

    /**
     * This holds the highlighted hero, clamped to 0–5 by left and right. -1 means none, and then
     * playerHero is left as is.
     */
    private static byte heroIndex;

    /**
     * This holds the opponent shown by the roulette, or -1 when none.
     */
    private static byte rouletteOpponent;

    /**
     * Once set by confirm, the hero-select screens ignore keys.
     */
    private static boolean heroConfirmed;

    /**
     * This counts the remaining shake frames. Only counts 1 to 8 move the picture.
     */
    private static int shakeFrames;
    private static int panelShakeFrames;

    /**
     * This flag is set when a help page changes or the rules open. It makes the next frame load
     * scrollLimit instead of drawing.
     */
    private static boolean contentHeightPending;

    /**
     * This holds the content height in pixels, used to bound textScrollY and size the scroll bar.
     */
    private static int scrollLimit;
    private static int mainMenuIndex;

    /**
     * While set, modes 7 and 11 show their yes/no prompt and read no other keys.
     */
    private static boolean confirmExit;

    /**
     * This holds the help page index, 0 to 3.
     */
    private static int pageSection;

    /**
     * This is the scroll offset of the rules and help text. It moves in 15 px steps within 0 to
     * scrollLimit - rectBY - rectBHeight.
     */
    private static int textScrollY;
    private static boolean showRetry;

    /**
     * This is the step counter for staged loading. It also drives the loader gauges.
     */
    private static int loaderStep;
    private static int loadingStringCount;
    private static int loadingIndex;

    /**
     * This counts down one per frame. Menus reload it from cursorMoveCountdownStart on each cursor move.
     */
    private static int cursorMoveCountdown;
    private static int cursorMoveCountdownStart;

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
    private static byte scrollBarStep;
    private static Image overwinImage;
    private static Image titleImage;
    private Image[] heroImages;
    private static int scrollItemWidth;
    private static int scrollItemHeight;

    /**
     * This counts frames on the title screen, capped at 100. The prompt appears after 5.
     */
    private static int titleFrameCount;
    private static Image pressAnyKeyImage;

    /**
     * This is the blink phase of the title prompt, cycling 0 to 7.
     */
    private static byte promptBlinkPhase;
    private Image[] cdImages;
    private static Actor cursor;
    private short[] cardOffsets;
    private static short scrollIndex;
    private byte animFrame;
    private byte animDelay;
    private short[] animFrames;
    private Image loginBarImage;
    private static int[] titleHighlights;
    private static int unlockedCount;
    private byte headerTitleIndex;
    private static int panelSlideDistance;
    private static int barSlideDistance;
    private static int barSlideOffset;
    private static int panelOffset;
    private static int panelSlideStep;
    private static int chainLeftX;
    private static int chainRightX;
    private static int chainTop;
    private static int chainLength;
    private static int rectAX;
    private static int rectAY;
    private static int rectAWidth;
    private static int rectAHeight;
    private static int rectBX;
    private static int rectBY;
    private static int rectBWidth;
    private static int rectBHeight;
    private byte leftCommandIndex;
    private byte rightCommandIndex;
    private byte leftArrowFlash;
    private byte rightArrowFlash;
    private static int currentMusic;
    private static Player musicPlayer;
    private static String[] musicPaths;

    /**
     * This holds the volume level, 0 to 5, set in modes 18 and 88 and by the mode 100 prompt.
     */
    private static int volumeLevel;
    private int logicalWidth;
    static int height;
    private int leftSoftKeyFlag;
    private int rightSoftKeyFlag;
    private static boolean musicOn;
    private static boolean introRunning;
    private static boolean splashPending;
    private static boolean awaitingSoundChoice;
    private Image soundAskImage;
    private static int state;
    private String basePath;
    private static boolean showLogo;
    private Image logoImage;
    private Image hXinImage;
    private Image rXinImage;
    private Image bImage;
    private long lastIntroTick;
    private static int frameDelay;
    private Image logo51Image;
    private Image logo52Image;
    private Player introPlayer;
    private Image introBackgroundImage;
    private Image[] logoImages;
    private static int introRow;
    private int[] introSlotXNarrow;
    private int[] introSlotXWide;
    private int[] introOffsets;
    private int[] iconTypes;
    // Each row: three (layer, offset) pairs followed by the step delay and an optional flag
    private int[][] introTable;

    static {
        // The following local tables are built but never stored
        String[] soundNames = {"/b1_1", "/b1_2", "/b1_1", "/b1_2", "/b3_2", "/b3_1", "/b3_2", "/b3_1", "/b3_2", "/b3_1",
                "/b1_1", "/b1_2", "/b1_1", "/b1_2", "/b1_1", "/b1_2", "/b1_1", "/b1_2"};
        byte[] stepFlags = new byte[10];
        stepFlags[3] = 2;
        stepFlags[4] = 1;
        stepFlags[5] = 1;
        stepFlags[6] = 1;
        stepFlags[7] = 2;
        stepFlags[9] = 2;
        // The order of these names matters. skillResourcePairs refers to entries by position, and
        // the length sets spriteCount.
        resourceNames = new String[]{"hero01.img", "hero02.img", "hero03.img", "hero04.img", "hero05.img", "hero06.img",
                "hero01_skill.img", "hero02_skill.img", "hero03_skill.img", "hero04_skill.img", "hero05_skill.img",
                "hero06_skill.img", "anniu.img", "light.img", "/Ui01.img", "/duihua.img", "lian.img", "zcd.img"};
        // Each pair holds two indices into resourceNames. For example, {6, 13} pairs
        // "hero01_skill.img" with "light.img", and the rows for heroes 1 to 6 all share index 13.
        // Reordering resourceNames silently changes what these pairs name.
        skillResourcePairs = new byte[][]{{6, 13}, {7, 13}, {8, 13}, {9, 13}, {10, 13}, {11, 13}};
        // spriteCount is set here, once, as resourceNames.length + 1. That gives 18 + 1 = 19 entries
        // in sprites. This line must stay after resourceNames is assigned, or the read would throw
        // NullPointerException.
        sprites = new Stage[spriteCount = resourceNames.length + 1];
        tipFrameCount = 0;
        stageIndex = 0;
        clipBuffer = new short[4];
        // -1 is the same "none" value the actor pool uses for its list ends and free actors.
        focusSlot = -1;
        numberImages = new Image[2];
        // The player starts as hero 0 and the opponent as hero 1.
        playerHero = 0;
        opponentHero = 1;
        healthTrail = new short[2];
        gaugeDelay = 0;
        gaugeDelay2 = 0;
        blinkFlags = new boolean[2];
        iconX = new short[]{20, 39, 220, 201};
        resultReady = new boolean[2];
        slowMotionActive = false;
        // These two tables start as zero-length arrays rather than null, so reading their length
        // before they are replaced gives 0 instead of throwing.
        slowMotionRows = new short[0][];
        slowMotionColors = new short[0][];
        tickAllowed = false;
        roundDrawn = false;
        walkInDone = new boolean[2];
        roundIndex = 0;
        selectedIndices = new int[6];
        levelBars = new short[]{20, 74, 166, 222};
        short[] popupOffsets = {60, 180};
        exitScreenImage = null;
        loadPhase = 0;
        sceneFrames = 0;
        poemTick = 0;
        // These arguments are the MIDP constants FACE_SYSTEM, STYLE_PLAIN and SIZE_SMALL. The next
        // call uses FACE_SYSTEM, STYLE_BOLD and SIZE_LARGE.
        Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);
        keyQueue = new int[6];
        byte[] frameCounts = {4, 3, 4, 8, 4, 4, 4, 4, 3, 3};
        optionFlags = new boolean[3];
        openingPhase1 = false;
        openingPhase2 = false;
        closingPhase = false;
        pauseCursor = 0;
        menuCursor = 0;
        // The per-slot flags, selectedIndices and titleHighlights all have length 6, one entry per
        // hero01..hero06 resource. Their index ranges must stay in step.
        slotYOffset = new byte[6];
        slotVisible = new boolean[6];
        slotTargetVisible = new boolean[6];
        slotDone = new boolean[6];
        slotLocked = new boolean[6];
        heroBlinkFrames = 0;
        opponentBlinkFrames = 0;
        rouletteFrames = 0;
        heroIndex = 0;
        rouletteOpponent = -1;
        heroConfirmed = false;
        shakeFrames = 0;
        panelShakeFrames = 0;
        contentHeightPending = true;
        scrollLimit = 0;
        mainMenuIndex = 0;
        confirmExit = false;
        pageSection = 0;
        textScrollY = 0;
        loaderStep = 0;
        loadingStringCount = 0;
        loadingIndex = 0;
        cursorMoveCountdown = 0;
        cursorMoveCountdownStart = 5;
        fadeOffset = 0;
        startDelay = 0;
        scrollBarStep = 0;
        titleFrameCount = 0;
        promptBlinkPhase = 0;
        scrollIndex = 0;
        titleHighlights = new int[6];
        // unlockedCount starts at 1, not 0, so one entry counts as unlocked from the start.
        unlockedCount = 1;
        // -1 lies outside musicPaths' index range of 0..3, so it cannot equal any track index.
        currentMusic = -1;
        musicPlayer = null;
        musicPaths = new String[]{"/game_menu", "/game_win", "/game_lost", "/game_02"};
        volumeLevel = 2;
        musicOn = false;
        introRunning = true;
        splashPending = true;
        awaitingSoundChoice = false;
        state = -1;
        showLogo = true;
        int[][] buttonRects = new int[2][];
        // leftButton[0] keeps the default value 0, so the two rows differ only in their first
        // value: 0 against 192. The other values are 295, 48 and 25 in both rows.
        int[] leftButton = new int[4];
        leftButton[1] = 295;
        leftButton[2] = 48;
        leftButton[3] = 25;
        buttonRects[0] = leftButton;
        buttonRects[1] = new int[]{192, 295, 48, 25};
        frameDelay = 40;
        introRow = 0;
    }

    /**
     * Builds the actor pool once and then chains it as entirely free.
     */
    private static void initActorPool() {
        // The pool is fixed at 60 actors and is allocated up front. All five arrays here and the
        // loop bounds in both methods use the same 60, so changing the size means changing every
        // one of them.
        actors = new Actor[60];
        nextActor = new short[60];
        spritePrev = new short[60];
        sortNext = new short[60];
        tempIds = new int[60];
        for (int idx = 0; idx < 60; idx++) {
            actors[idx] = new Actor();
        }
        // This has to run after the loop above. resetActorPool calls clearState() on every entry,
        // and a null entry would throw NullPointerException.
        resetActorPool();
    }

    // Chains all 60 slots into one doubly linked free list
    private static void resetActorPool() {
        activeCount = 0;
        for (int idx = 0; idx < 60; idx++) {
            // nextActor holds each slot's next link and spritePrev its previous link. At this
            // point slot 0 points at 1 and back at -1, and slot 59 points back at 58.
            nextActor[idx] = (short) (idx + 1);
            spritePrev[idx] = (short) (idx - 1);
            // A slot of -1 marks an actor as belonging to no list. This is the same -1 that
            // terminates the links in both directions.
            actors[idx].slot = -1;
            actors[idx].clearState();
            // Every slot gets a distinct negative value, from -64 for slot 0 down to -123 for slot
            // 59, so no slot's value equals another's or any index in 0..59.
            tempIds[idx] = -idx - 64;
        }
        spritePrev[0] = -1;
        // Ends the forward chain. Without it, slot 59 would keep the value 60 from the loop and
        // point one past the end of the 60-entry arrays.
        nextActor[59] = -1;
        // activeHead goes back to -1 along with the pool, so it never carries over from the
        // previous pool state.
        activeHead = -1;
        // The free list starts at slot 0 and runs 0, 1, …, 59. activeCount is reset to 0 above to
        // match, since every slot is now free.
        freeHead = 0;
    }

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
                spritePrev[freeHead] = -1;
            }
            nextActor[index] = (short) activeHead;
            if (activeHead >= 0) {
                spritePrev[activeHead] = index;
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
     * the free list, keeping spritePrev valid on both lists.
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
            if (spritePrev[index] >= 0) {
                nextActor[spritePrev[index]] = nextActor[index];
            } else {
                activeHead = nextActor[index];
            }
            if (nextActor[index] >= 0) {
                spritePrev[nextActor[index]] = spritePrev[index];
            }
            spritePrev[index] = -1;
            nextActor[index] = (short) freeHead;
            if (freeHead >= 0) {
                spritePrev[freeHead] = (short) index;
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
            releaseActor(actors[index].slot);
        }
        groupSlot = -1;
        cachedActor = null;
        groupStarted = false;
        selectionActive = false;
        focusSlot = -1;
    }

    private static void resetCamera() {
        cameraX2 = 0;
        cameraY = 0;
    }

    private static void resetLevel() {
        resetActorPool();
        frameCount = 0;
        // After this every slot reads empty, so updateActors can spawn slot actors again as their
        // bounds come into view.
        for (int slot = 0; slot < levelSpriteCount; slot++) {
            slotActor[slot] = -1;
        }
        groupIndex = -1;
        groupStep = -1;
        groupSlot = -1;
        cachedActor = null;
        groupStarted = false;
        resetCamera();
        clipBuffer[0] = 0;
        clipBuffer[1] = 0;
        clipBuffer[2] = 0;
        clipBuffer[3] = 0;
        System.gc();
    }

    private static void updateActors() {
        int current = activeHead;
        if (hasModeFlag(1) && !tutorialDone) {
            short[] script = tutorialScripts[dialogIndex + playerHero * dialogStride];
            // The script does not advance while the dialog actor shows animation 17.
            if (tutorialActor.animId != 17) {
                // A first entry of 0 waits for a player flag while the player's state is 0. A
                // value of 30 maps to flag 16384, 40 maps to 32768, and any other n maps to 1 <<
                // (4 + n), so 2 needs flag 64.
                if (script[0] == 0) {
                    if (Actor.player1.state == 0) {
                        if (script[1] == 30) {
                            if (isNewlyPressed(Actor.player1, 16384)) {
                                advanceTutorialStep();
                            }
                        } else if (script[1] == 40) {
                            if (isNewlyPressed(Actor.player1, 32768)) {
                                advanceTutorialStep();
                            }
                        } else if (isNewlyPressed(Actor.player1, 1 << (4 + script[1]))) {
                            advanceTutorialStep();
                        }
                    }
                } else if (Actor.player1.xPos < Actor.player2.xPos) {
                    tutorialActor.setSequence(script[2], false);
                    if (Actor.player1.animId == script[1]) {
                        advanceTutorialStep();
                    }
                } else if (script.length > 3) {
                    tutorialActor.setSequence(script[4], false);
                    if (Actor.player1.animId == script[3]) {
                        advanceTutorialStep();
                    }
                } else if (Actor.player1.animId == script[1]) {
                    advanceTutorialStep();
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
                    actors[index].scriptIndex = -1;
                }
                groupStep = 0;
                curtain = 0;
                for (int member = 0; member < groupSizes[groupIndex]; member++) {
                    Actor actor = findActor(groupMembers[groupIndex][member]);
                    actor.scriptIndex = member;
                    actor.scriptPos = 0;
                    actor.frame = 0;
                    actor.applyScript();
                }
                groupStep = 1;
                curtain = 3;
                groupStarted = true;
                groupStarted = true;
            } else {
                curtain += 3;
                // curtain always stays three times groupStep. The first tick sets them to 1 and
                // 3, each later tick adds 1 and 3, and the group ends on the tick groupStep
                // reaches its duration, so a duration of 10 lasts 10 ticks.
                if (++groupStep >= groupDurations[groupIndex]) {
                    endGroup();
                }
            }
        }
        for (int slot = 0; slot < levelSpriteCount; slot++) {
            int flags = slotFlags[slot];
            if (slotActor[slot] < 0) {
                // Flag 0x10 treats the slot as always in view and skips the bounds test.
                boolean inView = (flags & 0x10) != 0;
                if (!inView) {
                    // Actor.tmpBox is a shared scratch array, overwritten for each slot tested.
                    short[] bounds = Actor.tmpBox;
                    bounds[0] = levelTable[slot << 2];
                    bounds[1] = levelTable[(slot << 2) + 1];
                    bounds[2] = levelTable[(slot << 2) + 2];
                    bounds[3] = levelTable[(slot << 2) + 3];
                    inView = GameData.intersects(clipBuffer, bounds);
                }
                // Flag 0x400 blocks spawning even for focusSlot, while flag 4 only blocks
                // spawning by visibility.
                if (inView && (flags & 4) == 0 && (flags & 0x400) == 0
                        || focusSlot == slot && (flags & 0x400) == 0) {
                    acquireActor(slot, false);
                }
            }
        }
        frameCount++;
    }

    private void setupPlayers() {
        // Centres the 240-pixel view on the backdrop, so a width of 480 gives cameraX2 120. The
        // players stand 60 pixels in from each view edge, at y 280.
        cameraX2 = backgroundWidth - 240 >> 1;
        cameraY = 0;
        leftY = 280;
        rightY = 280;
        leftStartX = cameraX2 + 60;
        rightStartX = cameraX2 + 240 - 60;
        Actor.resetStats();
        // Positions are in 8-bit fixed point
        Actor left = Actor.create(playerHero, 0, leftStartX << 8, leftY << 8, false);
        Actor right;
        // With hasModeFlag(8) or hasModeFlag(32) there is no right fighter, so right stays null and every
        // later use of it sits behind the same check. With hasModeFlag(16) no portraits are spawned and
        // nobody is turned to face the other.
        if (!hasModeFlag(8) && !hasModeFlag(32)) {
            right = Actor.create(opponentHero, 0, rightStartX << 8, rightY << 8, true);
            if (!hasModeFlag(16)) {
                // Portrait coordinates use the same 8-bit fixed point: 3584 is 14, 14336 is 56,
                // and 57856 is 226, which mirrors 14 across the 240-pixel view.
                playerPortrait = Actor.create(16, playerHero, 3584, 14336, true);
                enemySprite = Actor.create(16, opponentHero, 57856, 14336, false);
            }
        } else {
            right = null;
        }
        if (!hasModeFlag(16)) {
            left.claimPlayer1();
            if (!hasModeFlag(8) && !hasModeFlag(32)) {
                right.claimPlayer2();
            }
        }
        Actor.resultCheckPending = true;
    }

    private void paintScene(Graphics graphics) {
        graphics.setClip(0, 0, 240, 320);
        GameCanvas.graphics.drawImage(background, -cameraX2, 0, 0);
        // Transform 2 is Sprite.TRANS_MIRROR, so the image's left 180 columns are drawn flipped
        // starting at scene x 180, after the unflipped copy at scene x 0.
        GameCanvas.graphics.drawRegion(background, 0, 0, 180, 320, Sprite.TRANS_MIRROR, -cameraX2 + 180, 0, 0);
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
                for (; next >= 0 && actors[next].layer < layer; next = sortNext[next]) {
                    prev = next;
                }
                if (prev < 0) {
                    head = index;
                } else {
                    sortNext[prev] = (short) index;
                }
                sortNext[index] = (short) next;
            }
        }
        iterCursor = head;
        boolean backdropDone = false;
        while (iterCursor >= 0) {
            GameCanvas.graphics.setClip(0, 0, 240, 320);
            // The colour fill happens at most once per paint, just before the first actor above
            // layer 10. If no such actor exists, clearPending stays set for a later frame.
            if (!backdropDone && actors[iterCursor].layer > 10) {
                backdropDone = true;
                if (Actor.stats[19] != -1 && clearPending) {
                    GameCanvas.graphics.setColor(fillRed, fillGreen, fillBlue);
                    GameCanvas.graphics.fillRect(0, 0, 240, 320);
                    clearPending = false;
                }
            }
            // Kind 14 with animation 6 is never drawn, and modes 11, 77 and 78 draw no actors at
            // all.
            if ((actors[iterCursor].kind != 14 || actors[iterCursor].animId != 6) && gameMode != 11 && gameMode != 78 && gameMode != 77) {
                actors[iterCursor].paint(graphics);
            }
            iterCursor = sortNext[iterCursor];
        }
        if (hasModeFlag(1)) {
            if (!tutorialDone) {
                drawWrappedTextNarrow(GameCanvas.graphics, tutorialLines[dialogIndex], 200, 120, tutorialActor.yPos >> 8, 20, 17);
            } else {
                drawWrappedTextNarrow(GameCanvas.graphics, tutorialLines[dialogIndex], 200, 120, tutorialActor.yPos >> 8, 20, 17);
            }
        }
        resetClip();
    }

    public GameCanvas() {
        int[] keyMasks = {32, 128, 2048, 8192};
        loadingGauge = 0;
        hidden = false;
        playerRowSelected = true;
        lastDrawnState = -99;
        modeCursor = 0;
        cdImages = new Image[2];
        cardOffsets = new short[]{7, 23, 35, 47, 61};
        short[] fadeSteps = {1, 33, 80, 146, 224, 245, 247};
        short[] riseSteps = {1, 7, 18, 33, 42, 79, 136};
        short[] waveOffsets = {30, 45, 62, 73, 75, 67, 42};
        animFrames = new short[]{75, 69, 58, 44, 30, 52, 72};
        headerTitleIndex = 0;
        leftCommandIndex = 0;
        rightCommandIndex = 0;
        logicalWidth = 240;
        height = 320;
        // 65536 and 131072 are the left and right soft-key flags.
        leftSoftKeyFlag = 65536;
        rightSoftKeyFlag = 131072;
        soundAskImage = null;
        basePath = "/logo";
        logoImage = null;
        hXinImage = null;
        rXinImage = null;
        bImage = null;
        lastIntroTick = 0L;
        logo51Image = null;
        logo52Image = null;
        introBackgroundImage = null;
        introSlotXNarrow = new int[]{35, 88, 140};
        introSlotXWide = new int[]{48, 119, 191};
        introOffsets = new int[]{16, 14, 5, 1, -3, -2, 2};
        int[] bounceOffsets = {16, 12, 2, -8, -12};
        iconTypes = new int[]{18, 15, -2, 0};
        int[][] table = new int[34][];
        table[0] = new int[]{2, introOffsets[6], 0, introOffsets[6], 1, introOffsets[6], 500};
        // Rows copy frameDelay's value as it stands while the constructor runs, so changing it
        // later only affects the padding in run.
        table[1] = new int[]{2, introOffsets[2], 0, introOffsets[2], 1, introOffsets[2], frameDelay};
        table[2] = new int[]{2, introOffsets[1], 0, introOffsets[1], 1, introOffsets[1], frameDelay};
        table[3] = new int[]{2, introOffsets[0], 0, introOffsets[0], 1, introOffsets[0], frameDelay, 2};
        table[4] = new int[]{-1, iconTypes[0], -1, iconTypes[0], -1, iconTypes[0], frameDelay};
        table[5] = new int[]{-1, iconTypes[0], 5, iconTypes[0], -1, iconTypes[0], frameDelay};
        table[6] = new int[]{-1, iconTypes[0], 5, iconTypes[1], -1, iconTypes[0], frameDelay};
        table[7] = new int[]{-1, iconTypes[0], 5, iconTypes[2], -1, iconTypes[0], frameDelay};
        table[8] = new int[]{-1, iconTypes[0], 5, iconTypes[3], -1, iconTypes[0], frameDelay};
        table[9] = new int[]{-1, iconTypes[0], 5, iconTypes[0], -1, iconTypes[0], frameDelay};
        table[10] = new int[]{-1, iconTypes[0], 5, iconTypes[1], 5, iconTypes[0], frameDelay, 1};
        table[11] = new int[]{-1, iconTypes[0], 5, iconTypes[2], 5, iconTypes[1], frameDelay};
        table[12] = new int[]{5, iconTypes[0], 5, iconTypes[3], 5, iconTypes[2], frameDelay};
        table[13] = new int[]{5, iconTypes[1], 5, iconTypes[0], 5, iconTypes[3], frameDelay};
        table[14] = new int[]{5, iconTypes[2], 5, iconTypes[1], 5, iconTypes[0], frameDelay};
        table[15] = new int[]{5, iconTypes[3], 5, iconTypes[2], 5, iconTypes[1], frameDelay};
        table[16] = new int[]{5, iconTypes[0], 5, iconTypes[3], 5, iconTypes[2], frameDelay};
        table[17] = new int[]{5, iconTypes[1], 5, iconTypes[0], 5, iconTypes[3], frameDelay};
        table[18] = new int[]{5, iconTypes[2], 2, introOffsets[0], 5, iconTypes[0], frameDelay};
        table[19] = new int[]{5, iconTypes[3], 2, introOffsets[1], 5, iconTypes[1], frameDelay};
        table[20] = new int[]{5, iconTypes[0], 2, introOffsets[2], 5, iconTypes[2], frameDelay};
        table[21] = new int[]{5, iconTypes[1], 2, introOffsets[3], 5, iconTypes[3], frameDelay};
        table[22] = new int[]{5, iconTypes[2], 2, introOffsets[4], 5, iconTypes[0], frameDelay};
        table[23] = new int[]{5, iconTypes[3], 2, introOffsets[5], 5, iconTypes[1], frameDelay};
        table[24] = new int[]{3, introOffsets[0], 2, introOffsets[6], 5, iconTypes[2], frameDelay};
        table[25] = new int[]{3, introOffsets[1], 2, introOffsets[6], 5, iconTypes[3], frameDelay};
        table[26] = new int[]{3, introOffsets[2], 2, introOffsets[6], 5, iconTypes[0], frameDelay};
        table[27] = new int[]{3, introOffsets[3], 2, introOffsets[6], 5, iconTypes[1], frameDelay};
        table[28] = new int[]{3, introOffsets[4], 2, introOffsets[6], 5, iconTypes[2], frameDelay};
        table[29] = new int[]{3, introOffsets[5], 2, introOffsets[6], 5, iconTypes[3], frameDelay};
        table[30] = new int[]{4, introOffsets[0], 2, introOffsets[6], 3, introOffsets[6], frameDelay};
        table[31] = new int[]{4, introOffsets[1], 2, introOffsets[6], 3, introOffsets[6], frameDelay};
        table[32] = new int[]{4, introOffsets[2], 2, introOffsets[6], 3, introOffsets[6], frameDelay};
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
        createIntroPlayer();
        startTime = System.currentTimeMillis();
        loadLayersAndLabels();
        setState(0);
        changeScene(0);
        setFullScreenMode(true);
    }

    /** Builds the actor pool and opens the ranking store once, before any scene runs. */
    private static void loadGameData() {
        initActorPool();
        ensureSaveData();
    }

    final void startThread() {
        loadPhase = 0;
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
                    repaint();
                    serviceRepaints();
                    Thread.sleep(2000L);
                    setState(1);
                    splashPending = false;
                    awaitingSoundChoice = true;
                }
                while (awaitingSoundChoice) {
                    repaint();
                    serviceRepaints();
                    Thread.sleep(200L);
                }
                while (introRunning) {
                    if (introRow == 0) {
                        resumeOrStopMusic();
                    }
                    repaint();
                    serviceRepaints();
                    // Sleeps for the row's own delay, then pads so at least frameDelay passes
                    // between ticks.
                    Thread.sleep(introTable[introRow][6]);
                    introRow++;
                    long elapsed;
                    if (lastIntroTick != 0L && (elapsed = System.currentTimeMillis() - lastIntroTick) < frameDelay) {
                        Thread.sleep(frameDelay - elapsed);
                    }
                    lastIntroTick = System.currentTimeMillis();
                    if (introRow >= introTable.length) {
                        introRunning = false;
                    }
                }
            } catch (Exception ex) {
                // An interrupted intro simply ends early
            } finally {
                // Both branches go to scene 96; only volumeLevel differs, and it is 5 when musicOn
                // is set.
                if (musicOn) {
                    volumeLevel = 5;
                    changeScene(96);
                } else if (!musicOn) {
                    volumeLevel = 0;
                    changeScene(96);
                }
                releaseSoundResources();
                releaseResources();
            }
        }
        // run is re-entered each frame through callSerially instead of looping. The first call
        // runs on the thread from startThread, and later ones run on the display's event thread.
        lastFrameTime = System.currentTimeMillis();
        if (!exitRequested) {
            // Repaints at most every 80 ms, or at once if the clock has gone backwards.
            if (lastFrameTime >= lastRepaintTime + 80L || lastFrameTime < lastRepaintTime) {
                if (gameMode == 9) {
                    // Mode 9 backdates lastRepaintTime by 75 ms, so its next repaint is due after 5 ms
                    // instead of 80.
                    lastRepaintTime = System.currentTimeMillis() + 5L - 80L;
                } else {
                    lastRepaintTime = System.currentTimeMillis();
                }
                repaint();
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
        // In modes 10, 62 to 66 and 82, unless hasModeFlag(16) holds, hiding records the mode in
        // lastScreen and switches to scene 11. Music stops in every case.
        if (gameMode != 10 && gameMode != 62 && gameMode != 63 && gameMode != 64 && gameMode != 65 && gameMode != 66 && gameMode != 82 || hasModeFlag(16)) {
            stopSound();
            return;
        }
        stopSound();
        lastScreen = gameMode;
        changeScene(11);
    }

    protected final void showNotify() {
        // The listed modes restart track 0 on return. Elsewhere, track 3 plays only outside modes
        // 10 and 11, and only when hasModeFlag(4), hasModeFlag(1), hasModeFlag(32) or hasModeFlag(8) holds.
        if (gameMode != 7 && gameMode != 18 && gameMode != 22 && gameMode != 67 && gameMode != 6 && gameMode != 97 && gameMode != 80 && gameMode != 70 && gameMode != 71 && gameMode != 74
                && gameMode != 75 && gameMode != 8 && gameMode != 68 && gameMode != 69 && gameMode != 13 && gameMode != 73 && gameMode != 84 && gameMode != 86 && gameMode != 85
                && gameMode != 87 && gameMode != 79 && gameMode != 83) {
            if (gameMode != 10 && gameMode != 11 && (hasModeFlag(4) || hasModeFlag(1) || hasModeFlag(32) || hasModeFlag(8))) {
                playSound(3, -1);
            }
            return;
        }
        playSound(0, -1);
    }


    /** 切换场景，并按场景从参数表载入遮罩框参数 */
    static void changeScene(int sceneId) {
        // The previous mode is saved before gameMode is overwritten. The cast keeps only the low
        // byte, so scene 128 is stored as -128.
        prevSceneId = (byte) gameMode;
        gameMode = sceneId;
        sceneFrames = 0;
        // Each boxParams row read here is indexed 0 to 11, so every row used needs at least 12
        // entries. Scenes 9, 66, 95, 101, 120 to 122 and 128 leave the box fields as the previous
        // scene set them.
        switch (gameMode) {
            case 74:
                chainLeftX = GameData.layoutRects[0][0];
                chainRightX = GameData.layoutRects[0][1];
                chainTop = GameData.layoutRects[0][2];
                chainLength = GameData.layoutRects[0][3];
                rectAX = GameData.layoutRects[0][4];
                rectAY = GameData.layoutRects[0][5];
                rectAWidth = GameData.layoutRects[0][6];
                rectAHeight = GameData.layoutRects[0][7];
                rectBX = GameData.layoutRects[0][8];
                rectBY = GameData.layoutRects[0][9];
                rectBWidth = GameData.layoutRects[0][10];
                rectBHeight = GameData.layoutRects[0][11];
                System.gc();
                panelSlideDistance = 285;
                panelOffset = 0;
                barSlideDistance = 43;
                panelSlideStep = 4;
                barSlideOffset = 0;
                startTransition();
                resetMenuState();
                break;

            case 75:
                chainLeftX = GameData.layoutRects[1][0];
                chainRightX = GameData.layoutRects[1][1];
                chainTop = GameData.layoutRects[1][2];
                chainLength = GameData.layoutRects[1][3];
                rectAX = GameData.layoutRects[1][4];
                rectAY = GameData.layoutRects[1][5];
                rectAWidth = GameData.layoutRects[1][6];
                rectAHeight = GameData.layoutRects[1][7];
                rectBX = GameData.layoutRects[1][8];
                rectBY = GameData.layoutRects[1][9];
                rectBWidth = GameData.layoutRects[1][10];
                rectBHeight = GameData.layoutRects[1][11];
                panelSlideDistance = 285;
                panelOffset = 0;
                barSlideDistance = 43;
                panelSlideStep = 4;
                barSlideOffset = 0;
                startTransition();
                resetMenuState();
                break;

            case 77:
            case 78:
                pauseCursor = 0;
                chainLeftX = GameData.layoutRects[10][0];
                chainRightX = GameData.layoutRects[10][1];
                chainTop = GameData.layoutRects[10][2];
                chainLength = GameData.layoutRects[10][3];
                rectAX = GameData.layoutRects[10][4];
                rectAY = GameData.layoutRects[10][5];
                rectAWidth = GameData.layoutRects[10][6];
                rectAHeight = GameData.layoutRects[10][7];
                rectBX = GameData.layoutRects[10][8];
                rectBY = GameData.layoutRects[10][9];
                rectBWidth = GameData.layoutRects[10][10];
                rectBHeight = GameData.layoutRects[10][11];


                // Both branches give the same slide distance: 243 - 200 = 43.
                if (gameMode == 77) {
                    panelSlideDistance = 243 - 200;
                }
                if (gameMode == 78) {
                    panelSlideDistance = 243 - 200;
                }
                stopSound();
                panelOffset = 0;
                barSlideDistance = 43;
                barSlideOffset = 0;
                panelSlideStep = 1;
                startTransition();
                resetMenuState();
                break;

            case 79:
                chainLeftX = GameData.layoutRects[9][0];
                chainRightX = GameData.layoutRects[9][1];
                chainTop = GameData.layoutRects[9][2];
                chainLength = GameData.layoutRects[9][3];
                rectAX = GameData.layoutRects[9][4];
                rectAY = GameData.layoutRects[9][5];
                rectAWidth = GameData.layoutRects[9][6];
                rectAHeight = GameData.layoutRects[9][7];
                rectBX = GameData.layoutRects[9][8];
                rectBY = GameData.layoutRects[9][9];
                rectBWidth = GameData.layoutRects[9][10];
                rectBHeight = GameData.layoutRects[9][11];
                resetMenuState();
                break;

            case 70:
                // Only scene 70 sets rouletteOpponent to -1. The other scenes in this group keep its
                // current value.
                rouletteOpponent = -1;
                // 继续执行下面的公共初始化
            case 80:
            case 84:
            case 85:
            case 69:
                panelSlideDistance = 243 - 43;
                panelOffset = 0;
                panelSlideStep = 4;
                barSlideDistance = 43;
                barSlideOffset = 0;
                startTransition();
                resetMenuState();
                menuCursor = 0;
                break;

            case 81:
            case 96:
            case 93:
            case 92:
            case 90:
                // Only scene 81 also unloads the Actor images. The other scenes in this group only
                // drop pressAnyKeyImage.
                if (gameMode == 81) {
                    Actor.unloadImages();
                    pressAnyKeyImage = null;
                }

                pressAnyKeyImage = null;
                loaderStep = 0;
                panelSlideDistance = 243 - 200;
                panelOffset = 0;
                barSlideDistance = 43;
                barSlideOffset = 0;
                panelSlideStep = 1;
                // A random index is drawn only when loadingStringCount is at least 2. Otherwise
                // loadingIndex keeps the value from an earlier scene.
                if (loadingStringCount - 1 > 0) {
                    loadingIndex = GameData.randomInt(0, loadingStringCount - 1);
                }
                startTransition();
                resetMenuState();
                break;

            case 83:
                chainLeftX = GameData.layoutRects[11][0];
                chainRightX = GameData.layoutRects[11][1];
                chainTop = GameData.layoutRects[11][2];
                chainLength = GameData.layoutRects[11][3];
                rectAX = GameData.layoutRects[11][4];
                rectAY = GameData.layoutRects[11][5];
                rectAWidth = GameData.layoutRects[11][6];
                rectAHeight = GameData.layoutRects[11][7];
                rectBX = GameData.layoutRects[11][8];
                rectBY = GameData.layoutRects[11][9];
                rectBWidth = GameData.layoutRects[11][10];
                rectBHeight = GameData.layoutRects[11][11];
                panelSlideDistance = 285 - 5;
                panelOffset = 0;
                barSlideDistance = 43;
                barSlideOffset = 0;
                panelSlideStep = 5;
                startTransition();
                resetMenuState();
                break;

            case 94:
                chainLeftX = GameData.layoutRects[12][0];
                chainRightX = GameData.layoutRects[12][1];
                chainTop = GameData.layoutRects[12][2];
                chainLength = GameData.layoutRects[12][3];
                rectAX = GameData.layoutRects[12][4];
                rectAY = GameData.layoutRects[12][5];
                rectAWidth = GameData.layoutRects[12][6];
                rectAHeight = GameData.layoutRects[12][7];
                rectBX = GameData.layoutRects[12][8];
                rectBY = GameData.layoutRects[12][9];
                rectBWidth = GameData.layoutRects[12][10];
                rectBHeight = GameData.layoutRects[12][11];
                playSound(0, -1);
                resetMenuState();
                break;

            case 95:
                playSound(0, -1);
                break;

            case 97:
                titleImage = null;
                chainLeftX = GameData.layoutRects[14][0];
                chainRightX = GameData.layoutRects[14][1];
                chainTop = GameData.layoutRects[14][2];
                chainLength = GameData.layoutRects[14][3];
                rectAX = GameData.layoutRects[14][4];
                rectAY = GameData.layoutRects[14][5];
                rectAWidth = GameData.layoutRects[14][6];
                rectAHeight = GameData.layoutRects[14][7];
                rectBX = GameData.layoutRects[14][8];
                rectBY = GameData.layoutRects[14][9];
                rectBWidth = GameData.layoutRects[14][10];
                rectBHeight = GameData.layoutRects[14][11];
                // Entering scene 97 writes the save store before the transition starts.
                ranking.save();

                panelSlideDistance = 285 - 5;
                panelOffset = 0;
                barSlideDistance = 43;
                barSlideOffset = 0;
                panelSlideStep = 5;
                startTransition();
                resetMenuState();
                break;

            // Only rectAX and rectAY are changed here. The remaining rectangle fields and panel values
            // stay as the previous scene left them.
            case 98:
                titleFrameCount = 0;
                cursor.playSequence(0);
                rectAX = 120;
                rectAY = GameData.layoutRects[6][5];
                stopSound();
                break;

            case 18:
            case 88:
                titleImage = null;
                namePlateImage = null;
                chooseUserImage = null;
                chainLeftX = GameData.layoutRects[2][0];
                chainRightX = GameData.layoutRects[2][1];
                chainTop = GameData.layoutRects[2][2];
                chainLength = GameData.layoutRects[2][3];
                rectAX = GameData.layoutRects[2][4];
                rectAY = GameData.layoutRects[2][5];
                rectAWidth = GameData.layoutRects[2][6];
                rectAHeight = GameData.layoutRects[2][7];
                rectBX = GameData.layoutRects[2][8];
                rectBY = GameData.layoutRects[2][9];
                rectBWidth = GameData.layoutRects[2][10];
                rectBHeight = GameData.layoutRects[2][11];
                panelSlideDistance = 285;
                panelOffset = 0;
                barSlideDistance = 43;
                panelSlideStep = 4;
                barSlideOffset = 0;
                startTransition();
                resetMenuState();
                break;

            case 91:
                overwinImage = null;
                chainLeftX = GameData.layoutRects[13][0];
                chainRightX = GameData.layoutRects[13][1];
                chainTop = GameData.layoutRects[13][2];
                chainLength = GameData.layoutRects[13][3];
                rectAX = GameData.layoutRects[13][4];
                rectAY = GameData.layoutRects[13][5];
                rectAWidth = GameData.layoutRects[13][6];
                rectAHeight = GameData.layoutRects[13][7];
                rectBX = GameData.layoutRects[13][8];
                rectBY = GameData.layoutRects[13][9];
                rectBWidth = GameData.layoutRects[13][10];
                rectBHeight = GameData.layoutRects[13][11];
                resetMenuState();
                break;

            case 86:
            case 73:
                chainLeftX = GameData.layoutRects[3][0];
                chainRightX = GameData.layoutRects[3][1];
                chainTop = GameData.layoutRects[3][2];
                chainLength = GameData.layoutRects[3][3];
                rectAX = GameData.layoutRects[3][4];
                rectAY = GameData.layoutRects[3][5];
                rectAWidth = GameData.layoutRects[3][6];
                rectAHeight = GameData.layoutRects[3][7];
                rectBX = GameData.layoutRects[3][8];
                rectBY = GameData.layoutRects[3][9];
                rectBWidth = GameData.layoutRects[3][10];
                rectBHeight = GameData.layoutRects[3][11];
                panelSlideDistance = 260;
                panelOffset = 0;
                barSlideDistance = 43;
                panelSlideStep = 1;
                barSlideOffset = 0;
                // All check marks are cleared, so each visit to scenes 73 and 86 starts with
                // nothing checked.
                for (byte i = 0; i < optionFlags.length; i++) {
                    optionFlags[i] = false;
                }
                startTransition();
                resetMenuState();
                break;

            case 68:
                chainLeftX = GameData.layoutRects[5][0];
                chainRightX = GameData.layoutRects[5][1];
                chainTop = GameData.layoutRects[5][2];
                chainLength = GameData.layoutRects[5][3];
                rectAX = GameData.layoutRects[5][4];
                rectAY = GameData.layoutRects[5][5];
                rectAWidth = GameData.layoutRects[5][6];
                rectAHeight = GameData.layoutRects[5][7];
                rectBX = GameData.layoutRects[5][8];
                rectBY = GameData.layoutRects[5][9];
                rectBWidth = GameData.layoutRects[5][10];
                rectBHeight = GameData.layoutRects[5][11];
                panelSlideDistance = 285 - 5;
                panelOffset = 0;
                panelSlideStep = 4;
                barSlideDistance = 43;
                barSlideOffset = 0;
                startTransition();
                resetMenuState();
                break;

            case 67:
                titleImage = null;
                chainLeftX = GameData.layoutRects[10][0];
                chainRightX = GameData.layoutRects[10][1];
                chainTop = GameData.layoutRects[10][2];
                chainLength = GameData.layoutRects[10][3];
                rectAX = GameData.layoutRects[10][4];
                rectAY = GameData.layoutRects[10][5];
                rectAWidth = GameData.layoutRects[10][6];
                rectAHeight = GameData.layoutRects[10][7];
                rectBX = GameData.layoutRects[10][8];
                rectBY = GameData.layoutRects[10][9];
                rectBWidth = GameData.layoutRects[10][10];
                rectBHeight = GameData.layoutRects[10][11];
                rouletteOpponent = 0;
                heroIndex = 0;
                panelSlideDistance = 267;
                panelOffset = 0;
                barSlideDistance = 43;
                barSlideOffset = 0;
                panelSlideStep = 1;
                startTransition();
                resetMenuState();
                break;

            case 101:
                loaderStep = 0;
                if (loadingStringCount - 1 > 0) {
                    loadingIndex = GameData.randomInt(0, loadingStringCount - 1);
                }
                resetMenuState();
                overwinImage = loadImage("/overwin.img");
                break;

            case 13:
            case 71:
                chainLeftX = GameData.layoutRects[7][0];
                chainRightX = GameData.layoutRects[7][1];
                chainTop = GameData.layoutRects[7][2];
                chainLength = GameData.layoutRects[7][3];
                rectAX = GameData.layoutRects[7][4];
                rectAY = GameData.layoutRects[7][5];
                rectAWidth = GameData.layoutRects[7][6];
                rectAHeight = GameData.layoutRects[7][7];
                rectBX = GameData.layoutRects[7][8];
                rectBY = GameData.layoutRects[7][9];
                rectBWidth = GameData.layoutRects[7][10];
                rectBHeight = GameData.layoutRects[7][11];
                panelSlideDistance = 285;
                panelOffset = 0;
                panelSlideStep = 5;
                barSlideDistance = 43;
                barSlideOffset = 0;
                startTransition();
                resetMenuState();
                break;

            case 11:
                pauseCursor = 0;
                choiceActor1 = Actor.create(14, 6, 0, 0, false);
                cancelSprite = Actor.create(14, 5, 0, 0, false);
                chainLeftX = GameData.layoutRects[10][0];
                chainRightX = GameData.layoutRects[10][1];
                chainTop = GameData.layoutRects[10][2];
                chainLength = GameData.layoutRects[10][3];
                rectAX = GameData.layoutRects[10][4];
                rectAY = GameData.layoutRects[10][5];
                rectAWidth = GameData.layoutRects[10][6];
                rectAHeight = GameData.layoutRects[10][7];
                rectBX = GameData.layoutRects[10][8];
                rectBY = GameData.layoutRects[10][9];
                rectBWidth = GameData.layoutRects[10][10];
                rectBHeight = GameData.layoutRects[10][11];
                rouletteOpponent = 0;
                heroIndex = 0;
                panelSlideDistance = 267;
                panelOffset = 0;
                barSlideDistance = 43;
                barSlideOffset = 0;
                panelSlideStep = 1;
                startTransition();
                resetMenuState();
                break;


            case 6:
            case 22:
            case 89:
                titleImage = null;
                chainLeftX = GameData.layoutRects[8][0];
                chainRightX = GameData.layoutRects[8][1];
                chainTop = GameData.layoutRects[8][2];
                chainLength = GameData.layoutRects[8][3];
                rectAX = GameData.layoutRects[8][4];
                rectAY = GameData.layoutRects[8][5];
                rectAWidth = GameData.layoutRects[8][6];
                rectAHeight = GameData.layoutRects[8][7];
                rectBX = GameData.layoutRects[8][8];
                rectBY = GameData.layoutRects[8][9];
                rectBWidth = GameData.layoutRects[8][10];
                rectBHeight = GameData.layoutRects[8][11];
                panelSlideDistance = 290;
                panelOffset = 0;
                panelSlideStep = 5;
                barSlideDistance = 43;
                barSlideOffset = 0;
                startTransition();
                resetMenuState();
                break;

            case 9:
                loadPhase = 0;
                System.out.println("server_animation_id=" + playerHero);
                System.out.println("cleni_animation_id=" + opponentHero);
                if (loadingStringCount - 1 > 0) {
                    loadingIndex = GameData.randomInt(0, loadingStringCount - 1);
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
                showRetry = false;
                break;

            case 7:
                playSound(0, -1);

                chainLeftX = GameData.layoutRects[6][0];
                chainRightX = GameData.layoutRects[6][1];
                chainTop = GameData.layoutRects[6][2];
                chainLength = GameData.layoutRects[6][3];
                // Scenes 7 and 98 both force rectAX to 120 instead of reading column 4 of row 6.
                rectAX = 120;
                rectAY = GameData.layoutRects[6][5];
                rectAWidth = GameData.layoutRects[6][6];
                rectAHeight = GameData.layoutRects[6][7];
                rectBX = GameData.layoutRects[6][8];
                rectBY = GameData.layoutRects[6][9];
                rectBWidth = GameData.layoutRects[6][10];
                rectBHeight = GameData.layoutRects[6][11];
                cursor.playSequence(1);

                // This slide distance is derived from the fixed rectAX set above, not from the table row:
                // 240 - 120 + 30 + 12 = 162.
                panelSlideDistance = 240 - rectAX;
                panelSlideDistance += 30;
                panelSlideDistance += 12;
                panelOffset = 0;
                panelSlideStep = 1;
                barSlideDistance = 0;
                barSlideOffset = 0;
                startTransition();
                resetMenuState();
                break;

            case 8:
                chainLeftX = GameData.layoutRects[4][0];
                chainRightX = GameData.layoutRects[4][1];
                chainTop = GameData.layoutRects[4][2];
                chainLength = GameData.layoutRects[4][3];
                rectAX = GameData.layoutRects[4][4];
                rectAY = GameData.layoutRects[4][5];
                rectAWidth = GameData.layoutRects[4][6];
                rectAHeight = GameData.layoutRects[4][7];
                rectBX = GameData.layoutRects[4][8];
                rectBY = GameData.layoutRects[4][9];
                rectBWidth = GameData.layoutRects[4][10];
                rectBHeight = GameData.layoutRects[4][11];
                panelSlideDistance = 285 - 10;
                panelOffset = 0;
                panelSlideStep = 8;
                barSlideDistance = 43;
                barSlideOffset = 0;
                startTransition();
                resetMenuState();
                break;

            case 99:
                barSlideDistance = 139;
                fadeOffset = 160;
                startDelay = 10;
                panelSlideDistance = 283 - 3;

                panelOffset = 0;
                barSlideOffset = 0;
                panelSlideStep = 5;
                startTransition();
                resetMenuState();
                break;

            case 128:
                // If the image cannot be read, exitScreenImage keeps whatever it held before.
                try {
                    exitScreenImage = Image.createImage("/logo/last.png");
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
    private static void resetMenuState() {
        panelShakeFrames = 0;
        closingPhase = false;
        contentHeightPending = true;
        scrollLimit = 0;
        // slotVisible, slotTargetVisible, slotDone and slotLocked are indexed with slotYOffset's length, so
        // all five arrays must be at least as long as slotYOffset.
        for (byte i = 0; i < slotYOffset.length; i++) {
            slotYOffset[i] = 0;
            slotVisible[i] = true;
            slotTargetVisible[i] = true;
            slotDone[i] = false;
            slotLocked[i] = false;
        }
        rouletteFrames = 0;
        heroBlinkFrames = 0;
        opponentBlinkFrames = 0;
        heroConfirmed = false;
        pageSection = 0;
        textScrollY = 0;
        confirmExit = false;
        // The countdown restarts from cursorMoveCountdownStart on every scene change.
        cursorMoveCountdown = cursorMoveCountdownStart;
        scrollBarStep = 0;
    }

    /**
     * Debug screen that picks the two animation ids. Each call draws the screen and then handles
     * at most one newly pressed key.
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

        graphics.drawString("server: " + playerHero, originX + 20, originY + 100, 0);
        graphics.drawString("client: " + opponentHero, originX + 20, originY + 100 + 40, 0);

        if (playerRowSelected) {
            graphics.drawString("*", originX, originY + 100, 0);
        } else {
            graphics.drawString("*", originX, originY + 100 + 40, 0);
        }

        // The checks are chained with else-if, so when several keys are newly pressed only the first match
        // in this order is handled.
        if (isKeyPressed(1)) {
            playerRowSelected = true;
        } else if (isKeyPressed(2)) {
            playerRowSelected = false;
        } else if (isKeyPressed(4)) {
            if (playerRowSelected) {
                playerHero--;
                // Both ids are kept within 0 to 5 inclusive. The early return only skips the
                // remaining key checks.
                if (playerHero < 0) {
                    playerHero = 0;
                    return;
                }
            } else {
                opponentHero--;
                if (opponentHero < 0) {
                    opponentHero = 0;
                    return;
                }
            }
        } else if (isKeyPressed(8)) {
            if (playerRowSelected) {
                playerHero++;
                if (playerHero >= 5) {
                    playerHero = 5;
                    return;
                }
            } else {
                opponentHero++;
                if (opponentHero >= 5) {
                    opponentHero = 5;
                    return;
                }
            }
        } else if (isKeyPressed(1048576)) {
            // This key does not change either id. It only passes 4 to setModeFlags.
            setModeFlags(4);
        }
    }

    private void releaseFightImages() {
        // The level is unloaded first, and then the HUD images are dropped. drawHud must not run
        // again until they are reloaded.
        unloadLevel(true);

        gaugeFill = null;
        gaugeTrail = null;
        gaugeAlt = null;
        energyBar = null;
        bottomBar = null;
        // The numberImages array itself is kept and only its two entries are cleared.
        numberImages[0] = null;
        numberImages[1] = null;
        countdownImage = null;
        arrowImage = null;
        menuImage = null;
        background = null;
    }


    /**
     * Draws the menu image in the bottom-right corner with a 1-pixel margin. The image is loaded
     * on first use, so it comes back after releaseFightImages.
     */
    private static void drawMenuBar() {
        int ofsY = 1;
        // The vertical offset is 1 on even sceneFrames and 2 on odd sceneFrames, so the image moves by one pixel
        // as the parity changes.
        if (sceneFrames % 2 != 0) {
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
        kindLayers[14].image = sprites[14];
        serverSprite = Actor.create(14, 6, 0, 0, false);
        clientSprite = Actor.create(14, 6, 0, 0, false);


        // healthTrail[0] is the left edge of the left bar's trailing clip. healthTrail[1] is the width of
        // the right bar's trailing clip.
        healthTrail[0] = 22;
        healthTrail[1] = (short) gaugeWidth;
    }

    /**
     * Draws both health bars, both energy bars, the round number and, when the menu is active, the
     * bottom bars and counters. busy stays true for the whole draw.
     */
    private void drawHud() {
        int fillW;
        busy = true;

        kindLayers[14].drawFrame(0, 0, 120, 53, false, false);
        graphics.setClip(healthTrail[0], 21, gaugeWidth, gaugeTrail.getHeight());
        graphics.drawImage(gaugeTrail, 22, 21, 0);
        // maxHealth must not be zero. Integer division truncates: 60 of 120 on a 90-pixel gauge
        // gives fillW 45 and fillX 22 + 45 = 67, so the left bar empties from its left end.
        fillW = (Actor.stats[0] * gaugeWidth) / Actor.maxHealth;
        int fillX = 22 + (gaugeWidth - fillW);
        graphics.setClip(fillX, 21, fillW, gaugeFill.getHeight());
        // When the fill is narrower than the alternate image, the two images alternate with sceneFrames
        // parity.
        if (fillW < gaugeAlt.getWidth()) {
            if (sceneFrames % 2 == 0) {
                graphics.drawImage(gaugeAlt, fillX, 21, 0);
            } else {
                graphics.drawImage(gaugeFill, 22, 21, 0);
            }
        } else {
            graphics.drawImage(gaugeFill, 22, 21, 0);
        }
        // 条的裁剪边界逐帧向目标值靠拢
        if (healthTrail[0] < fillX) {
            // gaugeDelay is 0 whenever this test is reached, so it always passes and the edge
            // moves by exactly one pixel per call.
            if (++gaugeDelay > 0) {
                healthTrail[0]++;
                gaugeDelay = 0;
            }
        } else {
            // A heal, or an edge already at the target, snaps to the fill, so the trailing part
            // only shows after a loss.
            healthTrail[0] = (short) fillX;
            gaugeDelay = 0;
        }
        // The right bar starts at x = 137 and is drawn mirrored, so it fills from its left edge
        // toward the right.
        final int RIGHT_BAR_X = 22 + 115;
        // The frame is clipped to the trailing width, which lags behind the real fill width.
        graphics.setClip(RIGHT_BAR_X, 21, healthTrail[1], gaugeTrail.getHeight());
        graphics.drawRegion(
                gaugeTrail,
                0,             // x_src
                0,             // y_src
                gaugeTrail.getWidth(),
                gaugeTrail.getHeight(),
                Sprite.TRANS_MIRROR,
                RIGHT_BAR_X,
                21,
                0
        );

        fillW = (Actor.stats[1] * gaugeWidth) / Actor.maxHealth;
        graphics.setClip(RIGHT_BAR_X, 21, fillW, gaugeFill.getHeight());
        if (fillW < gaugeAlt.getWidth()) {
            if (sceneFrames % 2 == 0) {
                graphics.drawRegion(
                        gaugeAlt,
                        0,
                        0,
                        gaugeAlt.getWidth(),
                        gaugeAlt.getHeight(),
                        Sprite.TRANS_MIRROR,
                        RIGHT_BAR_X,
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
                        RIGHT_BAR_X,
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
                    RIGHT_BAR_X,
                    21,
                    0);
        }

        // The mirror of the left bar's logic: the width shrinks by one pixel per call toward fillW
        // and snaps up at once on a gain.
        if (healthTrail[1] > fillW) {
            if (++gaugeDelay2 > 0) {
                healthTrail[1]--;
                gaugeDelay2 = 0;
            }
        } else {
            healthTrail[1] = (short) fillW;
        }


        // maxEnergy must not be zero. The left energy bar is right-aligned at 57 + energyBarWidth,
        // and the right one starts at 133 and is mirrored.
        fillW = (Actor.stats[13] * energyBarWidth) / Actor.maxEnergy;
        graphics.setClip(57 + (energyBarWidth - fillW), 41, fillW, energyBar.getHeight());
        graphics.drawImage(energyBar, 57, 41, 0);
        fillW = (Actor.stats[14] * energyBarWidth) / Actor.maxEnergy;
        graphics.setClip(57 + 76, 41, fillW, energyBar.getHeight());
        graphics.drawRegion(energyBar, 0, 0, energyBar.getWidth(), energyBar.getHeight(), Sprite.TRANS_MIRROR, 57 + 76, 41, 0);

        // The value is divided by 12 before display. For example, 600 shows as 50, and any
        // remainder is dropped.
        drawNumber(countdownImage, Actor.stats[8] / 12, 120, 10, 0, 2, graphics);

        if (Actor.menuActive) {
            kindLayers[14].drawFrame(0, 1, 120, 318, false, false);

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
            kindLayers[14].drawFrame(0, 3, 24, 295, false, false);
            if (Actor.stats[5] > 0) {
                clientSprite.xPos = (217 + cameraX2) << 8;
                clientSprite.yPos = 295 << 8;
                clientSprite.paint(graphics);
            }
            kindLayers[14].drawFrame(0, 3, 217, 295, false, false);
            // Left icons use iconX[0] upward and right icons use iconX[2] upward. stats[15] must
            // stay within 2, and iconX must hold 2 + stats[16] entries.
            for (int i = 0; i < Actor.stats[15]; i++) {
                kindLayers[14].drawFrame(0, 10, iconX[i], 11, false, false);
            }
            for (int i = 0; i < Actor.stats[16]; i++) {
                kindLayers[14].drawFrame(0, 10, iconX[i + 2], 11, false, false);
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
            kindLayers[14].drawFrame(0, comboFrame, numberEndX + 5, 70, false, false);
            // On a frame where the value changes, the frame toggles between 18 and 17. While the
            // value stays the same it stays at 17.
            if (lastComboCount != Actor.stats[22]) {
                if (comboFrame != 18) {
                    comboFrame = 18;
                } else {
                    comboFrame = 17;
                }
            } else {
                comboFrame = 17;
            }
            lastComboCount = Actor.stats[22];
        }

        busy = false;
    }

    static void resetCombo() {
        Actor.stats[22] = 0;
        // comboFrame is set to 18, so the next count above 1 is drawn first with frame 18 and then
        // settles to 17.
        comboFrame = 18;
        if (comboTargetSide == 2) {
            // Adds the triangular number of the last shown count, and only when comboTargetSide is 2.
            // For example, lastComboCount 4 adds (4 + 1) * 4 / 2 = 10 to streakBonus.
            streakBonus += (lastComboCount + 1) * lastComboCount / 2;
        }
        lastComboCount = 0;
        comboTargetSide = 0;
    }

	// Counts consecutive hits on the same side; maxCombo keeps player 1's longest combo on player 2.
	static void trackStreak(Actor actor) {
		// comboTargetSide is 0 before any hit, then 1 or 2 for the side that was hit last.
		if (comboTargetSide == 0) {
			Actor.stats[22]++;
			if (actor == Actor.player1)
				comboTargetSide = 1;
			else
				comboTargetSide = 2;
		} else if ((comboTargetSide == 1 && actor == Actor.player1)
				|| (comboTargetSide == 2 && actor == Actor.player2)) {
				Actor.stats[22]++;
		} else if (actor == Actor.player1) {
			comboTargetSide = 1;
			Actor.stats[22] = 1;
		} else {
			comboTargetSide = 2;
			Actor.stats[22] = 1;
		}
		// maxCombo is the value shown first on the results screen.
		if (actor == Actor.player2 && Actor.stats[22] > maxCombo)
			maxCombo = Actor.stats[22];
	}

	static void resetBonuses() {
		streakBonus = 0;
		timeBonus = 0;
		healthBonus = 0;
	}

	private void drawResults() {
		paintScene(graphics);
		drawHud();
		kindLayers[15].image = sprites[15];
		kindLayers[15].drawFrame(0, 8, 120, 278, false, false);
		drawNumber(numberImages[0], maxCombo, 200, 186, 1, 1, graphics);
		drawNumber(numberImages[0], timeBonus, 200, 206, 1, 1, graphics);
		drawNumber(numberImages[0], healthBonus, 200, 226, 1, 1, graphics);
		drawNumber(numberImages[0], totalScore, 200, 256, 1, 1, graphics);
		drawFooter(graphics, (byte) 0, (byte) -1, 0);
		// The last round has roundIndex 5, so selectedIndices needs at least six entries.
		if (isKeyPressed(65536) || isKeyPressed(1048576) || isKeyPressed(512)) {
			if (roundIndex == 5) {
				// A score is stored only with mode flag 4 set and a positive score.
				if (hasModeFlag(4) && totalScore > 0)
					ranking.saveScore(totalScore, playerHero);
				changeScene(101);
				return;
			}
			roundIndex++;
			releaseFightImages();
			opponentHero = selectedIndices[roundIndex];
			changeScene(9);
		}
	}

	private void updateWaves() {
		tickRound();
		if (gameMode == 10 && resultReady[0] && resultReady[1] && !slowMotionActive) {
			resetCombo();
			changeScene(65);
			idleTimer = 0;
		}
		if (slowMotionActive) {
			// Each slowMotionRows row is {ticks held back, updates allowed in the wave}. With {3,2}, three
			// ticks hold actors still, the fourth lets them update, and this repeats twice before moving
			// on.
			if (waveIndex < slowMotionRows.length) {
				if (groupCounter < slowMotionRows[waveIndex][1]) {
					if (stepCounter < slowMotionRows[waveIndex][0]) {
						stepCounter++;
						tickAllowed = false;
					} else {
						tickAllowed = true;
						stepCounter = 0;
						groupCounter++;
					}
				} else {
					waveIndex++;
					stepCounter = 0;
					groupCounter = 0;
					if (waveIndex >= slowMotionRows.length) {
						slowMotionActive = false;
						tickAllowed = true;
					}
				}
			}
			// Rechecked because waveIndex may have just reached slowMotionRows.length. slowMotionColors
			// needs a row for every wave index.
			if (slowMotionActive) {
				clearPending = true;
				fillRed = slowMotionColors[waveIndex][0];
				fillGreen = slowMotionColors[waveIndex][1];
				fillBlue = slowMotionColors[waveIndex][2];
			}
		}
	}

	private static void checkRoundResult() {
		switch (resultType) {
			case 0:
				if ((Actor.isInWinPose(Actor.player1)) && Actor.player1.animFinished) {
					Actor.resultCheckPending = false;
					// Division happens before multiplication, so the bonus drops in steps of 5 per
					// whole 12 units. A difference of 120 or 125 both give 500 - 50 = 450.
					timeBonus += 500 - (Actor.roundTime - Actor.stats[8]) / 12 * 5 ;
					healthBonus += Actor.stats[0];
					playSound(1, 1);
				}
				break;
			case 1:
				if ((Actor.isInWinPose(Actor.player2)) && Actor.player2.animFinished) {
					Actor.resultCheckPending = false;
					playSound(2, 1);
				}
				break;
			case 2:
				if ((Actor.isInLosePose(Actor.player2)) && Actor.player2.animFinished && (Actor.isInLosePose(Actor.player1))
						&& Actor.player1.animFinished)
					Actor.resultCheckPending = false;
				break;
			case 3:
				if ((Actor.isInWinPose(Actor.player1)) && Actor.player1.animFinished) {
					Actor.resultCheckPending = false;
					}
				break;
			case 4:
				if ((Actor.isInLosePose(Actor.player1)) && Actor.player1.animFinished) {
					Actor.resultCheckPending = false;
				}
				break;
			default:
				break;
		}
	}

	private static void tickRound() {
		if (hasModeFlag(2))
			;
		else if (!inputDisabled && !hasModeFlag(64) && (gameMode == 10)) {
			// Counts down once per tick; at zero the round is decided once, because inputDisabled
			// then blocks this branch.
			if (--roundTimer <= 0) {
				roundTimer = 0;
				// Equal stats[0] and stats[1] is a draw. roundDrawn stops updateEndPhase from counting
				// stats[10]. stats[15] and stats[16] hold round wins per side.
				if (Actor.stats[0] == Actor.stats[1]) {
					roundDrawn = true;
					resultType = 2;
				} else if (Actor.stats[0] >= Actor.stats[1]) {
					resultType = 0;
					Actor.stats[15]++;
				} else if (Actor.stats[0] < Actor.stats[1]) {
					resultType = 1;
					Actor.stats[16]++;
				}
				slowMotionActive = false;
				inputDisabled = true;
			}
		}
	}

	static void startSlowMotion() {
		inputDisabled = true;
		slowMotionActive = true;
		waveIndex = 0;
		stepCounter = 0;
		groupCounter = 0;
		tickAllowed = true;
	}

	static boolean isUpdateTick() {
		// Outside a wave sequence, actor updates are never held back.
		if (slowMotionActive)
			return tickAllowed;
		return true;
	}

	// align: 0 = left, 1 = right, 2 = centered; leaves the end position in numberEndX.
	private static void drawNumber(Image image, int value, int x, int y,
			int gap, int align, Graphics g) {
		int digitWidth = image.getWidth() / 10;
		int cellHeight = image.getHeight();
		String text = Integer.toString(value);
		if (align == 0) {
			for (int pos = 0; pos < text.length(); pos++) {
				int digit = text.charAt(pos) - 48;
				g.setClip(x, y, digitWidth, cellHeight);
				g.drawImage(image, x + -digit * digitWidth, y, 0);
				x += digitWidth + gap;
			}
		} else if (align == 1) {
			// Right alignment walks from the last digit leftwards, so x is the right edge and
			// numberEndX ends one gap left of the first digit.
			for (int pos = text.length() - 1; pos >= 0; pos--) {
				int digitX = x - digitWidth;
				int digit = text.charAt(pos) - 48;
				g.setClip(digitX, y, digitWidth, cellHeight);
				g.drawImage(image, digitX + -digit * digitWidth, y, 0);
				x = digitX - gap;
			}
		} else if (align == 2) {

			// Centering uses the digit widths only; gaps are not included in the half-width.
			x -= (text.length() * digitWidth) / 2;
			for (int pos = 0; pos < text.length(); pos++) {
				int digit = text.charAt(pos) - 48;
				g.setClip(x, y, digitWidth, cellHeight);
				g.drawImage(image, x + -digit * digitWidth, y, 0);
				x += digitWidth + gap;
			}
		}
		numberEndX = x;
		// Restores the full 240x320 clip so later drawing is not limited to the last digit cell.
		g.setClip(0, 0, 240, 320);
	}

	private static void resetCurtain() {
		curtain = 160;
		walkInDone = new boolean[2];
	}

	private static void openCurtain() {
		if (curtain <= 0)
			changeScene(62);
		else
			curtain -= 15 + sceneFrames*2;
	}

	private static void drawCurtain() {
		graphics.setColor(0);
		// Two bars, each curtain pixels tall. At 160 they cover the whole 320-pixel screen.
		graphics.fillRect(0, 0, 240, curtain);
		graphics.fillRect(0, 320 - curtain, 240, curtain);
	}

	private static boolean shouldContinue() {
		// Returns false only when flags 8, 32 and 16 are all clear and player 2 has two round
		// wins.
		if (!hasModeFlag(8) && !hasModeFlag(32)
				&& (Actor.stats[15] >= 2 || Actor.stats[16] >= 2)
				&& !hasModeFlag(16) && Actor.stats[16] >= 2)
			return false;
		return true;
	}

	private void updateEndPhase() {
		// The bars grow 15 px per tick until each is at least 320 tall.
		if (curtain >= 320) {
			if (!roundDrawn)
				Actor.stats[10]++;
			// A side needs two round wins; until then a fresh round is set up.
			if (Actor.stats[15] < 2 && Actor.stats[16] < 2) {
				resetInputState();
				resetLevel();
				setupPlayers();
				initGauges();
				resetCurtain();
				changeScene(61);
				return;
			}
			stopSound();
			if (hasModeFlag(16)) {
				if (Actor.stats[15] >= 2)
					ranking.setWins(ranking.getWins() + 1);
				else if (Actor.stats[16] >= 2)
					ranking.setLosses(ranking.getLosses() + 1);
				ranking.save();
				changeScene(81);
				return;
			}
			if (Actor.stats[15] >= 2) {
				if (roundIndex == 5) {
					changeScene(101);
					System.out.println("通关");
					return;
				}
				roundIndex++;
				releaseFightImages();
				opponentHero = selectedIndices[roundIndex];
				changeScene(9);
			} else {
				changeScene(81);
			}
		} else {
			curtain += 15 ;
		}
	}

	private static void drawBlackBars() {
		graphics.setColor(0);
		graphics.fillRect(0, 0, 240, curtain);
		graphics.fillRect(0, 320 - curtain, 240, curtain);
	}

	static void startPlayer1Entrance() {
		Actor.player1.state = 39;
		switch (Actor.player1.kind) {
			case 0 :
				// Positions are fixed-point with 8 fraction bits. This places player 1 350 px
				// right of cameraX2.
				Actor.player1.xPos  = (cameraX2 + 240 + 110) << 8;
				Actor.player1.flipX = true;
				break;
			case 1 :
				Actor.player1.flipX = false;
				break;
			case 2 :
				Actor.player1.flipX = false;
				break;
			case 3 :
				Actor.player1.flipX = false;
				break;
			case 4 :
				Actor.player1.flipX = false;
				break;
			case 5 :
				Actor.player1.flipX = false;
				Actor.create(11, 4, Actor.player1.xPos, Actor.player1.yPos, Actor.player1.flipX);
				break;
			default :
				break;
		}
		Actor.playEntrance(Actor.player1);
	}

	static void startPlayer2Entrance() {
		Actor.player2.state = 39;
		switch (Actor.player2.kind) {
			case 0 :
				Actor.player2.xPos  = (cameraX2 - 110) << 8;
				Actor.player2.flipX = false;
				break;
			case 1 :
				Actor.player2.flipX = true;
				break;
			case 2 :
				Actor.player2.flipX = true;
				break;
			case 3 :
				Actor.player2.flipX = true;
				break;
			case 4 :
				Actor.player2.flipX = true;
				break;
			case 5 :
				Actor.player2.flipX = true;
				Actor.create(11, 4, Actor.player2.xPos, Actor.player2.yPos, Actor.player2.flipX);
				break;
			default :
				break;
		}
		Actor.playEntrance(Actor.player2);
	}

	private static void setModeFlags(int mask) {
		// Replaces all flags; addModeFlags keeps the existing ones.
		modeFlags = 0;
		addModeFlags(mask);
	}

	private static void addModeFlags(int mask) {
		modeFlags |= mask;
	}

	static boolean hasModeFlag(int mask) {
		if ((modeFlags & mask) != 0)
			return true;
		return false;
	}
	
	static void loadTutorialScript() {
		dialogStride = Integer.parseInt(labels[281]);
		// One row set of dialogStride entries per actor.
		tutorialScripts = GameData.parseRows(282, dialogStride * Actor.heroCount);
	}

	private static void advanceTutorialStep() {
		dialogIndex++;
		tutorialActor.setSequence(17, true);
		// tutorialDone becomes true once dialogIndex reaches dialogStride.
		if (dialogIndex >= dialogStride)
			tutorialDone = true;
	}
	
	private static void drawBars() {
		for (int index = 0; index < 2; index++) {
			int x = levelBars[index];
			drawNumber(numberImages[0], ((short[])null)[index], x, 31, 0, 0, graphics);
			graphics.drawImage(gangImage, numberEndX, 31, 0);
			x = numberEndX + gangImage.getWidth();
			if (((short[])null)[index] >= ((short[])null)[index])
				drawNumber(numberImages[0], ((short[])null)[index], x, 31, 0, 0, graphics);
			else
				drawNumber(numberImages[1], ((short[])null)[index], x, 31, 0, 0, graphics);
		}
		for (int index = 2; index < 4; index++) {
			short bar = levelBars[index];
			if (((short[])null)[index] >= ((short[])null)[index])
				drawNumber(numberImages[0], ((short[])null)[index], bar, 31, 0, 1, graphics);
			else
				drawNumber(numberImages[1], ((short[])null)[index], bar, 31, 0, 1, graphics);
			int gangX = numberEndX - gangImage.getWidth();
			graphics.drawImage(gangImage, gangX, 31, 0);
			drawNumber(numberImages[0], ((short[])null)[index], gangX, 31, 0, 1, graphics);
		}
	}

    /**
     * Each repaint is one game frame. The switch draws the screen for gameMode and also advances
     * that mode's logic, timers and input, so every counter below moves once per paint. An
     * exception inside the switch is printed, and the rest of that frame's mode code is skipped.
     */
    protected final void paint(Graphics graphics) {

        // While hidden, only the pause screen is drawn. No mode logic, shake, key refresh or sceneFrames
        // count runs, and music is stopped on every such frame.
        if (hidden) {

            stopSound();

            graphics.setColor(0);
            // The whole method assumes a fixed 240 x 320 screen, with 120 and 160 as its centre.
            graphics.fillRect(0, 0, 240, 320);

            graphics.setColor(0xFFFFFF);
            // In MIDP Graphics, anchor 17 is HCENTER|TOP and 40 is RIGHT|BOTTOM. The second string
            // is therefore drawn against the bottom-right corner.
            graphics.drawString("游戏暂停", 120, 160, Graphics.TOP | Graphics.HCENTER);

            graphics.drawString("返回", 240, 320, Graphics.BOTTOM | Graphics.RIGHT);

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

            // cursorMoveCountdown counts down one per frame toward 0. Menus reload it from cursorMoveCountdownStart only when
            // the cursor actually moves.
            if (cursorMoveCountdown > 0) {
                cursorMoveCountdown--;
            }

            // The drawing helpers use graphics, so it must be assigned before any of them
            // run this frame.
            GameCanvas.graphics = graphics;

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
                            releaseActor(choiceActor1.slot);
                        }
                        if (cancelSprite.slot != -1) {
                            System.out.println("actor_MenuChoose_ARC");
                            releaseActor(cancelSprite.slot);
                        }
                    }

                    // Music 3 is restarted here unless the new mode is 88, 89 or 81.
                    if (gameMode != 88 && gameMode != 89 && gameMode != 81) {
                        playSound(3, -1);
                    }
                    // Inside this block lastDrawnState is 78, 77 or 11, so the first test cannot
                    // hold. Only entering mode 89 stops the music here.
                    if (lastDrawnState == 88 || gameMode == 89) {
                        stopSound();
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

                GameCanvas.graphics.setColor(0xFFFFFF);
                GameCanvas.graphics.fillRect(0, 0, 240, 320);

                renderState(GameCanvas.graphics);

                updateSoundChoice();

                break;
            case 1: {

                GameCanvas.graphics.setColor(0xFFFFFF);
                GameCanvas.graphics.fillRect(0, 0, 240, 320);

                GameCanvas.graphics.setColor(0);
                GameCanvas.graphics.drawString("任意键开始", 120, 160, Graphics.TOP | Graphics.HCENTER);

                if (isAnyKeyPressed()) {
                    changeScene(7);
                }

                break;

            }

            case 5: {
                if (isKeyPressed(0x100000)) {
                    stopSound();
                    exitApp();
                }
                break;
            }

            case 6: {

                fillBackground(GameCanvas.graphics);

                drawTiledStrip(GameCanvas.graphics, chainLeftX, chainTop - panelSlideDistance
                        + panelOffset, chainLength);
                drawTiledStrip(GameCanvas.graphics, chainRightX, chainTop - panelSlideDistance
                        + panelOffset, chainLength);
                drawFramedBox(GameCanvas.graphics, 5, rectAY - panelSlideDistance + panelOffset, 230,
                        rectAHeight, 0);

                // The clip keeps the rule text inside the panel. It is restored to the full screen
                // before the scroll bar, header and footer are drawn.
                GameCanvas.graphics.setClip(rectBX - 10, rectBY - panelSlideDistance
                        + panelOffset, rectBWidth + 20, rectBHeight);

                // contentHeightPending acts as a one-frame flag. On the first frame after it is set, scrollLimit
                // is set to 400 instead of drawing the text, and the text appears from the
                // following frame.
                if (!contentHeightPending) {
                    GameCanvas.graphics.setColor(0xFFFFFF);
                    for (int ruleIdx = 0; ruleIdx < creditLines.length; ruleIdx++) {

                        // Rule lines are 25 px apart. They are shifted up by the scroll offset
                        // textScrollY and by the panel slide, panelSlideDistance - panelOffset.
                        GameCanvas.graphics.drawString(creditLines[ruleIdx], 120, 100 + ruleIdx
                                * 25 - textScrollY - panelSlideDistance + panelOffset, Graphics.TOP | Graphics.HCENTER);
                    }
                } else {
                    scrollLimit = 400;
                    contentHeightPending = false;
                }
                GameCanvas.graphics.setClip(0, 0, 240, 320);
                int ruleSpan = 0;

                // A scroll bar appears only when the content is taller than the view. ruleSpan is
                // the number of 15 px scroll steps plus one. For example, scrollLimit 400, rectBY
                // 100 and rectBHeight 150 give 150 / 15 + 1 = 11.
                if (scrollLimit - rectBY - rectBHeight > 0) {
                    ruleSpan = (scrollLimit - rectBY - rectBHeight) / 15 + 1;

                    drawScrollBar(GameCanvas.graphics, rectBX + rectBWidth - 8 + 20,
                            rectBY - panelSlideDistance + panelOffset, rectBHeight + 2,
                            scrollBarStep, ruleSpan + 1);
                }

                drawHeader(GameCanvas.graphics, (byte) 2, -barSlideDistance + barSlideOffset);
                drawFooter(GameCanvas.graphics, (byte) -1, (byte) 2, barSlideDistance - barSlideOffset);

                updateTransition(pendingMode);

                // Keys are handled only on frames where isIdle() is true. Drawing and transitions
                // still run on the other frames.
                if (isIdle()) {

                    if (isKeyPressed(0x20000)) {
                        requestMode(7);

                    } else if (isKeyPressed(1) || isKeyPressed(64)) {
                        // Up scrolls back one 15 px step and moves the bar position with it. Both
                        // are clamped at 0.
                        textScrollY = textScrollY - 15;
                        --scrollBarStep;

                        if (textScrollY < 0) {
                            textScrollY = 0;
                        }

                        if (scrollBarStep < 0) {
                            scrollBarStep = 0;
                        }

                    } else if (isKeyPressed(2) || isKeyPressed(4096)) {

                        textScrollY = textScrollY + 15;
                        ++scrollBarStep;

                        // The largest scroll offset is scrollLimit - rectBY - rectBHeight. When the
                        // content fits, the offset is held at 0.
                        if (scrollLimit - rectBY - rectBHeight > 0) {
                            if (textScrollY > scrollLimit - rectBY - rectBHeight) {
                                textScrollY = scrollLimit - rectBY - rectBHeight;
                            }
                        } else {
                            textScrollY = 0;
                        }

                        // The bar position is capped at the ruleSpan computed earlier in this
                        // frame.
                        if (scrollBarStep > ruleSpan) {
                            scrollBarStep = (byte) ruleSpan;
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
                if (namePlateImage == null) {
                    namePlateImage = loadImage("/chooseplaynamebak.img");
                }

                drawTitleScreen(GameCanvas.graphics, 100);

                drawFooter(GameCanvas.graphics, (byte) 0, (byte) 2, 0);

                drawScrollList(GameCanvas.graphics, rectAX, rectAY, mainMenuIndex);

                // While the prompt is open, every path through it returns from paint. The frame
                // therefore skips the sceneFrames increment, the key-release step after the try block and
                // the final setColor. A held 0x10000 or 0x20000 is not released on these frames.
                if (confirmExit) {
                    drawFramedBox(GameCanvas.graphics, 10, GameData.layoutRects[9][5], 220,
                            GameData.layoutRects[9][7], 0);

                    graphics.setColor(0xFFFFFF);
                    graphics.drawString("是否退出游戏?", 120, 145, Graphics.TOP | Graphics.HCENTER);
                    drawFooter(GameCanvas.graphics, (byte) 0, (byte) 2, 0);
                    // 0x20000 closes the prompt. The menu is drawn again next frame, and input is
                    // not read this frame.
                    if (isKeyPressed(0x20000)) {
                        confirmExit = false;
                        return;
                    }
                    // Any of 0x100000, 512 or 0x10000 confirms. With none of them newly pressed, the prompt
                    // stays open.
                    if (!isKeyPressed(0x100000) && !isKeyPressed(512)
                            && !isKeyPressed(0x10000)) {
                        return;
                    }

                    stopSound();
                    changeScene(128);

                    return;
                }

                updateTransition(pendingMode);

                if (isIdle()) {
                    if (isKeyPressed(1) || isKeyPressed(64)) {
                        // This menu wraps around at both ends. The other menus in this method
                        // clamp instead.
                        mainMenuIndex--;
                        if (mainMenuIndex < 0) {
                            mainMenuIndex = GameData.menuActions.length - 1;
                        }
                    } else if (isKeyPressed(2) || isKeyPressed(4096)) {
                        mainMenuIndex++;
                        if (mainMenuIndex > GameData.menuActions.length - 1) {
                            mainMenuIndex = 0;
                        }
                    } else if (isKeyPressed(0x100000) || isKeyPressed(0x10000)
                            || isKeyPressed(512)) {

                        // The values 800 and 1000 are actions. Any other menuActions value is treated
                        // as a mode number and passed to requestMode.
                        if (GameData.menuActions[mainMenuIndex] != 800
                                && GameData.menuActions[mainMenuIndex] != 1000) {
                            requestMode(GameData.menuActions[mainMenuIndex]);
                        } else if (GameData.menuActions[mainMenuIndex] == 1000) {
                            // The LoadTask thread is started before exitApp(). The 1 ms sleep
                            // gives it a chance to run before the application exits.
                            LoadTask moreGamesTask = new LoadTask(this);
                            moreGamesTask.start();
                            Thread.sleep(1L);
                            exitApp();
                        } else if (GameData.menuActions[mainMenuIndex] == 800) {
                            confirmExit = true;
                        }

                    } else if (isKeyPressed(0x20000)) {
                        // Cancel on this menu opens the exit prompt rather than leaving directly.
                        confirmExit = true;
                    }
                }

                break;
            }

            case 9: {

                loaderStep++;

                // The gauge advances 5 per frame until it reaches 32, then 2 per frame, for
                // example 0, 5 … 30, 35, 37, 39.
                if (loadingGauge >= 32) {

                    loadingGauge = loadingGauge + 2;

                } else {

                    loadingGauge = loadingGauge + 5;

                }

                // While loadPhase is 0, images are released and music is stopped on every frame,
                // before loadStep runs.
                if (loadPhase == 0) {
                    releaseImages();
                    stopSound();
                }
                loadStep();

                fillBackground(GameCanvas.graphics);
                drawLoadingBar(GameCanvas.graphics, 260, loadingGauge, true, false);

                // The stage title is skipped only when rouletteOpponent is -1 and heroIndex is between 0
                // and 5. It is drawn in every other case.
                if ((heroIndex != 0 || rouletteOpponent != -1)
                        && (heroIndex != 1 || rouletteOpponent != -1)
                        && (heroIndex != 2 || rouletteOpponent != -1)
                        && (heroIndex != 3 || rouletteOpponent != -1)
                        && (heroIndex != 4 || rouletteOpponent != -1)
                        && (heroIndex != 5 || rouletteOpponent != -1)) {
                    graphics.setColor(0xFFCC00);
                    // Only roundIndex 0 to 5 has a numeral. Any other value shows just the two
                    // surrounding characters.
                    if (roundIndex == 0) {
                        graphics.drawString("一", 108, 75, 0);
                    }
                    if (roundIndex == 1) {
                        graphics.drawString("二", 108, 75, 0);
                    }
                    if (roundIndex == 2) {
                        graphics.drawString("三", 108, 75, 0);
                    }
                    if (roundIndex == 3) {
                        graphics.drawString("四", 108, 75, 0);
                    }
                    if (roundIndex == 4) {
                        graphics.drawString("五", 108, 75, 0);
                    }
                    if (roundIndex == 5) {
                        graphics.drawString("六", 108, 75, 0);
                    }

                    graphics.drawString("第", 76, 75, 0);

                    graphics.drawString("关", 140, 75, 0);
                }
                // loaderStep is incremented at the top of this case. It is 0 here only if it
                // entered this frame at -1, so the tip is picked once per loading screen.
                if (loaderStep == 0) {
                    new Random();
                    tipIndex = GameData.randomInt(1, 8);
                }
                drawWrappedText(graphics, tipLines[tipIndex], 233, 115,
                        150, 20, 17);
                break;
            }

            case 10: {
                updateWaves();
                // Game logic advances only when canAdvance() holds. The scene, HUD and menu bar
                // are drawn on every frame.
                if (canAdvance()) {
                    if (isUpdateTick()) {
                        updateActors();
                    }
                    Actor.syncStats();
                }
                paintScene(graphics);

                checkPauseKey();
                drawHud();
                drawMenuBar();

                break;
            }

            case 11: {

                fillBackground(GameCanvas.graphics);

                // This table maps each row to its target. Row 0 returns to lastScreen, 88 and 89
                // are modes, and 800 opens the confirm prompt.
                int[] pauseRowTargets = { lastScreen, 88, 89, 800 };
                drawTiledStrip(GameCanvas.graphics, chainLeftX, chainTop - panelSlideDistance
                        + panelOffset, chainLength);
                drawTiledStrip(GameCanvas.graphics, chainRightX, chainTop - panelSlideDistance
                        + panelOffset, chainLength);
                // These are the icon ids for the four rows, in the same order as pauseRowTargets.
                byte[] pauseRowIcons = { 6, 0, 2, 5 };

                for (byte i = 0; i < pauseRowIcons.length; i++) {
                    // Rows are rectAHeight + 15 px apart and slide with the panel offset.
                    drawPanel(GameCanvas.graphics, rectAX, rectAY + i * (rectAHeight + 15)
                            - panelSlideDistance + panelOffset, rectAWidth, rectAHeight,
                            pauseCursor == i);
                    drawStripItem(pauseRowIcons[i], rectAX + (rectAWidth >> 1),
                            rectAY + (rectAHeight >> 1) - 9 + i
                                    * (rectAHeight + 15) - panelSlideDistance + panelOffset,
                            17,
                            pauseCursor == i);
                }

                drawHeader(GameCanvas.graphics, (byte) 6, -barSlideDistance + barSlideOffset);

                drawFooter(GameCanvas.graphics, (byte) 0, (byte) 2, barSlideDistance - barSlideOffset);

                if (confirmExit) {
                    drawFramedBox(GameCanvas.graphics, 10, GameData.layoutRects[9][5], 220,
                            GameData.layoutRects[9][7], 0);

                    graphics.setColor(0xFFFFFF);
                    graphics.drawString("是否返回主菜单?", 120, 145, Graphics.TOP | Graphics.HCENTER);
                    if (isKeyPressed(0x20000)) {
                        confirmExit = false;
                        return;
                    }
                    if (!isKeyPressed(0x100000) && !isKeyPressed(512)
                            && !isKeyPressed(0x10000)) {
                        return;
                    }

                    stopSound();
                    confirmExit = false;
                    // The score is written to the ranking only when hasModeFlag(4) holds and the score
                    // is above 0. Mode 66 uses the same rule.
                    if (hasModeFlag(4) && totalScore > 0) {
                        ranking.saveScore(totalScore, playerHero);
                    }
                    requestMode(81);

                    return;
                }

                updateTransition(pendingMode);

                if (isIdle()) {
                    if (isKeyPressed(0x20000)) {

                        // Music 3 is restarted on the way back only when one of these mode flags is
                        // set.
                        if (hasModeFlag(4) || hasModeFlag(1) || hasModeFlag(32)
                                || hasModeFlag(8)) {
                            playSound(3, -1);
                        }

                        if (choiceActor1.slot != -1) {
                            releaseActor(choiceActor1.slot);
                        }

                        if (cancelSprite.slot != -1) {
                            releaseActor(cancelSprite.slot);
                        }

                        changeScene(lastScreen);

                    } else if (isKeyPressed(1) || isKeyPressed(64)) {
                        // The cursor clamps at both ends. cursorMoveCountdown is reloaded only when the
                        // cursor actually moved.
                        pauseCursor--;
                        if (pauseCursor < 0) {
                            pauseCursor = 0;
                        } else {
                            cursorMoveCountdown = cursorMoveCountdownStart;
                        }
                    } else if (isKeyPressed(2) || isKeyPressed(4096)) {

                        pauseCursor++;
                        if (pauseCursor > pauseRowTargets.length - 1) {
                            pauseCursor = pauseRowTargets.length - 1;
                        } else {
                            cursorMoveCountdown = cursorMoveCountdownStart;
                        }
                    } else if (isKeyPressed(0x100000) || isKeyPressed(0x10000)
                            || isKeyPressed(512)) {

                        if (pauseRowTargets[pauseCursor] == 800) {
                            confirmExit = true;
                        } else {

                            if (pauseRowTargets[pauseCursor] == lastScreen
                                    && (hasModeFlag(4) || hasModeFlag(1) || hasModeFlag(32)
                                            || hasModeFlag(8))) {
                                playSound(3, -1);
                            }

                            if (choiceActor1.slot != -1) {
                                releaseActor(choiceActor1.slot);
                            }

                            if (cancelSprite.slot != -1) {
                                releaseActor(cancelSprite.slot);
                            }

                            changeScene(pauseRowTargets[pauseCursor]);
                        }

                    }

                }
                break;
            }

            case 13: {

                fillBackground(GameCanvas.graphics);

                drawTiledStrip(GameCanvas.graphics, chainLeftX, chainTop - panelSlideDistance
                        + panelOffset, chainLength);
                drawTiledStrip(GameCanvas.graphics, chainRightX, chainTop - panelSlideDistance
                        + panelOffset, chainLength);
                // These are the target modes for the three panels, indexed by menuCursor.
                int[] panelModes = { 9, 74, 75 };

                drawPanel(GameCanvas.graphics, rectAX, rectAY - panelSlideDistance
                        + panelOffset, rectAWidth, rectAHeight, menuCursor == 0);

                drawPanel(GameCanvas.graphics, rectBX, rectBY - panelSlideDistance + panelOffset,
                        rectBWidth, rectBHeight, menuCursor == 1);

                drawPanel(GameCanvas.graphics, rectBX, rectBY + rectBHeight + 14
                        - panelSlideDistance + panelOffset, rectBWidth, rectBHeight + 8,
                        menuCursor == 2);

                drawStripItem((byte) 19, rectAX + (rectAWidth >> 1), rectAY + 13
                        - panelSlideDistance + panelOffset, 17, menuCursor == 0);

                drawRegion(null, 0, 0, 131, 82, 0, rectBX + 16 - 15,
                        rectBY + 12 - 19 - panelSlideDistance + panelOffset,
                        0);

                drawRegion(null, 0, 82, 131, 102, 0, rectBX + 17 - 15,
                        rectBY - 21 + rectBHeight + 14 + 5 - panelSlideDistance + panelOffset,
                        0);

                drawHeader(GameCanvas.graphics, (byte) 2, -barSlideDistance + barSlideOffset);

                drawFooter(GameCanvas.graphics, (byte) 0, (byte) 2, barSlideDistance - barSlideOffset);

                updateTransition(pendingMode);

                if (isIdle()) {
                    if (isKeyPressed(1) || isKeyPressed(64)) {
                        menuCursor--;
                        if (menuCursor < 0) {
                            menuCursor = 0;
                        } else {
                            cursorMoveCountdown = cursorMoveCountdownStart;
                        }
                    } else if (isKeyPressed(2) || isKeyPressed(4096)) {

                        menuCursor++;
                        if (menuCursor > panelModes.length - 1) {
                            menuCursor = (byte) (panelModes.length - 1);
                        } else {
                            cursorMoveCountdown = cursorMoveCountdownStart;
                        }
                    } else if (isKeyPressed(0x10000)
                            || isKeyPressed(0x100000) || isKeyPressed(512)) {

                        requestMode(panelModes[menuCursor]);

                    } else if (isKeyPressed(0x20000)) {
                        // Cancel goes to mode 69.
                        requestMode(69);
                    }

                }
                break;
            }

            case 18:

            case 88: {

                fillBackground(GameCanvas.graphics);

                // volume setting: this screen's layout row puts strip item 4 at y rectAHeight and item 8
                // at (rectBWidth, rectBHeight)
                drawVolumePips(rectAX - panelSlideDistance + panelOffset, rectAY, volumeLevel);

                drawStripItem((byte) 4, 120 - panelSlideDistance + panelOffset, rectAHeight, 17,
                        true);
                drawStripItem((byte) 7, rectBX - panelSlideDistance + panelOffset, rectBY,
                        17, true);
                drawStripItem((byte) 8, rectBWidth - panelSlideDistance + panelOffset, rectBHeight,
                        17, true);
                drawHeader(GameCanvas.graphics, (byte) 4, -barSlideDistance + barSlideOffset);

                drawFooter(GameCanvas.graphics, (byte) (-1), (byte) 2, barSlideDistance - barSlideOffset);
                updateTransition(pendingMode);

                if (isIdle()) {
                    if (isKeyPressed(0x20000)) {

                        // Mode 88 returns to the pause menu (11). Mode 18 returns to the main menu
                        // (7).
                        if (gameMode == 88) {
                            changeScene(11);
                            resetInputState();
                        } else {
                            requestMode(7);
                        }

                    } else if (isKeyPressed(4) || isKeyPressed(256)) {
                        volumeLevel--;
                        if (volumeLevel < 0) {
                            volumeLevel = 0;
                        }
                        // In mode 88 the level changes on screen, but setVolume is not called.
                        if (gameMode != 88) {
                            setVolume(volumeLevel);
                        }
                    } else if (isKeyPressed(8) || isKeyPressed(1024)) {
                        volumeLevel++;
                        if (volumeLevel > 5) {
                            volumeLevel = 5;
                        }
                        if (gameMode != 88) {
                            setVolume(volumeLevel);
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

                fillBackground(GameCanvas.graphics);

                drawTiledStrip(GameCanvas.graphics, chainLeftX, chainTop - panelSlideDistance
                        + panelOffset, chainLength);
                drawTiledStrip(GameCanvas.graphics, chainRightX, chainTop - panelSlideDistance
                        + panelOffset, chainLength);
                drawFramedBox(GameCanvas.graphics, 5, rectAY - panelSlideDistance + panelOffset, 230,
                        rectAHeight, 0);

                // help page title
                if (pageSection == 0) {
                    GameCanvas.graphics.setColor(0xFF0000);
                    GameCanvas.graphics.drawString(helpTexts[0], 70, rectAY + 5
                            - panelSlideDistance + panelOffset, Graphics.TOP | Graphics.LEFT);
                }
                if (pageSection == 1) {
                    GameCanvas.graphics.setColor(0xFF0000);
                    GameCanvas.graphics.drawString(helpTexts[12], 70, rectAY + 5
                            - panelSlideDistance + panelOffset, Graphics.TOP | Graphics.LEFT);
                }
                if (pageSection == 2) {
                    GameCanvas.graphics.setColor(0xFF0000);
                    GameCanvas.graphics.drawString(helpTexts[22], 70, rectAY + 5
                            - panelSlideDistance + panelOffset, Graphics.TOP | Graphics.LEFT);
                }
                if (pageSection == 3) {
                    GameCanvas.graphics.setColor(0xFF0000);
                    GameCanvas.graphics.drawString(helpTexts[33], 70, rectAY + 5
                            - panelSlideDistance + panelOffset, Graphics.TOP | Graphics.LEFT);
                }

                GameCanvas.graphics.setClip(rectBX - 10, rectBY - panelSlideDistance
                        + panelOffset + 5, rectBWidth + 10, rectBHeight - 8);

                // On the frame after a page change, the page's content height is set (360, 400,
                // 420 or 580) instead of drawing. The text returns on the next frame.
                if (contentHeightPending) {
                    if (pageSection == 0) {
                        scrollLimit = 360;
                    }
                    if (pageSection == 1) {
                        scrollLimit = 400;
                    }
                    if (pageSection == 2) {
                        scrollLimit = 420;
                    }
                    if (pageSection == 3) {
                        scrollLimit = 580;
                    }
                    contentHeightPending = false;
                } else {
                    if (pageSection == 0) {
                        GameCanvas.graphics.setColor(0xFFFFFF);
                        for (int line = 1; line < 11; line++) {
                            // Page 0 starts at y = 103 + 24 * 0 = 103. Line 10 sits at 319 before
                            // scrolling.
                            GameCanvas.graphics.drawString(helpTexts[line], 20, 103 + 24
                                    * (line - 1) - textScrollY - panelSlideDistance + panelOffset, Graphics.TOP | Graphics.LEFT);
                        }
                    }
                    if (pageSection == 1) {
                        GameCanvas.graphics.setColor(0xFFFFFF);
                        for (int line = 13; line < 22; line++) {
                            // Page 1 starts at y = 156 + 26 * (13 - 15) = 104, so it lines up with
                            // page 0.
                            GameCanvas.graphics.drawString(helpTexts[line], 20, 156 + 26
                                    * (line - 15) - textScrollY - panelSlideDistance + panelOffset, Graphics.TOP | Graphics.LEFT);
                        }
                    }
                    if (pageSection == 2) {
                        GameCanvas.graphics.setColor(0xFFFFFF);
                        for (int line = 23; line < 33; line++) {
                            // Page 2 starts at y = 30 + 26 * (23 - 20) = 108.
                            GameCanvas.graphics.drawString(helpTexts[line], 20, 30 + 26
                                    * (line - 20) - textScrollY - panelSlideDistance + panelOffset, Graphics.TOP | Graphics.LEFT);
                        }
                    }
                    if (pageSection == 3) {
                        GameCanvas.graphics.setColor(0xFFFFFF);
                        for (int line = 34; line < helpTexts.length; line++) {
                            // Page 3 starts at y = 26 * (34 - 30) = 104.
                            GameCanvas.graphics.drawString(helpTexts[line], 20, 26
                                    * (line - 30) - textScrollY - panelSlideDistance + panelOffset, Graphics.TOP | Graphics.LEFT);
                        }
                    }
                }
                GameCanvas.graphics.setClip(0, 0, 240, 320);
                int helpScrollSteps = 0;

                if (scrollLimit - rectBY - rectBHeight > 0) {
                    helpScrollSteps = (scrollLimit - rectBY - rectBHeight) / 15 + 1;

                    drawScrollBar(GameCanvas.graphics, rectBX + rectBWidth - 8 + 20,
                            rectBY - panelSlideDistance + panelOffset, rectBHeight + 2,
                            scrollBarStep, helpScrollSteps + 1);
                }

                // The indicator is rectBWidth - 30 wide and centred in the panel. For rectBWidth 200,
                // x = rectBX + 100 - 85 = rectBX + 15.
                drawPageIndicator(GameCanvas.graphics, rectBX + (rectBWidth >> 1)
                        - (rectBWidth - 30 >> 1), rectBY + rectBHeight + 12
                        - panelSlideDistance + panelOffset, rectBWidth - 30, pageSection, 4, false);

                drawHeader(GameCanvas.graphics, (byte) 3, -barSlideDistance + barSlideOffset);
                drawFooter(GameCanvas.graphics, (byte) -1, (byte) 2, barSlideDistance - barSlideOffset);

                updateTransition(pendingMode);

                if (isIdle()) {
                    if (isKeyPressed(0x20000)) {
                        if (gameMode == 89) {
                            changeScene(11);
                            resetInputState();
                        } else {
                            requestMode(7);
                        }

                    } else if (isKeyPressed(1) || isKeyPressed(64)) {
                        textScrollY = textScrollY - 15;
                        --scrollBarStep;

                        if (textScrollY < 0) {
                            textScrollY = 0;
                        }

                        if (scrollBarStep < 0) {
                            scrollBarStep = 0;
                        }

                    } else if (isKeyPressed(2) || isKeyPressed(4096)) {

                        textScrollY = textScrollY + 15;
                        ++scrollBarStep;

                        if (scrollLimit - rectBY - rectBHeight > 0) {
                            if (textScrollY > scrollLimit - rectBY - rectBHeight) {
                                textScrollY = scrollLimit - rectBY - rectBHeight;
                            }
                        } else {
                            textScrollY = 0;
                        }

                        if (scrollBarStep > helpScrollSteps) {
                            scrollBarStep = (byte) helpScrollSteps;
                        }
                    } else if (isKeyPressed(4) || isKeyPressed(256)) {
                        // A real page change resets the scroll offset and bar position and flashes
                        // the arrow for 2 frames. It also sets contentHeightPending so the next frame loads the
                        // new page's scrollLimit. Hitting the end stop changes nothing.
                        pageSection--;
                        if (pageSection < 0) {
                            pageSection = 0;

                        } else {
                            contentHeightPending = true;
                            textScrollY = 0;
                            scrollBarStep = 0;
                            leftArrowFlash = 2;
                        }

                    } else if (isKeyPressed(8) || isKeyPressed(1024)) {
                        pageSection++;
                        if (pageSection > 3) {
                            pageSection = 3;
                        } else {
                            contentHeightPending = true;
                            textScrollY = 0;
                            scrollBarStep = 0;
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
                GameCanvas.graphics.setColor(0xFFFFFF);
                GameCanvas.graphics.fillRect(0, 0, 240, 320);
                GameCanvas.graphics.setColor(0);
                GameCanvas.graphics.drawString("移动LOGO", 120, 160, Graphics.TOP | Graphics.HCENTER);
                // sceneFrames counts painted frames and is not reset here, so the logo stays until more
                // than 40 frames have been painted in total.
                if (sceneFrames > 40) {
                    changeScene(0);
                }
                break;
            }

            case 61: {
                // The gauge value is cleared so the next loading screen starts from zero.
                loadingGauge = 0;
                updateWaves();
                // playSound(3, -1) is called on every frame this mode is shown.
                playSound(3, -1);

                paintScene(graphics);

                drawHud();

                if (canAdvance()) {
                    openCurtain();
                }
                drawCurtain();
                Actor.syncStats();
                break;
            }

            case 62: {

                updateWaves();
                paintScene(graphics);

                if (canAdvance()) {
                    updateActors();
                }

                drawHud();
                drawMenuBar();

                // Once both sides are ready, the game goes to mode 63 when stats[10] is 0 and
                // roundDrawn is clear, with the kind-15 actor that runs its intro panels. Otherwise it
                // goes to mode 64, and roundDrawn is consumed on the way.
                if (walkInDone[0] && walkInDone[1]) {
                    if (Actor.stats[10] == 0 && !roundDrawn) {
                        Actor.create(15, 0, 0, 0, false);
                        changeScene(63);
                    } else {
                        if (roundDrawn) {
                            roundDrawn = false;
                        }
                        changeScene(64);
                    }
                }

                Actor.syncStats();

                break;

            }

            case 63: {

                paintScene(graphics);

                updateActors();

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
                    updateActors();
                }
                drawHud();
                tickRound();
                drawMenuBar();

                if (hasModeFlag(8)) {
                    drawBars();
                }

                Actor.syncStats();

                // The word image is created on first use. An IOException here goes to the outer
                // handler, which ends this frame.
                if (wordImage == null) {
                    wordImage = Image.createImage("/word.img");
                }

                // The banner rises 12 px per frame. It reaches 156 on the 13th frame, and while
                // bannerHoldFrames is below 10 it is pinned back to 150. This holds it at y = 300 -
                // 150 for 10 frames. After that it rises again, and the mode ends once bannerRise
                // reaches 240, which happens at 246.
                bannerRise += 12;

                if (bannerRise >= 150 && bannerHoldFrames < 10) {
                    bannerHoldFrames++;
                    bannerRise = 150;
                }

                // Two slices of the image, 40 and 38 px wide, are drawn side by side at x 75 and
                // 115. Both share the banner height 300 - bannerRise.
                graphics.drawRegion(wordImage, 0, 0, 40, 43, 0, 75,
                        300 - bannerRise, 0);
                graphics.drawRegion(wordImage, 40, 0, 38, 43, 0,
                        115, 300 - bannerRise, 0);

                // Both counters are reset here, so the banner replays from the bottom the next
                // time mode 64 is entered.
                if (bannerRise >= 240) {
                    changeScene(10);
                    bannerRise = 0;
                    bannerHoldFrames = 0;
                }

                break;
            }

            case 65: {

                updateWaves();

                if (canAdvance()) {
                    updateActors();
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

                        GameCanvas.graphics.drawImage(winImage, 120, 160, Graphics.TOP | Graphics.HCENTER);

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

                        GameCanvas.graphics.drawImage(loseImage, 120, 160, Graphics.TOP | Graphics.HCENTER);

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

                        GameCanvas.graphics.drawImage(pingImage, 120, 160, Graphics.TOP | Graphics.HCENTER);

                    }

                    if (Actor.resultCheckPending) {
                        checkRoundResult();
                    }

                    if (idleTimer / 60 > 0) {

                        cameraX = 0;

                        // With stats[15] at 2 or more, the three bonuses are added to totalScore
                        // and the results screen (76) follows. Otherwise the game goes to the
                        // defeat screen (66).
                        if (Actor.stats[15] >= 2) {

                            totalScore += streakBonus + timeBonus
                                    + healthBonus;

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
                    updateActors();
                }

                paintScene(graphics);
                drawHud();

                // When another round remains it starts at once. Otherwise the retry prompt is
                // shown.
                if (canAdvance()) {
                    if (shouldContinue()) {
                        updateEndPhase();
                    } else {
                        showRetry = true;
                    }
                }

                if (showRetry) {
                    drawFramedBox(GameCanvas.graphics, 10, GameData.layoutRects[9][5], 220,
                            GameData.layoutRects[9][7] + 15, 0);
                    graphics.setColor(0xFFFFFF);
                    graphics.drawString("挑战失败！", 120,
                            GameData.layoutRects[9][5] + 4, Graphics.TOP | Graphics.HCENTER);
                    graphics.drawString("是否要重新此局？", 126,
                            GameData.layoutRects[9][5] + 14 + 15, Graphics.TOP | Graphics.HCENTER);
                    drawFooter(GameCanvas.graphics, (byte) 0, (byte) 2, 0);

                    if (isKeyPressed(0x10000) || isKeyPressed(0x100000)
                            || isKeyPressed(512)) {
                        // A retry rebuilds the stage in this order, clears the score and restarts
                        // at mode 61.
                        resetLevel();
                        Actor.initStage();
                        setupPlayers();
                        initGauges();
                        resetCurtain();
                        totalScore = 0;
                        changeScene(61);
                    } else if (isKeyPressed(0x20000)) {
                        if (hasModeFlag(4) && totalScore > 0) {
                            ranking.saveScore(totalScore, playerHero);
                        }
                        // Declining goes to mode 81, the loader that leads back to the main menu.
                        changeScene(81);
                    }
                }

                drawBlackBars();
                Actor.syncStats();
                break;
            }

            case 67: {
                loadingGauge = 0;
                fillBackground(GameCanvas.graphics);

                drawTiledStrip(GameCanvas.graphics, chainLeftX, chainTop - panelSlideDistance
                        + panelOffset, chainLength - 35);
                drawTiledStrip(GameCanvas.graphics, chainRightX, chainTop - panelSlideDistance
                        + panelOffset, chainLength - 35);

                if (chooseUserImage == null) {
                    chooseUserImage = loadImage("/chooseuser.img");
                }

                // These are the icon ids for the two rows. On confirm, the row's icon id, not its
                // row index, selects the mode: 3 goes to 80 and 1 goes to 70.
                byte[] userRowIcons = { 3, 1 };

                for (byte rowIndex = 0; rowIndex < userRowIcons.length; rowIndex++) {

                    // The second row is pushed 25 px down instead of 10, leaving an extra 15 px
                    // gap between the two rows.
                    if (rowIndex == 0) {

                        drawPanel(GameCanvas.graphics, rectAX, rectAY + rowIndex
                                * (rectAHeight + 15) - panelSlideDistance + panelOffset
                                + 10, rectAWidth, rectAHeight, menuCursor == rowIndex);

                        drawStripItem(userRowIcons[rowIndex], rectAX + (rectAWidth >> 1),
                                rectAY + (rectAHeight >> 1) - 9
                                        + rowIndex * (rectAHeight + 15)
                                        - panelSlideDistance + panelOffset + 10,
                                17, menuCursor == rowIndex);

                    } else {

                        drawPanel(GameCanvas.graphics, rectAX, rectAY + rowIndex
                                * (rectAHeight + 15) - panelSlideDistance + panelOffset
                                + 25, rectAWidth, rectAHeight, menuCursor == rowIndex);

                        drawStripItem(userRowIcons[rowIndex], rectAX + (rectAWidth >> 1),
                                rectAY + (rectAHeight >> 1) - 9
                                        + rowIndex * (rectAHeight + 15)
                                        - panelSlideDistance + panelOffset + 25,
                                17, menuCursor == rowIndex);

                    }
                }

                drawHeader(GameCanvas.graphics, (byte) 0, -barSlideDistance + barSlideOffset);

                drawFooter(GameCanvas.graphics, (byte) 0, (byte) 2, barSlideDistance - barSlideOffset);

                updateTransition(pendingMode);

                if (isIdle()) {
                    if (isKeyPressed(1) || isKeyPressed(64)) {
                        menuCursor--;
                        if (menuCursor < 0) {
                            menuCursor = 0;
                        } else {
                            cursorMoveCountdown = cursorMoveCountdownStart;
                        }
                    } else if (isKeyPressed(2) || isKeyPressed(4096)) {
                        menuCursor++;
                        if (menuCursor > userRowIcons.length - 1) {
                            menuCursor = (byte) (userRowIcons.length - 1);
                        } else {
                            cursorMoveCountdown = cursorMoveCountdownStart;
                        }
                    } else if (isKeyPressed(0x100000) || isKeyPressed(0x10000)
                            || isKeyPressed(512)) {
                        if (userRowIcons[menuCursor] == 5) {
                            requestMode(8);
                        } else if (userRowIcons[menuCursor] == 1) {
                            requestMode(70);
                        } else if (userRowIcons[menuCursor] == 7) {
                            requestMode(73);
                        } else if (userRowIcons[menuCursor] == 3) {
                            requestMode(80);
                        }
                    } else if (isKeyPressed(0x20000)) {
                        requestMode(7);
                    }
                }

                break;
            }

            case 69:
            case 80:
            case 84:
            case 85: {

                fillBackground(GameCanvas.graphics);

                // rouletteOpponent is cleared before animateSlots runs, so animateSlots always receives
                // -1 in these modes. The roulette value set further down is wiped at the start of
                // the next frame.
                rouletteOpponent = -1;

                if (heroIndex != -1) {
                    playerHero = heroIndex;
                }

                // Mode 80 copies the player's hero into opponentHero. The last animateSlots
                // argument differs per mode: 9, 86, 87 or 13.
                if (gameMode == 80) {
                    setModeFlags(1);
                    opponentHero = playerHero;
                    animateSlots(GameCanvas.graphics, 6, 71 - panelSlideDistance + panelOffset,
                            heroIndex, rouletteOpponent, 9);
                } else if (gameMode == 84) {
                    animateSlots(GameCanvas.graphics, 6, 71 - panelSlideDistance + panelOffset,
                            heroIndex, rouletteOpponent, 86);
                } else if (gameMode == 85) {
                    opponentHero = heroIndex;
                    animateSlots(GameCanvas.graphics, 6, 71 - panelSlideDistance + panelOffset,
                            heroIndex, rouletteOpponent, 87);
                } else {
                    animateSlots(GameCanvas.graphics, 6, 71 - panelSlideDistance + panelOffset,
                            heroIndex, rouletteOpponent, 13);
                }

                // name plate of the selected hero
                if (heroIndex == 0) {
                    graphics.drawImage(namePlateImage, 6, 212 + panelSlideDistance
                            - panelOffset - 15, 0);
                    drawRegion(nameImage, GameData.heroRects[heroIndex][0],
                            GameData.heroRects[heroIndex][1], GameData.heroRects[heroIndex][2],
                            GameData.heroRects[heroIndex][3], 0, 155
                                    + (namePlateImage.getWidth() >> 1) - 149,
                            212 + (namePlateImage.getHeight() >> 1)
                                    + panelSlideDistance - panelOffset - 15, Graphics.VCENTER | Graphics.HCENTER);
                }
                if (heroIndex == 1) {
                    graphics.drawImage(namePlateImage, 38, 212 + panelSlideDistance
                            - panelOffset - 15, 0);
                    drawRegion(nameImage, GameData.heroRects[heroIndex][0],
                            GameData.heroRects[heroIndex][1], GameData.heroRects[heroIndex][2],
                            GameData.heroRects[heroIndex][3], 0, 155
                                    + (namePlateImage.getWidth() >> 1) - 117,
                            212 + (namePlateImage.getHeight() >> 1)
                                    + panelSlideDistance - panelOffset - 15, Graphics.VCENTER | Graphics.HCENTER);
                }
                if (heroIndex == 2) {
                    graphics.drawImage(namePlateImage, 71, 212 + panelSlideDistance
                            - panelOffset - 15, 0);
                    drawRegion(nameImage, GameData.heroRects[heroIndex][0],
                            GameData.heroRects[heroIndex][1], GameData.heroRects[heroIndex][2],
                            GameData.heroRects[heroIndex][3], 0, 155
                                    + (namePlateImage.getWidth() >> 1) - 84,
                            212 + (namePlateImage.getHeight() >> 1)
                                    + panelSlideDistance - panelOffset - 15, Graphics.VCENTER | Graphics.HCENTER);
                }
                if (heroIndex == 3) {
                    graphics.drawImage(namePlateImage, 145, 212 + panelSlideDistance
                            - panelOffset - 15, 0);
                    drawRegion(nameImage, GameData.heroRects[heroIndex][0],
                            GameData.heroRects[heroIndex][1], GameData.heroRects[heroIndex][2],
                            GameData.heroRects[heroIndex][3], 0, 155
                                    + (namePlateImage.getWidth() >> 1) - 10,
                            212 + (namePlateImage.getHeight() >> 1)
                                    + panelSlideDistance - panelOffset - 15, Graphics.VCENTER | Graphics.HCENTER);
                }
                if (heroIndex == 4) {
                    graphics.drawImage(namePlateImage, 178, 212 + panelSlideDistance
                            - panelOffset - 15, 0);
                    drawRegion(nameImage, GameData.heroRects[heroIndex][0],
                            GameData.heroRects[heroIndex][1], GameData.heroRects[heroIndex][2],
                            GameData.heroRects[heroIndex][3], 0, 155
                                    + (namePlateImage.getWidth() >> 1) + 23,
                            212 + (namePlateImage.getHeight() >> 1)
                                    + panelSlideDistance - panelOffset - 15, Graphics.VCENTER | Graphics.HCENTER);
                }
                if (heroIndex == 5) {
                    graphics.drawImage(namePlateImage, 212, 212 + panelSlideDistance
                            - panelOffset - 15, 0);
                    drawRegion(nameImage, GameData.heroRects[heroIndex][0],
                            GameData.heroRects[heroIndex][1], GameData.heroRects[heroIndex][2],
                            GameData.heroRects[heroIndex][3], 0, 155
                                    + (namePlateImage.getWidth() >> 1) + 57,
                            212 + (namePlateImage.getHeight() >> 1)
                                    + panelSlideDistance - panelOffset - 15, Graphics.VCENTER | Graphics.HCENTER);
                }

                drawHeader(GameCanvas.graphics, (byte) 1, -barSlideDistance + barSlideOffset);

                drawFooter(GameCanvas.graphics, (byte) 0, (byte) 2, barSlideDistance - barSlideOffset);

                // opponent roulette after confirming
                if (heroConfirmed && rouletteFrames > 0) {
                    if (rouletteFrames % 2 == 0) {
                        rouletteOpponent = (byte) GameData.randomInt(0, 5);
                    }
                    if (--rouletteFrames == 0) {
                        opponentBlinkFrames = 8;
                    }
                }
                updateTransition(pendingMode);

                // After confirming, heroConfirmed blocks all keys on this screen.
                if (isIdle() && !heroConfirmed) {
                    if (isKeyPressed(0x100000) || isKeyPressed(0x10000)
                            || isKeyPressed(512)) {
                        heroBlinkFrames = 8;
                        heroConfirmed = true;
                    } else if (isKeyPressed(4) || isKeyPressed(256)) {
                        heroIndex--;
                        if (heroIndex < 0) {
                            heroIndex = 0;
                        }
                    } else if (isKeyPressed(8) || isKeyPressed(1024)) {
                        heroIndex++;
                        if (heroIndex > 5) {
                            heroIndex = 5;
                        }
                    } else if (isKeyPressed(0x20000)) {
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
                fillBackground(GameCanvas.graphics);
                animateSlots(GameCanvas.graphics, 6, 71 - panelSlideDistance + panelOffset,
                        heroIndex, rouletteOpponent, 9);

                if (heroIndex != -1) {
                    playerHero = heroIndex;
                }

                // Here the opponent is taken from the roulette value whenever one is set.
                if (rouletteOpponent != -1) {
                    opponentHero = rouletteOpponent;
                }

                if (heroIndex == 0) {
                    graphics.drawImage(namePlateImage, 6, 212 + panelSlideDistance
                            - panelOffset - 15, 0);
                    drawRegion(nameImage, GameData.heroRects[heroIndex][0],
                            GameData.heroRects[heroIndex][1], GameData.heroRects[heroIndex][2],
                            GameData.heroRects[heroIndex][3], 0, 155
                                    + (namePlateImage.getWidth() >> 1) - 149,
                            212 + (namePlateImage.getHeight() >> 1)
                                    + panelSlideDistance - panelOffset - 15, Graphics.VCENTER | Graphics.HCENTER);
                }
                if (heroIndex == 1) {
                    graphics.drawImage(namePlateImage, 38, 212 + panelSlideDistance
                            - panelOffset - 15, 0);
                    drawRegion(nameImage, GameData.heroRects[heroIndex][0],
                            GameData.heroRects[heroIndex][1], GameData.heroRects[heroIndex][2],
                            GameData.heroRects[heroIndex][3], 0, 155
                                    + (namePlateImage.getWidth() >> 1) - 117,
                            212 + (namePlateImage.getHeight() >> 1)
                                    + panelSlideDistance - panelOffset - 15, Graphics.VCENTER | Graphics.HCENTER);
                }
                if (heroIndex == 2) {
                    graphics.drawImage(namePlateImage, 71, 212 + panelSlideDistance
                            - panelOffset - 15, 0);
                    drawRegion(nameImage, GameData.heroRects[heroIndex][0],
                            GameData.heroRects[heroIndex][1], GameData.heroRects[heroIndex][2],
                            GameData.heroRects[heroIndex][3], 0, 155
                                    + (namePlateImage.getWidth() >> 1) - 84,
                            212 + (namePlateImage.getHeight() >> 1)
                                    + panelSlideDistance - panelOffset - 15, Graphics.VCENTER | Graphics.HCENTER);
                }
                if (heroIndex == 3) {
                    graphics.drawImage(namePlateImage, 145, 212 + panelSlideDistance
                            - panelOffset - 15, 0);
                    drawRegion(nameImage, GameData.heroRects[heroIndex][0],
                            GameData.heroRects[heroIndex][1], GameData.heroRects[heroIndex][2],
                            GameData.heroRects[heroIndex][3], 0, 155
                                    + (namePlateImage.getWidth() >> 1) - 10,
                            212 + (namePlateImage.getHeight() >> 1)
                                    + panelSlideDistance - panelOffset - 15, Graphics.VCENTER | Graphics.HCENTER);
                }
                if (heroIndex == 4) {
                    graphics.drawImage(namePlateImage, 178, 212 + panelSlideDistance
                            - panelOffset - 15, 0);
                    drawRegion(nameImage, GameData.heroRects[heroIndex][0],
                            GameData.heroRects[heroIndex][1], GameData.heroRects[heroIndex][2],
                            GameData.heroRects[heroIndex][3], 0, 155
                                    + (namePlateImage.getWidth() >> 1) + 23,
                            212 + (namePlateImage.getHeight() >> 1)
                                    + panelSlideDistance - panelOffset - 15, Graphics.VCENTER | Graphics.HCENTER);
                }
                if (heroIndex == 5) {
                    graphics.drawImage(namePlateImage, 212, 212 + panelSlideDistance
                            - panelOffset - 15, 0);
                    drawRegion(nameImage, GameData.heroRects[heroIndex][0],
                            GameData.heroRects[heroIndex][1], GameData.heroRects[heroIndex][2],
                            GameData.heroRects[heroIndex][3], 0, 155
                                    + (namePlateImage.getWidth() >> 1) + 57,
                            212 + (namePlateImage.getHeight() >> 1)
                                    + panelSlideDistance - panelOffset - 15, Graphics.VCENTER | Graphics.HCENTER);
                }

                drawHeader(GameCanvas.graphics, (byte) 1, -barSlideDistance + barSlideOffset);

                drawFooter(GameCanvas.graphics, (byte) 0, (byte) 2, barSlideDistance - barSlideOffset);

                if (heroConfirmed && rouletteFrames > 0) {
                    if (rouletteFrames % 2 == 0) {
                        rouletteOpponent = (byte) GameData.randomInt(0, 5);
                    }
                    if (--rouletteFrames == 0) {
                        opponentBlinkFrames = 8;
                    }
                }
                updateTransition(pendingMode);

                if (isIdle() && !heroConfirmed) {
                    if (isKeyPressed(0x10000) || isKeyPressed(0x100000)
                            || isKeyPressed(512)) {
                        heroBlinkFrames = 8;
                        // This screen sets mode flag 4 on confirm, where mode 80 uses flag 1.
                        setModeFlags(4);
                        heroConfirmed = true;
                    } else if (isKeyPressed(4) || isKeyPressed(256)) {
                        heroIndex--;
                        if (heroIndex < 0) {
                            heroIndex = 0;
                        }
                    } else if (isKeyPressed(8) || isKeyPressed(1024)) {
                        heroIndex++;
                        if (heroIndex > 5) {
                            heroIndex = 5;
                        }
                    } else if (isKeyPressed(0x20000)) {
                        requestMode(67);
                    }
                }
                break;
            }

            case 71: {
                fillBackground(GameCanvas.graphics);

                drawTiledStrip(GameCanvas.graphics, chainLeftX, chainTop - panelSlideDistance
                        + panelOffset, chainLength - 35);
                drawTiledStrip(GameCanvas.graphics, chainRightX, chainTop - panelSlideDistance
                        + panelOffset, chainLength - 35);

                int[] targetModes = { 9, 74, 75 };

                drawPanel(GameCanvas.graphics, rectAX, rectAY - panelSlideDistance
                        + panelOffset, rectAWidth, rectAHeight, menuCursor == 0);

                drawStripItem((byte) 19, rectAX + (rectAWidth >> 1), rectAY + 13
                        - panelSlideDistance + panelOffset, 17, menuCursor == 0);

                drawHeader(GameCanvas.graphics, (byte) 2, -barSlideDistance + barSlideOffset);

                drawFooter(GameCanvas.graphics, (byte) 0, (byte) 2, barSlideDistance - barSlideOffset);

                updateTransition(pendingMode);

                if (isIdle()) {
                    if (isKeyPressed(1) || isKeyPressed(64)) {
                        menuCursor--;
                        if (menuCursor < 0) {
                            menuCursor = 0;
                        } else {
                            cursorMoveCountdown = cursorMoveCountdownStart;
                        }
                    } else if (isKeyPressed(2) || isKeyPressed(4096)) {

                        menuCursor++;
                        if (menuCursor > targetModes.length - 1) {
                            menuCursor = (byte) (targetModes.length - 1);
                        } else {
                            cursorMoveCountdown = cursorMoveCountdownStart;
                        }
                    } else if (isKeyPressed(0x10000)
                            || isKeyPressed(0x100000) || isKeyPressed(512)) {

                        // Choosing target 9 sets mode flag 4 before the mode request.
                        if (targetModes[menuCursor] == 9) {
                            System.out.println("ALL RIGHT");
                            setModeFlags(4);
                        }
                        requestMode(targetModes[menuCursor]);

                    } else if (isKeyPressed(0x20000)) {
                        requestMode(70);
                    }

                }

                break;
            }

            case 72: {
                GameCanvas.graphics.setColor(0);
                GameCanvas.graphics.fillRect(0, 0, 240, 320);
                GameCanvas.graphics.setColor(0xFFFFFF);
                GameCanvas.graphics.drawString("格斗模式", 0, 0, 0);
                GameCanvas.graphics.drawString("地图剧情", 0, 20, 0);
                GameCanvas.graphics.drawString("5键开始", 0, 40, 0);
                // 512 starts the stage loader (9). 0x20000 returns to mode 71.
                if (isKeyPressed(512)) {
                    System.out.println("开始游戏");
                    changeScene(9);
                } else if (isKeyPressed(0x20000)) {
                    changeScene(71);
                }
                break;
            }

            case 73: {
                fillBackground(GameCanvas.graphics);
                drawTiledStrip(GameCanvas.graphics, chainLeftX, chainTop - panelSlideDistance
                        + panelOffset, chainLength);
                drawTiledStrip(GameCanvas.graphics, chainRightX, chainTop - panelSlideDistance
                        + panelOffset, chainLength);

                byte[] modeRowIcons = { 0, 1, 2 };

                for (byte i = 0; i < modeRowIcons.length; i++) {
                    // Rows are rectAHeight + 20 px apart. Confirm maps rows 0, 1 and 2 to modes 84,
                    // 85 and 83.
                    drawPanel(GameCanvas.graphics, rectAX, rectAY + i * (rectAHeight + 20)
                            - panelSlideDistance + panelOffset, rectAWidth, rectAHeight,
                            modeCursor == i);
                    drawStripItem(modeRowIcons[i], rectAX + (rectAWidth >> 1),
                            rectAY + (rectAHeight >> 1) - 9 + i
                                    * (rectAHeight + 20) - panelSlideDistance + panelOffset,
                            17, modeCursor == i);
                }

                drawHeader(GameCanvas.graphics, (byte) 11, -barSlideDistance + barSlideOffset);
                drawFooter(GameCanvas.graphics, (byte) 0, (byte) 2, barSlideDistance - barSlideOffset);
                updateTransition(pendingMode);

                if (isIdle()) {
                    if (isKeyPressed(0x100000) || isKeyPressed(512)
                            || isKeyPressed(0x10000)) {
                        if (modeCursor == 0) {
                            requestMode(84);
                        } else if (modeCursor == 1) {
                            requestMode(85);
                        } else if (modeCursor == 2) {
                            requestMode(83);
                        }
                    } else if (isKeyPressed(1) || isKeyPressed(64)) {
                        modeCursor--;
                        if (modeCursor < 0) {
                            modeCursor = 0;
                        } else {
                            cursorMoveCountdown = cursorMoveCountdownStart;
                        }
                    } else if (isKeyPressed(2) || isKeyPressed(4096)) {
                        modeCursor++;
                        if (modeCursor > modeRowIcons.length - 1) {
                            modeCursor = (byte) (modeRowIcons.length - 1);
                        } else {
                            cursorMoveCountdown = cursorMoveCountdownStart;
                        }
                    } else if (isKeyPressed(0x20000)) {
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

                fillBackground(GameCanvas.graphics);

                drawFramedBox(GameCanvas.graphics, GameData.layoutRects[9][4], GameData.layoutRects[9][5],
                        GameData.layoutRects[9][6], GameData.layoutRects[9][7], 0);

                break;
            }

            case 78: {

                fillBackground(GameCanvas.graphics);

                drawFramedBox(GameCanvas.graphics, GameData.layoutRects[9][4], GameData.layoutRects[9][5],
                        GameData.layoutRects[9][6], GameData.layoutRects[9][7], 0);
                // Unlike the other modes, this one reads Actor.player1 through isNewlyPressed rather than
                // isKeyPressed.
                if (isNewlyPressed(Actor.player1, 0x20000)) {

                    changeScene(lastScreen);
                }

                break;
            }
            case 79: {

                fillBackground(GameCanvas.graphics);

                drawFramedBox(GameCanvas.graphics, rectAX, rectAY, rectAWidth, rectAHeight, 0);

                drawHeader(GameCanvas.graphics, (byte) 14, 0);

                drawFooter(GameCanvas.graphics, (byte) (-1), (byte) (-1), 0);

                break;
            }

            case 81:
            case 92:
            case 93:
            case 96: {

                // Mode 96 draws the title with the gauge and moves to 98 once drawTitleScreen
                // reports true. Its step 100 makes no request.
                if (gameMode == 96) {
                    if (drawTitleScreen(GameCanvas.graphics, loaderStep)) {
                        changeScene(98);
                    }
                    drawLoadingBar(GameCanvas.graphics, 260, loaderStep, true, true);
                } else {
                    fillBackground(GameCanvas.graphics);
                    drawLoadingBar(GameCanvas.graphics, 260, loaderStep, true, false);
                    // The tip is picked only on the first frame of the screen, and only if
                    // loaderStep is still 0.
                    if (++tipFrameCount == 1 && loaderStep == 0) {
                        new Random();
                        tipIndex = GameData.randomInt(1, 8);
                    }
                    drawWrappedText(graphics, tipLines[tipIndex], 233, 115,
                            150, 20, 17);
                }

                updateTransition(pendingMode);

                if (isIdle()) {
                    // resources are loaded a few at a time, one step per frame
                    switch (++loaderStep) {
                    case 1:
                        roundIndex = 0;
                        totalScore = 0;
                        break;
                    case 2:
                        releaseFightImages();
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
                        if (bigNumberImage == null) {
                            bigNumberImage = loadImage("/Num01.img");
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
                        if (namePlateImage == null) {
                            namePlateImage = loadImage("/chooseplaynamebak.img");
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
                        // cdwz1 is split into menuActions.length equal rows. For example, a 160 px
                        // image with 8 entries gives rows 20 px tall.
                        scrollItemWidth = cdImages[0].getWidth();
                        scrollItemHeight = cdImages[0].getHeight()
                                / GameData.menuActions.length;
                        if (timeScoreImage == null) {
                            timeScoreImage = loadImage("/timesorc.img");
                        }
                        break;
                    case 31:
                        try {
                            loadSprite(14, true);
                            loadSprite(17, true);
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
                        ensureSaveData();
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
                    updateActors();
                }

                paintScene(graphics);
                drawHud();

                graphics.setColor(0);
                drawFramedBox(GameCanvas.graphics, GameData.layoutRects[9][4], GameData.layoutRects[9][5],
                        GameData.layoutRects[9][6], GameData.layoutRects[9][7], 0);
                drawFooter(GameCanvas.graphics, (byte) 0, (byte) 2, 0);

                // Unlike the retry in mode 66, this one leaves totalScore unchanged.
                if (isKeyPressed(0x10000) || isKeyPressed(0x100000)
                        || isKeyPressed(512)) {
                    resetLevel();
                    Actor.initStage();
                    setupPlayers();
                    initGauges();
                    resetCurtain();
                    changeScene(61);
                } else if (isKeyPressed(0x20000)) {
                    changeScene(81);
                }

                Actor.syncStats();
                break;
            }

            case 83: {
                fillBackground(GameCanvas.graphics);
                drawTiledStrip(GameCanvas.graphics, chainLeftX, chainTop - panelSlideDistance
                        + panelOffset, chainLength);
                drawTiledStrip(GameCanvas.graphics, chainRightX, chainTop - panelSlideDistance
                        + panelOffset, chainLength);

                drawFramedBox(GameCanvas.graphics, rectAX, rectAY - panelSlideDistance + panelOffset,
                        rectAWidth, rectAHeight, 0);

                drawFramedBox(GameCanvas.graphics, rectAX, rectAY + rectAHeight + 30
                        - panelSlideDistance + panelOffset, rectAWidth, rectAHeight, 0);

                drawFramedBox(GameCanvas.graphics, rectAX, rectAY + 2 * rectAHeight + 60
                        - panelSlideDistance + panelOffset, rectAWidth, rectAHeight, 0);
                drawHeader(GameCanvas.graphics, (byte) 12, -barSlideDistance + barSlideOffset);
                drawFooter(GameCanvas.graphics, (byte) (-1), (byte) 2, barSlideDistance - barSlideOffset);
                updateTransition(pendingMode);

                if (isIdle() && isKeyPressed(0x20000)) {
                    requestMode(73);
                }

                break;

            }

            case 86: {

                fillBackground(GameCanvas.graphics);

                drawTiledStrip(GameCanvas.graphics, chainLeftX, chainTop - panelSlideDistance
                        + panelOffset, chainLength);

                drawTiledStrip(GameCanvas.graphics, chainRightX, chainTop - panelSlideDistance
                        + panelOffset, chainLength);

                drawHeader(GameCanvas.graphics, (byte) 13, -barSlideDistance + barSlideOffset);
                drawFooter(GameCanvas.graphics, (byte) 0, (byte) 2, barSlideDistance - barSlideOffset);

                updateTransition(pendingMode);

                if (isIdle()) {
                    if (isKeyPressed(0x100000) || isKeyPressed(0x10000)
                            || isKeyPressed(512)) {
                        // Confirm sets mode flag 16, then adds 128, 256 and 64 for each option flag
                        // that is set.
                        setModeFlags(16);
                        if (optionFlags[0]) {
                            addModeFlags(128);
                        }
                        if (optionFlags[1]) {
                            addModeFlags(256);
                        }
                        if (optionFlags[2]) {
                            addModeFlags(64);
                        }
                    } else if (isKeyPressed(4) || isKeyPressed(256)) {

                        // Left turns the option under the cursor on, and right turns it off.
                        optionFlags[optionCursor] = true;

                    } else if (isKeyPressed(8)) {
                        optionFlags[optionCursor] = false;
                    } else if (isKeyPressed(1)) {
                        optionCursor--;
                        if (optionCursor < 0) {
                            optionCursor = 0;
                        } else {
                            cursorMoveCountdown = cursorMoveCountdownStart;
                        }
                    } else if (isKeyPressed(2) || isKeyPressed(1024)) {
                        optionCursor++;
                        if (optionCursor > optionFlags.length - 1) {
                            optionCursor = (byte) (optionFlags.length - 1);
                        } else {
                            cursorMoveCountdown = cursorMoveCountdownStart;
                        }
                    } else if (isKeyPressed(0x20000)) {
                        requestMode(84);
                    }
                }

                break;
            }

            case 87: {
                setModeFlags(16);
                break;
            }

            case 90: {
                fillBackground(GameCanvas.graphics);
                drawLoadingBar(GameCanvas.graphics, 260, loaderStep, true, false);

                updateTransition(pendingMode);
                if (isIdle()) {
                    switch (++loaderStep) {
                    case 5: {
                        startSlowMotion();
                        break;
                    }
                    case 80: {
                        // This branch assigns the first image to pressAnyKeyImage. The second is loaded
                        // and not kept here.
                        pressAnyKeyImage = loadImage("/renyijian.img");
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
                                / GameData.menuActions.length;
                        // Jumping to 99 makes the next idle increment land on 100, skipping steps
                        // 91 to 99.
                        loaderStep = 99;

                        break;
                    }

                    case 100: {
                        // labels[280] must hold a decimal integer. Integer.parseInt throws
                        // NumberFormatException otherwise, and the outer handler ends the frame.
                        loadingStringCount = Integer.parseInt(labels[280]);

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

                fillBackground(GameCanvas.graphics);

                // the selected hero's poem appears column by column
                if (playerHero == 0) {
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
                } else if (playerHero == 1) {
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
                } else if (playerHero == 2) {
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
                } else if (playerHero == 3) {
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
                } else if (playerHero == 4) {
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
                } else if (playerHero == 5) {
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

                drawHeader(GameCanvas.graphics, (byte) -1, 0);
                // The running score is drawn under the header while the poem plays.
                drawDigits(countdownImage, totalScore, 117, 28, 1, 2, GameCanvas.graphics);
                drawFooter(GameCanvas.graphics, (byte) 0, (byte) -1, 0);

                if (isKeyPressed(0x10000) || isKeyPressed(0x100000)
                        || isKeyPressed(512)) {
                    changeScene(81);
                    // The tick is cleared on exit, so the poem replays from its first column next
                    // time.
                    poemTick = 0;
                }
                break;
            }

            case 94: {
                fillBackground(GameCanvas.graphics);
                drawFramedBox(GameCanvas.graphics, rectAX, rectAY, rectAWidth, rectAHeight, 0);
                drawGrayBox(GameCanvas.graphics, rectBX + 4 + 91, rectBY + 29 + 18, 34, 34);
                drawHeader(GameCanvas.graphics, (byte) 18, 0);
                drawFooter(GameCanvas.graphics, (byte) 0, (byte) -1, 0);
                // Both this screen and mode 95 lead to mode 8.
                if (isKeyPressed(0x100000) || isKeyPressed(0x10000)
                        || isKeyPressed(512)) {
                    changeScene(8);
                }
                break;
            }

            case 95: {
                fillBackground(GameCanvas.graphics);
                drawFramedBox(GameCanvas.graphics, GameData.layoutRects[9][4], GameData.layoutRects[9][5],
                        GameData.layoutRects[9][6], GameData.layoutRects[9][7], 0);
                drawHeader(GameCanvas.graphics, (byte) 19, 0);
                drawFooter(GameCanvas.graphics, (byte) -1, (byte) 2, 0);
                if (isKeyPressed(0x100000) || isKeyPressed(0x20000)
                        || isKeyPressed(512)) {
                    changeScene(8);
                }
                break;
            }

            case 97: {
                fillBackground(GameCanvas.graphics);
                drawTiledStrip(GameCanvas.graphics, chainLeftX, chainTop - panelSlideDistance
                        + panelOffset, chainLength);
                drawTiledStrip(GameCanvas.graphics, chainRightX, chainTop - panelSlideDistance
                        + panelOffset, chainLength);
                drawFramedBox(GameCanvas.graphics, rectAX, rectAY - panelSlideDistance + panelOffset,
                        rectAWidth, rectAHeight, 0);
                drawRegion(timeScoreImage, 0, 0, 30, 15, 0, rectAX + 69 - 20,
                        rectAY + 4 - panelSlideDistance + panelOffset, 0);
                drawRegion(timeScoreImage, 32, 0, 33, 15, 0, rectAX + 50 + 64 + 15 - 10,
                        rectAY + 4 - panelSlideDistance + panelOffset, 0);

                // ranking entries
                for (byte i = 0; i < ranking.getEntries().size(); i++) {
                    RankEntry entry = (RankEntry) ranking.getEntries().elementAt(i);
                    entry.draw(GameCanvas.graphics, rectAX + 10, rectAY + 24 + i * 18
                            - panelSlideDistance + panelOffset);
                }

                // rank numbers 1..10
                for (byte i = 0; i < SaveStore.MAX_ENTRIES; i++) {
                    drawNumberFromRow(smallNumberImage, i + 1, smallNumberImage.getHeight() / 2,
                            smallNumberImage.getHeight() / 2, rectAX + 10, rectAY + 24 + 2
                                    + i * 18 - panelSlideDistance + panelOffset, 1, 0, graphics);
                }

                drawHeader(GameCanvas.graphics, (byte) 5, -barSlideDistance + barSlideOffset);
                drawFooter(GameCanvas.graphics, (byte) -1, (byte) 2, barSlideDistance - barSlideOffset);
                updateTransition(pendingMode);

                if (isIdle() && isKeyPressed(0x20000)) {
                    requestMode(7);
                }
                break;
            }

            case 98: {

                GameCanvas.graphics.setColor(0);
                GameCanvas.graphics.fillRect(0, 0, 240, 320);

                if (titleImage == null) {
                    titleImage = loadImage("/title.img");
                }

                titleImage.getWidth();
                titleImage.getHeight();

                GameCanvas.graphics.drawImage(titleImage, 120, 160, Graphics.VCENTER | Graphics.HCENTER);

                if (titleFrameCount > 5) {

                    promptBlinkPhase++;
                    pressAnyKeyImage = loadImage("/renyijian.img");
                    loadImage("/zairuzhong.img");

                    // The lower strip, rows 19 to 42, is drawn on every frame. The upper strip,
                    // rows 0 to 18, is drawn only while promptBlinkPhase is 4 to 7. With the reset after
                    // 7, the prompt blinks on a 7-frame cycle.
                    drawRegion(pressAnyKeyImage, 0, 19, pressAnyKeyImage.getWidth(), 24,
                            0, 131, 280, Graphics.TOP | Graphics.HCENTER);

                    if (promptBlinkPhase > 3) {
                        drawRegion(pressAnyKeyImage, 0, 0, pressAnyKeyImage.getWidth(), 19,
                                0, 131, 280, Graphics.TOP | Graphics.HCENTER);
                    }

                    if (promptBlinkPhase > 6) {
                        promptBlinkPhase = 0;
                    }

                    // Actor coordinates are set as pixels shifted left by 8. For example, x 120
                    // becomes 30720.
                    cursor.xPos = rectAX << 8;
                    cursor.yPos = rectAY << 8;
                    cursor.paint(graphics);

                    // Any key leaves the title only after the first 5 frames, because the check
                    // sits inside the titleFrameCount test.
                    if (isAnyKeyPressed()) {
                        changeScene(7);
                    }
                }

                // titleFrameCount is capped at 100, so it stays small no matter how long the title
                // waits.
                if (++titleFrameCount > 100) {
                    titleFrameCount = 100;
                }
                break;

            }

            case 99: {

                fillBackground(GameCanvas.graphics);

                if (hasModeFlag(4)) {
                    drawRegion(null, 0, 0, 27, 37, 0, 73, 45, 0);
                }

                // curtain opening from the middle
                if (closingPhase) {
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
                updateTransition(pendingMode);

                // The && chain stops early, so startDelay counts down only on frames that are idle
                // with nothing pending.
                if (isIdle() && panelShakeFrames == 0 && --startDelay <= 0) {
                    startDelay = 0;
                    requestMode(61);
                }
                break;
            }

            case 100: {
                graphics.setColor(0);
                graphics.fillRect(0, 0, 240, 320);
                graphics.setColor(0xFFAD00);
                graphics.drawString("是否开启音效？", 120, GameData.layoutRects[9][5], Graphics.TOP | Graphics.HCENTER);
                graphics.drawString("是", 0, 297, 0);
                graphics.drawString("否", 218, 297, 0);
                // 0x10000 sets volume level 5 and 0x20000 sets 0. Both continue to mode 96.
                if (isKeyPressed(0x10000)) {
                    volumeLevel = 5;
                    changeScene(96);
                } else if (isKeyPressed(0x20000)) {
                    volumeLevel = 0;
                    changeScene(96);
                }
                break;
            }

            case 101: {
                fillBackground(GameCanvas.graphics);

                drawLoadingBar(GameCanvas.graphics, 260, loaderStep, true, false);

                GameCanvas.graphics.drawImage(overwinImage, 120, 48, Graphics.TOP | Graphics.HCENTER);

                // Steps jump from 6 to 30, from 31 to 60 and from 61 to 90. Starting from 0, the
                // scene therefore changes to 91 on the 18th frame: six frames for 1–6, one each
                // for 31 and 61, and ten for 91–100. The gauge drawn above jumps by the same
                // amounts.
                switch (++loaderStep) {

                case 2: {
                    releaseFightImages();
                    // System.gc() is requested right after the images are released.
                    System.gc();
                    break;
                }
                case 3: {
                    countdownImage = loadImage("/Num03.img");
                    break;
                }
                case 4: {

                    String[] fileA = { "/bsx1.img", "/bsx2.img",
                            "/bsx3.img", "/bsx4.img", "/bsx6.img",
                            "/bsx5.img" };
                    break;
                }
                case 6: {

                    loaderStep = 30;
                    break;
                }
                case 31: {

                    loaderStep = 60;
                    break;
                }
                case 61: {

                    loaderStep = 90;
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
                graphics.drawImage(bgImage, 120, 160, Graphics.VCENTER | Graphics.HCENTER);
                // The elapsed time is in whole seconds, so "> 1" holds only from 2000 ms. Splash 1
                // lasts until 2000 ms, splash 2 until 5000 ms and splash 3 until 7000 ms. All
                // three are measured from the same startTime.
                if (((currentTime = System.currentTimeMillis()) - startTime) / 1000L > 1L) {
                    changeScene(121);
                    // The reference is dropped once the splash is done, because the image is never
                    // drawn again.
                    bgImage = null;
                }
                break;
            }

            case 121: {
                graphics.setColor(0xFFFFFF);
                graphics.fillRect(0, 0, 240, 320);
                graphics.drawImage(bgImage2, 120, 160, Graphics.VCENTER | Graphics.HCENTER);
                if (((currentTime = System.currentTimeMillis()) - startTime) / 1000L > 4L) {
                    changeScene(122);
                    bgImage2 = null;
                }
                break;
            }

            case 122: {
                graphics.setColor(0xFFFFFF);
                graphics.fillRect(0, 0, 240, 320);
                graphics.drawImage(bgImage3, 120, 160, Graphics.VCENTER | Graphics.HCENTER);
                if (((currentTime = System.currentTimeMillis()) - startTime) / 1000L > 6L) {
                    changeScene(100);
                    bgImage3 = null;
                }
                break;
            }

            case 128: {
                graphics.setColor(0);
                graphics.fillRect(0, 0, 240, 320);
                graphics.drawImage(exitScreenImage, 120, 160, Graphics.VCENTER | Graphics.HCENTER);
                graphics.setColor(0xFFFFFF);
                graphics.setFont(Font.getDefaultFont());
                graphics.drawString("确定", 0, 318, Graphics.BOTTOM | Graphics.LEFT);
                graphics.drawString("退出", 240, 318, Graphics.BOTTOM | Graphics.RIGHT);
                // 0x10000 runs ExitTask before exiting, and 0x20000 exits directly. Anchors 36
                // (LEFT|BOTTOM) and 40 (RIGHT|BOTTOM) place the two labels in the bottom corners.
                if (isKeyPressed(0x10000)) {
                    new ExitTask(this).start();
                    Thread.sleep(1L);
                    exitApp();
                } else if (isKeyPressed(0x20000)) {
                    exitApp();
                }
                break;
            }

            default:
                break;

            }

            // sceneFrames counts completed frames. It is skipped when a mode returns early or throws.
            sceneFrames++;
        } catch (Exception e) {
            e.printStackTrace();
        }

        // This runs after every frame that reaches the end of paint, including one whose mode code
        // threw. It does not run after an early return such as the confirm prompts in modes 7 and
        // 11. Only one of the two keys is passed to keyReleased per frame, and 0x10000 is checked
        // first. Code -6 goes with 0x10000 and code -7 with 0x20000.
        if (isKeyPressed(0x10000)) {
            keyReleased(-6);
        } else if (isKeyPressed(0x20000)) {
            keyReleased(-7);
        }

        graphics.setColor(0xFFFFFF);

    }

    private static boolean canAdvance()
    {
        return hasModeFlag(16) || !hasModeFlag(16);
    }

    private static void checkPauseKey()
    {
        // This acts only on a new press of flag 131072, so holding the key triggers it once. The
        // current mode is kept in lastScreen before switching to scene 11.
        if(isKeyPressed(131072) && !hasModeFlag(16))
        {
            stopSound();
            lastScreen = gameMode;
            changeScene(11);
        }
    }

    private static void loadLayersAndLabels()
    {
        try {
            // a.bin layout: an unsigned short count, then count pairs of a flag byte and a long
            // hero load mask, then one record per entry in the same order.
            resourceStream = new DataInputStream("/a.bin".getClass().getResourceAsStream("/a.bin"));
            resourceFlags = new byte[resourceCount = resourceStream.readUnsignedShort()];
            Layer.heroLoadMask = new long[resourceCount];
            for(int i = 0; i < resourceCount; i++)
            {
                resourceFlags[i] = resourceStream.readByte();
                Layer.heroLoadMask[i] = resourceStream.readLong();
            }

            kindLayers = new Layer[resourceCount];
            Layer.sizeTable = new int[resourceCount];
            for(int i = 0; i < resourceCount; i++)
                if((resourceFlags[i] & 0x80) != 0)
                {
                    kindLayers[i] = kindLayers[0x7f & resourceFlags[i]];
                    Layer.sizeTable[i] = resourceStream.readInt();
                } else
                {
                    // The leading unsigned short of an owned layer is read and dropped before
                    // Layer.load reads the rest.
                    resourceStream.readUnsignedShort();
                    Layer l = new Layer();
                    kindLayers[i] = l;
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
        aiDoubleTapKeys = aiNewPressKeys = aiKeysDown = 0;
    }

    static void addDoubleTapFlags(int i)
    {
        aiDoubleTapKeys |= i;
    }

    static void addNewPressFlags(int i)
    {
        aiNewPressKeys |= i;
    }

    static void addKeyDownFlags(int i)
    {
        aiKeysDown |= i;
    }

    /**
     * For player1 the answer comes from the queued key state (tapMask, a double tap). Any other
     * actor reads the flags set through addDoubleTapFlags. inputDisabled blocks every actor.
     */
    static boolean isDoubleTapped(Actor actor, int key)
    {
        if(inputDisabled)
            return false;
        if(actor == Actor.player1)
        {
            if((tapMask & key) != 0)
                return true;
        } else
        if((aiDoubleTapKeys & key) != 0)
            return true;
        return false;
    }

    /**
     * player1 reads pressedNow, the keys that went down this update. Other actors read aiNewPressKeys.
     */
    static boolean isNewlyPressed(Actor actor, int key)
    {
        if(inputDisabled)
            return false;
        if(actor == Actor.player1)
        {
            if((pressedNow & key) != 0)
                return true;
        } else
        if((aiNewPressKeys & key) != 0)
            return true;
        return false;
    }

    /**
     * player1 reads prevKeys, the full key state of the latest update, which stays true for as
     * long as the key is down. Other actors read aiKeysDown.
     */
    static boolean isKeyDown(Actor actor, int key)
    {
        if(inputDisabled)
            return false;
        if(actor == Actor.player1)
        {
            if((prevKeys & key) != 0)
                return true;
        } else
        if((aiKeysDown & key) != 0)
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
    private static boolean enqueueKey(int keySnapshot)
    {
        int nextTail = (queueTail + 1) % 6;
        if(nextTail == queueHead)
        {
            return false;
        } else
        {
            keyQueue[queueTail] = keySnapshot;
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

    private static boolean isAnyKeyPressed()
    {
        return pressedNow != 0;
    }

    static boolean isKeyPressed(int i)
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
                    playSound(0, -1);
                else
                if(gameMode != 10 && gameMode != 11 && (hasModeFlag(4) || hasModeFlag(1) || hasModeFlag(32) || hasModeFlag(8)))
                    playSound(3, -1);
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
        // A touch only ever presses a soft key, so lifting the finger releases both.
        enqueueKey(currentKeys &= ~(65536 | 131072));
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

        case Canvas.KEY_NUM1:
            return 32;

        case Canvas.KEY_NUM2:
            return 64;

        case Canvas.KEY_NUM3:
            return 128;

        case Canvas.KEY_NUM4:
            return 256;

        case Canvas.KEY_NUM5:
            return 512;

        case Canvas.KEY_NUM6:
            return 1024;

        case Canvas.KEY_NUM7:
            return 2048;

        case Canvas.KEY_NUM8:
            return 4096;

        case Canvas.KEY_NUM9:
            return 8192;

        case Canvas.KEY_NUM0:
            return 16;

        case Canvas.KEY_POUND:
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

        case Canvas.KEY_STAR:
            return 16384;
        }
        return 0;
    }

    private static void parseLevelData()
    {
        // Record layout: a 2-byte length at l, a 4-byte flag word at l+4, and four 2-byte values at
        // l+14. The next record begins 6 + length bytes on, so a record at 2 with length 20 ends
        // at 28.
        levelOffsets = new int[levelSpriteCount = readInt(levelData, 0, 2)];
        int readPos = 2;
        levelTable = new short[levelSpriteCount << 2];
        slotFlags = new int[levelSpriteCount];
        for(int i = 0; i < levelSpriteCount; i++)
        {
            levelOffsets[i] = readPos;
            // Only the low 16 bits of the 4-byte flag word are kept, as a signed value.
            slotFlags[i] = (short)readInt(levelData, 4 + readPos, 4);
            for(int j = 0; j < 4; j++)
                levelTable[(i << 2) + j] = (short)readInt(levelData, 14 + readPos + j * 2, 2);

            readPos += 6 + readInt(levelData, readPos, 2);
        }

        // Group, member and entry counts are signed bytes, so each must be in 0..127 for the arrays
        // below to be created.
        byte count = levelData[readPos];
        readPos++;
        if((groupCount = count) != 0)
        {
            groupDurations = new short[groupCount];
            groupSizes = new byte[groupCount];
            groupMembers = new short[groupCount][];
            groupScripts = new byte[groupCount][][];
            for(int k = 0; k < groupCount; k++)
            {
                groupDurations[k] = readShort(levelData, readPos);
                readPos += 2;
                byte memberCount = levelData[readPos];
                readPos++;
                groupSizes[k] = memberCount;
                groupMembers[k] = new short[memberCount];
                groupScripts[k] = new byte[memberCount][];
                for(int member = 0; member < memberCount; member++)
                {
                    groupMembers[k][member] = readShort(levelData, readPos);
                    readPos += 2;
                    byte entries = levelData[readPos];
                    readPos++;
                    // Each entry takes eight bytes, so 5 entries copy 40 bytes.
                    groupScripts[k][member] = new byte[entries << 3];
                    System.arraycopy(levelData, readPos, groupScripts[k][member], 0, groupScripts[k][member].length);
                    readPos += groupScripts[k][member].length;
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
            int labelCount = dataInputStream.readUnsignedShort();
            labels = new String[labelCount];
            for(int j = 0; j < labelCount; j++)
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
     * Runs one loading step per call, chosen by loadPhase, and returns the new value. The order
     * is fixed: pick resourceHero, unload, background, sprites, stage, HUD images, read c.bin, parse
     * at 99, set up the level at 100. An exception is logged and leaves loadPhase where it was,
     * so the same step is returned again.
     */
    private int loadStep()
    {
        try {
            if(loadPhase <= 0)
            {
                // Flags 8 or 32 take resourceHero from playerHero; otherwise it comes from
                // opponentHero.
                if(hasModeFlag(8) || hasModeFlag(32))
                    resourceHero = playerHero;
                else
                    resourceHero = opponentHero;
                loadPhase = 1;
            } else
            if(loadPhase < 2)
            {
                unloadLevel(true);
                loadPhase = 2;
            } else
            if(loadPhase < 3)
            {
                try
                {
                    background = Image.createImage("/bg_5.img");
                }
                catch(IOException ex) { }
                backgroundWidth = 180 + background.getWidth();
                background.getHeight();
                loadPhase = 3;
            } else
            if(loadPhase < 3 + sprites.length)
            {
                int spriteIndex = loadPhase - 3;
                if(!Actor.isPlayerKind(spriteIndex))
                {
                    boolean found = false;
search: 
                    {
                        for(int i = 0; i < skillResourcePairs.length; i++)
                        {
                            if(playerHero != i && opponentHero != i)
                                continue;
                            for(int l = 0; l < skillResourcePairs[i].length; l++)
                            {
                                if(skillResourcePairs[i][l] != spriteIndex)
                                    continue;
                                found = true;
                                break search;
                            }

                        }

                    }
                    // Some non-player sprites load outright: members of the playerHero or opponentHero
                    // rows, indexes 14 to 16, 12 under flag 1, and every sprite under flags 8 or
                    // 32. The rest load only if their hero load mask allows.
                    if(found)
                        loadSprite(spriteIndex, true);
                    else
                    if(spriteIndex == 14 || spriteIndex == 15 || spriteIndex == 16)
                        loadSprite(spriteIndex, true);
                    else
                    if(spriteIndex == 12 && hasModeFlag(1))
                        loadSprite(spriteIndex, true);
                    else
                    if(hasModeFlag(8))
                        loadSprite(spriteIndex, true);
                    else
                    if(hasModeFlag(32))
                        loadSprite(spriteIndex, true);
                    else
                    if(!hasModeFlag(8) && !hasModeFlag(32))
                        loadSprite(spriteIndex, false);
                } else
                {
                    loadSprite(spriteIndex, true);
                }
                loadPhase++;
            } else
            if(loadPhase < 68)
            {
                if(playerHero == opponentHero)
                {
                    currentStage = new Stage();
                    currentStage.load(resourceNames[playerHero]);
                    currentStage.setVariant(1, 0);
                    currentStage.activate();
                }
                loadPhase = 68;
            } else
            if(loadPhase == 68)
            {
                try
                {
                    gaugeFill = Image.createImage("/Hp01.img");
                    gaugeTrail = Image.createImage("/Hp02.img");
                    gaugeAlt = Image.createImage("/Hp03.img");
                    gaugeWidth = gaugeTrail.getWidth();
                    energyBar = Image.createImage("/Sp.img");
                    energyBarWidth = energyBar.getWidth();
                    bottomBar = Image.createImage("/Tp.img");
                    bottomBarWidth = bottomBar.getWidth();
                    numberImages[0] = Image.createImage("/Num01.img");
                    numberImages[1] = Image.createImage("/Num02.img");
                    countdownImage = Image.createImage("/Num03.img");
                    if(hasModeFlag(8) || hasModeFlag(32))
                        gangImage = Image.createImage("/gang.img");
                    menuImage = Image.createImage("/menu.img");
                }
                catch(IOException ex) { }
                loadPhase = 69;
            } else
            if(loadPhase == 69)
                loadPhase = 70;
            else
            if(loadPhase == 70)
                loadPhase = 71;
            else
            if(loadPhase == 71)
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
                int skipBytes = 0;
                if(skipEntry > 0)
                    skipBytes = readInt(indexData, skipEntry - 1 << 2, 4);
                dataInputStream.skip(skipBytes);
                int start = 0;
                if(entry > 0)
                    start = readInt(indexData, entry - 1 << 2, 4);
                int length;
                levelData = new byte[length = readInt(indexData, entry << 2, 4) - start];
                dataInputStream.readFully(levelData, 0, length);
                dataInputStream.close();
                System.gc();
                loadPhase = 72;
            } else
            if(loadPhase == 72)
                loadPhase = 73;
            else
            if(loadPhase == 73)
                loadPhase = 80;
            else
            if(loadPhase == 80)
            {
                loadPhase = 90;
            } else
            {
                if(loadPhase == 90)
                {
                    loadPhase++;
                } else
                {
                    // Steps 91 to 98 only advance the counter, one per call, before parsing at 99.
                    if(loadPhase < 99)
                    {
                        loadPhase++;
                    } else
                    if(loadPhase == 99)
                    {
                        parseLevelData();
                        // Needs levelSpriteCount, so parseLevelData must run first.
                        slotActor = new short[levelSpriteCount];
                        resetLevel();
                        loadPhase++;
                    } else
                    if(loadPhase == 100)
                    {
                        Actor.initStage();
                        setupPlayers();
                        initGauges();
                        resetCurtain();
                        if(hasModeFlag(1))
                        {
                            kindLayers[12].image = sprites[12];
                            dialogIndex = 0;
                            addModeFlags(2);
                            tutorialDone = false;
                            // Rows come dialogStride per hero: playerHero 2 with stride 5 starts at
                            // row 10.
                            short script[] = tutorialScripts[dialogIndex + playerHero * dialogStride];
                            short first = script[0];
                            tutorialActor = Actor.create(12, script[2], 0, 30720, false);
                            Actor.stats[4] = (short)Actor.maxLimit;
                            Actor.stats[5] = (short)Actor.maxLimit;
                        }
                        // Rounds pair up: 0 and 1 give 2, 2 and 3 give 1, 4 and 5 give 0. Any other
                        // roundIndex leaves Actor.aiTier as it was.
                        switch(roundIndex)
                        {
                        default:
                            break;

                        case 0:
                            Actor.aiTier = 2;
                            break;

                        case 1:
                            Actor.aiTier = 2;
                            break;

                        case 2:
                            Actor.aiTier = 1;
                            break;

                        case 3:
                            Actor.aiTier = 1;
                            break;

                        case 4:
                            Actor.aiTier = 0;
                            break;

                        case 5:
                            Actor.aiTier = 0;
                            break;
                        }
                        if(hasModeFlag(128))
                        {
                            System.out.println(" problem1");
                            Actor.stats[4] = (short)Actor.maxLimit;
                            Actor.stats[5] = (short)Actor.maxLimit;
                        }
                        updateActors();
                        if(hasModeFlag(1))
                        {
                            System.out.println(" problem11");
                            playSound(3, -1);
                            changeScene(10);
                        } else
                        if(hasModeFlag(8))
                        {
                            Actor.create(18, 0, 0, 0, false);
                            playSound(3, -1);
                            changeScene(64);
                        } else
                        if(hasModeFlag(32))
                        {
                            Actor.create(18, 1, 0, 0, false);
                            playSound(3, -1);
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
        return loadPhase;
    }

    private static void unloadLevel(boolean flag)
    {
        slotFlags = null;
        slotActor = null;
        groupDurations = null;
        groupSizes = null;
        groupMembers = null;
        groupScripts = null;
        groupIndex = -1;
        groupStep = -1;
        groupSlot = -1;
        groupStarted = false;
        Actor.player1 = null;
        Actor.player2 = null;
        resetInputState();
        clearInputFlags();
        resetActorPool();
        frameCount = 0;
        groupIndex = -1;
        groupStep = -1;
        groupSlot = -1;
        cachedActor = null;
        groupStarted = false;
        resetCamera();
        for(int i = 0; i < 4; i++)
            clipBuffer[i] = 0;

        System.gc();
        for(int j = 0; j < sprites.length; j++)
            sprites[j] = null;

        // Entries may share one Layer, and every slot must be non-null here.
        for(int k = 0; k < kindLayers.length; k++)
            kindLayers[k].image = null;

        currentStage = null;
        levelData = null;
        System.gc();
    }

    private static void loadSprite(int spriteId, boolean forceLoad)
    {
        if(forceLoad)
        {
            // Player kinds load only when they are the playerHero or opponentHero sprite. A filled slot
            // is never reloaded.
            if(Actor.isPlayerKind(spriteId) && playerHero != spriteId && opponentHero != spriteId)
                return;
            if(sprites[spriteId] == null)
            {
                sprites[spriteId] = new Stage();
                sprites[spriteId].load(resourceNames[spriteId]);
                sprites[spriteId].setVariant(0, 0);
                sprites[spriteId].activate();
            }
        } else
        if((Layer.heroLoadMask[spriteId] & 1L << resourceHero) != 0L && sprites[spriteId] == null)
        {
            sprites[spriteId] = new Stage();
            sprites[spriteId].load(resourceNames[spriteId]);
            sprites[spriteId].setVariant(0, 0);
            sprites[spriteId].activate();
        }
    }

    static int readInt(byte data[], int i, int length)
    {
        int packedValue;
        for(packedValue = 0; length > 0; length--)
            packedValue = (packedValue << 8) | 0xff & data[i++];

        return packedValue;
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
        backdropActor = null;
        menuActor = null;
        keyImage = null;
        chooseUserImage = null;
        chooseUserIconImage = null;
        namePlateImage = null;
        nameImage = null;
        titleImage = null;
        if(heroImages != null)
        {
            for(byte b = 0; b < 6; b++)
                heroImages[b] = null;

        }
        heroImages = null;
        if(cursor != null)
            releaseActor(cursor.slot);
        cdImages[0] = null;
        cdImages[1] = null;
        if(choiceActor1 != null && choiceActor1.slot != -1)
            releaseActor(choiceActor1.slot);
        if(cancelSprite != null && cancelSprite.slot != -1)
            releaseActor(cancelSprite.slot);
        zhuanchang = null;
        bigNumberImage = null;
        timeScoreImage = null;
        System.gc();
    }

    private static void startTransition()
    {
        // Opening runs in two phases: openingPhase1 grows barSlideOffset, then openingPhase2 grows panelOffset.
        openingPhase1 = true;
        openingPhase2 = false;
    }

    /**
     * This starts the closing sequence. updateTransition reaches it only once the opening phases
     * are over, since their branches are checked first.
     */
    private static void requestMode(int mode)
    {
        pendingMode = mode;
        closingPhase = true;
    }

    private static boolean isIdle()
    {
        if(openingPhase1 || openingPhase2 || closingPhase)
            return false;
        return true;
    }

    private static void updateTransition(int mode)
    {
        if(panelShakeFrames > 0)
        {
            // This shakes the panel after it lands: panelShakeFrames 8 adds 1, 7 subtracts 1, and so on.
            // After eight updates panelOffset is back where it stopped.
            panelOffset += panelShakeFrames % 2 != 0 ? -1 : 1;
            panelShakeFrames--;
        }
        if(openingPhase2)
        {
            // Doubles and adds panelSlideStep: from 1 with step 2 it goes 4, 10, 22, then clamps at
            // panelSlideDistance.
            panelOffset += panelOffset;
            panelOffset += panelSlideStep;
            if(panelOffset > panelSlideDistance)
            {
                panelOffset = panelSlideDistance;
                panelShakeFrames = 8;
                openingPhase1 = false;
                openingPhase2 = false;
                closingPhase = false;
            }
        } else
        if(openingPhase1)
        {
            // barSlideOffset goes 0, 2, 6, 14, 30, 62 and clamps at barSlideDistance. Each time it clamps,
            // panelSlideDistance drops by 20.
            barSlideOffset += barSlideOffset;
            barSlideOffset += 2;
            if(barSlideOffset > barSlideDistance)
            {
                barSlideOffset = barSlideDistance;
                openingPhase1 = false;
                openingPhase2 = true;
                panelSlideDistance -= 20;
            }
        } else
        if(closingPhase)
        {
            // Closing: panelOffset falls 40 per update to a floor of -20, then barSlideOffset falls 20
            // per update. At 0 the scene switches to the mode argument, not pendingMode.
            panelOffset -= 40;
            if(panelOffset <= -20)
                panelOffset = -20;
            if(panelOffset == -20)
            {
                barSlideOffset -= 20;
                if(barSlideOffset <= 0)
                {
                    barSlideOffset = 0;
                    System.out.println((new StringBuffer()).append("gotomode=").append(mode).toString());
                    changeScene(mode);
                }
            }
        }
    }
	
//滚动列表
	private void drawScrollList(Graphics graphicsIn, int x_pos, int y_pos, int itemIn) {
		// Actor coordinates are held scaled by 256, so x 100 is stored as 25600.
		cursor.xPos = x_pos << 8;
		cursor.yPos = y_pos << 8;
		cursor.paint(graphicsIn);
		x_pos++;
		// Clip to the list window so the scrolling rows cannot draw outside it. The full 240x320
		// clip is restored after the rows.
		graphicsIn.setClip(88, 219, 66, 61);
		// The list wraps, so the row above item 0 is the last item.
		if (itemIn == 0) {
			drawRegion(cdImages[0], 0, 0 + scrollItemHeight
					* (GameData.menuActions.length - 1), scrollItemWidth, scrollItemHeight, 0,
					x_pos, y_pos - 20 + 4 - 61 + cardOffsets[scrollIndex], Graphics.TOP | Graphics.HCENTER);
		} else {
			drawRegion(cdImages[0], 0, 0 + (itemIn - 1) * scrollItemHeight,
					scrollItemWidth, scrollItemHeight, 0, x_pos, y_pos - 20 + 4
							- 61 + cardOffsets[scrollIndex], Graphics.TOP | Graphics.HCENTER);
		}
		// The middle row comes from the second strip and the rows above and below from the first.
		// All three move by the same card offset.
		drawRegion(cdImages[1], 0, 0 + (itemIn) * scrollItemHeight,
				scrollItemWidth, scrollItemHeight, 0, x_pos, y_pos + 5 - 61
						+ cardOffsets[scrollIndex], Graphics.TOP | Graphics.HCENTER);
		// The row below the last item is item 0.
		if (itemIn == GameData.menuActions.length - 1) {
			drawRegion(cdImages[0], 0, 0, scrollItemWidth, scrollItemHeight, 0,
					x_pos, y_pos + 20 + 7 - 61 + cardOffsets[scrollIndex], Graphics.TOP | Graphics.HCENTER);
		} else {
			drawRegion(cdImages[0], 0, 0 + (itemIn + 1) * scrollItemHeight,
					scrollItemWidth, scrollItemHeight, 0, x_pos, y_pos + 20 + 7
							- 61 + cardOffsets[scrollIndex], Graphics.TOP | Graphics.HCENTER);
		}
		graphicsIn.setClip(0, 0, 240, 320);
		if (cursor.animId == 1) {
			// The offset index stops at the last entry. Once the cursor animation ends it is
			// pinned there and sequence 2 starts.
			if (++scrollIndex >= cardOffsets.length - 1) {
				scrollIndex = (short) (cardOffsets.length - 1);
			}
			if (cursor.animFinished) {
				scrollIndex = (short) (cardOffsets.length - 1);
				cursor.playSequence(2);
			}
		}
	} 
	
	
	private void drawSlotMarker(Graphics g, int xIn, int yIn, int slotIndex,
			boolean isRowSelection, boolean isColumnSelected,
			boolean isRowComplete, boolean isLocked) {
		// The slot picture is cell slotIndex of a horizontal strip.
		drawImageClipped(g, chooseUserImage, 0 + slotIndex * userFrameWidth, 0, userFrameWidth,
				userFrameHeight, 0, xIn, yIn);
		// The row marker sits 19 px above the slot and the column marker 10 px above its bottom.
		// The 10x10 tick at source x 56 marks done or locked.
		if (isRowSelection == true) {
			drawImageClipped(g, chooseUserIconImage, 0, 0, userIconWidth, userIconHeight, 0,
					xIn - 2, yIn - 19);
			if (isRowComplete) {
				drawImageClipped(g, chooseUserIconImage, 56, 0, 10, 10, 0, xIn - 2 + 9,
						yIn - 19 + 2);
			}
		}
		if (isColumnSelected == true) {
			drawImageClipped(g, chooseUserIconImage, userIconWidth, 0, userIconWidth,
					userIconHeight, 0, xIn - 2, yIn + userFrameHeight - 10);
			if (isLocked) {
				drawImageClipped(g, chooseUserIconImage, 56, 0, 10, 10, 0, xIn - 2 + 9,
						yIn + userFrameHeight - 10 + 17);
			}
		}
	}
	
	
	
	private void animateSlots(Graphics graphicsIn, int xIn, int yIn,
			int heroSlot, int target, int destination) {
		// slotYOffset steps by 6 and is clamped to 0..20, so it rises
		// 0,6,12,18,20 and falls 20,14,8,2,0.
		for (byte b = 0; b < slotYOffset.length; b++) {
			if (heroSlot == b || target == b) {
				slotYOffset[b] += 6;
				if (slotYOffset[b] >= 20) {
					slotYOffset[b] = 20;
				}
			} else {
				slotYOffset[b] -= 6;
				if (slotYOffset[b] <= 0) {
					slotYOffset[b] = 0;
				}
			}
		}
		// The countdown blinks the selected slot: it is shown on odd counts and hidden on even
		// ones. When the count reaches zero the slot is marked done, and the listed destinations
		// switch mode at once. Any other destination sets rouletteFrames to 20 instead.
		if (heroBlinkFrames > 0) {  //闪烁计数
			slotVisible[heroSlot] = (heroBlinkFrames % 2) != 0;
			if (--heroBlinkFrames == 0) {
				slotDone[heroSlot] = true;
				if (gameMode == 80) {
					if ((destination != 13) && (destination != 9)
							&& (destination != 86) && (destination != 87)) {
						rouletteFrames = 20;
					} else {
						requestMode(destination);
						heroConfirmed = false;
					}
				}
				// Mode 70 treats destination 9 like any other, unlike mode 80 above.
				if (gameMode == 70) {
					if ((destination != 13) && (destination != 86)
							&& (destination != 87)) {
						rouletteFrames = 20;
					} else {
						requestMode(destination);
						heroConfirmed = false;
					}
				}
			}
		}
		// This is the same blink countdown as above, but for the target slot.
		if (opponentBlinkFrames > 0) {
			slotTargetVisible[target] = (opponentBlinkFrames % 2) != 0;
			if (--opponentBlinkFrames == 0) {
				// selectedIndices[0] is the chosen target and slots 1 to 5 get distinct indices of
				// other kinds. The mode change and the slot lock come only after these are filled.
				selectedIndices[0] = target;
                byte[] itemKindList = GameData.heroKinds;
		        Vector otherKindIndices = new Vector();
		        int i;
                
		        // 收集种类与所选不同的下标
		        for (i = 0; i < itemKindList.length; i++) {
		            if (itemKindList[i] != GameData.heroKinds[selectedIndices[0]]) {
		                otherKindIndices.addElement(new StringBuffer(String.valueOf(i)).toString());
		            }
		        }
		        
		        // 随机取出五个不重复的下标
		        for (i = 1; i < 6; i++) {
		            byte pickIndex = (byte)GameData.randomInt(0, otherKindIndices.size() - 1);
		            String s = (String) otherKindIndices.elementAt(pickIndex);

		            selectedIndices[i] = Integer.parseInt(s);
		            otherKindIndices.removeElementAt(pickIndex);
		        }
			
				requestMode(destination);
				heroConfirmed = false;
				slotLocked[target] = true;
			}
		}
		// Slots 0 to 2 start at x 6 and slots 3 to 5 at x 143, spaced userFrameWidth+10 apart. A slot
		// is drawn only while both its blink flags are set.
		if (slotVisible[0] && slotTargetVisible[0]) {
			drawSlotMarker(graphicsIn, 6 + 0 * (userFrameWidth + 10), yIn
					+ slotYOffset[0], 0, heroSlot == 0, target == 0,
					slotDone[0], slotLocked[0]);
		}
		if (slotVisible[1] && slotTargetVisible[1]) {
			drawSlotMarker(graphicsIn, 6 + 1 * (userFrameWidth + 10), yIn
					+ slotYOffset[1], 1, heroSlot == 1, target == 1,
					slotDone[1], slotLocked[1]);
		}
		if (slotVisible[2] && slotTargetVisible[2]) {
			drawSlotMarker(graphicsIn, 6 + 2 * (userFrameWidth + 10), yIn
					+ slotYOffset[2], 2, heroSlot == 2, target == 2,
					slotDone[2], slotLocked[2]);
		}
		if (slotVisible[3] && slotTargetVisible[3]) {
			drawSlotMarker(graphicsIn, 143 + 0 * (userFrameWidth + 10), yIn
					+ slotYOffset[3], 3, heroSlot == 3, target == 3,
					slotDone[3], slotLocked[3]);
		}
		if (slotVisible[4] && slotTargetVisible[4]) {
			drawSlotMarker(graphicsIn, 143 + 1 * (userFrameWidth + 10), yIn
					+ slotYOffset[4], 4, heroSlot == 4, target == 4,
					slotDone[4], slotLocked[4]);
		}
		if (slotVisible[5] && slotTargetVisible[5]) {
			drawSlotMarker(graphicsIn, 143 + 2 * (userFrameWidth + 10), yIn
					+ slotYOffset[5], 5, heroSlot == 5, target == 5,
					slotDone[5], slotLocked[5]);
		}
	}
	
	
	private void drawLoadingBar(Graphics graphicsIn, int yIn, int progressPercent,
			boolean levelDecrease, boolean showValues) {
		// The gauge animation advances one frame every third call.
		if (animDelay < 2) {
			animDelay++;
		} else {
			animFrame++;
			if (animFrame >= animFrames.length) {
				animFrame = 0;
			}
			animDelay = 0;
		}
		int yPos = 260;
		int width = 100;
		Graphics g = graphicsIn;
	    int gaugeLength = 0;

	    if (progressPercent != 0) {
	      // Each gauge segment is 3 px wide, so about 34 segments fill the 100 px track. For
	      // example, experience 100 gives 100*1000/2941 = 34 segments, ending near x 70+102.
	      gaugeLength = progressPercent * 1000 / 2941;
	    }

	    int gx = 70;
		for (byte b = 0; b < gaugeLength; b++) {//画出能量条
			g.setColor(11009792);
			g.fillRect(gx + (3 * b), yPos + 7, 2, 4);
			g.setColor(8570624);
			g.fillRect(gx + (3 * b), yPos + 7 + 3, 2, 1);
		}

		g.setColor(2105376);
		g.fillRect(gx, yPos + 4, width, 1);
		g.fillRect(gx, yPos + 4 + 9, width, 1);
		g.setColor(1186112);
		g.fillRect(gx, yPos + 5, width, 1);
		g.fillRect(gx, yPos + 5 + 7, width, 1);
		g.setColor(5921370);
		g.fillRect(gx, yPos + 6, width, 1);
		g.fillRect(gx, yPos + 6 + 5, width, 1); 	//画出能量

		// The bar cap is drawn right-aligned at x 71 and mirrored from x 169, framing the 70..170
		// track.
		g.drawImage(this.loginBarImage, 0 + 71, 0 + yPos, Graphics.TOP | Graphics.RIGHT);
		drawRegion(this.loginBarImage, 0, 0, this.loginBarImage.getWidth(),
				this.loginBarImage.getHeight(), Sprite.TRANS_MIRROR, 0 + 169, 0 + yPos, Graphics.TOP | Graphics.LEFT);

		if (showValues) {
			g.setColor(11403008);
			g.drawString("- ", 95, yPos + 20, Graphics.TOP | Graphics.HCENTER);
			g.drawString(String.valueOf(progressPercent), 120, yPos + 20, Graphics.TOP | Graphics.HCENTER);
			g.drawString("%-", 145, yPos + 20, Graphics.TOP | Graphics.HCENTER);
		}
	}
	
//填充背景
	private static void fillBackground(Graphics g) {
		g.setColor(6823425);
		g.fillRect(0, 0, 240, 320);
	}

//显示七位数字
	private static void drawDigits(Image digitImage, int value, int xPosIn,
			int yPosIn, int padding, int letterSpacing, Graphics g) {
		int digitWidth = digitImage.getWidth() / 10;
		int digitHeight = digitImage.getHeight();
		String numString = Integer.toString(value);
		// The value is left-padded with zeros to 7 digits, for example 42 becomes "0000042".
		// Longer numbers get no padding and are still centred on x 117.
		int zeroCount = (7 - numString.length());
		String paddedDigits = "";

		for (byte i = 0; i < zeroCount; i++) {
			paddedDigits = new StringBuffer(String.valueOf(paddedDigits)).append("0")
					.toString();
		}
		paddedDigits = new StringBuffer(String.valueOf(paddedDigits)).append(numString)
				.toString();

		int mx = 117 - ((paddedDigits.length() * digitWidth) / 2);
		int pos_y = 28;// 显示数字的位置
		for (int idx = 0; idx < paddedDigits.length(); idx++) {
			int digit = paddedDigits.charAt(idx) - '0';
			// The digit strip holds glyphs 0 to 9 side by side. Clipping to one cell and shifting
			// the image left by digit*width shows only that glyph.
			g.setClip(mx, pos_y, digitWidth, digitHeight);
			g.drawImage(digitImage, mx - (digit * digitWidth), pos_y, 0);
			mx += digitWidth + 1;
		}
		// This keeps the x just past the last glyph.
		numberEndX = mx;
		g.setClip(0, 0, 240, 320);
	}
//标题图片
	private static boolean drawTitleScreen(Graphics g, int titleStep) {
		// The title image is loaded on first use and kept afterwards.
		if (titleImage == null) {
			titleImage = loadImage("/title.img");
		}
		g.drawImage(titleImage, 120, 160, Graphics.VCENTER
				| Graphics.HCENTER);
		// Each listed frame sets its highlight to 1, and the checks below clear it on any later
		// frame. So each highlight lasts a single frame.
		if (titleStep == 1) {
			titleHighlights[0] = 1;
		} else if (titleStep == 16) {
			titleHighlights[1] = 1;
		} else if (titleStep == 32) {
			titleHighlights[2] = 1;
		} else if (titleStep == 48) {
			titleHighlights[3] = 1;
		} else if (titleStep == 64) {
			titleHighlights[4] = 1;
		} else if (titleStep == 99) {
			titleHighlights[5] = 1;
		}
		if ((titleStep > 1) && (titleHighlights[0] > 0)) {
			titleHighlights[0]--;
		}
		if ((titleStep > 16) && (titleHighlights[1] > 0)) {
			titleHighlights[1]--;
		}
		if ((titleStep > 32) && (titleHighlights[2] > 0)) {
			titleHighlights[2]--;
		}
		if ((titleStep > 48) && (titleHighlights[3] > 0)) {
			titleHighlights[3]--;
		}
		if ((titleStep > 64) && (titleHighlights[4] > 0)) {
			titleHighlights[4]--;
		}
		// After frame 99 the title is finished, and the score is doubled once as the screen ends.
		if (titleStep > 99) {
			unlockedCount += unlockedCount;
			return true;
		}
		return false;
	}

//标题栏;
	private void drawHeader(Graphics graphicsIn, byte stateIn, int offsetIn) {
		// The left half is anchored by its right edge at x 120 and the right half is drawn from x
		// 120 with transform 2, so the two halves meet at the centre.
		graphicsIn.drawImage(topBackground, 0 + 120, 0 + offsetIn + 0,
				Graphics.TOP | Graphics.RIGHT);

		drawRegion(topBackground, 0, 0, topBackgroundWidth, topBackgroundHeight, Sprite.TRANS_MIRROR, 0 + 120, 0
				+ offsetIn + 0, Graphics.TOP | Graphics.LEFT);
		// -1 leaves the header text undrawn and keeps the previous headerTitleIndex.
		if (stateIn != -1) {
			headerTitleIndex = stateIn;
			drawRegion(headTitleImage, GameData.headerFrames[headerTitleIndex][0], GameData.headerFrames[headerTitleIndex][1],
			 GameData.headerFrames[headerTitleIndex][2], GameData.headerFrames[headerTitleIndex][3], 0, 0 +
			 120, 0 + offsetIn + 23, Graphics.TOP | Graphics.HCENTER);
		} else {
			return;
		}
	}

	
//标题栏;
	private void drawStripItem(byte index, int x, int y, int ignoredAnchor, boolean isHighlighted) {
		drawRegion(topTitleImage, GameData.stripFrames[index][0], GameData.stripFrames[index][1], GameData.stripFrames[index][2], GameData.stripFrames[index][3], 0, 0 + x, 0 + y + (isHighlighted ? 3 : 0), Graphics.TOP | Graphics.HCENTER);
	}

	
//底部菜单;
	private void drawFooter(Graphics graphicsIn, byte leftLoc, byte rightLoc, int offsetIn) {
		// 12 tiles of 21 px span 252 px, which covers the 240 px width.
		for (byte i = 0; i < 12; i++) {
			drawRegion(this.commandBackImage, 0, 24, 21, 10, 0, 0 + i * 21, 0
					+ offsetIn + 310, 0);
		}
		drawRegion(this.commandBackImage, 21, 0, 51, 34, 0, 0 + (240 - 51), 0
				+ offsetIn + 286, 0);
		drawRegion(this.commandBackImage, 21, 0, 51, 34, Sprite.TRANS_MIRROR, 0, 0 + offsetIn + 286, 0);

		// -1 leaves that command slot empty.
		if (leftLoc != -1) {
			this.leftCommandIndex = leftLoc;
			drawRegion(this.commandTextImage, GameData.commandFrames[this.leftCommandIndex][0], GameData.commandFrames[this.leftCommandIndex][1],
					GameData.commandFrames[this.leftCommandIndex][2], GameData.commandFrames[this.leftCommandIndex][3], 0,
					0 + 25, 0 + offsetIn + 304, Graphics.TOP | Graphics.LEFT);
		}
		if (rightLoc != -1) {
			this.rightCommandIndex = rightLoc;
			drawRegion(this.commandTextImage, GameData.commandFrames[this.rightCommandIndex][0], GameData.commandFrames[this.rightCommandIndex][1],
				GameData.commandFrames[this.rightCommandIndex][2], GameData.commandFrames[this.rightCommandIndex][3], 0,
				0 + 203, 0 + offsetIn + 304, Graphics.TOP | Graphics.LEFT);
		}
	}

	
//线性图
	private static void drawScrollBar(Graphics g, int x, int y, int height,
			int scrollStep, int stepCount) {
		g.setColor(2359296);
		g.drawLine(x, y, x, y + height - 1);
		g.setColor(0);
		g.drawLine(x + 1, y, x + 1, y + height - 1);
		g.setColor(16732672);
		// The marker position is scrollStep scaled by height/stepCount in hundredths. For example,
		// height 100, stepCount 50 and scrollStep 10 give y+20 with a 2 px marker. stepCount must not
		// be zero.
		g.drawLine(x, y + (scrollStep * ((height * 100) / stepCount)) / 100, x, y
				+ (scrollStep * ((height * 100) / stepCount)) / 100
				+ ((height * 100) / stepCount) / 100);
		g.setColor(15813131);
		g.drawLine(x + 1, y + (scrollStep * ((height * 100) / stepCount)) / 100,
				x + 1, y + (scrollStep * ((height * 100) / stepCount)) / 100
						+ ((height * 100) / stepCount) / 100);
	}
	
	
//竖直平铺
	private void drawTiledStrip(Graphics g, int xIn, int yIn, int pixels) {
		// One extra copy covers any remainder of the length.
		for (byte chainTile = 0; chainTile < pixels / chainsHeight + 1; chainTile++) {
			g.drawImage(chainsImage, xIn, yIn + chainTile * chainsHeight,
			Graphics.LEFT|Graphics.TOP);
		}
	}

	
//画一些窗体
	private void drawFramedBox(Graphics g, int xIn, int yIn, int widthIn, int heightIn, int type) {
		// Fill first, so the outlines and corners are drawn over the board.
		tilePanelArea(xIn, yIn, widthIn, heightIn);
		g.setColor(16776960);
		g.drawRect(xIn, yIn, widthIn - 1, heightIn - 1);
		g.setColor(16773120);
		g.drawRect(xIn + 1, yIn + 1, widthIn - 3, heightIn - 3);
		g.setColor(9589504);
		g.drawLine(xIn, yIn + 1, xIn + widthIn, yIn + 1);
		g.drawLine(xIn, yIn + heightIn - 2, xIn + widthIn, yIn + heightIn - 2);
		g.setColor(0);
		g.drawRect(xIn + 2, yIn + 2, widthIn - 5, heightIn - 5);

		// One corner image is turned with transforms 0, 2, 3 and 1 for top-left, top-right,
		// bottom-right and bottom-left.
		drawRegion(goldBorderImage, 0, 0, goldBorderWidth, goldBorderHeight, Sprite.TRANS_NONE,
				0 + xIn, 0 + yIn, Graphics.TOP | Graphics.LEFT);
		drawRegion(goldBorderImage, 0, 0, goldBorderWidth, goldBorderHeight, Sprite.TRANS_MIRROR,
				0 + xIn + widthIn - goldBorderWidth, 0 + yIn, Graphics.TOP | Graphics.LEFT);
		drawRegion(goldBorderImage, 0, 0, goldBorderWidth, goldBorderHeight, Sprite.TRANS_ROT180,
				0 + xIn + widthIn - goldBorderWidth, 0 + yIn + heightIn
						- goldBorderHeight, Graphics.TOP | Graphics.LEFT);
		drawRegion(goldBorderImage, 0, 0, goldBorderWidth, goldBorderHeight, Sprite.TRANS_MIRROR_ROT180,
				0 + xIn, 0 + yIn + heightIn - goldBorderHeight, Graphics.TOP | Graphics.LEFT);
		// These outer lines still use colour 0 set above, so they must stay after that call.
		g.drawLine(xIn - 1, yIn - 1, xIn + widthIn, yIn - 1);
		g.drawLine(xIn - 1, yIn, xIn - 1, yIn + heightIn - 1);
		g.drawLine(xIn + widthIn, yIn, xIn + widthIn, yIn + heightIn - 1);
		g.drawLine(xIn - 1, yIn + heightIn, xIn + widthIn, yIn + heightIn);
	}
	
//画窗体;
	private void tilePanelArea(int xIn, int yIn, int widthIn, int heightIn) {
		// The board image is tiled: whole tiles first, then the remainder strips on the right and
		// bottom, then the bottom-right corner.
		if ( ( widthIn <= backBoardWidth ) && ( heightIn <= backBoardHeight ) ) {
			drawRegion( backBoardImage, 0, 0, widthIn, heightIn, 0, xIn, yIn, 0);
		} else if ( ( widthIn <= backBoardWidth ) && ( heightIn > backBoardHeight ) ) {
			byte y;
			for ( y = 0; y < heightIn / backBoardHeight; y++) {
				drawRegion(backBoardImage, 0, 0, widthIn, backBoardHeight, 0, xIn,
						yIn + y * backBoardHeight, 0);
			}
			if (heightIn % backBoardHeight > 0) {
				drawRegion(backBoardImage, 0, 0, widthIn, heightIn % backBoardHeight,
						0, xIn, yIn + y * backBoardHeight, 0);
			}
		} else if ((widthIn > backBoardWidth) && (heightIn <= backBoardHeight)) {
			byte x;
			for (x = 0; x < widthIn / backBoardWidth; x++) {
				drawRegion(backBoardImage, 0, 0, backBoardWidth, heightIn, 0, xIn
						+ x * backBoardWidth, yIn, 0);
			}
			if (widthIn % backBoardWidth > 0) {
				drawRegion(backBoardImage, 0, 0, widthIn % backBoardWidth, heightIn, 0,
						xIn + x * backBoardWidth, yIn, 0);
			}
		} else if ((widthIn > backBoardWidth) && (heightIn > backBoardHeight)) {
			byte x = 0, y = 0;
			for (x = 0; x < widthIn / backBoardWidth; x++) {
				for (y = 0; y < heightIn / backBoardHeight; y++) {
					drawRegion(backBoardImage, 0, 0, backBoardWidth, backBoardHeight, 0,
							xIn + x * backBoardWidth, yIn + y * backBoardHeight, 0);
				}
			}
			if (widthIn % backBoardWidth > 0) {
				for (y = 0; y < heightIn / backBoardHeight; y++) {
					drawRegion(backBoardImage, 0, 0, widthIn % backBoardWidth,
							backBoardHeight, 0, xIn + x * backBoardWidth, yIn
									+ y * backBoardHeight, 0);
				}
				drawRegion(backBoardImage, 0, 0, widthIn % backBoardWidth, heightIn
						% backBoardHeight, 0, xIn + x * backBoardWidth, yIn + y
						* backBoardHeight, 0);
			}
			if (heightIn % backBoardHeight > 0) {
				byte z;
				for (z = 0; z < widthIn / backBoardWidth; z++) {
					drawRegion(backBoardImage, 0, 0, backBoardWidth, heightIn
							% backBoardHeight, 0, xIn + z * backBoardWidth, yIn
							+ y * backBoardHeight, 0);
				}
				drawRegion(backBoardImage, 0, 0, widthIn % backBoardWidth, heightIn
						% backBoardHeight, 0, xIn + z * backBoardWidth, yIn + y
						* backBoardHeight, 0);
			}
		}
	}

//画窗体;
	private void drawGrayBox(Graphics g, int x, int y, int w, int h) {
		// The panel is always 34x34 px, tiled from grayBoxImage and then bevelled.
		int areaWidth = 34;
		int areaHeight = 34;
		if (areaWidth <= this.grayBoxWidth && areaHeight <= this.grayBoxHeight) {
			drawRegion(this.grayBoxImage, 0, 0, areaWidth, areaHeight, 0, x, y, 0);
		} else if (areaWidth <= this.grayBoxWidth && areaHeight > this.grayBoxHeight) {
			byte tileRow = 0;
			for (tileRow = 0; tileRow < areaHeight/this.grayBoxHeight; tileRow++) {
				drawRegion(this.grayBoxImage, 0, 0, areaWidth, this.grayBoxHeight, 0, x, (y + ( tileRow * this.grayBoxHeight )), 0);
			}
			if (areaHeight%this.grayBoxHeight > 0) {
				drawRegion(this.grayBoxImage, 0, 0, areaWidth, (areaHeight%this.grayBoxHeight), 0, x, (y + (tileRow * this.grayBoxHeight)), 0);
			}
		} else if (areaWidth > this.grayBoxWidth && areaHeight <= this.grayBoxHeight) {
			byte tileCol = 0;
			for (tileCol = 0; tileCol < areaWidth/this.grayBoxWidth; tileCol++) {
				drawRegion(this.grayBoxImage, 0, 0, this.grayBoxWidth,areaHeight, 0, (x + (tileCol * this.grayBoxWidth)), y, 0);
			}
			if (areaWidth%this.grayBoxWidth > 0) {
				drawRegion(this.grayBoxImage, 0, 0, (areaWidth%this.grayBoxWidth),areaHeight,0, (x+(tileCol * this.grayBoxWidth)), y, 0);
			}
		} else if (areaWidth > this.grayBoxWidth && areaHeight > this.grayBoxHeight) {
			byte tileCol = 0;
			byte tileRow = 0;
			for (tileCol = 0; tileCol < (areaWidth/this.grayBoxWidth); tileCol++) {
				for (tileRow = 0; tileRow < (areaHeight/this.grayBoxHeight); tileRow++) {
					drawRegion(this.grayBoxImage, 0, 0, this.grayBoxWidth,this.grayBoxHeight, 0, (x + (tileCol * this.grayBoxWidth)), (y + (tileRow * this.grayBoxHeight)), 0);
				}
			}
			if (areaWidth%this.grayBoxWidth > 0) {
				for (tileRow = 0; tileRow < (areaHeight / this.grayBoxHeight); tileRow++) {
					drawRegion(this.grayBoxImage, 0, 0, (areaWidth % this.grayBoxWidth),this.grayBoxHeight, 0, (x + (tileCol * this.grayBoxWidth)),(y + (tileRow * this.grayBoxHeight)), 0);
				}
				drawRegion(this.grayBoxImage, 0, 0, (areaWidth % this.grayBoxWidth),(areaHeight % this.grayBoxHeight), 0, (x + (tileCol * this.grayBoxWidth)), (y + (tileRow * this.grayBoxHeight)), 0);
			}
			if (areaHeight % this.grayBoxHeight > 0) {
				byte tempCount = 0;
				for (tempCount = 0; tempCount < (areaWidth / this.grayBoxWidth); tempCount++) {
					drawRegion(this.grayBoxImage, 0, 0, this.grayBoxWidth,(areaHeight % this.grayBoxHeight), 0, (x + (tempCount * this.grayBoxWidth)), (y + (tileRow * this.grayBoxHeight)), 0);
				}
				drawRegion(this.grayBoxImage, 0, 0, (areaWidth % this.grayBoxWidth),(areaHeight % this.grayBoxHeight), 0, (x + (tempCount * this.grayBoxWidth)), (y + (tileRow * this.grayBoxHeight)), 0);
			}
		}
		drawBevel(g, x, y, areaWidth, areaHeight);
	}
	
	
//画窗体边框
	private static void drawBevel(Graphics g, int x, int y, int width, int height) {
		// Top and left edges are dark and right and bottom edges lighter, with a second ring inset
		// by 1 px.
		g.setColor(0);
		g.drawLine(x, y, x + width - 1, y);
		g.setColor(1313801);
		g.drawLine(x, y, x, y + height - 1);
		g.setColor(2826011);
		g.drawLine(x + width - 1, y, x + width - 1, y + height - 1);
		g.drawLine(x, y + height - 1, x + width - 1, y + height - 1);
		g.setColor(2036494);
		g.drawLine(x + 1, y + 1, x - 2 + width - 1, y + 1);
		g.setColor(2036494);
		g.drawLine(x + 1, y + 1, x + 1, y - 1 + height - 1);
		g.setColor(4206892);
		g.drawLine(x - 1 + width - 1, y + 1, x - 1 + width - 1, y - 1 + height - 1);
		g.drawLine(x + 1, y - 1 + height - 1, x - 2 + width - 1, y - 1 + height - 1);
	}

    private void drawPageIndicator(Graphics barGfx, int barX, int barY, int barWidth, int pageIndex, int unusedPageCount, boolean unusedBarFlag) {
        barGfx.setColor(0);
        barGfx.fillRect(barX + 30 - 1, barY, barWidth - 60 + 1, 15);

        barGfx.setColor(4592128);
        barGfx.fillRect(barX + 30, barY + 1, barWidth - 60, 13);

        // A positive flash count draws the highlighted arrow (source y 24 instead of 9) for that
        // many frames. Each draw uses up one frame.
        if (this.leftArrowFlash > 0) {
            drawRegion(propsCommandImage, 0, 24, 30, 15, 0, barX, barY, 0);
            this.leftArrowFlash--;
        } else {
            drawRegion(propsCommandImage, 0, 9, 30, 15, 0, barX, barY, 0);
        }

        if (this.rightArrowFlash > 0) {
            // Mirrored (transform 2) and anchored RIGHT|TOP (24), so the right arrow's outer edge
            // sits at barX + barWidth.
            drawRegion(propsCommandImage, 0, 24, 30, 15, Sprite.TRANS_MIRROR, barX + barWidth, barY, Graphics.TOP | Graphics.RIGHT);
            this.rightArrowFlash--;
        } else {
            drawRegion(propsCommandImage, 0, 9, 30, 15, Sprite.TRANS_MIRROR, barX + barWidth, barY, Graphics.TOP | Graphics.RIGHT);
        }
        // pageIndex - цифра

        drawNumberFromRow(smallNumberImage, pageIndex + 1, smallNumberImage.getHeight() / 2, smallNumberImage.getHeight() / 2, barX + (barWidth >> 1) - 3, barY + 5, 1, 1, barGfx);

        drawRegion(propsCommandImage, 19, 2, 5, 5, 0, barX + (barWidth >> 1) - 2, barY + 5, 0);

        drawNumberFromRow(smallNumberImage, 4, smallNumberImage.getHeight() / 2, smallNumberImage.getHeight() / 2, barX + (barWidth >> 1) + 5, barY + 5, 1, 0, barGfx);

    }

    // mode: 0 - от dstX вправо, 1 - от dstX влево, 2 - по центру dstX
    static int drawNumberFromRow(Image img, int num, int srcY, int clipH, int dstX, int dstY, int unused, int mode, Graphics g) {
        int digitW = img.getWidth() / 10;
        String s = Integer.toString(num);
        int x = dstX;
        int i;
        int d;
        if (mode == 0) {
            for (i = 0; i < s.length(); ++i) {
                d = s.charAt(i) - 48;
                g.setClip(x, dstY, digitW, clipH);
                // The digit strip holds ten cells, 0 to 9, side by side. The clip exposes one
                // cell, and the image is shifted left so digit d lands in it. With a strip 80 px
                // wide, digitW is 8, and digit 3 is drawn at x - 24.
                g.drawImage(img, x + -d * digitW, dstY - srcY, 0);
                x += digitW + 1;
            }
        } else if (mode == 1) {
            for (i = s.length() - 1; i >= 0; --i) {
                x -= digitW;
                d = s.charAt(i) - 48;
                g.setClip(x, dstY, digitW, clipH);
                g.drawImage(img, x + -d * digitW, dstY - srcY, 0);
                // In mode 1 the returned x ends one pixel left of the leftmost digit. Any other
                // mode value draws nothing and returns dstX.
                x--;
            }
        } else if (mode == 2) {
            // Centres on the digit widths only. The 1 px gaps are not counted, so longer numbers
            // sit slightly right of dstX.
            x -= s.length() * digitW / 2;

            for (i = 0; i < s.length(); ++i) {
                d = s.charAt(i) - 48;
                g.setClip(x, dstY, digitW, clipH);
                g.drawImage(img, x + -d * digitW, dstY - srcY, 0);
                x += digitW + 1;
            }
        }

        // Records the x just past the last digit drawn.
        numberEndX = x;
        // The clip is reset to the full 240x320 screen, not to whatever clip the caller had set.
        g.setClip(0, 0, 240, 320);
        return x;
    }

    static int drawPaddedNumber(Image img, int num, int unused1, int clipH, int dstX, int dstY, int unused3, int unused2, Graphics g) {
        int digitW = img.getWidth() / 10;
        String s = Integer.toString(num);
        // Pads to at least two digits, so 7 becomes "07". Longer numbers get no padding.
        int missing = 2 - s.length();
        String prefix = "";

        byte i;
        for (i = 0; i < missing; ++i) {
            prefix = (new StringBuffer()).append(prefix).append("0").toString();
        }

        s = (new StringBuffer()).append(prefix).append(s).toString();

        for (i = 0; i < s.length(); ++i) {
            int d = s.charAt(i) - 48;
            g.setClip(dstX, dstY, digitW, clipH);
            // Unlike drawNumberFromRow, the source row offset is ignored. Digits always come from
            // the top of the strip.
            g.drawImage(img, dstX + -d * digitW, dstY, 0);
            dstX += digitW + 1;
        }

        numberEndX = dstX;
        g.setClip(0, 0, 240, 320);
        return dstX;
    }

    private void drawVolumePips(int sheetCenterX, int sheetY, int filledCells) {
        // основа
        byte cellIndex;
        for (cellIndex = 0; cellIndex < 5; ++cellIndex) {
            // First five empty cells (right half of a sheet cell), then filledCells filled cells (left
            // half) over them. The stride is half a cell plus 8 px. The start is shifted left by
            // two strides and a quarter cell, so the five slots centre on sheetCenterX. A filledCells above 5
            // draws past the fifth slot.
            drawRegion(this.voiceOptionImage, this.voiceOptionWidth >> 1, 0, this.voiceOptionWidth >> 1, this.voiceOptionHeight, 0, sheetCenterX - (this.voiceOptionWidth >> 2) - ((this.voiceOptionWidth >> 1) + 8 << 1) - 1 + cellIndex * ((this.voiceOptionWidth >> 1) + 8), sheetY + 38, 0);
        }

        for (cellIndex = 0; cellIndex < filledCells; ++cellIndex) {
            drawRegion(this.voiceOptionImage, 0, 0, this.voiceOptionWidth >> 1, this.voiceOptionHeight, 0, sheetCenterX - (this.voiceOptionWidth >> 2) - ((this.voiceOptionWidth >> 1) + 8 << 1) - 1 + cellIndex * ((this.voiceOptionWidth >> 1) + 8), sheetY + 38, 0);
        }

    }

    private void drawPanel(Graphics panelGfx, int panelX, int panelY, int panelW, int panelH, boolean isSelected) {
        tilePanelArea(panelX + 2, panelY + 3, panelW - 3, panelH - 5);
        drawBevel(panelGfx, panelX + 4, panelY + 4, panelW - 7, panelH - 7);
        if (isSelected) {
            panelGfx.setColor(0);
            panelGfx.drawRect(panelX, panelY, panelW, panelH);
            panelGfx.setColor(11045423);
            panelGfx.drawRect(panelX + 1, panelY + 1, panelW - 2, panelH - 2);
            panelGfx.setColor(0);
            panelGfx.drawLine(panelX, panelY + panelH - 2, panelX + panelW, panelY + panelH - 2);

            // верхняя кромка кусками по 20 пикселей
            byte edgePiece;
            // The top edge is tiled in 20 px pieces. The remainder is drawn as one shorter piece.
            for (edgePiece = 0; edgePiece < panelW / 20; edgePiece++) {
                drawRegion(this.chooseBoxImage, 36, 0, 20, 8, 0, panelX + edgePiece * 20, panelY, 0);
            }
            if (panelW % 20 > 0) {
                drawRegion(this.chooseBoxImage, 36, 0, panelW % 20, 8, 0, panelX + edgePiece * 20, panelY, 0);
            }

            // The corner and bottom pieces on the right are mirror images (transform 2) of the
            // left ones.
            drawRegion(this.chooseBoxImage, 0, 0, 36, 34, 0, panelX - 29, panelY - 9, 0);
            drawRegion(this.chooseBoxImage, 0, 0, 36, 34, Sprite.TRANS_MIRROR, panelX + panelW - 6, panelY - 9, 0);
            drawRegion(this.chooseBoxImage, 0, 34, 27, 10, 0, panelX, panelY + panelH - 9, 0);
            drawRegion(this.chooseBoxImage, 0, 34, 27, 10, Sprite.TRANS_MIRROR, panelX + panelW - 26, panelY + panelH - 9, 0);
            drawRegion(this.chooseBoxImage, 28, 40, 43, 4, 0, panelX + (panelW >> 1) - 43, panelY + panelH - 3, 0);
            drawRegion(this.chooseBoxImage, 28, 40, 43, 4, Sprite.TRANS_MIRROR, panelX + (panelW >> 1), panelY + panelH - 3, 0);

            // координаты спрайтов в формате с фиксированной точкой (<< 8)
            if (cancelSprite != null && cancelSprite.slot != -1) {
                // Shift binds looser than addition, so this is (panelX - 9) << 8: the plus 20 and
                // minus 29 are applied in pixels before conversion to fixed point. The same holds
                // for every posX and posY line below.
                cancelSprite.xPos = panelX - 29 + 20 << 8;
                cancelSprite.yPos = panelY - 9 + 15 << 8;
                cancelSprite.setFlipX(false);
                cancelSprite.paint(panelGfx);
                cancelSprite.xPos = panelX + panelW - 6 - 3 + 20 << 8;
                cancelSprite.yPos = panelY - 9 + 15 << 8;
                cancelSprite.setFlipX(true);
                cancelSprite.paint(panelGfx);
            }
            if (zhuanchang != null && zhuanchang.slot != -1) {
                zhuanchang.xPos = panelX - 29 + 20 << 8;
                zhuanchang.yPos = panelY - 9 + 15 << 8;
                zhuanchang.paint(panelGfx);
                zhuanchang.xPos = panelX + panelW - 6 - 3 + 20 << 8;
                zhuanchang.yPos = panelY - 9 + 15 << 8;
                zhuanchang.paint(panelGfx);
            }
        }
    }

    private static void setVolume(int volumeStep) {
        VolumeControl volumeControl = (VolumeControl) musicPlayer.getControl("VolumeControl");
        // The level is volumeStep * 20 on VolumeControl's 0 to 100 scale, so volumeStep from 0 to 5 covers the
        // full range. For example, 3 gives 60.
        volumeControl.setLevel(volumeStep * 20);
    }

    static void playSound(int trackIndex, int loopCount) {
        try {
            // Only a different, non-negative index restarts playback, so calling this every frame
            // with the same track does not restart it.
            if (trackIndex >= 0 && currentMusic != trackIndex) {
                stopSound();
                // currentMusic is set before the player is created. If creation fails, later calls
                // with the same index do nothing until stopSound resets it.
                currentMusic = trackIndex;
                String midiPath = (new StringBuffer()).append(musicPaths[trackIndex]).append(".mid").toString();
                musicPlayer = Manager.createPlayer("".getClass().getResourceAsStream(midiPath), "audio/midi");
                musicPlayer.realize();
                musicPlayer.prefetch();
                currentMusic = trackIndex;
                int startVolume = volumeLevel;
                setVolume(startVolume);
                musicPlayer.setLoopCount(loopCount);
                musicPlayer.start();
                // Volume is applied both before and after start(). Keep both calls if this
                // sequence is reordered.
                setVolume(startVolume);
                return;
            }
        } catch (Exception e) {
            System.out.println((new StringBuffer()).append("playsound=").append(e.toString()).toString());
        }

    }

    public static void stopSound() {
        // Cleared before the null check, so the next playSound always counts as a new track.
        currentMusic = -1;

        try {
            if (musicPlayer == null) {
                return;
            }
            musicPlayer.stop();
            musicPlayer.close();
            musicPlayer = null;
            System.gc();
        } catch (Exception e) {
        }
    }

    // ------------------------------------------------------------------------------------------------
    // ------------------------------ чтение чисел из потока ------------------------------------------
    static byte readS8(DataInputStream clip) {
        try {
            return clip.readByte();
        } catch (Throwable e) { throw sneakyThrow(e);
        }
    }

    static int readU8(DataInputStream clip) {
        try {
            return clip.readByte() & 255;
        } catch (Throwable e) { throw sneakyThrow(e);
        }
    }

    static int readU16(DataInputStream clip) {
        try {
            // Big-endian, giving 0 to 65535. At end of stream the EOFException from readByte is
            // rethrown unchecked.
            return ((clip.readByte() & 255) << 8) | clip.readByte() & 255;
        } catch (Throwable e) { throw sneakyThrow(e);
        }
    }

    static short readS16(DataInputStream clip) {
        try {
            // The sign comes from the high byte. For example, 0xFF 0xFE gives -2.
            return (short) ((clip.readByte() << 8) | clip.readByte() & 255);
        } catch (Throwable e) { throw sneakyThrow(e);
        }
    }
    static int readS32(DataInputStream clip) {
        try {
            // Big-endian, with the first byte as the most significant.
            return ((clip.readByte() & 255) << 24) | ((clip.readByte() & 255) << 16) | ((clip.readByte() & 255) << 8) | clip.readByte() & 255;
        } catch (Throwable e) { throw sneakyThrow(e);
        }
    }

    // читает amount байт в начало arr
    static int readBytes(DataInputStream clip, byte[] arr, int unused, int amount) {
        // Returns -1 for a null array, an amount larger than the array, or any read failure. In
        // the last case the bytes already read stay in arr. The third argument is ignored, and
        // filling always starts at index 0.
        if (arr == null)
            return -1;
        if (amount > arr.length)
            return -1;

        int index = 0;
        while (index < amount) {
            try {
                arr[index] = clip.readByte();
            } catch (Exception e) {
                return -1;
            }
            index++;
        }
        return index;
    }

    // ------------------------ графика --------------------------

    public static void drawRegion(Image regionImage, int regionX, int regionY, int regionWidth, int regionHeight, int regionTransform, int targetX, int targetY, int targetAnchor) {
        try {
            // Exceptions are swallowed, so a region outside the source image draws nothing. This
            // uses the static graphics field, not a parameter, so it must be set first.
            graphics.drawRegion(regionImage, regionX, regionY, regionWidth, regionHeight, regionTransform, targetX, targetY, targetAnchor);
        } catch (Exception e) {
        }

    }

    private static void drawImageClipped(Graphics gfx, Image clipImage, int srcColumn, int unused1, int clipWidth, int clipHeight, int unused2, int clipX, int clipY) {
        gfx.setClip(clipX, clipY, clipWidth, clipHeight);
        // Shows clipWidth x clipHeight pixels of clipImage starting at source column srcColumn, placed at clipX, clipY.
        // The source row is always 0.
        gfx.drawImage(clipImage, clipX - srcColumn, clipY, 0);
        resetClip();
    }

    /**
     * Returns the index just after a '\n', or the index of the first character that pushes the
     * width past maxWidth, or 0 when the whole string fits. An empty string also gives 0.
     */
    private static int measureLineBreak(String text, Font font, int maxWidth) {
        int width = 0;
        int i = 0;

        while (i < text.length()) {
            char c = text.charAt(i);
            if (c == '\n') {
                return i + 1;
            }

            width += font.charWidth(c);
            if (width > maxWidth) {
                return i;
            }

            ++i;
        }

        return 0;
    }


    private static int drawWrappedText(Graphics gfx, String text, int unused1, int unused2, int startY, int unused3, int unused4) {
        while (true) {
            int breakIndex = measureLineBreak(text, gfx.getFont(), 233);
            gfx.setColor(16763904);
            // A result of 0 means either that the rest fits or that the first character alone
            // overflows. Either way the remaining text is drawn whole on one line.
            if (breakIndex == 0) {
                // Anchor 17 is HCENTER|TOP, so each line is centred on x 115. Lines are 20 px
                // apart, and the return value is the y below the last line.
                gfx.drawString(text, 115, startY, Graphics.TOP | Graphics.HCENTER);
                return startY + 20;
            }
            String lineText;
            if (text.charAt(breakIndex - 1) == '\n') {
                // The line break character is dropped from the drawn line but consumed from the
                // text.
                lineText = text.substring(0, breakIndex - 1);
            } else {
                lineText = text.substring(0, breakIndex);
            }

            gfx.drawString(lineText, 115, startY, Graphics.TOP | Graphics.HCENTER);
            text = text.substring(breakIndex, text.length());
            startY += 20;
        }
    }

    /**
     ------------------------ Отрисовка текста ---------------------------------------
     */
    private static int drawWrappedTextNarrow(Graphics gfx, String text, int unused1, int unused2, int startY, int unused3, int unused4) {
        while (true) {
            // Same as drawWrappedText, but wraps at 200 px and centres on x 120.
            int breakIndex = measureLineBreak(text, gfx.getFont(), 200);

            gfx.setColor(16763904);
            if (breakIndex == 0) {
                gfx.drawString(text, 120, startY, Graphics.TOP | Graphics.HCENTER);
                return startY + 20;
            }
            String narrowLineText;
            if (text.charAt(breakIndex - 1) == '\n') {
                narrowLineText = text.substring(0, breakIndex - 1);
            } else {
                narrowLineText = text.substring(0, breakIndex);
            }

            gfx.drawString(narrowLineText, 120, startY, Graphics.TOP | Graphics.HCENTER);
            text = text.substring(breakIndex, text.length());
            startY += 20;
        }
    }


    // вывод ошибки на экран
    private static void logException(String context, Exception e) {
        graphics.setColor(16711680);
        graphics.drawString(context, 10, 10, Graphics.TOP | Graphics.LEFT);
        graphics.drawString(e.toString(), 0, 50, Graphics.TOP | Graphics.LEFT);
        System.out.println((new StringBuffer()).append("Catch Exception in: ").append(context).toString());
        e.printStackTrace();
    }

    private static Image loadImage(String path) {
        Image image = null;
        try {
            image = Image.createImage(path);
        } catch (Exception e) {
            logException((new StringBuffer()).append("CGame createImage=").append(path).toString(), e);
        }
        return image;
    }

    private static void resetClip() {
        graphics.setClip(0, 0, 240, 320);
    }


    private static void setState(int state) {
        if (GameCanvas.state != state) {
            GameCanvas.state = state;
        }
    }

    // загрузка картинок заставки
    private boolean loadLogoImages() {
        try {
            if (this.logoImage == null) {
                this.logoImage = Image.createImage((new StringBuffer()).append(this.basePath).append("/logo.png").toString());
            }

            if (this.hXinImage == null) {
                this.hXinImage = Image.createImage((new StringBuffer()).append(this.basePath).append("/h_xin.png").toString());
            }

            if (this.rXinImage == null) {
                this.rXinImage = Image.createImage((new StringBuffer()).append(this.basePath).append("/r_xin.png").toString());
            }

            if (this.bImage == null) {
                this.bImage = Image.createImage((new StringBuffer()).append(this.basePath).append("/b.png").toString());
            }
            return true;
        } catch (IOException e) {
            // Any failure clears all four images, so the next call retries every one. A false
            // result makes renderState move to state 1.
            this.logoImage = null;
            this.hXinImage = null;
            this.rXinImage = null;
            this.bImage = null;
            System.out.println((new StringBuffer()).append("asd").append(e).toString());
            return false;
        }
    }

    private boolean loadSoundAskImage() {
        try {
            if (this.soundAskImage == null) {
                this.soundAskImage = Image.createImage((new StringBuffer()).append(this.basePath).append("/soundAsk.png").toString());
            }
            return true;
        } catch (IOException e) {
            this.soundAskImage = null;
            return false;
        }
    }

    private void releaseResources() {
        this.soundAskImage = null;

        // After this, the loaders build their paths from the string "null", because StringBuffer
        // appends null that way.
        this.basePath = null;
        this.logoImage = null;
        this.hXinImage = null;
        this.rXinImage = null;
        this.bImage = null;
        this.introBackgroundImage = null;

        // Requires logoImages to be non-null. It is only set by loadIntroImages.
        for (byte i = 0; i < this.logoImages.length; ++i) {
            this.logoImages[i] = null;
        }
        this.logo51Image = null;
        this.logo52Image = null;
        if (this.introPlayer != null) {
            try {
                this.introPlayer.stop();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (MediaException e) {
                e.printStackTrace();
            }
            // close() runs even if stop() threw.
            this.introPlayer.close();
            this.introPlayer = null;
        }

    }

    /**
     * -------------------------------------------- проверка нажатий при показе заставки и опроса звука
     */

    private void updateSoundChoice() {
        if (awaitingSoundChoice) {
            // If both keys are held, the leftSoftKeyFlag check runs first, so music is turned on.
            if (isKeyPressed(this.leftSoftKeyFlag)) {
                musicOn = true;
                introRunning = true;
                awaitingSoundChoice = false;
            } else if (isKeyPressed(this.rightSoftKeyFlag)) {
                musicOn = false;
                introRunning = true;
                awaitingSoundChoice = false;
            }

            // Either key leaves the prompt for state 2 and drops the logo images.
            if (isKeyPressed(this.leftSoftKeyFlag) || isKeyPressed(this.rightSoftKeyFlag)) {
                setState(2);
                this.logoImage = null;
                this.hXinImage = null;
                this.rXinImage = null;
                this.bImage = null;
                this.soundAskImage = null;
            }
        }

    }


    /**
     * ------------------------------------------------- основной рендер -------------
     */
    private void renderState(Graphics gfx) {
        // Clears the whole screen every frame before drawing the current state.
        gfx.setColor(0);
        gfx.fillRect(0, 0, this.logicalWidth, this.height);


        switch (state) {
            case 0:
            case 1:
                if (this.loadLogoImages()) {
                    gfx.drawImage(this.logoImage, this.logicalWidth / 2 - this.logoImage.getWidth() / 2, this.height / 2 - this.logoImage.getHeight() - 5, 0);

                    this.logoImage.getWidth();

                    int screenMidY = this.height / 2;
                    int bImageShift;
                    // The bImage is moved down by its own height only for heights from 129 to 176.
                    if (this.height > 128 && this.height <= 176) {
                        bImageShift = this.bImage.getHeight();
                    } else {
                        bImageShift = 0;
                    }

                    gfx.drawImage(this.bImage, this.getWidth() / 2 - this.bImage.getWidth() / 2, screenMidY + bImageShift, 0);
                } else {
                    setState(1);
                }


                // Without a logo the flow goes straight to state 2. State 1 adds the sound prompt
                // on top of the logo.
                if (!showLogo) {
                    setState(2);
                    this.logoImage = null;
                    this.hXinImage = null;
                    this.rXinImage = null;
                    this.bImage = null;
                } else if (state == 1) {
                    if (this.loadSoundAskImage()) {
                        gfx.drawImage(this.soundAskImage, 0, this.height, Graphics.BOTTOM | Graphics.LEFT);
                    } else {
                        // Text fallback when awaitingSoundChoice.png is missing. The anchors are 33
                        // (HCENTER|BOTTOM), 36 (LEFT|BOTTOM) and 40 (RIGHT|BOTTOM): the question
                        // sits above the left and right labels.
                        gfx.setColor(255, 255, 255);
                        gfx.drawString("是否开启音乐", this.logicalWidth / 2, this.height - 25, Graphics.BOTTOM | Graphics.HCENTER);
                        gfx.drawString("是", 1, this.height - 1, Graphics.BOTTOM | Graphics.LEFT);
                        gfx.drawString("否", this.logicalWidth - 1, this.height - 1, Graphics.BOTTOM | Graphics.RIGHT);
                    }
                }
                break;
            case 2:
                // рендер на экран собвместно с introRow
                if (!this.loadIntroImages()) {
                    introRunning = false;
                    return;
                }

                if (introRunning) {
                    Graphics introGfx = gfx;
                    GameCanvas gameCanvas = this;
                    introGfx.setClip(0, 0, introGfx.getClipWidth(), introGfx.getClipHeight());
                    introGfx.setColor(16777215);
                    introGfx.fillRect(0, 0, introGfx.getClipWidth(), introGfx.getClipHeight());
                    introGfx.drawImage(gameCanvas.introBackgroundImage, 0, 0, 0);

                    for (int logoSlot = 0; logoSlot < 3; ++logoSlot) {
                        // Each introTable row holds three (type, param) pairs, one per slot. A
                        // type of -1 leaves the slot empty.
                        if (gameCanvas.introTable[introRow][logoSlot << 1] != -1) {
                            // Screens narrower than 240 take x from introSlotXNarrow, others from
                            // introSlotXWide. Types 3 and 4 force the first and third slot
                            // positions.
                            int slotX = gameCanvas.logicalWidth < 240 ? gameCanvas.introSlotXNarrow[logoSlot] : gameCanvas.introSlotXWide[logoSlot];
                            if (gameCanvas.introTable[introRow][logoSlot << 1] == 3) {
                                slotX = gameCanvas.logicalWidth < 240 ? gameCanvas.introSlotXNarrow[0] : gameCanvas.introSlotXWide[0];
                            } else if (gameCanvas.introTable[introRow][logoSlot << 1] == 4) {
                                slotX = gameCanvas.logicalWidth < 240 ? gameCanvas.introSlotXNarrow[2] : gameCanvas.introSlotXWide[2];
                            }

                            if (gameCanvas.introTable[introRow][logoSlot << 1] == 5) {
                                int[] nudgeValues = new int[3];
                                nudgeValues[1] = -1;
                                nudgeValues[2] = -1;
                                // The nudge {0, -1, -1} shifts slots 1 and 2 one pixel left.
                                int[] slotNudge = nudgeValues;
                                if (gameCanvas.introTable[introRow][(logoSlot << 1) + 1] == gameCanvas.iconTypes[0]) {
                                    introGfx.drawImage(gameCanvas.logo51Image, slotX + slotNudge[logoSlot], 107, Graphics.TOP | Graphics.HCENTER);
                                } else if (gameCanvas.introTable[introRow][(logoSlot << 1) + 1] == gameCanvas.iconTypes[1]) {
                                    introGfx.drawImage(gameCanvas.logoImages[gameCanvas.introTable[introRow][logoSlot << 1]], slotX, 134, Graphics.VCENTER | Graphics.HCENTER);
                                } else if (gameCanvas.introTable[introRow][(logoSlot << 1) + 1] == gameCanvas.iconTypes[2]) {
                                    introGfx.drawImage(gameCanvas.logo52Image, slotX + slotNudge[logoSlot], 106, Graphics.TOP | Graphics.HCENTER);
                                }
                            } else {
                                int logoYOffset = gameCanvas.introTable[introRow][(logoSlot << 1) + 1];
                                // The type indexes logoImages, so it must be below 6. The param is
                                // a y offset added to 134, and anchor 3 is HCENTER|VCENTER.
                                introGfx.drawImage(gameCanvas.logoImages[gameCanvas.introTable[introRow][logoSlot << 1]], slotX, logoYOffset + 100 + 34, Graphics.VCENTER | Graphics.HCENTER);
                            }
                        }
                    }
                }

        }

    }

    private boolean loadIntroImages() {
        try {
            if (this.introBackgroundImage == null) {
                this.introBackgroundImage = Image.createImage((new StringBuffer()).append(this.basePath).append("/bg.png").toString());
            }

            // The array is created before its entries are loaded. If one createImage throws, this
            // block is skipped on later calls, because the array is no longer null.
            if (this.logoImages == null) {
                this.logoImages = new Image[6];

                for (int logoNo = 0; logoNo < 6; ++logoNo) {
                    this.logoImages[logoNo] = Image.createImage((new StringBuffer()).append(this.basePath).append("/logo").append(logoNo).append(".png").toString());
                }
            }

            if (this.logo51Image == null) {
                this.logo51Image = Image.createImage((new StringBuffer()).append(this.basePath).append("/logo51.png").toString());
            }

            if (this.logo52Image == null) {
                this.logo52Image = Image.createImage((new StringBuffer()).append(this.basePath).append("/logo52.png").toString());
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }


    private void createIntroPlayer() {
        try {
            String bgmPath = (new StringBuffer()).append(this.basePath).append("/sound1.mid").toString();
            this.introPlayer = Manager.createPlayer(this.getClass().getResourceAsStream(bgmPath), "audio/midi");
            this.introPlayer.realize();
            // The player is only realized, not started. resumeOrStopMusic starts it. A loop count
            // of 1 plays once. Any failure leaves introPlayer unset.
            this.introPlayer.setLoopCount(1);
        } catch (Exception e) {
        }

    }

    private void resumeOrStopMusic() {
        try {
            if (musicOn) {
                if (this.introPlayer != null) {
                    this.introPlayer.start();
                }
            } else {
                // Turning music off closes and drops the player, so it cannot be started later.
                this.introPlayer.close();
                this.introPlayer = null;
            }
        } catch (Exception e) {
        }

    }

    private void releaseSoundResources() {
        // Like releaseResources, but keeps basePath, the logo images and the logoImages array.
        this.soundAskImage = null;

        this.introBackgroundImage = null;

        this.logo51Image = null;
        this.logo52Image = null;
        if (this.introPlayer != null) {
            try {
                this.introPlayer.stop();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (MediaException e) {
                e.printStackTrace();
            }
            this.introPlayer.close();
            this.introPlayer = null;
        }

    }

    // пробрасывает проверяемое исключение без объявления throws
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The unchecked cast lets a checked exception leave without a throws clause. At the call
        // sites T is inferred as RuntimeException. The declared return type lets callers write
        // "throw sneakyThrow(e)" so their bodies need no return. This method never returns
        // normally.
        throw (T) thrown;
    }
}
