/*
 * Static helpers that force a GC pause, post tray notifications with rotating ids, log analytics
 * events to Flurry and a realtime client, and detect devices by SDK level and model.
 */
package com.dranodex.gifboom.util;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.util.Log;

import com.flurry.android.FlurryAgent;
import com.dranodex.gifboom.App;
import com.dranodex.gifboom.GifBoomActivity;
import com.dranodex.gifboom.R;

public final class Utils {

    /**
     * Exact Build.MODEL strings that isLegacyDevice checks on devices older than Ice Cream
     * Sandwich.
     */
    private static final String[] legacyDeviceModels = new String[] {
      "Galaxy Nexus",
      "Nexus S",
      "DROID3",
      "DROID4",
      "HTC_Amaze_4G",
      "DROIDX",
      "DROID BIONIC",
      "LT15a"
    };

    public static void runGcAndPause() {
        try {
            System.gc();
            // Sleeps 250 ms after the GC request; any exception, including an interrupt, is
            // swallowed.
            Thread.sleep(250);
        } catch (Exception ex) {
        }
    }

    public static void showNotification(Context context, String bodyText, String titleText, Intent intent) {
        // Show notification to tray
        long curtime = System.currentTimeMillis();
        SharedPreferences sharedPrefs = App.getPrefs();

        // The next id to use, kept in shared preferences so the rotation survives restarts.
        int notificationID = sharedPrefs.getInt("notificationID", 0);

        // A null or empty body is replaced by the notify_select_to_view string.
        if (bodyText == null || bodyText.equals("")) {
            bodyText = App.getAppContext().getResources().getString(R.string.notify_select_to_view);
        }
        NotificationCompat.Builder mBuilder =
            new NotificationCompat.Builder(context)
            .setSmallIcon(R.drawable.ic_stat_notifications)
            .setContentTitle(titleText)
            .setContentText(bodyText);

        if (intent != null) {
          // The stack builder object will contain an artificial back stack for the
          // started Activity.
          // This ensures that navigating backward from the Activity leads out of
          // your application to the Home screen.
          TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
          // Adds the back stack for the Intent (but not the Intent itself)
          stackBuilder.addParentStack(GifBoomActivity.class);

          // Adds the Intent that starts the Activity to the top of the stack
          stackBuilder.addNextIntent(intent);
          // Request code 0 with FLAG_UPDATE_CURRENT reuses a matching pending intent and replaces
          // its extras instead of creating a new one.
          PendingIntent resultPendingIntent =
            stackBuilder.getPendingIntent(
              0,
              PendingIntent.FLAG_UPDATE_CURRENT
            );
          mBuilder.setContentIntent(resultPendingIntent);
        }

        NotificationManager mNotificationManager =
            (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.notify(notificationID, mBuilder.build());

        SharedPreferences.Editor sharedPrefsEdit = sharedPrefs.edit();
        notificationID = notificationID + 1;
        // After posting with id 31 the stored id wraps to 0, so the 33rd notification replaces the
        // first if it is still shown.
        if (notificationID >= 32) { // cycle through 32 ids, older ones get overwritten
          notificationID = 0;
        }
        sharedPrefsEdit.putInt("notificationID", notificationID);
        // commit writes synchronously on the calling thread.
        sharedPrefsEdit.commit();
    }

    public static void logFlurryEvent(String event) {
        com.flurry.android.FlurryAgent.logEvent(event);
    }

    public static void logRealtimeEvent(String event) {
        try {
          com.realtime.events.client.RealtimeEventClient.getInstance().logEvent(event, null, false);
        } catch (Exception ex) {
          // Failures are swallowed and are logged only when AppConfig.infoEnabled is set.
          if (AppConfig.infoEnabled) {
            Log.w("Utils", "Failed to log realtime event", ex);
          }
        }
    }

    public static boolean isLegacyDevice() {
      boolean legacyDevice = false;

      // Below Ice Cream Sandwich only the listed models count as legacy; from Ice Cream Sandwich
      // on, every device does.
      if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
        String model = Build.MODEL;
        Log.d("Utils", "Device model: " + model);

        for (int i = 0; i < legacyDeviceModels.length; i++) {
          if (model.equals(legacyDeviceModels[i])) {
            legacyDevice = true;
            break;
          }
        }
      }
      else {
        legacyDevice = true;
      }

      return legacyDevice;
    }
}
