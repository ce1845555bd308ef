/*
 * Bottom sheet dialog with six share buttons from dialog_share; each button tells the optional
 * ShareMenuListener which target was picked and then dismisses the dialog. The constructor sets
 * the style, drops the title bar and inflates the layout, and only then wires the buttons and
 * sizes the window, since both need the content in place. Subclasses may override initViews or
 * initWindow, but both run from this constructor, before a subclass's own fields are set.
 */
package com.velderex.facewin.views;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.velderex.facewin.R;

/**
 * Share menu at the bottom of the screen: WeChat, Moments, Weibo, QQ, QZone and a sixth entry
 * (share_more) that copies the link here and is "more" in ShareMoreDialog. Each entry calls the
 * listener and closes the menu.
 */
public class ShareDialog extends Dialog {

    /**
     * Every entry is empty here, so a user overrides only the ones its menu shows.
     */
    public static abstract class ShareMenuListener {
        public void onWeChat() {
        }

        public void onWeChatMoment() {
        }

        public void onWeibo() {
        }

        public void onQQ() {
        }

        public void onQZone() {
        }

        public void onCopyLink() {
        }

        public void onOther() {
        }
    }

    /**
     * May be null; every click checks before calling, and the dialog still closes.
     */
    protected ShareMenuListener menuListener;

    public ShareDialog(Context context) {
        super(context, R.style.MDLCommonDialogStyle);
        // Must come before setContentView; the window refuses feature requests once content is
        // added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_share);
        initViews();
        initWindow();
    }

    /**
     * Can be set or replaced at any time; each click reads the field when it happens.
     */
    public void setMenuListener(ShareMenuListener listener) {
        menuListener = listener;
    }

    protected void initViews() {
        findViewById(R.id.share_wechat).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener runs before dismiss, while the dialog is still showing.
                if (menuListener != null) {
                    menuListener.onWeChat();
                }
                dismiss();
            }
        });
        findViewById(R.id.share_wechat_moment).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (menuListener != null) {
                    menuListener.onWeChatMoment();
                }
                dismiss();
            }
        });
        findViewById(R.id.share_weibo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (menuListener != null) {
                    menuListener.onWeibo();
                }
                dismiss();
            }
        });
        findViewById(R.id.share_qq).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (menuListener != null) {
                    menuListener.onQQ();
                }
                dismiss();
            }
        });
        findViewById(R.id.share_qzone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (menuListener != null) {
                    menuListener.onQZone();
                }
                dismiss();
            }
        });
        findViewById(R.id.share_more).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (menuListener != null) {
                    menuListener.onCopyLink();
                }
                dismiss();
            }
        });
    }

    protected void initWindow() {
        Window w = getWindow();
        w.setWindowAnimations(R.style.dialog_fade_anim);
        w.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams p = w.getAttributes();
        p.width = WindowManager.LayoutParams.MATCH_PARENT;
        p.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // The edited params are handed to onWindowAttributesChanged so the full width and bottom
        // gravity apply to the window.
        onWindowAttributesChanged(p);
        // A tap outside closes the menu without any listener call.
        setCanceledOnTouchOutside(true);
    }
}
