/*
 * Shows a centred popup with the dialog_exit layout. Cancel only closes it; confirm closes it and
 * finishes the given activity.
 */
package com.game.virtual.dialog;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;

import com.lxj.xpopup.core.CenterPopupView;

import io.virtualapp.R;

/**
 * Asks before leaving the screen.
 */
public class ExitCallDialog extends CenterPopupView {
    private final Activity activity;

    public ExitCallDialog(@NonNull Context context, Activity activity) {
        super(context);
        this.activity = activity;
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.dialog_exit;
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        findViewById(R.id.tv_cancel).setOnClickListener(v -> dismiss());
        // finish is handed to dismissWith so that it runs as part of the dismissal rather than
        // before the popup closes.
        findViewById(R.id.tv_confirm).setOnClickListener(v -> dismissWith(activity::finish));
    }
}
