/*
 * Runs a two-step organization sign-up in a ViewPager whose fragments report back through
 * onStepFinished. Step 1 stores the text fields and advances to the second page. Step 2 asks for
 * confirmation, then uploads those fields plus three image files through HttpRequest.uploadFiles.
 * The result comes back on handler code 103 to handleSubmitResult. On success, a logged-in user is
 * logged out by blanking userId in the "userdata" preferences, and the activity closes.
 */
package com.example.yikangjie.yiyaojiedemo.ActivityDemo;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.example.yikangjie.yiyaojiedemo.CustomViewDemo.ApplyFragmentListener;
import com.example.yikangjie.yiyaojiedemo.CustomViewDemo.ConfirmDialog;
import com.example.yikangjie.yiyaojiedemo.CustomViewDemo.NoScrollViewPager;
import com.example.yikangjie.yiyaojiedemo.HttpRequest;
import com.example.yikangjie.yiyaojiedemo.R;
import com.example.yikangjie.yiyaojiedemo.fragment.ApplyStepOneFragment;
import com.example.yikangjie.yiyaojiedemo.fragment.ApplyStepTwoFragment;
import com.zyao89.view.zloading.ZLoadingDialog;
import com.zyao89.view.zloading.Z_TYPE;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class EnterApplyForActivity extends AppCompatActivity implements ApplyFragmentListener {
    /**
     * These fields hold step 1 values from the first onStepFinished call until step 2 submits
     * them.
     */
    private String phone;
    private String password;
    private String orgCode;
    private String legalName;
    private String hospitalName;
    private String professional;
    private String idCode;
    private String frontImagePath;
    private String backImagePath;
    private String orgImagePath;
    private String referral;
    private NoScrollViewPager viewPager;
    private ZLoadingDialog loadingDialog;
    private SharedPreferences userPrefs;
    private ApplyStepTwoFragment certificateFragment;

    /**
     * Only message code 103 is handled; its "value" bundle entry holds the submission's JSON
     * reply.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler=new Handler (){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 103:
                    String data=msg.getData ().getString ("value");
                    handleSubmitResult (data);
                    break;
            }
        }
    };

    /**
     * Loads the preferences before any fragment can call onStepFinished. Fragment order is step
     * order, so index 0 is step 1 and index 1 is step 2.
     */
    private void initView(){
        userPrefs=getSharedPreferences ("userdata",MODE_PRIVATE);
        viewPager=(NoScrollViewPager)findViewById (R.id.activity_enter_apply_for_vp);
        ImageView returnImage=(ImageView)findViewById (R.id.enter_apply_for_return);
        returnImage.setOnClickListener (new View.OnClickListener () {
            @Override
            public void onClick(View v) {
                finish ();
            }
        });

        List<Fragment> fragmentList=new ArrayList<> ();
        loadingDialog=new ZLoadingDialog (this);
        certificateFragment=new ApplyStepTwoFragment ();
        fragmentList.add (new ApplyStepOneFragment ());
        fragmentList.add (certificateFragment);

        FragmentListAdapter adapter=new FragmentListAdapter (getSupportFragmentManager (),fragmentList);
        viewPager.setAdapter (adapter);
        viewPager.setCurrentItem (0);
    }

    /**
     * Needs both "msg" and "result"; if either is missing, the JSONException is only logged and
     * the loading dialog stays up. result true clears userId and finishes, while false dismisses
     * the dialog so the form can be sent again.
     */
    private void handleSubmitResult(String data){
        try {
            JSONObject object=new JSONObject (data);
            String msg=object.getString ("msg");
            boolean result=object.getBoolean ("result");
            if(result){
                Toast.makeText (EnterApplyForActivity.this,msg,Toast.LENGTH_LONG).show ();
                //注销登录
                if(!userPrefs.getString ("userId","").equals ("")){
                    SharedPreferences.Editor editor=userPrefs.edit ();
                    editor.putString ("userId","");
                    // commit writes synchronously, so userId is already blank when finish runs.
                    editor.commit ();
                }
                finish ();
            }else {
                loadingDialog.dismiss ();
            }
            Toast.makeText (EnterApplyForActivity.this,msg,Toast.LENGTH_LONG).show ();
        } catch (JSONException e) {
            e.printStackTrace ();
        }
    }

    /**
     * Step 1 reads phone and password only when no user is logged in, because a logged-in user is
     * identified by doctorId instead. setCurrentItem(step) works because step 1 maps to index 1,
     * the second page.
     */
    @Override
    public void onStepFinished(int step,final Bundle bundle) {
        final String userId=userPrefs.getString ("userId","");
        if(step==1){
            if(userId.equals ("")){
                phone=bundle.getString ("phone");
                password=bundle.getString ("password");
            }
            orgCode=bundle.getString ("note");
            legalName=bundle.getString ("frname");
            hospitalName=bundle.getString ("qyname");
            professional=bundle.getString ("zch");
            idCode=bundle.getString ("sfz");
            referral=bundle.getString ("referral");
            viewPager.setCurrentItem (step);
        }else if(step==2){
            // A logged-in user gets a warning that submitting will log them out until the review
            // succeeds; others get a plain confirmation.
            String message=userId.equals ("")?"确认提交资料？":"您当前为登录状态，入驻机构提交将退出登录，等待审核成功后再登陆";
            final ConfirmDialog dialog=new ConfirmDialog (this, R.style.dialog, message, new ConfirmDialog.ConfirmListener () {
                @Override
                public void onConfirm(Dialog dia, boolean confirm) {
                    if(confirm){
                        frontImagePath=bundle.getString ("zhengimg");
                        backImagePath=bundle.getString ("fanimg");
                        orgImagePath=bundle.getString ("orgimg");
                        HttpRequest request=new HttpRequest (EnterApplyForActivity.this,handler);
                        HashMap<String,Object> params=new HashMap<> ();
                        params.put ("name",legalName);
                        params.put ("hospitalName",hospitalName);
                        params.put ("professional",professional);
                        params.put ("idcode",idCode);
                        params.put ("code",orgCode);
                        params.put ("referral",referral);
                        // Logged-in users are sent as doctorId; otherwise the step 1 phone and
                        // password go along instead.
                        if(!userId.equals ("")){
                            params.put ("doctorId",userId);
                        }else {
                            params.put ("phone",phone);
                            params.put ("password",password);
                        }
                        loadingDialog.setLoadingBuilder (Z_TYPE.SNAKE_CIRCLE);
                        loadingDialog.setLoadingColor (Color.parseColor ("#3BBBA4"));
                        loadingDialog.setHintTextSize (14.0F);
                        // Made non-cancelable so the back key cannot dismiss it during the upload.
                        loadingDialog.setCancelable (false);
                        loadingDialog.setHintText ("正在提交！请嫑返回...");
                        loadingDialog.show ();
                        HashMap<String,File> files=new HashMap<> ();
                        // A path missing from the step 2 bundle is null, and new File(null) throws
                        // NullPointerException.
                        File orgFile=new File (orgImagePath);
                        File frontFile=new File (frontImagePath);
                        File backFile=new File (backImagePath);
                        files.put ("orgimg",orgFile);
                        files.put ("zhengimg",frontFile);
                        files.put ("fanimg",backFile);
                        request.uploadFiles ("http://server.example/app/doctor/createOrg.htm",params,files);
                        dia.dismiss ();
                    }
                }
            });
            dialog.setTitleText ("提示");
            dialog.show ();
        }
    }

    /**
     * Serves a fixed fragment list, with page position mapping directly to list index.
     */
    public class FragmentListAdapter extends FragmentPagerAdapter {
        private List<Fragment> fragments;

        public FragmentListAdapter(FragmentManager fm, List<Fragment> fragments) {
            super (fm);
            this.fragments=fragments;
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get (position);
        }

        @Override
        public int getCount() {
            return fragments.size ();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate (savedInstanceState);
        setContentView (R.layout.activity_enter_apply_for);
        initView ();
    }
}
