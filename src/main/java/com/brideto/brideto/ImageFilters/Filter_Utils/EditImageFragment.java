package com.brideto.brideto.ImageFilters.Filter_Utils;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.brideto.brideto.R;

/**
 * The "Edit" tab of Image_Sender: brightness and contrast sliders and a reset button. Moving a
 * slider previews the value; letting go asks the listener to apply all edits together.
 */
public class EditImageFragment extends Fragment implements SeekBar.OnSeekBarChangeListener {

    /**
     * Slider positions at rest: brightness 10 of 20 (value 1.0) and contrast 0 of 20 (value 1.0).
     */
    private static final int BRIGHTNESS_START = 10;
    private static final int CONTRAST_START = 0;

    private SeekBar brightnessBar;
    private SeekBar contrastBar;
    private EditImageListener listener;

    public EditImageFragment() {
        // Required empty public constructor
    }

    public void setListener(EditImageListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_edit_image, container, false);
        brightnessBar = view.findViewById(R.id.seekbar_brightness);
        contrastBar = view.findViewById(R.id.seekbar_contrast);
        // The mappings in onProgressChanged assume both sliders run 0..20.
        brightnessBar.setMax(20);
        contrastBar.setMax(20);
        // Runs before the change listeners are attached, and setProgress from code reports
        // fromUser false anyway, so the listener hears nothing.
        resetControls();
        brightnessBar.setOnSeekBarChangeListener(this);
        contrastBar.setOnSeekBarChangeListener(this);
        // The listener is used without a null check, so setListener must be called before the user
        // can tap or drag.
        view.findViewById(R.id.btn_reset_edit).setOnClickListener(v -> {
            resetControls();
            listener.onEditReset();
        });
        return view;
    }

    /**
     * Puts both sliders back at rest without telling the listener. Does nothing before the view
     * exists.
     */
    public void resetControls() {
        if (brightnessBar != null) brightnessBar.setProgress(BRIGHTNESS_START);
        if (contrastBar != null) contrastBar.setProgress(CONTRAST_START);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Skips changes made from code, such as resetControls, so a reset sends no brightness or
        // contrast value.
        if (!fromUser) return;
        // Example: brightness at 15 gives 1.5, and contrast at 5 gives (5 + 10) / 10 = 1.5.
        if (seekBar.getId() == R.id.seekbar_brightness) {
            // 0..20 becomes 0.0..2.0
            listener.onBrightnessChanged(progress / 10f);
        } else if (seekBar.getId() == R.id.seekbar_contrast) {
            // 0..20 becomes 1.0..3.0
            listener.onContrastChanged((progress + 10) / 10f);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Fires at the end of every drag on either slider.
        listener.applyAllFilters();
    }

    public interface EditImageListener {
        void onBrightnessChanged(float brightness);

        void onContrastChanged(float contrast);

        void onEditReset();

        /**
         * The user let go of a slider: apply the preset, brightness and contrast together.
         */
        void applyAllFilters();
    }
}
