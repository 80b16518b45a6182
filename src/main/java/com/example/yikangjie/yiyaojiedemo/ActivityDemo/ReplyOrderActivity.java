/*
 * Shows one patient order, taken from the Intent's "bundle" extra: avatar, name, sex, age, text
 * and attached images, plus the chat messages on that order. initDown requests one page of
 * messages at a time. Each reply arrives on messageHandler as message 101 and is appended to
 * messages by showMessages. Pull-to-refresh resets to page 1, and load-more asks for the next
 * page. Pressing Enter in the reply box sends the text Unicode-escaped; the reply (message 104)
 * goes to initJSON, which reloads from page 1 on success. The reply box is made visible only when
 * the order's state is "2".
 */
package com.example.yikangjie.yiyaojiedemo.ActivityDemo;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import com.example.yikangjie.yiyaojiedemo.AppUtils;
import com.example.yikangjie.yiyaojiedemo.HttpRequest;
import com.example.yikangjie.yiyaojiedemo.R;
import com.example.yikangjie.yiyaojiedemo.adapter.OrderDetailsImageAdapter;
import com.example.yikangjie.yiyaojiedemo.adapter.OrderDetailsImageViewHolder;
import com.example.yikangjie.yiyaojiedemo.adapter.ReplyOrderAdapter;
import com.example.yikangjie.yiyaojiedemo.model.BeanMessage;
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

import jp.wasabeef.glide.transformations.CropCircleTransformation;

//在线回复页面
public class ReplyOrderActivity extends AppCompatActivity {

    /**
     * Collects messages across pages. It is cleared whenever pageNum goes back to 1, so a reload
     * does not duplicate entries.
     */
    private List<BeanMessage> messages = new ArrayList<>();
    /**
     * The 1-based page number sent by initDown.
     */
    private int pageNum = 1;
    /**
     * Read once in initView. Every later request takes the doctor, patient and order ids from it.
     */
    private Bundle intentBundle;
    private ImageView avatarView, returnButton;
    private TextView nameView, sexView, yearView, contentView;
    private RecyclerView imageGrid, messageList;
    private ReplyOrderAdapter messageAdapter;
    private SmartRefreshLayout refreshLayout;
    private EditText replyInput;
    private LinearLayout replyContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reply_order);
        initView();
    }

    private void initView() {
        //        获取从父界面传过来的意图
        Intent intent = getIntent();
        intentBundle = intent.getBundleExtra("bundle");
        avatarView = (ImageView) findViewById(R.id.activity_reply_order_image);
        nameView = (TextView) findViewById(R.id.activity_reply_order_name);
        sexView = (TextView) findViewById(R.id.activity_reply_order_sex);
        yearView = (TextView) findViewById(R.id.activity_reply_order_year);
        contentView = (TextView) findViewById(R.id.activity_reply_order_content);
        imageGrid = (RecyclerView) findViewById(R.id.activity_reply_order_rvgv);
        messageList = (RecyclerView) findViewById(R.id.activity_reply_order_rvlv);
        replyInput = (EditText) findViewById(R.id.activity_reply_order_et);
        replyContainer = (LinearLayout) findViewById(R.id.activity_reply_order_etll);
        returnButton = (ImageView) findViewById(R.id.activity_reply_order_return);
        //        设置界面展示数据
        String avatar = "http://clinic.example/" + intentBundle.getString("patientIcon");
        // The head drawable is shown while loading, on a load error, and when the model is null.
        RequestOptions coverRequestOptions = new RequestOptions()
                .placeholder(R.drawable.head)
                .error(R.drawable.head)
                .fallback(R.drawable.head);
        Glide
                .with(this)
                .load(avatar)
                .apply(coverRequestOptions)
                .apply(RequestOptions.bitmapTransform(new CropCircleTransformation()))
                .into(avatarView);
        // The order text is stored escaped; unescapeUnicode turns it back into readable text, the
        // reverse of toUnicodeEscaped used when sending.
        contentView.setText(AppUtils.unescapeUnicode(intentBundle.getString("text")));
        nameView.setText(intentBundle.getString("patientName"));
        // "0" shows 男, and any other value shows 女.
        if (intentBundle.getString("sex").equals("0")) {
            sexView.setText("男");
        } else {
            sexView.setText("女");
        }
        // The number under the "area" key is shown with the age suffix.
        yearView.setText(intentBundle.getString("area") + "岁");
//        将图片加载出来
        imageGrid.setLayoutManager(new GridLayoutManager(ReplyOrderActivity.this, 3));
        imageGrid.setHasFixedSize(true);
        imageGrid.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                outRect.left = 10;
                outRect.right = 10;
                outRect.top = 30;
            }
        });
        // Created here but attached to messageList only in showMessages, once the first page has
        // arrived.
        messageAdapter = new ReplyOrderAdapter(ReplyOrderActivity.this);
        imageGrid.setNestedScrollingEnabled(false);
        OrderDetailsImageAdapter adapter = new OrderDetailsImageAdapter(ReplyOrderActivity.this);
        // The grid shows the "imageUrl" list. A tap opens ImagesStartsActivity with the base
        // address plus the entry at the same position in the bundle's "imageUrls" list.
        adapter.setUrls(intentBundle.getStringArrayList("imageUrl"));
        imageGrid.setAdapter(adapter);
        adapter.setOnItemClickListener(new OrderDetailsImageViewHolder.ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Intent intent = new Intent(ReplyOrderActivity.this, ImagesStartsActivity.class);
                intent.putExtra("url", "http://clinic.example/" + intentBundle.getStringArrayList("imageUrls").get(position));
                startActivity(intent);
            }
        });
