package com.velderex.facewin.repository;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.igexin.sdk.PushManager;
import com.velderex.facewin.MainActivity;
import com.velderex.facewin.PushOpenActivity;
import com.velderex.facewin.R;
import com.velderex.facewin.datas.models.PushObject;
import com.velderex.facewin.util.JsonUtils;
import com.velderex.facewin.util.SystemUtils;

public class PushHelper {

    public static void initPush(Context context) {
        if (context != null) {
            // The application context is handed to the push SDK rather than the caller's context.
            context = context.getApplicationContext();
            PushManager.getInstance().initialize(context);
        }
    }

    /**
     * 打开通知对应的目标
     *
     * @param target context
     * @param resp   push
     * @return success
     */
    public static boolean openPushTarget(Context target, PushObject resp) {
        // Null or type -1 returns false. Every other type returns true, even when the default case
        // opens nothing.
        if (resp == null || resp.getType() == -1) {
            return false;
        }
        switch (resp.getType()) {
            case 1: {
                Intent intent = new Intent(target, PushOpenActivity.class);
                // The "KET_PUSH_DATA" key must match the key used when reading the extra.
                intent.putExtra("KET_PUSH_DATA", resp);
                // A caller that is not an Activity, such as a receiver, has no task to start it in.
                if (!(target instanceof Activity)) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                target.startActivity(intent);
                // The slide transition applies only when the caller is an Activity.
                if (target instanceof Activity) {
                    ((Activity) target).overridePendingTransition(R.anim.move_in_right, R.anim.slide_out_left);
                }
                break;
            }
            default: {
                break;
            }
        }
        return true;
    }

    /**
     * 处理推送通知
     *
     * @param target             context
     * @param notificationString message
     */
    public static void handlePushMessage(Context target, String notificationString) {
        PushObject resp = JsonUtils.fromJson(notificationString, PushObject.class);
        if (resp != null && resp.getType() != -1) {
            // Type 2 is shown only while the app is not in the foreground. All other types except
            // -1 always notify.
            if (resp.getType() != 2
                    || !SystemUtils.isAppInForeground(target)) {
                // Tapping the notification opens MainActivity flagged KEY_FROM_PUSH, carrying the
                // push data under the same "KET_PUSH_DATA" key that handlePushIntent reads.
                Intent intent = new Intent(target, MainActivity.class).putExtra("KEY_FROM_PUSH", true);
                intent.putExtra("KET_PUSH_DATA", resp);
                NotificationHelper.showNotification(target, resp.getTitle(), resp.getContent(), intent);
            }
        }
    }

}
