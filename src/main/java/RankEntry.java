import java.util.Calendar;
import java.util.Date;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * One ranking row: score, hero index (0-5) and the time the score was saved.
 */
class RankEntry {
    int score;
    int hero;
    long time;

    RankEntry(int score, int hero, long time) {
        this.score = score;
        this.hero = hero;
        this.time = time;
    }

    /**
     * Draws the row for scene 97. The caller draws the rank number at x, so the date goes under
     * the "time" title (x+39..x+69) and the score under the "score" title (x+109..x+142).
     */
    void draw(Graphics g, int x, int y) {
        Calendar c = Calendar.getInstance();
        c.setTime(new Date(time));
        StringBuffer date = new StringBuffer();
        append2(date, c.get(Calendar.YEAR) % 100).append('-');
        append2(date, c.get(Calendar.MONTH) + 1).append('-');
        append2(date, c.get(Calendar.DAY_OF_MONTH));
        int color = g.getColor();
        Font font = g.getFont();
        g.setColor(0xFFFFFF);
        g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        g.drawString(date.toString(), x + 54, y + 2, Graphics.TOP | Graphics.HCENTER);
        g.drawString(String.valueOf(score), x + 125, y + 2, Graphics.TOP | Graphics.HCENTER);
        g.setFont(font);
        g.setColor(color);
    }

    private static StringBuffer append2(StringBuffer sb, int n) {
        if (n < 10) {
            sb.append('0');
        }
        return sb.append(n);
    }
}