//        返回
        returnButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(ReplyOrderActivity.this);
        linearLayoutManager.setSmoothScrollbarEnabled(true);
        linearLayoutManager.setAutoMeasureEnabled(true);
        // Nested scrolling is turned off so scroll gestures are left to the enclosing layout; each
        // list lays out its full height.
        messageList.setNestedScrollingEnabled(false);
        messageList.setHasFixedSize(true);
        messageList.setLayoutManager(linearLayoutManager);
        // Adds a 2 px gap under each message.
        messageList.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                outRect.bottom = 2;
            }
        });
        // The first page is requested before initRefreshLayout runs. Its reply is delivered later
        // through messageHandler's queue, by which time refreshLayout has been set.
        initDown();
        initRefreshLayout();
        // Captured once so the key listener can hide the keyboard after sending.
        InputMethodManager manager = ((InputMethodManager) ReplyOrderActivity.this.getSystemService(INPUT_METHOD_SERVICE));
        replyInput.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only Enter key-down is handled. Returning true consumes it so no newline is
                // typed; other keys return false and pass through.
                if ((keyCode == KeyEvent.KEYCODE_ENTER) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
                    String content = replyInput.getText().toString();
                    if (!content.equals("")) {
                        // The text is escaped before sending, matching how order text is unescaped
                        // for display.
                        String s = AppUtils.toUnicodeEscaped(content);
                        HttpRequest httpClient = new HttpRequest(ReplyOrderActivity.this, messageHandler);
                        HashMap<String, Object> map = new HashMap<>();
                        map.put("doctorId", intentBundle.getString("doctorId"));
                        map.put("text", s);
                        map.put("patientId", intentBundle.getString("patientId"));
                        map.put("type", "1");
                        map.put("patientOrderId", intentBundle.getString("patientOrderId"));
                        httpClient.setTag("viewPager");
                        httpClient.sendRequest("http://clinic.example/app/chat/patientOrderChat.htm", 1, map);
                        // The keyboard is hidden and the box cleared as soon as the request is
                        // issued, without waiting for the reply.
                        manager.hideSoftInputFromWindow(replyInput.getWindowToken(), 0);
                        replyInput.setText("");
                    } else {
                        Toast.makeText(ReplyOrderActivity.this, "评论不能为空", Toast.LENGTH_LONG).show();
                    }
                    return true;
                }
                return false;
            }
        });
