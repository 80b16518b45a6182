/*
 * Wraps the single image view of an order image row and forwards taps on it, with the row's
 * position, to the listener passed at construction. A null listener makes taps do nothing.
 */
package com.example.yikangjie.yiyaojiedemo.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.example.yikangjie.yiyaojiedemo.R;

/*适配器处理*/
public class OrderDetailsImageViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

    public ImageView image;
    private ItemClickListener listener;


    /*初始化控件*/
    public OrderDetailsImageViewHolder(View itemView, ItemClickListener listener) {
        super(itemView);
        this.listener=listener;
        image = (ImageView)itemView.findViewById(R.id.adapter_my_order_details_image);

        // Only the image listens for taps, not the rest of the row.
        image.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if(listener!=null){
            listener.onItemClick(v,getPosition());
        }
    }


    public interface ItemClickListener{
        void onItemClick(View view, int postion);
    }
}
