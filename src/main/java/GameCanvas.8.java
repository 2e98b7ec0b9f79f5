import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Controllable;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * The canvas runs the intro: state 0 shows the logo, state 1 adds the sound prompt, and state 2 is
 * the intro sequence. The static helpers assume a fixed 240x320 screen when resetting the clip.
 */
public final class GameCanvas extends Canvas implements Runnable {
    private static int frameCounter = 0;
    private static int frameLimit;
    private static int idleTicks = 0;
    static final int HEADER_SIZE;

    public static Stage[] sprites;
    public static Stage currentStage;

    static Layer[] panels;
    static short[] levelTable;
    static int tickCount;
    static int curtain;
    static int scrollOffset;
    private static int cameraX1;

    static int camX, camY;

    static Graphics graphics;
    public static String[] labels;
    private static Actor cancelSprite;
    private static Actor noSprite;
    static Image numberImage;
    private static Image digitImage;
    static Image panelImage;

    private Image sheetImage;
    private byte cellSize;
    private byte cellHeight;
    private Image inputImage;
    private byte leftArrowFlash;
    private byte rightArrowFlash;

    private static int currentMIDI;
    private static Player bgm;
    private static String[] soundNames;
    private static int volumeLevel;

    private int logicalWidth;
    private int height;
    private int fixedOne;
    private int fixedScale2;

    private static boolean musicOn;
    private static boolean introRunning;
    private static boolean soundAsk;
    private Image soundAskImage;

    private static int state;

    private String basePath;

    private static boolean showLogo;

    private Image logoImage;
    private Image hXinImage;
    private Image overlayImageC;
    private Image bImage;
    private Image bgImage;
    private Image bgImage3;
    private Player introPlayer;
    private Image bgImage4;
    private Image[] logoImages;

    private static int introStep2;

    private int[] introXOffsets;
    private int[] introYOffsets;
    private int[] iconTypes;
    private int[][] introTable;

    private void drawVolumeBar(Graphics var1, int var2, int var3, int var4, int var5, int var6, boolean var7) {
        var1.setColor(0);
        var1.fillRect(var2 + 30 - 1, var3, var4 - 60 + 1, 15);

        var1.setColor(4592128);
        var1.fillRect(var2 + 30, var3 + 1, var4 - 60, 13);

        // A positive flash count draws the highlighted arrow (source y 24 instead of 9) for that
        // many frames. Each draw uses up one frame.
        if (this.leftArrowFlash > 0) {
            drawRegion(numberImage, 0, 24, 30, 15, 0, var2, var3, 0);
            this.leftArrowFlash--;
        } else {
            drawRegion(numberImage, 0, 9, 30, 15, 0, var2, var3, 0);
        }

        if (this.rightArrowFlash > 0) {
            // Mirrored (transform 2) and anchored RIGHT|TOP (24), so the right arrow's outer edge
            // sits at var2 + var4.
            drawRegion(numberImage, 0, 24, 30, 15, 2, var2 + var4, var3, 24);
            this.rightArrowFlash--;
        } else {
            drawRegion(numberImage, 0, 9, 30, 15, 2, var2 + var4, var3, 24);
        }
        // var5 - цифра

        drawNumberRight(digitImage, var5 + 1, digitImage.getHeight() / 2, digitImage.getHeight() / 2, var2 + (var4 >> 1) - 3, var3 + 5, 1, 1, var1);

        drawRegion(numberImage, 19, 2, 5, 5, 0, var2 + (var4 >> 1) - 2, var3 + 5, 0);

        drawNumberRight(digitImage, 4, digitImage.getHeight() / 2, digitImage.getHeight() / 2, var2 + (var4 >> 1) + 5, var3 + 5, 1, 0, var1);

    }

    // mode: 0 - от dstX вправо, 1 - от dstX влево, 2 - по центру dstX
    static int drawNumberRight(Image img, int num, int srcY, int clipH, int dstX, int dstY, int unused, int mode, Graphics g) {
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
        cameraX1 = x;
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
            // Unlike drawNumberRight, the source row offset is ignored. Digits always come from
            // the top of the strip.
            g.drawImage(img, dstX + -d * digitW, dstY, 0);
            dstX += digitW + 1;
        }

