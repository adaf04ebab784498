/*
 * Started for a result with the permissions, app name, user id and package as extras, and sets no
 * layout of its own. onCreate requests the permissions at once. Any denial shows a toast naming
 * the app and finishes with no result set, so the caller gets RESULT_CANCELED. When none is
 * denied, the package and user id are returned with RESULT_OK.
 */
package io.virtualapp.home;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import io.virtualapp.R;
import io.virtualapp.abs.ui.VActivity;

/**
 * Asks for the dangerous permissions a clone needs before it starts. Returns the clone's package
 * and user once all are granted.
 */
public class PermissionRequestActivity extends VActivity {

    public static void requestPermission(Activity activity, String[] permissions, String appName, int userId, String packageName, int requestCode) {
        Intent intent = new Intent(activity, PermissionRequestActivity.class);
        intent.putExtra("permissions", permissions);
        intent.putExtra("app_name", appName);
        intent.putExtra("user_id", userId);
        intent.putExtra("pkg", packageName);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Request code 0 is not checked in the callback below.
        ActivityCompat.requestPermissions(this, getIntent().getStringArrayExtra("permissions"), 0);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                // One denial is enough to end the request; the remaining results are not looked
                // at.
                Toast.makeText(this, getString(R.string.permission_denied, getIntent().getStringExtra("app_name")), Toast.LENGTH_SHORT).show();
                finish();
                return;
            }
        }
        // The package and user id from the incoming extras go straight back to the caller, with
        // the user id falling back to -1 if it was missing.
        setResult(RESULT_OK, new Intent()
                .putExtra("pkg", getIntent().getStringExtra("pkg"))
                .putExtra("user_id", getIntent().getIntExtra("user_id", -1)));
        finish();
    }
}
