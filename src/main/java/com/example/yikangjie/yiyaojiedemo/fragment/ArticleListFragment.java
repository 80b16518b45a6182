/*
 * Shows an article feed made of an auto-playing banner and a paged list of articles, both filled
 * from JSON that arrives over HTTP. onCreateView resets the list state and sends the banner
 * request and the page-one article request. The handler passes reply strings with what 101 to
 * parseArticles and those with what 104 to parseBanners. pageNum and the accumulated recommends
 * list are shared by the refresh, load-more and parse code. Tapping a list row or a banner slide
 * opens ArticleDetailsActivity with type "1", the article id and its image path.
 */
package com.example.yikangjie.yiyaojiedemo.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.example.yikangjie.yiyaojiedemo.ActivityDemo.ArticleDetailsActivity;
import com.example.yikangjie.yiyaojiedemo.CustomViewDemo.ListViewForScrollView;
import com.example.yikangjie.yiyaojiedemo.HttpRequest;
import com.example.yikangjie.yiyaojiedemo.R;
import com.example.yikangjie.yiyaojiedemo.adapter.RecommendListAdapter;
import com.example.yikangjie.yiyaojiedemo.model.BeanRecommend;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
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

public class ArticleListFragment extends Fragment implements AdapterView.OnItemClickListener, OnBannerListener{
    private RelativeLayout titleRelativeLayout;
    private LinearLayout titleLinearLayout;
    private TextView titleTextView;
    private View rootView;
    private ListViewForScrollView listView;
    private RecommendListAdapter adapter;
    private SmartRefreshLayout refreshLayout;
    /**
     * One-based page number sent with each article request. Load-more raises it, refresh and view
     * creation set it back to 1, and a failed page above 1 lowers it again.
     */
    private int pageNum = 1;
    private Banner banner;
    /**
     * articleIds, bannerUrls and imageUrls are parallel lists. Index i in each describes banner
     * slide i.
     */
    private List<String> articleIds = new ArrayList<>();
    private List<String> bannerUrls = new ArrayList<>();
    /**
     * Holds every page loaded so far, in order. A list row's position is used as an index into it.
     */
    private List<BeanRecommend> recommends = new ArrayList<>();
    private List<String> imageUrls = new ArrayList<>();

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // A message can arrive after the fragment has detached. Without an activity, the Toast
            // context and initBanner's getActivity() would be null.
            if (getActivity() == null) return;
            switch (msg.what){
                case 101:
                    //处理获取信息
                    Bundle bundle = msg.getData();
                    String recommend = bundle.getString("value");
                    parseArticles(recommend);
                    break;
                case 104:
                    //处理获取banner
                    Bundle bannerBundle = msg.getData();
                    String bannerMessage = bannerBundle.getString("value");
                    parseBanners(bannerMessage);
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Sends the current pageNum with type "1". The reply is appended to recommends by
     * parseArticles.
     */
    private void requestArticles() {
        HttpRequest request = new HttpRequest(getContext(), handler);
        HashMap<String, Object> paramsContent = new HashMap<>();
        paramsContent.put("pageNum", pageNum);
        paramsContent.put("type", "1");
        request.sendRequest("http://medinfo.example/app/article/zhongyizhongyao.htm", 1, paramsContent);
    }

    private void requestBanners() {
        // Clearing first means a new reply does not add to old entries, so the three lists stay
        // aligned by slide index.
        articleIds.clear();
        bannerUrls.clear();
        imageUrls.clear();
        HttpRequest request = new HttpRequest(getContext(),handler);
        request.setTag("viewPager");
        HashMap<String, Object> paramsBanner = new HashMap<>();
        paramsBanner.put("type", "1");
        request.sendRequest("http://medinfo.example/app/common/runplay.htm", 1, paramsBanner );
    }

    /**
     * Each object in "obj" becomes a BeanRecommend appended to recommends. A false "result" shows
     * the server's "msg" instead.
     */
    private void parseArticles(String recommend) {
        try {
            JSONObject jsonObject = new JSONObject(recommend);
            if(jsonObject.getBoolean("result")){
                JSONArray recommendArrays = jsonObject.getJSONArray("obj");
                for (int i = 0; i < recommendArrays.length(); i++) {
                    BeanRecommend recommend1 = new BeanRecommend();
                    JSONObject recommendObject = recommendArrays.getJSONObject(i);
                    recommend1.setTitle(recommendObject.getString("title"));
                    recommend1.setBrief(recommendObject.getString("brief"));
                    recommend1.setLook(recommendObject.getString("look"));
                    recommend1.setPraise(recommendObject.getString("praise"));
                    recommend1.setIconImage(recommendObject.getString("icon"));
                    recommend1.setId(recommendObject.getString("id"));
                    recommends.add(recommend1);
                }
            }else{
                Toast.makeText(getContext(),jsonObject.getString("msg"),Toast.LENGTH_LONG).show();
                // Example: load-more raises pageNum from 2 to 3; if page 3 fails it returns to 2,
                // so the next load-more asks for page 3 again. Page 1 is never lowered.
                if (pageNum > 1) pageNum--;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            if (pageNum > 1) pageNum--;
        }
        // Runs on success and on failure, so both spinners always stop. The adapter is given the
        // whole accumulated list, not only the new page.
        adapter.setRecommendList(recommends);
        listView.setAdapter(adapter);        //加载数据
        // The argument is a delay in milliseconds before the header or footer closes.
        refreshLayout.finishRefresh(200);//结束刷新
        refreshLayout.finishLoadMore(200);//结束加载
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so layout params from the container are not applied to the
        // root.
        rootView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_centre,null);
        adapter = new RecommendListAdapter();
        requestBanners();
        titleRelativeLayout = (RelativeLayout) rootView.findViewById(R.id.activity_main_titlerl);
        titleLinearLayout = (LinearLayout) rootView.findViewById(R.id.activity_main_titlell);
        titleTextView = (TextView) rootView.findViewById(R.id.activity_main_titletv);
        //设置字体样式
        titleTextView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        titleRelativeLayout.setVisibility(View.VISIBLE);
        titleLinearLayout.setVisibility(View.GONE);
        titleTextView.setText("资讯");
        listView = rootView.findViewById(R.id.fragment_centre_tab_lv);
        listView.setOnItemClickListener(this);
        // Clearing and starting from page one keep a re-created view from showing items twice or a later page.
        recommends.clear();
        pageNum = 1;
        initRefresh();
        requestArticles();
        return rootView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (getView() != null) {
            getView().setVisibility(isVisibleToUser ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(getActivity(),ArticleDetailsActivity.class);
        intent.putExtra("type","1");
        // Rows map one-to-one to recommends because the adapter was given that same list.
        intent.putExtra("id",recommends.get(position).getId());
        intent.putExtra("imageurl",recommends.get(position).getIconImage());
        startActivity(intent);
    }

    private void initRefresh() {
        refreshLayout = rootView.findViewById(R.id.fragment_centre_tab_smartLayout);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // Rows are cleared and the adapter notified at once, so old rows disappear before
                // page 1 arrives.
                pageNum = 1;
                recommends.clear();
                adapter.notifyDataSetChanged();
                requestArticles();
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                // Raised before the request, so requestArticles sends the next page. parseArticles
                // undoes this if that page fails.
                pageNum++;
                requestArticles();
            }
        });
    }

