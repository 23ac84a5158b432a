package app.common.lib.camera.gl.filter;

/**
 * Faded, washed-out colours with a yellowish cast, like an old print.
 */
public class MemoryFilter extends BaseFilter {

    /**
     * Half saturation, then 80% range plus a warm lift. Black becomes (0.12, 0.1, 0.06) and white
     * (0.92, 0.9, 0.86), so nothing reaches full black or white.
     */
    private static final String FRAGMENT_SHADER = ""
            + "precision mediump float;\n"
            + "varying highp vec2 vTextureCoord;\n"
            + "uniform lowp sampler2D sTexture;\n"
            + "const mediump vec3 LUMA = vec3(0.299, 0.587, 0.114);\n"
            + "void main() {\n"
            + "    lowp vec4 c = texture2D(sTexture, vTextureCoord);\n"
            + "    lowp vec3 faded = mix(vec3(dot(c.rgb, LUMA)), c.rgb, 0.5);\n"
            + "    faded = faded * 0.8 + vec3(0.12, 0.1, 0.06);\n"
            + "    gl_FragColor = vec4(clamp(faded, 0.0, 1.0), c.a);\n"
            + "}\n";

    public MemoryFilter() {
        super(FRAGMENT_SHADER);
    }
}
