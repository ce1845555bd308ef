/*
 * Shows a push target from the intent's parcelable payload. Type 1 opens a WebFragment for its
 * URL; a missing payload or any other type finishes at once.
 */
package com.velderex.facewin;

import android.os.Bundle;

import com.velderex.facewin.datas.models.PushObject;
import com.velderex.facewin.fragments.WebFragment;
import com.velderex.facewin.util.SystemUtils;

public class PushOpenActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        SystemUtils.makeStatusBarTransparent(this);
        super.onCreate(savedInstanceState);


        PushObject pushObject = getIntent().getParcelableExtra("KET_PUSH_DATA");
        if (pushObject == null ){
            finish();
        }else {
            if ( pushObject.getType() == 1){
                WebFragment webFragment = WebFragment.newInstance(pushObject.getUrl());
                getSupportFragmentManager().beginTransaction().add(R.id.container, webFragment)
                        .commit();
            }else {
                finish();
            }
        }
    }

    @Override
    public void finish() {
        super.finish();

        // Set after super.finish, so every exit, including the early ones in onCreate, uses the
        // slide-out animation.
        overridePendingTransition(R.anim.slide_in_left, R.anim.move_out_right);
    }
}
