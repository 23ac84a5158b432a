package app.common.lib.camera.gl.filter;

/**
 * Bulges the middle of the frame outwards, like a fish-eye lens.
 */
public class DistortionFilter extends BaseFilter {

    /**
     * Inside RADIUS the sample point is pulled toward CENTER by percent squared: at the centre 0.5
     * * 0.5 = 0.25 (four-fold zoom), at the rim 1.0, so the bulge meets the untouched area without
     * a seam.
     */
    private static final String FRAGMENT_SHADER = ""
            + "precision mediump float;\n"
            + "varying highp vec2 vTextureCoord;\n"
            + "uniform lowp sampler2D sTexture;\n"
            + "const highp vec2 CENTER = vec2(0.5, 0.5);\n"
            + "const highp float RADIUS = 0.35;\n"
            + "const highp float SCALE = 0.5;\n"
            + "void main() {\n"
            + "    highp vec2 p = vTextureCoord - CENTER;\n"
            + "    highp float dist = length(p);\n"
            + "    if (dist < RADIUS) {\n"
            + "        highp float percent = 1.0 - ((RADIUS - dist) / RADIUS) * SCALE;\n"
            + "        p *= percent * percent;\n"
            + "    }\n"
            + "    gl_FragColor = texture2D(sTexture, p + CENTER);\n"
            + "}\n";

    public DistortionFilter() {
        super(FRAGMENT_SHADER);
    }
}
