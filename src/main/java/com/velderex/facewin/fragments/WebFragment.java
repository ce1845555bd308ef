/*
 * Shows a web page inside a fragment. It loads the "url" argument 350 ms after the view is created
 * and mirrors load progress and the page title into the header. The SimpleWebView reports events
 * back through the OnSimpleEventListener methods. File uploads open an ACTION_GET_CONTENT picker
 * and hand the chosen Uri to whichever pending ValueCallback is set. Long-pressing an image offers
 * to save it, and downloads go to an external viewer. The hasError flag, set by onError and
 * cleared when a load starts, decides whether the share button appears when a page finishes.
 */
package com.velderex.facewin.fragments;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.velderex.facewin.MainActivity;
import com.velderex.facewin.R;
import com.velderex.facewin.tasks.ImageDownloader;
import com.velderex.facewin.tasks.SimpleCallback;
import com.velderex.facewin.util.InputUtils;
import com.velderex.facewin.util.ShareHelper;
import com.velderex.facewin.util.ShareListener;
import com.velderex.facewin.views.CommonDialog;
import com.velderex.facewin.views.ShareDialog;
import com.velderex.facewin.views.SimpleWebView;
import com.velderex.facewin.views.WebProgressBar;

public class WebFragment extends BaseFragment implements SimpleWebView.OnSimpleEventListener {
    @BindView(R.id.webview)
    SimpleWebView mWebView;
    @BindView(R.id.header_progressbar)
    WebProgressBar mWebProgressBar;
    @BindView(R.id.text_title)
    TextView textTitle;
    @BindView(R.id.close_btn)
    View closeBtn;
    @BindView(R.id.share_btn)
    View shareBtn;
    Context hostContext;
    /**
     * hideProgressForUrl compares against this, so finishing about:blank leaves the progress bar
     * as it was.
     */
    final String blankUrl = "about:blank";

    /**
     * The "url" key written here is the one loadInitialUrl reads back through getArguments().
     */
    public static WebFragment newInstance(String url) {
        WebFragment webFragment = new WebFragment();
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        webFragment.setArguments(bundle);
        return webFragment;
    }

    /**
     * Guarded because the bound progress bar may be null when the WebView reports progress.
     */
    @Override
    public void onLoading(int progress) {
        if (mWebProgressBar != null) {
            mWebProgressBar.updateProgress(progress);
        }
    }

    /**
     * Returns null without a WebView; the share entries call this at tap time, so they share
     * whatever page is showing then.
     */
    protected String getCurrentUrl() {
        return mWebView != null ? mWebView.getUrl() : null;
    }

    protected String getCurrentTitle() {
        return mWebView != null ? mWebView.getTitle() : null;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        hostContext = context;
    }

