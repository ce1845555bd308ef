/*
 * Gives a result fragment one share action per platform plus a generic system chooser, and every
 * action reads the saved image path from the fragment arguments. Each platform action checks that
 * the app for its integer code is installed, builds a ShareHelper bound to the activity, attaches
 * a ShareCallback with the same code and starts the share. The QQ and QZone actions also hand the
 * returned listener to MainActivity. ShareCallback reports cancel, failure or success through
 * showErrorResource. On success it also picks analytics events from the "change_type", "star_obj"
 * and "KEY_TEMPLATE_IDS" arguments.
 */
package com.velderex.facewin.fragments;

import android.content.Intent;
import android.net.Uri;

import com.velderex.facewin.MainActivity;
import com.velderex.facewin.R;
import com.velderex.facewin.datas.models.StarObject;
import com.velderex.facewin.repository.Analytics;
import com.velderex.facewin.util.ShareHelper;
import com.velderex.facewin.util.ShareListener;

import java.io.File;
import java.util.ArrayList;

/**
 * Share actions for a saved result. Each one does nothing unless getArguments() holds "result_path"
 * and getContext() is non-null.
 */
public abstract class BaseSavePicResultFragment extends BaseFragment {

    @Override
    public void back() {
        super.back();
    }

    void shareWX() {
        String path = getArguments().getString("result_path", null);
        if (path != null && getContext() != null) {
            // The same integer code is passed to isPlatformInstalled, ShareCallback and the share
            // call. ShareCallback maps 1 qq, 2 weixin, 3 weibo, 4 moment and 5 qzone, so these must
            // stay in step.
            if (ShareHelper.isPlatformInstalled(getContext(), 2)) {
                ShareHelper sh = new ShareHelper(getActivity());
                sh.setListener(new ShareCallback(2));
                sh.shareImageToWeChat(2, path);
            } else {
                showErrorResource(R.string.share_not_install_wechat);
            }
            // The event is tracked whether or not the app is installed, so it counts uses of the
            // action rather than completed shares; the other platform actions do the same.
            Analytics.trackEvent(getContext(), "weixin_share");
        }
    }

    void shareWXMoment() {
        String path = getArguments().getString("result_path", null);
        if (path != null && getContext() != null) {
            if (ShareHelper.isPlatformInstalled(getContext(), 4)) {
                ShareHelper sh = new ShareHelper(getActivity());
                sh.setListener(new ShareCallback(4));
                sh.shareImageToWeChat(4, path);
            } else {
                showErrorResource(R.string.share_not_install_wechat);
            }
            Analytics.trackEvent(getContext(), "friendcircle_share");
        }
    }

    void shareQQ() {
        String path = getArguments().getString("result_path", null);
        if (path != null && getContext() != null) {
            if (ShareHelper.isPlatformInstalled(getContext(), 1)) {
                ShareHelper sh = new ShareHelper(getActivity());
                sh.setListener(new ShareCallback(1));
                // The returned listener is stored only when getActivity() is a MainActivity;
                // otherwise it is held nowhere.
                ShareHelper.TencentListener listener = sh.shareImageToQQ(path);
                if (getActivity() instanceof MainActivity) {
                    ((MainActivity)getActivity()).setTencentListener(listener);
                }
            } else {
                showErrorResource(R.string.share_not_install_qq);
            }
            Analytics.trackEvent(getContext(), "qq_share");
        }
    }

    void shareQZone() {
        String path = getArguments().getString("result_path", null);
        if (path != null && getContext() != null) {
            if (ShareHelper.isPlatformInstalled(getContext(), 5)) {
                ShareHelper sh = new ShareHelper(getActivity());
                sh.setListener(new ShareCallback(5));
                ShareHelper.TencentListener listener = sh.shareImageToQZone(path);
                if (getActivity() instanceof MainActivity) {
                    ((MainActivity)getActivity()).setTencentListener(listener);
                }
            } else {
                showErrorResource(R.string.share_not_install_qq);
            }
            Analytics.trackEvent(getContext(), "qq_space_share");
        }
    }

    void shareWeibo() {
        String path = getArguments().getString("result_path", null);
        // topic has no default, so it is null when the argument is absent, and it is passed to the
        // Weibo share unchanged.
        String topic = getArguments().getString("topic");
        if (path != null && getContext() != null) {
            if (ShareHelper.isPlatformInstalled(getContext(), 3)) {
                ShareHelper sh = new ShareHelper(getActivity());
                sh.setListener(new ShareCallback(3));
                sh.shareImageToWeibo(path, topic);
            } else {
                showErrorResource(R.string.share_not_install_weibo);
            }
            Analytics.trackEvent(getContext(), "weibo_share");
        }
    }

