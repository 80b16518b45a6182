package com.example.yikangjie.yiyaojiedemo.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.yikangjie.yiyaojiedemo.R;

/*适配器处理*/
public class ReplyOrderViewHolder extends RecyclerView.ViewHolder{
    public ImageView avatar;
    public TextView contentView;
    public TextView nameView;
    public TextView timeView;


    /*初始化控件*/
    public ReplyOrderViewHolder(View itemView) {
        super(itemView);
        avatar = (ImageView)itemView.findViewById(R.id.adapter_reply_order_image);
        // contentView is found by adapter_reply_order_name and nameView by
        // adapter_reply_order_content. The adapter writes to them with this mapping.
        contentView  = (TextView)itemView.findViewById(R.id.adapter_reply_order_name);
        nameView = (TextView)itemView.findViewById(R.id.adapter_reply_order_content);
        timeView = (TextView)itemView.findViewById(R.id.adapter_reply_order_time);
    }

}
