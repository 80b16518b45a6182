/*
 * Renders BeanComment rows with a round avatar, name, time, unescaped text and a praise icon, and
 * forwards taps on three parts of each row to callbacks. setData must run before the list asks for
 * its count, since comments starts as null and both listeners arrive in the same call. Avatar and
 * praise taps go to OnCommentActionListener with the row position and an action string. Taps on
 * the pin area go to OnPinClickListener, so the owner acts on the position it receives.
 */
package com.example.yikangjie.yiyaojiedemo.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.yikangjie.yiyaojiedemo.AppUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.example.yikangjie.yiyaojiedemo.R;
import jp.wasabeef.glide.transformations.CropCircleTransformation;
import com.example.yikangjie.yiyaojiedemo.model.BeanComment;

import java.util.List;

public class CommentAdapter extends BaseAdapter {
    private List<BeanComment> comments;
    private LayoutInflater inflater;
    private OnCommentActionListener actionListener;
    private OnPinClickListener pinClickListener;

    public void setData(List<BeanComment> comments, OnCommentActionListener actionListener, OnPinClickListener pinClickListener) {
        this.comments = comments;
        this.actionListener = actionListener;
        this.pinClickListener = pinClickListener;
    }

    @Override
    public int getCount() {
        return this.comments.size();
    }

    @Override
    public Object getItem(int position) {
        return this.comments.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        CommentViewHolder holder = null;

        // The six child views are inflated and looked up only for a fresh row; recycled rows get
        // them back from the tag.
        if (convertView == null) {
            inflater = LayoutInflater.from(parent.getContext());
            convertView = inflater.inflate(R.layout.adapter_comment_listview, parent, false);
            holder = new CommentViewHolder();
            holder.avatarView = (ImageView) convertView.findViewById(R.id.adapter_comment_image);
            holder.pinLayout = (LinearLayout) convertView.findViewById(R.id.adapter_comment_pinimg);
            holder.praiseView = (ImageView) convertView.findViewById(R.id.adapter_comment_praiseimg);
            holder.nameView = (TextView) convertView.findViewById(R.id.adapter_comment_name);
            holder.timeView = (TextView) convertView.findViewById(R.id.adapter_comment_time);
            holder.contentView = (TextView) convertView.findViewById(R.id.adapter_comment_content);
            convertView.setTag(holder);
        } else {
            holder = (CommentViewHolder) convertView.getTag();
        }

        BeanComment comment = this.comments.get(position);
        holder.nameView.setText(comment.getName());
        holder.timeView.setText(comment.getCreateTime());
        // Comment text is passed through AppUtils.unescapeUnicode before display, while name and
        // time are shown as given.
        holder.contentView.setText(AppUtils.unescapeUnicode(comment.getText()));

        String icon = "http://app-server.example/" + comment.getIcon();
        // The avatar URL tag lets a recycled row that already shows this icon skip reloading; a
        // new URL is loaded and cropped to a circle by CropCircleTransformation.
        if (!icon.equals(holder.avatarView.getTag(R.id.adapter_comment_image))) {
            Glide.with(parent.getContext())
                    .load(icon)
                    .apply(RequestOptions.bitmapTransform(new CropCircleTransformation()))
                    .into(holder.avatarView);
            holder.avatarView.setTag(R.id.adapter_comment_image, icon);
        }

        // An isPraise of "0" shows the praisel background and any other value shows praisecomment.
        // Both branches set the background, so a recycled row never keeps the previous comment's
        // icon.
        if (comments.get(position).getIsPraise().equals("0")) {
            holder.praiseView.setBackgroundResource(R.drawable.praisel);
        } else {
            holder.praiseView.setBackgroundResource(R.drawable.praisecomment);
        }

        // The listeners are replaced on every bind so that each captures the current final
        // position; otherwise a recycled view would report the row it showed earlier.
        holder.avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionListener.onCommentAction(position, "head");
            }
        });

        // Praise taps use the same callback as avatar taps and are told apart by the action
        // string, "dz" here versus "head".
        holder.praiseView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionListener.onCommentAction(position, "dz");
            }
        });

        holder.pinLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pinClickListener.onPinClick(position);
            }
        });

        return convertView;
    }

    private class CommentViewHolder {
        private ImageView avatarView;
        private LinearLayout pinLayout;
        private ImageView praiseView;
        private TextView nameView;
        private TextView timeView;
        private TextView contentView;
    }

    public interface OnCommentActionListener {
        void onCommentAction(int position, String action);
    }

    public interface OnPinClickListener {
        void onPinClick(int position);
    }
}
