/*
 * Renders BeanOrganization rows with a round icon, name, optional hospital line, post and fan
 * counts, and a follow button whose label comes from a separate status map. setData supplies both
 * the list and the map, which is keyed by organization id, and must be called before the list
 * reads its count. Taps on the follow area report the row position to the listener given at
 * construction.
 */
package com.example.yikangjie.yiyaojiedemo.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.example.yikangjie.yiyaojiedemo.R;
import com.example.yikangjie.yiyaojiedemo.model.BeanOrganization;
import jp.wasabeef.glide.transformations.CropCircleTransformation;

import java.util.HashMap;
import java.util.List;

public class SpecialistAdapter extends BaseAdapter {
    private List<BeanOrganization> organizations;
    /**
     * Follow state per organization id; a value of "0" is shown as 已关注 and any other value as +关注.
     */
    private HashMap<String, String> followStatus;
    private LayoutInflater inflater;
    private OnFollowClickListener followClickListener;

    public SpecialistAdapter(OnFollowClickListener followClickListener) {
        this.followClickListener = followClickListener;
    }

    public void setData(
            List<BeanOrganization> organizations,
            HashMap<String, String> followStatus
    ) {
        this.organizations = organizations;
        this.followStatus = followStatus;
    }

    @Override
    public int getCount() {
        return organizations.size();
    }

    @Override
    public Object getItem(int position) {
        return organizations.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        SpecialistViewHolder holder = null;

        // Child views are looked up once per inflated row and taken from the tag for recycled
        // rows.
        if (convertView == null) {
            inflater = LayoutInflater.from(parent.getContext());
            convertView = inflater.inflate(R.layout.enter_specialist_lv_adapter, parent, false);
            holder = new SpecialistViewHolder();
            holder.imageView = (ImageView) convertView.findViewById(R.id.enter_specialist_lv_adapter_image);
            holder.nameView = (TextView) convertView.findViewById(R.id.enter_specialist_lv_adapter_name);
            holder.yyNameView = (TextView) convertView.findViewById(R.id.enter_specialist_lv_adapter_yyName);
            holder.tzView = (TextView) convertView.findViewById(R.id.enter_specialist_lv_adapter_tvTz);
            holder.fsView = (TextView) convertView.findViewById(R.id.enter_specialist_lv_adapter_tvFs);
            holder.btView = (TextView) convertView.findViewById(R.id.enter_specialist_lv_adapter_btTv);
            holder.btLayout = (LinearLayout) convertView.findViewById(R.id.enter_specialist_lv_adapter_btll);
            convertView.setTag(holder);
        } else {
            holder = (SpecialistViewHolder) convertView.getTag();
        }

        BeanOrganization organization = organizations.get(position);

        holder.nameView.setText(organization.getName());
        // An empty hospital name hides that line. Both branches set visibility, so a recycled row
        // does not carry over an earlier row's state.
        if (organization.getHospitalName().equals("")) {
            holder.yyNameView.setVisibility(View.GONE);
        } else {
            holder.yyNameView.setVisibility(View.VISIBLE);
            holder.yyNameView.setText(organization.getHospitalName());
        }

        // Counts are prefixed with their labels; for example, a resCount of 8 shows as 帖子：8.
        holder.tzView.setText("帖子：" + organization.getResCount());
        holder.fsView.setText("粉丝：" + organization.getFins());
        // The label comes from the map, not from the organization object, so the map's value for
        // this id decides the button text on each bind.
        if (followStatus.get(organization.getId()).equals("0")) {
            holder.btView.setText("已关注");
        } else {
            holder.btView.setText("+关注");
        }

        String icon = "http://app-server.example/" + organization.getIcon();
        // The icon URL tag lets a recycled row skip reloading an unchanged avatar; new icons are
        // loaded and cropped to a circle.
        if (!icon.equals(holder.imageView.getTag(R.id.enter_specialist_lv_adapter_image))) {
            Glide.with(parent.getContext())
                    .load(icon)
                    .apply(RequestOptions.bitmapTransform(new CropCircleTransformation()))
                    .into(holder.imageView);
            holder.imageView.setTag(R.id.enter_specialist_lv_adapter_image, icon);
        }

        // Replaced on each bind so the captured final position matches the row now shown.
        holder.btLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                followClickListener.onFollowClick(position);
            }
        });

        return convertView;
    }

    /**
     * A plain holder stored as the row's tag; its package-visible fields are filled only in
     * getView.
     */
    class SpecialistViewHolder {
        ImageView imageView;
        TextView nameView;
        TextView yyNameView;
        TextView tzView;
        TextView fsView;
        TextView btView;
        LinearLayout btLayout;
    }

    public interface OnFollowClickListener {
        void onFollowClick(int position);
    }
}
