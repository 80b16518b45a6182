package com.example.yikangjie.yiyaojiedemo.h5;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alipay.sdk.app.H5PayCallback;
import com.alipay.sdk.app.PayTask;
import com.example.yikangjie.yiyaojiedemo.R;
import com.example.yikangjie.yiyaojiedemo.base.BaseDialogFragment;
import com.example.yikangjie.yiyaojiedemo.util.UrlUtil;
import com.example.yikangjie.yiyaojiedemo.view.YiYaoJieWebView;
import com.sina.weibo.sdk.utils.LogUtil;

/**
 * 浏览器Fragment
 */
public class WebViewFragment extends BaseDialogFragment {
    /**
     * Assigned in initView; loadData and the pause, resume and destroy handlers all use it, so
     * they rely on initView having run first.
     */
    protected YiYaoJieWebView webView;
    /**
     * Filled lazily by getJsBridge and then reused, so the page interface and initJsBridge receive
     * the same object.
     */
    protected Object jsBridge;
    /**
     * 所要加载的网络地址
     */
    private String url;
    /**
     * 页面标题，为空时使用网页标题
     */
    private String title;

    /**
     * 关联的页面将所创建的webview返回来
     */
    public interface WebViewReadyListener {

        /**
         * Called from initView before the chrome client, web client, key listener and bridge are
         * set, so those are applied after this returns.
         */
        void onWebViewReady(WebView webView);

    }

    public WebViewFragment() {
        setShowsDialog(false);
    }

    /**
     * 构造fragment
     *
     * @return fragment 浏览器Fragment
     */
    public static WebViewFragment newInstance(int layoutId, FragmentManager fgMgr, String value, String title) {
        // Values travel in the argument bundle, which is kept when the fragment is re-created;
        // loadData reads them back under the same keys "url" and "title".
        WebViewFragment fragment = new WebViewFragment();
        Bundle bundle = new Bundle();
        bundle.putString("url", value);
        bundle.putString("title", title);
        fragment.setArguments(bundle);

        // Added to the layoutId container with its simple class name as tag; commit is
        // asynchronous, so the returned fragment may not have a view yet.
        FragmentTransaction transaction = fgMgr.beginTransaction();
        transaction.add(layoutId, fragment, WebViewFragment.class.getSimpleName());
        transaction.show(fragment);
        transaction.commit();

        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_webview;
    }

    @Override
    @SuppressLint("JavascriptInterface")
    public void initView(View viewRoot) {
        webView = (YiYaoJieWebView) viewRoot.findViewById(R.id.web_view);
        webView.setVerticalScrollbarOverlay(true);
        if (getActivity() instanceof WebViewReadyListener) {
            ((WebViewReadyListener) getActivity()).onWebViewReady(webView);
        }
        webView.setWebChromeClient(new WebChromeClient() {

            /**
             * 不打开新窗口
             */
            @Override
            public boolean onCreateWindow(WebView view, boolean isDialog,
                                          boolean isUserGesture, Message resultMsg) {
                // Returning true claims the new-window request, but resultMsg is never sent, so no
                // child window opens.
                return true;
            }

            /**
             *  处理JS的Alert
             */
            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {

                // Returning true keeps WebView from showing its own dialog, and the page script
                // waits until the listener confirms or cancels the result; the last argument is
                // true here and false for confirm.
                showH5Dialog(null, message, new H5Dialog.H5DialogListener() {
                    @Override
                    public void onClick(Dialog dialog, boolean positive) {
                        if (positive) {
                            dialog.dismiss();
                            result.confirm();
                        } else {
                            result.cancel();
                        }
                    }
                }, true);
                return true;
            }

            /**
             *  处理JS的confirm
             *
             */
            @Override
            public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
                // Same flow as the alert handler: the page's confirm() gets true from the positive
                // button and false from the other.
                showH5Dialog(null, message, new H5Dialog.H5DialogListener() {
                    @Override
                    public void onClick(Dialog dialog, boolean positive) {
                        if (positive) {
                            dialog.dismiss();
                            result.confirm();
                        } else {
                            result.cancel();
                        }
                    }
                }, false);
                return true;
            }

            /**
             *  处理JS的Prompt
             *
             */
            @Override
            public boolean onJsPrompt(WebView view, String url, String message,
                                      final String defaultValue, final JsPromptResult result) {
                // Only the message is shown: defaultValue is not used, and result.confirm() is
                // called without a string.
                showH5Dialog(null, message, new H5Dialog.H5DialogListener() {
                    @Override
                    public void onClick(Dialog dialog, boolean positive) {
                        if (positive) {
                            dialog.dismiss();
                            result.confirm();
                        } else {
                            result.cancel();
                        }
                    }
                }, true);
                return true;
            }

            /**
             * 设置当前的网页标题
             */
            @Override
            public void onReceivedTitle(WebView view, String title) {
                // A non-empty title from the arguments wins; the page title reaches the host only
                // when that field is empty and the host is a WebViewActivity.
                if (getActivity() != null && TextUtils.isEmpty(WebViewFragment.this.title) &&
                        getActivity() instanceof WebViewActivity) {
                    ((WebViewActivity) getActivity()).setWebTitle(title);
                }
                super.onReceivedTitle(view, title);
            }

        });
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                try {
                    // A matching WeChat shop URL carries the trade number after "tradeNo="; for a
                    // URL ending in "tradeNo=wx42", split gives str[1] = "wx42", stored with pay
                    // type 1. This branch does not return, so the URL still goes on to the checks
                    // below.
                    if (getActivity() != null &&
                            getActivity() instanceof WebViewActivity && url.contains("http://shop.example/blank.jsp?tradeNo=wx")) {
                        String[] str = url.split("tradeNo=");
                        ((WebViewActivity) getActivity()).setTradeNo(str[1]);
                        ((WebViewActivity) getActivity()).setPayType(1);
                    }
                    if (url.startsWith("weixin://")) {
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        startActivity(intent);
                        return true;
                    }
                } catch (Exception e) {

                    return false;
                }

