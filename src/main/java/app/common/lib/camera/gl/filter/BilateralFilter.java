package app.common.lib.camera.gl.filter;

/**
 * Smooths skin and flat areas but keeps edges: neighbours count less the more their colour
 * differs. uTexelSize is 1 / frame size.
 */
public class BilateralFilter extends BaseFilter {

    /**
     * Takes 25 samples in a 5x5 window. Weight w = exp(-50·d²): colour distance 0.1 gives about
     * 0.61, 0.3 about 0.011. The centre always weighs 1, so weights is never zero. Alpha comes
     * from the centre. An unset uTexelSize stays 0, and the output equals the input.
     */
    private static final String FRAGMENT_SHADER = ""
            + "precision mediump float;\n"
            + "varying highp vec2 vTextureCoord;\n"
            + "uniform lowp sampler2D sTexture;\n"
            + "uniform highp vec2 uTexelSize;\n"
            + "const mediump float COLOR_SIGMA = 0.1;\n"
            + "void main() {\n"
            + "    lowp vec4 c = texture2D(sTexture, vTextureCoord);\n"
            + "    mediump vec3 sum = vec3(0.0);\n"
            + "    mediump float weights = 0.0;\n"
            + "    for (int x = -2; x <= 2; x++) {\n"
            + "        for (int y = -2; y <= 2; y++) {\n"
            + "            lowp vec3 s = texture2D(sTexture, vTextureCoord + vec2(float(x), float(y)) * uTexelSize).rgb;\n"
            + "            mediump float d = distance(s, c.rgb);\n"
            + "            mediump float w = exp(-(d * d) / (2.0 * COLOR_SIGMA * COLOR_SIGMA));\n"
            + "            sum += s * w;\n"
            + "            weights += w;\n"
            + "        }\n"
            + "    }\n"
            + "    gl_FragColor = vec4(sum / weights, c.a);\n"
            + "}\n";

    public BilateralFilter() {
        super(FRAGMENT_SHADER);
    }
}
