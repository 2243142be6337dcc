/*
 * Handles the message notification checkbox. It sets the MESSAGE flag on the current user to the
 * checked state, then launches a new task that saves all the notification settings.
 */
package com.dranodex.gifboom.fragments;

import android.os.AsyncTask;
import android.os.Build;
import android.widget.CompoundButton;

import com.dranodex.gifboom.model.NotificationType;
import com.dranodex.gifboom.model.User;

final class MessagesCheckedListener implements CompoundButton.OnCheckedChangeListener {
    final NotificationSettingsFragment fragment;

    MessagesCheckedListener(NotificationSettingsFragment notificationSettingsFragment) {
        this.fragment = notificationSettingsFragment;
    }

    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        User.getCurrentUser().setNotificationEnabled(NotificationType.MESSAGE, isChecked);
        // Devices before Honeycomb can only call execute(). Later ones run the save on the thread
        // pool rather than the serial default executor.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            new SaveNotificationSettingsTask(fragment).execute();
        } else {
            new SaveNotificationSettingsTask(fragment).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }
}