    /**
     * Hands the file to any app that accepts ACTION_SEND through a system chooser, with no install
     * check and no ShareCallback, so no result message is shown.
     */
    void shareOther() {
        String path = getArguments().getString("result_path", null);
        if (path != null && getContext() != null) {
            try {
                final Intent intent = new Intent(Intent.ACTION_SEND);
                File content = new File(path);
                // Unlike the platform actions, a path that is not an existing regular file does
                // nothing, not even analytics, and the event is tracked only after the chooser has
                // started.
                if (content != null && content.exists() && content.isFile()) {
                    intent.setType("image/jpg");
                    intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(content));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(Intent.createChooser(intent, getString(R.string.share_more_title)));
                    Analytics.trackEvent(getContext(), "other_share");
                }
            } catch (Exception exp) {
                // Any exception from building or starting the intent is printed, and the action
                // ends with no message to the user.
                exp.printStackTrace();
            }
        }
    }

    /**
     * Turns a share outcome into a result message for showErrorResource() and, on success,
     * analytics keyed by the platform code.
     */
    class ShareCallback implements ShareListener {

        /**
         * Fixed at construction and used only to choose the platform name for analytics.
         */
        int shareType;

        public ShareCallback(int type) {
            shareType = type;
        }

        @Override
        public void onSuccess() {
            // The message comes before the try block, so an exception while reading arguments or
            // tracking cannot suppress it.
            BaseSavePicResultFragment.this.showErrorResource(R.string.share_result_ok);
            try {
                // getInt returns 0 when "change_type" is absent, and 0 takes the template-id
                // branch below.
                int changeType = getArguments().getInt("change_type");
                // A shareType outside 1 to 5 leaves platform null, and that null is passed to the
                // trackers as it is.
                String platform = null;
                switch (shareType) {
                    case 1:
                        platform = "qq";
                        break;
                    case 5:
                        platform = "qzone";
                        break;
                    case 2:
                        platform = "weixin";
                        break;
                    case 4:
                        platform = "moment";
                        break;
                    case 3:
                        platform = "weibo";
                        break;
                }
                // Codes 5 and 100 track against the id of the StarObject in "star_obj"; every
                // other code uses the template id array instead.
                if (changeType == 100 || changeType == 5) {
                    switch (changeType) {
                        case 5: {
                            StarObject target = (StarObject)getArguments().getParcelable("star_obj");
                            Analytics.trackBabyTemplateShare(getContext(), target.getId(), platform);
                            break;
                        }

                        case 100: {
                            StarObject target = (StarObject)getArguments().getParcelable("star_obj");
                            Analytics.trackBabyFamilyShare(getContext(), target.getId(), platform);
                            break;
                        }
                    }
                } else {
                    // Nothing is tracked when the array is missing or empty. Codes 1, 3 and 4 also
                    // track the first id, and every code on this path tracks the whole list. For
                    // example, shareType 2, change_type 3 and ids {42, 7} give
                    // trackHairTemplateShare(42, "weixin") and then sharePictures([42, 7],
                    // "weixin").
                    long[] ids = getArguments().getLongArray("KEY_TEMPLATE_IDS");
                    if (ids != null && ids.length != 0) {
                        // The primitive ids are boxed into an ArrayList<Long> so they can be
                        // passed to sharePictures.
                        final ArrayList<Long> templateIds = new ArrayList<>();
                        for (long id : ids) {
                            templateIds.add(id);
                        }
                        switch (changeType) {
                            case 1:
                                Analytics.trackStarTemplateShare(getContext(), ids[0], platform);
                                break;

                            case 3:
                                Analytics.trackHairTemplateShare(getContext(), ids[0], platform);
                                break;

                            case 4:
                                Analytics.trackStyleTemplateShare(getContext(), ids[0], platform);
                                break;
                        }
                        Analytics.sharePictures(getContext(), templateIds, platform);
                    }
                }
            } catch (Exception exp) {
                exp.printStackTrace();
            }
        }

        @Override
        public void onCancel() {
            BaseSavePicResultFragment.this.showErrorResource(R.string.share_result_cancel);
        }

        /**
         * Cancel and failure only show a message: no analytics are sent, and errorCode and
         * errorInfo are ignored.
         */
        @Override
        public void onFailure(int errorCode, Object errorInfo) {
            BaseSavePicResultFragment.this.showErrorResource(R.string.share_result_error);
        }
    }

}
