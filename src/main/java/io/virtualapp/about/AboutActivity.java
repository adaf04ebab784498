/*
 * Shows the app name and version name, joined by a space, on the about screen. A tap on the
 * privacy entry opens WebActivity.
 */
package io.virtualapp.about;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.blankj.utilcode.util.AppUtils;

import io.virtualapp.R;
import io.virtualapp.abs.ui.VActivity;

public class AboutActivity extends VActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        TextView version = findViewById(R.id.about_version);
        version.setText(AppUtils.getAppName() + " " + AppUtils.getAppVersionName());
        findViewById(R.id.about_privacy).setOnClickListener(v -> startActivity(new Intent(this, WebActivity.class)));
    }
}
