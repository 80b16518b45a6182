/*
 * Signs a user in with either a password or an SMS code, then reports the outcome to the calling
 * activity. initView wires every control. The login and get-code buttons send form requests
 * through HttpRequest with the shared handler, and its message 101 closes the loading dialog and
 * passes the JSON reply to handleLoginResult. The loginMode field tells that method which request
 * the reply answers. Only a successful login reply saves the phone and user id to the userdata
 * preferences and finishes with result code 1 and type ok, while a CodeCountDown locks the code
 * button for sixty seconds after each code request.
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
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.example.yikangjie.yiyaojiedemo.HttpRequest;
import com.example.yikangjie.yiyaojiedemo.R;
import com.zyao89.view.zloading.ZLoadingDialog;
import com.zyao89.view.zloading.Z_TYPE;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity {
    /**
     * Set to 1 by a code request and 2 by a login request. Both requests share one reply path, and
     * this value is the only way to tell them apart.
     */
    private int loginMode = 1;
    private EditText usernameInput, passwordInput, captchaInput;
    private TextView forgetPasswordText, registerText;
    private TextView codeButton, switchModeText, userAgreementText, privacyText;
    private Button loginButton;
    private ImageView returnButton;
    private CodeCountDown codeTimer;
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;
    private ZLoadingDialog loadingDialog;
    /**
     * Captured when login is tapped, so the phone saved on success is the one that was sent, not
     * whatever was typed afterwards.
     */
    private String phone, password;
    private ImageView captchaImage;
    private LinearLayout captchaLayout;
    private CheckBox agreeCheckBox;

    @SuppressLint("HandlerLeak")
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Dismissed before the message is inspected, so the dialog closes for every message,
            // including replies to code requests that never showed it.
            loadingDialog.dismiss();
            switch (msg.what) {
                case 101:
                    Bundle bundle = msg.getData();
                    String value = bundle.getString("value");
                    handleLoginResult(value);
                    break;
            }
        }
    };


    private void initView() {
        loadingDialog = new ZLoadingDialog(this);
        usernameInput = (EditText) findViewById(R.id.edit_username);
        passwordInput = (EditText) findViewById(R.id.edit_password);
        forgetPasswordText = (TextView) findViewById(R.id.login_tvpassword);
        registerText = (TextView) findViewById(R.id.login_register);
        loginButton = (Button) findViewById(R.id.login_button);
        codeButton = (TextView) findViewById(R.id.login_dxbutton);
        switchModeText = (TextView) findViewById(R.id.login_duanxi);
        returnButton = (ImageView) findViewById(R.id.login_return);
        captchaImage = (ImageView) findViewById(R.id.login_image);
        captchaInput = (EditText) findViewById(R.id.login_imageEt);
        captchaLayout = (LinearLayout) findViewById(R.id.login_imageLL);
        agreeCheckBox = (CheckBox) findViewById(R.id.login_checkbox);
        userAgreementText = (TextView) findViewById(R.id.login_ykjfwxy);
        privacyText = (TextView) findViewById(R.id.login_ykjysxy);
        captchaLayout.setVisibility(View.GONE);
        // The timestamp gives each captcha URL a new path, so the image loader fetches a new
        // picture instead of a cached one. Tapping the image repeats this.
        long timeMillis = System.currentTimeMillis();
        Glide.with(this).load("http://service.example/app/doctor/authImage/" + timeMillis + ".htm").into(captchaImage);
        captchaImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                long timeMillis = System.currentTimeMillis();
                Glide.with(LoginActivity.this).load("http://service.example/app/doctor/authImage/" + timeMillis + ".htm").into(captchaImage);
            }
        });
        returnButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("type", "no");
                // Result code 1 with type no tells the caller the user backed out.
                // LiveDetailsActivity reloads only on type ok.
                setResult(1, intent);
                finish();
            }
        });
        preferences = getSharedPreferences("userdata", MODE_PRIVATE);
        String userPhone = preferences.getString("userPhone", "");
        // Pre-fills the phone saved by the last successful login, or leaves the field empty.
        usernameInput.setText(userPhone);
        editor = preferences.edit();
        userAgreementText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LoginActivity.this, AllWebActivity.class);
                intent.putExtra("index", "0");
                startActivity(intent);
            }
        });
        privacyText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LoginActivity.this, AllWebActivity.class);
                intent.putExtra("index", "3");
                startActivity(intent);
            }
        });
        // 登录按钮
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Nothing is sent until the agreement box is checked. Otherwise a toast asks the
                // user to accept the two agreements.
                if (agreeCheckBox.isChecked()) {
                    phone = usernameInput.getText().toString();
                    // Set before the request, so handleLoginResult treats the reply as a login
                    // reply.
                    loginMode = 2;
                    password = passwordInput.getText().toString();
                    String mode = switchModeText.getText().toString();
                    // An empty phone or password does nothing, with no message shown.
                    if (!phone.equals("") && !password.equals("")) {
                        loadingDialog.setLoadingBuilder(Z_TYPE.SNAKE_CIRCLE);
                        loadingDialog.setLoadingColor(Color.parseColor("#3BBBA4"));
                        loadingDialog.setHintTextSize(14.0F);
                        loadingDialog.setCancelable(false);
                        loadingDialog.setHintText("登陆中...");
                        loadingDialog.show();
                        HttpRequest request = new HttpRequest(LoginActivity.this, handler);
                        HashMap<String,Object> params = new HashMap<>();
                        params.put("phone", phone);
                        String type;
                        // The toggle text names the mode the user can switch to. While it reads
                        // 短信登录 the form is in password mode, so the password is hashed twice with
                        // md5 and sent as password with type 0. Otherwise the field holds the SMS
                        // code, which is sent unhashed as sign with type 1.
                        if (mode.equals("短信登录")) {
                            params.put("password", md5(md5(password)));
                            type = "0";
                        } else {
                            params.put("sign", password);
                            type = "1";
                        }
                        params.put("type", type);
                        request.sendRequest("https://service.example/app/doctor/login.htm", 1, params);
                    }
                } else {
                    Toast.makeText(LoginActivity.this, "请阅读并同意示例健康服务协议和示例健康隐私协议", Toast.LENGTH_LONG).show();
                }
            }
        });
        // 忘记密码
        forgetPasswordText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(LoginActivity.this, ForgetPasswordActivity.class);
                intent.putExtra("head", "忘记密码");
                startActivityForResult(intent, 1);
            }
        });
        // 初始化计时器
        codeTimer = new CodeCountDown(60000, 1000);
        // 获取验证码
        codeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String phone = usernameInput.getText().toString();
                loginMode = 1;
                String identifyingCode = captchaInput.getText().toString();
                // Requires a phone and the picture captcha. The timer starts before the reply, so
                // the button locks at once, and a failed reply unlocks it in handleLoginResult.
                if (!phone.equals("")) {
                    if (identifyingCode.equals("")) {
                        Toast.makeText(LoginActivity.this, "请输入图形验证码", Toast.LENGTH_LONG).show();
                        return;
                    }
                    codeTimer.start();
                    HttpRequest request = new HttpRequest(LoginActivity.this, handler);
                    HashMap<String,Object> params = new HashMap<>();
                    params.put("phone", phone);
                    params.put("imageCode", identifyingCode);
                    request.sendRequest("https://service.example/app/doctor/getCodenew.htm", 1, params);
                } else {
                    Toast.makeText(LoginActivity.this, "请输入手机号", Toast.LENGTH_LONG).show();
                }
            }
        });
        // 交换验证码登录和密码登录
        switchModeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = switchModeText.getText().toString();
                // Switching to SMS mode shows the code button and captcha and makes the field a
                // plain numeric input. Switching back hides them and masks the text again. Both
                // branches clear the field, so typed text never carries over from one mode to the
                // other.
                if (text.equals("短信登录")) {
                    forgetPasswordText.setVisibility(View.GONE);
                    codeButton.setVisibility(View.VISIBLE);
                    switchModeText.setText("密码登录");
                    passwordInput.setHint("输入短信码");
                    passwordInput.setText("");
                    passwordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    passwordInput.setInputType(InputType.TYPE_CLASS_NUMBER);
                    captchaLayout.setVisibility(View.VISIBLE);
                } else {
                    codeButton.setVisibility(View.GONE);
                    captchaLayout.setVisibility(View.GONE);
                    forgetPasswordText.setVisibility(View.VISIBLE);
                    switchModeText.setText("短信登录");
                    passwordInput.setHint("输入密码");
                    passwordInput.setText("");
                    passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    passwordInput.setInputType(InputType.TYPE_TEXT_VARIATION_URI);
                }
            }
        });
        // 跳到注册界面
        registerText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(LoginActivity.this, RegisterActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * A successful code reply (mode 1) does nothing here. Any failed reply, whether for login or
     * for a code, shows msg, cancels the countdown and unlocks the code button.
     */
    private void handleLoginResult(String value) {
        try {
            JSONObject jsonObject = new JSONObject(value);
            if (jsonObject.getBoolean("result")) {
                if (loginMode == 2) {
                    String userId = jsonObject.getJSONObject("obj").getString("id");
                    editor.putString("userPhone", phone);
                    // Removes any stored password, so only the phone and user id are kept.
                    editor.remove("userPassword");
                    editor.putString("userId", userId);
                    // commit writes synchronously, so the userId is stored before finish hands
                    // control back to a caller whose reload reads it.
                    editor.commit();
                    Intent intent = new Intent();
                    intent.putExtra("type", "ok");
                    setResult(1, intent);
                    finish();
                }
            } else {
                String msg = jsonObject.getString("msg");
                Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
                // Cancelling stops later ticks from locking the button again after it is reset
                // below.
                codeTimer.cancel();
                codeButton.setText("重新获取验证码");
                codeButton.setClickable(true);
                codeButton.setBackgroundColor(Color.parseColor("#ffffff"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    class CodeCountDown extends CountDownTimer {
        public CodeCountDown(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // Same reset as a failed reply in handleLoginResult: the button becomes clickable
            // again with its retry label.
            codeButton.setText("重新获取验证码");
            codeButton.setClickable(true);
            codeButton.setBackgroundColor(Color.parseColor("#ffffff"));
        }

        @Override
        public void onTick(long millisUntilFinished) {
            codeButton.setBackgroundColor(Color.parseColor("#ffffff"));
            codeButton.setClickable(false);
            // Integer division drops the fraction. For example, 45,500 ms left shows (45).
            codeButton.setText("(" + millisUntilFinished / 1000 + ") 秒后可重新发送");
        }
    }

    /**
     * Returns 32 lowercase hex digits. An empty or null input returns an empty string, so the
     * double hash of an empty password is also empty. A missing MD5 algorithm likewise falls
     * through to an empty string.
     */
    public static String md5(String msg) {
        if (TextUtils.isEmpty(msg)) {
            return "";
        }
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] bytes = digest.digest(msg.getBytes());
            StringBuilder sb = new StringBuilder();
            for (byte b : bytes) {
                // Masking turns a negative byte such as -1 into 255 before formatting; without it,
                // toHexString would give ffffffff.
                String s = Integer.toHexString(0xff & b);
                // Pads single digits so every byte takes two characters. For example, 0x0a becomes
                // 0a rather than a, which keeps the length at 32.
                if (s.length() == 1) {
                    s = "0" + s;
                }
                sb.append(s);
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before initView looks up its views.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loging);
        initView();
    }
}
