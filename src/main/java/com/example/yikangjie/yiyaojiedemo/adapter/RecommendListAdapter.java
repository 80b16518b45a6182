/*
 * Feeds a ListView with recommended articles, each row showing title, content, read and like
 * counts, and an optional image. Rows are recycled through a holder stored in the view's tag. The
 * image view's keyed tag remembers the last URL so that an unchanged image is not requested again.
 * Binding is skipped entirely while the parent ListViewForScrollView has skipBinding set.
 */
package com.example.yikangjie.yiyaojiedemo.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.example.yikangjie.yiyaojiedemo.CustomViewDemo.ListViewForScrollView;
import com.example.yikangjie.yiyaojiedemo.R;
import com.example.yikangjie.yiyaojiedemo.model.BeanRecommend;

import java.util.List;

public class RecommendListAdapter extends BaseAdapter {

    /**
     * Must be set before the ListView asks for the count, because getCount calls size() on it.
     */
    private List<BeanRecommend> recommendList;
    private LayoutInflater inflater;

    public void setRecommendList(List<BeanRecommend> recommendList) {
        this.recommendList = recommendList;
    }

    @Override
    public int getCount() {
        return recommendList.size();
    }

    @Override
    public Object getItem(int position) {
        return recommendList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        RecommendViewHolder holder = null;

        // A fresh row is inflated and its holder stored as the tag, while a recycled row gets its
        // holder back from that tag.
        if (convertView == null){
            inflater = LayoutInflater.from(parent.getContext());
            convertView = inflater.inflate(R.layout.classroom_lv_adapter,parent,false);
            holder = new RecommendViewHolder();
            holder.title = convertView.findViewById(R.id.classroom_listview_tvtitle);
            holder.content = convertView.findViewById(R.id.classroom_listview_content);
            holder.readCount = convertView.findViewById(R.id.classroom_listview_read);
            holder.likeCount = convertView.findViewById(R.id.classroom_listview_like);
            holder.image = convertView.findViewById(R.id.classroom_listview_image);

            convertView.setTag(holder);
        }else{
            holder = (RecommendViewHolder) convertView.getTag();
        }

        // The parent must be a ListViewForScrollView, otherwise the cast throws. While skipBinding
        // is set, the row comes back unbound.
        if (((ListViewForScrollView)parent).skipBinding){
            return convertView;
        }

        BeanRecommend recommend = recommendList.get(position);

        holder.title.setText(recommend.getTitle());
        holder.content.setText(recommend.getContent());
        // The counts sit inside full-width brackets after the read and like labels, for example a
        // read count of 5 gives "阅读（5）".
        holder.readCount.setText("阅读（" + recommend.getReadCount() + "）");
        holder.likeCount.setText("点赞（" + recommend.getLikeCount() + "）");
        // An empty image name hides the image. A null name throws.
        if (recommend.getImage().equals("")){
            holder.image.setVisibility(View.GONE);
        }else{
            holder.image.setVisibility(View.VISIBLE);
            String imageUrl = "http://media-host.example/" + recommend.getImage();
            // Skips the load when this image view already holds the URL, and otherwise loads it
            // with the banner1 drawable as placeholder, error and fallback image.
            if (!imageUrl.equals(holder.image.getTag(R.id.classroom_listview_image))){
                RequestOptions requestOptions = new RequestOptions()
                        .placeholder(R.drawable.banner1).error(R.drawable.banner1).fallback(R.drawable.banner1);
                Glide.with(parent.getContext()).load(imageUrl).apply(requestOptions).into(holder.image);
                holder.image.setTag(R.id.classroom_listview_image,imageUrl);
            }
        }

        return convertView;
    }
    /**
     * Filled once per inflated row and reused through the row's tag.
     */
    private class RecommendViewHolder{

        private TextView title;
        private TextView content;
        private TextView readCount;
        private TextView likeCount;
        private ImageView image;
    }
}
