/*
 * Single-method callback carrying an integer platform code and an untyped result object.
 */
package com.velderex.facewin.util;

public interface ResultCallback {

    void onResult(int platform, Object result);
}
