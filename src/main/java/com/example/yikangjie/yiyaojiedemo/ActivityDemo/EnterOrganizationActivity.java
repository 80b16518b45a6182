/*
 * Lists organizations in a paged grid and lets the user follow or unfollow each one. initView
 * wires the views and sends the first page request through initDown, and the shared handler routes
 * message 101 to loadOrganizations and message 104 to initJSON. organizations and followStates are
 * shared by both paths and always handed to the adapter together, with followStates keyed by
 * organization id. Pull-to-refresh resets pageNum and clears both collections before requesting
 * again, while load-more increments pageNum and appends to them.
 */
package com.example.yikangjie.yiyaojiedemo.ActivityDemo;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.example.yikangjie.yiyaojiedemo.CustomViewDemo.GridViewForScrollView;
import com.example.yikangjie.yiyaojiedemo.HttpRequest;
import com.example.yikangjie.yiyaojiedemo.R;
import com.example.yikangjie.yiyaojiedemo.adapter.SpecialistAdapter;
import com.example.yikangjie.yiyaojiedemo.model.BeanOrganization;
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

public class EnterOrganizationActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {
    private LinearLayout applyLayout;
    private GridViewForScrollView gridView;
    private SmartRefreshLayout refreshLayout;
    private SpecialistAdapter adapter;
    /**
     * Page sent as "pageNum" by initDown: it starts at 1, is reset to 1 on refresh and is
     * incremented on load-more.
     */
    private int pageNum = 1;
    private List<BeanOrganization> organizations = new ArrayList<>();
    private SharedPreferences prefs;
    private ZLoadingDialog loadingDialog;
    /**
     * Grid position whose follow button was tapped last; initJSON reads it to know which
     * organization's flag to flip when the reply is handled.
     */
    private int clickedPosition = 0;
    /**
     * Follow flag per organization id, where "1" means followed. It is filled from each item's
     * "ishit" and flipped locally after a successful follow request.
     */
    private HashMap<String, String> followStates = new HashMap<>();
    private LinearLayout returnLayout;

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 101:
                    String value = msg.getData().getString("value");
                    loadOrganizations(value);
                    break;
                case 104:
                    String val = msg.getData().getString("value");
                    initJSON(val);
                    break;
            }

        }
    };
    /**
     * Follow listener handed to the adapter. It shows a loading dialog that Back cannot cancel,
     * then sends a toggle request for the tapped organization. The dialog stays up until initJSON
     * or the login branch dismisses it.
     */
    private SpecialistAdapter.OnFollowClickListener followListener = new SpecialistAdapter.OnFollowClickListener() {
        @Override
        public void onFollowClick(int position) {

            loadingDialog.setLoadingBuilder(Z_TYPE.SNAKE_CIRCLE)// 定义显示样式
                    .setLoadingColor(Color.parseColor("#3BBBA4"))// 设置LoadingView颜色
                    .setHintTextSize(14)// 设置字体大小 size with sp
                    .setCancelable(false)// 设置是否可以通过点击Back取消
                    .setHintText("关注中...")// 设置显示的文字
                    .show();
            clickedPosition = position;
            String state = followStates.get(organizations.get(position).getId());
            String userId = prefs.getString("userId", "");
            if (!userId.equals("")) {
                HttpRequest httpHelper = new HttpRequest(EnterOrganizationActivity.this, handler);
                HashMap<String, Object> map = new HashMap<>();
                map.put("userId", userId);
                map.put("hitUserId", organizations.get(position).getId());
                // The request asks for the opposite of the stored flag: a stored "1" sends "0",
                // and any other value sends "1".
                map.put("type", state.equals("1") ? "0" : "1");      //0取消关注1关注
                httpHelper.setTag("viewPager");      //网络请求
                httpHelper.sendRequest("http://app.example/app/attention/add.htm", 1, map);
            } else {
                Intent intent = new Intent(EnterOrganizationActivity.this, LoginActivity.class);
                startActivity(intent);
                loadingDialog.dismiss();
            }
        }
    };

    /**
     * Handles message 104. On success it flips the stored flag for the organization at
     * clickedPosition instead of reading a new state from the reply, so "1" becomes "0" and
     * anything else becomes "1". It then pushes the map back into the adapter. On failure it shows
     * the server's msg.
     */
    private void initJSON(String val) {
        loadingDialog.dismiss();
        try {
            JSONObject jsonObject = new JSONObject(val);
            boolean result = jsonObject.getBoolean("result");
            String msg = jsonObject.getString("msg");
            if (result) {
                if (followStates.get(organizations.get(clickedPosition).getId()).equals("1")) {
                    followStates.put(organizations.get(clickedPosition).getId(), "0");
                } else {
                    followStates.put(organizations.get(clickedPosition).getId(), "1");
                }
                adapter.setData(organizations, followStates);
                adapter.notifyDataSetChanged();

            } else {
                Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * prefs and loadingDialog are created before initDown or the follow listener can use them. The
     * adapter is attached before any reply can call notifyDataSetChanged.
     */
    private void initView() {
        prefs = getSharedPreferences("userdata", Context.MODE_PRIVATE);
        loadingDialog = new ZLoadingDialog(this);
        applyLayout = (LinearLayout) findViewById(R.id.activity_enter_organization_ljrz);
        adapter = new SpecialistAdapter(followListener);
        gridView = (GridViewForScrollView) findViewById(R.id.activity_enter_organization_gv);
        gridView.setOnItemClickListener(this);
        returnLayout = (LinearLayout) findViewById(R.id.activity_enter_organization_return);
        adapter.setData(organizations, followStates);
        gridView.setAdapter(adapter);
        initDown();
        applyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(EnterOrganizationActivity.this, EnterApplyForActivity.class);
                startActivity(intent);
            }
        });
        returnLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // refreshLayout is only assigned here, after initDown. The handler runs on the main
        // thread, so no reply is handled until onCreate returns, and by then refreshLayout is set.
        setupRefresh();
    }

    /**
     * Parses one page. Each element of "obj" becomes a BeanOrganization, and its "ishit" is
     * recorded in followStates under its id. Items are appended, so a refresh depends on both
     * collections having been cleared first.
     */
    private void loadOrganizations(String value) {
        try {
            JSONObject jsonObject = new JSONObject(value);
            String msg = jsonObject.getString("msg");
            boolean result = jsonObject.getBoolean("result");
            if (result) {
                JSONArray array = jsonObject.getJSONArray("obj");
                for (int i = 0; i < array.length(); i++) {
                    JSONObject object = array.getJSONObject(i);
                    String hospitalName = object.getString("hospitalName");
                    String icon = object.getString("icon");
                    String fins = object.getString("fins");
                    String id = object.getString("id");
                    String resCount = object.getString("resCount");
                    String ishit = object.getString("ishit");
                    BeanOrganization bean = new BeanOrganization();
                    bean.setId(id);
                    bean.setName(hospitalName);
                    bean.setFins(fins);
                    bean.setIcon(icon);
                    bean.setIshit(ishit);
                    bean.setResCount(resCount);
                    // The JSON hospitalName goes into the bean's name, and the bean's own
                    // hospitalName is left empty.
                    bean.setHospitalName("");
                    followStates.put(id, ishit);
                    organizations.add(bean);
                }
                adapter.setData(organizations, followStates);
                adapter.notifyDataSetChanged();

            } else {
                Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
            }
        } catch (JSONException e) {
            // Only a parse failure rolls the page back. If page 3 fails to parse, pageNum returns
            // to 2 and the next load-more asks for 3 again. A false result keeps the incremented
            // page.
            e.printStackTrace();
            if (pageNum > 1) pageNum--;//未读到的那一页下次重新请求
        }
        // Both finish calls run whichever gesture started the load, including after errors, so the
        // active refresh or load-more indicator closes after 200 ms.
        refreshLayout.finishRefresh(200);
        refreshLayout.finishLoadMore(200);
    }

    /**
     * Requests the page in pageNum, with the reply returning through handler. doctorId is added
     * only when a user id is stored, so a user who is not logged in still gets the list.
     */
    private void initDown() {
        String userId = prefs.getString("userId", "");
        HttpRequest httpHelper = new HttpRequest(this, handler);
        HashMap<String, Object> map = new HashMap<>();
        if (!userId.equals("")) {
            map.put("doctorId", userId);
        }
        map.put("pageNum", pageNum);
        httpHelper.sendRequest("http://app.example/app/doctor/orgList.htm", 1, map);
    }

    private void setupRefresh() {
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.activity_enter_organization_smartLayout);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // Clearing both collections and notifying before the request empties the grid at
                // once. loadOrganizations then refills it from page 1.
                pageNum = 1;
                organizations.clear();
                followStates.clear();
                adapter.notifyDataSetChanged();
                initDown();
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                pageNum++;
                initDown();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enter_organization);
        initView();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        switch (parent.getId()) {
            case R.id.activity_enter_organization_gv:
                Intent intent = new Intent(this, PersonalInformationActivity.class);
                // The organization's id goes to the profile screen under the "userIds" extra.
                intent.putExtra("userIds", organizations.get(position).getId());
                startActivity(intent);
                break;
        }
    }
}
