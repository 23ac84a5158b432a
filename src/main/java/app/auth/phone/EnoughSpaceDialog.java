package app.auth.phone;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

import com.brideto.brideto.R;

/**
 * Alert that the device has not enough free storage for a media file. Its OK button reports to
 * the host activity, which implements {@link EnoughSpaceDialogListener}.
 */
public class EnoughSpaceDialog extends DialogFragment {

    public interface EnoughSpaceDialogListener {
        void onEnoughSpaceConfirmed(DialogFragment dialog);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // getActivity() is cast only when OK is tapped. The host at that moment must implement
        // EnoughSpaceDialogListener, or the tap throws ClassCastException.
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.enough_space_dialog_title)
                .setMessage(R.string.enough_space_dialog_message)
                .setPositiveButton(R.string.ok, (dialog, which) ->
                        ((EnoughSpaceDialogListener) getActivity()).onEnoughSpaceConfirmed(EnoughSpaceDialog.this))
                .create();
    }
}
