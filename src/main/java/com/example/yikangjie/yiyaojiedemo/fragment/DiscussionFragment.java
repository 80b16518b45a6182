/*
 * Shows a screen whose tabs are fetched from the server. onCreateView inflates the layout and
 * starts loadTabs. The reply arrives on the handler as message 101 and parseTabs turns it into
 * tabBeans; only after that does initViews wire the views and attach the pager adapter.
 * DiscussionPagerAdapter reads tabBeans for the page count, the titles and the id handed to each
 * DiscussionTabFragment page, so the list must be filled before the adapter is set. A title-bar
 * button toggles a floating menu whose three entries open UploadingCaseActivity with a type extra
 * when a user id is stored, or LoginActivity otherwise.
 */
package com.example.yikangjie.yiyaojiedemo.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.yikangjie.yiyaojiedemo.ActivityDemo.LoginActivity;
import com.example.yikangjie.yiyaojiedemo.ActivityDemo.UploadingCaseActivity;
import com.example.yikangjie.yiyaojiedemo.HttpRequest;
import com.example.yikangjie.yiyaojiedemo.R;
import com.example.yikangjie.yiyaojiedemo.model.BeanTab;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 */
public class DiscussionFragment extends Fragment implements View.OnClickListener {
    /**
     * Inflated once in onCreateView; every view lookup in initViews goes through it.
     */
    private View rootView;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private LinearLayout titleLinearLayout;
    private RelativeLayout titleBar;
    private TextView titleText;
    private ImageView issueButton;
    /**
     * Filled by parseTabs and cleared first, so a repeated response replaces the tabs rather than
     * appending to them; the adapter reads this list directly, so its size is the page count.
     */
    private ArrayList<BeanTab> tabBeans = new ArrayList<>();
    /**
     * Mirrors whether fabLayout is shown; it starts false (hidden) and onClick flips it together
     * with the visibility.
     */
    private boolean issueFlag = false;
    private LinearLayout fabLayout;
    private LinearLayout imageTextLayout;
    private LinearLayout upConferenceLayout;
    private LinearLayout casesLayout;

    /**
     * Assigned only in initViews, which runs after the tabs arrive; the click listeners that read
     * it are attached in the same method, so it is set before any click can use it.
     */
    private SharedPreferences preferences;
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // Replies can arrive after the fragment has left its activity; dropping them avoids
            // touching views or getActivity() with no host.
            if (getActivity() == null) return;
            switch (msg.what){
                case 101:{
                    // The response body travels in the message bundle under "value"; only code 101
                    // is acted on and every other code falls to the default.
                    String jsonDatas = msg.getData().getString("value");
                    parseTabs(jsonDatas);
                }
                break;
                default:
                    break;
            }

