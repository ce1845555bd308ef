package com.velderex.facewin.fragments;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.BaseFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.internal.DebouncingOnClickListener;

import com.velderex.facewin.R;
import com.velderex.facewin.datas.models.AppUpdateObject;
import com.velderex.facewin.datas.responses.HomePageResponse;
import com.velderex.facewin.datas.responses.SettingResponse;
import com.velderex.facewin.datas.responses.VersionResponse;
import com.velderex.facewin.repository.AdManager;
import com.velderex.facewin.repository.AppSettings;
import com.velderex.facewin.repository.ResponseCache;
import com.velderex.facewin.repository.TemplateCache;
import com.velderex.facewin.repository.VersionManager;
import com.velderex.facewin.tasks.HomeDataLoader;
import com.velderex.facewin.util.DeviceInfo;
import com.velderex.facewin.views.CommonDialog;
import com.velderex.facewin.views.FacewinCoverAdView;
import com.velderex.facewin.views.FacewinCoverView;

/**
 * Splash screen: shows a plain cover or a cached ad cover, unpacks bundled templates, then either
 * shows an update dialog or replaces itself with MainFragment.
 */
public class CoverFragment extends BaseFragment {
    @BindView(R.id.image)
    View image;

    InitThread initThread;

    /**
     * Default cover wait before the update check. The ad skip button also uses this value as its
     * debounce interval.
     */
    final long debounceMs = 2000;

    /**
     * Wait used instead of debounceMs when a cached ad is shown, so the ad stays 5000 ms rather
     * than 2000 ms.
     */
    final long adDelayMs = 5000;

    com.velderex.facewin.views.CommonDialog permissionDialog;

    com.velderex.facewin.views.CommonDialog updateDialog;

    /**
     * Set only by the delayed runnable after init. After that, a later e() goes straight to
     * checkUpdate without waiting again.
     */
    boolean initDone = false;

    long coverDelayMs;

    com.velderex.facewin.tasks.HomeDataLoader dataLoader;

    public CoverFragment() {
        coverDelayMs = debounceMs;
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        SettingResponse response = AppSettings.getSetting(q());

        // Reset on every view creation, so an ad delay from an earlier view does not carry over to
        // a cover without an ad.
        coverDelayMs = debounceMs;

        initDone = false;

        RelativeLayout result;

        // A missing or invalid setting counts as "ads not hidden", so the cached ad is still
        // tried.
        boolean isHiddenAd = AppSettings.isValidSetting(response) ? response.getObj().isHiddenAd() : false;
        if (isHiddenAd) {
            result = new FacewinCoverView(q());
        } else {
            String coverAdPath = AdManager.getCachedAdPath(q());
            // With no cached ad file, the plain cover is used and the 2000 ms delay stays.
            if (coverAdPath != null) {
                FacewinCoverAdView view = new FacewinCoverAdView(q());
                view.setSkipListener(new DebouncingOnClickListener() {
                    @Override
                    public void doClick(View v) {
                        // The skip click proceeds only when y() holds; checkUpdate repeats the
                        // same guard.
                        if (y()) {
                            checkUpdate();
                        }
                    }
                }, debounceMs);
                view.setCoverAdPath(coverAdPath);
                // Recorded each time the ad cover is built, not when the ad finishes.
                AdManager.recordShowTime(q());
                result = view;
                coverDelayMs = adDelayMs;
            } else {
                result = new FacewinCoverView(q());
            }
        }

        return result;
    }

