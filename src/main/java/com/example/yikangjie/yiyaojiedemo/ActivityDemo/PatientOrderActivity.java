/*
 * Shows patient orders in three tabs backed by a ViewPager. tabList pairs each title with an id,
 * and TabPagerAdapter passes that id to a PatientOrderFragment as "pagerType". Both the return
 * button and the back key send result code 5.
 */
package com.example.yikangjie.yiyaojiedemo.ActivityDemo;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.example.yikangjie.yiyaojiedemo.R;
import com.example.yikangjie.yiyaojiedemo.fragment.PatientOrderFragment;
import com.example.yikangjie.yiyaojiedemo.model.BeanTab;

import java.util.ArrayList;
import java.util.List;

/**
 * 订单类型
 */

public class PatientOrderActivity extends AppCompatActivity {
    /**
     * 返回
     */
    private ImageView returnImage;
    /**
     * tablayout
     */
    private TabLayout tabLayout;
    /**
     * viewPager
     */
    private ViewPager viewPager;
    /**
     * 订单类型标签
     */
    private List<BeanTab> tabList;

    /**
     * tabList must be filled before the adapter is set, because getCount, getItem and getPageTitle
     * all read it.
     */
    private void initView() {
        tabList = new ArrayList<>();

        //未完成
        BeanTab beanTab = new BeanTab();
        beanTab.setNameTab("未完成");
        beanTab.setIdTab("0");
        tabList.add(beanTab);
        //已完成
        BeanTab beanTab1 = new BeanTab();
        beanTab1.setNameTab("已完成");
        beanTab1.setIdTab("1");
        tabList.add(beanTab1);
        //已取消
        BeanTab beanTab2 = new BeanTab();
        beanTab2.setNameTab("已取消");
        beanTab2.setIdTab("2");
        tabList.add(beanTab2);

        returnImage = findViewById(R.id.activity_patient_order_return);
        viewPager = findViewById(R.id.activity_patient_order_tab_viewpager);
        tabLayout = findViewById(R.id.activity_patient_order_tab_layout);

        // The adapter is set before setupWithViewPager, so the tabs are created from getPageTitle.
        viewPager.setAdapter(new TabPagerAdapter(PatientOrderActivity.this
                .getSupportFragmentManager()));
        tabLayout.setupWithViewPager(viewPager);

        //返回
        returnImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // Result code 5 with an empty intent; the back key sends the same.
                setResult(5,intent);
                finish();
            }
        });
    }

    /**
     * Inner class, so it reads the activity's tabList directly; the tab count always equals its
     * size.
     */
    public class TabPagerAdapter extends FragmentPagerAdapter {

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Called by FragmentPagerAdapter only when no fragment for that position is held yet. Each
         * new fragment gets the tab id as "pagerType", e.g. position 1 gets "1".
         */
        @Override
        public Fragment getItem(int position) {
            Bundle bundle = new Bundle();
            String typeId = "" + tabList.get(position).getIdTab();
            bundle.putString("pagerType",typeId);
            return PatientOrderFragment.newInstance(bundle);
        }

        @Override
        public int getCount() {
            return tabList.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabList.get(position).getNameTab();
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_patient_order);

        initView();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getAction() == KeyEvent.ACTION_DOWN) {
            Intent intent = new Intent();
            setResult(5,intent);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
