/*
 * Builds share requests for QQ and QZone, WeChat and Weibo through their SDKs and turns each reply
 * into one call on the registered ShareListener. QQ methods return a TencentListener that the SDK
 * calls directly. WeChat and Weibo methods register resultCallback with WXEntryActivity or
 * SinaShareActivity, and resultCallback routes platform code 1 to onWeChatResponse and 2 to
 * onWeiboResponse. Each handler clears listener after notifying it, so setListener must be called
 * again before every share whose result matters. Most thumbnails are downsampled and then trimmed
 * by cropCenter to at most maxImageSize pixels per side.
 */
package com.velderex.facewin.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;

import com.velderex.facewin.SinaShareActivity;
import com.velderex.facewin.api.ShareSdkConfig;
import com.velderex.facewin.share.ShareIds;
import com.velderex.facewin.wxapi.WXEntryActivity;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.utils.Utility;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

public class ShareHelper {
    final String tag = "MDLShareUtil";

    /**
     * Thumbnail side limit in pixels. It serves both as the divisor for sample sizes and as the
     * crop length in cropCenter.
     */
    final int maxImageSize = 200;

    /**
     * Assigned by setListener and reset to null by each handler once it reports, so a registration
     * receives at most one outcome.
     */
    ShareListener listener;


    private Activity activity;
    // 2: 微博回调, 1: 微信回调
    private ResultCallback resultCallback = new ResultCallback() {
        @Override
        public void onResult(int platform, Object result) {
            // Casts the untyped result to the SDK response type for that platform; any other code
            // is ignored.
            switch (platform) {
                case 2:
                    onWeiboResponse((BaseResponse) result);
                    break;
                case 1:
                    onWeChatResponse((BaseResp) result);
            }
        }
    };

    /**
     * 1、5: QQ; 2、4: 微信; 3: 微博
     */
    public static boolean isPlatformInstalled(Context context, int platform) {
        String pkgName = "";
        // Codes 1 and 5 look up the same package, as do 2 and 4.
        switch (platform) {
            case 2:
            case 4:
                pkgName = "com.tencent.mm";
                break;
            case 3:
                pkgName = "com.sina.weibo";
                break;
            case 1:
            case 5:
                pkgName = "com.tencent.mobileqq";
                break;
        }
        return isPackageInstalled(context, pkgName);
    }

    public static boolean isPackageInstalled(Context context, String pkgName) {
        boolean installed = false;
        try {
            PackageManager pm = context.getPackageManager();
            // An absent package throws NameNotFoundException, the only failure mapped to false.
            // GET_UNINSTALLED_PACKAGES also matches apps uninstalled with their data kept.
            pm.getApplicationInfo(pkgName,
                    PackageManager.GET_UNINSTALLED_PACKAGES);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
            e.printStackTrace();
        }
        return installed;
    }

