/*
 * Shows the user's messages as a paged, pull-to-refresh list and lets the user mark each one read
 * or delete it. Every server call goes through HttpRequest with the shared handler, and the
 * handler passes each reply to a parser chosen by the what code: 101 for a list page or a delete,
 * 104 for a mark-read. messageList and readStates are kept in step. The message a pending delete
 * or mark-read targets is remembered in fields, because the reply does not say which item it
 * concerns. Leaving through either back path reports result code 3.
 */
package com.example.yikangjie.yiyaojiedemo.ActivityDemo;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.example.yikangjie.yiyaojiedemo.CustomViewDemo.ConfirmDialog;
import com.example.yikangjie.yiyaojiedemo.CustomViewDemo.ListViewForScrollView;
import com.example.yikangjie.yiyaojiedemo.HttpRequest;
import com.example.yikangjie.yiyaojiedemo.R;
import com.example.yikangjie.yiyaojiedemo.adapter.InformationAdapter;
import com.example.yikangjie.yiyaojiedemo.model.BeanAttList;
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

public class MyInformationActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {

    /**
     * 101：消息列表或删除结果，104：标记已读结果
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 101:
                    String data = msg.getData().getString("value");
                    initJSON(data);
                    // Runs for every 101 reply, which covers both the delete spinner and a list
                    // load.
                    loadingDialog.dismiss();
                    break;
                case 104:
                    String markData = msg.getData().getString("value");
                    handleMarkReadResult(markData);
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * 控件
     */
    private LinearLayout returnLayout;
    private ListViewForScrollView listView;
    private SmartRefreshLayout refreshLayout;

    private ZLoadingDialog loadingDialog;

    /**
     * Page to request next: 1 after a refresh, and one higher after each load-more, so pages are
     * appended in order.
     */
    private int pageNum = 1;

    /**
     * 网络请求
     */
    private String userId;

    private SharedPreferences prefs;
    private List<BeanAttList> messageList = new ArrayList<BeanAttList>();
    /**
     * Maps each message id to its isLook flag as text. onItemClick treats "1" as unread, and a
     * successful mark-read stores "0".
     */
    private HashMap<String, String> readStates = new HashMap<String, String>();
    /**
     * Id captured when a row is tapped and read back by handleMarkReadResult when the reply
     * arrives.
     */
    private String selectedId = "";
    /**
     * List index of the message being deleted, set just before deleteMessage and used by initJSON
     * when the delete reply comes back.
     */
    private int selectedPosition = 0;


    /**
     * Adapter
     */
    private InformationAdapter adapter;

