package app.common.lib.camera.gl.filter;

/**
 * The Memory camera filter.
 */
public class MemoryFilter extends BaseFilter {
}
