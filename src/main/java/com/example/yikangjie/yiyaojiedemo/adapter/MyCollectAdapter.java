/*
 * Feeds a ListView with the user's collected entries. Each row shows title, content, time, a
 * colored review-state label and an optional image. Rows are recycled by storing a holder in the
 * view's tag. The image view's keyed tag holds the last URL loaded into it, so a reused row that
 * shows the same image does not start a new Glide request.
 */
package com.example.yikangjie.yiyaojiedemo.adapter;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.example.yikangjie.yiyaojiedemo.R;
import com.example.yikangjie.yiyaojiedemo.model.BeanRecommend;

import java.util.List;

public class MyCollectAdapter extends BaseAdapter {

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

        MyCollectViewHolder holder = null;

        // A fresh row is inflated and its holder stored as the tag, while a recycled row gets its
        // holder back from that tag.
        if (convertView == null) {

            inflater = LayoutInflater.from(parent.getContext());
            convertView = inflater.inflate(R.layout.adapter_my_collect, parent, false);

            holder = new MyCollectViewHolder();
            holder.image = convertView.findViewById(R.id.adapter_my_collect_image);
            holder.title = convertView.findViewById(R.id.adapter_my_collect_title);
            holder.time = convertView.findViewById(R.id.adapter_my_collect_time);
            holder.content = convertView.findViewById(R.id.adapter_my_collect_content);
            holder.state = convertView.findViewById(R.id.adapter_my_collect_state);

            convertView.setTag(holder);
        }else {
            holder = (MyCollectViewHolder)convertView.getTag();
        }

        BeanRecommend recommend = recommendList.get(position);

        holder.title.setText(recommend.getTitle());
        holder.content.setText(recommend.getContent());
        holder.time.setText(recommend.getTime());

        String state = recommend.getState();
        // "0" gives the under-review label in orange, "1" gives the approved label in green and
        // "2" gives the rejected label in red. An empty state or any other value leaves whatever
        // label and color the recycled row already had.
        if (!TextUtils.isEmpty(state)) {
            if (state.equals("0")) {
                holder.state.setText("正在审核中");
                holder.state.setTextColor(Color.parseColor("#f6a802"));
            } else if (state.equals("1")) {
                holder.state.setText("审核已通过");
                holder.state.setTextColor(Color.parseColor("#22ac38"));
            } else if (state.equals("2")) {
                holder.state.setText("审核未通过");
                holder.state.setTextColor(Color.parseColor("#e60012"));
            }
        }

        // An empty image name hides the image. A null name throws.
        if (recommend.getImage().equals("")){
            holder.image.setVisibility(View.GONE);
        }else{
            holder.image.setVisibility(View.VISIBLE);
            String imageUrl = "http://media-host.example/" + recommend.getImage();
            // If the tag already holds this URL, the image is already showing it. For example, a
            // row rebound to the same entry skips the load.
            if (!imageUrl.equals(holder.image.getTag(R.id.adapter_my_collect_image))){
                RequestOptions requestOptions = new RequestOptions()
                        .placeholder(R.drawable.banner1).error(R.drawable.banner1).fallback(R.drawable.banner1);
                Glide.with(parent.getContext()).load(imageUrl).apply(requestOptions).into(holder.image);

                // Stores the URL under the image view's own id so that the next bind can compare
                // against it.
                holder.image.setTag(R.id.adapter_my_collect_image, imageUrl);
            }
        }

        return convertView;
    }

    class MyCollectViewHolder {

        ImageView image;
        TextView title;
        TextView time;
        TextView content;
        TextView state;
    }

}
