/*
 * Shows one discussion record with its files and paged first-level comments, and lets a logged-in
 * user collect, praise and follow it, praise or open comments, post a comment and share it.
 * onCreate prepares default share image bytes and calls initView, which binds every view and
 * listener and then starts the detail and first comment-page requests. Every request is built with
 * HttpRequest and the shared handler, and the message's what code routes each reply to initJSON,
 * handleResponse or the share-image branch. Collect, praise, follow and comment-praise replies all
 * arrive in handleResponse, so each click sets requestType before sending and the reply is applied
 * to whichever toggle that field names when it arrives.
 */
package com.example.yikangjie.yiyaojiedemo.ActivityDemo;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import com.example.yikangjie.yiyaojiedemo.AppUtils;
import com.example.yikangjie.yiyaojiedemo.CustomViewDemo.ListViewForScrollView;
import com.example.yikangjie.yiyaojiedemo.CustomViewDemo.MyTextView;
import com.example.yikangjie.yiyaojiedemo.HttpRequest;
import com.example.yikangjie.yiyaojiedemo.R;
import com.example.yikangjie.yiyaojiedemo.adapter.CommentAdapter;
import com.example.yikangjie.yiyaojiedemo.adapter.DiscussionImageAdapter;
import com.example.yikangjie.yiyaojiedemo.model.BeanComment;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import jp.wasabeef.glide.transformations.CropCircleTransformation;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 讨论更新详情界面
 */
