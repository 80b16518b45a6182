/*
 * Drives one page of a home-screen pager, with the content mode fixed by the pagerTypeIndex
 * argument: 0 shows a recommended feed with a banner and a live notice, 1 shows posts from
 * followed doctors with a strip of followed people, and any other value shows an article list
 * switched by radio tabs. Every request goes through HttpRequest with messageHandler as its
 * callback. Replies come back as Message objects, and the message code together with
 * pagerTypeIndex picks a handle* parser. The parsers append JSON items to field lists that the
 * adapters display, so refresh clears the lists and resets page counters before requesting, while
 * load-more only advances a counter and appends. onCreate must read the arguments before initViews
 * runs, and needsInit decides whether initViews issues the first load.
 */
package com.example.yikangjie.yiyaojiedemo.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.example.yikangjie.yiyaojiedemo.ActivityDemo.ActivityDetailsActivity;
import com.example.yikangjie.yiyaojiedemo.ActivityDemo.ArticleDetailsActivity;
import com.example.yikangjie.yiyaojiedemo.ActivityDemo.ClassRoomActivity;
import com.example.yikangjie.yiyaojiedemo.ActivityDemo.DiscussionDetailsActivity;
import com.example.yikangjie.yiyaojiedemo.ActivityDemo.EnterOrganizationActivity;
import com.example.yikangjie.yiyaojiedemo.ActivityDemo.EnterSpecialistActivity;
import com.example.yikangjie.yiyaojiedemo.ActivityDemo.LiveDetailsActivity;
import com.example.yikangjie.yiyaojiedemo.ActivityDemo.LoginActivity;
import com.example.yikangjie.yiyaojiedemo.ActivityDemo.PersonalInformationActivity;
import com.example.yikangjie.yiyaojiedemo.AppUtils;
import com.example.yikangjie.yiyaojiedemo.CustomViewDemo.GridViewForScrollView;
import com.example.yikangjie.yiyaojiedemo.CustomViewDemo.ListViewForScrollView;
import com.example.yikangjie.yiyaojiedemo.HttpRequest;
import com.example.yikangjie.yiyaojiedemo.R;
import com.example.yikangjie.yiyaojiedemo.adapter.AttentionAdapter;
import com.example.yikangjie.yiyaojiedemo.adapter.AttentionViewHolder;
import com.example.yikangjie.yiyaojiedemo.adapter.PersonGridAdapter;
import com.example.yikangjie.yiyaojiedemo.adapter.RecommendListAdapter;
import com.example.yikangjie.yiyaojiedemo.model.BeanAttList;
import com.example.yikangjie.yiyaojiedemo.model.BeanPerson;
import com.example.yikangjie.yiyaojiedemo.model.BeanRecommend;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.youth.banner.Banner;
import com.youth.banner.Transformer;
import com.youth.banner.listener.OnBannerListener;
import com.youth.banner.loader.ImageLoader;
import com.zyao89.view.zloading.ZLoadingDialog;
import com.zyao89.view.zloading.Z_TYPE;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the listener for banner taps and for item taps on the person grid and both list views;
 * onItemClick tells those views apart by the parent's view id.
 */
public class HomeTabFragment extends Fragment implements OnBannerListener, AdapterView.OnItemClickListener{
    /**
     * One adapter instance backs both recommendListView and articleListView; each parser hands it
     * its own list and reattaches it to its own ListView.
     */
    private RecommendListAdapter recommendAdapter;
    private AttentionAdapter attentionAdapter;
    private RadioGroup tabRadioGroup;
    private RadioButton conferenceRadio;
    /**
     * Built in initViews and shared by every loading state; the message handler dismisses it for
     * every reply it receives.
     */
    private ZLoadingDialog loadingDialog;
    private SmartRefreshLayout refreshLayout;    //刷新插件
    private NestedScrollView scrollView;
    private ImageView liveNoticeImage;    //直播公告

    /**
     * Filled by handleRecommendResponse and cleared only on refresh or first load, so successive
     * pages accumulate here and the adapter always shows the whole list.
     */
    private List<BeanRecommend> recommendList = new ArrayList<>();    //推荐列表
    /**
     * Shared by all four radio tabs; each tab switch clears it and resets articlePage, because
     * rows of different types would otherwise end up in one list.
     */
    private List<BeanRecommend> articleList = new ArrayList<>();   // 其他Tab列表数据
    /**
     * Rebuilt for every post parsed in handleAttentionListResponse; when it is non-empty, this
     * same list object is stored in fileUrlsByPosition under that post's row index.
     */
    private List<String> fileUrls;      //当前listItem文件
    /**
     * Appended page by page from the followed-posts reply; row positions from the adapter index
     * straight into it.
     */
    private List<BeanAttList> attentionList = new ArrayList<>(); //问答tab数据List
    /**
     * May end with an empty BeanPerson once it holds ten or more entries, and personPosition picks
     * an entry to remove before the next page is appended.
     */
    private List<BeanPerson> personList = new ArrayList<>();    //关注的人Gridview列表

    private GridViewForScrollView personGridView;
    private PersonGridAdapter personGridAdapter;

    private RecyclerView attentionRecyclerView;
    private ListViewForScrollView recommendListView;
    private ListViewForScrollView articleListView;