        cameraX1 = dstX;
        g.setClip(0, 0, 240, 320);
        return dstX;
    }

    private void drawSheetRow(int var1, int var2, int var3) {
        // основа
        byte var5;
        for (var5 = 0; var5 < 5; ++var5) {
            // First five empty cells (right half of a sheet cell), then var3 filled cells (left
            // half) over them. The stride is half a cell plus 8 px. The start is shifted left by
            // two strides and a quarter cell, so the five slots centre on var1. A var3 above 5
            // draws past the fifth slot.
            drawRegion(this.sheetImage, this.cellSize >> 1, 0, this.cellSize >> 1, this.cellHeight, 0, var1 - (this.cellSize >> 2) - ((this.cellSize >> 1) + 8 << 1) - 1 + var5 * ((this.cellSize >> 1) + 8), var2 + 38, 0);
        }

        for (var5 = 0; var5 < var3; ++var5) {
            drawRegion(this.sheetImage, 0, 0, this.cellSize >> 1, this.cellHeight, 0, var1 - (this.cellSize >> 2) - ((this.cellSize >> 1) + 8 << 1) - 1 + var5 * ((this.cellSize >> 1) + 8), var2 + 38, 0);
        }

    }

    private void drawPanel(Graphics var1, int var2, int var3, int var4, int var5, boolean var6) {
        fillPanelBackground(var2 + 2, var3 + 3, var4 - 3, var5 - 5);
        drawPanelBody(var1, var2 + 4, var3 + 4, var4 - 7, var5 - 7);
        if (var6) {
            var1.setColor(0);
            var1.drawRect(var2, var3, var4, var5);
            var1.setColor(11045423);
            var1.drawRect(var2 + 1, var3 + 1, var4 - 2, var5 - 2);
            var1.setColor(0);
            var1.drawLine(var2, var3 + var5 - 2, var2 + var4, var3 + var5 - 2);

            // верхняя кромка кусками по 20 пикселей
            byte var7;
            // The top edge is tiled in 20 px pieces. The remainder is drawn as one shorter piece.
            for (var7 = 0; var7 < var4 / 20; var7++) {
                drawRegion(this.inputImage, 36, 0, 20, 8, 0, var2 + var7 * 20, var3, 0);
            }
            if (var4 % 20 > 0) {
                drawRegion(this.inputImage, 36, 0, var4 % 20, 8, 0, var2 + var7 * 20, var3, 0);
            }

            // The corner and bottom pieces on the right are mirror images (transform 2) of the
            // left ones.
            drawRegion(this.inputImage, 0, 0, 36, 34, 0, var2 - 29, var3 - 9, 0);
            drawRegion(this.inputImage, 0, 0, 36, 34, 2, var2 + var4 - 6, var3 - 9, 0);
            drawRegion(this.inputImage, 0, 34, 27, 10, 0, var2, var3 + var5 - 9, 0);
            drawRegion(this.inputImage, 0, 34, 27, 10, 2, var2 + var4 - 26, var3 + var5 - 9, 0);
            drawRegion(this.inputImage, 28, 40, 43, 4, 0, var2 + (var4 >> 1) - 43, var3 + var5 - 3, 0);
            drawRegion(this.inputImage, 28, 40, 43, 4, 2, var2 + (var4 >> 1), var3 + var5 - 3, 0);

            // координаты спрайтов в формате с фиксированной точкой (<< 8)
            if (cancelSprite != null && cancelSprite.actionId != -1) {
                // Shift binds looser than addition, so this is (var2 - 9) << 8: the plus 20 and
                // minus 29 are applied in pixels before conversion to fixed point. The same holds
                // for every posX and posY line below.
                cancelSprite.posX = var2 - 29 + 20 << 8;
                cancelSprite.posY = var3 - 9 + 15 << 8;
                cancelSprite.setFlipped(false);
                cancelSprite.draw(var1);
                cancelSprite.posX = var2 + var4 - 6 - 3 + 20 << 8;
                cancelSprite.posY = var3 - 9 + 15 << 8;
                cancelSprite.setFlipped(true);
                cancelSprite.draw(var1);
            }
            if (noSprite != null && noSprite.actionId != -1) {
                noSprite.posX = var2 - 29 + 20 << 8;
                noSprite.posY = var3 - 9 + 15 << 8;
                noSprite.draw(var1);
                noSprite.posX = var2 + var4 - 6 - 3 + 20 << 8;
                noSprite.posY = var3 - 9 + 15 << 8;
                noSprite.draw(var1);
            }
        }
    }

    private static void setVolume(int var0) {
        VolumeControl var1 = (VolumeControl) ((Controllable) bgm).getControl("VolumeControl");
        // The level is var0 * 20 on VolumeControl's 0 to 100 scale, so var0 from 0 to 5 covers the
        // full range. For example, 3 gives 60.
        var1.setLevel(var0 * 20);
    }

    static void playSound(int var0, int var1) {
        try {
            // Only a different, non-negative index restarts playback, so calling this every frame
            // with the same track does not restart it.
            if (var0 >= 0 && currentMIDI != var0) {
                stopSound();
                // currentMIDI is set before the player is created. If creation fails, later calls
                // with the same index do nothing until stopSound resets it.
                currentMIDI = var0;
                String var2 = (new StringBuffer()).append(soundNames[var0]).append(".mid").toString();
                InputStream var3 = "".getClass().getResourceAsStream(var2);
                bgm = Manager.createPlayer(var3, "audio/midi");
                bgm.realize();
                bgm.prefetch();
                currentMIDI = var0;
                int var4 = volumeLevel;
                setVolume(var4);
                bgm.setLoopCount(var1);
                bgm.start();
                // Volume is applied both before and after start(). Keep both calls if this
                // sequence is reordered.
                setVolume(var4);
                return;
            }
        } catch (Exception var5) {
            System.out.println((new StringBuffer()).append("playsound=").append(var5.toString()).toString());
        }

    }

    public static void stopSound() {
        // Cleared before the null check, so the next playSound always counts as a new track.
        currentMIDI = -1;

        try {
            if (bgm == null) {
                return;
            }
            bgm.stop();
            bgm.close();
            bgm = null;
            System.gc();
        } catch (Exception var1) {
        }
    }

    // ------------------------------------------------------------------------------------------------
    // ------------------------------ чтение чисел из потока ------------------------------------------
    static byte readS8(DataInputStream clip) {
        try {
            return (byte)clip.readByte();
        } catch (Throwable e) { throw sneakyThrow(e);
        }
    }

    static byte readU8(DataInputStream clip) {
        try {
            return (byte) (clip.readByte() & 255);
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

    public static void drawRegion(Image var0, int var1, int var2, int var3, int var4, int var5, int var6, int var7, int var8) {
        try {
            // Exceptions are swallowed, so a region outside the source image draws nothing. This
            // uses the static graphics field, not a parameter, so it must be set first.
            graphics.drawRegion(var0, var1, var2, var3, var4, var5, var6, var7, var8);
        } catch (Exception var11) {
        }

    }

    private static void drawImageClipped(Graphics gfx, Image var1, int var2, int unused1, int var4, int var5, int unused2, int var7, int var8) {
        gfx.setClip(var7, var8, var4, var5);
        // Shows var4 x var5 pixels of var1 starting at source column var2, placed at var7, var8.
        // The source row is always 0.
        gfx.drawImage(var1, var7 - var2, var8, 0);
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
                gfx.drawString(text, 115, startY, 17);
                return startY + 20;
            }
            String var8;
            if (text.charAt(breakIndex - 1) == '\n') {
                // The line break character is dropped from the drawn line but consumed from the
                // text.
                var8 = text.substring(0, breakIndex - 1);
            } else {
                var8 = text.substring(0, breakIndex);
            }

            gfx.drawString(var8, 115, startY, 17);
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
                gfx.drawString(text, 120, startY, 17);
                return startY + 20;
            }
            String var8;
            if (text.charAt(breakIndex - 1) == '\n') {
                var8 = text.substring(0, breakIndex - 1);
            } else {
                var8 = text.substring(0, breakIndex);
            }

            gfx.drawString(var8, 120, startY, 17);
            text = text.substring(breakIndex, text.length());
            startY += 20;
        }
    }


    // вывод ошибки на экран
    private static void logException(String context, Exception e) {
        graphics.setColor(16711680);
        graphics.drawString(context, 10, 10, 20);
        graphics.drawString(e.toString(), 0, 50, 20);
        System.out.println((new StringBuffer()).append("Catch Exception in: ").append(context).toString());
        e.printStackTrace();
    }

    private static Image loadImage(String path) {
        Image image = null;
        try {
            image = Image.createImage(path);
        } catch (Exception var3) {
            logException((new StringBuffer()).append("CGame createImage=").append(path).toString(), var3);
        }
        return image;
    }

    private static void resetClip() {
        graphics.setClip(0, 0, 240, 320);
    }


    // ------------------------------------------------ поехали ----------------------------------------------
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

            if (this.overlayImageC == null) {
                this.overlayImageC = Image.createImage((new StringBuffer()).append(this.basePath).append("/r_xin.png").toString());
            }

            if (this.bImage == null) {
                this.bImage = Image.createImage((new StringBuffer()).append(this.basePath).append("/b.png").toString());
            }
            return true;
        } catch (IOException var2) {
            // Any failure clears all four images, so the next call retries every one. A false
            // result makes renderState move to state 1.
            this.logoImage = null;
            this.hXinImage = null;
            this.overlayImageC = null;
            this.bImage = null;
            System.out.println((new StringBuffer()).append("asd").append(var2).toString());
            return false;
        }
    }

    private boolean loadSoundAskImage() {
        try {
            if (this.soundAskImage == null) {
                this.soundAskImage = Image.createImage((new StringBuffer()).append(this.basePath).append("/soundAsk.png").toString());
            }
            return true;
        } catch (IOException var2) {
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
        this.overlayImageC = null;
        this.bImage = null;
        this.bgImage4 = null;

        // Requires logoImages to be non-null. It is only set by loadGameImages.
        for (byte i = 0; i < this.logoImages.length; ++i) {
            this.logoImages[i] = null;
        }
        this.bgImage = null;
        this.bgImage3 = null;
        if (this.introPlayer != null) {
            try {
                this.introPlayer.stop();
            } catch (IllegalStateException var2) {
                IllegalStateException var3 = var2;
                var2.printStackTrace();
            } catch (MediaException var4) {
                MediaException var5 = var4;
                var4.printStackTrace();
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
        if (soundAsk) {
            // If both keys are held, the fixedOne check runs first, so music is turned on.
            if (isKeyHeld(this.fixedOne)) {
                musicOn = true;
                introRunning = true;
                soundAsk = false;
            } else if (isKeyHeld(this.fixedScale2)) {
                musicOn = false;
                introRunning = true;
                soundAsk = false;
            }

            // Either key leaves the prompt for state 2 and drops the logo images.
            if (isKeyHeld(this.fixedOne) || isKeyHeld(this.fixedScale2)) {
                setState(2);
                this.logoImage = null;
                this.hXinImage = null;
                this.overlayImageC = null;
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

                    int var4 = this.height / 2;
                    int var6;
                    // The bImage is moved down by its own height only for heights from 129 to 176.
                    if (this.height > 128 && this.height <= 176) {
                        var6 = this.bImage.getHeight();
                    } else {
                        var6 = 0;
                    }

                    gfx.drawImage(this.bImage, this.getWidth() / 2 - this.bImage.getWidth() / 2, var4 + var6, 0);
                } else {
                    setState(1);
                }


                // Without a logo the flow goes straight to state 2. State 1 adds the sound prompt
                // on top of the logo.
                if (!showLogo) {
                    setState(2);
                    this.logoImage = null;
                    this.hXinImage = null;
                    this.overlayImageC = null;
                    this.bImage = null;
                } else if (state == 1) {
                    if (this.loadSoundAskImage()) {
                        gfx.drawImage(this.soundAskImage, 0, this.height, 36);
                    } else {
                        // Text fallback when soundAsk.png is missing. The anchors are 33
                        // (HCENTER|BOTTOM), 36 (LEFT|BOTTOM) and 40 (RIGHT|BOTTOM): the question
                        // sits above the left and right labels.
                        gfx.setColor(255, 255, 255);
                        gfx.drawString("是否开启音乐", this.logicalWidth / 2, this.height - 25, 33);
                        gfx.drawString("是", 1, this.height - 1, 36);
                        gfx.drawString("否", this.logicalWidth - 1, this.height - 1, 40);
                    }
                }
                break;
            case 2:
                // рендер на экран собвместно с introStep2
                if (!this.loadGameImages()) {
                    introRunning = false;
                    return;
                }

                if (introRunning) {
                    Graphics var14 = gfx;
                    GameCanvas gameCanvas = this;
                    var14.setClip(0, 0, var14.getClipWidth(), var14.getClipHeight());
                    var14.setColor(16777215);
                    var14.fillRect(0, 0, var14.getClipWidth(), var14.getClipHeight());
                    var14.drawImage(gameCanvas.bgImage4, 0, 0, 0);

                    for (int var8 = 0; var8 < 3; ++var8) {
                        // Each introTable row holds three (type, param) pairs, one per slot. A
                        // type of -1 leaves the slot empty.
                        if (gameCanvas.introTable[introStep2][var8 << 1] != -1) {
                            // Screens narrower than 240 take x from introXOffsets, others from
                            // introYOffsets. Types 3 and 4 force the first and third slot
                            // positions.
                            int var15 = gameCanvas.logicalWidth < 240 ? gameCanvas.introXOffsets[var8] : gameCanvas.introYOffsets[var8];
                            if (gameCanvas.introTable[introStep2][var8 << 1] == 3) {
                                var15 = gameCanvas.logicalWidth < 240 ? gameCanvas.introXOffsets[0] : gameCanvas.introYOffsets[0];
                            } else if (gameCanvas.introTable[introStep2][var8 << 1] == 4) {
                                var15 = gameCanvas.logicalWidth < 240 ? gameCanvas.introXOffsets[2] : gameCanvas.introYOffsets[2];
                            }

                            if (gameCanvas.introTable[introStep2][var8 << 1] == 5) {
                                int[] var7 = new int[3];
                                var7[1] = -1;
                                var7[2] = -1;
                                // The nudge {0, -1, -1} shifts slots 1 and 2 one pixel left.
                                int[] var12 = var7;
                                if (gameCanvas.introTable[introStep2][(var8 << 1) + 1] == gameCanvas.iconTypes[0]) {
                                    var14.drawImage(gameCanvas.bgImage, var15 + var12[var8], 107, 17);
                                } else if (gameCanvas.introTable[introStep2][(var8 << 1) + 1] == gameCanvas.iconTypes[1]) {
                                    var14.drawImage(gameCanvas.logoImages[gameCanvas.introTable[introStep2][var8 << 1]], var15, 134, 3);
                                } else if (gameCanvas.introTable[introStep2][(var8 << 1) + 1] == gameCanvas.iconTypes[2]) {
                                    var14.drawImage(gameCanvas.bgImage3, var15 + var12[var8], 106, 17);
                                }
                            } else {
                                byte var17 = 3;
                                int var18 = gameCanvas.introTable[introStep2][(var8 << 1) + 1];
                                // The type indexes logoImages, so it must be below 6. The param is
                                // a y offset added to 134, and anchor 3 is HCENTER|VCENTER.
                                var14.drawImage(gameCanvas.logoImages[gameCanvas.introTable[introStep2][var8 << 1]], var15, var18 + 100 + 34, var17);
                            }
                        }
                    }
                }

        }

    }

    private boolean loadGameImages() {
        try {
            if (this.bgImage4 == null) {
                this.bgImage4 = Image.createImage((new StringBuffer()).append(this.basePath).append("/bg.png").toString());
            }

            // The array is created before its entries are loaded. If one createImage throws, this
            // block is skipped on later calls, because the array is no longer null.
            if (this.logoImages == null) {
                this.logoImages = new Image[6];

                for (int var1 = 0; var1 < 6; ++var1) {
                    this.logoImages[var1] = Image.createImage((new StringBuffer()).append(this.basePath).append("/logo").append(var1).append(".png").toString());
                }
            }

            if (this.bgImage == null) {
                this.bgImage = Image.createImage((new StringBuffer()).append(this.basePath).append("/logo51.png").toString());
            }

            if (this.bgImage3 == null) {
                this.bgImage3 = Image.createImage((new StringBuffer()).append(this.basePath).append("/logo52.png").toString());
            }
            return true;
        } catch (Exception var2) {
            return false;
        }
    }


    private void startBgmPlayer() {
        try {
            String var1 = (new StringBuffer()).append(this.basePath).append("/sound1.mid").toString();
            Class var2 = this.getClass();
            InputStream var3 = var2.getResourceAsStream(var1);
            this.introPlayer = Manager.createPlayer(var3, "audio/midi");
            this.introPlayer.realize();
            // The player is only realized, not started. resumeOrStopMusic starts it. A loop count
            // of 1 plays once. Any failure leaves introPlayer unset.
            this.introPlayer.setLoopCount(1);
        } catch (Exception var4) {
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
        } catch (Exception var2) {
        }

    }

    private void releaseSoundResources() {
        // Like releaseResources, but keeps basePath, the logo images and the logoImages array.
        this.soundAskImage = null;

        this.bgImage4 = null;

        this.bgImage = null;
        this.bgImage3 = null;
        if (this.introPlayer != null) {
            try {
                this.introPlayer.stop();
            } catch (IllegalStateException var2) {
                IllegalStateException var3 = var2;
                var2.printStackTrace();
            } catch (MediaException var4) {
                MediaException var5 = var4;
                var4.printStackTrace();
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
