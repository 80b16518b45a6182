/*
 * Binds paid course orders (BeanIndent) into RecyclerView rows with title, both prices, points
 * spent and a cover image. When showCheck is true, orders whose isopen is "0" get a tick image
 * read from checkedMap by order id, and the rest get a note instead of the order number. setData
 * must run before binding, and setOnItemClickListener must run before holders are created, because
 * each holder keeps the listener it was built with. Taps on a row's container reach that listener
 * with the row position.
 */
package com.example.yikangjie.yiyaojiedemo.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.example.yikangjie.yiyaojiedemo.R;
import com.example.yikangjie.yiyaojiedemo.model.BeanIndent;

import java.util.HashMap;
import java.util.List;

public class CourseOrderAdapter extends RecyclerView.Adapter<CourseOrderAdapter.OrderViewHolder> {
  private Context context;
  private List<BeanIndent> orders;
  private HashMap<String,Boolean> checkedMap;
  /**
   * Copied into each holder in onCreateViewHolder. Holders that already exist keep the listener
   * they were built with.
   */
  private OrderViewHolder.OrderItemClickListener itemClickListener;
  /**
   * Boxed, so it must be set through setData before the first bind unboxes it.
   */
  private Boolean showCheck;

  public CourseOrderAdapter(Context context) {
    this.context = context;
  }

  @Override
  public OrderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View view = LayoutInflater.from(context).inflate(R.layout.adapter_my_pay_course, parent, false);
    OrderViewHolder holder = new OrderViewHolder(view, itemClickListener);
    return holder;
  }

  @Override
  public void onBindViewHolder(OrderViewHolder holder, int position) {
    BeanIndent bean=orders.get(position);
    holder.title.setText(bean.getTitle());
    holder.originalMoney.setText("¥"+bean.getYjMoney());
    holder.paidMoney.setText(bean.getSjMoney());
    String str="消耗积分:"+bean.getIntegral();
    SpannableStringBuilder style=new SpannableStringBuilder(str);
    // The label prefix is five characters long, so the span colours only the points value. With
    // integral "120", str has length 8 and the span covers indexes 5 to 8.
    style.setSpan(new ForegroundColorSpan(Color.parseColor("#ffcc00")),5,str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    holder.points.setText(style);

    String url=null;
    // A video type of "1" takes the live icon. Every other type takes the regular image path.
    if(bean.getVideoType().equals("1")){
      url="http://media.example/"+bean.getLiveIcon();
    }else{
      url="http://media.example/"+bean.getImageUrl();
    }
    // Skips the load when this image already holds the same URL in its tag, so rebinding the same
    // order does not reload it.
    if (!url.equals(holder.image.getTag(R.id.adapter_my_pay_course_Image))) {
      //使用Glide加载图片
      RequestOptions options=new RequestOptions();
      options.placeholder(R.drawable.banner1).error(R.drawable.banner1).fallback(R.drawable.banner1);
      Glide.with(context).load(url).apply(options).into(holder.image);
      holder.image.setTag(R.id.adapter_my_pay_course_Image, url);
    }
    if(showCheck){
      // checkedMap needs an entry for each such order's id, and that entry decides which tick
      // drawable shows.
      if(bean.getIsopen().equals("0")){//未开发票
        holder.okImage.setVisibility(View.VISIBLE);
        if(checkedMap.get(bean.getId())){
          holder.okImage.setBackgroundResource(R.drawable.ddxx_yes);
        }else{
          holder.okImage.setBackgroundResource(R.drawable.dd_xxno);
        }
        // Clears any order number or note a recycled row still shows.
        holder.orderId.setText("");
      }else{
        holder.okImage.setVisibility(View.GONE);
        holder.orderId.setText("此订单已开过发票");
      }
    }else{
      holder.okImage.setVisibility(View.GONE);
      holder.orderId.setText("订单号:"+bean.getId());
    }
  }
  public void setData(List<BeanIndent> orders,HashMap<String,Boolean> checkedMap,Boolean showCheck) {
    this.orders = orders;
    this.checkedMap=checkedMap;
    this.showCheck=showCheck;
  }

  public void setOnItemClickListener(OrderViewHolder.OrderItemClickListener listener) {
    this.itemClickListener = listener;
  }

  @Override
  public int getItemCount() {

    return orders.size();
  }

  public static class OrderViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    private OrderItemClickListener itemListener;
    private ImageView okImage,image;
    private TextView orderId, paidMoney, title,originalMoney,points;
    private LinearLayout container;

    public OrderViewHolder(View itemView, OrderItemClickListener listener) {
      super(itemView);
      itemListener = listener;
      this.okImage = (ImageView) itemView.findViewById(R.id.adapter_my_pay_course_okImage);
      this.image = (ImageView) itemView.findViewById(R.id.adapter_my_pay_course_Image);
      this.orderId = (TextView) itemView.findViewById(R.id.adapter_my_pay_course_ddId);
      this.paidMoney = (TextView) itemView.findViewById(R.id.adapter_my_pay_course_sjMoney);
      this.title = (TextView) itemView.findViewById(R.id.adapter_my_pay_course_Title);
      this.originalMoney = (TextView) itemView.findViewById(R.id.adapter_my_pay_course_yjMoney);
      this.points = (TextView) itemView.findViewById(R.id.adapter_my_pay_course_jf);
      this.container = (LinearLayout) itemView.findViewById(R.id.adapter_my_pay_course_ll);
      this.container.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
      if (itemListener != null) {
        // Sends the holder's current position, read at click time, not the position it was bound
        // at.
        itemListener.onItemClick(v, getPosition());
      }
    }

    public interface OrderItemClickListener {
      void onItemClick(View view, int position);
    }
  }
}
