/*
 * A centered popup pointing the user to VIP. Showing it logs an event, and both buttons share
 * onClick. That handler dismisses first and then, in the dismiss callback, either starts the
 * StartVip activity and logs the confirm or only logs the cancel.
 */
package io.virtualapp.dialog;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.blankj.utilcode.util.ActivityUtils;
import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.core.CenterPopupView;

import io.virtualapp.R;
import io.virtualapp.appstart.StartVip;
import io.virtualapp.helper.AnalyticsTracker;

public class VipTipDialogView extends CenterPopupView implements View.OnClickListener {

    private final AnalyticsTracker eventReporter;
    public VipTipDialogView(@NonNull Context context) {
        super(context);
        eventReporter = AnalyticsTracker.getInstance(context);
    }

    @Override
    public void onClick(View v) {

        // Both branches run after the dismissal completes. On confirm, the event is logged after
        // the activity start call returns.
        dismissWith(() -> {
            if (v.getId() == R.id.tv_confirm) {
                ActivityUtils.startActivity(StartVip.class);
                eventReporter.logEventWithParam(AnalyticsTracker.vipDialogConfirmEvent, AnalyticsTracker.vipDialogConfirmEvent);
            } else if (v.getId() == R.id.tv_cancel){
                eventReporter.logEventWithParam(AnalyticsTracker.vipDialogCancelEvent, AnalyticsTracker.vipDialogCancelEvent);
            }
        });

    }

    @Override
    protected void onCreate() {
        super.onCreate();
        TextView cancel = findViewById(R.id.tv_cancel);
        cancel.setOnClickListener(this);
        TextView confirm = findViewById(R.id.tv_confirm);
        confirm.setOnClickListener(this);
    }

    @Override
    public BasePopupView show() {
        // Logged before super.show(), on each call.
        eventReporter.logEventWithParam(AnalyticsTracker.vipDialogEvent, AnalyticsTracker.vipDialogEvent);
        return super.show();
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.dialog_vip_tips;
    }
}
