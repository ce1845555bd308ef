/*
 * Stand-in for the Tencent QQ open SDK constants (com.tencent.connect.common.Constants): request
 * codes and the Intent extra keys of the QQ app's answer, as the stand-in Tencent uses them.
 */
package com.tencent.connect.common;

public class Constants {
    /** Package of the QQ app. */
    public static final String PACKAGE_QQ = "com.tencent.mobileqq";

    public static final int REQUEST_QQ_SHARE = 10103;
    public static final int REQUEST_QZONE_SHARE = 10104;

    /** Extras of a request: the app id and the action. */
    public static final String KEY_APP_ID = "key_app_id";
    public static final String KEY_ACTION = "key_action";
    public static final String ACTION_SHARE = "action_share";

    /**
     * Extras of the answer (with RESULT_OK; RESULT_CANCELED means the user cancelled): an error
     * code (0 for success), else its message and detail; on success the response JSON.
     */
    public static final String KEY_ERROR_CODE = "key_error_code";
    public static final String KEY_ERROR_MSG = "key_error_msg";
    public static final String KEY_ERROR_DETAIL = "key_error_detail";
    public static final String KEY_RESPONSE = "key_response";

    public static final int ERROR_UNKNOWN = -6;
    public static final int ERROR_JSON = -4;
}
