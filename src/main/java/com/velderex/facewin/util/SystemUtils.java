/*
 * Groups stateless static helpers about the running app and its display. ActivityManager's
 * running-process list answers the foreground and process-name questions, and isRemoteProcess
 * builds on getCurrentProcessName. Other helpers read the debuggable flag, override font scaling,
 * read the framework status bar height, make an Activity's status bar transparent, and convert dp
 * or sp to pixels. The helpers share no state, so they can be called in any order.
 */
package com.velderex.facewin.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import java.util.List;

public class SystemUtils {

	final static String TAG = SystemUtils.class.getSimpleName();

	/**
	 * A null ApplicationInfo counts as not debuggable.
	 */
	public static boolean isDebuggable(Context context) {
		ApplicationInfo appinfo = context.getApplicationInfo();
		return (appinfo == null) ? false : (0 != (appinfo.flags & ApplicationInfo.FLAG_DEBUGGABLE));
	}

	/**
	 * Forces fontScale to 1 and sets scaledDensity equal to density, so sp sizes match dp sizes
	 * for code that reads these objects. For example, density 3.0 gives scaledDensity 3.0, so 14sp
	 * becomes 42px.
	 */
	public static void disableFontScaling(Context context) {
		Configuration configuration = context.getResources().getConfiguration();
		configuration.fontScale = 1.0f;
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		metrics.scaledDensity = configuration.fontScale * metrics.density;
	}

	/**
	 * Only the process whose name equals the package name decides the result. The first match
	 * returns true only at IMPORTANCE_FOREGROUND, and a null list or no match gives false.
	 */
	public static boolean isAppInForeground(Context applicationContext) {
		ActivityManager activityManager = (ActivityManager) applicationContext.getSystemService(Context.ACTIVITY_SERVICE);
		List<RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
		if (appProcesses == null) {
			return false;
		}
		final String packageName = applicationContext.getPackageName();
		for (RunningAppProcessInfo appProcess : appProcesses) {
			if (appProcess.processName.equals(packageName)) {
				if (appProcess.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
					return true;
				}
				return false;
			}
		}
		return false;
	}

	/**
	 * Get the status bar height.
	 */
	public static int getStatusBarHeight() {
		int result = 0;
		// Looks up the framework dimen by name and returns 0 when the resource is absent.
		int resourceId = Resources.getSystem().getIdentifier("status_bar_height", "dimen", "android");
		if (resourceId > 0) {
			result = Resources.getSystem().getDimensionPixelSize(resourceId);
		}
		return result;
	}

	/**
	 * Works only on API 21 and above with a non-null activity, and otherwise returns false.
	 * requestFeature must run before the content view is set. The layout flags let content draw
	 * behind the status bar, and FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is needed for setStatusBarColor
	 * to take effect.
	 */
	@SuppressLint("NewApi")
	public static boolean makeStatusBarTransparent(Activity activity) {
		boolean isSucc = false;
		if (activity != null) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				Window window = activity.getWindow();
				window.requestFeature(Window.FEATURE_NO_TITLE);
				window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
				window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_IMMERSIVE);
				window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
				window.setStatusBarColor(Color.TRANSPARENT);
				isSucc = true;
			}
		}
		return isSucc;
	}

	/**
	 * True only when the process name is the package name plus ":remote", for example
	 * "com.example.app:remote". Any exception yields false.
	 */
	public static boolean isRemoteProcess(Context context) {
		try {
			Context applicationContext = context.getApplicationContext();
			String packageName = applicationContext.getPackageName();
			String processName = getCurrentProcessName(applicationContext);

			if ((packageName + ":remote").equals(processName)) {
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Scans the running processes for this pid and returns null when none matches.
	 */
	public static String getCurrentProcessName(Context context) {
		String processName = null;
		int pid = android.os.Process.myPid();

		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		for (RunningAppProcessInfo process : manager.getRunningAppProcesses()) {
			if (process.pid == pid) {
				processName = process.processName;
				break;
			}
		}
		return processName;
	}
	
	/**
	 * Adding 0.5 before the int cast rounds to the nearest pixel. At density 2.625, 10dp gives
	 * 26.25 + 0.5 = 26.75, which becomes 26.
	 */
	public static int dpToPx(Context context, float dp) {
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}
	
	public static int spToPx(Context context, float sp) {
		return (int) (sp * context.getResources().getDisplayMetrics().scaledDensity + 0.5f);
	}
	
    /**
     * Fills a new Point from the default display of the window manager.
     */
    public static Point getScreenSize(Context context) {
    	Point result = new Point();
    	WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
    	Display display = wm.getDefaultDisplay();
    	display.getSize(result);
        return result;
    }
}
