/*
 * Lets the user compose a case, image-text post or meeting (chosen by the "type" intent extra),
 * attach up to nine images, pick a two-level office and upload everything in one request. onCreate
 * reads the type, wires the views, requests the office list and sets up the thumbnail grid; the
 * office reply arrives on the handler, where initJSON fills tabs and subTabs and showOfficePicker
 * builds the picker. Adding images goes from the adapter's add tile to a permission notice, then a
 * bottom popup, then the picture selector, whose result onActivityResult appends to selectedMedia,
 * the list shared with the adapter. Submitting validates input, asks for confirmation, uploads
 * through HttpRequest, and handleUploadResult reacts to the reply on the same handler.
 */
package com.example.yikangjie.yiyaojiedemo.ActivityDemo;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.example.yikangjie.yiyaojiedemo.CustomViewDemo.ConfirmDialog;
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

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectChangeListener;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;

public class UploadingCaseActivity extends AppCompatActivity {
    /**
     * Limit passed both to the adapter and to each gallery pick, so one gallery session can return
     * at most nine images.
     */
    private int maxSelectNum = 9;
    private MediaAdapter adapter;
    private RecyclerView recyclerView;
    /**
     * Shared with the adapter by reference and appended to in onActivityResult; the submit step
     * turns each entry's path into a File for upload.
     */
    private List<LocalMedia> selectedMedia = new ArrayList<>();
    private EditText titleEdit;
    private EditText contentEdit;
    private TextView headTitle;
    private LinearLayout returnButton;
    private Button submitButton;//上传
    private ZLoadingDialog loadingDialog;//加载页面
    /**
     * Compared as the strings "0", "1" and "2" throughout, and sent to the server unchanged as the
     * "type" field.
     */
    private String type;//0病例，1图文，2会议
    private SharedPreferences preferences;
    private PopupWindow popupWindow;

