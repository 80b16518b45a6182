/*
 * Shows a category screen chosen by the "index" extra: a title, a banner carousel and one tab per
 * office. onCreate fires two requests through one shared handler, and the replies can arrive in
 * either order. A message with what 101 goes to initJSON, which fills the tab list and then
 * attaches a TabPagerAdapter to the ViewPager and TabLayout. A message with what 104 goes to
 * parseBanners, which fills three parallel lists and then starts the banner. A banner click uses
 * its position to index those lists and opens a detail screen that depends on type.
 */
package com.example.yikangjie.yiyaojiedemo.ActivityDemo;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import com.example.yikangjie.yiyaojiedemo.HttpRequest;
import com.example.yikangjie.yiyaojiedemo.R;
import com.example.yikangjie.yiyaojiedemo.fragment.ClassroomFragment;
import com.example.yikangjie.yiyaojiedemo.model.BeanTab;
import com.youth.banner.Banner;
import com.youth.banner.Transformer;
import com.youth.banner.listener.OnBannerListener;
import com.youth.banner.loader.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//ClassRoomActivity--课堂界面
public class ClassRoomActivity extends AppCompatActivity implements
        OnBannerListener {

    private Banner banner;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private LinearLayout backButton;
    private ImageView searchButton;
    /**
     * These three lists are filled together in parseBanners, so index i in each one refers to the
     * same banner item. OnBannerClick depends on this alignment.
     */
    private List<String> bannerImages = new ArrayList<>();
    private List<String> bannerImageUrls = new ArrayList<>();
    private List<String> bannerIds = new ArrayList<>();
    /**
     * Filled by initJSON before the adapter is created. The adapter reads the list by position for
     * fragments and titles.
     */
    private ArrayList<BeanTab> tabs = new ArrayList<>();
    /**
     * Read from the "index" extra. initView calls type.equals, so the extra must be present. The
     * value is also sent with the banner request and passed on to fragments and detail screens.
     */
    private String type;
    private TextView titleText;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_classroom);
        type = getIntent().getStringExtra("index");
        // The title and buttons are set up before either request is sent, so they are ready
        // whichever reply arrives first.
        initView();
        loadOffices();
        loadBanners();
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 101://Office
                    String resultOffice = msg.getData().getString("value");
                    initJSON(resultOffice);
                    break;
                case 104://轮播图
                    String resultImage = msg.getData().getString("value");
                    parseBanners(resultImage);
                    break;
            }
            super.handleMessage(msg);
        }
    };

    private void loadBanners(){
        HttpRequest request = new HttpRequest(this,handler);
        request.setTag("viewPager");
        HashMap<String, Object> arguments = new HashMap<>();
        arguments.put("type",type);
        request.sendRequest("http://app-server.example/app/common/runplay.htm",1,arguments);
    }

    private void loadOffices(){
        HashMap<String, Object> arguments = new HashMap<>();
        HttpRequest request = new HttpRequest(this,handler);
        request.sendRequest("http://app-server.example/app/office/allOffice.htm",1,arguments);
    }

    private void initJSON(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            // Each array element must have "id", "name" and "officeDetails". If a key is missing,
            // JSONException is thrown: elements already added stay in tabs, but setupTabs is never
            // called and no pager appears.
            JSONArray jsonArray = jsonObject.getJSONArray("obj");
            for (int i = 0; i < jsonArray.length(); i++) {
                BeanTab tab = new BeanTab();
                JSONObject object = jsonArray.getJSONObject(i);
                tab.setIdTab(object.getString("id"));
                tab.setNameTab(object.getString("name"));
                tab.setOfficeDetails(object.getString("officeDetails"));
                tabs.add(tab);
            }
            // The adapter is attached only after the whole list is parsed, so getCount sees every
            // tab from the start.
            setupTabs();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void initView() {
        backButton = findViewById(R.id.classroom_return);
        searchButton = findViewById(R.id.classroom_search);
        titleText = findViewById(R.id.classroom_head);
        // Only these four type values set a title; any other value leaves the title defined in the
        // layout.
        if(type.equals("0")){
            titleText.setText("会议系统");
        }else if(type.equals("5")){
            titleText.setText("专家视频");
        }else if(type.equals("2")){
            titleText.setText("指南共识");
        }else if(type.equals("4")){
            titleText.setText("专家课件");
        }
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ClassRoomActivity.this.finish();
            }
        });
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ClassRoomActivity.this, SearchActivity.class);
                ClassRoomActivity.this.startActivity(intent);
            }
        });
    }

    private void setupTabs() {
        // The views are looked up here, on the first successful office reply, not in initView.
        viewPager =  findViewById(R.id.classroom_tab_pager);
        tabLayout =  findViewById(R.id.classroom_layout_dis);
        viewPager.setAdapter(new TabPagerAdapter(getSupportFragmentManager()));
        tabLayout.setupWithViewPager(viewPager);
    }

    private void setupBanner() {
        banner = findViewById(R.id.classroom_banner);
        WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        int width = outMetrics.widthPixels;
        ViewGroup.LayoutParams params = banner.getLayoutParams();
        // The banner height is two fifths of the screen width. For example, a 1080 px wide screen
        // gives 1080*2/5 = 432 px, and multiplying first keeps integer rounding to the final
        // division.
        params.height = (width * 2 / 5);
        params.width = width;
        banner.setLayoutParams(params);
        banner.setBannerStyle(1);
        banner.setImageLoader(new BannerImageLoader());
        // The banner is given the bannerImages list, which parseBanners has completely filled
        // before calling this method.
        banner.setImages(bannerImages);
        banner.setBannerAnimation(Transformer.Default);
        // Autoplay advances to the next image every 3000 ms.
        banner.setDelayTime(3000);
        banner.isAutoPlay(true);
        banner.setIndicatorGravity(6);
        banner.setOnBannerListener(this);
        banner.start();
    }

    @Override
    public void OnBannerClick(int position) {
        String bannerId = bannerIds.get(position);
        String bannerImageUrl = bannerImageUrls.get(position);
        // An empty parallelismId means the banner has no target, so the click does nothing.
        if (!bannerId.equals("")){
            // Type "5" opens SpecialistDetailsActivity with only the id. Every other type opens
            // ArticleDetailsActivity with the type, the id and the raw icon path, which has no
            // host prefix.
            if (type.equals("5")) {
                Intent intent = new Intent(ClassRoomActivity.this, SpecialistDetailsActivity.class);
                intent.putExtra("id", bannerIds.get(position));
                startActivity(intent);
            }else{
                Intent intent = new Intent(ClassRoomActivity.this, ArticleDetailsActivity.class);
                intent.putExtra("type", type);
                intent.putExtra("id", bannerId);
                intent.putExtra("imageurl",bannerImageUrl);
                startActivity(intent);
            }
        }
    }

    private class BannerImageLoader extends ImageLoader {
        @Override
        public void displayImage(Context context, Object o, ImageView imageView) {
            RequestOptions options = new RequestOptions()
                    .placeholder(R.drawable.banner)
                    .error(R.drawable.banner)
                    .fallback(R.drawable.banner);
            // The model is expected to be a String URL from bannerImages. The banner drawable is
            // used while loading, on error, and when the model is null.
            Glide.with(context).load((String) o).apply(options).into(imageView);
        }
    }

    public void parseBanners(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            JSONArray jsonArray = jsonObject.getJSONArray("obj");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject object = jsonArray.getJSONObject(i);
                // The display list gets the host-prefixed URL, while bannerImageUrls keeps the raw
                // "icon" value passed to the article screen.
                bannerImages.add("http://app-server.example/" + object.getString("icon"));
                bannerImageUrls.add(object.getString("icon"));
                bannerIds.add(object.getString("parallelismId"));
            }
            // If a later element lacks a key, the lists keep the entries parsed so far, but
            // setupBanner is skipped and the banner never starts.
            setupBanner();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public class TabPagerAdapter extends FragmentPagerAdapter {
        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }
        @Override
        public Fragment getItem(int position) {
            Bundle bundle = new Bundle();
            // Each fragment is built from the tab at its position: the office id goes under
            // "pagerType", its details under "pagerTypes", and the activity's type under
            // "pagerTypes1".
            bundle.putString("pagerType", tabs.get(position).getIdTab());
            bundle.putString("pagerTypes", tabs.get(position).getOfficeDetails());
            bundle.putString("pagerTypes1",type);
            return ClassroomFragment.newInstance(bundle);
        }

        @Override
        public int getCount() {
            // The count follows tabs, which is complete before this adapter is created in
            // setupTabs.
            return tabs.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabs.get(position).getNameTab();
        }
    }
}
