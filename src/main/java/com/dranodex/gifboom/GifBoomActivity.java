/*
 * Main screen, built in one of two layouts depending on login state: logged-in users get a
 * five-tab host with a news badge and push registration, while others see a login bar above a
 * popular-items list. Login and logout broadcasts restart the activity so onCreate rebuilds the
 * matching layout, and a successful signup result does the same. Sub-screens are started for
 * results with request codes 1 (signup), 2 (camera) and 3, which select the transition animations
 * on return. Receivers registered in onCreate are unregistered in onDestroy, where a pending push
 * registration task is also cancelled.
 */
package com.dranodex.gifboom;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TabHost;
import android.widget.TextView;

import com.b.a.a_2;
import com.crittercism.app.Crittercism;
import com.google.android.gcm.GCMRegistrar;
import com.dranodex.gifboom.fragments.PopularFragment;
import com.dranodex.gifboom.model.User;
import com.dranodex.gifboom.util.AppPrefs;
import com.dranodex.gifboom.util.DeviceIds;
import com.dranodex.gifboom.util.Utils;

import java.util.Date;

public class GifBoomActivity extends BaseActivity {

    private View tabsContainer;
    private TabHost tabHost;
    private TabManager tabManager;
    /**
     * Assigned only in the logged-in layout, so the badge methods check it for null.
     */
    private TextView newsBubble;
    private View loginBar;
    private Button continueLoginButton;
    private Handler handler;

