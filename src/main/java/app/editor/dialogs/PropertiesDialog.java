/*
 * Bottom sheet with an opacity slider, a size slider and a horizontal row of default color
 * swatches, forwarding each change to one PropertiesListener. onViewCreated wires both SeekBars to
 * this fragment and builds a ColorPickerAdapter, whose tap callback closes the sheet and reports
 * the color. Slider moves report raw progress values and leave the sheet open.
 */
package app.editor.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.brideto.brideto.R;

public class PropertiesDialog extends BottomSheetDialogFragment implements SeekBar.OnSeekBarChangeListener {

    /**
     * Null until setPropertiesListener is called; slider and color events are dropped while it is
     * unset.
     */
    private PropertiesListener listener;

    public PropertiesDialog() {
        // Required empty public constructor
    }

    public interface PropertiesListener {
        void onColorChanged(int colorCode);

        void onOpacityChanged(int opacity);

        void onSizeChanged(int size);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_bottom_properties_dialog, container, false);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Both sliders share this callback, so it dispatches on the view id, and any other id
        // makes no call. fromUser is not checked, so a programmatic setProgress is reported too.
        // For example, dragging the opacity slider to 40 calls onOpacityChanged(40).
        switch (seekBar.getId()) {
            case R.id.sbOpacity:
                if (listener != null) {
                    listener.onOpacityChanged(progress);
                }
                break;

            case R.id.sbSize:
                if (listener != null)
                    listener.onSizeChanged(progress);
                break;
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
  public void onStopTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        RecyclerView rvColors = view.findViewById(R.id.rvColors);
        SeekBar sbOpacity = view.findViewById(R.id.sbOpacity);
        SeekBar sbSize = view.findViewById(R.id.sbSize);
        sbOpacity.setOnSeekBarChangeListener(this);
        sbSize.setOnSeekBarChangeListener(this);
        rvColors.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false));
        // Swatch taps never change the list, which stays at the twelve defaults, so a fixed size
        // holds.
        rvColors.setHasFixedSize(true);

        // The constructor without a list supplies getDefaultColors, resolved against the activity.
        ColorPickerAdapter colorPickerAdapter = new ColorPickerAdapter(getActivity());
        colorPickerAdapter.setOnColorSelectedListener(new ColorPickerAdapter.OnColorSelectedListener() {
            @Override
            public void onColorSelected(int colorCode) {
                // With no listener set, a color tap has no effect. With a listener, dismiss() runs
                // before the color is reported.
                if (listener != null) {
                    dismiss();
                    listener.onColorChanged(colorCode);
                }
            }
        });
        rvColors.setAdapter(colorPickerAdapter);
    }

    public void setPropertiesListener(PropertiesListener propertiesListener) {
        listener = propertiesListener;
    }
}
