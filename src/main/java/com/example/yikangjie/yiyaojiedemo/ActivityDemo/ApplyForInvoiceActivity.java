/*
 * Lets the user request an invoice for the orders passed in by the launching Intent, and reports
 * back to the caller through the activity result. The radio group keeps isPersonal up to date, and
 * isPersonal decides both the "type" sent to the server and whether the tax-number field is
 * validated. On submit the form is checked, a modal loading dialog is shown, and the arguments go
 * to the invoice endpoint with the activity's handler. handleResponse closes the dialog and shows
 * the server's message. On success it finishes with result code 1 and "type" set to "ok"; the back
 * button finishes with the same code but "no".
 */
package com.example.yikangjie.yiyaojiedemo.ActivityDemo;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.example.yikangjie.yiyaojiedemo.AppUtils;
import com.example.yikangjie.yiyaojiedemo.HttpRequest;
import com.example.yikangjie.yiyaojiedemo.R;
import com.zyao89.view.zloading.ZLoadingDialog;
import com.zyao89.view.zloading.Z_TYPE;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

//ApplyForInvoiceActivity--申请开发票界面
public class ApplyForInvoiceActivity extends AppCompatActivity implements RadioGroup.OnCheckedChangeListener {

    private SharedPreferences userPrefs;
    private ZLoadingDialog loadingDialog;

    private String money;
    private String orderIds;
    /**
     * Starts true and is then set only by onCheckedChanged. It selects "type" 0 or 1 in the
     * request and turns on the tax-number checks when false.
     */
    private Boolean isPersonal = true;

    private TextView moneyText;
    private EditText nameEdit;
    private EditText markEdit;
    private EditText emailEdit;

    private RadioGroup typeGroup;
    private RadioButton personalRadio;
    private RadioButton companyRadio;

