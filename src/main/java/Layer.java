import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * One kind's frames, collision boxes, animations and motion rows, read from /a.bin. The pixels
 * come from the Stage plugged into image.
 *
 * Record read by load (big-endian, after the u16 that GameCanvas drops):
 *   u16 F, then F frames of { s16 box[8]; u8 P; P pieces of { s16 sx, sy, w, h, dx, dy; u8 flags } }
 *   u8 M, then M motion rows of { s16 velX, velY, accelX, accelY }
 *   u8 A, then A animations of { u8 row; u8 S; S steps of 2 bytes (frame << 5 | ticks) }
 * Boxes are LTRB relative to the frame origin: the body box, then the attack box. A piece copies
 * the w x h rectangle at (sx, sy) of the image to (dx, dy) from the origin; flags bit 0 mirrors it
 * on X and bit 1 on Y.
 */
class Layer {
    /** Per entry, bit n set loads the kind's Stage in fights with hero n. Filled by GameCanvas. */
    static long[] heroLoadMask;
    /** Per entry, the record size. Written by GameCanvas and never read. */
    static int[] sizeTable;

    byte[] animMotionRows;
    short[] motion;
    short[] boxData;
    int[] frameCounts;
    byte[][] sequences;
    Stage image;
    /** Number of bytes load consumed. */
    int size;

    /** Per frame, 7 shorts a piece: sx, sy, w, h, dx, dy, flags. */
    private short[][] pieces;

    void load(DataInputStream in) throws IOException {
        int count = in.readUnsignedShort();
        int read = 2;
        boxData = new short[count << 3];
        pieces = new short[count][];
        for (int f = 0; f < count; f++) {
            for (int i = 0; i < 8; i++) {
                boxData[(f << 3) + i] = in.readShort();
            }
            int n = in.readUnsignedByte();
            short[] p = new short[n * 7];
            for (int i = 0; i < n * 7; i += 7) {
                for (int j = 0; j < 6; j++) {
                    p[i + j] = in.readShort();
                }
                p[i + 6] = (short) in.readUnsignedByte();
            }
            pieces[f] = p;
            read += 17 + n * 13;
        }

        count = in.readUnsignedByte();
        motion = new short[count << 2];
        for (int i = 0; i < motion.length; i++) {
            motion[i] = in.readShort();
        }
        read += 1 + (count << 3);

        count = in.readUnsignedByte();
        read++;
        animMotionRows = new byte[count];
        frameCounts = new int[count];
        sequences = new byte[count][];
        for (int a = 0; a < count; a++) {
            animMotionRows[a] = (byte) in.readUnsignedByte();
            frameCounts[a] = in.readUnsignedByte();
            sequences[a] = new byte[frameCounts[a] << 1];
            in.readFully(sequences[a]);
            read += 2 + sequences[a].length;
        }
        size = read;
    }

    /**
     * Draws a frame with its origin at screen pixel (x, y) on GameCanvas.graphics, the flips
     * mirroring the whole frame around the origin. The first argument is unused. An unknown frame
     * or a missing image draws nothing; nothing is thrown.
     */
    void drawFrame(int unused, int frame, int x, int y, boolean flipX, boolean flipY) {
        try {
            Image img = (image == null) ? null : image.img;
            if (img == null || pieces == null || frame < 0 || frame >= pieces.length) return;
            short[] p = pieces[frame];
            for (int i = 0; i < p.length; i += 7) {
                int w = p[i + 2];
                int h = p[i + 3];
                boolean fx = flipX ^ ((p[i + 6] & 1) != 0);
                boolean fy = flipY ^ ((p[i + 6] & 2) != 0);
                // TRANS_MIRROR (2) mirrors on X, TRANS_MIRROR_ROT180 (1) on Y, both give TRANS_ROT180.
                int t = (fx ? Sprite.TRANS_MIRROR : 0) | (fy ? Sprite.TRANS_MIRROR_ROT180 : 0);
                int px = flipX ? x - p[i + 4] - w : x + p[i + 4];
                int py = flipY ? y - p[i + 5] - h : y + p[i + 5];
                GameCanvas.drawRegion(img, p[i], p[i + 1], w, h, t, px, py, Graphics.TOP | Graphics.LEFT);
            }
        } catch (Exception e) {
        }
    }
}
