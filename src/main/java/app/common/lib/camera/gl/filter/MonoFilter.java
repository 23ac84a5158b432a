package app.common.lib.camera.gl.filter;

/**
 * Black and white: every pixel becomes its luminance.
 */
public class MonoFilter extends BaseFilter {

    /**
     * The LUMA weights sum to 1.0, so white stays 1.0 and greys keep their brightness.
     */
    private static final String FRAGMENT_SHADER = ""
            + "precision mediump float;\n"
            + "varying highp vec2 vTextureCoord;\n"
            + "uniform lowp sampler2D sTexture;\n"
            + "const mediump vec3 LUMA = vec3(0.299, 0.587, 0.114);\n"
            + "void main() {\n"
            + "    lowp vec4 c = texture2D(sTexture, vTextureCoord);\n"
            + "    gl_FragColor = vec4(vec3(dot(c.rgb, LUMA)), c.a);\n"
            + "}\n";

    public MonoFilter() {
        super(FRAGMENT_SHADER);
    }
}
