package app.common.lib.camera.gl.filter;

/**
 * One GLES20 filter pass over the camera frame: a vertex and a fragment shader. BaseFilter itself
 * draws the frame unchanged and stands for the "Normal" filter; each subclass only supplies its own
 * fragment shader. The program is compiled and drawn by the camera session that receives the
 * filter.
 */
public class BaseFilter {

    /**
     * Passes the quad position through and hands the texture coordinate to the fragment shader.
     */
    public static final String DEFAULT_VERTEX_SHADER = ""
            + "attribute highp vec4 aPosition;\n"
            + "attribute highp vec4 aTextureCoord;\n"
            + "varying highp vec2 vTextureCoord;\n"
            + "void main() {\n"
            + "    gl_Position = aPosition;\n"
            + "    vTextureCoord = aTextureCoord.xy;\n"
            + "}\n";

    /**
     * Copies the source texel as it is.
     */
    public static final String DEFAULT_FRAGMENT_SHADER = ""
            + "precision mediump float;\n"
            + "varying highp vec2 vTextureCoord;\n"
            + "uniform lowp sampler2D sTexture;\n"
            + "void main() {\n"
            + "    gl_FragColor = texture2D(sTexture, vTextureCoord);\n"
            + "}\n";

    private final String vertexShader;
    /**
     * sTexture is a sampler2D, not samplerExternalOES, so the frame must already be in a regular
     * 2D texture. Every fragment shader must declare vTextureCoord with the same type, since GLSL
     * links varyings by name and type.
     */
    private final String fragmentShader;

    /**
     * The pass-through pair: the Normal filter.
     */
    public BaseFilter() {
        this(DEFAULT_VERTEX_SHADER, DEFAULT_FRAGMENT_SHADER);
    }

    /**
     * Keeps the default vertex shader; only the fragment stage differs.
     */
    protected BaseFilter(String fragmentShader) {
        this(DEFAULT_VERTEX_SHADER, fragmentShader);
    }

    /**
     * The strings are stored as given. Errors in them show up only when the session compiles the
     * program.
     */
    protected BaseFilter(String vertexShader, String fragmentShader) {
        this.vertexShader = vertexShader;
        this.fragmentShader = fragmentShader;
    }

    public String getVertexShader() {
        return vertexShader;
    }

    public String getFragmentShader() {
        return fragmentShader;
    }
}
