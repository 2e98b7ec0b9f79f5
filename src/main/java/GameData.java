import java.util.Random;

/**
 * Static layout tables and small helpers shared by GameCanvas and Actor. Rectangles named LTRB
 * are [left, top, right, bottom]; XYWH ones are [x, y, width, height] source rectangles for
 * drawRegion. The screen is 240x320: the header slides 43 px and the footer covers y 286-320.
 */
final class GameData {
    private static final Random random = new Random();

    /**
     * One row per group of scenes, read whole by changeScene into its 12 box fields: columns 0-3
     * are the two chain x positions, the chain top and its length; 4-7 rectangle A (x, y, w, h);
     * 8-11 rectangle B. Row to scene: 0→74, 1→75, 2→18/88, 3→73/86, 4→8, 5→68, 6→7/98, 7→13/71,
     * 8→6/22/89, 9→79 and the confirm dialogs, 10→11/67/77/78, 11→83, 12→94, 13→91, 14→97.
     */
    static final short[][] layoutRects = {
        {70, 160, 30, 220, 50, 70, 140, 36, 0, 0, 0, 0},
        {70, 160, 30, 220, 50, 70, 140, 36, 0, 0, 0, 0},
        // Five volume pips centred on x 120; icons 7 and 8 at (40, 133) and (200, 133).
        {0, 0, 0, 0, 120, 95, 0, 80, 40, 133, 200, 133},
        // Three 40 px rows at y 70, 130 and 190.
        {70, 160, 30, 200, 50, 70, 140, 40, 0, 0, 0, 0},
        {70, 160, 30, 200, 50, 70, 140, 40, 0, 0, 0, 0},
        {70, 160, 30, 200, 50, 70, 140, 40, 0, 0, 0, 0},
        // Main menu: cursor at (120, 235), list rows at 219, 240 and 262 inside the clip.
        {0, 0, 0, 0, 120, 235, 0, 0, 0, 0, 0, 0},
        // Panel A at y 50, panel B at y 95, panel C ends at y 277.
        {70, 160, 30, 230, 50, 50, 140, 30, 50, 95, 140, 80},
        // Title bar at y 60, text area 200x150 from (20, 100).
        {30, 200, 30, 240, 0, 60, 0, 30, 20, 100, 200, 150},
        // Dialog box 220x60 at (10, 120); the prompt text sits at y 145.
        {0, 0, 0, 0, 10, 120, 220, 60, 0, 0, 0, 0},
        // Four 36 px rows at y 70, 121, 172 and 223.
        {70, 160, 30, 220, 50, 70, 140, 36, 0, 0, 0, 0},
        // Three 50 px boxes at y 55, 135 and 215.
        {40, 190, 30, 230, 10, 55, 220, 50, 0, 0, 0, 0},
        // Box from y 60 to 260; the 34 px badge is centred on x 120.
        {0, 0, 0, 0, 10, 60, 220, 200, 8, 60, 0, 0},
        {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
        // Ranking box 220x215 at (10, 50); ten entries 18 px apart.
        {40, 190, 30, 230, 10, 50, 220, 215, 0, 0, 0, 0}
    };

    /** XYWH hero-name pieces of /chooseplayname.img, one 16x48 column per hero. */
    static final short[][] heroRects = {
        {0, 0, 16, 48}, {16, 0, 16, 48}, {32, 0, 16, 48},
        {48, 0, 16, 48}, {64, 0, 16, 48}, {80, 0, 16, 48}
    };

    /** XYWH screen titles in /BackgHeadStr.img, 120x18 rows; -1 means no title. */
    static final short[][] headerFrames = cells(20, 120, 18);

    /** XYWH menu labels in /BackgTOPStr.img, 100x18 rows. */
    static final short[][] stripFrames = cells(20, 100, 18);

    /** XYWH soft-key labels in /CommdStr.img, 28x14 rows: 0 confirm, 2 back. */
    static final short[][] commandFrames = cells(3, 28, 14);

    /**
     * Main-menu entries in display order. A value is a mode for requestMode, except 1000, which
     * runs LoadTask and exits, and 800, which opens the exit prompt. The menu's label strips are
     * cut into this many equal rows.
     */
    static final int[] menuActions = {67, 97, 18, 22, 6, 1000, 800};

    /**
     * One kind per hero. Every kind differs, so after a pick the other five heroes are the five
     * opponents of a run.
     */
    static final byte[] heroKinds = {0, 1, 2, 3, 4, 5};

    private GameData() {
    }

    /** Rows of equal cells stacked vertically: row i is {0, i * height, width, height}. */
    private static short[][] cells(int count, int width, int height) {
        short[][] rows = new short[count][];
        for (int i = 0; i < count; i++) {
            rows[i] = new short[]{0, (short) (i * height), (short) width, (short) height};
        }
        return rows;
    }

    /**
     * Uniform over min to max, both included. A range with max below min gives min, so
     * randomInt(0, 0) is 0 and randomInt(0, -1) does not throw.
     */
    static int randomInt(int min, int max) {
        if (max <= min) {
            return min;
        }
        return min + random.nextInt(max - min + 1);
    }

    /**
     * Parses count consecutive labels, starting at label first, with parseShorts. A count of 0
     * gives an empty table. Example: first 447 and count 2 read labels 447 and 448.
     */
    static short[][] parseRows(int first, int count) {
        short[][] rows = new short[count][];
        for (int i = 0; i < count; i++) {
            rows[i] = parseShorts(GameCanvas.labels[first + i]);
        }
        return rows;
    }

    /**
     * Every run of digits, with an optional leading '-', is one value; any other character
     * separates values. "12,5,-3" gives {12, 5, -3}. A null or empty label gives an empty array,
     * never null.
     */
    static short[] parseShorts(String text) {
        if (text == null) {
            return new short[0];
        }
        int length = text.length();
        short[] values = new short[(length + 1) >> 1];
        int count = 0;
        int i = 0;
        while (i < length) {
            char c = text.charAt(i);
            boolean negative = c == '-' && i + 1 < length && isDigit(text.charAt(i + 1));
            if (!negative && !isDigit(c)) {
                i++;
                continue;
            }
            int start = i;
            i++;
            while (i < length && isDigit(text.charAt(i))) {
                i++;
            }
            values[count++] = (short) Integer.parseInt(text.substring(start, i));
        }
        short[] result = new short[count];
        System.arraycopy(values, 0, result, 0, count);
        return result;
    }

    private static boolean isDigit(char c) {
        return c >= '0' && c <= '9';
    }

    /** Moves an LTRB box by dx, dy in place, from actor-relative to world pixels. */
    static void offsetBox(short[] box, int dx, int dy) {
        box[0] = (short) (box[0] + dx);
        box[1] = (short) (box[1] + dy);
        box[2] = (short) (box[2] + dx);
        box[3] = (short) (box[3] + dy);
    }

    /**
     * Strict overlap of two LTRB boxes, as Actor tests boxes: [0, 0, 10, 10] and [10, 0, 20, 10]
     * only touch and do not overlap. A box collapsed to a point counts as no box.
     */
    static boolean intersects(short[] a, short[] b) {
        if (a[0] == a[2] && a[1] == a[3] || b[0] == b[2] && b[1] == b[3]) {
            return false;
        }
        return a[0] < b[2] && b[0] < a[2] && a[1] < b[3] && b[1] < a[3];
    }
}
