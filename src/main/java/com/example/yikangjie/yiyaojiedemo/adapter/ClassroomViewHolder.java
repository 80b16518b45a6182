/*
 * Holds the cover image and text views of one classroom list row, found once by id in the
 * constructor for the binding adapter to fill. A tap anywhere on the row is reported to the
 * listener with the holder's position.
 */
package com.example.yikangjie.yiyaojiedemo.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.yikangjie.yiyaojiedemo.R;

/*适配器处理*/
public class ClassroomViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

    public ImageView coverImage;
    private ClassroomItemClickListener listener;
    public TextView titleView;
    public TextView speakerView;
    public TextView playCountView;


    /*初始化控件*/
    public ClassroomViewHolder(View itemView, ClassroomItemClickListener listener) {
        super(itemView);
        this.listener=listener;
        coverImage = (ImageView)itemView.findViewById(R.id.classroom_listview_image);
        titleView = (TextView) itemView.findViewById(R.id.classroom_listview_tvtitle);
        speakerView =(TextView) itemView.findViewById(R.id.classroom_listview_content);
        TextView readView = (TextView) itemView.findViewById(R.id.classroom_listview_read);
        playCountView =(TextView) itemView.findViewById(R.id.classroom_listview_like);

        // The whole row is the click target, not an inner layout.
        itemView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Taps are dropped when the listener passed at construction is null.
        if(listener!=null){
            listener.onItemClick(v,getPosition());
        }
    }


    public interface ClassroomItemClickListener{
        void onItemClick(View view, int postion);
    }
}
