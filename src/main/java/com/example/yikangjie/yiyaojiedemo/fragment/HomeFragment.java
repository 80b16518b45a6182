/*
 * Home screen: it fetches all departments, puts two fixed tabs (id "1" and id "2") in front of
 * them, and builds a ViewPager of HomeTabFragment pages linked to a TabLayout. Tab data arrives
 * later through messageHandler, so the pager exists only after handleTabList parses a response.
 * The search bar opens SearchActivity. The scan button opens ScanActivity at once if camera
 * permission is held; otherwise it shows an explanation dialog, and that dialog's agree button
 * starts the runtime request through RxPermissions.
 */
package com.example.yikangjie.yiyaojiedemo.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.yikangjie.yiyaojiedemo.ActivityDemo.ScanActivity;
import com.example.yikangjie.yiyaojiedemo.ActivityDemo.SearchActivity;
import com.example.yikangjie.yiyaojiedemo.HttpRequest;
import com.example.yikangjie.yiyaojiedemo.R;
import com.example.yikangjie.yiyaojiedemo.model.BeanTab;
import com.example.yikangjie.yiyaojiedemo.util.PermissionUtils;
import com.example.yikangjie.yiyaojiedemo.view.RxObserver;
import com.luck.picture.lib.permissions.Permission;
import com.luck.picture.lib.permissions.RxPermissions;
import com.sina.weibo.sdk.utils.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页
 */
public class HomeFragment extends Fragment {

    private View rootView;

    private RelativeLayout titleBar;
    private LinearLayout titleLayout;
    private ImageView scanButton;

    private TabLayout tabLayout;
    private ViewPager viewPager;

    /**
     * Rebuilt on every showPermissionDialog call; its button listeners close it through this
     * field.
     */
    public AlertDialog permissionDialog;
    /**
     * List order is page order; each tab's index equals its position, so the fixed tabs are 0 and
     * 1.
     */
    private ArrayList<BeanTab> tabs = new ArrayList<>();

