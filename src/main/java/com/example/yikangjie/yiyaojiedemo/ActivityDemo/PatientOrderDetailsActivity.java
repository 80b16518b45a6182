/*
 * Shows one patient order to a doctor and lets the doctor mark the order complete. onCreate calls
 * initView, which binds the views, reads the order id from the launching intent and starts the
 * detail request through initDown. The shared messageHandler receives network replies, closes the
 * loading dialog and routes them by code: 101 goes to bindOrderDetail, which fills the screen and
 * builds replyBundle, and 104 goes to initJSON, which switches the screen to the completed state.
 * resultFlag records whether completion succeeded here, and both the on-screen return button and
 * the back key send it to the caller with result code 2.
 */
package com.example.yikangjie.yiyaojiedemo.ActivityDemo;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.yikangjie.yiyaojiedemo.HttpRequest;
import com.example.yikangjie.yiyaojiedemo.R;
import com.example.yikangjie.yiyaojiedemo.CustomViewDemo.ConfirmDialog;
import com.example.yikangjie.yiyaojiedemo.adapter.OrderDetailsImageAdapter;
import com.example.yikangjie.yiyaojiedemo.adapter.OrderDetailsImageViewHolder;
import com.zyao89.view.zloading.ZLoadingDialog;
import com.zyao89.view.zloading.Z_TYPE;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PatientOrderDetailsActivity extends AppCompatActivity {

    /**
     * Three-column grid of order attachment thumbnails; initView sets its layout and spacing, and
     * bindOrderDetail gives it its adapter.
     */
    private RecyclerView imageRecyclerView;

    /**
     * Extras handed to ReplyOrderActivity. It is created only when bindOrderDetail gets a
     * successful reply, and initJSON later overwrites its "state" entry with "3".
     */
    private Bundle replyBundle;

    /**
     * A single loading dialog serves both the detail load and the completion submit; only its hint
     * text differs between the two.
     */
    private ZLoadingDialog loadingDialog;

    private ImageView returnButton;

    private TextView stateText;

    private LinearLayout makeTimeLayout;

    private TextView patientNameText;

    private TextView makeTimeText;

    private TextView patientPhoneText;

    private TextView contentText;

    private TextView fromTypeText;

    private TextView orderIdText;

    private TextView payTimeText;

    private TextView realityMoneyText;

    private TextView returnTimeText;

    private TextView returnReasonText;

    private TextView accomplishTimeText;

    /**
     * Taken from the "orderId" intent extra. It is sent as patientOrderId in both requests and
     * shown in orderIdText.
     */
    private String orderId;

    private TextView qrOrderButton;

    private TextView replyOrderButton;

    private SharedPreferences sharedPreferences;

    /**
     * Stays "no" until initJSON sees a successful completion, then becomes "yes"; the caller
     * receives it as the "data" extra.
     */
    private String resultFlag = "no";

    /**
     * Full-size image paths from each attachment's "url" field. Both lists are filled in the same
     * loop iteration, so this list stays index-aligned with the "durl" thumbnail list, and a
     * tapped grid position maps to the same attachment.
     */
    private ArrayList<String> imageUrlList = new ArrayList<>();

    @SuppressLint("HandlerLeak")
    private Handler messageHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // The dialog is dismissed before the switch, so every reply, including an unknown
            // code, closes the spinner that the user cannot cancel.
            loadingDialog.dismiss();
            switch (msg.what) {
                case 101:
                    // Both branches read the raw response body from the "value" entry of the
                    // message data.
                    String jsonData = msg.getData().getString("value");
                    bindOrderDetail(jsonData);
                    break;

                case 104:
                    String accomplishData = msg.getData().getString("value");
                    initJSON(accomplishData);
                    break;

                default:
            }
        }

    };

    /**
     * 加载订单详情
     */
    private void initDown() {
        // The dialog is configured again on every show because the completion submit reuses it
        // with a different hint. setCancelable(false) stops the user from dismissing it before the
        // reply arrives.
        loadingDialog.setLoadingBuilder(Z_TYPE.SNAKE_CIRCLE);
        loadingDialog.setLoadingColor(Color.parseColor("#3BBBA4"));
        loadingDialog.setHintTextSize(14.0F);
        loadingDialog.setCancelable(false);
        loadingDialog.setHintText("加载中...");
        loadingDialog.show();

        HttpRequest httpRequest = new HttpRequest(this, messageHandler);
        HashMap<String, Object> params = new HashMap<>();
        params.put("patientOrderId", orderId);
        // The reply arrives later on messageHandler, so this method updates no views itself.
        httpRequest.sendRequest("http://app-server.example/app/doctor/myPatientOrderDetail.htm", 1, params);

    }

    /**
     * Handles the completion reply. When result is true, it switches the screen to the completed
     * view without reloading the details; when false, it shows the server's msg in a long toast.
     * It relies on replyBundle having already been built by bindOrderDetail.
     */
    private void initJSON(String jsonData) {
        try {
            JSONObject jsonObject = new JSONObject(jsonData);
            String msg = jsonObject.getString("msg");
            if (jsonObject.getBoolean("result") == true) {
                resultFlag = "yes";
                stateText.setText("订单已完成");
                qrOrderButton.setVisibility(View.GONE);
                replyOrderButton.setText("查看回复");
                // Keeps ReplyOrderActivity in step with the new state, because the bundle was
                // filled from the earlier detail reply.
                replyBundle.putString("state", "3");
            } else {
                Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
            }

        } catch (JSONException e) {
            // A missing key or a malformed body only prints the stack trace, and the screen stays
            // as it was.
            e.printStackTrace();
        }
    }

    private void initView() {
        // These preferences are read later for the doctor's userId when completion is submitted.
        sharedPreferences = getSharedPreferences("userdata", Context.MODE_PRIVATE);
        loadingDialog = new ZLoadingDialog(this);
        returnButton = findViewById(R.id.activity_patient_order_derails_return);
        // Read before initDown runs, so the detail request carries the id.
        orderId = getIntent().getStringExtra("orderId");
        stateText = findViewById(R.id.activity_patient_order_derails_state);
        patientNameText = findViewById(R.id.activity_patient_order_derails_patientName);
        makeTimeText = findViewById(R.id.activity_patient_order_derails_makeTime);
        makeTimeLayout = findViewById(R.id.activity_patient_order_derails_makeTimell);
        patientPhoneText = findViewById(R.id.activity_patient_order_derails_patientPhone);
        contentText = findViewById(R.id.activity_patient_order_derails_content);
        fromTypeText = findViewById(R.id.activity_patient_order_derails_fromType);
        orderIdText = findViewById(R.id.activity_patient_order_derails_id);
        payTimeText = findViewById(R.id.activity_patient_order_derails_payTime);
        accomplishTimeText = findViewById(R.id.activity_patient_order_derails_accomplishTime);
        returnTimeText = findViewById(R.id.activity_patient_order_derails_returnTime);
        returnReasonText = findViewById(R.id.activity_patient_order_derails_returnText);
        realityMoneyText = findViewById(R.id.activity_patient_order_derails_realityMoney);
        qrOrderButton = findViewById(R.id.activity_patient_order_derails_order_qrOrder);
        replyOrderButton = findViewById(R.id.activity_patient_order_derails_order_hfOrder);
        imageRecyclerView = findViewById(R.id.activity_patient_order_derails_contentimage);

        // Example: seven attachments fill rows of 3, 3 and 1. Each item gets 10 px on its left and
        // right, so neighbouring items sit 20 px apart, and each item has 30 px above it.
        imageRecyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        imageRecyclerView.setHasFixedSize(true);
        imageRecyclerView
                .addItemDecoration(new RecyclerView.ItemDecoration() {

                    @Override
                    public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
                                               RecyclerView.State state) {
                        outRect.left = 10;
                        outRect.right = 10;
                        outRect.top = 30;
                    }
                });
        imageRecyclerView.setNestedScrollingEnabled(false);

        // Runs after every view is bound, because the reply handler writes into them.
        initDown();

        qrOrderButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ConfirmDialog dialog = new ConfirmDialog(PatientOrderDetailsActivity.this, R.style.dialog, "是否确认完成订单？", new ConfirmDialog
                        .ConfirmListener() {
                    @Override
                    public void onConfirm(Dialog dialog, boolean confirm) {
                        // Choosing cancel does nothing in this listener, and the confirmation
                        // dialog is dismissed only on the confirm path.
                        if (confirm) {
                            loadingDialog.setLoadingBuilder(Z_TYPE.SNAKE_CIRCLE);
                            loadingDialog.setLoadingColor(Color.parseColor("#3BBBA4"));
                            loadingDialog.setHintTextSize(14.0F);
                            loadingDialog.setCancelable(false);
                            loadingDialog.setHintText("提交中...");
                            loadingDialog.show();

                            // The doctor id comes from the "userdata" preferences and is sent
                            // along with the order id.
                            String userId = sharedPreferences.getString("userId", "");
                            HttpRequest httpRequest = new HttpRequest(PatientOrderDetailsActivity.this, messageHandler);
                            HashMap<String, Object> params = new HashMap<>();
                            params.put("patientOrderId", orderId);
                            params.put("doctorId", userId);
                            httpRequest.setTag("viewPager");
                            httpRequest.sendRequest("http://app-server.example/app/patientOrder/accomplishPatientOrder.htm", 1, params);
                            // The confirmation dialog closes as soon as the request is sent, and
                            // the outcome appears later through initJSON.
                            dialog.dismiss();
                        }
                    }
                });
                dialog.setTitleText("提示");
                dialog.show();

            }
        });

        returnButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // Result code 2 with a "data" of "yes" or "no" lets the caller learn whether this
                // order was completed on this screen.
                intent.putExtra("data", resultFlag);
                setResult(2, intent);
                finish();
            }
        });
        replyOrderButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PatientOrderDetailsActivity.this, ReplyOrderActivity.class);
                intent.putExtra("bundle", replyBundle);
                startActivity(intent);
            }
        });
    }

    /**
     * Handles the detail reply. When result is true, it fills every view from "obj", sets up the
     * image grid and builds replyBundle; otherwise it shows msg. A getString on a missing key
     * throws, so fields after that point stay unfilled.
     */
    private void bindOrderDetail(String jsonData) {
        try {
            JSONObject jsonObject = new JSONObject(jsonData);
            String msg = jsonObject.getString("msg");

            if (jsonObject.getBoolean("result") == true) {
                JSONObject orderObject = jsonObject.getJSONObject("obj");
                // States 0 and 1 both show as awaiting appointment. State 2 reveals the confirm
                // and reply buttons. State 3 shows the completion time and relabels reply as view
                // reply. States 4 and 5 show the cancel time and reason. Any other value leaves
                // stateText unchanged.
                if (orderObject.getString("state").equals("0")) {
                    stateText.setText("待预约订单");
                } else if (orderObject.getString("state").equals("1")) {
                    stateText.setText("待预约订单");
                } else if (orderObject.getString("state").equals("2")) {
                    stateText.setText("待完成订单");
                    qrOrderButton.setVisibility(View.VISIBLE);
                    replyOrderButton.setVisibility(View.VISIBLE);
                } else if (orderObject.getString("state").equals("3")) {
                    stateText.setText("已完成订单");
                    accomplishTimeText.setVisibility(View.VISIBLE);
                    accomplishTimeText.setText("完成时间：" + orderObject.getString("accomplishTime"));
                    replyOrderButton.setVisibility(View.VISIBLE);
                    replyOrderButton.setText("查看回复");
                } else if (orderObject.getString("state").equals("4")) {
                    stateText.setText("已取消订单");
                    returnTimeText.setVisibility(View.VISIBLE);
                    returnTimeText.setText("取消时间：" + orderObject.getString("startReturnTime"));
                    returnReasonText.setVisibility(View.VISIBLE);
                    returnReasonText.setText("取消原因：" + orderObject.getString("returnText"));

                } else if (orderObject.getString("state").equals("5")) {
                    stateText.setText("已取消订单");
                    returnTimeText.setVisibility(View.VISIBLE);
                    returnTimeText.setText("取消时间：" + orderObject.getString("startReturnTime"));
                    returnReasonText.setVisibility(View.VISIBLE);
                    returnReasonText.setText("取消原因：" + orderObject.getString("returnText"));
                }

                // The "area" value is shown as the age; for example, patientName "name" with area
                // "45" renders as "name(45岁)".
                patientNameText.setText(orderObject.getString("patientName") + "(" + orderObject.getString("area") + "岁)");
                makeTimeText.setText(orderObject.getString("makeTime"));
                String patientPhone = orderObject.getString("patientPhone");
                patientPhoneText.setText(patientPhone);
                contentText.setText(orderObject.getString("text"));
                // This check runs after the state branch, so it can override the reply button. For
                // example, state 2 with fromType 1 ends with the reply button hidden. Only
                // fromType 2 leaves the button alone, and that type hides the make-time row
                // instead.
                if (orderObject.getString("fromType").equals("0")) {
                    fromTypeText.setText("预约专家");
                    replyOrderButton.setVisibility(View.GONE);
                } else if (orderObject.getString("fromType").equals("1")) {
                    fromTypeText.setText("电话咨询");
                    replyOrderButton.setVisibility(View.GONE);
                } else if (orderObject.getString("fromType").equals("2")) {
                    fromTypeText.setText("专家看片");
                    makeTimeLayout.setVisibility(View.GONE);
                } else if (orderObject.getString("fromType").equals("3")) {
                    fromTypeText.setText("预约手术");
                    replyOrderButton.setVisibility(View.GONE);
                }
                orderIdText.setText("订单编号：" + orderId);
                payTimeText.setText("下单时间：" + orderObject.getString("payTime"));
                realityMoneyText.setText("¥" + orderObject.getString("fcmoney"));
                // Each attachment gives a "durl" for the thumbnail and a "url" for the full-size
                // view.
                JSONArray imageArray = orderObject.getJSONArray("fileList");
                final ArrayList<String> imagesUrl = new ArrayList<>();
                for (int i = 0; i < imageArray.length(); i++) {
                    JSONObject imageObject = imageArray.getJSONObject(i);
                    imagesUrl.add(imageObject.getString("durl"));
                    imageUrlList.add(imageObject.getString("url"));
                }
                OrderDetailsImageAdapter detailsImageAdapter = new OrderDetailsImageAdapter(this);
                detailsImageAdapter.setUrls(imagesUrl);
                imageRecyclerView.setAdapter(detailsImageAdapter);
                detailsImageAdapter.setOnItemClickListener(new OrderDetailsImageViewHolder.ItemClickListener() {
                    @Override
                    public void onItemClick(View view, int postion) {
                        Intent intent = new Intent(PatientOrderDetailsActivity.this, ImagesStartsActivity.class);
                        // Stored paths are relative, so the server root is prefixed before the
                        // viewer opens them.
                        intent.putExtra("url", "http://app-server.example/" + imageUrlList.get(postion));
                        startActivity(intent);
                    }
                });


                // A fresh bundle is built on each successful load. It carries both image lists
                // plus the ids and the state ReplyOrderActivity needs.
                replyBundle = new Bundle();
                replyBundle.putString("patientName", orderObject.getString("patientName"));
                replyBundle.putString("area", orderObject.getString("area"));
                replyBundle.putString("sex", orderObject.getString("sex"));
                replyBundle.putString("text", orderObject.getString("text"));
                replyBundle.putString("patientIcon", orderObject.getString("patientIcon"));
                replyBundle.putStringArrayList("imageUrl", imagesUrl);
                replyBundle.putStringArrayList("imageUrls", imageUrlList);
                replyBundle.putString("patientId", orderObject.getString("patientId"));
                replyBundle.putString("patientOrderId", orderObject.getString("id"));
                replyBundle.putString("doctorId", orderObject.getString("doctorId"));
                replyBundle.putString("state", orderObject.getString("state"));


            } else {
                Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView, because initView looks up every view by id.
        setContentView(R.layout.activity_patient_order_details);

        initView();
    }

    /**
     * 按返回键时回传结果并关闭页面
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the ACTION_DOWN of the back key is handled. Returning true consumes it, so the
        // default back handling does not run as well, and the caller gets the same result as from
        // the return button.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            Intent intent = new Intent();
            intent.putExtra("data", resultFlag);
            setResult(2, intent);
            finish();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

}
