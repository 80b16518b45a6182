/*
 * Lists the signed-in user's paid course orders page by page and lets the user pick orders, with
 * their amounts, to request an invoice for. initDown sends a request; the result comes back
 * through the handler to parseResponse. parseResponse appends the orders to indents, marks each id
 * unselected in selectionMap and passes both, with editMode, to the adapter. The click listeners
 * share indents, selectionMap, totalMoney, editMode and allSelected, change them together and
 * redraw the total label after each change. The invoice button passes the chosen ids and total to
 * ApplyForInvoiceActivity, and an "ok" result clears all state and reloads page 1.
 */
package com.example.yikangjie.yiyaojiedemo.ActivityDemo;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.yikangjie.yiyaojiedemo.CustomViewDemo.SpaceItemDecoration;
import com.example.yikangjie.yiyaojiedemo.HttpRequest;
import com.example.yikangjie.yiyaojiedemo.R;
import com.example.yikangjie.yiyaojiedemo.adapter.CourseOrderAdapter;
import com.example.yikangjie.yiyaojiedemo.model.BeanIndent;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的订单
 */

public class MyPayCourseActivity extends AppCompatActivity {
    /**
     * 申请发票
     */
    private TextView applyText;
    /**
     * 课程列表
     */
    private RecyclerView recyclerView;

    /**
     * 返回键
     */
    private ImageView returnImage;
    /**
     *全选图标
     */
    private ImageView okImage;
    /**
     * 我的订单适配器
     */
    private CourseOrderAdapter adapter;
    /**
     * 加载联网数据
     */
    private SmartRefreshLayout refreshLayout;
    /**
     * Private "userdata" preferences file; initDown reads its "userId" entry to choose whose
     * orders are fetched.
     */
    private SharedPreferences preferences;
    /**
     * 页码
     */
    private int pageNum=1;
    /**
     * 数据源
     */
    private List<BeanIndent> indents=new ArrayList<>();

