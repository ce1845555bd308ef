/*
 * Shows a loading indicator whose animation is started before the dialog is shown and stopped
 * before it is dismissed; both steps print and swallow any exception.
 */
package com.velderex.facewin.views;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import com.velderex.facewin.R;

public class LoadingDialog extends Dialog {

    FaceWinProgressView progressView;

    public LoadingDialog(Context context) {
        super(context, R.style.MDLCommonDialogStyle);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_loading);
        // progressView stays null until onCreate has run, which is why show and dismiss check it.
        progressView = (FaceWinProgressView) findViewById(R.id.loading);
    }

    @Override
    public void show() {
        try {
            if (progressView != null) {
                progressView.start();
            }
            super.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void dismiss(){
        try {
            if(progressView != null){
                progressView.stop();
            }
            super.dismiss();
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
