/*
 * Shows the account settings screen and routes each row to another screen or action. onCreate
 * reads the "type" and "email" extras before initView, because initView uses both to fill the
 * email label and to hide the qualification row. Most rows just start another activity. Password
 * and email use request code 1 and are told apart in onActivityResult by result code. The avatar
 * row runs a chain: showPop offers album or camera, the picker result triggers an upload behind a
 * loading dialog, and messageHandler hands the reply to showMessage, which closes the dialog.
 * Leaving by the return row, the back key or a finished password change always sends result code 2
 * with type "ok".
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
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.example.yikangjie.yiyaojiedemo.HttpRequest;
import com.example.yikangjie.yiyaojiedemo.R;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.zyao89.view.zloading.ZLoadingDialog;
import com.zyao89.view.zloading.Z_TYPE;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

//设置界面
public class MySetActivity extends AppCompatActivity {

    private LinearLayout passwordLayout;//修改密码布局
    private LinearLayout myLayout;//我的布局
    private LinearLayout backLayout;//返回
    /**
     * 电子邮箱
     */
    private TextView emailTextView;
    /**
     * 头像弹出菜单
     */
    private PopupWindow popupWindow;
    /**
     * 用户唯一id
     */
    private String userId;
    private SharedPreferences preferences;
    private LinearLayout iconLayout;//设置头像
    /**
     * 个人信息布局
     */
    private LinearLayout personalInfoLayout;
    /**
     * 手机布局
     */
    private LinearLayout phoneLayout;
    /**
     * 电子邮箱布局
     */
    private LinearLayout emailLayout;
    /**
     * Taken from the "type" intent extra; the value "0" hides the qualification row in initView.
     */
    private String accountType;
    /**
     * Starts as the "email" intent extra and is replaced when the email screen returns result code
     * 2.
     */
    private String email;//邮箱

    private LinearLayout serviceAgreementLayout;//服务协议
    private LinearLayout privacyAgreementLayout;//隐私协议

    private LinearLayout qualificationLayout;//资格认证
    /**
     * 上传图片加载
     */
    private ZLoadingDialog loadingDialog;

    /**
     * Created during field initialisation, so it is bound to the main thread's looper and
     * handleMessage runs on the UI thread. It only reacts to what 103, passing the string stored
     * under "value" on to showMessage. Other codes fall through to the superclass.
     */
    @SuppressLint("HandlerLeak")
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {

                case 103://修改头像
                    String resultImage = msg.getData().getString("value");
                    showMessage(resultImage);
                    break;
            }

            super.handleMessage(msg);
        }
    };

    /**
     * Needs email and accountType to be set first, since both are read here without a null check.
     */
    private void initView() {

        passwordLayout = findViewById(R.id.activity_my_set_llpassword);
        myLayout = findViewById(R.id.activity_my_set_llmy);
        backLayout = findViewById(R.id.activity_my_set_return);
        iconLayout = findViewById(R.id.activity_my_set_llicon);
        personalInfoLayout = findViewById(R.id.activity_my_set_personal_information);
        phoneLayout = findViewById(R.id.activity_my_set_llphone);
        emailLayout = findViewById(R.id.activity_my_set_llemail);
        emailTextView = findViewById(R.id.activity_my_set_tvemail);

        serviceAgreementLayout = findViewById(R.id.activity_my_set_llffxy);
        privacyAgreementLayout = findViewById(R.id.activity_my_set_llysxy);
        // An empty email shows the "未绑定" placeholder instead of a blank label.
        if (email.equals("")) {
            emailTextView.setText("未绑定");
        } else {
            emailTextView.setText(email);
        }

        //资格认证
        qualificationLayout = findViewById(R.id.activity_my_set_qxrz);

        //类型为0时隐藏资格认证
        if (accountType.equals("0")) {
            qualificationLayout.setVisibility(View.GONE);
        }

        // The preferences are kept and read again at click time, so userId always comes from the
        // latest stored value rather than a copy taken at startup.
        preferences = getSharedPreferences("userdata",
                AppCompatActivity.MODE_PRIVATE);

        //修改密码
        passwordLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(MySetActivity.this,
                        ForgetPasswordActivity.class);
                intent.putExtra("head", "修改密码");
                // Request code 1 is shared with the email screen; onActivityResult treats result
                // code 1 as a finished password change and result code 2 as a new email.
                startActivityForResult(intent, 1);
            }
        });
        //个人信息
        personalInfoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                userId = preferences.getString("userId", "");
                Intent intent = new Intent(MySetActivity.this
                        , PersonalInformationActivity.class);
                intent.putExtra("userIds", userId);
                startActivity(intent);
            }
        });
        //我的
        myLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MySetActivity.this
                        , AllWebActivity.class);
                // The "index" extra picks the AllWebActivity page: "1" here, "0" for the service
                // agreement and "3" for the privacy agreement.
                intent.putExtra("index", "1");
                startActivity(intent);
            }
        });

        //返回
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("type", "ok");
                // Same result as the back key in onKeyDown: code 2 with type "ok".
                setResult(2, intent);
                finish();
            }
        });

        //设置头像
        iconLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPop();
            }
        });

        //修改手机号
        phoneLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MySetActivity.this, ForgetPhoneActivity.class);
                intent.putExtra("index", "1");
                startActivity(intent);
            }
        });

        //资格认证
        qualificationLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MySetActivity.this, ForgetPhoneActivity.class);
                // Same target as the phone row but with index "2" instead of "1", so one activity
                // serves both rows.
                intent.putExtra("index", "2");
                startActivity(intent);
            }
        });

        //设置邮箱
        emailLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MySetActivity.this, ForgetEMailActivity.class);
                startActivityForResult(intent, 1);
            }
        });

        //服务协议
        serviceAgreementLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MySetActivity.this, AllWebActivity.class);
                intent.putExtra("index", "0");
                startActivity(intent);
            }
        });
        //隐私协议
        privacyAgreementLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MySetActivity.this, AllWebActivity.class);
                intent.putExtra("index", "3");
                startActivity(intent);
            }
        });
    }

    /**
     * The loading dialog is dismissed before parsing, so it closes even when the reply is not
     * valid JSON. The reply must hold "msg" and "result". If either is missing, the JSONException
     * is only printed and no toast appears. Both branches show msg for the long duration.
     */
    private void showMessage(String resultImage) {
        //关闭
        loadingDialog.dismiss();

        try {
            JSONObject jsonObject = new JSONObject(resultImage);
            String msg = jsonObject.getString("msg");
            boolean result = jsonObject.getBoolean("result");
            Toast toast;
            if (result) {
                toast = Toast.makeText(MySetActivity.this, msg, Toast.LENGTH_LONG);
            } else {
                toast = Toast.makeText(MySetActivity.this, msg, Toast.LENGTH_LONG);
            }
            toast.show();

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置头像布局
     */
    private void showPop() {
        //设置contentView
        View contentView = View.inflate(this, R.layout.layout_bottom_dialog, null);
        final TextView tv_album = (TextView) contentView.findViewById(R.id.tv_album);
        TextView tv_camera = (TextView) contentView.findViewById(R.id.tv_camera);
        TextView tv_cancel = (TextView) contentView.findViewById(R.id.tv_cancel);
        // A new popup is built on every tap and replaces the field, so closePopupWindow always
        // acts on the most recent one.
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams
                .MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        //透明背景
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        //点击外部可关闭
        popupWindow.setOutsideTouchable(true);
        //获取焦点
        popupWindow.setFocusable(true);
        //设置pop弹出的时候，背景颜色变暗  alpha=0.5
        WindowManager.LayoutParams params = MySetActivity.this.getWindow().getAttributes();
        // Dims the whole activity window to half opacity while the popup shows; the dismiss
        // listener below sets it back to 1.
        params.alpha = 0.5f;
        MySetActivity.this.getWindow().setAttributes(params);
        //pop关闭事件
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                //设置pop关闭的时候，背景颜色还原，alpha=1
                WindowManager.LayoutParams params1 = MySetActivity.this.getWindow().getAttributes();
                params1.alpha = 1f;
                MySetActivity.this.getWindow().setAttributes(params1);
            }
        });
        //添加动画效果
        popupWindow.setAnimationStyle(R.style.main_menu_photo_anim);
        //设置显示位置
        popupWindow.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        // One listener serves all three items. Cancel matches no case, so it only reaches
        // closePopupWindow, which fires the dismiss listener and restores the window alpha.
        View.OnClickListener itemsOnclick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.tv_album:
                        // Exactly one image is allowed (min and max are both 1). The result comes
                        // back to onActivityResult under PictureConfig.CHOOSE_REQUEST, the same
                        // code the camera branch uses.
                        PictureSelector.create(MySetActivity.this)
                                .openGallery(PictureMimeType.ofImage())//全部.PictureMimeType.ofAll()、图片.ofImage()、视频.ofVideo()、音频.ofAudio()
                                .maxSelectNum(1)// 最大图片选择数量
                                .minSelectNum(1)
                                .imageSpanCount(4)// 每行显示个数
                                .selectionMode(PictureConfig.MULTIPLE)// 单选 or 多选
                                .forResult(PictureConfig.CHOOSE_REQUEST);//结果回调onActivityResult  requestCode
                        break;

                    case R.id.tv_camera:
                        PictureSelector.create(MySetActivity.this)
                                .openCamera(PictureMimeType.ofImage())
                                .forResult(PictureConfig.CHOOSE_REQUEST);
                        break;
                }
                closePopupWindow();//关闭
            }
        };
        tv_album.setOnClickListener(itemsOnclick);
        tv_camera.setOnClickListener(itemsOnclick);
        tv_cancel.setOnClickListener(itemsOnclick);
    }

    /**
     * The field is nulled after dismissing, so a second call, or a call before any popup exists,
     * does nothing.
     */
    public void closePopupWindow() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
            popupWindow = null;
        }
    }

    @Override
    public void onActivityResult(int reqCode, int resultCode, Intent data) {
        // The password screen returned with type "ok": this screen passes the same result code 2
        // up and closes itself.
        if (reqCode == 1 && resultCode == 1) {
            Bundle bundle = data.getExtras();
            String type = bundle.getString("type");
            if (type.equals("ok")) {
                Intent intent = new Intent();
                intent.putExtra("type", "ok");
                setResult(2, intent);
                finish();
            }
        } else if (reqCode == 1 && resultCode == 2) {
            Bundle bundle = data.getExtras();
            email = bundle.getString("email");
            emailTextView.setText(email);
        } else if (reqCode == PictureConfig.CHOOSE_REQUEST && resultCode == AppCompatActivity.RESULT_OK) {
            //图片选择结果回调
            if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                return;
            }

            userId = preferences.getString("userId", "");

            // The dialog cannot be cancelled by the user; it stays until showMessage dismisses it
            // on the what-103 reply.
            loadingDialog = new ZLoadingDialog(MySetActivity.this);
            loadingDialog.setLoadingBuilder(Z_TYPE.SNAKE_CIRCLE);
            loadingDialog.setLoadingColor(Color.parseColor("#3BBBA4"));
            loadingDialog.setHintTextSize(14);
            loadingDialog.setCancelable(false);
            loadingDialog.setHintText("上传中...");
            loadingDialog.show();

            // Only the first selected item is uploaded. It goes as the "icon" file part, with the
            // stored userId sent under the key "doctorId".
            List<LocalMedia> selectedImages = PictureSelector.obtainMultipleResult(data);
            LocalMedia localPic;
            int imageCount = selectedImages.size();
            if (imageCount != 0) {
                HashMap<String, Object> keyMap = new HashMap<>();
                keyMap.put("doctorId", userId);

                localPic = selectedImages.get(0);
                List<File> imgList = new ArrayList<File>();
                File iconFile = new File(localPic.getPath());
                imgList.add(iconFile);

                // messageHandler is passed in so that the upload reply reaches handleMessage and
                // then showMessage.
                HttpRequest request = new HttpRequest(MySetActivity.this, messageHandler);
                request.uploadFiles("http://clinic.example/app/doctor/updateHead.htm"
                        , keyMap, "icon", imgList);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_set);

        // Both extras must be read here, before initView, which depends on them.
        accountType = getIntent().getStringExtra("type");
        email = getIntent().getStringExtra("email");
        initView();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key behaves like the return row: it sends result code 2 with type "ok" and
        // finishes.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent();
            intent.putExtra("type", "ok");
            setResult(2, intent);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
