/*
 * Shows one video course: it fetches the course details for the id it was started with, fills the
 * title, description, price and video list, and plays the selected file in the embedded player.
 * HttpRequest posts results back to the handler, which passes the response text (message 101) to
 * initJSON and turns image bytes (message 102) into the share thumbnail. initJSON then starts the
 * related-course request and the share icon download. The lists list and listTime and the map of
 * selection flags are shared by index between initJSON, the grid adapter and onItemClick. Purchase
 * goes through PayMentActivity, and returning from it reloads the details.
 */
package com.example.yikangjie.yiyaojiedemo.ActivityDemo;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jzvd.JZVideoPlayer;
import cn.jzvd.JZVideoPlayerStandard;

import com.bumptech.glide.Glide;

import com.example.yikangjie.yiyaojiedemo.AppUtils;
import com.example.yikangjie.yiyaojiedemo.CustomViewDemo.ConfirmDialog;
import com.example.yikangjie.yiyaojiedemo.CustomViewDemo.MyTextView;
import com.example.yikangjie.yiyaojiedemo.HttpRequest;
import com.example.yikangjie.yiyaojiedemo.MyApplication;
import com.example.yikangjie.yiyaojiedemo.R;
import com.example.yikangjie.yiyaojiedemo.adapter.ClassroomViewHolder;
import com.example.yikangjie.yiyaojiedemo.adapter.RelatedCourseAdapter;
import com.example.yikangjie.yiyaojiedemo.adapter.SpecialistDetailsAdapter;
import com.example.yikangjie.yiyaojiedemo.base.ResultCallback;
import com.example.yikangjie.yiyaojiedemo.model.RelatedListItemResponse;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sina.weibo.sdk.utils.LogUtil;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also acts as the grid's item listener, so tapping a thumbnail in gv switches the player to that
 * file.
 */
public class SpecialistDetailsActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {
    private LinearLayout llPay;
    private TextView tvPay;
    private TextView tvMoney;
    private ImageView specialist_shares;
    private JZVideoPlayerStandard jzVideoPlayerStandard;
    private RelativeLayout rl1, rl2;
    private TextView tvx1, tvx2, tvtitle, tvTime;
    private MyTextView contenttv;
    private GridView gv;
    private String id;
    private PopupWindow pop;
    /**
     * Video file URLs in response order; index i matches listTime index i and map key i.
     */
    private List<String> list = new ArrayList<>();
    private SpecialistDetailsAdapter adapter;
    /**
     * Selection flags keyed by grid position; after initJSON exactly one key, starting at 0, is
     * true, and onItemClick keeps it that way.
     */
    private HashMap<Integer, Boolean> map = new HashMap<Integer, Boolean>();
    private SharedPreferences mySharedPreferences;
    /**
     * Duration text for each file, shown with the minute suffix when the file becomes selected.
     */
    private List<String> listTime = new ArrayList<>();
    private String name;
    private String doctorReferral;
    private String brief;
    private String urlimage;
    /**
     * Extras handed to PayMentActivity; it starts as the "bundle" extra of the launching intent
     * and is replaced once the details arrive.
     */
    private Bundle bundle;
    private String vedioReferral;
    private RecyclerView recyclerViewRelated;
    /**
     * JPEG bytes passed to the share call; the drawable default from initView is used until a
     * downloaded share icon decodes.
     */
    private byte[] images;
    private String shareIcon;

