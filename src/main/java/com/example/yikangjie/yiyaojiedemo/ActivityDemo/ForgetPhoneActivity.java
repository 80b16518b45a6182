/*
 * Lets a user change the phone number bound to the account, or, when the index extra is "2",
 * cancel their registration after confirming with an SMS code. The current number comes from the
 * userdata preferences and is shown read-only. Each code button sends either that number or the
 * new one, together with the shared captcha text, and starts its own 60-second timer. Replies
 * reach one Handler. Message 101 goes to initJSON, which uses actionType to pick the code button
 * to unlock on failure. Message 104 goes to handleUpdateResult, which saves the new number on
 * success and finishes. Every submit passes through a ConfirmDialog before any request is sent.
 */
package com.example.yikangjie.yiyaojiedemo.ActivityDemo;

import android.annotation.SuppressLint;
import android.app.Dialog;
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
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.example.yikangjie.yiyaojiedemo.CustomViewDemo.ConfirmDialog;
import com.example.yikangjie.yiyaojiedemo.HttpRequest;
import com.example.yikangjie.yiyaojiedemo.R;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

// 忘记手机
public class ForgetPhoneActivity extends AppCompatActivity {
    private TextView titleView;
    private EditText phoneEdit;
    private EditText newPhoneEdit;
    private EditText codeEdit;
    private EditText newCodeEdit;
    private Button codeButton;
    private Button newCodeButton;
    private Button submitButton;
    private ImageView returnButton;
    private TextView phoneLabel;
    private LinearLayout newPhoneLayout;
    private LinearLayout newCodeLayout;
    private ImageView captchaImage;
    private HttpRequest request;
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;
    private PhoneCodeTimer codeTimer;
    private NewPhoneCodeTimer newCodeTimer;
    /**
     * Overwritten from the index extra in onCreate. "1" selects the change-number flow and "2" the
     * cancel flow; with any other value, submit does nothing.
     */
    private String type = "";
    /**
     * Read from preferences at each submit, so it reflects the stored login at that moment.
     */
    private String userId;
    /**
     * 1 after the old-number code button, 2 after the new-number one. initJSON uses it to choose
     * which button and timer to reset, so it always reflects the last code button pressed.
     */
    private int actionType;
    private EditText imageCodeEdit;

