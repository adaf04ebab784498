// Stand-in for XPopup's BasePopupView (com.lxj:xpopup, not on Maven Central): the popup view shown inside a Dialog.
package com.lxj.xpopup.core;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

public abstract class BasePopupView extends FrameLayout {
    private boolean hasShadowBg = true;
    private boolean autoDismiss = true;
    private Dialog dialog;
    private Runnable afterDismiss;

    public BasePopupView(Context context) {
        super(context);
    }

    public void setOptions(boolean hasShadowBg, boolean autoDismiss) {
        this.hasShadowBg = hasShadowBg;
        this.autoDismiss = autoDismiss;
    }

    protected int getImplLayoutId() {
        return 0;
    }

    /** Called once, after the layout is inflated and before the first showing. */
    protected void onCreate() {
    }

    public BasePopupView show() {
        if (dialog == null) {
            if (getImplLayoutId() != 0) {
                LayoutInflater.from(getContext()).inflate(getImplLayoutId(), this, true);
            }
            dialog = new Dialog(getContext());
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(this);
            dialog.setOnDismissListener(d -> {
                Runnable action = afterDismiss;
                afterDismiss = null;
                if (action != null) {
                    action.run();
                }
            });
            onCreate();
        }
        dialog.setCanceledOnTouchOutside(autoDismiss);
        if (!hasShadowBg) {
            dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
        dialog.show();
        return this;
    }

    public boolean isDismiss() {
        return dialog == null || !dialog.isShowing();
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /** Dismisses the popup, then runs the action. */
    public void dismissWith(Runnable action) {
        if (isDismiss()) {
            if (action != null) {
                action.run();
            }
            return;
        }
        afterDismiss = action;
        dialog.dismiss();
    }
}
