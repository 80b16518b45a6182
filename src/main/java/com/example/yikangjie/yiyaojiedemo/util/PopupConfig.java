/*
 * Holds popup appearance flags built through Builder, which starts from defaults and lets callers
 * change only dim-behind and background color. build then copies every field into a new config.
 * Only the background color and the dim flag are exposed by getters.
 */
package com.example.yikangjie.yiyaojiedemo.util;

import android.content.Context;
import android.support.v4.content.ContextCompat;

import com.example.yikangjie.yiyaojiedemo.R;

import java.lang.ref.WeakReference;

public class PopupConfig {

    private boolean touchOutside;
    private boolean dimBehind;
    private int backgroundColor;
    private boolean animated;
    private boolean focusable;
    private boolean modal;
    private boolean dismissOnTouch;

    /**
     * Package-private, so code outside this package obtains instances only through Builder.
     */
    PopupConfig() {
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public boolean isDimBehind() {
        return dimBehind;
    }

    public static class Builder {
        private boolean dimBehind;
        private int backgroundColor;
        private boolean modal;
        private boolean animated;
        private boolean focusable;
        private boolean touchOutside;
        private boolean dismissOnTouch = true;

        /**
         * Defaults are: not dimmed, transparent background, animated, focusable, not modal,
         * touchOutside off, and dismissOnTouch on.
         */
        public Builder(Context context) {
            new WeakReference<>(context);
            touchOutside = false;
            dimBehind = false;
            // Needs a live context here because the color resource is resolved immediately rather
            // than at build time.
            backgroundColor = ContextCompat.getColor(context, R.color.transparent);
            animated = true;
            focusable = true;
            modal = false;
        }

        public PopupConfig build() {
            PopupConfig config = new PopupConfig();
            config.touchOutside = touchOutside;
            config.dimBehind = dimBehind;
            config.backgroundColor = backgroundColor;
            config.animated = animated;
            config.focusable = focusable;
            config.modal = modal;
            config.dismissOnTouch = dismissOnTouch;
            return config;
        }

        public Builder setDimBehind(boolean dimBehind) {
            this.dimBehind = dimBehind;
            return this;
        }

        public Builder setBackgroundColor(int backgroundColor) {
            this.backgroundColor = backgroundColor;
            return this;
        }
    }
}
