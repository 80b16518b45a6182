/*
 * Lists the doctor's patient conversations in pages, each opening a chat screen on tap. initDown
 * sends the stored userId as doctorId with the current pageNum. The handler passes the what-101
 * reply to parseMessages, which appends to messageList, toggles the empty view and refreshes the
 * adapter. Refresh, load-more and a chat screen returning result code 2 all run initDown again;
 * refresh and return first clear the list and reset to page 1. Leaving sends result code 4.
 */
package com.example.yikangjie.yiyaojiedemo.ActivityDemo;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.example.yikangjie.yiyaojiedemo.AppUtils;
import com.example.yikangjie.yiyaojiedemo.HttpRequest;
import com.example.yikangjie.yiyaojiedemo.R;
import com.example.yikangjie.yiyaojiedemo.adapter.PatientMessageAdapter;
import com.example.yikangjie.yiyaojiedemo.model.BeanMessage;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import q.rorbin.badgeview.Badge;
import q.rorbin.badgeview.QBadgeView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 患者信息界面
 */

public class PatientMessageActivity extends AppCompatActivity {

    /**
     * 关闭
     */
    private ImageView returnImage;
    /**
     * recyclerView布局
     */
    private RecyclerView recyclerView;
    /**
     * 患者消息适配器
     */
    private PatientMessageAdapter messageAdapter;
    /**
     * 获取 DoctorId
     */
    private SharedPreferences preferences;
    /**
     * 患者信息
     */
    private List<BeanMessage> messageList = new ArrayList<>();
    /**
     * 刷新
     */
    private SmartRefreshLayout refreshLayout;
    /**
     * 刷新分页
     */
    private int pageNum = 1;
    /**
     * Passed to the adapter together with the list on every setMessages call.
     */
    private Badge badge;
    /**
     * Shown only when the accumulated list is empty after a successful reply.
     */
    private LinearLayout noMessageLayout;
    /**
     * Only what 101 is handled; the reply string is read from "value" in the message data.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 101://患者信息
                    String resultData = msg.getData().getString("value");
                    parseMessages(resultData);//解析患者信息
                    break;
            }
        }
    };

    /**
     * The adapter is attached right away with the same messageList instance. Because of this,
     * clearing or appending to the list followed by notifyDataSetChanged is enough to update the
     * view. initRefresh must come before initDown, because parseMessages calls methods on
     * refreshLayout.
     */
    private void initView() {

        preferences = getSharedPreferences("userdata",
                AppCompatActivity.MODE_PRIVATE);

        messageAdapter = new PatientMessageAdapter(this);

        recyclerView = findViewById(R.id.activity_patient_message_rv);
        returnImage = findViewById(R.id.activity_patient_message_return);
        noMessageLayout = findViewById(R.id.activity_patient_message_no_message);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setSmoothScrollbarEnabled(true);
        linearLayoutManager.setAutoMeasureEnabled(true);

        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(linearLayoutManager);

        badge = new QBadgeView(this);
        messageAdapter.setMessages(messageList, badge);
        recyclerView.setAdapter(messageAdapter);

        //关闭
        returnImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // An empty intent with result code 4 tells the caller this screen closed; the back
                // key does the same.
                setResult(4, intent);
                finish();
            }
        });

        // The position indexes messageList directly. The extras use the keys "patinetId" and
        // "patinetName" exactly as spelled, so the receiving screen must read the same keys.
        // Request code 1 is matched in onActivityResult.
        messageAdapter.setOnItemClickListener(new PatientMessageAdapter.MessageViewHolder.MessageItemClickListener() {
            @Override
            public void onItemClick(View itemView, int position) {

                switch (itemView.getId()) {
                    case R.id.adapter_patient_message_ll:
                        Intent intent = new Intent(PatientMessageActivity.this, LeaveAMessageActivity.class);
                        intent.putExtra("patinetId", messageList.get(position).getPatientId());
                        intent.putExtra("patinetName", messageList.get(position).getPatientName());
                        startActivityForResult(intent, 1);
                        break;
                }
            }
        });

        //刷新
        initRefresh();
        //患者信息
        initDown();
    }


    /**
     * 解析患者信息
     */
    private void parseMessages(String resultData) {

        // Appends every entry of "obj" to messageList, so pages accumulate until a refresh clears
        // them. If "result" is false, msg is shown as a toast and the list is left unchanged.
        try {
            JSONObject jsonObject = new JSONObject(resultData);
            String msg = jsonObject.getString("msg");
            boolean result = jsonObject.getBoolean("result");

            if (result) {
                JSONArray jsonArray = jsonObject.getJSONArray("obj");

                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject object = jsonArray.getJSONObject(i);
                    //时间
                    String createTime = object.getString("createTime");
                    String timeString = AppUtils.formatRelativeTime(createTime,
                            "yyyy-MM-dd HH:mm:ss");

                    BeanMessage beanMessage = new BeanMessage();
                    beanMessage.setPatientName(object.getString("patientName"));
                    beanMessage.setPatientId(object.getString("patientId"));
                    beanMessage.setPatientIcon(object.getString("patientIcon"));
                    beanMessage.setCreateTime(timeString);
                    beanMessage.setTextImage(object.getString("img"));
                    beanMessage.setNolook(object.getString("nolook"));
                    beanMessage.setText(object.getString("text"));
                    messageList.add(beanMessage);
                }

                //是否有信息
                if (messageList.size() != 0) {
                    noMessageLayout.setVisibility(View.GONE);
                } else {
                    noMessageLayout.setVisibility(View.VISIBLE);
                }

            } else {
                Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
            }

            // Hands the same list and badge to the adapter again before notifying it of the
            // change.
            messageAdapter.setMessages(messageList, badge);
            messageAdapter.notifyDataSetChanged();
            refreshLayout.finishRefresh(200);//延迟结束刷新
            refreshLayout.finishLoadMore(200);//延迟结束加载

        } catch (JSONException e) {
            e.printStackTrace();
            refreshLayout.finishRefresh(200);//延迟结束刷新
            refreshLayout.finishLoadMore(200);//延迟结束加载
        }
    }

    /**
     * 网络请求
     */
    private void initDown() {
        //DoctorId
        String doctorId = preferences.getString("userId", "");

        HttpRequest request = new HttpRequest(this, handler);
        HashMap<String, Object> keyMap = new HashMap<>();
        keyMap.put("doctorId", doctorId);
        keyMap.put("pageNum", pageNum); //分页查询
        request.sendRequest("https://clinic.example/app/chat/chatdoc.htm", 1, keyMap);
    }

    /**
     * 刷新
     */
    private void initRefresh() {

        refreshLayout = findViewById(R.id.activity_patient_message_smartLayout);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // The list is cleared and the view notified before the request, so old rows
                // disappear while page 1 loads.
                messageList.clear();
                messageAdapter.notifyDataSetChanged();

                pageNum = 1;
                initDown();
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // Moves to the next page before requesting, e.g. from 1 to 2.
                pageNum++;
                initDown();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A chat screen returning result code 2 triggers a full reload from page 1, the same way
        // as a pull-to-refresh.
        if (requestCode == 1 && resultCode == 2) {
            messageList.clear();
            messageAdapter.notifyDataSetChanged();

            pageNum = 1;
            initDown();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_patient_message);

        initView();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Acts only on the key-down event, so a single press sends result code 4 and finishes
        // once.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getAction() == KeyEvent.ACTION_DOWN) {
            Intent intent = new Intent();
            setResult(4, intent);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
