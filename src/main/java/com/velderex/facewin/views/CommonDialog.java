/*
 * Builds a plain dialog whose body is a vertical stack of parts appended to container: titled
 * text, plain text, a single button or a left and right button pair. The constructor hides the
 * title, inflates the shell layout and sizes the window to full width and wrapped height, so the
 * add methods can be called right after construction and before show. Every button runs its
 * optional listener and then dismisses the dialog. show and dismiss print and swallow any
 * exception from the base class.
 */
package com.velderex.facewin.views;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Point;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velderex.facewin.R;

public class CommonDialog extends Dialog {

    protected LinearLayout container;

    public CommonDialog(Context context) {
        super(context, R.style.MDLCommonDialogStyle);
        // Must come before setContentView in initContainer, since Android rejects window features
        // requested after content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        initContainer();
        initWindow();
    }

    /**
     * Subclasses that override this must still assign container, because every add method appends
     * to it.
     */
    protected void initContainer(){
        setContentView(R.layout.dialog_common_scene);
        container = (LinearLayout) findViewById(R.id.view_container);
    }

    public void addTitledContent(String title,String content){
        LayoutInflater inflater = getLayoutInflater();
        // Inflated unattached and then added, so the lookups below find this part's own views and
        // not those of an earlier part with the same ids.
        View partView = inflater.inflate(R.layout.dialog_content_part, container, false);
        container.addView(partView);
        TextView t = (TextView)partView.findViewById(R.id.title);
        t.setText(title);
        TextView tv = (TextView)partView.findViewById(R.id.content);
        // Lets long content scroll inside the text view.
        tv.setMovementMethod(ScrollingMovementMethod.getInstance());
        tv.setText(content);
    }

    public void addContent(String content){
        LayoutInflater inflater = getLayoutInflater();
        View partView = inflater.inflate(R.layout.dialog_content_part2, container, false);
        container.addView(partView);
        TextView tv = (TextView)partView.findViewById(R.id.content);
        tv.setMovementMethod(ScrollingMovementMethod.getInstance());
        tv.setText(content);
    }

    public void addButton(String text, final View.OnClickListener listener){
        LayoutInflater inflater = getLayoutInflater();
        View btnView = inflater.inflate(R.layout.dialog_btn_part2, container, false);
        container.addView(btnView);
        TextView btn = (TextView)btnView.findViewById(R.id.btn);
        btn.setText(text);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null listener is allowed; the dialog still closes.
                if (listener != null) {
                    listener.onClick(v);
                }
                // Runs after the listener, so the listener acts while the dialog is still showing.
                dismiss();
            }
        });
    }

    public void addButtonPair(String leftText, final View.OnClickListener leftClickListener, String rightText, final View.OnClickListener rightClickListener){
        LayoutInflater inflater = getLayoutInflater();
        // Two-button row; each side runs its own listener and then dismisses.
        View btnView = inflater.inflate(R.layout.dialog_btn_part,container,false);
        container.addView(btnView);
        TextView lBtn = (TextView)btnView.findViewById(R.id.left_btn);
        lBtn.setText(leftText);
        lBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(leftClickListener != null){
                    leftClickListener.onClick(v);
                }
                dismiss();
            }
        });
        TextView rBtn = (TextView)btnView.findViewById(R.id.right_btn);
        rBtn.setText(rightText);
        rBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(rightClickListener != null){
                    rightClickListener.onClick(v);
                }
                dismiss();
            }
        });
    }

    protected void initWindow(){
        Window w = getWindow();
        WindowManager wm = w.getWindowManager();
        Point size = new Point();
        wm.getDefaultDisplay().getSize(size);
        w.setWindowAnimations(R.style.dialog_fade_anim);
        //此处可以调整大小
        WindowManager.LayoutParams p = w.getAttributes();
        // Full window width, with the height following the content.
        p.width = WindowManager.LayoutParams.MATCH_PARENT;
        p.height = WindowManager.LayoutParams.WRAP_CONTENT;
        onWindowAttributesChanged(p);

        // A tap outside the window cancels the dialog.
        setCanceledOnTouchOutside(true);
    }

    @Override
    public void dismiss(){
        // Any exception from the base dismiss is printed and dropped, so callers, including the
        // button handlers, never see it.
        try{
            super.dismiss();
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    @Override
    public void show(){

        // As in dismiss, a failing show is printed rather than thrown to the caller.
        try{
            super.show();
        }catch (Exception e){
            e.printStackTrace();
        }
    }




}
