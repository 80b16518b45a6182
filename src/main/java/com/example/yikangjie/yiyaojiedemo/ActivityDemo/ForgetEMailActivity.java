/*
 * Changes the account email using a verification code. The send-code button starts a 60-second
 * CodeCountDownTimer and requests a code. The handler treats message 101 as the code reply and
 * message 104 as the change reply, which goes to handleResponse. A successful change returns the
 * new address to the caller through setResult and closes the screen. userId is reread from the
 * "userdata" preferences on every click.
 */
package com.example.yikangjie.yiyaojiedemo.ActivityDemo;

import android.annotation.SuppressLint;
import android.content.Context;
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
import android.widget.Toast;

import com.example.yikangjie.yiyaojiedemo.HttpRequest;
import com.example.yikangjie.yiyaojiedemo.R;
import com.zyao89.view.zloading.ZLoadingDialog;
import com.zyao89.view.zloading.Z_TYPE;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgetEMailActivity extends AppCompatActivity {
    private HttpRequest httpHelper;
    private EditText emailInput;
    private EditText codeInput;
    private ImageView returnButton;
    private Button sendCodeButton;
    private Button resetButton;
    private CodeCountDownTimer countDownTimer;
    private String userId;
    private SharedPreferences prefs;
    private ZLoadingDialog loadingDialog;
    /**
     * Address captured by the reset button. handleResponse returns this value, not the input's
     * current text.
     */
    private String email;

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 101:
                    // The code request's reply: a refusal stops the countdown and shows why.
                    try {
                        JSONObject json = new JSONObject(msg.getData().getString("value"));
                        if (!json.getBoolean("result")) {
                            // cancel() alone does not call onFinish, so onFinish is called
                            // directly to restore the label and make the button clickable again at
                            // once.
                            countDownTimer.cancel();
                            countDownTimer.onFinish();
                            Toast.makeText(ForgetEMailActivity.this, json.getString("msg"), Toast.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case 104:
                    String value = msg.getData().getString("value");
                    handleResponse(value);
                    break;
            }
        }
    };

    private void initView() {
        prefs = getSharedPreferences("userdata", Context.MODE_PRIVATE);
        // A total of 60000 ms with 1000 ms ticks counts the label down once per second for a
        // minute.
        countDownTimer = new CodeCountDownTimer(60000, 1000);
        loadingDialog = new ZLoadingDialog(this);
        sendCodeButton = (Button) findViewById(R.id.activity_forget_email_button_note);
        resetButton = (Button) findViewById(R.id.activity_forget_email_buttonre);
        emailInput = (EditText) findViewById(R.id.activity_forget_email_edit_username);
        codeInput = (EditText) findViewById(R.id.activity_forget_email_edit_note);
        returnButton = (ImageView) findViewById(R.id.activity_forget_email_return);
        sendCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This local shadows the email field, so sending a code leaves that field
                // unchanged.
                String email = emailInput.getText().toString();
                if (!email.equals("")) {
                    // The countdown starts before the request is sent, and the confirmation toast
                    // appears right away, before any reply. Only a later refusal in message 101
                    // stops the timer.
                    countDownTimer.start();    //开启倒计时
                    userId = prefs.getString("userId", "");
                    httpHelper = new HttpRequest(ForgetEMailActivity.this, handler);
                    HashMap<String, Object> map = new HashMap<>();
                    map.put("email", email);
                    map.put("userId", userId);
                    httpHelper.sendRequest("http://app.example/app/doctor/getMailCode.htm", 1, map);
                    Toast.makeText(ForgetEMailActivity.this, "已发送邮箱，请注意查收!", Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(ForgetEMailActivity.this, "请输入邮箱号", Toast.LENGTH_LONG).show();
                }
            }
        });
        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                email = emailInput.getText().toString();
                // userId is the empty string when none is stored. It is sent as doctorId without a
                // check.
                userId = prefs.getString("userId", "");
                String note = codeInput.getText().toString();
                // Both inputs must be non-empty. The email is checked first, so an empty email is
                // reported even when the code is also empty.
                if (!email.equals("")) {
                    if (!note.equals("")) {
                        loadingDialog.setLoadingBuilder(Z_TYPE.SNAKE_CIRCLE)// 定义显示样式
                                .setLoadingColor(Color.parseColor("#3BBBA4"))// 设置LoadingView颜色
                                .setHintTextSize(14)// 设置字体大小 size with sp
                                .setCancelable(false)// 设置是否可以通过点击Back取消
                                .setHintText("提交中...")// 设置显示的文字
                                .show();
                        httpHelper = new HttpRequest(ForgetEMailActivity.this, handler);
                        HashMap<String, Object> map = new HashMap<>();
                        map.put("email", email);
                        map.put("doctorId", userId);
                        map.put("code", note);
                        httpHelper.setTag("viewPager");      //网络请求
                        httpHelper.sendRequest("http://app.example/app/doctor/updateMail.htm", 1, map);
                    } else {
                        Toast.makeText(ForgetEMailActivity.this, "请输入邮箱验证码", Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(ForgetEMailActivity.this, "请输入邮箱号", Toast.LENGTH_LONG).show();
                }
            }
        });
        returnButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Handles message 104. The dialog is dismissed first, so it closes even if parsing fails. On
     * success the server's msg is shown, and result code 2 with the "email" extra goes back to the
     * caller before the screen finishes.
     */
    private void handleResponse(String value) {
        loadingDialog.dismiss();
        try {
            JSONObject jsonObject = new JSONObject(value);
            String msg = jsonObject.getString("msg");
            boolean result = jsonObject.getBoolean("result");
            if (result) {
                Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
                Intent intent = new Intent();
                intent.putExtra("email", email);
                setResult(2, intent);
                finish();
            } else {
                Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_email);
        initView();
    }

    // 定义一个CountDownTimer
    class CodeCountDownTimer extends CountDownTimer {
        public CodeCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        // 在计时过程中，显示时间
        @Override
        public void onTick(long millisUntilFinished) {
            // The label shows whole seconds left by integer division, so 45999 ms shows "(45)".
            // The button is made unclickable so no new code can be requested mid-countdown.
            sendCodeButton.setBackground(getResources().getDrawable(R.drawable.login_button));
            sendCodeButton.setClickable(false);
            sendCodeButton.setTextColor(Color.parseColor("#ffffff"));
            sendCodeButton.setText("(" + millisUntilFinished / 1000 + ") 重新发送");
        }

        // 计时结束时的操作
        @Override
        public void onFinish() {
            // Restores the label and makes the button clickable again. This runs when the minute
            // runs out, or when called directly after a refused code request.
            sendCodeButton.setText("获取验证码");
            sendCodeButton.setTextColor(Color.parseColor("#ffffff"));
            sendCodeButton.setClickable(true);
            sendCodeButton.setBackground(getResources().getDrawable(R.drawable.login_button));
        }
    }
}
