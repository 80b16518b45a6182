/*
 * Options for BaseDialogFragment, built through DialogConfigBuilder. fullScreen decides how
 * loadDataOnce checks visibility, and keepView decides whether onCreateView reuses its earlier
 * view. The constructor is package-private, so code outside this package can only get instances
 * from the builder.
 */
package com.example.yikangjie.yiyaojiedemo.base;

public class DialogConfig {
    private boolean fullScreen;
    private boolean keepView;
    private boolean dimBackground;
    private boolean cancelOnTouch;

    DialogConfig() {
    }

    public boolean isFullScreen() {
        return this.fullScreen;
    }

    public boolean isKeepView() {
        return this.keepView;
    }

    /**
     * Defaults are not fullscreen, with keep view, dim background and cancel on touch all on. Each
     * build call copies the builder's current values into a new config.
     */
    public static class DialogConfigBuilder {
        private boolean fullScreen;
        private boolean keepView = true;
        private boolean dimBackground = true;
        private boolean cancelOnTouch = true;

        public DialogConfig build() {
            DialogConfig config = new DialogConfig();
            config.fullScreen = this.fullScreen;
            config.keepView = this.keepView;
            config.cancelOnTouch = this.cancelOnTouch;
            config.dimBackground = this.dimBackground;
            return config;
        }

        public DialogConfigBuilder setKeepView(boolean keepView) {
            this.keepView = keepView;
            return this;
        }
    }
}
