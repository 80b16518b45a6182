/*
 * Shows a doctor's message thread with one patient: it loads the conversation from the server page
 * by page, sends new text when Enter is pressed, and uploads one picked or photographed image.
 * Every network reply comes back through the shared handler, which routes it by message code to a
 * parser that updates the shared messages list and the two adapters. pageNum and loadMode decide
 * which page is requested next and whether the list jumps to the bottom. onCreate must read the
 * patient extras before initView, because initView starts the first load with patientId.
 */
package com.example.yikangjie.yiyaojiedemo.ActivityDemo;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.example.yikangjie.yiyaojiedemo.AppUtils;
import com.example.yikangjie.yiyaojiedemo.HttpRequest;
import com.example.yikangjie.yiyaojiedemo.R;
import com.example.yikangjie.yiyaojiedemo.adapter.HeaderFooterWrapperAdapter;
import com.example.yikangjie.yiyaojiedemo.adapter.MessageAdapter;
import com.example.yikangjie.yiyaojiedemo.model.BeanMessage;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.zyao89.view.zloading.ZLoadingDialog;
import com.zyao89.view.zloading.Z_TYPE;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类说明：正在给XX病人留言详情界面
 */
public class LeaveAMessageActivity extends AppCompatActivity implements View.OnClickListener {
    private ImageView backButton;//返回按钮
    private TextView headTextView;//正在给XX病人留言文本
    private RecyclerView recyclerView;//留言列表
    private ImageView addImageView;//添加图片
    private CoordinatorLayout coordinatorLayout;

    private EditText contentInput;//留言内容输入框
    private Button loadMoreButton;//加载更多


    /**
     * Owned by this activity and handed to MessageAdapter by reference. Older pages are inserted
     * at the front and locally picked images are appended at the end.
     */
    private List<BeanMessage> messages = new ArrayList<>();//消息群

    private MessageAdapter messageAdapter;
    private HeaderFooterWrapperAdapter headerAdapter;//添加头部的新Adapter对象

    private String patientId;//病人id
    private String patientName;//病人姓名
    /**
     * 1-based page sent to the server. It goes up by one per "load more" click and is reset to 1
     * after a successful text send.
     */
    private int pageNum = 1;//页码数
    /**
     * Checked after a page is parsed: only 0 scrolls to the newest message, so loading older pages
     * keeps the reader's position.
     */
    private int loadMode = 0;//加载模式，0表示首次加载，1表示加载之前的
    private SharedPreferences preferences;

    //加载动画
    private ZLoadingDialog loadingDialog;
    private String doctorIcon = "";

