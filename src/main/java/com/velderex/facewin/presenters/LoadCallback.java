package com.velderex.facewin.presenters;

/**
 * Reports loading changes, completion and error messages back to a view.
 */
public interface LoadCallback {
    void onLoadingChanged();
    void onLoadFinished();
    void onError2(String message);
}
