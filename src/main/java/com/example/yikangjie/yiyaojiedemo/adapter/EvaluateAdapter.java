/*
 * Fills RecyclerView rows with patient evaluations: a name, an avatar, a star score, a time and
 * text. setContext and setEvaluates must both be called before the RecyclerView asks for items,
 * because onCreateViewHolder inflates with the stored context and getItemCount reads the stored
 * list. Non-anonymous avatars go through Glide with a circular crop, and anonymous rows show the
 * default head drawable instead.
 */
package com.example.yikangjie.yiyaojiedemo.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.example.yikangjie.yiyaojiedemo.CustomViewDemo.RatingBar;
import com.example.yikangjie.yiyaojiedemo.R;
import com.example.yikangjie.yiyaojiedemo.model.BeanEvaluate;
import jp.wasabeef.glide.transformations.CropCircleTransformation;

import java.util.List;

public class EvaluateAdapter  extends RecyclerView.Adapter<EvaluateAdapter.EvaluateViewHolder> {

    private Context context;
    private List<BeanEvaluate> evaluates;

    public void setContext(Context context) {
        this.context = context;
    }

    public void setEvaluates(List<BeanEvaluate> evaluates) {
        this.evaluates = evaluates;
    }

    @Override
    public EvaluateViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.adapter_patient_evaluate, parent, false);
        EvaluateViewHolder holder = new EvaluateViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(EvaluateViewHolder holder, int position) {
        BeanEvaluate bean=evaluates.get(position);
        // Built for every row but used only in the non-anonymous branch.
        String url="http://media.example/"+bean.getPatientIcon();
        // A flag of "0" masks the name, and the avatar is loaded only for entries that are not
        // anonymous.
        // An anonymous entry drops any avatar a recycled row still loads or shows.
        if(bean.getFlag().equals("0")){//匿名
            holder.name.setText("***");
            Glide.with(context).clear(holder.avatar);
            holder.avatar.setImageResource(R.drawable.head);
        }else{  //不是匿名
            holder.name.setText(bean.getPatientName());
            //使用Glide加载图片
            RequestOptions options=new RequestOptions();
            // The head drawable stands in while loading, on failure, and when the URL is null.
            options.placeholder(R.drawable.head).error(R.drawable.head).fallback(R.drawable.head);
            // The second apply merges the circle crop into the same request, on top of the
            // placeholder options.
            Glide.with(context).load(url).apply(options).apply(RequestOptions.bitmapTransform(new CropCircleTransformation())).into(holder.avatar);
        }
        // The rating bar's clickability, star value and step size are set again on every bind, so
        // recycled rows never keep the previous entry's score.
        holder.ratingBar.setClickable(false);
        holder.ratingBar.setStar(bean.getScore());
        holder.ratingBar.setStepSize(RatingBar.RatingStepSize.Full);
        holder.time.setText(bean.getCreateTime());
        holder.content.setText(bean.getText());
    }

    @Override
    public int getItemCount() {
        return evaluates.size();
    }

    /**
     * Holds the row's views, looked up once when the holder is created.
     */
    public class EvaluateViewHolder extends RecyclerView.ViewHolder {
        private ImageView avatar;
        private TextView name, time, content;
        private RatingBar ratingBar;

        public EvaluateViewHolder(View itemView) {
            super(itemView);
            this.avatar = (ImageView) itemView.findViewById(R.id.adapter_patient_evaluate_imageHead);
            this.name = (TextView) itemView.findViewById(R.id.adapter_patient_evaluate_name);
            this.time = (TextView) itemView.findViewById(R.id.adapter_patient_evaluate_time);
            this.content = (TextView) itemView.findViewById(R.id.adapter_patient_evaluate_content);
            this.ratingBar=(RatingBar)itemView.findViewById(R.id.adapter_patient_evaluate_mRatingBar);
        }
    }
}
