/*
 * Shows three text-only intro pages in a ViewPager. When the enter button is tapped, it opens
 * MainActivity and copies this Activity's "version" flag and "appUrl" string onto the new Intent,
 * so MainActivity can decide whether to offer the upgrade. The guide then finishes itself, so Back
 * from the main screen does not return here.
 */
package com.example.yikangjie.yiyaojiedemo.ActivityDemo;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.example.yikangjie.yiyaojiedemo.R;
import com.example.yikangjie.yiyaojiedemo.adapter.ViewPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * First run of a version: intro pages, then the main screen with the version and appUrl extras
 * passed on.
 */
public class GuideActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        List<View> pages = new ArrayList<>();
        // Each string becomes one full-screen page, and the adapter receives the views in array
        // order, so swiping follows that order.
        for (String text : new String[]{"会议 · 指南 · 课件", "专家课堂与直播", "病例讨论与患者服务"}) {
            TextView page = new TextView(this);
            page.setText(text);
            page.setTextSize(24);
            page.setGravity(Gravity.CENTER);
            pages.add(page);
        }
        ViewPager viewPager = (ViewPager) findViewById(R.id.activity_guide_vp);
        viewPager.setAdapter(new ViewPagerAdapter(pages));
        findViewById(R.id.activity_guide_enter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(GuideActivity.this, MainActivity.class);
                // A missing "version" extra is forwarded as false, which MainActivity treats as no
                // upgrade; a missing "appUrl" is forwarded as null.
                intent.putExtra("version", getIntent().getBooleanExtra("version", false));
                intent.putExtra("appUrl", getIntent().getStringExtra("appUrl"));
                startActivity(intent);
                finish();
            }
        });
    }
}