    private View rootView;
    /**
     * Read from the pagerTypeString argument and sent as officeId by the article, record and
     * courseware list requests.
     */
    private String officeId;
    private Banner recommendBanner;
    /**
     * The four banner lists are appended together in handleBannerResponse, so index i of each
     * describes the same slide; OnBannerClick depends on that alignment.
     */
    private List<String> bannerUrls = new ArrayList<>();
    private List<String> bannerIcons = new ArrayList<>();
    private List<String> bannerParallelismIds = new ArrayList<>();
    private List<String> bannerHuodongCodes = new ArrayList<>();
    private LinearLayout recommendLayout;
    private LinearLayout sysLayout;
    private LinearLayout attentionLayout;
    private HorizontalScrollView attentionScrollView;
    /**
     * Number of posts already in attentionList before the current page is parsed; it offsets
     * fileUrlsByPosition keys so that a later page does not overwrite the image entries of earlier
     * rows.
     */
    private int attentionCount = 0;
    private SharedPreferences userPrefs;
    /**
     * 0, 1 or any other value, set from the arguments; it chooses the mode in initViews, refresh,
     * load-more and message routing. The follow button in a post row sets it to 1.
     */
    private int pagerTypeIndex;
    private String userId;
    /**
     * handleAttentionResponse reads this back to find the doctor whose follow state it flips.
     */
    private int clickedAttentionPosition = 0; //点击关注按钮获取的问答tab单个listitem位置
    private int recommendPage = 1;    //推荐列表分页
    private int articlePage = 1;    //其他列表分页
    /**
     * Page counter for the followed-posts request; reset to 1 on refresh and first load, advanced
     * by load-more.
     */
    private int attentionPage = 1;
    /**
     * Page counter for the followed-people request; personAddListener advances it rather than
     * load-more.
     */
    private int attentionManPage = 1;
    /**
     * Keyed by a post's absolute row index in attentionList; posts without images get no entry.
     */
    private HashMap<Integer,List<String>> fileUrlsByPosition = new HashMap<>();
    /**
     * Article type sent to the server. "0" and "2" go through the meet list request, "3" through
     * the courseware request and "4" through the record request, and the value also decides which
     * JSON fields handleArticleResponse reads.
     */
    private String currentType = "0";
    /**
     * Maps doctorId to its isAnn value. The follow button sends type "0" when the stored value is
     * "1" and "1" otherwise, and a successful follow reply flips the value between "1" and "0".
     */
    private HashMap<String,String> attentionStates = new HashMap<>();
    /**
     * True until initViews completes and set true again in onDestroyView; while true,
     * refreshOnVisible does nothing and the next initViews performs the full first load.
     */
    private boolean needsInit = true;
    /**
     * Index recorded by personAddListener; handleAttentionResponse removes that entry before
     * appending the next page of people.
     */
    private int personPosition = 0;
    /**
     * Empty until handleLiveInfo succeeds; taps on the live notice image do nothing while it is
     * empty.
     */
    private String liveId = "";

    /**
     * Sole receiver of HttpRequest replies; each message carries the raw response body as a string
     * under the "value" key.
     */
    @SuppressLint("HandlerLeak")
    private Handler messageHandler = new Handler(){
        @Override
        public void handleMessage(Message message) {
            // Drops replies that arrive after the fragment is detached, since every parser uses
            // the context and the view fields.
            if (getActivity() == null) return;
            // Dismissing here covers every code, including 105 and unknown ones.
            loadingDialog.dismiss();
            switch (message.what) {
                // Code 101 is parsed according to pagerTypeIndex at the moment the reply arrives,
                // not according to which request was sent.
                case 101:
                    Bundle viewPagerAttMap = message.getData();
                    String viewPagerAttValues = viewPagerAttMap.getString("value");
                    if (pagerTypeIndex==0){
                        handleRecommendResponse(viewPagerAttValues);
                    } else if (pagerTypeIndex == 1) {
                        handleAttentionListResponse(viewPagerAttValues);
                    } else {
                        handleArticleResponse(viewPagerAttValues);
                    }
                    loadingDialog.dismiss();
                    break;
                // Code 104 goes to the banner parser in mode 0 and to handleAttentionResponse in
                // mode 1; in any other mode it is ignored.
                case 104:
                    Bundle viewPagerAttMaps = message.getData();
                    String viewPagerAttValuess = viewPagerAttMaps.getString("value");
                    if (pagerTypeIndex == 0) {
                        handleBannerResponse(viewPagerAttValuess);
                    } else if (pagerTypeIndex == 1) {
                        handleAttentionResponse(viewPagerAttValuess);
                    }
                    loadingDialog.dismiss();
                    break;
                // Code 105 is parsed as live-notice data in every mode.
                case 105:
                    Bundle HomeRecommendLiveMap = message.getData();
                    String HomeRecommendLiveValues = HomeRecommendLiveMap.getString("value");
                    handleLiveInfo(HomeRecommendLiveValues);
                    break;
                default:
                    break;
            }
            super.handleMessage(message);
        }
    };

