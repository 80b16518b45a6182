/*
 * Binds a list of BeanActivity items to RecyclerView cells that each hold one banner image loaded
 * with Glide. The owner must call setContextAndSize before the first layout, because the context
 * feeds the inflater and Glide, and the size fixes each image's box. setActivities supplies the
 * list that getItemCount and binding read. The click listener is handed to each holder when the
 * holder is created, so it has to be set before cells are made; each holder reports image taps
 * with its position.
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
import com.example.yikangjie.yiyaojiedemo.model.BeanActivity;

import java.util.List;

public class ActivityListAdapter extends RecyclerView.Adapter<ActivityListAdapter.ActivityViewHolder> {

    private List<BeanActivity> activities;
    private Context context;
    private ActivityViewHolder.OnItemClickListener listener;
    /**
     * Width in pixels given to every cell image; the height is derived as a third of it.
     */
    private int imageSize;

    @Override
    public ActivityViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View activityView = LayoutInflater.from(context).inflate(R.layout.activity_list_adaper, parent, false);
        return new ActivityViewHolder(activityView, listener);
    }

    @Override
    public void onBindViewHolder(ActivityViewHolder holder, int position) {
        // Sizes the image box on every bind: an imageSize of 900 gives 900 by 300, and integer
        // division drops any remainder.
        ViewGroup.LayoutParams params = holder.imageView.getLayoutParams();
        params.width = imageSize;
        params.height = imageSize / 3;
        holder.imageView.setLayoutParams(params);

        String icon = "http://app-server.example/" + activities.get(position).getImage();
        // The loaded URL is kept as a tag keyed by the image view id, so a recycled view already
        // showing this URL skips a second Glide request. A different URL loads with the banner
        // drawable as placeholder, error and fallback.
        if (!icon.equals(holder.imageView.getTag(R.id.activity_list_adaper_image))) {
            RequestOptions options = new RequestOptions()
                    .placeholder(R.drawable.banner)
                    .error(R.drawable.banner)
                    .fallback(R.drawable.banner);
            Glide.with(context).load(icon).apply(options).into(holder.imageView);
            holder.imageView.setTag(R.id.activity_list_adaper_image, icon);
        }
    }

    @Override
    public int getItemCount() {
        return activities.size();
    }

    public void setContextAndSize(Context context, int imageSize) {
        this.context = context;
        this.imageSize = imageSize;
    }

    public void setActivities(List<BeanActivity> activities) {
        this.activities = activities;
    }

    public void setOnItemClickListener(ActivityViewHolder.OnItemClickListener listener) {
        this.listener = listener;
    }

    public static class ActivityViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView imageView;
        private ActivityViewHolder.OnItemClickListener listener;

        public ActivityViewHolder(View itemView, ActivityViewHolder.OnItemClickListener listener) {
            super(itemView);
            // 获取视图中控件的实例
            imageView = (ImageView)itemView.findViewById(R.id.activity_list_adaper_image);
            imageView.setOnClickListener(this);
            this.listener = listener;
        }

        @Override
        public void onClick(View v) {
            listener.onItemClick(v, this.getPosition());
        }

        public interface OnItemClickListener {
            void onItemClick(View v, int position);
        }
    }
}
