/*
 * Binds a list of FeedItem posts to cards in a staggered-grid RecyclerView and routes taps to the
 * full-screen viewers. getItemViewType gives each position one of three layout kinds in a
 * repeating cycle of eight. onCreateViewHolder uses that kind to set the card's span and size
 * once, just before its first draw. onBindViewHolder fills a card with the poster's name and
 * either a video thumbnail with a play button or the image itself. It then attaches a listener
 * that opens VideoDisplayGolbal or ImageDisplayGobal with the post's data as intent extras.
 */
package com.brideto.brideto.StaggerdGlobalFeed;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.bumptech.glide.Glide;
import com.brideto.brideto.R;

import java.util.List;

public class StaggeredFeedAdapter extends RecyclerView.Adapter<StaggeredFeedAdapter.ItemViewHolder> {
    /**
     * Held by reference; getItemCount and every bind read it directly, so changes to the list need
     * a matching notify call on the adapter.
     */
    private List<FeedItem> items;
    Context context;

    public StaggeredFeedAdapter(Context context, List<FeedItem> items) {
        this.context = context;
        this.items = items;
    }


    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(final int position) {

        // The pattern over position mod 8 is 1,2,2,0,2,1,2,0; e.g. position 11 gives 3, so type 0,
        // a full-width card, and position 13 gives 5, so type 1.
        switch (position % 8) {
            case 0:
                return 1;
            case 1:
            case 2:
            case 4:
                return 2;
            case 5:
                return 1;
            case 6:
                return 2;
            default:
                return 0;
        }
    }

    @Override
    public void onBindViewHolder(final ItemViewHolder holder, final int position) {
        holder.nameView.setText(items.get(position).getUserName());

        // Media URLs ending in mp4 are videos; anything else is treated as an image stored without
        // its .jpeg extension.
        if(items.get(position).getMediaUrl().endsWith("mp4")) {
            // Videos show a thumbnail from the CDN path plus the item's thumbnail name instead of
            // the video itself.
            Glide.with(context).load("https://cdn.example/webpath3/" + items.get(position).getVideoThumbnail()).into(holder.imageView);
            // A recycled holder may still carry the image listener of an earlier image item.
            holder.imageView.setOnClickListener(null);

            holder.playButton.setVisibility(View.VISIBLE);
            // The video URL is passed unchanged, since the video screen plays it as given.
            holder.playButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(context, VideoDisplayGolbal.class);
                    i.putExtra("user_profile_pic", items.get(position).getUserProfilePic());
                    i.putExtra("user_name", items.get(position).getUserName());
                    i.putExtra("user_number",items.get(position).getUserNumber());
                    i.putExtra("posted_date", items.get(position).getPostedDate());
                    i.putExtra("media_url",items.get(position).getMediaUrl());
                    context.startActivity(i);
                }
            });

        } else {
            Glide.with(context).load(items.get(position).getMediaUrl()+".jpeg").into(holder.imageView);
            // The extra keys here must match those ImageDisplayGobal reads; the image screen
            // appends .jpeg to media_url itself.
            holder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(context, ImageDisplayGobal.class);
                    i.putExtra("user_profile_pic", items.get(position).getUserProfilePic());
                    i.putExtra("user_name", items.get(position).getUserName());
                    i.putExtra("user_number",items.get(position).getUserNumber());
                    i.putExtra("posted_date", items.get(position).getPostedDate());
                    i.putExtra("media_url",items.get(position).getMediaUrl());
                    context.startActivity(i);
                }
            });
            // Hidden explicitly because a recycled holder may have shown it for a video item.
            holder.playButton.setVisibility(View.GONE);
        }


        // Replaces the holder itself as the item view's click listener, so taps on the card
        // outside the image or play button do nothing.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
    }

    @Override
    public ItemViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {



            final View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.staggerd_item, parent, false);
            // Runs before the card's first draw, when its measured size is known, and then removes
            // itself, so the params are set only once per created holder.
            itemView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
                    // Applies only when the parent uses StaggeredGridLayoutManager, whose params
                    // carry the full-span flag.
                    if (layoutParams instanceof StaggeredGridLayoutManager.LayoutParams) {
                        StaggeredGridLayoutManager.LayoutParams lp = (StaggeredGridLayoutManager.LayoutParams) layoutParams;
                        // View type 0 spans all columns; the others keep their measured size
                        switch (viewType) {
                            case 0:
                                lp.setFullSpan(true);
                                break;
                            case 1:
                                lp.setFullSpan(false);
                                lp.width = itemView.getWidth();
                                break;
                            case 2:
                                lp.setFullSpan(false);
                                lp.width = itemView.getWidth();
                                lp.height = itemView.getHeight();
                                break;
                            default:
                                break;
                        }
                        // Reapplying the params and then invalidating span assignments makes the
                        // layout manager place items again with the new span settings.
                        itemView.setLayoutParams(lp);
                        ((StaggeredGridLayoutManager) ((RecyclerView) parent).getLayoutManager()).invalidateSpanAssignments();
                    }
                    itemView.getViewTreeObserver().removeOnPreDrawListener(this);
                    // Returning true lets the pending draw go ahead.
                    return true;
                }
            });
            return new ItemViewHolder(itemView);

    }


    /**
     * Keeps the card's name, image and play-button views so that binding avoids repeated lookups.
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener
    {
    public ItemClickListener itemClickListener;

        TextView nameView;
        ImageView imageView;
        ImageView playButton;

        public ItemViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.name);
            imageView = itemView.findViewById(R.id.image);
            playButton = itemView.findViewById(R.id.play);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v)
        {
            // Forwards to itemClickListener, which callers set on the holder, passing the holder's
            // current position and false for a short tap.
            itemClickListener.onItemClick(v,getPosition(),false);
        }

        @Override
        public boolean onLongClick(View v)
        {
            itemClickListener.onItemClick(v,getPosition(),true);
            return true;
        }
    }

}
