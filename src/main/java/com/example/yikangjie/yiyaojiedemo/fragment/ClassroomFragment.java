/*
 * Shows a paged list of articles, courseware or specialist videos for one department tab picked
 * from a grid, loading each page from the server and appending it. The fragment arguments supply
 * the tab JSON and the page type; onCreateView builds the tab grid, wires pull-to-refresh and
 * load-more, and sends the first request. Each load method sends the selected tab's id and pageNum
 * through an HttpRequest bound to messageHandler, and the handler passes the reply, by page type,
 * to one of three parsers that append to recommendList and rebuild the list adapter. pageNum,
 * selectedTabIndex, timeFilter and recommendList are shared by every trigger, so each trigger sets
 * them before it calls a load method.
 */
package com.example.yikangjie.yiyaojiedemo.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.yikangjie.yiyaojiedemo.ActivityDemo.ArticleDetailsActivity;
import com.example.yikangjie.yiyaojiedemo.ActivityDemo.SpecialistDetailsActivity;
import com.example.yikangjie.yiyaojiedemo.CustomViewDemo.GridViewForScrollView;
import com.example.yikangjie.yiyaojiedemo.CustomViewDemo.ListViewForScrollView;
import com.example.yikangjie.yiyaojiedemo.HttpRequest;
import com.example.yikangjie.yiyaojiedemo.R;
import com.example.yikangjie.yiyaojiedemo.adapter.ClassroomAdapter;
import com.example.yikangjie.yiyaojiedemo.adapter.OfficeDetailsAdapter;
import com.example.yikangjie.yiyaojiedemo.model.BeanRecommend;
import com.example.yikangjie.yiyaojiedemo.model.BeanTab;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.zyao89.view.zloading.ZLoadingDialog;
import com.zyao89.view.zloading.Z_TYPE;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the item-click listener for both the result list and the tab grid; onItemClick tells
 * them apart by the parent view's id.
 */
