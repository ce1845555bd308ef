/*
 * Receives one share outcome: success, cancel, or failure with an integer code and optional data.
 */
package com.velderex.facewin.util;

public interface ShareListener {

    /**
     * 成功
     */
    void onSuccess();

    /**
     * 失败
     */
    void onFailure(int errorCode, Object data);

    /**
     * 取消
     */
    void onCancel();
}
