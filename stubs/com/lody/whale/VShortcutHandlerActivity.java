// Stand-in for the virtualisation engine, which can't be had here: opens the clone a shortcut names.
package com.lody.whale;

import android.app.Activity;
import android.os.Bundle;

import com.lody.virtual.client.i.e_2;

public class VShortcutHandlerActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String pkg = getIntent().getStringExtra("_VA_|_pkg_");
        if (pkg != null) {
            e_2.h().a(getIntent().getIntExtra("_VA_|_user_id_", 0), pkg);
        }
        finish();
    }
}
