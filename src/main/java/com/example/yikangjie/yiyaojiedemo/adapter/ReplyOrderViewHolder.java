/*
 * Holds the avatar, name, content and time views of one reply row, each found once by id, so the
 * reply adapter can fill them without repeated lookups. It registers no click handling.
 */
package com.example.yikangjie.yiyaojiedemo.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.yikangjie.yiyaojiedemo.R;

/*适配器处理*/
public class ReplyOrderViewHolder extends RecyclerView.ViewHolder{
    public ImageView avatar;
    public TextView nameView;
    public TextView contentView;
    public TextView timeView;


    /*初始化控件*/
    public ReplyOrderViewHolder(View itemView) {
        super(itemView);
        // The avatar's id is also the key the adapter uses to tag this view with its last loaded
        // URL.
        avatar = (ImageView)itemView.findViewById(R.id.adapter_reply_order_image);
        nameView = (TextView)itemView.findViewById(R.id.adapter_reply_order_name);
        contentView = (TextView)itemView.findViewById(R.id.adapter_reply_order_content);
        timeView = (TextView)itemView.findViewById(R.id.adapter_reply_order_time);
    }

}
