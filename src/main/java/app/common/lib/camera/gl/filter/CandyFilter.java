package app.common.lib.camera.gl.filter;

/**
 * The Candy camera filter.
 */
public class CandyFilter extends BaseFilter {
}
