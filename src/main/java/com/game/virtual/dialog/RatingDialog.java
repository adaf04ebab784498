package com.game.virtual.dialog;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;

import com.lxj.xpopup.core.CenterPopupView;

import appstore.StoreNavigator;
import io.virtualapp.R;
import jonathanfinerty.once.Once;

/**
 * Asks for a store rating. Opened by back on home, its other button sends the app to the back.
 */
public class RatingDialog extends CenterPopupView implements View.OnClickListener {
    private final Activity activity;
    private final boolean fromBack;

    public RatingDialog(@NonNull Context context, Activity activity, boolean fromBack) {
        super(context);
        this.activity = activity;
        this.fromBack = fromBack;
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.dialog_rating;
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        findViewById(R.id.tv_cancel).setOnClickListener(this);
        findViewById(R.id.tv_confirm).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Either answer counts as today's rating prompt.
        Once.markDone("DailyRating");
        dismissWith(() -> {
            if (v.getId() == R.id.tv_confirm) {
                StoreNavigator.launchStore();
            } else if (fromBack) {
                activity.moveTaskToBack(true);
            }
        });
    }
}
