package app.common.lib.camera.gl.filter;

/**
 * Brown-toned old-photo look through the usual sepia colour matrix.
 */
public class SepiaFilter extends BaseFilter {

    /**
     * Each row sums to more than 1, so bright pixels overflow and min caps them. White becomes
     * (1.351, 1.203, 0.937), then (1.0, 1.0, 0.937).
     */
    private static final String FRAGMENT_SHADER = ""
            + "precision mediump float;\n"
            + "varying highp vec2 vTextureCoord;\n"
            + "uniform lowp sampler2D sTexture;\n"
            + "void main() {\n"
            + "    lowp vec4 c = texture2D(sTexture, vTextureCoord);\n"
            + "    lowp vec3 s = vec3(dot(c.rgb, vec3(0.393, 0.769, 0.189)),\n"
            + "                       dot(c.rgb, vec3(0.349, 0.686, 0.168)),\n"
            + "                       dot(c.rgb, vec3(0.272, 0.534, 0.131)));\n"
            + "    gl_FragColor = vec4(min(s, vec3(1.0)), c.a);\n"
            + "}\n";

    public SepiaFilter() {
        super(FRAGMENT_SHADER);
    }
}