    public ForgetPhoneActivity() {
        actionType = 1;
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String value;
            Bundle b;
            switch (msg.what) {
                case 101:
                    b = msg.getData();
                    value = b.getString("value");
                    initJSON(value);
                    break;
                case 104:
                    b = msg.getData();
                    value = b.getString("value");
                    handleUpdateResult(value);
                    break;
            }
        }
    };

    /**
     * Parses a code-request reply, and only a failure acts. The msg is shown, and the countdown
     * and button chosen by actionType are reset. For example, a refused new-number request with
     * actionType 2 unlocks newCodeButton while the old-number timer keeps counting.
     */
    private void initJSON(String result) {
        try {
            JSONObject json = new JSONObject(result);
            String resultMsg = json.getString("msg");
            boolean key = json.getBoolean("result");
            if (!key) {
                Toast.makeText(ForgetPhoneActivity.this, resultMsg, Toast.LENGTH_LONG).show();
                if (actionType == 1) {
                    codeTimer.cancel();
                    codeButton.setText("获取验证码");
                    codeButton.setTextColor(Color.parseColor("#ffffff"));
                    codeButton.setClickable(true);
                    codeButton.setBackgroundColor(Color.parseColor("#3BBBA4"));
                } else {
                    newCodeTimer.cancel();
                    newCodeButton.setText("获取验证码");
                    newCodeButton.setTextColor(Color.parseColor("#ffffff"));
                    newCodeButton.setClickable(true);
                    newCodeButton.setBackgroundColor(Color.parseColor("#3BBBA4"));
                }
            }
        } catch (JSONException e) {
            // A reply missing result or msg is only logged, and the affected timer keeps counting.
            e.printStackTrace();
        }
    }

    /**
     * Must run after type has been read in onCreate, because it branches on type to set up the
     * layout.
     */
    private void initView() {
        prefs = getSharedPreferences("userdata", MODE_PRIVATE);
        String username = prefs.getString("userPhone", "");
        prefsEditor = prefs.edit();
        titleView = (TextView) findViewById(R.id.phone_hand_name);
        returnButton = (ImageView) findViewById(R.id.phone_return);
        phoneEdit = (EditText) findViewById(R.id.phone_edit_username);
        newPhoneEdit = (EditText) findViewById(R.id.phone_edit_usernames);
        codeEdit = (EditText) findViewById(R.id.phone_edit_note);
        newCodeEdit = (EditText) findViewById(R.id.phone_edit_notes);
        codeButton = (Button) findViewById(R.id.phone_button_note);
        newCodeButton = (Button) findViewById(R.id.phone_button_notes);
        newPhoneLayout = (LinearLayout) findViewById(R.id.phone_edit_usernamesll);
        newCodeLayout = (LinearLayout) findViewById(R.id.phone_edit_notesll);
        phoneLabel = (TextView) findViewById(R.id.phone_tv_username);
        submitButton = (Button) findViewById(R.id.phone_buttonre);
        captchaImage = (ImageView) findViewById(R.id.phone_image_note);
        imageCodeEdit = (EditText) findViewById(R.id.phone_edit_image_note);
        // A timestamped URL makes each load, and each tap on the image, fetch a new captcha
        // instead of a cached one.
        long nowtime = System.currentTimeMillis();
        String url = "http://clinic.example/app/doctor/authImage/" + nowtime + ".htm";
        Glide.with(ForgetPhoneActivity.this)
                .load(url)
                .into(captchaImage);
        captchaImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                long nowtime = System.currentTimeMillis();
                String url = "http://clinic.example/app/doctor/authImage/" + nowtime + ".htm";
                Glide.with(ForgetPhoneActivity.this)
                        .load(url)
                        .into(captchaImage);
            }
        });
        // The current number is filled from preferences and made non-focusable so it cannot be
        // edited. If nothing is stored, the code button only shows the missing-phone toast.
        phoneEdit.setText(username);
        phoneEdit.setFocusable(false);
        phoneEdit.setFocusableInTouchMode(false);
        codeTimer = new PhoneCodeTimer(60 * 1000, 1000);
        newCodeTimer = new NewPhoneCodeTimer(60 * 1000, 1000);
        // The cancel flow hides the new-number rows and relabels the screen, so only the current
        // number and its code are used.
        if (type.equals("2")) {
            newPhoneLayout.setVisibility(View.GONE);
            newCodeLayout.setVisibility(View.GONE);
            phoneLabel.setText("手机号码：");
            codeEdit.setHint("验证码");
            submitButton.setText("确认取消入驻");
            titleView.setText("取消入驻");
        } else {
            titleView.setText("修改手机号");
        }
        codeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionType = 1;
                String phone = phoneEdit.getText().toString();
                // Both code buttons read this same captcha field, so one captcha text serves
                // either request.
                final String imageCode = imageCodeEdit.getText().toString();
                if (!phone.equals("")) {
                    if (imageCode.equals("")) {
                        Toast.makeText(ForgetPhoneActivity.this, "请输入图形验证码", Toast.LENGTH_LONG).show();
                    } else {
                        // Started before sending. onTick then makes the button unclickable, which
                        // blocks a second request until the timer ends or initJSON cancels it on
                        // failure.
                        codeTimer.start();
                        request = new HttpRequest(ForgetPhoneActivity.this, handler);
                        HashMap<String, Object> map = new HashMap<String, Object>();
                        map.put("phone", phone);
                        map.put("imageCode", imageCode);
                        request.sendRequest("https://clinic.example/app/doctor/getCodenew.htm", 1, map);
                    }
                } else {
                    Toast.makeText(ForgetPhoneActivity.this, "请输入手机号", Toast.LENGTH_LONG).show();
                }
            }
        });
        newCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionType = 2;
                String newPhone = newPhoneEdit.getText().toString();
                final String imageCode = imageCodeEdit.getText().toString();
                if (!newPhone.equals("")) {
                    if (imageCode.equals("")) {
                        Toast.makeText(ForgetPhoneActivity.this, "请输入图形验证码", Toast.LENGTH_LONG).show();
                    } else {
                        // Independent of codeTimer, so both numbers can have a pending code at
                        // once.
                        newCodeTimer.start();
                        request = new HttpRequest(ForgetPhoneActivity.this, handler);
                        HashMap<String, Object> map = new HashMap<String, Object>();
                        map.put("phone", newPhone);
                        map.put("imageCode", imageCode);
                        request.sendRequest("https://clinic.example/app/doctor/getCodenew.htm", 1, map);
                    }
                } else {
                    Toast.makeText(ForgetPhoneActivity.this, "请输入新手机号", Toast.LENGTH_LONG).show();
                }
            }
        });
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                userId = prefs.getString("userId", "");
                final String code = codeEdit.getText().toString();
                final String codes = newCodeEdit.getText().toString();
                final String newPhone = newPhoneEdit.getText().toString();
                if (type.equals("1")) {//修改
                    // All three fields are required: the new number, the code sent to the old
                    // number and the code sent to the new one. Otherwise a toast asks for complete
                    // information.
                    if (!newPhone.equals("") && !code.equals("") && !codes.equals("")) {
                        ConfirmDialog dialog = new ConfirmDialog(ForgetPhoneActivity.this, R.style.dialog, "确认修改手机号？", new ConfirmDialog.ConfirmListener() {
                            @Override
                            public void onConfirm(Dialog dialog, boolean confirm) {
                                // The request is sent only on confirm, and the dialog is dismissed
                                // either way.
                                if (confirm) {
                                    request = new HttpRequest(ForgetPhoneActivity.this, handler);
                                    HashMap<String, Object> map = new HashMap<String, Object>();
                                    map.put("userId", userId);
                                    map.put("phone", newPhone);
                                    map.put("oldcode", code);
                                    map.put("newcode", codes);
                                    request.setTag("viewPager");
                                    request.sendRequest("https://clinic.example/app/doctor/updatePhone.htm", 1, map);
                                }
                                dialog.dismiss();
                            }
                        });
                        dialog.setTitleText("提示");
                        dialog.show();
                    } else {
                        Toast.makeText(ForgetPhoneActivity.this, "请将信息添加完整", Toast.LENGTH_LONG).show();
                    }
                } else if (type.equals("2")) {
                    // The code is checked only after the user confirms the warning. An empty code
                    // shows a toast and keeps the dialog open so the user can cancel or retry. A
                    // non-empty code sends the request and closes the dialog.
                    ConfirmDialog dialog = new ConfirmDialog(ForgetPhoneActivity.this, R.style.dialog, "提示：取消入驻你的所有信息将全部清空，请慎重！！！", new ConfirmDialog.ConfirmListener() {
                        @Override
                        public void onConfirm(Dialog dialog, boolean confirm) {
                            if (confirm) {
                                if (!code.equals("")) {
                                    request = new HttpRequest(ForgetPhoneActivity.this, handler);
                                    HashMap<String, Object> map = new HashMap<String, Object>();
                                    map.put("userId", userId);
                                    map.put("code", code);
                                    request.setTag("viewPager");
                                    request.sendRequest("https://clinic.example/app/doctor/xiaochu.htm", 1, map);
                                    dialog.dismiss();
                                } else {
                                    Toast.makeText(ForgetPhoneActivity.this, "请输入验证码", Toast.LENGTH_LONG).show();
                                }
                            } else {
                                dialog.dismiss();
                            }
                        }
                    });
                    dialog.setTitleText("提示");
                    dialog.show();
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

    // 更改成功后
    private void handleUpdateResult(String value) {
        try {
            JSONObject json = new JSONObject(value);
            String resultMsg = json.getString("msg");
            boolean key = json.getBoolean("result");
            if (key) {
                Toast.makeText(ForgetPhoneActivity.this, resultMsg, Toast.LENGTH_LONG).show();
                String newPhone = newPhoneEdit.getText().toString();
                prefsEditor.putString("userPhone", newPhone);
                prefsEditor.commit();
                finish();
            } else {
                Toast.makeText(ForgetPhoneActivity.this, resultMsg, Toast.LENGTH_LONG).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone);
        type = getIntent().getStringExtra("index");
        initView();
    }

    // 倒计时
    class PhoneCodeTimer extends CountDownTimer {
        public PhoneCodeTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            codeButton.setText("获取验证码");
            codeButton.setTextColor(Color.parseColor("#ffffff"));
            codeButton.setClickable(true);
            codeButton.setBackground(getResources().getDrawable(R.drawable.login_button));
        }

        @Override
        public void onTick(long millisUntilFinished) {
            codeButton.setBackground(getResources().getDrawable(R.drawable.login_button));
            codeButton.setClickable(false);
            codeButton.setTextColor(Color.parseColor("#ffffff"));
            // Whole seconds by integer division, e.g. 30500 ms left shows (30). The button stays
            // unclickable until onFinish.
            codeButton.setText("(" + millisUntilFinished / 1000 + ") 重新发送");
        }
    }

    // 倒计时
    class NewPhoneCodeTimer extends CountDownTimer {
        public NewPhoneCodeTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            newCodeButton.setText("获取验证码");
            newCodeButton.setTextColor(Color.parseColor("#ffffff"));
            newCodeButton.setClickable(true);
            newCodeButton.setBackground(getResources().getDrawable(R.drawable.login_button));
        }

        @Override
        public void onTick(long millisUntilFinished) {
            newCodeButton.setBackground(getResources().getDrawable(R.drawable.login_button));
            newCodeButton.setClickable(false);
            newCodeButton.setTextColor(Color.parseColor("#ffffff"));
            newCodeButton.setText("(" + millisUntilFinished / 1000 + ") 重新发送");
        }
    }
}
