/*
 * Base for the app's activities: it sets orientation, status bar styling and font scale, then runs
 * a fixed start-up order for subclasses. onCreate builds the PopupConfig and inflates
 * getLayoutId(). setContentView triggers onContentChanged, which sets up the toolbar and then
 * calls initView followed by loadData. Helpers cover toasts that are skipped for finished
 * activities, HTTP requests, light status and navigation bars, and starting activities with
 * optional extras.
 */
package com.example.yikangjie.yiyaojiedemo.base;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.WindowManager;

import com.example.yikangjie.yiyaojiedemo.HttpRequest;
import com.example.yikangjie.yiyaojiedemo.R;
import com.example.yikangjie.yiyaojiedemo.util.PopupConfig;
import com.example.yikangjie.yiyaojiedemo.util.ToastUtils;
import com.example.yikangjie.yiyaojiedemo.view.TitleBarHelper;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public abstract class BaseActivity extends AppCompatActivity {
    /**
     * Set only when the layout has a view with id toolbar; otherwise it stays null, and so does
     * mTitleBarHelper.
     */
    Toolbar mToolbar;
    /**
     * Built in onCreate before setContentView, because onContentChanged reads it and would fail on
     * null.
     */
    private PopupConfig mActivityConfig;
    public TitleBarHelper mTitleBarHelper;


    /**
     * Uses reflection to rewrite the activity's private mActivityInfo so its orientation becomes
     * unspecified. Returns false if the field can't be found or accessed.
     */
    private boolean fixOrientation() {
        try {
            Field field = Activity.class.getDeclaredField("mActivityInfo");
            field.setAccessible(true);
            ActivityInfo activityInfo = (ActivityInfo) field.get(this);
            activityInfo.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
            field.setAccessible(false);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Reads the internal Window styleable attributes through reflection. It then calls the hidden
     * ActivityInfo.isTranslucentOrFloating to ask whether this activity's theme is translucent or
     * floating. Any reflection failure leaves the result false, which sends onCreate down the
     * portrait path.
     */
    private boolean isTranslucentOrFloating() {
        boolean result = false;

        try {
            Class styleableClass = Class.forName("com.android.internal.R$styleable");

            Field field = styleableClass.getField("Window");
            int[] attrs = (int[]) field.get(null);
            TypedArray ta = this.obtainStyledAttributes(attrs);
            Method m = ActivityInfo.class.getMethod("isTranslucentOrFloating", new Class[]{TypedArray.class});
            m.setAccessible(true);
            result = ((Boolean) m.invoke(null, new Object[]{ta})).booleanValue();
            m.setAccessible(false);
        } catch (Exception e) {
        }

        return result;
    }

    /**
     * Casts this activity to whatever subclass the caller expects; a wrong target type throws
     * ClassCastException at the call site.
     */
    public <T extends BaseActivity> T getActivity() {
        return (T) BaseActivity.this;
    }

    /**
     * Builds a new PopupConfig on every call. onCreate keeps the one it reads in mActivityConfig,
     * while the status bar helpers below build their own.
     */
    public PopupConfig getActivityConfig() {
        return new PopupConfig.Builder(this).build();
    }

    protected abstract int getLayoutId();

    /**
     * 固定字体缩放比例，不跟随系统字体大小
     */
    @Override
    public Resources getResources() {
        Resources res = super.getResources();
        // Example: with a system font scale of 1.3, the configuration is rewritten to 1.0, so
        // sp-sized text stays the same size.
        if (res != null && res.getConfiguration().fontScale != 1) { //非默认值
            Configuration newConfig = res.getConfiguration();
            newConfig.fontScale = 1;  //设置默认
            res.updateConfiguration(newConfig, res.getDisplayMetrics());
        }
        return res;
    }

    /**
     * The default of 0 leaves dialogs' system bars alone. A subclass that returns a non-zero value
     * makes BaseDialogFragment hide the navigation bar in immersive sticky mode.
     */
    public int getSystemUiVisibility() {
        return 0;
    }

    protected abstract void initView();

    protected abstract void loadData();

    @Override
    public void onContentChanged() {
        super.onContentChanged();
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        if (mToolbar != null) {
            setSupportActionBar(mToolbar);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            mTitleBarHelper = new TitleBarHelper(this);
        }
        // Lays the content out behind the status bar so the colour set in onCreate shows through.
        if (mActivityConfig.isDimBehind()) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        }

        // Runs on every content change, so a subclass that calls setContentView again also gets
        // initView and loadData again.
        this.initView();
        this.loadData();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // On Android 8.0, a translucent or floating activity gets an unspecified orientation
        // instead of being locked. Every other case is locked to portrait.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O && isTranslucentOrFloating()) {
            fixOrientation();
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        mActivityConfig = getActivityConfig();
        if (mActivityConfig.isDimBehind() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(mActivityConfig.getBackgroundColor());
        }
        // Orientation and window flags are applied before super.onCreate and before any content is
        // set.
        super.onCreate(savedInstanceState);
        // A subclass that returns 0 skips inflation here and must call setContentView itself,
        // which still triggers onContentChanged.
        if (getLayoutId() != 0) {
            setContentView(getLayoutId());
        }
    }

    /**
     * Called by BaseDialogFragment.onDismiss for dialogs shown over this activity; does nothing
     * unless a subclass overrides it.
     */
    public void onDialogFragmentDismiss(BaseDialogFragment dialogFragment) {

    }

    /**
     * Each call returns a new HttpRequest bound to this activity.
     */
    public HttpRequest post() {
        return new HttpRequest(getActivity());
    }

    /**
     * 设置底部虚拟导航栏背景颜色和底部按钮颜色
     */
    public void setLightNavigationBar(boolean lightStatusBar) {
        // From Android 8.0, only the light-navigation-bar flag is toggled; the other system UI
        // flags keep their current values.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (lightStatusBar) {
                getWindow().getDecorView().setSystemUiVisibility(getWindow().getDecorView().getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
            } else {
                getWindow().getDecorView().setSystemUiVisibility(getWindow().getDecorView().getSystemUiVisibility() & (~View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR));
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(lightStatusBar ? getResources().getColor(R.color.colorPrimary) : getActivityConfig().getBackgroundColor());
        }
    }

    public void setLightStatusBar(boolean lightStatusBar) {
        // From Android 6.0, toggles the light-status-bar flag, which darkens the status bar icons.
        // On Android 5.x, where that flag doesn't exist, the bar colour is changed instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (lightStatusBar) {
                getWindow().getDecorView().setSystemUiVisibility(getWindow().getDecorView().getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            } else {
                getWindow().getDecorView().setSystemUiVisibility(getWindow().getDecorView().getSystemUiVisibility() & (~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR));
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(lightStatusBar ? getResources().getColor(R.color.colorPrimary) : getActivityConfig().getBackgroundColor());
        }
    }

    /**
     * 设置底部虚拟导航栏背景颜色和底部按钮颜色及状态栏按钮颜色。
     */
    public void setLightStatusBar(boolean lightStatusBar, boolean lightNavigationBar) {
        // All flags are combined and written in one call. Below Android 8.0, only the status bar
        // setting is applied and lightNavigationBar is ignored.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int uiVisibility = getWindow().getDecorView().getSystemUiVisibility();

            if (lightStatusBar) {
                uiVisibility |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;

                if (lightNavigationBar) {
                    uiVisibility |= View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
                }
            } else {
                uiVisibility &= (~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                if (lightNavigationBar) {
                    uiVisibility &= (~View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
                }
            }

            getWindow().getDecorView().setSystemUiVisibility(uiVisibility);
        } else {
            setLightStatusBar(lightStatusBar);
        }
    }

    public void showToast(int resId) {
        // Skips the toast when the activity is finishing or destroyed.
        if (getActivity() != null && !getActivity().isDestroyed() && !getActivity().isFinishing()) {
            ToastUtils.show(getActivity(), resId);
        }
    }

    public void showToast(CharSequence string) {
        if (getActivity() != null && !getActivity().isDestroyed() && !getActivity().isFinishing()) {
            ToastUtils.show(getActivity(), string);
        }
    }

    public void startActivity(Class<?> activity) {
        startActivity(activity, null);
    }

    /**
     * A null bundle starts the target activity with no extras.
     */
    public void startActivity(Class<?> activity, Bundle bundle) {
        Intent intent = new Intent();
        intent.setClass(this, activity);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivity(intent);
    }

    public void startActivityForResult(Class<?> activity, Bundle bundle, int requestCode) {
        Intent intent = new Intent();
        intent.setClass(this, activity);
        if (bundle != null)
            intent.putExtras(bundle);
        // The result comes back through onActivityResult with the given requestCode.
        startActivityForResult(intent, requestCode);
    }
}
