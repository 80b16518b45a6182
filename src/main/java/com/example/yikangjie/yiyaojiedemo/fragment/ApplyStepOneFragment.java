/*
 * Collects the first application step (phone, SMS code, an optional password pair and organisation
 * details), checks it and passes it to the host activity through listener.onStepFinished(1,
 * bundle). A timestamped captcha image is loaded on start and on every tap. The get-code button
 * needs a phone and captcha text. It starts a 60-second countdown and sends a request through
 * HttpRequest, whose reply comes back on the handler as message 101 and goes to
 * handleCodeResponse, which stops the countdown on failure. A non-empty "userId" in the "userdata"
 * prefs marks a logged-in user: the password fields are hidden and the phone is locked. onAttach
 * must find the listener before submit can work, and onDetach clears it and stops the timer.
 */
package com.example.yikangjie.yiyaojiedemo.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import com.example.yikangjie.yiyaojiedemo.CustomViewDemo.ApplyFragmentListener;
import com.example.yikangjie.yiyaojiedemo.HttpRequest;
import com.example.yikangjie.yiyaojiedemo.R;

import com.bumptech.glide.Glide;

public class ApplyStepOneFragment extends Fragment {

    private View rootView;
    private Button getCodeButton;
    private Button submitButton;
    private ApplyFragmentListener listener;

    //0. 请求工具类
    private HttpRequest httpHelper;
    /**
     * Created in initViews and shared by the get-code click (start), handleCodeResponse (cancel on
     * failure) and onDetach (cancel).
     */
    private CodeCountDownTimer countDownTimer; //定义计数器
    /**
     * "userdata" prefs; the "userId" value decides both the layout in initViews and the branch
     * taken on submit.
     */
    private SharedPreferences prefs;
    private LinearLayout passwordLayout;
    private LinearLayout confirmPasswordLayout;
    private EditText noteEdit;
    private EditText phoneEdit;
    private EditText passwordEdit;
    private EditText confirmPasswordEdit;
    private EditText legalNameEdit;
    private EditText companyNameEdit;
    private EditText registrationNumberEdit;
    private EditText idCardEdit;
    private EditText introEdit;
    private ImageView captchaImage;
    private EditText captchaEdit;

