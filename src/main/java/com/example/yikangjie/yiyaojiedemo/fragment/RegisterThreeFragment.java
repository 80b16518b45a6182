/*
 * Third registration step: the user picks up to two certificate photos from the gallery or the
 * camera, sees them previewed, and submits their file paths to the host activity. onAttach takes
 * the activity as the ApplyFragmentListener, and onCreateView wires every listener through
 * initViews. Each add button sets pickTarget before opening the bottom picker popup, and
 * onActivityResult reads pickTarget to choose which list and preview receive the result, so that
 * field must be set before each pick. Submit requires a first photo and a checked agreement box,
 * then reports step 3 with both paths, using an empty string for a missing second photo.
 */
package com.example.yikangjie.yiyaojiedemo.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.example.yikangjie.yiyaojiedemo.ActivityDemo.AllWebActivity;
import com.example.yikangjie.yiyaojiedemo.CustomViewDemo.ApplyFragmentListener;
import com.example.yikangjie.yiyaojiedemo.R;
import com.luck.picture.lib.PictureSelectionModel;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;

import java.util.ArrayList;
import java.util.List;

import com.bumptech.glide.Glide;

/**
 * @describe 注册第三步：上传证件照并同意协议
 */
public class RegisterThreeFragment extends Fragment {

    /**
     * Holds the first certificate photo. Submit is refused while this list is empty, and only
     * element 0 is ever submitted. A pick replaces what is here and the delete button clears
     * the list.
     */
    private List<LocalMedia> selectedPhotos = new ArrayList<>();
    /**
     * Holds the optional second certificate photo. It follows the same replace-on-pick and
     * clear-on-delete rules as selectedPhotos, and an empty list is sent as an empty path.
     */
    private List<LocalMedia> selectedPhotosTwo = new ArrayList<>();

    private View rootView;
    private ApplyFragmentListener listener;
    private Button submitButton;
    private ImageView addPhotoOneButton;
    private ImageView addPhotoTwoButton;
    private ImageView photoOneView;
    private ImageView photoTwoView;
    private ImageView deletePhotoOneButton;
    private ImageView deletePhotoTwoButton;
    private PopupWindow pickerPopupWindow;
    private CheckBox agreeCheckBox;
    private TextView serviceAgreementText;
    private TextView privacyAgreementText;
    /**
     * Passed to the gallery's maxSelectNum, so an album pick is capped at one image.
     */
    private int maxSelectNum = 1;
    // 0：第一张证件照，1：第二张证件照
    private int pickTarget = 0;

