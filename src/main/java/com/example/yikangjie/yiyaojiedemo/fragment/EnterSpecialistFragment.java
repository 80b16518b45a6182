/*
 * Shows one hospital's departments as a selectable grid, with a paged grid of that department's
 * doctors below it, each with a follow toggle. The department list arrives as a JSON string in the
 * "pagerType" argument. onCreateView hands it to loadTabs, which fills tabs and tabSelection and
 * then asks for the first doctor page. Responses come back through messageHandler: message 101
 * appends a doctor page to organizations and attentionStates, and message 104 flips the follow
 * flag of the doctor at selectedPosition. Pull-to-refresh and tab clicks reset pageNum to 1 and
 * clear both collections before calling loadDoctors, while load-more only increments pageNum.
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
import android.widget.Toast;

import com.example.yikangjie.yiyaojiedemo.ActivityDemo.LoginActivity;
import com.example.yikangjie.yiyaojiedemo.ActivityDemo.PersonalInformationActivity;
import com.example.yikangjie.yiyaojiedemo.CustomViewDemo.GridViewForScrollView;
import com.example.yikangjie.yiyaojiedemo.HttpRequest;
import com.example.yikangjie.yiyaojiedemo.R;
import com.example.yikangjie.yiyaojiedemo.adapter.OfficeDetailsAdapter;
import com.example.yikangjie.yiyaojiedemo.adapter.SpecialistAdapter;
import com.example.yikangjie.yiyaojiedemo.model.BeanOrganization;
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
 * 医院详情-专家-tab页面
 */
public class EnterSpecialistFragment extends Fragment implements AdapterView.OnItemClickListener {

    private View rootView;

    /**
     * Both grids send clicks to onItemClick, which tells them apart by the parent view's id.
     */
    private GridViewForScrollView tabGrid, doctorGrid;

    //数据源
    private List<BeanTab> tabs;

    //是否为选中
    private HashMap<String, Boolean> tabSelection;

    //适配器
    private OfficeDetailsAdapter tabAdapter;
    /**
     * Created once per view in onCreateView and given the same organizations list and
     * attentionStates map, so changes to those collections show up after notifyDataSetChanged.
     */
    private SpecialistAdapter doctorAdapter;
    private ZLoadingDialog loadingDialog;
    /**
     * Stays null until initRefresh runs, which is after loadTabs, so loadDoctors checks it before
     * use.
     */
    private SmartRefreshLayout refreshLayout;

    //文件保存实例
    private SharedPreferences preferences;

    /**
     * 页数及选中的科室
     */
    private int pageNum = 1;
    /**
     * Index into tabs of the department whose doctors are shown; loadDoctors turns it into the
     * officeId parameter.
     */
    private int selectedTab = 0;
    /**
     * Raw JSON array of departments from the arguments; loadTabs calls equals on it, so it must
     * not be null.
     */
    private String tabsJson;

    /**
     * 医生列表及关注状态
     */
    private List<BeanOrganization> organizations = new ArrayList<>();
    /**
     * Maps a doctor id to its follow flag, where "1" means followed; because it is keyed by id,
     * the same doctor on two pages shares one entry.
     */
    private HashMap<String, String> attentionStates = new HashMap<>();
    /**
     * Position in organizations of the doctor whose follow button was tapped last;
     * handleAttentionResult reads it when the reply arrives.
     */
    private int selectedPosition = 0;

