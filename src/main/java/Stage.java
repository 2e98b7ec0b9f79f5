import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

/**
 * The pixel source of a Layer: one PNG resource. Use is load, setVariant, then activate. Variant 1
 * (the second fighter in a mirror match) is the same picture with its colour channels rotated.
 * No method throws; a Stage that failed to load has a null img and draws nothing.
 */
class Stage {
    Image img;
    private byte[] data;
    private int variant;

    /** Reads the resource; a name without a leading '/' is taken from the root. */
    void load(String name) {
        data = null;
        InputStream in = null;
        try {
            if (!name.startsWith("/")) name = new StringBuffer("/").append(name).toString();
            in = getClass().getResourceAsStream(name);
            if (in == null) {
                System.out.println(new StringBuffer("Stage: missing ").append(name).toString());
                return;
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            data = out.toByteArray();
        } catch (Throwable t) {
            System.out.println(new StringBuffer("Stage.load ").append(name).append(": ").append(t).toString());
        } finally {
            try {
                if (in != null) in.close();
            } catch (Throwable t) {
            }
        }
    }

    /** Selects the colour variant: 0 is the original, 1 the alternate. The second value is unused. */
    void setVariant(int variant, int reserved) {
        this.variant = variant;
    }

    /** Builds img from the loaded bytes for the chosen variant, then drops the bytes. */
    void activate() {
        try {
            if (data == null) return;
            Image src = Image.createImage(data, 0, data.length);
            data = null;
            if (variant != 0) {
                int w = src.getWidth();
                int h = src.getHeight();
                int[] rgb = new int[w * h];
                src.getRGB(rgb, 0, w, 0, 0, w, h);
                for (int i = 0; i < rgb.length; i++) {
                    int c = rgb[i];
                    // ARGB to ABRG: alpha kept, red to green, green to blue, blue to red.
                    rgb[i] = (c & 0xff000000) | ((c & 0xff) << 16) | ((c >> 8) & 0xffff);
                }
                src = Image.createRGBImage(rgb, w, h, true);
            }
            img = src;
        } catch (Throwable t) {
            img = null;
            System.out.println(new StringBuffer("Stage.activate: ").append(t).toString());
        }
    }
}