public class DiscussionDetailsActivity extends AppCompatActivity {
    //讨论更新的点赞，收藏，评论图标，评论个数，评论内容
    private ImageView praiseView, collectView, shareView,headImage;
    private TextView commentCountView,titleView,doctorNameView;
    private Button attentionButton;
    //讨论更新的评论输入edittext和评论列表
    private EditText commentInput;
    private ListViewForScrollView commentListView;
    private RecyclerView filesView;
    private ImageView returnView;
    private DiscussionImageAdapter filesAdapter;
    private PopupWindow popupWindow;
    private MyTextView contentView;
    private TextView timeView, officeView;
    private String content,title;
    private Bitmap defaultHeadBitmap;
    /**
     * JPEG bytes handed to the share call. onCreate fills them from the default head image, and
     * they are replaced only if a downloaded share icon decodes into a bitmap.
     */
    private byte[] shareImageBytes;
    /**
     * Relative path of the share image taken from the detail reply. When it is empty no download
     * is started and the default bytes stay in place.
     */
    private String shareIcon;
    //参数
    private String recordId;
    /**
     * The "userdata" preferences. An empty "userId" is treated as not logged in, and the action
     * listeners then open LoginActivity instead of sending a request.
     */
    private SharedPreferences userPrefs;
    //评论加载的的页码
    private int pageNum = 1;
    //讨论更新评论列表内容
    private ArrayList<BeanComment> comments = new ArrayList<>();
    //讨论更新的的图片url路径和缩略图路径
    private List<String> imageUrls = new ArrayList<>();
    /**
     * Kept index-aligned with imageUrls. The adapter shows these thumbnails, and a tap at position
     * i opens imageUrls.get(i).
     */
    private List<String> thumbUrls = new ArrayList<>();
    //记录类别的类型，收藏点赞关注时在handler中代表不同的操作
    private int requestType = 0;
    //关注的标记
    private String isCollect, isPraise, doctorId = "", isHit = "";
    //评论点赞的标记
    private CommentAdapter commentAdapter;
    /**
     * Index of the comment whose praise request was sent last. handleResponse reads it when
     * requestType is 1, so a tap on another row before the reply arrives redirects the update to
     * that row.
     */
    private int commentPosition = 0;
    /**
     * Starts from the detail's "oneCount" and is raised locally by one for each posted comment, so
     * the header updates without a reload.
     */
    private int commentCount = 0;
    //二次请求网络刷新和加载用到的库
    private SmartRefreshLayout refreshLayout;
    //处理请求返回的消息
    @SuppressLint("HandlerLeak")
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {//接收传来的数据
            // Code 101 goes to the detail parser, 104 to the comment and toggle parser, and 102
            // carries raw image bytes under the "image" key.
            switch (msg.what) {
                case 101:
                    String value1 = msg.getData().getString("value");
                    initJSON(value1);
                    break;
                case 104:
                    String value2 = msg.getData().getString("value");
                    handleResponse(value2);
                    break;
                case 102:
                {
                    byte[] info = msg.getData().getByteArray("image");
                    // If the bytes do not decode, the branch exits and shareImageBytes keeps its
                    // previous value.
                    Bitmap bit=BitmapFactory.decodeByteArray(info,0,info.length);
                    if(bit==null) break;
                    //对图片进行压缩
                    ByteArrayOutputStream baos=new ByteArrayOutputStream();
                    // The image is re-encoded at JPEG quality 80 before being stored for sharing.
                    bit.compress(Bitmap.CompressFormat.JPEG,80,baos);
                    shareImageBytes=baos.toByteArray();
                }
                break;
            }

        }
    };
    //处理刷新方法中通过网络请求来的数据
    private void handleResponse(String values) {
        // An empty "msg" marks a comment page. Any other text is treated as the reply to the
        // action recorded in requestType.
        try {
            JSONObject jsonObject = new JSONObject(values);
            String msg = jsonObject.getString("msg");
            if (msg.equals("")) {
                JSONArray obj = jsonObject.getJSONArray("obj");
                // Items are appended to comments, so load-more pages accumulate. This is why the
                // refresh listener clears the list and resets pageNum before reloading.
                for (int i = 0; i < obj.length(); i++) {
                    JSONObject item = obj.getJSONObject(i);
                    BeanComment comment = new BeanComment();
                    comment.setId(item.getString("id"));
                    comment.setName(item.getString("name"));
                    comment.setText(item.getString("text"));
                    comment.setCreateTime(item.getString("createTime"));
                    comment.setIsPraise(item.getString("isPraise"));
                    comment.setPraise(item.getString("praise"));
                    comment.setTwoCount(item.getString("twoCount"));
                    comment.setUserId(item.getString("userId"));
                    comment.setIcon(item.getString("icon"));
                    comments.add(comment);
                }
                // A new adapter is created and attached for every page, giving the list view the
                // whole accumulated list each time.
                commentAdapter = new CommentAdapter();
                commentAdapter.setData(comments, praiseListener,commentClickListener);
                commentListView.setAdapter(commentAdapter);
                // Both indicators are finished with a 200 ms delay, so the same code ends either a
                // pull-to-refresh or a load-more.
                refreshLayout.finishRefresh(200);
                refreshLayout.finishLoadMore(200);
            } else {
                if (requestType == 0) {
                    // The collect state and icon flip only when msg equals "操作成功". Any other
                    // message leaves them unchanged. The icon mapping ("1" shows nocollect)
                    // matches the one initJSON uses.
                    if(msg.equals("操作成功")) {
                        if (isCollect.equals("1")) {
                            isCollect = "0";
                            collectView.setBackgroundResource(R.drawable.collect);
                        } else {
                            isCollect = "1";
                            collectView.setBackgroundResource(R.drawable.nocollect);
                        }
                    }
                } else if (requestType == 2 && msg.equals("操作成功")) {
                    if (isPraise.equals("1")) {
                        isPraise = "0";
                        praiseView.setBackgroundResource(R.drawable.praisel);
                    } else {
                        isPraise = "1";
                        praiseView.setBackgroundResource(R.drawable.praisecomment);
                    }
                } else if (requestType == 3 && jsonObject.getBoolean("result")) {
                    if (isHit.equals("1")) {
                        isHit = "0";
                        attentionButton.setText("已关注");
                    } else {
                        isHit = "1";
                        attentionButton.setText("关注");
                    }
                }else if(requestType==1){
                    if(msg.equals("操作成功")) {
                        if (comments.get(commentPosition).getIsPraise().equals("0")) {
                            comments.get(commentPosition).setIsPraise("1");
                            int count = Integer.valueOf(comments.get(commentPosition).getPraise()) - 1;
                            comments.get(commentPosition).setPraise(count + "");
                        } else {
                            comments.get(commentPosition).setIsPraise("0");
                            int count = Integer.valueOf(comments.get(commentPosition).getPraise()) + 1;
                            comments.get(commentPosition).setPraise(count + "");
                        }
                        // After the entry is changed, the adapter is re-bound and notified so that
                        // row redraws its praise state and count.
                        commentAdapter.setData(comments, praiseListener, commentClickListener);
                        commentListView.setAdapter(commentAdapter);
                        commentAdapter.notifyDataSetChanged();
                    }
                }
            }
        } catch (JSONException e) {
            // Parse errors are only logged. If one happens in a comment page before finishRefresh
            // runs, the refresh or load-more indicator is left running.
            e.printStackTrace();
        }
    }

    private void loadComments() {
        // Sends the current pageNum, so callers must set it first: refresh sets it to 1, and
        // load-more increments it.
        HttpRequest httpRequest = new HttpRequest(this, handler);
        httpRequest.setTag("viewPager");
        HashMap<String, Object> params = new HashMap<>();
        //获取缓存中的我们可以查看的记录的用户id
        userPrefs = getSharedPreferences("userdata", Context.MODE_PRIVATE);
        String userId = userPrefs.getString("userId", "");
        // userId is added only when logged in. recordId, pageNum and type "0" are always sent.
        if (!userId.equals(""))
            params.put("userId", userId);
        params.put("recordId", recordId);
        params.put("pageNum", pageNum);
        params.put("type", "0");
        //发送请求
        httpRequest.sendRequest("http://health-app.example/app/discuss/oneLevelList.htm", 1, params);
    }
    /**
     * 加载详情信息
     */
    private void loadDetail() {
        // Requests the record detail for recordId, with userId added only when present. The reply
        // is parsed by initJSON.
        HttpRequest httpRequest = new HttpRequest(this, handler);
        HashMap<String, Object> params = new HashMap<>();
        //获取缓存中的我们可以查看的记录的用户id
        userPrefs = getSharedPreferences("userdata", Context.MODE_PRIVATE);
        String userId = userPrefs.getString("userId", "");
        if (!userId.equals(""))
            params.put("userId", userId);
        params.put("recordId", recordId);
        //发送请求
        httpRequest.sendRequest("http://health-app.example/app/record/detail.htm", 1, params);
    }
    /**
     * 加载分享图
     */
    private void loadShareImage(String url) {
        // The only request sent with mode 2 and with no parameters. The URL is built by initJSON
        // from shareIcon.
        HttpRequest httpRequest = new HttpRequest(this, handler);
        HashMap<String, Object> params = new HashMap<>();

        httpRequest.sendRequest(url, 2, params);
    }
    //点赞监听事件
    private CommentAdapter.OnCommentActionListener praiseListener=new CommentAdapter.OnCommentActionListener() {
        @Override
        public void onCommentAction(int position,String type) {
            // A "head" action opens the commenter's profile. Any other action type is handled as a
            // praise toggle on that comment and needs a logged-in user.
            if(type.equals("head")){
                Intent intent=new Intent(DiscussionDetailsActivity.this,PersonalInformationActivity.class);
                intent.putExtra("userIds",comments.get(position).getUserId());
                startActivity(intent);
            }else {
                // requestType and commentPosition are set before the request goes out, so
                // handleResponse knows the reply belongs to this comment row.
                requestType = 1;
                BeanComment comment = comments.get(position);
                commentPosition = position;
                //获取缓存中的我们可以查看的记录的用户id
                String userId = userPrefs.getString("userId", "");
                if (!userId.equals("")) {
                    HttpRequest httpRequest = new HttpRequest(DiscussionDetailsActivity.this, handler);
                    HashMap<String, Object> params = new HashMap<>();
                    // isGood asks for the opposite of the current state. For example, isPraise "1"
                    // sends "0", and anything else sends "1".
                    if (comments.get(position).getIsPraise().equals("1"))
                        params.put("isGood", "0");
                    else
                        params.put("isGood", "1");
                    params.put("type", "0");
                    params.put("userId", userId);
                    params.put("articleId", comment.getId());
                    params.put("flag", "3");
                    httpRequest.setTag("viewPager");
                    httpRequest.sendRequest("http://health-app.example/app/good/good.htm", 1, params);
                } else {
                    Intent intent = new Intent(DiscussionDetailsActivity.this, LoginActivity.class);
                    startActivity(intent);
                }
            }
        }
    };
    //条目点击的监听事件
    private CommentAdapter.OnPinClickListener commentClickListener=new CommentAdapter.OnPinClickListener() {
        @Override
        public void onPinClick(int position) {
            // Copies the tapped comment's fields, plus this screen's recordId, into string extras
            // for CommentActivity.
            BeanComment comment=comments.get(position);
            Intent intent=new Intent(DiscussionDetailsActivity.this, CommentActivity.class);
            intent.putExtra("id",comment.getId());
            intent.putExtra("time",comment.getCreateTime());
            intent.putExtra("content",comment.getText());
            intent.putExtra("count",comment.getTwoCount());
            intent.putExtra("praise",comment.getPraise());
            intent.putExtra("icon",comment.getIcon());
            intent.putExtra("name",comment.getName());
            intent.putExtra("isPraise",comment.getIsPraise());
            intent.putExtra("recordId",recordId);
            intent.putExtra("hitUserId",comment.getUserId());
            startActivity(intent);
        }
    };
    /**
     * An empty "msg" carries the detail object in "obj". Any getString on a missing key throws
     * JSONException, which skips the rest of the binding.
     */
    private void initJSON(String values) {
        try {
            JSONObject jsonObject = new JSONObject(values);
            String msg = jsonObject.getString("msg");
            if (msg.equals("")) {
                JSONObject obj = jsonObject.getJSONObject("obj");
                title=obj.getString("title");
                content=obj.getString("text");
                titleView.setText(obj.getString("title"));
                contentView.setText(content);
                isCollect=obj.getString("isCollect");
                isPraise=obj.getString("isPraise");
                doctorNameView.setText(obj.getString("doctorName"));
                timeView.setText(obj.getString("createTime"));
                officeView.setText(obj.getString("officeDetailName"));
                doctorId=obj.getString("doctorId");
                isHit=obj.getString("isHit");
                shareIcon=obj.getString("shareIcon");
                // The follow button is hidden when the logged-in user is the record's doctor.
                if(userPrefs.getString("userId","").equals(doctorId))
                    attentionButton.setVisibility(View.GONE);
                // isHit "1" shows "关注" and any other value shows "已关注". handleResponse flips isHit
                // and this text the same way.
                if(isHit.equals("1"))
                    attentionButton.setText("关注");
                else
                    attentionButton.setText("已关注");
                // The icon path is joined to the server host and loaded with Glide through
                // CropCircleTransformation, which draws the head as a circle.
                String url = "http://health-app.example/" + obj.getString("icon");
                Glide.with(this).load(url)
                        .apply(RequestOptions.bitmapTransform(new CropCircleTransformation()))
                        .into(headImage);
                // Integer.valueOf throws NumberFormatException for a non-numeric "oneCount". That
                // is not a JSONException, so the catch below does not handle it.
                commentCount=Integer.valueOf(obj.getString("oneCount"));
                commentCountView.setText("评论区（"+commentCount+"）");
                if(obj.getString("isPraise").equals("1"))
                    praiseView.setBackgroundResource(R.drawable.praisecomment);
                else
                    praiseView.setBackgroundResource(R.drawable.praisel);
                if(obj.getString("isCollect").equals("1"))
                    collectView.setBackgroundResource(R.drawable.nocollect);
                else
                    collectView.setBackgroundResource(R.drawable.collect);
                // Full URLs and thumbnail URLs are appended in pairs, which keeps the two lists
                // index-aligned for the image click handler.
                JSONArray files = obj.getJSONArray("files");
                for (int i = 0; i < files.length(); i++) {
                    JSONObject file = files.getJSONObject(i);
                    String url2 = file.getString("url");
                    String durl = file.getString("durl");
                    imageUrls.add(url2);
                    thumbUrls.add(durl);
                }
                // The share image is downloaded only when shareIcon is non-empty. Otherwise the
                // default head bytes from onCreate are shared.
                if(!shareIcon.equals("")) {
                    String url3 = "http://health-app.example/" + shareIcon;
                    loadShareImage(url3);
                }
                // The adapter gets only the thumbnails and is attached here, after the detail
                // arrives, even though it was created in initView.
                filesAdapter.setImageUrls(thumbUrls);
                filesView.setAdapter(filesAdapter);
            } else {
                // A non-empty msg is shown as a toast. The comment list is then cleared and
                // reloaded from page 1.
                Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
                comments.clear();
                if (commentAdapter != null) commentAdapter.notifyDataSetChanged();
                pageNum=1;
                loadComments();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * 初始化当前界面的各个控件st
     */
    private void initView() {
        //点赞等图标
        praiseView = findViewById(R.id.activity_discussion_details_zan);
        // Preferences are loaded here, before any listener is attached, because every click
        // handler reads userId from them.
        userPrefs=getSharedPreferences("userdata", Context.MODE_PRIVATE);
        collectView = findViewById(R.id.activity_discussion_details_djsc);
        shareView = findViewById(R.id.activity_discussion_details_djfx);
        //单个讨论更新内容文本
        contentView = findViewById(R.id.activity_discussion_details_content);
        titleView=findViewById(R.id.activity_discussion_details_title);
        timeView=findViewById(R.id.activity_discussion_details_time);
        officeView=findViewById(R.id.activity_discussion_details_kstv);
        TextView headView=findViewById(R.id.activity_discussion_details_head);
        doctorNameView=findViewById(R.id.activity_discussion_details_nametv);
        commentCountView=findViewById(R.id.activity_discussion_details_tv);
        returnView=findViewById(R.id.activity_discussion_details_return);
        headImage=findViewById(R.id.activity_discussion_details_headimage);
        filesView=findViewById(R.id.activity_discussion_details_lv);
        // Auto-measure plus disabled nested scrolling let the image list size itself to all its
        // rows and scroll with the surrounding page.
        LinearLayoutManager manager=new LinearLayoutManager(this);
        manager.setSmoothScrollbarEnabled(true);
        manager.setAutoMeasureEnabled(true);
        filesView.setNestedScrollingEnabled(false);
        filesView.setHasFixedSize(true);
        filesView.setLayoutManager(manager);
        filesView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // Adds a 15-pixel gap below every image row.
                outRect.bottom = 15;
            }
        });
        //评论列表
        commentListView=findViewById(R.id.activity_discussion_details_lv1);
        //表情图标
        ImageView expression = findViewById(R.id.activity_discussion_details_expression);
        //键盘弹起
        commentInput = findViewById(R.id.activity_discussion_details_et);
        // Declared final so the Enter-key listener below can hide the keyboard with it.
        final InputMethodManager inputManager =
                (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        attentionButton=findViewById(R.id.activity_discussion_details_gzbutton);
        headImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(DiscussionDetailsActivity.this,PersonalInformationActivity.class);
                // doctorId is "" until the detail reply sets it, so an early tap opens the profile
                // with an empty id.
                intent.putExtra("userIds",doctorId);
                startActivity(intent);
            }
        });
        attentionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sets requestType to 3 so the reply is handled by the follow branch. The "type"
                // sent is "0" when isHit is "1", and "1" otherwise, including the initial "".
                requestType=3;
                //获取缓存中的我们可以查看的记录的用户id
                String userId = userPrefs.getString("userId", "");
                if (!userId.equals("")) {
                    HttpRequest httpRequest = new HttpRequest(DiscussionDetailsActivity.this, handler);
                    HashMap<String, Object> params = new HashMap<>();
                    params.put("userId", userId);
                    params.put("hitUserId",doctorId);
                    if(isHit.equals("1"))
                        params.put("type","0");
                    else
                        params.put("type","1");
                    httpRequest.setTag("viewPager");
                    httpRequest.sendRequest("http://health-app.example/app/attention/add.htm", 1, params);
                } else {
                    Intent intent = new Intent(DiscussionDetailsActivity.this, LoginActivity.class);
                    startActivity(intent);
                }

            }
        });
        // Created before the detail loads so the click listener is ready. Its data and the adapter
        // binding come later from initJSON.
        filesAdapter = new DiscussionImageAdapter(this);
        filesAdapter.setOnImageClickListener(new DiscussionImageAdapter.DiscussionImageViewHolder.OnImageClickListener() {
            @Override
            public void onImageClick(View view, int position) {
                if (view.getId() == R.id.adapter_discussion_images){
                    Intent intent=new Intent(DiscussionDetailsActivity.this, ImagesStartsActivity.class);
                    // The position maps into imageUrls, which holds the full-size path at the same
                    // index as the thumbnail shown.
                    String url="http://health-app.example/"+imageUrls.get(position);
                    intent.putExtra("url",url);
                    startActivity(intent);
                }
            }
        });
        returnView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        commentInput.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key-down of Enter is handled, so one press sends at most one comment.
                // Returning true consumes that event.
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                    //获取缓存中的我们可以查看的记录的用户id
                    String userId = userPrefs.getString("userId", "");
                    if (!userId.equals("")) {
                        String text = commentInput.getText().toString();
                        if(!text.equals("")){
                            // The counter and header are raised before the request is sent and are
                            // not adjusted if the post fails.
                            commentCount+=1;
                            commentCountView.setText("评论区（"+commentCount+"）");
                            // The text is passed through AppUtils.toUnicodeEscaped before it
                            // becomes the "text" parameter.
                            text=AppUtils.toUnicodeEscaped(text);
                            HttpRequest httpRequest = new HttpRequest(DiscussionDetailsActivity.this, handler);
                            HashMap<String, Object> params = new HashMap<>();
                            params.put("userId", userId);
                            params.put("text", text);
                            params.put("recordId",recordId);
                            httpRequest.sendRequest("http://health-app.example/app/discuss/add.htm", 1, params);
                            // Once the request is sent, the keyboard is hidden and the input is
                            // cleared.
                            inputManager.hideSoftInputFromWindow(commentInput.getWindowToken(),0);
                            commentInput.setText("");
                        }else{
                            Toast.makeText(DiscussionDetailsActivity.this,"评论不能为空",Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Intent intent = new Intent(DiscussionDetailsActivity.this, LoginActivity.class);
                        startActivity(intent);
                    }
                    return true;
                }
                return false;
            }
        });
        //分享操作
        shareView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only opens the share sheet. Whether sharing happens is decided by the sheet's
                // buttons.
                showPop();
            }
        });
        //收藏点赞操作辅助数据
        collectView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sets requestType to 0 so the reply is handled by the collect branch of
                // handleResponse.
                requestType=0;
                //获取缓存中的我们可以查看的记录的用户id
                String userId = userPrefs.getString("userId", "");
                if (!userId.equals("")) {
                    // isCollect stays null until the detail reply is parsed, so taps before then
                    // are ignored.
                    if (isCollect == null) return;
                    HttpRequest httpRequest = new HttpRequest(DiscussionDetailsActivity.this, handler);
                    HashMap<String, Object> params = new HashMap<>();
                    if (isCollect.equals("1"))
                        params.put("isGood", "0");
                    else
                        params.put("isGood", "1");
                    // Uses the same endpoint and flag as the praise button, but sends type "1"
                    // where praise sends "0".
                    params.put("type", "1");
                    params.put("userId", userId);
                    params.put("articleId", recordId);
                    params.put("flag", "4");
                    httpRequest.setTag("viewPager");
                    httpRequest.sendRequest("http://health-app.example/app/good/good.htm", 1, params);
                } else {
                    Intent intent = new Intent(DiscussionDetailsActivity.this, LoginActivity.class);
                    startActivity(intent);
                }
            }
        });
        praiseView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestType=2;
                //获取缓存中的我们可以查看的记录的用户id
                String userId = userPrefs.getString("userId", "");
                if (!userId.equals("")) {
                    // Like collect, taps are ignored until initJSON has set isPraise.
                    if (isPraise == null) return;
                    HttpRequest httpRequest = new HttpRequest(DiscussionDetailsActivity.this, handler);
                    HashMap<String, Object> params = new HashMap<>();
                    if (isPraise.equals("1"))
                        params.put("isGood", "0");
                    else
                        params.put("isGood", "1");
                    params.put("type", "0");
                    params.put("userId", userId);
                    params.put("articleId", recordId);
                    params.put("flag", "4");
                    httpRequest.setTag("viewPager");
                    httpRequest.sendRequest("http://health-app.example/app/good/good.htm", 1, params);
                } else {
                    Intent intent = new Intent(DiscussionDetailsActivity.this, LoginActivity.class);
                    startActivity(intent);
                }
            }
        });
        //刷新组件st
        refreshLayout=findViewById(R.id.smartLayout_discussion);
        // A refresh empties the list, redraws the adapter if one exists, and reloads from page 1.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                comments.clear();
                if (commentAdapter != null) commentAdapter.notifyDataSetChanged();
                pageNum=1;
                loadComments();
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // Load-more only advances the page. The new items are appended by handleResponse.
                pageNum=pageNum+1;
                loadComments();
            }
        });//刷新组件ed
        //加载收藏和评论
        loadDetail();
        loadComments();
    }
    private void showPop(){
        // Reuses the bottom-dialog layout and relabels its first two text views as the two share
        // targets. The third stays as cancel.
        View popupView=View.inflate(this,R.layout.layout_bottom_dialog,null);
        TextView albumTv=popupView.findViewById(R.id.tv_album);
        TextView cameraTv=popupView.findViewById(R.id.tv_camera);
        TextView cancelTv=popupView.findViewById(R.id.tv_cancel);
        albumTv.setText("分享到朋友");
        cameraTv.setText("分享到朋友圈");
        popupWindow=new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // A transparent background drawable lets an outside touch dismiss the popup on older
        // platform versions.
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // Dims the activity window to half opacity while the sheet is open. The dismiss listener
        // restores full opacity.
        params.alpha = 0.5f;
        getWindow().setAttributes(params);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams params = getWindow().getAttributes();
                params.alpha = 1f;
                getWindow().setAttributes(params);
            }
        });
        popupWindow.setAnimationStyle(R.style.main_menu_photo_anim);
        popupWindow.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        View.OnClickListener onClickListener=new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int i = v.getId();
                // Sharing needs content (set by initJSON) and shareImageBytes. The description is
                // the first 30 characters of content, so 45 characters become characters 0 to 29.
                // The share call passes "1" for this target and "0" for the other.
                if (i==R.id.tv_album&&content!=null)
                {
                    if(shareImageBytes!=null) {
                        String cont="";
                        if(content.length()>30)
                            cont=content.substring(0,30);
                        else cont=content;
                        String url="http://health-app.example/app/common/resdet.do?id="+recordId;
                        AppUtils.shareToWeChat(url, title, "1",cont,DiscussionDetailsActivity.this,shareImageBytes);
                    }
                }
                else if (i==R.id.tv_camera&&content!=null)
                {
                    String cont="";
                    if(content.length()>30)
                        cont=content.substring(0,30);
                    else cont=content;
                    if(shareImageBytes!=null) {
                        String url="http://health-app.example/app/common/resdet.do?id="+recordId;
                        AppUtils.shareToWeChat(url, title, "0",cont,DiscussionDetailsActivity.this,shareImageBytes);
                    }
                }
                // Every button, cancel included, closes the sheet, even when the share call was
                // skipped.
                closePopupWindow();
            }
        };
        albumTv.setOnClickListener(onClickListener);
        cameraTv.setOnClickListener(onClickListener);
        cancelTv.setOnClickListener(onClickListener);
    }
    /**
     * 关闭已经打开的底部窗口
     */
    public void closePopupWindow() {
        // The field is cleared after dismissing, so the next showPop builds a new window.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
            popupWindow = null;
        }
    }
    //生命周期方法
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        //获取从上一个界面传过来的数据
        setContentView(R.layout.activity_discussion_details);
        Intent intent = getIntent();
        // recordId comes from the "Id" extra. It is null if the extra is missing, and that null is
        // then put into every request's parameters.
        recordId = intent.getStringExtra("Id");
        defaultHeadBitmap=BitmapFactory.decodeResource(getResources(),R.drawable.ic_heads);
        // Gives the share buttons usable image bytes before, or without, the share icon download.
        shareImageBytes=AppUtils.compressBitmap(defaultHeadBitmap);
        // Called after setContentView because initView looks up the views in that layout.
        initView();
    }
}
