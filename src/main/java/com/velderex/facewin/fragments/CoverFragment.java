/*
 * Shows a launch cover, either a plain cover view or a cached ad, while a background InitThread
 * unpacks bundled templates, ensures a default image and starts the shared home data loader.
 * onResume() gates all of this on the write-external-storage permission: without it an explanation
 * dialog or the system request runs, and a refusal finishes the activity. After coverDelayMs the
 * init thread posts checkUpdate() to the main looper, which either shows an update dialog or
 * replaces this fragment with MainFragment. initDone, coverDelayMs and dataLoader are shared with
 * the init thread, and createFragmentView must set coverDelayMs before onResume() starts that
 * thread.
 */
package com.velderex.facewin.fragments;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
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

public class CoverFragment extends BaseFragment {
    @BindView(R.id.image)
    View image;

    /**
     * Non-null after the first resume with the permission granted, so later resumes never start a
     * second init thread for this fragment instance.
     */
    InitThread initThread;

    final long defaultDelayMs = 2000;

    /**
     * Wait used instead of defaultDelayMs when a cached ad is shown, so the ad stays 5000 ms rather
     * than 2000 ms.
     */
    final long adDelayMs = 5000;

    /**
     * Non-null while the storage explanation dialog exists; its dismiss and cancel listeners clear
     * it, and the null check in requestStoragePermission keeps repeated resumes from stacking
     * dialogs.
     */
    com.velderex.facewin.views.CommonDialog permissionDialog;

    /**
     * Same pattern for the update dialog: set when checkUpdate builds one and cleared on dismiss
     * or cancel, so a resume while it is shown does not open a second.
     */
    com.velderex.facewin.views.CommonDialog updateDialog;

    /**
     * Set only by the delayed runnable after init. After that, a later onResume() goes straight to
     * checkUpdate without waiting again.
     */
    boolean initDone = false;

    /**
     * How long the init thread waits before posting checkUpdate; reset to defaultDelayMs for each
     * new view and raised to adDelayMs only when the ad view is built.
     */
    long coverDelayMs;

    /**
     * Shared loader fetched by startDataLoader on the init thread; checkUpdate clears it after
     * handing off to MainFragment.
     */
    com.velderex.facewin.tasks.HomeDataLoader dataLoader;

    public CoverFragment() {
        coverDelayMs = defaultDelayMs;
    }

    @Override
    protected View createFragmentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        SettingResponse response = AppSettings.getSetting(getContext());

        // Reset here as well as in the constructor, since the same instance may create its view
        // more than once after an ad raised the delay.
        coverDelayMs = defaultDelayMs;

        initDone = false;

        RelativeLayout result;

        // A missing or invalid setting counts as ads not hidden, so the cached-ad path is still
        // tried.
        boolean isHiddenAd = AppSettings.isValidSetting(response) ? response.getObj().isHiddenAd() : false;
        if (isHiddenAd) {
            result = new FacewinCoverView(getContext());
        } else {
            // A null path means no ad is cached, and the plain cover is used.
            String coverAdPath = AdManager.getCachedAdPath(getContext());
            if (coverAdPath != null) {
                FacewinCoverAdView view = new FacewinCoverAdView(getContext());
                view.setSkipListener(new DebouncingOnClickListener() {
                    @Override
                    public void doClick(View v) {
                        // The skip click proceeds only when isResumed() holds; checkUpdate repeats the
                        // same guard.
                        if (isResumed()) {
                            checkUpdate();
                        }
                    }
                }, defaultDelayMs);
                view.setCoverAdPath(coverAdPath);
                // Recorded only on the branch that actually shows the ad.
                AdManager.recordShowTime(getContext());
                result = view;
                coverDelayMs = adDelayMs;
            } else {
                result = new FacewinCoverView(getContext());
            }
        }

