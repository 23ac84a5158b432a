package app.common.lib.camera.gl.filter;

/**
 * Strong colours: saturation pushed up and the hues turned a little.
 */
public class ColorsFilter extends BaseFilter {

    /**
     * Saturation is grey + 1.8·(c − grey). Then 30% of the rotated channels (r takes b, g takes r,
     * b takes g) is mixed in, turning hue. Clamped back into 0..1.
     */
    private static final String FRAGMENT_SHADER = ""
            + "precision mediump float;\n"
            + "varying highp vec2 vTextureCoord;\n"
            + "uniform lowp sampler2D sTexture;\n"
            + "const mediump vec3 LUMA = vec3(0.299, 0.587, 0.114);\n"
            + "void main() {\n"
            + "    lowp vec4 c = texture2D(sTexture, vTextureCoord);\n"
            + "    lowp vec3 grey = vec3(dot(c.rgb, LUMA));\n"
            + "    lowp vec3 vivid = mix(grey, c.rgb, 1.8);\n"
            + "    gl_FragColor = vec4(clamp(vivid.brg * 0.3 + vivid * 0.7, 0.0, 1.0), c.a);\n"
            + "}\n";

    public ColorsFilter() {
        super(FRAGMENT_SHADER);
    }
}
