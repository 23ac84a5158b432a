/*
 * Bottom sheet that lays out the emoji strings from PhotoEditor.getEmojis in a five-column grid
 * and passes the tapped one to an EmojiListener before closing. setupDialog inflates the layout
 * shared with the sticker sheet, makes the sheet's container transparent and attaches the hide
 * callback. The listener is set through setEmojiListener and read at tap time.
 */
package app.editor.dialogs;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.brideto.brideto.R;

import ja.burhanrashid52.photoeditor.PhotoEditor;

import java.util.ArrayList;

public class EmojiDialog extends BottomSheetDialogFragment {
    /**
     * Read when an item is tapped, not when the adapter is built, so it can be set after the
     * dialog is shown.
     */
    private EmojiListener listener;

    /**
     * When the sheet is swiped fully hidden, this fragment's dismiss() is called.
     */
    private BottomSheetBehavior.BottomSheetCallback bottomSheetCallback = new BottomSheetBehavior.BottomSheetCallback() {
        @Override
        public void onStateChanged(@NonNull View bottomSheet, int newState) {
            if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                EmojiDialog.this.dismiss();
            }
        }

        @Override
        public void onSlide(@NonNull View bottomSheet, float slideOffset) {
        }
    };

    public EmojiDialog() {
        // Required empty public constructor
    }

    /**
     * The content is built here rather than in onCreateView. setupDialog is marked restricted in
     * the support library, which is why the lint warning is suppressed.
     */
    @SuppressLint("RestrictedApi")
    @Override
    public void setupDialog(Dialog dialog, int style) {
        super.setupDialog(dialog, style);
        View contentView = View.inflate(getContext(), R.layout.fragment_bottom_sticker_emoji_dialog, null);
        dialog.setContentView(contentView);
        // After setContentView, the content's parent is the sheet container. Its CoordinatorLayout
        // params hold the BottomSheetBehavior, and the casts depend on that parent layout.
        CoordinatorLayout.Behavior behavior = ((CoordinatorLayout.LayoutParams) ((View) contentView.getParent()).getLayoutParams()).getBehavior();
        if (behavior != null && behavior instanceof BottomSheetBehavior) {
            ((BottomSheetBehavior) behavior).setBottomSheetCallback(bottomSheetCallback);
        }
        ((View) contentView.getParent()).setBackgroundColor(getResources().getColor(android.R.color.transparent));

        RecyclerView rvEmoji = contentView.findViewById(R.id.rvEmoji);
        // With five columns, a list of 100 emojis fills 20 rows.
        rvEmoji.setLayoutManager(new GridLayoutManager(getActivity(), 5));
        EmojiAdapter emojiAdapter = new EmojiAdapter();
        rvEmoji.setAdapter(emojiAdapter);
    }

    public void setEmojiListener(EmojiListener emojiListener) {
        listener = emojiListener;
    }

    public interface EmojiListener {
        void onEmojiSelected(String emojiUnicode);
    }

    public class EmojiAdapter extends RecyclerView.Adapter<EmojiAdapter.EmojiViewHolder> {

        /**
         * Loaded once for each adapter, when setupDialog creates it, using the hosting activity as
         * the context.
         */
        ArrayList<String> emojis = PhotoEditor.getEmojis(getActivity());

        @Override
        public void onBindViewHolder(@NonNull EmojiViewHolder holder, int position) {
            // Each entry is a string drawn as text, so no image decoding happens during binding.
            holder.label.setText(emojis.get(position));
        }

        @Override
        public int getItemCount() {
            return emojis.size();
        }

        @NonNull
        @Override
        public EmojiViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_emoji, parent, false);
            return new EmojiViewHolder(view);
        }

        class EmojiViewHolder extends RecyclerView.ViewHolder {
            TextView label;

            EmojiViewHolder(@NonNull View itemView) {
                super(itemView);
                label = itemView.findViewById(R.id.txtEmoji);
                // The tapped entry is found with getLayoutPosition, the position as currently
                // drawn on screen.
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The listener receives the emoji at the tapped position. dismiss() is called
                        // afterwards whether or not a listener is set.
                        if (listener != null)
                            listener.onEmojiSelected(emojis.get(getLayoutPosition()));
                        EmojiDialog.this.dismiss();
                    }
                });
            }
        }
    }
}
