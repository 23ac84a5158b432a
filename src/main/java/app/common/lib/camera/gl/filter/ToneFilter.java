package app.common.lib.camera.gl.filter;

/**
 * The Tone camera filter.
 */
public class ToneFilter extends BaseFilter {
}