    /**
     * Appends one BeanRecommend per element of obj when result is true, otherwise shows msg in a
     * toast. The adapter update and the end of the refresh and load-more animations run after the
     * try block, so they happen even when parsing throws JSONException.
     */
    public void handleRecommendResponse(String viewPagerAttValues) {
        try {
            JSONObject object = new JSONObject(viewPagerAttValues);
            JSONArray objArray = object.getJSONArray("obj");
            Boolean result = object.getBoolean("result");
            if (result == true) {
                // A missing key in any element throws and ends the loop; elements added before it
                // stay in recommendList.
                for (int i=0; i<objArray.length(); i++) {
                    BeanRecommend recommend = new BeanRecommend();
                    JSONObject eachObj = objArray.getJSONObject(i);
                    String title = eachObj.getString("title");
                    String brief = eachObj.getString("brief");
                    String look = eachObj.getString("look");
                    String praise = eachObj.getString("praise");
                    String icon = eachObj.getString("icon");
                    String text = eachObj.getString("text");
                    String id = eachObj.getString("id");
                    String type = eachObj.getString("type");
                    recommend.setTitle(title);
                    recommend.setBrief(brief);
                    recommend.setLook(look);
                    recommend.setPraise(praise);
                    recommend.setIconImage(icon);
                    recommend.setText(text);
                    recommend.setId(id);
                    recommend.setType(type);
                    recommendList.add(recommend);
                }
            } else {
                String msg = object.getString("msg");
                Toast.makeText(getContext(), msg, Toast.LENGTH_LONG).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The adapter receives the whole accumulated list rather than just this page, then is
        // reattached to the recommend ListView.
        recommendAdapter.setRecommendList(recommendList);
        recommendAdapter.notifyDataSetChanged();
        recommendListView.setAdapter(recommendAdapter);
        refreshLayout.finishRefresh(200);
        refreshLayout.finishLoadMore(200);
    }

    /**
     * One entry point for two kinds of reply, told apart by msg. An empty msg means a page of
     * followed people for the horizontal grid; a non-empty msg with result true means a follow or
     * unfollow sent from the button in a post row.
     */
    public void handleAttentionResponse(String viewPagerAttValues) {
        try {
            JSONObject object = new JSONObject(viewPagerAttValues);
            Boolean result = object.getBoolean("result");
            String msg = object.getString("msg");
            if (result == true) {
                if (msg.equals("")) {
                    // On the first page personList is empty, so nothing is removed. Later pages
                    // first drop the entry at the index personAddListener recorded, then append
                    // the new people.
                    if (personList.size()!=0) {
                        personList.remove(personPosition);
                    }
                    JSONArray objArray = object.getJSONArray("obj");
                    for (int i=0; i<objArray.length(); i++) {
                        JSONObject eachObj = objArray.getJSONObject(i);
                        String userId = eachObj.getString("userId");
                        String name = eachObj.getString("name");
                        String id = eachObj.getString("id");
                        String icon = eachObj.getString("icon");
                        BeanPerson bean = new BeanPerson();
                        bean.setId(id);
                        bean.setUserId(userId);
                        bean.setIcon(icon);
                        bean.setName(name);
                        personList.add(bean);
                    }
                    //最后一个是加人按钮
                    if (personList.size() >= 10) {
                        // Reached when the list holds ten or more entries after appending,
                        // counting entries kept from earlier pages. For example, ten people give
                        // eleven entries, with this empty bean last; nine people get no extra
                        // entry.
                        BeanPerson bean = new BeanPerson();
                        personList.add(bean);
                    }

                    // A new adapter wired to personAddListener is built on every page, then
                    // setupPersonGrid resizes the grid to the new entry count.
                    personGridAdapter = new PersonGridAdapter(personAddListener);
                    personGridAdapter.setBeanList(personList);
                    personGridView.setAdapter(personGridAdapter);

                    setupPersonGrid();
                } else {
                    // Flips the clicked row's doctor between "1" and "0", and any stored value
                    // other than "1" becomes "1". Rows by the same doctor share this entry because
                    // the map is keyed by doctorId.
                    if ((attentionStates.get(attentionList.get(clickedAttentionPosition).getDoctorId())).equals("1")) {
                        attentionStates.put(attentionList.get(clickedAttentionPosition).getDoctorId(), "0");
                    } else {
                        attentionStates.put(attentionList.get(clickedAttentionPosition).getDoctorId(), "1");
                    }
                    String userId = userPrefs.getString("userId", "");
                    // The whole state map goes to the adapter, so every row by this doctor shows
                    // the new state. "FB" is passed here, where the list parser passes "Gz".
                    attentionAdapter.setData(attentionList,fileUrlsByPosition,"FB",userId,attentionStates);
                    attentionRecyclerView.setAdapter(attentionAdapter);
                    attentionAdapter.notifyDataSetChanged();
                }
            } else {
                Toast.makeText(getContext(), msg, Toast.LENGTH_LONG).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same append-and-display flow as the recommend parser, but the fields read depend on
     * currentType when the reply arrives. Type "3" takes brief from adjunctName and text from
     * referral. Type "4" uses text for both and takes its image from the files array. Other types
     * read brief, text and icon directly.
     */
    public void handleArticleResponse(String viewPagerAttValues) {
        try {
            JSONObject object = new JSONObject(viewPagerAttValues);
            JSONArray objArray = object.getJSONArray("obj");
            Boolean result = object.getBoolean("result");
            if (result == true) {
                for (int i=0; i<objArray.length(); i++) {
                    BeanRecommend recommend = new BeanRecommend();
                    JSONObject eachObj = objArray.getJSONObject(i);
                    String title = eachObj.getString("title");
                    String brief = "";
                    if (currentType.equals("3")) {
                        brief = eachObj.getString("adjunctName");
                    } else if(currentType.equals("4")){
                        brief = eachObj.getString("text");
                    } else {
                        brief = eachObj.getString("brief");
                    }
                    String id = eachObj.getString("id");
                    String text = "";
                    if (currentType.equals("3")) {
                        text = eachObj.getString("referral");
                    } else {
                        text = eachObj.getString("text");
                    }
                    String look = eachObj.getString("look");
                    String praise = eachObj.getString("praise");
                    String icon = "";
                    // For type "4" the loop overwrites icon on each pass, so the last file's durl
                    // is kept; with an empty files array icon stays the empty string.
                    if (currentType.equals("4")) {
                        JSONArray iconArray = eachObj.getJSONArray("files");
                        for (int j=0;j<iconArray.length();j++){
                            JSONObject eachIcon = iconArray.getJSONObject(j);
                            icon = eachIcon.getString("durl");
                        }
                    } else {
                        icon = eachObj.getString("icon");
                    }
                    recommend.setTitle(title);
                    recommend.setBrief(brief);
                    recommend.setId(id);
                    recommend.setText(text);
                    recommend.setLook(look);
                    recommend.setPraise(praise);
                    recommend.setIconImage(icon);
                    articleList.add(recommend);
                }
            } else {
                String msg = object.getString("msg");
                Toast.makeText(getContext(), msg, Toast.LENGTH_LONG).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The shared adapter now holds articleList and is reattached to the article ListView.
        recommendAdapter.setRecommendList(articleList);
        recommendAdapter.notifyDataSetChanged();
        articleListView.setAdapter(recommendAdapter);
        refreshLayout.finishRefresh(200);
        refreshLayout.finishLoadMore(200);
    }

    /**
     * Appends one entry per element to all four banner lists in step, then configures and starts
     * the banner. There is no result check here. A missing key in a later element throws after
     * earlier elements were appended, and initBanner is then skipped.
     */
    public void handleBannerResponse(String viewPagerAttValues) {
        try {
            JSONObject object = new JSONObject(viewPagerAttValues);
            JSONArray objArray = object.getJSONArray("obj");
            for (int i=0; i<objArray.length();i++){
                JSONObject eachObj = objArray.getJSONObject(i);
                // The displayed URL is the server base plus icon, while the bare icon is kept
                // separately for passing to the details screen.
                String bannerUrl = "http://api.example/"+eachObj.getString("icon");
                String icon = eachObj.getString("icon");
                String parallelismId = eachObj.getString("parallelismId");
                String huodongCode = eachObj.getString("huodongCode");
                bannerUrls.add(bannerUrl);
                bannerIcons.add(icon);
                bannerParallelismIds.add(parallelismId);
                bannerHuodongCodes.add(huodongCode);
            }
            initBanner();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent ;
        switch (parent.getId())
        {
            // Passes the tapped person's userId under the key userIds.
            case R.id.gv_horizontal_gridview_line:
                intent = new Intent(getContext(), PersonalInformationActivity.class);//启动
                intent.putExtra("userIds",personList.get(position).getUserId());
                startActivity(intent);
                break;
            // Recommend rows always open article details with the fixed type "101", not the row's
            // own type.
            case R.id.tab_Linear_lv:
                intent = new Intent(getActivity(), ArticleDetailsActivity.class);
                intent.putExtra("type","101");
                intent.putExtra("id",recommendList.get(position).getId());
                intent.putExtra("imageurl",recommendList.get(position).getIconImage());
                startActivity(intent);
                break;
            // Article rows branch on currentType: type "4" rows open discussion details with the
            // key Id, and other types pass currentType as the type extra.
            case R.id.tab_Linear_lvs:
                if (currentType.equals("4")) {
                    intent = new Intent(getActivity(), DiscussionDetailsActivity.class);
                    intent.putExtra("Id",articleList.get(position).getId());
                } else {
                    intent = new Intent(getActivity(), ArticleDetailsActivity.class);
                    intent.putExtra("type",currentType);
                    intent.putExtra("id",articleList.get(position).getId());
                    intent.putExtra("imageurl",articleList.get(position).getIconImage());
                }
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    /**
     * args must contain pagerTypeString and pagerTypeIndex; onCreate calls getArguments() and
     * dereferences the result, so args must be non-null.
     */
    public static HomeTabFragment newInstance(Bundle args) {
        HomeTabFragment fragment = new HomeTabFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Loads each banner path with Glide and shows the banner drawable while loading, on error and
     * for a null path.
     */
    private class BannerImageLoader extends ImageLoader {
        @Override
        public void displayImage(Context context, Object path, ImageView imageView) {
            RequestOptions options = new RequestOptions()
                    .placeholder(R.drawable.banner)
                    .error(R.drawable.banner)
                    .fallback(R.drawable.banner);
            // The cast holds because bannerUrls, the list handed to setImages, contains only
            // Strings.
            Glide.with(context).load((String)path).apply(options).into(imageView);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 1:
                if (resultCode == 1) {
                    String type = data.getExtras().getString("type");
                    if (type.equals("no")) {
                        conferenceRadio.setChecked(true);
                    } else if (type.equals("ok")) {
                        articlePage = 1;
                        currentType = "3";
                        articleList.clear();
                        loadCoursewareList();
                    }
                }

                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        officeId = getArguments().getString("pagerTypeString");
        pagerTypeIndex = getArguments().getInt("pagerTypeIndex");
    }

    @Override
    public void OnBannerClick(int position) {
        String icon = bannerIcons.get(position);
        String parallelismId = bannerParallelismIds.get(position);
        String huodongCode = bannerHuodongCodes.get(position);
        Intent intent;
        if (!parallelismId.equals("")) {
            intent = new Intent(getActivity(), ArticleDetailsActivity.class);
            intent.putExtra("type","101");
            intent.putExtra("id",parallelismId);
            intent.putExtra("imageurl",icon);
            startActivity(intent);
        } else if (!huodongCode.equals("")) {
            intent = new Intent(getContext(), ActivityDetailsActivity.class);
            intent.putExtra("code",huodongCode);
            startActivity(intent);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_tab, container, false);
        initViews();
        return rootView;
    }

    @Override
    public void setMenuVisibility(boolean visible) {
        super.setMenuVisibility(visible);
        if(getView()!=null) {
            getView().setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        needsInit = true;
    }

    @Override
    public void setUserVisibleHint(boolean visible) {
        super.setUserVisibleHint(visible);
        if (visible) {
            refreshOnVisible();
        }
    }

    /**
     * Sets up and shows the shared dialog each time; the reply handler dismisses it.
     */
    private void showLoading() {
        loadingDialog.setLoadingBuilder(Z_TYPE.SNAKE_CIRCLE);
        loadingDialog.setLoadingColor(Color.parseColor("#3BBBA4"));
        loadingDialog.setHintTextSize(14F);
        loadingDialog.setCancelable(false);
        loadingDialog.setHintText("加载中...");
        loadingDialog.show();
    }

    /**
     * An empty userId is left out of the request entirely rather than sent blank; the page number
     * comes from attentionPage.
     */
    private void loadAttentionList(String userId){
        HttpRequest new_att = new HttpRequest(getContext(), messageHandler);
        final HashMap<String, Object> map = new HashMap<>();
        if (!userId.equals("")) {
            map.put("userId", userId);
        }
        map.put("pageNum", attentionPage);
        new_att.sendRequest("http://api.example/app/common/attention.htm", 1, map);
    }

    /**
     * Sends the userId field, so callers must load it from preferences first.
     */
    private void loadAttentionMen(){
        HttpRequest att_men = new HttpRequest(getContext(), messageHandler);
        att_men.setTag("viewPager");
        final HashMap<String, Object> map = new HashMap<>();
        map.put("userId", userId);
        map.put("pageNum", attentionManPage);
        att_men.sendRequest("http://api.example/app/common/attentionMan.htm", 1, map);
    }

    /**
     * Requests banners with type "3"; no page number is sent, so all banners come in one reply.
     */
    private void loadRunPlayBanners(){
        HttpRequest banner = new HttpRequest(getContext(), messageHandler);
        banner.setTag("viewPager");
        final HashMap<String, Object> map = new HashMap<>();
        map.put("type","3");
        banner.sendRequest("http://api.example/app/common/runplay.htm", 1, map);
    }

    /**
     * Sends an empty parameter map and is tagged "live", unlike the other requests.
     */
    private void loadRecommendLives(){
        HttpRequest liveRecommend = new HttpRequest(getContext(), messageHandler);
        liveRecommend.setTag("live");
        final HashMap<String, Object> map = new HashMap<>();
        liveRecommend.sendRequest("http://api.example/app/live/getTuijianLive.htm", 1, map);
    }

    /**
     * Sends the page in recommendPage; callers reset or advance the counter before calling.
     */
    private void loadRecommendList(){

        HashMap<String, Object> map = new HashMap<>();
        map.put("pageNum", recommendPage);
        HttpRequest http = new HttpRequest(getContext(), messageHandler);
        http.sendRequest("http://api.example/app/common/indexRecommend.htm", 1, map);
    }

    /**
     * The parameter shadows the field of the same name, and callers pass the field itself. time is
     * always sent empty and flag as "0".
     */
    private void loadArticleList(String currentType){
        HashMap<String, Object> map = new HashMap<>();
        map.put("time", "");
        map.put("flag", "0");
        map.put("officeId", officeId);
        map.put("pageNum", articlePage);
        map.put("type", currentType);
        HttpRequest http = new HttpRequest(getContext(), messageHandler);
        http.sendRequest("http://api.example/app/article/meetList.htm", 1, map);
    }

    /**
     * Used for type "4"; userId is sent empty whatever the login state, unlike the courseware
     * request.
     */
    private void loadRecordList(){
        HashMap<String, Object> map = new HashMap<>();
        map.put("userId", "");
        map.put("pageNum", articlePage);
        map.put("flag", "0");
        map.put("officeId", officeId);
        HttpRequest http = new HttpRequest(getContext(), messageHandler);
        http.sendRequest("http://api.example/app/record/list.htm", 1, map);
    }

    /**
     * Used for type "3"; it reads userId from preferences at call time instead of using the field.
     */
    private void loadCoursewareList(){
        String userId = userPrefs.getString("userId", "");
        HttpRequest http = new HttpRequest(getContext(), messageHandler);
        final HashMap<String, Object> map = new HashMap<>();
        map.put("userId", userId);
        map.put("flag", "0");
        map.put("officeId", officeId);
        map.put("pageNum", articlePage);
        http.sendRequest("http://api.example/app/courseware/list.htm", 1, map);
    }

    /**
     * On success it stores the live id and, when icon is non-empty, loads the server base plus
     * icon into the notice image. getActivity is non-null here because the handler already
     * returned for a detached fragment.
     */
    private void handleLiveInfo(String viewPagerAttValues) {
        try {
            JSONObject object = new JSONObject(viewPagerAttValues);
            String msg = object.getString("msg");
            Boolean result = object.getBoolean("result");
            if (result == true) {
                JSONObject liveObj = object.getJSONObject("obj");
                // liveId is set even when icon is empty, so a tap still opens that live while the
                // image keeps its layout default.
                liveId = liveObj.getString("id");
                if (!liveObj.getString("icon").equals("")) {
                    RequestOptions options = new RequestOptions()
                            .placeholder(R.drawable.banner)
                            .error(R.drawable.banner)
                            .fallback(R.drawable.banner);
                    Glide.with(getActivity())
                            .load("http://api.example/"+liveObj.getString("icon"))
                            .apply(options)
                            .into(liveNoticeImage);
                }
            } else {
                Toast.makeText(getContext(), msg, Toast.LENGTH_LONG).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Wires the shortcut tiles. Conference and fingerpost open ClassRoomActivity directly with
     * index "0" and "2". Classroom and courseware check for a saved userId at tap time and open
     * login without one. The two remaining tiles open the organization and specialist screens.
     */
    private void setupTabClicks() {
        //精彩会议
        LinearLayout tab_Linear_conference = rootView.findViewById(R.id.tab_Linear_conference);
        tab_Linear_conference.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), ClassRoomActivity.class);
                intent.putExtra("index","0");
                startActivity(intent);
            }
        });
        //医会课堂
        LinearLayout tab_Linear_classroom = rootView.findViewById(R.id.tab_Linear_classroom);
        tab_Linear_classroom.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                Intent intent;
                // The userId is read from preferences at tap time, so a login made after setup is
                // picked up.
                if(!userPrefs.getString("userId", "").equals("")) {
                    intent = new Intent(getContext(), ClassRoomActivity.class);
                    intent.putExtra("index","5");
                } else {
                    intent = new Intent(getContext(), LoginActivity.class);//启动
                }
                startActivity(intent);
            }
        });
        //会议课件
        LinearLayout tab_Linear_courseware =  rootView.findViewById(R.id.tab_Linear_courseware);
        tab_Linear_courseware.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                Intent intent ;
                if(!userPrefs.getString("userId", "").equals("")) {
                    intent = new Intent(getContext(), ClassRoomActivity.class);
                    intent.putExtra("index","4");
                } else {
                    intent = new Intent(getContext(), LoginActivity.class);//启动
                }
                startActivity(intent);
            }
        });
        //指南
        LinearLayout tab_Linear_fingerpost = rootView.findViewById(R.id.tab_Linear_fingerpost);
        tab_Linear_fingerpost.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), ClassRoomActivity.class);
                intent.putExtra("index","2");
                startActivity(intent);
            }
        });
        //认证机构
        LinearLayout tab_Linear_rzjg =  rootView.findViewById(R.id.tab_Linear_rzjg);
        tab_Linear_rzjg.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), EnterOrganizationActivity.class);
                startActivity(intent);
            }
        });
        //认证专家
        LinearLayout tab_Linear_rzzj =  rootView.findViewById(R.id.tab_Linear_rzzj);
        tab_Linear_rzzj.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), EnterSpecialistActivity.class);
                startActivity(intent);
            }
        });
        //直播公告
        liveNoticeImage =  rootView.findViewById(R.id.tab_Linear_zbgg);
        //设置首页直播公告图片宽度和高度
        ViewGroup.LayoutParams liveParams = liveNoticeImage.getLayoutParams();
        // Sizes the notice image to the full screen width at a 5:2 ratio. For example, 1080 px
        // wide gives 1080*2/5 = 432 px high, and the integer division drops any remainder.
        WindowManager wmLive = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetricsLive = new DisplayMetrics();
        wmLive.getDefaultDisplay().getMetrics(outMetricsLive);
        liveParams.width = outMetricsLive.widthPixels;
        liveParams.height = (liveParams.width)*2/5;
        liveNoticeImage.setLayoutParams(liveParams);
        liveNoticeImage.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                if (!liveId.equals("")) {
                    Intent intent = new Intent(getContext(), LiveDetailsActivity.class);//启动
                    intent.putExtra("id",liveId);
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * Both ListViews report taps to this fragment's onItemClick, which tells them apart by view
     * id.
     */
    private void initListViews() {
        scrollView = rootView.findViewById(R.id.fragment_tab_myScrollView);
        recommendListView = rootView.findViewById(R.id.tab_Linear_lv);
        articleListView = rootView.findViewById(R.id.tab_Linear_lvs);
        recommendListView.setOnItemClickListener(this);
        articleListView.setOnItemClickListener(this);
        scrollView.smoothScrollTo(0,20);
    }

    /**
     * Looks up the radio tabs and the banner, sizes the banner, attaches the tab listener and sets
     * fixed-size tab icons.
     */
    private void setupRadioTabs() {
        WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics  = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        int width  = outMetrics.widthPixels;
        conferenceRadio = rootView.findViewById(R.id.rb_conference);
        RadioButton cwRadio = rootView.findViewById(R.id.rb_courseware);
        RadioButton caseRadio = rootView.findViewById(R.id.rb_case);
        RadioButton fingerRadio = rootView.findViewById(R.id.rb_fingerpost);
        tabRadioGroup = rootView.findViewById(R.id.rgLayout);
        recommendBanner = rootView.findViewById(R.id.home_recommend_banner);

        //设置Banner图尺寸
        ViewGroup.LayoutParams bannerParams = recommendBanner.getLayoutParams();
        // Same 5:2 ratio as the live notice: a 720 px wide screen gives a 288 px high banner.
        bannerParams.height = width*2/5;
        bannerParams.width = width;
        recommendBanner.setLayoutParams(bannerParams);

        // Each tab shows the dialog, clears articleList and resets articlePage before loading, so
        // a newly chosen type always starts from page 1 and replaces the old rows.
        tabRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId){
                    case R.id.rb_conference:
                        showLoading();
                        articleList.clear();
                        articlePage = 1;
                        currentType = "0";
                        loadArticleList(currentType);
                        break;
                    case R.id.rb_courseware:
                        showLoading();
                        articleList.clear();
                        articlePage = 1;
                        currentType = "2";
                        loadArticleList(currentType);
                        break;
                    case R.id.rb_case:
                        showLoading();
                        articlePage = 1;
                        currentType = "4";
                        articleList.clear();
                        loadRecordList();
                        break;
                    case R.id.rb_fingerpost:
                        // Without a saved userId this starts login with request code 1 instead of
                        // loading, and onActivityResult continues from there.
                        showLoading();
                        if (userPrefs.getString("userId", "").equals("")){
                            Intent intent = new Intent(getContext(), LoginActivity.class);
                            startActivityForResult(intent, 1);
                        } else {
                            articlePage = 1;
                            currentType = "3";
                            articleList.clear();
                            loadCoursewareList();
                        }
                    default:
                        break;
                }
            }
        });

        //RadioButton设置图片大小
        int tab_icon_size = AppUtils.dp2px(getContext(),16);
        // The bounds are set explicitly because setCompoundDrawables draws each drawable at
        // whatever bounds it already has, which here makes every icon 16 dp square.
        Drawable drawableC = getResources().getDrawable(R.drawable.home_conference);
        Drawable drawableD = getResources().getDrawable(R.drawable.home_fingerpost);
        Drawable drawableCW = getResources().getDrawable(R.drawable.home_courseware);
        Drawable drawableA = getResources().getDrawable(R.drawable.home_case);
        drawableC.setBounds(0,0,tab_icon_size,tab_icon_size);
        conferenceRadio.setCompoundDrawables(drawableC,null,null,null);
        drawableD.setBounds(0,0,tab_icon_size,tab_icon_size);
        fingerRadio.setCompoundDrawables(drawableD,null,null,null);
        drawableCW.setBounds(0,0,tab_icon_size,tab_icon_size);
        cwRadio.setCompoundDrawables(drawableCW,null,null,null);
        drawableA.setBounds(0,0,tab_icon_size,tab_icon_size);
        caseRadio.setCompoundDrawables(drawableA,null,null,null);
    }

    /**
     * Refresh resets the current mode's counters and lists and requests page 1; load-more advances
     * the counter and appends. Each parser ends the animations with finishRefresh and
     * finishLoadMore.
     */
    private void setupRefreshLayout() {
        refreshLayout = rootView.findViewById(R.id.smartLayout);//刷新
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                if (pagerTypeIndex == 0) {
                    recommendPage = 1;
                    recommendList.clear();
                    loadRecommendList();
                    loadRecommendLives();
                } else if (pagerTypeIndex == 1) {
                    // Mode 1 replaces these lists with new objects instead of clearing them; the
                    // adapters get the new lists when the replies are parsed.
                    attentionList = new ArrayList<>();
                    attentionPage = 1;
                    attentionManPage = 1;
                    personList = new ArrayList<>();
                    attentionCount = 0;
                    fileUrlsByPosition.clear();
                    // Preferences are read again so that a login or logout since the view was
                    // built affects this refresh.
                    userPrefs = getActivity().getSharedPreferences("userdata", Context.MODE_PRIVATE);
                    userId = userPrefs.getString("userId", "");
                    if (userId.equals("")) {
                        attentionScrollView.setVisibility(View.GONE);
                        loadAttentionList("");
                    } else {
                        attentionScrollView.setVisibility(View.VISIBLE);
                        loadAttentionList(userId);
                        // A logged-in refresh also restarts the followed-people strip from page 1.
                        loadAttentionMen();
                    }
                } else {
                    articlePage = 1;
                    articleList.clear();
                    if (currentType.equals("3")) {
                        loadCoursewareList();
                    } else if (currentType.equals("4")) {
                        loadRecordList();
                    } else {
                        loadArticleList(currentType);
                    }
                }
            }
        });
        //加载更多
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                // Load-more in mode 0 pages only the list; the banners and live notice are not
                // fetched again.
                if (pagerTypeIndex ==0) {
                    recommendPage++;
                    loadRecommendList();
                } else if (pagerTypeIndex == 1) {
                    // Load-more in mode 1 fetches only the next page of posts; the people strip
                    // pages through personAddListener instead.
                    attentionPage++;
                    userPrefs = getActivity().getSharedPreferences("userdata", Context.MODE_PRIVATE);
                    userId = userPrefs.getString("userId", "");
                    if (userId.equals("")) {
                        attentionScrollView.setVisibility(View.GONE);
                        loadAttentionList("");
                    } else {
                        attentionScrollView.setVisibility(View.VISIBLE);
                        loadAttentionList(userId);
                    }
                } else {
                    // Uses the same type routing as refresh, so the next page comes from the
                    // request that matches currentType.
                    articlePage++;
                    if (currentType.equals("3")) {
                        loadCoursewareList();
                    } else if (currentType.equals("4")) {
                        loadRecordList();
                    } else {
                        loadArticleList(currentType);
                    }
                }
            }
        });
    }

    /**
     * Creates the adapters and dialog, binds views and listeners, then, on first creation or after
     * onDestroyView, resets the mode's state, sends its first requests and picks which of the
     * three layouts is visible.
     */
    private void initViews() {
        loadingDialog = new ZLoadingDialog(getContext());
        recommendAdapter = new RecommendListAdapter();
        recommendLayout = rootView.findViewById(R.id.home_recommend_ll);
        sysLayout = rootView.findViewById(R.id.home_Sys_ll);
        attentionLayout = rootView.findViewById(R.id.home_attention_ll);

        personGridView = rootView.findViewById(R.id.gv_horizontal_gridview_line);
        personGridView.setOnItemClickListener(this);

        attentionAdapter = new AttentionAdapter(getContext());
        attentionRecyclerView = rootView.findViewById(R.id.tab_attenter_lv);
        LinearLayoutManager attentionManager = new LinearLayoutManager(getContext());
        attentionManager.setSmoothScrollbarEnabled(true);
        attentionManager.setAutoMeasureEnabled(true);
        // Adds 4 px above and below every row; these are raw pixels, not dp.
        attentionRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                outRect.top = 4;
                outRect.bottom = 4;
            }
        });

        attentionRecyclerView.setNestedScrollingEnabled(false);//禁用recyclerview的嵌套滑动
        attentionRecyclerView.setHasFixedSize(true);
        attentionRecyclerView.setLayoutManager(attentionManager);
        attentionScrollView = rootView.findViewById(R.id.home_attention_slv);

        // Row taps are dispatched by the tapped child's id. The avatar opens the doctor's profile
        // with the key userIds, the content opens discussion details, and the follow button sends
        // a follow change.
        attentionAdapter.setOnItemClickListener(new AttentionViewHolder.AttentionItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                Intent intent;
                switch (v.getId()) {
                    case R.id.home_attention_lv_head:
                        intent = new Intent(getContext(), PersonalInformationActivity.class);
                        intent.putExtra("userIds",attentionList.get(position).getDoctorId());
                        startActivity(intent);
                        break;
                    case R.id.home_attention_lv_cl:
                        intent = new Intent(getContext(), DiscussionDetailsActivity.class);
                        intent.putExtra("Id",attentionList.get(position).getId());
                        startActivity(intent);
                        break;
                    case R.id.home_attention_lv_gzbutton:
                        loadingDialog.setLoadingBuilder(Z_TYPE.SNAKE_CIRCLE);
                        loadingDialog.setLoadingColor(Color.parseColor("#3BBBA4"));
                        loadingDialog.setHintTextSize(14F);
                        loadingDialog.setCancelable(false);
                        loadingDialog.setHintText("关注中...");
                        loadingDialog.show();
                        clickedAttentionPosition = position;

                        // Setting mode 1 routes the follow reply to handleAttentionResponse.
                        pagerTypeIndex = 1; // viewPager关注列表界面
                        String isAnn = attentionStates.get(attentionList.get(position).getDoctorId());
                        String loginId = userPrefs.getString("userId", "");
                        if (!loginId.equals("")) {
                            HttpRequest new_att = new HttpRequest(getContext(), messageHandler);

                            final HashMap<String, Object> map = new HashMap<>();
                            map.put("userId", loginId);
                            map.put("hitUserId", attentionList.get(position).getDoctorId());
                            // A stored "1" sends type "0" and anything else sends "1". The doctor
                            // must already have an entry in attentionStates, which
                            // handleAttentionListResponse adds for every parsed row.
                            if (isAnn.equals("1")) {
                                map.put("type", "0");
                            } else {
                                map.put("type", "1");
                            }
                            new_att.setTag("viewPager");
                            new_att.sendRequest("http://api.example/app/attention/add.htm", 1, map);
                        } else {
                            Intent intentLogin = new Intent(getContext(), LoginActivity.class);
                            startActivity(intentLogin);
                            // No request goes out on this path, so the dialog is dismissed here
                            // rather than by the handler.
                            loadingDialog.dismiss();
                        }
                        break;
                    default:
                        break;
                }
            }
        });
        // Assigned before initListViews and the initial load read it; the listeners registered
        // above only read it when a tap happens later.
        userPrefs = getActivity().getSharedPreferences("userdata", Context.MODE_PRIVATE);

        initListViews();

        setupTabClicks();

        setupRadioTabs();

        setupRefreshLayout();

        // Skipped when the view is recreated while needsInit is false; in that case the field
        // lists keep their earlier contents.
        if (needsInit) {
            int index = pagerTypeIndex;
            showLoading();
            if (index == 0) {
                recommendPage = 1;
                recommendList.clear();
                // The banner lists are cleared too, because handleBannerResponse only appends and
                // would otherwise duplicate slides.
                bannerUrls.clear();
                bannerIcons.clear();
                bannerParallelismIds.clear();
                bannerHuodongCodes.clear();
                loadRecommendList();
                loadRunPlayBanners();
                loadRecommendLives();
                sysLayout.setVisibility(View.GONE);
                recommendLayout.setVisibility(View.VISIBLE);
                attentionLayout.setVisibility(View.GONE);
            } else if (index == 1) {
                // These lists are cleared in place here, whereas refresh replaces them with new
                // objects.
                attentionList.clear();
                personList.clear();
                attentionPage = 1;
                attentionManPage = 1;
                attentionCount = 0;
                userId = userPrefs.getString("userId", "");
                if (userId.equals("")) {
                    attentionScrollView.setVisibility(View.GONE);
                    loadAttentionList("");
                } else {
                    attentionScrollView.setVisibility(View.VISIBLE);
                    loadAttentionMen();
                    loadAttentionList(userId);
                }
                recommendLayout.setVisibility(View.GONE);
                sysLayout.setVisibility(View.GONE);
                attentionLayout.setVisibility(View.VISIBLE);
            } else {
                articlePage = 1;
                sysLayout.setVisibility(View.VISIBLE);
                articleList.clear();

                // The first article load uses the meet list request with whatever currentType
                // holds, which is "0" on a new fragment.
                loadArticleList(currentType);
                recommendLayout.setVisibility(View.GONE);
                attentionLayout.setVisibility(View.GONE);
            }
        }
        // Cleared even when no load ran, so later visibility changes only adjust the layouts.
        needsInit = false;
    }

    /**
     * Once the view is set up, becoming visible only updates layout visibility; no data is fetched
     * again.
     */
    private void refreshOnVisible() {
        if (needsInit) {
            return;
        }
        updateLayoutVisibility();
    }

    /**
     * Mode 1 shows attentionLayout and returns early; the other modes fall through to hide it. The
     * last branch leaves sysLayout as it already was.
     */
    private void updateLayoutVisibility() {
        int index = pagerTypeIndex;
        if (index == 0) {
            sysLayout.setVisibility(View.GONE);
            recommendLayout.setVisibility(View.VISIBLE);
        } else if (index == 1) {
            recommendLayout.setVisibility(View.GONE);
            sysLayout.setVisibility(View.GONE);
            attentionLayout.setVisibility(View.VISIBLE);
            return;
        } else {
            recommendLayout.setVisibility(View.GONE);
        }
        attentionLayout.setVisibility(View.GONE);
    }

    /**
     * Makes the GridView a single row as wide as all its cells, one column per entry, each 100 dp
     * plus 1 dp of spacing. For example, if dp2px returns 300 and 3, four entries give (300+3)*4 =
     * 1212 px of width and four columns; an empty list gives zero width and zero columns.
     */
    private void setupPersonGrid() {
        int dp100  = AppUtils.dp2px(getContext(),100);
        int dp1  = AppUtils.dp2px(getContext(),1);
        int length = personList.size();
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                (dp100+dp1)*length, LinearLayout.LayoutParams.MATCH_PARENT);
        personGridView.setLayoutParams(params);
        personGridView.setColumnWidth(dp100);
        personGridView.setHorizontalSpacing(dp1);
        personGridView.setStretchMode(GridView.NO_STRETCH);
        personGridView.setNumColumns(length);
    }

    /**
     * Called by the person grid adapter with a position. It advances the people page, records the
     * position for removal when the next page arrives and requests that page. When logged out it
     * only hides the strip and sends nothing.
     */
    private PersonGridAdapter.ItemClickListener personAddListener = new PersonGridAdapter.ItemClickListener() {
        @Override
        public void onItemClick(int position) {
            attentionManPage++;
            personPosition = position;
            showLoading();
            userPrefs = getActivity().getSharedPreferences("userdata", Context.MODE_PRIVATE);
            userId = userPrefs.getString("userId", "");
            if (userId.equals("")) {
                attentionScrollView.setVisibility(View.GONE);
            } else {
                attentionScrollView.setVisibility(View.VISIBLE);
                loadAttentionMen();
            }
        }
    } ;

    /**
     * Appends one BeanAttList per post, stores each doctor's isAnn in attentionStates and collects
     * image URLs from the files string. Ending the refresh and load-more animations happens inside
     * the try, so it runs only when the whole page parses.
     */
    public void handleAttentionListResponse(String viewPagerAttValues) {
        try {
            JSONObject object = new JSONObject(viewPagerAttValues);
            JSONArray objArray = object.getJSONArray("obj");
            for (int i=0; i<objArray.length(); i++) {
                JSONObject eachObj = objArray.getJSONObject(i);
                String doctorName = eachObj.getString("doctorName");
                String createTime = eachObj.getString("createTime");
                String officeDetailName = eachObj.getString("officeDetailName");
                String icon = eachObj.getString("icon");
                String text = eachObj.getString("text");
                String isCollect = eachObj.getString("isCollect");
                String isPraise = eachObj.getString("isPraise");
                String files = eachObj.getString("files");
                String id = eachObj.getString("id");
                String isAnn = eachObj.getString("isAnn");
                String doctorId = eachObj.getString("doctorId");
                String title = eachObj.getString("title");
                BeanAttList bean = new BeanAttList();
                bean.setCreateTime(createTime);
                bean.setDoctorName(doctorName);
                bean.setFiles(files);
                bean.setIcon(icon);
                bean.setId(id);
                bean.setIsCollect(isCollect);
                bean.setIsPraise(isPraise);
                bean.setOfficeDetailName(officeDetailName);
                bean.setText(text);
                bean.setIsAnn(isAnn);
                bean.setDoctorId(doctorId);
                bean.setTitle(title);
                // A later row by the same doctor overwrites this entry, so the map keeps the last
                // isAnn seen for each doctor.
                attentionStates.put(doctorId, isAnn);
                try {
                    // files is kept as a string on the bean and parsed again here. A value that is
                    // not a JSON array is caught for this row alone, and the row is still added,
                    // just without images.
                    JSONArray fileArray = new JSONArray(files);
                    fileUrls = new ArrayList<>();
                    for (int j=0; j<fileArray.length();j++) {
                        JSONObject fileObject = fileArray.getJSONObject(j);
                        String durl = fileObject.getString("durl");
                        fileUrls.add(durl);
                    }
                    if (fileUrls.size() !=0) {
                        // The key is the row's index in attentionList: with 10 rows from earlier
                        // pages and i = 2 the key is 12.
                        fileUrlsByPosition.put(attentionCount+i, fileUrls);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                attentionList.add(bean);
            }
            // Updated after the loop so that the keys of the next page start right after the last
            // row.
            attentionCount = attentionList.size();
            String userId = userPrefs.getString("userId", "");
            // The adapter is reattached with the full list and the image map rather than notified.
            attentionAdapter.setData(attentionList, fileUrlsByPosition, "Gz", userId, attentionStates);
            attentionRecyclerView.setAdapter(attentionAdapter);
            refreshLayout.finishRefresh(200);
            refreshLayout.finishLoadMore(200);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Called after every banner parse, with bannerUrls already holding all slides, so a second
     * call reconfigures the same Banner from the accumulated list before start() runs.
     */
    public void initBanner() {
        //设置轮播样式
        recommendBanner.setBannerStyle(1);
        //设置图片加载器
        recommendBanner.setImageLoader(new BannerImageLoader());
        //设置图片网址或地址的集合
        recommendBanner.setImages(bannerUrls);
        //设置轮播的动画效果
        recommendBanner.setBannerAnimation(Transformer.Default);
        //设置轮播间隔时间
        recommendBanner.setDelayTime(3000);
        //设置是否为自动轮播
        recommendBanner.isAutoPlay(true);
        //设置指示器的指示点位置
        recommendBanner.setIndicatorGravity(6);
        //设置点击事件
        recommendBanner.setOnBannerListener(this);
        //banner设置方法全部调用完毕时最后调用
        recommendBanner.start();
    }
}
