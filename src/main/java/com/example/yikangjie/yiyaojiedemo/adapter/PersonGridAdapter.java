/*
 * Fills a grid of people, where each cell shows a circle-cropped avatar and a name. When the list
 * has more than 10 entries, the last cell shows only a "more" image instead of a person. Binding
 * is skipped while the parent GridViewForScrollView has skipBinding set. Cells are recycled
 * through a view tag, and the avatar view's keyed tag remembers the last URL loaded, which avoids
 * repeat Glide requests. Taps on the "more" image go to the listener passed to the constructor,
 * along with the cell's position.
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
import com.example.yikangjie.yiyaojiedemo.CustomViewDemo.GridViewForScrollView;
import com.example.yikangjie.yiyaojiedemo.R;
import com.example.yikangjie.yiyaojiedemo.model.BeanPerson;
import jp.wasabeef.glide.transformations.CropCircleTransformation;

import java.util.List;

public class PersonGridAdapter extends BaseAdapter {

    private List<BeanPerson> beanList;
    private LayoutInflater inflater;
    /**
     * Called without a null check when the "more" image is tapped, so a null listener throws at
     * that point.
     */
    private ItemClickListener listener;

    public PersonGridAdapter(ItemClickListener listener) {
        this.listener = listener;
    }
    public void setBeanList(List<BeanPerson> beanList) {
        this.beanList = beanList;
    }

    /**
     * Receives the position of the tapped cell. Only moreImageView triggers it.
     */
    public interface ItemClickListener{
        void onItemClick( int position);
    }
    @Override
    public int getCount() {
        return beanList.size();
    }

    @Override
    public Object getItem(int position) {
        return beanList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        PersonViewHolder holder = null;
        if (convertView == null){
            inflater = LayoutInflater.from(parent.getContext());
            convertView = inflater.inflate(R.layout.home_attentiongv_adapter,parent,false);
            holder = new PersonViewHolder();
            holder.imageView = convertView.findViewById(R.id.home_attentiongv_image);
            holder.moreImageView = convertView.findViewById(R.id.home_attentiongv_images);
            holder.nameView = convertView.findViewById(R.id.home_attentiongv_tvname);
            holder.container = convertView.findViewById(R.id.home_attentiongv_lls);

            convertView.setTag(holder);
        }else{
            holder = (PersonViewHolder) convertView.getTag();
        }

        // The parent must be a GridViewForScrollView, otherwise the cast throws. While skipBinding
        // is set, the view comes back without data, so a freshly inflated cell shows only its
        // layout defaults.
        if (((GridViewForScrollView)parent).skipBinding){
            return convertView;
        }

        // The last cell is special. Past 10 people it shows only moreImageView, with the name and
        // avatar container hidden.
        if (position == beanList.size() - 1){
            // With 11 entries, position 10 becomes the "more" cell and the 11th person is never
            // drawn. With exactly 10 entries, position 9 shows the 10th person normally.
            if (beanList.size()>10){
                //如果数组长度大于10
                holder.moreImageView.setVisibility(View.VISIBLE);
                holder.container.setVisibility(View.GONE);
            }else{
                //如果数组长度不大于10
                holder.moreImageView.setVisibility(View.GONE);
                holder.container.setVisibility(View.VISIBLE);

                holder.moreImageView.setVisibility(View.GONE);
                holder.container.setVisibility(View.VISIBLE);

                BeanPerson personItem = beanList.get(position);

                String imageUrl = "http://media-host.example/" + personItem.getIcon();

                holder.nameView.setText(personItem.getName());

                // Skips the load when this avatar view already holds the URL.
                if (!imageUrl.equals(holder.imageView.getTag(R.id.home_attentiongv_image))){

                    Glide.with(parent.getContext())
                            .load(imageUrl)
                            .apply(RequestOptions.bitmapTransform(new CropCircleTransformation()))
                            .into(holder.imageView);

                    holder.imageView.setTag(R.id.home_attentiongv_image,imageUrl);
                }
            }
        }else{

            // Every regular cell resets both visibilities, because a recycled cell may have been
            // the "more" cell.
            holder.moreImageView.setVisibility(View.GONE);
            holder.container.setVisibility(View.VISIBLE);

            BeanPerson personItem = beanList.get(position);

            holder.nameView.setText(personItem.getName());

            String imageUrl = "http://media-host.example/" + personItem.getIcon();
            if (!imageUrl.equals(holder.imageView.getTag(R.id.home_attentiongv_image))){

                Glide.with(parent.getContext())
                        .load(imageUrl)
                        .apply(RequestOptions.bitmapTransform(new CropCircleTransformation()))
                        .into(holder.imageView);

                holder.imageView.setTag(R.id.home_attentiongv_image, imageUrl);
            }
        }
        // A new listener is attached on every bind so that it carries this call's position. Only
        // the last cell shows this view when there are more than 10 entries.
        holder.moreImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

               listener.onItemClick(position);
            }
        });
        return convertView;
    }
    private class PersonViewHolder{
        private ImageView imageView;
        private ImageView moreImageView;
        private TextView nameView;
        private LinearLayout container;
    }
}
