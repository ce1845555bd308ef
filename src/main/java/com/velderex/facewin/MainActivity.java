/*
 * Runs the app's entry screen. On creation it starts push and sharing setup and sets the native
 * engine's debug mode from the debuggable flag. If the engine is not yet initialised in this
 * process, it initialises it through TemplateCache and stops on error codes. Each resume asks once
 * for coarse location and adds the cover fragment, starting location lookup when the permission is
 * held. Push-launched intents open their target, and QQ share results go to a one-shot listener.
 */
package com.velderex.facewin;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.Toast;

import butterknife.internal.DebouncingOnClickListener;

import com.tencent.connect.common.Constants;
import com.velderex.facechange.FaceChangeInterface;
import com.velderex.facewin.api.ShareSdkConfig;
import com.velderex.facewin.datas.models.PushObject;
import com.velderex.facewin.fragments.CoverFragment;
import com.velderex.facewin.repository.LocationHelper;
import com.velderex.facewin.repository.PushHelper;
import com.velderex.facewin.repository.TemplateCache;
import com.velderex.facewin.util.ShareHelper;
import com.velderex.facewin.util.SystemUtils;
import com.velderex.facewin.views.CommonDialog;

public class MainActivity extends BaseActivity {


    final int permissionRequestCode = 400;
    /**
     * Held only in memory. Once the request has been made, later resumes add the cover without
     * asking again.
     */
    boolean permissionRequested = false;
    ShareHelper.TencentListener tencentListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        SystemUtils.makeStatusBarTransparent(this);
        super.onCreate(savedInstanceState);

        PushHelper.initPush(this);

        // 初始化分享
        ShareSdkConfig.setContext(this);

        SystemUtils.disableFontScaling(this);

        // 开启调试文件
        FaceChangeInterface.SetDebugMode(SystemUtils.isDebuggable(this));

        // 初始化换脸算法
        if (!FaceChangeInterface.IsInited()) {
            // 初始化算法,并判断初始化是否成功和设备是否可用
            final int facecode = TemplateCache.initFaceEngine(this);
            // −2 shows a dialog whose button closes the activity. −1 falls through to −3, which
            // shows a toast and finishes. Any other code continues. Both failure paths return, so
            // push intents are not handled.
            switch (facecode) {
                case -2:
                    // 非法的app 退出
                    CommonDialog dialog = new CommonDialog(this);
                    dialog.addTitledContent(getString(R.string.invalid_app_title), getString(R.string.invalid_app_msg));
                    dialog.addButton(getString(R.string.invalid_app_ok), new DebouncingOnClickListener() {
                        @Override
                        public void doClick(View v) {
                            finish();
                        }
                    });
                    dialog.show();
                    return;

                case -1:

                case -3:
                    Toast.makeText(this, R.string.init_fail_tip, Toast.LENGTH_LONG).show();
                    finish();
                    return;
            }
        }

        // Only on a fresh start, so a recreated activity does not reopen the push target.
        if (savedInstanceState == null)
            handlePushIntent(getIntent());
    }

    protected void addCoverFragment() {
        // The tag check keeps repeated resumes and permission callbacks from adding another cover
        // over an existing Main or Cover fragment.
        boolean exist = getSupportFragmentManager().findFragmentByTag("Main") != null
                || getSupportFragmentManager().findFragmentByTag("Cover") !=null;

        if (!exist) {
            locateIfNeeded();

            // commitAllowingStateLoss avoids the exception a plain commit throws once state has
            // been saved.
            getSupportFragmentManager().beginTransaction().replace(R.id.container, new CoverFragment(), "Cover").commitAllowingStateLoss();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        handlePushIntent(intent);
    }

    protected void locateIfNeeded() {
        // Location lookup starts only when no last location is known.
        if (LocationHelper.getLastLocation() == null) {
            // 启动定位
            LocationHelper.setUpClient(getApplicationContext());
            LocationHelper.startClient();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            locateIfNeeded();

            addCoverFragment();
        } else {
            // Trace: on first launch without permission, the rationale check is false and nothing
            // has been asked yet, so the request is made. On the next resume without a grant the
            // flag is set, so the cover is added without location.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_COARSE_LOCATION) || permissionRequested) {
                // 没有权限, 直接进入
                addCoverFragment();
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, permissionRequestCode);
                permissionRequested = true;
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();


    }


    public void setTencentListener(ShareHelper.TencentListener listener) {
        tencentListener = listener;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only QQ and QZone share results are passed on. The listener is cleared after one use, so
        // it receives at most one result.
        if (Constants.REQUEST_QQ_SHARE == requestCode
                || Constants.REQUEST_QZONE_SHARE == requestCode) {
            if (tencentListener != null) {
                com.tencent.tauth.Tencent.onActivityResultData(requestCode, resultCode, data, tencentListener);
                tencentListener = null;
            }
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == permissionRequestCode) {


            // locateIfNeeded runs once per granted entry. The cover is added whether or not
            // anything was granted.
            for (int i = 0; i < permissions.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    locateIfNeeded();
                }
            }


            addCoverFragment();
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    protected void handlePushIntent(Intent intent) {
        // Only intents flagged as coming from a push are handled, and a payload with type −1 is
        // ignored.
        if (!intent.getBooleanExtra("KEY_FROM_PUSH", false)) return;

        PushObject pushObject = intent.getParcelableExtra("KET_PUSH_DATA");
        if (pushObject == null || pushObject.getType() == -1) return;

        PushHelper.openPushTarget(this, pushObject);

    }

}
