/*
 * Collects a feedback report and uploads it with a FeedbackUploadTask. The argument bundle is the
 * shared state: the text watcher copies all three fields into it on every edit, and deleteImage()
 * clears the picture path. updateSubmitState() reads only the bundle to show or hide the picture
 * and enable the submit button. sendRequest() checks the same four values and starts the task; its
 * callback stores the outcome in uploadSucceeded and posts uploadResultRunnable on a main-looper
 * handler. The runnable reports the result and calls back() on success, or leaves that to
 * onResume() when the fragment is not resumed.
 */
package com.velderex.facewin.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.OnClick;

import com.velderex.facewin.R;
import com.velderex.facewin.tasks.FeedbackUploadTask;
import com.velderex.facewin.util.InputUtils;
import com.velderex.facewin.util.SystemUtils;
import com.velderex.mdlfresco.views.MDLDraweeView;

/**
 * Feedback form with name, contact, reason and one picture. Values live in the argument bundle
 * under "name", "contact", "reason" and "local_image_path", and onViewCreated() restores them into the fields.
 */
public class UploadInfoFragment extends BaseFragment {

    @BindView(R.id.edit_name)
    EditText editName;
    @BindView(R.id.edit_contact)
    EditText editContact;
    @BindView(R.id.edit_reason)
    EditText editReason;
    @BindView(R.id.image)
    MDLDraweeView mdlDraweeView;
    @BindView(R.id.image_close)
    View closeIcon;
    @BindView(R.id.linear_btn)
    View addPicBtn;
    @BindView(R.id.btn)
    View btnSubmit;
    /**
     * Holds the task started by sendRequest(). The upload callback sets it back to null once a
     * result arrives.
     */
    FeedbackUploadTask uploadTask;
    /**
     * Set by the upload callback and read by uploadResultRunnable and onResume(). onResume() resets it after
     * showing success.
     */
    boolean uploadSucceeded = false;
    /**
     * Created in onViewCreated() and cleared in onDestroyView(). Results that arrive while it is null are not posted.
     */
    Handler handler;
    /**
     * One watcher serves all three fields and rewrites all three bundle values on every change, so
     * the bundle mirrors the whole form. The editReason check skips the update while the views are
     * not bound.
     */
    TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            if (editReason != null) {
                getArguments().putString("name", editName.getText().toString());
                getArguments().putString("contact", editContact.getText().toString());
                getArguments().putString("reason", editReason.getText().toString());
                updateSubmitState();
            }
        }
    };
    // Keeps the parent from intercepting touches while the reason text can scroll.
    View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // While the text can scroll, each event asks the parent not to intercept, and
            // ACTION_UP releases that request. Returning false lets the EditText still handle the
            // touch itself.
            if (canScrollText(editReason)) {
                v.getParent().requestDisallowInterceptTouchEvent(true);
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    v.getParent().requestDisallowInterceptTouchEvent(false);
                }
            }
            return false;
        }
    };

    /**
     * The empty bundle is required: every method that reads or writes getArguments() here does so
     * without a null check.
     */
    public static UploadInfoFragment newInstance() {
        UploadInfoFragment uploadInfoFragment = new UploadInfoFragment();
        Bundle bundle = new Bundle();
        uploadInfoFragment.setArguments(bundle);
        return uploadInfoFragment;
    }

    @Override
    protected String getPageName() {
        return "UploadInfo";
    }

    @Override
    protected View createFragmentView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        return layoutInflater.inflate(R.layout.fragment_upload_info, viewGroup, false);
    }

    @Override
    public void onDestroyView() {
        // Removing the pending runnable and clearing handler means a result that arrives after the
        // view is gone is neither posted nor run. uploadSucceeded still records that result.
        if (handler != null) {
            handler.removeCallbacks(uploadResultRunnable);
            handler = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        // Both sides are screenSize.x / 3, so 1080 gives 360.
        mdlDraweeView.setResizeSize(screenSize.x / 3, screenSize.x / 3);
        mdlDraweeView.setCornerRadius(SystemUtils.dpToPx(getContext(), 4.0F));
        String name = getArguments().getString("name");
        String contact = getArguments().getString("contact");
        String reason = getArguments().getString("reason");
        // Text is restored before the watchers are added, so these setText() calls do not trigger
        // the watcher.
        editContact.setText(contact);
        editName.setText(name);
        editReason.setText(reason);
        editContact.addTextChangedListener(textWatcher);
        editReason.addTextChangedListener(textWatcher);
        editName.addTextChangedListener(textWatcher);
        editReason.setOnTouchListener(touchListener);
        // A main-looper handler makes uploadResultRunnable run on the main thread, whichever
        // thread calls onResult().
        handler = new Handler(Looper.getMainLooper());
    }

    @Override
    public void onResume() {
        super.onResume();
        // A success that arrived while the fragment was not resumed is shown here, and back() runs
        // 350 ms later. Clearing the flag keeps a later resume from repeating it.
        if (uploadSucceeded) {
            showErrorResource(R.string.upload_info_success);
            if (mdlDraweeView != null) {
                mdlDraweeView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        back();
                    }
                }, 350);
            }
            uploadSucceeded = false;
        } else {
            // Otherwise the picture and the submit button are refreshed from the bundle on every
            // resume.
            updateSubmitState();
        }
    }

    @Override
    @OnClick(R.id.image_back)
    public void back() {
        // Ignored unless the fragment is resumed. The keyboard is hidden before super.back() runs.
        if (isResumed()) {
            InputUtils.hideKeyboard(getContext(), editName);
            super.back();
        }
    }

    @OnClick(R.id.btn)
    public void sendRequest() {
        // Only one upload runs at a time, and taps are also ignored while isRemoving() is true.
        if (isRemoving() || (uploadTask != null && uploadTask.isRunning())) {
            return;
        }
        String name = editName.getText().toString();
        String contact = editContact.getText().toString();
        String reason = editReason.getText().toString();
        String localImagePath = getArguments().getString("local_image_path");
        // The checks run in this order, and only the first empty value is reported. For name "A"
        // with an empty contact and an empty reason, only upload_info_error_contact is shown.
        if (TextUtils.isEmpty(name)) {
            showErrorResource(R.string.upload_info_error_name);
        } else if (TextUtils.isEmpty(contact)) {
            showErrorResource(R.string.upload_info_error_contact);
        } else if (TextUtils.isEmpty(reason)) {
            showErrorResource(R.string.upload_info_error_reason);
        } else if (TextUtils.isEmpty(localImagePath)) {
            showErrorResource(R.string.upload_info_error_pic);
        } else {
            InputUtils.hideKeyboard(getContext(), editName);
            showLoadingDialog();
            uploadTask = new FeedbackUploadTask(getContext());
            // The callback clears uploadTask, so the isRunning() guard no longer blocks a new tap.
            // It stores the result even when no handler is left to post it.
            uploadTask.setCallback(new FeedbackUploadTask.UploadCallback() {
                @Override
                public void onResult(boolean result) {
                    uploadSucceeded = result;
                    if (handler != null) {
                        handler.post(uploadResultRunnable);
                    }
                    uploadTask = null;
                }
            });
            uploadTask.startUpload(name, contact, reason, localImagePath);
        }
    }

    @OnClick(R.id.linear_btn)
    public void gallery() {
        if (isResumed()) {
            InputUtils.hideKeyboard(getContext(), editName);
            GalleryFragmentForSelectUploadPic fragment = GalleryFragmentForSelectUploadPic.newInstance();
            // The picker is added on top of this fragment in R.id.container and pushed on the back
            // stack, so going back pops it off and shows this form again.
            getFragmentManager().beginTransaction()
                    .setCustomAnimations(com.velderex.facewin.R.anim.move_in_right, com.velderex.facewin.R.anim.slide_out_left,
                            com.velderex.facewin.R.anim.slide_in_left, com.velderex.facewin.R.anim.move_out_right)
                    .add(com.velderex.facewin.R.id.container, fragment)
                    .addToBackStack(null)
                    .commit();
        }
    }

    @OnClick(R.id.image_close)
    public void deleteImage() {
        // Only the bundle value is cleared. updateSubmitState() then hides the picture, shows the
        // add button and disables submit.
        getArguments().putString("local_image_path", null);
        updateSubmitState();
    }

    /**
     * Does nothing while mdlDraweeView is null. It reads the bundle rather than the fields, so it
     * reflects the last values the watcher stored. Submit is enabled only when name, contact,
     * reason and path are all non-empty. For example, a set picture with name "x" and an empty
     * contact leaves it disabled.
     */
    protected void updateSubmitState() {
        if (mdlDraweeView != null) {
            String path = getArguments().getString("local_image_path");
            String name = getArguments().getString("name");
            String contact = getArguments().getString("contact");
            String reason = getArguments().getString("reason");
            boolean enabled = true;
            if (!TextUtils.isEmpty(path)) {
                mdlDraweeView.setVisibility(View.VISIBLE);
                mdlDraweeView.setImagePath(path);
                closeIcon.setVisibility(View.VISIBLE);
                addPicBtn.setVisibility(View.INVISIBLE);
            } else {
                mdlDraweeView.setVisibility(View.INVISIBLE);
                mdlDraweeView.showPlaceholder();
                closeIcon.setVisibility(View.INVISIBLE);
                addPicBtn.setVisibility(View.VISIBLE);
                enabled = false;
            }
            if (TextUtils.isEmpty(name)) {
                enabled = false;
            }
            if (TextUtils.isEmpty(contact)) {
                enabled = false;
            }
            if (TextUtils.isEmpty(reason)) {
                enabled = false;
            }
            if (TextUtils.isEmpty(path)) {
                enabled = false;
            }
            btnSubmit.setEnabled(enabled);
        }
    }

    Runnable uploadResultRunnable = new Runnable() {
        @Override
        public void run() {
            // Success goes back only when isResumed() holds; otherwise uploadSucceeded stays set for onResume().
            dismissLoadingDialog();
            if (uploadSucceeded && isResumed()) {
                showErrorResource(R.string.upload_info_success);
                back();
            } else if (!uploadSucceeded) {
                showErrorResource(R.string.upload_info_fail);
            }
        }
    };

    // Whether the text is taller than the visible area of the EditText.
    private boolean canScrollText(EditText editText) {
        int scrolly = editText.getScrollY();
        // bottom is the text layout height minus the inner height. A 600 px layout in a 400 px
        // view with 20 px top and bottom padding gives 600 - 360 = 240.
        int bottom = editText.getLayout().getHeight() - (editText.getHeight() - editText.getCompoundPaddingTop() - editText.getCompoundPaddingBottom());
        if (bottom == 0) {
            return false;
        }
        // With scrollY 0 and bottom 240, the test 0 < 239 holds, so the text can scroll. Shorter
        // text gives a negative bottom such as -100, where both tests fail and the method returns
        // false.
        if (scrolly > 0 || scrolly < bottom - 1) {
            return true;
        }
        return false;
    }
}