    @Override
    public void e() {
        super.e();

        // Without write permission, neither the update check nor template unpacking starts; only
        // the permission flow runs.
        int writePermission = android.support.v4.content.c.a(q(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (writePermission != PackageManager.PERMISSION_GRANTED) {
            requestStoragePermission();
        } else {
            VersionManager.checkForUpdate(q(), null);

            // The init thread is created once per fragment instance. Later calls only re-check
            // updates, and only once init has finished and the delay has run.
            if (initThread == null) {
                initThread = new InitThread(q());
                initThread.run();
            } else if (!initThread.running && initDone) {
                checkUpdate();
            }
        }
    }

    public void startDataLoader() {
        // Only the first call fetches the shared loader. start() is skipped if the loader was
        // already started, and a start failure is only logged.
        if (dataLoader == null) {
            dataLoader = HomeDataLoader.getInstance(q());
            if (!dataLoader.isStarted()) {
                try {
                    dataLoader.start();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Chooses between a forced update dialog, an optional update dialog, or MainFragment. A null
     * response, or a version not newer than the installed one, goes straight to MainFragment.
     */
    protected void checkUpdate() {
        if (y()) {
            VersionResponse response = VersionManager.loadVersion(q());
            if (response != null && response.getObj() != null) {
                final AppUpdateObject update = response.getObj();
                int isForce = update.getIsForce();

                if (update.getVersionCode() > DeviceInfo.getVersionCode(q())) {
                    // need updating
                    if (isForce == 1) {
                        // force
                        if (updateDialog == null) {
                            updateDialog = new CommonDialog(q());
                            updateDialog.addContent(b(R.string.force_to_update_app));
                            updateDialog.setCancelable(false);
                            updateDialog.setCanceledOnTouchOutside(false);
                            updateDialog.addButton(b(R.string.force_to_update_yes), new DebouncingOnClickListener() {
                                @Override
                                public void doClick(View v) {
                                    // The millisecond suffix makes each download name distinct,
                                    // e.g. "Facewin_<version>_1500000000000".
                                    VersionManager.downloadApk(r(), update.getDlUrl(), "Facewin_" + update.getVersion() + "_" + System.currentTimeMillis());
                                    exitApp();
                                }
                            });
                            // Clearing the field on dismiss or cancel lets a later checkUpdate
                            // build a new dialog. While one is showing, repeated calls do nothing.
                            updateDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    updateDialog = null;
                                }
                            });
                            updateDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialog) {
                                    updateDialog = null;
                                }
                            });
                            updateDialog.show();
                        }
                        return;
                    } else if (update.getPop() == 1) {
                        if (updateDialog == null) {
                            updateDialog = new CommonDialog(q());
                            updateDialog.addTitledContent(b(R.string.update_title), update.getUploadLog());
                            updateDialog.setCancelable(false);
                            updateDialog.setCanceledOnTouchOutside(false);
                            updateDialog.addButtonPair(b(R.string.update_no), new DebouncingOnClickListener() {
                                @Override
                                public void doClick(View v) {
                                    showMainFragment();
                                }
                            }, b(R.string.update_yes), new DebouncingOnClickListener() {
                                @Override
                                public void doClick(View v) {
                                    VersionManager.downloadApk(r(), update.getDlUrl(), "Facewin_" + update.getVersion() + "_" + System.currentTimeMillis());
                                }
                            });
                            updateDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    updateDialog = null;
                                }
                            });
                            updateDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialog) {
                                    updateDialog = null;
                                }
                            });
                            updateDialog.show();
                        }
                        // Returning keeps the cover on screen until the user chooses.
                        return;
                    }
                }
            }
            showMainFragment();

            // Cleared so a later startDataLoader call fetches the loader again.
            dataLoader = null;
        }
    }

    protected void showMainFragment() {
        HomePageResponse homePageResponse = ResponseCache.getMainPage(q());
        t().a()
                .a(R.anim.fade_in, R.anim.fade_out)
                .b(R.id.container, MainFragment.newInstance(homePageResponse), "Main")
                .a();
    }

    protected void requestStoragePermission() {
        // When b(...) is false, the explanation dialog is shown first; otherwise the request is
        // made directly.
        if (!b(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            if (permissionDialog == null) {
                permissionDialog = new CommonDialog(q());
                permissionDialog.addContent(b(R.string.permission_tip_dialog_write_external_store));
                permissionDialog.addButtonPair(b(R.string.permission_tip_dialog_cancel), new DebouncingOnClickListener() {
                    @Override
                    public void doClick(View v) {
                        exitWithToast();
                    }
                }, b(R.string.permission_tip_dialog_ok), new DebouncingOnClickListener() {
                    @Override
                    public void doClick(View v) {
                        if (q() != null) {
                            // If b(...) is false and the first-grant flag is set, the request is
                            // not repeated and the settings screen opens instead. The flag is
                            // marked before the first request.
                            boolean firstTime = AppSettings.isFirstWriteGranted(q());
                            if (!b(Manifest.permission.WRITE_EXTERNAL_STORAGE) && !firstTime) {
                                openPermissionSettings();
                            } else {
                                AppSettings.markWriteGranted(q());
                                // 401 is this fragment's request code; the result handler below
                                // reacts only to this value.
                                a(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 401);
                            }
                        }
                    }
                });
                permissionDialog.setCancelable(false);
                permissionDialog.setCanceledOnTouchOutside(false);
                permissionDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        permissionDialog = null;
                    }
                });
                permissionDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        permissionDialog = null;
                    }
                });
                permissionDialog.show();
            }
        } else {
            a(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 401);
        }
    }

    protected void exitWithToast() {
        // Does nothing when r() returns null.
        if (r() != null) {
            Toast.makeText(r(), R.string.permission_tip_no_granted, Toast.LENGTH_SHORT).show();
            r().finish();
        }
    }

    @Override
    public void a(int requestCode, String[] permissions, int[] grantResults) {
        super.a(requestCode, permissions, grantResults);

        // Any entry in the result that is not granted shows the toast and finishes; granted
        // entries do nothing here.
        if (requestCode == 401) {
            for (int i = 0; i < permissions.length; ++i) {
                if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                    if (!b(permissions[i])) {
                        // User has denied permission and disabled the request dialog.
                    }
                    exitWithToast();
                } else if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    exitWithToast();
                }
            }
        }
    }

    @Override
    protected String getPageName() {
        return "Cover";
    }

    /**
     * Unpacks templates, starts the data loader, then schedules the first update check after
     * coverDelayMs.
     */
    class InitThread extends Thread {
        Context appContext;

        boolean running = true;

        public InitThread(Context context) {
            super();
            // Keeps only the application context of the given context.
            appContext = context.getApplicationContext();
        }

        @Override
        public void run() {
            super.run();
            TemplateCache.unpackBundledTemplates(appContext);
            TemplateCache.ensureDefaultImage(appContext);
            // Cleared before the loader starts; e() treats init as finished only when initDone is
            // also set.
            running = false;
            HomeDataLoader.resetLoadTime();
            startDataLoader();
            // The delay counts from the end of unpacking, so with an ad the cover stays at least
            // 5000 ms after templates are ready.
            if (!initDone) {
                image.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        initDone = true;
                        checkUpdate();
                    }
                }, coverDelayMs);
            }
        }
    }
}
