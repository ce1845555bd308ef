/*
 * Extends the load callbacks with delivery of a loaded list of items.
 */
package com.velderex.facewin.presenters;

import java.util.ArrayList;

public interface ListCallback<T> extends LoadCallback {
    void onItemsLoaded(ArrayList<T> items);
}
