/*
 * Binds reply messages, each drawn with an avatar, a name, text and a reply time. The message type
 * decides whether the doctor's or the patient's icon and name are shown. setMessages must run
 * before the list is shown, because getItemCount reads the list directly. Rows have no click
 * handling, and holders are built without a listener.
 */
package com.example.yikangjie.yiyaojiedemo.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.example.yikangjie.yiyaojiedemo.AppUtils;
import com.example.yikangjie.yiyaojiedemo.R;
import com.example.yikangjie.yiyaojiedemo.model.BeanMessage;
import jp.wasabeef.glide.transformations.CropCircleTransformation;

import java.util.List;

public class ReplyOrderAdapter extends RecyclerView.Adapter<ReplyOrderViewHolder> {

    private Context context;

    private List<BeanMessage> messages;

    public ReplyOrderAdapter(Context context){
        this.context=context;
    }

    @Override
    public void onBindViewHolder(ReplyOrderViewHolder holder, int position) {
        //  绑定数据
        BeanMessage currentItem =messages.get(position);
        // Type "1" uses the doctor's icon and name, and "0" the patient's. Any other type leaves
        // the avatar and nameView as they were last bound on this holder.
        if(currentItem.getType().equals("1")){
            String iconUrl = "http://medical-app.example/"+currentItem.getDoctorIcon();
            // The avatar tag holds the last loaded URL, so a recycled holder already showing this
            // icon skips the Glide request. Both branches use the same tag key, so moving from a
            // doctor to a patient with a different icon still reloads.
            if(!iconUrl.equals(holder.avatar.getTag(R.id.adapter_reply_order_image))){
                RequestOptions requestOptions = new RequestOptions().placeholder(R.drawable.head)
                        .error(R.drawable.head).fallback(R.drawable.head);
                Glide.with(context)
                        .load(iconUrl)
                        .apply(requestOptions)
                        .apply(RequestOptions.bitmapTransform(new CropCircleTransformation()))
                        .into(holder.avatar);
                holder.avatar.setTag(R.id.adapter_reply_order_image,iconUrl);
            }
            holder.nameView.setText(currentItem.getDoctorName());
        }else if(currentItem.getType().equals("0")){
            String iconUrl = "http://medical-app.example/"+currentItem.getPatientIcon();
            if(!iconUrl.equals(holder.avatar.getTag(R.id.adapter_reply_order_image))){
                RequestOptions requestOptions = new RequestOptions().placeholder(R.drawable.head)
                        .error(R.drawable.head).fallback(R.drawable.head);
                Glide.with(context)
                        .load(iconUrl)
                        .apply(requestOptions)
                        .apply(RequestOptions.bitmapTransform(new CropCircleTransformation()))
                        .into(holder.avatar);
                holder.avatar.setTag(R.id.adapter_reply_order_image,iconUrl);
            }
            holder.nameView.setText(currentItem.getPatientName());
        }



        // The text passes through AppUtils.unescapeUnicode before it is shown.
        holder.contentView.setText(AppUtils.unescapeUnicode(currentItem.getText()));
        // The raw creation time gets a reply-time label in front and is not reformatted.
        holder.timeView.setText("回复时间："+currentItem.getCreateTime());

    }

    @Override
    public ReplyOrderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view =LayoutInflater.from(context).inflate(R.layout.adapter_reply_order,parent,false); //引入布局
        // No listener is passed because reply rows are not clickable.
        return new ReplyOrderViewHolder(view);
    }

    public void setMessages(List<BeanMessage> mesgs){
        // Keeps the caller's list reference. The caller must notify the adapter after changes.
        this.messages = mesgs;
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }
}
