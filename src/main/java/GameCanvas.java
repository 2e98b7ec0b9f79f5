import java.io.DataInputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

/**
 * Almost all fields are static, so the actor pool, the tables and the timers are shared by every
 * instance of this canvas.
 */
public final class GameCanvas extends Canvas implements Runnable {
    private static int tipIndex = 0;
    private static int tipTimer;
    private static int creditScroll = 0;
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
    private static boolean tipsShown;
    private static Image wordImage;
    private int helpPage;
    private static String[] resourceNames;
    private static byte[][] skillResourcePairs;
    /**
     * slotTotal is a static final assigned exactly once, inside the static initializer.
     */
    static final int slotTotal;
    public static Stage[] sprites;
    public static Stage currentStage;
    static Layer[] panels;
    static byte[] levelData;
    static int[] levelOffsets;
    static short[] backgrounds;
    private static int resourceCount;
    private static int loadedCount;
    static Actor[] actors;
    static short[] positionTable;
    private static short[] spritePrev;
    static int tickCount;
    private static int freeHead;
    private static short[] sortNext;
    private static int pendingHead;
    private static int[] slotCounts;
    private static int activeCount;
    static int stageIndex;
    private static int groupCount;
    private static short[] groupIds;
    private static byte[] groupSizes;
    private static short[][] groupFrames;
    static byte[][][] frameData;
    static int cachedX;
    static int cachedY;
    static int curtain;
    private static int cachedMode;
    private static Actor cachedActor;
    private static boolean cachedFlag;
    static int cameraX2;
    static int cameraY;
    private static short[] clipBuffer;
    private static int levelSpriteCount;
    static int[] selectedIndices;
    private static int difficulty;
    private static short[] slotIndex;
    private static int frameCount;
    private static int focusSlot;
    static int timer;
    private int menuIndex;
    static int fadeTimer;
    private int menuOffset;
    static Actor cursorSprite;
    static Actor enemySprite;
    private Image background;
    public static int backgroundWidth;
    static boolean paused;
    private static long lastFrameTime;
    private static long lastRepaintTime;
    private boolean firstShow;
    private boolean showEndPanel;
    private Image titleImage;
    private Image menuImage;
    private Image cursorImage;
    private int cursorWidth;
    private Image frameImage;
    private int frameWidth;
    private Image bottomBar;
    private int bottomBarWidth;
    private static Image[] numberImages;
    private Image panelImage;
    private static Image arrowImage;
    private static Image digitImage;
    private static Image pauseImage;
    static boolean paused2;
    static int playerIndex;
    static int enemyIndex;
    private static short[] healthValues;
    private static int comboCount;
    private static int hitCount;
    private static Actor heroSprite;
    private static Actor rivalSprite;
    static boolean[] playerReady;
    static int waveIndex;
    private static short[] arenaBounds;
    private static int stepCounter;
    private static int groupCounter;
    private static int cursorX2;
    static int cameraX;
    private static int shakeX;
    private static int shakeY;
    private static int shakeTimer;
    private static int flashTimer;
    private static Image hpBarImage;
    private static Image epBarImage;
    private static Image comboImage;
    static boolean win;
    static int resultCode;
    static boolean[] playerDefeated;
    static int fillRed;
    static int fillGreen;
    static int fillBlue;
    static boolean clearPending;
    static boolean confirmPending;
    static short[][] levelConditions;
    static short[][] spawnTable;
    private static int spawnTimer;
    private static int spawnIndex;
    private static int spawnDelay;
    private static boolean canSpawn;
    private static int spawnCount;
    static int pendingCount;
    static boolean dirty;
    static boolean[] roundWon;
    static int roundIndex;
    private static int[] heroScores;
    static boolean dialogOpen;
    static int dialogIndex;
    private static Actor activeActor;
    private static int dialogTimer;
    static short[][] bonusTable;
    static int dialogStride;
    private static short[] dialogBounds;
    private static Image helpImage;
    private static int introTimer;
    static int lastKeyCode;
    static int sceneId;
    private static byte prevSceneId;
    static Graphics graphics;
    private static long startTime;
    private static long transitionNow;
    private static Image bgImage;
    private static Image bgImage2;
    private static Image bgImage3;
    private int bgOffset;
    private static int idleTimer;
    private static int lastScreen;
    private static int scrollX;
    private static int scrollY;
    private static int scrollSpeed;
    private static int titleTimer;
    private static int menuTimer;
    private static int blinkCounter;
    private static int heldKeys;
    private static int pressedKeys;
    private static int releasedKeys;
    private static int currentKeys;
    private static int[] keyQueue;
    private static int queueTail;
    private static int queueHead;
    private static byte[] saveData;
    private static int saveLength;
    public static String[] dialogTexts;
    private static byte[] readBuffer;
    private static DataInputStream dataStream;
    private static SaveStore ranking;
    private Actor menuActor;
    private static Actor backdropActor;
    private static Actor choiceActor1;
    private static Actor cancelSprite;
    private Actor zhuanchang;
    private static byte transitionStep;
    private static boolean[] optionFlags;
    private static boolean fadingOut;
    private static boolean fadingIn;
    private static boolean fadeDone;
    private static int fadeLevel;
    private static int levelCursor;
    private Image selectImage;
    private int selectX;
    private int selectY;
    private Image heroIconImage;
    private Image heroNameImage;
    private Image heroFrameImage;
    private Image lockImage;
    private Image starImage;
    private Image arrowLeftImage;
    private int iconWidth;
    private int iconHeight;
    private byte selectFrame;
    private byte selectDelay;
    private Image stageImage;
    private int stageWidth;
    private int stageHeight;
    private Image mapImage;
    private int mapWidth;
    private int mapHeight;
    static Image hudImage;
    private static Image listViewImage;
    static Image faceImage;
    private Image resultImage;
    private byte resultFrame;
    private byte resultDelay;
    private Image winImage;
    private static byte menuCursor;
    private byte menuBlink;
    private static Image loseImage;
    private Image tutorialImage;
    private int tutorialX;
    private int tutorialY;
    private int tutorialWidth;
    private int tutorialHeight;
    private Image keyImage;
    private static Image tipImage;
    private Image okImage;
    private Image backImage;
    private static byte[] slotFade;
    private static boolean[] slotVisible;
    private static boolean[] slotActive;
    private static boolean[] slotDone;
    private static boolean[] slotLocked;
    private static byte cursorRow;
    private static byte cursorCol;
    private static byte pageIndex;
    private static byte pageCount;
    private static byte grid_cursor;
    private static boolean awaitingInput;
    private static int shakeFrames;
    private static int blinkTimer;
    private static boolean cursorVisible;
    private static int bonusValue;
    private static int loadingIndex;
    private static boolean loadingDone;
    private static int currentY;
    private static int baseY;
    private static boolean bouncing;
    private static int fadeOffset;
    private static int popupGap;
    private static int popupX;
    private static int popupY;
    private static int popupSpeed;
    private static int popupTimer;
    private static int popupStep;
    private static byte cursorFrame;
    private static Image noneImage;
    private static Image loadingImage;
    private Image[] uiImages;
    private static int menuTop;
    private static int menuCount;
    private static int menuScroll;
    private static Image scoreImage;
    private static byte loginState;
    private Image[] heroImages;
    private static Actor bossActor;
    private short[] heroStats;
    private static short titleScore;
    private byte animFrame;
    private byte animDelay;
    private short[] skillStats;
    private Image skillImage;
    private static int[] heroLevels;
    private static int unlockedCount;
    private byte introFrame;
    private static int bounceX;
    private static int bounceY;
    private static int introStep;
    private static int boxPadX;
    private static int boxPadY;
    private static int exitCode;
    private static int keyFlags;
    private static int logicalW;
    private static int outroStep;
    private static int boxX;
    private static int boxY;
    private static int boxWidth;
    private static int boxHeight;
    private static int textX;
    private static int textY;
    private static int textWidth;
    private static int lineHeight;
    private byte flashDark;
    private byte flashRed;
    private byte flashGreen;
    private byte flashBlue;
    private static int currentMusic;
    private static Player musicPlayer;
    private static String[] musicPaths;
    private static int volumeLevel;
    private int panelX;
    private int panelY;
    private int panelWidth;
    private int panelHeight;
    private static boolean initOnce;
    private static boolean musicOn;
    private static boolean soundOn;
    private static boolean introRunning;
    private Image btnDown;
    private static int pressedButton;
    private String messageText;
    private static boolean fadeIn;
    private Image btnUp;
    private Image logoImage;
    private Image splashImage;
    private Image creditsImage;
    private long splashStart;
    private static int frameDelay;
    private Image pauseMenuImage;
    private Image pauseTitleImage;
    private Player soundPlayer;
    private Image shadowImage;
    private Image[] effectImages;
    private static int effectIndex;
    private int[] effectX;
    private int[] effectY;
    private int[] effectFrames;
    private int[] effectTypes;
    private int[][] effectRects;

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
        // the length sets slotTotal.
        resourceNames = new String[]{"hero01.img", "hero02.img", "hero03.img", "hero04.img", "hero05.img", "hero06.img",
                "hero01_skill.img", "hero02_skill.img", "hero03_skill.img", "hero04_skill.img", "hero05_skill.img",
                "hero06_skill.img", "anniu.img", "light.img", "/Ui01.img", "/duihua.img", "lian.img", "zcd.img"};
        // Each pair holds two indices into resourceNames. For example, {6, 13} pairs
        // "hero01_skill.img" with "light.img", and the rows for heroes 1 to 6 all share index 13.
        // Reordering resourceNames silently changes what these pairs name.
        skillResourcePairs = new byte[][]{{6, 13}, {7, 13}, {8, 13}, {9, 13}, {10, 13}, {11, 13}};
        // slotTotal is set here, once, as resourceNames.length + 1. That gives 18 + 1 = 19 entries
        // in sprites. This line must stay after resourceNames is assigned, or the read would throw
        // NullPointerException.
        sprites = new Stage[slotTotal = resourceNames.length + 1];
        loadedCount = 0;
        stageIndex = 0;
        clipBuffer = new short[4];
        // -1 is the same "none" value the actor pool uses for its list ends and free actors.
        focusSlot = -1;
        numberImages = new Image[2];
        // playerIndex 0 and enemyIndex 1 cover the only two valid indices of the two-element
        // arrays healthValues, playerReady, playerDefeated and roundWon.
        playerIndex = 0;
        enemyIndex = 1;
        healthValues = new short[2];
        comboCount = 0;
        hitCount = 0;
        playerReady = new boolean[2];
        arenaBounds = new short[]{20, 39, 220, 201};
        playerDefeated = new boolean[2];
        confirmPending = false;
        // These two tables start as zero-length arrays rather than null, so reading their length
        // before they are replaced gives 0 instead of throwing.
        levelConditions = new short[0][];
        spawnTable = new short[0][];
        canSpawn = false;
        dirty = false;
        roundWon = new boolean[2];
        roundIndex = 0;
        heroScores = new int[6];
        dialogBounds = new short[]{20, 74, 166, 222};
        short[] popupOffsets = {60, 180};
        helpImage = null;
        introTimer = 0;
        sceneId = 0;
        idleTimer = 0;
        // These arguments are the MIDP constants FACE_SYSTEM, STYLE_PLAIN and SIZE_SMALL. The next
        // call uses FACE_SYSTEM, STYLE_BOLD and SIZE_LARGE.
        Font.getFont(0, 0, 8);
        Font.getFont(0, 1, 16);
        keyQueue = new int[6];
        byte[] frameCounts = {4, 3, 4, 8, 4, 4, 4, 4, 3, 3};
        optionFlags = new boolean[3];
        fadingOut = false;
        fadingIn = false;
        fadeDone = false;
        levelCursor = 0;
        menuCursor = 0;
        // The per-slot flags, heroScores and heroLevels all have length 6, one entry per
        // hero01..hero06 resource. Their index ranges must stay in step.
        slotFade = new byte[6];
        slotVisible = new boolean[6];
        slotActive = new boolean[6];
        slotDone = new boolean[6];
        slotLocked = new boolean[6];
        cursorRow = 0;
        cursorCol = 0;
        pageIndex = 0;
        pageCount = 0;
        grid_cursor = -1;
        awaitingInput = false;
        shakeFrames = 0;
        blinkTimer = 0;
        cursorVisible = true;
        bonusValue = 0;
        loadingIndex = 0;
        loadingDone = false;
        currentY = 0;
        baseY = 0;
        fadeOffset = 0;
        popupGap = 0;
        popupX = 0;
        popupY = 0;
        popupSpeed = 5;
        popupTimer = 0;
        popupStep = 0;
        cursorFrame = 0;
        menuScroll = 0;
        loginState = 0;
        titleScore = 0;
        heroLevels = new int[6];
        // unlockedCount starts at 1, not 0, so one entry counts as unlocked from the start.
        unlockedCount = 1;
        // -1 lies outside musicPaths' index range of 0..3, so it cannot equal any track index.
        currentMusic = -1;
        musicPlayer = null;
        musicPaths = new String[]{"/game_menu", "/game_win", "/game_lost", "/game_02"};
        volumeLevel = 2;
        initOnce = false;
        musicOn = true;
        soundOn = true;
        introRunning = false;
        pressedButton = -1;
        fadeIn = true;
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
        effectIndex = 0;
    }

    /**
     * Builds the actor pool once and then chains it as entirely free.
     */
    private static void initActorPool() {
        // The pool is fixed at 60 actors and is allocated up front. All five arrays here and the
        // loop bounds in both methods use the same 60, so changing the size means changing every
        // one of them.
        actors = new Actor[60];
        positionTable = new short[60];
        spritePrev = new short[60];
        sortNext = new short[60];
        slotCounts = new int[60];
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
            // positionTable holds each slot's next link and spritePrev its previous link. At this
            // point slot 0 points at 1 and back at -1, and slot 59 points back at 58.
            positionTable[idx] = (short) (idx + 1);
            spritePrev[idx] = (short) (idx - 1);
            // A slot of -1 marks an actor as belonging to no list. This is the same -1 that
            // terminates the links in both directions.
            actors[idx].slot = -1;
            actors[idx].clearState();
            // Every slot gets a distinct negative value, from -64 for slot 0 down to -123 for slot
            // 59, so no slot's value equals another's or any index in 0..59.
            slotCounts[idx] = -idx - 64;
        }
        spritePrev[0] = -1;
        // Ends the forward chain. Without it, slot 59 would keep the value 60 from the loop and
        // point one past the end of the 60-entry arrays.
        positionTable[59] = -1;
        // tickCount goes back to -1 along with the pool, so it never carries over from the
        // previous pool state.
        tickCount = -1;
        // The free list starts at slot 0 and runs 0, 1, …, 59. activeCount is reset to 0 above to
        // match, since every slot is now free.
        freeHead = 0;
    }
}
