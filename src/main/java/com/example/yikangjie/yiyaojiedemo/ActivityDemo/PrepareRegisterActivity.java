/*
 * Runs the doctor registration screen: it gathers the form, requests an SMS code with a
 * sixty-second resend countdown, loads the office tree into a two-level picker, collects
 * certificate photos from the gallery or camera, and uploads everything in one multipart request.
 * Network calls go through HttpRequest, which posts replies to messageHandler on the UI thread;
 * code 101 feeds initJSON and code 103 feeds showRegisterResult. Shared state ties the pieces
 * together: officeList and departmentLists are parallel lists that the picker indexes, officeId is
 * set only by the picker, selectedMedia is the same list the adapter shows, and sexText and
 * titleText are assigned by the spinner callbacks.
 */
package com.example.yikangjie.yiyaojiedemo.ActivityDemo;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.example.yikangjie.yiyaojiedemo.CustomViewDemo.FullyGridLayoutManager;
import com.example.yikangjie.yiyaojiedemo.HttpRequest;
import com.example.yikangjie.yiyaojiedemo.R;
import com.example.yikangjie.yiyaojiedemo.adapter.MediaAdapter;
import com.example.yikangjie.yiyaojiedemo.model.BeanTab;
import com.luck.picture.lib.PictureSelectionModel;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.zyao89.view.zloading.ZLoadingDialog;
import com.zyao89.view.zloading.Z_TYPE;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectChangeListener;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * onCreate inflates the layout and calls initView, which wires every control, starts the office
 * download and sets up the photo grid; everything after that is driven by clicks, activity results
 * and handler messages.
 */
public class PrepareRegisterActivity extends AppCompatActivity {


    private CheckBox agreeCheckBox;
    private ImageView returnImageView;
    private ImageView addImageView;
    private RecyclerView recyclerView;
    private MediaAdapter photoAdapter;
    private TextView agreementText;
    private TextView loginText;
    private PopupWindow popupWindow;
    /**
     * This list is handed to photoAdapter as its media list, is only appended to in
     * onActivityResult, and each entry's path becomes one uploaded file.
     */
    private List<LocalMedia> selectedMedia = new ArrayList<>();
    /**
     * Caps how many images one gallery pick may return; the adapter receives the same limit.
     */
    private int maxSelectNum = 9;
    private Button registerButton;
    private Button getCodeButton;
    /**
     * Created once in initView with a 60 s total and 1 s ticks, and restarted on each valid code
     * request.
     */
    private CodeCountDownTimer countDownTimer;


    /**
     * sexText and titleText are never looked up by id; the spinner callbacks assign them the view
     * of the currently selected item, so registration reads whatever entry is showing.
     */
    private TextView sexText;
    private TextView officeText;
    private TextView titleText;
    private EditText usernameEdit;
    private EditText codeEdit;
    private EditText passwordEdit;
    private EditText confirmPasswordEdit;
    private EditText nameEdit;
    private EditText hospitalEdit;
    private OptionsPickerView optionsPicker;
    private ZLoadingDialog loadingDialog;
    private EditText illnessEdit;
    private HttpRequest httpClient;
    /**
     * Parallel to departmentLists: entry i of departmentLists holds the sub-departments of
     * officeList[i], and the picker relies on that alignment.
     */
    private ArrayList<BeanTab> officeList = new ArrayList<>();
    private ArrayList<ArrayList<BeanTab>> departmentLists = new ArrayList<>();
    /**
     * Stays empty until the picker confirms a sub-department, and an empty value blocks
     * registration.
     */
    private String officeId = "";


