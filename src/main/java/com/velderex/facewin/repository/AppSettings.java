/*
 * Keeps small app flags in one private SharedPreferences file and the server settings response in
 * a JSON file under the data directory. The settings response lives in three places: a static
 * in-memory copy, the setting.fw file and the bundled default_config.json asset. getSetting falls
 * through them in that order, saveSetting fills the first two, and clearSetting wipes the file,
 * the stored sign and the memory copy together. resetForEnvironment stores a new environment type,
 * clears every cache that holds data from the old server and then points ApiEndpoints at the new
 * one.
 */
package com.velderex.facewin.repository;

import android.content.Context;
import android.content.SharedPreferences;

import com.velderex.facewin.api.ApiEndpoints;
import com.velderex.facewin.datas.responses.SettingResponse;
import com.velderex.facewin.util.FileUtils;
import com.velderex.facewin.util.JsonUtils;
import com.velderex.mdlfresco.FrescoLoader;

import java.io.File;

/**
 * 软件设置（SharedPreference）
 */
public class AppSettings {

    //是否首次申请权限
    private static final String Key_Permission_First_Granted_Write = "Key_Permission_First_Granted_Write";
    private static final String Key_Permission_First_Granted_Camera = "Key_Permission_First_Granted_Camera";

    /**
     * Sign string from the last non-null settings response passed to saveSetting; getSettingSign
     * reads it back as empty when none is stored.
     */
    private static final String Key_Setting_Sign = "Key_Setting_Sign";

    /**
     * Holds whatever PicUploader passes to saveUploadToken; it reads back as null until something
     * has been saved.
     */
    private static final String Key_Upload_Pic_Token = "Key_Upload_Pic_Token";

    private static final String Key_Has_Show_Home_Ad_Content_Tip = "Key_Has_Show_Home_Ad_Content_Tip";
    /**
     * Integer chosen by the caller of resetForEnvironment or setEnvironmentType; it reads back as
     * 0 when never set.
     */
    private static final String KEY_ENVIRONMENT_TYPE = "KEY_ENVIRONMENT_TYPE";
    
    /**
     * Read back as 0 when never set.
     */
    private static final String Key_New_Version_Pop_Time = "Key_New_Version_Pop_Time";   //新版本提示时间

    /**
     * Every accessor opens the same private file, so all keys here share one namespace; the
     * Context is only used for this lookup and is not kept.
     */
    private static SharedPreferences getPrefs (Context context) {
        return context.getSharedPreferences("sys_ini.fw", Context.MODE_PRIVATE);
    }

    public static boolean isFirstWriteGranted(Context context) {
        // Defaults to true, so this reads true until markWriteGranted stores false; no method here
        // sets it back to true.
        return getPrefs (context).getBoolean(Key_Permission_First_Granted_Write, true);
    }

    public static void markWriteGranted(Context context) {
        // commit() writes synchronously before returning, so a read straight after sees false; the
        // disk write blocks the calling thread.
        getPrefs(context).edit().putBoolean(Key_Permission_First_Granted_Write, false).commit();
    }

    public static boolean isFirstCameraGranted(Context context) {
        // Same pattern as the write flag: true until markCameraGranted runs.
        return getPrefs(context).getBoolean(Key_Permission_First_Granted_Camera, true);
    }

