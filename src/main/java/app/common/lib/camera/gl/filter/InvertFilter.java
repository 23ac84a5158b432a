package app.common.lib.camera.gl.filter;

/**
 * The Invert camera filter.
 */
public class InvertFilter extends BaseFilter {
}
