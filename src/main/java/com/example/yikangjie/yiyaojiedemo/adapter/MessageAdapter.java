/*
 * Displays a conversation. Messages of type "0" use the patient layout (view type 0) and every
 * other type uses the doctor layout (view type 1). A message with non-empty text shows that text
 * after unescapeUnicode, and one with empty text shows its image with rounded corners; either way
 * the sender's avatar and the creation time are shown. Each holder keeps the list it was given at
 * creation, and tapping a message image opens ImagesStartsActivity with that message's full image
 * URL under the key "url".
 */
package com.example.yikangjie.yiyaojiedemo.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.example.yikangjie.yiyaojiedemo.ActivityDemo.ImagesStartsActivity;
import com.example.yikangjie.yiyaojiedemo.AppUtils;
import com.example.yikangjie.yiyaojiedemo.R;
import com.example.yikangjie.yiyaojiedemo.model.BeanMessage;
import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

import java.util.List;

public class MessageAdapter extends RecyclerView.Adapter {

    /**
     * Holders capture this list reference when they are created, so after setMessages swaps in a
     * new list, existing holders still read the old one when tapped.
     */
    private List<BeanMessage> messages;
    private Context context;


    public MessageAdapter(Context context) {
        this.context = context;
    }

    public void setMessages(List<BeanMessage> messages) {
        this.messages = messages;
    }

    /**
     * 默认返回list集合数
     */
    @Override
    public int getItemCount() {
        return messages.size();
    }

    /**
     * 根据位置返回类型
     */
    @Override
    public int getItemViewType(int position) {

        // Returns 0 for an empty list instead of indexing into it.
        if (messages.size() != 0) {
            // Compares the whole string: "0" gives 0, and any other value such as "1" gives 1. A
            // null type throws.
            if (messages.get(position).getType().equals("0")) {
                //患者
                return 0;
            } else {
                return 1;
            }
        } else {
            return 0;
        }

    }
    /**
     * 绑定数据
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The view type is recomputed so that the cast below matches the holder class that
        // onCreateViewHolder built for this position.
        int i = getItemViewType(position);
        switch (i) {
            case 0:
                // Empty text marks an image message. A null text throws here.
                if (!messages.get(position).getText().equals("")) {
                    MessageOneViewHolder myViewHolder = (MessageOneViewHolder) holder;
                    myViewHolder.textImage.setVisibility(View.GONE);
                    myViewHolder.text.setVisibility(View.VISIBLE);
                    myViewHolder.text.setText(AppUtils.unescapeUnicode(messages.get(position).getText()));

                } else {
                    MessageOneViewHolder myViewHolder = (MessageOneViewHolder) holder;
                    myViewHolder.textImage.setVisibility(View.VISIBLE);
                    myViewHolder.text.setVisibility(View.GONE);
                    // Shows the getTextImageYS variant with 20px rounded corners on all sides and
                    // no margin. The tap handler opens getTextImage instead.
                    Glide.with(context)
                            .load(messages.get(position).getTextImageYS())
                            .apply(RequestOptions.bitmapTransform(new RoundedCornersTransformation(20, 0, RoundedCornersTransformation.CornerType.ALL)))
                            .into(myViewHolder.textImage);
                }

                ((MessageOneViewHolder) holder).time.setText(messages.get(position).getCreateTime());

                // The patient layout shows the patient's avatar.
                Glide.with(context)
                        .load(messages.get(position).getPatientIcon())
                        .apply(RequestOptions.bitmapTransform(new RoundedCornersTransformation(20, 0, RoundedCornersTransformation.CornerType.ALL)))
                        .into(((MessageOneViewHolder) holder).image);

                break;
            case 1:
                if (!messages.get(position).getText().equals("")) {
                    MessageTwoViewHolder myViewHolder = (MessageTwoViewHolder) holder;

                    myViewHolder.textImage.setVisibility(View.GONE);
                    myViewHolder.text.setVisibility(View.VISIBLE);
                    myViewHolder.text.setText(AppUtils.unescapeUnicode(messages.get(position).getText()));
                    // The top image container is hidden only for doctor text messages. The image
                    // branch below leaves its visibility as it is.
                    myViewHolder.textImageTop.setVisibility(View.GONE);

                } else {
                    MessageTwoViewHolder myViewHolder = (MessageTwoViewHolder) holder;
                    myViewHolder.textImage.setVisibility(View.VISIBLE);
                    myViewHolder.text.setVisibility(View.GONE);

                    Glide.with(context)
                            .load(messages.get(position).getTextImageYS())
                            .apply(RequestOptions.bitmapTransform(new RoundedCornersTransformation(20, 0, RoundedCornersTransformation.CornerType.ALL)))
                            .into(myViewHolder.textImage);

                }

                ((MessageTwoViewHolder) holder).time.setText(messages.get(position).getCreateTime());

                // The doctor layout shows the doctor's avatar.
                Glide.with(context)
                        .load(messages.get(position).getDoctorIcon())
                        .apply(RequestOptions.bitmapTransform(new RoundedCornersTransformation(20, 0, RoundedCornersTransformation.CornerType.ALL)))
                        .into(((MessageTwoViewHolder) holder).image);

                break;
        }
    }

    /**
     * 创建viewholder
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // This stays null only for a view type other than 0 or 1, and getItemViewType never
        // returns one.
        RecyclerView.ViewHolder holder = null;
        View view;

        switch (viewType) {
            case 0:
                view = LayoutInflater.from(context).inflate(R.layout.adapter_leave_a_message_one, parent, false);
                holder = new MessageOneViewHolder(view, context, messages);
                break;
            case 1:
                view = LayoutInflater.from(context).inflate(R.layout.adapter_leave_a_message_two, parent, false);
                holder = new MessageTwoViewHolder(view, context, messages);
                break;
        }

        return holder;
    }

    /**
     * 患者的viewholder
     */

