/*
 * Shows one article, meeting notice or courseware item, picked by the "type" and "id" extras, and
 * lets the user like it, collect it, share it, redeem courseware with points or add a meeting
 * reminder to the device calendar. onCreate reads the extras, wires the views in initView, then
 * sends either the courseware or the article detail request. Every network reply comes back
 * through the shared handler, which sends JSON text to initJSON or handleExchangeResult and
 * share-image bytes to shareImageBytes. The fields isPraise, isCollect, praiseCount and
 * operationType are set by the detail reply and changed by later like and collect replies, so the
 * buttons only act after details have loaded. Calendar work uses the platform calendar provider
 * through a private account that is created on demand.
 */
package com.example.yikangjie.yiyaojiedemo.ActivityDemo;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.CalendarContract;
import android.provider.CalendarContract.Calendars;
import android.provider.CalendarContract.Events;
import android.provider.CalendarContract.Reminders;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.example.yikangjie.yiyaojiedemo.AppUtils;
import com.example.yikangjie.yiyaojiedemo.CustomViewDemo.ConfirmDialog;
import com.example.yikangjie.yiyaojiedemo.HttpRequest;
import com.example.yikangjie.yiyaojiedemo.R;
import com.example.yikangjie.yiyaojiedemo.h5.WebViewActivity;
import com.zyao89.view.zloading.ZLoadingDialog;
import com.zyao89.view.zloading.Z_TYPE;

import java.io.ByteArrayOutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One screen serves several content kinds, chosen by the string in type: "3" and "4" are
 * courseware, "0" is a meeting and "1", "2" and "101" only change the header title.
 */
public class ArticleDetailsActivity extends AppCompatActivity {
    /**
     * Set once in onCreate from the "type" extra and compared with equals in many places, so the
     * activity expects this extra to be present.
     */
    private String type;
    private String articleId;
    /**
     * Like count from the detail reply, then raised or lowered by one locally after each
     * successful like toggle, without fetching it again.
     */
    private int praiseCount;
    /**
     * "0" means the user has liked the item (orange styling) and any other value means not liked;
     * it stays null until details arrive, and the like click returns early while it is null.
     */
    private String isPraise;
    /**
     * Same convention as isPraise: "0" shows "已收藏" and anything else shows "收藏"; null blocks
     * toggleCollect until details arrive.
     */
    private String isCollect;
    /**
     * Courseware only: "0" means the file needs no points, so the download link is shown at once.
     */
    private String isPay;
    private SharedPreferences sharedPreferences;
    /**
     * Tells initJSON which toggle a non-empty-msg reply belongs to: 0 for like and 1 for collect.
     * It is set just before each request, so two toggles sent together would share one value.
     */
    private int operationType = 0;
    private ImageView returnView,shareView,praiseIcon, collectIcon;
    private WebView webView;
    private TextView handTitle,praiseText,collectText,urlView,pointView;
    private LinearLayout praiseLayout, collectLayout,remindLayout,meetLayout;
    /**
     * brief starts empty so share and reminder text have a value even when the detail reply never
     * fills it; meetTime is filled only for type "0".
     */
    private String title, shareIcon, url,point,brief = "",meetTime;
    /**
     * Thumbnail bytes for sharing, first filled from the bundled head image in initView and
     * replaced when the share icon download succeeds.
     */
    private byte[] shareImageBytes;
    private PopupWindow popupWindow;
    private Bitmap headBitmap;
    private ZLoadingDialog loadingDialog;
    /**
     * version and appUrl are only passed on to MainActivity when going back with isFlag set.
     */
    private boolean version = false;
    private String appUrl,isFlag;
    /**
     * Raw calendar provider URIs; queries and inserts use these strings and not the
     * CalendarContract constants.
     */
    private static String CALENDARS_URI = "content://com.android.calendar/calendars";
    private static String EVENTS_URI = "content://com.android.calendar/events";
    private static String REMINDERS_URI = "content://com.android.calendar/reminders";
    /**
     * Name, account and display name for the app's own local calendar, used by createCalendar when
     * the device has no calendar.
     */
    private static String CALENDAR_NAME = "clinicapp";
    private static String ACCOUNT_NAME = "CLINICAPP@clinicapp.example";
    private static String ACCOUNT_TYPE = "com.android.clinicapp";
    private static String CALENDAR_DISPLAY_NAME = "CLINICAPP账户";
    /**
     * Both read and write are checked together; if either is denied, the reminder flow offers the
     * settings screen instead of writing.
     */
    public static String[] CALENDAR_PERMISSIONS = new String[]{
            Manifest.permission.READ_CALENDAR,
            Manifest.permission.WRITE_CALENDAR
    };

