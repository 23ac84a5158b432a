package app.common.lib.camera.gl.filter;

/**
 * The Sepia camera filter.
 */
public class SepiaFilter extends BaseFilter {
}
