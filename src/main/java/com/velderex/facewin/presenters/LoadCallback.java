package com.velderex.facewin.presenters;

/**
 * Reports the start and end of loading and error messages back to a view.
 */
public interface LoadCallback {
    void onLoadEnded();
    void onLoadStarted();
    void onLoadError(String message);
}
