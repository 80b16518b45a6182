/*
 * Shows paged search results for the "title" and "type" extras. initDown picks an endpoint and
 * parameters by type and sends them through HttpRequest with this activity's handler. A message
 * with what 101 carries the response text, which initJSON parses into BeanRecommend entries
 * appended to the recommends list before rebinding the adapter and stopping the refresh
 * indicators. Pull-down clears the list and resets pageNum, load-more increments it and appends.
 * Item clicks index recommends by list position, so the list and the adapter must keep the same
 * order.
 */
package com.example.yikangjie.yiyaojiedemo.ActivityDemo;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.yikangjie.yiyaojiedemo.CustomViewDemo.ListViewForScrollView;
import com.example.yikangjie.yiyaojiedemo.HttpRequest;
import com.example.yikangjie.yiyaojiedemo.R;
import com.example.yikangjie.yiyaojiedemo.adapter.RecommendListAdapter;
import com.example.yikangjie.yiyaojiedemo.model.BeanRecommend;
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

public class SearchListViewActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {
    private ListViewForScrollView listView;
    private RecommendListAdapter adapter;
    private TextView emptyView;
    private LinearLayout backLayout;
    private SmartRefreshLayout refreshLayout;//刷新的管理类
    /**
     * The first request, sent from onCreate, carries 1, as does a pull-down, and each
     * load-more adds one before it requests.
     */
    private int pageNum = 1;
    private SharedPreferences preferences;
    private List<BeanRecommend> recommends = new ArrayList<>();
    /**
     * Must be non-null: every branch calls type.equals, so a missing extra throws from initDown
     * inside onCreate. Codes other than "6", "5" and "4" all go to the article endpoint.
     */
    private String type;

