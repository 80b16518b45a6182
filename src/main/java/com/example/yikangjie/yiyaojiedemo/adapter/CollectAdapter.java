/*
 * Feeds a ListView of BeanRecommend entries whose rows are SwipeListLayouts. Swiping a row open
 * shows two actions: one opens DiscussionDetailsActivity for the entry's id, and the other hands
 * the row position to the caller's DeleteListener. The caller passes in the list, a shared set of
 * open layouts and the listener through setData, which must run before the list first calls
 * getCount. Every row's CollectSwipeListener changes that one set, so opening a row closes the
 * others.
 */
package com.example.yikangjie.yiyaojiedemo.adapter;

import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.example.yikangjie.yiyaojiedemo.ActivityDemo.DiscussionDetailsActivity;
import com.example.yikangjie.yiyaojiedemo.CustomViewDemo.DeleteListener;
import com.example.yikangjie.yiyaojiedemo.CustomViewDemo.SwipeListLayout;
import com.example.yikangjie.yiyaojiedemo.R;
import com.example.yikangjie.yiyaojiedemo.model.BeanRecommend;

import java.util.List;
import java.util.Set;

public class CollectAdapter extends BaseAdapter {
  private List<BeanRecommend> recommends;
  private SwipeListLayout currentLayout;
  private LayoutInflater inflater;
  /**
   * Layouts that are currently swiped open. The caller owns the set, and every row listener reads
   * and changes it.
   */
  private Set<SwipeListLayout> openLayouts;
  private DeleteListener deleteListener;
  /**
   * Stores the caller's list and set as given, so changes the caller makes to them later show up
   * on the next bind.
   */
  public void setData(List<BeanRecommend> recommends, Set<SwipeListLayout> layouts, DeleteListener listener) {
    this.recommends = recommends;
    this.openLayouts = layouts;
    this.deleteListener = listener;
  }
  @Override
  public int getCount() {
    return recommends.size();
  }

  @Override
  public Object getItem(int position) {
    return recommends.get(position);
  }

