/*
 * Holds one lazily built manager whose showGuideDialog builds a fresh GuideDialogView on each call
 * and shows it through XPopup over a shaded background.
 */
package io.virtualapp.helper;

import android.content.Context;

import com.lxj.xpopup.XPopup;

import io.virtualapp.dialog.GuideDialogView;

public class GuideDialogManager {

    private static GuideDialogManager instance = null;

    public static GuideDialogManager getInstance() {
        if (null == instance) {
            synchronized (GuideDialogManager.class) {
                if (instance == null) {
                    instance = new GuideDialogManager();
                }
            }
        }
        return instance;
    }

    public void showGuideDialog(Context context) {
        GuideDialogView view = new GuideDialogView(context);
        // autoDismiss(false) stops XPopup from closing the popup on its own, which leaves closing
        // to the view.
        new XPopup.Builder(context).hasShadowBg(true).autoDismiss(false).asCustom(view).show();
    }
}
