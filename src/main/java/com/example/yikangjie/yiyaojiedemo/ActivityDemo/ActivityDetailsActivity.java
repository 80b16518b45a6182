/*
 * Shows the details of one activity in a WebView and lets the user share it. initView reads the
 * intent extras, builds a default share thumbnail, sets up the WebView and posts the detail
 * request. The reply reaches handler message 101 and goes to handleDetailResponse, which stores
 * the title, icon and detail, asks for the icon image and wires the share button. It then loads
 * the page with the stored userId. Message 102 replaces the thumbnail with downloaded image bytes.
 * When the page calls test.hello(), the login screen opens, and a successful login reloads the
 * page.
 */
package com.example.yikangjie.yiyaojiedemo.ActivityDemo;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.example.yikangjie.yiyaojiedemo.AppUtils;
import com.example.yikangjie.yiyaojiedemo.HttpRequest;
import com.example.yikangjie.yiyaojiedemo.R;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityDetailsActivity extends AppCompatActivity {
    private WebView webView;
    private ImageView returnButton;
    private ImageView shareButton;
    private SharedPreferences sharedPreferences;
    private String code;
    private String shareIcon;
    private String title;
    private String detail;

    /**
     * Passed unchanged to MainActivity, together with appUrl, when the screen closes with isFlag
     * set; it is false when the extra is missing.
     */
    private boolean version = false;
    private String appUrl;
    private Bitmap bitmap;
    /**
     * JPEG bytes used as the share thumbnail. It starts as the compressed ic_heads drawable and is
     * replaced when message 102 brings a decodable image; the share rows do nothing while it is
     * null.
     */
    private byte[] thumbData;
    /**
     * Non-null only while a popup built by showPop is on screen; closePopupWindow sets it back to
     * null.
     */
    private PopupWindow popupWindow;
    /**
     * Only compared with null, so any value, even an empty string, makes closing the screen open
     * MainActivity first.
     */
    private  String isFlag;



    /***
     * 处理异步消息
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // Message 1 is posted by JsInterface.hello. Request code 1 is what
                    // onActivityResult checks for.
                    Intent intent = new Intent(ActivityDetailsActivity.this, LoginActivity.class);
                    startActivityForResult(intent,1);
                    break;
                case 101:
                    String value = msg.getData().getString("value");
                    ActivityDetailsActivity.this.handleDetailResponse(value);
                    break;
                case 102:
                    byte[] image = msg.getData().getByteArray("image");
                    Bitmap photo = BitmapFactory.decodeByteArray(image, 0, image.length);
                    // Bytes that cannot be decoded leave the previous thumbnail in place.
                    if (photo == null) break;
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    // Encoded once at quality 80 with no size check, unlike the 32 KB loop in
                    // compressBitmap.
                    photo.compress(Bitmap.CompressFormat.JPEG, 80 , baos);
                    thumbData = baos.toByteArray();
                    break;
            }
        }
    };

    /**
     *请求网络数据方法
     */
    private void initDown() {
        HttpRequest httpRequest = new HttpRequest(this,handler);
        HashMap<String,Object> params = new HashMap<>();
        // code is read from the intent in initView, which must happen before this request is
        // built.
        params.put("code",code);
        httpRequest.sendRequest("http://app-host.example/app/huodong/toDetail.htm", 1, params);
    }

    /**
     * 初始化布局
     */
    private void initView() {
        sharedPreferences = getSharedPreferences("userdata", MODE_PRIVATE);
        bitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_heads);
        // compressBitmap recycles the bitmap it is given, so the bitmap field must not be drawn
        // after this line.
        thumbData = AppUtils.compressBitmap(bitmap);

        code = getIntent().getStringExtra("code");
        isFlag = getIntent().getStringExtra("isFlag");
        version = getIntent().getBooleanExtra("version", false);
        appUrl = getIntent().getStringExtra("appUrl");
        returnButton = (ImageView) findViewById(R.id.activity_details_activity_return);
        shareButton = (ImageView) findViewById(R.id.activity_details_activity_djfx);

        webView = (WebView) findViewById(R.id.activity_details_activity_web);
        webView.setHorizontalScrollBarEnabled(false); //滚动条水平不显示
        webView.setVerticalScrollBarEnabled(false); //滚动条垂直不显示
        WebSettings settings = webView.getSettings();
        // JavaScript must be on for the page to reach the interface added below.
        settings.setJavaScriptEnabled(true);


        // With the next line, the page is laid out at its own viewport width and zoomed out to fit
        // the screen width.
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        // The page sees this object as the global test and calls test.hello() to ask for login.
        webView.addJavascriptInterface(new JsInterface(), "test");

        /**
         * 返回事件
         */
        returnButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same exit rule as the Back key in onKeyDown; the two must stay in step.
                if (isFlag != null){
                    Intent intent = new Intent(ActivityDetailsActivity.this,MainActivity.class);
                    intent.putExtra("version",version);
                    intent.putExtra("appUrl",appUrl);
                    startActivity(intent);
                }

                finish();
            }
        });

        initDown();
    }

    /**
     * webView js处理接口
     */
    public class JsInterface {
        @JavascriptInterface
        @SuppressLint("JavascriptInterface")
        public void hello() {
            // Methods marked @JavascriptInterface run on a WebView background thread, so the login
            // screen is started through the main-thread handler instead of here.
            Message msg = handler.obtainMessage();
            msg.what = 1;
            handler.sendMessage(msg);
        }
    }

    private void loadShareIcon(String url){
        HttpRequest httpRequest = new HttpRequest(this,handler);
        HashMap<String,Object> params = new HashMap<>();
        // Request code 2 with no parameters, because the URL already carries the icon path.
        httpRequest.sendRequest(url, 2, params);
    }

    /**
     * 处理网页数据
     * @param response 服务器返回的JSON字符串
     */
    private void  handleDetailResponse(String response) {
        JSONObject jsonObject = null;
        try {
            // A missing msg, result or obj field throws JSONException, which is only logged. The
            // page then stays blank with no toast.
            jsonObject = new JSONObject(response);
            final String msg = jsonObject.getString("msg");
            final boolean result = jsonObject.getBoolean("result");
            if(result) {
                JSONObject obj = jsonObject.getJSONObject("obj");
                title =  obj.getString("name");
                shareIcon =  obj.getString("shareIcon");
                // An empty shareIcon skips the download and keeps the default thumbnail.
                if(!shareIcon.equals("")){
                    loadShareIcon("http://app-host.example/"+shareIcon);
                }
                detail =  obj.getString("detail");
                // The share button gets its listener only after a successful reply, so sharing
                // cannot start before title and detail are set.
                shareButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showPop();
                    }
                });
                String userId = sharedPreferences.getString("userId","");
                // userId falls back to an empty string when none is stored, giving userId=&code=A1
                // for code A1. Neither value is URL-encoded.
                String url = String.format("http://app-host.example/app/huodong/detail.htm?userId=%s&code=%s", userId, code);
                webView.loadUrl(url);
            }
            else{
                Toast.makeText(this,msg,Toast.LENGTH_LONG).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a fresh popup on every tap, reusing the bottom dialog layout and relabelling its
     * first two rows as the two share targets.
     */
    private void showPop(){
        View bottomView = View.inflate(ActivityDetailsActivity.this, R.layout.layout_bottom_dialog, null);//填充ViewPop
        TextView tvAlbum = (TextView) bottomView.findViewById(R.id.tv_album);
        TextView tvCamera = (TextView) bottomView.findViewById(R.id.tv_camera);
        TextView tvCancel = (TextView) bottomView.findViewById(R.id.tv_cancel);
        tvAlbum.setText("分享到微信朋友");
        tvCamera.setText("分享到微信朋友圈");
        popupWindow = new PopupWindow(bottomView,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // A background drawable is set so that touches outside the popup can dismiss it on older
        // platform versions.
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // Dims the whole activity to half opacity while the popup is up; the dismiss listener
        // restores 1.0 however the popup closes.
        params.alpha = 0.5f;
        getWindow().setAttributes(params);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
                layoutParams.alpha = 1.0f;
                getWindow().setAttributes(layoutParams);
            }
        });
        popupWindow.setAnimationStyle(R.style.main_menu_photo_anim);
        popupWindow.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.tv_album:
                        if (thumbData != null){
                            // Type "1" sends to a chat session, while the second row passes "0"
                            // for the timeline.
                            AppUtils.shareToWeChat("http://app-host.example/app/huodong/download.htm",title,"1",detail,ActivityDetailsActivity.this,thumbData);
                        }
                        break;
                    case R.id.tv_camera:
                        if (thumbData != null) {
                            AppUtils.shareToWeChat("http://app-host.example/app/huodong/download.htm",title,"0",detail,ActivityDetailsActivity.this,thumbData);
                        }
                        break;
                    case R.id.tv_cancel:
                        break;
                }
                // Every row, cancel included, closes the popup, which fires the dismiss listener
                // and undims the window.
                closePopupWindow();
            }
        };
        tvAlbum.setOnClickListener(clickListener);
        tvCamera.setOnClickListener(clickListener);
        tvCancel.setOnClickListener(clickListener);
    }

    public void closePopupWindow(){
        // Does nothing when no popup exists or it is already hidden. Clearing the field lets
        // showPop build a new one next time.
        if (popupWindow != null && popupWindow.isShowing()){
            popupWindow.dismiss();
            popupWindow = null;
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 is the login started from message 1. Only result code 1 reloads the page
        // with the userId now stored; any other result leaves it as it was.
        if(requestCode ==1&&resultCode==1){
            String userId = sharedPreferences.getString("userId","");
            String url = String.format("http://app-host.example/app/huodong/detail.htm?userId=%s&code=%s", userId, code);
            webView.loadUrl(url);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_details_activity);
        initView();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Handles only the key-down of Back, mirroring the return button. Returning true consumes
        // the key so the default back handling does not also run.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (isFlag != null){
                Intent intent = new Intent(this,MainActivity.class);
                intent.putExtra("version",version);
                intent.putExtra("appUrl",appUrl);
                startActivity(intent);
            }

            finish();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }
}
