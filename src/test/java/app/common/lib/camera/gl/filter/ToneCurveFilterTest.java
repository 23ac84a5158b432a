package app.common.lib.camera.gl.filter;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.io.FileInputStream;

/**
 * The Juno camera filter's curves, from assets/acv/tone_cuver_sample.acv. Its composite curve has
 * the (output, input) points (0,0) (56,64) (204,192) (255,255); its red curve (8,0) (136,128)
 * (255,255); its green curve is straight; its blue curve (0,0) (120,128) (240,255). Each channel
 * goes through its own curve, then through the composite one.
 */
public class ToneCurveFilterTest {

    @Test
    public void tablesPassThroughTheFilesPoints() throws Exception {
        // The path is relative to the module directory the tests run from.
        byte[] texture = new ToneCurveFilter(new FileInputStream("src/main/assets/acv/tone_cuver_sample.acv"))
                .getToneCurveTexture();
        // One RGBA entry per input level: 256 levels × 4 bytes = 1024.
        assertEquals(256 * 4, texture.length);
        // green is straight, so it shows the composite curve itself
        assertEquals(0, green(texture, 0));
        assertEquals(56, green(texture, 64));
        assertEquals(204, green(texture, 192));
        assertEquals(255, green(texture, 255));
        // red and blue: their own point first, then the composite curve
        assertEquals(green(texture, 8), red(texture, 0));
        assertEquals(green(texture, 136), red(texture, 128));
        assertEquals(green(texture, 120), blue(texture, 128));
        assertEquals(green(texture, 240), blue(texture, 255));
        // between points the curve is a straight line: halfway from (64,56) to (192,204)
        assertEquals(130, green(texture, 128));
    }

    private static int red(byte[] texture, int level) {
        // Java bytes are signed; without & 0xff a level of 204 would read as −52.
        return texture[level * 4] & 0xff;
    }

    private static int green(byte[] texture, int level) {
        return texture[level * 4 + 1] & 0xff;
    }

    private static int blue(byte[] texture, int level) {
        return texture[level * 4 + 2] & 0xff;
    }
}
