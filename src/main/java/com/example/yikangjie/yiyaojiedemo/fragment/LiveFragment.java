/*
 * Live screen: it fetches all departments and builds a ViewPager of LiveTabFragment pages linked
 * to a TabLayout. Each page receives its department's id and officeDetails. The request is sent
 * from onCreateView, and the reply reaches messageHandler as message 101. The title bar, with its
 * bold "直播" text, is set up in setupViewPager, so it changes only after the department list has
 * parsed.
 */
package com.example.yikangjie.yiyaojiedemo.fragment;

import android.annotation.SuppressLint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.yikangjie.yiyaojiedemo.HttpRequest;
import com.example.yikangjie.yiyaojiedemo.R;
import com.example.yikangjie.yiyaojiedemo.model.BeanTab;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LiveFragment extends Fragment {
    private View rootView;
    private RelativeLayout titleBar;
    private LinearLayout titleLayout;
    private TextView titleText;

    private ViewPager viewPager;
    private TabLayout tabLayout;

    /**
     * One entry per department in server order; it also sets each tab's page title.
     */
    private ArrayList<BeanTab> tabs = new ArrayList<>();

    @SuppressLint("HandlerLeak")
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String value;
            if (getActivity() == null) return;
            switch (msg.what) {
                case 101:
                    value = msg.getData().getString("value");
                    handleTabList(value);
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * 加载科室列表
     */
    private void loadTabList() {
        // Sends no parameters, the same department query the home screen uses.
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
        // Each item must have id, name and officeDetails, or parsing stops in the catch and no
        // pager is built. Indexes start at 2, but getItem never reads them.
        try {
            JSONObject object = new JSONObject(value);
            JSONArray jsonArray = object.getJSONArray("obj");
            tabs.clear();
            for (int i = 0; i < jsonArray.length(); i++) {
                BeanTab tab = new BeanTab();
                JSONObject itemObject = jsonArray.getJSONObject(i);
                String id = itemObject.getString("id");
                String name = itemObject.getString("name");
                String officeDetails = itemObject.getString("officeDetails");
                tab.setIdTab(id);
                tab.setNameTab(name);
                tab.setOfficeDetails(officeDetails);
                tab.setIndex(i + 2);
                tabs.add(tab);
            }
            setupViewPager();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 配置适配器
     */
    private void setupViewPager() {
        // The views are looked up here rather than in onCreateView, so the title changes only
        // after a successful parse.
        viewPager = rootView.findViewById(R.id.vplive_tab_pager);
        tabLayout = rootView.findViewById(R.id.tab_layout_live);
        titleBar = rootView.findViewById(R.id.activity_main_titlerl);
        titleLayout = rootView.findViewById(R.id.activity_main_titlell);
        titleText = rootView.findViewById(R.id.activity_main_titletv);

        titleText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));

        titleBar.setVisibility(View.VISIBLE);
        titleLayout.setVisibility(View.GONE);
        titleText.setText("直播");

        LivePagerAdapter adapter = new LivePagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_live, null);

        loadTabList();

        return rootView;
    }

    @Override
    public void setMenuVisibility(boolean visible) {
        super.setMenuVisibility(visible);
        if (getView() != null) {
            getView().setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    //直播tab切换
    public class LivePagerAdapter extends FragmentPagerAdapter {

        public LivePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int i) {
            Bundle bundle = new Bundle();
            bundle.putString("pagerType", tabs.get(i).getIdTab());
            bundle.putString("pagerTypes", tabs.get(i).getOfficeDetails());
            return LiveTabFragment.newInstance(bundle);
        }

        @Override
        public int getCount() {
            return tabs.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabs.get(position).getNameTab();
        }
    }
}
