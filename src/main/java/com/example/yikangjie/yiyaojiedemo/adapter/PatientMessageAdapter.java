/*
 * Binds a list of patient messages to RecyclerView rows, each showing the avatar, patient name,
 * time, message text and an unread-count badge. setMessages supplies the list together with one
 * Badge helper, which every bind re-targets at the current row. setOnItemClickListener supplies
 * the listener that each new holder copies. Taps on a row's container are reported through the
 * holder with the row's position.
 */
package com.example.yikangjie.yiyaojiedemo.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.example.yikangjie.yiyaojiedemo.AppUtils;
import com.example.yikangjie.yiyaojiedemo.R;
import com.example.yikangjie.yiyaojiedemo.model.BeanMessage;

import java.util.List;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

public class PatientMessageAdapter extends RecyclerView.Adapter<PatientMessageAdapter.MessageViewHolder> {

    private Context context;
    /**
     * Held by reference, so the adapter shows later changes to the caller's list only after it is
     * told to refresh.
     */
    private List<BeanMessage> messages;
    private MessageViewHolder.MessageItemClickListener itemClickListener;
    private q.rorbin.badgeview.Badge badgeHelper;

    /**
     * The context is used for both inflation and Glide, so it must outlive the adapter.
     */
    public PatientMessageAdapter(Context context) {
        this.context = context;
    }

    @Override
    public MessageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing the parent with attachToRoot false lets the row take its layout params while
        // RecyclerView itself attaches the view.
        View view = LayoutInflater.from(context).inflate(R.layout.adapter_patient_message, parent, false);
        // The listener is captured at creation. setOnItemClickListener has to run before the first
        // holder is created.
        MessageViewHolder holder = new MessageViewHolder(view, itemClickListener);
        return holder;
    }

    /**
     * One badgeHelper is shared by all rows and kept by reference along with the list.
     */
    public void setMessages(List<BeanMessage> messages, q.rorbin.badgeview.Badge badgeHelper) {
        this.messages = messages;
        this.badgeHelper = badgeHelper;
    }

    public void setOnItemClickListener(MessageViewHolder.MessageItemClickListener listener) {
        this.itemClickListener = listener;
    }

    @Override
    public void onBindViewHolder(MessageViewHolder holder, int position) {
        BeanMessage bean = messages.get(position);
        // Every badgeHelper call runs again on each bind, with this row's numberContainer passed
        // first, so a recycled row does not keep another row's badge settings.
        badgeHelper.bindTarget(holder.numberContainer);
        badgeHelper.setBadgeTextSize(10, true);
        badgeHelper.setBadgeGravity(Gravity.TOP | Gravity.END);
        // Any value other than "0" must parse as a decimal integer, because Integer.valueOf throws
        // on anything else.
        if (!messages.get(position).getNolook().equals("0")) {
            badgeHelper.setShowShadow(true);
            // Example: a nolook value of "3" shows the number 3 with a shadow.
            badgeHelper.setBadgeNumber(Integer.valueOf(bean.getNolook()));
        } else {
            badgeHelper.setShowShadow(false);
        }
        holder.name.setText(bean.getPatientName());
        holder.time.setText(bean.getCreateTime());
        // getText must not be null. Empty text shows "[图片]", and anything else is unescaped before
        // display.
        if (bean.getText().equals("")) {
            holder.content.setText("[图片]");
        } else {
            String str = AppUtils.unescapeUnicode(bean.getText());
            holder.content.setText(str);
        }
        // The avatar URL is a fixed media prefix followed by the patient icon field.
        String url = "http://media.example/" + bean.getPatientIcon();
        // The URL tag avoids reloading an avatar this recycled holder already shows.
        if (!url.equals(holder.avatar.getTag(R.id.adapter_patient_message_image))) {
            //使用Glide加载图片
            RequestOptions options=new RequestOptions();
            // The same default head image covers loading, a failed load and a null model.
            options.placeholder(R.drawable.head_yj).error(R.drawable.head_yj).fallback(R.drawable.head_yj);
            // Corners are rounded with radius 30 and margin 0 on all four corners.
            Glide.with(context).load(url).apply(options).apply(RequestOptions.bitmapTransform(new RoundedCornersTransformation(30, 0, RoundedCornersTransformation.CornerType.ALL))).into(holder.avatar);
            // Recorded when a load starts; a later load into the same view replaces the earlier
            // Glide request for it.
            holder.avatar.setTag(R.id.adapter_patient_message_image, url);
        }
    }

    @Override
    public int getItemCount() {
        // setMessages must run before RecyclerView asks for the count, because size() is read
        // without a null check.
        return messages.size();
    }

    /**
     * Looks up the row's views once at creation and acts as the click listener for the row's
     * container.
     */
    public static class MessageViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView avatar;
        private TextView name, time, content;
        /**
         * May be null, and onClick then does nothing.
         */
        private MessageItemClickListener itemClickListener;
        private RelativeLayout numberContainer;
        private LinearLayout container;

        public MessageViewHolder(View itemView, MessageItemClickListener listener) {
            super(itemView);
            this.itemClickListener = listener;
            this.avatar = (ImageView) itemView.findViewById(R.id.adapter_patient_message_image);
            this.name = (TextView) itemView.findViewById(R.id.adapter_patient_message_name);
            this.time = (TextView) itemView.findViewById(R.id.adapter_patient_message_time);
            this.content = (TextView) itemView.findViewById(R.id.adapter_patient_message_content);
            // Target of the shared badge helper; onBindViewHolder re-binds the helper to it on
            // every bind.
            this.numberContainer = (RelativeLayout) itemView.findViewById(R.id.adapter_patient_message_number);
            this.container = (LinearLayout) itemView.findViewById(R.id.adapter_patient_message_ll);
            // Only the container gets this listener, so taps on views outside it are not reported.
            this.container.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (itemClickListener != null) {
                // The position is read at click time from the holder.
                itemClickListener.onItemClick(v, getPosition());
            }
        }

        public interface MessageItemClickListener {
            void onItemClick(View view, int position);
        }
    }
}
