/*
 * Base for bottom-aligned dialog fragments that inflate a layout, can reuse the inflated view, and
 * load their data once. onCreate builds the config from createConfig. onCreateView inflates
 * getLayoutId() and calls initView. loadDataOnce is retried from onCreateView, onViewCreated,
 * visible-hint changes and hidden changes until its conditions hold. onActivityCreated then sizes
 * the window to full width at the chosen gravity, and onDismiss reports back to a hosting
 * BaseActivity.
 */
package com.example.yikangjie.yiyaojiedemo.base;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatDialog;
import android.support.v7.app.AppCompatDialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.view.WindowManager;

import com.example.yikangjie.yiyaojiedemo.R;
import com.example.yikangjie.yiyaojiedemo.h5.H5Dialog;

import java.lang.reflect.Field;

public abstract class BaseDialogFragment extends AppCompatDialogFragment {
    private View contentView;
    private DialogConfig config;
    /**
     * Set once loadData has run and never reset, so the same instance doesn't load again.
     */
    private boolean dataLoaded = false;
    /**
     * Protected so subclasses can move the window; onActivityCreated and createDialog both read
     * it.
     */
    protected int gravity = Gravity.BOTTOM;
    private int height = ViewGroup.LayoutParams.WRAP_CONTENT;

    /**
     * A non-fullscreen dialog loads once the fragment is attached, its visible hint is set and it
     * isn't hidden. A fullscreen dialog also waits for isVisible, which needs the view to be
     * shown. If neither case holds, a later lifecycle call tries again.
     */
    private void loadDataOnce() {
        if (dataLoaded) {
            return;
        }
        ensureConfig();
        if (!config.isFullScreen() && getUserVisibleHint() && !isHidden() && getActivity() != null && isAdded()) {
            loadData();
            dataLoaded = true;
        } else if (config.isFullScreen() && getUserVisibleHint() && !isHidden() && isVisible()) {
            loadData();
            dataLoaded = true;
        }
    }

    private void ensureConfig() {
        if (config == null) {
            config = createConfig();
        }
    }

    /**
     * Theme passed to setStyle in onCreate; subclasses override it to use a different style.
     */
    protected int getThemeResId() {
        return R.style.BottomDialog_FullScreen;
    }

    /**
     * Keeps the builder defaults (not fullscreen, keep view); override to change them.
     */
    public DialogConfig createConfig() {
        return new DialogConfig.DialogConfigBuilder()
                .setKeepView(true)
                .build();
    }

    public abstract int getLayoutId();

    public abstract void initView(View view);

    public abstract void loadData();

    /**
     * Uses reflection to clear the dismissed and shown-by-me flags so the same instance can be
     * shown again. If the reflection fails, the stack trace is printed and the fragment is still
     * added. commitAllowingStateLoss lets the transaction run after state is saved, though it can
     * then be lost on restore.
     */
    public void showDialog(FragmentManager manager, String tag) {
        try {
            Class dialogFragmentClz = Class.forName("androidx.fragment.app.DialogFragment");
            Field mDismissedFiled = dialogFragmentClz.getDeclaredField("mDismissed");
            mDismissedFiled.setAccessible(true);
            mDismissedFiled.set(this, false);
            Field mShownByMeField = dialogFragmentClz.getDeclaredField("mShownByMe");
            mShownByMeField.setAccessible(true);
            mShownByMeField.set(this, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        FragmentTransaction ft = manager.beginTransaction();
        ft.add(this, tag);
        ft.commitAllowingStateLoss();
    }

    @Override
    public void onActivityCreated(Bundle outState) {
        super.onActivityCreated(outState);
        // Without a dialog there is no window to size.
        if (getDialog() == null) {
            return;
        }
        Window window = getDialog().getWindow();
        if (window != null && window.getAttributes() != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = height;
            params.gravity = gravity;

            window.setAttributes(params);
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, height);

            if (getActivity() instanceof BaseActivity) {
                // Applies only when the host activity returns a non-zero value from
                // getSystemUiVisibility.
                if (((BaseActivity) getActivity()).getSystemUiVisibility() != 0) {
                    getDialog().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, getThemeResId());
        // onCreateView reads config without ensureConfig, so it depends on this call having created it.
        ensureConfig();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        int layoutId = getLayoutId();

        if (layoutId != 0) {
            // With keepView, an earlier view is reused: returned directly if detached, or first
            // removed from its ViewGroup parent. initView and loadDataOnce are not repeated for a
            // reused view.
            if (config.isKeepView()) {
                if (contentView != null) {
                    ViewParent parent = contentView.getParent();

                    if (parent == null) {
                        return contentView;
                    } else {
                        if (parent instanceof ViewGroup) {
                            ((ViewGroup) parent).removeView(contentView);
                        } else {
                            // A parent that isn't a ViewGroup can't have the view removed, so a
                            // new view is inflated and set up instead.
                            contentView = inflater.inflate(layoutId, container, false);
                            initView(contentView);
                            loadDataOnce();
                        }
                    }
                } else {
                    contentView = inflater.inflate(layoutId, container, false);
                    initView(contentView);
                    loadDataOnce();
                }
            } else {
                contentView = inflater.inflate(layoutId, container, false);
                initView(contentView);
                loadDataOnce();
            }
            return contentView;
        }
        // A layout id of 0 falls back to the framework's default view handling.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        loadDataOnce();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        loadDataOnce();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Lets the host activity respond to the dismissal through onDialogFragmentDismiss.
        if (getActivity() != null && getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).onDialogFragmentDismiss(this);
        }
    }

    /**
     * Returns null, and shows nothing, when getActivity() is null or finishing.
     */
    public H5Dialog showH5Dialog(CharSequence title, CharSequence content, H5Dialog.H5DialogListener listener, boolean cancelOnTouchOutside) {
        if (getActivity() != null && !getActivity().isFinishing()) {
            H5Dialog dialog = new H5Dialog(getActivity(), listener);
            if (cancelOnTouchOutside) {
                dialog.enableCancelOnTouchOutside();
            }
            dialog.setTitleText(title);
            dialog.setContentText(content);
            dialog.show();
            return dialog;
        }
        return null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        loadDataOnce();
    }

    /**
     * Builds a dialog with a transparent background, no title and no dimming, placed at gravity
     * with full width and wrapped height. FEATURE_NO_TITLE is requested before any content is set.
     * Touching outside the dialog cancels it.
     */
    public Dialog createDialog(int themeStyle) {
        Dialog dialog = new AppCompatDialog(getActivity(), themeStyle);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(getActivity(), R.color.transparent)));
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = gravity;
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);
        window.setDimAmount(0);
        return dialog;
    }

    public void dismissDialog() {
        dismiss();
    }
}
