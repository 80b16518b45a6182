/*
 * Holds the views of one patient order row, found once by id in the constructor for the adapter to
 * fill. Taps on the row's click layout go, with the holder's position, to the listener given at
 * construction.
 */
package com.example.yikangjie.yiyaojiedemo.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.yikangjie.yiyaojiedemo.R;

/*适配器处理*/
public class PatientOrderViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

    public TextView patientName;
    public TextView sexView;
    public TextView ageView;

    public TextView serviceTypeView;
    public TextView feeView;
    public TextView statusView;
    public ImageView headImage;
    public TextView phoneView;
    public TextView contentView;
    private PatientOrderItemClickListener listener;
    private LinearLayout clickLayout;

    /*初始化控件*/
    public PatientOrderViewHolder(View itemView, PatientOrderItemClickListener listener) {
        super(itemView);
        this.listener=listener;
        headImage = (ImageView) itemView.findViewById(R.id.adapter_patient_order_headImage);
        patientName = (TextView)itemView.findViewById(R.id.adapter_patient_order_hzname);
        sexView = (TextView)itemView.findViewById(R.id.adapter_patient_order_sex);
        contentView = (TextView)itemView.findViewById(R.id.adapter_patient_order_content);
        ageView = (TextView)itemView.findViewById(R.id.adapter_patient_order_year);
        phoneView = (TextView)itemView.findViewById(R.id.adapter_patient_order_phone);
        serviceTypeView = (TextView)itemView.findViewById(R.id.adapter_patient_order_ddls);
        feeView = (TextView)itemView.findViewById(R.id.adapter_patient_order_sfmoney);
        statusView = (TextView)itemView.findViewById(R.id.adapter_patient_order_state);
        clickLayout =(LinearLayout)itemView.findViewById(R.id.adapter_patient_order_onclick);
        // Only this inner layout is clickable, so taps on parts of the row outside it never reach
        // the listener.
        clickLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // A null listener makes taps do nothing.
        if(listener!=null){
            listener.onItemClick(v,getPosition());
        }
    }


    /**
     * Receives the tapped view and the row's position.
     */
    public interface PatientOrderItemClickListener{
        void onItemClick(View view, int postion);
    }
}
