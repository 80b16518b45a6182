/*
 * Lets a user reset their password by phone. A captcha image is loaded from the server, then the
 * phone number and captcha text request an SMS code, then phone, code and new password are
 * submitted. Both requests go through HttpRequest with the same Handler. The shared actionType
 * field, set by whichever button was pressed last, decides whether a reply is read as a
 * code-request result or a reset result. A 60-second PasswordCodeTimer locks the code button while
 * a code is pending, and the timer is cancelled if the server refuses the request. After a
 * successful reset the stored credentials are cleared and the activity finishes with a result.
 */
package com.example.yikangjie.yiyaojiedemo.ActivityDemo;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.example.yikangjie.yiyaojiedemo.HttpRequest;
import com.example.yikangjie.yiyaojiedemo.R;
import com.zyao89.view.zloading.ZLoadingDialog;
import com.zyao89.view.zloading.Z_TYPE;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

// 忘记密码
public class ForgetPasswordActivity extends AppCompatActivity {
    private TextView titleView;
    private EditText phoneEdit;
    private EditText codeEdit;
    private EditText passwordEdit;
    private EditText confirmEdit;
    private Button codeButton;
    private Button submitButton;
    private ImageView returnButton;
    private TextView loginText;
    /* 倒计时 */
    private PasswordCodeTimer codeTimer;
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;
    private String title;
    private ZLoadingDialog loadingDialog;
    private ImageView captchaImage;
    /**
     * 1 while a code request is the latest action, 2 after submit. handleMessage reads it to
     * choose how to parse a reply, so a reply is read according to the button pressed most
     * recently, not the request that produced it.
     */
    private int actionType;
    private EditText imageCodeEdit;

