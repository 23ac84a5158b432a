/*
 * Shows a user's posts in a staggered grid, where each cell's layout role comes from its position
 * and its picture and tap target come from its media. getItemViewType gives each position a type
 * in a repeating cycle of eight. onCreateViewHolder applies that type once, before the first draw,
 * as span and size on the cell. onBindViewHolder fills the cell and wires the tap that opens a
 * full-screen viewer: video posts open from the play icon, other posts from the picture.
 */
package com.brideto.brideto.UserProfile;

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
import com.brideto.brideto.StaggerdGlobalFeed.FeedItem;
import com.brideto.brideto.StaggerdGlobalFeed.ItemClickListener;

import java.util.List;

public class UserPostsAdapter extends RecyclerView.Adapter<UserPostsAdapter.PostViewHolder>{
    Context context;
    private List<FeedItem> items;

    public UserPostsAdapter(Context context, List<FeedItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Positions repeat in blocks of eight: offsets 0 and 5 give type 1, offsets 1, 2, 4 and 6
        // give type 2, and offsets 3 and 7 give type 0, which becomes a full-width cell. For
        // example, position 13 is offset 5, so type 1, and position 11 is offset 3, so it spans
        // the whole row.
        switch (position % 8) {
            case 0:
                return 1;
            case 5:
                return 1;
            case 1:
                return 2;
            case 2:
                return 2;
            case 4:
                return 2;
            case 6:
                return 2;
            default:
                return 0;// covers case 3,7
        }
    }

    /**
     * Holds the name, picture and play-icon views of one cell and registers the whole cell for
     * clicks that report to feedListener.
     */
    public class PostViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        TextView nameView;
        ImageView imageView,playIcon;
        public ItemClickListener feedListener;
        public PostViewHolder(View view) {
            super(view);
            nameView = view.findViewById(R.id.name);
            imageView = view.findViewById(R.id.image);
            playIcon = view.findViewById(R.id.play);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Passes false as the long-press flag so the listener can tell a tap from onLongClick,
            // which passes true.
            feedListener.onItemClick(v,getPosition(),false);
        }

        @Override
        public boolean onLongClick(View v) {
            feedListener.onItemClick(v, getPosition(), true);
            return true;
        }
    }

    @Override
    public void onBindViewHolder(PostViewHolder holder, final int position) {
        // Dismisses the progress dialog held statically by UserProfile on every bind, so the first
        // cell shown ends the profile's loading indicator.
        UserProfile.progressDialog.dismiss();
        holder.nameView.setText(items.get(position).getUserName());
        // A post counts as a video when its media URL ends in "mp4"; such posts show a separate
        // thumbnail file rather than the media itself.
        if(items.get(position).getMediaUrl().endsWith("mp4")){
            Glide.with(context)
                    .load("https://cdn.example/webpath3/" + items.get(position).getThumbnail())
                    .into(holder.imageView);
            // Holders are recycled, so a holder last bound to an image post would keep its
            // picture-opening listener; clearing it leaves the play icon as the only way into the
            // video.
            holder.imageView.setOnClickListener(null);
            holder.playIcon.setVisibility(View.VISIBLE);
            holder.playIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, UserProfileVideoDisplayGolbal.class);
                    intent.putExtra("user_profile_pic", items.get(position).getUserProfilePic());
                    intent.putExtra("user_name", items.get(position).getUserName());
                    intent.putExtra("user_number", items.get(position).getUserNumber());
                    intent.putExtra("posted_date", items.get(position).getPostedDate());
                    // Sent as a string because the video screen reads post_id with getStringExtra.
                    intent.putExtra("post_id", String.valueOf(items.get(position).getPostId()));
                    intent.putExtra("media_url", items.get(position).getMediaUrl());
                    context.startActivity(intent);
                }
            });
        }
        else{

            // Image posts load the media URL with ".jpeg" appended.
            Glide.with(context).load(items.get(position).getMediaUrl() + ".jpeg")
                    .into(holder.imageView);

            holder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, UserProfileDisplayGobal.class);
                    intent.putExtra("user_profile_pic", items.get(position).getUserProfilePic());
                    intent.putExtra("user_name", items.get(position).getUserName());
                    intent.putExtra("user_number", items.get(position).getUserNumber());
                    intent.putExtra("posted_date", items.get(position).getPostedDate());
                    intent.putExtra("post_id", String.valueOf(items.get(position).getPostId()));
                    intent.putExtra("media_url", items.get(position).getMediaUrl());
                    context.startActivity(intent);
                }
            });
            // Hidden because a recycled holder may still show the icon from a video post; its old
            // click listener stays but cannot be reached while the icon is gone.
            holder.playIcon.setVisibility(View.GONE);
        }


        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }
    @Override
    public PostViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        final View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.single_user_item, parent, false);

        //moderate positioning picture on view created
        itemView.getViewTreeObserver().addOnPreDrawListener(
                new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {

                        // Runs before the first draw, when the layout manager has already given
                        // the view StaggeredGridLayoutManager params and measured it.
                        final ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
                        if (layoutParams instanceof StaggeredGridLayoutManager.LayoutParams) {
                            final StaggeredGridLayoutManager.LayoutParams llp = (StaggeredGridLayoutManager.LayoutParams) layoutParams;
                            // Type 0 spans all columns; types 1 and 2 stay in one column and pin
                            // the measured width, and type 2 also pins the measured height, so the
                            // cell keeps that size when rebound.
                            switch (viewType) {
                                case 0:
                                    llp.setFullSpan(true);
                                    break;
                                case 1:
                                    llp.setFullSpan(false);
                                    llp.width = itemView.getWidth();
                                    break;
                                case 2:
                                    llp.setFullSpan(false);
                                    llp.width = itemView.getWidth();
                                    llp.height = itemView.getHeight();
                                    break;
                            }
                            itemView.setLayoutParams(llp);
                            final StaggeredGridLayoutManager layoutManager =
                                    (StaggeredGridLayoutManager) ((RecyclerView) parent).getLayoutManager();
                            // Span assignments are recomputed because the cell's full-span flag
                            // changed after it was placed.
                            layoutManager.invalidateSpanAssignments();
                        }
                        // Removing the listener makes this adjustment run only for the view's
                        // first draw instead of on every frame.
                        itemView.getViewTreeObserver().removeOnPreDrawListener(this);
                        return true;
                    }
                });

        return new PostViewHolder(itemView);
    }
}
