/*
 * Shows a paged list of evaluations for the stored user, loaded from the server page by page into
 * one growing list. initDown requests the current pageNum. The handler passes the what-101 reply
 * to parseEvaluates, which appends entries and refreshes the adapter. Pull-to-refresh clears the
 * list and resets to page 1, while load-more moves to the next page. parseEvaluates uses
 * refreshLayout, so initRefresh must run before the first initDown.
 */
package com.example.yikangjie.yiyaojiedemo.ActivityDemo;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.example.yikangjie.yiyaojiedemo.AppUtils;
import com.example.yikangjie.yiyaojiedemo.HttpRequest;
import com.example.yikangjie.yiyaojiedemo.R;
import com.example.yikangjie.yiyaojiedemo.adapter.EvaluateAdapter;
import com.example.yikangjie.yiyaojiedemo.model.BeanEvaluate;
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

/**
 * 全部评(子界面)
 */
public class PatientEvaluateActivity extends AppCompatActivity {

    /**
     * recyclerView
     */
    private RecyclerView recyclerView;
    /**
     * 点评适配器
     */
    private EvaluateAdapter evaluateAdapter;
    /**
     * 返回
     */
    private LinearLayout returnLayout;
    /**
     * 全部评
     */
    private List<BeanEvaluate> evaluateList = new ArrayList<>();
    /**
     * 刷新
     */
    private SmartRefreshLayout refreshLayout;
    /**
     * 刷新分页
     */
    private int pageNum = 1;
    /**
     * 获取用户id
     */
    private SharedPreferences preferences;

    /**
     * Only what 101 is handled; the JSON reply string sits under "value" in the message data.
     */
    @SuppressLint("HandlerLeak")
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case 101://获取全部评价
                    String resultData = msg.getData().getString("value");
                    parseEvaluates(resultData);
                    break;
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.acitivty_patient_evaluate);

        initView();
    }

    /**
     * The order matters here. preferences must exist before initDown reads userId, and initRefresh
     * must assign refreshLayout before a reply can reach parseEvaluates.
     */
    private void initView() {

        preferences = getSharedPreferences("userdata",
                AppCompatActivity.MODE_PRIVATE);

        recyclerView = findViewById(R.id.acitivty_patient_evaluate_rlv);
        returnLayout = findViewById(R.id.acitivty_patient_evaluate_return);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setSmoothScrollbarEnabled(true);
        linearLayoutManager.setAutoMeasureEnabled(true);

        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(true);

        // The adapter is only attached to the RecyclerView after the first successful reply (see
        // the null-adapter check in parseEvaluates).
        evaluateAdapter = new EvaluateAdapter();
        evaluateAdapter.setContext(PatientEvaluateActivity.this);

        //刷新
        initRefresh();
        //获取全部评价数据
        initDown();

        //关闭
        returnLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * 解析评论
     */
    private void parseEvaluates(String resultData) {

        // Entries are appended, never replaced, so pages add up; only the refresh listener clears
        // the list. A missing key stops the loop partway, but the entries already parsed stay in
        // the list. The finish calls sit after the try/catch, so the refresh and load indicators
        // stop whether parsing succeeds or fails.
        try {
            JSONObject jsonObject = new JSONObject(resultData);
            String msg = jsonObject.getString("msg");
            boolean result = jsonObject.getBoolean("result");
            if (result) {
                JSONArray jsonArray = jsonObject.getJSONArray("obj");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject object = jsonArray.getJSONObject(i);
                    BeanEvaluate beanEvaluate = new BeanEvaluate();
                    beanEvaluate.setPatientIcon(object.getString("patientIcon"));
                    beanEvaluate.setText(object.getString("text"));
                    beanEvaluate.setPatientName(object.getString("patientName"));
                    beanEvaluate.setFlag(object.getString("flag"));
                    // The score is read as an int and widened to float, e.g. 4 becomes 4.0f.
                    beanEvaluate.setScore((float) object.getInt("score"));

                    // createTime is passed to AppUtils.formatRelativeTime together with the
                    // pattern it is expected to follow.
                    String timeString = AppUtils.formatRelativeTime(object.getString("createTime"),
                            "yyyy-MM-dd HH:mm:ss");
                    beanEvaluate.setCreateTime(timeString);

                    evaluateList.add(beanEvaluate);
                }

                evaluateAdapter.setEvaluates(evaluateList);
                // Attaches the adapter only once; later pages just call notifyDataSetChanged on
                // the same list.
                if (recyclerView.getAdapter() == null) {
                    recyclerView.setAdapter(evaluateAdapter);
                }
                evaluateAdapter.notifyDataSetChanged();

            } else {
                Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Both indicators stop after a 200 ms delay, whichever action started the request.
        refreshLayout.finishRefresh(200);//延迟结束刷新
        refreshLayout.finishLoadMore(200);//延迟结束加载
    }

    /**
     * 网络请求
     */
    private void initDown() {
        //userId
        String userId = preferences.getString("userId", "");

        HttpRequest request = new HttpRequest(this, handler);
        HashMap<String, Object> keyMap = new HashMap<>();
        // Sends the current page; after two load-more pulls this is 3, and a refresh sets it back
        // to 1.
        keyMap.put("pageNum", pageNum); //分页查询
        keyMap.put("userId", userId);
        // "flag" is always "0" for this screen.
        keyMap.put("flag", "0");
        request.sendRequest("http://clinic.example/app/evaluate/doceva.htm", 1, keyMap);
    }

    /**
     * 刷新
     */
    private void initRefresh() {

        refreshLayout = findViewById(R.id.acitivty_patient_evaluate_smartLayout);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Resets the page and empties the list before requesting, so the reply becomes the
                // only content.
                pageNum = 1;
                evaluateList.clear();
                evaluateAdapter.notifyDataSetChanged();
                initDown();
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // Increments before requesting, so page 1 becomes 2 and the next request asks for
                // the following page.
                pageNum++;
                initDown();
            }
        });
    }
}
