package app.common.lib.camera.gl.filter;

import android.graphics.Bitmap;

/**
 * Recolours the frame through a 512x512 colour lookup table: an 8x8 grid of 64x64 tiles, one tile
 * per blue level, with red across and green down each tile. The table bitmap is uploaded as the
 * second texture, uLookupTexture.
 */
public class LookupFilter extends BaseFilter {

    /**
     * blue * 63 picks two neighbouring tiles to blend. For example, b = 0.5 gives 31.5, so tile 31
     * (column 7, row 3) and tile 32 (column 0, row 4) are mixed half and half. rg is inset by half
     * a texel, from 1/1024 to 0.125 - 1/1024, so sampling never reads the next tile.
     */
    private static final String FRAGMENT_SHADER = ""
            + "precision mediump float;\n"
            + "varying highp vec2 vTextureCoord;\n"
            + "uniform lowp sampler2D sTexture;\n"
            + "uniform lowp sampler2D uLookupTexture;\n"
            + "void main() {\n"
            + "    lowp vec4 c = texture2D(sTexture, vTextureCoord);\n"
            + "    mediump float blue = c.b * 63.0;\n"
            + "    mediump vec2 q1 = vec2(mod(floor(blue), 8.0), floor(floor(blue) / 8.0));\n"
            + "    mediump vec2 q2 = vec2(mod(ceil(blue), 8.0), floor(ceil(blue) / 8.0));\n"
            + "    highp vec2 rg = vec2(0.5 / 512.0) + ((0.125 - 1.0 / 512.0) * c.rg);\n"
            + "    lowp vec4 n1 = texture2D(uLookupTexture, q1 * 0.125 + rg);\n"
            + "    lowp vec4 n2 = texture2D(uLookupTexture, q2 * 0.125 + rg);\n"
            + "    gl_FragColor = vec4(mix(n1, n2, fract(blue)).rgb, c.a);\n"
            + "}\n";

    /**
     * Must follow the 8x8-tile layout above, or the colours come out shifted.
     */
    private final Bitmap lookupTable;

    public LookupFilter(Bitmap lookupTable) {
        super(FRAGMENT_SHADER);
        this.lookupTable = lookupTable;
    }

    public Bitmap getLookupTable() {
        return lookupTable;
    }
}
