/*
 * Star picker for the kids list, built on SelectManFragment, which supplies the scrolling, letter
 * syncing and header handling. Rows are built from a KidsPageResponse passed in the arguments
 * bundle. A star-row tap opens the picture picker in change mode 5 for the chosen head id, and the
 * other tap kind opens the upload-info page.
 */
package com.velderex.facewin.fragments;

import android.os.Bundle;

import com.velderex.facewin.R;
import com.velderex.facewin.adapters.KidsPageData;
import com.velderex.facewin.adapters.SelectManForKidsListAdapter;
import com.velderex.facewin.datas.IndexSet;
import com.velderex.facewin.datas.StarItemBase;
import com.velderex.facewin.datas.models.StarObject;
import com.velderex.facewin.datas.responses.KidsPageResponse;
import com.velderex.facewin.repository.Analytics;

public class SelectManForKidsFragment extends SelectManFragment {

    /**
     * Stores the response under "data", the key initAdapters reads back; unlike the parent factory
     * it does no validity check and never returns null.
     */
    public static SelectManForKidsFragment newKidsInstance(KidsPageResponse response) {

        SelectManForKidsFragment fragment = new SelectManForKidsFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("data", response);
        fragment.setArguments(bundle);
        return fragment;
    }


    @Override
    protected String getPageName() {
        return "SelectManForKids";
    }

    @Override
    protected void trackPageView() {
        Analytics.trackEvent(getContext(), "baby_list");
    }

    @Override
    protected void initAdapters() {

        // Called from the parent's onViewCreated after tracker has been created, so the tracker
        // handed to KidsPageData is already set.
        KidsPageResponse response = getArguments().getParcelable("data");
        dataSource = new KidsPageData(response, tracker);
        dataSource.rebuild();
        listAdapter = new SelectManForKidsListAdapter(getContext(), dataSource.getItems());
    }



    @Override
    protected void handleItemClick(IndexSet indexSet) {


        if(indexSet!=null) {
            if(indexSet.first  == 1) {

                // -1 means no row matched; navigation happens only when a view type 4 or view type
                // 2 row supplies an id, so any other row type does nothing.
                long headId = -1;

                // third is the row's adapter position; second indexes into the parents or the
                // recommend list, depending on the row's view type.
                StarItemBase item = dataSource.getItems().get(indexSet.third);

                if(item.viewType == 4) {

                    StarObject dataFull = dataSource.getParents().get(indexSet.second);
                    headId = dataFull.getId();

                    if(tracker!=null) {
                        tracker.markNoticeRead(headId);
                    }
                    Analytics.trackEvent(getContext(), "baby_list_one");


                } else if(item.viewType == 2) {

                    StarObject data = dataSource.getRecommend().get(indexSet.second);
                    // Recommended rows open the picker with their head id, while the read mark
                    // uses the object's own id.
                    headId =  data .getHeadId();

                    if(tracker!=null) {
                        tracker.markNoticeRead(data.getId());
                    }
                    Analytics.trackEvent(getContext(), "babyJX_one");
                }

                if(headId != -1){
                    SelectPicFragment picFragment = SelectPicFragment.newInstanceForChangeType(5, headId);
                    getFragmentManager()
                            .beginTransaction()
                            .setCustomAnimations(R.anim.move_in_up, R.anim.slide_out_up, R.anim.slide_in_down, R.anim.move_out_down)
                            .replace(R.id.container, picFragment, "GalleryForUploadPic")
                            .addToBackStack(null)
                            .commit();
                }

            } else if(indexSet.first == 2) {
                UploadInfoFragment newFragment = UploadInfoFragment.newInstance();
                getFragmentManager()
                        .beginTransaction()
                        .setCustomAnimations(R.anim.move_in_right, R.anim.slide_out_left, R.anim.slide_in_left,R.anim.move_out_right)
                        .replace(R.id.container, newFragment, "UpdateInfo")
                        .addToBackStack(null)
                        .commit();
            }
        }
    }
}
