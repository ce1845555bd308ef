/*
 * Shows the version name, a weibo link, a user-agreement page and an on-demand update check.
 * onViewCreated loads the settings object that the link and agreement handlers need, and each of
 * those handlers returns early while it is null. The updating flag allows one version request in
 * flight at a time. updateDialog keeps at most one update dialog open and is cleared when that
 * dialog is dismissed or cancelled.
 */
package com.velderex.facewin.fragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;
import butterknife.internal.DebouncingOnClickListener;

import com.velderex.facewin.R;
import com.velderex.facewin.datas.models.AppUpdateObject;
import com.velderex.facewin.datas.models.SettingDataObject;
import com.velderex.facewin.datas.responses.VersionResponse;
import com.velderex.facewin.repository.AppSettings;
import com.velderex.facewin.repository.VersionManager;
import com.velderex.facewin.util.DeviceInfo;
import com.velderex.facewin.views.CommonDialog;

public class AboutFragment extends BaseFragment {

    @BindView(R.id.setting_new_version)
    View newVersionView;

    @BindView(R.id.text_version)
    TextView textVersion;

    @BindView(R.id.text_weibo)
    TextView textWeiboName;

    /**
     * Loaded in onViewCreated. It is null when AppSettings has no settings, and then the agreement
     * and weibo rows do nothing.
     */
    SettingDataObject obj;

    CommonDialog updateDialog;
    /**
     * Stays set while a version check is pending, so repeated taps on the new-version row are
     * ignored. It is cleared on a reply, on a failure while attached, and when the view is
     * destroyed.
     */
    boolean updating = false;

    @Override
    protected View createFragmentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Cleared for each new view, because onFailure leaves it set when the fragment is detached
        // and this instance can be reused.
        updating = false;
        return inflater.inflate(R.layout.fragment_about, container, false);
    }

    @Override
    protected String getPageName() {
        return "About";
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        obj = AppSettings.getSetting(getContext()).getObj();

        String verName = DeviceInfo.getVersionName(getContext());
        textVersion.setText("v" + verName);

        // This only sets the row's starting visibility. update() hides the row again when the
        // server reports no newer version code.
        boolean isNewVersion = VersionManager.hasNewVersion(getContext());
        setNewVersionVisible(isNewVersion);

        if (obj != null) {
            textWeiboName.setText(obj.getFacewinWeiboName());
        }
    }


    @Override
    @OnClick(R.id.back_btn)
    public void back() {
        super.back();
    }


    @OnClick(R.id.setting_user_agreement)
    void user_agreement() {
        if (obj == null) {
            return;
        }

        // Committing a transaction after state is saved throws IllegalStateException, so the page
        // is only pushed while the fragment is resumed.
        if (isResumed()) {
            getFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.move_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.move_out_right)
                .add(R.id.container, UserAgreementFragment.newInstance(obj.getUserAgreement()))
                .addToBackStack(null)
                .commit();
        }
    }

    @OnClick(R.id.setting_weibo)
    void weibo() {
        if (obj == null) {
            return;
        }
        openLink(obj.getFacewinWeiboScheme(), obj.getFacewinWeiboUrl());
    }


    protected void setNewVersionVisible(boolean visible) {
        if (visible) {
            newVersionView.setVisibility(View.VISIBLE);
        } else {
            newVersionView.setVisibility(View.GONE);
        }

    }


    @OnClick(R.id.setting_new_version)
    void update() {
        if (updating) {
            return;
        }

        updating = true;

        VersionManager.checkForUpdate(getContext(), new VersionManager.UpdateCallback() {
            @Override
            public void onResult(VersionResponse data) {
                // The reply can arrive after the screen has gone. Only the flag is released in that case.
                if (!isResumed() || getContext() == null) {
                    updating = false;
                    return;
                }

                // A null reply or a reply with a null object leaves the row unchanged; only the
                // flag is released.
                if (data != null && data.getObj() != null) {
                    final AppUpdateObject obj = data.getObj();
                    long newVer = obj.getVersionCode();
                    long currentVer = DeviceInfo.getVersionCode(getContext());
                    // Version codes are compared as longs. For example, server 42 against
                    // installed 41 opens the dialog, while 41 or lower hides the row.
                    boolean isNew = newVer > currentVer;
                    if (isNew) {
                        showUpdateDialog(obj);
                    } else {
                        setNewVersionVisible(false);
                    }
                }

                updating = false;
            }

            @Override
            public void onFailure() {
                // Unless isDetached() returns true, the error tip is shown and the flag is released.
                // Otherwise the flag stays set.
                if (!isDetached()) {
                    showErrorResource(R.string.update_error_tip);
                    updating = false;
                }
            }
        });
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Released so that a check begun by an earlier view cannot block taps on the next one.
        updating = false;
    }

    protected void showUpdateDialog(final AppUpdateObject obj) {
        // Returns while a dialog from an earlier check is still open, so repeated checks never
        // stack dialogs.
        if (isDetached() || updateDialog != null) {
            return;
        }

        updateDialog = new CommonDialog(getContext());
        updateDialog.addTitledContent(getString(R.string.update_title), obj.getUploadLog());
        // Back presses and outside touches don't close it.
        updateDialog.setCancelable(false);
        updateDialog.setCanceledOnTouchOutside(false);
        updateDialog.addButtonPair(getString(R.string.update_no), new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {

            }
        }, getString(R.string.update_yes), new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                // The millisecond suffix gives each download its own name, in the form
                // Facewin_<version>_<millis>.
                String fileName = "Facewin_" + obj.getVersion() + "_" + System.currentTimeMillis();
                VersionManager.downloadApk(getActivity(), obj.getDlUrl(), fileName);
            }
        });

        // Both this listener and the cancel listener clear the field, which lets the guard above
        // allow the next dialog.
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
}
