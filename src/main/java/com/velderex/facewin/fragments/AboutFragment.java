package com.velderex.facewin.fragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.BaseFragment;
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

/**
 * About screen showing the version, the Weibo link, the user agreement and a manual update check.
 */
public class AboutFragment extends BaseFragment {

    @BindView(R.id.setting_new_version)
    View newVersionView;

    @BindView(R.id.text_version)
    TextView textVersion;

    @BindView(R.id.text_weibo)
    TextView textWeiboName;

    SettingDataObject obj;

    CommonDialog updateDialog;
    /**
     * Stops a second update check from starting while one is still in flight.
     */
    boolean updating = false;

    @Override
    protected View b(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        updating = false;
        return inflater.inflate(R.layout.fragment_about, container, false);
    }

    @Override
    protected String a() {
        return "About";
    }

    @Override
    public void a(View view, Bundle savedInstanceState) {
        super.a(view, savedInstanceState);

        // obj may be null. The agreement and Weibo handlers then do nothing.
        obj = AppSettings.getSetting(q()).getObj();

        String verName = DeviceInfo.getVersionName(q());
        textVersion.setText("v" + verName);

        boolean isNewVersion = VersionManager.hasNewVersion(q());
        setNewVersionVisible(isNewVersion);

        if (obj != null) {
            textWeiboName.setText(obj.getFacewinWeiboName());
        }
    }


    @Override
    @OnClick(R.id.header_back)
    public void back() {
        super.back();
    }


    @OnClick(R.id.setting_user_agreement)
    void user_agreement() {
        if (obj == null) {
            return;
        }

        if (y()) {
            t().a()
                .a(R.anim.move_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.move_out_right)
                .a(R.id.container, UserAgreementFragment.newInstance(obj.getUserAgreement()))
                .a((String) null)
                .a();
        }
    }

    @OnClick(R.id.setting_weibo)
    void weibo() {
        if (obj == null) {
            return;
        }
        a(obj.getFacewinWeiboScheme(), obj.getFacewinWeiboUrl());
    }


    protected void setNewVersionVisible(boolean visible) {
        if (visible) {
            newVersionView.setVisibility(View.VISIBLE);
        } else {
            newVersionView.setVisibility(View.GONE);
        }

    }


    @OnClick(R.id.setting_update)
    void update() {
        if (updating) {
            return;
        }

        updating = true;

        VersionManager.checkForUpdate(q(), new VersionManager.UpdateCallback() {
            @Override
            public void onResult(VersionResponse data) {
                // The reply can arrive after the screen has gone. Nothing is touched in that case.
                if (!y() || q() == null) {
                    return;
                }

                if (data != null && data.getObj() != null) {
                    final AppUpdateObject obj = data.getObj();
                    long newVer = obj.getVersionCode();
                    long currentVer = DeviceInfo.getVersionCode(q());
                    // Version codes are compared as longs. An equal code counts as up to date and
                    // hides the new-version marker.
                    boolean isNew = newVer > currentVer;
                    if (isNew) {
                        showUpdateDialog(obj);
                    } else {
                        setNewVersionVisible(false);
                    }
                }

                // Reached even when data or its object is null, so a second check can start
                // afterwards.
                updating = false;
            }

            @Override
            public void onFailure() {
                // Unless w() returns true, the error tip is shown and the flag is released.
                // Otherwise the flag stays set.
                if (!w()) {
                    a(R.string.update_error_tip);
                    updating = false;
                }
            }
        });
    }


    @Override
    public void d_() {
        super.d_();
        updating = false;
    }

    protected void showUpdateDialog(final AppUpdateObject obj) {
        // At most one update dialog at a time. The reference is cleared on dismiss or cancel,
        // which allows the next one.
        if (w() || updateDialog != null) {
            return;
        }

        updateDialog = new CommonDialog(q());
        updateDialog.addTitledContent(b(R.string.update_title), obj.getUploadLog());
        // Not cancelable and no outside-touch cancel, so the user has to pick one of the two
        // buttons.
        updateDialog.setCancelable(false);
        updateDialog.setCanceledOnTouchOutside(false);
        updateDialog.addButtonPair(b(R.string.update_no), new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {

            }
        }, b(R.string.update_yes), new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                // The time suffix gives each download a distinct name. For example, version 2.1
                // gives "Facewin_2.1_" followed by the milliseconds.
                String fileName = "Facewin_" + obj.getVersion() + "_" + System.currentTimeMillis();
                VersionManager.downloadApk(r(), obj.getDlUrl(), fileName);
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
}
