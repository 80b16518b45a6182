/*
 * Builds the five bottom tabs by pairing each title with a fragment in two parallel lists, serves
 * them to a ViewPager through a FragmentPagerAdapter, and links a TabLayout to that pager so the
 * tab labels come from getPageTitle. When the launching Intent carries version=true, it then shows
 * a dialog whose confirm button opens appUrl in whatever app handles ACTION_VIEW for it.
 */
package com.example.yikangjie.yiyaojiedemo.ActivityDemo;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;

import com.example.yikangjie.yiyaojiedemo.R;
import com.example.yikangjie.yiyaojiedemo.fragment.ArticleListFragment;
import com.example.yikangjie.yiyaojiedemo.fragment.DiscussionFragment;
import com.example.yikangjie.yiyaojiedemo.fragment.HomeFragment;
import com.example.yikangjie.yiyaojiedemo.fragment.LiveFragment;
import com.example.yikangjie.yiyaojiedemo.fragment.MineFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * The main screen: the main tabs at the bottom, and the upgrade offer when the version extra is
 * true.
 */
public class MainActivity extends AppCompatActivity {
    /**
     * Index i of fragments and titles describes the same tab; only addTab writes to them, which
     * keeps both lists the same length and in the same order.
     */
    private final List<Fragment> fragments = new ArrayList<>();
    private final List<String> titles = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        addTab("首页", new HomeFragment());
        addTab("资讯", new ArticleListFragment());
        addTab("病例", new DiscussionFragment());
        addTab("直播", new LiveFragment());
        addTab("我的", new MineFragment());
        ViewPager viewPager = (ViewPager) findViewById(R.id.activity_main_vp);
        // With five tabs, a limit of 4 keeps every other page alive, so switching tabs never
        // destroys a tab's fragment view.
        viewPager.setOffscreenPageLimit(4);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Returns the pre-built instance; FragmentPagerAdapter asks for it only when the
                // fragment manager holds no fragment for this position yet.
                return fragments.get(position);
            }

            @Override
            public int getCount() {
                return fragments.size();
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return titles.get(position);
            }
        });
        ((TabLayout) findViewById(R.id.activity_main_tabs)).setupWithViewPager(viewPager);
        // Checked in onCreate, so the offer appears each time this Activity is created with the
        // flag, including when a configuration change recreates it with the same Intent.
        if (getIntent().getBooleanExtra("version", false)) {
            offerUpgrade(getIntent().getStringExtra("appUrl"));
        }
    }

    private void addTab(String title, Fragment fragment) {
        titles.add(title);
        fragments.add(fragment);
    }

    private void offerUpgrade(final String appUrl) {
        // The negative button has no listener, so it only closes the dialog; the positive button
        // hands appUrl to the system as a view Intent.
        new AlertDialog.Builder(this)
                .setTitle("发现新版本")
                .setMessage("是否下载新版本？")
                .setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(appUrl)));
                    }
                })
                .setNegativeButton("以后再说", null)
                .show();
    }
}