    /**
     * Null until the first code request or submit. Submit reuses an existing instance, while each
     * code request replaces it.
     */
    private HttpRequest request;
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Dismissed for every message, including code-request replies for which the dialog was
            // never shown.
            loadingDialog.dismiss();
            if (msg.what == 101) {
                Bundle b = msg.getData();
                final String value = b.getString("value");
                if (actionType == 1) {
                    try {
                        JSONObject json = new JSONObject(value);
                        String resultMsg = json.getString("msg");
                        boolean key = json.getBoolean("result");
                        // Only a failure changes the UI here. The countdown is stopped and the
                        // button gets back the same text, colour and clickability that onFinish
                        // gives it, so the user can ask again at once. A success stays silent and
                        // the countdown keeps running.
                        if (!key) {
                            codeTimer.cancel();
                            Toast.makeText(ForgetPasswordActivity.this, resultMsg, Toast.LENGTH_LONG).show();
                            codeButton.setText("获取验证码");
                            codeButton.setTextColor(Color.parseColor("#ffffff"));
                            codeButton.setClickable(true);
                            codeButton.setBackgroundColor(Color.parseColor("#3BBBA4"));
                        }
                    } catch (JSONException e) {
                        // A reply without result or msg is only logged; the user sees nothing and
                        // the countdown continues.
                        e.printStackTrace();
                    }
                } else {
                    try {
                        JSONObject json = new JSONObject(value);
                        boolean key = json.getBoolean("result");
                        String resultMsg = json.getString("msg");
                        if (key) {
                            // Clearing the saved password and user id stops a stored login from
                            // being reused with the old password. commit writes synchronously
                            // before the activity closes.
                            prefsEditor.putString("userPassword", "");
                            prefsEditor.putString("userId", "");
                            prefsEditor.commit();
                            Intent returnIntent = new Intent();
                            returnIntent.putExtra("type", "ok");
                            // Result code 1 with the extra type=ok lets the caller tell a
                            // completed reset from simply backing out, which sets no result.
                            setResult(1, returnIntent);
                            Toast.makeText(ForgetPasswordActivity.this, resultMsg, Toast.LENGTH_LONG).show();
                            finish();
                        } else {
                            Toast.makeText(ForgetPasswordActivity.this, resultMsg, Toast.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            super.handleMessage(msg);
        }
    };

    //标题，按钮等是否绑定
    private void initView() {
        actionType = 1;
        prefs = getSharedPreferences("userdata", MODE_PRIVATE);
        prefsEditor = prefs.edit();
        loadingDialog = new ZLoadingDialog(ForgetPasswordActivity.this);
        phoneEdit = (EditText) findViewById(R.id.password_edit_username);
        codeEdit = (EditText) findViewById(R.id.password_edit_note);
        passwordEdit = (EditText) findViewById(R.id.password_edit_password);
        confirmEdit = (EditText) findViewById(R.id.password_edit_qrpassword);
        codeButton = (Button) findViewById(R.id.password_button_note);
        submitButton = (Button) findViewById(R.id.registers_buttonre);
        titleView = (TextView) findViewById(R.id.password_hand_name);
        titleView.setText(title);
        returnButton = (ImageView) findViewById(R.id.password_return);
        loginText = (TextView) findViewById(R.id.password_login);
        captchaImage = (ImageView) findViewById(R.id.password_image_note);
        imageCodeEdit = (EditText) findViewById(R.id.password_edit_image_note);
        // Appending the current time gives every captcha load a different URL, so Glide fetches a
        // fresh image instead of reusing a cached one. Tapping the image repeats this to get a new
        // captcha.
        long nowtime = System.currentTimeMillis();
        String url = "http://clinic.example/app/doctor/authImage/" + nowtime + ".htm";
        Glide.with(ForgetPasswordActivity.this)
                .load(url)
                .into(captchaImage);
        captchaImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                long nowtime = System.currentTimeMillis();
                String url = "http://clinic.example/app/doctor/authImage/" + nowtime + ".htm";
                Glide.with(ForgetPasswordActivity.this)
                        .load(url)
                        .into(captchaImage);
            }
        });

        // With the change-password title the back-to-login text is blanked, but its click handler
        // still finishes the activity.
        if (title.equals("修改密码")) {
            loginText.setText("");
        }
        codeTimer = new PasswordCodeTimer(60 * 1000, 1000);
        returnButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        loginText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        codeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phone = phoneEdit.getText().toString();
                actionType = 1;
                final String imageCode = imageCodeEdit.getText().toString();
                // Phone is checked first, then captcha text. The timer starts before the request
                // goes out, so the button is locked as soon as the input passes these checks.
                if (!phone.equals("")) {
                    if (imageCode.equals("")) {
                        Toast.makeText(ForgetPasswordActivity.this, "请输入图形验证码", Toast.LENGTH_LONG).show();
                    } else {
                        codeTimer.start();
                        request = new HttpRequest(ForgetPasswordActivity.this, handler);
                        HashMap<String, Object> map = new HashMap<String, Object>();
                        map.put("phone", phone);
                        map.put("imageCode", imageCode);
                        request.sendRequest("https://clinic.example/app/doctor/getCodenew.htm", 1, map);
                    }
                } else {
                    Toast.makeText(ForgetPasswordActivity.this, "请输入手机号", Toast.LENGTH_LONG).show();
                }
            }
        });
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionType = 2;
                String phone = phoneEdit.getText().toString();
                String code = codeEdit.getText().toString();
                String password = passwordEdit.getText().toString();
                String confirm = confirmEdit.getText().toString();
                // If any field is empty nothing happens and no message is shown. Only a mismatch
                // between password and confirmation produces a toast.
                if (!phone.equals("") && !code.equals("") && !password.equals("") && !confirm.equals("")) {
                    if (password.equals(confirm)) {
                        // Not cancelable, so the user cannot interact until handleMessage
                        // dismisses it when the reply arrives.
                        loadingDialog.setLoadingBuilder(Z_TYPE.SNAKE_CIRCLE)
                                .setLoadingColor(Color.parseColor("#3BBBA4"))
                                .setHintTextSize(14)
                                .setCancelable(false)
                                .setHintText("修改中...").show();
                        HashMap<String, Object> map = new HashMap<String, Object>();
                        map.put("phone", phone);
                        map.put("code", code);
                        map.put("password", password);
                        // the request is only created when a code was requested on this screen
                        if (request == null) {
                            request = new HttpRequest(ForgetPasswordActivity.this, handler);
                        }
                        request.sendRequest("https://clinic.example/app/doctor/rePassword.htm", 1, map);
                    } else {
                        Toast.makeText(ForgetPasswordActivity.this, "确认密码错误", Toast.LENGTH_LONG).show();
                    }
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_password);
        title = getIntent().getStringExtra("head");
        initView();
    }

    // 倒计时
    class PasswordCodeTimer extends CountDownTimer {
        public PasswordCodeTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            codeButton.setText("获取验证码");
            codeButton.setTextColor(Color.parseColor("#ffffff"));
            codeButton.setClickable(true);
            codeButton.setBackgroundColor(Color.parseColor("#3BBBA4"));
        }

        @Override
        public void onTick(long millisUntilFinished) {
            codeButton.setBackgroundColor(Color.parseColor("#3BBBA4"));
            codeButton.setClickable(false);
            codeButton.setTextColor(Color.parseColor("#ffffff"));
            // Integer division shows whole seconds left, e.g. 59999 ms shows (59). The button
            // stays unclickable until onFinish runs.
            codeButton.setText("(" + millisUntilFinished / 1000 + ") 重新发送");
        }
    }
}
