/*
 * Turns a tapped carousel entry into a fragment transaction on the host fragment's
 * FragmentManager, adding or replacing pages in R.id.container. handleCarouselClick dispatches on
 * the entry's type code to a web page, an info-upload page, a topic page, a star gallery, or one
 * of three picker flows. With a non-zero template id, the man, hair and style pickers first run a
 * TemplateStarFinder. Its answer comes back through mainHandler, and the page opens only if the
 * host is still resumed. All pushes except openPicGallery's go onto the back stack under the name
 * given at construction.
 */
package com.velderex.facewin.repository;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;

import com.velderex.facewin.R;
import com.velderex.facewin.datas.models.CarouselObject;
import com.velderex.facewin.fragments.BaseFragment;
import com.velderex.facewin.fragments.SelectManFragment;
import com.velderex.facewin.fragments.SelectPicFragment;
import com.velderex.facewin.fragments.TopicFragment;
import com.velderex.facewin.fragments.UploadInfoFragment;
import com.velderex.facewin.fragments.WebFragment;
import com.velderex.facewin.tasks.TemplateStarFinder;

public class CarouselNavigator {
    /**
     * Host fragment whose manager, context, loading dialog and error display every method here
     * goes through.
     */
    BaseFragment fragment;
    /**
     * Back-stack name for every push except openPicGallery, which passes null instead.
     */
    String backStackName;
    // TemplateStarFinder answers on its worker thread; navigation runs on the main thread.
    Handler mainHandler = new Handler(Looper.getMainLooper());

    public CarouselNavigator(BaseFragment fragment, String backStackName) {
        this.fragment = fragment;
        this.backStackName = backStackName;
    }

    /**
     * True only while the host is resumed. handleCarouselClick and the finder callbacks skip
     * navigation otherwise, so no transaction is committed on a paused host.
     */
    protected boolean isActive() {
        return fragment.isResumed();
    }

    protected FragmentManager getFragmentManager() {
        return fragment.getFragmentManager();
    }

    protected Context getContext() {
        return fragment.getContext();
    }

    protected void showProgress() {
        fragment.showLoadingDialog();
    }

    /**
     * Does nothing when the host isn't resumed. onSearchStarted reaches only the type 11, 17 and
     * 18 flows; the other branches ignore it.
     */
    public void handleCarouselClick(CarouselObject carousel, Runnable onSearchStarted) {
        if (!isActive())
            return;

        switch (carousel.getType()) {
            // Any type without its own case opens the entry's URL in a WebFragment, the same as
            // type 2 through openUrl; a null or empty URL opens nothing.
            default:
                if (!TextUtils.isEmpty(carousel.getUrl())) {
                    WebFragment web = WebFragment.newInstance(carousel.getUrl());
                    getFragmentManager().beginTransaction().setCustomAnimations(R.anim.move_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.move_out_right).add(R.id.container, web).addToBackStack(backStackName).commit();
                }
                break;
            case 2:
                openUrl(carousel.getUrl());
                break;
            case 11:
                pickPicForMan(carousel.getTempId(), onSearchStarted);
                break;
            case 16:
                // Unlike most branches, this replaces the container's content instead of adding on
                // top of it, and tags the page "UpdateInfo".
                UploadInfoFragment infoFrag = UploadInfoFragment.newInstance();
                getFragmentManager().beginTransaction().setCustomAnimations(R.anim.move_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.move_out_right).replace(R.id.container, infoFrag, "UpdateInfo").addToBackStack(backStackName).commit();
                break;
            case 17:
                pickPicForHair(carousel.getTempId(), onSearchStarted);
                break;
            case 18:
                pickPicForStyle(carousel.getTempId(), onSearchStarted);
                break;
            case 19:
                TopicFragment topic = TopicFragment.newInstance(carousel.getTopicID());
                getFragmentManager().beginTransaction().setCustomAnimations(R.anim.move_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.move_out_right).add(R.id.container, topic).addToBackStack(backStackName).commit();
                // Only the topic branch records an analytics event.
                Analytics.trackEvent(getContext(), "index_turnone_topic");
                break;
            case 20:
                openPicGallery(carousel.getStarId());
                break;
        }


    }


    /**
     * tmpId 0 means there is no template, and the men's star list opens instead. Otherwise search
     * type 1 resolves the template's star, and the picker opens for that star and template. Unlike
     * handleCarouselClick, this method doesn't check isActive before it starts.
     */
    public void pickPicForMan(long tmpId, final Runnable onSearchStarted) {
        if (tmpId != 0) {
            showProgress();
            TemplateStarFinder task = new TemplateStarFinder(getContext(), 1, tmpId);
            // The callback posts to the main thread. onSearchStarted runs before the isActive
            // check, so it fires even when the host has paused and no page opens.
            task.setCallback((long starId) -> mainHandler.post(() -> {
                if (onSearchStarted != null) {
                    onSearchStarted.run();
                }
                if (isActive()) {
                    SelectPicFragment frag = SelectPicFragment.newInstanceForMan(1, starId, tmpId);
                    // The picker slides up and replaces the container under the tag
                    // "GalleryForUploadPic"; the hair, style and gallery flows reuse that tag.
                    getFragmentManager().beginTransaction().setCustomAnimations(R.anim.move_in_up, R.anim.slide_out_up, R.anim.slide_in_down, R.anim.move_out_down).replace(R.id.container, frag, "GalleryForUploadPic").addToBackStack(backStackName).commit();
                }
            }));
            task.start();
        } else {
            openSelectMan();
        }
    }

