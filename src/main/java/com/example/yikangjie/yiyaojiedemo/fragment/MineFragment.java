/*
 * Shows the signed-in doctor's name, points and round avatar, and routes taps on the profile
 * entries to other screens. On every onResume it reads userId from the userdata preferences. An
 * empty id shows a login prompt; otherwise a getDoctor request goes out through HttpRequest, and
 * its reply comes back to the handler with what 101 and is parsed by initJSON. The values parsed
 * there (name, icon, type, email) are later passed on by onClick. While userId is empty, every tap
 * opens LoginActivity instead.
 */
package com.example.yikangjie.yiyaojiedemo.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.example.yikangjie.yiyaojiedemo.ActivityDemo.ActivityListActivity;
import com.example.yikangjie.yiyaojiedemo.ActivityDemo.AllWebActivity;
import com.example.yikangjie.yiyaojiedemo.ActivityDemo.LoginActivity;
import com.example.yikangjie.yiyaojiedemo.ActivityDemo.MyCollectActivity;
import com.example.yikangjie.yiyaojiedemo.ActivityDemo.MyInformationActivity;
import com.example.yikangjie.yiyaojiedemo.ActivityDemo.MyPayCourseActivity;
import com.example.yikangjie.yiyaojiedemo.ActivityDemo.MySetActivity;
import com.example.yikangjie.yiyaojiedemo.ActivityDemo.PatientEvaluateActivity;
import com.example.yikangjie.yiyaojiedemo.ActivityDemo.PatientMessageActivity;
import com.example.yikangjie.yiyaojiedemo.ActivityDemo.PatientOrderActivity;
import com.example.yikangjie.yiyaojiedemo.HttpRequest;
import com.example.yikangjie.yiyaojiedemo.R;
import com.example.yikangjie.yiyaojiedemo.share.ShareDialogFragment;
import com.example.yikangjie.yiyaojiedemo.vip.VipCenterActivity;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

//我的
public class MineFragment extends Fragment implements View.OnClickListener {
    private ImageView headImage;
    private TextView nameText, integralText;
    /**
     * These start empty or 0 and keep the last values parsed from the server until the next
     * successful reply overwrites them. userId is re-read on every loadUser.
     */
    private String userId = "", name = "", icon = "", accountType = "0", email = "";

