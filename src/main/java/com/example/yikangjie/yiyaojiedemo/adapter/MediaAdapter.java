/*
 * Shows picked local media in a RecyclerView grid with a delete button on each item. Outside
 * Register mode it adds an extra add cell after the last item while fewer than maxSelectNum items
 * are held. getItemCount and getItemViewType together decide the add cell: its position equals the
 * list size and it gets view type 1, while every other cell gets type 2. Deleting edits mediaList
 * in place, and since setMediaList stores the caller's list by reference, the caller sees the
 * removal too.
 */
package com.example.yikangjie.yiyaojiedemo.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.example.yikangjie.yiyaojiedemo.R;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.tools.DateUtils;
import com.luck.picture.lib.tools.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MediaAdapter extends RecyclerView.Adapter<MediaAdapter.MediaViewHolder> {
    private List<LocalMedia> mediaList = new ArrayList<>();
    private LayoutInflater inflater;
    private Context context;
    private OnAddClickListener addClickListener;
    protected OnMediaClickListener onMediaClickListener;
    /**
     * Upper bound on media cells before the add cell disappears; it defaults to 9 and can be
     * changed with setMaxSelectNum.
     */
    private int maxSelectNum = 9;
    /**
     * Compared with "Register"; in that mode no add cell is counted or drawn.
     */
    private String mode;

    public MediaAdapter(Context context, OnAddClickListener addClickListener, String mode) {
        super();
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.addClickListener = addClickListener;
        this.mode = mode;
    }

    /**
     * True when the position equals the media count, which is where the add cell sits: position 3
     * with three items, or position 0 with none.
     */
    private boolean isAddPosition(int position) {
        int index = mediaList.size() == 0 ? 0 : mediaList.size();
        return position == index;
    }

    @Override
    public MediaAdapter.MediaViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_filter_image, parent, false);
        return new MediaViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final MediaAdapter.MediaViewHolder holder, int position) {
        int viewType = getItemViewType(position);
        if (viewType == 1) {
            if (!mode.equals("Register")) {
                holder.imageView.setImageResource(R.drawable.add_img);
                holder.imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        addClickListener.onAddClick();
                    }
                });
            }
            holder.deleteLayout.setVisibility(View.INVISIBLE);
        } else {
            holder.deleteLayout.setVisibility(View.VISIBLE);
            holder.deleteLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at tap time, not captured at bind, because earlier
                    // deletions can move this holder to a smaller index.
                    int index = holder.getAdapterPosition();
                    // the holder may have no adapter position while a layout is pending
                    if (index != RecyclerView.NO_POSITION) {
                        mediaList.remove(index);
                        MediaAdapter.this.notifyItemRemoved(index);
                        // Rebinds the cells from the removed index onward so they show the shifted
                        // items. For example, removing index 1 of four items notifies a range
                        // starting at 1 with count 3.
                        MediaAdapter.this.notifyItemRangeChanged(index, MediaAdapter.this.mediaList.size());
                    }
                }
            });
            LocalMedia media = mediaList.get(position);
            int mimeType = media.getMimeType();
            String path = "";
            // Path priority: a compressed file wins whenever compression happened, a cut file is
            // used when the item was cut without compression, and otherwise the original path is
            // used.
            if (media.isCut() && !media.isCompressed()) {
                // 裁剪过
                path = media.getCutPath();
            } else if (media.isCompressed() || (media.isCut() && media.isCompressed())) {
                // 压缩过,或者裁剪同时压缩过,以最终压缩过图片为准
                path = media.getCompressPath();
            } else {
                // 原图
                path = media.getPath();
            }
            // These log lines only report the paths and the compressed size in kilobytes (file
            // length divided by 1024); they do not affect binding.
            if (media.isCompressed()) {
                Log.i("compress image result:", new File(media.getCompressPath()).length() / 1024 + "k");
                Log.i("压缩地址::", media.getCompressPath());
            }
            Log.i("原图地址::", media.getPath());

            int pictureType = PictureMimeType.isPictureType(media.getPictureType());
            if (media.isCut()) {
                Log.i("裁剪地址::", media.getCutPath());
            }
            long duration = media.getDuration();
            // The duration label is shown for videos and audio and hidden for other types. Audio
            // gets the picture_audio icon and every non-audio type the video icon, and the text
            // comes from DateUtils.timeParse of the duration.
            holder.durationView.setVisibility(pictureType == PictureConfig.TYPE_VIDEO ? View.VISIBLE : View.GONE);
            if (mimeType == PictureMimeType.ofAudio()) {
                holder.durationView.setVisibility(View.VISIBLE);
                Drawable drawable = ContextCompat.getDrawable(context, R.drawable.picture_audio);
                StringUtils.modifyTextViewDrawable(holder.durationView, drawable, 0);
            } else {
                Drawable drawable = ContextCompat.getDrawable(context, R.drawable.video_icon);
                StringUtils.modifyTextViewDrawable(holder.durationView, drawable, 0);
            }
            holder.durationView.setText(DateUtils.timeParse(duration));
            // Audio has no frame to load, so a fixed placeholder is set. Other media load from the
            // chosen local path with centerCrop and full disk caching.
            if (mimeType == PictureMimeType.ofAudio()) {
                holder.imageView.setImageResource(R.drawable.audio_placeholder);
            } else {
                RequestOptions options = new RequestOptions().centerCrop().placeholder(R.color.color_f6).diskCacheStrategy(DiskCacheStrategy.ALL);
                Glide.with(holder.itemView.getContext()).load(path).apply(options).into(holder.imageView);
            }
            // The item click is attached only if a listener exists at bind time, so
            // setOnMediaClickListener must be called before items are bound.
            if (onMediaClickListener != null) {
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        int index = holder.getAdapterPosition();
                        onMediaClickListener.onMediaClick(index, view);
                    }
                });
            }
        }
    }

    public class MediaViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        LinearLayout deleteLayout;
        TextView durationView;

        public MediaViewHolder(View view) {
            super(view);
            imageView = (ImageView) view.findViewById(R.id.fiv);
            deleteLayout = (LinearLayout) view.findViewById(R.id.ll_del);
            durationView = (TextView) view.findViewById(R.id.tv_duration);
        }
    }

    @Override
    public int getItemCount() {
        // Example: with maxSelectNum 9 and three items, normal mode returns 4 (the fourth is the
        // add cell) and Register mode returns 3; with nine items both modes return 9.
        if (mediaList.size() < maxSelectNum) {
            if (mode.equals("Register")) {
                return mediaList.size();
            } else {
                return mediaList.size() + 1;
            }
        } else {
            return mediaList.size();
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Register mode reports type 2 even at the add position, so only other modes produce the
        // type-1 add cell.
        if (isAddPosition(position)) {
            if (mode.equals("Register")) {
                return 2;
            } else {
                return 1;
            }
        } else {
            return 2;
        }
    }

    public void setMediaList(List<LocalMedia> mediaList) {
        this.mediaList = mediaList;
    }

    public void setMaxSelectNum(int maxSelectNum) {
        this.maxSelectNum = maxSelectNum;
    }

    public void setOnMediaClickListener(OnMediaClickListener onMediaClickListener) {
        this.onMediaClickListener = onMediaClickListener;
    }

    public interface OnAddClickListener {
        void onAddClick();
    }

    public interface OnMediaClickListener {
        void onMediaClick(int position, View v);
    }
}