    /**
     * The list comes from ResponseCache.getMenStars, which falls back to bundled default data when
     * memory and file both fail. If the factory returns null, an error tip is shown instead of a
     * page.
     */
    public void openSelectMan() {
        SelectManFragment frag = SelectManFragment.newInstance(ResponseCache.getMenStars(getContext()));
        if (frag != null)
            getFragmentManager().beginTransaction().setCustomAnimations(R.anim.move_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.move_out_right).add(R.id.container, frag).addToBackStack(backStackName).commit();
        else {
            fragment.showErrorResource(R.string.data_error_tip);
        }
    }

    /**
     * A null or empty URL is ignored without any message.
     */
    public void openUrl(String url) {
        if (!TextUtils.isEmpty(url)) {
            WebFragment web = WebFragment.newInstance(url);
            getFragmentManager().beginTransaction().setCustomAnimations(R.anim.move_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.move_out_right).add(R.id.container, web).addToBackStack(backStackName).commit();
        }
    }

    /**
     * Same flow as pickPicForMan with search type 3. With tmpId 0, though, the hair picker still
     * opens, using starId -1 for no star.
     */
    public void pickPicForHair(long tmpId, final Runnable onSearchStarted) {
        if (tmpId != 0) {
            showProgress();
            TemplateStarFinder task = new TemplateStarFinder(getContext(), 3, tmpId);
            task.setCallback((long starId) -> mainHandler.post(() -> {
                if (onSearchStarted != null) {
                    onSearchStarted.run();
                }
                if (isActive()) {
                    SelectPicFragment frag = SelectPicFragment.newInstanceForHair(starId, tmpId);
                    getFragmentManager().beginTransaction().setCustomAnimations(R.anim.move_in_up, R.anim.slide_out_up, R.anim.slide_in_down, R.anim.move_out_down).replace(R.id.container, frag, "GalleryForUploadPic").addToBackStack(backStackName).commit();
                }
            }));
            task.start();
        } else {
            SelectPicFragment frag = SelectPicFragment.newInstanceForHair(-1, tmpId);
            getFragmentManager().beginTransaction().setCustomAnimations(R.anim.move_in_up, R.anim.slide_out_up, R.anim.slide_in_down, R.anim.move_out_down).replace(R.id.container, frag, "GalleryForUploadPic").addToBackStack(backStackName).commit();
        }

    }
    /**
     * Same flow as pickPicForHair with search type 4 and the style picker. tmpId 0 again gives
     * starId -1.
     */
    public void pickPicForStyle(long tmpId, final Runnable onSearchStarted) {
        if (tmpId != 0) {
            showProgress();
            TemplateStarFinder task = new TemplateStarFinder(getContext(), 4, tmpId);
            task.setCallback((long starId) -> mainHandler.post(() -> {
                if (onSearchStarted != null) {
                    onSearchStarted.run();
                }
                if (isActive()) {
                    SelectPicFragment frag = SelectPicFragment.newInstanceForStyle(starId, tmpId);
                    getFragmentManager().beginTransaction().setCustomAnimations(R.anim.move_in_up, R.anim.slide_out_up, R.anim.slide_in_down, R.anim.move_out_down).replace(R.id.container, frag, "GalleryForUploadPic").addToBackStack(backStackName).commit();
                }
            }));
            task.start();
        } else {
            SelectPicFragment frag = SelectPicFragment.newInstanceForStyle(-1, tmpId);
            getFragmentManager().beginTransaction().setCustomAnimations(R.anim.move_in_up, R.anim.slide_out_up, R.anim.slide_in_down, R.anim.move_out_down).replace(R.id.container, frag, "GalleryForUploadPic").addToBackStack(backStackName).commit();
        }
    }

    /**
     * Opens the picker in change type 5 for the given star directly, with no template lookup and
     * no progress dialog.
     */
    public void openPicGallery(long starId) {
        SelectPicFragment page = SelectPicFragment.newInstanceForChangeType(5, starId);
        getFragmentManager().beginTransaction().setCustomAnimations(R.anim.move_in_up, R.anim.slide_out_up, R.anim.slide_in_down, R.anim.move_out_down).replace(R.id.container, page, "GalleryForUploadPic").addToBackStack(null).commit();
    }
}
