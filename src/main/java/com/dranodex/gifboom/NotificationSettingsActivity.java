/*
 * Wraps NotificationSettingsFragment, replacing the content root with a new instance tagged
 * "notification_settings_fragment" each time the activity is created.
 */
package com.dranodex.gifboom;

import android.os.Bundle;

import com.dranodex.gifboom.fragments.NotificationSettingsFragment;

public class NotificationSettingsActivity extends BaseActivity {

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_content_main);
        NotificationSettingsFragment notificationSettingsFragment = NotificationSettingsFragment.newInstance();
        getSupportFragmentManager().beginTransaction()
			.replace(android.R.id.content, notificationSettingsFragment, "notification_settings_fragment")
        	.commit();
    }

}
