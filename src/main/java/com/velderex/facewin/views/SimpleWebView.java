/*
 * WebView wrapper that turns on JavaScript and DOM storage and installs its own WebViewClient and
 * WebChromeClient, both of which read the one listener field and forward page events to it. Every
 * forwarding point checks for a null listener, so the view keeps working with no listener and
 * after release, which clears it. Link handling defers to the listener in two steps, and the
 * full-screen view is remembered between show and hide so both events name the same view.
 */
package com.velderex.facewin.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * WebView that reports its page events (progress, title, finish, error, file chooser, full screen
 * and link loading) to one OnSimpleEventListener.
 */
public class SimpleWebView extends WebView {

    public interface OnSimpleEventListener {
        /** Page progress in percent. */
        void onLoading(int progress);

        /** Progress has reached 100. */
        void closeWebLoading();

        void loadPageFinish(String url);

        void onGetTitle(String title);

        /** A main-frame load failed; true when the listener has handled it. */
        boolean onError(int errorCode);

        /** Asked first for every link; true when the listener has taken it itself. */
        boolean onInnerLoadUrl(String url);

        /** True when this web view should load the link, false when it must not. */
        boolean onLoadUrl(WebView view, String url);

        boolean showSelectPicToUploadLollipop(ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams);

        void showSelectPicToUploadJellyBean(ValueCallback uploadFile, String acceptType);

        void onShowFullScreen(View view);

        void onCloseFullScreen(View view);
    }

    OnSimpleEventListener listener;
    View fullScreenView;
    boolean released = false;

    public SimpleWebView(Context context) {
        super(context);
        init();
    }

    public SimpleWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    protected void init() {
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        setWebViewClient(new SimpleWebViewClient());
        setWebChromeClient(new SimpleChromeClient());
    }

    public void setOnSimpleEventListener(OnSimpleEventListener listener) {
        this.listener = listener;
    }

    /**
     * Stops the page and frees the web view. Later calls do nothing.
     */
    public void release() {
        if (released) {
            return;
        }
        // The flag is set first so a second call returns at once; the listener is cleared before
        // stopping so the events of the blank page reach nobody.
        released = true;
        listener = null;
        stopLoading();
        // The old page is replaced by a blank one before the view is destroyed.
        loadUrl("about:blank");
        destroy();
    }

    class SimpleWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // With no listener, false lets the web view load the link itself.
            if (listener == null) {
                return false;
            }
            // onLoadUrl is asked only when onInnerLoadUrl returns false, and the link loads here
            // only if it then returns true. Returning true below means the web view never loads a
            // link on its own; e.g. inner false and load false drops the link.
            if (!listener.onInnerLoadUrl(url) && listener.onLoadUrl(view, url)) {
                view.loadUrl(url);
            }
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            if (listener != null) {
                listener.loadPageFinish(url);
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            if (listener != null) {
                listener.onError(errorCode);
            }
        }
    }

    class SimpleChromeClient extends WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            if (listener != null) {
                listener.onLoading(newProgress);
                // At 100 or more, closeWebLoading follows onLoading in the same call.
                if (newProgress >= 100) {
                    listener.closeWebLoading();
                }
            }
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            if (listener != null) {
                listener.onGetTitle(title);
            }
        }

        @Override
        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            // With no listener, false tells the web view no chooser is shown and the callback will
            // not be used.
            return listener != null && listener.showSelectPicToUploadLollipop(filePathCallback, fileChooserParams);
        }

        /**
         * Called by the web views of Android 4.1 to 4.4, which have no onShowFileChooser.
         */
        public void openFileChooser(ValueCallback<Uri> uploadFile, String acceptType, String capture) {
            // Not an override: older web views find this method by its name and parameters, so its
            // signature must stay as it is.
            if (listener != null) {
                listener.showSelectPicToUploadJellyBean(uploadFile, acceptType);
            } else {
                // Answering null ends the pending request instead of leaving the page waiting.
                uploadFile.onReceiveValue(null);
            }
        }

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            // Stored even without a listener, so show and hide stay paired.
            fullScreenView = view;
            if (listener != null) {
                listener.onShowFullScreen(view);
            }
        }

        @Override
        public void onHideCustomView() {
            if (listener != null) {
                listener.onCloseFullScreen(fullScreenView);
            }
            fullScreenView = null;
        }
    }
}
