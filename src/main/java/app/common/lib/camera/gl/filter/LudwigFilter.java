package app.common.lib.camera.gl.filter;

/**
 * Slightly muted colours, a touch of light and warmth.
 */
public class LudwigFilter extends BaseFilter {

    /**
     * Keeps 80% of the colour against its grey, then applies contrast 1.1 with a small lift and a
     * warm tint. Mid-grey 0.5 becomes 0.53, then about (0.546, 0.53, 0.509).
     */
    private static final String FRAGMENT_SHADER = ""
            + "precision mediump float;\n"
            + "varying highp vec2 vTextureCoord;\n"
            + "uniform lowp sampler2D sTexture;\n"
            + "const mediump vec3 LUMA = vec3(0.299, 0.587, 0.114);\n"
            + "void main() {\n"
            + "    lowp vec4 c = texture2D(sTexture, vTextureCoord);\n"
            + "    lowp vec3 muted = mix(vec3(dot(c.rgb, LUMA)), c.rgb, 0.8);\n"
            + "    lowp vec3 lit = clamp((muted - 0.5) * 1.1 + 0.53, 0.0, 1.0);\n"
            + "    gl_FragColor = vec4(lit * vec3(1.03, 1.0, 0.96), c.a);\n"
            + "}\n";

    public LudwigFilter() {
        super(FRAGMENT_SHADER);
    }
}
