package app.common.lib.camera.gl.filter;

/**
 * The Mono camera filter.
 */
public class MonoFilter extends BaseFilter {
}