    @SuppressLint("HandlerLeak")
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 101:
                    Bundle data = msg.getData();
                    String value = data.getString("value");
                    initJSON(value);
                    break;
                case 102:
                    Bundle data2 = msg.getData();
                    byte[] datas = data2.getByteArray("image");
                    // decodeByteArray returns null for data it cannot decode; in that case images
                    // keeps its previous value.
                    Bitmap bitmap = BitmapFactory.decodeByteArray(datas, 0, datas.length);
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    if (bitmap != null) {
                        // Re-encodes as JPEG at quality 80 so the share thumbnail is a compressed
                        // byte array.
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, baos);//压缩位图
                        images = baos.toByteArray();
                    }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_specialist_details);
        Intent intent = getIntent();
        // The course id is sent as vedioId and reused in the share link.
        id = intent.getStringExtra("id");
        bundle = getIntent().getBundleExtra("bundle");
        mySharedPreferences = getSharedPreferences("userdata", MODE_PRIVATE);
        // initView must run before initDown, because the response handler writes into the views
        // found there.
        initView();
        initDown();
    }

    private void changeGridView() {
        // The grid is sized to one row of fixed-width columns. For 3 files the width is (100dp +
        // 10dp) × 3 = 330dp in pixels. Any enclosing scroll container can then scroll it sideways.
        int columnWidth = AppUtils.dp2px(this, 100); // 每一列的宽度
        int horizontalSpacingpx = AppUtils.dp2px(this, 10);
        int length = list.size();
        LinearLayout.LayoutParams paramsone = new LinearLayout.LayoutParams(
                (columnWidth + horizontalSpacingpx) * length, LinearLayout.LayoutParams.FILL_PARENT);
        gv.setLayoutParams(paramsone); // 设置GirdView布局参数,横向布局的关键
        gv.setColumnWidth(columnWidth); // 列宽
        gv.setHorizontalSpacing(horizontalSpacingpx);
        gv.setStretchMode(GridView.NO_STRETCH);
        // Setting the column count to the item count keeps every thumbnail in a single row.
        gv.setNumColumns(length);
    }

    /**
     * 初始化课程列表
     *
     * @param doctorName
     */
    private void initCourseList(String doctorName) {
        // Posts the doctor name and shows the courses it returns in the related list; called only
        // from initJSON after the details succeed.
        HashMap<String, Object> params = new HashMap<>();
        params.put("doctorName", doctorName);
        HttpRequest.getInstance(MyApplication.getContext())
                .post("http://video-health.example/app/vedio/relatedList.htm", params, new ResultCallback() {
                    @Override
                    public void onError(String response) {

                    }

                    @Override
                    public void onSuccess(String message) {
                        // Nothing is shown when the request fails or result is false; the related
                        // list stays empty.
                        LogUtil.d("message--", message);
                        JSONObject jsonObject = null;
                        try {
                            jsonObject = new JSONObject(message);
                            boolean result = jsonObject.getBoolean("result");
                            if (result) {
                                String obj = jsonObject.getString("obj");
                                // The "obj" field holds a JSON array string, which Gson maps into
                                // a list of RelatedListItemResponse.
                                final List<RelatedListItemResponse> relatedItems = new Gson().fromJson(obj, new TypeToken<List<RelatedListItemResponse>>() {
                                }.getType());
                                RelatedCourseAdapter relatedAdapter = new RelatedCourseAdapter(SpecialistDetailsActivity.this);
                                relatedAdapter.setItems(relatedItems);
                                relatedAdapter.setOnItemClickListener(new ClassroomViewHolder.ClassroomItemClickListener() {
                                    @Override
                                    public void onItemClick(View view, int position) {
                                        // Opens the chosen course in a new instance of this
                                        // screen. Calling finish replaces the current one, so
                                        // related courses do not pile up on the back stack.
                                        Intent intent = new Intent(SpecialistDetailsActivity.this, SpecialistDetailsActivity.class);
                                        intent.putExtra("id", relatedItems.get(position).getId());
                                        startActivity(intent);
                                        finish();
                                    }
                                });
                                LinearLayoutManager layoutManager = new LinearLayoutManager(SpecialistDetailsActivity.this);
                                recyclerViewRelated.setLayoutManager(layoutManager);
                                recyclerViewRelated.setAdapter(relatedAdapter);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    private void initDown() {
        // An empty string means no logged-in user, and then userId is left out of the request.
        String userId = mySharedPreferences.getString("userId", "");
        HttpRequest request = new HttpRequest(this, handler);
        HashMap<String, Object> params = new HashMap<>();
        params.put("vedioId", id);
        if (!userId.equals("")) {
            params.put("userId", userId);
        }

        // The response comes back through handler, whose case 101 hands the text to initJSON.
        request.sendRequest("http://video-health.example/app/vedio/detail.htm", 1, params);
    }

    /**
     * Parses the detail response and distributes it. Free content fills the file lists, while
     * pay-gated content shows the pay bar and price. It then binds the grid, sets up the player
     * with the first file, builds the purchase bundle and starts the related-course request. A
     * JSONException from a missing field stops the method at that point, leaving later views
     * unset.
     */
    private void initJSON(String value) {
        JSONObject object;

        try {
            object = new JSONObject(value);
            boolean result = object.getBoolean("result");
            if (result) {
                String msg = object.getString("msg");
                JSONObject jsonObject = object.getJSONObject("obj");
                name = jsonObject.getString("name");
                brief = jsonObject.getString("doctorName");
                vedioReferral = jsonObject.getString("vedioReferral");
                String icon = jsonObject.getString("icon");

                // A msg other than "1" means the files are playable: the pay bar is hidden and the
                // files array is read. For "1" no files are read, so list stays empty and the
                // player is not set up.
                if (!msg.equals("1")) {
                    llPay.setVisibility(View.GONE);
                    JSONArray jsonArray = jsonObject.getJSONArray("files");
                    for (int j = 0; j < jsonArray.length(); j++) {
                        JSONObject jsonObject2 = jsonArray.getJSONObject(j);
                        String url = jsonObject2.getString("url");
                        String vedioTime = jsonObject2.getString("vedioTime");
                        listTime.add(vedioTime);
                        list.add(url);
                        // The first file starts selected, matching the player set up with
                        // list.get(0) below.
                        if (j == 0) {
                            map.put(j, true);
                        } else {
                            map.put(j, false);
                        }
                    }
                    // The duration label is updated only when the first file has a non-empty time.
                    if (listTime.size() != 0 && !listTime.get(0).equals("")) {
                        String sharetime = listTime.get(0);
                        tvTime.setText(sharetime + "分钟");
                    }
                } else {
                    llPay.setVisibility(View.VISIBLE);
                    // The price is shown in yuan and as coins at ten per yuan. A money of "5"
                    // gives "价格5元或50.0金币", because the float product prints with a decimal.
                    float money = Float.valueOf(jsonObject.getString("money"));
                    tvMoney.setText("价格" + jsonObject.getString("money") + "元或" + money * 10 + "金币");
                }

                shareIcon = jsonObject.getString("shareIcon");
                // An empty shareIcon keeps the default share image; otherwise the download
                // replaces images through handler case 102.
                if (!shareIcon.equals("")) {
                    HttpRequest request = new HttpRequest(this, handler);
                    HashMap<String, Object> params = new HashMap<>();
                    request.sendRequest("http://video-health.example/" + shareIcon, 2, params);
                }

                adapter = new SpecialistDetailsAdapter();
                adapter.setData(list, map);
                gv.setAdapter(adapter);
                doctorReferral = jsonObject.getString("doctorReferral");
                urlimage = "http://video-health.example/" + icon;
                contenttv.setText(doctorReferral);
                tvtitle.setText(name);
                // The player is set up only when there is at least one file; the thumbnail image
                // comes from the course icon path.
                if (list.size() != 0) {
                    jzVideoPlayerStandard.setUp(list.get(0), JZVideoPlayerStandard.SCREEN_WINDOW_NORMAL, "");
                    Glide.with(this).load(urlimage).into(jzVideoPlayerStandard.thumbImageView);
                    // A 16:9 ratio is set on the player for its size.
                    jzVideoPlayerStandard.widthRatio = 16;
                    jzVideoPlayerStandard.heightRatio = 9;
                }

                changeGridView();
                // The purchase bundle is rebuilt from the response, so PayMentActivity gets the
                // current id, price and name, not the launch extras.
                bundle = new Bundle();
                bundle.putString("type", "video");
                bundle.putString("doctorName", jsonObject.getString("doctorName"));
                bundle.putString("id", jsonObject.getString("id"));
                bundle.putString("money", jsonObject.getString("money"));
                bundle.putString("name", jsonObject.getString("name"));
                bundle.putString("icon", jsonObject.getString("icon"));

                // 初始化课程列表
                String doctorName = jsonObject.getString("doctorName");
                initCourseList(doctorName);

            } else {
                Toast.makeText(this, object.getString("msg"), Toast.LENGTH_LONG).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void initView() {
        // A default share image is set before any download, so sharing works even without a share
        // icon.
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_heads);
        images = AppUtils.compressBitmap(bitmap);// 默认的分享图片

        llPay = findViewById(R.id.activity_specialist_llPay);
        tvPay = findViewById(R.id.activity_specialist_tvPay);
        tvMoney = findViewById(R.id.activity_specialist_tvMoney);
        specialist_shares = (ImageView) findViewById(R.id.activity_specialist_shares);
        jzVideoPlayerStandard = (JZVideoPlayerStandard) this.findViewById(R.id.videoplayer);
        rl1 = (RelativeLayout) findViewById(R.id.activity_specialist_rl1);
        rl2 = (RelativeLayout) findViewById(R.id.activity_specialist_rl2);
        tvx1 = (TextView) findViewById(R.id.activity_specialist_tvx1);
        tvx2 = (TextView) findViewById(R.id.activity_specialist_tvx2);
        tvTime = (TextView) findViewById(R.id.activity_specialist_time);
        tvtitle = (TextView) findViewById(R.id.activity_specialist_title);
        contenttv = (MyTextView) findViewById(R.id.activity_specialist_content);
        gv = (GridView) findViewById(R.id.activity_specialist_gv);
        ImageView iv = (ImageView) findViewById(R.id.activity_specialist_return);

        recyclerViewRelated = (RecyclerView) findViewById(R.id.recycler_view_related);

        iv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // First tab: highlights tvx1, shows the doctor description and hides the related list.
        rl1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                tvx1.setBackgroundColor(Color.parseColor("#3BBBA4"));
                tvx2.setBackgroundColor(Color.parseColor("#FFFFFF"));
                contenttv.setText(doctorReferral);

                recyclerViewRelated.setVisibility(View.GONE);
                contenttv.setVisibility(View.VISIBLE);
            }
        });
        // Second tab: highlights tvx2 and shows the related list. contenttv also gets
        // vedioReferral but is hidden here.
        rl2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                tvx1.setBackgroundColor(Color.parseColor("#FFFFFF"));
                tvx2.setBackgroundColor(Color.parseColor("#3BBBA4"));
                contenttv.setText(vedioReferral);

                recyclerViewRelated.setVisibility(View.VISIBLE);
                contenttv.setVisibility(View.GONE);

            }
        });
        specialist_shares.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showPop();
            }
        });
        tvPay.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Payment starts only after the user confirms in the dialog; dismissing without
                // confirming leaves the dialog to ConfirmDialog.
                ConfirmDialog dialog = new ConfirmDialog(SpecialistDetailsActivity.this, R.style.dialog, "确认购买！", new ConfirmDialog.ConfirmListener() {
                    @Override
                    public void onConfirm(Dialog dialog, boolean confirm) {
                        if (confirm) {
                            Intent intent = new Intent(SpecialistDetailsActivity.this, PayMentActivity.class);
                            intent.putExtra("bundle", bundle);
                            // Request code 1 is what onActivityResult checks to reload the
                            // details.
                            startActivityForResult(intent, 1);
                            dialog.dismiss();
                        }
                    }
                });
                dialog.setTitleText("提示");
                dialog.show();
            }
        });

        gv.setOnItemClickListener(this);
    }

    private void showPop() {
        // 设置contentView
        View contentView = View.inflate(this, R.layout.layout_bottom_dialog, null);
        TextView tv_album = (TextView) contentView.findViewById(R.id.tv_album);
        TextView tv_camera = (TextView) contentView.findViewById(R.id.tv_camera);
        TextView cancel = (TextView) contentView.findViewById(R.id.tv_cancel);
        tv_album.setText("分享到微信朋友");
        tv_camera.setText("分享到微信朋友圈");
        pop = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // A transparent background together with outside-touchable lets a tap outside the popup
        // dismiss it.
        pop.setBackgroundDrawable(new ColorDrawable(0x000000));
        // 响应键盘
        pop.setOutsideTouchable(true);
        pop.setFocusable(true);

        WindowManager.LayoutParams params = getWindow().getAttributes();
        // Dims the activity window while the popup shows; the dismiss listener restores full
        // opacity however the popup closes.
        params.alpha = 0.5f;
        getWindow().setAttributes(params);

        pop.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams params = getWindow().getAttributes();
                params.alpha = 1f;
                getWindow().setAttributes(params);
            }
        });

        // 设置动画效果
        pop.setAnimationStyle(R.style.main_menu_photo_anim);
        pop.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);

        /**
         * 监听事件
         */
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both share buttons build the same link from the course id, title and doctor
                // name, and differ only in the type string passed to AppUtils.shareToWeChat.
                // Nothing is shared while images is null.
                switch (v.getId()) {
                    case R.id.tv_album:
                        if (images != null) {
                            String url = "http://video-health.example/app/vedio/fenxiang.do?id=" + id;
                            String text = name;
                            String type = "1";// WeChat.SCENE_TIMELINE（朋友圈）SESSION（会话）FAVORITE(微信收藏)
                            final String description = brief;// 对分享的描述
                            AppUtils.shareToWeChat(url, text, type, description, SpecialistDetailsActivity.this, images);
                        }
                        break;
                    case R.id.tv_camera:
                        if (images != null) {
                            String url = "http://video-health.example/app/vedio/fenxiang.do?id=" + id;
                            String text = name;
                            String type = "0";// WeChat.SCENE_TIMELINE（朋友圈）SESSION（会话）FAVORITE(微信收藏)
                            final String description = brief;// 对分享的描述
                            AppUtils.shareToWeChat(url, text, type, description, SpecialistDetailsActivity.this, images);
                        }
                        break;
                    case R.id.tv_cancel:
                        break;
                }
                // Every button, cancel included, closes the popup after its action.
                closePopupWindow();
            }
        };

        tv_album.setOnClickListener(listener);
        tv_camera.setOnClickListener(listener);
        cancel.setOnClickListener(listener);
    }

    /**
     * 关闭弹出窗口
     */
    public void closePopupWindow() {
        // pop is cleared after dismissing, so a second call does nothing until showPop creates a
        // new popup.
        if (pop != null && pop.isShowing()) {
            pop.dismiss();
            pop = null;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any return from the payment screen reloads the details, whatever resultCode is, so a
        // completed purchase can show the files.
        if (requestCode == 1) {
            if (requestCode == 1) {
                initDown();
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // Taps on the already selected item are ignored, so the playing video is not restarted.
        if (map.get(position) == false) {
            if (!listTime.get(position).equals("")) {
                tvTime.setText(listTime.get(position) + "分钟");
            }
            // Clears the current selection before marking the tapped one, which keeps a single
            // true flag.
            for (int id1 : map.keySet()) {
                if (map.get(id1) == true) {
                    map.put(id1, false);
                }
            }
            map.put(position, true);
            // Releases any playing video before pointing the player at the new file.
            JZVideoPlayer.releaseAllVideos();
            jzVideoPlayerStandard.setUp(list.get(position), JZVideoPlayerStandard.SCREEN_WINDOW_NORMAL, "");
            Glide.with(this).load(urlimage).into(jzVideoPlayerStandard.thumbImageView);
            // Passing the updated map and notifying the adapter redraws the grid with the new
            // highlight.
            adapter.setData(list, map);
            adapter.notifyDataSetChanged();
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Stops playback when the screen leaves the foreground.
        JZVideoPlayer.releaseAllVideos();
    }

    @Override
    public void onBackPressed() {
        // JZVideoPlayer.backPress returns true when it handled the back press itself, and then the
        // activity does not close.
        if (JZVideoPlayer.backPress()) {
            return;
        }
        super.onBackPressed();
    }
}