    private Button submitButton;
    private ImageView backButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apply_for_invoice);
        // Both values come from the caller's "money" and "ids" extras. orderIds is forwarded
        // unchanged to the server as "orderIds".
        money = getIntent().getStringExtra("money");
        orderIds = getIntent().getStringExtra("ids");
        initView();
    }

    private void initView() {
        userPrefs = getSharedPreferences("userdata", Context.MODE_PRIVATE);
        loadingDialog = new ZLoadingDialog(this);
        moneyText =  findViewById(R.id.activity_apply_for_invoice_money);
        emailEdit =  findViewById(R.id.activity_apply_for_invoice_email);
        nameEdit =  findViewById(R.id.activity_apply_for_invoice_name);
        markEdit =  findViewById(R.id.activity_apply_for_invoice_mark);
        typeGroup =  findViewById(R.id.activity_apply_for_invoice_rg);
        personalRadio =  findViewById(R.id.activity_apply_for_invoice_rbgr);
        companyRadio =  findViewById(R.id.activity_apply_for_invoice_rbqy);
        submitButton =  findViewById(R.id.activity_apply_for_invoice_btn);
        backButton = findViewById(R.id.activity_my_par_course_return);
        moneyText.setText("¥"+money);
        int dp16 = AppUtils.dp2px(this, 16.0F);
        // Each button loads its own drawable instance so bounds and checked state are not shared
        // between them. The bounds must be set, because setCompoundDrawables draws with the bounds
        // already set.
        Drawable buttonDrawable1 = getResources().getDrawable(R.drawable.radio_button_apply);
        buttonDrawable1.setBounds(0,0, dp16, dp16);
        Drawable buttonDrawable2 = getResources().getDrawable(R.drawable.radio_button_apply);
        buttonDrawable2.setBounds(0,0, dp16, dp16);
        personalRadio.setCompoundDrawables(buttonDrawable1, null, null, null);
        companyRadio.setCompoundDrawables(buttonDrawable2, null, null, null);
        // The listener is registered before check() so that the initial check goes through
        // onCheckedChanged and isPersonal matches the selected button.
        typeGroup.setOnCheckedChangeListener(this);
        typeGroup.check(R.id.activity_apply_for_invoice_rbgr);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String title = nameEdit.getText().toString();
                String mark = markEdit.getText().toString();
                String email = emailEdit.getText().toString();
                // Title and email are required for both invoice types and are checked before
                // anything about the tax number.
                if (title.equals("")||email.equals("")){
                    Toast.makeText(ApplyForInvoiceActivity.this,"请将信息添加完整!", Toast.LENGTH_LONG).show();
                }else{
                    // A tax number is required only when the rbqy option is selected, which means
                    // isPersonal is false.
                    if (mark.equals("")&&!isPersonal){
                        Toast.makeText(ApplyForInvoiceActivity.this,"请输入税号!", Toast.LENGTH_LONG).show();
                    }else{
                        // A non-empty tax number must also be exactly 18 characters, so a
                        // 17-character entry is rejected here. On the personal path, mark is sent
                        // whatever its content, including empty.
                        if(!isPersonal && mark.length() != 18) {
                            Toast.makeText(ApplyForInvoiceActivity.this, "请输入正确的税号!", Toast.LENGTH_LONG).show();
                            return;
                        }
                        loadingDialog.setLoadingBuilder(Z_TYPE.SNAKE_CIRCLE);
                        loadingDialog.setLoadingColor(Color.parseColor("#3BBBA4"));
                        loadingDialog.setHintTextSize(14.0F);
                        // Because the dialog cannot be cancelled, it stays up until handleResponse
                        // dismisses it, which blocks repeated submits.
                        loadingDialog.setCancelable(false);
                        loadingDialog.setHintText("申请中...");
                        loadingDialog.show();
                        // Falls back to an empty userId when none has been stored under
                        // "userdata".
                        String userId = userPrefs.getString("userId","");
                        HttpRequest request = new HttpRequest(ApplyForInvoiceActivity.this,handler);
                        HashMap<String, Object> arguments = new HashMap<>();
                        arguments.put("userId",userId);
                        arguments.put("userType","0");
                        arguments.put("orderIds",orderIds);
                        arguments.put("mail",email);
                        if (isPersonal){
                            arguments.put("type","0");
                        }else{
                            arguments.put("type","1");
                        }
                        arguments.put("title",title);
                        arguments.put("flag","0");
                        arguments.put("duty",mark);
                        request.sendRequest("http://app-server.example/app/invoice/add.htm",1, arguments);
                    }
                }
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.putExtra("type","no");
                // Back and success both use result code 1, so the caller has to tell them apart by
                // the "type" extra.
                setResult(1, intent);
                finish();
            }
        });
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // Only messages with what 101 are handled. Any other message leaves the loading dialog
            // showing.
            if (msg.what == 101){
                String json = msg.getData().getString("value");
                handleResponse(json);
            }
        }
    };

    private void handleResponse(String jsonStr){
        // The dialog is dismissed before parsing, so it closes even when the reply is not valid
        // JSON.
        loadingDialog.dismiss();
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            String msg = jsonObject.getString("msg");
            boolean result;
            result = jsonObject.getBoolean("result");
            if (result){
                Toast.makeText(this,msg, Toast.LENGTH_LONG).show();
                Intent intent = new Intent();
                intent.putExtra("type","ok");
                setResult(1, intent);
                finish();
            }else {
                Toast.makeText(this,msg, Toast.LENGTH_LONG).show();
            }
        } catch (JSONException e) {
            // A malformed reply is only logged: no toast is shown and the activity stays open.
            e.printStackTrace();
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int i) {
        // Only the two known button ids change isPersonal; any other id leaves it unchanged.
        switch (i){
            case R.id.activity_apply_for_invoice_rbgr:
                isPersonal = true;
                break;
            case R.id.activity_apply_for_invoice_rbqy:
                isPersonal = false;
                break;
        }
    }

}
