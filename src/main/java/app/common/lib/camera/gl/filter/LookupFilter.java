package app.common.lib.camera.gl.filter;

import android.graphics.Bitmap;

/**
 * Recolouring through a colour lookup table bitmap (the Cafe camera filter).
 */
public class LookupFilter extends BaseFilter {

    public LookupFilter(Bitmap lookupTable) {
    }
}
