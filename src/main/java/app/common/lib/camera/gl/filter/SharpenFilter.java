package app.common.lib.camera.gl.filter;

/**
 * The Sharpen camera filter.
 */
public class SharpenFilter extends BaseFilter {
}