    /**
     * Created on the main thread, so initJSON can touch views directly. Only messages with what
     * 101 are handled, and the reply text is read from the bundle key value.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 101) {
                initJSON(msg.getData().getString("value"));
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mine, container, false);
        headImage = view.findViewById(R.id.fragment_mine_head);
        nameText = view.findViewById(R.id.fragment_mine_name);
        integralText = view.findViewById(R.id.fragment_mine_integral);
        // Every entry that should react to taps must be in this array, and each id must exist in
        // fragment_mine, because findViewById returns null for a missing id.
        int[] ids = {R.id.fragment_mine_user, R.id.fragment_mine_set, R.id.fragment_mine_message,
                R.id.fragment_mine_patient_message, R.id.fragment_mine_patient_order, R.id.fragment_mine_evaluate,
                R.id.fragment_mine_collect, R.id.fragment_mine_courseware, R.id.fragment_mine_publish,
                R.id.fragment_mine_video, R.id.fragment_mine_order, R.id.fragment_mine_activity,
                R.id.fragment_mine_vip, R.id.fragment_mine_share, R.id.fragment_mine_integral_rule};
        for (int id : ids) {
            view.findViewById(id).setOnClickListener(this);
        }
        return view;
    }

    // 未登录显示登录提示，已登录请求个人信息
    private void loadUser() {
        // Read fresh on each call, so a login or logout made on another screen shows up when this
        // fragment resumes.
        userId = getActivity().getSharedPreferences("userdata", Context.MODE_PRIVATE).getString("userId", "");
        if (userId.equals("")) {
            nameText.setText("点击登录");
            integralText.setText("");
            headImage.setImageResource(R.drawable.head);
            return;
        }
        HashMap<String, Object> map = new HashMap<>();
        map.put("doctorId", userId);
        // The reply reaches initJSON later through handler; nothing here waits for it.
        new HttpRequest(getContext(), handler).sendRequest("http://clinic.example/app/doctor/getDoctor.htm", 1, map);
    }

    private void initJSON(String value) {
        try {
            JSONObject jsonObject = new JSONObject(value);
            // The getActivity check skips the view updates once the fragment is detached, because
            // the reply can arrive after the user has left the screen.
            if (jsonObject.getBoolean("result") && getActivity() != null) {
                JSONObject obj = jsonObject.getJSONObject("obj");
                // getString and getInt throw when a key is missing, which skips the rest of the
                // block, but fields assigned before that point keep their new values. Only email
                // may be absent, and then it becomes empty.
                name = obj.getString("name");
                icon = obj.getString("icon");
                accountType = obj.getString("type");
                email = obj.optString("email", "");
                nameText.setText(name);
                // For example, integral 35 shows 积分：35.
                integralText.setText("积分：" + obj.getInt("integral"));
                // CropCircleTransformation crops the avatar into a circle. The head drawable shows
                // while loading and on failure.
                Glide.with(this).load("http://clinic.example/" + icon)
                        .apply(RequestOptions.bitmapTransform(new CropCircleTransformation()).placeholder(R.drawable.head).error(R.drawable.head))
                        .into(headImage);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        // While logged out, any tap on any entry goes to the login screen, using the same request
        // code 1 as the other launches.
        if (userId.equals("")) {
            startActivityForResult(new Intent(getActivity(), LoginActivity.class), 1);
            return;
        }
        Intent intent;
        switch (v.getId()) {
            case R.id.fragment_mine_set:
                intent = new Intent(getActivity(), MySetActivity.class);
                intent.putExtra("type", accountType);
                intent.putExtra("email", email);
                break;
            case R.id.fragment_mine_message:
                intent = new Intent(getActivity(), MyInformationActivity.class);
                break;
            case R.id.fragment_mine_patient_message:
                intent = new Intent(getActivity(), PatientMessageActivity.class);
                break;
            case R.id.fragment_mine_patient_order:
                intent = new Intent(getActivity(), PatientOrderActivity.class);
                break;
            case R.id.fragment_mine_evaluate:
                intent = new Intent(getActivity(), PatientEvaluateActivity.class);
                break;
            case R.id.fragment_mine_collect:
            // These four entries open the same screen and differ only by the String tag on each
            // view, which is passed as type. A tag of another type would throw ClassCastException.
            case R.id.fragment_mine_courseware:
            case R.id.fragment_mine_publish:
            case R.id.fragment_mine_video:
                intent = new Intent(getActivity(), MyCollectActivity.class);
                intent.putExtra("type", (String) v.getTag());
                break;
            case R.id.fragment_mine_order:
                intent = new Intent(getActivity(), MyPayCourseActivity.class);
                break;
            case R.id.fragment_mine_activity:
                intent = new Intent(getActivity(), ActivityListActivity.class);
                break;
            case R.id.fragment_mine_vip:
                // Hands off to VipCenterActivity.start with the cached name and icon, so the
                // shared startActivityForResult below is skipped.
                VipCenterActivity.start(getActivity(), name, icon);
                return;
            case R.id.fragment_mine_share:
                // The share dialog is a fragment shown over this screen, so no activity is
                // started.
                ShareDialogFragment.newInstance().show(getFragmentManager(), "share");
                return;
            case R.id.fragment_mine_integral_rule:
                intent = new Intent(getActivity(), AllWebActivity.class);
                intent.putExtra("index", "2");
                break;
            // Ids without a case, such as fragment_mine_user once logged in, do nothing.
            default:
                return;
        }
        startActivityForResult(intent, 1);
    }

    // 每次显示时刷新：其他页面登录、设置、系统消息、患者留言、患者订单返回后
    @Override
    public void onResume() {
        super.onResume();
        // Because this runs on every resume, coming back from login, settings or any other screen
        // reloads the profile.
        loadUser();
    }
}
