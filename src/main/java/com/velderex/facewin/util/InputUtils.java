/*
 * Static helpers for the soft keyboard and the system clipboard; each looks up its system service
 * through the given Context.
 */
package com.velderex.facewin.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class InputUtils {

    /**
     * 隐藏键盘
     */
    public static void hideKeyboard(Context context, View view) {
        // A null view is ignored. The view takes focus first, and its window token tells the input
        // method which window's keyboard to hide.
        if (view != null) {
            view.requestFocus();
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Returns true once setPrimaryClip returns and false if any step throws, including a missing
     * service.
     */
    public static boolean copyToClipboard(Context context, String text) {
        boolean result = false;
        try {
            ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            // Creates a new text clip to put on the clipboard
            ClipData clip = ClipData.newPlainText(null, text);
            // Set the clipboard's primary clip.
            clipboard.setPrimaryClip(clip);
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
