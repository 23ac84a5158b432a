package app.common.lib.camera.gl.filter;

/**
 * The Distortion camera filter.
 */
public class DistortionFilter extends BaseFilter {
}
