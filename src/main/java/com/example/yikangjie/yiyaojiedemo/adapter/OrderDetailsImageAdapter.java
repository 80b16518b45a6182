/*
 * Shows order images, one per row, loaded by Glide from image paths joined to a fixed server
 * prefix. setUrls must run before the list is shown, because getItemCount reads the list directly.
 * The click listener must be set before rows are created, because each holder captures it in its
 * constructor.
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

import java.util.List;

/*定义图片adapter适配器*/
public class OrderDetailsImageAdapter extends RecyclerView.Adapter<OrderDetailsImageViewHolder> {

    private Context context;

    private OrderDetailsImageViewHolder.ItemClickListener listener;

    private List<String> urls;

    public OrderDetailsImageAdapter(Context context){
        this.context=context;
    }

    @Override
    public void onBindViewHolder(OrderDetailsImageViewHolder holder, int position) {
        //      绑定数据
        String imageUrl = "http://medical-app.example/"+urls.get(position);
        // The default order image shows while loading and if the load fails. No URL tag is checked
        // here, so every bind starts a Glide request for its row.
        RequestOptions requestOptions = new RequestOptions().placeholder(R.drawable.order_mrimage)
                .error(R.drawable.order_mrimage)
                .fallback(R.drawable.order_mrimage);
        Glide.with(context).load(imageUrl).apply(requestOptions).into(holder.image);
    }

    @Override
    public OrderDetailsImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view =LayoutInflater.from(context).inflate(R.layout.adapter_patient_order_details,parent,false); //引入布局
        return new OrderDetailsImageViewHolder(view,listener);
    }

    public void setUrls(List<String> ur){
        // Keeps the caller's list reference. The caller must notify the adapter after replacing or
        // changing it.
        this.urls = ur;
    }
    /**
     * 点击事件回调
     */
    public void setOnItemClickListener(OrderDetailsImageViewHolder.ItemClickListener itemClickListener) {
        listener=itemClickListener;
    }

    @Override
    public int getItemCount() {
        return urls.size();
    }
}