    @SuppressLint("HandlerLeak")
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (getActivity() == null) return;
            String value;
            switch (msg.what) {
                case 101:
                    value = msg.getData().getString("value");
                    handleDoctorList(value);
                    break;
                case 104:
                    value = msg.getData().getString("value");
                    handleAttentionResult(value);
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Shows a dialog the user cannot cancel, remembers the tapped position, and sends a request
     * asking for the opposite of the current flag. Without a stored userId it opens the login
     * screen and dismisses the dialog instead.
     */
    private SpecialistAdapter.OnFollowClickListener followClickListener = new SpecialistAdapter.OnFollowClickListener() {
        @Override
        public void onFollowClick(int position) {
            loadingDialog.setLoadingBuilder(Z_TYPE.SNAKE_CIRCLE);
            loadingDialog.setLoadingColor(Color.parseColor("#3BBBA4"));
            loadingDialog.setHintTextSize(14);
            loadingDialog.setCancelable(false);
            loadingDialog.setHintText("关注中...");
            loadingDialog.show();
            selectedPosition = position;
            // The flag comes from attentionStates rather than the bean, so it reflects toggles
            // already made on this page.
            String followFlag = attentionStates.get(organizations.get(position).getId());
            String userId = preferences.getString("userId", "");
            if (!userId.equals("")) {
                HttpRequest httpRequest = new HttpRequest(getContext(), messageHandler);
                HashMap<String, Object> params = new HashMap<>();
                params.put("userId", userId);
                params.put("hitUserId", organizations.get(position).getId());
                // Inverts the stored flag: a doctor stored as "1" sends type "0", and any other
                // value, such as "0", sends type "1".
                params.put("type", followFlag.equals("1") ? "0" : "1");
                httpRequest.setTag("viewPager");
                httpRequest.sendRequest("http://clinic-app.example/app/attention/add.htm", 1, params);
            } else {
                //打开登录界面
                Intent intent = new Intent(getContext(), LoginActivity.class);
                startActivity(intent);
                loadingDialog.dismiss();
            }
        }
    };

    /**
     * Called when the adapter's "more" cell is tapped; it rebuilds the grid with the full tabs
     * list as both arguments and keeps the current selection map.
     */
    private OfficeDetailsAdapter.OnMoreClickListener tabListener = new OfficeDetailsAdapter.OnMoreClickListener() {
        @Override
        public void onMoreClick() {
            tabAdapter = new OfficeDetailsAdapter(tabs, tabs, tabListener);
            tabAdapter.setCheckedMap(tabSelection);
            tabGrid.setAdapter(tabAdapter);
        }
    };

    /**
     * 获取医生分页数据
     */
    private void loadDoctors() {
        // With no departments, tabs.get(selectedTab) would throw, so no request is sent; the
        // indicators are still finished so a pull gesture does not spin forever.
        if (tabs.isEmpty()) {//没有科室时不请求，下拉时也结束刷新
            if (refreshLayout != null) {
                refreshLayout.finishRefresh(200);
                refreshLayout.finishLoadMore(200);
            }
            return;
        }
        String userId = preferences.getString("userId", "");
        HttpRequest request = new HttpRequest(getContext(), messageHandler);
        HashMap<String, Object> params = new HashMap<>();
        // The stored user id goes out as doctorId only when someone is logged in; otherwise the
        // key is left out.
        if (!userId.equals("")) {
            params.put("doctorId", userId);
        }
        params.put("officeId", tabs.get(selectedTab).getIdTab());
        // pageNum is owned by the callers: refresh and tab clicks set it to 1, and load-more
        // increments it before this call.
        params.put("pageNum", pageNum);
        request.sendRequest("http://clinic-app.example/app/doctor/doctorList.htm", 1, params);
    }

    /**
     * 处理医生列表
     *
     * @param value list
     */
    private void handleDoctorList(String value) {
        // Dismisses the loading dialog first, on every path. Items are only appended, so callers
        // must clear organizations and attentionStates beforehand to replace the list.
        loadingDialog.dismiss();
        try {
            JSONObject object = new JSONObject(value);
            String msg = object.getString("msg");
            // A false result shows the server's msg as a toast and keeps the current list.
            if (object.getBoolean("result")) {
                JSONArray jsonArray = object.getJSONArray("obj");

                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject itemObject = jsonArray.getJSONObject(i);

                    // All seven keys are read with getString; if one is missing, parsing jumps to
                    // the catch, which only stops the refresh indicators.
                    String hospitalName = itemObject.getString("hospitalName");
                    String name = itemObject.getString("name");
                    String icon = itemObject.getString("icon");
                    String fins = itemObject.getString("fins");
                    String id = itemObject.getString("id");
                    String resCount = itemObject.getString("resCount");
                    String ishit = itemObject.getString("ishit");

                    BeanOrganization organization = new BeanOrganization();
                    organization.setId(id);
                    organization.setName(name);
                    organization.setFins(fins);
                    organization.setIcon(icon);
                    organization.setIshit(ishit);
                    organization.setResCount(resCount);
                    organization.setHospitalName(hospitalName);

                    // Records the server's follow flag for the same id so the adapter and follow
                    // toggles can read it.
                    attentionStates.put(id, ishit);
                    organizations.add(organization);
                }

                doctorAdapter.setData(organizations, attentionStates);
                doctorAdapter.notifyDataSetChanged();

                // Both indicators are finished because either a refresh or a load-more may have
                // started this request; the 200 ms delay keeps the animation from cutting off
                // abruptly.
                refreshLayout.finishRefresh(200);
                refreshLayout.finishLoadMore(200);
            } else {
                Toast.makeText(getContext(), msg, Toast.LENGTH_LONG).show();
                refreshLayout.finishRefresh(200);
                refreshLayout.finishLoadMore(200);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            refreshLayout.finishRefresh(200);
            refreshLayout.finishLoadMore(200);
        }
    }

    /**
     * 处理关注结果
     *
     * @param value 关注结果
     */
    private void handleAttentionResult(String value) {
        // On success it flips the stored flag the same way the request chose its type: "1" becomes
        // "0", and anything else becomes "1". On failure it only shows msg.
        loadingDialog.dismiss();
        try {
            JSONObject object = new JSONObject(value);
            boolean result = object.getBoolean("result");
            String msg = object.getString("msg");
            if (result) {
                if (attentionStates.get(organizations.get(selectedPosition).getId()).equals("1")) {
                    attentionStates.put(organizations.get(selectedPosition).getId(), "0");
                } else {
                    attentionStates.put(organizations.get(selectedPosition).getId(), "1");
                }

                doctorAdapter.setData(organizations, attentionStates);
                doctorAdapter.notifyDataSetChanged();
            } else {
                Toast.makeText(getContext(), msg, Toast.LENGTH_LONG).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 初始化下拉刷新控件
     */
    private void initRefresh() {
        // Runs after loadTabs in onCreateView, so the first page request is sent before these
        // listeners exist.
        refreshLayout = rootView.findViewById(R.id.enter_specialist_smartLayout);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // A refresh restarts from page 1 and empties both collections, then redraws before
                // reloading, so the old page does not stay visible under the new one.
                pageNum = 1;
                organizations.clear();
                attentionStates.clear();
                doctorAdapter.notifyDataSetChanged();
                loadDoctors();
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // Asks for the next page; handleDoctorList appends it after the rows already
                // loaded.
                pageNum++;
                loadDoctors();
            }
        });
    }

    /**
     * The bundle must carry the department JSON under "pagerType", because onCreate reads it from
     * there.
     */
    public static EnterSpecialistFragment newInstance(Bundle bundle) {
        EnterSpecialistFragment fragment = new EnterSpecialistFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * 加载科室列表
     */
    private void loadTabs() {
        // An empty string leaves tabs empty and sends no doctor request. The first department
        // starts selected, matching selectedTab = 0.
        if (!tabsJson.equals("")) {
            try {
                JSONArray jsonArray = new JSONArray(tabsJson);

                for (int i = 0; i < jsonArray.length(); i++) {
                    BeanTab beanTab = new BeanTab();
                    JSONObject itemObject = jsonArray.getJSONObject(i);
                    String name = itemObject.getString("name");
                    String id = itemObject.getString("id");
                    beanTab.setIdTab(id);
                    beanTab.setNameTab(name);
                    tabs.add(beanTab);
                    // Only index 0 is marked true, so exactly one department is highlighted at
                    // first.
                    if (i == 0) {
                        tabSelection.put(id, true);
                    } else {
                        tabSelection.put(id, false);
                    }
                }
                BeanTab beanTab = new BeanTab();

                // Up to eight departments show in full. With more, the grid gets the first seven
                // plus an empty BeanTab as the eighth cell, and the adapter also receives the full
                // list. For example, 12 departments give 7 cells plus that extra cell, and
                // tabListener can later swap in all 12.
                if (tabs.size() <= 8) {
                    tabAdapter = new OfficeDetailsAdapter(tabs, tabs, tabListener);
                    tabAdapter.setCheckedMap(tabSelection);
                    tabGrid.setAdapter(tabAdapter);
                } else {
                    List<BeanTab> adapterTabs = new ArrayList<>();
                    for (int i = 0; i < 7; i++) {
                        adapterTabs.add(tabs.get(i));
                    }
                    adapterTabs.add(beanTab);
                    tabAdapter = new OfficeDetailsAdapter(adapterTabs, tabs, tabListener);
                    tabAdapter.setCheckedMap(tabSelection);
                    tabGrid.setAdapter(tabAdapter);
                }
                // The first doctor page is requested only after the departments parse, since
                // loadDoctors needs tabs.get(selectedTab).
                loadDoctors();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() is used without a check, so the fragment must be created with arguments,
        // as newInstance does.
        tabsJson = getArguments().getString("pagerType");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_enter_specialist_tab, container, false);

        // View state is reset here because the fragment instance and its collections can outlive
        // its view; without this, a recreated view would append to the old doctors.
        tabs = new ArrayList<>();
        selectedTab = 0;
        pageNum = 1;
        organizations.clear();
        attentionStates.clear();
        // The "userId" read from this "userdata" file decides whether requests carry a user id and
        // whether a follow tap opens the login screen.
        preferences = getActivity().getSharedPreferences("userdata", Context.MODE_PRIVATE);
        loadingDialog = new ZLoadingDialog(getContext());
        doctorAdapter = new SpecialistAdapter(followClickListener);

        tabGrid = rootView.findViewById(R.id.tab_enter_specialist_Gv);
        doctorGrid = rootView.findViewById(R.id.fragment_enter_specialist_gv);

        tabGrid.setOnItemClickListener(this);
        doctorGrid.setOnItemClickListener(this);
        doctorAdapter.setData(organizations, attentionStates);
        doctorGrid.setAdapter(doctorAdapter);

        tabSelection = new HashMap<>();
        // loadTabs needs tabGrid, tabSelection and doctorAdapter to be ready, which is why it
        // comes after their setup.
        loadTabs();

        initRefresh();

        return rootView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A tab click shows the loading dialog, switches selectedTab, restarts at page 1 with
        // emptied collections, and requests the new department. It then marks only the clicked id
        // as selected, re-sets the adapter and redraws.
        switch (parent.getId()) {
            case R.id.tab_enter_specialist_Gv://点击tab实现切换
                loadingDialog.setLoadingBuilder(Z_TYPE.SNAKE_CIRCLE);
                loadingDialog.setLoadingColor(Color.parseColor("#3BBBA4"));
                loadingDialog.setHintTextSize(14);
                loadingDialog.setCancelable(false);
                loadingDialog.setHintText("加载中...");
                loadingDialog.show();
                selectedTab = position;
                pageNum = 1;
                organizations.clear();
                attentionStates.clear();
                loadDoctors();
                // Ids are compared rather than positions, so the matching entry in tabSelection is
                // the one set to true.
                for (int i = 0; i < tabs.size(); i++) {
                    BeanTab itemTab = tabs.get(i);
                    BeanTab clickedTab = tabs.get(position);
                    if (itemTab.getIdTab().equals(clickedTab.getIdTab())) {
                        tabSelection.put(itemTab.getIdTab(), true);
                    } else {
                        tabSelection.put(itemTab.getIdTab(), false);
                    }
                }
                tabAdapter.setCheckedMap(tabSelection);
                // Setting the same adapter again makes the grid rebuild its cells with the new
                // checked map.
                tabGrid.setAdapter(tabAdapter);
                tabAdapter.notifyDataSetChanged();
                break;
            case R.id.fragment_enter_specialist_gv://点击跳转到个人介绍
                Intent intent = new Intent(getContext(), PersonalInformationActivity.class);
                // The doctor's id is passed to the profile screen under the key "userIds".
                intent.putExtra("userIds", organizations.get(position).getId());
                startActivity(intent);
                break;
        }
    }
}
