/*
 * Adjusts an activity's title bar once, in the constructor. When the layout has the floating back
 * view, it hides the standard title view, clears the Toolbar's own title and resizes the Toolbar's
 * navigation button to 44dp square. The button is reached through reflection, and each step
 * tolerates a missing view.
 */
package com.example.yikangjie.yiyaojiedemo.view;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.example.yikangjie.yiyaojiedemo.R;
import com.example.yikangjie.yiyaojiedemo.base.BaseActivity;
import com.scwang.smartrefresh.layout.util.DensityUtil;

import java.lang.reflect.Field;

public class TitleBarHelper {
    private ImageButton navButton;
    private View backView;
    private View titleView;
    private Toolbar toolbar;
    public TitleBarHelper(BaseActivity activity) {
        backView = activity.findViewById(R.id.float_title_back);
        // Without the floating back view nothing is changed, and all fields stay null.
        if (backView == null) return;

        titleView = activity.findViewById(android.R.id.title);
        if (titleView != null) {
            titleView.setVisibility(View.GONE);
        }
        TextView textView = (TextView) activity.findViewById(R.id.float_title);
        toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
        if (toolbar != null){
            toolbar.setTitle("");
            navButton = getNavButton(toolbar);
        }
        if (navButton != null) {
            navButton.getLayoutParams().width = DensityUtil.dp2px(44.0F);
            navButton.getLayoutParams().height = DensityUtil.dp2px(44.0F);
        }
    }

    /**
     * Returns null when the private field is absent or not accessible, so the caller leaves the
     * button size alone; the exception is only printed.
     */
    public ImageButton getNavButton(Toolbar toolbar) {
        Field field = null;
        try {
            // reads the private button field of the Toolbar by reflection
            field = Toolbar.class.getDeclaredField("mNavButtonView");
            field.setAccessible(true);
            ImageButton imageButton = (ImageButton) field.get(toolbar);
            return imageButton;
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return null;
    }

}