    /**
     * Writes b as a JPEG at quality 100 and returns its absolute path. Returns null when b is
     * null, compression fails or the file cannot be opened. On success the bitmap is recycled, so
     * callers must not draw it afterwards.
     */
    public static String saveBitmap(String path, Bitmap b) {
        String file = null;
        if (null != b) {
            try {
                File f = new File(path);
                FileOutputStream fos = new FileOutputStream(f);
                if (b.compress(Bitmap.CompressFormat.JPEG, 100, fos)) {
                    if (!b.isRecycled()) {
                        b.recycle();
                    }
                    fos.close();
                    file = f.getAbsolutePath();
                } else {
                    fos.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return file;
    }

    /**
     * 分享模块的临时图片文件的目录
     */
    public static final File getShareTempDir() {
        // This is the same folder as FileUtils.getDocumentsTempDir; the default share icons are
        // cached here across calls.
        File fileDir = new File(Environment.getExternalStoragePublicDirectory
                (Environment.DIRECTORY_DOCUMENTS), "/FacewinTemp");
        if (!fileDir.exists()) {
            fileDir.mkdirs();
        }
        return fileDir;
    }

    public void setListener(ShareListener listener) {
        this.listener = listener;
    }

    public ShareHelper(Activity activity) {
        this.activity = activity;
    }

    protected void onWeiboResponse(BaseResponse response) {
        // errCode 0 reports success and 1 reports cancel; every other value reports a failure
        // tagged 2. listener is cleared afterwards even when none was set.
        switch (response.errCode) {
            case 0:
                if (listener != null) {
                    listener.onSuccess();
                }
                break;
            case 1:
                if (listener != null) {
                    listener.onCancel();
                }
                break;

            case 2:
                if (listener != null) {
                    listener.onFailure(2, null);
                }
                break;
            default:
                if (listener != null) {
                    listener.onFailure(2, null);
                }
                break;
        }
        listener = null;
    }

    protected void onWeChatResponse(BaseResp result) {
        // Failures are tagged 1. ERR_AUTH_DENIED and any unlisted code both count as failure.
        switch (result.errCode) {
            case BaseResp.ErrCode.ERR_AUTH_DENIED: {
                if (listener != null) {
                    listener.onFailure(1, null);
                    listener = null;
                }
            }
            break;

            case BaseResp.ErrCode.ERR_USER_CANCEL: {
                if (listener != null) {
                    listener.onCancel();
                    listener = null;
                }
            }
            break;

            case BaseResp.ErrCode.ERR_OK: {
                // Success is reported only when the reply carries a transaction. Without one,
                // listener stays set and is not notified.
                if (result.transaction != null && listener != null) {
                    listener.onSuccess();
                    listener = null;
                }
            }
            break;
            default: {
                if (listener != null) {
                    listener.onFailure(1, null);
                    listener = null;
                }
            }
        }
    }

    /**
     * Cuts each side longer than maxImageSize to a centered window of that length and keeps
     * shorter sides whole. For example, 500x150 gives x = 250 - 100 = 150, y = 0, and a 200x150
     * result. When no side exceeds the limit, the same instance is returned.
     */
    protected Bitmap cropCenter(Bitmap thumb) {
        int x = 0;
        int y = 0;
        int width = thumb.getWidth();
        int height = thumb.getHeight();
        boolean needCrop = false;
        if (width > maxImageSize) {
            needCrop = true;
            width = maxImageSize;
            x = thumb.getWidth() / 2 - maxImageSize / 2;
        }
        if (height > maxImageSize) {
            needCrop = true;
            height = maxImageSize;
            y = thumb.getHeight() / 2 - maxImageSize / 2;
        }

        return needCrop ? Bitmap.createBitmap(thumb, x, y, width, height) : thumb;
    }


    ///////////////////////////////////////////

    /**
     * 分享一张本地图片到QQ
     */
    public TencentListener shareImageToQQ(String path) {
        Bundle params = new Bundle();
        params.putInt("req_type", 5);
        params.putString("imageLocalUrl", path);
        params.putString("appName", activity.getResources().getString(ShareIds.ShareStringIds.share_back_facewin));
        params.putInt("cflag", 2);
        // The QQ SDK reports to this listener directly. Unlike WeChat and Weibo, nothing is
        // registered with an entry activity.
        TencentListener qqShareListener = new TencentListener(1);
        ShareSdkConfig.getTencent().shareToQQ(activity,
                params, qqShareListener);
        return qqShareListener;
    }

    /**
     * 分享一个网页到QQ
     * 没有图片地址时使用默认图标
     *
     * @param title
     * @param url
     * @param description
     * @param path
     */
    public TencentListener shareWebpageToQQ(String title, String url, String description, String path) {
        Bundle params = new Bundle();
        params.putInt("req_type", 1);
        params.putString("title", title);
        params.putString("summary", description);
        params.putString("targetUrl", url);
        // Without an image path, the app's share icon is saved as a JPEG in the share temp folder
        // and sent from there as a local image. A given path is sent under imageUrl instead.
        if (TextUtils.isEmpty(path)) {
            String localFile = getShareTempDir().getAbsolutePath() + "/base_share_default_icon.jpeg";
            // The icon is written only when absent, so later calls reuse it. If saving fails, the
            // path is still passed on.
            if (!new File(localFile).exists()) {
                Bitmap bitmap = BitmapFactory.decodeResource(activity.getResources(), ShareIds.ShareDrawableIds.share_icon);
                saveBitmap(localFile, bitmap);
            }
            params.putString("imageLocalUrl", localFile);
        } else {
            params.putString("imageUrl", path);
        }
        params.putString("appName", activity.getResources().getString(ShareIds.ShareStringIds.share_back_facewin));
        params.putInt("cflag", 2);

        TencentListener qqShareListener = new TencentListener(1);
        ShareSdkConfig.getTencent().shareToQQ(activity,
                params, qqShareListener);
        return qqShareListener;
    }

    /**
     * 分享图片到QQ空间
     *
     * @param path
     */
    public TencentListener shareImageToQZone(String path) {
        Bundle params = new Bundle();
        params.putInt("req_type", 3);
        // QZone takes a list of image paths; here it holds only the given one.
        ArrayList<String> imageUrls = new ArrayList<>();
        imageUrls.add(path);
        params.putStringArrayList("imageUrl", imageUrls);
        params.putString("appName", activity.getResources().getString(ShareIds.ShareStringIds.share_back_facewin));
        TencentListener qqShareListener = new TencentListener(5);
        ShareSdkConfig.getTencent().publishToQzone(activity, params, qqShareListener);
        return qqShareListener;
    }


    public TencentListener shareWebpageToQZone(String title, String url, String description, String path) {
        Bundle params = new Bundle();
        params.putInt("req_type", 1);
        params.putString("title", title);
        params.putString("summary", description);
        params.putString("targetUrl", url);
        ArrayList<String> imageUrls = new ArrayList<>();
        if (TextUtils.isEmpty(path)) {
            // The .jpg name keeps this cached icon separate from the .jpeg one used by
            // shareWebpageToQQ, so each is created on its own first use.
            String localFile = getShareTempDir().getAbsolutePath() + "/base_share_default_icon.jpg";
            if (!new File(localFile).exists()) {
                Bitmap bitmap = BitmapFactory.decodeResource(activity.getResources(), ShareIds.ShareDrawableIds.share_icon);
                saveBitmap(localFile, bitmap);
            }
            imageUrls.add(localFile);
        } else {
            imageUrls.add(path);
        }
        params.putStringArrayList("imageUrl", imageUrls);
        params.putString("appName", activity.getResources().getString(ShareIds.ShareStringIds.share_back_facewin));

        TencentListener qqShareListener = new TencentListener(5);
        ShareSdkConfig.getTencent().shareToQzone(activity,
                params, qqShareListener);
        return qqShareListener;
    }


    /////////////////////////////////////////////////////

    public void shareImageToWeChat(int shareTo, String path) {
        WXImageObject imgObj = new WXImageObject();
        imgObj.setImagePath(path);
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = imgObj;
        BitmapFactory.Options options = new BitmapFactory.Options();
        // This first decode only fills outWidth and outHeight; it returns null and allocates no
        // pixels.
        options.inJustDecodeBounds = true;
        Bitmap photoImage = BitmapFactory.decodeFile(path, options);
        // Takes the larger integer ratio to maxImageSize. For example, 1200x900 gives max(4, 6) =
        // 6, the decoder rounds that down to the power of two 4, yielding 300x225, and cropCenter
        // trims that to 200x200. Images of at most 200 per side give 0, hence the floor of 1.
        options.inSampleSize = Math.max(options.outHeight / maxImageSize, options.outWidth / maxImageSize);
        if (options.inSampleSize == 0) {
            options.inSampleSize = 1;
        }
        options.inJustDecodeBounds = false;
        photoImage = BitmapFactory.decodeFile(path, options);
        // If the file cannot be decoded, the thumbnail is null and the request is still sent.
        Bitmap thumbBmp = photoImage != null ? cropCenter(photoImage) : photoImage;
        msg.setThumbImage(thumbBmp);
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The millisecond timestamp gives the request a transaction, which onWeChatResponse
        // requires before it reports success.
        req.transaction = String.valueOf(System.currentTimeMillis());
        // Code 2 sends to a chat session; any other value posts to the timeline.
        req.scene = shareTo == 2 ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
        req.message = msg;
        ShareSdkConfig.getWxApi().sendReq(req);
        // resultCallback is registered after sendReq returns, and it maps code 1 to
        // onWeChatResponse.
        WXEntryActivity.setPendingCallback(resultCallback);
    }


    /**
     * @param shareTo     2 为微信好友，其他为朋友圈
     * @param url         网页地址
     * @param title       标题
     * @param description 描述
     * @param icon        缩略图，为空时使用默认图标
     */
    public void shareWebpageToWeChat(int shareTo, String url, String title, String description, Bitmap icon) {
        WXWebpageObject webpageObj = new WXWebpageObject();
        webpageObj.webpageUrl = url;
        WXMediaMessage msg = new WXMediaMessage(webpageObj);
        msg.title = title;
        msg.description = description;


        // A supplied icon is used as given, without the downsampling and cropping that image
        // shares apply.
        msg.setThumbImage(icon == null ? BitmapFactory.decodeResource(activity.getResources(), ShareIds.ShareDrawableIds.share_icon) : icon);
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        req.scene = shareTo == 2 ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
        ShareSdkConfig.getWxApi().sendReq(req);
        WXEntryActivity.setPendingCallback(resultCallback);
    }

    ///////////////////////
    public void shareImageToWeibo(String path, String description) {
        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
        // The full image is decoded for the share and decoded again with a sample size for the
        // thumbnail. If either decode fails, nothing is sent and no callback is registered.
        Bitmap src = BitmapFactory.decodeFile(path);
        if (src != null) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Same ratio rule as the WeChat image share, here taken from the already decoded
            // bitmap's size.
            options.inSampleSize = Math.max(src.getHeight() / maxImageSize, src.getWidth() / maxImageSize);
            if (options.inSampleSize == 0) {
                options.inSampleSize = 1;
            }
            Bitmap thumb = BitmapFactory.decodeFile(path, options);
            if (thumb != null) {
                Bitmap thumbBmp = thumb != null ? cropCenter(thumb) : thumb;
                ImageObject imageObject = new ImageObject();
                imageObject.setImageObject(src);
                imageObject.setThumbImage(thumbBmp);
                // 设置 Multi-Message
                weiboMessage.mediaObject = imageObject;
                // Text is attached only when description is non-empty.
                if (!TextUtils.isEmpty(description)) {
                    TextObject textObject = new TextObject();
                    textObject.text = description;
                    weiboMessage.textObject = textObject;
                }

                SendMultiMessageToWeiboRequest weiboMultiMessage = new SendMultiMessageToWeiboRequest();
                weiboMultiMessage.transaction = String.valueOf(System.currentTimeMillis());
                weiboMultiMessage.multiMessage = weiboMessage;
                ShareSdkConfig.getWeiboApi().sendRequest(activity, weiboMultiMessage);
                SinaShareActivity.setPendingCallback(resultCallback);
            }
        }
    }

    public void shareWebpageToWeibo(String title, String url, String description, Bitmap icon) {
        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
        // Without an icon, the app's share icon becomes the thumbnail unscaled and no image object
        // is attached.
        Bitmap thumbBmp = icon == null ? BitmapFactory.decodeResource(activity.getResources(), ShareIds.ShareDrawableIds.share_icon) : icon;
        if (icon != null) {
            // For example, a 1000x400 icon gives max(2, 5) = 5 and scales to 200x80, which
            // cropCenter then leaves unchanged.
            int sampleSize = Math.max(icon.getHeight() / maxImageSize, icon.getWidth() / maxImageSize);
            if (sampleSize == 0) {
                sampleSize = 1;
            }
            thumbBmp = Bitmap.createScaledBitmap(icon, icon.getWidth()/sampleSize, icon.getHeight()/sampleSize, true);
            if (thumbBmp != null) {
                thumbBmp = cropCenter(thumbBmp);
            }
            // 设置图片
            ImageObject imageObject = new ImageObject();
            // The full-size icon is attached as the image, while the scaled copy serves only as
            // the thumbnail.
            imageObject.setImageObject(icon);
            weiboMessage.imageObject = imageObject;
        }



        // 分享网页
        // 初始化分享文本
        TextObject textObject = new TextObject();
        // 设置分享文本内容
        textObject.text = "  ";
        weiboMessage.textObject = textObject;
        // 初始化从网页分享对象
        WebpageObject mediaObject = new WebpageObject();
        // 用统一资源标识符、标题、描述信息和缩略图地址初始化对象。
        mediaObject.identify = Utility.generateGUID();
        mediaObject.title = title;
        mediaObject.description = description;
        mediaObject.actionUrl = url;
        mediaObject.defaultText = "";
        // 设置缩略图。
        mediaObject.setThumbImage(thumbBmp);
        // 设置 Multi-Message
        weiboMessage.mediaObject = mediaObject;

        SendMultiMessageToWeiboRequest weiboMultiMessage = new SendMultiMessageToWeiboRequest();
        weiboMultiMessage.transaction = String.valueOf(System.currentTimeMillis());
        weiboMultiMessage.multiMessage = weiboMessage;

        ShareSdkConfig.getWeiboApi().sendRequest(activity, weiboMultiMessage);
        SinaShareActivity.setPendingCallback(resultCallback);
    }

    /////////////////////

    public class TencentListener implements IUiListener {

        /**
         * Holds the code given at creation: 1 for QQ shares and 5 for QZone shares.
         */
        int requestType;

        public TencentListener(int requestType) {
            this.requestType = requestType;
        }

        @Override
        public void onComplete(Object o) {
            // Each QQ outcome reaches the outer listener once and then clears it.
            if (listener != null) {
                listener.onSuccess();
                listener = null;
            }
        }

        @Override
        public void onError(UiError uiError) {
            // QQ errors are tagged 0, distinct from 1 for WeChat and 2 for Weibo.
            if (listener != null) {
                listener.onFailure(0, null);
                listener = null;
            }
        }

        @Override
        public void onCancel() {
            if (listener != null) {
                listener.onCancel();
                listener = null;
            }
        }
    }
}