    /**
     * Only message 101, the department list, is handled; other codes fall through to the default
     * handling.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String value;
            if (getActivity() == null) return;
            if (msg.what == 101) {
                value = msg.getData().getString("value");
                handleTabList(value);
            }
            super.handleMessage(msg);
        }
    };

    @SuppressLint("CheckResult")
    private void requestCameraPermission() {
        //android 6.0以上动态请求权限
        RxPermissions rxPermission = new RxPermissions(getActivity());

        rxPermission.requestEach(Manifest.permission.CAMERA)
                .subscribe(new RxObserver<Permission>() {
                    @Override
                    public void onNext(Permission permission) {
                        super.onNext(permission);
                        if (permission.granted) {
                            // `permission.name` is granted !
                            ScanActivity.start(getActivity());
                            LogUtil.d("PeopleNearbyActivity", permission.name + " is granted.");
                        } else if (permission.shouldShowRequestPermissionRationale) {
                            // Denied permission without ask never again
                            LogUtil.d("PeopleNearbyActivity", permission.name + " is denied. More info should be provided.");
                        } else {
                            // Denied permission with ask never again
                            PermissionUtils.handleDeniedPermission(getActivity());
                            LogUtil.d("PeopleNearbyActivity", permission.name + " is denied.");
                        }
                    }
                });
    }

    private void loadTabList() {
        // Sends no parameters; the reply reaches messageHandler as message 101.
        HttpRequest request = new HttpRequest(getContext(), messageHandler);
        HashMap<String, Object> params = new HashMap<>();
        request.sendRequest("http://clinic-app.example/app/office/allOffice.htm", 1, params);
    }

    /**
     * 处理科室列表
     *
     * @param value list
     */
    private void handleTabList(String value) {
        // Rebuilds tabs from scratch: the two fixed tabs first, then the server's departments with
        // index i + 2. For example, 3 departments give 5 tabs with indexes 0 to 4. Only "obj" is
        // read, and a JSONException leaves the pager unset.
        try {
            JSONObject object = new JSONObject(value);
            JSONArray jsonArray = object.getJSONArray("obj");//用于存放
            tabs.clear();

            BeanTab recommendTab = new BeanTab();
            recommendTab.setIdTab("1");
            recommendTab.setNameTab("推荐");
            recommendTab.setIndex(0);
            tabs.add(recommendTab);

            BeanTab attentionTab = new BeanTab();
            attentionTab.setIdTab("2");
            attentionTab.setNameTab("关注");
            attentionTab.setIndex(1);
            tabs.add(attentionTab);

            for (int i = 0; i < jsonArray.length(); i++) {
                BeanTab tab = new BeanTab();
                JSONObject itemObject = jsonArray.getJSONObject(i);

                String id = itemObject.getString("id");
                String name = itemObject.getString("name");
                tab.setIdTab(id);
                tab.setNameTab(name);
                tab.setIndex(i + 2);
                tabs.add(tab);
            }
            //配置适配器
            setupViewPager();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 配置适配器
     */
    private void setupViewPager() {
        // A new adapter is made on each call, and it uses the child fragment manager so the pages
        // live inside this fragment.
        viewPager = rootView.findViewById(R.id.vp_tab_pager);
        tabLayout = rootView.findViewById(R.id.tab_layout);
        HomePagerAdapter adapter = new HomePagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates with no parent, so the layout's root parameters are not applied against a
        // container.
        rootView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_home, null);
        titleBar = rootView.findViewById(R.id.activity_main_titlerl);
        titleLayout = rootView.findViewById(R.id.activity_main_titlell);
        scanButton = rootView.findViewById(R.id.scan);

        // Of the two title variants in the layout, only the search layout is shown on this screen.
        titleBar.setVisibility(View.GONE);
        titleLayout.setVisibility(View.VISIBLE);
        titleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), SearchActivity.class);
                startActivity(intent);
            }
        });

        scanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The explanation dialog appears only when the permission is missing; with it
                // granted, the scanner opens directly.
                boolean lacksPermission = PermissionUtils.lacksPermission(getActivity(), Manifest.permission.CAMERA);
                if (lacksPermission) {
                    showPermissionDialog();
                } else {
                    ScanActivity.start(getActivity());
                }
            }
        });

        // The request is sent on every view creation; the pager is filled when the reply arrives.
        loadTabList();

        return rootView;
    }

    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
        if (getView() != null) {
            getView().setVisibility(menuVisible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * 首页tab的切换
     */
    public class HomePagerAdapter extends FragmentPagerAdapter {

        public HomePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Bundle bundle = new Bundle();//创建bundle对象，bundle中包含键值对，类似于map
            bundle.putString("pagerTypeString", "" + tabs.get(position).getIdTab());
            bundle.putInt("pagerTypeInt", tabs.size());
            bundle.putInt("pagerTypeIndex", tabs.get(position).getIndex());
            return HomeTabFragment.newInstance(bundle);
        }

        @Override
        public int getCount() {
            // Reads tabs live, so the count always matches the list that handleTabList last built.
            return tabs.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabs.get(position).getNameTab();
        }
    }

    /**
     * 显示权限申请对话框
     */
    public void showPermissionDialog() {
        // show() is called before the window is customised. setContentView on the window then
        // replaces the dialog's default content with the welcome_ysxy layout, made full width with
        // a 0.5 dim behind it. Cancel only closes the dialog, and agree closes it and then asks
        // for the camera permission.
        permissionDialog = new AlertDialog.Builder(getActivity()).create();
        permissionDialog.show();
        permissionDialog.setCancelable(false);
        Window window = permissionDialog.getWindow();
        if (window != null) {
            window.setContentView(R.layout.welcome_ysxy);
            window.setGravity(Gravity.CENTER);
            //设置进入退出动画
            window.setWindowAnimations(R.style.main_menu_photo_anim);
            //设置window背景
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            WindowManager.LayoutParams wl = window.getAttributes();
            wl.width = WindowManager.LayoutParams.MATCH_PARENT;// 设置宽度,布满全屏

            wl.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
            //背后半透明的黑色遮罩，dimAmount取值为0~1
            wl.dimAmount = 0.5f;

            window.setAttributes(wl);
            TextView messageText = window.findViewById(R.id.tv_1);
            TextView cancelText = window.findViewById(R.id.tv_cancel);
            TextView agreeText = window.findViewById(R.id.tv_agree);

            cancelText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    permissionDialog.cancel();
                }
            });
            //android 6.0以上动态请求权限
            agreeText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    permissionDialog.cancel();
                    requestCameraPermission();
                }
            });

            messageText.setText("该功能可能需要获取您的相机权限，如你同意，请点击“同意”开始接受我们的服务");
        }
    }
}