    /**
     * Stays null until the office list has been parsed, which is why the office text's click
     * handler checks it before showing.
     */
    private OptionsPickerView optionsPicker;
    /**
     * Parallel lists: subTabs.get(i) holds the sub-offices of tabs.get(i), and the picker relies
     * on that index pairing for its two columns.
     */
    private ArrayList<BeanTab> tabs = new ArrayList<BeanTab>();//联动的首级
    private ArrayList<ArrayList<BeanTab>> subTabs = new ArrayList<ArrayList<BeanTab>>();//联动的从属级
    private TextView officeText;//选择的科室
    /**
     * Empty until a sub-office is picked; submit refuses to proceed while it is still empty.
     */
    private String officeDetailId = "";//选择的科室   网络请求的参数  子分类ID
    public AlertDialog alertDialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_uploading_case);

        type = getIntent().getStringExtra("type");
        // initView must run first because it sets up the views and preferences that the office
        // reply and submit handler later use.
        initView();
        // Fires the network request early so the picker is likely ready by the time the user taps
        // the office field.
        loadOffices();//获取科室数据
        setupRecycler();
    }

    private void setupRecycler() {
        recyclerView = (RecyclerView) findViewById(R.id.activity_uploadingcase_recycler);
        // Three columns with every item spanning one cell, so nine thumbnails fill three rows.
        GridLayoutManager layoutManager = new FullyGridLayoutManager(UploadingCaseActivity.this, 3, GridLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int i) {
                return 1;
            }
        });
        // The add-tile callback is passed in here; tapping the add tile starts the
        // permission-dialog path rather than opening the gallery directly.
        adapter = new MediaAdapter(UploadingCaseActivity.this, adapterListener, "UploadingCase");
        // Hands over the same list object, so later changes to selectedMedia show up after
        // notifyDataSetChanged.
        adapter.setMediaList(selectedMedia);
        adapter.setMaxSelectNum(maxSelectNum);
        recyclerView.setAdapter(adapter);
        adapter.setOnMediaClickListener(new MediaAdapter.OnMediaClickListener() {
            @Override
            public void onMediaClick(int position, View v) {
                // Guards against a click arriving with no media; position indexes straight into
                // selectedMedia.
                if (selectedMedia.size() > 0) {
                    LocalMedia media = selectedMedia.get(position);
                    String pictureType = media.getPictureType();
                    // Classifies the stored mime string into one of PictureConfig's type constants
                    // so the matching previewer is opened; only the image branch gets the whole
                    // list, letting the preview swipe between pictures.
                    int mediaType = PictureMimeType.pictureToVideo(pictureType);
                    switch (mediaType) {
                        case PictureConfig.TYPE_IMAGE:
                            // 预览图片
                            PictureSelector.create(UploadingCaseActivity.this).externalPicturePreview(position, selectedMedia);
                            break;
                        case PictureConfig.TYPE_VIDEO:
                            // 预览视频
                            PictureSelector.create(UploadingCaseActivity.this).externalPictureVideo(media.getPath());
                            break;
                        case PictureConfig.TYPE_AUDIO:
                            // 预览音频
                            PictureSelector.create(UploadingCaseActivity.this).externalPictureAudio(media.getPath());
                            break;
                    }
                }
            }
        });
    }

    private void initView() {
        // Same preferences file the submit handler reads "userId" from; a missing id is sent as an
        // empty string.
        preferences = getSharedPreferences("userdata", MODE_PRIVATE);
        returnButton = (LinearLayout) findViewById(R.id.activity_uploadingcase_return);
        titleEdit = (EditText) findViewById(R.id.activity_uploadingcase_ettitle);
        headTitle = (TextView) findViewById(R.id.activity_uploadingcase_head);
        final InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        contentEdit = (EditText) findViewById(R.id.activity_uploadingcase_content);

        officeText = (TextView) findViewById(R.id.activity_uploadingcase_xzks);
        // Picks the header for the three known types; any other value leaves the layout's default
        // header.
        if (type.equals("0")) {
            headTitle.setText("上传病例");
        } else if (type.equals("1")) {
            headTitle.setText("上传图文");
        } else if (type.equals("2")) {
            headTitle.setText("上传会议");
        }

        returnButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        officeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both edit fields are cleared of the keyboard because either could hold focus,
                // and an open keyboard would cover the picker at the bottom.
                inputMethodManager.hideSoftInputFromWindow(titleEdit.getWindowToken(), 0);
                //强制隐藏键盘
                inputMethodManager.hideSoftInputFromWindow(
                        contentEdit.getWindowToken(), 0);//强制隐藏键盘
                // 科室数据加载完成前选择器尚未创建
                if (optionsPicker != null) {
                    optionsPicker.show();
                }
            }
        });
        submitButton = (Button) findViewById(R.id.activity_uploadingcase_btUp);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Values are captured as finals when submit is tapped, so edits made while the
                // confirm dialog is open are not sent.
                final String title = titleEdit.getText().toString();
                final String userId = preferences.getString("userId", "");
                final String content = contentEdit.getText().toString();
                // Checked in order: title and office first, then at least one image only for type
                // "0"; e.g. type "1" with a title, an office and no images goes straight to
                // confirmation.
                if (title.equals("") || officeDetailId.equals("")) {
                    Toast.makeText(UploadingCaseActivity.this, "标题和科室必填", Toast.LENGTH_LONG).show();
                } else {
                    if (type.equals("0") && selectedMedia.size() == 0) {
                        Toast.makeText(UploadingCaseActivity.this, "上传病例，至少上传1张图片", Toast.LENGTH_LONG).show();
                    } else {
                        String dialogTitle = "";
                        if (type.equals("0")) {
                            dialogTitle = "确认上传此病例？";
                        } else if (type.equals("1")) {
                            dialogTitle = "确认上传此图文？";
                        } else if (type.equals("2")) {
                            dialogTitle = "确认上传此会议？";
                        }
                        // The upload starts only from the confirm callback, and only when confirm
                        // is true; declining leaves the form untouched.
                        ConfirmDialog dialog = new ConfirmDialog(UploadingCaseActivity.this, R.style.dialog, dialogTitle
                                , new ConfirmDialog.ConfirmListener() {
                            @Override
                            public void onConfirm(Dialog dialog, boolean confirm) {
                                if (confirm) {
                                    // Form fields for the multipart request; "text" may be empty,
                                    // as content is never validated.
                                    HashMap<String, Object> map = new HashMap<>();
                                    map.put("doctorId", userId);
                                    map.put("officeDetailId", officeDetailId);
                                    map.put("title", title);
                                    map.put("text", content);
                                    map.put("type", type);
                                    // Builds one File per selected media path in list order; all
                                    // of them are sent under the single "icons" field.
                                    List<File> files = new ArrayList<>();//图片的file
                                    for (int i = 0; i < selectedMedia.size(); i++) {
                                        files.add(new File(selectedMedia.get(i).getPath()));
                                    }
                                    //提交
                                    HttpRequest request = new HttpRequest(UploadingCaseActivity.this, handler);
                                    // The reply comes back asynchronously through the handler, as
                                    // message 103 per the handler's own label.
                                    request.uploadFiles("https://clinic-app.example/app/record/add.htm", map, "icons", files);
                                    //加载框
                                    loadingDialog = new ZLoadingDialog(UploadingCaseActivity.this);
                                    loadingDialog.setLoadingBuilder(Z_TYPE.SNAKE_CIRCLE);
                                    loadingDialog.setLoadingColor(Color.parseColor("#3BBBA4"));
                                    loadingDialog.setHintTextSize(14.0F);
                                    loadingDialog.setCancelable(false);
                                    loadingDialog.setHintText("提交中！请嫑返回...");
                                    loadingDialog.show();
                                    submitButton.setVisibility(View.GONE);
                                    //去掉确认框
                                    dialog.dismiss();
                                }
                            }
                        });
                        dialog.setTitleText("提示");
                        dialog.show();
                    }
                }
            }
        });
    }

    /**
     * Kept as a field so setupRecycler can pass it into the adapter constructor.
     */
    private MediaAdapter.OnAddClickListener adapterListener = new MediaAdapter.OnAddClickListener() {
        @Override
        public void onAddClick() {
            showPermissionDialog();
        }
    };

    /**
     * Builds a new bottom popup on every call; closePopupWindow clears the field afterwards so the
     * next call starts fresh.
     */
    private void showPop() {
        View bottomView = View.inflate(UploadingCaseActivity.this, R.layout.layout_bottom_dialog, null);
        TextView mAlbum = (TextView) bottomView.findViewById(R.id.tv_album);
        TextView mCamera = (TextView) bottomView.findViewById(R.id.tv_camera);
        TextView mCancel = (TextView) bottomView.findViewById(R.id.tv_cancel);
        popupWindow = new PopupWindow(bottomView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // A background drawable is set so outside touches can dismiss the popup.
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));//显示透明
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);

        // Dims the whole activity window while the popup is open; the dismiss listener below puts
        // alpha back to 1, so every way of closing restores the screen.
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // 当弹出Popupwindow时，背景变半透明
        params.alpha = 0.5f;
        getWindow().setAttributes(params);
        // 设置Popupwindow关闭监听，当Popupwindow关闭，背景恢复1f
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams params = getWindow().getAttributes();
                params.alpha = 1f;
                getWindow().setAttributes(params);
            }
        });
        //设置动画
        popupWindow.setAnimationStyle(R.style.main_menu_photo_anim);
        //在底部显示，相对于父控件位置
        popupWindow.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        // One listener serves all three rows, and every branch, cancel included, ends by closing
        // the popup.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PictureSelectionModel pictureSelectionModel;
                switch (v.getId()) {
                    case R.id.tv_album:
                        // 相册
                        pictureSelectionModel = PictureSelector.create(UploadingCaseActivity.this).openGallery(PictureMimeType.ofImage())
                                .maxSelectNum(maxSelectNum).minSelectNum(1).imageSpanCount(4).selectionMode(PictureConfig.MULTIPLE);
                        // Album and camera both use CHOOSE_REQUEST, so onActivityResult handles
                        // them through one branch.
                        pictureSelectionModel.forResult(PictureConfig.CHOOSE_REQUEST);
                        break;
                    case R.id.tv_camera:
                        // 照相调用摄像头
                        pictureSelectionModel = PictureSelector.create(UploadingCaseActivity.this).openCamera(PictureMimeType.ofImage());
                        pictureSelectionModel.forResult(PictureConfig.CHOOSE_REQUEST);
                        break;
                    case R.id.tv_cancel:
                        break;
                }
                closePopupWindow();
            }
        };
        mAlbum.setOnClickListener(listener);
        mCamera.setOnClickListener(listener);
        mCancel.setOnClickListener(listener);

    }

    /**
     * Sends an empty parameter map; the reply is parsed by initJSON once it reaches the handler.
     */
    private void loadOffices() {
        HashMap<String, Object> map = new HashMap<String, Object>();
        HttpRequest request = new HttpRequest(this, handler);
        request.sendRequest("https://clinic-app.example/app/office/allOffice.htm", 1, map);
    }

    /**
     * Created as a field during activity construction, so it binds to the main thread's looper and
     * its callbacks may touch views and show toasts.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Upload reply: the JSON text is read from the bundle's "value" key.
                case 103://提交病例
                    Bundle bundle103 = msg.getData();
                    String json103 = bundle103.getString("value");
                    handleUploadResult(json103); // 处理提交结果
                    break;
                // Office-list reply, read from the same "value" key.
                case 101:
                    Bundle bundle101 = msg.getData();
                    String json101 = bundle101.getString("value");
                    initJSON(json101);
                    break;

            }
            super.handleMessage(msg);
        }
    };

    /**
     * Expects an object with "msg" and "result"; "msg" is read first, so a reply without it falls
     * into the catch branch.
     */
    private void handleUploadResult(String json103) {
        try {
            JSONObject jsonObject = new JSONObject(json103);
            String message = jsonObject.getString("msg");
            boolean result = jsonObject.getBoolean("result");
            // Success closes the screen without hiding the loading dialog, since finishing the
            // activity removes it.
            if (result) {
                Toast.makeText(this, "上传成功！等待审核...", Toast.LENGTH_LONG).show();
                finish();//返回上一个页面
            } else {
                // Failure shows the server's message and puts the submit button back so the user
                // can retry.
                Toast.makeText(this, message, Toast.LENGTH_LONG).show();
                //加载条去掉
                loadingDialog.dismiss();
                submitButton.setVisibility(View.VISIBLE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            loadingDialog.dismiss();
            submitButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * When "result" is false nothing is built, so the picker stays null and submit stays blocked
     * by the empty office id.
     */
    private void initJSON(String result) {
        try {
            JSONObject jsonObject = new JSONObject(result);
            //获取服务器返回的JSON中result字段的值
            boolean success = jsonObject.getBoolean("result");
            String message = jsonObject.getString("msg");
            if (success) {
                // Each element needs "id", "name" and an "officeDetails" array; one missing key
                // aborts the loop at that point, keeping only the offices added so far.
                JSONArray obj = jsonObject.getJSONArray("obj");
                for (int i = 0; i < obj.length(); i++) {
                    BeanTab tab = new BeanTab();//联动的首级
                    JSONObject detail = obj.getJSONObject(i);
                    String id = detail.getString("id");
                    String name = detail.getString("name");
                    tab.setIdTab(id);
                    tab.setNameTab(name);
                    // An office with an empty array still gets an empty sub-list so the two lists
                    // stay index-aligned.
                    JSONArray extends_obj = detail.getJSONArray("officeDetails");
                    ArrayList<BeanTab> subTab = new ArrayList<BeanTab>();//联动的从属级
                    for (int j = 0; j < extends_obj.length(); j++) {
                        JSONObject extends_obj_detail = extends_obj.getJSONObject(j);
                        String extends_obj_name = extends_obj_detail.getString("name");
                        String extends_obj_id = extends_obj_detail.getString("id");
                        BeanTab beanTab = new BeanTab();
                        beanTab.setNameTab(extends_obj_name);
                        beanTab.setIdTab(extends_obj_id);
                        subTab.add(beanTab);
                    }
                    // Sub-list and office are added together, e.g. two offices with three and zero
                    // details give subTabs of sizes 3 and 0.
                    subTabs.add(subTab);
                    // Records the office's own position in tabs.
                    tab.setIndex(i);
                    tabs.add(tab);
                }
                // Building the picker here guarantees it exists only after the data lists are
                // filled.
                showOfficePicker();//展示科室的选择器
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a two-column picker over tabs and subTabs; the result is stored for the office
     * field's click handler rather than shown immediately.
     */
    private void showOfficePicker() {
        OptionsPickerBuilder optionsBuilder = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                //返回的分别是三个级别的选中位置
                if (subTabs.get(options1).isEmpty()) {//没有子科室的科室不能选
                    return;
                }
                // For example options1=0 and options2=2 display the first office's name, three
                // spaces, then its third sub-office name, and store that sub-office's id.
                String tx = tabs.get(options1).getNameTab()
                        + "   " + subTabs.get(options1).get(options2).getNameTab();
                officeDetailId = subTabs.get(options1).get(options2).getIdTab();//网络请求的参数
                officeText.setText(tx);
            }
        });
        optionsBuilder.setTitleText("科室选择");
        optionsBuilder.setContentTextSize(20);
        optionsBuilder.setDividerColor(Color.LTGRAY);
        // Sets the initial wheel positions the picker opens on.
        optionsBuilder.setSelectOptions(0, 1);

        //颜色
        optionsBuilder.setBgColor(Color.WHITE);
        optionsBuilder.setTitleBgColor(Color.WHITE);
        optionsBuilder.setTitleColor(Color.LTGRAY);
        optionsBuilder.setCancelColor(Color.BLACK);//当前选中项的颜色
        optionsBuilder.setSubmitColor(Color.BLACK);
        optionsBuilder.setTextColorCenter(Color.LTGRAY);//其他未被选中的颜色
        optionsBuilder.isRestoreItem(true);
        optionsBuilder.isCenterLabel(false);
        optionsBuilder.setLabels("", "", "");
        optionsBuilder.setBackgroundId(0);
        optionsBuilder.setOptionsSelectChangeListener(new OnOptionsSelectChangeListener() {
            @Override
            public void onOptionsSelectChanged(int options1, int option2, int options3) {
                //返回的分别是三个级别的选中位置
                String tx = "options1: " + options1
                        + "\noptions2: " + option2
                        + "\noptions3: " + options3;
            }
        });
        // Only after build() can setPicker be called; the second column follows the first through
        // the index pairing of the two lists.
        optionsPicker = optionsBuilder.build();
        optionsPicker.setPicker(tabs, subTabs);//二级选择器的调用
    }

    /**
     * Shows a camera-permission notice before the photo source popup; only "agree" continues to
     * showPop.
     */
    public void showPermissionDialog() {
        alertDialog = new AlertDialog.Builder(this).create();
        // The dialog is shown before its window content is replaced, so the custom layout, gravity
        // and size apply to the live window.
        alertDialog.show();
        alertDialog.setCancelable(false);
        Window window = alertDialog.getWindow();
        if (window != null) {
            //设置弹出框的位置及里面空间的布局
            window.setContentView(R.layout.welcome_ysxy);
            window.setGravity(Gravity.CENTER);
            window.setWindowAnimations(R.style.main_menu_photo_anim);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));//背景的"背景色"
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            // Assigning flags replaces any existing window flags with just the dim flag, which
            // dimAmount then controls.
            lp.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
            lp.dimAmount = 0.5f;
            window.setAttributes(lp);
            TextView contentTV = (TextView) window.findViewById(R.id.tv_1);
            TextView cancelTV = (TextView) window.findViewById(R.id.tv_cancel);
            TextView agreeTV = (TextView) window.findViewById(R.id.tv_agree);
            cancelTV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.cancel();
                }
            });
            agreeTV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The notice is cancelled before the popup opens so the two never stack.
                    alertDialog.cancel();
                    showPop();
                }
            });
            contentTV.setText("该功能可能需要获取您的相机权限，如你同意，请点击“同意”开始接受我们的服务");
        }
    }

    /**
     * Safe to call repeatedly: it only acts on a showing popup and then drops the reference.
     */
    public void closePopupWindow() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
            // Dismissing also fires the dismiss listener, which restores the window alpha.
            popupWindow = null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only CHOOSE_REQUEST is handled; cancelled picks leave the list unchanged.
        switch (requestCode) {
            case PictureConfig.CHOOSE_REQUEST:
                if (resultCode == RESULT_OK) {
                    List<LocalMedia> result = PictureSelector.obtainMultipleResult(data);
                    // New picks are appended to earlier ones rather than replacing them, so
                    // several picks build up one list for the upload.
                    selectedMedia.addAll(result);
                    // Passes the same list again before the refresh so the adapter shows the
                    // appended items.
                    adapter.setMediaList(selectedMedia);
                    adapter.notifyDataSetChanged();
                }
                break;
        }
    }

}
