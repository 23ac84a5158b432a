package app.common.lib.camera.gl.filter;

/**
 * The Dawn camera filter.
 */
public class DawnFilter extends BaseFilter {
}