  @Override
  public long getItemId(int position) {
    // The id is the position itself, so a row's id shifts once an earlier entry is removed.
    return position;
  }
  @Override
  public View getView(final int position, View view, final ViewGroup parent) {
    final CollectViewHolder viewHolder;
    // Views are looked up once per inflated row and kept in the tag. A recycled row reuses the
    // holder along with whatever the previous bind set on its views.
    if (view == null) {
      inflater = LayoutInflater.from(parent.getContext());
      view = inflater.inflate(R.layout.adapter_my_one_collect, parent, false);
      viewHolder = new CollectViewHolder();
      viewHolder.image = (ImageView) view.findViewById(R.id.adapter_my_collect_image);
      viewHolder.title = (TextView) view.findViewById(R.id.adapter_my_collect_title);
      viewHolder.time = (TextView) view.findViewById(R.id.adapter_my_collect_time);
      viewHolder.content = (TextView) view.findViewById(R.id.adapter_my_collect_content);
      viewHolder.state = (TextView) view.findViewById(R.id.adapter_my_collect_state);
      viewHolder.deleteView = (TextView) view.findViewById(R.id.adapter_my_collect_tv_delete);
      viewHolder.topView = (TextView) view.findViewById(R.id.adapter_my_collect_tv_top);
      viewHolder.swipeLayout = (SwipeListLayout) view.findViewById(R.id.sll_main);
      view.setTag(viewHolder);
    } else {
      viewHolder = (CollectViewHolder) view.getTag();
    }
    SwipeListLayout swipeLayout = viewHolder.swipeLayout;
    // Each bind replaces the previous listener. The new one is tied to this row's layout, which
    // stays the same object for the life of the recycled view.
    swipeLayout.setOnSwipeStatusListener(new CollectSwipeListener(swipeLayout));
    // currentLayout always holds the swipe layout of the row bound most recently. Both click
    // handlers below close their own row's layout.
    currentLayout = viewHolder.swipeLayout;
    final BeanRecommend bean = recommends.get(position);
    viewHolder.title.setText(bean.getTitle());
    viewHolder.content.setText(bean.getBrief());
    viewHolder.time.setText(bean.getTime());
    String isPass = bean.getIsPass();
    // Only "0", "1" and "2" change the review label and its colour. An empty, null or other value
    // leaves the label as the recycled row last had it.
    if(!TextUtils.isEmpty(isPass)){
      if(isPass.equals("0")){
        //待审核
        viewHolder.state.setText("正在审核中");
        viewHolder.state.setTextColor(Color.parseColor("#f6a802"));
      }else if(isPass.equals("1")){
        //已通过
        viewHolder.state.setText("审核已通过");
        viewHolder.state.setTextColor(Color.parseColor("#22ac38"));
      }else  if(isPass.equals("2")){
        //未通过
        viewHolder.state.setText("审核未通过");
        viewHolder.state.setTextColor(Color.parseColor("#e60012"));
      }
    }
    // An empty icon name hides the image. Any other name is appended to the media base address to
    // form the URL.
    if (!bean.getIconImage().equals("")) {
      viewHolder.image.setVisibility(View.VISIBLE);
      String imageUrl = "http://media.example/"+bean.getIconImage();
      // The last URL loaded into this image is kept in its tag under the image's id, so a rebind
      // with the same URL skips Glide. For example, a row scrolled away and back with the same
      // icon loads nothing again.
      if (!imageUrl.equals(viewHolder.image.getTag(R.id.adapter_my_collect_image))) {
        //使用Glide加载图片
        RequestOptions options=new RequestOptions();
        options.placeholder(R.drawable.banner1).error(R.drawable.banner1).fallback(R.drawable.banner1);
        Glide.with(parent.getContext()).load(imageUrl).apply(options).into(viewHolder.image);
        viewHolder.image.setTag(R.id.adapter_my_collect_image, imageUrl);
      }
    } else {
      viewHolder.image.setVisibility(View.GONE);
    }
    viewHolder.topView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Closes this row with animation before leaving, then sends the entry's id as the "Id"
        // extra.
        viewHolder.swipeLayout.setStatus(SwipeListLayout.SwipeStatus.Close, true);
        BeanRecommend bean=recommends.get(position);
        Intent intent=new Intent(parent.getContext(), DiscussionDetailsActivity.class);
        intent.putExtra("Id",bean.getId());
        parent.getContext().startActivity(intent);
        notifyDataSetChanged();
      }
    });
    viewHolder.deleteView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        viewHolder.swipeLayout.setStatus(SwipeListLayout.SwipeStatus.Close, true);
        // Passes the position captured at bind time. The adapter itself neither removes the entry
        // nor refreshes.
        deleteListener.onDelete(position);
      }
    });
    return view;
  }

  class CollectSwipeListener implements SwipeListLayout.SwipeStatusListener {
    private SwipeListLayout layout;
    public CollectSwipeListener(SwipeListLayout layout) {
      this.layout = layout;
    }
    @Override
    public void onSwipeStart() {
    }
    @Override
    public void onSwipeEnd() {
    }

    @Override
    public void onStatusChanged(SwipeListLayout.SwipeStatus status) {
      // On Open, each layout still in the set is closed and dropped, then this one is added, so
      // only this layout remains. Any other status drops this layout if it is present.
      if (status == SwipeListLayout.SwipeStatus.Open) {
        //若有其他的item的状态为Open，则Close，然后移除
        if (openLayouts.size() > 0) {
          for (SwipeListLayout s : openLayouts) {
            s.setStatus(SwipeListLayout.SwipeStatus.Close, true);
            openLayouts.remove(s);
          }
        }
        openLayouts.add(layout);
      } else {
        if (openLayouts.contains(layout))
          openLayouts.remove(layout);
      }
    }
  }

  //自定义一些ViewHolder
  class CollectViewHolder {
    ImageView image;
    TextView title, content,time,state,topView,deleteView;
    SwipeListLayout swipeLayout;
  }
}
