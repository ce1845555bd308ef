/*
 * Decides whether a cached server notice should be shown, by checking it against a
 * SharedPreferences file that stores, for each notice hid, the Unix second at which it was last
 * marked read. Notices are loaded from ResponseCache once, when the manager is built, so only a
 * new instance sees a later fetch.
 */
package com.velderex.facewin.repository;

import android.content.Context;
import android.content.SharedPreferences;

import com.velderex.facewin.datas.models.NoticeObject;
import com.velderex.facewin.datas.responses.NoticeResponse;

import java.util.ArrayList;

public class NoticeManager {

    Context context;
    ArrayList<NoticeObject> notices;

    public NoticeManager(Context context) {
        this.context = context.getApplicationContext();
        loadNotices();
    }

    private static SharedPreferences getRecordPreferences(Context context) {
        return context.getSharedPreferences("notice_records.fw", Context.MODE_PRIVATE);
    }

    /**
     * Wiping every record lets each notice that is still within its time window show again.
     */
    public static void clearRecords(Context context) {
        SharedPreferences sp = getRecordPreferences(context);
        sp.edit().clear().commit();
    }

    protected void loadNotices() {
        NoticeResponse response = ResponseCache.getNotice(context);
        notices = new ArrayList<>();
        if (response != null && response.getObj() != null) {
            notices.addAll(response.getObj());
        }

    }

    public boolean shouldShowNotice(long hid) {
        if (notices != null) {
            SharedPreferences sp = getRecordPreferences(context);
            for (NoticeObject obj : notices) {
                if (obj.getHid() != hid) continue;
                long record = sp.getLong("" + hid, 0);
                long now = System.currentTimeMillis() / 1000;
                long start = obj.getStartTime();
                long end = obj.getEndTime();
                // A notice shows only while start ≤ now ≤ end and it has not been read since it
                // started. With start 1000, end 2000, now 1500 and no record (0), this returns
                // true. After markNoticeRead at 1500 the record is no longer below start, so it
                // returns false. Only the first notice with this hid is checked.
                if (now <= end && record < start && now >= start)
                    return true;
                break;
            }
        }

        return false;
    }

    public void markNoticeRead(long hid) {
        SharedPreferences sp = getRecordPreferences(context);
        sp.edit().putLong("" + hid, System.currentTimeMillis() / 1000).commit();
    }

}
