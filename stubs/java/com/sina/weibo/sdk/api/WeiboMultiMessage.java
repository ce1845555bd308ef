/*
 * Stand-in for the Sina Weibo share SDK 3.x api.WeiboMultiMessage: text, image and media parts,
 * written into the request Intent's extras under WBConstants keys.
 */
package com.sina.weibo.sdk.api;

import android.os.Bundle;

import com.sina.weibo.sdk.constant.WBConstants;

public class WeiboMultiMessage {
    public TextObject textObject;
    public ImageObject imageObject;
    public BaseMediaObject mediaObject;

    public Bundle toBundle(Bundle bundle) {
        if (textObject != null) {
            bundle.putString(WBConstants.MSG_TEXT, textObject.text);
        }
        if (imageObject != null) {
            bundle.putByteArray(WBConstants.MSG_IMAGE, imageObject.imageData);
        }
        if (mediaObject != null) {
            bundle.putString(WBConstants.MSG_MEDIA_IDENTIFY, mediaObject.identify);
            bundle.putString(WBConstants.MSG_MEDIA_TITLE, mediaObject.title);
            bundle.putString(WBConstants.MSG_MEDIA_DESCRIPTION, mediaObject.description);
            bundle.putString(WBConstants.MSG_MEDIA_ACTION_URL, mediaObject.actionUrl);
            bundle.putByteArray(WBConstants.MSG_MEDIA_THUMB, mediaObject.thumbData);
            if (mediaObject instanceof WebpageObject) {
                bundle.putString(WBConstants.MSG_MEDIA_DEFAULT_TEXT, ((WebpageObject) mediaObject).defaultText);
            }
            if (mediaObject instanceof ImageObject) {
                bundle.putByteArray(WBConstants.MSG_MEDIA_IMAGE, ((ImageObject) mediaObject).imageData);
            }
        }
        return bundle;
    }
}
