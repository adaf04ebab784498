/*
 * Gates the secret zone behind a pattern lock. When no pattern is stored under "PatternLock", the
 * user draws a pattern twice to set it. Otherwise each drawing is checked against the stored one.
 * Success in either mode opens SecretZoneMainActivity and finishes this screen. settingUp,
 * attemptCount and firstPattern carry state between onComplete calls.
 */
package io.virtualapp.home.custom;

import app.data.prefs.Prefs;

import android.os.Bundle;
import android.os.Handler;
import android.widget.TextView;

import com.andrognito.patternlockview.PatternLockView;
import com.andrognito.patternlockview.listener.PatternLockViewListener;
import com.andrognito.patternlockview.utils.PatternLockUtils;

import io.virtualapp.R;
import io.virtualapp.abs.ui.VActivity;

import java.util.List;

public class SecretZonePatternActivity extends VActivity implements PatternLockViewListener {

    /**
     * True only while no pattern is saved; it is set in initViews and cleared once setup succeeds.
     */
    private boolean settingUp = false; // 是否正在设置手势密码
    /**
     * During setup this is 0 before the first drawing and 1 after it, which selects the confirming
     * branch.
     */
    private int attemptCount = 0;

    private PatternLockView patternLockView;
    private TextView profileNameView;
    private String savedPattern;

    private String pendingPattern;
    private String firstPattern;

    /**
     * Clears the drawing 500 ms later so the user briefly sees it before it resets.
     */
    private void scheduleReset() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                patternLockView.clearPattern();
            }
        }, 500); // 等待500毫秒
    }

    private void initViews() {
        profileNameView = findViewById(R.id.profile_name);
        patternLockView = findViewById(R.id.pattern_lock_view);
        patternLockView.addPatternLockListener(this);

        patternLockView.setTactileFeedbackEnabled(true);
        savedPattern = Prefs.get("PatternLock", "");
        // An empty stored value means no pattern exists yet, so setup mode begins.
        if (savedPattern.equals("")) {
            profileNameView.setText(getString(R.string.draw_your_pattern));
            settingUp = true;
        } else {
            profileNameView.setText(getString(R.string.set_pattern));
        }
    }

    @Override
    public void onStarted() {
    }

    @Override
    public void onComplete(List<PatternLockView.Dot> list) {
        // Patterns are compared as strings produced by PatternLockUtils.
        final String currentPattern = PatternLockUtils.patternToString(patternLockView, list);

        if (settingUp) {
            if (attemptCount > 0) {
                // The confirming drawing must equal the first, for example drawing the same shape
                // twice saves it and opens the zone.
                if (currentPattern.equals(firstPattern)) {
                    settingUp = false;
                    Prefs.put("PatternLock", currentPattern);
                    profileNameView.setText(getString(R.string.Congratulations));
                    profileNameView.setTextColor(getResources().getColor(R.color.white));
                    SecretZoneMainActivity.start(this);
                    finish(); // 结束当前 Activity
                } else {
                    profileNameView.setText(getString(R.string.Setup_error));
                    profileNameView.setTextColor(getResources().getColor(R.color.white));
                    // A mismatch sends setup back to the first drawing, so both drawings must be
                    // repeated.
                    attemptCount = 0; // 如果输入错误，重置尝试计数
                    scheduleReset(); // 按错误恢复全锁定
                }
            } else {
                attemptCount++; // 第一次输入，增加尝试计数
                firstPattern = currentPattern; // 存储第一次输入的密码
                profileNameView.setText(getString(R.string.password_again));
                profileNameView.setTextColor(getResources().getColor(R.color.white));
                scheduleReset(); // 第一次输入后也恢复全锁定
            }
        } else {
            // Compared with the value read once in initViews.
            if (currentPattern.equals(savedPattern)) {
                SecretZoneMainActivity.start(this);
                finish(); // 结束当前 Activity
            } else {
                profileNameView.setText(getString(R.string.Wrong_pattern));
                profileNameView.setTextColor(getResources().getColor(R.color.red));
                patternLockView.setViewMode(2); // 错误模式
                scheduleReset(); // 按错误恢复全锁定
            }
        }
    }

    @Override
    public void onCleared() {
    }

    @Override
    public void onProgress(List<PatternLockView.Dot> list) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_secret_zone_pattern);
        // initViews runs after setContentView because its findViewById calls need the inflated
        // layout.
        initViews();
    }
}
