/*
 * Shows one live session in a JavaScript-enabled web view and lets the user share it or pay for
 * it. onCreate reads the live id from the intent, and initView sets up the views and calls
 * initDown, which posts the live id and stored user id to the detail service. The reply comes back
 * through the shared handler as message 101, and initJSON stores the title, start time and share
 * icon, starts an icon download, and loads the page with a JsBridge attached. Page scripts call
 * JsBridge, which only posts messages, so orientation changes, payment and login run on the main
 * thread. A successful login returns through onActivityResult, which runs initDown again.
 */
package com.example.yikangjie.yiyaojiedemo.ActivityDemo;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.yikangjie.yiyaojiedemo.AppUtils;
import com.example.yikangjie.yiyaojiedemo.HttpRequest;
import com.example.yikangjie.yiyaojiedemo.R;
import com.example.yikangjie.yiyaojiedemo.view.YiYaoJieWebView;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class LiveDetailsActivity extends AppCompatActivity {
    private String liveId;
    private YiYaoJieWebView webView;
    private ProgressBar progressBar;
    private LinearLayout controlLayout;
    private ImageView returnButton;
    private ImageView shareButton;
    private PopupWindow popupWindow;
    private SharedPreferences preferences;
    private Bitmap defaultBitmap;
    /**
     * Thumbnail bytes passed to the share call. initView sets it to the compressed default head
     * icon, and case 102 replaces it only when the downloaded icon decodes.
     */
    private byte[] shareImage;
    private Bundle payBundle;
    private String shareIcon;
    /**
     * Both start empty, so a share made before the detail reply arrives still passes non-null
     * strings.
     */
    private String shareTitle =  "";
    private String startTime = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_details);
        liveId = getIntent().getStringExtra("id");
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        releaseWebView();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // In landscape the back key does not leave the screen: it returns to portrait and calls
        // the page's exit() script. Unlike message 2, it does not show controlLayout again. In
        // portrait the key finishes the activity. Both branches consume the event.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                webView.loadUrl("javascript:exit()");
            } else {
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Called from onDestroy. The null check covers an activity destroyed before initView assigned
     * the view.
     */
    public void  releaseWebView(){
        if (webView != null) {
            webView.destroy();
        }
    }

    /**
     * Main-thread dispatcher shared by HttpRequest replies and JsBridge. 101 carries a JSON
     * string, 102 carries image bytes, 1 and 2 enter and leave full-screen landscape, 3 opens
     * payment, and 4 opens login.
     */
    @SuppressLint("HandlerLeak")
    public Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 101:
                    Bundle bundle = msg.getData();
                    String value = bundle.getString("value");
                    initJSON(value);
                    break;
                case 102:
                    Bundle imageBundle = msg.getData();
                    byte[] images = imageBundle.getByteArray("image");
                    // A byte array that does not decode to a bitmap breaks out early and leaves
                    // the previous thumbnail in place.
                    Bitmap bitmap = BitmapFactory.decodeByteArray(images, 0, images.length);
                    if (bitmap == null) break;
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    // Re-encodes whatever format was downloaded as JPEG at quality 80 before it is
                    // kept for sharing.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
                    shareImage = out.toByteArray();
                    break;
                case 1:
                    controlLayout.setVisibility(View.GONE);
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    break;
                case 2:
                    controlLayout.setVisibility(View.VISIBLE);
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    break;
                case 3:
                    Bundle payInfo = msg.getData();
                    String title = payInfo.getString("title");
                    String money = payInfo.getString("money");
                    String id = payInfo.getString("id");
                    // Builds the extras the payment screen is started with. doctorName is blank,
                    // type is fixed to live, and icon reuses shareIcon from the detail reply,
                    // which is still null if that reply never succeeded.
                    payBundle = new Bundle();
                    payBundle.putString("doctorName", "");
                    payBundle.putString("id", id);
                    payBundle.putString("money", money);
                    payBundle.putString("name", title);
                    payBundle.putString("icon", shareIcon);
                    payBundle.putString("type", "live");
                    Intent intent = new Intent(LiveDetailsActivity.this, PayMentActivity.class);
                    intent.putExtra("bundle", payBundle);
                    startActivity(intent);
                    // Finishing removes this screen, so leaving the payment screen does not come
                    // back here.
                    finish();
                    break;
                case 4:
                    Intent loginIntent = new Intent(LiveDetailsActivity.this, LoginActivity.class);
                    // onActivityResult checks request code 1 before it reloads the details.
                    startActivityForResult(loginIntent, 1);
                    break;
            }
        }
    };

    private void initDown() {
        // userId is empty when nobody has logged in. The same request is sent again from
        // onActivityResult after a successful login, this time with the stored id.
        String userId = preferences.getString("userId", "");
        HttpRequest request = new HttpRequest(this, handler);
        HashMap<String,Object> params = new HashMap<>();
        params.put("liveId", liveId);
        params.put("userId", userId);
        request.sendRequest("https://service.example/app/live/liveDetailApp.htm", 1, params);
    }

    @SuppressLint("JavascriptInterface")
    private void initJSON(String value) {
        try {
            JSONObject jsonObject = new JSONObject(value);
            String msg = jsonObject.getString("msg");
            if (jsonObject.getBoolean("result")) {
                JSONObject object = jsonObject.getJSONObject("obj");
                shareTitle = object.getString("title");
                startTime = object.getString("startTime");
                shareIcon = object.getString("shareIcon");
                // An empty shareIcon skips the download, and the default head icon stays as the
                // share thumbnail.
                if (!shareIcon.equals("")) {
                    HttpRequest request = new HttpRequest(this, handler);
                    HashMap<String,Object> params = new HashMap<>();
                    request.sendRequest("http://service.example/" + shareIcon, 2, params);
                }
                // The bridge is attached before loadUrl, so page scripts find it under the name
                // test when the page runs.
                webView.addJavascriptInterface(new JsBridge(), "test");
                webView.loadUrl("https://service.example/" + object.getString("url"));
            } else {
                Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * JavaScript calls these methods on a WebView background thread. Each method therefore only
     * posts a message, and the handler does the view and activity work.
     */
    public class JsBridge {
        @SuppressLint("JavascriptInterface")
        @JavascriptInterface()
        public void hello(){
            Message message = handler.obtainMessage();
            message.what = 1;
            handler.sendMessage(message);
        }

        @SuppressLint("JavascriptInterface")
        @JavascriptInterface()
        public void hello2(){
            Message message = handler.obtainMessage();
            message.what = 2;
            handler.sendMessage(message);
        }

        @SuppressLint("JavascriptInterface")
        @JavascriptInterface()
        public void login(){
            Message message = handler.obtainMessage();
            message.what = 4;
            handler.sendMessage(message);
        }

        @SuppressLint("JavascriptInterface")
        @JavascriptInterface()
        public void pay(String title, String money, String id){
            Message message = handler.obtainMessage();
            message.what = 3;
            Bundle bundle = new Bundle();
            bundle.putString("title", title);
            bundle.putString("money", money);
            bundle.putString("id", id);
            message.setData(bundle);
            handler.sendMessage(message);
        }
    }

    /**
     * Order matters here: preferences must be assigned before initDown reads userId. The web view
     * and progress bar are looked up before initDown sends the request whose reply initJSON
     * handles.
     */
    private void initView() {
        preferences = getSharedPreferences("userdata", MODE_PRIVATE);
        defaultBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_heads);
        // Default share thumbnail, used until a share icon download succeeds.
        shareImage = AppUtils.compressBitmap(defaultBitmap);
        webView = (YiYaoJieWebView) findViewById(R.id.activity_live_details_wb);
        progressBar  = (ProgressBar)  findViewById(R.id.activity_live_details_pBar);
        WebSettings settings = webView.getSettings();
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);
        settings.setJavaScriptEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Progress 100 hides the bar. Any lower value shows it and updates its level, so a
                // new load makes it visible again.
                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);
                } else {
                    progressBar.setVisibility(View.VISIBLE);
                    progressBar.setProgress(newProgress);
                }
            }
        });
        controlLayout = (LinearLayout) findViewById(R.id.activity_live_details_ll);
        returnButton = (ImageView) findViewById(R.id.activity_live_details_return);
        shareButton = (ImageView) findViewById(R.id.activity_live_details_fxll);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPop();
            }
        });
        initDown();
        returnButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Builds a new bottom popup on every share tap. It dims the window to half opacity while the
     * popup shows, and the dismiss listener restores full opacity.
     */
    private void showPop() {
        View bottomView = View.inflate(this, R.layout.layout_bottom_dialog, null);
        TextView tvPhoto = (TextView) bottomView.findViewById(R.id.tv_album);
        TextView tvCamera = (TextView) bottomView.findViewById(R.id.tv_camera);
        TextView tvCancel = (TextView) bottomView.findViewById(R.id.tv_cancel);
        tvPhoto.setText("分享到微信朋友");
        tvCamera.setText("分享到微信朋友圈");
        //参数2,3：指明popupwindow的宽度和高度
        popupWindow = new PopupWindow(bottomView, RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        //设置背景
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        //设置点击外部区域可取消popupwindow
        popupWindow.setOutsideTouchable(true);
        //设置焦点
        popupWindow.setFocusable(true);
        //设置背景变暗
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 0.5f;
        getWindow().setAttributes(lp);
        //设置背景变回原样
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1f;
                getWindow().setAttributes(lp);
            }
        });
        //动画
        popupWindow.setAnimationStyle(R.style.main_menu_photo_anim);
        //弹跳的位置
        popupWindow.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);

        // One listener serves all three rows. Every path ends in closePopupWindow, so cancel calls
        // it twice, and the second call finds popupWindow null and does nothing.
        View.OnClickListener itemsOnclick = new View.OnClickListener() {
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.tv_album:
                        // Sharing is skipped only when shareImage is null. Both rows send the same
                        // page link built from liveId and differ only in the third argument: "1"
                        // for this row and "0" for the other.
                        if (shareImage != null) {
                            String webUrl = "http://service.example/app/live/liveDetailFenxiang.do?id=" + liveId;
                            AppUtils.shareToWeChat(webUrl,shareTitle,"1",startTime, LiveDetailsActivity.this, shareImage);
                        }
                        break;
                    case R.id.tv_camera:
                        if (shareImage != null) {
                            String webUrl = "http://service.example/app/live/liveDetailFenxiang.do?id=" + liveId;
                            AppUtils.shareToWeChat(webUrl,shareTitle,"0",startTime, LiveDetailsActivity.this, shareImage);
                        }
                        break;
                    case R.id.tv_cancel:
                        closePopupWindow();
                        break;
                    default:
                        break;
                }
                closePopupWindow();
            }
        };
        //监听
        tvPhoto.setOnClickListener(itemsOnclick);
        tvCamera.setOnClickListener(itemsOnclick);
        tvCancel.setOnClickListener(itemsOnclick);
    }

    /**
     * Setting the field to null after dismiss makes later calls skip. The dismiss listener set in
     * showPop restores the window alpha.
     */
    public void closePopupWindow() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
            popupWindow = null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request 1 with result code 1 and type ok reloads the details. LoginActivity also
        // returns code 1 when the user backs out, but with type no, which is ignored here.
        if (requestCode == 1 && resultCode == 1) {
            if (data.getExtras().getString("type").equals("ok")) {
                initDown();
            }
        }
    }
}
