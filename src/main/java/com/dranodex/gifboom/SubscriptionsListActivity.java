/*
 * Shows the signed-in user's subscriptions by passing the id of User.getCurrentUser() to a
 * UserSubscriptionsFragment, which replaces anything in the content area.
 */
package com.dranodex.gifboom;

import android.os.Bundle;

import com.dranodex.gifboom.fragments.UserSubscriptionsFragment;
import com.dranodex.gifboom.model.User;

public class SubscriptionsListActivity extends BaseActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_content_main);
        
        setTitleText(R.string.activity_title_subscriptions);
        
        UserSubscriptionsFragment listFragment = UserSubscriptionsFragment.newInstance(User.getCurrentUser().getId());
        
        getSupportFragmentManager().beginTransaction().
            replace(android.R.id.content, listFragment,
            "subscriptions_list_fragment").commit();
    }
}
