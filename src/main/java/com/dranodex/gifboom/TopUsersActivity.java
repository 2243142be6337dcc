/*
 * Hosts the popular-users list fragment under an action bar whose home button closes the screen.
 */
package com.dranodex.gifboom;

import android.os.Bundle;

import com.actionbarsherlock.app.ActionBar;
import com.dranodex.gifboom.fragments.PopularUsersFragment;

public class TopUsersActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_content_main);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null){
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        PopularUsersFragment fragment = new PopularUsersFragment();
        // The fragment goes into android.R.id.content, the activity's root content frame, rather
        // than a container in the inflated layout; the tag lets it be found again by name.
        getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment, "popular_fragment").commit();
    }

    @Override
    public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item) {
        boolean retVal = true;
        int itemId = item.getItemId();
        switch(itemId) {
            // Home finishes the activity instead of navigating to a parent, so the user returns to
            // whatever screen lies below; true stops further handling.
            case android.R.id.home:
                finish();
                break;
            default:
                retVal = super.onOptionsItemSelected(item);
                break;
        }
        return retVal;
    }
}
