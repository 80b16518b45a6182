/*
 * Splash screen that either asks for consent first or fetches a launch configuration, then moves
 * on after a fixed delay. onCreate compares the version code stored under "isFirstRun" with the
 * installed one. If they differ, the consent dialog appears: agreeing starts the fetch and
 * refusing closes the screen. The server reply reaches initJSON through jsonHandler; initJSON
 * loads the splash image, records jump targets and the upgrade flag, then schedules a 3-second
 * jump. That jump opens GuideActivity once per new version code, writing the version back, and
 * MainActivity otherwise; tapping the image cancels it and opens a detail screen instead.
 */
package com.example.yikangjie.yiyaojiedemo.ActivityDemo;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import com.example.yikangjie.yiyaojiedemo.HttpRequest;
import com.example.yikangjie.yiyaojiedemo.R;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class WelcomeActivity extends AppCompatActivity {

    //跳转其他页面
    private String jumpId;
    private String jumpType;
    /**
     * Filled from the server reply and read only by the image tap listener; an empty value here
     * together with an empty jumpId makes the tap do nothing.
     */
    private String activityCode = "";

    //跳转处理器
    private Handler delayHandler;
    //是否升级
    private Boolean aupgrade = false;

    //下载地址
    private String appUrl = "";

    //声明启动图
    private ImageView welcomeimage;
    /**
     * Created in showPrivacyDialog; agree and refuse both cancel it, so they rely on the dialog
     * path having run.
     */
    private AlertDialog alertDialog;

    /**
     * The "share" file; key "isFirstRun" holds the version code for which the delayed jump last
     * opened the guide.
     */
    private SharedPreferences sharedPreferences;
    /**
     * Only what == 101 is handled. Its bundle carries the response body under "value", which goes
     * straight to initJSON, unless the screen is already destroyed.
     */
    @SuppressLint("HandlerLeak")
    private Handler jsonHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 101 && !isDestroyed()) {
                Bundle bundle = msg.getData();
                String contentdata = bundle.getString("value");
                initJSON(contentdata);
            }
        }
    };
    //下载

    private void initDown() {
        // The reply is not returned here; it is expected on jsonHandler, which acts only on what
        // 101.
        String url = "https://backend.example/app/common/helloDoctor2.htm";
        HashMap<String, Object> map = new HashMap<>();
        HttpRequest request = new HttpRequest(this, jsonHandler);
        request.sendRequest(url, 1, map);
    }

    //解析json
    private void initJSON(String contentdata) {
        try {


            // When "result" is false or parsing throws, the jump is still scheduled, without the
            // image tap.
            JSONObject jsonObject = new JSONObject(contentdata);
            Boolean res = jsonObject.getBoolean("result");
            if (res) {
                JSONObject obj = jsonObject.getJSONObject("obj");
                String helloImg = obj.getString("helloImg");
                jumpId = obj.getString("jumpId");
                activityCode = obj.getString("huodongCode");
                jumpType = obj.getString("type");
                int ver = obj.getInt("version");
                appUrl = obj.getString("docDownUrl");
                // Example: server version 12, installed 10 gives true; equal versions give false.
                // The flag is passed on as the "version" extra.
                aupgrade = ver > getVersionCode(WelcomeActivity.this) ? true : false;
                // icon_welcome shows while loading, on a load error and when the model is null.
                RequestOptions options = new RequestOptions()
                        .placeholder(R.drawable.icon_welcome)
                        .error(R.drawable.icon_welcome)
                        .fallback(R.drawable.icon_welcome);
                // helloImg is appended to the host, so the reply must carry a relative path.
                Glide.with(WelcomeActivity.this).load("https://backend.example/" + helloImg).apply(options).into(welcomeimage);
                welcomeimage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent mainIntent;
                        // An article target wins over an activity code; if both are empty the tap
                        // returns and the delayed jump still runs.
                        if (!jumpId.equals("")) {
                            mainIntent = new Intent(WelcomeActivity.this, ArticleDetailsActivity.class);
                            mainIntent.putExtra("type", jumpType);
                            mainIntent.putExtra("id", jumpId);
                        } else {
                            if (activityCode.equals("")) {
                                return;
                            }
                            mainIntent = new Intent(WelcomeActivity.this, ActivityDetailsActivity.class);
                            mainIntent.putExtra("code", activityCode);
                        }
                        mainIntent.putExtra("isFlag", "1");
                        mainIntent.putExtra("version", aupgrade);
                        mainIntent.putExtra("appUrl", appUrl);
                        startActivity(mainIntent);
                        // Clears the pending 3-second jump so it cannot start a second screen
                        // after this one.
                        delayHandler.removeCallbacksAndMessages(null);
                        finish();
                    }
                });
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Reached on both the success and the failure path, so the splash always moves on once a
        // reply is handled.
        jumpAfterDelay();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        sharedPreferences = getSharedPreferences("share", MODE_PRIVATE);
        //获取控件
        welcomeimage = (ImageView) findViewById(R.id.activity_welcome_image);

        //判断是否是第一次打开此APP
        int isFirstRun = sharedPreferences.getInt("isFirstRun", 0);
        // Example: a fresh install reads the default 0 against an installed code of 5, so the
        // dialog shows. The value is written only by the delayed jump, so a refusal leaves it
        // unchanged and the dialog returns next launch.
        if (isFirstRun != getVersionCode(WelcomeActivity.this)) {
            showPrivacyDialog();
        } else {
            initDown();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A jump still pending when the user leaves must not open a screen afterwards.
        if (delayHandler != null) {
            delayHandler.removeCallbacksAndMessages(null);
        }
    }

    //同意
    private void agree() {
        initDown();
        // The jump is scheduled only when the fetch reply arrives, so the dialog closes while the
        // splash waits.
        alertDialog.cancel();
    }

    public static int getVersionCode(Context context) {// 获取版本号
        int versionCode = 0;
        try {
            // Returns 0 when the package lookup fails.
            versionCode = context.getApplicationContext().getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    //跳转
    private void jumpAfterDelay() {
        // Each call replaces the field, so onDestroy and the tap listener can only clear the
        // latest handler.
        delayHandler = new Handler();
        delayHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                //判断是否是第一次打开此APP
                int isFirstRun = sharedPreferences.getInt("isFirstRun", 0);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                int version = WelcomeActivity.getVersionCode(WelcomeActivity.this);
                Intent mainIntent;
                // commit writes synchronously, so the new version is stored before this screen
                // finishes and the next launch goes to MainActivity.
                if (isFirstRun != version) {
                    editor.putInt("isFirstRun", version);
                    editor.commit();
                    mainIntent = new Intent(WelcomeActivity.this, GuideActivity.class);
                } else {
                    mainIntent = new Intent(WelcomeActivity.this, MainActivity.class);
                }
                mainIntent.putExtra("version", aupgrade);
                mainIntent.putExtra("appUrl", appUrl);
                startActivity(mainIntent);
                finish();
            }
        }, 3000);
    }

    private void showPrivacyDialog() {
        // show() runs before the window content is replaced. Because the dialog is not cancelable,
        // only the two buttons can close it.
        alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.show();
        alertDialog.setCancelable(false);

        Window window = alertDialog.getWindow();
        if (window != null) {
            window.setContentView(R.layout.welcome_ysxy);
            window.setGravity(Gravity.CENTER);
            window.setWindowAnimations(R.style.main_menu_photo_anim);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            WindowManager.LayoutParams attributes = window.getAttributes();
            attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
            // Assigning flags replaces all existing window flags with dim-behind alone; a
            // dimAmount of 0.5 darkens the screen halfway.
            attributes.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
            attributes.dimAmount = 0.5f;
            window.setAttributes(attributes);

            TextView mContent = (TextView) window.findViewById(R.id.tv_1);
            TextView tvCancel = (TextView) window.findViewById(R.id.tv_cancel);
            TextView tvAgree = (TextView) window.findViewById(R.id.tv_agree);

            tvCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    refuse();
                }
            });

            tvAgree.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    agree();
                }
            });

            String message = "请你务必审慎阅读、充分理解“服务协议和隐私政策”个条款，包括但不限于：为了向你提供内容等服务，我们需要收集你的设备信息、操作日志等个人信息。你可以在“设置”中查看、变更、删除个人信息并管理你的授权。你可以阅读《服务协议》和《用户隐私政策》了解详细信息。如你同意，请点击“同意”开始接受我们的服务";
            // Replaced further down by the spannable version once the clickable ranges are set.
            mContent.setText(message);

            SpannableStringBuilder str = new SpannableStringBuilder();
            str.append("请你务必审慎阅读、充分理解“服务协议和隐私政策”个条款，包括但不限于：为了向你提供内容等服务，我们需要收集你的设备信息、操作日志等个人信息。你可以在“设置”中查看、变更、删除个人信息并管理你的授权。你可以阅读《服务协议》和《用户隐私政策》了解详细信息。如你同意，请点击“同意”开始接受我们的服务");
            // Characters 104 (inclusive) to 110 (exclusive) of the appended text open
            // AllWebActivity with index "0".
            str.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(WelcomeActivity.this, AllWebActivity.class);
                    intent.putExtra("index", "0");
                    startActivity(intent);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    // Links are drawn in the blue colour resource with the underline removed.
                    ds.setColor(getResources().getColor(R.color.blue));
                    ds.setUnderlineText(false);      //设置下划线
                }
            }, 104, 110, 0);

            // Characters 111 to 119 (exclusive) open AllWebActivity with index "3".
            str.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(WelcomeActivity.this, AllWebActivity.class);
                    intent.putExtra("index", "3");
                    startActivity(intent);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(getResources().getColor(R.color.blue));
                    ds.setUnderlineText(false);      //设置下划线
                }
            }, 111, 119, 0);

            // Without LinkMovementMethod, ClickableSpan taps would not reach onClick.
            mContent.setMovementMethod(LinkMovementMethod.getInstance());//开始响应点击事件
            mContent.setText(str, TextView.BufferType.SPANNABLE);
        }


    }

    private void refuse() {
        // Closes without fetching or storing the version, so the consent dialog appears again on
        // the next launch.
        alertDialog.cancel();
        finish();
    }


}