    private String title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_listview);
        title = getIntent().getStringExtra("title");
        type = getIntent().getStringExtra("type");
        preferences = getSharedPreferences("userdata", MODE_PRIVATE);
        initView();
        initDown();
    }

    //初始化控件
    private void initView() {
        listView = (ListViewForScrollView) findViewById(R.id.activity_search_listview_lv);
        adapter = new RecommendListAdapter();
        emptyView = (TextView) findViewById(R.id.activity_search_listview_tv);
        backLayout = (LinearLayout) findViewById(R.id.activity_search_listview_return);
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.activity_search_listview_smartLayout);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {//下拉刷新
            @Override
            public void onRefresh(RefreshLayout layout) {
                // The list is cleared and the adapter told before the new request, so the view
                // never draws stale rows while page 1 is loading.
                recommends.clear();
                adapter.notifyDataSetChanged();
                pageNum = 1;
                initDown();
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {//上拉加载
            @Override
            public void onLoadMore(RefreshLayout layout) {
                // Incremented before the request, so the request asks for the next page and its
                // rows are appended to what is already shown.
                pageNum++;
                initDown();
            }
        });
        backLayout.setOnClickListener(new View.OnClickListener() {//返回点击事件
            @Override
            public void onClick(View v) {
                SearchListViewActivity.this.finish();
            }
        });

        listView.setOnItemClickListener(this);

    }


    //向服务器发送请求获取recommend里面的数据
    private void initDown() {
        HttpRequest request;
        HashMap<String, Object> params;
        String userId = preferences.getString("userId", "");
        String url = "";
        // Type "6" sends the key as "name" instead of "title". "4" adds the stored userId, which
        // may be an empty string. The article branch also forwards the type code itself.
        if(type.equals("6")){
            params = new HashMap<>();
            params.put("name", title);//要搜索的话题信息
            params.put("pageNum", pageNum);
            request = new HttpRequest(this, handler);
            url = "http://yikangjie.com.cn/app/record/list.htm";
            request.sendRequest(url,1,params);
        }else if(type.equals("5")) {//课堂
           HttpRequest request1 = new HttpRequest(this,handler);
            HashMap<String,Object> params1 = new HashMap<>();
            params1.put("title",title);
            params1.put("pageNum",pageNum);
            request1.sendRequest("http://yikangjie.com.cn/app/vedio/list.htm", 1, params1);
        }else if(type.equals("4")){//课件
            params = new HashMap<>();
            params.put("title", title);
            params.put("pageNum", pageNum);
            params.put("userId", userId);
            request = new HttpRequest(this, handler);
            url = "http://yikangjie.com.cn/app/courseware/list.htm";
            request.sendRequest(url,1,params);
        } else{//0会议  1资讯 2指南
            params = new HashMap<>();
            params.put("title", title);//要搜索的话题信息
            params.put("pageNum", pageNum);
            params.put("type", type);
            request = new HttpRequest(SearchListViewActivity.this, handler);
            url = "http://yikangjie.com.cn/app/article/meetList.htm";
            request.sendRequest(url,1,params);
        }

    }

    @SuppressLint("HandlerLeak")
    public Handler handler = new Handler() {//向服务器请求的回调接口
        @Override
        public void handleMessage(Message msg) {
            // Messages with any other what are ignored, so initJSON and its finishRefresh and
            // finishLoadMore calls run only for 101.
            if(msg.what==101) {
                Bundle bundle = msg.getData();
                String value = bundle.getString("value");
                initJSON(value);
            }
        }
    };

    public void initJSON(String jsonText) {
        try {
            JSONObject root = new JSONObject(jsonText);
            // "obj" is read before "result" is checked, so a reply lacking "obj" throws here and
            // goes to the catch without showing the "msg" Toast. The rebind after the catch still
            // runs.
            JSONArray arr = root.getJSONArray("obj");
            if (root.getBoolean("result")) {
                // Fields per type: title comes from "name" for "5" and from "title" otherwise.
                // Brief comes from "text", "doctorName", "adjunctName" or "brief". Praise is fixed
                // at "0" for "5". A missing key throws mid-loop, and entries added before that
                // point stay in the list.
                for (int i = 0; i < arr.length(); i++) {
                    BeanRecommend bean = new BeanRecommend();
                    JSONObject json = arr.getJSONObject(i);
                    if(type.equals("5")){
                        bean.setTitle(json.getString("name"));
                    }else{
                        bean.setTitle(json.getString("title"));
                    }
                    if(type.equals("6")){
                        bean.setBrief(json.getString("text"));
                    }else if(type.equals("5")){
                        bean.setBrief(json.getString("doctorName"));
                    }else if(type.equals("4")){
                        bean.setBrief(json.getString("adjunctName"));
                    }else {
                        bean.setBrief(json.getString("brief"));
                    }
                    bean.setId(json.getString("id"));
                    bean.setLook(json.getString("look"));
                    if(type.equals("5")){
                        bean.setPraise("0");
                    }else{
                        bean.setPraise(json.getString("praise"));
                    }
                    if(type.equals("6")){
                        JSONArray jsonArray = json.getJSONArray("files");
                        String url = "";
                        // Only the last file's "durl" is kept. With two files the second one's URL
                        // is used, and an empty array leaves "".
                        for (int j = 0; j < jsonArray.length(); j++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(j);
                            url = jsonObject.getString("durl");
                        }
                        bean.setIconImage(url);
                    }else{
                        bean.setIconImage(json.getString("icon"));
                    }
                    recommends.add(bean);
                }
                // Tests the accumulated list, not this page, so a later page returning no rows
                // keeps the empty view hidden while earlier rows remain.
                if (recommends.size() == 0) {
                    emptyView.setVisibility(View.VISIBLE);
                } else {
                    emptyView.setVisibility(View.GONE);
                }
            } else {
                Toast.makeText(SearchListViewActivity.this, root.getString("msg"), Toast.LENGTH_LONG).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Reached after success, a false result or a parse error alike, so the list is rebound and
        // both indicators are stopped in every case.
        adapter.setRecommendList(recommends);
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        // Both finish calls are made because one handler serves pull-down and load-more. Each one
        // stops its own indicator after a 200 ms delay.
        refreshLayout.finishRefresh(200);
        refreshLayout.finishLoadMore(200);
    }


    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        Intent intent;
        // Type "6" passes the id under "Id" with a capital I, while the other branches use "id".
        // Type "4" is sent to ArticleDetailsActivity as "3", and "0", "1" and "2" pass through
        // unchanged. For example, a courseware row opens the article screen with type "3".
        if (type.equals("6")) {
            intent = new Intent(this, DiscussionDetailsActivity.class);
            intent.putExtra("Id",recommends.get(i).getId());
        }else if(type.equals("5")){
            intent = new Intent(SearchListViewActivity.this, SpecialistDetailsActivity.class);
            intent.putExtra("id",recommends.get(i).getId());
        } else {
            intent = new Intent(this, ArticleDetailsActivity.class);
            if (type.equals("4")) {
                intent.putExtra("type", "3");
            } else {
                intent.putExtra("type", type);
            }
            intent.putExtra("id",recommends.get(i).getId());
            intent.putExtra("imageurl",recommends.get(i).getIconImage());

        }
        startActivity(intent);
    }
}
