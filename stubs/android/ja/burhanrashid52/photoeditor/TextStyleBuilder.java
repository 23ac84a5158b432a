// Stand-in for the PhotoEditor library (not served here): only the members this app calls.
package ja.burhanrashid52.photoeditor;

import android.widget.TextView;

/** Style of a text item; only the colour so far. */
public class TextStyleBuilder {

    private int textColor;

    public void withTextColor(int color) {
        textColor = color;
    }

    void applyStyle(TextView textView) {
        textView.setTextColor(textColor);
    }
}
