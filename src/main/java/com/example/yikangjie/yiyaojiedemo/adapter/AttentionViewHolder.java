/*
 * Holds the views of one followed-post row, looked up once by id in the constructor. The adapter
 * writes into the public fields while binding. Clicks on the row body, the avatar and the follow
 * control all go to one listener, together with the holder's position.
 */
package com.example.yikangjie.yiyaojiedemo.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.yikangjie.yiyaojiedemo.R;

/*适配器处理*/
public class AttentionViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

    public ImageView image;
    public ImageView image11;
    public ImageView image12;
    public ImageView image21;
    public ImageView image22;
    public ImageView image23;
    public ImageView headImage;
    /**
     * Captured once in the constructor, so a listener set on the adapter later does not reach
     * holders that already exist.
     */
    private AttentionItemClickListener listener;

    public TextView titleView;
    public TextView nameView;
    public TextView timeView;
    public TextView familyView;
    public TextView praiseView;
    public TextView collectView;
    public TextView followButton;
    public LinearLayout followLayout;

    /**
     * Containers for the two- and three-image layouts. The adapter shows at most one of them or
     * the single image.
     */
    public LinearLayout imageRowTwo;
    public LinearLayout imageRowThree;

    private LinearLayout itemLayout;


    /*初始化控件*/
    public AttentionViewHolder(View itemView, AttentionItemClickListener listener) {
        super(itemView);
        this.listener=listener;
        image = (ImageView) itemView.findViewById(R.id.home_attention_lv_image);
        headImage = (ImageView)itemView.findViewById(R.id.home_attention_lv_head);

        image11 = (ImageView)itemView.findViewById(R.id.home_attention_lv_image11);
        image12 = (ImageView)itemView.findViewById(R.id.home_attention_lv_image12);
        image21 = (ImageView)itemView.findViewById(R.id.home_attention_lv_image21);
        image22 = (ImageView)itemView.findViewById(R.id.home_attention_lv_image22);
        image23 = (ImageView)itemView.findViewById(R.id.home_attention_lv_image23);
        titleView = (TextView)itemView.findViewById(R.id.home_attention_lv_title);
        nameView = (TextView)itemView.findViewById(R.id.home_attention_lv_name);
        timeView = (TextView)itemView.findViewById(R.id.home_attention_lv_time);
        familyView = (TextView)itemView.findViewById(R.id.home_attention_lv_family);
        praiseView = (TextView)itemView.findViewById(R.id.home_attention_tvpraise);
        collectView = (TextView)itemView.findViewById(R.id.home_attention_tvcollect);
        followButton = (TextView)itemView.findViewById(R.id.home_attention_lv_tvbutton);
        followLayout = (LinearLayout)itemView.findViewById(R.id.home_attention_lv_gzbutton);
        imageRowTwo = (LinearLayout)itemView.findViewById(R.id.home_attention_lv_image_ll2);
        imageRowThree = (LinearLayout)itemView.findViewById(R.id.home_attention_lv_image_ll3);
        itemLayout = (LinearLayout)itemView.findViewById(R.id.home_attention_lv_cl);

        // All three click targets share this handler, so the listener must tell them apart by the
        // view it receives.
        itemLayout.setOnClickListener(this);
        headImage.setOnClickListener(this);
        followLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // When no listener was given, taps are ignored.
        if(listener!=null){
            listener.onItemClick(v,getPosition());
        }
    }


    /**
     * Implemented by the owning screen. The view argument tells which of the three targets was
     * tapped, and the int is the row's position.
     */
    public interface AttentionItemClickListener{
        void onItemClick(View view, int postion);
    }
}
