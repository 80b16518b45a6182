/*
 * Shows a purchase screen for a live session or a video, lets the user pick a payment method and
 * offset part of the price with points, then pays through the server and, when needed, the WeChat
 * or Alipay SDK. onCreate reads the item details from the "bundle" intent extra, binds views and
 * listeners in initView, then asks the server for the user's point balance. One Handler receives
 * every asynchronous result: the balance reply, the order reply from the pay button, and the
 * Alipay outcome posted from a worker thread. Every exit either opens LiveDetailsActivity for live
 * items or returns result code 1, then finishes.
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
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import com.alipay.sdk.app.PayTask;
import com.example.yikangjie.yiyaojiedemo.HttpRequest;
import com.example.yikangjie.yiyaojiedemo.R;
import com.example.yikangjie.yiyaojiedemo.wxapi.PayResult;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.zyao89.view.zloading.ZLoadingDialog;
import com.zyao89.view.zloading.Z_TYPE;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PayMentActivity extends AppCompatActivity {

    /**
     * WeChat API handle created in onCreate; handlePayResponse uses it to send the PayReq built
     * from the server's order reply.
     */
    private IWXAPI wxapi;
    /**
     * Item extras with keys type, id, icon, doctorName, name and money; nearly every handler reads
     * it, so it must be set before initView runs.
     */
    private Bundle data;

    private TextView name,title,money,xrjfen,xrjmoney,xrzfmoney;
    private EditText etjfen;
    private ImageView cover,imgwx,imgzfb,imgjb;
    private LinearLayout llwx,llzfb,lljb;

    private String userId;
    private SharedPreferences sp;
    /**
     * Created anew on each pay click and dismissed only when the order reply reaches
     * handlePayResponse.
     */
    private ZLoadingDialog ld;

    /**
     * Point balance from the profile reply; it stays 0 until that reply arrives, so any points
     * entered before then are reset to 0.
     */
    private int integral=0;
    /**
     * Selected method sent as "type": "0" from llwx, "1" from llzfb, "3" from lljb;
     * handlePayResponse starts an SDK payment only for "0" and "1".
     */
    private String payType = "0";
    
    /**
     * Sends userId as doctorId to the profile endpoint; replies handled under case 101 go to
     * initJSON, which stores the balance.
     */
    private void initDown(){
    	HttpRequest httpRequest = new HttpRequest(this, handler);
    	Map<String,Object> map = new HashMap<>();
    	map.put("doctorId",userId);
    	httpRequest.sendRequest("http://clinic.example/app/doctor/getDoctor.htm",1,map);
    }

    /**
     * Built without an explicit Looper, so it is bound to the thread that creates the activity;
     * that lets the Alipay worker hand its result back for UI work.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler(){

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 101:
                    initJSON(msg.getData().getString("value"));
                    break;
                case 1:
                    // msg.obj is the map returned by payV2 in the worker started by
                    // handlePayResponse; only resultStatus "9000" counts as success, and anything
                    // else just shows a failure toast and keeps the screen open.
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    payResult.getResult();
                    if(TextUtils.equals(payResult.getResultStatus(), "9000")){
                    	Toast.makeText(PayMentActivity.this,"支付成功",Toast.LENGTH_SHORT).show();
                    	if (data.getString("type").equals("live")) {
                    		Intent intent = new Intent(PayMentActivity.this,LiveDetailsActivity.class);
                            intent.putExtra("id",data.getString("id"));
                            startActivity(intent);
						}else {
							Intent intent = new Intent();
							setResult(1, intent);
						}
                    	finish();
					}else {
						Toast.makeText(PayMentActivity.this,"支付失败",Toast.LENGTH_SHORT).show();
					}
                    break;
                case 104:
                	handlePayResponse(msg.getData().getString("value"));
                    break;
            }
        }
    };
    
    /**
     * Expects result, msg and obj.integral; on success stores the balance and shows it, otherwise
     * shows msg. A parse error is only logged and leaves integral unchanged. The parameter hides
     * the data field.
     */
    private void initJSON(String data){
        try {
            JSONObject jsonObject = new JSONObject(data);
            boolean result = jsonObject.getBoolean("result");
            String msg = jsonObject.getString("msg");
            if (result) {
            	JSONObject obj = jsonObject.getJSONObject("obj");
            	integral = obj.getInt("integral");
            	xrjfen.setText("可用积分："+integral);
            }else {
                Toast.makeText(PayMentActivity.this,msg,Toast.LENGTH_LONG).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    private void initView(){
    	// userId is empty when the "userdata" preferences have no entry.
    	sp = getSharedPreferences("userdata",Context.MODE_PRIVATE);
        userId = sp.getString("userId","");

        cover = (ImageView)findViewById(R.id.activity_pay_ment_image);
        name = (TextView)findViewById(R.id.activity_pay_ment_name);
        title = (TextView)findViewById(R.id.activity_pay_ment_title);
        money = (TextView)findViewById(R.id.activity_pay_ment_money);
        llwx = (LinearLayout)findViewById(R.id.activity_pay_ment_llwx);
        llzfb = (LinearLayout)findViewById(R.id.activity_pay_ment_llzfb);
        lljb = (LinearLayout)findViewById(R.id.activity_pay_ment_lljb);
        imgwx = (ImageView)findViewById(R.id.activity_pay_ment_imgwx);
        imgzfb = (ImageView)findViewById(R.id.activity_pay_ment_imgzfb);
        imgjb = (ImageView)findViewById(R.id.activity_pay_ment_imgjb);
        xrjfen = (TextView)findViewById(R.id.activity_pay_ment_integral);
        xrjmoney = (TextView)findViewById(R.id.activity_pay_ment_disintegral);
        xrzfmoney = (TextView)findViewById(R.id.activity_pay_ment_zfmoney);
        TextView tv = (TextView)findViewById(R.id.activity_pay_ment_dis);
        etjfen = (EditText)findViewById(R.id.activity_pay_ment_etintegral);
        Button btnzf = (Button)findViewById(R.id.activity_pay_ment_zfBtn);

        String url = "http://clinic.example/"+data.getString("icon");
        // The same drawable covers loading, load failure and a null URL.
        RequestOptions options = new RequestOptions().placeholder(R.drawable.banner1).error(R.drawable.banner1).fallback(R.drawable.banner1);
        Glide.with(this).load(url).apply(options).into(cover);

        if (data.getString("doctorName").equals("")) {
        	name.setVisibility(View.GONE);
		}else {
			name.setText("主讲人："+data.getString("doctorName"));
		}
        title.setText(data.getString("name"));
        // Shows the coin price as ten times the money; "12.5" displays as "¥ 12.5或125.0金币" because
        // the float product keeps one decimal.
        money.setText("¥ "+data.getString("money")+"或"+(Float.valueOf(data.getString("money"))*10)+"金币");
        xrzfmoney.setText("支付金额："+data.getString("money")+"元");

        // Acts as a close control with the same exit as the back key.
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            	if (data.getString("type").equals("live")) {
            		Intent intent = new Intent(PayMentActivity.this,LiveDetailsActivity.class);
                    intent.putExtra("id",data.getString("id"));
                    startActivity(intent);
				}else {
					Intent intent = new Intent();
					setResult(1, intent);
				}
                finish();
            }
        });
        
        // The three method rows work as a radio group: each sets payType and marks only its own
        // image selected.
        llwx.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				payType = "0";
				imgwx.setBackgroundResource(R.drawable.selectok);
				imgzfb.setBackgroundResource(R.drawable.selectno);
				imgjb.setBackgroundResource(R.drawable.selectno);
			}
		});
        
        llzfb.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				payType = "1";
				imgwx.setBackgroundResource(R.drawable.selectno);
				imgzfb.setBackgroundResource(R.drawable.selectok);
				imgjb.setBackgroundResource(R.drawable.selectno);
			}
		});
        
        lljb.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				payType = "3";
				imgwx.setBackgroundResource(R.drawable.selectno);
				imgzfb.setBackgroundResource(R.drawable.selectno);
				imgjb.setBackgroundResource(R.drawable.selectok);
			}
		});
        
        btnzf.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The dialog cannot be cancelled by the user, so it stays until handlePayResponse
				// dismisses it.
				ld=new ZLoadingDialog(PayMentActivity.this);
				ld.setLoadingBuilder(Z_TYPE.SNAKE_CIRCLE);
				ld.setLoadingColor(Color.parseColor("#3BBBA4"));
				ld.setHintTextSize(14.0F);
				ld.setCancelable(false);
				ld.setHintText("加载中...");
				ld.show();
				
				// An empty points field is sent as "0".
				String jifen = etjfen.getText().toString();
				if (jifen.equals("")) {
					jifen = "0";
				}
				
				Map<String,Object> map = new HashMap<>();		            	
            	map.put("userId",userId);
            	map.put("vedioId",data.getString("id"));
            	map.put("point",jifen);
            	map.put("type", payType);
            
            	HttpRequest httpRequest = new HttpRequest(PayMentActivity.this,handler);
            	httpRequest.setTag("viewPager");
            	// Only the types "live" and "video" send an order request, each to its own
            	// endpoint.
            	if (data.getString("type").equals("live")) {
            		httpRequest.sendRequest("http://clinic.example/app/live/livePay.htm",1,map);
				}else if (data.getString("type").equals("video")) {
					httpRequest.sendRequest("http://clinic.example/app/order/byVedio.htm",1,map);	
				}
			}
		});
        
        etjfen.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Ten points are worth one yuan. With integral 100, money "12.5" and input 35, it
				// shows 3.50 deducted and 9.00 to pay.
				String input = etjfen.getText().toString();
				int inputfen = 0;
				if (!input.equals("")) {
					inputfen = Integer.valueOf(input);
				}
				if (inputfen <= integral) {
					xrjmoney.setText("已抵用："+String.format("%.2f", Float.valueOf(inputfen)/10)+"元");
					Float money = Float.valueOf(data.getString("money"));
					if (money >= Float.valueOf(inputfen)/10) {
						xrzfmoney.setText("支付金额："+String.format("%.2f", (money-Float.valueOf(inputfen)/10))+"元");
					}else {
						// setText re-enters this watcher with "0", which then passes both checks;
						// setSelection(1) puts the cursor after that single character. Example:
						// money 2.0 and input 30 gives 3.0 yuan, more than the price.
						etjfen.setText("0");
						etjfen.setSelection(1);
						Toast.makeText(PayMentActivity.this, "积分金额不能大于支付金额", Toast.LENGTH_LONG).show();
					}
				}else {
					// Input over the balance is clamped. With integral 100 and input 200 the field
					// becomes "100", and the re-entered watcher then updates the amounts.
					etjfen.setText(""+integral);
					etjfen.setSelection(etjfen.getText().length());
				}
			}
		});
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_ment);

        // The true argument asks the SDK to check the app signature.
        wxapi = WXAPIFactory.createWXAPI(this,"YOUR_WX_APP_ID",true);

        data = getIntent().getBundleExtra("bundle");
                   
        // initView reads data and binds xrjfen and userId, so it must run before initDown, whose
        // reply writes xrjfen.
        initView();
        initDown();
    }
    
    /**
     * Handles the order reply from the pay button. The parameter hides the field, so the item
     * bundle is reached as this.data. JSON errors are only logged after the dialog is dismissed.
     */
    private void handlePayResponse(String data){
    	ld.dismiss();
    	try {
			JSONObject json = new JSONObject(data);
			boolean result = json.getBoolean("result");
			String msg = json.getString("msg");
			if (result) {
				// A msg of "2" or "3" means payment is complete without any SDK step, so the
				// screen exits as on success.
				if (msg.equals("2")) {
					Toast.makeText(PayMentActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
					if (this.data.getString("type").equals("live")) {
						Intent intent = new Intent(PayMentActivity.this,LiveDetailsActivity.class);
						intent.putExtra("id",this.data.getString("id"));
						startActivity(intent);
					}else {
						Intent intent = new Intent();
						setResult(1, intent);
					}
					finish();
				}else if (msg.equals("3")) {
					Toast.makeText(PayMentActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
					if (this.data.getString("type").equals("live")) {
						Intent intent = new Intent(PayMentActivity.this,LiveDetailsActivity.class);
						intent.putExtra("id",this.data.getString("id"));
						startActivity(intent);
					}else {
						Intent intent = new Intent();
						setResult(1, intent);
					}
					finish();
				}else {
					// For method "0", obj carries the signed WeChat fields, which are copied
					// unchanged into the PayReq.
					if (payType.equals("0")) {
						JSONObject obj = json.getJSONObject("obj");
						PayReq request = new PayReq();
						request.appId = obj.getString("appid");
						request.partnerId = obj.getString("partnerid");
						request.prepayId = obj.getString("prepayid");
						request.packageValue = obj.getString("package");
	        			request.nonceStr = obj.getString("noncestr");
	        			request.timeStamp = obj.getString("timestamp");
	        			request.sign = obj.getString("sign");
	        			wxapi.sendReq(request);
					}else if (payType.equals("1")) {
						// For method "1", obj is the order string. payV2 blocks until the user
						// finishes, so it runs on its own thread and its result map is posted back
						// as what 1.
						final String orderInfo = json.getString("obj");
			            Runnable payRunnable = new Runnable() {

			                @Override
			                public void run() {
			                    PayTask alipay = new PayTask(PayMentActivity.this);
			                    Map<String, String> result = alipay.payV2(orderInfo, true);
			                    
			                    Message msg = new Message();
			                    msg.what = 1;
			                    msg.obj = result;
			                    handler.sendMessage(msg);
			                }
			            };

			            Thread payThread = new Thread(payRunnable);
			            payThread.start();
					}
				}
	        	
			}else {
				Toast.makeText(PayMentActivity.this,msg, Toast.LENGTH_LONG).show();
			}
		} catch (JSONException e) {
			
			e.printStackTrace();
		}
    }

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	
	// Back uses the same exit as the close control and consumes the key; other keys get the
	// default handling.
	if (keyCode == event.KEYCODE_BACK) {
		if (data.getString("type").equals("live")) {
    		Intent intent = new Intent(PayMentActivity.this,LiveDetailsActivity.class);
            intent.putExtra("id",data.getString("id"));
            startActivity(intent);
		}else {
			Intent intent = new Intent();
			setResult(1, intent);
		}
		 finish();
		 return true;
	}
		return super.onKeyDown(keyCode, event);
	}
}
