/*
 * Shows one discussion entry passed in through the launching Intent's extras, together with a
 * paged list of its replies. The user can post a reply, like or unlike a reply, and open commenter
 * profiles. Every network call goes through HttpRequest with the shared handler. Message code 104
 * goes to handleResponse, which either appends a page of replies or applies a like toggle. Code
 * 101 goes to initJSON, which reloads from page 1. onCreate must read the extras before initView,
 * because initView renders them and starts the first load.
 */
package com.example.yikangjie.yiyaojiedemo.ActivityDemo;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import com.example.yikangjie.yiyaojiedemo.AppUtils;
import com.example.yikangjie.yiyaojiedemo.CustomViewDemo.ListViewForScrollView;
import com.example.yikangjie.yiyaojiedemo.HttpRequest;
import com.example.yikangjie.yiyaojiedemo.R;
import com.example.yikangjie.yiyaojiedemo.adapter.CommentAdapter;
import com.example.yikangjie.yiyaojiedemo.model.BeanComment;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommentActivity extends AppCompatActivity {
    private TextView nameView;
    private TextView timeView;
    private TextView contentView;
    private TextView praiseView;
    private TextView checkView;
    private TextView headerView;
    private LinearLayout returnLayout;
    private ListViewForScrollView commentList;
    private ImageView headImage;
    private ImageView commentImage;
    private ImageView praiseImage;
    private EditText commentEdit;
    private SmartRefreshLayout refreshLayout;
    private SharedPreferences userPrefs;

    /**
     * Id of the parent discussion; sent as discussId when loading replies and as parentId when
     * posting one.
     */
    private String discussId;
    private String time;
    private String content;
    /**
     * Parsed from the "count" extra and afterwards only changed locally, by one per posted reply,
     * never refreshed from a server answer.
     */
    private int commentCount;
    private String praise;
    private String icon;
    private String userName;
    private String isPraise;
    private String recordId;
    /**
     * User id the next posted reply is aimed at; a row's reply icon switches it to that commenter,
     * and the main comment icon switches it back to defaultHitUserId.
     */
    private String hitUserId;
    /**
     * Snapshot of the Intent's hitUserId, kept so the reply target can be restored and the header
     * avatar can open that user's profile.
     */
    private String defaultHitUserId;

    /**
     * 1-based page of replies; reset to 1 on refresh or after a post, and incremented on
     * load-more.
     */
    private int pageNum=1;
    private ArrayList<BeanComment> comments=new ArrayList<>();
    private CommentAdapter commentAdapter;
    /**
     * Index of the row whose like request is in flight; handleResponse updates that row when the
     * result arrives, so tapping another row before then moves the target.
     */
    private int selectedPosition=0;

    /**
     * Each message carries the raw JSON text under the "value" key of its data bundle, and
     * msg.what selects the parser.
     */
    public Handler handler = new Handler ( ) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 104:
                    String response=msg.getData ().getString ("value");
                    handleResponse (response);
                    break;
                case 101:
                    String data=msg.getData ().getString ("value");
                    initJSON (data);
                    break;
            }
        }
    };

    /**
     * A non-empty msg is toasted and the list restarts from page 1: it clears, notifies the
     * adapter so stale rows vanish, then loads again. An empty msg does nothing, and JSON without
     * "msg" is only logged.
     */
    private void initJSON(String data){
        try {
            JSONObject object=new JSONObject (data);
            String msg=object.getString ("msg");
            if(!msg.equals ("")){
                Toast.makeText (this,msg,Toast.LENGTH_LONG).show ();
                comments.clear ();
                if(commentAdapter!=null) commentAdapter.notifyDataSetChanged ();
                pageNum=1;
                loadComments ();
            }
        } catch (JSONException e) {
            e.printStackTrace ();
        }
    }

    /**
     * Aims the next reply at the tapped row's commenter: it focuses the edit box before asking for
     * the soft keyboard, since showSoftInput needs a focused view, and shows the name in the hint.
     */
    private CommentAdapter.OnPinClickListener replyClickListener=new CommentAdapter.OnPinClickListener () {
        @Override
        public void onPinClick(int position) {
            BeanComment comment=comments.get (position);
            commentEdit.setFocusable (true);
            commentEdit.setFocusableInTouchMode (true);
            commentEdit.requestFocus ();
            commentEdit.findFocus ();
            commentEdit.setHint ("回复:"+comment.getName ());
            hitUserId=comment.getUserId ();
            ((InputMethodManager)commentEdit.getContext ().getSystemService (Context.INPUT_METHOD_SERVICE))
                    .showSoftInput (commentEdit,0);
        }
    };

    /**
     * An action of "head" opens the commenter's profile; any other action value toggles the like
     * on that row, which needs a logged-in user and otherwise opens LoginActivity.
     */
    private CommentAdapter.OnCommentActionListener itemClickListener=new CommentAdapter.OnCommentActionListener () {
        @Override
        public void onCommentAction(int position, String s) {
            if(s.equals ("head")){
                Intent intent=new Intent (CommentActivity.this,PersonalInformationActivity.class);
                intent.putExtra ("userIds",comments.get (position).getUserId ());
                startActivity (intent);
            }else {
                selectedPosition=position;
                BeanComment comment=comments.get (position);
                String userId=userPrefs.getString ("userId","");
                if(!userId.equals ("")){
                    HttpRequest request=new HttpRequest (CommentActivity.this,handler);
                    HashMap<String,Object> params=new HashMap<> ();
                    // Sends the opposite of the row's current state: "1" sends isGood "0", and any
                    // other value sends "1".
                    if(comments.get (selectedPosition).getIsPraise ().equals ("1")){
                        //取消点赞
                        params.put ("isGood","0");
                    }else {
                        //点赞
                        params.put ("isGood","1");
                    }
                    params.put ("type", "0");
                    params.put ("userId", userId);
                    params.put ("articleId", comment.getId ());
                    params.put ("flag", "3");
                    request.setTag ("viewPager");
                    request.sendRequest ("http://server.example/app/good/good.htm", 1, params);
                }else {
                    Intent intent=new Intent (CommentActivity.this,LoginActivity.class);
                    startActivity (intent);
                }
            }
        }
    };

    /**
     * Binds the views, renders the header entry from the extras, wires the listeners, loads the
     * avatar, then requests the first page of replies.
     */
    private void initView(){
        ScrollView scrollView=(ScrollView)findViewById (R.id.activity_comment_myScrollView);
        commentList=(ListViewForScrollView)findViewById (R.id.activity_comment_lv);
        nameView=(TextView)findViewById (R.id.activity_comment_name);
        timeView=(TextView)findViewById (R.id.activity_comment_time);
        contentView=(TextView)findViewById (R.id.activity_comment_content);
        praiseView=(TextView)findViewById (R.id.activity_comment_zantv);
        checkView=(TextView)findViewById (R.id.activity_comment_chakan);
        headerView=(TextView)findViewById (R.id.comment_head);
        returnLayout=(LinearLayout)findViewById (R.id.comment_return);
        headImage=(ImageView)findViewById (R.id.activity_comment_head);
        praiseImage=(ImageView)findViewById (R.id.activity_comment_praose);
        commentImage=(ImageView)findViewById (R.id.activity_comment_pinimg);
        commentEdit=(EditText)findViewById (R.id.activity_comment_etcomment);
        LinearLayout commentLayout=(LinearLayout)findViewById (R.id.activity_comment_commentll);
        // The header reads the count followed by "条回复", e.g. a count extra of "5" shows "5条回复".
        headerView.setText (commentCount+"条回复");
        returnLayout.setOnClickListener (new View.OnClickListener () {
            @Override
            public void onClick(View v) {
                finish ();
            }
        });
        final InputMethodManager imm=(InputMethodManager)getSystemService (Context.INPUT_METHOD_SERVICE);
        // Only an Enter key-down is consumed (returns true); the matching key-up and all other
        // keys fall through to default handling.
        commentEdit.setOnKeyListener (new View.OnKeyListener () {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if ((keyCode == KeyEvent.KEYCODE_ENTER) &&
                        (event.getAction() == KeyEvent.ACTION_DOWN)) {
                    String userId=userPrefs.getString ("userId","");
                    if(!userId.equals ("")){
                        String text=commentEdit.getText().toString();
                        if(!TextUtils.isEmpty (text)){
                            // The text is sent Unicode-escaped through AppUtils.toUnicodeEscaped,
                            // while the displayed entry content is passed through
                            // AppUtils.unescapeUnicode.
                            text=AppUtils.toUnicodeEscaped (text);
                            HttpRequest request=new HttpRequest (CommentActivity.this,handler);
                            HashMap<String,Object> params=new HashMap<> ();
                            userPrefs=getSharedPreferences ("userdata",MODE_PRIVATE);
                            params.put ("userId",userId);
                            params.put ("text",text);
                            params.put ("recordId",recordId);
                            params.put ("parentId",discussId);
                            params.put ("hitUserId",hitUserId);
                            request.sendRequest ("http://server.example/app/discuss/reply.htm",1,params);
                            // The count is raised as soon as the request is sent, before any
                            // server answer, so the header grows even if the post fails.
                            commentCount=commentCount+1;
                            headerView.setText ((commentCount)+"条回复");
                            imm.hideSoftInputFromWindow (commentEdit.getWindowToken (),0);
                            // Only the text is cleared; the hint and hitUserId stay, so the next
                            // post goes to the same target.
                            commentEdit.setText ("");
                        }else {
                            Toast.makeText (CommentActivity.this,"评论不能为空",Toast.LENGTH_LONG).show ();
                        }
                    }else {
                        Intent intent=new Intent (CommentActivity.this,LoginActivity.class);
                        startActivity (intent);
                    }
                    return true;
                }
                return false;
            }
        });
        checkView.setOnClickListener (new View.OnClickListener () {
            @Override
            public void onClick(View v) {
                finish ();
            }
        });
        nameView.setText (userName);
        timeView.setText (time);
        contentView.setText (AppUtils.unescapeUnicode (content));
        praiseView.setText (praise);
        // "0" shows the not-liked drawable; any other value shows the liked one.
        if(isPraise.equals ("0")){
            praiseImage.setBackgroundResource (R.drawable.praisel);
        }else {
            praiseImage.setBackgroundResource (R.drawable.praisecomment);
        }
        commentImage.setOnClickListener (new View.OnClickListener () {
            @Override
            public void onClick(View v) {
                commentEdit.setFocusable (true);
                commentEdit.setFocusableInTouchMode (true);
                commentEdit.requestFocus ();
                commentEdit.findFocus ();
                commentEdit.setHint ("回复:"+userName);
                // Restores the discussion author as the reply target after a row's reply icon
                // changed it.
                hitUserId=defaultHitUserId;
                ((InputMethodManager)commentEdit.getContext ().getSystemService (Context.INPUT_METHOD_SERVICE))
                        .showSoftInput (commentEdit,0);
            }
        });
        refreshLayout=(SmartRefreshLayout)findViewById (R.id.comment_smartLayout);
        // Pull-to-refresh: clears the list and notifies the adapter first, then reloads from page
        // 1.
        refreshLayout.setOnRefreshListener (new OnRefreshListener () {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                comments.clear ();
                if(commentAdapter!=null) commentAdapter.notifyDataSetChanged ();
                pageNum=1;
                loadComments ();
            }
        });
        // Load-more asks for the next page; handleResponse appends its rows to the existing list.
        refreshLayout.setOnLoadMoreListener (new OnLoadMoreListener () {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                pageNum=pageNum+1;
                loadComments ();
            }
        });
        headImage.setOnClickListener (new View.OnClickListener () {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent (CommentActivity.this,PersonalInformationActivity.class);
                intent.putExtra ("userIds",defaultHitUserId);
                startActivity (intent);
            }
        });

        // The avatar URL is the server base joined with the icon path. Placeholder, error and
        // fallback are all the default head drawable, so a missing or failing icon still shows it,
        // and the image is circle-cropped.
        String requestUrl="http://server.example/"+icon;
        RequestOptions options = new RequestOptions()
                .placeholder(R.drawable.head)
                .error(R.drawable.head)
                .fallback(R.drawable.head);

        Glide.with(this).load(requestUrl)
                .apply(options)
                .apply(RequestOptions.bitmapTransform(new CropCircleTransformation()))
                .into(headImage);

        // First page load; the scroll view is then nudged to a small offset.
        loadComments ();
        scrollView.smoothScrollTo(0,20);
    }

    /**
     * Requests the current pageNum of replies for discussId. userId is added only when one is
     * stored, and pageNum is sent as an Integer, not a string.
     */
    private void loadComments(){
        HttpRequest request=new HttpRequest (CommentActivity.this,handler);
        request.setTag ("viewPager");
        HashMap<String,Object> params=new HashMap<> ();
        userPrefs=getSharedPreferences ("userdata",MODE_PRIVATE);
        String userId=userPrefs.getString ("userId","");
        if(!userId.equals ("")){
            params.put ("userId",userId);
        }
        params.put ("discussId",discussId);
        params.put ("pageNum",pageNum);
        params.put ("type","0");
        request.sendRequest ("http://server.example/app/discuss/twoLevelList.htm",1,params);
    }

    /**
     * An empty msg means a page arrived: each element of "obj" becomes a BeanComment appended to
     * comments, then a fresh adapter is built and attached. A missing field throws JSONException
     * midway, keeping the rows already appended. A msg of "操作成功" flips the selectedPosition row's
     * isPraise and shifts its praise count by one; any other msg is ignored.
     */
    private void handleResponse(String response){
        try {
            JSONObject object=new JSONObject (response);
            String msg=object.getString ("msg");
            if(msg.equals ("")){
                JSONArray array=object.getJSONArray ("obj");
                for(int i=0;i<array.length ();i++){
                    JSONObject data=array.getJSONObject (i);
                    BeanComment comment=new BeanComment ();
                    comment.setId (data.getString ("id"));
                    comment.setName (data.getString ("name"));
                    comment.setText (data.getString ("text"));
                    comment.setCreateTime (data.getString ("createTime"));
                    comment.setIsPraise (data.getString ("isPraise"));
                    comment.setPraise (data.getString ("praise"));
                    comment.setUserId (data.getString ("userId"));
                    comment.setIcon (data.getString ("icon"));
                    comments.add (comment);
                }
                commentAdapter=new CommentAdapter ();
                commentAdapter.setData (comments,itemClickListener,replyClickListener);
                commentList.setAdapter (commentAdapter);
            }else {
                if(msg.equals ("操作成功")){
                    if(comments.get (selectedPosition).getIsPraise ().equals ("0")){
                        comments.get (selectedPosition).setIsPraise ("1");
                        // Integer.valueOf throws NumberFormatException on a non-numeric praise
                        // value, which the JSONException catch below does not handle.
                        int count= Integer.valueOf (comments.get (selectedPosition).getPraise ())-1;
                        comments.get (selectedPosition).setPraise (count+"");
                    }else {
                        comments.get (selectedPosition).setIsPraise ("0");
                        int count= Integer.valueOf (comments.get (selectedPosition).getPraise ())+1;
                        comments.get (selectedPosition).setPraise (count+"");
                    }

                    // The adapter is re-bound to the same list and reattached so the changed row
                    // redraws.
                    commentAdapter.setData (comments,itemClickListener,replyClickListener);
                    commentList.setAdapter (commentAdapter);
                    commentAdapter.notifyDataSetChanged ();
                }
            }
            // Both refresh indicators are closed after every parsed response, with a 200 ms delay,
            // whether it was a page or a like result.
            refreshLayout.finishRefresh (200);
            refreshLayout.finishLoadMore (200);
        } catch (JSONException e) {
            e.printStackTrace ();
        }
    }

    /**
     * Reads every extra first; "count" must be a numeric string, since Integer.valueOf throws on
     * null or other text.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate (savedInstanceState);
        setContentView (R.layout.activity_comment);

        discussId=getIntent ().getStringExtra ("id");
        time=getIntent ().getStringExtra ("time");
        content=getIntent ().getStringExtra ("content");
        commentCount=Integer.valueOf (getIntent ().getStringExtra ("count"));
        praise=getIntent ().getStringExtra ("praise");
        icon=getIntent ().getStringExtra ("icon");
        userName=getIntent ().getStringExtra ("name");
        isPraise=getIntent ().getStringExtra ("isPraise");
        recordId=getIntent ().getStringExtra ("recordId");
        hitUserId=getIntent ().getStringExtra ("hitUserId");
        // Copied before any reply icon can overwrite hitUserId.
        defaultHitUserId=hitUserId;
        initView ();
    }
}
