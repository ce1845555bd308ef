package com.velderex.facewin;

import android.animation.Animator;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.velderex.facewin.fragments.BaseFragment;
import com.velderex.facewin.views.AnimatorEndListener;

import java.util.List;

/**
 * Base class for the app's screens. It loads activity_main, so a subclass's layout must include
 * text_toast.
 */
public class BaseActivity extends FragmentActivity {

    protected TextView toastView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        toastView = (TextView) findViewById(R.id.text_toast);
    }


    /**
     * Fades the toast view in immediately, then fades it out after 2000 ms. setStartDelay(0) is
     * needed because the view's animator keeps the 2000 ms delay from the previous fade-out.
     */
    public void showToast(String message) {
        toastView.setText(message);

        toastView.animate().setStartDelay(0).alpha(1).setListener(new AnimatorEndListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);

                // The listener is cleared because the animator keeps it for later animations. Left
                // set, the end of this fade-out would start yet another fade-out.
                toastView.animate().setStartDelay(2000).alpha(0).setListener(null);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    @Override
    public void onBackPressed() {
        // Back goes to the current fragment first. Default handling runs when there is no current
        // fragment, when its shouldGoBack() returns true, or when anything here throws.
        try {
            BaseFragment currentfragment = getCurrentFragment();
            if (currentfragment == null) {
                super.onBackPressed();
                return;
            }

            if (currentfragment.shouldGoBack()) {
                super.onBackPressed();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            super.onBackPressed();
        }
    }

    /**
     * Returns the visible fragment whose view lies on top in its container, or null (the fragment
     * list reuses freed slots, so its order is not the order of adding). The cast assumes a
     * BaseFragment; any other type throws, and onBackPressed catches that.
     */
    protected BaseFragment getCurrentFragment() {
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        Fragment top = null;
        int topIndex = -1;

        for (Fragment fragment : fragments) {
            if (fragment != null && fragment.isVisible() && fragment.getView().getParent() instanceof ViewGroup) {
                int index = ((ViewGroup) fragment.getView().getParent()).indexOfChild(fragment.getView());
                if (index > topIndex) {
                    top = fragment;
                    topIndex = index;
                }
            }
        }

        return (BaseFragment) top;
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Session tracking is paired across pause and resume for every activity that extends this
        // one.
        com.umeng.analytics.MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        com.umeng.analytics.MobclickAgent.onResume(this);
    }
}