    private PopupWindow popupWindow;
    /**
     * Set from the picker result in onActivityResult. Only the first entry is used.
     */
    private List<LocalMedia> selectedMedia;//选中的照片信息

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 101://发送文字信息
                    Bundle bundle = msg.getData();
                    String result = bundle.getString("value");
                    handleSendResult(result);
                    break;
                case 103://发送图片信息
                    Bundle imageBundle = msg.getData();
                    String imageResult = imageBundle.getString("value");
                    initJSON(imageResult);
                    break;
                case 104:
                    Bundle listBundle = msg.getData();
                    String listResult = listBundle.getString("value");
                    handleListResult(listResult);
                    break;
            }
        }
    };

    /**
     * Requests one page of the chat for the current pageNum. The doctor id comes from the "userId"
     * preference and is empty if none was stored. The reply is parsed later by handleListResult,
     * so nothing here changes the list.
     */
    private void initDown() { //下载数据，向服务器请求获取留言列表
        String doctorId = preferences.getString("userId", "");
        HttpRequest httpRequest = new HttpRequest(this, handler);
        HashMap<String, Object> params = new HashMap<>();
        params.put("doctorId", doctorId);
        params.put("patientId", patientId);
        params.put("pageNum", pageNum);
        params.put("type", "0");
        httpRequest.setTag("viewPager");
        httpRequest.sendRequest("http://clinic.example/app/chat/docPatChat.htm", 1, params);
    }

    //解析返回值
    private void handleListResult(String value) {
        // Any missing key makes getString/getBoolean throw, which aborts parsing. Items added
        // before the failure stay in messages, but the adapters are not notified.
        try {
            JSONObject jsonObject = new JSONObject(value);
            String msgStr = jsonObject.getString("msg");
            boolean isSuccess = jsonObject.getBoolean("result");
            if (isSuccess) {
                JSONArray jsonArray = jsonObject.getJSONArray("obj");
                // Each item is inserted at index 0, so the page's order is reversed and lands
                // above what is already shown. For example, if a page returns [A, B, C] and
                // messages holds [X], the list becomes [C, B, A, X].
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                    BeanMessage mes = new BeanMessage();
                    mes.setType(jsonObject1.getString("type"));

                    // Type "1" rows get the doctor avatar and type "0" rows the patient avatar.
                    // All image paths are prefixed with the server root. Rows of any other type
                    // are still added, with only their type set.
                    if (jsonObject1.getString("type").equals("1")) {//医生发送的
                        mes.setCreateTime(jsonObject1.getString("createTime")); //获取时间
                        mes.setDoctorIcon("http://clinic.example/" + jsonObject1.getString("doctorIcon"));//获取用户的头像
                        mes.setImg("http://clinic.example/" + jsonObject1.getString("img")); //获取图片
                        mes.setImgSuo("http://clinic.example/" + jsonObject1.getString("imgSuo"));
                        mes.setText(jsonObject1.getString("text"));//获取文本信息
                    } else {
                        if (jsonObject1.getString("type").equals("0")) { //病人发送的
                            mes.setCreateTime(jsonObject1.getString("createTime")); //获取时间
                            mes.setText(jsonObject1.getString("text"));//获取文本信息
                            mes.setImg("http://clinic.example/" + jsonObject1.getString("img")); //获取图片
                            mes.setImgSuo("http://clinic.example/" + jsonObject1.getString("imgSuo")); //获取缩略图
                            mes.setPatientIcon("http://clinic.example/" + jsonObject1.getString("patientIcon"));//获取用户的头像
                        }
                    }
                    messages.add(0, mes);
                }
                // Both adapters are refreshed: the header wrapper has its own item count built
                // around messageAdapter.
                messageAdapter.setMessages(messages);
                messageAdapter.notifyDataSetChanged();
                headerAdapter.notifyDataSetChanged();
                // Three header states. An empty thread shows a greeting and disables clicks. A
                // non-empty page keeps "load more" clickable. An empty page after earlier pages
                // shows "all loaded" and disables clicks, while pageNum stays at the value that
                // returned nothing.
                if (messages.size() == 0) {
                    loadMoreButton.setText("您好，请留言！");
                    loadMoreButton.setOnClickListener(null);
                } else {
                    if (jsonArray.length() != 0) {
                        loadMoreButton.setText("点击浏览更多留言");
                        loadMoreButton.setOnClickListener(this);
                    } else {
                        loadMoreButton.setText("您的留言全在下面了");
                        loadMoreButton.setOnClickListener(null);
                    }

                }
                //首次加载时，自动滚动到底部
                if (loadMode == 0) {
                    // One header view sits ahead of the messages, so index messages.size() is
                    // taken as the last row. With 5 messages that is position 5.
                    recyclerView.scrollToPosition(messages.size());
                }
            } else {
                Snackbar.make(coordinatorLayout, msgStr, Snackbar.LENGTH_LONG).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //处理返回值
    private void handleSendResult(String value) {
        // Handles the reply to a text send.
        try {
            JSONObject jsonObject = new JSONObject(value);
            String msgStr = jsonObject.getString("msg");
            boolean isSuccess = jsonObject.getBoolean("result");
            // On success the thread is reloaded from page 1 instead of appending locally. The list
            // is cleared first, because handleListResult only inserts and would otherwise
            // duplicate every message. loadMode 0 makes the reload scroll to the bottom.
            if (isSuccess) {
                messages.clear();
                pageNum = 1;
                loadMode = 0;
                initDown();
            } else {
                Snackbar.make(coordinatorLayout, msgStr, Snackbar.LENGTH_LONG).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }


    }

    /**
     * Handles the reply to an image upload. It always closes the non-cancelable loading dialog
     * first, even if parsing then fails. The list is not reloaded, so the locally added image
     * entry stays as it is.
     */
    private void initJSON(String result) { //处理返回值
        loadingDialog.dismiss();
        try {
            JSONObject jsonObject = new JSONObject(result);
            String message = jsonObject.getString("msg");
            boolean success = jsonObject.getBoolean("result");
            Snackbar snackbar;
            if (success) {
                snackbar = Snackbar.make(coordinatorLayout, "图片发送成功", Snackbar.LENGTH_LONG);
            } else {
                snackbar = Snackbar.make(coordinatorLayout, message, Snackbar.LENGTH_LONG);
            }
            snackbar.show();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Binds views, builds the adapters and starts the first page load. Runs once from onCreate.
     */
    private void initView() { //设置控件
        //获取本地存储
        preferences = getSharedPreferences("userdata", MODE_PRIVATE);
        //加载动画
        loadingDialog = new ZLoadingDialog(this);
        //留言内容输入框
        contentInput = (EditText) findViewById(R.id.activity_leave_a_message_etContent);
        addImageView = (ImageView) findViewById(R.id.activity_leave_a_message_addImage);
        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.cl_container);
        recyclerView = (RecyclerView) findViewById(R.id.activity_leave_a_message_rv);//留言框
        backButton = (ImageView) findViewById(R.id.activity_leave_a_message_return);//返回按钮
        headTextView = (TextView) findViewById(R.id.activity_leave_a_message_head);//正在给XX病人留言文本

        //用来设置RecyclerView为列表形式展示
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setSmoothScrollbarEnabled(true);
        layoutManager.setAutoMeasureEnabled(true);
        // Stack from end keeps a short conversation anchored at the bottom, next to the input box.
        layoutManager.setStackFromEnd(true);
        recyclerView.setNestedScrollingEnabled(true);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(layoutManager);
        //填装数据
        messageAdapter = new MessageAdapter(this);
        messageAdapter.setMessages(messages);
        // The header holds the load-more button, so the button only exists after this inflate.
        // handleListResult relies on loadMoreButton being set.
        headerAdapter = new HeaderFooterWrapperAdapter(messageAdapter);
        View view = LayoutInflater.from(this).inflate(R.layout.activity_leave_a_message_head, (ViewGroup) recyclerView.getParent(), false);
        loadMoreButton = (Button) view.findViewById(R.id.activity_leave_a_message_btn);
        headerAdapter.addHeaderView(view);
        recyclerView.setAdapter(headerAdapter);
        final InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

        // The request is asynchronous: its reply is handled after initView returns. That later
        // handling overrides the button listener set just below, based on the page result.
        initDown();

        headTextView.setText("正在给" + patientName + "留言");
        loadMoreButton.setOnClickListener(this);
        //设置按钮监听事件
        backButton.setOnClickListener(this);
        addImageView.setOnClickListener(this);
        //设置监听事件，实现回车发送消息
        contentInput.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only ACTION_DOWN sends, so one key press gives one request. Returning true
                // consumes the Enter press so no newline is inserted. Other keys return false and
                // reach the EditText normally.
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                    String contentText = contentInput.getText().toString();
                    if (!TextUtils.isEmpty(contentText)) {
                        // Converted through AppUtils.toUnicodeEscaped before being sent as "text".
                        String des = AppUtils.toUnicodeEscaped(contentText);//将内容转为Unicode编码
                        String doctorId = preferences.getString("userId", "");
                        HttpRequest httpRequest = new HttpRequest(LeaveAMessageActivity.this, handler);
                        HashMap<String, Object> params = new HashMap<>();
                        params.put("doctorId", doctorId);
                        params.put("patientId", patientId);
                        params.put("text", des);
                        // Type "1" is the same value the list parser treats as a doctor-sent
                        // message.
                        params.put("type", "1");
                        httpRequest.sendRequest("http://clinic.example/app/chat/sendchat.htm", 1, params);
                        imm.hideSoftInputFromWindow(contentInput.getWindowToken(), 0);//物理隐藏软键盘
                        // The input is cleared right away, before the server replies. A failed
                        // send shows the server's msg, but the typed text is not restored.
                        contentInput.setText("");//把text值设为空;
                    } else {
                        Snackbar.make(coordinatorLayout, "留言内容不能为空!", Snackbar.LENGTH_LONG).show();
                    }
                    return true;
                }

                return false;
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_leave_a_message);
        // The extra keys are read exactly as spelled here. The caller must use the same keys, or
        // patientId and patientName are null.
        patientId = getIntent().getStringExtra("patinetId");
        patientName = getIntent().getStringExtra("patinetName");
        initView();
    }

    //底部弹出一个popupWindow
    private void showPop() {
        // Builds a bottom sheet with album, camera and cancel options.
        View bottomView = View.inflate(this, R.layout.layout_bottom_dialog, null);
        TextView tvAlbum = (TextView) bottomView.findViewById(R.id.tv_album);
        TextView tvCamera = (TextView) bottomView.findViewById(R.id.tv_camera);
        TextView tvCancel = (TextView) bottomView.findViewById(R.id.tv_cancel);
        popupWindow = new PopupWindow(bottomView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Dims the activity to half opacity while the popup is open. The dismiss listener restores
        // it to 1, which covers outside taps as well as option clicks.
        lp.alpha = 0.5f;
        getWindow().setAttributes(lp);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1f;
                getWindow().setAttributes(lp);
            }
        });
        popupWindow.setAnimationStyle(R.style.main_menu_photo_anim);
        popupWindow.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);

        //设置选择监听
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Album and camera both report back through REQUEST_CODE, so onActivityResult
                // handles them in one place. The album picker requires exactly one image.
                switch (v.getId()) {
                    case R.id.tv_album:
                        PictureSelector.create(LeaveAMessageActivity.this)
                                .openGallery(PictureMimeType.ofImage())// 全部0.or图片PictureMimeType.ofImage() 视频.ofVideo() 音频.ofAudio()
                                .maxSelectNum(1)// 最大图片选择数量
                                .minSelectNum(1)// 最小选择数量
                                .imageSpanCount(4)// 每行显示个数
                                .selectionMode(PictureConfig.MULTIPLE)// 选择模式
                                .forResult(REQUEST_CODE);//结果回调onActivityResult code
                        break;
                    case R.id.tv_camera:
                        PictureSelector.create(LeaveAMessageActivity.this)
                                .openCamera(PictureMimeType.ofImage())// 全部0.or图片PictureMimeType.ofImage() 视频.ofVideo() 音频.ofAudio()
                                .forResult(REQUEST_CODE);//结果回调onActivityResult code
                        break;
                    case R.id.tv_cancel:
                        break;
                }
                //关闭pop
                closePopupWindow();
            }
        };
        tvAlbum.setOnClickListener(clickListener);
        tvCamera.setOnClickListener(clickListener);
        tvCancel.setOnClickListener(clickListener);
    }

    //关闭pop
    public void closePopupWindow() {
        // The field is nulled after dismissing, so a repeated call does nothing. showPop creates a
        // new window on every open.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
            popupWindow = null;
        }
    }

    private static final int REQUEST_CODE = 188;

    //图片选择结果，相册以及照相机同用一个处理
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Ignores results from other requests and cancelled picks. It also returns silently when
        // external storage is not mounted.
        if (requestCode == REQUEST_CODE && resultCode == RESULT_OK) {//检测到是候选图片
            if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                return;
            }
            // 图片选择结果回调
            selectedMedia = PictureSelector.obtainMultipleResult(data);
            Calendar calendar = Calendar.getInstance();
            if (selectedMedia.size() != 0) {
                //先将选中的图片加到消息群
                BeanMessage bean = new BeanMessage();
                bean.setType("1");
                // Hour and minute are not zero-padded: 9:05 becomes "9:5".
                bean.setCreateTime(calendar.get(Calendar.HOUR_OF_DAY) + ":" + calendar.get(Calendar.MINUTE));
                bean.setText("");
                // The local file path is used for both the full image and the thumbnail until the
                // thread is reloaded from the server.
                bean.setImg(selectedMedia.get(0).getPath());
                bean.setImgSuo(selectedMedia.get(0).getPath());
                bean.setDoctorIcon(doctorIcon);
                // The entry is appended to the end, the newest position, before the upload starts,
                // so it shows immediately whatever the upload result.
                messages.add(bean);
                messageAdapter.setMessages(messages);
                messageAdapter.notifyDataSetChanged();
                headerAdapter.notifyDataSetChanged();
                recyclerView.scrollToPosition(messages.size());
                //显示加载动画
                loadingDialog.setLoadingBuilder(Z_TYPE.SNAKE_CIRCLE);
                loadingDialog.setLoadingColor(Color.parseColor("#3BBBA4"));
                loadingDialog.setHintTextSize(14.0F);
                // The dialog is non-cancelable, so it stays up until initJSON dismisses it when
                // the upload reply arrives.
                loadingDialog.setCancelable(false);
                loadingDialog.setHintText("发送中...");
                loadingDialog.show();
                //发送上传图片请求
                String doctorId = preferences.getString("userId", "");
                HttpRequest httpRequest = new HttpRequest(LeaveAMessageActivity.this, handler);
                HashMap<String, Object> params = new HashMap<>();
                params.put("doctorId", doctorId);
                params.put("patientId", patientId);
                params.put("type", "1");
                Map<String, File> files = new HashMap<>();
                // Only the first selected file is uploaded, under the form field "picture".
                files.put("picture", new File(selectedMedia.get(0).getPath()));
                httpRequest.uploadFiles("http://clinic.example/app/chat/sendchat.htm", params, files);
            }
        }

    }

    @Override
    public void onClick(View v) {
        // Dispatches clicks for the back button, the add-image button and the load-more header
        // button.
        switch (v.getId()) {
            case R.id.activity_leave_a_message_return:
                // Returns result code 2 to the caller before closing.
                setResult(2, new Intent());
                finish();
                break;
            case R.id.activity_leave_a_message_addImage://添加照片按钮
                showPop();
                break;
            case R.id.activity_leave_a_message_btn://加载更早的留言
                // Sets loadMode to 1 before requesting, so the older page is added above without
                // scrolling to the bottom. For example, after page 1, a click requests page 2.
                loadMode = 1;
                pageNum = pageNum + 1;
                initDown();
                break;
        }
    }
}
