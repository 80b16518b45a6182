/*
 * Second application step: the user photographs the ID card front, the ID card back and the
 * business licence through a camera activity, and each photo is saved under the app's files
 * directory with a per-kind counter kept in prefs. onActivityResult matches each returned capture
 * to its slot, records the file path, advances that slot's counter and shows the picture. The
 * register button needs all three paths and the agreement checkbox, then passes the paths to the
 * host through onStepFinished(2, bundle). The path chosen at click time is kept in a field until
 * the result arrives. The image views are sized from the screen width.
 */
package com.example.yikangjie.yiyaojiedemo.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.yikangjie.yiyaojiedemo.ActivityDemo.AllWebActivity;
import com.example.yikangjie.yiyaojiedemo.CustomViewDemo.ApplyFragmentListener;
import com.example.yikangjie.yiyaojiedemo.R;
import com.gamerole.orcameralib.CameraActivity;

import com.bumptech.glide.Glide;

public class ApplyStepTwoFragment extends Fragment {

    private View rootView;
    private Button registerButton;
    private ApplyFragmentListener listener;
    private CheckBox agreementCheckBox;
    private TextView agreementTextView;
    private ImageView idCardBackImage;
    private ImageView idCardFrontImage;
    private ImageView businessLicenseImage;
    private SharedPreferences prefs;
    /**
     * Set when a capture starts and copied into the matching *Url field only after a successful
     * result.
     */
    private String idCardFrontPath;
    private String idCardBackPath;
    private String licensePath;

    /**
     * Read from prefs at click time and saved as count+1 after success, so captures write new
     * names such as SFZZM1.jpg, then SFZZM2.jpg.
     */
    private int idCardFrontCount;
    private int idCardBackCount;
    private int licenseCount;
    /**
     * An empty string means that slot has no capture yet; the register button checks all three.
     */
    private String idCardBackUrl = "";
    private String idCardFrontUrl = "";
    private String licenseUrl = "";

