/*
 * Shows one user's profile and feed through UserDetailFragment and offers block, unblock and
 * report actions in the options menu. The user id comes from an extra or saved state, or failing
 * that from the last path segment of the launching data URI, and is saved again in
 * onSaveInstanceState so a recreated screen finds it. The menu is built only while the user field
 * is non-null and someone is logged in; this class never assigns that field itself. Each menu
 * action starts a background task with the user id.
 */
package com.dranodex.gifboom;

import android.app.Dialog;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.dranodex.gifboom.fragments.UserDetailFragment;
import com.dranodex.gifboom.model.User;
import com.dranodex.gifboom.model.UserRelationship;
import com.dranodex.gifboom.util.IntentUtils;

import java.util.EnumSet;

public class UserDetailActivity extends BaseActivity {
    private UserDetailFragment feedFragment;
    private String userId;
    User user;
    Dialog dialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_user_detail_activity);
        // Lock the screen orientation to portrait.
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        userId = IntentUtils.getStringOrExtra("com.dranodex.gifboom.userid", getIntent(), savedInstanceState);
        // For a data URI whose path ends in "/users/42", the id becomes "42".
        if (userId == null && getIntent().getData() != null) {
            userId = getIntent().getData().getLastPathSegment();
        }

        // The fragment receives null if neither source yielded an id.
        feedFragment = UserDetailFragment.newInstance(userId);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.user_feeds, feedFragment);
        ft.commit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu){
        boolean retVal = false;
        // Cleared first so a rebuilt menu does not collect duplicate items.
        menu.clear();
        if (user != null && User.isLoggedIn()){
            EnumSet<UserRelationship> relation = UserRelationship.relationshipsOf(user);
            // Block is offered unless the current user already blocks this user, in which case
            // Unblock replaces it; Report is offered in both cases.
            if (!relation.contains(UserRelationship.BLOCKED_BY_CURRENT_USER)) {
                menu.add(0, R.id.menuitem_block_user, 0, R.string.block_user);
            }
            else {
                menu.add(0, R.id.menuitem_unblock_user, 0, R.string.unblock_user);
            }
            menu.add(0, R.id.menuitem_report_user, 0, R.string.report_user);
            retVal = true;
        }
        // Returning false when nothing was added keeps the menu from being shown.
        return retVal;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retVal = true;
        switch (item.getItemId()) {
            case R.id.menuitem_block_user:
                // executeOnExecutor exists only from Honeycomb on, where plain execute runs tasks
                // one at a time on a shared serial queue; the thread pool keeps this task off that
                // queue, while older releases fall back to execute.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                    new BlockUserTask(UserDetailActivity.this).execute(userId);
                } else {
                    new BlockUserTask(UserDetailActivity.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, userId);
                }
                break;
            case R.id.menuitem_unblock_user:
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                    new UnblockUserTask(UserDetailActivity.this).execute(userId);
                } else {
                    new UnblockUserTask(UserDetailActivity.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, userId);
                }
                break;
            case R.id.menuitem_report_user:
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                    // The report task gets the user id and a second string, a fixed reason text.
                    new ReportUserTask(UserDetailActivity.this).execute(userId, "Reported from Android. Reason not implemented yet.");
                } else {
                    new ReportUserTask(UserDetailActivity.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, userId, "Reported from Android. Reason not implemented yet.");
                }
                break;
            default:
                retVal = super.onOptionsItemSelected(item);
        }
        return retVal;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saving the id matters for URI launches, where it would otherwise have to be parsed from
        // the intent again.
        outState.putString("com.dranodex.gifboom.userid", userId);
    }
}
