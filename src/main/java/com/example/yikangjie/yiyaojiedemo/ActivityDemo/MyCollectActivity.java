/*
 * Shows one of several personal list pages chosen by the "type" extra: collections, course items
 * and the publish/collect pair via myCollect.htm or commonList.htm, and paid videos via myPay.htm.
 * onCreate stores type and calls initView, which wires the views, reads userId from the "userdata"
 * preferences and sends the first request. HttpRequest reports back through handler, and the parse
 * methods append rows to the shared recommendList and bind it to whichever list is showing.
 * Refresh, load-more, search and tab clicks reset or advance pageNum and keyword, then call one of
 * the three loaders. Item clicks and swipe deletion index straight into recommendList.
 */
package com.example.yikangjie.yiyaojiedemo.ActivityDemo;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.yikangjie.yiyaojiedemo.CustomViewDemo.EditText_Clear;
import com.example.yikangjie.yiyaojiedemo.CustomViewDemo.ListViewForScrollView;
import com.example.yikangjie.yiyaojiedemo.CustomViewDemo.SwipeListLayout;
import com.example.yikangjie.yiyaojiedemo.CustomViewDemo.DeleteListener;
import com.example.yikangjie.yiyaojiedemo.CustomViewDemo.ConfirmDialog;
import com.example.yikangjie.yiyaojiedemo.R;
import com.example.yikangjie.yiyaojiedemo.adapter.MyCollectAdapter;
import com.example.yikangjie.yiyaojiedemo.adapter.CollectAdapter;
import com.example.yikangjie.yiyaojiedemo.model.BeanRecommend;
import com.example.yikangjie.yiyaojiedemo.HttpRequest;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.zyao89.view.zloading.ZLoadingDialog;
import com.zyao89.view.zloading.Z_TYPE;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the item click listener for both list views, so onItemClick tells them apart by view id.
 */
public class MyCollectActivity extends AppCompatActivity implements AdapterView.OnItemClickListener{

    private ListViewForScrollView collectListView, publishListView;
    private LinearLayout returnLayout, contentLayout, searchLayout, searchToggleLayout;
    private SharedPreferences sharedPreferences;

    private TextView titleView, tabRecordText, tabCollectText, tabRecordIndicator, tabCollectIndicator;
    private RelativeLayout tabRecordLayout, tabCollectLayout;
    private MyCollectAdapter collectAdapter;
    /**
     * type is "0", "1", "2" or "3" from the launching intent and drives titles, endpoints and
     * parsing; keyword is sent as the "name" filter; userId falls back to an empty string when
     * nothing is stored.
     */
    private String type = "", userId, keyword = "";
    /**
     * pageNum starts at 1, is reset to 1 on refresh, search and tab change, and is incremented on
     * load-more. mode 0 means the collection list and 1 means the publish list; only type "2" ever
     * sets it to 1.
     */
    private int pageNum = 1, mode = 0;
    private ZLoadingDialog loadingDialog;
    private EditText_Clear searchEditText;
    private SmartRefreshLayout refreshLayout;
    CollectAdapter publishAdapter;
    /**
     * Passed to publishAdapter on every setData call, so the adapter and its swipe rows share one
     * set of open layouts across rebinds.
     */
    private Set<SwipeListLayout> openLayouts = new HashSet<>();
    /**
     * Index into recommendList captured when a delete is requested, and read again when the
     * server's answer arrives.
     */
    private int deletePosition = 0;

