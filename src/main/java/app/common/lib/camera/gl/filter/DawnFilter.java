package app.common.lib.camera.gl.filter;

/**
 * Warm early-morning tint: more red, less blue, lifted shadows.
 */
public class DawnFilter extends BaseFilter {

    /**
     * Per channel, out = in·gain + lift. White gives (1.12, 1.0, 0.85) before the clamp; black
     * gives (0.04, 0.02, 0).
     */
    private static final String FRAGMENT_SHADER = ""
            + "precision mediump float;\n"
            + "varying highp vec2 vTextureCoord;\n"
            + "uniform lowp sampler2D sTexture;\n"
            + "void main() {\n"
            + "    lowp vec4 c = texture2D(sTexture, vTextureCoord);\n"
            + "    lowp vec3 warm = c.rgb * vec3(1.08, 0.98, 0.85) + vec3(0.04, 0.02, 0.0);\n"
            + "    gl_FragColor = vec4(clamp(warm, 0.0, 1.0), c.a);\n"
            + "}\n";

    public DawnFilter() {
        super(FRAGMENT_SHADER);
    }
}
