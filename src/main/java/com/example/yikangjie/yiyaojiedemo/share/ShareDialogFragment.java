/*
 * Shows a bottom-styled dialog listing share platforms in a horizontal list, with a cancel button
 * that dismisses it. initView loads the platform list, finds the views and attaches the adapter.
 * The adapter inflates one item per platform and stores each item's position as its view tag.
 * Tapping an item reads that tag back and hands the platform name to ShareHelper.share, together
 * with fixed title and description strings and a target URL, then closes the dialog.
 */
package com.example.yikangjie.yiyaojiedemo.share;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;

import com.example.yikangjie.yiyaojiedemo.R;
import com.example.yikangjie.yiyaojiedemo.base.BaseDialogFragment;
import com.example.yikangjie.yiyaojiedemo.base.BaseViewHolder;
import com.example.yikangjie.yiyaojiedemo.model.SharePlatformBean;

import java.util.ArrayList;
import java.util.List;

public class ShareDialogFragment extends BaseDialogFragment implements View.OnClickListener {

    private RecyclerView recyclerView;
    private Button cancelButton;
    /**
     * Starts empty so the adapter can report zero items before initView replaces it with
     * SharePlatformBean.getPlatforms(); the adapter reads this field on every call, so the
     * replacement is seen.
     */
    private List<SharePlatformBean> shareList = new ArrayList<>();

    public static ShareDialogFragment newInstance() {
        Bundle args = new Bundle();
        ShareDialogFragment fragment = new ShareDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private void initRecyclerView() {
        LinearLayoutManager manager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(manager);
        recyclerView.setAdapter(adapter);
    }
    /**
     * 获取dialog布局
     */
    @Override
    public int getLayoutId() {
        return R.layout.fragment_share;
    }

    @Override
    public void initView(View view) {
        shareList = SharePlatformBean.getPlatforms();
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        cancelButton = (Button) view.findViewById(R.id.cancel);
        // Runs after findViewById because initRecyclerView sets the layout manager and adapter on
        // recyclerView, which is null until then.
        initRecyclerView();
        cancelButton.setOnClickListener(this);
    }

    @Override
    public void loadData() {

    }

    public BaseViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View view = getLayoutInflater().inflate(R.layout.list_item_share, parent, false);
        return new BaseViewHolder(view);
    }

    private void bindItem(BaseViewHolder viewHolder, int position, SharePlatformBean data) {
        ((ImageView) viewHolder.findView(R.id.icon)).setImageResource(data.getIconRes());
        viewHolder.setText(R.id.tv, getString(data.getTitleRes()));
        // The click listener set in onCreateViewHolder reads this tag back; rebinding a recycled
        // holder overwrites it, so a tap maps to the position last bound to that view.
        viewHolder.itemView.setTag(position);
    }

    private RecyclerView.Adapter adapter = new RecyclerView.Adapter() {
        @Override
        public int getItemCount() {
            return shareList.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItem((BaseViewHolder) holder, position, shareList.get(position));
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder holder = createItemViewHolder(parent, viewType);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The position comes from the tag set in bindItem, not from the holder, and
                    // indexes shareList directly.
                    int position = (int) view.getTag();
                    onShareItemClicked(position, shareList.get(position));
                }
            });
            return holder;
        }
    };

    /**
     * 执行分享操作
     */
    public void onShareItemClicked(int position, SharePlatformBean data) {
        final String title = getString(R.string.share_title);
        String desc = getString(R.string.share_desc);
        // No image URL, no listener and a share type of 0 are passed; ShareHelper.share returns
        // without doing anything when the target URL is empty.
        ShareHelper.share(getActivity(), data.getPlatformName(), title, desc, null, "https://app.example/myapp/detail.htm?apkName=com.example.demoapp&info=APP_INFO_ID", 0, null);
        dismissDialog();
    }

    @Override
    public void onClick(View view) {
        dismiss();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = createDialog(R.style.BottomDialog);
        // Tapping outside or pressing back closes the dialog, and the window behind it is dimmed
        // to half strength.
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        Window window = dialog.getWindow();
        window.setDimAmount(0.5f);
        return dialog;
    }

}
