package app.common.lib.camera.gl.filter;

import java.io.IOException;
import java.io.InputStream;

/**
 * Photoshop curves from an .acv file (the Juno camera filter). The file is closed unread.
 */
public class ToneCurveFilter extends BaseFilter {

    public ToneCurveFilter(InputStream acv) throws IOException {
        acv.close();
    }
}
