/*
 * Binds patient orders to rows showing a round avatar, name, sex, age, phone, description, service
 * type, fee and order state. Coded fields arrive as strings and are mapped to fixed labels in
 * onBindViewHolder. setOrders must run before the list is shown. The click listener must be set
 * before holders are created, since each holder takes it in its constructor.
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
import com.example.yikangjie.yiyaojiedemo.model.BeanOrder;
import jp.wasabeef.glide.transformations.CropCircleTransformation;

import java.util.List;

public class PatientOrderAdapter extends RecyclerView.Adapter<PatientOrderViewHolder> {

    private Context context;

    private PatientOrderViewHolder.PatientOrderItemClickListener listener;

    private List<BeanOrder> orders;

    public PatientOrderAdapter(Context context){
        this.context=context;
    }

    @Override
    public void onBindViewHolder(PatientOrderViewHolder holder, int position) {
        //  绑定数据
        BeanOrder currentOrder =orders.get(position);
        String imageUrl = "http://medical-app.example/"+currentOrder.getPatientIcon();
        // The avatar view keeps its last URL as a tag, so rebinding a recycled holder to the same
        // patient icon skips a new Glide request.
        if(!imageUrl.equals(holder.headImage.getTag(R.id.adapter_patient_order_headImage))){
            RequestOptions requestOptions = new RequestOptions().placeholder(R.drawable.head)
                    .error(R.drawable.head).fallback(R.drawable.head);
            Glide.with(context)
                    .load(imageUrl)
                    .apply(requestOptions)
                    .apply(RequestOptions.bitmapTransform(new CropCircleTransformation()))
                    .into(holder.headImage);
            holder.headImage.setTag(R.id.adapter_patient_order_headImage,imageUrl);
        }
        holder.patientName.setText(currentOrder.getPatientName());
        // Sex "0" shows male, and any other value shows female.
        if(currentOrder.getSex().equals("0")){
            holder.sexView.setText("男");
        }else{
            holder.sexView.setText("女");
        }
        // The age label is built from getArea() with the years suffix appended.
        holder.ageView.setText(currentOrder.getArea()+"岁");

        holder.phoneView.setText(currentOrder.getPatientPhone());
        holder.contentView.setText(currentOrder.getText());
        // Codes "0" to "3" map to expert appointment, phone consultation, expert film reading and
        // surgery appointment. Any other code sets nothing, so a recycled holder keeps the label
        // of the row it showed before.
        if(currentOrder.getFromType().equals("0")){
            holder.serviceTypeView.setText("预约专家");
        }else if(currentOrder.getFromType().equals("1")){
            holder.serviceTypeView.setText("电话咨询");
        }else if(currentOrder.getFromType().equals("2")){
            holder.serviceTypeView.setText("专家看片");
        }else if (currentOrder.getFromType().equals("3")){
            holder.serviceTypeView.setText("预约手术");
        }
        // The money string is shown as received, with no formatting.
        holder.feeView.setText(currentOrder.getMoney());

//        1 待预约  2 待完成    3  已完成   4-5 已取消
        if(currentOrder.getState().equals("1")){
            holder.statusView.setText("待预约");

        }else if(currentOrder.getState().equals("2")){
            holder.statusView.setText("待完成");
        }else if(currentOrder.getState().equals("3")){
            holder.statusView.setText("已完成");
        }else if(currentOrder.getState().equals("4")||currentOrder.getState().equals("5") ){
            holder.statusView.setText("已取消");
        }

    }

    @Override
    public PatientOrderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view =LayoutInflater.from(context).inflate(R.layout.adapter_patient_order,parent,false); //引入布局
        return new PatientOrderViewHolder(view,listener);
    }


    public void setOrders(List<BeanOrder> orders){
        // Stores the reference only. The caller must notify the adapter after replacing or
        // changing the list.
        this.orders = orders;
    }
    /**
     * 点击事件回调
     */
    public void setOnItemClickListener(PatientOrderViewHolder.PatientOrderItemClickListener itemClickListener) {
        listener=itemClickListener;
    }

    @Override
    public int getItemCount() {
        return orders.size();
    }
}
