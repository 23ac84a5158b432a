package app.common.lib.camera.gl.filter;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Runs several filters one after another, in the order given, each on the previous one's output.
 * The group's own shaders are the plain pass-through ones.
 */
public class FilterGroup extends BaseFilter {

    private final List<BaseFilter> filters;

    public FilterGroup(BaseFilter... filters) {
        // Read-only view over the given array. Filters run in argument order, and no arguments
        // gives an empty group.
        this.filters = Collections.unmodifiableList(Arrays.asList(filters));
    }

    public List<BaseFilter> getFilters() {
        return filters;
    }
}
