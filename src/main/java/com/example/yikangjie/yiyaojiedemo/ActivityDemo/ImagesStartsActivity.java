/*
 * Shows the image named by the "url" extra full screen: an ImageView built in code, black behind
 * the picture, becomes the whole content view, Glide loads into it, and a tap anywhere finishes
 * the Activity.
 */
package com.example.yikangjie.yiyaojiedemo.ActivityDemo;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

/**
 * 全屏查看一张图片（extra url），点击关闭
 */
public class ImagesStartsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImageView imageView = new ImageView(this);
        imageView.setBackgroundColor(Color.BLACK);
        setContentView(imageView);
        Glide.with(this).load(getIntent().getStringExtra("url")).into(imageView);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
