// Stand-in for the PhotoEditor library (not served here): only the members this app calls.
package ja.burhanrashid52.photoeditor;

/** How PhotoEditor.saveAsFile writes the picture. */
public class SaveSettings {

    private final boolean transparencyEnabled;
    private final boolean clearViewsEnabled;

    private SaveSettings(Builder builder) {
        transparencyEnabled = builder.transparencyEnabled;
        clearViewsEnabled = builder.clearViewsEnabled;
    }

    /** True: areas the picture does not cover are left unfilled (black in the JPEG); false: white. */
    boolean isTransparencyEnabled() {
        return transparencyEnabled;
    }

    /** True: the placed items are removed from the editor once the picture is captured. */
    boolean isClearViewsEnabled() {
        return clearViewsEnabled;
    }

    public static class Builder {
        private boolean transparencyEnabled = true;
        private boolean clearViewsEnabled = true;

        public Builder setTransparencyEnabled(boolean enabled) {
            transparencyEnabled = enabled;
            return this;
        }

        public Builder setClearViewsEnabled(boolean enabled) {
            clearViewsEnabled = enabled;
            return this;
        }

        public SaveSettings build() {
            return new SaveSettings(this);
        }
    }
}
