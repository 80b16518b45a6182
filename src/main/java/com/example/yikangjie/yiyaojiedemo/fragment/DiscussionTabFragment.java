/*
 * Lists discussion records for one office id, passed in the arguments under "pagerType", in a
 * RecyclerView with pull-to-refresh and load-more paging. loadRecords posts the current pageNum,
 * and the reply arrives on the handler as message 101. handleRecordsResult appends the records to
 * attentionList, their image URLs to imageUrlMap and each doctor's follow flag to cbFlagMap, then
 * rebinds the adapter. Tapping a row's follow button sends a follow or unfollow request; its reply
 * arrives as message 104, and handleAttentionResult flips the stored flag. Refresh resets the
 * paging state before loading, load-more increments pageNum, and pageNum is rolled back if a page
 * fails to parse.
 */
package com.example.yikangjie.yiyaojiedemo.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.example.yikangjie.yiyaojiedemo.ActivityDemo.DiscussionDetailsActivity;
import com.example.yikangjie.yiyaojiedemo.ActivityDemo.LoginActivity;
import com.example.yikangjie.yiyaojiedemo.ActivityDemo.PersonalInformationActivity;
import com.example.yikangjie.yiyaojiedemo.HttpRequest;
import com.example.yikangjie.yiyaojiedemo.R;
import com.example.yikangjie.yiyaojiedemo.adapter.AttentionAdapter;
import com.example.yikangjie.yiyaojiedemo.adapter.AttentionViewHolder;
import com.example.yikangjie.yiyaojiedemo.model.BeanAttList;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.zyao89.view.zloading.ZLoadingDialog;
import com.zyao89.view.zloading.Z_TYPE;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 */
public class DiscussionTabFragment extends Fragment {

    /**
     * Set in onCreate from the "pagerType" argument and sent with every records request.
     */
    private String officeId;
    private RecyclerView recyclerView;
    private AttentionAdapter adapter;
    private View rootView;
    private SmartRefreshLayout refreshLayout;

    /**
     * The 1-based page requested next: load-more increments it before sending, and refresh and
     * view creation reset it to 1.
     */
    private  int pageNum=1;
    /**
     * Number of records loaded before the current page; handleRecordsResult uses it to offset
     * image-map keys into list positions.
     */
    private int totalCount=0;
    private List<BeanAttList> attentionList = new ArrayList<>();
    /**
     * Rebuilt for each record while parsing. Every non-empty list is stored in imageUrlMap by
     * reference, so each record needs a new list rather than a reused one.
     */
    private List<String> imageUrls;
    /**
     * Keyed by position in attentionList; records without images have no entry.
     */
    private HashMap<Integer, List<String>> imageUrlMap = new HashMap<>();
    private SharedPreferences preferences;
    private ZLoadingDialog loadingDialog;
    /**
     * Row whose follow button was tapped last; handleAttentionResult reads it to know which
     * doctor's flag to flip.
     */
    private int clickPosition=0;
    /**
     * Follow flag per doctor id, taken from each record's isAnn and compared against "1". Because
     * it is keyed by doctor, several records by the same doctor share one flag, and one toggle
     * updates all of them.
     */
    private HashMap<String,String> cbFlagMap=new HashMap<>();
    private String getRecordsUrl = "https://clinic.example/app/record/list.htm";

