package app.common.lib.camera.gl.filter;

/**
 * The Blur camera filter.
 */
public class BlurFilter extends BaseFilter {
}
