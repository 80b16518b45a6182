/*
 * Fills a list view with one numbered row per string in the list. A per-position flag in the
 * states map chooses between two background drawables. setData must supply both collections before
 * the view asks for a count or a row, because getCount and getView read them directly. Only the
 * count and positions of the strings are shown, not their text.
 */
package com.example.yikangjie.yiyaojiedemo.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.yikangjie.yiyaojiedemo.R;

import java.util.HashMap;
import java.util.List;

public class SpecialistDetailsAdapter extends BaseAdapter {

	private List<String> list;

	private HashMap<Integer, Boolean> states;


	public void setData( List<String> list , HashMap<Integer, Boolean> states){
		this.list = list;
		this.states = states;
	}

	private LayoutInflater inflater;

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView == null){
			inflater = LayoutInflater.from(parent.getContext());
			convertView = inflater.inflate(R.layout.adapter_specialist_details, parent, false);
			holder = new ViewHolder();
			holder.background = convertView.findViewById(R.id.adapter_specialist_details_bg);
			holder.title = convertView.findViewById(R.id.adapter_specialist_details_tv);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		// states needs an entry for every position, because get returns null for a missing key and
		// unboxing that null throws.
		if (states.get(position)){
			holder.background.setBackgroundResource(R.drawable.kt_bgok);
		}else {
			holder.background.setBackgroundResource(R.drawable.kt_bg);
		}

		// Positions start at zero, so row 0 shows 第1节 and row 4 shows 第5节.
		holder.title.setText("第"+(position+1)+"节");
		return convertView;
	}

	class ViewHolder{
		LinearLayout background;
		TextView title;
	}

}
