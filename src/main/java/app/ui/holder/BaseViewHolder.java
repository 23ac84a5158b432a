/*
 * Abstract RecyclerView holder base that only passes the item view to its parent.
 */
package app.ui.holder;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public abstract class BaseViewHolder extends RecyclerView.ViewHolder {

    public BaseViewHolder(View v) {
        super(v);
    }
}
