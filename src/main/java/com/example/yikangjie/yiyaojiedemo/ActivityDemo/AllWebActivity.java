/*
 * Shows one fixed page chosen by the index extra, with the matching title. The service and privacy
 * agreements come from bundled assets, and the about and points-rules pages come from the server.
 * WebView settings keep their defaults, so JavaScript stays off here.
 */
package com.example.yikangjie.yiyaojiedemo.ActivityDemo;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.yikangjie.yiyaojiedemo.R;

public class AllWebActivity extends AppCompatActivity {
    private WebView webView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_web);
        // index must be present. Values other than "0" to "3" leave the WebView empty and the
        // title as laid out.
        String index = getIntent().getStringExtra("index");
        webView = (WebView) findViewById(R.id.activity_all_web);
        ImageView returnImage = (ImageView) findViewById(R.id.activity_all_web_return);
        TextView title = (TextView) findViewById(R.id.activity_all_web_title);
        if (index.equals("0")) {
            webView.loadUrl("file:///android_asset/fwxy.html");
            title.setText("用户服务协议");
        }else if (index.equals("1")) {
            webView.loadUrl("http://app-host.example/app/common/guanyu.htm");
            title.setText("关于我们");
        }else if (index.equals("2")) {
            webView.loadUrl("http://app-host.example/app/common/jifen.htm");
            title.setText("积分规则");
        }else if (index.equals("3")) {
            webView.loadUrl("file:///android_asset/ys.html");
            title.setText("用户隐私协议");
        }
        returnImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
