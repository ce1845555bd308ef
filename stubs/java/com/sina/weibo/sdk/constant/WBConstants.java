/*
 * Stand-in for the Sina Weibo share SDK 3.x constants (com.sina.weibo.sdk.constant.WBConstants):
 * the actions and Intent extra keys this stand-in uses between the app and the Weibo app.
 */
package com.sina.weibo.sdk.constant;

public class WBConstants {
    /** Package of the Weibo app that takes share requests. */
    public static final String WEIBO_PACKAGE = "com.sina.weibo";
    /** Action of the Weibo app activity that takes a share request. */
    public static final String ACTION_WEIBO_ACTIVITY = "com.sina.weibo.sdk.action.ACTION_WEIBO_ACTIVITY";
    /**
     * Action the Weibo app starts in the sharing app with its answer; the app's answer activity
     * (SinaShareActivity) registers it with category DEFAULT.
     */
    public static final String ACTION_SDK_REQ_ACTIVITY = "com.sina.weibo.sdk.action.ACTION_SDK_REQ_ACTIVITY";

    public static final String APP_PKG = "_weibo_appPackage";
    public static final String APP_KEY = "_weibo_appKey";
    public static final String TRAN = "_weibo_transaction";
    public static final String COMMAND_TYPE_KEY = "_weibo_command_type";
    public static final int COMMAND_SSO = 1;

    public static final String MSG_TEXT = "_weibo_message_text";
    public static final String MSG_IMAGE = "_weibo_message_image";
    public static final String MSG_MEDIA_IDENTIFY = "_weibo_message_media_identify";
    public static final String MSG_MEDIA_TITLE = "_weibo_message_media_title";
    public static final String MSG_MEDIA_DESCRIPTION = "_weibo_message_media_description";
    public static final String MSG_MEDIA_ACTION_URL = "_weibo_message_media_action_url";
    public static final String MSG_MEDIA_DEFAULT_TEXT = "_weibo_message_media_default_text";
    public static final String MSG_MEDIA_IMAGE = "_weibo_message_media_image";
    public static final String MSG_MEDIA_THUMB = "_weibo_message_media_thumb";

    public static final String RESP_ERRCODE = "_weibo_resp_errcode";
    public static final String RESP_ERRMSG = "_weibo_resp_errstr";

    /** errCode values of a response. */
    public static class ErrorCode {
        public static final int ERR_OK = 0;
        public static final int ERR_CANCEL = 1;
        public static final int ERR_FAIL = 2;
    }
}
