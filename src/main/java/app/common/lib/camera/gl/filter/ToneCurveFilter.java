package app.common.lib.camera.gl.filter;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Applies Photoshop curves read from an .acv file. The file holds big-endian shorts: a version, a
 * curve count, then for each curve a point count and (output, input) pairs from 0 to 255. The
 * first four curves are the composite (RGB), red, green and blue ones; missing curves stay
 * straight. The curves are turned into 256-entry tables, joined by straight lines between points,
 * and uploaded as a 256x1 texture, uToneCurveTexture.
 */
public class ToneCurveFilter extends BaseFilter {

    private static final String FRAGMENT_SHADER = ""
            + "precision mediump float;\n"
            + "varying highp vec2 vTextureCoord;\n"
            + "uniform lowp sampler2D sTexture;\n"
            + "uniform lowp sampler2D uToneCurveTexture;\n"
            + "void main() {\n"
            + "    lowp vec4 c = texture2D(sTexture, vTextureCoord);\n"
            + "    lowp float r = texture2D(uToneCurveTexture, vec2(c.r, 0.0)).r;\n"
            + "    lowp float g = texture2D(uToneCurveTexture, vec2(c.g, 0.0)).g;\n"
            + "    lowp float b = texture2D(uToneCurveTexture, vec2(c.b, 0.0)).b;\n"
            + "    gl_FragColor = vec4(r, g, b, c.a);\n"
            + "}\n";

    private final int[] red = new int[256];
    private final int[] green = new int[256];
    private final int[] blue = new int[256];

    /**
     * Reads and closes the stream. An unreadable or truncated file throws IOException.
     */
    public ToneCurveFilter(InputStream acv) throws IOException {
        super(FRAGMENT_SHADER);
        int[][] curves = new int[4][];
        try (DataInputStream in = new DataInputStream(acv)) {
            in.readShort(); // version
            // Curves past the fourth are still read, so the stream advances, but they are not
            // kept.
            int count = in.readShort();
            for (int i = 0; i < count; i++) {
                int points = in.readShort();
                // A curve with zero points gives an empty array, which table() turns into a
                // straight line.
                int[] curve = new int[points * 2];
                for (int p = 0; p < points; p++) {
                    // The file stores output before input; the swap hands table() (input, output)
                    // pairs.
                    curve[p * 2 + 1] = in.readShort(); // output
                    curve[p * 2] = in.readShort();     // input
                }
                if (i < curves.length) {
                    curves[i] = table(curve);
                }
            }
        }
        for (int i = 0; i < curves.length; i++) {
            if (curves[i] == null) curves[i] = table(new int[]{0, 0, 255, 255});
        }
        // Each channel goes through its own curve first, then the composite one.
        for (int v = 0; v < 256; v++) {
            // For example, a red curve mapping 100 to 120 and a composite mapping 120 to 130 give
            // red[100] = 130.
            red[v] = curves[0][curves[1][v]];
            green[v] = curves[0][curves[2][v]];
            blue[v] = curves[0][curves[3][v]];
        }
    }

    /**
     * Builds a 0..255 table from (input, output) pairs sorted by input.
     */
    private static int[] table(int[] points) {
        int[] t = new int[256];
        int n = points.length / 2;
        for (int v = 0; v < 256; v++) {
            if (n == 0) {
                t[v] = v;
            } else if (v <= points[0]) {
                t[v] = points[1];
            } else if (v >= points[(n - 1) * 2]) {
                t[v] = points[(n - 1) * 2 + 1];
            } else {
                int k = 0;
                while (points[(k + 1) * 2] < v) k++;
                int x0 = points[k * 2], y0 = points[k * 2 + 1];
                int x1 = points[(k + 1) * 2], y1 = points[(k + 1) * 2 + 1];
                // Equal inputs would divide by zero. Integer division truncates: with points
                // (0,0), (128,200), v = 64 gives 200 * 64 / 128 = 100.
                t[v] = x1 == x0 ? y1 : y0 + (y1 - y0) * (v - x0) / (x1 - x0);
            }
            // Clamps out-of-range outputs from the file so each value fits in one unsigned byte.
            t[v] = Math.max(0, Math.min(255, t[v]));
        }
        return t;
    }

    /**
     * Returns the 256x1 RGBA texture data, four bytes per input level.
     */
    public byte[] getToneCurveTexture() {
        byte[] data = new byte[256 * 4];
        for (int v = 0; v < 256; v++) {
            // Levels 128..255 become negative Java bytes, but their bit patterns are what GL
            // reads, so 200 uploads as 200.
            data[v * 4] = (byte) red[v];
            data[v * 4 + 1] = (byte) green[v];
            data[v * 4 + 2] = (byte) blue[v];
            data[v * 4 + 3] = (byte) 255;
        }
        return data;
    }
}