    /**
     * A single backing list for every page and tab: cleared before a fresh load and appended to on
     * load-more, so its indices match the rows currently shown.
     */
    private List<BeanRecommend> recommendList = new ArrayList<>();
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // Per the comments below, 101 carries list JSON and 104 carries a delete result, both
            // under the "value" key.
            switch (msg.what) {
                // 列表数据返回
                case 101:
                    String json = msg.getData().getString("value");
                    // Paid-video responses use different field names, so type "3" goes to its own
                    // parser and every other type to initJSON.
                    if (type.equals("3")) {
                        parseVideoList(json);
                    } else {
                        initJSON(json);
                    }
                    break;
                // 删除结果返回
                case 104:
                    String dJson = msg.getData().getString("value");
                    handleDeleteResult(dJson);
                    break;
            }
            super.handleMessage(msg);
        }
    };
    private DeleteListener deleteListener = new DeleteListener() {
        @Override
        public void onDelete(int position) {
            // Kept in a field because the delete result comes back later through handler, where
            // handleDeleteResult needs the same index.
            deletePosition = position;
            ConfirmDialog dialog = new ConfirmDialog(MyCollectActivity.this, R.style.dialog, "确认删除当前发布内容？", new ConfirmDialog.ConfirmListener() {
                @Override
                public void onConfirm(Dialog dialog, boolean confirm) {
                    if (confirm) {
                        // The loader cannot be cancelled by the user; handleDeleteResult dismisses
                        // it, whatever the result.
                        loadingDialog.setLoadingBuilder(Z_TYPE.SNAKE_CIRCLE)
                                .setLoadingColor(Color.parseColor("#3BBBA4"))
                                .setHintTextSize(14)
                                .setCancelable(false)
                                .setHintText("删除中...")
                                .show();
                        deleteRecord(deletePosition);
                        dialog.dismiss();
                    }
                }
            });
            dialog.setTitleText("提示");
            dialog.show();
        }
    };

    private void deleteRecord(int position) {
        // position must be a valid index into recommendList as currently bound to the publish
        // list.
        BeanRecommend recommend = recommendList.get(position);
        HttpRequest request = new HttpRequest(MyCollectActivity.this, handler);
        request.setTag("viewPager");
        HashMap<String, Object> params = new HashMap<>();
        params.put("doctorId", userId);
        params.put("recordId", recommend.getId());
        // The user id is sent as "doctorId" here, unlike the "userId" key used by the list
        // loaders.
        request.sendRequest("http://medapp.example/app/record/delRecord.htm", 1, params);
    }

    /**
     * Fetches the paid-video page for type "3"; because type stays "3", its response is routed to
     * parseVideoList.
     */
    private void loadPayList() {
        HttpRequest request = new HttpRequest(this, handler);
        HashMap<String, Object> params = new HashMap<>();
        params.put("userId", userId);
        params.put("pageNum", pageNum);
        params.put("name", keyword);
        request.sendRequest("http://medapp.example/app/vedio/myPay.htm", 1, params);
    }

    /**
     * Fetches the publish list used by type "2" in mode 1; initJSON then reads the mode 1 fields
     * ("text", "files", "isPass").
     */
    private void loadCommonList() {
        HttpRequest request = new HttpRequest(this, handler);
        HashMap<String, Object> params = new HashMap<>();
        params.put("userId", userId);
        params.put("pageNum", pageNum);
        params.put("name", keyword);
        request.sendRequest("http://medapp.example/app/record/commonList.htm", 1, params);
    }

    /**
     * Maps icon to imageUrl, vedioReferral to content and name to title, appending each row to
     * recommendList. A false "result" adds nothing but still ends the refresh animations. A
     * missing key throws and is caught, which also skips any remaining rows and the finish calls.
     */
    private void parseVideoList(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            boolean result = jsonObject.getBoolean("result");

            if (result) {
                JSONArray jsonArray = jsonObject.getJSONArray("obj");

                for (int i = 0; i < jsonArray.length(); i ++) {
                    JSONObject object = jsonArray.getJSONObject(i);
                    BeanRecommend recommend = new BeanRecommend();
                    recommend.setCreateTime(object.getString("createTime"));
                    recommend.setImageUrl(object.getString("icon"));
                    recommend.setContent(object.getString("vedioReferral"));
                    recommend.setTitle(object.getString("name"));
                    recommend.setId(object.getString("id"));
                    recommendList.add(recommend);
                }

                // The loader is closed only on success here, while initJSON closes it on either
                // result.
                loadingDialog.dismiss();
                collectAdapter.setRecommendList(recommendList);
                // Each page re-sets the adapter with the whole accumulated list rather than only
                // the new rows.
                collectListView.setAdapter(collectAdapter);
            }

            // Ends both the pull-to-refresh and the load-more animation after 200 ms, whichever
            // one started this request.
            refreshLayout.finishRefresh(200);
            refreshLayout.finishLoadMore(200);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The loader is dismissed before parsing, so it closes even when the JSON cannot be read.
     */
    private void handleDeleteResult(String json) {
        loadingDialog.dismiss();

        try {
            JSONObject jsonObject = new JSONObject(json);
            String message = jsonObject.getString("msg");
            boolean result = jsonObject.getBoolean("result");

            if (result) {
                // Only the publish list supports deletion, so the row is removed at the stored
                // index and publishAdapter is rebound and told its data changed; on failure the
                // server's "msg" is shown as a toast instead.
                recommendList.remove(deletePosition);
                publishAdapter.setData(recommendList, openLayouts, deleteListener);
                publishAdapter.notifyDataSetChanged();
            } else {
                Toast.makeText(this, message, Toast.LENGTH_LONG).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches from myCollect.htm with type included; it serves types "0" and "1" and type "2" in
     * mode 0.
     */
    private void initDown() {
        HttpRequest request = new HttpRequest(this, handler);
        HashMap<String, Object> params = new HashMap<>();
        params.put("userId", userId);
        params.put("type", type);
        params.put("pageNum", pageNum);
        params.put("name", keyword);
        request.sendRequest("http://medapp.example/app/common/myCollect.htm", 1, params);
    }

    /**
     * Field names depend on mode. In mode 1 content comes from "text", and "files" is a JSON array
     * string whose first entry's "durl" becomes the image. For example,
     * [{"durl":"a"},{"durl":"b"}] gives "a", and an empty array leaves the image as "". In mode 0,
     * "brief" and "icon" are used instead.
     */
    private void initJSON(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            boolean result = jsonObject.getBoolean("result");
            if (result) {
                JSONArray jsonArray = jsonObject.getJSONArray("obj");
                for (int i = 0; i < jsonArray.length(); i ++) {
                    JSONObject object = jsonArray.getJSONObject(i);
                    BeanRecommend recommend = new BeanRecommend();
                    recommend.setCreateTime(object.getString("createTime"));

                    String imageUrl = "";
                    if (mode == 1) {
                        recommend.setContent(object.getString("text"));
                        String fileText = object.getString("files");
                        JSONArray fileArray = new JSONArray(fileText);
                        List<String> imageUrls = new ArrayList<>();
                        for (int j = 0; j < fileArray.length(); j ++) {
                            imageUrls.add(fileArray.getJSONObject(j).getString("durl"));
                        }

                        if (imageUrls.size() != 0) {
                            imageUrl = imageUrls.get(0);
                        }
                    } else {
                        recommend.setContent(object.getString("brief"));
                        imageUrl = object.getString("icon");
                    }

                    recommend.setImageUrl(imageUrl);
                    recommend.setTitle(object.getString("title"));
                    recommend.setId(object.getString("id"));
                    // isPass is read only for the publish list. The per-row "type" is read only
                    // for type "0", because onItemClick forwards it to the detail page.
                    if (type.equals("2") && mode == 1) {
                        recommend.setIsPass(object.getString("isPass"));
                    }
                    if (type.equals("0")) {
                        recommend.setType(object.getString("type"));
                    }
                    recommendList.add(recommend);
                }

                loadingDialog.dismiss();

                // Binds to the adapter that matches the visible list, which the tab handlers
                // switch along with mode.
                if (mode == 1) {
                    publishAdapter.setData(recommendList, openLayouts, deleteListener);
                    publishListView.setAdapter(publishAdapter);
                } else {
                    collectAdapter.setRecommendList(recommendList);
                    collectListView.setAdapter(collectAdapter);
                }
            }
            // Also runs when "result" is false, so the loader opened by a tab click closes even
            // when no rows arrive.
            loadingDialog.dismiss();
            refreshLayout.finishRefresh(200);
            refreshLayout.finishLoadMore(200);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Adapters and the loader are created first so the response parsers find them. The tab bar and
     * its listeners exist only for type "2". refreshLayout is assigned after the first request has
     * gone out; it is used only by the parse methods, which run from handler messages.
     */
    private void initView() {
        loadingDialog = new ZLoadingDialog(this);
        publishAdapter = new CollectAdapter();
        collectAdapter = new MyCollectAdapter();
        collectListView = (ListViewForScrollView) findViewById(R.id.activity_my_collect_lv);
        publishListView = (ListViewForScrollView) findViewById(R.id.activity_my_collect_lv1);
        returnLayout = (LinearLayout) findViewById(R.id.activity_my_collect_return);
        titleView = (TextView) findViewById(R.id.activity_my_collect_tvhead);
        contentLayout = (LinearLayout) findViewById(R.id.activity_my_collect_ll);
        tabRecordLayout = (RelativeLayout) findViewById(R.id.activity_my_collect_rl1);
        tabCollectLayout = (RelativeLayout) findViewById(R.id.activity_my_collect_rl2);
        tabRecordText = (TextView) findViewById(R.id.activity_my_collect_tv1);
        tabCollectText = (TextView) findViewById(R.id.activity_my_collect_tv2);
        tabRecordIndicator = (TextView) findViewById(R.id.activity_my_collect_tvx1);
        tabCollectIndicator = (TextView) findViewById(R.id.activity_my_collect_tvx2);
        searchLayout = (LinearLayout) findViewById(R.id.activity_my_collect_llet);
        searchToggleLayout = (LinearLayout) findViewById(R.id.activity_my_collect_lltv);
        searchEditText = (EditText_Clear) findViewById(R.id.activity_my_collect_search);
        searchEditText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Reacting only to ACTION_DOWN of Enter triggers one search per key press, not
                // two.
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                    keyword = searchEditText.getText().toString();
                    pageNum = 1;
                    // A new keyword starts from page 1 with an empty list, so old results are not
                    // mixed in.
                    recommendList.clear();
                    // Uses the same routing as pull-to-refresh: videos for "3", the publish list
                    // for "2" in mode 1, the collection endpoint otherwise.
                    if (type.equals("3")) {
                        loadPayList();
                    } else if (type.equals("2") && mode != 0){
                        loadCommonList();
                    } else {
                        initDown();
                    }

                    //隐藏软键盘
                    InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (manager.isActive()) {
                        manager.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
                    }
                }
                // Returning false lets the EditText process the key as well.
                return false;
            }
        });
        // Swaps the search placeholder for the real input; nothing in this class switches it back.
        searchToggleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchToggleLayout.setVisibility(View.GONE);
                searchLayout.setVisibility(View.VISIBLE);
            }
        });
        returnLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        collectListView.setOnItemClickListener(this);
        publishListView.setOnItemClickListener(this);
        sharedPreferences = getSharedPreferences("userdata", MODE_PRIVATE);
        userId = sharedPreferences.getString("userId", "");
        // Types other than "2" hide contentLayout, which holds the tab switches, and use only the
        // collection list view.
        if (type.equals("1")) {
            titleView.setText("我的课件");
            initDown();
            contentLayout.setVisibility(View.GONE);
        } else if (type.equals("0")) {
            titleView.setText("我的收藏");
            initDown();
            contentLayout.setVisibility(View.GONE);
        } else if (type.equals("3")) {
            titleView.setText("我的视频");
            loadPayList();
            contentLayout.setVisibility(View.GONE);
        } else if (type.equals("2")) {
            titleView.setText("发布管理");
            // Type "2" opens on the publish tab, so mode becomes 1 before its first request.
            mode = 1;
            collectListView.setVisibility(View.GONE);
            publishListView.setVisibility(View.VISIBLE);
            loadCommonList();
            tabRecordText.setTextColor(Color.parseColor("#3BBBA4"));
            tabCollectText.setTextColor(Color.parseColor("#333333"));
            tabRecordIndicator.setTextColor(Color.parseColor("#3BBBA4"));
            tabCollectIndicator.setBackgroundColor(Color.parseColor("#F7F7F7"));

            tabRecordLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadingDialog.setLoadingBuilder(Z_TYPE.SNAKE_CIRCLE)
                            .setLoadingColor(Color.parseColor("#3BBBA4"))
                            .setHintTextSize(14)
                            .setCancelable(false)
                            .setHintText("加载中...")
                            .show();

                    tabRecordText.setTextColor(Color.parseColor("#3BBBA4"));
                    tabCollectText.setTextColor(Color.parseColor("#333333"));
                    tabRecordIndicator.setBackgroundColor(Color.parseColor("#3BBBA4"));
                    tabCollectIndicator.setBackgroundColor(Color.parseColor("#F7F7F7"));
                    // Clearing the list and resetting mode and page before the request makes the
                    // response parse with publish-list fields and bind to publishAdapter.
                    recommendList.clear();
                    mode = 1;
                    pageNum = 1;
                    collectListView.setVisibility(View.GONE);
                    publishListView.setVisibility(View.VISIBLE);
                    loadCommonList();
                }
            });
            tabCollectLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadingDialog.setLoadingBuilder(Z_TYPE.SNAKE_CIRCLE)
                            .setLoadingColor(Color.parseColor("#3BBBA4"))
                            .setHintTextSize(14)
                            .setCancelable(false)
                            .setHintText("加载中...")
                            .show();

                    // Switching to mode 0 makes initDown's response parse with "brief"/"icon" and
                    // bind to collectAdapter in the now-visible collection list.
                    collectListView.setVisibility(View.VISIBLE);
                    publishListView.setVisibility(View.GONE);
                    tabRecordText.setTextColor(Color.parseColor("#333333"));
                    tabCollectText.setTextColor(Color.parseColor("#3BBBA4"));
                    tabRecordIndicator.setBackgroundColor(Color.parseColor("#F7F7F7"));
                    tabCollectIndicator.setBackgroundColor(Color.parseColor("#3BBBA4"));
                    recommendList.clear();
                    mode = 0;
                    pageNum = 1;
                    initDown();
                }
            });
        }
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.activity_my_collect_smartLayout);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Pull-to-refresh discards loaded rows and restarts at page 1 on the endpoint for
                // the current type and mode.
                recommendList.clear();
                pageNum = 1;
                if (type.equals("2") && mode != 0){
                    loadCommonList();
                } else if (type.equals("3")) {
                    loadPayList();
                } else {
                    initDown();
                }
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // Load-more leaves recommendList intact, so the next page is appended after the
                // rows already shown.
                pageNum++;
                if (type.equals("2") && mode != 0){
                    loadCommonList();
                } else if (type.equals("3")) {
                    loadPayList();
                } else {
                    initDown();
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_collect);
        // Must be read before initView, which branches on type immediately.
        type = getIntent().getStringExtra("type");
        initView();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = null;
        // Chooses the target by list id and type. Example: a type "0" row opens
        // ArticleDetailsActivity with the row's own "type" plus "id" and "imageurl", while a type
        // "3" row opens SpecialistDetailsActivity with only "id".
        switch (parent.getId()) {
            case R.id.activity_my_collect_lv1:
                // Publish-list rows pass their id under the key "Id" with a capital I.
                intent = new Intent(MyCollectActivity.this, DiscussionDetailsActivity.class);
                intent.putExtra("Id", recommendList.get(position).getId());
                break;
            case R.id.activity_my_collect_lv:
                if (type.equals("0")) {
                    intent = new Intent(MyCollectActivity.this, ArticleDetailsActivity.class);
                    intent.putExtra("type", recommendList.get(position).getType());
                } else if (type.equals("1")) {
                    intent = new Intent(MyCollectActivity.this, ArticleDetailsActivity.class);
                    // Rows of type "1" do not store a per-row type, so a fixed "3" is sent
                    // instead.
                    intent.putExtra("type", "3");
                } else if (type.equals("2")) {
                    intent =  new Intent(MyCollectActivity.this, DiscussionDetailsActivity.class);
                    intent.putExtra("Id", recommendList.get(position).getId());
                    break;
                } else if (type.equals("3")) {
                    intent = new Intent(MyCollectActivity.this, SpecialistDetailsActivity.class);
                    intent.putExtra("id", recommendList.get(position).getId());
                    break;
                } else {
                    // For any other type, a click opens nothing.
                    return;
                }

                // Reached only for types "0" and "1"; the other branches break out with their own
                // extras.
                intent.putExtra("id", recommendList.get(position).getId());
                intent.putExtra("imageurl", recommendList.get(position).getImageUrl());
                break;
            default:
                return;
        }

        startActivity(intent);
    }
}