    /**
     * A Handler created without a Looper binds to the constructing thread's looper, which is the
     * UI thread here, so the view updates in these cases run on the main thread; the response body
     * arrives under the bundle key "value" and any other what value is ignored.
     */
    @SuppressLint("HandlerLeak")
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case 101: {

                    String d = message.getData().getString("value");
                    initJSON(d);
                    loadingDialog.dismiss();
                    break;
                }
                case 103: {
                    String d = message.getData().getString("value");
                    showRegisterResult(d);
                    loadingDialog.dismiss();
                    break;
                }
            }
            super.handleMessage(message);
        }
    };

    /**
     * Sends no parameters; the reply comes back asynchronously to messageHandler and from there to
     * initJSON.
     */
    private void loadOfficeList() {
        HashMap<String, Object> hashMaps = new HashMap<>();
        new HttpRequest(this, messageHandler).sendRequest("https://clinic.example/app/office/allOffice.htm", 1, hashMaps);
    }

    /**
     * Expects an object with "msg" and "result"; on success the activity closes, otherwise the
     * register button gets back the clickable state and background that the submit path took away.
     * The toast shows the server's msg in both cases; if parsing throws, only the stack trace is
     * printed and the button keeps its submitting look.
     */
    private void showRegisterResult(String registerResult) {
        try {
            JSONObject jsonObject = new JSONObject(registerResult);
            String msg = jsonObject.getString("msg");
            boolean result = jsonObject.getBoolean("result");
            if (result) {
                finish();
            } else {
                registerButton.setText("登录");
                registerButton.setTextColor(Color.parseColor("#ffffff"));
                registerButton.setClickable(true);
                registerButton.setBackground(getResources().getDrawable(R.drawable.login_button));
            }
            Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs only after initJSON has filled both lists, so optionsPicker stays null until then and
     * the office field ignores taps.
     */
    private void showOfficePicker() {
        //选项选择器
        OptionsPickerBuilder optionsPickerBuilder = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                //返回的分别是三个级别的选中位置
                if (departmentLists.get(options1).isEmpty()) {//没有子科室的科室不能选
                    return;
                }
                // The shown label joins both names with three spaces, e.g. office "A" and
                // department "B" give "A   B". This label is later sent as "office", while only
                // the department's id goes to officeId.
                String tx = officeList.get(options1).getNameTab() + "   "
                        + departmentLists.get(options1).get(options2).getNameTab();
                officeId = departmentLists.get(options1).get(options2).getIdTab();
                officeText.setText(tx);
            }
        });
        optionsPickerBuilder.setTitleText("科室选择");
        optionsPickerBuilder.setContentTextSize(20);
        optionsPickerBuilder.setDividerColor(Color.LTGRAY);
        // Opens the wheels on the first office and its second sub-department.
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
            public void onOptionsSelectChanged(int option1, int option2, int options3) {
                //返回的分别是三个级别的选中位置
                String tx = "options1: " + option1 + "\n"
                        + "options2: " + option2 + "\n"
                        + "options3: " + options3;
            }
        });

        optionsPicker = optionsPickerBuilder.build();
        // Only two lists are passed, so the third wheel has no data.
        optionsPicker.setPicker(officeList, departmentLists);
    }

    /**
     * Parses a body shaped like
     * {"result":bool,"msg":...,"obj":[{"id","name","officeDetails":[{"id","name"}]}]}; when result
     * is false nothing is added and no picker is built. The lists are appended to and never
     * cleared.
     */
    private void initJSON(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            boolean json_result = jsonObject.getBoolean("result");
            // The value is discarded, but getString throws if "msg" is missing, which skips
            // parsing.
            jsonObject.getString("msg");
            if (json_result) {
                JSONArray officeArray = jsonObject.getJSONArray("obj");

                // A JSONException part-way through leaves the entries parsed so far in the lists,
                // and showOfficePicker never runs because it sits after the loop.
                for (int i = 0; i < officeArray.length(); i++) {
                    BeanTab item = new BeanTab();
                    JSONObject officeItem = officeArray.getJSONObject(i);
                    item.setIdTab(officeItem.getString("id"));
                    item.setNameTab(officeItem.getString("name"));
                    JSONArray officeDetailArray = officeItem.getJSONArray("officeDetails");
                    ArrayList<BeanTab> detailItems = new ArrayList<>();
                    for (int j = 0; j < officeDetailArray.length(); j++) {
                        JSONObject officeDetailItem = officeDetailArray.getJSONObject(j);
                        String officeDetailItemName = officeDetailItem.getString("name");
                        String officeDetailItemId = officeDetailItem.getString("id");

                        BeanTab beanTab = new BeanTab();
                        beanTab.setNameTab(officeDetailItemName);
                        beanTab.setIdTab(officeDetailItemId);

                        detailItems.add(beanTab);
                    }
                    // The sub-list and its office are added in the same iteration, which keeps
                    // indexes aligned; an empty officeDetails still adds an empty list, which the
                    // picker's select callback then refuses.
                    departmentLists.add(detailItems);
                    item.setIndex(i);
                    officeList.add(item);
                }
                showOfficePicker();
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Finds views, attaches listeners, starts the office download, then sets up the photo grid;
     * the spinner listeners are attached last.
     */
    private void initView() {
        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        agreeCheckBox = (CheckBox) findViewById(R.id.register_checkbox);
        returnImageView = (ImageView) findViewById(R.id.register_return);
        loginText = (TextView) findViewById(R.id.register_login);
        addImageView = (ImageView) findViewById(R.id.register_add_image);
        agreementText = (TextView) findViewById(R.id.register_ykjfwxy);
        usernameEdit = (EditText) findViewById(R.id.register_edit_username);
        codeEdit = (EditText) findViewById(R.id.register_edit_note);
        passwordEdit = (EditText) findViewById(R.id.register_edit_password);
        confirmPasswordEdit = (EditText) findViewById(R.id.register_edit_qrpassword);
        nameEdit = (EditText) findViewById(R.id.register_edit_name);
        hospitalEdit = (EditText) findViewById(R.id.register_edit_hospital);
        officeText = (TextView) findViewById(R.id.register_edit_family);
        Spinner titleSpinner = (Spinner) findViewById(R.id.spinner3);
        titleSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The selected item's view is cast to TextView and restyled on every selection;
                // later reads of titleText see this view.
                titleText = (TextView) view;
                titleText.setTextColor(getResources().getColor(R.color.colorspinner));
                titleText.setTextSize(14);
                titleText.setGravity(Gravity.CENTER_HORIZONTAL);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        illnessEdit = (EditText) findViewById(R.id.register_edit_etzz);
        getCodeButton = (Button) findViewById(R.id.register_button_note);
        registerButton = (Button) findViewById(R.id.register_buttonre);
        // getCodeButton shows the countdown, and the first tick disables it, which blocks repeat
        // taps for the full minute.
        countDownTimer = new CodeCountDownTimer(60000, 1000);
        getCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only emptiness is checked before the timer starts and the phone number is sent
                // as "phone".
                String p = usernameEdit.getText().toString();
                if (!p.equals("")) {
                    countDownTimer.start();
                    httpClient = new HttpRequest(PrepareRegisterActivity.this, messageHandler);
                    HashMap<String, Object> hashMaps = new HashMap<>();
                    hashMaps.put("phone", p);
                    httpClient.sendRequest("https://clinic.example/app/doctor/getCodenew.htm", 1, hashMaps);
                } else {
                    Toast.makeText(PrepareRegisterActivity.this, "请输入手机号", Toast.LENGTH_LONG).show();
                }

            }
        });
        loadingDialog = new ZLoadingDialog(this);
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

        officeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Null until an office list has been parsed with result true.
                if (optionsPicker == null) {
                    return;
                }
                optionsPicker.show();
            }
        });
        agreementText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PrepareRegisterActivity.this, AllWebActivity.class);
                // Passes the string "0" under the extra key "index"; AllWebActivity decides which
                // page that opens.
                intent.putExtra("index", "0");
                startActivity(intent);

            }
        });


        //注册
        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String phone = usernameEdit.getText().toString();
                String code = codeEdit.getText().toString();
                String password = passwordEdit.getText().toString();
                String com_password = confirmPasswordEdit.getText().toString();
                String name = nameEdit.getText().toString();
                String hospital = hospitalEdit.getText().toString();
                String offices = officeText.getText().toString();
                String sex = sexText.getText().toString();
                String illness = illnessEdit.getText().toString();
                // Checks run in a fixed order, completeness, password match, at least one photo,
                // then the agreement box, and the first failure shows a toast and stops. The title
                // spinner counts as missing while its text equals the placeholder literal, and
                // officeId must have been set by the picker even when officeText is filled.
                if (phone.equals("") || code.equals("") || password.equals("") ||
                        com_password.equals("") || name.equals("") || hospital.equals("")
                        || offices.equals("") || titleText.getText().toString().equals("请选择职称") || sex.equals("")
                        || illness.equals("") || officeId.equals("")) {
                    Toast.makeText(PrepareRegisterActivity.this, "请将信息输入完整", Toast.LENGTH_LONG).show();
                } else if (!password.equals(com_password)) {
                    Toast.makeText(PrepareRegisterActivity.this, "密码和确认密码不相符", Toast.LENGTH_LONG).show();
                } else if (selectedMedia.size() == 0) {
                    Toast.makeText(PrepareRegisterActivity.this, "请添加证件照", Toast.LENGTH_LONG).show();
                } else if (!agreeCheckBox.isChecked()) {
                    Toast.makeText(PrepareRegisterActivity.this, "请阅读示例服务协议", Toast.LENGTH_LONG).show();
                } else {
                    HashMap<String, Object> hashMaps = new HashMap<>();
                    hashMaps.put("phone", phone);
                    hashMaps.put("password", password);
                    hashMaps.put("name", name);
                    hashMaps.put("hospitalName", hospital);
                    // The literal compared here maps to "0"; every other sex text maps to "1".
                    hashMaps.put("sex", sex.equals("男") ? "0" : "1");
                    hashMaps.put("office", offices);
                    hashMaps.put("officeId", officeId);
                    hashMaps.put("professional", titleText.getText().toString());
                    hashMaps.put("code", code);
                    hashMaps.put("illness", illness);
                    // Each selected LocalMedia path becomes a File, and uploadFiles sends them all
                    // under the "aptitude" field with hashMaps as the other form fields.
                    List<File> list = new ArrayList<>();
                    for (int i = 0; i < selectedMedia.size(); i++) {
                        list.add(new File(selectedMedia.get(i).getPath()));
                    }

                    // The dialog is not cancelable, so it stays up until messageHandler dismisses
                    // it on reply 103.
                    loadingDialog.setLoadingBuilder(Z_TYPE.SNAKE_CIRCLE);
                    loadingDialog.setLoadingColor(Color.parseColor("#3BBBA4"));//颜色
                    loadingDialog.setHintTextSize(14);
                    loadingDialog.setCancelable(false);
                    loadingDialog.setHintText("正在注册！请嫑返回...");
                    loadingDialog.show();

                    httpClient = new HttpRequest(PrepareRegisterActivity.this, messageHandler);
                    httpClient.uploadFiles("https://clinic.example/app/doctor/signIn.htm", hashMaps, "aptitude", list);
                    // The button stays unclickable with this look until showRegisterResult
                    // restores it after a failed registration.
                    registerButton.setBackgroundColor(Color.parseColor("#FFFFFF"));
                    registerButton.setClickable(false);
                    registerButton.setTextColor(Color.parseColor("#000000"));
                    registerButton.setText("正在提交");
                }
            }
        });

        returnImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Just closes this screen, returning to whatever started it.
                finish();
            }
        });
        loginText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same effect as the return arrow: this screen simply closes.
                finish();
            }
        });

        // The fetch is asynchronous; the picker appears only once reply 101 is parsed.
        loadOfficeList();


        // Three photos per row in a vertical grid.
        FullyGridLayoutManager manager = new FullyGridLayoutManager(this, 3, GridLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(manager);
        // photoListener's onAddClick does nothing, so new photos are added only through
        // addImageView.
        photoAdapter = new MediaAdapter(this, photoListener, "Register");
        photoAdapter.setMediaList(selectedMedia);
        photoAdapter.setMaxSelectNum(maxSelectNum);
        recyclerView.setAdapter(photoAdapter);
        // The grid stays hidden until onActivityResult adds at least one image.
        if (selectedMedia.size() == 0) {
            recyclerView.setVisibility(View.GONE);
        }
        addImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPop();
            }
        });


        //获取性别选择标签
        Spinner Sex_Spinner = (Spinner) findViewById(R.id.spinner2);
        Sex_Spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                sexText = (TextView) view;
                sexText.setTextColor(getResources().getColor(R.color.colorspinner));
                sexText.setTextSize(14);
                sexText.setGravity(Gravity.CENTER_HORIZONTAL);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Shows a bottom popup with album, camera and cancel choices and dims the activity window to
     * half opacity; the dismiss listener sets it back to full opacity however the popup closes.
     */
    private void showPop() {
        View bottomView = View.inflate(this, R.layout.layout_bottom_dialog, null);
        TextView mAlbum = (TextView) bottomView.findViewById(R.id.tv_album);
        TextView mCamera = (TextView) bottomView.findViewById(R.id.tv_camera);
        TextView mCancel = (TextView) bottomView.findViewById(R.id.tv_cancel);

        popupWindow = new PopupWindow(bottomView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // A background drawable, transparent here, is set so that taps outside the popup can
        // dismiss it.
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);

        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.alpha = 0.5f;
        getWindow().setAttributes(params);

        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams params = getWindow().getAttributes();
                params.alpha = 1.0f;
                getWindow().setAttributes(params);
            }
        });

        popupWindow.setAnimationStyle(R.style.main_menu_photo_anim);
        popupWindow.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);

        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel has no case and only reaches closePopupWindow; album and camera both
                // launch the picker before the popup closes.
                switch (v.getId()) {
                    case R.id.tv_album:
                        // Gallery picks allow 1 to maxSelectNum images in multiple-selection mode;
                        // album and camera share CHOOSE_REQUEST, so onActivityResult handles both
                        // the same way.
                        PictureSelectionModel pictureSelectionModel = PictureSelector.create(PrepareRegisterActivity.this)
                                .openGallery(PictureMimeType.ofImage())
                                .maxSelectNum(maxSelectNum)
                                .minSelectNum(1)
                                .imageSpanCount(4)
                                .selectionMode(PictureConfig.MULTIPLE);
                        pictureSelectionModel.forResult(PictureConfig.CHOOSE_REQUEST);
                        break;
                    case R.id.tv_camera:
                        PictureSelectionModel cameraModel = PictureSelector.create(PrepareRegisterActivity.this)
                                .openCamera(PictureMimeType.ofImage());
                        cameraModel.forResult(PictureConfig.CHOOSE_REQUEST);
                        break;
                }
                closePopupWindow();
            }
        };
        mAlbum.setOnClickListener(clickListener);
        mCamera.setOnClickListener(clickListener);
        mCancel.setOnClickListener(clickListener);
    }

    MediaAdapter.OnAddClickListener photoListener = new MediaAdapter.OnAddClickListener() {
        @Override
        public void onAddClick() {

        }
    };

    /**
     * Clearing the field after dismiss means the next showPop builds a new popup; dismiss also
     * fires the listener that restores window opacity.
     */
    public void closePopupWindow() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
            popupWindow = null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed picks are ignored entirely.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case PictureConfig.CHOOSE_REQUEST:
                    List<LocalMedia> localMedia = PictureSelector.obtainMultipleResult(data);
                    // Results accumulate across picks; maxSelectNum limits only each single
                    // gallery pick, not the running total.
                    selectedMedia.addAll(localMedia);
                    if (selectedMedia.size() == 0) {
                        recyclerView.setVisibility(View.GONE);
                    } else {
                        recyclerView.setVisibility(View.VISIBLE);
                    }
                    // The adapter already holds this same list, so setting it again and notifying
                    // redraws the grid with the new items.
                    photoAdapter.setMediaList(selectedMedia);
                    photoAdapter.notifyDataSetChanged();
                    break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_prepare_register);
        initView();
    }

    /**
     * An inner class that drives getCodeButton's label and clickability; initView starts it each
     * time a code request goes out.
     */
    class CodeCountDownTimer extends CountDownTimer {
        public CodeCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // Re-enables the button and restores its original label after the full 60 s.
            getCodeButton.setText("获取验证码");
            getCodeButton.setTextColor(Color.parseColor("#ffffff"));
            getCodeButton.setClickable(true);
            getCodeButton.setBackground(getResources().getDrawable(R.drawable.login_button));
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division shows whole seconds left, e.g. 42,500 ms remaining gives "(42)".
            getCodeButton.setBackground(getResources().getDrawable(R.drawable.login_button));
            getCodeButton.setClickable(false);
            getCodeButton.setTextColor(Color.parseColor("#ffffff"));
            getCodeButton.setText("(" + millisUntilFinished / 1000 + ") 重新发送");
        }
    }
}
