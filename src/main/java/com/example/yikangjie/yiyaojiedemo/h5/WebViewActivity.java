/*
 * Hosts a web page. A title bar has a back button that finishes the activity, and a
 * WebViewFragment is added to activity_web_host_container with the url extra. The public setters
 * let pages set the title and record a trade number and pay type; here they only store the values.
 */
package com.example.yikangjie.yiyaojiedemo.h5;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.example.yikangjie.yiyaojiedemo.R;

/**
 * 网页页面：承载WebViewFragment，加载 url 参数指定的地址
 */
public class WebViewActivity extends AppCompatActivity {
    private TextView titleView;
    private String tradeNo;
    /**
     * -1 means no pay type has been recorded yet.
     */
    private int payType = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_host);
        titleView = (TextView) findViewById(R.id.activity_web_host_title);
        findViewById(R.id.activity_web_host_return).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Runs only on first creation. After recreation the fragment manager restores the existing
        // fragment, and adding another would stack a second one.
        if (savedInstanceState == null) {
            WebViewFragment.newInstance(R.id.activity_web_host_container, getSupportFragmentManager(),
                    getIntent().getStringExtra("url"), null);
        }
    }

    public void setWebTitle(String title) {
        titleView.setText(title);
    }

    // 记录网页中的支付单号和方式（1 微信H5，0 支付宝H5）；支付结果以服务器为准
    public void setTradeNo(String tradeNo) {
        this.tradeNo = tradeNo;
    }

    public void setPayType(int payType) {
        this.payType = payType;
    }
}
