package app.common.lib.camera.gl.filter;

/**
 * The Ludwig camera filter.
 */
public class LudwigFilter extends BaseFilter {
}
