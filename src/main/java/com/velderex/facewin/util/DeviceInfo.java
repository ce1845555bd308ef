/*
 * Builds the identification strings that getHeaderMap puts under the keys "Os-info" and "c-info".
 * The first is a per-install device id and the second joins app version, channel, device model and
 * OS release with ';', with every part URL-encoded. The id is worked out once, written to the
 * shared preferences file "device_info.fw" and kept in a static field. The channel is read from
 * the asset "channel" and kept in a static field once a read succeeds. Every method is static, and
 * those that take a Context use it for preferences, assets or the package manager.
 */
package com.velderex.facewin.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.UUID;

@SuppressLint("DefaultLocale")
public class DeviceInfo {

    /**
     * Cached for the process after the first lookup. It is only assigned inside the synchronized
     * block of getDeviceId.
     */
    protected static String deviceId = null;

    /**
     * For ids this class generates, which are UUID text of hex digits and hyphens, UTF-8 URL
     * encoding leaves the value unchanged.
     */
    public static String getEncodedDeviceId(Context context) {
        StringBuffer sb = new StringBuffer();
        sb.append(DeviceInfo.urlEncode(DeviceInfo.getDeviceId(context)));
        return sb.toString();
    }

    /**
     * Each field is encoded before it is joined, so a ';' inside a value becomes %3B and cannot
     * pass for a separator. For example version "2.1", channel "store", model "Pixel 4" and
     * release "10" give "2.1;store;Pixel+4;10;", with a trailing ';'. A null field is appended as
     * the text "null".
     */
    public static String getDeviceInfo(Context context) {
        StringBuffer sb = new StringBuffer();
        sb.append(DeviceInfo.urlEncode(DeviceInfo.getVersionName(context)));
        sb.append(';');
        sb.append(DeviceInfo.urlEncode(DeviceInfo.getChannel(context)));
        sb.append(';');
        sb.append(DeviceInfo.urlEncode(DeviceInfo.getModel()));
        sb.append(';');
        sb.append(DeviceInfo.urlEncode(DeviceInfo.getOsVersion()));
        sb.append(';');
        return sb.toString();
    }

    /**
     * A null input is returned as null. If the encoding throws, the original text is returned
     * unencoded.
     */
    public static String urlEncode(String str){
        if(str != null){
            try {
                str = URLEncoder.encode(str, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return str;
    }
    
    /**
     * Stays null until the asset is read without error, so a failed read is tried again on the
     * next call.
     */
    private static String channel = null;
	public static String getChannel(Context context) {
		String result = "unknown";
		if (channel != null) {
			result = channel;
		} else {
            try {
                // Trimming drops whitespace or a trailing newline around the asset text. Any
                // exception, including a null read, leaves the result at "unknown" and the cache
                // empty.
                result = channel = FileUtils.readAssetAsString("channel", context).trim();
            } catch (Exception e){
                e.printStackTrace();
            }
		}
		
		return result;
	}
    
    /**
     * The id is taken from the first source that gives a value: the stored preference, a UUID
     * derived from ANDROID_ID, a UUID derived from the IMEI, then a random UUID. nameUUIDFromBytes
     * hashes its input, so the same ANDROID_ID or IMEI always yields the same id, while a random
     * id stays stable only through the stored preference.
     */
    public static String getDeviceId(Context context){
    	// The unlocked check skips the lock once the id is cached, and the check inside the lock
    	// stops two threads from both generating an id.
    	if (deviceId == null) {
            synchronized (DeviceInfo.class) {
                // Make sure device id is generated only once
                if (deviceId == null) {
                    SharedPreferences preferences = context
                            .getSharedPreferences("device_info.fw", Context.MODE_PRIVATE);
                    String stored = preferences.getString("device_id", null);

                    // A stored id wins over a fresh lookup, so an id stays the same even if
                    // ANDROID_ID later changes.
                    if (stored != null) {
                        deviceId = stored;
                    }
                    else{
                    	try {
                            String android_id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
                            // A null ANDROID_ID, or one equal to the single excluded literal,
                            // falls through to the IMEI path.
                            if(android_id != null && !"9774d56d682e549c".equals(android_id)){ //android_id存在
                            	deviceId = UUID.nameUUIDFromBytes(android_id.getBytes("utf8")).toString();	
                            }
                            else { //android_id不存在，使用IMEI
                                final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                                // Reading the IMEI can throw SecurityException when the permission
                                // is missing, and the catch below handles that.
                                String imei = tm.getDeviceId();
                                if(imei != null){
                                	deviceId = UUID.nameUUIDFromBytes(imei.getBytes("utf8")).toString();
                                }
                                else{  //IMEI不存在，使用UUID
                                	deviceId = UUID.randomUUID().toString();
                                }
                            }
                        } catch (UnsupportedEncodingException | SecurityException ex) {
                            // No permission to read the IMEI: fall back to a random id.
                            deviceId = UUID.randomUUID().toString();
                        }
                        // This is reached only when a new id was generated. commit() writes
                        // synchronously while the lock is still held.
                        preferences.edit().putString("device_id", deviceId).commit();
                    }
                }
            }

        }
        
        return deviceId;
    }
    
    /**
     * A new map is built on each call, so callers may change it freely.
     */
    public static HashMap<String, String> getHeaderMap(Context context){
    	HashMap<String, String> headerMap = new HashMap<String, String>();
		headerMap.put("Os-info", DeviceInfo.getEncodedDeviceId(context));
		headerMap.put("c-info", DeviceInfo.getDeviceInfo(context));
		return headerMap;
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getModel() {
        return Build.MODEL;
    }

    /**
     * Returns "1.0" when the package lookup fails.
     */
    public static String getVersionName(Context context) {
        PackageManager pm = context.getPackageManager();
        String versionName = "";
        try {
            versionName = pm.getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            versionName = "1.0";
        }
        return versionName;
    }

    /**
     * Returns 0 when the package lookup fails.
     */
    public static int getVersionCode(Context context) {
        int versionCode = 0;
        try {
            versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }
}