    /**
     * Share shows only if onError has not fired since the last loadInitialUrl or URL check, where
     * hasError is cleared.
     */
    @Override
    public void loadPageFinish(String url) {
        hideProgressForUrl(url);
        if (!hasError) {
            if (shareBtn != null) {
                shareBtn.setVisibility(View.VISIBLE);
            }
        } else {
            if (shareBtn != null) {
                shareBtn.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Pending callback from the newer-style chooser; it is answered once, either with the picked
     * Uri or with null, and then cleared.
     */
    private ValueCallback<Uri[]> uploadCallback;
    private ValueCallback uploadCallbackLegacy;// only JellyBean

    @Override
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public boolean showSelectPicToUploadLollipop(ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
        uploadCallback = filePathCallback;
        try {
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            String mimeType = null;
            if (fileChooserParams != null) {
                if (fileChooserParams.getAcceptTypes() != null &&
                        fileChooserParams.getAcceptTypes().length > 0) {
                    mimeType = fileChooserParams.getAcceptTypes()[0];
                    if (mimeType.contains("image/")) {
                        mimeType = "image/*";
                    }
                }
            }
            i.setType(TextUtils.isEmpty(mimeType) ? "*/*" : mimeType);
            startActivityForResult(i, fileRequestCode);
        } catch (Exception e) {
            e.printStackTrace();
            showErrorResource(R.string.web_select_file_error);
            // No picker will answer, so the request is answered with null here.
            uploadCallback.onReceiveValue(null);
            uploadCallback = null;
        }
        return true;
    }

    @Override
    public void showSelectPicToUploadJellyBean(ValueCallback uploadFile, String acceptType) {
        uploadCallbackLegacy = uploadFile;
        try {
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            String mimeType = null;
            if (!TextUtils.isEmpty(acceptType)) {
                if (acceptType.contains("image/")) {
                    acceptType = "image/*";
                }
                mimeType = acceptType;
            }
            i.setType(TextUtils.isEmpty(mimeType) ? "*/*" : mimeType);
            startActivityForResult(i, fileRequestCode);
        } catch (Exception e) {
            e.printStackTrace();
            showErrorResource(R.string.web_select_file_error);
            // No picker will answer, so the request is answered with null here.
            uploadCallbackLegacy.onReceiveValue(null);
            uploadCallbackLegacy = null;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both picker paths use fileRequestCode, so this one check covers either pending callback.
        if (requestCode == fileRequestCode) {
            deliverFileResult(resultCode, data);
        }
    }

    /**
     * The newer callback is checked first. It receives a one-element array only when the result is
     * RESULT_OK with data carrying a Uri, and null otherwise. For example, a cancelled picker
     * returns RESULT_CANCELED, so onReceiveValue(null) is sent. The legacy callback gets the bare
     * Uri or null. Each callback is cleared after its single answer.
     */
    private void deliverFileResult(int resultCode, Intent data) {
        if (uploadCallback != null) {
            Uri[] result = new Uri[]{data != null && resultCode == Activity.RESULT_OK ? data.getData() : null};
            if (result[0] != null) {
                uploadCallback.onReceiveValue(result);
            } else {
                uploadCallback.onReceiveValue(null);
            }
            uploadCallback = null;
        } else if (uploadCallbackLegacy != null) {
            Uri result = data != null && resultCode == Activity.RESULT_OK ? data.getData() : null;
            uploadCallbackLegacy.onReceiveValue(result);
            uploadCallbackLegacy = null;
        }
    }

    @Override
    public void onShowFullScreen(View view) {

    }

    /**
     * All URL decisions are made in shouldOverrideLoad, which subclasses can override.
     */
    @Override
    public boolean onLoadUrl(WebView view, String url) {
        return shouldOverrideLoad(view, url);
    }

    @Override
    public void onCloseFullScreen(View view) {

    }

    @Override
    public void onGetTitle(String title) {
        if (textTitle != null) {
            textTitle.setText(title);
        }
    }

    /**
     * Passes the URL to the handleInnerUrl hook and always returns false.
     */
    @Override
    public boolean onInnerLoadUrl(String url) {
        handleInnerUrl(url);
        return false;
    }

    @Override
    public void closeWebLoading() {

    }

    /**
     * Set by onError and cleared in loadInitialUrl and shouldOverrideLoad.
     */
    boolean hasError;

    /**
     * Only records the failure; loadPageFinish reads the flag later to keep the share button
     * hidden.
     */
    @Override
    public boolean onError(int errorCode) {
        hasError = true;
        return false;
    }

    @Override
    protected View createFragmentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_web, container, false);
    }

    /**
     * Registers this fragment for the WebView's events, installs the long-press and download
     * handlers, hides sharing until a page finishes, then schedules the first load.
     */
    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        mWebView.setOnSimpleEventListener(this);
        mWebView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Only image hits are consumed; any other long press returns false, so the
                // WebView's own handling still runs.
                boolean needIntercept = false;
                if (mWebView != null) {
                    final WebView.HitTestResult hitTestResult = mWebView.getHitTestResult();
                    if (hitTestResult != null
                            && (hitTestResult.getType() == WebView.HitTestResult.IMAGE_TYPE
                            || hitTestResult.getType() == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE)) {
                        final CommonDialog commonDialog = new CommonDialog(getContext());
                        commonDialog.addTitledContent(getString(R.string.web_save_pic_title),
                                getString(R.string.web_save_pic_message));
                        commonDialog.addButtonPair(getString(R.string.web_save_pic_no),
                                null, getString(R.string.web_save_pic_yes), new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Context context = getContext();
                                        if (context != null) {
                                            // For image hit types, getExtra carries the image
                                            // source URL, which ImageDownloader fetches.
                                            String url = hitTestResult.getExtra();
                                            // A waiting message is shown first; the callback later
                                            // reports success or failure depending on the Boolean
                                            // it receives.
                                            showErrorResource(R.string.web_save_pic_waiting);
                                            ImageDownloader downloader = new ImageDownloader(context, url);
                                            downloader.setCallback(new SimpleCallback<Boolean>() {
                                                @Override
                                                public void onSuccess(Boolean result) {
                                                    super.onSuccess(result);
                                                    if (result) {
                                                        WebFragment.this.showErrorResource(R.string.save_pic_successful_tip);
                                                    } else {
                                                        WebFragment.this.showErrorResource(R.string.save_pic_failed_tip);
                                                    }
                                                }
                                            });
                                            downloader.start();
                                        }
                                    }
                                });
                        commonDialog.show();
                        needIntercept = true;
                    }
                }
                return needIntercept;
            }
        });
        mWebView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                // The download URL is handed to any app that handles ACTION_VIEW; the other
                // parameters are ignored. If startActivity throws, for example because no app can
                // handle the URI, the download error message is shown instead.
                try {
                    Uri uri = Uri.parse(url);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                    showErrorResource(R.string.download_apk_error);
                }
            }
        });
        shareBtn.setVisibility(View.INVISIBLE);
        // The first load runs 350 ms later on the WebView's handler, which is why loadInitialUrl
        // checks mWebView again.
        mWebView.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadInitialUrl();
            }
        }, 350);
    }

    /**
     * Clears hasError and shows progress before loading, so the share decision in loadPageFinish
     * reflects only this load.
     */
    protected void loadInitialUrl() {
        if (mWebView != null) {
            hasError = false;
            showProgress();
            String initialUrl = getArguments().getString("url");
            mWebView.loadUrl(initialUrl);
        }
    }

    @OnClick(R.id.back_btn)
    @Override
    public void back() {
        super.back();
    }

    /**
     * Acts only when the superclass allows going back. With WebView history, it steps back one
     * page, reveals the close button so the user can leave at once, and returns false to keep the
     * fragment. Without history, it releases the WebView and lets the fragment go.
     */
    @Override
    public boolean shouldGoBack() {
        boolean back = super.shouldGoBack();
        if (back && mWebView != null) {
            if (mWebView.canGoBack()) {
                mWebView.goBack();
                closeBtn.setVisibility(View.VISIBLE);
                back = false;
            } else {
                mWebView.release();
            }
        }
        return back;
    }

    /**
     * Leaves the fragment at once, whatever the WebView history holds; the WebView is released
     * first, and any exception from popBackStack is swallowed.
     */
    @OnClick(R.id.close_btn)
    public void close() {
        if (mWebView != null) {
            mWebView.release();
        }
        try {
            getFragmentManager().popBackStack();
        } catch (Exception e) {
            e.getMessage();
        }
    }

    /**
     * One listener shared by every ShareHelper built in shareMenu; it maps each share outcome to a
     * message.
     */
    ShareListener shareCallback = new ShareListener() {
        @Override
        public void onSuccess() {
            showErrorResource(R.string.share_result_ok);
        }

        @Override
        public void onCancel() {
            showErrorResource(R.string.share_result_cancel);
        }

        @Override
        public void onFailure(int errorCode, Object errorInfo) {
            showErrorResource(R.string.share_result_error);
        }
    };
    /**
     * Each entry needs a non-null getActivity() and an installed target app before it builds a ShareHelper.
     * The shared URL and title are read from the WebView at tap time.
     */
    ShareDialog.ShareMenuListener shareMenu = new ShareDialog.ShareMenuListener() {
        @Override
        public void onWeChat() {
            if (getActivity() != null) {
                if (!ShareHelper.isPlatformInstalled(getActivity(), 4)) {
                    showErrorResource(R.string.share_not_install_wechat);
                } else {
                    ShareHelper shareHelper = new ShareHelper(getActivity());
                    shareHelper.setListener(shareCallback);
                    shareHelper.shareWebpageToWeChat(2, getCurrentUrl(), getCurrentTitle(), "", null);
                }
            }
        }

        @Override
        public void onWeibo() {
            if (getActivity() != null) {
                if (!ShareHelper.isPlatformInstalled(getActivity(), 3)) {
                    showErrorResource(R.string.share_not_install_weibo);
                } else {
                    // Snapshots the visible WebView at its current size. If the view has zero
                    // width, createBitmap throws and the bitmap stays null. Error is caught as
                    // well as Exception, so an out-of-memory failure also leaves the bitmap null
                    // and sharing goes ahead without an image.
                    Bitmap bitmap = null;
                    if (mWebView != null) {
                        try {
                            bitmap = Bitmap.createBitmap(mWebView.getWidth(), mWebView.getHeight(), Bitmap.Config.RGB_565);
                            Canvas canvas = new Canvas(bitmap);
                            mWebView.draw(canvas);
                        } catch (Exception e) {
                            bitmap = null;
                            e.printStackTrace();
                        } catch (Error e) {
                            bitmap = null;
                            e.printStackTrace();
                        }
                    }
                    ShareHelper shareHelper = new ShareHelper(getActivity());
                    shareHelper.setListener(shareCallback);
                    shareHelper.shareWebpageToWeibo(getCurrentTitle(), getCurrentUrl(), "", bitmap);
                }
            }
        }

        @Override
        public void onQQ() {
            if (getActivity() != null) {
                if (!ShareHelper.isPlatformInstalled(getActivity(), 1)) {
                    showErrorResource(R.string.share_not_install_qq);
                } else {
                    ShareHelper shareHelper = new ShareHelper(getActivity());
                    shareHelper.setListener(shareCallback);
                    ShareHelper.TencentListener tencentListener = shareHelper.shareWebpageToQQ(getCurrentTitle(), getCurrentUrl(),
                            "", null);
                    // QQ and QZone return a TencentListener, which is handed to the host only when
                    // it is a MainActivity; other hosts never receive it.
                    if (getActivity() instanceof MainActivity) {
                        ((MainActivity) getActivity()).setTencentListener(tencentListener);
                    }
                }
            }
        }

        @Override
        public void onWeChatMoment() {
            if (getActivity() != null) {
                if (!ShareHelper.isPlatformInstalled(getActivity(), 2)) {
                    showErrorResource(R.string.share_not_install_wechat);
                } else {
                    ShareHelper shareHelper = new ShareHelper(getActivity());
                    shareHelper.setListener(shareCallback);
                    shareHelper.shareWebpageToWeChat(4, getCurrentUrl(), getCurrentTitle(), "", null);
                }
            }
        }

        @Override
        public void onQZone() {
            if (getActivity() != null) {
                if (!ShareHelper.isPlatformInstalled(getActivity(), 5)) {
                    showErrorResource(R.string.share_not_install_qq);
                } else {
                    ShareHelper shareHelper = new ShareHelper(getActivity());
                    shareHelper.setListener(shareCallback);
                    ShareHelper.TencentListener tencentListener = shareHelper.shareWebpageToQZone(getCurrentTitle(), getCurrentUrl(), "", null);
                    if (getActivity() instanceof MainActivity) {
                        ((MainActivity) getActivity()).setTencentListener(tencentListener);
                    }
                }
            }
        }

        @Override
        public void onCopyLink() {
            if (getActivity() != null) {
                // Copies the current URL at tap time; the boolean result picks the success or
                // failure message.
                boolean success = InputUtils.copyToClipboard(getActivity(), getCurrentUrl());
                if (success) {
                    showErrorResource(R.string.copy_result_success);
                } else {
                    showErrorResource(R.string.copy_result_fail);
                }
            }
        }
    };

    @OnClick(R.id.share_btn)
    void share() {
        // A new dialog is built on each tap, all using the same shareMenu listener.
        ShareDialog shareDialog = new ShareDialog(getContext());
        shareDialog.setMenuListener(shareMenu);
        shareDialog.show();
    }

    /**
     * Empty hook called by onInnerLoadUrl for subclasses to override.
     */
    protected void handleInnerUrl(String url) {

    }

    /**
     * Request code shared by both file pickers and matched in onActivityResult.
     */
    final int fileRequestCode = 102;

    /**
     * Returns true only for http, https and file URLs, after showing the progress bar. A tel: URL
     * opens the dialer and returns false; for example, "tel:123" builds an ACTION_DIAL intent.
     * Empty URLs and other schemes also return false.
     */
    protected boolean shouldOverrideLoad(WebView view, String url) {
        boolean handle = false;
        // Runs on every URL check: a pending newer-style chooser callback is answered with null and
        // dropped, and a new page starts without an error.
        if (uploadCallback != null) {
            uploadCallback.onReceiveValue(null);
        }
        uploadCallback = null;
        hasError = false;
        if (!TextUtils.isEmpty(url)) {
            if (url.startsWith("http://") || url.startsWith("https://")) {
                showProgress();
                handle = true;
            } else if (url.startsWith("tel:")) {
                try {
                    Uri uri = Uri.parse(url);
                    Intent intent = new Intent(Intent.ACTION_DIAL, uri);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (url.startsWith("file://")) {
                showProgress();
                handle = true;
            }
        }
        return handle;
    }

    public void showProgress() {
        if (mWebProgressBar != null) {
            mWebProgressBar.setVisibility(View.VISIBLE);
        }
    }

    public void hideProgress() {
        if (mWebProgressBar != null) {
            mWebProgressBar.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * The url must not be null, since equals is called on it.
     */
    protected void hideProgressForUrl(String url) {
        if (mWebView != null && !url.equals(blankUrl)) {
            hideProgress();
        }
    }

    @Override
    protected String getPageName() {
        return "WebPage";
    }

    /**
     * Forwards the fragment's resume to the WebView so the page resumes with the screen.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mWebView != null) {
            mWebView.onResume();
        }
    }

    /**
     * Forwards the fragment's pause to the WebView so the page pauses while the fragment is not in
     * the foreground.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (mWebView != null) {
            mWebView.onPause();
        }
    }

    /**
     * The WebView is released before super.onDestroyView runs.
     */
    @Override
    public void onDestroyView() {
        if (mWebView != null) {
            mWebView.release();
        }
        super.onDestroyView();
    }
}