            super.handleMessage(msg);
        }
    };

    public DiscussionFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_discussion, null);
        // Only the request starts here; the views stay unwired until the reply reaches parseTabs.
        loadTabs();
        return rootView;
    }






    private void loadTabs() {
        // The handler passed here is the one whose case 101 parses the tab list.
        HttpRequest httpRequest = new HttpRequest(getContext(),handler);
        String url = "http://clinic.example/app/office/allOffice.htm";
        // Left empty: the tab list request carries no parameters.
        HashMap<String, Object> params = new HashMap<>();

        httpRequest.sendRequest(url, 1, params);
    }

    /**
     * Expects an object whose "obj" array holds entries with "id" and "name". A missing key or a
     * malformed body throws JSONException, which is only logged, so neither the tabs nor the views
     * are set up for that response.
     */
    private void parseTabs(String jsonDatas){
        try {
            JSONObject jsonObject = new JSONObject(jsonDatas);
            JSONArray jsonArray = jsonObject.getJSONArray("obj");
            tabBeans.clear();

            for (int i = 0; i < jsonArray.length(); i++) {
                BeanTab bean = new BeanTab();
                JSONObject o = jsonArray.getJSONObject(i);
                bean.setIdTab(o.getString("id"));
                bean.setNameTab(o.getString("name"));
                // The stored index is the array position plus two, so the first tab gets 2 and the
                // second gets 3.
                bean.setIndex(i + 2);

                tabBeans.add(bean);

            }
            // Views are wired only after tabBeans is filled, because setting the pager adapter
            // reads its count straight away.
            initViews();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    private void initViews(){
        preferences= getActivity().getSharedPreferences("userdata", Context.MODE_PRIVATE);
        viewPager = (ViewPager) rootView.findViewById(R.id.vpdis_tab_pager);
        tabLayout = (TabLayout) rootView.findViewById(R.id.tab_layout_dis);
        titleBar=(RelativeLayout) rootView .findViewById(R.id.activity_main_titlerl);
        titleLinearLayout = (LinearLayout) rootView.findViewById(R.id.activity_main_titlell);
        titleText = (TextView) rootView.findViewById(R.id.activity_main_titletv);
        issueButton = (ImageView) rootView.findViewById(R.id.activity_main_issue);
        titleText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        titleBar.setVisibility(View.VISIBLE);
        issueButton.setVisibility(View.VISIBLE);
        titleLinearLayout.setVisibility(View.GONE);
        titleText.setText("病例/图文/会议");
        fabLayout = (LinearLayout) rootView.findViewById(R.id.fragment_discussion_fabull);
        imageTextLayout = (LinearLayout) rootView.findViewById(R.id.fragment_discussion_image_text);
        upConferenceLayout = (LinearLayout) rootView.findViewById(R.id.fragment_discussion_up_conference);
        casesLayout = (LinearLayout) rootView.findViewById(R.id.fragment_discussion_cases);
        // The child fragment manager makes this fragment own the tab pages; setupWithViewPager
        // then builds one tab per page from getPageTitle.
        viewPager.setAdapter(new DiscussionPagerAdapter(getChildFragmentManager()));
        tabLayout.setupWithViewPager(viewPager);

        //添加监听
        issueButton.setOnClickListener(this);
        upConferenceLayout.setOnClickListener(this);
        imageTextLayout.setOnClickListener(this);
        casesLayout.setOnClickListener(this);



    }
    /**
     * Pages are backed directly by tabBeans: position n uses the n-th tab's id and name.
     */
    public class DiscussionPagerAdapter extends FragmentPagerAdapter {

        public DiscussionPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Bundle bundle = new Bundle();
            // Each page receives its tab id under "pagerType", which DiscussionTabFragment reads
            // as its office id.
            bundle.putString("pagerType",tabBeans.get(position).getIdTab());
            return DiscussionTabFragment.newInstance(bundle);
        }

        @Override
        public int getCount() {
            return tabBeans.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabBeans.get(position).getNameTab();
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()){
         case R.id.activity_main_issue:
             // The title-bar button toggles fabLayout, and issueFlag tracks the current state so
             // that each press inverts it.
             if(!issueFlag){
                 fabLayout.setVisibility(View.VISIBLE);
                 issueFlag=true;
             }else {
                 fabLayout.setVisibility(View.GONE);
                 issueFlag=false;
             }
                break;
         case R.id.fragment_discussion_image_text:
             // A stored non-empty "userId" counts as logged in; otherwise LoginActivity is opened
             // instead. The three menu entries differ only in the type extra: "1" here, "0" for
             // cases and "2" for the conference entry.
             if (!preferences.getString("userId","").equals("")){
                 intent=new Intent(getActivity(), UploadingCaseActivity.class );
                 intent.putExtra("type","1");
                 startActivity(intent);
             }else {
                 intent=new Intent(getActivity(), LoginActivity.class );
                 startActivity(intent);
             }

             break;
            case R.id.fragment_discussion_cases:
                if (!preferences.getString("userId","").equals("")){
                    intent=new Intent(getActivity(), UploadingCaseActivity.class );
                    intent.putExtra("type","0");
                    startActivity(intent);
                }else {
                    intent=new Intent(getActivity(), LoginActivity.class );
                    startActivity(intent);
                }
                break;
            case R.id.fragment_discussion_up_conference:
                if (!preferences.getString("userId","").equals("")){
                    intent=new Intent(getActivity(), UploadingCaseActivity.class );
                    intent.putExtra("type","2");
                    startActivity(intent);
                }else {
                    intent=new Intent(getActivity(), LoginActivity.class );
                    startActivity(intent);
                }
                break;
            default:
                break;
        }

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // getView() is null until onCreateView has returned, hence the check; once the view
        // exists, it is set GONE whenever this page is not visible to the user.
        super.setUserVisibleHint(isVisibleToUser);
        if (getView() != null)
            getView().setVisibility(isVisibleToUser? View.VISIBLE : View.GONE);
    }
}
