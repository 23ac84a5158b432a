package app.auth.phone;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

import com.brideto.brideto.R;

/**
 * Alert that the device has not enough free storage for a media file. Its OK button reports to
 * the host activity when it implements {@link EnoughSpaceDialogListener}; otherwise it only closes.
 */
public class EnoughSpaceDialog extends DialogFragment {

    private EnoughSpaceDialogListener listener;

    public interface EnoughSpaceDialogListener {
        void onEnoughSpaceConfirmed(DialogFragment dialog);
    }

    public EnoughSpaceDialog() {
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof EnoughSpaceDialogListener) {
            listener = (EnoughSpaceDialogListener) activity;
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.enough_space_dialog_title)
                .setMessage(R.string.enough_space_dialog_message)
                .setPositiveButton(R.string.ok, (dialog, which) -> {
                    if (listener != null) {
                        listener.onEnoughSpaceConfirmed(EnoughSpaceDialog.this);
                    } else {
                        dismiss();
                    }
                })
                .create();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }
}
