package app.common.lib.camera.gl.filter;

/**
 * Flat cartoon-like tones: each channel is cut down to a few levels.
 */
public class ToneFilter extends BaseFilter {

    /**
     * Rounds each channel to the nearest of seven levels, 0, 1/6, ... 1. For example, 0.45 * 6 +
     * 0.5 = 3.2, which floors to 3, giving 0.5.
     */
    private static final String FRAGMENT_SHADER = ""
            + "precision mediump float;\n"
            + "varying highp vec2 vTextureCoord;\n"
            + "uniform lowp sampler2D sTexture;\n"
            + "const mediump float LEVELS = 6.0;\n"
            + "void main() {\n"
            + "    lowp vec4 c = texture2D(sTexture, vTextureCoord);\n"
            + "    gl_FragColor = vec4(floor(c.rgb * LEVELS + 0.5) / LEVELS, c.a);\n"
            + "}\n";

    public ToneFilter() {
        super(FRAGMENT_SHADER);
    }
}
