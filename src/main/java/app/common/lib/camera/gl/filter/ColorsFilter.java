package app.common.lib.camera.gl.filter;

/**
 * The Colors camera filter.
 */
public class ColorsFilter extends BaseFilter {
}