    private void initViews() {
        addPhotoOneButton = (ImageView) rootView.findViewById(R.id.register_add_image);
        addPhotoTwoButton = (ImageView) rootView.findViewById(R.id.register_add_imagetwo);
        photoOneView = (ImageView) rootView.findViewById(R.id.register_three_imageone);
        photoTwoView = (ImageView) rootView.findViewById(R.id.register_three_imagetwo);
        deletePhotoOneButton = (ImageView) rootView.findViewById(R.id.register_three_iv_delone);
        deletePhotoTwoButton = (ImageView) rootView.findViewById(R.id.register_three_iv_deltwo);
        agreeCheckBox = (CheckBox) rootView.findViewById(R.id.register_checkbox);
        serviceAgreementText = (TextView) rootView.findViewById(R.id.register_ykjfwxy);
        privacyAgreementText = (TextView) rootView.findViewById(R.id.register_ykjysxy);
        submitButton = (Button) rootView.findViewById(R.id.register_buttonre);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The first photo is checked before the agreement box, so when both are missing
                // the user sees the photo message.
                if (selectedPhotos.size() == 0) {

                    Toast.makeText(getContext(), "请添加证件照", Toast.LENGTH_LONG).show();
                    return;
                }
                if (!agreeCheckBox.isChecked()) {
                    Toast.makeText(getContext(), "请阅读并同意星辰服务协议和星辰隐私协议", Toast.LENGTH_LONG).show();
                } else {
                    Bundle bundle = new Bundle();
                    String selectPathOne = "";
                    String selectPathTwo = "";
                    if (selectedPhotos.size() != 0) {
                        selectPathOne = selectedPhotos.get(0).getPath();
                    }
                    // The second photo is optional. selectPathTwo stays "" when none was picked.
                    if (selectedPhotosTwo.size() != 0) {
                        selectPathTwo = selectedPhotosTwo.get(0).getPath();
                    }
                    // Both keys are always put, so the receiver gets an empty string rather than a
                    // missing key for an absent photo.
                    bundle.putString("selectList", selectPathOne);
                    bundle.putString("selectListtwo", selectPathTwo);
                    // The step number tells the shared ApplyFragmentListener which registration
                    // step produced this bundle.
                    listener.onStepFinished(3, bundle);
                }
            }
        });

        addPhotoOneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The target is recorded before the picker opens because the picker result carries
                // no hint of which slot asked for it. For example, tapping the second add button
                // sets 1, and the result then fills selectedPhotosTwo and photoTwoView.
                pickTarget = 0;
                showPickerDialog();
            }
        });
        addPhotoTwoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickTarget = 1;
                showPickerDialog();
            }
        });
        deletePhotoOneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hiding the delete button and preview together with clearing the list brings the
                // slot back to its empty state, and submit refuses again until a new first photo
                // is picked.
                deletePhotoOneButton.setVisibility(View.GONE);
                selectedPhotos.clear();
                photoOneView.setVisibility(View.GONE);
            }
        });
        deletePhotoTwoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deletePhotoTwoButton.setVisibility(View.GONE);
                selectedPhotosTwo.clear();
                photoTwoView.setVisibility(View.GONE);
            }
        });

        serviceAgreementText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), AllWebActivity.class);
                // AllWebActivity is told which agreement to open only through the string extra
                // "index". This link sends "0" and the privacy link below sends "3".
                intent.putExtra("index", "0");
                startActivity(intent);
            }
        });
        privacyAgreementText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), AllWebActivity.class);
                intent.putExtra("index", "3");
                startActivity(intent);
            }
        });
    }

    /**
     * Builds a new bottom popup on every call and stores it in pickerPopupWindow. It dims the
     * activity window to half alpha while the popup shows, and its dismiss listener restores full
     * alpha.
     */
    private void showPickerDialog() {
        View photo_view = View.inflate(getContext(), R.layout.layout_bottom_dialog, null);
        TextView albumTextView = (TextView) photo_view.findViewById(R.id.tv_album);
        TextView cameraTextView = (TextView) photo_view.findViewById(R.id.tv_camera);
        TextView cancelTextView = (TextView) photo_view.findViewById(R.id.tv_cancel);

        pickerPopupWindow = new PopupWindow(photo_view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // A background drawable, together with outside-touchable and focusable, lets a touch
        // outside the popup close it. That path also runs the dismiss listener.
        pickerPopupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
        pickerPopupWindow.setOutsideTouchable(true);
        pickerPopupWindow.setFocusable(true);
        WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
        lp.alpha = 0.5f;
        getActivity().getWindow().setAttributes(lp);
        // Runs on every dismissal, whether from a touch outside or from dismissPickerPopup, so the
        // window dimming is always undone.
        pickerPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
                lp.alpha = 1f;
                getActivity().getWindow().setAttributes(lp);
            }
        });
        pickerPopupWindow.setAnimationStyle(R.style.main_menu_photo_anim);
        pickerPopupWindow.showAtLocation(getActivity().getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);

        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PictureSelectionModel pictureSelectionModel;
                switch (v.getId()) {
                    case R.id.tv_album:
                        // The gallery shows images only in a four-column grid and requires between
                        // 1 and maxSelectNum picks. Both the gallery and the camera report back
                        // under CHOOSE_REQUEST, which onActivityResult checks.
                        pictureSelectionModel = PictureSelector.create(getActivity()).openGallery(PictureMimeType.ofImage()).maxSelectNum(maxSelectNum)
                                .minSelectNum(1)
                                .imageSpanCount(4)
                                .selectionMode(PictureConfig.MULTIPLE);
                        pictureSelectionModel.forResult(PictureConfig.CHOOSE_REQUEST);
                        break;
                    case R.id.tv_camera:
                        pictureSelectionModel = PictureSelector.create(getActivity()).openCamera(PictureMimeType.ofImage());
                        pictureSelectionModel.forResult(PictureConfig.CHOOSE_REQUEST);
                        break;
                    // Cancel has no case of its own and only reaches the dismissal below.
                    default:
                        break;
                }
                // The popup closes after any of the three choices.
                dismissPickerPopup();
            }
        };
        albumTextView.setOnClickListener(onClickListener);
        cameraTextView.setOnClickListener(onClickListener);
        cancelTextView.setOnClickListener(onClickListener);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed pick changes nothing, so the earlier photo and preview stay.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == PictureConfig.CHOOSE_REQUEST) {
                List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
                switch (pickTarget) {
                    case 0:
                        // A new pick replaces the earlier one, so the photo submitted is the one
                        // shown.
                        selectedPhotos.clear();
                        selectedPhotos.addAll(selectList);
                        photoOneView.setVisibility(View.VISIBLE);
                        deletePhotoOneButton.setVisibility(View.VISIBLE);
                        // The preview shows element 0, which is the same element that submit
                        // sends.
                        Glide.with(this).load(selectList.get(0).getPath()).into(photoOneView);
                        break;
                    case 1:
                        selectedPhotosTwo.clear();
                        selectedPhotosTwo.addAll(selectList);
                        deletePhotoTwoButton.setVisibility(View.VISIBLE);
                        photoTwoView.setVisibility(View.VISIBLE);
                        Glide.with(this).load(selectList.get(0).getPath()).into(photoTwoView);
                        break;
                    default:
                }
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement ApplyFragmentListener. Otherwise attaching fails at
        // once instead of failing later at submit.
        if (context instanceof ApplyFragmentListener) {
            listener = (ApplyFragmentListener) context;
        } else {
            throw new IllegalArgumentException("activity must implements RegisterFragmentInterface");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated without a parent, and the returned view becomes the fragment's
        // view.
        rootView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_register_three, null);
        initViews();
        return rootView;
    }


    /**
     * Does nothing when no popup exists or it is already hidden. Setting the field to null
     * afterwards makes the next showPickerDialog build a fresh popup.
     */
    public void dismissPickerPopup() {
        if (pickerPopupWindow != null && pickerPopupWindow.isShowing()) {
            pickerPopupWindow.dismiss();
            pickerPopupWindow = null;
        }
    }
}
