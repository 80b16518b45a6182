/*
 * Runs a three-step doctor registration wizard. Three fragments sit in a NoScrollViewPager, and
 * each one reports through onStepFinished, which caches that step's values in this activity's
 * string fields and moves the pager on. On the last step the cached values are checked and then
 * sent, with the chosen image files, as a multipart upload through HttpRequest. The reply comes
 * back on messageHandler as message 103 and is handled by showRegisterResult. currentPage follows
 * the pager so the on-screen back arrow can step backwards, while the hardware back key needs a
 * second press within two seconds to leave.
 */
package com.example.yikangjie.yiyaojiedemo.ActivityDemo;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.yikangjie.yiyaojiedemo.CustomViewDemo.ApplyFragmentListener;
import com.example.yikangjie.yiyaojiedemo.CustomViewDemo.NoScrollViewPager;
import com.example.yikangjie.yiyaojiedemo.HttpRequest;
import com.example.yikangjie.yiyaojiedemo.R;
import com.example.yikangjie.yiyaojiedemo.fragment.RegisterFragment;
import com.example.yikangjie.yiyaojiedemo.fragment.RegisterThreeFragment;
import com.example.yikangjie.yiyaojiedemo.fragment.RegisterTwoFragment;
import com.luck.picture.lib.config.PictureConfig;
import com.zyao89.view.zloading.ZLoadingDialog;
import com.zyao89.view.zloading.Z_TYPE;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends FragmentActivity implements ApplyFragmentListener {
    /**
     * Time in milliseconds of the last back press that showed the exit hint; starting at 0 makes
     * the first press always show the hint.
     */
    private long lastBackPressTime = 0;
    private NoScrollViewPager viewPager;
    //    注册fragment
    private RegisterThreeFragment uploadFragment;
    private HttpRequest httpClient;
    private ZLoadingDialog loadingDialog;
    //    数据缓存
    private String phone = "";
    private String code = "";
    private String password = "";
    private String name = "";
    //    确定密码
    private String qrPassword = "";
    private String hospitalName = "";
    private String office = "";
    private String professional = "";
    private String sex = "";
    private String illness = "";
    private String officeId = "";
    private String provinceCode = "";
    private String cityCode = "";
    private String districtCode = "";
    private String workYears = "";
    /**
     * Page index last set by onStepFinished or by the back arrow; the back arrow reads it to
     * decide where to go.
     */
    private int currentPage = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        initView();
    }

    private void initView() {
        viewPager = (NoScrollViewPager) findViewById(R.id.activity_registers_vp);
        // A limit of 3 keeps all three pages alive, so a fragment's input is not rebuilt while the
        // user moves between steps.
        viewPager.setOffscreenPageLimit(3);
        TextView register_login = (TextView) findViewById(R.id.register_login);
        ImageView imageView = (ImageView) findViewById(R.id.register_return);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Page 1 goes back to page 0, pages 2 and 3 go back to page 1, and page 0 closes
                // the activity. For example, from step three (currentPage 2) one tap shows page 1,
                // a second tap shows page 0 and a third tap finishes.
                if (currentPage == 1) {
                    viewPager.setCurrentItem(0);
                    currentPage = 0;
                } else if (currentPage == 2 || currentPage == 3) {
                    viewPager.setCurrentItem(1);
                    currentPage = 1;
                } else if (currentPage == 0) {
                    finish();
                }
            }
        });
        register_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The list order fixes the pager positions: 0 account, 1 personal details, 2 document
        // images. These match the page numbers handled in onStepFinished.
        List<Fragment> fragmentList = new ArrayList<>();
        loadingDialog = new ZLoadingDialog(this);
        uploadFragment = new RegisterThreeFragment();
        RegisterFragment registerFragment = new RegisterFragment();
        RegisterTwoFragment registerTwoFragment = new RegisterTwoFragment();

        fragmentList.add(registerFragment);
        fragmentList.add(registerTwoFragment);
        fragmentList.add(uploadFragment);
        RegisterPagerAdapter applyPagerAdapter = new RegisterPagerAdapter(getSupportFragmentManager(), fragmentList);
        viewPager.setAdapter(applyPagerAdapter);
        viewPager.setCurrentItem(0);
    }

    @Override
    public void onStepFinished(int page, Bundle bundle) {
        // Set before branching so the back arrow knows where the user is, even when the submit
        // fails validation.
        currentPage = page;
        if (page == 1) {
            viewPager.setCurrentItem(page);
//            第一页 获取 账号，验证码，密码，密码确认
            phone = bundle.getString("phone");
            // The verification code arrives under the key "note".
            code = bundle.getString("note");
            password = bundle.getString("password");
            qrPassword = bundle.getString("qrPassword");
        } else if (page == 2) {
            viewPager.setCurrentItem(page);
//            第二页 信息
            name = bundle.getString("name");
            hospitalName = bundle.getString("hospital");
            professional = bundle.getString("call");
            illness = bundle.getString("zz");
            officeId = bundle.getString("officeDetailId");
            sex = bundle.getString("gender");
            office = bundle.getString("family");
            provinceCode = bundle.getString("provinceCode");
            cityCode = bundle.getString("cityCode");
            districtCode = bundle.getString("districtCode");
            workYears = bundle.getString("year");
        } else {
            //    第三页 证照
            String selectList = bundle.getString("selectList");
            String selectListTwo = bundle.getString("selectListtwo");
//            验证密码
            if (phone.equals("") || code.equals("") || password.equals("") || qrPassword.equals("") || name.equals("") || hospitalName.equals("") || office.equals("") || professional.equals("") || sex.equals("") || illness.equals("") || officeId.equals("") || provinceCode.equals("") || cityCode.equals("") || workYears.equals("")) {
                Toast.makeText(RegisterActivity.this, "请将信息输入完整", Toast.LENGTH_LONG).show();
            } else {
                if (!password.equals(qrPassword)) {
                    Toast.makeText(RegisterActivity.this, "密码和确认密码不相符", Toast.LENGTH_LONG).show();
                } else {
//                    执行注册操作
                    if (!selectList.equals("")) {
                        if (!professional.equals("6") && selectListTwo.equals("")) {
                            Toast.makeText(RegisterActivity.this, "请上传工牌", Toast.LENGTH_LONG).show();
                        } else {
                            HashMap<String, Object> map = new HashMap<>();
                            map.put("phone", phone);
                            map.put("password", password);
                            map.put("name", name);
                            map.put("hospitalName", hospitalName);
                            // The value 男 is sent as "0", and any other value is sent as "1".
                            if (sex.equals("男")) {
                                map.put("sex", "0");
                            } else {
                                map.put("sex", "1");
                            }
                            map.put("office", office);
                            map.put("officeId", officeId);
                            map.put("professional", professional);
                            map.put("code", code);
                            map.put("illness", illness);
                            map.put("province", provinceCode);
                            map.put("city", cityCode);
                            map.put("county", districtCode);
                            map.put("gongage", workYears);
                            // Files are keyed by form field name. gongpaiImg is added only when a
                            // second image was chosen.
                            HashMap<String, File> fileMap = new HashMap<>();
                            fileMap.put("zhengjianImg", new File(selectList));
//                            判断是否上传了工牌
                            if (!selectListTwo.equals("")) {
                                fileMap.put("gongpaiImg", new File(selectListTwo));
                            }
                            // A non-cancelable dialog blocks input until messageHandler dismisses
                            // it when the reply arrives.
                            loadingDialog.setLoadingBuilder(Z_TYPE.SNAKE_CIRCLE)
                                    .setLoadingColor(Color.parseColor("#3BBBA4"))
                                    .setHintTextSize(14)
                                    .setCancelable(false)
                                    .setHintText("正在注册！请\u5ad1返回...")
                                    .show();
                            // A new HttpRequest is created per submit and given messageHandler,
                            // which receives the result as message 103.
                            httpClient = new HttpRequest(RegisterActivity.this, messageHandler);
                            httpClient.uploadFiles("https://clinic.example/app/doctor/signIn.htm", map, fileMap);
                        }
                    } else {
                        Toast.makeText(RegisterActivity.this, "请添加证件照", Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only successful results are looked at. CHOOSE_REQUEST results go to the image-step
        // fragment, and everything else is dropped.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case PictureConfig.CHOOSE_REQUEST:
                    uploadFragment.onActivityResult(requestCode, resultCode, data);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Created with the no-argument constructor on the main thread, so handleMessage runs there and
     * can show toasts and dismiss the dialog.
     */
    @SuppressLint("HandlerLeak")
    private Handler messageHandler = new Handler() {

        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 103://医生注册
                    // HttpRequest puts the response body under the "value" key.
                    String t103 = msg.getData().getString("value");
                    showRegisterResult(t103);
                    loadingDialog.dismiss();
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Expects a JSON object with "msg" and "result". When result is true the activity closes; when
     * false the dialog is dismissed so the user can resubmit. The msg text is shown either way. On
     * a JSONException the error is only logged, and no toast is shown.
     */
    private void showRegisterResult(String t103) {
        try {
            JSONObject object = new JSONObject(t103);
            String msg = object.getString("msg");
            boolean result = object.getBoolean("result");
            if (result) {
                finish();
            } else {
                loadingDialog.dismiss();
            }
            Toast.makeText(RegisterActivity.this, msg, Toast.LENGTH_LONG).show();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    // viewPaper的适配
    public class RegisterPagerAdapter extends FragmentPagerAdapter {

        /**
         * The adapter holds the list it was given and serves fragments by index, so the list order
         * is the page order.
         */
        private List<Fragment> fragments;

        public RegisterPagerAdapter(FragmentManager fragmentManager, List<Fragment> fragments) {
            super(fragmentManager);

            this.fragments = fragments;
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }
    }

    /**
     * 重写返回键
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // For example, with lastBackPressTime 0, a press at 10000 ms shows the hint and stores
        // 10000. A press at 11500 is 1500 ms later, so the activity finishes. A press at 12500
        // instead would be 2500 ms later and would show the hint again. Returning true consumes
        // the key, so the default back handling never runs.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            if ((System.currentTimeMillis() - lastBackPressTime) > 2000) {
                Toast.makeText(getApplicationContext(), "再按一次退出注册", Toast.LENGTH_SHORT).show();
                lastBackPressTime = System.currentTimeMillis();
            } else {
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
