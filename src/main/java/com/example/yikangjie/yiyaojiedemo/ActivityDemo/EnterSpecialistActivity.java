/*
 * Builds one tab per office fetched from the server, with each tab holding an
 * EnterSpecialistFragment. onCreate wires the back button and sends the office request. The
 * handler routes message 101 to initJSON, which fills tabs and only then calls setupTabs, so the
 * pager adapter is created after the list exists. TabPagerAdapter reads the same tabs list for its
 * page count, titles and fragment arguments.
 */
package com.example.yikangjie.yiyaojiedemo.ActivityDemo;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.LinearLayout;

import com.example.yikangjie.yiyaojiedemo.HttpRequest;
import com.example.yikangjie.yiyaojiedemo.R;
import com.example.yikangjie.yiyaojiedemo.fragment.EnterSpecialistFragment;
import com.example.yikangjie.yiyaojiedemo.model.BeanTab;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EnterSpecialistActivity extends AppCompatActivity {
    private LinearLayout returnLayout;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private ArrayList<BeanTab> tabs = new ArrayList<>();
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 101:
                    String value = msg.getData().getString("value");
                    initJSON(value);
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Reads each element of "obj" into a BeanTab and does not check the "result" flag. A missing
     * key throws before setupTabs is reached, so no pager is set up even if some tabs were already
     * added.
     */
    private void initJSON(String value) {
        try {
            JSONObject jsonObject = new JSONObject(value);
            JSONArray array = jsonObject.getJSONArray("obj");
            for (int i = 0; i < array.length(); i++) {
                BeanTab bean = new BeanTab();
                JSONObject object = array.getJSONObject(i);
                String id = object.getString("id");
                String name = object.getString("name");
                String officeDetails = object.getString("officeDetails");
                bean.setIdTab(id);
                bean.setNameTab(name);
                bean.setOfficeDetails(officeDetails);
                tabs.add(bean);
            }
            setupTabs();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Looks up the pager and tab strip only when data has arrived. setupWithViewPager takes the
     * tab titles from the adapter's getPageTitle.
     */
    private void setupTabs() {
        viewPager = (ViewPager) findViewById(R.id.enter_specialist_tab_pager);
        tabLayout = (TabLayout) findViewById(R.id.enter_specialist_layout_dis);
        viewPager.setAdapter(new TabPagerAdapter(getSupportFragmentManager()));
        tabLayout.setupWithViewPager(viewPager);
    }

    /**
     * Adapter over the activity's tabs list. It reads that list on each call and keeps no copy.
     */
    public class TabPagerAdapter extends FragmentPagerAdapter {


        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Bundle bundle = new Bundle();
            bundle.putString("pagerType", tabs.get(position).getOfficeDetails());
            return EnterSpecialistFragment.newInstance(bundle);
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

    private void initView() {
        returnLayout = (LinearLayout) findViewById(R.id.enter_specialist_return);
        returnLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void requestOffices() {
        // The office request carries an empty parameter map.
        HashMap<String, Object> map = new HashMap<>();
        HttpRequest httpHelper = new HttpRequest(this, handler);
        httpHelper.sendRequest("http://app.example/app/office/allOffice.htm", 1, map);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enter_specialist);
        initView();
        requestOffices();
    }
}
