package app.common.lib.camera.gl.filter;

/**
 * Sharpens edges with a four-neighbour unsharp kernel. uTexelSize is 1 / frame size.
 */
public class SharpenFilter extends BaseFilter {

    /**
     * The weights (1 + 4 * AMOUNT, minus AMOUNT for each neighbour) sum to 1, so flat areas stay
     * unchanged. With uTexelSize zero every neighbour is the centre texel and the output equals
     * the input.
     */
    private static final String FRAGMENT_SHADER = ""
            + "precision mediump float;\n"
            + "varying highp vec2 vTextureCoord;\n"
            + "uniform lowp sampler2D sTexture;\n"
            + "uniform highp vec2 uTexelSize;\n"
            + "const mediump float AMOUNT = 1.0;\n"
            + "void main() {\n"
            + "    lowp vec4 c = texture2D(sTexture, vTextureCoord);\n"
            + "    lowp vec3 n = texture2D(sTexture, vTextureCoord + vec2(0.0, -uTexelSize.y)).rgb\n"
            + "                + texture2D(sTexture, vTextureCoord + vec2(0.0, uTexelSize.y)).rgb\n"
            + "                + texture2D(sTexture, vTextureCoord + vec2(-uTexelSize.x, 0.0)).rgb\n"
            + "                + texture2D(sTexture, vTextureCoord + vec2(uTexelSize.x, 0.0)).rgb;\n"
            + "    gl_FragColor = vec4(clamp(c.rgb * (1.0 + 4.0 * AMOUNT) - n * AMOUNT, 0.0, 1.0), c.a);\n"
            + "}\n";

    public SharpenFilter() {
        super(FRAGMENT_SHADER);
    }
}
