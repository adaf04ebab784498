/*
 * Adds a " (n)" suffix to an activity's task label, with n equal to d_2.g().b() plus one. The icon
 * and primary color are kept, and a null input passes through as null.
 */
package io.virtualapp.hook;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.os.Build;

import com.lody.virtual.client.hook.delegate.TaskDescriptionDelegate;
import com.lody.virtual.os.d_2;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class TaskDescriptionHook implements TaskDescriptionDelegate {
    public TaskDescriptionHook() {
    }

    @Override
    public ActivityManager.TaskDescription getTaskDescription(ActivityManager.TaskDescription taskDescription) {
        if (taskDescription == null) {
            return null;
        }
        // E.g. a value of 0 gives " (1)", so the label "Chat" becomes "Chat (1)". The endsWith
        // check keeps a repeat call from producing "Chat (1) (1)".
        String suffix = " (" + (d_2.g().b() + 1) + ")";
        String label = taskDescription.getLabel();
        if (label == null) {
            label = "";
        }
        if (!label.endsWith(suffix)) {
            // A new TaskDescription carries over the icon and primary color, and the passed object
            // is left unchanged.
            taskDescription = new ActivityManager.TaskDescription(label + suffix, taskDescription.getIcon(), taskDescription.getPrimaryColor());
        }
        return taskDescription;
    }
}
