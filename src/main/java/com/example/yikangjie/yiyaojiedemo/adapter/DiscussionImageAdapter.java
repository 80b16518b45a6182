/*
 * Shows a list of image paths as RecyclerView cells; each cell loads its server-prefixed path with
 * Glide and reports taps with the tapped position. The context from the constructor drives
 * inflation and loading, and setImageUrls must be called before the cell count is read. The tap
 * listener is copied into each holder at creation, so it should be set before cells are made; a
 * null listener makes taps do nothing.
 */
package com.example.yikangjie.yiyaojiedemo.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.example.yikangjie.yiyaojiedemo.R;

import java.util.List;

public class DiscussionImageAdapter extends RecyclerView.Adapter<DiscussionImageAdapter.DiscussionImageViewHolder> {
    private Context context;
    private List<String> imageUrls;
    private DiscussionImageViewHolder.OnImageClickListener listener;

    public DiscussionImageAdapter(Context context) {
        this.context = context;
    }

    @Override
    public DiscussionImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View discussionImageView = LayoutInflater.from(context).inflate(R.layout.adapter_discussion_image, parent, false);
        return new DiscussionImageViewHolder(discussionImageView, listener);
    }

    @Override
    public void onBindViewHolder(DiscussionImageViewHolder holder, int position) {
        // Each entry is a relative path joined to the fixed server prefix. The tag keyed by the
        // image view id holds the last URL, so a recycled cell with the same URL is not reloaded.
        String icon = "http://app-server.example/" + imageUrls.get(position);
        if (!icon.equals(holder.imageView.getTag(R.id.adapter_discussion_images))) {
            RequestOptions options = new RequestOptions()
                    .placeholder(R.drawable.banner)
                    .error(R.drawable.banner)
                    .fallback(R.drawable.banner);
            Glide.with(context).load(icon).apply(options).into(holder.imageView);
            holder.imageView.setTag(R.id.adapter_discussion_images, icon);
        }
    }

    @Override
    public int getItemCount() {
        return imageUrls.size();
    }

    public void setImageUrls(List<String> imageUrls) {
        this.imageUrls = imageUrls;
    }

    public void setOnImageClickListener(DiscussionImageViewHolder.OnImageClickListener listener) {
        this.listener = listener;
    }

    public static class DiscussionImageViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView imageView;
        private OnImageClickListener listener;

        public DiscussionImageViewHolder(View itemView, OnImageClickListener listener) {
            super(itemView);
            this.listener = listener;
            this.imageView = (ImageView) itemView.findViewById(R.id.adapter_discussion_images);
            this.imageView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Checked because the holder keeps whatever listener existed when it was created,
            // which may be null.
            if (listener != null) {
                listener.onImageClick(v, this.getPosition());
            }
        }

        public interface OnImageClickListener {
            void onImageClick(View v, int position);
        }
    }
}
