/*
 * Bottom sheet showing a three-column grid of drawable stickers. A tap decodes the chosen drawable
 * into a Bitmap, hands it to the StickerListener and closes the sheet. setupDialog reuses the
 * emoji sheet's layout and its rvEmoji list, makes the sheet's container transparent, and installs
 * the callback that dismisses the fragment once the sheet is swiped hidden. The stickers on offer
 * come only from the stickerIds array in the adapter.
 */
package app.editor.dialogs;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.brideto.brideto.R;

public class StickerDialog extends BottomSheetDialogFragment {
    /**
     * Null until setStickerListener is called; it is read at tap time, so it may be set after the
     * sheet is shown.
     */
    private StickerListener listener;

    /**
     * When the sheet is swiped fully hidden, this fragment's dismiss() is called.
     */
    private BottomSheetBehavior.BottomSheetCallback bottomSheetCallback = new BottomSheetBehavior.BottomSheetCallback() {
        @Override
        public void onStateChanged(@NonNull View bottomSheet, int newState) {
            if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                StickerDialog.this.dismiss();
            }
        }

        @Override
        public void onSlide(@NonNull View bottomSheet, float slideOffset) {

        }
    };

    public StickerDialog() {
        // Required empty public constructor
    }

    /**
     * Adds nothing to the superclass. The content is built in setupDialog.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    public void setStickerListener(StickerListener stickerListener) {
        listener = stickerListener;
    }

    public interface StickerListener {
        void onStickerSelected(Bitmap sticker);
    }

    /**
     * Built here rather than in onCreateView. setupDialog is marked restricted in the support
     * library, which is why the lint warning is suppressed.
     */
    @SuppressLint("RestrictedApi")
    @Override
    public void setupDialog(Dialog dialog, int style) {
        super.setupDialog(dialog, style);
        View contentView = View.inflate(getContext(), R.layout.fragment_bottom_sticker_emoji_dialog, null);
        dialog.setContentView(contentView);
        // The casts assume the content's parent is the sheet container laid out in a
        // CoordinatorLayout, whose params carry the BottomSheetBehavior.
        CoordinatorLayout.Behavior behavior = ((CoordinatorLayout.LayoutParams) ((View) contentView.getParent()).getLayoutParams()).getBehavior();
        if (behavior != null && behavior instanceof BottomSheetBehavior) {
            ((BottomSheetBehavior) behavior).setBottomSheetCallback(bottomSheetCallback);
        }
        ((View) contentView.getParent()).setBackgroundColor(getResources().getColor(android.R.color.transparent));

        // The id comes from the layout shared with the emoji sheet, though this grid holds
        // stickers.
        RecyclerView rvEmoji = contentView.findViewById(R.id.rvEmoji);
        // With three columns, the two stickers fill one row and leave the third cell empty.
        rvEmoji.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        StickerAdapter stickerAdapter = new StickerAdapter();
        rvEmoji.setAdapter(stickerAdapter);
    }

    // Adapter
    public class StickerAdapter extends RecyclerView.Adapter<StickerAdapter.StickerViewHolder> {

        /**
         * Item count, binding and tap decoding all read this array, so adding a drawable id here
         * is enough to show another sticker.
         */
        int[] stickerIds = new int[]{
                R.drawable.aa, R.drawable.bb
        };

        @Override
        public void onBindViewHolder(@NonNull StickerViewHolder holder, int position) {
            // setImageResource loads the drawable only for display; the listener receives a
            // separate Bitmap decoded at tap time.
            holder.image.setImageResource(stickerIds[position]);
        }

        @Override
        public int getItemCount() {
            return stickerIds.length;
        }

        @NonNull
        @Override
        public StickerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_sticker, parent, false);
            return new StickerViewHolder(view);
        }

        class StickerViewHolder extends RecyclerView.ViewHolder {
            ImageView image;

            StickerViewHolder(@NonNull View itemView) {
                super(itemView);
                image = itemView.findViewById(R.id.imgSticker);
                // One click listener is attached per holder. getLayoutPosition, read when the tap
                // happens, picks the array entry currently shown in that holder.
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The bitmap is decoded from the dialog's resources on every tap, on the
                        // calling thread. dismiss() runs afterwards with or without a listener.
                        if (listener != null)
                            listener.onStickerSelected(BitmapFactory.decodeResource(StickerDialog.this.getResources(), stickerIds[getLayoutPosition()]));
                        StickerDialog.this.dismiss();
                    }
                });
            }
        }
    }
}