    /**
     * Fires on the global login broadcast: registers the device for push, then restarts into the
     * logged-in layout.
     */
    private BroadcastReceiver loginReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            registerForPush();
            restartActivity();
        }
    };

    private BroadcastReceiver logoutReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            restartActivity();
        }
    };

    private BroadcastReceiver uploadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    };

    /**
     * Relaunches this activity with its own intent; overridePendingTransition(0, 0) on both sides
     * of finish(), plus FLAG_ACTIVITY_NO_ANIMATION, suppresses the close and open animations, so
     * the switch looks like an in-place redraw.
     */
    final void restartActivity() {
        Intent intent = getIntent();
        overridePendingTransition(0, 0);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        finish();
        overridePendingTransition(0, 0);
        startActivity(intent);
    }

    /**
     * Held so onDestroy can cancel a check that is still running; set back to null when the task
     * finishes.
     */
    AsyncTask<String, Void, Void> registrationTask;

    /**
     * If GCM has no registration id yet (an empty string), asks GCM to register, which later
     * reaches GCMIntentService.onRegistered. Otherwise it re-sends the stored id to
     * DeviceRegistrar on a background thread and, if that returns false, unregisters from GCM.
     * Every exception in this path is swallowed.
     */
    final void registerForPush() {
        registrationTask = new AsyncTask<String, Void, Void>() {
            private final Context context = GifBoomActivity.this;

            protected Void checkRegistration(String... params) {
                if (!DeviceRegistrar.register(context, params[0])) {
                    try {
                        GCMRegistrar.unregister(this.context);
                    } catch (Exception e) {
                    }
                }
                return null;
            }

            protected void onRegistrationChecked(Void v) {
                registrationTask = null;
            }

            @Override
            protected Void doInBackground(
                    String[] params) {
                return checkRegistration(params);
            }

            @Override
            protected void onPostExecute(
                    Void v) {
                onRegistrationChecked(v);
            }
        };

        try {
            String registrationId = GCMRegistrar.getRegistrationId(this);
            if (registrationId.equals("")) {
                GCMRegistrar.register(this, new String[]{"YOUR_GCM_SENDER_ID"});
            } else {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                    registrationTask.execute(new String[]{registrationId, null, null});
                } else {
                    registrationTask.executeOnExecutor(
                            AsyncTask.THREAD_POOL_EXECUTOR, new String[]{
                            registrationId, null, null
                    });
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Request code 1 is matched in onActivityResult, where RESULT_OK restarts into the logged-in
     * layout and any other result plays the reverse slide.
     */
    final void openSignup() {
        Intent intent = new Intent(this, SignupActivity.class);
        intent.setAction(Intent.ACTION_MAIN);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivityForResult(intent, 1);
        overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_out_top);
    }

    public void clearNewsBubble() {
        if (newsBubble != null) {
            newsBubble.setVisibility(View.INVISIBLE);
        }
        // Records the current time as the news-since value in AppPrefs even when the badge view is
        // absent.
        AppPrefs.setNewsSince(new Date());
    }

    /**
     * Badge text caps at two digits: 0 or less hides it, 1 to 99 show the number, and 100 or more
     * show "99+" (for example, 150 gives "99+"). Does nothing until the logged-in layout has set
     * newsBubble.
     */
    public void setNewsBubbleCount(int unreadCount) {
        if (newsBubble != null) {
            if (unreadCount <= 0) {
                newsBubble.setVisibility(View.INVISIBLE);
            } else {
                if (unreadCount < 100) {
                    newsBubble.setText(Integer.valueOf(unreadCount).toString());
                } else {
                    newsBubble.setText("99+");
                }
                newsBubble.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Codes 1 and 2 return from screens that slid in from the bottom, so they slide back from
        // the top; code 3 uses the left/right pair, and unknown codes go to the base class.
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                restartActivity();
            } else {
                overridePendingTransition(R.anim.slide_in_top, R.anim.slide_out_bottom);
            }
        } else if (requestCode == 2) {
            overridePendingTransition(R.anim.slide_in_top, R.anim.slide_out_bottom);
        } else if (requestCode == 3) {
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void onCameraButtonClicked(View view) {
        Intent intent = new Intent(this, CameraActivity.class);
        startActivityForResult(intent, 2);
        overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_out_top);
    }

    @Override
    protected void onCreate(Bundle savedState) {
        super.onCreate(savedState);

        this.handler = new Handler();


        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); // TODO - tablets?
        setContentView(R.layout.layout_main_tabs);

        // Register for login/logout broadcasts
        registerReceiver(loginReceiver, new IntentFilter("com.dranodex.gifboom.intent.login"));
        registerReceiver(logoutReceiver, new IntentFilter("com.dranodex.gifboom.intent.logout"));
        LocalBroadcastManager.getInstance(this).registerReceiver(uploadReceiver, new IntentFilter("com.dranodex.gifboom.item_start_upload"));

        a_2 store = new a_2(this);
        store.a(true);


        // Initialize Crittercism and OpenUDID shortly after the activity is created
        this.handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Crittercism.a(GifBoomActivity.this.getApplicationContext(), "YOUR_CRITTERCISM_APP_ID");
                try {
                    DeviceIds.initialize(App.getAppContext());
                } catch (Exception e) {
                    Log.w("GifBoomActivity", "failed to initialize OpenUDID", e);
                }
            }
        }, 2);

        tabsContainer = findViewById(android.R.id.tabs);
        loginBar = findViewById(R.id.login_bar);
        continueLoginButton = (Button) findViewById(R.id.continue_login_button);
        continueLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSignup();
            }
        });
        // The two branches set different fields: tabHost, tabManager and newsBubble stay null for
        // logged-out users.
        if (User.isLoggedIn()) {
            // Tab controller
            loginBar.setVisibility(View.GONE);
            tabsContainer.setVisibility(View.VISIBLE);

            tabHost = (TabHost) findViewById(android.R.id.tabhost);
            tabHost.setup();
            tabHost.getTabWidget().setDividerDrawable(null);
            tabManager = new TabManager(this, tabHost, android.R.attr.label);

            // Tab order matters: the click override below finds the camera tab by index 2, the
            // third tab added.
            tabManager.addTab(MainTab.FEED);
            tabManager.addTab(MainTab.POPULAR);
            tabManager.addTab(MainTab.CAMERA);
            tabManager.addTab(MainTab.NEWS);
            tabManager.addTab(MainTab.SETTINGS);

            // News queue badge setup.
            newsBubble = (TextView) findViewById(R.id.news_bubble_textView);

            //intercept the camera tab to open the camera activity.
            tabHost.getTabWidget().getChildAt(2).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onCameraButtonClicked(v);
                }
            });


            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                // Starts the unread-news count lookup, split by API level as in registerForPush so
                // newer devices use the thread pool.
                new NewsCountTask(this).execute(new String[0]);
            } else {
                new NewsCountTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
            }

            //register our user with GCM.
            registerForPush();
        } else {
            // Show login box
            loginBar.setVisibility(View.VISIBLE);
            tabsContainer.setVisibility(View.GONE);

            // Load popular items, to show for non-logged in user
            PopularFragment popularFragment = new PopularFragment();
            getSupportFragmentManager().beginTransaction().add(android.R.attr.label, popularFragment, "popular_fragment").commit();
        }
    }

    @Override
    public void onDestroy() {
        // Cancels a push check that is still running so its callback does not outlive the
        // activity.
        if (registrationTask != null) {
            registrationTask.cancel(true);
        }
        // GCMRegistrar.onDestroy is called only in the logged-in case, matching onCreate, where
        // only that branch calls registerForPush; failures are ignored.
        if (User.isLoggedIn()) {
            try {
                GCMRegistrar.onDestroy(this);
            } catch (Exception e) {
            }
        }
        // Must mirror the registrations in onCreate: the two global receivers and the local upload
        // receiver.
        unregisterReceiver(loginReceiver);
        unregisterReceiver(logoutReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(uploadReceiver);

        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        try {
            a_2 store = new a_2(this);
            store.b(true);

            // A last-use value of 0 is treated as a first run and logged as a new-user event; any
            // exception in this block is dropped.
            if (AppPrefs.getLastUse() == 0) {
                Utils.logRealtimeEvent("App_NewUser");
            }
        } catch (Exception e) {
            // skip it
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle savedState) {
        super.onSaveInstanceState(savedState);
    }
}
