/*
 * Shows a list of chosen images, loading each ChatInfo's message value into an image view with
 * Glide.
 */
package app.chat;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.brideto.brideto.R;

import app.model.ChatInfo;

import java.util.ArrayList;

public class SelectedImageAdapter extends RecyclerView.Adapter<SelectedImageAdapter.SelectedImageViewHolder> {
	private Context context;
	/**
	 * Held by reference, and getItemCount reads its size each time, so edits the caller makes to
	 * the list need a notify call before they show.
	 */
	private ArrayList<ChatInfo> items;

	public SelectedImageAdapter(Context context,ArrayList<ChatInfo> items) {
		this.context = context;
		this.items = items;
	}

	@Override
	public void onBindViewHolder(SelectedImageViewHolder viewHolder, int i) {
		// message is passed to Glide unchanged as the image source.
		com.bumptech.glide.Glide.with(context)
                .load(items.get(i).message)
                .into(viewHolder.imageView);
	}

	@Override
	public int getItemCount() {
		return items.size();
	}

    @Override
	public SelectedImageViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
		View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.selected_image_list_item, viewGroup, false);
		return new SelectedImageViewHolder(view);
	}

	static class SelectedImageViewHolder extends RecyclerView.ViewHolder {
		protected final ImageView imageView;

		public SelectedImageViewHolder(View itemView) {
			super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.img_selected);
		}
	}
}
