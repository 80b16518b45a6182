/*
 * Fills a ListView with BeanRecommend rows, each with a title, content, counters and a
 * Glide-loaded image, and reuses row views through a holder stored in the view tag. The type
 * string given at construction picks the row wording: "5" shows a play count and a speaker line,
 * and any other value shows read and like counts. getView casts its parent to
 * ListViewForScrollView, so the adapter can only be attached to that view. It returns an unbound
 * row whenever that view's skipBinding flag is set.
 */
package com.example.yikangjie.yiyaojiedemo.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.example.yikangjie.yiyaojiedemo.CustomViewDemo.ListViewForScrollView;
import com.example.yikangjie.yiyaojiedemo.R;
import com.example.yikangjie.yiyaojiedemo.model.BeanRecommend;

import java.util.List;

public class ClassroomAdapter extends BaseAdapter {
    private List<BeanRecommend> recommendations;
    private LayoutInflater inflater;
    /**
     * Row-format selector compared with "5" in getView; it is never changed after construction.
     */
    private String type;

    public ClassroomAdapter(List<BeanRecommend> recommendations, String type) {
        this.recommendations = recommendations;
        this.type = type;
    }

    @Override
    public int getCount() {
        return recommendations.size();
    }

    @Override
    public Object getItem(int position) {
        return recommendations.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ClassroomViewHolder holder = null;

        // A new row inflates the layout once and caches its child views in a holder set as the
        // view tag; a recycled row reads the holder back instead of calling findViewById again.
        if (convertView == null) {
            inflater = LayoutInflater.from(parent.getContext());
            convertView = inflater.inflate(R.layout.classroom_lv_adapter, parent, false);
            holder = new ClassroomViewHolder();
            holder.titleView = (TextView) convertView.findViewById(R.id.classroom_listview_tvtitle);
            holder.contentView = (TextView) convertView.findViewById(R.id.classroom_listview_content);
            holder.readView = (TextView) convertView.findViewById(R.id.classroom_listview_read);
            holder.likeView = (TextView) convertView.findViewById(R.id.classroom_listview_like);
            holder.imageView = (ImageView) convertView.findViewById(R.id.classroom_listview_image);
            holder.layout = (LinearLayout) convertView.findViewById(R.id.classroom_listview_ll);
            convertView.setTag(holder);
        } else {
            holder = (ClassroomViewHolder) convertView.getTag();
        }

        ListViewForScrollView listViewForScrollView = (ListViewForScrollView)parent;
        // With skipBinding set, the row is returned as inflated or recycled and keeps whatever
        // text and image it showed before.
        if(listViewForScrollView.skipBinding){
            return convertView;
        }

        BeanRecommend recommendation = recommendations.get(position);
        holder.titleView.setText(recommendation.getTitle());
        // For type "5", readView is not written, so it keeps its layout text or a recycled row's
        // old value. A read count of 12 shows as 播放（12） in likeView.
        if (type.equals("5")) {
            holder.likeView.setText("播放（" + recommendation.getReadCount() + "）");
            holder.contentView.setText("主讲人：" + recommendation.getContent());
        } else {
            holder.readView.setText("阅读（" + recommendation.getReadCount() + "）");
            holder.likeView.setText("点赞（" + recommendation.getLikeCount() + "）");
            holder.contentView.setText(recommendation.getContent());
        }

        String icon = "http://app-server.example/" + recommendation.getImage();
        // The URL tag check lets a recycled row showing the same image skip reloading; otherwise
        // Glide loads the image with banner1 as placeholder, error and fallback.
        if (!icon.equals(holder.imageView.getTag(R.id.classroom_listview_image))) {
            RequestOptions options = new RequestOptions()
                    .placeholder(R.drawable.banner1)
                    .error(R.drawable.banner1)
                    .fallback(R.drawable.banner1);
            Glide.with(parent.getContext()).load(icon).apply(options).into(holder.imageView);
            holder.imageView.setTag(R.id.classroom_listview_image, icon);
        }

        return convertView;
    }

    private class ClassroomViewHolder {
        private TextView titleView;
        private TextView contentView;
        private TextView readView;
        private TextView likeView;
        private ImageView imageView;
        private LinearLayout layout;
    }


}