    /**
     * Bottom bar holding the total, the select-all icon and the invoice button; it is shown only
     * while editMode is true.
     */
    private LinearLayout bottomLayout;
    /**
     * 是否处于编辑模式
     */
    private Boolean editMode=false;
    /**
     * 所有内容的选中情况
     */
    private HashMap<String,Boolean> selectionMap=new HashMap<>();
    /**
     * 底部栏总金额
     */
    private Float totalMoney=0f;
    /**
     *底部合计金额
     */
    private TextView moneyText;
    /**
     * 是否是全选状态
     */
    private Boolean allSelected=false;
    //是否有未选中内容
    private Boolean hasUnselected=false;
    /**
     * 申请发票按钮
     */
    private Button invoiceButton;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_par_course);
       initView();
    }

    private void initView(){
        applyText=(TextView)findViewById(R.id.activity_my_par_course_apply_for);
        invoiceButton=(Button)findViewById(R.id.activity_my_par_course_btnApply);
        returnImage=(ImageView)findViewById(R.id.activity_my_par_course_return);
        moneyText=(TextView)findViewById(R.id.activity_my_par_course_money);
        bottomLayout=(LinearLayout)findViewById(R.id.activity_my_par_course_ll);
        okImage=(ImageView)findViewById(R.id.activity_my_par_course_okImage);
        preferences=getSharedPreferences("userdata", Context.MODE_PRIVATE);
        recyclerView=(RecyclerView)findViewById(R.id.activity_my_par_course_rv);
        LinearLayoutManager layoutManager=new LinearLayoutManager(this);
        layoutManager.setSmoothScrollbarEnabled(true);
        layoutManager.setAutoMeasureEnabled(true);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new SpaceItemDecoration(24));
        // The total label is "合计：", then the amount with two decimals, then "元". The same pattern
        // is rebuilt after every change to totalMoney below.
        String str="合计：" + String.format("%.2f", totalMoney)+"元";
        SpannableStringBuilder ssb=new SpannableStringBuilder(str);
        // The span runs from index 3, just after the three-character "合计：" prefix, to length-1,
        // stopping before the final "元", so only the number is colored. For 12.5 the text
        // "合计：12.50元" has length 9 and the span covers indices 3 to 8, "12.50".
        ssb.setSpan(new ForegroundColorSpan(Color.parseColor("#e60012")), 3, str.length()-1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        moneyText.setText(ssb);
        // Requests page 1, since pageNum starts at 1; the result reaches parseResponse through
        // handler.
        initDown();

        adapter=new CourseOrderAdapter(this);
        // setData is repeated with the current list, map and editMode after every change, followed
        // by notifyDataSetChanged, so the rows show the latest selection state.
        adapter.setData(indents,selectionMap,editMode);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new CourseOrderAdapter.OrderViewHolder.OrderItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Only clicks on the row's root layout are handled; clicks on any other view id
                // have no effect.
                switch (view.getId()){
                    case R.id.adapter_my_pay_course_ll:
                        // Reset before the scan below, so a true left over from an earlier click
                        // cannot keep the select-all icon off.
                        hasUnselected=false;
                        BeanIndent bean=indents.get(position);
                        if (editMode){//当前处于编辑模式、进行相关操作
                            // Only orders whose isopen is "0" can be selected; any other value
                            // only shows the "already invoiced" toast.
                            if (bean.getIsopen().equals("0")){//未开发票
                                if (!selectionMap.get(bean.getId())){//当前订单未被选中
                                    selectionMap.put(bean.getId(),true);
                                    // sjMoney holds the paid amount taken from "realityMoney";
                                    // Float.valueOf throws NumberFormatException if that text is
                                    // not a number.
                                    Float f=Float.valueOf(bean.getSjMoney());
                                    totalMoney+=f;
                                    String str="合计：" + String.format("%.2f", totalMoney)+"元";
                                    SpannableStringBuilder ssb=new SpannableStringBuilder(str);
                                    ssb.setSpan(new ForegroundColorSpan(Color.parseColor("#e60012")), 3, str.length()-1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                    moneyText.setText(ssb);
                                    //检查是否已经被全部选中
                                    for (int i = 0; i <indents.size() ; i++) {
                                        // Scans every loaded order but ignores invoiced ones, so
                                        // select-all turns on once every isopen "0" order is
                                        // selected. For example, with A (isopen "0", selected), B
                                        // (isopen "1") and C (isopen "0", just selected), no
                                        // unselected entry is found.
                                        BeanIndent indent=indents.get(i);
                                        if (indent.getIsopen().equals("0")){
                                            if (!selectionMap.get(indent.getId())){//条目中存在没有被选中的且没有开发票的条目
                                                hasUnselected=true;
                                                break;
                                            }
                                        }
                                    }
                                    if (hasUnselected==false){//所有数据均已被选中
                                        allSelected=true;
                                        okImage.setBackgroundResource(R.drawable.ddxx_yes);
                                    }
                                }else {//当前订单已经被选中、取消选中状态
                                    // Deselecting any order also clears allSelected and resets the
                                    // icon, because not every selectable order is picked any more.
                                    selectionMap.put(bean.getId(),false);
                                    Float f=Float.valueOf(bean.getSjMoney());
                                    // Subtracts the same parsed amount that was added on
                                    // selection, so totalMoney stays equal to the sum of the
                                    // selected orders.
                                    totalMoney-=f;
                                    String str="合计：" + String.format("%.2f", totalMoney)+"元";
                                    SpannableStringBuilder ssb=new SpannableStringBuilder(str);
                                    ssb.setSpan(new ForegroundColorSpan(Color.parseColor("#e60012")), 3, str.length()-1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                    moneyText.setText(ssb);

                                    if (allSelected){
                                        allSelected=false;
                                        okImage.setBackgroundResource(R.drawable.dd_xxno);
                                    }
                                }
                            }else {//已经开发票
                                Toast.makeText(MyPayCourseActivity.this,"此单已开发票",Toast.LENGTH_LONG).show();
                            }
                            // Runs after the toast branch too, so the adapter always gets the
                            // current state.
                            adapter.setData(indents,selectionMap,editMode);
                            adapter.notifyDataSetChanged();
                        }else {//当前未处于编辑模式、进行页面条转功能
                            Intent intent;
                            // Outside selection mode a tap opens the course. Flag "1" goes to the
                            // live details screen, "0" to the specialist details screen, and any
                            // other value does nothing.
                            if (bean.getVideoType().equals("1")){//直播
                                intent=new Intent(MyPayCourseActivity.this,LiveDetailsActivity.class);
                            }else if (bean.getVideoType().equals("0")){//专科
                                intent=new Intent(MyPayCourseActivity.this,SpecialistDetailsActivity.class);
                            }else return;
                            // The detail screen receives the video id, not the order id.
                            intent.putExtra("id",bean.getVideoId());
                            startActivity(intent);
                        }
                        break;
                }
            }
        });
        applyText.setOnClickListener(new View.OnClickListener() {//申请发票按钮监听
            @Override
            public void onClick(View v) {
                // Leaving selection mode discards every selection. Each loaded id is set back to
                // false, the total drops to zero, select-all is cleared and the bottom bar hides.
                if (editMode){//如果本来已处于选择模式则切换为申请发票模式
                    applyText.setText("申请发票");
                    editMode=false;
                    bottomLayout.setVisibility(View.GONE);
                    totalMoney=0f;
                    for (int i=0;i<indents.size();i++){
                        BeanIndent indent=indents.get(i);
                        selectionMap.put(indent.getId(), false);
                    }
                    String str="合计：" + String.format("%.2f", totalMoney)+"元";
                    SpannableStringBuilder ssb=new SpannableStringBuilder(str);
                    ssb.setSpan(new ForegroundColorSpan(Color.parseColor("#e60012")), 3, str.length()-1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    moneyText.setText(ssb);
                    allSelected=false;
                    okImage.setBackgroundResource(R.drawable.dd_xxno);
                }else{//如果没有处于选择模式则切换为选择模式
                    // Entering selection mode keeps the current selections and total. These are
                    // all false and zero here, because startup, leaving the mode, refreshing and a
                    // successful invoice all reset them.
                    applyText.setText("取消申请");
                    editMode=true;
                    bottomLayout.setVisibility(View.VISIBLE);
                }
                adapter.setData(indents,selectionMap,editMode);
                adapter.notifyDataSetChanged();
            }
        });
        okImage.setOnClickListener(new View.OnClickListener() {//全选功能的监听
            @Override
            public void onClick(View v) {
                // When everything selectable is already selected, subtracting each isopen "0"
                // order's amount brings totalMoney back to zero. For example, 30.00 from orders of
                // 10.00 and 20.00 becomes 0.00.
                if (allSelected){//本来处于全选状态
                    allSelected=false;
                    for (int i=0;i<indents.size();i++){
                        BeanIndent indent=indents.get(i);
                        if (indent.getIsopen().equals("0")){//判断当前条目是否开启发票、开启的不处理
                            selectionMap.put(indent.getId(), false);
                            Float f=Float.valueOf(indent.getSjMoney());
                            totalMoney-=f;
                            String str="合计：" + String.format("%.2f", totalMoney)+"元";
                            SpannableStringBuilder ssb=new SpannableStringBuilder(str);
                            ssb.setSpan(new ForegroundColorSpan(Color.parseColor("#e60012")), 3, str.length()-1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            moneyText.setText(ssb);
                        }
                    }
                    okImage.setBackgroundResource(R.drawable.dd_xxno);
                }else {//处于非全选状态转变为全选状态
                    // The total is rebuilt from zero rather than added to, so orders selected
                    // before select-all are not counted twice. With A=10 already selected and
                    // B=20, the sum ends at 30, not 40.
                    totalMoney=0f;
                    allSelected=true;
                    for (int i=0;i<indents.size();i++){
                        BeanIndent indent=indents.get(i);
                        if (indent.getIsopen().equals("0")){
                            selectionMap.put(indent.getId(), true);
                            Float f=Float.valueOf(indent.getSjMoney());
                            totalMoney+=f;
                            String str="合计：" + String.format("%.2f", totalMoney)+"元";
                            SpannableStringBuilder ssb=new SpannableStringBuilder(str);
                            ssb.setSpan(new ForegroundColorSpan(Color.parseColor("#e60012")), 3, str.length()-1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            moneyText.setText(ssb);
                        }else selectionMap.put(indent.getId(), false);
                        okImage.setBackgroundResource(R.drawable.ddxx_yes);
                    }
                }

                adapter.setData(indents,selectionMap,editMode);
                adapter.notifyDataSetChanged();
            }
        });
        /**
         * 下拉刷新、上拉加载
         */
        refreshLayout=(SmartRefreshLayout)findViewById(R.id.activity_my_par_course_smartLayout);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // A pull-to-refresh drops all loaded orders and selections, resets the total and
                // select-all, and requests page 1 again. editMode and the bottom bar stay as they
                // are.
                indents.clear();
                adapter.notifyDataSetChanged();
                allSelected=false;
                selectionMap.clear();
                totalMoney=0f;
                pageNum=1;
                String str="合计：" + String.format("%.2f", totalMoney)+"元";
                SpannableStringBuilder ssb=new SpannableStringBuilder(str);
                ssb.setSpan(new ForegroundColorSpan(Color.parseColor("#e60012")), 3, str.length()-1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                moneyText.setText(ssb);
                okImage.setBackgroundResource(R.drawable.dd_xxno);
                initDown();
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // The page number goes up before the request, so the first load-more asks for page
                // 2 and parseResponse appends its orders after page 1.
                pageNum++;
                initDown();
            }
        });
        invoiceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A zero total is rejected with a toast, so an empty selection never opens the
                // invoice form. A selection whose amounts add up to zero is rejected the same way.
                if (totalMoney!=0){
                    // Every selected id is followed by a comma, including the last one; for
                    // example, selected ids "a" and "b" give "a,b,". Only isopen "0" orders marked
                    // true are included.
                    String ids="";
                    for (int i=0;i<indents.size();i++){
                        BeanIndent indent=indents.get(i);
                        if (indent.getIsopen().equals("0")){
                            if (selectionMap.get(indent.getId())){
                                ids=ids+indent.getId()+",";
                            }
                        }
                    }
                    Intent intent=new Intent(MyPayCourseActivity.this,ApplyForInvoiceActivity.class);
                    // The amount is sent as text with two decimals, matching the label.
                    intent.putExtra("money",String.format("%.2f", totalMoney));
                    intent.putExtra("ids",ids);
                    // Request code 1 is the code that onActivityResult checks for.
                    startActivityForResult(intent,1);
                }else {
                    Toast.makeText(MyPayCourseActivity.this,"金额必须大于0元",Toast.LENGTH_LONG).show();
                }

            }
        });
        returnImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
    /**
     * Created without a Looper argument, so it runs on the thread that builds the activity, the
     * main thread, where the views may be updated.
     */
    @SuppressLint("HandlerLeak")
    private  Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what){
                // Only messages with what 101 are handled. Their bundle's "value" string is parsed
                // as the JSON response; other codes are ignored.
                case 101:
                    String value = msg.getData().getString("value");
                    parseResponse(value);
                    break;
            }

        }
    };
    /**
     * 联网获取订单数据
     */
    private void initDown(){
        // Sends an empty user id when no "userId" is stored.
        String userId=preferences.getString("userId","");
        HttpRequest httpRequest=new HttpRequest(MyPayCourseActivity.this,handler);
        HashMap<String,Object>map=new HashMap<>();
        map.put("doctorId",userId);
        // Uses pageNum as it currently stands, so callers set it before calling: 1 for a refresh,
        // or incremented for load more.
        map.put("pageNum",pageNum);
        httpRequest.sendRequest("http://api.example/app/order/myOrderList.htm",1,map);
    }
    /**
     * 解析相应数据
     * @param response 服务器响应的原生Json数据
     */
    private void parseResponse(String response){
        // The response must be a JSON object with "msg", "result" and, on success, an "obj" array.
        // A missing key raises JSONException, which is only printed.
        try {
            JSONObject jsonObject=new JSONObject(response);
            String msg=jsonObject.getString("msg");
            // On success each array element becomes a BeanIndent appended to indents. Server
            // fields map to bean fields: "realityMoney" to the paid amount, "flag" to the video
            // type, "isopen" to the invoice state.
            if (jsonObject.getBoolean("result")){
                JSONArray jsonArray=jsonObject.getJSONArray("obj");
                for (int i=0;i<jsonArray.length();i++){
                    JSONObject object=jsonArray.getJSONObject(i);
                     BeanIndent bean=new BeanIndent();
                    bean.setId(object.getString("id"));
                    bean.setSjMoney(object.getString("realityMoney"));
                    bean.setTitle(object.getString("vedioName"));
                    bean.setYjMoney(object.getString("vedioMoney"));
                    bean.setVideoId(object.getString("vedioId"));
                    bean.setIsopen(object.getString("isopen"));
                    bean.setImageUrl(object.getString("vedioIcon"));
                    bean.setIntegral(object.getString("point"));
                    bean.setVideoType(object.getString("flag"));
                    bean.setLiveIcon(object.getString("liveIcon"));
                   indents.add(bean);
                    // Each newly loaded order starts unselected.
                    selectionMap.put(object.getString("id"),false);
                }
                // After a page is appended in selection mode, the select-all icon is recomputed,
                // because new unselected orders mean not everything is picked any more.
                if (editMode){//处于选择模式中
                    hasUnselected=false;
                    for (int i = 0; i <indents.size() ; i++) {
                      BeanIndent indent=indents.get(i);
                        if (indent.getIsopen().equals("0")){
                            if (!selectionMap.get(indent.getId())){//条目中存在没有被选中的且没有开发票的条目
                                hasUnselected=true;
                                break;
                            }
                        }
                    }
                    if (hasUnselected==false){//所有数据均已被选中
                        allSelected=true;
                        okImage.setBackgroundResource(R.drawable.ddxx_yes);
                    }else {
                        allSelected=false;
                        okImage.setBackgroundResource(R.drawable.dd_xxno);
                    }

                }

                adapter.setData(indents,selectionMap,editMode);
                adapter.notifyDataSetChanged();
            }else {
                // When result is false, the server's msg is shown and the list stays as it was.
                Toast.makeText(MyPayCourseActivity.this,msg,Toast.LENGTH_LONG).show();
            }
            // Both the refresh and load-more indicators close after 200 ms, whichever started the
            // request, on success and on a false result.
            refreshLayout.finishRefresh(200);
            refreshLayout.finishLoadMore(200);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Acts only when the invoice form (request 1) returns result code 1 with "type" equal to
        // "ok". It then resets all state, leaves selection mode, hides the bottom bar and reloads
        // page 1.
        if (requestCode==1){
            if (resultCode==1){
                if (data.getExtras().getString("type").equals("ok")){
                    indents.clear();
                    adapter.notifyDataSetChanged();
                    allSelected=false;
                    selectionMap.clear();
                    totalMoney=0f;
                    pageNum=1;
                    editMode=false;
                    String str="合计：" + String.format("%.2f", totalMoney)+"元";
                    SpannableStringBuilder ssb=new SpannableStringBuilder(str);
                    ssb.setSpan(new ForegroundColorSpan(Color.parseColor("#e60012")), 3, str.length()-1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    moneyText.setText(ssb);
                    okImage.setBackgroundResource(R.drawable.dd_xxno);
                    applyText.setText("申请发票");
                    editMode=false;
                    bottomLayout.setVisibility(View.GONE);
                    initDown();
                }
            }
        }
    }
}
