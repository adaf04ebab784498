/*
 * Offer screen with two buttons, meant to be opened for a result through launch. Cancel sets
 * result code 201 and closes. Confirm logs the reward-button analytics event, opens
 * FeatureUpgradeActivity and closes without setting a result, so the caller gets the default
 * cancelled result.
 */
package io.virtualapp.appstart;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.blankj.utilcode.util.BarUtils;

import io.virtualapp.R;
import io.virtualapp.abs.ui.VActivity;
import io.virtualapp.billing.GoogleBillingUtil;
import io.virtualapp.helper.AnalyticsTracker;
import io.virtualapp.home.custom.FeatureUpgradeActivity;

public class StartReward extends VActivity {
    private GoogleBillingUtil billingUtil;
    private AnalyticsTracker tracker;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BarUtils.setStatusBarColor(this, ContextCompat.getColor(this, R.color.colorPrimary));
        setContentView(R.layout.activity_start_reward);
        TextView cancelButton = findViewById(R.id.btn_cancel);
        TextView confirmButton = findViewById(R.id.btn_confirm);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setResult(201);
                finish();
            }
        });
        // Fetched before either button can be pressed, so the confirm listener always finds
        // tracker set.
        tracker = AnalyticsTracker.getInstance(this);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(StartReward.this, FeatureUpgradeActivity.class);
                tracker.logEventWithParam(AnalyticsTracker.payRewardButtonEvent, AnalyticsTracker.payRewardButtonEvent);
                startActivity(intent);
                finish();
            }
        });

    }
    /**
     * Uses request code 200, so the caller's onActivityResult gets 201 after cancel, or the
     * default result after confirm or back.
     */
    public static void launch(Activity activity) {
        Intent intent = new Intent(activity, StartReward.class);
        activity.startActivityForResult(intent,200);
    }

}
