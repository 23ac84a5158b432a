package app.common.lib.camera.gl.filter;

/**
 * High contrast with dark corners.
 */
public class LofiFilter extends BaseFilter {

    /**
     * Contrast 1.5 around mid-grey, clamped: 0.3 becomes 0.2, 0.8 becomes 0.95. The vignette
     * factor then scales brightness between 60% and full.
     */
    private static final String FRAGMENT_SHADER = ""
            + "precision mediump float;\n"
            + "varying highp vec2 vTextureCoord;\n"
            + "uniform lowp sampler2D sTexture;\n"
            + "const highp vec2 CENTER = vec2(0.5, 0.5);\n"
            + "void main() {\n"
            + "    lowp vec4 c = texture2D(sTexture, vTextureCoord);\n"
            + "    lowp vec3 contrast = clamp((c.rgb - 0.5) * 1.5 + 0.5, 0.0, 1.0);\n"
            + "    highp float vignette = smoothstep(0.8, 0.3, distance(vTextureCoord, CENTER));\n"
            + "    gl_FragColor = vec4(contrast * mix(0.6, 1.0, vignette), c.a);\n"
            + "}\n";

    public LofiFilter() {
        super(FRAGMENT_SHADER);
    }
}
