/*
 * Hosts a new SettingsFragment in the content area, replacing any fragment there under the tag
 * "settings_fragment".
 */
package com.dranodex.gifboom;

import android.os.Bundle;

import com.dranodex.gifboom.fragments.SettingsFragment;

public class SettingsActivity extends BaseActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_content_main);
        
        SettingsFragment settingsFragment = new SettingsFragment();
        
        getSupportFragmentManager().beginTransaction().
            replace(android.R.id.content, settingsFragment,
            	 "settings_fragment").commit();
    }
}
