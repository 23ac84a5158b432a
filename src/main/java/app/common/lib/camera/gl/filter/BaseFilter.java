package app.common.lib.camera.gl.filter;

/**
 * A camera filter picked through FilterType; BaseFilter itself is the "Normal" one. The camera
 * session only keeps the filter it is given and draws no shaders, so the filters hold no data.
 */
public class BaseFilter {
}