    @SuppressLint("HandlerLeak")
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Drops replies that arrive after the fragment has left its activity, before any view
            // or context is used.
            if (getActivity() == null) return;
            switch (msg.what){
                // 101 carries a page of records and 104 carries the follow reply; both bodies come
                // in the bundle under "value".
                case 101:{
                    String result = msg.getData().getString("value");
                    handleRecordsResult(result);
                }
                break;
                case 104:{
                    String attention = msg.getData().getString("value");
                    handleAttentionResult(attention);
                }
                break;
                default:
                    break;
            }
        }
    };



    /**
     * Expects "result" and "msg". On success the flag of the tapped row's doctor is inverted
     * locally instead of reloading: "1" becomes "0" and anything else becomes "1". On failure the
     * server message is shown. The loading dialog is closed first, so it comes down even when
     * parsing fails.
     */
    private void handleAttentionResult( String attention) {
        loadingDialog.dismiss();
        try {
            JSONObject jsonObject = new JSONObject(attention);
            boolean result = jsonObject.getBoolean("result");
            String msg = jsonObject.getString("msg");
            if (result) {

                if (cbFlagMap.get(attentionList.get(clickPosition).getDoctorId()).equals("1")) {
                    cbFlagMap.put(attentionList.get(clickPosition).getDoctorId(), "0");
                } else {
                    cbFlagMap.put(attentionList.get(clickPosition).getDoctorId(), "1");
                }

                String userId = preferences.getString("userId", "");
                // The adapter is rebound with the updated flag map so that every row by that
                // doctor redraws.
                adapter.setData(attentionList,imageUrlMap,"FB",userId,cbFlagMap);
                recyclerView.setAdapter(adapter);
                adapter.notifyDataSetChanged();
            } else {
                Toast.makeText(getContext(), msg, Toast.LENGTH_LONG).show();

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void initRefresh() {
        refreshLayout= (SmartRefreshLayout) rootView.findViewById(R.id.smartLayout);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // Refresh starts over: the paging state and both collections are reset, and the
                // emptied list is shown before page 1 is requested.
                pageNum=1;
                totalCount=0;
                imageUrlMap.clear();
                attentionList.clear();
                adapter.notifyDataSetChanged();
                loadRecords();
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                // Requests the next page; if its reply fails to parse, handleRecordsResult steps
                // pageNum back so the same page is asked for again.
                pageNum++;
                loadRecords();
            }
        });

    }

    public DiscussionTabFragment() {

    }

    public static DiscussionTabFragment newInstance(Bundle bundle) {
        DiscussionTabFragment fragment = new DiscussionTabFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Sends the stored user id (empty when logged out), the page number, the office id and a fixed
     * flag of "0"; the reply is handled as message 101.
     */
    private void loadRecords() {

        String userId = preferences.getString("userId", "");
        HashMap<String,Object> params = new HashMap<>();
        params.put("userId", userId);
        params.put("pageNum",pageNum);
        params.put("flag","0");
        params.put("officeId",officeId);
        HttpRequest httpRequest = new HttpRequest(getContext(),handler);
        httpRequest.sendRequest(getRecordsUrl, 1, params);
    }

    /**
     * Appends, never replaces: callers that want a fresh list clear attentionList, imageUrlMap and
     * totalCount first. Every record must carry all the keys read below; a missing one throws and
     * ends the parse of the whole page.
     */
    public void handleRecordsResult(final String result) {
        try {
            JSONObject jsonObject = new JSONObject(result);
            JSONArray jsonArray = jsonObject.getJSONArray("obj");

            for (int k = 0; k < jsonArray.length(); k++) {
                JSONObject object = jsonArray.getJSONObject(k);
                String doctorName = object.getString("doctorName");
                String createTime = object.getString("createTime");
                String officeDetailName = object.getString("officeDetailName");
                String icon = object.getString("icon");
                String text = object.getString("text");
                String isCollect = object.getString("isCollect");
                String isPraise = object.getString("isPraise");
                String files = object.getString("files");
                String recordId = object.getString("id");
                String isAnn = object.getString("isAnn");
                String doctorId = object.getString("doctorId");
                String title = object.getString("title");

                BeanAttList beanAttList = new BeanAttList();
                beanAttList.setCreateTime(createTime);
                beanAttList.setDoctorName(doctorName);
                beanAttList.setFiles(files);
                beanAttList.setIcon(icon);
                beanAttList.setId(recordId);
                beanAttList.setIsCollect(isCollect);
                beanAttList.setIsPraise(isPraise);
                beanAttList.setOfficeDetailName(officeDetailName);
                beanAttList.setText(text);
                beanAttList.setIsAnn(isAnn);
                beanAttList.setDoctorId(doctorId);
                beanAttList.setTitle(title);

                // A later record by the same doctor overwrites the flag from an earlier one.
                cbFlagMap.put(doctorId, isAnn);

                // Parsed in its own try so that a record with a malformed files string is still
                // added, just without images.
                try {
                    JSONArray array = new JSONArray(files);
                    imageUrls = new ArrayList<>();
                    //图片
                    for (int q = 0; q < array.length(); q++) {
                        JSONObject fileObject = array.getJSONObject(q);
                        String durl = fileObject.getString("durl");
                        imageUrls.add(durl);
                    }
                    if (imageUrls.size() != 0) {
                        // The key is the absolute list position. For example, with totalCount at
                        // 10 after page one, record k=3 of page two is stored under 13.
                        imageUrlMap.put(k + totalCount, imageUrls);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                attentionList.add(beanAttList);
            }

            // Recomputed from the list size so that the next page's keys continue after these
            // records.
            totalCount = attentionList.size();

            String userId = preferences.getString("userId", "");

            adapter.setData(attentionList,imageUrlMap,"FB",userId,cbFlagMap);


            // Setting the adapter again makes the RecyclerView redraw every row with the appended
            // data.
            recyclerView.setAdapter(adapter);

            // Both are finished because this result may answer either a refresh or a load-more.
            refreshLayout.finishRefresh(200);
            refreshLayout.finishLoadMore(200);

        } catch (JSONException e) {
            e.printStackTrace();
            refreshLayout.finishRefresh(200);
            refreshLayout.finishLoadMore(200);
            // Undoes the load-more increment so the failed page is retried next time; page 1 is
            // never decremented.
            if (pageNum > 1) pageNum--;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads the office id supplied through newInstance's bundle.
        officeId = getArguments().getString("pagerType");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_discussion_tab, container, false);
        preferences = getActivity().getSharedPreferences("userdata", Context.MODE_PRIVATE);
        loadingDialog=new ZLoadingDialog(getContext());
        adapter=new AttentionAdapter(getContext());
        recyclerView=(RecyclerView) rootView.findViewById(R.id.tabdis_Linear_Gv);
        LinearLayoutManager linearLayoutManager=new LinearLayoutManager(getContext());
        linearLayoutManager.setSmoothScrollbarEnabled(true);
        linearLayoutManager.setAutoMeasureEnabled(true);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(linearLayoutManager);
        // Rows report clicks by child view id: the avatar opens the doctor's profile, the follow
        // button toggles following, and the body opens the record's details.
        adapter.setOnItemClickListener(new AttentionViewHolder.AttentionItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Intent intent;
                switch (view.getId()){
                    case R.id.home_attention_lv_head:
                        intent = new Intent(getContext(), PersonalInformationActivity.class);
                        intent.putExtra("userIds", attentionList.get(position).getDoctorId());
                        startActivity(intent);
                        break;
                    case R.id.home_attention_lv_gzbutton:
                        // The dialog is shown before the login check and dismissed on both paths:
                        // by handleAttentionResult once the reply arrives, or right after
                        // launching login.
                        loadingDialog.setLoadingBuilder(Z_TYPE.SNAKE_CIRCLE);
                        loadingDialog.setLoadingColor(Color.parseColor("#3BBBA4"));
                        loadingDialog.setHintTextSize(14f);
                        loadingDialog.setCancelable(false);
                        loadingDialog.setHintText("关注中...");
                        loadingDialog.show();
                        clickPosition=position;
                        String atFlag = cbFlagMap.get(attentionList.get(position).getDoctorId());
                        String userId = preferences.getString("userId", "");
                        if (!userId.equals("")) {
                            HttpRequest httpRequest = new HttpRequest(getContext(),handler);
                            String url = "https://clinic.example/app/attention/add.htm";

                            HashMap<String, Object> params = new HashMap<>();
                            params.put("userId", userId);
                            params.put("hitUserId", attentionList.get(position).getDoctorId());
                            // Requests the opposite of the current state: type "0" when already
                            // following (flag "1"), otherwise type "1".
                            if (atFlag.equals("1")) {
                                params.put("type", "0");
                            } else {
                                params.put("type", "1");
                            }
                            httpRequest.setTag("viewPager");
                            httpRequest.sendRequest(url, 1, params);
                        } else {
                            intent = new Intent(getContext(), LoginActivity.class);
                            startActivity(intent);
                            loadingDialog.dismiss();
                        }
                        break;
                    case R.id.home_attention_lv_cl:
                        intent = new Intent(getContext(), DiscussionDetailsActivity.class);
                        intent.putExtra("Id", attentionList.get(position).getId());
                        startActivity(intent);
                        break;
                    default:
                        break;
                }

            }
        });
        // The fields outlive the view, so a re-created view would otherwise append a fresh page 1
        // to the old records and image keys.
        attentionList.clear();
        pageNum=1;
        totalCount=0;
        imageUrlMap.clear();
        loadRecords();

        // refreshLayout is looked up here, and handleRecordsResult later finishes its refresh and
        // load-more states.
        initRefresh();
        return rootView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Same visibility handling as the parent screen: once the view exists, this page is set
        // GONE whenever it is not visible to the user.
        super.setUserVisibleHint(isVisibleToUser);
        if (getView() != null)
            getView().setVisibility(isVisibleToUser? View.VISIBLE : View.GONE);
    }
}
