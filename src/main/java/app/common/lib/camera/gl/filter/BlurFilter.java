package app.common.lib.camera.gl.filter;

/**
 * Soft 3x3 box blur, sampled two texels apart. uTexelSize is 1 / frame size.
 */
public class BlurFilter extends BaseFilter {

    /**
     * Takes 9 samples at -2, 0 and +2 texels each way, each weighted 1/9, spanning a 5x5 area with
     * gaps. Alpha is averaged too. An unset uTexelSize (0) leaves the frame unchanged.
     */
    private static final String FRAGMENT_SHADER = ""
            + "precision mediump float;\n"
            + "varying highp vec2 vTextureCoord;\n"
            + "uniform lowp sampler2D sTexture;\n"
            + "uniform highp vec2 uTexelSize;\n"
            + "void main() {\n"
            + "    lowp vec4 sum = vec4(0.0);\n"
            + "    for (int x = -1; x <= 1; x++) {\n"
            + "        for (int y = -1; y <= 1; y++) {\n"
            + "            sum += texture2D(sTexture, vTextureCoord + vec2(float(x), float(y)) * uTexelSize * 2.0);\n"
            + "        }\n"
            + "    }\n"
            + "    gl_FragColor = sum / 9.0;\n"
            + "}\n";

    public BlurFilter() {
        super(FRAGMENT_SHADER);
    }
}