    public static void markCameraGranted(Context context) {
        getPrefs(context).edit().putBoolean(Key_Permission_First_Granted_Camera, false).commit();
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    public static int getEnvironmentType(Context context) {
        return getPrefs(context).getInt(KEY_ENVIRONMENT_TYPE, 0);
    }

    public static boolean hasShownHomeAdTip(Context context) {
        return getPrefs(context).getBoolean(Key_Has_Show_Home_Ad_Content_Tip, false);
    }

    public static void markHomeAdTipShown(Context context) {
        // A null context makes this call do nothing instead of reaching getSharedPreferences.
        if (null != context) {
            getPrefs(context).edit().putBoolean(Key_Has_Show_Home_Ad_Content_Tip, true).commit();
        }
    }

    public static void setEnvironmentType(Context context, int environmentType) {
        getPrefs(context).edit().putInt(KEY_ENVIRONMENT_TYPE, environmentType).commit();
    }

    public static int getNewVersionPopTime(Context context) {
        return getPrefs(context).getInt(Key_New_Version_Pop_Time, 0);
    }

    public static void setNewVersionPopTime(Context context, int time) {
        getPrefs(context).edit().putInt(Key_New_Version_Pop_Time, time).commit();
    }

    //切换环境需要的清理工作
    //  有如下内容需要清理：
    //      1、图片缓存
    //      2、配置接口返回内容
    //      3、各列表缓存的 json 数据
    //      4、版本检查相关信息
    //      5、公告记录
    //      6、广告缓存
    //      7、接口的 Url（ApiEndpoints.setEnvironment）
    public static void resetForEnvironment(Context context, int newEnvironmentType) {
        // The new type is committed first; the image cache, the settings file and sign, each
        // cached page, the version and notice records and the ad cache are cleared next, and
        // ApiEndpoints is switched only after all of them.
        setEnvironmentType(context, newEnvironmentType);
        FrescoLoader.clearCache();

        // Drops the memory, file and sign copies of the settings response, so the next getSetting
        // falls back to the bundled default until saveSetting runs again.
        clearSetting(context);

        ResponseCache.clearMenStars(context);
        ResponseCache.clearPartsPage(context);
        ResponseCache.clearMainPage(context);
        ResponseCache.clearHairPage(context);
        ResponseCache.clearStylePage(context);
        ResponseCache.clearNotice(context);
        ResponseCache.clearResultPage(context);
        ResponseCache.clearKidsPage(context);

        VersionManager.deleteVersionCache(context);
        NoticeManager.clearRecords(context);

        AdManager.clearAdCache(context);

        ApiEndpoints.setEnvironment(newEnvironmentType);
    }
    ////////////////////////////////////////////////////////////////////////////////////////////////

    public static String getSettingSign(Context context) {
        // Returns an empty string when no sign is stored, for example right after clearSetting.
        return getPrefs(context).getString(Key_Setting_Sign, "");
    }

    public static void saveSetting(Context context, SettingResponse setting) {
        // Only a setting with a non-null obj is written to setting.fw and cached; an invalid one
        // leaves the file and the memory copy as they were.
        if (isValidSetting(setting)) {
            String json = JsonUtils.toJson(setting);
            File targetFile = FileUtils.getDataDir(context);
            targetFile = new File(targetFile, "setting.fw");

            FileUtils.writeStringToFile(json, targetFile);
            // The memory copy is replaced after the file write, so the next getSetting returns
            // this object without reading the file.
            cachedSetting = setting;
        }

        // The sign is stored even when the setting was not valid. A null setting leaves the
        // stored sign as it was.
        if (setting != null) getPrefs(context).edit().
                putString(Key_Setting_Sign, setting.getSign()).commit();
    }

    /**
     * Static, so one copy is shared by every caller in the process; it is null until the first
     * load or save and set back to null by clearSetting.
     */
    private static SettingResponse cachedSetting;

    protected static SettingResponse loadDefaultSetting(Context context) {
        // The parsed default is not checked with isValidSetting; if it has no obj, the next
        // getSetting misses the memory copy and repeats the file and asset reads.
        String defaultSetting = FileUtils.readAssetAsString("default_config.json", context);
        return JsonUtils.fromJson(defaultSetting, SettingResponse.class);
    }

    public static SettingResponse getSetting(Context context) {
        // Lookup order: the memory copy, then setting.fw, then the bundled default.
        if (isValidSetting(cachedSetting)) {
            return cachedSetting;
        } else {
            File targetFile = FileUtils.getDataDir(context);
            targetFile = new File(targetFile, "setting.fw");

            String buf = FileUtils.readFileToString(targetFile);
            // A null buf skips parsing and goes straight to the fallback below.
            if (null != buf) {
                cachedSetting = JsonUtils.fromJson(buf, SettingResponse.class);

                if (isValidSetting(cachedSetting)) {
                    return cachedSetting;
                }
            }

            // Reached when the file is missing, unreadable or holds a setting without obj;
            // clearing also removes that file and the stored sign.
            clearSetting(context);

            cachedSetting = loadDefaultSetting(context);
            return cachedSetting;
        }
    }

    public static void clearSetting(Context context) {
        getPrefs(context).edit().remove(Key_Setting_Sign).commit();

        File targetFile = FileUtils.getDataDir(context);
        targetFile = new File(targetFile, "setting.fw");
        if (targetFile.exists()) {
            targetFile.delete();
        }

        cachedSetting = null;
    }

    public static boolean isValidSetting(SettingResponse setting) {
        // A setting counts as valid only when both it and its obj are non-null; nothing inside obj
        // is checked.
        return null != setting && null != setting.getObj();
    }

    public static String getUploadToken(Context context) {
        // Returns null until saveUploadToken has stored a value.
        return getPrefs(context).getString(Key_Upload_Pic_Token, null);
    }

    public static void saveUploadToken(Context context, String token) {
        getPrefs(context).edit().putString(Key_Upload_Pic_Token, token).commit();
    }
}
