package app.common.lib.camera.gl.filter;

/**
 * Bright, saturated and slightly pink.
 */
public class CandyFilter extends BaseFilter {

    /**
     * mix with 1.4 pushes past the colour, away from grey: saturation +40%, then brightness ×1.1.
     * Green ends at 0.91 and blue at 0.95 of their value. Clamped because these steps can leave
     * 0..1.
     */
    private static final String FRAGMENT_SHADER = ""
            + "precision mediump float;\n"
            + "varying highp vec2 vTextureCoord;\n"
            + "uniform lowp sampler2D sTexture;\n"
            + "const mediump vec3 LUMA = vec3(0.299, 0.587, 0.114);\n"
            + "const lowp vec3 TINT = vec3(1.0, 0.75, 0.85);\n"
            + "void main() {\n"
            + "    lowp vec4 c = texture2D(sTexture, vTextureCoord);\n"
            + "    lowp vec3 bright = mix(vec3(dot(c.rgb, LUMA)), c.rgb, 1.4) * 1.1;\n"
            + "    gl_FragColor = vec4(clamp(mix(bright, bright * TINT, 0.35), 0.0, 1.0), c.a);\n"
            + "}\n";

    public CandyFilter() {
        super(FRAGMENT_SHADER);
    }
}