    //1. 绑定activity
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (context instanceof ApplyFragmentListener) {
            listener = (ApplyFragmentListener) context;
        } else {
            throw new IllegalArgumentException("activity must implements RegisterFragmentInterface");
        }
    }

    //2.创建fragmentView并且返回
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        rootView = LayoutInflater.from(this.getActivity()).inflate(R.layout.fragment_enter_apply_for_two, null);

        initViews();

        return rootView;
    }

    private void initViews() {


        // Screen width in pixels, used below to size the three image views.
        WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        prefs = getActivity().getSharedPreferences("userdata", Context.MODE_PRIVATE);
        idCardFrontImage = rootView.findViewById(R.id.enter_apply_for_image_sfzzm);
        idCardBackImage = rootView.findViewById(R.id.enter_apply_for_image_sfzbm);
        businessLicenseImage = rootView.findViewById(R.id.enter_apply_for_image_yyzz);
        agreementCheckBox = rootView.findViewById(R.id.enter_apply_for_checkbox);
        agreementTextView = rootView.findViewById(R.id.enter_apply_for_ykjfwxy);
        registerButton = rootView.findViewById(R.id.enter_apply_for_buttonre);
        ViewGroup.LayoutParams frontParams = idCardFrontImage.getLayoutParams();
        // ID card views get half the width as their height, e.g. 540 px on a 1080 px wide screen.
        // The licence view is made square.
        int idCardHeight = frontParams.height = width / 2;
        idCardFrontImage.setLayoutParams(frontParams);
        ViewGroup.LayoutParams backParams = idCardBackImage.getLayoutParams();
        backParams.height = idCardHeight;
        idCardBackImage.setLayoutParams(backParams);
        ViewGroup.LayoutParams licenseParams = businessLicenseImage.getLayoutParams();
        licenseParams.height = width;
        businessLicenseImage.setLayoutParams(licenseParams);

        idCardFrontImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The "ImageNumber" counter starts at 1 when it has never been saved.
                idCardFrontCount = prefs.getInt("ImageNumber", 1);
                idCardFrontPath = getActivity().getFilesDir() + "/SFZZM" + idCardFrontCount + ".jpg";

                Intent intent = new Intent(getContext(), CameraActivity.class);
                intent.putExtra("outputFilePath", idCardFrontPath);
                // All three captures share request code 1001, so onActivityResult tells them apart
                // by the "contentType" extra in the result intent.
                intent.putExtra("contentType", "IDCardFront");
                startActivityForResult(intent, 1001);//启动Activity
            }
        });

        idCardBackImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back side uses its own key, "ImageNumbers", so its counter moves
                // independently of the front.
                idCardBackCount = prefs.getInt("ImageNumbers", 1);
                idCardBackPath = getActivity().getFilesDir() + "/SFZBM" + idCardBackCount + ".jpg";
                Intent intent = new Intent(getContext(), CameraActivity.class);
                intent.putExtra("outputFilePath", idCardBackPath);
                intent.putExtra("contentType", "IDCardBack");
                startActivityForResult(intent, 1001);//启动Activity
            }
        });
        businessLicenseImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                licenseCount = prefs.getInt("yyzzNumber", 1);
                licensePath = getActivity().getFilesDir() + "/YYZZ" + licenseCount + ".jpg";
                Intent intent = new Intent(getContext(), CameraActivity.class);
                intent.putExtra("outputFilePath", licensePath);
                // The licence is tagged "general" and counted under "yyzzNumber".
                intent.putExtra("contentType", "general");
                startActivityForResult(intent, 1001);//启动Activity
            }
        });
        //查看协议
        agreementTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), AllWebActivity.class);
                intent.putExtra("index", "0");
                startActivity(intent);
            }
        });
        //注册或者申请登录到新界面
        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The photos are checked before the agreement box, so the agreement message only
                // shows once all three exist.
                if (idCardBackUrl.equals("") || idCardFrontUrl.equals("") || licenseUrl.equals("")) {
                    Toast.makeText(getContext(), "请添加证件照", Toast.LENGTH_LONG).show();
                } else {
                    if (agreementCheckBox.isChecked()) {
                        Bundle bundle = new Bundle();
                        // The values are the local file paths recorded in onActivityResult.
                        bundle.putString("zhengimg", idCardFrontUrl);
                        bundle.putString("fanimg", idCardBackUrl);
                        bundle.putString("orgimg", licenseUrl);
                        listener.onStepFinished(2, bundle);
                    } else {
                        Toast.makeText(getContext(), "请阅读星禾服务协议", Toast.LENGTH_LONG).show();
                    }
                }
            }
        });

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed capture changes nothing, so the previous path and counter stay in
        // place.
        if (requestCode == 1001 && resultCode == Activity.RESULT_OK) {
            SharedPreferences.Editor editor = prefs.edit();
            String contentType = data.getStringExtra("contentType");
            if (contentType.equals("IDCardFront")) {
                // Pre-increment stores the next number, e.g. a capture saved as SFZZM3.jpg stores
                // 4. commit writes it before returning.
                editor.putInt("ImageNumber", ++idCardFrontCount);
                editor.commit();
                idCardFrontUrl = idCardFrontPath;
                // Shows the newly written file in the view that was tapped.
                Glide
                        .with(this)
                        .load(idCardFrontPath)
                        .into(idCardFrontImage);
            } else if (contentType.equals("IDCardBack")) {
                editor.putInt("ImageNumbers", ++idCardBackCount);
                editor.commit();
                idCardBackUrl = idCardBackPath;
                Glide
                        .with(this)
                        .load(idCardBackPath)
                        .into(idCardBackImage);
            } else if (contentType.equals("general")) {
                editor.putInt("yyzzNumber", ++licenseCount);
                editor.commit();
                licenseUrl = licensePath;
                Glide
                        .with(this)
                        .load(licensePath)
                        .into(businessLicenseImage);
            }
        }
    }
}
