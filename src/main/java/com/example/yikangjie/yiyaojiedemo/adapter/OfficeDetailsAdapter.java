/*
 * Renders tabs (BeanTab) in an AdapterView: tabs is the subset shown, and allTabs is the full set.
 * When allTabs has more than eight entries and tabs is shorter, the last cell hides its tab and
 * shows a "more" area that calls OnMoreClickListener. Other cells show the tab name, coloured by
 * the tab's entry in checkedMap. The constructor takes the lists and listener, and setCheckedMap
 * must be called before the first getView.
 */
package com.example.yikangjie.yiyaojiedemo.adapter;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.yikangjie.yiyaojiedemo.R;
import com.example.yikangjie.yiyaojiedemo.model.BeanTab;

import java.util.HashMap;
import java.util.List;

public class OfficeDetailsAdapter extends BaseAdapter {
  private List<BeanTab> tabs;
  private List<BeanTab> allTabs;
  private LayoutInflater inflater;
  /**
   * Needs an entry for every shown tab's id except a last cell replaced by "more", because each
   * named cell unboxes its entry.
   */
  HashMap<String ,Boolean> checkedMap;
  private OnMoreClickListener moreListener;
  public OfficeDetailsAdapter(List<BeanTab> tabs, List<BeanTab> allTabs, OnMoreClickListener moreListener) {
    this.tabs=tabs;
    this.allTabs=allTabs;
    this.moreListener=moreListener;
  }
  public void setCheckedMap(HashMap<String, Boolean> checkedMap) {
    this.checkedMap = checkedMap;
  }
  @Override
  public int getCount() {
    return tabs.size();
  }

  @Override
  public Object getItem(int position) {
    return tabs.get(position);
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  @Override
  public View getView(final int position, View convertView, final ViewGroup parent) {
    final OfficeDetailsViewHolder viewHolder;
    if (convertView == null) {
      inflater = LayoutInflater.from(parent.getContext());
      convertView = inflater.inflate(R.layout.adapter_officedetails,parent,false);
      viewHolder = new OfficeDetailsViewHolder();
      viewHolder.moreLayout=(LinearLayout)convertView.findViewById(R.id.adapter_offll_more);
      viewHolder.name=(TextView) convertView.findViewById(R.id.adapter_offtv_name);
      convertView.setTag(viewHolder);
    } else {
      viewHolder = (OfficeDetailsViewHolder) convertView.getTag();
    }
    BeanTab tab=tabs.get(position);
    // For example, with twelve tabs in allTabs and nine in tabs, position 8 becomes "more" and
    // positions 0 to 7 show names. With all twelve shown, or with eight or fewer in total, every
    // cell shows its name.
    if(allTabs.size()>8){
      if(position==tabs.size()-1){
        if(allTabs.size()>tabs.size()){
          // The hidden name keeps whatever text and colour the recycled cell last had.
          viewHolder.name.setVisibility(View.GONE);
          viewHolder.moreLayout.setVisibility(View.VISIBLE);
        }else{
          viewHolder.name.setText(tab.getNameTab());
          viewHolder.name.setVisibility(View.VISIBLE);
          viewHolder.moreLayout.setVisibility(View.GONE);
          // The first colour marks a checked tab and the second an unchecked one, and the same
          // rule repeats in the two branches below.
          if(checkedMap.get(tab.getIdTab())){
            viewHolder.name.setTextColor(Color.parseColor("#3BBBA4"));
          }else{
            viewHolder.name.setTextColor(Color.parseColor("#666666"));
          }
        }
      }else{
        viewHolder.name.setText(tab.getNameTab());
        viewHolder.name.setVisibility(View.VISIBLE);
        viewHolder.moreLayout.setVisibility(View.GONE);
        if(checkedMap.get(tab.getIdTab())){
          viewHolder.name.setTextColor(Color.parseColor("#3BBBA4"));
        }else{
          viewHolder.name.setTextColor(Color.parseColor("#666666"));
        }
      }
    }else{
      viewHolder.name.setText(tab.getNameTab());
      viewHolder.name.setVisibility(View.VISIBLE);
      viewHolder.moreLayout.setVisibility(View.GONE);
      if(checkedMap.get(tab.getIdTab())){
        viewHolder.name.setTextColor(Color.parseColor("#3BBBA4"));
      }else{
        viewHolder.name.setTextColor(Color.parseColor("#666666"));
      }
    }

    // Set on every cell, but the area is only visible on the "more" cell.
    viewHolder.moreLayout.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        moreListener.onMoreClick();
      }
    });

    return convertView;
  }

  public interface OnMoreClickListener{
    void onMoreClick();
  }

  private class OfficeDetailsViewHolder{
    private TextView name;
    private LinearLayout moreLayout;
  }
}