public class ClassroomFragment extends Fragment implements AdapterView.OnItemClickListener {
    private View rootView;
    /**
     * Starts at 1. Refresh, tab changes and sort changes reset it to 1, load-more adds one, and a
     * failed parse takes one back without going below 1. For example, if loading page 4 fails,
     * pageNum goes from 4 back to 3, so the next load-more asks for page 4 again.
     */
    private int pageNum = 1;
    private String pageType;//页面类型：5专家视频，4课件，其余为文章
    private String tabsJson;//科室标签json
    private ListViewForScrollView recommendListView;
    private GridViewForScrollView tabGridView;
    private List<BeanRecommend> recommendList = new ArrayList<>();
    /**
     * Holds the full department list parsed from tabsJson. If it stays empty, every load method
     * returns early through hasNoTabs.
     */
    private List<BeanTab> tabs;
    private LinearLayout filterLayout;
    private RelativeLayout sortLayoutFirst, sortLayoutSecond;
    private TextView sortTextFirst, sortTextSecond, sortMarkerFirst, sortMarkerSecond;
    /**
     * Maps each tab id to whether that tab is checked, and is shared with the grid adapter.
     * Because it is keyed by id, tabs that share an id share one checked state.
     */
    private HashMap<String, Boolean> selectedTabs;
    private OfficeDetailsAdapter tabAdapter;
    private ClassroomAdapter recommendAdapter;
    private SmartRefreshLayout refreshLayout;
    private ZLoadingDialog loadingView;
    private SharedPreferences preferences;
    /**
     * Only loadMeetingList sends this, as "time". The first sort option sets it to "0" and the
     * second to "1".
     */
    private String timeFilter = "0";//时间筛选参数，0或1
    /**
     * This is an index into the full tabs list, not into the truncated list the grid may show.
     */
    private int selectedTabIndex = 0;//当前选中的科室标签tab
    /**
     * The bundle must carry "pagerTypes" (the tab JSON) and "pagerTypes1" (the page type), because
     * onCreate reads both and later code calls methods on them.
     */
    public static ClassroomFragment newInstance(Bundle bundle) {
        ClassroomFragment fragment = new ClassroomFragment();
        fragment.setArguments(bundle);
        return fragment;
    }
    @SuppressLint("HandlerLeak")
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {//此方法在主线程中执行
            // Drops a reply that arrives after the fragment has left its activity, when the
            // context and views can no longer be used.
            if (getActivity() == null) return;
            // Only messages with what 101 are parsed. The parser is chosen by the same pageType
            // that chose the request, so each reply goes to the parser that matches its field
            // names.
            if (msg.what == 101) {
                String valueString = msg.getData().getString("value");
                if (pageType.equals("5")) {
                    parseSpecialistResponse(valueString);
                } else if (pageType.equals("4")) {
                    parseCoursewareResponse(valueString);
                } else {
                    parseArticleResponse(valueString);
                }
            }
            super.handleMessage(msg);
        }
    };
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments().getString("pagerType");
        // initTabs calls equals on this value, so the argument must be present. An empty string
        // means no tabs.
        tabsJson = getArguments().getString("pagerTypes");
        // This is compared with equals throughout the class, so it must not be null.
        pageType = getArguments().getString("pagerTypes1");

    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_classroom_tab, container, false);
        loadingView = new ZLoadingDialog(getContext());
        recommendListView = (ListViewForScrollView) rootView.findViewById(R.id.fragment_classroom_lv);
        tabGridView = (GridViewForScrollView) rootView.findViewById(R.id.tab_classroom_Gv);
        tabGridView.setOnItemClickListener(this);
        recommendListView.setOnItemClickListener(this);
        tabs = new ArrayList<>();
        selectedTabs = new HashMap<>();
        // These three calls must come before the first load. hasNoTabs uses refreshLayout, and the
        // branch below uses filterLayout, and both are assigned only here.
        initTabs();
        initTabViews();
        initRefresh();
        //默认展示第一个tab
        selectedTabIndex = 0;
        recommendList.clear();
        pageNum = 1;
        // The time filter row is shown only when pageType is "0". The other article types still
        // send time "0".
        if (pageType.equals("5")) {
            loadVideoList();
            filterLayout.setVisibility(View.GONE);
        } else if (pageType.equals("4")) {
            loadCoursewareList();
            filterLayout.setVisibility(View.GONE);
        } else {
            timeFilter = "0";
            loadMeetingList();
            if (pageType.equals("0"))
                filterLayout.setVisibility(View.VISIBLE);
            else
                filterLayout.setVisibility(View.GONE);
        }
        return rootView;
    }

    /**
     * Hides the root view while the fragment is not the current page and shows it again when it
     * becomes current. Pager adapters such as FragmentPagerAdapter call setMenuVisibility on page
     * changes.
     */
    @Override
    public void setMenuVisibility(boolean visible) {
        super.setMenuVisibility(visible);
        if (getView()!=null) {
            getView().setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    //设置下拉刷新和上拉加载
    private void initRefresh() {
        refreshLayout = (SmartRefreshLayout) rootView.findViewById(R.id.classroom_smartLayout);//获取刷新的view
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {//下拉刷新
                // A refresh starts again from page 1. Before the first response arrives the
                // adapter is still null, so notify is skipped.
                pageNum = 1;
                recommendList.clear();
                if (recommendAdapter != null) recommendAdapter.notifyDataSetChanged();
                if (pageType.equals("5")) {
                    loadVideoList();
                } else if (pageType.equals("4")) {
                    loadCoursewareList();
                } else {
                    loadMeetingList();
                }
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {//上拉加载
                // Asks for the next page before the request goes out. If that page fails, the
                // parsers take the increment back.
                pageNum++;
                if (pageType.equals("5")) {
                    loadVideoList();
                } else if (pageType.equals("4")) {
                    loadCoursewareList();
                } else {
                    loadMeetingList();
                }
            }
        });
    }
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        switch (parent.getId()) {
            case R.id.fragment_classroom_lv://列表item点击事件
                Intent intent;
                if (pageType.equals("5")) {
                    intent = new Intent(getActivity(), SpecialistDetailsActivity.class);
                } else {
                    intent = new Intent(getActivity(), ArticleDetailsActivity.class);
                    // Courseware opens the article screen with type "3". Other article types pass
                    // their own pageType, and the video screen receives only the id.
                    intent.putExtra("type", pageType.equals("4") ? "3" : pageType);
                    intent.putExtra("imageurl", recommendList.get(position).getIconImage());
                }
                intent.putExtra("id", recommendList.get(position).getId());
                startActivity(intent);
                break;
            case R.id.tab_classroom_Gv://科室标签tab点击事件
                // The dialog is dismissed later by whichever parser handles the reply, or right
                // away by hasNoTabs when there is nothing to request.
                loadingView.setLoadingBuilder(Z_TYPE.SNAKE_CIRCLE);
                loadingView.setLoadingColor(Color.parseColor("#3BBBA4"));
                loadingView.setHintTextSize(14);
                loadingView.setCancelable(false);
                loadingView.setHintText("加载中...");
                loadingView.show();

                //清空列表
                recommendList.clear();
                selectedTabIndex = position;
                pageNum = 1;
                //更新选中状态
                for (int i = 0; i < tabs.size(); i++) {
                    BeanTab tab1 = tabs.get(i);
                    BeanTab tab2 = tabs.get(position);
                    if (tab1.getIdTab().equals(tab2.getIdTab()))
                        selectedTabs.put(tab1.getIdTab(), true);
                    else
                        selectedTabs.put(tab1.getIdTab(), false);
                }
                tabAdapter.setCheckedMap(selectedTabs);
                // Setting the adapter again makes the grid redraw every cell using the updated
                // checked map.
                tabGridView.setAdapter(tabAdapter);
                tabAdapter.notifyDataSetChanged();
                //请求数据
                if (pageType.equals("5")) {
                    loadVideoList();
                } else if (pageType.equals("4")) {
                    loadCoursewareList();
                } else {
                    loadMeetingList();
                }
        }
    }
    /**
     * Called when the grid adapter's "more" action fires. It swaps the truncated adapter for one
     * that shows every tab, keeps the same checked map, and passes itself on so the new adapter
     * can call it too.
     */
    private OfficeDetailsAdapter.OnMoreClickListener tabChangeListener = new OfficeDetailsAdapter.OnMoreClickListener() {
        @Override
        public void onMoreClick() {
            tabAdapter = new OfficeDetailsAdapter(tabs, tabs, tabChangeListener);
            tabAdapter.setCheckedMap(selectedTabs);
            tabGridView.setAdapter(tabAdapter);
        }
    };
    private void initTabs() {
        // An empty string skips parsing, so tabs stays empty and no grid adapter is set. A null
        // value would throw here.
        if (!tabsJson.equals("")) {
            JSONArray tabsArray = null;
            try {
                tabsArray = new JSONArray(tabsJson);
                for (int i = 0; i < tabsArray.length(); i++) {
                    BeanTab tabBean = new BeanTab();
                    JSONObject tabJson = tabsArray.getJSONObject(i);
                    String tabText = tabJson.getString("name");
                    String tabID = tabJson.getString("id");
                    tabBean.setIdTab(tabID);
                    tabBean.setNameTab(tabText);
                    tabs.add(tabBean);
                    // The first tab starts checked, which matches selectedTabIndex starting at 0.
                    if (i == 0)
                        selectedTabs.put(tabID, true);
                    else
                        selectedTabs.put(tabID, false);
                }
                // This placeholder has no id or name and is added only when the list is truncated,
                // as the eighth cell.
                BeanTab tab = new BeanTab();//更多科室tab项，固定显示第8个
                // With 8 or fewer tabs, every tab is shown. With 12 tabs, the grid gets the first
                // 7 plus the placeholder, 8 cells in all, while the full list is passed as the
                // second argument.
                if (tabs.size() <= 8) {
                    tabAdapter = new OfficeDetailsAdapter(tabs, tabs, tabChangeListener);
                    tabAdapter.setCheckedMap(selectedTabs);
                    tabGridView.setAdapter(tabAdapter);
                } else {
                    List<BeanTab> tabLimitList = new ArrayList<>();//限制显示的科室数目
                    for (int i = 0; i < 7; i++) {
                        tabLimitList.add(tabs.get(i));
                    }
                    tabLimitList.add(tab);
                    tabAdapter = new OfficeDetailsAdapter(tabLimitList, tabs, tabChangeListener);
                    tabAdapter.setCheckedMap(selectedTabs);
                    tabGridView.setAdapter(tabAdapter);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
    //没有科室标签（空的科室json）时无从请求：收起加载框和刷新，列表留空
    private boolean hasNoTabs() {
        // When there are no tabs, this closes the loading dialog and ends any refresh or load-more
        // animation after 200 ms, because no reply will come to do it. The callers use the return
        // value to skip the request.
        if (tabs.isEmpty()) {
            loadingView.dismiss();
            refreshLayout.finishRefresh(200);
            refreshLayout.finishLoadMore(200);
        }
        return tabs.isEmpty();
    }
    private void initTabViews() {
        filterLayout = (LinearLayout) rootView.findViewById(R.id.fragment_classroom_ll);
        sortLayoutFirst = (RelativeLayout) rootView.findViewById(R.id.fragment_classroom_rl1);
        sortLayoutSecond = (RelativeLayout) rootView.findViewById(R.id.fragment_classroom_rl2);
        sortTextFirst = (TextView) rootView.findViewById(R.id.fragment_classroom_tv1);
        sortTextSecond = (TextView) rootView.findViewById(R.id.fragment_classroom_tv2);
        sortMarkerFirst = (TextView) rootView.findViewById(R.id.fragment_classroom_tvx1);
        sortMarkerSecond = (TextView) rootView.findViewById(R.id.fragment_classroom_tvx2);
        sortTextFirst.setTextColor(Color.parseColor("#3BBBA4"));
        sortTextSecond.setTextColor(Color.parseColor("#333333"));
        sortMarkerFirst.setBackgroundColor(Color.parseColor("#3BBBA4"));
        sortMarkerSecond.setBackgroundColor(Color.parseColor("#FFFFFF"));
        // The first sort option highlights itself, dims the second, and reloads from page 1 with
        // timeFilter "0".
        sortLayoutFirst.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sortTextFirst.setTextColor(Color.parseColor("#3BBBA4"));
                sortTextSecond.setTextColor(Color.parseColor("#333333"));
                sortMarkerFirst.setBackgroundColor(Color.parseColor("#3BBBA4"));
                sortMarkerSecond.setBackgroundColor(Color.parseColor("#FFFFFF"));
                //清空列表
                recommendList.clear();
                pageNum = 1;
                timeFilter = "0";
                loadingView.setLoadingBuilder(Z_TYPE.SNAKE_CIRCLE);
                loadingView.setLoadingColor(Color.parseColor("#3BBBA4"));
                loadingView.setHintTextSize(14);
                loadingView.setCancelable(false);
                loadingView.setHintText("加载中...");
                loadingView.show();

                //按时间筛选
                loadMeetingList();
            }
        });
        // The second sort option builds a fresh dialog before showing it, then reloads from page 1
        // with timeFilter "1".
        sortLayoutSecond.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadingView = new ZLoadingDialog(getContext());
                loadingView.setLoadingBuilder(Z_TYPE.SNAKE_CIRCLE);
                loadingView.setLoadingColor(Color.parseColor("#3BBBA4"));
                loadingView.setHintTextSize(14);
                loadingView.setCancelable(false);
                loadingView.setHintText("加载中...");
                loadingView.show();
                sortTextFirst.setTextColor(Color.parseColor("#333333"));
                sortTextSecond.setTextColor(Color.parseColor("#3BBBA4"));
                sortMarkerFirst.setBackgroundColor(Color.parseColor("#FFFFFF"));
                sortMarkerSecond.setBackgroundColor(Color.parseColor("#3BBBA4"));
                //清空列表
                recommendList.clear();
                pageNum = 1;
                timeFilter = "1";
                //按时间筛选
                loadMeetingList();
            }
        });
    }

    //获取文章列表数据
    private void loadMeetingList() {
        if (hasNoTabs()) return;
        // Each call builds a new HttpRequest bound to messageHandler, so the reply comes back
        // through handleMessage and not as a return value.
        HttpRequest httpRequest = new HttpRequest(getContext(), messageHandler);
        HashMap<String, Object> param = new HashMap<>();
        param.put("type", pageType);
        param.put("time", timeFilter);
        param.put("flag", "1");
        // hasNoTabs has already returned false, so tabs is not empty here.
        param.put("officeId", tabs.get(selectedTabIndex).getIdTab());//科室id
        param.put("pageNum", pageNum);
        httpRequest.sendRequest("http://medhub.example/app/article/meetList.htm", 1, param);
    }

    //获取视频数据
    private void loadVideoList() {
        if (hasNoTabs()) return;
        HttpRequest httpRequest = new HttpRequest(getContext(), messageHandler);
        HashMap<String, Object> param = new HashMap<>();
        param.put("flag", "1");
        param.put("officeId", tabs.get(selectedTabIndex).getIdTab());//科室id
        param.put("pageNum", pageNum);
        httpRequest.sendRequest("http://medhub.example/app/vedio/list.htm", 1, param);
    }
    //获取课件数据
    private void loadCoursewareList() {
        if (hasNoTabs()) return;
        // Courseware requests also send the stored userId, or an empty string if "userdata" has
        // none.
        preferences = getActivity().getSharedPreferences("userdata", Context.MODE_PRIVATE);
        String userId = preferences.getString("userId", "");
        HttpRequest httpRequest = new HttpRequest(getContext(), messageHandler);
        HashMap<String, Object> param = new HashMap<>();
        param.put("userId", userId);
        param.put("flag", "1");
        param.put("officeId", tabs.get(selectedTabIndex).getIdTab());//科室id
        param.put("pageNum", pageNum);
        httpRequest.sendRequest("http://medhub.example/app/courseware/list.htm", 1, param);
    }
    //解析课件数据
    private void parseCoursewareResponse(String response) {
        try {
            JSONObject responseJson = new JSONObject(response);
            // A true "result" means the reply has an "obj" array with one entry per row. Otherwise
            // the server's "msg" is shown and the page advance is taken back.
            if (responseJson.getBoolean("result")) {
                JSONArray objArr = responseJson.getJSONArray("obj");
                for (int i = 0; i < objArr.length(); i++) {
                    BeanRecommend beanRecommend = new BeanRecommend();
                    JSONObject jsonObject = objArr.getJSONObject(i);
                    String name = jsonObject.getString("title");
                    // For courseware, the brief line shows the attachment name, and all six fields
                    // are required.
                    String docName = jsonObject.getString("adjunctName");
                    String look = jsonObject.getString("look");
                    String praise = jsonObject.getString("praise");
                    String icon = jsonObject.getString("icon");
                    String id = jsonObject.getString("id");
                    beanRecommend.setTitle(name);
                    beanRecommend.setBrief(docName);
                    beanRecommend.setLook(look);
                    beanRecommend.setPraise(praise);
                    beanRecommend.setIconImage(icon);
                    beanRecommend.setId(id);
                    recommendList.add(beanRecommend);
                }
            } else {
                Toast.makeText(getContext(), responseJson.getString("msg"), Toast.LENGTH_LONG).show();
                if (pageNum > 1) pageNum--;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            if (pageNum > 1) pageNum--;
        }
        // This runs on every outcome. It closes the dialog, binds a new adapter to the whole
        // accumulated list, and ends both refresh animations after 200 ms.
        loadingView.dismiss();
        recommendAdapter = new ClassroomAdapter(recommendList, pageType);
        recommendListView.setAdapter(recommendAdapter);
        recommendAdapter.notifyDataSetChanged();
        refreshLayout.finishRefresh(200);
        refreshLayout.finishLoadMore(200);

    }
    //解析文章列表数据
    public void parseArticleResponse(String response) {
        try {
            JSONObject responseJson = new JSONObject(response);
            if (responseJson.getBoolean("result")) {
                JSONArray objArr = responseJson.getJSONArray("obj");
                for (int i = 0; i < objArr.length(); i++) {
                    BeanRecommend beanRecommend = new BeanRecommend();
                    JSONObject jsonObject = objArr.getJSONObject(i);
                    String name = jsonObject.getString("title");
                    String docName = jsonObject.getString("brief");
                    String look = jsonObject.getString("look");
                    String praise = jsonObject.getString("praise");
                    String icon = jsonObject.getString("icon");
                    String id = jsonObject.getString("id");
                    beanRecommend.setTitle(name);
                    beanRecommend.setBrief(docName);
                    beanRecommend.setLook(look);
                    beanRecommend.setPraise(praise);
                    beanRecommend.setIconImage(icon);
                    beanRecommend.setId(id);
                    recommendList.add(beanRecommend);
                }
            } else {
                Toast.makeText(getContext(), responseJson.getString("msg"), Toast.LENGTH_LONG).show();
                if (pageNum > 1) pageNum--;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            if (pageNum > 1) pageNum--;
        }
        loadingView.dismiss();
        recommendAdapter = new ClassroomAdapter(recommendList, pageType);
        recommendListView.setAdapter(recommendAdapter);
        recommendAdapter.notifyDataSetChanged();
        refreshLayout.finishRefresh(200);
        // Ending both animations on every reply covers both triggers, since this method cannot
        // tell whether a refresh or a load-more started the request.
        refreshLayout.finishLoadMore(200);
    }
    //解析专家视频数据
    public void parseSpecialistResponse(String response) {
        try {
            JSONObject responseJson = new JSONObject(response);
            if (responseJson.getBoolean("result")) {
                JSONArray objArr = responseJson.getJSONArray("obj");
                for (int i = 0; i < objArr.length(); i++) {
                    BeanRecommend beanRecommend = new BeanRecommend();
                    JSONObject jsonObject = objArr.getJSONObject(i);
                    String name = jsonObject.getString("name");
                    String docName = jsonObject.getString("doctorName");
                    String icon = jsonObject.getString("icon");
                    String id = jsonObject.getString("id");
                    String look = jsonObject.getString("look");
                    beanRecommend.setTitle(name);
                    beanRecommend.setBrief(docName);
                    beanRecommend.setIconImage(icon);
                    beanRecommend.setId(id);
                    beanRecommend.setLook(look);
                    recommendList.add(beanRecommend);
                }
            } else {
                Toast.makeText(getContext(), responseJson.getString("msg"), Toast.LENGTH_LONG).show();
                if (pageNum > 1) pageNum--;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // Takes back only the page advance, so the next load-more asks for the same page
            // again.
            if (pageNum > 1) pageNum--;
        }
        loadingView.dismiss();
        recommendAdapter = new ClassroomAdapter(recommendList, pageType);
        recommendListView.setAdapter(recommendAdapter);
        recommendAdapter.notifyDataSetChanged();
        // Only a reply, or hasNoTabs, ends these animations. A request that never gets a reply
        // leaves them running.
        refreshLayout.finishRefresh(200);
        refreshLayout.finishLoadMore(200);
    }
}