                // Any other URL is offered to the Alipay SDK: payInterceptorWithUrl returns
                // whether it took the URL, and onPayResult reports later, so both branches post
                // web view work to the UI thread.
                final PayTask task = new PayTask(getActivity());
                boolean isInterceptor = task.payInterceptorWithUrl(url, true, new H5PayCallback() {
                    @Override
                    public void onPayResult(final com.alipay.sdk.util.H5PayResultModel result) {
                        final String resultCode = result.getResultCode();
                        // Only code "9000" with a non-empty return URL loads that URL; "9000" with
                        // an empty one does nothing, and any other code steps the page back.
                        if (TextUtils.equals(resultCode, "9000")) {
                            final String overStr = result.getReturnUrl();
                            if (!TextUtils.isEmpty(overStr)) {
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // 加载支付后返回的地址
                                        webView.loadUrl(overStr);
                                    }
                                });
                            }
                        } else {
                            // 页面返回
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    webView.goBack();
                                }
                            });

                        }
                    }
                });

                /**
                 * 成功拦截时记录支付方式
                 */
                if (isInterceptor) {
                    if (getActivity() != null && getActivity() instanceof WebViewActivity) {
                        ((WebViewActivity) getActivity()).setPayType(0);
                    }
                    // Returning true keeps WebView from also loading the payment URL, which the
                    // SDK now handles; pay type 0 is recorded only on a WebViewActivity host.
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, url);
            }
        });

        /**
         * 处理返回键的逻辑
         */
        webView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Back is consumed on key-down only while the web view has history; otherwise, and
                // for key-up, false lets the event reach the host.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
                        webView.goBack();
                        return true;
                    }
                }
                return false;
            }
        });

        // One bridge instance goes both to addJavascriptInterface, where page scripts reach it as
        // "halloween", and to initJsBridge.
        Object jsBridgeTemp = getJsBridge();
        webView.addJavascriptInterface(jsBridgeTemp, "halloween");
        webView.initJsBridge(jsBridgeTemp, null);
    }

    @Override
    public void loadData() {
        // Arguments are read on every call, but a page already in the web view ends the method
        // early, keeping the current page and its history.
        if (getArguments() != null) {
            url = getArguments().getString("url");
            title = getArguments().getString("title");
        }
        String currentUrl = webView.getUrl();
        if (!TextUtils.isEmpty(currentUrl)) {
            return;
        }
        if (!TextUtils.isEmpty(url)) {
            // A null or empty url loads nothing; otherwise the field is replaced by its normalized
            // form before loading.
            url = UrlUtil.normalizeUrl(url);
            webView.loadUrl(url);
        }
    }

    public Object getJsBridge() {
        if (jsBridge == null) {
            jsBridge = new JsBridge(getActivity());
        }
        return jsBridge;
    }

    @Override
    public void onDestroy() {
        // Any exception here, including a null webView when initView never ran, is only logged,
        // and super.onDestroy still runs.
        try {
            webView.stopLoading();
            webView.removeAllViews();
            webView.loadUrl("about:blank");
            webView.destroy();
        } catch (Exception e) {
            LogUtil.e("WebViewFragment","an error occurred while onQuitLiveRoom webview "+e);
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        webView.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        webView.onResume();
    }
}
