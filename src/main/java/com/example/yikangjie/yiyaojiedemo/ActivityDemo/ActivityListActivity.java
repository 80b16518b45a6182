/*
 * Shows a server list of activities, one page at a time, under a banner sized from the screen
 * width. initDown posts the current pageNum, and the reply, read from handler message 101, is
 * parsed in handleListResponse. The parsed items are appended to the activities list that the
 * adapter also holds. Pull-to-refresh resets pageNum to 1 and clears the list before requesting,
 * while load-more increments pageNum and asks for the next page. Tapping an item's image opens
 * ActivityDetailsActivity with that item's code.
 */
package com.example.yikangjie.yiyaojiedemo.ActivityDemo;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.example.yikangjie.yiyaojiedemo.HttpRequest;
import com.example.yikangjie.yiyaojiedemo.R;
import com.example.yikangjie.yiyaojiedemo.adapter.ActivityListAdapter;
import com.example.yikangjie.yiyaojiedemo.model.BeanActivity;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityListActivity extends AppCompatActivity {
    private RecyclerView recyclerView;
    private ImageView banner;
    private SmartRefreshLayout refreshLayout;
    private ImageView returnButton;
    /**
     * Page to request next. It is 1 at start and after a refresh, and is incremented before each
     * load-more request.
     */
    private int pageNum = 1;
    /**
     * Given to the adapter by reference and changed in place, so clearing or appending here
     * changes what the adapter shows once it is rebound.
     */
    private List<BeanActivity> activities = new ArrayList<>();
    private ActivityListAdapter adapter;
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 101:
                    String value = msg.getData().getString("value");
                    ActivityListActivity.this.handleListResponse(value);
                    break;
            }
        }
    };

    /**
     * 请求网络数据方法
     */
    private void initDown() {
        HttpRequest httpRequest = new HttpRequest(this,handler);
        HashMap<String,Object> params = new HashMap<>();
        params.put("pageNum",pageNum);
        httpRequest.sendRequest("http://app-host.example/app/huodong/list.htm", 1, params);
    }

    /**
     * 初始化布局
     */
    private void initView() {
        recyclerView = (RecyclerView) findViewById(R.id.activity_list_activity_rv);
        banner = (ImageView) findViewById(R.id.activity_list_activity_image);
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.activity_list_activity_smartLayout);
        returnButton = (ImageView) findViewById(R.id.activity_list_activity_return);
        WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        int width = outMetrics.widthPixels;
        ViewGroup.LayoutParams layoutParams = banner.getLayoutParams();
        layoutParams.width = width;
        // Multiplying before dividing keeps integer precision: a 1080 px wide screen gives 2160 /
        // 5 = 432 px, whereas width * (2/5) would be 0.
        layoutParams.height = width * 2/5;
        banner.setLayoutParams(layoutParams);

        adapter = new ActivityListAdapter();
        adapter.setContextAndSize(this,width);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setSmoothScrollbarEnabled(true);
        layoutManager.setAutoMeasureEnabled(true);

        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(layoutManager);
        adapter.setActivities(activities);
        recyclerView.setAdapter(adapter);

        returnButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        adapter.setOnItemClickListener(new ActivityListAdapter.ActivityViewHolder.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Only taps on the item's image open details; taps on other view ids are ignored.
                switch (view.getId()) {
                    case R.id.activity_list_adaper_image:
                        BeanActivity activity = activities.get(position);
                        Intent intent = new Intent(ActivityListActivity.this, ActivityDetailsActivity.class);
                        intent.putExtra("code", activity.getCode());
                        startActivity(intent);
                        break;
                }
            }
        });
        // Loads the first page. The refresh listeners are attached afterwards, in onCreate.
        initDown();
    }

    private void handleListResponse(String response) {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(response);
            final String msg = jsonObject.getString("msg");
            final boolean result = jsonObject.getBoolean("result");
            if(result) {
                JSONArray  array = jsonObject.getJSONArray("obj");
                // Each page's items are appended after those already held; only a refresh clears
                // them.
                for (int i = 0; i < array.length(); i++) {
                    JSONObject obj = array.getJSONObject(i);
                    String id = obj.getString("id");
                    String icon = obj.getString("icon");
                    String code = obj.getString("code");
                    BeanActivity activity = new BeanActivity();
                    activity.setId(id);
                    activity.setImage(icon);
                    activity.setCode(code);
                    activities.add(activity);
                }
                // Setting the adapter again rebinds the whole list instead of notifying only the
                // new range.
                adapter.setActivities(activities);
                recyclerView.setAdapter(adapter);
            }
            else{
                Toast.makeText(this,msg,Toast.LENGTH_LONG).show();
            }
            // Both indicators are stopped after 200 ms, whichever gesture started the request. A
            // JSONException skips both calls.
            refreshLayout.finishRefresh(200);
            refreshLayout.finishLoadMore(200);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void initRefresh(){
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // Clearing before the request makes the page-1 reply replace the list rather than
                // add to it.
                pageNum = 1;  //初始化page
                activities.clear(); //清空数据
                initDown();
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                // The page number moves on before the request, so a failed reply leaves it one
                // past the last page actually loaded.
                pageNum++;
                initDown();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_acitvity);
        initView();
        // Needs refreshLayout, which initView assigns, so it must run second.
        initRefresh();
    }


}