    /**
     * 初始化控件
     */
    private void initView(){
        loadingDialog = new ZLoadingDialog(MyInformationActivity.this);
        listView = (ListViewForScrollView)findViewById(R.id.activity_my_information_lv);
        returnLayout = (LinearLayout)findViewById(R.id.activity_my_information_return);
        returnLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // Result code 3 is what the caller receives; the hardware back key in onKeyDown
                // sends the same code.
                setResult(3, intent);
                finish();
            }
        });
        refreshLayout = (SmartRefreshLayout)findViewById(R.id.activity_my_information_smartLayout);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // List replies append to both collections rather than replace them, so both are
                // emptied before page 1 is fetched again.
                messageList.clear();
                readStates.clear();
                pageNum = 1;
                initDown();
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // The page number rises before the request, and the items in the reply are added
                // after those already shown.
                pageNum++;
                initDown();
            }
        });

        prefs = getSharedPreferences("userdata", MODE_PRIVATE);
        // Falls back to an empty string when no id was saved, and that value is still sent as is.
        userId = prefs.getString("userId", "");

        listView.setOnItemClickListener(this);

        // The first page is requested only after the views, listeners and userId are ready.
        initDown();

    }


    /**
     * Passed to the adapter on every setData call and invoked with the row index; it asks for
     * confirmation before any request is sent.
     */
    private InformationAdapter.OnDeleteListener deleteListener = new InformationAdapter.OnDeleteListener() {
        @Override
        public void onDelete(int position) {
            ConfirmDialog dialog = new ConfirmDialog(MyInformationActivity.this, R.style.dialog, "确认删除此消息？", new ConfirmDialog.ConfirmListener() {
                @Override
                public void onConfirm(Dialog myDialog, boolean confirm) {
                    if(confirm){
                        loadingDialog.setLoadingBuilder(Z_TYPE.SNAKE_CIRCLE)
                                .setLoadingColor(Color.parseColor("#3BBBA4"))
                                .setHintTextSize(14)
                                .setCancelable(false)
                                .setHintText("删除中...")
                                .show();

                        // Both fields must be set before the request so that initJSON can find the
                        // entry when the reply arrives. For example, confirming on row 2 stores
                        // that row's id and the index 2.
                        messageId = messageList.get(position).getId();
                        selectedPosition  =  position;
                        deleteMessage();
                        myDialog.dismiss();
                    }
                }
            });
            dialog.setTitleText("提示");
            dialog.show();
        }
    };

    //请求消息列表
    private void initDown(){
        HttpRequest httpRequest = new HttpRequest(MyInformationActivity.this, handler);
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("userId", userId);
        params.put("pageNum", pageNum);
        // For example, the second load-more after opening sends pageNum 3.
        httpRequest.sendRequest("http://app-server.example/app/message/myMessage.htm", 1, params);
    }

    /**
     * Id of the message being deleted, shared by deleteMessage and initJSON.
     */
    private String messageId;

    /**
     * 解析
     */
    private void initJSON(String data){
        try {
            JSONObject jsonObject = new JSONObject(data);
            boolean result = jsonObject.getBoolean("result");
            String msg = jsonObject.getString("msg");

            if (result){
                // Both replies share code 101, so a non-empty msg is taken as a delete result and
                // an empty msg as a list page.
                if (!msg.equals("")) {
                    // Removes the entry at the index stored when the delete was confirmed, then
                    // drops its id from readStates so the two collections stay matched.
                    messageList.remove(selectedPosition);
                    readStates.remove(messageId);
                    adapter.setData(messageList, readStates, deleteListener);
                    listView.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                } else{
                    JSONArray array = jsonObject.getJSONArray("obj");
                    for(int i=0; i<array.length(); i++){
                        JSONObject jsonObject1 = array.getJSONObject(i);
                        BeanAttList beanAttList = new BeanAttList();
                        beanAttList.setId(jsonObject1.getString("id"));
                        beanAttList.setIsLook(jsonObject1.getString("isLook"));
                        beanAttList.setCreateTime(jsonObject1.getString("createTime"));
                        beanAttList.setText(jsonObject1.getString("text"));
                        beanAttList.setTitle(jsonObject1.getString("title"));
                        readStates.put(jsonObject1.getString("id"), jsonObject1.getString("isLook"));

                        messageList.add(beanAttList);
                    }

                    // A new adapter is built over the whole accumulated list for each page, so the
                    // view shows every page loaded so far.
                    adapter = new InformationAdapter();
                    adapter.setData(messageList, readStates, deleteListener);
                    listView.setAdapter(adapter);
                    // Both indicators are finished because the same reply answers either a refresh
                    // or a load-more.
                    refreshLayout.finishRefresh(200);
                    refreshLayout.finishLoadMore(200);
                }
            }
            else{
                // On failure the server's msg is shown and both indicators are stopped, so the
                // user can pull again.
                Toast.makeText(MyInformationActivity.this, msg, Toast.LENGTH_LONG).show();
                refreshLayout.finishRefresh(200);
                refreshLayout.finishLoadMore(200);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }



    /**
     * 处理是否阅读过
     */
    private void markRead(String messageId){
        HttpRequest httpRequest = new HttpRequest(MyInformationActivity.this, handler);
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("messageId", messageId);
        // markRead is the only request in this class that sets a tag.
        httpRequest.setTag("viewPager");
        httpRequest.sendRequest("http://app-server.example/app/message/updateMessage.htm", 1, params);
    }

    //删除消息
    private void deleteMessage(){
        HttpRequest httpRequest = new HttpRequest(MyInformationActivity.this, handler);
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("messageId", messageId);
        httpRequest.sendRequest("http://app-server.example/app/message/rmMessage.htm", 1, params);
    }


    /**
     * 处理是否阅读过结果
     */
    private void handleMarkReadResult(String data){
        try {
            JSONObject jsonObject = new JSONObject(data);
            boolean result = jsonObject.getBoolean("result");
            if(result){
                // Stores "0" under selectedId, the id captured at tap time, so the row is redrawn
                // as read.
                readStates.put(selectedId, "0");
                adapter.setData(messageList, readStates, deleteListener);
                listView.setAdapter(adapter);
                adapter.notifyDataSetChanged();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_information);
        // initView calls findViewById, so it must run after setContentView.
        initView();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        selectedId = messageList.get(position).getId();
        // Only a message whose flag is "1" triggers the request; tapping one already stored as "0"
        // does nothing.
        if(readStates.get(selectedId).equals("1")){
            markRead(selectedId);
        }

    }

    /**
     * 点击实体键返回
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Handles the hardware back key the same way as the on-screen return layout and consumes
        // the event.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent();
            setResult(3, intent);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
