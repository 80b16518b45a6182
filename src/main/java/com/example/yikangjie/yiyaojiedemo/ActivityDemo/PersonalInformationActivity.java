/*
 * Shows a doctor's or hospital's profile with two tabs: a paged list of posts and an introduction
 * panel that the profile owner can edit and save. onCreate builds the screen in initView, which
 * requests the profile (initDown) and the first page of posts (loadAttentionList). Every reply
 * comes back through the single handler, which sends list pages to initJSON and routes all other
 * replies by the shared requestMode field. Profile values are kept in the doctorInfo map, which
 * bindDoctorInfo copies into the views and which also decides whether following, the intro tab and
 * saving can run. Editing switches between lockEditFields and unlockEditFields, and saving picks
 * saveDoctorInfo or saveHospitalInfo by account type.
 */
package com.example.yikangjie.yiyaojiedemo.ActivityDemo;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectChangeListener;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.example.yikangjie.yiyaojiedemo.CustomViewDemo.AddressPickerView;
import com.example.yikangjie.yiyaojiedemo.CustomViewDemo.ConfirmDialog;
import com.example.yikangjie.yiyaojiedemo.CustomViewDemo.CustomToolbar;
import com.example.yikangjie.yiyaojiedemo.CustomViewDemo.MyTextView;
import com.example.yikangjie.yiyaojiedemo.HttpRequest;
import com.example.yikangjie.yiyaojiedemo.R;
import com.example.yikangjie.yiyaojiedemo.adapter.AttentionAdapter;
import com.example.yikangjie.yiyaojiedemo.adapter.AttentionViewHolder;
import com.example.yikangjie.yiyaojiedemo.model.BeanAttList;
import com.example.yikangjie.yiyaojiedemo.model.BeanTab;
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

import jp.wasabeef.glide.transformations.CropCircleTransformation;

public class PersonalInformationActivity extends AppCompatActivity implements View.OnClickListener{

    /**
     * Used by onClick to hide the soft keyboard before the office picker or address picker opens
     * over the form.
     */
    private InputMethodManager inputMethodManager;
    private SharedPreferences userPrefs;
    /**
     * Header labels, tab labels and the two tab indicator strips; the tab handlers recolour the
     * text and strips to mark the active tab.
     */
    private TextView nameView, hitNumView, publishNumView, followView, postsTabText, introTabText,
            postsTabIndicator, introTabIndicator, titleView,officeView;
    /**
     * selectedGenderView stays null until the spinner reports a selection; saveDoctorInfo reads
     * its text to derive the sex value it sends.
     */
    private TextView selectedGenderView, genderView, addressView;
    private MyTextView introduceView;
    private EditText nameEdit, yearEdit, hospitalEdit, illnessEdit, hospitalIntroEdit;
    private ImageView avatarView, sexView;
    private Spinner genderSpinner;
    private LinearLayout headerLayout, doctorInfoLayout, hospitalInfoLayout;
    private View contentView;
    private AppBarLayout appBarLayout;
    private RelativeLayout coverLayout, postsTabLayout, introTabLayout;
    private SmartRefreshLayout refreshLayout;
    private RecyclerView attentionRecycler;
    private AttentionAdapter attentionAdapter;
    private CustomToolbar toolbar;
    private Bitmap headerBitmap;
    private ZLoadingDialog loadingDialog;
    /**
     * Accumulates posts across pages. Pull-to-refresh clears it, and item clicks index into it by
     * adapter position.
     */
    private List<BeanAttList> attentionList = new ArrayList<>();
    private List<String> fileUrls;
    /**
     * Image URL lists keyed by absolute list position. Only posts whose files array held at least
     * one image get an entry, so the adapter has to allow missing keys.
     */
    private HashMap<Integer, List<String>> fileUrlsByPosition = new HashMap<>();
    /**
     * doctorId is the profile being viewed, taken from the intent; userId is the logged-in account
     * read from preferences. The two are equal only when the viewer owns the profile, and that is
     * the only case where the edit button is shown.
     */
    private String userId, doctorId = "";
    /**
     * One-based page index sent with each list request. Load-more increments it and refresh resets
     * it to 1.
     */
    private int pageNum = 1;
    /**
     * Number of posts already in attentionList before the page being parsed; initJSON adds it to
     * each item's page index to get the key for fileUrlsByPosition.
     */
    private int listOffset = 0;
    /**
     * toolbarExpanded tracks the toolbar style last applied by the offset listener, so colours and
     * icons are only reset when the header crosses the halfway threshold. editing is true between
     * pressing edit and a successful save or a discarded edit.
     */
    private Boolean toolbarExpanded = false, editing = false;
    /**
     * Profile fields from the profile request, keyed by response field name. Empty until the first
     * successful load, so null checks on ishit and type act as a loaded flag.
     */
    private HashMap<String, String> doctorInfo = new HashMap<>();
    private List<EditText> editFields = new ArrayList<>();
    private ArrayList<BeanTab> officeTabData = new ArrayList<>(); //科室
    /**
     * Second-level offices, kept parallel to officeTabData: the list at index i holds the
     * sub-offices of the office at index i, which the two-level picker relies on.
     */
    private ArrayList<ArrayList<BeanTab>> officeDetailTabData = new ArrayList<>();
    private OptionsPickerView optionsPicker;
    /**
     * Tells the handler how to read the next non-list reply: 0 profile load or idle, 1 office
     * list, 2 save, 3 follow toggle. Refresh and load-more run only while it is 0, so they cannot
     * send a list request while another request is waiting for its reply.
     */
    private int requestMode = 0;
    /**
     * Maps each post author's doctorId to the isAnn value from the latest page that contained that
     * author. It is handed to the adapter as is.
     */
    private HashMap<String, String> attentionStatus = new HashMap<>();
    /**
     * Office and region selections sent by saveDoctorInfo. bindDoctorInfo fills them with the
     * stored values, and the pickers overwrite them only when the user chooses something new.
     */
    private String officeId = "", officeName = "", provinceCode = "", cityCode = "", countyCode = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView, because initView looks up every view by id in
        // it.
        setContentView(R.layout.activity_personal_information);

