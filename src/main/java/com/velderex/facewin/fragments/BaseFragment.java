/*
 * Common base for the app's support-library fragments. Subclasses supply their layout through
 * createFragmentView and a page name through getPageName. onCreateView binds ButterKnife views and
 * sizes an optional status-bar spacer, onDestroyView unbinds them, and onResume/onPause report
 * page start and end to MobclickAgent. Helpers cover a single shared loading dialog, error toasts
 * through BaseActivity, opening the app settings page, closing the activity, and opening a link
 * with a WebFragment fallback.
 */
package com.velderex.facewin.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.umeng.analytics.MobclickAgent;
import com.velderex.facewin.BaseActivity;
import com.velderex.facewin.R;
import com.velderex.facewin.util.SystemUtils;

public abstract class BaseFragment extends Fragment {

    /**
     * Set in onCreateView only when a view was created, and released in onDestroyView.
     */
    protected Unbinder unbinder;
    /**
     * Holds at most one dialog at a time. The show methods skip when this is non-null, and the
     * dismiss and cancel listeners reset it to null.
     */
    protected com.velderex.facewin.views.LoadingDialog loadingDialog;
    /**
     * Starts as 0x0 and is replaced in onAttach, so subclasses see real sizes only after attach.
     */
    protected Point screenSize = new Point();
    /**
     * Request code that subclasses pass along when they ask for permissions.
     */
    protected final int requestCode = 401;
    View statusBarView;

    public BaseFragment() {
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Null when createFragmentView returned no view. Unbind errors are only logged, so
        // teardown carries on.
        if (unbinder != null) {
            try {
                unbinder.unbind();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        screenSize = SystemUtils.getScreenSize(context);
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onViewStateRestored(Bundle bundle) {
        super.onViewStateRestored(bundle);

    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with onPageEnd in onPause(); both report the same getPageName().
        MobclickAgent.onPageStart(getPageName());
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getPageName());
    }

    @Override
    public void onHiddenChanged(boolean flag) {
        super.onHiddenChanged(flag);
    }

    @Override
    public void onInflate(Context context, AttributeSet attrs, Bundle savedInstanceState) {
        super.onInflate(context, attrs, savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Subclasses inflate their layout here. The default null skips both binding and the spacer
        // setup.
        View view = createFragmentView(inflater, container, savedInstanceState);
        if (view != null) {
            unbinder = ButterKnife.bind(this, view);
            statusBarView = view.findViewById(R.id.view_status);
            if (statusBarView != null) {
                // From Lollipop on, the spacer takes the status bar height so content sits below
                // it. On older versions it collapses to zero.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    statusBarView.getLayoutParams().height = SystemUtils.getStatusBarHeight();
                } else {
                    statusBarView.getLayoutParams().height = 0;
                }
            }
        }
        return view;
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        return super.onCreateAnimation(transit, enter, nextAnim);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * The default returns null, which gives a fragment without a view.
     */
    protected View createFragmentView(LayoutInflater inflater, ViewGroup container,
                                      Bundle savedInstanceState) {
        return null;
    }

    /**
     * Back filter asked by BaseActivity: true lets the default back handling run.
     */
    public boolean shouldGoBack() {
        return true;
    }

    /**
     * Name reported to MobclickAgent on both page start and page end.
     */
    protected abstract String getPageName();

    /**
     * Opens this app's system details page, where the user can change its permissions. A failed
     * launch is only logged.
     */
    protected void openAppSettings() {
        try{
            Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            Uri uri = Uri.fromParts("package", getContext().getPackageName(), null);
            intent.setData(uri);
            startActivity(intent);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    protected void showErrorMessage(String errorMessage) {
        // Toasts only when the host is a BaseActivity; otherwise the message is dropped.
        if(getActivity() != null && getActivity() instanceof BaseActivity) {
            BaseActivity baseActivity = (BaseActivity)getActivity();
            baseActivity.showToast(errorMessage);
        }
    }

    public void showErrorResource(int errorMessage) {
        // Resolves the string only while a context exists, since getContext returns null once
        // detached.
        if(getContext() != null) {
            showErrorMessage(getContext().getString( errorMessage));
        }
    }

    protected void closeActivity() {
        if(getActivity() != null) {
            getActivity().finish();
        }
    }

    protected void showEnvChangeTipAndClose() {
        // The toast needs a context, but closeActivity still runs without one and does its own
        // null check.
        if(getContext() != null) {
            Toast.makeText( getContext(), R.string.setting_change_env_tip, Toast.LENGTH_LONG).show();
        }
        closeActivity();
    }

    public void back() {
        // Uses the activity's back handling only while the fragment is added.
        if(isAdded()) {
            if(getActivity() != null) {
                getActivity().onBackPressed();
            }
        }
    }

    public void showLoadingDialog() {
        // A second call while a dialog is showing does nothing, so repeated calls never stack
        // dialogs.
        if(getContext() != null && loadingDialog == null) {
            loadingDialog = new com.velderex.facewin.views.LoadingDialog(getContext());
            loadingDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    loadingDialog = null;
                }
            });
            loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    loadingDialog = null;
                }
            });
            loadingDialog.show();
        }
    }

    /**
     * Works like showLoadingDialog, but cancelable also decides whether the back key and outside
     * touches close the dialog. Canceling clears the field through the cancel listener.
     */
    protected void showCancelableLoadingDialog(boolean cancelable) {
        if(getContext() != null && loadingDialog == null) {
            loadingDialog = new com.velderex.facewin.views.LoadingDialog(getContext());
            loadingDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    loadingDialog = null;
                }
            });
            loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    loadingDialog = null;
                }
            });
            loadingDialog.setCancelable(cancelable);
            loadingDialog.setCanceledOnTouchOutside(cancelable);
            loadingDialog.show();
        }
    }

    protected void dismissLoadingDialog() {
        if(loadingDialog != null) {
            // Clearing the field here as well keeps the state right before the dismiss listener
            // runs.
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    /**
     * Tries the direct link first, and returning after a successful startActivity skips the
     * fallback. If the direct link is empty, or launching it throws, a non-empty fallback URL
     * opens in a WebFragment. That fragment is added over R.id.container and put on the back
     * stack, so back returns here.
     */
    protected void openLink(String mDirectLink, String fallbackUrl) {
        try {
            if (!TextUtils.isEmpty(mDirectLink)) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(mDirectLink)));
                return;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        if (!TextUtils.isEmpty(fallbackUrl) && isAdded()) {
            getFragmentManager().beginTransaction()
                    .setCustomAnimations(R.anim.move_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.move_out_right)
                    .add(R.id.container, WebFragment.newInstance(fallbackUrl))
                    .addToBackStack(null)
                    .commit();
        }
    }
}