//        判断是否显示回复框
        if (intentBundle.getString("state").equals("2")) {
            replyContainer.setVisibility(View.VISIBLE);
        }
    }

    private void initRefreshLayout() {
//        第一步获取SmartRefreshLayout
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.activity_reply_order_smartLayout);
//        添加刷新
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // A refresh drops all loaded messages and starts again from page 1.
                messages.clear();
                pageNum = 1;
                initDown();
            }
        });
//        添加加载
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                // The page number is raised before the request. For example, after the first load
                // pageNum 1 becomes 2, and the new page is appended to messages.
                pageNum = pageNum + 1;
                initDown();

            }
        });
    }

    private void initDown() {
        // A new HttpRequest is used per call. The page number is sent as an Integer, and the reply
        // comes back as message 101.
        HttpRequest httpClient = new HttpRequest(ReplyOrderActivity.this, messageHandler);
        HashMap<String, Object> map = new HashMap<>();
        map.put("patientId", intentBundle.getString("patientId"));
        map.put("doctorId", intentBundle.getString("doctorId"));
        map.put("patientOrderId", intentBundle.getString("patientOrderId"));
        map.put("pageNum", pageNum);
        httpClient.sendRequest("http://clinic.example/app/chat/patientOrderChatList.htm", 1, map);
    }

    @SuppressLint("HandlerLeak")
    private Handler messageHandler = new Handler() {

        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 104://回复发送结果
                    String t104 = msg.getData().getString("value");
                    initJSON(t104);
                    break;
                case 101://获取广播
                    String t101 = msg.getData().getString("value");
                    showMessages(t101);
                    break;
            }
        }
    };

    /**
     * A successful send clears the list and reloads from page 1 so the new message appears. A
     * failure shows the server's msg.
     */
    private void initJSON(String t104) {
        try {
            JSONObject object = new JSONObject(t104);
            String msg = object.getString("msg");
            boolean result = object.getBoolean("result");
            if (result) {
                messages.clear();
                pageNum = 1;
                initDown();
            } else {
                Toast.makeText(ReplyOrderActivity.this, msg, Toast.LENGTH_LONG).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Each entry of "obj" becomes a BeanMessage. createTime is parsed with the given pattern and
     * turned into relative text by AppUtils before storing.
     */
    private void showMessages(String t101) {
        try {
            JSONObject object = new JSONObject(t101);
            String msg = object.getString("msg");
            boolean result = object.getBoolean("result");
            if (result) {
                JSONArray obj = object.getJSONArray("obj");
                for (int i = 0; i < obj.length(); i++) {
                    JSONObject object1 = obj.getJSONObject(i);
                    String createTime = AppUtils.formatRelativeTime(object1.getString("createTime"), "yyyy-MM-dd HH:mm:ss");
                    BeanMessage radioMessage = new BeanMessage();
                    radioMessage.setCreateTime(createTime);
                    radioMessage.setDoctorIcon(object1.getString("doctorIcon"));
                    radioMessage.setDoctorId(object1.getString("doctorId"));
                    radioMessage.setDoctorName(object1.getString("doctorName"));
                    radioMessage.setPatientIcon(object1.getString("patientIcon"));
                    radioMessage.setPatientId(object1.getString("patientId"));
                    radioMessage.setPatientName(object1.getString("patientName"));
                    radioMessage.setText(object1.getString("text"));
                    radioMessage.setType(object1.getString("type"));
                    messages.add(radioMessage);
                }
                // The whole collected list is handed over each time, and the adapter is set again
                // so the list rebinds. The refresh and load-more animations end after 200 ms, and
                // only on a successful result.
                messageAdapter.setMessages(messages);
                messageList.setAdapter(messageAdapter);
                refreshLayout.finishRefresh(200);
                refreshLayout.finishLoadMore(200);
            } else {
                Toast.makeText(ReplyOrderActivity.this, msg, Toast.LENGTH_LONG).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