    /**
     * Created while the activity is constructed on the UI thread, so the no-arg Handler binds to
     * the main looper and handleMessage may touch views directly.
     */
    @SuppressLint("HandlerLeak")
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String returnString;
            byte[] byteArray;
            Bundle bundle;
            // Each message code picks the reply handler; codes not listed here are ignored.
            switch (msg.what) {
                // Detail, like and collect replies all share this code, and initJSON tells them
                // apart by whether msg is empty.
                case 101: //详情、点赞、收藏结果
                    bundle = msg.getData();
                    returnString = bundle.getString("value");
                    initJSON(returnString);
                    break;
                case 102: //分享图片
                    bundle = msg.getData();
                    byteArray = bundle.getByteArray("image");
                    // Bytes that do not decode to a bitmap leave the previous shareImageBytes in
                    // place, so sharing still has the default head image.
                    Bitmap bitmap = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);
                    if (bitmap == null) break;
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    // Recompressed as JPEG at quality 80 before being stored as the share
                    // thumbnail.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 80, baos);
                    shareImageBytes = baos.toByteArray();
                    break;
                // Reply to the points exchange sent from the urlView dialog.
                case 104://课件兑换
                    bundle = msg.getData();
                    String value = bundle.getString("value");
                    handleExchangeResult(value);
                    break;
            }
        }
    };
    /**
     * Returns the _id of whichever calendar row the provider lists first, not one chosen by
     * account, or -1 when the query gives null or no rows.
     */
    private static int getCalendarId(Context context) {
        Uri calendars = Uri.parse(CALENDARS_URI);
        ContentResolver contentResolver = context.getContentResolver();

        // No projection or selection, so every calendar on the device is a candidate.
        Cursor cursor = contentResolver.query(calendars, null, null, null, null);
        if (cursor == null) {
            return -1;
        }
        try {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                return cursor.getInt(cursor.getColumnIndex("_id"));
            }
            return -1;
        } finally {
            // The finally closes the cursor on both return paths.
            cursor.close();
        }
    }

    // 请求课件
    private void requestCourseware() {
        // An empty userId means not logged in; the request is still sent without userId, so guests
        // can view courseware details.
        String userId = sharedPreferences.getString("userId","");
        HttpRequest request =new HttpRequest(ArticleDetailsActivity.this,handler);
        HashMap<String ,Object > params=new HashMap<>();
        params.put("coursewareId",articleId);
        if (!userId.equals("")){
            params.put("userId",userId);
        }
        request.sendRequest("http://clinicapp.example/app/courseware/detail.htm",1,params);
    }

    // 收藏操作
    private void toggleCollect() {
        // Set before the login check, so the next like or collect reply is read as a collect even
        // when this call returns early.
        operationType = 1;
        String userId = sharedPreferences.getString("userId","");
        if (!userId.equals("")){
            // Nothing is sent until the detail reply has set isCollect, because the isGood value
            // sent depends on it.
            if (isCollect == null) return;
            loadingDialog.setLoadingBuilder(Z_TYPE.SNAKE_CIRCLE);
            loadingDialog.setLoadingColor(Color.parseColor("#3BBBA4"));//颜色
            loadingDialog.setHintTextSize(14);
            loadingDialog.setCancelable(false);
            loadingDialog.setHintText("收藏中...");
            loadingDialog.show();
            HttpRequest request =new HttpRequest(ArticleDetailsActivity.this,handler);
            HashMap<String ,Object > params=new HashMap<>();
            // isGood is the opposite of the current state: with isCollect "1" it sends "0",
            // otherwise "1". type "1" marks a collect rather than a like.
            if (isCollect.equals("1")){
                params.put("isGood","0");
            }else {
                params.put("isGood","1");
            }
            params.put("type","1");
            params.put("userId",userId);
            params.put("articleId",articleId);
            // flag "1" marks courseware (type "3" or "4") and "0" any other content, the same rule
            // the like request uses.
            if (type.equals("3") || type.equals("4")){
                params.put("flag","1");
            }else {
                params.put("flag","0");
            }
            request.sendRequest("http://clinicapp.example/app/good/good.htm",1,params);
        }else {
            // Guests are sent to login and no request is made.
            startActivity(new Intent(this, LoginActivity.class));
        }
    }

    //课件处理返回
    private void handleExchangeResult(String json) {
        // Dismissed before parsing, so the spinner closes even when the reply is not valid JSON.
        loadingDialog.dismiss();
        try {
            JSONObject jsonObject = new JSONObject(json);
            boolean result = jsonObject.getBoolean("result");
            String msg = jsonObject.getString("msg");
            // The server's msg is always shown, whether or not the exchange succeeded.
            Toast.makeText(ArticleDetailsActivity.this,msg,Toast.LENGTH_LONG).show();
            if (result) {
                // A successful exchange also sends a collect toggle, so its reply later flips the
                // collect button through initJSON.
                toggleCollect();
                // Replaces the plain title with an HTML link to url; LinkMovementMethod, set in
                // initView, makes it tappable.
                String text = "课件下载：<a href=\"" + url + "\">" + title + "</a>";
                urlView.setText(Html.fromHtml(text));
                pointView.setText("已兑换");
                // Clearing the listener stops later taps from opening the exchange dialog, so only
                // the link responds.
                urlView.setOnClickListener(null);
            }
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
    }
    /**
     * True only when the platform reports PERMISSION_DENIED for this permission.
     */
    private static boolean isPermissionDenied(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_DENIED;
    }

    /**
     * Returns true as soon as any listed permission is denied, and false for an empty array.
     */
    public static boolean hasPermissionDenied(Context context, String[] permissions) {
        for (String permission : permissions) {
            if (isPermissionDenied(context, permission)) {
                return true;
            }
        }
        return false;
    }
    // 请求文章详情
    private void initDown() {
        // Guests get details without userId; the isPraise and isCollect values read from the reply
        // then reflect no user.
        String userId = sharedPreferences.getString("userId","");
        HttpRequest request =new HttpRequest(ArticleDetailsActivity.this,handler);
        HashMap<String ,Object > params=new HashMap<>();
        params.put("articleId",articleId);
        if (!userId.equals("")){
            params.put("userId",userId);
        }
        request.sendRequest("http://clinicapp.example/app/article/detail.htm",1,params);
    }

    /**
     * Handles two reply shapes: an empty msg means a detail reply with an "obj" payload, and a
     * non-empty msg means a like or collect result whose result flag says if it worked. A missing
     * key throws JSONException, which is only printed, so the fields set up to that point stay
     * changed.
     */
    private void initJSON(String returnString) {
        loadingDialog.dismiss();
        try {
            JSONObject jsonObject = new JSONObject(returnString);
            String msg = jsonObject.getString("msg");
            boolean result = jsonObject.getBoolean("result");
            // The empty-msg test, not result, is what marks a detail reply.
            if (msg.equals("")) {
                JSONObject jsonObject1 = jsonObject.getJSONObject("obj");
                title = jsonObject1.getString("title");
                praiseCount = jsonObject1.getInt("praise");
                // Courseware replies carry url, point, ispay and adjunctName; adjunctName fills
                // brief, used as the share description.
                if (type.equals("3") || type.equals("4")) {
                    // The values read here are not stored, but getString still throws if the key
                    // is absent, which would stop the rest of the parse.
                    jsonObject1.getString("referral");
                    url = jsonObject1.getString("url");
                    point = jsonObject1.getString("point");
                    isPay = jsonObject1.getString("ispay");
                    brief = jsonObject1.getString("adjunctName");
                    // Free courseware ("0") gets a live link at once and loses its exchange click;
                    // paid items show the point cost and keep the exchange dialog.
                    if (isPay.equals("0")){
                        String text = "课件下载："+"<a href=\"" + url + "\">" + title + "</a>";
                        urlView.setText(Html.fromHtml(text));
                        pointView.setText("无需积分兑换");
                        urlView.setOnClickListener(null);
                    }else {
                        urlView.setText("课件下载："+title);
                        pointView.setText("积分兑换: "+point);
                    }
                }else {
                     brief = jsonObject1.getString("brief");
                     jsonObject1.getString("text");
                }
                // An empty shareIcon leaves the default share thumbnail; otherwise the icon path
                // is added to the site root and fetched, and its bytes arrive at handler case 102.
                shareIcon = jsonObject1.getString("shareIcon");
                //加载分享图片
                if (!shareIcon.equals("")) {
                    HttpRequest request =new HttpRequest(ArticleDetailsActivity.this,handler);
                    HashMap<String ,Object > params=new HashMap<>();
                    request.sendRequest("http://clinicapp.example/"+shareIcon,2,params);
                }
                // meetTime is only read for meetings; the reminder dialog returns early while it
                // is null.
                if (type.equals("0")){
                    meetTime = jsonObject1.getString("meetTime");
                }
                isPraise = jsonObject1.getString("isPraise");
                isCollect = jsonObject1.getString("isCollect");
                // isPraise "0" is drawn as liked (orange) and other values as not liked (grey);
                // the same mapping is used after a toggle below.
                if (isPraise.equals("0")) {
                    praiseIcon.setBackgroundResource(R.drawable.praise);
                    praiseLayout.setBackgroundResource(R.drawable.lalys_bgok);
                    praiseText.setText(praiseCount +"赞");
                    praiseText.setTextColor(Color.parseColor("#ff5a00"));
                } else {
                    praiseIcon.setBackgroundResource(R.drawable.nopraise);
                    praiseLayout.setBackgroundResource(R.drawable.lalys_bg);
                    praiseText.setText(praiseCount +"赞");
                    praiseText.setTextColor(Color.parseColor("#A6A6A6"));
                }
                if (isCollect.equals("0")) {
                    collectIcon.setBackgroundResource(R.drawable.nocollect);
                    collectLayout.setBackgroundResource(R.drawable.lalys_bgok);
                    collectText.setText("已收藏");
                    collectText.setTextColor(Color.parseColor("#ff5a00"));
                } else {
                    collectIcon.setBackgroundResource(R.drawable.nocollects);
                    collectLayout.setBackgroundResource(R.drawable.lalys_bg);
                    collectText.setText("收藏");
                    collectText.setTextColor(Color.parseColor("#A6A6A6"));
                }
                // The article body is a server page loaded into the WebView by its texturl path.
                webView.loadUrl("http://clinicapp.example/" + jsonObject1.getString("texturl"));
            } else {
                // A failed toggle leaves the state as it was and only shows the server message.
                if (result) {
                    // The state is flipped first and then drawn, so the count changes follow the
                    // new state. Example: isPraise "1" with praiseCount 5 becomes "0", the count
                    // goes to 6 and "6赞" turns orange; a second success brings it back to "1" and
                    // 5.
                    if (operationType == 0) {
                        if (isPraise.equals("0")) {
                            isPraise = "1";
                        } else {
                            isPraise = "0";
                        }
                        if (isPraise.equals("0")) {
                            praiseIcon.setBackgroundResource(R.drawable.praise);
                            praiseLayout.setBackgroundResource(R.drawable.lalys_bgok);
                            praiseCount +=1;
                            praiseText.setText(praiseCount + "赞");
                            praiseText.setTextColor(Color.parseColor("#ff5a00"));
                        } else {
                            praiseIcon.setBackgroundResource(R.drawable.nopraise);
                            praiseLayout.setBackgroundResource(R.drawable.lalys_bg);
                            praiseCount -=1;
                            praiseText.setText(praiseCount + "赞");
                            praiseText.setTextColor(Color.parseColor("#A6A6A6"));
                        }
                    } else {
                        // Same flip-then-draw order for collect, with no counter to update.
                        if (isCollect.equals("0")) {
                            isCollect = "1";
                        } else {
                            isCollect = "0";
                        }
                        if (isCollect.equals("0")) {
                            collectIcon.setBackgroundResource(R.drawable.nocollect);
                            collectLayout.setBackgroundResource(R.drawable.lalys_bgok);
                            collectText.setText("已收藏");
                            collectText.setTextColor(Color.parseColor("#ff5a00"));
                        } else {
                            collectIcon.setBackgroundResource(R.drawable.nocollects);
                            collectLayout.setBackgroundResource(R.drawable.lalys_bg);
                            collectText.setText("收藏");
                            collectText.setTextColor(Color.parseColor("#A6A6A6"));
                        }
                    }
                } else {
                    Toast.makeText(ArticleDetailsActivity.this, msg, Toast.LENGTH_LONG).show();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Must run after onCreate has read the extras, since the header and visible sections depend on
     * type.
     */
    private void initView() {
        headBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_heads);
        // The bundled head image is the starting share thumbnail, so sharing works before or
        // without the server icon.
        shareImageBytes = AppUtils.compressBitmap(headBitmap);
        loadingDialog = new ZLoadingDialog(this);
        // userId from "userdata" decides, at each click, whether like, collect and reminders need
        // a login.
        sharedPreferences = getSharedPreferences("userdata",MODE_PRIVATE);
        returnView = (ImageView) findViewById(R.id.activity_article_return);
        handTitle = (TextView) findViewById(R.id.activity_article_hand);
        urlView = (TextView) findViewById(R.id.activity_article_url);
        pointView = (TextView) findViewById(R.id.activity_article_urljf);
        praiseLayout = (LinearLayout) findViewById(R.id.activity_article_dzll);
        collectLayout = (LinearLayout) findViewById(R.id.activity_article_scll);
        meetLayout = (LinearLayout) findViewById(R.id.activity_article_txlls);
        remindLayout = (LinearLayout) findViewById(R.id.activity_article_txll);
        praiseIcon = (ImageView) findViewById(R.id.activity_article_dziv);
        collectIcon = (ImageView) findViewById(R.id.activity_article_sciv);
        praiseText = (TextView) findViewById(R.id.activity_article_dztv);
        collectText = (TextView) findViewById(R.id.activity_article_sctv);
        shareView = (ImageView) findViewById(R.id.activity_article_fxll);
        // Without a movement method the HTML link set later would not respond to taps.
        urlView.setMovementMethod(LinkMovementMethod.getInstance());
        remindLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ConfirmDialog confirmDialog;
                // Permissions are checked on every tap, so granting them in settings works on the
                // next tap without a restart.
                if (hasPermissionDenied(ArticleDetailsActivity.this, CALENDAR_PERMISSIONS)) {
                    confirmDialog = new ConfirmDialog(ArticleDetailsActivity.this,
                            R.style.dialog, "日历权限未开启!是否去开启", new ConfirmDialog.ConfirmListener() {
                        @Override
                        public void onConfirm(Dialog dialog, boolean confirm) {
                            if (confirm) {
                                dialog.dismiss();
                                Intent intent = new Intent();
                                // Opens this app's system details page through its package URI,
                                // where the user can turn on calendar access.
                                intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                                intent.addCategory(Intent.CATEGORY_DEFAULT);
                                intent.setData(Uri.parse("package:" + getPackageName()));
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                                intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                                startActivity(intent);
                            }
                        }
                    });

                } else {
                     confirmDialog = new ConfirmDialog(ArticleDetailsActivity.this,
                            R.style.dialog, "确认添加提醒？提醒时间为提前一个星期", new ConfirmDialog.ConfirmListener() {
                        @Override
                        public void onConfirm(Dialog dialog, boolean confirm) {
                            dialog.dismiss();
                            // Nothing is written when the user declines or before a meeting reply
                            // has set meetTime.
                            if (!confirm || meetTime == null) return;
                            // Compares the current time, formatted the same way as meetTime, with
                            // meetTime; only a result of 3 adds the reminder, 2 shows that the
                            // meeting has started and any other value shows that the reminder time
                            // has passed.
                            int time = AppUtils.compareDateTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                            .format(Calendar.getInstance().getTime()),meetTime);
                            if (time == 3){
                                if (confirm) {
                                    try {
                                        dialog.dismiss();
                                        // A meetTime that does not match the pattern throws
                                        // ParseException, which is printed, so no reminder is
                                        // added and no message appears.
                                        long timeMillis = AppUtils.parseDateToMillis(meetTime,"yyyy-MM-dd HH:mm:ss");
                                        // An advance of 7 asks for an alert seven days before the
                                        // meeting, to match the dialog text.
                                        addReminder(ArticleDetailsActivity.this,
                                                title, "Clinicapp医生版提醒您："+brief, timeMillis,7);
                                    } catch (ParseException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }else if (time == 2){
                                Toast.makeText(ArticleDetailsActivity.this,"会议已开始！",Toast.LENGTH_LONG).show();
                            }else {
                                Toast.makeText(ArticleDetailsActivity.this,"已超出提醒时间！",Toast.LENGTH_LONG).show();
                            }

                        }
                    });
                }
                confirmDialog.setTitleText("提示");
                confirmDialog.show();
            }
        });
        shareView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPop();
            }
        });
        praiseLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Like uses operationType 0 and type "0" in the request; otherwise it follows the
                // same login, null-state and inverted isGood rules as toggleCollect.
                operationType = 0;
                String userId = sharedPreferences.getString("userId","");
                if (!userId.equals("")){
                    if (isPraise == null) return;
                    loadingDialog.setLoadingBuilder(Z_TYPE.SNAKE_CIRCLE);
                    loadingDialog.setLoadingColor(Color.parseColor("#3BBBA4"));//颜色
                    loadingDialog.setHintTextSize(14);
                    loadingDialog.setCancelable(false);
                    loadingDialog.setHintText("点赞中...");
                    loadingDialog.show();
                    HttpRequest request =new HttpRequest(ArticleDetailsActivity.this,handler);
                    HashMap<String ,Object > params=new HashMap<>();
                    if (isPraise.equals("1")){
                        params.put("isGood","0");
                    }else {
                        params.put("isGood","1");
                    }
                    params.put("type","0");
                    params.put("userId",userId);
                    params.put("articleId",articleId);
                    if (type.equals("3") || type.equals("4")){
                        params.put("flag","1");
                    }else {
                        params.put("flag","0");
                    }
                    request.sendRequest("http://clinicapp.example/app/good/good.htm",1,params);
                }else {
                    Intent intent = new Intent(ArticleDetailsActivity.this, LoginActivity.class);
                    startActivity(intent);
                }
            }
        });
        collectLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleCollect();
            }
        });
        returnView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isFlag is only checked for presence: when set, going back opens MainActivity
                // with version and appUrl, and this screen then closes. onKeyDown does the same
                // for the hardware back key.
                if (isFlag != null) {
                    Intent intent = new Intent(ArticleDetailsActivity.this, MainActivity.class);
                    intent.putExtra("version", version);
                    intent.putExtra("appUrl", appUrl);
                    startActivity(intent);
                }
                finish();
            }
        });
        // Unknown type values keep the layout's default title and leave the meeting and courseware
        // sections in their default visibility.
        if (type.equals("101")) {
            handTitle.setText("推荐");
        }else if (type.equals("0")) {
            handTitle.setText("会议系统");
            meetLayout.setVisibility(View.VISIBLE);
        } else if (type.equals("3") || type.equals("4")) {
            handTitle.setText("课件系统");
            urlView.setVisibility(View.VISIBLE);
            pointView.setVisibility(View.VISIBLE);
        } else if (type.equals("1")) {
            handTitle.setText("资讯");
        } else if (type.equals("2")) {
            handTitle.setText("指南共识");
        }
        // Set for every type, but urlView is only made visible for courseware, and a paid or free
        // state later clears this listener.
        urlView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ConfirmDialog confirmDialog = new ConfirmDialog(ArticleDetailsActivity.this,
                        R.style.dialog, "需要" + point + "积分,是否兑换？", new ConfirmDialog.ConfirmListener() {
                    @Override
                    public void onConfirm(Dialog dialog, boolean confirm) {
                        if (confirm) {
                            loadingDialog.setLoadingBuilder(Z_TYPE.SNAKE_CIRCLE);
                            loadingDialog.setLoadingColor(Color.parseColor("#3BBBA4"));//颜色
                            loadingDialog.setHintTextSize(14);
                            loadingDialog.setCancelable(false);
                            loadingDialog.setHintText("收藏中...");
                            loadingDialog.show();
                            // Sent as doctorId with no login check, so a guest sends an empty id.
                            String userId = sharedPreferences.getString("userId","");
                            HttpRequest request =new HttpRequest(ArticleDetailsActivity.this,handler);
                            HashMap<String ,Object > params=new HashMap<>();
                            params.put("doctorId",userId);
                            params.put("coursewareId",articleId);
                            // The tag string is passed as is to HttpRequest.
                            request.setTag("viewPager");
                            request.sendRequest("http://clinicapp.example/app/courseware/payCours.htm",1,params);
                            dialog.dismiss();
                        } else {
                            dialog.dismiss();
                        }
                    }
                });
                confirmDialog.setTitleText("提示");
                confirmDialog.show();
            }
        });
        webView = (WebView) findViewById(R.id.activity_article_web);
        webView.setHorizontalScrollBarEnabled(false); // 水平滚动条
        webView.setVerticalScrollBarEnabled(false); // 设置垂直滚动条不显示
        // Without this client, links in the article would navigate inside this WebView.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                //当你的webView要完成加载一个url时,有一次询问的机会---你可以返回true或false一个意思:
                //如果你返回false,总是由当前的被WebView完全处理的webView的url
                //如果返回true,表示应用程序自己处理,这样的url,webview不需要处理
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                // Web links open in WebViewActivity with the address in the "url" extra, and other
                // schemes go to whatever app handles ACTION_VIEW; returning true keeps the WebView
                // on the article.
                if (url.startsWith("http://") || url.startsWith("https://")) {
                    intent = new Intent(ArticleDetailsActivity.this, WebViewActivity.class).putExtra("url", url);
                }
                startActivity(intent);
                return true;
            }
        });

    }

    /**
     * Builds a new bottom popup on each tap, dims the window to half alpha while it shows and puts
     * full alpha back when it is dismissed.
     */
    private void showPop() {
        View bottomView = View.inflate(ArticleDetailsActivity.this, R.layout.layout_bottom_dialog, null);
        TextView mAlbum = (TextView) bottomView.findViewById(R.id.tv_album);
        TextView mCamera = (TextView) bottomView.findViewById(R.id.tv_camera);
        TextView mCancel = (TextView) bottomView.findViewById(R.id.tv_cancel);
        // The layout's album and camera items are relabelled as the two share targets.
        mAlbum.setText("分享到微信朋友");
        mCamera.setText("分享到微信朋友圈");
        popupWindow = new PopupWindow(bottomView,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // A background drawable is set so that outside touches and back can dismiss the popup.
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 0.5f;
        getWindow().setAttributes(lp);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1f;
                getWindow().setAttributes(lp);
            }
        });
        popupWindow.setAnimationStyle(R.style.main_menu_photo_anim);
        popupWindow.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        View.OnClickListener itemsOnClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.tv_album:
                        // 微信好友
                        if (shareImageBytes!= null) {
                            // Courseware and articles use different share pages, both keyed by
                            // articleId; friend shares pass "1" and timeline shares pass "0" to
                            // AppUtils.shareToWeChat.
                            if (type.equals("3") || type.equals("4")) {
                                String requestURI = "http://clinicapp.example/app/courseware/fenxiang.do?id=" + articleId;
                                AppUtils.shareToWeChat(requestURI, title, "1", brief, ArticleDetailsActivity.this, shareImageBytes);
                            } else {
                                String requestURI = "http://clinicapp.example/app/common/ardet.do?id=" + articleId;
                                AppUtils.shareToWeChat(requestURI, title, "1", brief, ArticleDetailsActivity.this, shareImageBytes);
                            }
                        }
                        break;
                    case R.id.tv_camera:
                        // 微信朋友圈
                        if (shareImageBytes != null) {
                            if (type.equals("3") || type.equals("4")) {
                                String requestURI = "http://clinicapp.example/app/courseware/fenxiang.do?id=" + articleId;
                                AppUtils.shareToWeChat(requestURI, title, "0", brief, ArticleDetailsActivity.this, shareImageBytes);
                            } else {
                                String requestURI = "http://clinicapp.example/app/common/ardet.do?id=" + articleId;
                                AppUtils.shareToWeChat(requestURI, title, "0", brief, ArticleDetailsActivity.this, shareImageBytes);
                            }
                        }
                        break;
                }
                // Every item, cancel included, closes the popup after its action, which also
                // brings back full window alpha.
                closePopupWindow();//关闭PopupWindow窗口
            }
        };
        mAlbum.setOnClickListener(itemsOnClick);
        mCamera.setOnClickListener(itemsOnClick);
        mCancel.setOnClickListener(itemsOnClick);
    }

    /**
     * Inserts a local calendar owned by the fixed account, as a sync adapter, since those query
     * parameters must be present for an insert into the calendars table. Returns the new row id or
     * -1 when the insert gives null.
     */
    private static long createCalendar(Context context) {
        TimeZone timeZone = TimeZone.getDefault();
        ContentValues content = new ContentValues();
        // 日历名称
        content.put(Calendars.NAME, CALENDAR_NAME);
        // 账户名称
        content.put(Calendars.ACCOUNT_NAME, ACCOUNT_NAME);
        // 账户类型
        content.put(Calendars.ACCOUNT_TYPE, ACCOUNT_TYPE);
        // 日历显示的名称
        content.put(Calendars.CALENDAR_DISPLAY_NAME, CALENDAR_DISPLAY_NAME);
        // 日历可见度
        content.put(Calendars.VISIBLE, 1);
        // 日历颜色
        content.put(Calendars.CALENDAR_COLOR, Color.BLUE);
        // 用户访问级别
        content.put(Calendars.CALENDAR_ACCESS_LEVEL, Calendars.CAL_ACCESS_OWNER);
        // 事件是否同步1 or 0
        content.put(Calendars.SYNC_EVENTS, 1);
        // 日历所在时区
        content.put(Calendars.CALENDAR_TIME_ZONE, timeZone.getID());
        // 日历所有者账户
        content.put(Calendars.OWNER_ACCOUNT, ACCOUNT_NAME);
        // 是否允许组织者回复事件
        content.put(Calendars.CAN_ORGANIZER_RESPOND, 0);
        Uri calendarUri = Uri.parse(CALENDARS_URI);
        calendarUri = calendarUri.buildUpon()
                .appendQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, "true")
                .appendQueryParameter(Calendars.ACCOUNT_NAME, ACCOUNT_NAME)
                .appendQueryParameter(Calendars.ACCOUNT_TYPE, ACCOUNT_TYPE).build();
        Uri calendarUrl = context.getContentResolver().insert(calendarUri, content);
        // Example: an insert returning ".../calendars/5" gives 5.
        long id = calendarUrl == null ? -1 : ContentUris.parseId(calendarUrl);
        return id;
    }

    // 得到一个可以访问的日历账户，若没有则创建
    private static int getOrCreateCalendarId(Context context) {
        // The created id is not used directly; the table is queried again, which returns the first
        // listed calendar.
        int calId = getCalendarId(context);
        if (calId >= 0) {
            return calId;
        } else if (createCalendar(context) >= 0) {
            return getCalendarId(context);
        }
        return -1;
    }

    /**
     * Safe to call more than once: the field is cleared after dismissal, so later calls do
     * nothing.
     */
    public void closePopupWindow() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
            popupWindow = null;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_article_details);
        // The extras are read before initView, which uses type at once for the header and
        // sections.
        type = getIntent().getStringExtra("type");
        articleId = getIntent().getStringExtra("id");
        isFlag = getIntent().getStringExtra("isFlag");
        version = getIntent().getBooleanExtra("version", false);
        appUrl = getIntent().getStringExtra("appUrl");
        initView();
        // Courseware types ask the courseware endpoint; all others ask the article endpoint; both
        // replies arrive at handler case 101.
        if (type.equals("3") || type.equals("4")) {
            requestCourseware();
        } else {
            initDown();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the key-down of back is consumed; the key-up and other keys go to the default
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                if (isFlag != null) {
                    Intent intent = new Intent(this, MainActivity.class);
                    intent.putExtra("version", version);
                    intent.putExtra("appUrl", appUrl);
                    startActivity(intent);
                }
                finish();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }
    /**
     * Adds one calendar event starting at date (epoch millis) and lasting ten minutes, plus an
     * alert advance days earlier, then shows a toast saying if the reminder row was written. It
     * returns silently when no calendar can be found or created, or when the event insert fails.
     */
    public void addReminder(Context context, String title, String description,
                            long date,int advance) {
        if (context == null) {
            return;
        }
        // The calendar lookup uses this activity and not the context argument; only the inserts
        // below use the context.
        int calId = getOrCreateCalendarId(ArticleDetailsActivity.this);
        if (calId < 0) {
            return;
        }
        // 事件开始的时间
        Calendar cal = Calendar.getInstance();
        // Sending date through Calendar gives back the same millisecond value, so the start time
        // is unchanged.
        cal.setTimeInMillis(date);
        date = cal.getTime().getTime();
        // 单位为毫秒
        cal.setTimeInMillis(date + 1000 * 60 * 10);
        // 事件结束的时间
        long end = cal.getTime().getTime();
        // 插入事件
        ContentValues event = new ContentValues();
        // The event time zone is always "Asia/Shanghai", whatever the device zone, while the start
        // value is already absolute millis.
        event.put(Events.TITLE, title);
        event.put(Events.DESCRIPTION, description);
        event.put(Events.CALENDAR_ID, calId);
        event.put(Events.DTSTART, date);
        event.put(Events.DTEND, end);
        event.put(Events.HAS_ALARM, 1);
        event.put(Events.EVENT_TIMEZONE, "Asia/Shanghai");
        Uri newEvent = context.getContentResolver().insert(Uri.parse(EVENTS_URI), event);
        if (newEvent == null) {
            return;
        }
        // 插入提醒
        ContentValues values = new ContentValues();
        // The reminder links to the new event through the id parsed from its returned URI.
        values.put(Reminders.EVENT_ID, ContentUris.parseId(newEvent));
        // 提前advance天提醒
        values.put(Reminders.MINUTES, advance * 24 * 60);
        // Example: advance 7 gives 7 × 24 × 60 = 10080 minutes before the start, shown as an
        // alert.
        values.put(Reminders.METHOD, Reminders.METHOD_ALERT);
        // A null URI means the reminder insert failed, even though the event row was already
        // written.
        Uri uri = context.getContentResolver().insert(Uri.parse(REMINDERS_URI), values);
        Toast.makeText(ArticleDetailsActivity.this,
                uri == null ? "添加提醒失败" : "添加提醒成功", Toast.LENGTH_LONG).show();
    }

}
