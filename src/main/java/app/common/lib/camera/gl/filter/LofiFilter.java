package app.common.lib.camera.gl.filter;

/**
 * The Lofi camera filter.
 */
public class LofiFilter extends BaseFilter {
}
