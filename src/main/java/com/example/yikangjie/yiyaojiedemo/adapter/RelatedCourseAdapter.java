/*
 * Binds a list of related-course items into ClassroomViewHolder rows. Each row gets a cover image
 * that Glide loads from the item's icon path, plus a title, a play count and a speaker line. The
 * list and the click listener come from outside through setItems and setOnItemClickListener.
 * onCreateViewHolder passes the listener into every holder it builds.
 */
package com.example.yikangjie.yiyaojiedemo.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.example.yikangjie.yiyaojiedemo.R;
import com.example.yikangjie.yiyaojiedemo.model.RelatedListItemResponse;

import java.util.List;

public class RelatedCourseAdapter extends RecyclerView.Adapter<ClassroomViewHolder> {

    private Context context;

    /**
     * Read only when a holder is created. Holders built before setOnItemClickListener is called
     * keep the listener that was set at that time, which may be null.
     */
    private ClassroomViewHolder.ClassroomItemClickListener listener;

    private List<RelatedListItemResponse> items ;

    public RelatedCourseAdapter(Context context){
        this.context=context;
    }

    @Override
    public void onBindViewHolder(ClassroomViewHolder holder, int position) {
        //  绑定数据
        RelatedListItemResponse currentItem =items.get(position);
        // The icon value is appended to the fixed host as it is, so a null icon gives a URL that
        // ends in null.
        String imageUrl = "http://medical-app.example/"+currentItem.getIcon();
        // The tag key is adapter_discussion_images, not coverImage's own id. The check and the
        // setTag below must keep using the same key for the skip to work.
        if(!imageUrl.equals(holder.coverImage.getTag(R.id.adapter_discussion_images))){
            // The banner drawable stands in while the cover loads, when loading fails, and when
            // the model is null.
            RequestOptions requestOptions = new RequestOptions().placeholder(R.drawable.banner)
                    .error(R.drawable.banner).fallback(R.drawable.banner);
            Glide.with(context).load(imageUrl).apply(requestOptions).into(holder.coverImage);
            holder.coverImage.setTag(R.id.adapter_discussion_images,imageUrl);
        }

        holder.titleView.setText(currentItem.getName());
        // For example, getLook() of 12 shows 播放（12）. Concatenation turns a null value into the
        // text null.
        holder.playCountView.setText("播放（"+currentItem.getLook()+"）");
        holder.speakerView.setText("主讲人："+currentItem.getDoctorName());
    }

    @Override
    public ClassroomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the row to the parent itself.
        View view =LayoutInflater.from(context).inflate(R.layout.classroom_lv_adapter,parent,false); //引入布局
        return new ClassroomViewHolder(view,listener);
    }

    /**
     * Stored by reference. It must be set before the adapter is attached, because getItemCount
     * calls size() on it.
     */
    public void setItems(List<RelatedListItemResponse> it){
        this.items =it;
    }
    /**
     * 点击事件回调
     */
    public void setOnItemClickListener(ClassroomViewHolder.ClassroomItemClickListener itemClickListener) {
        listener=itemClickListener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
