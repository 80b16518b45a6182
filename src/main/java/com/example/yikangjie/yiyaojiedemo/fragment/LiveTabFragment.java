/*
 * Shows a grid of tabs built from the "pagerTypes" JSON argument, and a paged list of live entries
 * for the selected tab fetched over HTTP. onCreate keeps the tab JSON and onCreateView turns it
 * into tabs through loadTabs. onCreateView then sets up the list and loads page 1. Responses reach
 * the handler, and handleLiveResponse appends the parsed entries to the shared lives list.
 * Pull-to-refresh and tab clicks reset lives and pageNum to 1 before loading. Load-more raises
 * pageNum, and a failed response lowers it again.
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
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.yikangjie.yiyaojiedemo.ActivityDemo.LiveDetailsActivity;
import com.example.yikangjie.yiyaojiedemo.ActivityDemo.LoginActivity;
import com.example.yikangjie.yiyaojiedemo.CustomViewDemo.GridViewForScrollView;
import com.example.yikangjie.yiyaojiedemo.HttpRequest;
import com.example.yikangjie.yiyaojiedemo.R;
import com.example.yikangjie.yiyaojiedemo.adapter.LiveBannerAdapter;
import com.example.yikangjie.yiyaojiedemo.adapter.OfficeDetailsAdapter;
import com.example.yikangjie.yiyaojiedemo.model.BeanLive;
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

public class LiveTabFragment extends Fragment implements AdapterView.OnItemClickListener
{
    private static final String liveURL = "http://health.example/app/live/LiveList.htm";
    /**
     * Prefix put in front of each icon path from the response to make a full image address.
     */
    private static final String iconURLFront = "http://health.example/";

    private View rootView;
    private SharedPreferences userPrefs;
    /**
     * JSON array text taken from the "pagerTypes" argument in onCreate and parsed by loadTabs; an
     * empty string leaves the grid without an adapter.
     */
    private String tabsJson;
    private LiveBannerAdapter liveAdapter;
    private ZLoadingDialog loadingDialog;

    private List<BeanTab> tabs;
    /**
     * Checked flag per tab, keyed by tab id, so tabs that share an id also share one flag; the tab
     * adapter reads it to mark the selection.
     */
    private HashMap<String,Boolean> tabSelected;
    private OfficeDetailsAdapter tabAdapter;
    /**
     * Collects entries across pages and persists for the fragment's lifetime; onCreateView,
     * refresh and tab clicks each clear it before loading page 1.
     */
    private List<BeanLive> lives = new ArrayList<BeanLive>();


    private GridViewForScrollView gridTabs;
    private RecyclerView liveRecycler;
    private SmartRefreshLayout refreshLayout;

    private TextView emptyText;
    /**
     * Page requested next, counting from 1; load-more raises it and a failed response lowers it
     * again, but never below 1.
     */
    private int pageNum = 1;
    /**
     * Index into tabs, starting at the first tab, which loadTabs also marks as checked.
     */
    private int selectedTab = 0;



    public LiveTabFragment() {
    }
    /**
     * The bundle must carry "pagerTypes", because onCreate reads it from getArguments() without
     * checking.
     */
    public static LiveTabFragment newInstance(Bundle bundle){
        LiveTabFragment fragment=new LiveTabFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    private void loadLives(){
        HashMap<String,Object> map = new HashMap<>();
        map.put("pageNum",pageNum);
        // An office without sub-departments has no tab to ask for: its page stays empty and a
        // pull on it ends at once. Otherwise selectedTab indexes tabs. The tab id is sent as
        // appName, and pageNum picks the page, starting at 1.
        if (tabs.isEmpty()) {
            if (refreshLayout != null) {
                refreshLayout.finishRefresh(200);
                refreshLayout.finishLoadMore(200);
            }
            return;
        }
        map.put("appName",tabs.get(selectedTab).getIdTab());
        // The handler goes with the request, and handleMessage treats a what of 101 as this list's
        // response.
        new HttpRequest(getContext(), handler).sendRequest(liveURL, 1, map);
    }

    @SuppressLint("HandlerLeak")
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // A detached fragment drops the message, so no view is touched after detaching.
            if (getActivity() == null) return;

            // Runs for every message, including responses to refresh or load-more, where the
            // dialog was never shown.
            loadingDialog.dismiss();
            switch (msg.what) {
                // live list response
                case 101:
                    String result = msg.getData().getString("value");
                    handleLiveResponse(result);
                    break;
            }
        }
    };
    /**
     * Expects an object with "result", "msg" and an "obj" array. On success each item is appended,
     * so 3 items on page 2 after 10 from page 1 leave 13 entries. A false result or a JSON error
     * lowers pageNum so the next load-more asks for the same page again: a failing page 3 leaves
     * pageNum at 2. Items parsed before a JSON error stay in lives.
     */
    private void handleLiveResponse(String data){
        try {
            JSONObject jo = new JSONObject(data);
            // Read before result is checked, so a missing "msg" goes to the catch even when the
            // request succeeded.
            String msg = jo.getString("msg");
            boolean result = jo.getBoolean("result");
            if (result) {
                JSONArray arr = jo.getJSONArray("obj");
                for (int i = 0; i < arr.length(); i++) {
                    JSONObject aLive = arr.getJSONObject(i);
                    BeanLive live = new BeanLive();
                    // An icon of "img/a.png" becomes iconURLFront followed by "img/a.png".
                    live.setIcon(iconURLFront + aLive.getString("icon"));
                    live.setId(aLive.getString("id"));
                    live.setStartTime(aLive.getString("startTime"));
                    live.setTitle(aLive.getString("title"));
                    live.setType(aLive.getString("type"));
                    lives.add(live);
                }
                // The whole accumulated list is handed over and the adapter is reattached on every
                // response.
                liveAdapter.setLiveList(lives);
                liveRecycler.setAdapter(liveAdapter);
                // Counts all loaded pages, so the notice appears only when nothing at all has
                // loaded for this tab.
                if (lives.size() == 0) {
                    emptyText.setVisibility(View.VISIBLE);
                    emptyText.setText("当前科室近期还没有直播或回放，敬请期待！！！");
                } else {
                    emptyText.setVisibility(View.GONE);
                }
                // Both are finished because the response may answer either a refresh or a
                // load-more.
                refreshLayout.finishRefresh(200);
                refreshLayout.finishLoadMore(200);
            } else {
                Toast.makeText(getContext(), msg, Toast.LENGTH_LONG).show();
                refreshLayout.finishRefresh(200);
                refreshLayout.finishLoadMore(200);
                if (pageNum > 1) pageNum--;
            }
        }catch (JSONException e){
            e.printStackTrace();
            refreshLayout.finishRefresh(200);
            refreshLayout.finishLoadMore(200);
            if (pageNum > 1) pageNum--;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The returned value is not kept.
        getArguments().getString("pagerType");
        tabsJson = getArguments().getString("pagerTypes");

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_live_tab, container, false);

        // Holds "userId", which the item click checks before opening entries that require login.
        userPrefs = getActivity().getSharedPreferences("userdata", Context.MODE_PRIVATE);
        loadingDialog = new ZLoadingDialog(getContext());
        tabs = new ArrayList<BeanTab>();
        tabSelected = new HashMap<String, Boolean>();

        gridTabs = (GridViewForScrollView) rootView.findViewById(R.id.tab_classroom_Gv);
        gridTabs.setOnItemClickListener(this);

        // Must come before loadLives, which reads tabs and selectedTab.
        loadTabs();

        emptyText = (TextView)rootView.findViewById(R.id.tablive_Linear_tishi);

        WindowManager manager = (WindowManager)getActivity().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        manager.getDefaultDisplay().getMetrics(displayMetrics);
        // Screen width in pixels, given to the adapter as the width of each item.
        int width = displayMetrics.widthPixels ;
        liveAdapter = new LiveBannerAdapter(getContext());
        liveAdapter.setItemWidth(width);


        liveRecycler = (RecyclerView) rootView.findViewById(R.id.tablive_Linear_Gv);
        LinearLayoutManager linearLayoutManager =new LinearLayoutManager(getContext());
        linearLayoutManager.setSmoothScrollbarEnabled(true);
        linearLayoutManager.setAutoMeasureEnabled(true);
        liveRecycler.setNestedScrollingEnabled(false);
        liveRecycler.setHasFixedSize(true);
        liveRecycler.setLayoutManager(linearLayoutManager);
        liveAdapter.setOnItemClickListener(new LiveBannerAdapter.LiveViewHolder.LiveItemClickListener() {
            @Override
            public void onItemClick(View view,int postion) {
                switch (view.getId()){
                    case R.id.adapter_live_viewpager_onclick:
                        Intent intent;
                        // type "0" opens without login, others need a logged-in user
                        if(lives.get(postion).getType().equals("0")) {
                            intent = new Intent(getContext(), LiveDetailsActivity.class);
                            intent.putExtra("id", lives.get(postion).getId());
                        } else {
                            String userId = userPrefs.getString("userId", "");
                            if (userId.equals("")) {
                                intent = new Intent(getContext(), LoginActivity.class);
                            } else {
                                intent = new Intent(getContext(), LiveDetailsActivity.class);
                                intent.putExtra("id", lives.get(postion).getId());
                            }
                        }
                        startActivity(intent);
                        break;
                }
            }
        });


        // The lives field outlives the view, so it is cleared here to keep a recreated view from
        // appending to old entries.
        lives.clear();
        pageNum = 1;
        loadLives();

        // refreshLayout is assigned here, after the first loadLives, which is why loadLives checks
        // it for null.
        initRefresh();
        return rootView;
    }

    private void loadTabs(){
        if(!tabsJson.equals("")){
            try {
                JSONArray tabArr = new JSONArray(tabsJson);
                for(int i=0; i<tabArr.length(); i++){
                    BeanTab tab = new BeanTab();
                    JSONObject obj = tabArr.getJSONObject(i);
                    String content = obj.getString("name");
                    String appName = obj.getString("id");
                    tab.setIdTab(appName);
                    tab.setNameTab(content);
                    tabs.add(tab);
                    // Only the first tab starts checked, matching the initial selectedTab of 0.
                    if(i == 0){
                        tabSelected.put(appName,true);
                    } else {
                        tabSelected.put(appName,false);
                    }
                }

                // Blank tab, used only as the eighth grid cell when the grid is collapsed.
                BeanTab tab = new BeanTab();
                // Up to 8 tabs are shown in full. From 9 on, the grid gets the first 7 tabs plus a
                // blank tab, so 10 tabs show as 7 plus the blank one. The full list is passed
                // alongside.
                if(tabs.size() <= 8){
                    tabAdapter = new OfficeDetailsAdapter(tabs,tabs,tabListener);
                    tabAdapter.setCheckedMap(tabSelected);
                    gridTabs.setAdapter(tabAdapter);
                } else {
                    // show the first 7 tabs followed by an empty placeholder tab
                    List<BeanTab> tabList = new ArrayList<BeanTab>();
                    for(int i=0; i<7; i++){
                        tabList.add(tabs.get(i));
                    }
                    tabList.add(tab);

                    tabAdapter = new OfficeDetailsAdapter(tabList,tabs,tabListener);
                    tabAdapter.setCheckedMap(tabSelected);
                    gridTabs.setAdapter(tabAdapter);
                }

            }catch (JSONException e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Swaps in an adapter that shows every tab, reusing tabSelected so the checked tab stays
     * marked.
     */
    private OfficeDetailsAdapter.OnMoreClickListener tabListener = new OfficeDetailsAdapter.OnMoreClickListener() {
        @Override
        public void onMoreClick() {
            tabAdapter = new OfficeDetailsAdapter(tabs,tabs,tabListener);
            tabAdapter.setCheckedMap(tabSelected);
            gridTabs.setAdapter(tabAdapter);


        }
    };

    /*
	加载下拉刷新
	*/
    private void initRefresh(){

        refreshLayout = (SmartRefreshLayout)rootView.findViewById(R.id.smartLayout_live);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // A refresh starts again from page 1 with an empty list.
                pageNum = 1;
                lives.clear();
                // Redraws at once so the cleared list shows before the response arrives.
                liveAdapter.notifyDataSetChanged();
                loadLives();
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {

                // The page advances before the request; handleLiveResponse undoes this if the
                // response fails.
                pageNum++;
                loadLives();
            }
        });
    }



    @Override
    public void setMenuVisibility(boolean visible) {
        super.setMenuVisibility(visible);
        // When getView() is null nothing changes. Otherwise the view shows or hides with visible.
        if (getView() == null) {
            return;
        }
        if (visible) {
            getView().setVisibility(View.VISIBLE);
        } else {
            getView().setVisibility(View.GONE);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // show the loading dialog while the selected tab's lives load
        loadingDialog.setLoadingBuilder(Z_TYPE.SNAKE_CIRCLE);
        loadingDialog.setLoadingColor(Color.parseColor("#3BBBA4"));
        loadingDialog.setHintTextSize(14.0F);
        loadingDialog.setCancelable(false);
        loadingDialog.setHintText("加载中...");
        loadingDialog.show();

        lives.clear();
        selectedTab = position;
        pageNum = 1;
        // Marks only tabs whose id equals the clicked tab's id as checked, and clears every other
        // flag.
        for(int i=0; i<tabs.size(); i++){
            BeanTab tab = tabs.get(i);
            BeanTab clickedTab = tabs.get(position);

            if(tab.getIdTab().equals(clickedTab.getIdTab())){
                tabSelected.put(tab.getIdTab(),true);
            } else {
                tabSelected.put(tab.getIdTab(),false);
            }
        }
        tabAdapter.setCheckedMap(tabSelected);
        // Reattached so the grid redraws with the new checked marks.
        gridTabs.setAdapter(tabAdapter);
        tabAdapter.notifyDataSetChanged();
        // The loading dialog shown above is dismissed by the handler when the response arrives.
        loadLives();
    }
}
