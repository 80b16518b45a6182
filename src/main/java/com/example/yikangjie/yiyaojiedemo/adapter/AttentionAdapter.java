/*
 * Feeds a RecyclerView with posts from followed doctors. Each row shows the doctor's name, time,
 * office, title, collect, praise and follow state, a round avatar and up to three post images.
 * setData passes in five things: the post list, image paths keyed by row position, a mode string,
 * the current user's id and follow states keyed by doctor id. setData must run before the list is
 * shown, because getItemCount and onBindViewHolder read these fields directly. The click listener
 * must be set before holders are created, because onCreateViewHolder passes it into each new
 * holder.
 */
package com.example.yikangjie.yiyaojiedemo.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.example.yikangjie.yiyaojiedemo.R;
import jp.wasabeef.glide.transformations.CropCircleTransformation;
import com.example.yikangjie.yiyaojiedemo.model.BeanAttList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AttentionAdapter extends RecyclerView.Adapter<AttentionViewHolder> {

    private Context context;

    private AttentionViewHolder.AttentionItemClickListener listener;

    /**
     * Posts in display order. A post's index here must match its key in imagesByPosition.
     */
    private List<BeanAttList> attentions ;

    /**
     * Image path lists keyed by adapter position, not by post, so this map must be rebuilt
     * whenever the post list is reordered or replaced. A missing key means the row shows no
     * images.
     */
    private HashMap<Integer, List<String>> imagesByPosition ;

    /**
     * Follow state per doctor id, where "0" means followed. Every doctor id in attentions needs an
     * entry, because the looked-up value is compared without a null check.
     */
    private HashMap<String,String> followStates;
    private String  currentUserId ;

    /**
     * Scratch list rebuilt on every bind to hold at most three image paths for the row being
     * bound. It carries nothing from one row to the next.
     */
    private List<String> images;

    /**
     * Only the value "My" is checked, and it hides the follow control on every row.
     */
    private String mode;


    public AttentionAdapter(Context context){
        this.context=context;
    }

    @Override
    public void onBindViewHolder(AttentionViewHolder holder, int position) {
        //  绑定数据
        BeanAttList currentAttention =attentions.get(position);
        // Every text field is set on every bind, so a recycled holder never keeps another post's
        // values.
        holder.nameView.setText(currentAttention.getDoctorName());
        holder.timeView.setText(currentAttention.getCreateTime());
        holder.familyView.setText(currentAttention.getOfficeDetailName());
        holder.titleView.setText(currentAttention.getTitle());
        //  点赞收藏
        if(currentAttention.getIsCollect().equals("0")){
            holder.collectView.setText("已收藏");
        }else{
            holder.collectView.setText("未收藏");
        }
        if(followStates.get(currentAttention.getDoctorId()).equals("0")){
            holder.followButton.setText("已关注");
        }else{
            holder.followButton.setText("未关注");
        }

        if(currentAttention.getIsPraise().equals("0")){
            holder.praiseView.setText("已点赞");
        }else{
            holder.praiseView.setText("未点赞");
        }

        // The follow control is hidden in "My" mode and on posts whose doctorId equals
        // currentUserId. Both branches set visibility so a recycled holder does not keep the
        // previous row's state.
        if(mode.equals("My")||currentAttention.getDoctorId().equals(currentUserId)){
            holder.followLayout.setVisibility(View.GONE);
        }else{
            holder.followLayout.setVisibility(View.VISIBLE);
        }


        // The avatar path is joined to the fixed server prefix. The view tag holds the last URL
        // loaded into this view, so rebinding a recycled holder to the same icon skips a new Glide
        // request.
        String iconUrl = "http://medical-app.example/"+currentAttention.getIcon();
        if(!iconUrl.equals(holder.headImage.getTag(R.id.home_attention_lv_head))){
            // The head drawable shows while loading and if the load fails. The circle crop is
            // applied as a second set of options.
            RequestOptions requestOptions = new RequestOptions().placeholder(R.drawable.head)
                    .error(R.drawable.head).fallback(R.drawable.head);
            Glide.with(context)
                    .load(iconUrl)
                    .apply(requestOptions)
                    .apply(RequestOptions.bitmapTransform(new CropCircleTransformation()))
                    .into(holder.headImage);
            // The tag is written right after the load starts, so the next bind of this holder
            // compares against this URL.
            holder.headImage.setTag(R.id.home_attention_lv_head,iconUrl);
        }

        // 根据图列表加载图片（最多三张）
        List<String> tempImageUrls = imagesByPosition.get(position);
        // A null entry ends with all three image areas hidden. An empty list ends the same way
        // through the last size branch.
        if(tempImageUrls!=null){
            images=new ArrayList<>();
            // Only the first three paths are kept. For example, 5 paths keep indexes 0, 1 and 2
            // and select the three-image row.
            if(tempImageUrls.size()>3){
                for(int i = 0;i<3;i++){
                    images.add(tempImageUrls.get(i));
                }
            }else{
                images.addAll(tempImageUrls);
            }

            // Each size shows exactly one image area and hides the other two, because a recycled
            // holder may still show the layout of a previous row.
            if(images.size()==1){
                holder.image.setVisibility(View.VISIBLE);
                holder.imageRowTwo.setVisibility(View.GONE);
                holder.imageRowThree.setVisibility(View.GONE);
                String imageUrl = "http://medical-app.example/"+images.get(0);
                if(!imageUrl.equals(holder.image.getTag(R.id.home_attention_lv_image))){
                    RequestOptions requestOptions = new RequestOptions().placeholder(R.drawable.banner)
                            .error(R.drawable.banner).fallback(R.drawable.banner);
                    Glide.with(context).load(imageUrl).apply(requestOptions).into(holder.image);
                    holder.image.setTag(R.id.home_attention_lv_image,imageUrl);
                }
            }else if(images.size()==2){
                holder.image.setVisibility(View.GONE);
                holder.imageRowTwo.setVisibility(View.VISIBLE);
                holder.imageRowThree.setVisibility(View.GONE);

                String imageUrl0 = "http://medical-app.example/"+images.get(0);
                String imageUrl1 = "http://medical-app.example/"+images.get(1);

                // 第二张图放在image12上，第一张图放在image11上，标签键与控件ID交叉使用
                if(!imageUrl1.equals(holder.image12.getTag(R.id.home_attention_lv_image11))){
                    RequestOptions requestOptions = new RequestOptions().placeholder(R.drawable.banner2)
                            .error(R.drawable.banner2).fallback(R.drawable.banner2);
                    Glide.with(context).load(imageUrl1).apply(requestOptions).into(holder.image12);
                    holder.image12.setTag(R.id.home_attention_lv_image11,imageUrl1);
                }
                if(!imageUrl0.equals(holder.image11.getTag(R.id.home_attention_lv_image12))){
                    RequestOptions requestOptions = new RequestOptions().placeholder(R.drawable.banner2)
                            .error(R.drawable.banner2).fallback(R.drawable.banner2);
                    Glide.with(context).load(imageUrl0).apply(requestOptions).into(holder.image11);
                    holder.image11.setTag(R.id.home_attention_lv_image12,imageUrl0);
                }
            }else if (images.size()==3){
                holder.image.setVisibility(View.GONE);
                holder.imageRowTwo.setVisibility(View.GONE);
                holder.imageRowThree.setVisibility(View.VISIBLE);

                String imageUrl0 = "http://medical-app.example/"+images.get(0);
                String imageUrl1 = "http://medical-app.example/"+images.get(1);
                String imageUrl2 = "http://medical-app.example/"+images.get(2);
                // Each of the three cells uses its own id as its tag key, so the three cached URLs
                // stay separate.
                if(!imageUrl0.equals(holder.image21.getTag(R.id.home_attention_lv_image21))){
                    RequestOptions requestOptions = new RequestOptions().placeholder(R.drawable.banner1)
                            .error(R.drawable.banner1).fallback(R.drawable.banner1);
                    Glide.with(context).load(imageUrl0).apply(requestOptions).into(holder.image21);
                    holder.image21.setTag(R.id.home_attention_lv_image21,imageUrl0);
                }
                if(!imageUrl1.equals(holder.image22.getTag(R.id.home_attention_lv_image22))){
                    RequestOptions requestOptions = new RequestOptions().placeholder(R.drawable.banner1)
                            .error(R.drawable.banner1).fallback(R.drawable.banner1);
                    Glide.with(context).load(imageUrl1).apply(requestOptions).into(holder.image22);
                    holder.image22.setTag(R.id.home_attention_lv_image22,imageUrl1);
                }
                if(!imageUrl2.equals(holder.image23.getTag(R.id.home_attention_lv_image23))){
                    RequestOptions requestOptions = new RequestOptions().placeholder(R.drawable.banner1)
                            .error(R.drawable.banner1).fallback(R.drawable.banner1);
                    Glide.with(context).load(imageUrl2).apply(requestOptions).into(holder.image23);
                    holder.image23.setTag(R.id.home_attention_lv_image23,imageUrl2);
                }
            }else{
                // Reached only for an empty list, since longer lists were cut to three paths
                // above.
                holder.image.setVisibility(View.GONE);
                holder.imageRowTwo.setVisibility(View.GONE);
                holder.imageRowThree.setVisibility(View.GONE);
            }
        }else{
            holder.image.setVisibility(View.GONE);
            holder.imageRowTwo.setVisibility(View.GONE);
            holder.imageRowThree.setVisibility(View.GONE);
        }

    }

    @Override
    public AttentionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself. The parent only supplies
        // layout params.
        View view =LayoutInflater.from(context).inflate(R.layout.home_attentionlv_adapter,parent,false); //引入布局
        return new AttentionViewHolder(view,listener);
    }

    /**
     * Stores the caller's references as given, without copying. The adapter is not notified here,
     * so the caller must call a RecyclerView notify method after setting or changing data.
     */
    public void setData(List<BeanAttList> att,HashMap<Integer, List<String>> ims, String mode,String currentUserId,HashMap<String,String> follows){
        this.attentions=att;
        this.imagesByPosition=ims;
        this.mode=mode;
        this.currentUserId =currentUserId;
        this.followStates = follows;
    }

    /**
     * 点击事件回调
     */
    public void setOnItemClickListener(AttentionViewHolder.AttentionItemClickListener itemClickListener) {
        listener = itemClickListener;
    }

    @Override
    public int getItemCount() {
        // Requires setData to have run first, since attentions starts as null.
        return attentions.size();
    }
}