        return result;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Checked on every resume, so coming back from the permission request or the settings
        // screen re-enters this method and, once granted, proceeds to init.
        int writePermission = android.support.v4.content.ContextCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (writePermission != PackageManager.PERMISSION_GRANTED) {
            requestStoragePermission();
        } else {
            VersionManager.checkForUpdate(getContext(), null);

            // Three cases: with no thread yet, init starts; with a finished thread whose delayed
            // runnable already fired, checkUpdate is called directly; otherwise the pending
            // runnable will call it. Example: the runnable fires while paused, sets initDone, and
            // checkUpdate returns because the fragment is not resumed; the next resume arrives
            // here with running false and initDone true and calls checkUpdate.
            if (initThread == null) {
                initThread = new InitThread(getContext());
                initThread.start();
            } else if (!initThread.running && initDone) {
                checkUpdate();
            }
        }
    }

    public void startDataLoader() {
        // Only the first call fetches the shared loader. start() is skipped if the loader was
        // already started, and a start failure is only logged. The init thread's application
        // context is used, as the fragment may be detached (getContext() null) by the time the
        // init thread gets here.
        if (dataLoader == null) {
            dataLoader = HomeDataLoader.getInstance(initThread.appContext);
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
     * A call that arrives while paused does nothing; onResume() calls it again once initDone is
     * set.
     */
    protected void checkUpdate() {
        if (isResumed()) {
            VersionResponse response = VersionManager.loadVersion(getContext());
            // Missing version info falls through to MainFragment with no dialog.
            if (response != null && response.getObj() != null) {
                final AppUpdateObject update = response.getObj();
                int isForce = update.getIsForce();

                // An update is offered only when the remote version code is strictly greater than
                // the installed one. Example: remote 12 and installed 12 goes to MainFragment;
                // remote 13 with isForce 0 and pop 0 goes there too.
                if (update.getVersionCode() > DeviceInfo.getVersionCode(getContext())) {
                    // need updating
                    if (isForce == 1) {
                        // force
                        if (updateDialog == null) {
                            // The only button downloads, and back presses and outside touches
                            // cannot cancel this dialog.
                            updateDialog = new CommonDialog(getContext());
                            updateDialog.addContent(getString(R.string.force_to_update_app));
                            updateDialog.setCancelable(false);
                            updateDialog.setCanceledOnTouchOutside(false);
                            updateDialog.addButton(getString(R.string.force_to_update_yes), new DebouncingOnClickListener() {
                                @Override
                                public void doClick(View v) {
                                    // The millisecond suffix gives each download a distinct file
                                    // name even for the same version.
                                    VersionManager.downloadApk(getActivity(), update.getDlUrl(), "Facewin_" + update.getVersion() + "_" + System.currentTimeMillis());
                                    // The activity closes right after the download starts, so a
                                    // forced update never reaches MainFragment.
                                    closeActivity();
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
                        // Returning keeps the cover up and leaves dataLoader set.
                        return;
                    } else if (update.getPop() == 1) {
                        if (updateDialog == null) {
                            updateDialog = new CommonDialog(getContext());
                            // Shows the update log under the title.
                            updateDialog.addTitledContent(getString(R.string.update_title), update.getUploadLog());
                            updateDialog.setCancelable(false);
                            updateDialog.setCanceledOnTouchOutside(false);
                            updateDialog.addButtonPair(getString(R.string.update_no), new DebouncingOnClickListener() {
                                @Override
                                public void doClick(View v) {
                                    // Declining continues to MainFragment.
                                    showMainFragment();
                                }
                            }, getString(R.string.update_yes), new DebouncingOnClickListener() {
                                @Override
                                public void doClick(View v) {
                                    // Accepting starts the download but, unlike the forced case,
                                    // neither closes the activity nor moves on to MainFragment.
                                    VersionManager.downloadApk(getActivity(), update.getDlUrl(), "Facewin_" + update.getVersion() + "_" + System.currentTimeMillis());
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
                        return;
                    }
                }
            }
            // Reached when there is no version info, no newer version, or a newer one with neither
            // isForce nor pop equal to 1.
            showMainFragment();

            // Cleared after the hand-off, so a later startDataLoader on this instance fetches the
            // shared instance again.
            dataLoader = null;
        }
    }

    protected void showMainFragment() {
        // The cached home page response goes to MainFragment.newInstance, and replace() swaps this
        // fragment out under the tag "Main" with a fade.
        HomePageResponse homePageResponse = ResponseCache.getMainPage(getContext());
        getFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.fade_in, R.anim.fade_out)
                .replace(R.id.container, MainFragment.newInstance(homePageResponse), "Main")
                .commit();
    }

    protected void requestStoragePermission() {
        // When shouldShowRequestPermissionRationale(...) is false, the explanation dialog is shown first; otherwise the request is
        // made directly.
        if (!shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            if (permissionDialog == null) {
                permissionDialog = new CommonDialog(getContext());
                permissionDialog.addContent(getString(R.string.permission_tip_dialog_write_external_store));
                // Cancelling the explanation finishes the activity.
                permissionDialog.addButtonPair(getString(R.string.permission_tip_dialog_cancel), new DebouncingOnClickListener() {
                    @Override
                    public void doClick(View v) {
                        exitWithToast();
                    }
                }, getString(R.string.permission_tip_dialog_ok), new DebouncingOnClickListener() {
                    @Override
                    public void doClick(View v) {
                        if (getContext() != null) {
                            // If shouldShowRequestPermissionRationale(...) is false and the first-grant flag is set, the request is
                            // not repeated and the settings screen opens instead. The flag is
                            // marked before the first request.
                            boolean firstTime = AppSettings.isFirstWriteGranted(getContext());
                            if (!shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE) && !firstTime) {
                                openAppSettings();
                            } else {
                                AppSettings.markWriteGranted(getContext());
                                // The result comes back in onRequestPermissionsResult, matched on
                                // requestCode.
                                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
                            }
                        }
                    }
                });
                // Back presses and outside touches are ignored, so the user must pick one of the
                // two buttons.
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
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
        }
    }

    protected void exitWithToast() {
        // Does nothing when getActivity() returns null.
        if (getActivity() != null) {
            Toast.makeText(getActivity(), R.string.permission_tip_no_granted, Toast.LENGTH_SHORT).show();
            getActivity().finish();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only results for this fragment's requestCode are handled. A grant needs no action here,
        // since onResume() rechecks the permission and starts init; any entry that is denied or
        // otherwise not granted finishes the activity with a toast.
        if (requestCode == this.requestCode) {
            for (int i = 0; i < permissions.length; ++i) {
                if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                    if (!shouldShowRequestPermissionRationale(permissions[i])) {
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
     * Runs template setup off the main thread, then starts the loader and schedules checkUpdate on
     * the main looper.
     */
    class InitThread extends Thread {
        Context appContext;

        /**
         * Read by onResume() on the main thread to tell whether the init work has finished.
         */
        boolean running = true;

        public InitThread(Context context) {
            super();
            // The application context stays usable after the fragment detaches.
            appContext = context.getApplicationContext();
        }

        @Override
        public void run() {
            super.run();
            // Both template steps finish before running is cleared and before the loader is reset
            // and started.
            TemplateCache.unpackBundledTemplates(appContext);
            TemplateCache.ensureDefaultImage(appContext);
            // Cleared before the loader starts; onResume() treats init as finished only when initDone is
            // also set.
            running = false;
            HomeDataLoader.resetLoadTime();
            startDataLoader();
            // Schedules only if the delayed runnable has not already run for this fragment.
            if (!initDone) {
                // Posted through the main looper: a view's own post from this thread is lost when
                // the view attaches to its window at the same moment, and the cover would stay.
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Set before checkUpdate so that, if checkUpdate returns because the
                        // fragment is paused, the next onResume() still reaches it. The wait is
                        // coverDelayMs: 2000 ms for the plain cover, 5000 ms after an ad.
                        initDone = true;
                        checkUpdate();
                    }
                }, coverDelayMs);
            }
        }
    }
}
