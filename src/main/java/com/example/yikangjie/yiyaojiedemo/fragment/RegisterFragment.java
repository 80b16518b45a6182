/*
 * Runs the first registration step: it collects a phone number, SMS code, password and password
 * confirmation, then hands them to the host activity. Sending a code needs a phone number and the
 * text of a captcha image loaded from a timestamped URL. It starts a 60-second countdown on the
 * send button at once, and handler passes the reply to handleSendCodeResult, which restores the
 * button if the server refuses. The register button checks the fields locally and passes them in a
 * Bundle to the ApplyFragmentListener obtained in onAttach. onDetach cancels the countdown.
 */
package com.example.yikangjie.yiyaojiedemo.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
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
import android.widget.Toast;

import com.example.yikangjie.yiyaojiedemo.CustomViewDemo.ApplyFragmentListener;
import com.example.yikangjie.yiyaojiedemo.HttpRequest;
import com.example.yikangjie.yiyaojiedemo.R;

import com.bumptech.glide.Glide;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterFragment extends Fragment
{
    private View rootView;

    private EditText phoneEdit;
    private EditText noteEdit;
    private EditText passwordEdit;
    private EditText qrPasswordEdit;
    private Button sendCodeButton;
    private Button registerButton;
    private EditText captchaEdit;
    private ImageView captchaImage;

    private HttpRequest httpRequest;
    /**
     * Created in initViews with 60 s in total and 1 s ticks; used by the send button, the error
     * path and onDetach.
     */
    private SmsCountDownTimer countDownTimer;

    /**
     * The host activity, set in onAttach and cleared in onDetach.
     */
    private ApplyFragmentListener callback;

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            // Replies can arrive after detaching; this stops the UI updates in that case.
            if (getActivity() == null) return;
            int result = msg.what;
            // 线程执行完毕后交由主线程处理的消息
            if (result == 101)
            {
                String resultData = msg.getData().getString("value");
                handleSendCodeResult(resultData);
            }
        }
    };

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        // The host must implement ApplyFragmentListener; any other host fails here at attach time
        // rather than at the first register click.
        if(context instanceof ApplyFragmentListener)
        {
            callback = (ApplyFragmentListener) context;
        }
        else
        {
            throw new IllegalArgumentException("activity must implements RegisterFragmentInterface");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        rootView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_register_one,null);
        initViews();
        return rootView;
    }

    /**
     * Keeps the send button unclickable while counting down and shows the remaining seconds;
     * onFinish makes it clickable again.
     */
    class SmsCountDownTimer extends CountDownTimer
    {
        /**
         * @param millisInFuture 总时长
         * @param countDownInterval 间隔时间
         */
        public SmsCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            sendCodeButton.setText("获取验证码");
            sendCodeButton.setTextColor(Color.parseColor("#ffffff"));
            sendCodeButton.setClickable(true);
            sendCodeButton.setBackground(getResources().getDrawable(R.drawable.login_button));
        }

        @Override
        public void onTick(long millisUntilFinished) {
            sendCodeButton.setBackground(getResources().getDrawable(R.drawable.login_button));
            sendCodeButton.setClickable(false);
            sendCodeButton.setTextColor(Color.parseColor("#ffffff"));
            // Integer division truncates, so 45300 ms remaining shows "(45)".
            sendCodeButton.setText("("+millisUntilFinished/1000 +") 重新发送");
        }
    }

    private void initViews()
    {
        phoneEdit = rootView.findViewById(R.id.register_edit_username);
        noteEdit = rootView.findViewById(R.id.register_edit_note);
        passwordEdit = rootView.findViewById(R.id.register_edit_password);
        qrPasswordEdit = rootView.findViewById(R.id.register_edit_qrpassword);
        sendCodeButton = rootView.findViewById(R.id.register_button_note);
        captchaImage = rootView.findViewById(R.id.register_image_note);
        captchaEdit = rootView.findViewById(R.id.register_edit_image_note);
        registerButton = rootView.findViewById(R.id.register_button_bt);

        countDownTimer = new SmsCountDownTimer(60*1000,1000);

        sendCodeButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                String phone = phoneEdit.getText().toString();
                String captcha = captchaEdit.getText().toString();
                // Only empty fields are rejected; the phone number format is not checked here.
                if(!phone.equals(""))
                {
                    if(captcha.equals(""))
                    {
                        Toast.makeText(getContext(), "请输入图形验证码", Toast.LENGTH_LONG).show();
                    }
                    else
                    {
                        // The countdown starts before any reply, so the button is blocked at once;
                        // handleSendCodeResult cancels it if the server refuses.
                        countDownTimer.start();
                        httpRequest = new HttpRequest(getContext(),handler);
                        HashMap<String,Object> map = new HashMap<>();
                        map.put("phone",phone);
                        map.put("imageCode",captcha);
                        httpRequest.sendRequest("http://clinic.example/app/doctor/getCodenew.htm",1,map);
                    }
                }
                else
                {
                    Toast.makeText(getContext(), "请输入手机号", Toast.LENGTH_LONG).show();
                }
            }
        });

        long time = System.currentTimeMillis();
        // The current time in the URL makes each address unique, so Glide fetches a new captcha
        // instead of reusing a cached image.
        Glide.with(this).load("http://clinic.example/app/doctor/authImage/"+time+".htm").into(captchaImage);
        captchaImage.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Tapping the image loads a fresh captcha the same way.
                long time = System.currentTimeMillis();
                Glide.with(getContext()).load("http://clinic.example/app/doctor/authImage/"+time+".htm").into(captchaImage);
            }
        });

        registerButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                String phone = phoneEdit.getText().toString();
                String note = noteEdit.getText().toString();
                String password = passwordEdit.getText().toString();
                String qrpassword = qrPasswordEdit.getText().toString();

                // All four fields must be non-empty and the two passwords must be equal before
                // anything is passed on.
                if(!phone.equals("")&&!note.equals("")&&!password.equals("")&&!qrpassword.equals(""))
                {
                    if(password.equals(qrpassword))
                    {
                        Bundle bundle = new Bundle();
                        bundle.putString("phone",phone);
                        bundle.putString("note",note);
                        bundle.putString("password",password);
                        bundle.putString("qrPassword",qrpassword);
                        // Reports step 1 with phone, note, password and qrPassword; no server call
                        // happens here.
                        callback.onStepFinished(1,bundle);
                    }
                    else
                    {
                        Toast.makeText(getContext(), "密码和确认密码不相符", Toast.LENGTH_LONG).show();
                    }
                }
                else
                {
                    Toast.makeText(getContext(), "请将信息输入完整", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Reads "msg" and "result". On success nothing changes and the countdown keeps running. On
     * failure it shows msg, cancels the timer and resets the button, so a new code can be
     * requested right away.
     */
    private void handleSendCodeResult(String response)
    {
        try
        {
            JSONObject object = new JSONObject(response);
            String msg = object.getString("msg");
            boolean result = object.getBoolean("result");
            if(!result)
            {
                Toast.makeText(getContext(), msg, Toast.LENGTH_LONG).show();
                countDownTimer.cancel();
                sendCodeButton.setText("获取验证码");
                sendCodeButton.setTextColor(Color.parseColor("#ffffff"));
                sendCodeButton.setClickable(true);
                sendCodeButton.setBackgroundColor(Color.parseColor("#3BBBA4"));
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        callback = null;
        // Stops further ticks, because onTick and onFinish call getResources, which needs the
        // fragment to be attached.
        countDownTimer.cancel();
    }
}
