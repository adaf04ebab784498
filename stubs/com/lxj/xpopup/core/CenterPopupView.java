// Stand-in for XPopup's CenterPopupView (com.lxj:xpopup, not on Maven Central): a popup centred on screen.
package com.lxj.xpopup.core;

import android.content.Context;

public class CenterPopupView extends BasePopupView {

    public CenterPopupView(Context context) {
        super(context);
    }
}
