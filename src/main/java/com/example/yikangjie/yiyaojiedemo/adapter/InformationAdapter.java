/*
 * Lists messages (BeanAttList) in a ListView, showing title, text, creation time and a read
 * marker. The read state comes from readStatus, keyed by message id: "1" gives the unread
 * background and label, and any other value gives the read ones. A delete button in each row
 * passes its position to the caller's OnDeleteListener. setData supplies all three objects and
 * must run before the list calls getCount.
 */
package com.example.yikangjie.yiyaojiedemo.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.yikangjie.yiyaojiedemo.AppUtils;
import com.example.yikangjie.yiyaojiedemo.R;
import com.example.yikangjie.yiyaojiedemo.model.BeanAttList;

import java.util.HashMap;
import java.util.List;

public class InformationAdapter extends BaseAdapter{
    private List<BeanAttList> items;
    private LayoutInflater inflater;
    /**
     * Must hold a value for every item's id, since getView calls equals on the value it looks up.
     */
    private HashMap<String,String> readStatus;

    /**
     * Receives the position of the row whose delete button was tapped.
     */
    public interface OnDeleteListener{
        void onDelete(int position);

    }

    private OnDeleteListener deleteListener;
    public void setData(List<BeanAttList>items,HashMap<String,String>readStatus,OnDeleteListener deleteListener){
        this.items=items;
        this.readStatus=readStatus;
        this.deleteListener=deleteListener;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        final InformationViewHolder viewHolder;
        // Views are found once per inflated row and stored in the tag, and recycled rows reuse
        // that holder.
        if (convertView == null) {
            inflater = LayoutInflater.from(parent.getContext());
            convertView = inflater.inflate(R.layout.my_information_adapter, parent, false);
            viewHolder = new InformationViewHolder();

            viewHolder.layout=(LinearLayout) convertView.findViewById(R.id.adapter_information_ll);
            viewHolder.deleteButton=(LinearLayout) convertView.findViewById(R.id.adapter_information_delete);
            viewHolder.title = (TextView) convertView.findViewById(R.id.adapter_information_title);
            viewHolder.readStateView = (TextView) convertView.findViewById(R.id.adapter_information_tvlook);
            viewHolder.content=(TextView)convertView.findViewById(R.id.adapter_information_text);
            viewHolder.time = (TextView) convertView.findViewById(R.id.adapter_information_time);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (InformationViewHolder) convertView.getTag();
        }
        BeanAttList message=items.get(position);
        viewHolder.title.setText(message.getTitle());
        String text=message.getText();
        // The message text goes through AppUtils.unescapeUnicode before it is shown.
        String text2= AppUtils.unescapeUnicode(text);
        viewHolder.content.setText(text2);
        viewHolder.time.setText(message.getCreateTime());
        // Both branches set background and label, so a recycled row never keeps the previous
        // message's read state.
        if(readStatus.get(message.getId()).equals("1")){
            viewHolder.layout.setBackgroundResource(R.drawable.msg_wd_bg);
            viewHolder.readStateView.setText("未读");
        }else{
            viewHolder.layout.setBackgroundResource(R.drawable.msg_yd_bg);
            viewHolder.readStateView.setText("已读");
        }


        // A new listener on each bind makes a recycled button report the position it is bound to
        // now.
        viewHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteListener.onDelete(position);
            }
        });

        return convertView;
    }

    class InformationViewHolder {
        LinearLayout layout;
        LinearLayout deleteButton;
        TextView title,readStateView,time,content;

    }
}
