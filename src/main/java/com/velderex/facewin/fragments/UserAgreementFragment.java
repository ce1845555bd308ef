/*
 * Shows the page at the "url" argument in a SimpleWebView, with the back button bound through
 * Butter Knife. newInstance() stores the url in the argument bundle. onViewCreated() loads the url
 * 350 ms later from the web view's own queue.
 */
package com.velderex.facewin.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.OnClick;

import com.velderex.facewin.R;
import com.velderex.facewin.views.SimpleWebView;

public class UserAgreementFragment extends BaseFragment {

    @BindView(R.id.web)
    SimpleWebView simpleWebView;

    /**
     * The url is kept in the argument bundle and read back only when the delayed load runs.
     */
    public static UserAgreementFragment newInstance(String url) {
        UserAgreementFragment userAgreementFragment = new UserAgreementFragment();
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        userAgreementFragment.setArguments(bundle);
        return userAgreementFragment;
    }

    @Override
    protected String getPageName() {
        return "UserAgreement";
    }

    @Override
    protected View createFragmentView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        return layoutInflater.inflate(R.layout.fragment_user_agreement, viewGroup, false);
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        simpleWebView.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The null check drops the load if simpleWebView was cleared during the 350 ms
                // wait.
                if (simpleWebView != null) {
                    String url = getArguments().getString("url");
                    simpleWebView.loadUrl(url);
                }
            }
        }, 350);
    }

    @Override
    @OnClick(R.id.image_back)
    public void back() {
        super.back();
    }
}