    /**
     * Fills the three banner lists from "obj", then builds the banner. If a JSONException occurs
     * partway, the lists keep the entries added so far and initBanner is not called.
     */
    public void parseBanners(String bannerMessage) {
        try {
            JSONObject jsonObject = new JSONObject(bannerMessage);
            JSONArray bannerArrays = jsonObject.getJSONArray("obj");
            for (int i = 0; i < bannerArrays.length(); i++) {
                JSONObject chosenObject = bannerArrays.getJSONObject(i);
                // Only the loaded image needs a full address. imageUrls keeps the bare icon value
                // for the details screen.
                bannerUrls.add("http://medinfo.example/" + chosenObject.getString("icon"));
                articleIds.add(chosenObject.getString("parallelismId"));
                imageUrls.add(chosenObject.getString("icon"));
            }
            initBanner();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sizes the banner to the screen width and starts it with bannerUrls as its images.
     */
    private void initBanner() {
        banner = rootView.findViewById(R.id.tab_layout_centre_banner);     //轮播器
        //调整轮播图大小
        WindowManager windowManager = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(outMetrics);
        int width = outMetrics.widthPixels;
        ViewGroup.LayoutParams layoutParams = banner.getLayoutParams();
        // Multiplication comes before integer division. For example, 1080 px wide gives 2160 / 5 =
        // 432 px high.
        layoutParams.height = width * 2/5;
        layoutParams.width = width;
        banner.setLayoutParams(layoutParams);
        //设置轮播样式
        banner.setBannerStyle(1);
        //设置图片加载器
        banner.setImageLoader(new BannerImageLoader());
        //设置图片集合
        banner.setImages(bannerUrls);
        //设置轮播的动画效果
        banner.setBannerAnimation(Transformer.Default);
        //设置轮播图片间隔时间
        banner.setDelayTime(3000);
        //设置是否自动轮播
        banner.isAutoPlay(true);
        //设置指示器的位置
        banner.setIndicatorGravity(6);
        //设置点击监听事件
        banner.setOnBannerListener(this);
        //开始调用的方法
        banner.start();
    }

    @Override
    public void OnBannerClick(int position) {
        // position indexes the parallel lists filled by parseBanners.
        String articleId = articleIds.get(position);
        String imageUrl = imageUrls.get(position);
        // An empty parallelismId means the slide has no article, so the tap is ignored.
        if(!articleId.equals("")){
            Intent intent = new Intent(getContext(),ArticleDetailsActivity.class);
            intent.putExtra("type", "1");
            intent.putExtra("id", articleId);
            intent.putExtra("imageurl", imageUrl);
            startActivity(intent);
        }
    }

    /**
     * Loads each banner image with Glide. R.drawable.banner is shown while loading, on a load
     * error, and when the path is null.
     */
    private class BannerImageLoader extends ImageLoader {
        @Override
        public void displayImage(Context context, Object path, ImageView imageView) {
            RequestOptions options = new RequestOptions()
                    .placeholder(R.drawable.banner)
                    .error(R.drawable.banner)
                    .fallback(R.drawable.banner);

            // The banner was given bannerUrls, a list of strings, so each path passed in here is a
            // String.
            Glide.with(context).load((String)path).apply(options).into(imageView);
        }
    }
}
