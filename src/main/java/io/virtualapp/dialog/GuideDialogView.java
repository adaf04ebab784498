/*
 * A centered popup that points the user to a store page. It logs one analytics event when shown
 * and another for whichever button is tapped. onCreate wires both buttons to the same onClick,
 * which first dismisses the popup and then, in the dismiss callback, either opens the page and
 * logs the confirm or only logs the cancel.
 */
package io.virtualapp.dialog;

import appstore.AppStoreUtils;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.core.CenterPopupView;

import io.virtualapp.R;
import io.virtualapp.helper.AnalyticsTracker;

public class GuideDialogView extends CenterPopupView implements View.OnClickListener {

    private final AnalyticsTracker eventReporter;
    public GuideDialogView(@NonNull Context context) {
        super(context);
        eventReporter = AnalyticsTracker.getInstance(context);
    }

    @Override
    public void onClick(View v) {

        // The branch runs after the dismissal completes. v is captured by the lambda, so its id is
        // still checked at that point.
        dismissWith(() -> {
           if (v.getId() == R.id.tv_confirm) {
               AppStoreUtils.openUrl("https://play.google.com/store/apps/details?id=com.polar.apps.dual.multi.accounts");
               eventReporter.logEventWithParam(AnalyticsTracker.guideDialogConfirmEvent, AnalyticsTracker.guideDialogConfirmEvent);
            } else if (v.getId() == R.id.tv_cancel){
               eventReporter.logEventWithParam(AnalyticsTracker.guideDialogCancelEvent, AnalyticsTracker.guideDialogCancelEvent);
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
        eventReporter.logEventWithParam(AnalyticsTracker.guideDialogEvent, AnalyticsTracker.guideDialogEvent);
        return super.show();
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.dialog_guide;
    }
}