        doctorId = getIntent().getStringExtra("userIds");
        // initView also starts both network requests and shows the loading dialog, so the
        // status-bar setup below runs while the replies are pending.
        initView();
        setTransparentStatusBar();
        // false lets the root content draw under the translucent status bar, so the header image
        // fills the top of the screen.
        applyFitsSystemWindows(false);
    }

    protected void applyFitsSystemWindows(boolean fitSystemWindows) {
        // The root child is looked up once and cached in contentView for later calls.
        if (contentView == null) {
            contentView = ((ViewGroup) this.findViewById(android.R.id.content)).getChildAt(0);
        }
        contentView.setFitsSystemWindows(fitSystemWindows);
    }

    protected void setTransparentStatusBar() {
        // On Lollipop and above the layout is extended under the status bar and the translucent
        // flag is also added. On KitKat only the translucent flag is set. Below KitKat the method
        // returns early and the window stays as it is.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return;
        }
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
    }

    @Override
    public void onClick(View v) {
        // These listeners are attached only by unlockEditFields and removed by lockEditFields, so
        // the cases below can only fire while the form is in edit mode.
        switch (v.getId()){
            case R.id.Personal_Information_EvFamily:
                //隐藏键盘
                inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                // The keyboard is hidden first so the office picker, which appears only after the
                // office list reply is parsed, is not covered by it.
                loadOffices();
                break;
            case R.id.Personal_Information_EvAddress:
                //隐藏键盘
                inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                showAddressPicker();
                break;
            case R.id.Personal_Information_TvIntroduce:
                // The professional introduction is display-only even in edit mode, so a tap only
                // shows a notice.
                Toast.makeText(PersonalInformationActivity.this,"专业介绍不能修改，如需修改请联系客服",Toast.LENGTH_LONG).show();
                break;
        }
    }

    private void initView() {
        // Services, preferences and view lookups come first because the listeners registered below
        // use all of them.
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        userPrefs = getSharedPreferences("userdata", Context.MODE_PRIVATE);

        appBarLayout = findViewById(R.id.app_bar_layout_personal);
        toolbar = findViewById(R.id.toolbar_personal);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        // The header bitmap is decoded once and used both as the header background and as the
        // collapsing toolbar's scrim, so the collapsed bar matches the header.
        headerBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.personage_bg);
        avatarView = findViewById(R.id.activity_personal_information_image);
        nameView = findViewById(R.id.activity_personal_information_name);
        sexView = findViewById(R.id.activity_personal_information_sex);
        followView = findViewById(R.id.activity_personal_information_IsHit);
        hitNumView = findViewById(R.id.activity_personal_information_IsHitNum);
        publishNumView = findViewById(R.id.activity_personal_information_IsFbNum);

        headerLayout = findViewById(R.id.activity_personal_information_ll);
        coverLayout = findViewById(R.id.activity_personal_information_rl);
        postsTabLayout = findViewById(R.id.activity_personal_information_rl1);
        introTabLayout = findViewById(R.id.activity_personal_information_rl2);
        postsTabText = findViewById(R.id.activity_personal_information_tv1);
        introTabText = findViewById(R.id.activity_personal_information_tv2);
        postsTabIndicator = findViewById(R.id.activity_personal_information_tvx1);
        introTabIndicator = findViewById(R.id.activity_personal_information_tvx2);

        // The doctor and hospital detail layouts are inflated into their containers; their child
        // views must be found through the inflated views, not the activity.
        View doctorInfoView = LayoutInflater.from(this).inflate(R.layout.activity_personal_information_tow, null);
        doctorInfoLayout = findViewById(R.id.activity_personal_informatio_xx);
        doctorInfoLayout.addView(doctorInfoView);

        View hospitalInfoView = LayoutInflater.from(this).inflate(R.layout.activity_personal_information_three, null);
        hospitalInfoLayout = findViewById(R.id.activity_personal_informatio_yyxx);
        hospitalInfoLayout.addView(hospitalInfoView);
        //医生信息
        nameEdit = doctorInfoView.findViewById(R.id.Personal_Information_EvName);
        introduceView = doctorInfoView.findViewById(R.id.Personal_Information_TvIntroduce);
        yearEdit = doctorInfoView.findViewById(R.id.Personal_Information_EvYear);
        hospitalEdit = doctorInfoView.findViewById(R.id.Personal_Information_EvHospital);
        titleView = doctorInfoView.findViewById(R.id.Personal_Information_TvCall);
        genderSpinner = doctorInfoView.findViewById(R.id.Personal_Information_EvGender);
        genderView = doctorInfoView.findViewById(R.id.Personal_Information_TvGender);
        officeView = doctorInfoView.findViewById(R.id.Personal_Information_EvFamily);
        addressView = doctorInfoView.findViewById(R.id.Personal_Information_EvAddress);
        illnessEdit = doctorInfoView.findViewById(R.id.Personal_Information_EvIllness);

        //医院信息
        hospitalIntroEdit = hospitalInfoView.findViewById(R.id.Personal_Information_EvIntroduce);
        // The editable text fields are collected so lockEditFields and unlockEditFields can switch
        // them together. The gender, office, address and introduction views are handled separately
        // in those methods.
        toolbar.setNavigationIcon(null);
        editFields.add(nameEdit);
        editFields.add(yearEdit);//从医年限
        editFields.add(hospitalEdit); //医院
        editFields.add(illnessEdit); //擅长疾病
        editFields.add(hospitalIntroEdit);  //医院介绍（医院）

        // Fields start read-only; editing becomes possible only through the toolbar's right
        // button.
        lockEditFields(editFields);

        followView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The follow state is unknown until the profile reply has been parsed, so taps
                // before that are ignored.
                if (doctorInfo.get("ishit") == null) {//资料加载完成前不能关注
                    return;
                }
                // The mode is set before sending so the handler passes the reply to
                // handleFollowResult.
                requestMode = 3;
                String userId = userPrefs.getString("userId", "");
                if (!userId.equals("")) {
                    HttpRequest httpRequest = new HttpRequest(PersonalInformationActivity.this, handler);
                    HashMap<String, Object> params = new HashMap<>();
                    params.put("userId", userId);
                    params.put("hitUserId", doctorId);
                    // The type parameter is "0" when the stored ishit is "1" and "1" otherwise;
                    // handleFollowResult flips the stored value when the server reports success.
                    if (doctorInfo.get("ishit").equals("1")) {
                        params.put("type", "0");
                    } else {
                        params.put("type", "1");
                    }
                    httpRequest.setTag("viewPager");
                    String urlNew = "http://medical-app.example/app/attention/add.htm";
                    httpRequest.sendRequest(urlNew, 1, params);
                } else {
                    // No request was sent, so the mode goes back to 0 to keep refresh and
                    // load-more working, and the user is sent to the login screen.
                    requestMode = 0;//未登录没有发出关注请求
                    Intent loginIntent = new Intent(PersonalInformationActivity.this, LoginActivity.class);
                    startActivity(loginIntent);
                }
            }
        });

        genderSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The chosen row's view is kept so saveDoctorInfo can read its text, and it is
                // restyled so the closed spinner shows it in the form's text colour and size.
                selectedGenderView = (TextView) view;
                selectedGenderView.setTextColor(Color.parseColor("#333333"));
                selectedGenderView.setTextSize(14);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        toolbar.setRightTitleClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A single button acts as both edit and save. The first press unlocks the form and
                // relabels the button to save; a press while editing calls saveByType, and editing
                // stays true until the save reply succeeds.
                if (editing) {
                    saveByType();
                } else {
                    toolbar.setRightTitleText("保存");
                    unlockEditFields(editFields);
                    editing = true;
                }
            }
        });

        // The dialog is not cancelable and is shown until the handler gets any reply, so the
        // screen is blocked until the first response arrives.
        loadingDialog = new ZLoadingDialog(this);
        loadingDialog.setLoadingBuilder(Z_TYPE.SNAKE_CIRCLE);
        loadingDialog.setLoadingColor(Color.parseColor("#3BBBA4"));
        loadingDialog.setHintTextSize(14);
        loadingDialog.setCancelable(false);
        loadingDialog.setHintText("加载中...");
        loadingDialog.show();
        // The spinner defaults to position 1 until the profile reply sets it from the stored sex.
        genderSpinner.setSelection(1, true);

        WindowManager windowManager = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(metrics);
        // The header and cover are sized from the screen width: on a 1080 px wide screen the
        // header is 8*1080/15 = 576 px tall and the cover 9*1080/15 = 648 px.
        int width = metrics.widthPixels;
        ViewGroup.LayoutParams headerParams = headerLayout.getLayoutParams();
        headerParams.height = 8 * width / 15;
        headerParams.width = width;
        headerLayout.setLayoutParams(headerParams);
        headerLayout.setBackgroundDrawable(new BitmapDrawable(headerBitmap));
        ViewGroup.LayoutParams coverParams = coverLayout.getLayoutParams();
        coverParams.height = 9 * width / 15;
        coverParams.width = width;
        coverLayout.setLayoutParams(coverParams);

        attentionAdapter = new AttentionAdapter(this);
        attentionRecycler = findViewById(R.id.activity_personal_recycler);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setSmoothScrollbarEnabled(true);
        linearLayoutManager.setAutoMeasureEnabled(true);
        attentionRecycler.setNestedScrollingEnabled(false);
        // The list sits inside the collapsing layout with nested scrolling turned off, so the
        // outer layout handles scrolling.
        attentionRecycler.setHasFixedSize(true);
        attentionRecycler.setLayoutManager(linearLayoutManager);

        userId = userPrefs.getString("userId", "");
        doctorId.equals(userId);
        // The screen opens on the introduction tab, with the edit button hidden and the post list
        // hidden. The button and the matching detail panel are shown once the profile reply is
        // handled.
        toolbar.setRightTitleVisibility(View.GONE);
        introTabText.setTextColor(Color.parseColor("#3BBBA4"));
        postsTabText.setTextColor(Color.parseColor("#333333"));
        introTabIndicator.setBackgroundColor(Color.parseColor("#3BBBA4"));
        postsTabIndicator.setBackgroundColor(Color.parseColor("#F9F9F9"));

        attentionRecycler.setVisibility(View.GONE);

        postsTabLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Switching to posts hides both detail panels and the edit button, whatever
                // account type is loaded.
                attentionRecycler.setVisibility(View.VISIBLE);
                doctorInfoLayout.setVisibility(View.GONE);
                hospitalInfoLayout.setVisibility(View.GONE);

                doctorId.equals(userId);
                toolbar.setRightTitleVisibility(View.GONE);
                postsTabText.setTextColor(Color.parseColor("#3BBBA4"));
                introTabText.setTextColor(Color.parseColor("#333333"));
                postsTabIndicator.setBackgroundColor(Color.parseColor("#3BBBA4"));
                introTabIndicator.setBackgroundColor(Color.parseColor("#F9F9F9"));
                // Leaving the intro tab during an edit asks whether to save. Confirming runs the
                // normal save; declining restores the fields from doctorInfo through
                // bindDoctorInfo and locks the form, which drops the typed changes.
                if (editing) {
                    // 自定义的Dialog
                    ConfirmDialog confirmDialog = new ConfirmDialog(PersonalInformationActivity.this, R.style.dialog, "是否保存修改信息？",
                            new ConfirmDialog.ConfirmListener() {
                                @Override
                                public void onConfirm(Dialog dialog, boolean confirm) {
                                    if (confirm) {
                                        saveByType();
                                        dialog.dismiss();
                                    } else {
                                        toolbar.setRightTitleText("编辑");
                                        lockEditFields(editFields);
                                        bindDoctorInfo();
                                        editing = false;
                                    }
                                }
                            });
                    confirmDialog.setTitleText("提示");
                    confirmDialog.show();
                }
            }
        });

        introTabLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Which panel to show depends on the account type from the profile reply, so the
                // tab does nothing until that reply has been parsed.
                if (doctorInfo.get("type") == null) {//资料加载完成前没有简介可看
                    return;
                }
                attentionRecycler.setVisibility(View.GONE);
                // Type "0" shows the doctor panel and type "1" the hospital panel; any other value
                // leaves both hidden.
                if(doctorInfo.get("type").equals("0")){
                    doctorInfoLayout.setVisibility(View.VISIBLE);
                }else if(doctorInfo.get("type").equals("1")){
                    hospitalInfoLayout.setVisibility(View.VISIBLE);
                }

                // The edit button appears only on the viewer's own profile.
                if (doctorId.equals(userId)) {
                    toolbar.setRightTitleVisibility(View.VISIBLE);
                } else {
                    toolbar.setRightTitleVisibility(View.GONE);
                }
                postsTabText.setTextColor(Color.parseColor("#333333"));
                introTabText.setTextColor(Color.parseColor("#3BBBA4"));
                postsTabIndicator.setBackgroundColor(Color.parseColor("#F9F9F9"));
                introTabIndicator.setBackgroundColor(Color.parseColor("#3BBBA4"));
            }
        });

        toolbar.setLeftTitleClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PersonalInformationActivity.this.finish();
            }
        });

        final CollapsingToolbarLayout collapsingToolbar = findViewById(R.id.collapsing_toolbar_layout_personal);
        collapsingToolbar.setContentScrim(new BitmapDrawable(headerBitmap));
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {

            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // The toolbar counts as collapsed once the bar has scrolled up by half the cover
                // height: with a 648 px cover that is any offset of -324 or less. In that state it
                // shows the profile name in dark text with the dark back icon.
                if (verticalOffset <= -coverLayout.getHeight() / 2) {
                    if (toolbarExpanded) {
                        collapsingToolbar.setTitle("");
                        toolbar.setMainTitle(doctorInfo.get("name"));
                        toolbar.setMainTitleColor(Color.parseColor("#333333"));
                        toolbar.setRightTitleColor(Color.parseColor("#333333"));
                        toolbar.setLeftBackgroundResource(R.drawable.return_bj);
                        toolbarExpanded = false;
                    }
                } else {
                    // toolbarExpanded starts false, so the first callback at offset 0 applies the
                    // white text and light back icon once; later callbacks change styles only when
                    // the threshold is crossed.
                    if (!toolbarExpanded) {
                        toolbar.setRightTitleColor(Color.parseColor("#ffffff"));
                        collapsingToolbar.setTitle("");
                        toolbar.setMainTitle("");
                        toolbar.setLeftBackgroundResource(R.drawable.personal_return);
                        toolbarExpanded = true;
                    }
                }
            }
        });

        attentionAdapter.setOnItemClickListener(new AttentionViewHolder.AttentionItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                switch (view.getId()) {
                    // Tapping an item's main area opens its detail screen with the post id, looked
                    // up by position in attentionList.
                    case R.id.home_attention_lv_cl:
                        Intent dIntent = new Intent(PersonalInformationActivity.this, DiscussionDetailsActivity.class);
                        dIntent.putExtra("Id", attentionList.get(position).getId());
                        startActivity(dIntent);
                        break;
                }
            }
        });

        // The list request, profile request and refresh setup run last. refreshLayout is assigned
        // only in setupRefresh, and initJSON uses it, so a list reply must not be handled before
        // setupRefresh has run.
        loadAttentionList();
        initDown();
        setupRefresh();
    }


    private void showAddressPicker() {
        // The picker fills a full-screen popup; confirming stores the three region codes that
        // saveDoctorInfo sends, shows the joined address text and closes the popup.
        final PopupWindow popupWindow = new PopupWindow(PersonalInformationActivity.this);
        View view = LayoutInflater.from(PersonalInformationActivity.this).inflate(R.layout.pop_address_picker, null, false);
        AddressPickerView apvAddress = view.findViewById(R.id.apvAddress);
        apvAddress.setOnAddressPickerSure(new AddressPickerView.OnAddressPickerSureListener() {
            @Override
            public void onAddressPicked(String address, String provinceId, String cityId, String areaId) {
                addressView.setText(address);
                provinceCode = provinceId;
                cityCode = cityId;
                countyCode = areaId;
                popupWindow.dismiss();
            }
        });
        popupWindow.setContentView(view);
        popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.showAtLocation(addressView, Gravity.CENTER, 0, 0);
    }

    private void loadAttentionList() {
        HttpRequest httpRequest = new HttpRequest(this, handler);
        HashMap<String, Object> params = new HashMap<>();
        // The viewer's userId is added only when a profile id is present; the page number and
        // profile id are always sent. The reply reaches the handler under code 101 and is parsed
        // by initJSON.
        if (!doctorId.equals("")) {
            params.put("userId", userId);
        }
        params.put("pageNum", pageNum);
        params.put("doctorId", doctorId);
        String urlNew = "http://medical-app.example/app/common/attention.htm";
        httpRequest.sendRequest(urlNew, 1, params);
    }

    /**
     * Appends one page of posts to attentionList, records each item's image URLs under its
     * absolute position, rebinds the adapter and ends any pending refresh or load-more animation.
     */
    private void initJSON(String content) {

        try {
            JSONObject object = new JSONObject(content);
            JSONArray jsonArr = object.getJSONArray("obj");
            // Each field is read with getString, so a missing key throws and jumps to the outer
            // catch. Items already added from this page stay in the list, but the adapter is not
            // rebound with them.
            for (int i = 0; i < jsonArr.length(); i++) {
                JSONObject obj = jsonArr.getJSONObject(i);
                String doctorName = obj.getString("doctorName");
                String createTime = obj.getString("createTime");
                String officeDetailName = obj.getString("officeDetailName");
                String icon = obj.getString("icon");
                String text = obj.getString("text");
                String isCollar = obj.getString("isCollect");
                String isPraise = obj.getString("isPraise");
                String files = obj.getString("files");
                String recordId = obj.getString("id");
                String isAnn = obj.getString("isAnn");
                String docId = obj.getString("doctorId");
                String articleTitle = obj.getString("title");
                BeanAttList mAtt = new BeanAttList();
                mAtt.setCreateTime(createTime);
                mAtt.setDoctorName(doctorName);
                mAtt.setFiles(files);
                mAtt.setIcon(icon);
                mAtt.setId(recordId);
                mAtt.setIsCollect(isCollar);
                mAtt.setIsPraise(isPraise);
                mAtt.setOfficeDetailName(officeDetailName);
                mAtt.setText(text);
                mAtt.setIsAnn(isAnn);
                mAtt.setDoctorId(docId);
                mAtt.setTitle(articleTitle);
                // A later item by the same author overwrites the earlier entry, so the map holds
                // the last isAnn seen per author.
                attentionStatus.put(docId, isAnn);

                try {
                    // files is itself a JSON array string. If it cannot be parsed, the inner catch
                    // skips that item's images, but the post is still added below.
                    JSONArray imgArray = new JSONArray(files);
                    fileUrls = new ArrayList<>();
                    for (int j = 0; j < imgArray.length(); j++) {
                        JSONObject imgObj = imgArray.getJSONObject(j);
                        String fileUrl = imgObj.getString("durl");
                        fileUrls.add(fileUrl);
                    }
                    if (fileUrls.size() != 0) {
                        // Keys are absolute: with 10 posts already loaded (listOffset 10), the
                        // fourth item of the new page (i = 3) is stored under 13. Items with no
                        // images get no entry.
                        fileUrlsByPosition.put(listOffset + i, fileUrls);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                attentionList.add(mAtt);
            }
            // The offset is taken from the real list size, so the next page's keys continue where
            // this page ended.
            listOffset = attentionList.size();
            String userId = userPrefs.getString("userId", "");
            attentionAdapter.setData(attentionList, fileUrlsByPosition, "My", userId, attentionStatus);
            // The adapter is attached again on every page, after setData has handed it the updated
            // list, image map and follow states.
            attentionRecycler.setAdapter(attentionAdapter);
            // Both loaders are finished on every reply, with a 200 ms delay, since the same method
            // serves refresh, load-more and the first load.
            refreshLayout.finishRefresh(200);
            refreshLayout.finishLoadMore(200);
        } catch (JSONException e) {
            e.printStackTrace();
            // A malformed page still stops the refresh and load-more animations so the user can
            // retry.
            refreshLayout.finishRefresh(200);
            refreshLayout.finishLoadMore(200);
        }
    }

    //初始化网络请求
    private void initDown(){
        // Resetting the mode makes the reply go to handleDoctorInfo. handleSaveResult also relies
        // on this when it reloads the profile after a successful save.
        requestMode = 0;
        HttpRequest httpRequest = new HttpRequest(PersonalInformationActivity.this, handler);
        HashMap<String, Object> params = new HashMap<>();
        params.put("doctorId",doctorId);
        params.put("userId",userId);
        httpRequest.setTag("viewPager");
        String urlNew = "http://medical-app.example/app/doctor/getDoctor.htm";
        httpRequest.sendRequest(urlNew, 1, params);
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Any reply closes the loading dialog, including list pages and replies to follow or
            // office requests.
            loadingDialog.dismiss();
            switch (msg.what) {
                // Code 101 carries a post list page; it is handled without looking at requestMode,
                // so list replies do not disturb the other requests.
                case 101: {
                    Bundle data = msg.getData();
                    String result = data.getString("value");
                    initJSON(result);
                }
                break;
                // Code 104 carries every other reply; because they share one code, requestMode
                // must still hold the value set when the request was sent.
                case 104: {
                    Bundle bundle = msg.getData();
                    String result = bundle.getString("value");

                    if (requestMode == 0) { //初始化界面
                        handleDoctorInfo(result);
                    } else if (requestMode == 1) { // 请求科室信息
                        parseOffices(result);
                        // The office and follow modes go back to 0 after their reply. The save
                        // mode is cleared by the initDown call made on a successful save.
                        requestMode = 0;
                    } else if (requestMode == 2) { // 保存医生信息
                        handleSaveResult(result);
                    } else if (requestMode == 3) { // 关注按钮事件
                        handleFollowResult(result);
                        requestMode = 0;
                    }
                }
                break;
            }
        }

    };

    /**
     * Reads the follow reply and, on success, flips ishit in doctorInfo and the button label: a
     * stored "0" becomes "1" and the label changes to follow, and the reverse for any other value.
     * On failure the server message is shown and nothing changes.
     */
    private void handleFollowResult(String result) {
        try {
            JSONObject jsonObj = new JSONObject(result);
            String msg = jsonObj.getString("msg");
            if (jsonObj.getBoolean("result")) {
                if (doctorInfo.get("ishit").equals("0")) {
                    doctorInfo.put("ishit", "1");
                    followView.setText("+关注");
                } else {
                    doctorInfo.put("ishit", "0");
                    followView.setText("已关注");
                }
            } else {
                Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies doctorInfo into the header and the detail panel for the account type: "0" fills the
     * doctor form, "1" hides the sex icon and fills only the hospital introduction. It also serves
     * to discard unsaved edits, since it rewrites every editable field from the stored values.
     */
    private void bindDoctorInfo() {
        if(doctorInfo.get("type").equals("0")){//医生
            introTabText.setText("医生简介");
            nameView.setText(doctorInfo.get("name"));
            nameEdit.setText(doctorInfo.get("name"));

            String sex = doctorInfo.get("sex");
            // Sex "0" selects spinner position 0 and the boy icon; any other value selects
            // position 1 and the girl icon.
            if (sex.equals("0")) {
                sexView.setBackgroundResource(R.drawable.boy_bg);
                genderView.setText("男");
                genderSpinner.setSelection(0, true);
            } else {
                sexView.setBackgroundResource(R.drawable.girl_bg);
                genderView.setText("女");
                genderSpinner.setSelection(1, true);
            }

            String isHit = doctorInfo.get("ishit");
            // ishit "0" gets the followed label and anything else the follow label, the same
            // convention handleFollowResult keeps.
            if (isHit.equals("0")) {
                followView.setText("已关注");
            } else {
                followView.setText("+关注");
            }
            String hitNum = "粉丝 " + doctorInfo.get("fins");
            SpannableStringBuilder hitNumSpan = new SpannableStringBuilder(hitNum);
            // Only the first two characters, the counter label, are greyed; the number after the
            // space keeps the view's own colour.
            hitNumSpan.setSpan(new ForegroundColorSpan(Color.parseColor("#666666")), 0, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            hitNumView.setText(hitNumSpan);

            String publishNum = "发布 " + doctorInfo.get("recordNum");
            SpannableStringBuilder publishNumSpan = new SpannableStringBuilder(publishNum);
            publishNumSpan.setSpan(new ForegroundColorSpan(Color.parseColor("#666666")), 0, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            publishNumView.setText(publishNumSpan);

            // Titles are codes "1" to "6"; any other value leaves the title view as it was.
            if (doctorInfo.get("professional").equals("1")) {
                titleView.setText("知名专家");
            } else if (doctorInfo.get("professional").equals("2")) {
                titleView.setText("主任医师");
            } else if (doctorInfo.get("professional").equals("3")) {
                titleView.setText("副主任医师");
            } else if (doctorInfo.get("professional").equals("4")) {
                titleView.setText("主治医师");
            } else if (doctorInfo.get("professional").equals("5")) {
                titleView.setText("医师");
            } else if (doctorInfo.get("professional").equals("6")) {
                titleView.setText("医学生");
            }

            yearEdit.setText(doctorInfo.get("gongage")); //从医年限

            hospitalEdit.setText(doctorInfo.get("hospitalName")); //所在医院
            officeView.setText(doctorInfo.get("office"));//科室
            illnessEdit.setText(doctorInfo.get("illness"));//擅长疾病

            // Names are joined with single spaces; a null name would appear as the text null.
            addressView.setText(doctorInfo.get("provinceName") + " " + doctorInfo.get("cityName") + " " + doctorInfo.get("countyName"));//三级联动城市名
            //未重新选择时，保存原有的科室和地区
            officeId = doctorInfo.get("officeId");
            officeName = doctorInfo.get("office");
            provinceCode = doctorInfo.get("province");
            cityCode = doctorInfo.get("city");
            countyCode = doctorInfo.get("county");
            introduceView.setText(doctorInfo.get("referral"));//医生简介

        }else if(doctorInfo.get("type").equals("1")){//医院
            introTabText.setText("医院简介");
            nameView.setText(doctorInfo.get("name"));
            sexView.setVisibility(View.GONE);
            String isHit = doctorInfo.get("ishit");
            if (isHit.equals("0")) {
                followView.setText("已关注");
            } else {
                followView.setText("+关注");
            }
            String hitNum = "粉丝 " + doctorInfo.get("fins");
            SpannableStringBuilder hitNumSpan = new SpannableStringBuilder(hitNum);
            hitNumSpan.setSpan(new ForegroundColorSpan(Color.parseColor("#666666")), 0, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            hitNumView.setText(hitNumSpan);

            String publishNum = "发布 " + doctorInfo.get("recordNum");
            SpannableStringBuilder publishNumSpan = new SpannableStringBuilder(publishNum);
            publishNumSpan.setSpan(new ForegroundColorSpan(Color.parseColor("#666666")), 0, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            publishNumView.setText(publishNumSpan);

            hospitalIntroEdit.setText(doctorInfo.get("referral"));
        }
    }

    /**
     * Parses the profile reply, loads the avatar, fills doctorInfo, binds it, and shows the
     * matching detail panel and, for the owner, the edit button. On a failed result only the
     * server message is shown.
     */
    private void handleDoctorInfo(String resultJson){
        loadingDialog.dismiss();
        try {
            JSONObject jsonObj = new JSONObject(resultJson);
            boolean flag = jsonObj.getBoolean("result");
            String msg = jsonObj.getString("msg");

            if (flag) {
                JSONObject data = jsonObj.getJSONObject("obj");
                String imgUrl = data.getString("icon");// 保存头像文件名
                RequestOptions options = new RequestOptions().placeholder(R.drawable.head).error(R.drawable.head).fallback(R.drawable.head);
                // The icon value is a path added to the server base address. The placeholder,
                // error and fallback drawables are the same default head, and the image is cropped
                // to a circle.
                Glide.with(this).load("http://medical-app.example/" + imgUrl)
                        .apply(options)
                        .apply(RequestOptions.bitmapTransform(new CropCircleTransformation()))
                        .into(avatarView);

                // Every key is read with getString, so one missing field throws and skips the
                // rest, including bindDoctorInfo. type is stored last, so after such a failure the
                // intro tab and saving stay unavailable.
                doctorInfo.put("name", data.getString("name")); //保存医生的姓名

                doctorInfo.put("sex", data.getString("sex")); // 保存性别

                doctorInfo.put("ishit", data.getString("ishit"));//保存关注状态

                doctorInfo.put("officeId", data.getString("officeId"));//保存科室Id

                doctorInfo.put("office", data.getString("office"));//保存科室名称

                doctorInfo.put("professional", data.getString("professional"));//保存职称

                doctorInfo.put("gongage", data.getString("gongage"));//从医年限

                doctorInfo.put("hospitalName", data.getString("hospitalName"));//所在医院

                doctorInfo.put("provinceName", data.getString("provinceName"));//保存省份名字

                doctorInfo.put("cityName", data.getString("cityName"));//保存城市名字

                doctorInfo.put("countyName", data.getString("countyName"));//保存地区名字

                doctorInfo.put("province", data.getString("province")); // 保存省份Id

                doctorInfo.put("city", data.getString("city")); // 保存城市Id

                doctorInfo.put("county", data.getString("county")); // 保存地区Id

                doctorInfo.put("referral", data.getString("referral"));//保存医生简介

                doctorInfo.put("fins", data.getString("fins"));//保存粉丝

                doctorInfo.put("recordNum", data.getString("recordNum"));//保存发布

                doctorInfo.put("illness", data.getString("illness"));//保存擅长疾病

                doctorInfo.put("type", data.getString("type"));//保存医生或医院


                bindDoctorInfo();

                // The panel is shown here as well as in the intro tab handler, because the screen
                // opens on the intro tab with no click.
                if(doctorInfo.get("type").equals("0")){
                    doctorInfoLayout.setVisibility(View.VISIBLE);
                }else if(doctorInfo.get("type").equals("1")){
                    hospitalInfoLayout.setVisibility(View.VISIBLE);
                }
                if (doctorId.equals(userId)) {
                    toolbar.setRightTitleVisibility(View.VISIBLE);
                } else {
                    toolbar.setRightTitleVisibility(View.GONE);
                }

            } else {
                Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Makes the text fields focusable and swaps the read-only gender label for the spinner. It
     * also attaches this activity as click listener to the office, address and introduction views,
     * which is what lets onClick handle them.
     */
    private void unlockEditFields(List<EditText> editFields) {
        for (int i = 0; i < editFields.size(); i++) {
            EditText editField = editFields.get(i);
            editField.setFocusableInTouchMode(true);
            editField.setFocusable(true);
            editField.requestFocus();
        }
        genderSpinner.setVisibility(View.VISIBLE);
        genderView.setVisibility(View.GONE);
        officeView.setOnClickListener(this);
        addressView.setOnClickListener(this);
        introduceView.setOnClickListener(this);
    }


    /**
     * The reverse of unlockEditFields: removing focusability makes the fields read-only, the
     * gender label replaces the spinner, and the click listeners are cleared so the pickers cannot
     * open outside edit mode.
     */
    private void lockEditFields(List<EditText> editFields) {
        for (int i = 0; i < editFields.size(); i++) {
            EditText editField = editFields.get(i);
            editField.setFocusable(false);
            editField.setFocusableInTouchMode(false);
        }
        genderSpinner.setVisibility(View.GONE);
        genderView.setVisibility(View.VISIBLE);
        officeView.setOnClickListener(null);
        addressView.setOnClickListener(null);
        introduceView.setOnClickListener(null);
    }

    private void saveDoctorInfo() {
        loadingDialog.setLoadingBuilder(Z_TYPE.SNAKE_CIRCLE);
        loadingDialog.setLoadingColor(Color.parseColor("#3BBBA4"));
        loadingDialog.setHintTextSize(14);
        loadingDialog.setCancelable(false);
        loadingDialog.setHintText("正在保存！请嫑返回...");
        // The dialog stays until the save reply reaches the handler, which blocks further edits
        // while the request is pending.
        loadingDialog.show();

        String name = nameEdit.getText().toString();//姓名
        String hospital = hospitalEdit.getText().toString(); //所在医院
        String gender = selectedGenderView.getText().toString();//性别
        String illness = illnessEdit.getText().toString();//专科疾病
        String gongage = yearEdit.getText().toString(); //从医年限

        // Set before sending so the reply goes to handleSaveResult.
        requestMode = 2;

        HttpRequest httpRequest = new HttpRequest(PersonalInformationActivity.this, handler);
        HashMap<String, Object> params = new HashMap<>();
        // The account id is the logged-in user, which matches the profile, since the edit button
        // is shown only on the owner's profile.
        params.put("id", userId);
        params.put("name", name);
        params.put("hospitalName", hospital);
        // The spinner text is mapped back to a code: text equal to the male label sends "0",
        // anything else "1", the reverse of the mapping in bindDoctorInfo.
        params.put("sex", gender.equals("男") ? "0" : "1");
        params.put("office", officeName);
        params.put("officeId", officeId);
        params.put("illness", illness);
        params.put("province", provinceCode);
        params.put("city", cityCode);
        params.put("county", countyCode);
        params.put("gongage", gongage);
        httpRequest.setTag("viewPager");
        String urlNew = "http://medical-app.example/app/doctor/updateDoctor.htm";
        httpRequest.sendRequest(urlNew, 1, params);
    }

    /**
     * 请求科室信息
     */
    private void loadOffices(){
         // The mode must be set before sending so the reply is parsed as offices and opens the
         // picker.
         requestMode = 1;
        HashMap<String, Object> params = new HashMap<>();
        HttpRequest mHttpRequest = new HttpRequest(PersonalInformationActivity.this, handler);
        mHttpRequest.setTag("viewPager");
        String url = "http://medical-app.example/app/office/allOffice.htm";
        mHttpRequest.sendRequest(url, 1, params);
    }

    //解析科室数据
    private void parseOffices(String result){
        try {
            JSONObject jsonObj = new JSONObject(result);
            boolean flag = jsonObj.getBoolean("result");
            String msg;
            msg = jsonObj.getString("msg");
            //解析数据
            if (flag) {
                JSONArray officeList = jsonObj.getJSONArray("obj");
                // Both lists are cleared first so a second tap does not append a duplicate set of
                // offices.
                officeTabData.clear();//每次点开科室重新请求，先清空上次的列表
                officeDetailTabData.clear();
                for (int i = 0; i < officeList.length(); i++) {

                    BeanTab mtableOffice = new BeanTab();

                    JSONObject obj = officeList.getJSONObject(i);
                    String id = obj.getString("id");
                    String name = obj.getString("name");

                    mtableOffice.setIdTab(id);
                    mtableOffice.setNameTab(name);
                    JSONArray officeDetailList = obj.getJSONArray("officeDetails");
                    ArrayList<BeanTab> officeDetailsList = new ArrayList<>();
                    for (int j = 0; j < officeDetailList.length(); j++) {

                        JSONObject officeJson = officeDetailList.getJSONObject(j);
                        String officeDetailName = officeJson.getString("name"); //获取科室具体名称
                        String officeDetailId = officeJson.getString("id"); //获取科室Id
                        BeanTab mtableOfficeDetail = new BeanTab();
                        mtableOfficeDetail.setNameTab(officeDetailName);
                        mtableOfficeDetail.setIdTab(officeDetailId);
                        officeDetailsList.add(mtableOfficeDetail);
                    }
                    officeDetailTabData.add(officeDetailsList);

                    // The group's index equals its position in officeTabData, the same position as
                    // its sub-list in officeDetailTabData.
                    mtableOffice.setIndex(i);

                    officeTabData.add(mtableOffice);
                }
                showOfficePicker();
                optionsPicker.show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //科室选择
    private void showOfficePicker() {
        //实例化选择器
        OptionsPickerBuilder optionsPickerBuilder = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                // A group with no sub-offices cannot be chosen: there is no options2 entry to
                // read, so the selection is ignored and the previous choice remains.
                if (officeDetailTabData.get(options1).isEmpty()) {//没有子科室的科室不能选
                    return;
                }
                String officeStr = officeTabData.get(options1).getNameTab()
                        + "   "
                        + officeDetailTabData.get(options1).get(options2).getNameTab();
                officeName = officeDetailTabData.get(options1).get(options2).getNameTab();
                officeId = officeDetailTabData.get(options1).get(options2).getIdTab();
                officeView.setText(officeStr);
            }
        });
        optionsPickerBuilder.setTitleText("科室选择");
        optionsPickerBuilder.setContentTextSize(20);
        optionsPickerBuilder.setDividerColor(Color.LTGRAY);
        // The picker opens with the first group and its second sub-office selected.
        optionsPickerBuilder.setSelectOptions(0, 1);
        optionsPickerBuilder.setBgColor(Color.WHITE);
        optionsPickerBuilder.setTitleBgColor(Color.WHITE);
        optionsPickerBuilder.setTitleColor(Color.LTGRAY);
        optionsPickerBuilder.setCancelColor(Color.BLACK);
        optionsPickerBuilder.setSubmitColor(Color.BLACK);
        optionsPickerBuilder.setTextColorCenter(Color.LTGRAY);
        optionsPickerBuilder.isRestoreItem(true);
        optionsPickerBuilder.isCenterLabel(false);
        optionsPickerBuilder.setLabels("", "", "");
        optionsPickerBuilder.setBackgroundId(0);
        optionsPickerBuilder.setOptionsSelectChangeListener(new OnOptionsSelectChangeListener() {
            @Override
            public void onOptionsSelectChanged(int options1, int options2, int options3) {
                String tx = "options1: " + options1 + "\noptions2: " + options2 + "\noptions3: " + options3;
            }
        });
        //实例化自定义选择器的时候，显示需要添加二级联动
        optionsPicker = optionsPickerBuilder.build();
        optionsPicker.setPicker(officeTabData, officeDetailTabData);
    }

    /**
     * On success the profile is requested again through initDown, so the header and stored values
     * match the server, and the form is locked with the button relabelled to edit. On failure the
     * message is shown and the form stays in edit mode so the user can retry.
     */
    private void handleSaveResult(String result) {

        try {
            JSONObject jsonObj = new JSONObject(result);
            String msg = jsonObj.getString("msg");
            if (jsonObj.getBoolean("result")) {
                Toast.makeText(this, "修改成功", Toast.LENGTH_LONG).show();
                //获取一些初始化数据
                initDown();
                toolbar.setRightTitleText("编辑");
                lockEditFields(editFields);
                editing = false;
            } else {
                Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //按账号类型保存：医生保存资料，医院保存介绍
    private void saveByType() {
        if (doctorInfo.get("type").equals("0")) {//医生
            saveDoctorInfo();
        } else if(doctorInfo.get("type").equals("1")){//医院
            saveHospitalInfo();
        }
    }

    private void saveHospitalInfo(){
        loadingDialog.setLoadingBuilder(Z_TYPE.SNAKE_CIRCLE);
        loadingDialog.setLoadingColor(Color.parseColor("#3BBBA4"));
        loadingDialog.setHintTextSize(14);
        loadingDialog.setCancelable(false);
        loadingDialog.setHintText("正在保存！请嫑返回...");
        loadingDialog.show();

        // Hospital accounts save only their introduction text. It uses the same save mode, so the
        // reply is also handled by handleSaveResult.
        requestMode = 2;
        String hospitalIntro = hospitalIntroEdit.getText().toString();//专业介绍

        HttpRequest httpRequest = new HttpRequest(PersonalInformationActivity.this, handler);
        HashMap<String, Object> params = new HashMap<>();
        params.put("doctorId", userId);

        params.put("ref", hospitalIntro);
        httpRequest.setTag("viewPager");
        String urlNew = "http://medical-app.example/app/doctor/updateOrgRef.htm";
        httpRequest.sendRequest(urlNew, 1, params);
    }
    /**
     * Refresh reloads from page 1 and load-more asks for the next page. While another request is
     * waiting for its reply, both just end their animation after 200 ms.
     */
    private void setupRefresh() {
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.activity_personal_information_smartLayout);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                if(requestMode == 0){
                    // The list, image map and offset are cleared together so the new first page's
                    // image keys start again at 0.
                    attentionList.clear();
                    attentionAdapter.notifyDataSetChanged();
                    // image positions restart with the first page
                    fileUrlsByPosition.clear();
                    listOffset = 0;
                    pageNum = 1;
                    loadAttentionList();
                } else {
                    refreshLayout.finishRefresh(200);
                }
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                if(requestMode == 0) {
                    // The page number goes up before the request; if the reply fails to parse, it
                    // is not rolled back, so the next load-more asks for the page after.
                    pageNum++;
                    loadAttentionList();
                } else {
                    refreshLayout.finishLoadMore(200);
                }
            }
        });
    }
}
