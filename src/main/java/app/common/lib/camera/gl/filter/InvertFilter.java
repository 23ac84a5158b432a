package app.common.lib.camera.gl.filter;

/**
 * Turns every colour into its negative.
 */
public class InvertFilter extends BaseFilter {

    /**
     * Only rgb flips, alpha is kept: 0.2 becomes 0.8.
     */
    private static final String FRAGMENT_SHADER = ""
            + "precision mediump float;\n"
            + "varying highp vec2 vTextureCoord;\n"
            + "uniform lowp sampler2D sTexture;\n"
            + "void main() {\n"
            + "    lowp vec4 c = texture2D(sTexture, vTextureCoord);\n"
            + "    gl_FragColor = vec4(1.0 - c.rgb, c.a);\n"
            + "}\n";

    public InvertFilter() {
        super(FRAGMENT_SHADER);
    }
}