    /**
     * The no-argument Handler binds to the looper of the thread that builds the fragment, so
     * replies are handled on that thread.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            // Drops replies that arrive after the fragment is detached, because handleCodeResponse
            // needs getContext and the button views.
            if (getActivity() == null) return;
            // Only what == 101 is acted on; the "value" string in its data Bundle is parsed as
            // JSON by handleCodeResponse.
            if (msg.what == 101) {
                Bundle data = msg.getData();
                String value = data.getString("value");
                handleCodeResponse(value);
            }
        }
    };


    //1. 绑定activity
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Failing here at attach time means submit never runs with a null listener.
        if (context instanceof ApplyFragmentListener) {
            listener = (ApplyFragmentListener) context;
        } else {
            throw new IllegalArgumentException("activity must implements RegisterFragmentInterface");
        }
    }

    //2.创建fragmentView并且返回
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated with a null parent, so any layout_* attributes on the layout's root are not
        // applied. rootView must be set before initViews, which looks up every child view from it.
        rootView = LayoutInflater.from(this.getActivity()).
                inflate(R.layout.fragment_enter_apply_for_one, null);
        initViews();

        return rootView;
    }

    private void initViews() {

        prefs = getActivity().getSharedPreferences("userdata", Context.MODE_PRIVATE);
        phoneEdit = rootView.findViewById(R.id.enter_apply_for_edit_username);
        noteEdit = rootView.findViewById(R.id.enter_apply_for_edit_note);
        passwordEdit = rootView.findViewById(R.id.enter_apply_for_edit_password);
        passwordLayout = rootView.findViewById(R.id.enter_apply_for_edit_passwordll);
        confirmPasswordLayout = rootView.findViewById(R.id.enter_apply_for_edit_qrpasswordll);
        confirmPasswordEdit = rootView.findViewById(R.id.enter_apply_for_edit_qrpassword);
        legalNameEdit = rootView.findViewById(R.id.enter_apply_for_edit_frname);
        companyNameEdit = rootView.findViewById(R.id.enter_apply_for_edit_qyname);
        registrationNumberEdit = rootView.findViewById(R.id.enter_apply_for_edit_zch);
        idCardEdit = rootView.findViewById(R.id.enter_apply_for_edit_sfz);
        introEdit = rootView.findViewById(R.id.enter_apply_for_edit_jgjj);
        getCodeButton = rootView.findViewById(R.id.enter_apply_for_button_note);
        submitButton = rootView.findViewById(R.id.enter_apply_for_button_bt);
        captchaImage = rootView.findViewById(R.id.enter_apply_for_image_note);
        captchaEdit = rootView.findViewById(R.id.enter_apply_for_edit_image_note);
        // 60000 ms in total with a tick every 1000 ms; the label shows whole seconds left, e.g.
        // 42300 ms left gives 42.
        countDownTimer = new CodeCountDownTimer(60000, 1000);
        // 已登录用户：填入手机号并隐藏密码输入
        if (!prefs.getString("userId", "").equals("")) {
            String userPhone = prefs.getString("userPhone", "");
            phoneEdit.setText(userPhone);
            passwordLayout.setVisibility(View.GONE);
            confirmPasswordLayout.setVisibility(View.GONE);
            // Turning off both focus modes keeps the phone fixed to the stored userPhone, because
            // the logged-in submit path never sends it.
            phoneEdit.setFocusable(false);
            phoneEdit.setFocusableInTouchMode(false);
        }


        //获取最新时间戳更新验证码
        long imageCode = System.currentTimeMillis();
        Glide.with(this).
                load("http://app-server.example/app/doctor/authImage/" + imageCode + ".htm").
                into(captchaImage);
        captchaImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                long imageCode = System.currentTimeMillis();
                Glide.with(getContext()).
                        load("http://app-server.example/app/doctor/authImage/" + imageCode + ".htm").
                        into(captchaImage);
            }
        });
        //获取验证码
        getCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phone = phoneEdit.getText().toString();
                String imageCode = captchaEdit.getText().toString();
                // The phone is checked before the captcha, so an empty phone gives its own message
                // even when the captcha is empty too.
                if (!phone.equals("")) {
                    if (imageCode.equals("")) {
                        Toast.makeText(getContext(), "请输入图形验证码", Toast.LENGTH_LONG).show();
                    } else {
                        //开始计时
                        countDownTimer.start();
                        //请求网络接口，获取信息
                        httpHelper = new HttpRequest(getContext(), handler);
                        // The countdown has already started at this point, which disables the
                        // button. A new HttpRequest is built on each tap but always posts to the
                        // same handler.
                        HashMap<String, Object> params = new HashMap<>();
                        params.put("phone", phone);
                        params.put("imageCode", imageCode);
                        httpHelper.sendRequest("http://app-server.example/app/doctor/getCodenew.htm", 1, params);
                    }
                } else {
                    Toast.makeText(getContext(), "请输入手机号", Toast.LENGTH_LONG).show();
                }
            }
        });
        //发往下一页的按钮
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // An empty doctorId (no stored userId) means a new user, who must also supply
                // phone and passwords.
                String doctorId = prefs.getString("userId", "");
                String phone = phoneEdit.getText().toString();
                String note = noteEdit.getText().toString();
                String password = passwordEdit.getText().toString();
                String confirmPassword = confirmPasswordEdit.getText().toString();
                String legalName = legalNameEdit.getText().toString();//法人姓名
                String companyName = companyNameEdit.getText().toString();//企业名称
                String registrationNumber = registrationNumberEdit.getText().toString();
                String idCard = idCardEdit.getText().toString();//身份证号
                String intro = introEdit.getText().toString();//机构简介

                // These six fields are required in both branches. If any is empty, a toast is
                // shown and the listener is not called.
                if (!legalName.equals("") && !companyName.equals("") && !registrationNumber.equals("") && !idCard.equals("") && !note.equals("") && !intro.equals("")) {
                    Bundle bundle = new Bundle();
                    // New-user path: phone, password and confirmation must all be non-empty and
                    // the two passwords must match. Otherwise a toast is shown and the method
                    // returns before onStepFinished.
                    if (doctorId.equals("")) {
                        if (!password.equals("") && !confirmPassword.equals("") && !phone.equals("")) {
                            if (confirmPassword.equals(password)) {
                                bundle.putString("phone", phone);
                                bundle.putString("password", password);
                                bundle.putString("note", note);
                                bundle.putString("frname", legalName);
                                bundle.putString("qyname", companyName);
                                bundle.putString("zch", registrationNumber);
                                bundle.putString("sfz", idCard);
                                bundle.putString("referral", intro);
                            } else {
                                Toast.makeText(getContext(), "密码和确认密码不相符", Toast.LENGTH_LONG).show();
                                return;
                            }
                        } else {
                            Toast.makeText(getContext(), "请将信息添加完整", Toast.LENGTH_LONG).show();
                            return;
                        }
                    } else {
                        // Logged-in path: the bundle has only the six organisation keys, with no
                        // phone or password.
                        bundle.putString("note", note);
                        bundle.putString("frname", legalName);
                        bundle.putString("qyname", companyName);
                        bundle.putString("zch", registrationNumber);
                        bundle.putString("sfz", idCard);
                        bundle.putString("referral", intro);
                    }
                    // Reached only when one of the branches above has filled the bundle; the host
                    // gets step number 1 with these keys.
                    listener.onStepFinished(1, bundle);
                } else
                    Toast.makeText(getContext(), "请将信息添加完整", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Reads "msg" before "result". If either key is missing or the text is not JSON, the
     * JSONException is only printed and the countdown keeps running. When result is true nothing
     * happens and the countdown runs on. When it is false, the server message is shown, the timer
     * is cancelled and the button is made clickable again with its original label.
     */
    private void handleCodeResponse(String value) {

        try {
            JSONObject jsonObject;
            jsonObject = new JSONObject(value);
            //取出result, msg
            String msg = jsonObject.getString("msg");
            boolean result = jsonObject.getBoolean("result");
            if (!result) {
                Toast.makeText(getContext(), msg, Toast.LENGTH_LONG).show();
                countDownTimer.cancel();
                getCodeButton.setText("获取验证码");
                getCodeButton.setTextColor(Color.parseColor("#ffffff"));
                getCodeButton.setClickable(true);
                getCodeButton.setBackgroundColor(Color.parseColor("#3BBBA4"));

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //6. 解绑activity
    @Override
    public void onDetach() {
        // Cancelling the timer stops onTick and onFinish from touching the button or getResources
        // after detach.
        super.onDetach();
        listener = null;
        countDownTimer.cancel();
    }

    /**
     * A non-static inner class, so its callbacks reach the fragment's getCodeButton and
     * getResources directly.
     */
    class CodeCountDownTimer extends CountDownTimer {

        /**
         * @param millisInFuture    The number of millis in the future from the call
         *                          to {@link #start()} until the countdown is done and {@link #onFinish()}
         *                          is called.
         * @param countDownInterval The interval along the way to receive
         *                          {@link #onTick(long)} callbacks.
         */
        public CodeCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Every tick disables the button and rewrites the label with the seconds left, so
            // repeat requests are blocked until onFinish.
            getCodeButton.setBackground(getResources().getDrawable(R.drawable.login_button));
            getCodeButton.setClickable(false);
            getCodeButton.setTextColor(Color.parseColor("#ffffff"));
            getCodeButton.setText("(" + millisUntilFinished / 1000 + ") 重新发送");
        }

        @Override
        public void onFinish() {
            // When the countdown ends, the button is clickable again and shows its original label,
            // which allows a new code request.
            getCodeButton.setText("获取验证码");
            getCodeButton.setTextColor(Color.parseColor("#ffffff"));
            getCodeButton.setClickable(true);
            getCodeButton.setBackground(getResources().getDrawable(R.drawable.login_button));
        }
    }
}
