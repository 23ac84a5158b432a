package app.lib.core.editor;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import com.brideto.brideto.R;

import app.editor.dialogs.ColorPickerAdapter;

/**
 * Full-screen text entry over the photo editor, with a row of colour swatches. create() shows the
 * dialog at once; Done reports the text and the chosen colour to the listener, unless the text is
 * empty, and closes the dialog.
 */
public class TextInputDialog extends DialogFragment {

    /**
     * Every instance is added to the fragment manager under this one tag.
     */
    private static final String TAG = TextInputDialog.class.getSimpleName();
    private static final String EXTRA_INPUT_TEXT = "extra_input_text";
    private static final String EXTRA_COLOR_CODE = "extra_color_code";

    private EditText inputText;
    private int colorCode;
    private TextInputListener listener;

    public interface TextInputListener {
        void onTextEntered(String inputText, int colorCode);
    }

    /**
     * Shows the dialog with the given text and colour, for editing text already on the photo.
     */
    public static TextInputDialog create(AppCompatActivity activity, String text, int colorCode) {
        // Text and colour go in the arguments, so they survive the system re-creating the
        // fragment. The listener is a plain field and is null after that, so Done then reports
        // nothing.
        Bundle args = new Bundle();
        args.putString(EXTRA_INPUT_TEXT, text);
        args.putInt(EXTRA_COLOR_CODE, colorCode);
        TextInputDialog dialog = new TextInputDialog();
        dialog.setArguments(args);
        // The listener is read only when Done is tapped, so setting it after create returns is in
        // time.
        dialog.show(activity.getSupportFragmentManager(), TAG);
        return dialog;
    }

    /**
     * Shows an empty dialog with white text.
     */
    public static TextInputDialog create(AppCompatActivity activity) {
        return create(activity, "", ContextCompat.getColor(activity, R.color.white));
    }

    public void setOnTextInputListener(TextInputListener listener) {
        this.listener = listener;
    }

    @Override
    public void onStart() {
        super.onStart();
        // MATCH_PARENT with a transparent background lets the layout cover the whole editor.
        Window window = getDialog().getWindow();
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_text_input, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        inputText = view.findViewById(R.id.add_text_edit_text);
        colorCode = getArguments().getInt(EXTRA_COLOR_CODE);
        inputText.setText(getArguments().getString(EXTRA_INPUT_TEXT));
        inputText.setTextColor(colorCode);
        inputText.requestFocus();
        InputMethodManager imm = (InputMethodManager) requireContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // A keyboard forced open stays up until hidden explicitly, which is why Done hides it.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);

        // One swatch per default picker colour; a tap recolours the text being typed.
        LinearLayout colorRow = view.findViewById(R.id.add_text_color_row);
        // 40dp in pixels. For example, density 2.0 gives 80 px swatches with 8 px margins on each
        // side.
        int size = (int) (40 * getResources().getDisplayMetrics().density);
        for (final int color : ColorPickerAdapter.getDefaultColors(requireContext())) {
            View swatch = new View(requireContext());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            params.setMargins(size / 10, size / 10, size / 10, size / 10);
            swatch.setLayoutParams(params);
            swatch.setBackgroundColor(color);
            swatch.setOnClickListener(v -> {
                // Done reports the last swatch tapped, or the starting colour if none was.
                colorCode = color;
                inputText.setTextColor(color);
            });
            colorRow.addView(swatch);
        }

        view.findViewById(R.id.add_text_done).setOnClickListener(v -> {
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            dismiss();
            // Empty text closes the dialog without calling the listener.
            String text = inputText.getText().toString();
            if (!TextUtils.isEmpty(text) && listener != null) {
                listener.onTextEntered(text, colorCode);
            }
        });
    }
}
