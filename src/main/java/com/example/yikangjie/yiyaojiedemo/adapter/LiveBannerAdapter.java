/*
 * Shows live-stream entries as cards of a fixed width, each with a title, a reply marker, a start
 * time trimmed to hours and minutes, and an image loaded by Glide. The list, item width and click
 * listener are supplied through setters. The listener is handed to each holder when that holder is
 * created, so it has to be set before the RecyclerView creates holders. Each holder reports taps
 * on its click area to the listener, along with its position.
 */
package com.example.yikangjie.yiyaojiedemo.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.example.yikangjie.yiyaojiedemo.R;
import com.example.yikangjie.yiyaojiedemo.model.BeanLive;

import java.util.List;

/**
 * 描述:直播ViewPager的
 */

public class LiveBannerAdapter extends RecyclerView.Adapter<LiveBannerAdapter.LiveViewHolder> {

    /**
     * This must be set before the RecyclerView asks for the count, because getItemCount calls
     * size() on it.
     */
    private List<BeanLive> liveList;
    private Context context;
    /**
     * Stays 0 until setItemWidth is called, and in that case the image is sized to 0 by 0.
     */
    private int itemWidth;
    /**
     * Each holder keeps the listener it was given at creation, so replacing it later only affects
     * holders created afterwards.
     */
    private LiveViewHolder.LiveItemClickListener listener;

    public LiveBannerAdapter(Context context) {
        this.context = context;
    }

    @Override
    public LiveViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(context).inflate(R.layout.adapter_live_viewpager, parent,
                false);

        LiveViewHolder liveViewHolder = new LiveViewHolder(view,listener);

        return liveViewHolder;
    }

    @Override
    public void onBindViewHolder(LiveViewHolder holder, int position) {
        BeanLive liveItem = liveList.get(position);

        holder.title.setText(liveItem.getTitle());

        //是否有评论
        if (liveItem.getType().equals("2")) {
            // Type "2" shows the reply marker, and any other type hides it. getType() must not be
            // null.
            holder.reply.setVisibility(View.VISIBLE);
        } else {
            holder.reply.setVisibility(View.GONE);
        }
        //切割
        String[] strings = liveItem.getStartTime().split(":");
        // Keeps the first two colon-separated parts, for example "14:30:00" becomes "14:30". A
        // start time with no colon makes strings[1] go out of bounds.
        holder.time.setText(strings[0] + ":" + strings[1]);

        ViewGroup.LayoutParams layoutParams = holder.image.getLayoutParams();
        layoutParams.width = itemWidth;
        // The height is 2/5 of the width using integer division, for example a width of 1000 gives
        // 400 and 333 gives 133.
        layoutParams.height = itemWidth * 2 / 5;
        holder.image.setLayoutParams(layoutParams);

        // The same banner drawable is shown while loading, on a failed load and when the icon is
        // null.
        RequestOptions requestOptions = new RequestOptions()
                .placeholder(R.drawable.banner).error(R.drawable.banner).fallback(R.drawable.banner);

        Glide.with(context).load(liveItem.getIcon()).apply(requestOptions).into(holder.image);
    }
    public void setLiveList(List<BeanLive> list) {
        this.liveList = list;
    }

    public void setItemWidth(int itemWidth) {
        this.itemWidth = itemWidth;
    }


    public void setOnItemClickListener(LiveViewHolder.LiveItemClickListener listener){
        this.listener=listener;
    }
    @Override
    public int getItemCount() {
        return liveList.size();
    }

    public static class LiveViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        LiveItemClickListener listener;

        ImageView image;
        TextView title, reply, time;
        LinearLayout clickArea;


        public LiveViewHolder(View itemView, LiveItemClickListener listener) {
            super(itemView);

            this.listener = listener;
            image = itemView.findViewById(R.id.adapter_live_viewpager_image);
            title = itemView.findViewById(R.id.adapter_live_viewpager_title);
            reply = itemView.findViewById(R.id.adapter_live_viewpager_hf);
            time = itemView.findViewById(R.id.adapter_live_viewpager_time);
            clickArea=itemView.findViewById(R.id.adapter_live_viewpager_onclick);

            clickArea.setOnClickListener(this);

        }
        @Override
        public void onClick(View v) {

            if (listener != null) {
                // Reports the tapped click-area view together with the holder's current position.
                listener.onItemClick(v, getPosition());
            }
        }

        public interface LiveItemClickListener {

            public void onItemClick(View v, int postion);

        }
    }
}
