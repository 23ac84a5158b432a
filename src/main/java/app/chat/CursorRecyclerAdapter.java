package app.chat;

import android.content.Context;
import android.database.Cursor;

import androidx.recyclerview.widget.RecyclerView;

/**
 * RecyclerView adapter over a Cursor: one row per item. Before bindViewHolder runs, the cursor is
 * moved to the row of the position being bound.
 */
public abstract class CursorRecyclerAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    /**
     * Null means no rows; swapCursor may put null here at any time.
     */
    protected Cursor cursor;

    /**
     * The context is not kept here; subclasses keep their own.
     */
    public CursorRecyclerAdapter(Context context, Cursor cursor) {
        this.cursor = cursor;
    }

    /**
     * Binds the row the cursor is on; the cursor is already at position.
     */
    public abstract void bindViewHolder(VH holder, Cursor cursor, int position);

    @Override
    public void onBindViewHolder(VH holder, int position) {
        // The subclass reads the current row, so the move must come first: all rows share this one
        // cursor.
        cursor.moveToPosition(position);
        bindViewHolder(holder, cursor, position);
    }

    @Override
    public int getItemCount() {
        // A null cursor shows no rows, so onBindViewHolder is never reached without a cursor.
        return cursor == null ? 0 : cursor.getCount();
    }

    /**
     * Puts the new cursor in place of the old one and rebinds every row. The old cursor is
     * returned unclosed, because the loader that delivered it closes it.
     */
    public Cursor swapCursor(Cursor newCursor) {
        Cursor oldCursor = cursor;
        cursor = newCursor;
        // Any row may have changed, so every position is rebound.
        notifyDataSetChanged();
        return oldCursor;
    }
}