    public static class MessageOneViewHolder extends RecyclerView.ViewHolder {

        private TextView time;
        private ImageView image;
        private TextView text;
        private ImageView textImage;

        public MessageOneViewHolder(View itemView, Context context, List<BeanMessage> messageItems) {
            super(itemView);

            time = itemView.findViewById(R.id.adapter_leave_a_message_one_time);
            image = itemView.findViewById(R.id.adapter_leave_a_message_one_image);
            text = itemView.findViewById(R.id.adapter_leave_a_message_one_text);
            textImage = itemView.findViewById(R.id.adapter_leave_a_message_one_textImage);
            textImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent intent = new Intent(context, ImagesStartsActivity.class);
                    // Reads the message one index before the layout position, for example layout
                    // position 3 reads index 2. This lines up only when exactly one row is shown
                    // ahead of the messages.
                    intent.putExtra("url", messageItems.get(getLayoutPosition() - 1).getTextImage());
                    context.startActivity(intent);
                }
            });
        }
    }

    /**
     * 医生的viewholder
     */


    public static class MessageTwoViewHolder extends RecyclerView.ViewHolder {

        private TextView time;
        private ImageView image;
        private TextView text;
        private ImageView textImage;
        /**
         * Hidden when a doctor text message is bound.
         */
        private LinearLayout textImageTop;

        public MessageTwoViewHolder(View itemView, Context context, List<BeanMessage> messageItems) {
            super(itemView);

            time = itemView.findViewById(R.id.adapter_leave_a_message_two_time);
            image = itemView.findViewById(R.id.adapter_leave_a_message_two_image);
            text = itemView.findViewById(R.id.adapter_leave_a_message_two_text);
            textImage = itemView.findViewById(R.id.adapter_leave_a_message_two_textImage);
            textImageTop = itemView.findViewById(R.id.adapter_leave_a_message_two_textImagetop);

            textImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, ImagesStartsActivity.class);
                    // Uses the same offset of one as the patient holder, so layout position 1
                    // reads index 0.
                    intent.putExtra("url", messageItems.get(getLayoutPosition() - 1).getTextImage());
                    context.startActivity(intent);
                }
            });


        }
    }


}
