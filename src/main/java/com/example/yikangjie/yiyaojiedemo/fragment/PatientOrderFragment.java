/*
 * Shows one tab of a doctor's patient orders, filtered by the state given in the arguments and by
 * an optional year and month chosen in a picker. requestOrders posts the doctor id, page, state
 * and date filter; the reply returns on the main thread through handler, and parseOrders appends
 * the parsed orders to the shared orders list and refreshes the adapter and summary texts.
 * Refresh, picker selection, becoming visible and a result from the details screen all reset
 * pageNum to 1 and clear orders first. Load-more only increments pageNum, so the next page is
 * appended.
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
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectChangeListener;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.example.yikangjie.yiyaojiedemo.ActivityDemo.PatientOrderDetailsActivity;
import com.example.yikangjie.yiyaojiedemo.AppUtils;
import com.example.yikangjie.yiyaojiedemo.HttpRequest;
import com.example.yikangjie.yiyaojiedemo.R;
import com.example.yikangjie.yiyaojiedemo.adapter.PatientOrderAdapter;
import com.example.yikangjie.yiyaojiedemo.adapter.PatientOrderViewHolder;
import com.example.yikangjie.yiyaojiedemo.model.BeanOrder;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.zyao89.view.zloading.ZLoadingDialog;
import com.zyao89.view.zloading.Z_TYPE;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PatientOrderFragment extends Fragment
{
    private View rootView;

    /**
     * 1-based page index sent with each request; set back to 1 whenever the list is rebuilt from
     * scratch and incremented by load-more.
     */
    private int pageNum = 1;

    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private PatientOrderAdapter adapter;
    private SharedPreferences sharedPreferences;

    private TextView timeText;
    private TextView moneyText;
    private TextView tipText;
    private ZLoadingDialog loadingDialog;

    /**
     * Accumulates every page loaded since the last reset; the adapter is given this same list and
     * item clicks index into it, so list positions match adapter positions.
     */
    private List<BeanOrder> orders = new ArrayList<>();

    /**
     * Picker columns: yearList is the first column and monthList.get(i) holds the months offered
     * under yearList.get(i), so both lists must stay the same length and in step.
     */
    private ArrayList<String> yearList = new ArrayList<>();
    private ArrayList<ArrayList<String>> monthList = new ArrayList<ArrayList<String>>();

    private OptionsPickerView pickerView;

    /**
     * Empty strings mean no year or month was chosen; they are sent as-is in the request.
     */
    private String selectedYear = "";
    private String selectedMonth = "";
    /**
     * Taken from the "pagerType" argument in onCreate; parseOrders compares it against "0", "1"
     * and "2" for the summary and the empty-list tip.
     */
    private String orderState;

    /**
     * 1 from initView until onDestroyView sets it back to 0; refreshData only reloads while it is
     * non-zero, because visibility callbacks can arrive when no view has been built.
     */
    private int  initialized = 0;

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            // Replies can arrive after the fragment has left its activity; this check keeps the UI
            // updates below from running then.
            if (getActivity() == null) return;
            // Dismissed for every reply, including loads where the dialog was never shown, such as
            // the first load or a pull-to-refresh.
            loadingDialog.dismiss();
            // Only what == 101 is handled, with the response body read from the "value" string in
            // the message data; any other code just dismisses the dialog.
            int result = msg.what;
            // 线程执行完毕后交由主线程处理的消息
            if (result == 101)
            {
                String resultData = msg.getData().getString("value");
                parseOrders(resultData);
            }
        }
    };

    /**
     * Year from the device's default calendar; initYearMonthData uses it as the last year offered.
     */
    public static int currentYear()
    {
        Calendar c = Calendar.getInstance();
        return c.get(Calendar.YEAR);
    }

    /**
     * The userId saved in the "userdata" preferences is sent as doctorId, or an empty string if
     * none was saved. This only fires the request; the answer arrives later in handler, so callers
     * must clear orders and set pageNum before calling.
     */
    private void requestOrders()
    {
        String userId = sharedPreferences.getString("userId","");
        HttpRequest httpRequest = new HttpRequest(getContext(),handler);
        HashMap<String,Object> map = new HashMap<>();
        map.put("doctorId",userId);
        map.put("pageNum",pageNum);
        map.put("state",orderState);
        map.put("year",selectedYear);
        map.put("month",selectedMonth);
        httpRequest.sendRequest("http://clinic.example/app/doctor/myPatientOrderList.htm",1,map);
    }

    /**
     * Expects an object with a boolean "result", a string "msg" and, on success, an "obj" array of
     * orders. A missing key throws JSONException, which is only printed.
     */
    private void parseOrders(String response)
    {
        try
        {
            JSONObject o = new JSONObject(response);
            boolean result = o.getBoolean("result");
            String msg = o.getString("msg");
            if(result)
            {
                JSONArray array = o.getJSONArray("obj");
                // For states "0" and "1" msg holds the amount shown after the currency sign; for
                // "2" a fixed text is shown instead.
                if(orderState.equals("0"))
                {
                    moneyText.setText("预计收入 ¥"+msg);
                }
                else if(orderState.equals("1"))
                {
                    moneyText.setText("订单总金额 ¥"+msg);
                }
                else if(orderState.equals("2"))
                {
                    moneyText.setText("努力加油哦");
                }
                // Each element is appended, so a load-more page adds to the earlier pages rather
                // than replacing them.
                for(int i=0;i<array.length();i++)
                {
                    JSONObject object = array.getJSONObject(i);
                    BeanOrder order = new BeanOrder();
                    order.setPatientIcon(object.getString("patientIcon"));
                    order.setPatientName(object.getString("patientName"));
                    order.setSex(object.getString("sex"));
                    order.setArea(object.getString("area"));
                    order.setPatientPhone(object.getString("patientPhone"));
                    order.setText(object.getString("text"));
                    order.setFromType(object.getString("fromType"));
                    order.setRealityMoney(object.getString("realityMoney"));
                    order.setState(object.getString("state"));
                    order.setMoney(object.getString("fcmoney"));
                    order.setId(object.getString("id"));
                    orders.add(order);
                }
                // The adapter is re-set and notified after every page and always holds the whole
                // accumulated list.
                adapter.setOrders(orders);
                recyclerView.setAdapter(adapter);
                adapter.notifyDataSetChanged();
                // Checks the total across all pages, so an empty later page does not bring back
                // the tip once earlier pages had orders.
                if(orders.size()==0)
                {
                    tipText.setVisibility(View.VISIBLE);
                    if(orderState.equals("0"))
                    {
                        tipText.setText("您当前还没有未完成的订单！！！");
                    }
                    else if(orderState.equals("1"))
                    {
                        tipText.setText("您当前还没有已完成的订单！！！");
                    }
                    else if(orderState.equals("2"))
                    {
                        tipText.setText("您当前还没有已取消的订单！！！");
                    }
                }
                else
                {
                    tipText.setVisibility(View.GONE);
                }
                // Both indicators are closed with a 200 ms delay, because the same reply may
                // answer either a refresh or a load-more.
                refreshLayout.finishRefresh(200);
                refreshLayout.finishLoadMore(200);
            }
            else
            {
                Toast.makeText(getContext(), msg, Toast.LENGTH_LONG).show();
                refreshLayout.finishRefresh(200);
                refreshLayout.finishLoadMore(200);
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Builds the year/month picker once from yearList and monthList. It must run after
     * initYearMonthData, since setPicker takes the lists as they are at that moment.
     */
    private void showTimePicker()
    {
        //条件选择器
        OptionsPickerBuilder pvOptions = new OptionsPickerBuilder(getContext(), new OnOptionsSelectListener()
        {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v)
            {
                //返回的分别是三个级别的选中位置
                String tx = "";
                // Choosing the "全部" year clears both filters. A year with the "全部" month filters
                // by year only and is labelled like "2020年". Otherwise both are set, labelled like
                // "2020－3".
                if(yearList.get(options1).equals("全部"))
                {
                    selectedYear = "";
                    selectedMonth = "";
                    tx = "全部";
                }
                else
                {
                    selectedYear = yearList.get(options1);
                    if(monthList.get(options1).get(option2).equals("全部"))
                    {
                        selectedMonth = "";
                        tx = yearList.get(options1)+"年";
                    }
                    else
                    {
                        selectedMonth = monthList.get(options1).get(option2);
                        tx = yearList.get(options1)+"－"+monthList.get(options1).get(option2);
                    }
                }
                // Shows the blocking loading dialog, which handler dismisses when the reply
                // arrives.
                loadingDialog.setLoadingBuilder(Z_TYPE.SNAKE_CIRCLE);
                loadingDialog.setLoadingColor(Color.parseColor("#3BBBA4"));//颜色
                loadingDialog.setHintTextSize(14.0F);//大小
                loadingDialog.setCancelable(false);
                loadingDialog.setHintText("签到中...");
                loadingDialog.show();
                timeText.setText(tx);
                // A new filter starts over at page 1 with an empty list, so results from the old
                // filter are not mixed in.
                pageNum = 1;
                orders.clear();
                requestOrders();
            }
        });
        pvOptions.setTitleText("选择要查询的时间");
        pvOptions.setContentTextSize(20);
        pvOptions.setDividerColor(Color.LTGRAY);
        // Initial selection is the first year entry and the second month entry.
        pvOptions.setSelectOptions(0,1);
        pvOptions.setBgColor(Color.WHITE);
        pvOptions.setTitleBgColor(Color.WHITE);
        pvOptions.setTitleColor(Color.LTGRAY);
        pvOptions.setCancelColor(Color.BLACK);
        pvOptions.setSubmitColor(Color.BLACK);
        pvOptions.setTextColorCenter(Color.LTGRAY);
        pvOptions.isRestoreItem(true);
        pvOptions.isCenterLabel(false);
        pvOptions.setLabels("", "", "");
        pvOptions.setBackgroundId(0);
        pvOptions.setOptionsSelectChangeListener(new OnOptionsSelectChangeListener()
        {
            @Override
            public void onOptionsSelectChanged(int options1, int options2, int options3)
            {
                //切换时调用
                String tx = "options1: " + options1 + "\noptions2: " + options2 + "\noptions3: " + options3;
            }
        });
        pickerView = pvOptions.build();
        pickerView.setPicker(yearList,monthList);
    }

    /**
     * Fills the picker lists. Index 0 is "全部" with a single "全部" month, followed by one entry for
     * each year from 2019 through the current year, each with "全部" and twelve months (zero-padded
     * only when the current year is 2019). For a current year of 2021 this gives yearList
     * ["全部","2019","2020","2021"] and four month lists.
     */
    private void initYearMonthData()
    {
        int currentYear = currentYear();
        int startYear = 2019;
        yearList.add("全部");
        ArrayList<String> list = new ArrayList<>();
        list.add("全部");
        monthList.add(list);
        if(currentYear==2019)
        {
            yearList.add("2019");
            ArrayList<String> list1 = new ArrayList<>();
            list1.add("全部");
            list1.add("01");
            list1.add("02");
            list1.add("03");
            list1.add("04");
            list1.add("05");
            list1.add("06");
            list1.add("07");
            list1.add("08");
            list1.add("09");
            list1.add("10");
            list1.add("11");
            list1.add("12");
            monthList.add(list1);
        }
        else
        {
            while (startYear<(currentYear+1))
            {
                yearList.add(startYear+"");
                ArrayList<String> list1 = new ArrayList<>();
                list1.add("全部");
                list1.add("1");
                list1.add("2");
                list1.add("3");
                list1.add("4");
                list1.add("5");
                list1.add("6");
                list1.add("7");
                list1.add("8");
                list1.add("9");
                list1.add("10");
                list1.add("11");
                list1.add("12");
                monthList.add(list1);
                startYear++;
            }
        }
    }

    /**
     * Wires up the views, list, refresh callbacks and picker, then starts the first load. The
     * first requestOrders runs before the picker data exists, with selectedYear and selectedMonth
     * still empty, so page 1 is unfiltered. The time label's click listener uses pickerView, which
     * showTimePicker builds later in this method, before any click can be handled.
     */
    private void initView()
    {
        initialized = 1;
        sharedPreferences = getActivity().getSharedPreferences("userdata",Context.MODE_PRIVATE);
        timeText = rootView.findViewById(R.id.fragment_patientorder_tab_time);
        moneyText = rootView.findViewById(R.id.fragment_patientorder_tab_money);
        tipText = rootView.findViewById(R.id.fragment_patientorder_tishi);

        loadingDialog = new ZLoadingDialog(getContext());

        // setCompoundDrawables draws with the drawable's own bounds, so the 9×6 dp size, converted
        // to pixels, must be set first.
        Drawable nav_up =getResources().getDrawable(R.drawable.order_xl);
        nav_up.setBounds(0, 0, AppUtils.dp2px(getContext(),9.0F), AppUtils.dp2px(getContext(),6.0F));
        timeText.setCompoundDrawables( null, null, nav_up, null);
        adapter = new PatientOrderAdapter(getContext());

        recyclerView = rootView.findViewById(R.id.fragment_patientorder_tab_rlv);
        LinearLayoutManager manager = new LinearLayoutManager(getContext());
        manager.setSmoothScrollbarEnabled(true);
        manager.setAutoMeasureEnabled(true);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(manager);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration()
        {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state)
            {
                // Adds 15 raw pixels, not dp, below every item.
                outRect.bottom=15;
            }
        });

        refreshLayout = rootView.findViewById(R.id.fragment_patientorder_tab_smartLayout);
        refreshLayout.setOnRefreshListener(new OnRefreshListener()
        {
            @Override
            public void onRefresh(RefreshLayout refreshlayout)
            {
                // Clears the list and notifies the adapter at once, so stale rows are not shown
                // while page 1 reloads.
                pageNum = 1;
                orders.clear();
                adapter.notifyDataSetChanged();
                requestOrders();
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener()
        {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout)
            {
                // Only the page number advances; parseOrders appends the new page to orders.
                pageNum++;
                requestOrders();
            }
        });

        requestOrders();

        timeText.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                pickerView.show();
            }
        });

        initYearMonthData();
        showTimePicker();

        adapter.setOnItemClickListener(new PatientOrderViewHolder.PatientOrderItemClickListener()
        {
            @Override
            public void onItemClick(View view, int postion)
            {
                Intent intent = new Intent(getActivity(), PatientOrderDetailsActivity.class);
                // The position comes from the adapter, which displays orders, so it indexes the
                // same list.
                intent.putExtra("orderId",orders.get(postion).getId());
                // Request code 1 is matched in onActivityResult.
                startActivityForResult(intent,1);
            }
        });
    }

    public static PatientOrderFragment newInstance(Bundle bundle)
    {
        PatientOrderFragment fragment = new PatientOrderFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Reloads from page 1 when the tab becomes visible; does nothing until initView has run for
     * the current view.
     */
    protected void refreshData()
    {
        if(initialized!=0)
        {
            orders.clear();
            adapter.notifyDataSetChanged();
            pageNum = 1;
            requestOrders();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Reloads only for request 1 with result code 2 and a "data" extra equal to "yes".
        if(requestCode == 1)
        {
            if(resultCode==2)
            {
                String result = data.getStringExtra("data");
                if(result.equals("yes"))
                {
                    pageNum = 1;
                    orders.clear();
                    adapter.notifyDataSetChanged();
                    requestOrders();
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        //获取type
        Bundle bundle = getArguments();
        // The arguments must carry "pagerType", as set through newInstance; it decides which
        // orders and texts this tab shows.
        String type = bundle.getString("pagerType");
        this.orderState = type;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        rootView = inflater.inflate(R.layout.fragment_patientorder_tab,container,false);

        // Resets fields that survive a view rebuild, so the new view starts at page 1 and
        // initYearMonthData does not add the years a second time.
        orders.clear();
        pageNum = 1;
        yearList.clear();
        monthList.clear();
        initView();
        return rootView;
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        // Marks the view as gone, so refreshData skips reloading until initView runs again.
        initialized = 0;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser)
    {
        super.setUserVisibleHint(isVisibleToUser);
        // In a pager this callback can come before or after the view exists; refreshData guards on
        // initialized.
        if(isVisibleToUser)
        {
           refreshData();
        }
    }
}
