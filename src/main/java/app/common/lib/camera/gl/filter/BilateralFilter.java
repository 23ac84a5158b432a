package app.common.lib.camera.gl.filter;

/**
 * The Bilateral camera filter.
 */
public class BilateralFilter extends BaseFilter {
}
