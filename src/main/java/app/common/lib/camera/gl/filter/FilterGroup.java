package app.common.lib.camera.gl.filter;

/**
 * Several filters applied one after another (the Aden camera filter).
 */
public class FilterGroup extends BaseFilter {

    public FilterGroup(BaseFilter... filters) {
    }
}
