/*
 * Connects a TabHost to fragments. addTab registers each MainTab under its label. On every tab
 * change, the old tab's fragment is detached, and the new tab's fragment is attached, or created
 * and placed in the container the first time. Fragment instances are cached on the MainTab
 * constants, so going back to a tab reuses its fragment. Pending transactions are executed at
 * once, so the switch is complete when onTabChanged returns.
 */
package com.dranodex.gifboom;

import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TabHost;

import java.util.HashMap;

public class TabManager implements TabHost.OnTabChangeListener {

    private final FragmentActivity activity;
    private final TabHost tabHost;
    private final int containerId;
    /**
     * Tags are the MainTab labels; onTabChanged looks tabs up here.
     */
    private final HashMap<String, MainTab> tabsByTag = new HashMap<String, MainTab>();
    /**
     * Null until the first tab change. It is compared by identity so that reselecting the shown
     * tab does nothing.
     */
    MainTab currentTab;

    public TabManager(FragmentActivity activity, TabHost tabHost, int containerId) {
        this.activity = activity;
        this.tabHost = tabHost;
        this.containerId = containerId;
        this.tabHost.setOnTabChangedListener(this);
    }

    private View createTabIndicator(MainTab tabInfo) {
        return LayoutInflater.from(activity).inflate(tabInfo.getLayoutRes(), null);
    }

    public void addTab(MainTab tabInfo) {
        final View indicator = createTabIndicator(tabInfo);
        indicator.setTag(tabInfo.getLabel());

        final TabHost.TabSpec tabSpec = tabHost.newTabSpec(tabInfo.getLabel());
        tabSpec.setIndicator(indicator);
        // The TabHost gets its content from TabFactory, while onTabChanged places the tab's
        // fragment in containerId.
        tabSpec.setContent(new TabFactory(activity));

        String tag = tabInfo.getLabel();

        // After the activity is recreated, the fragment manager may still hold a fragment under
        // this tag. It is reused and detached, so only the fragment that onTabChanged attaches is
        // shown.
        tabInfo.fragment =
                activity.getSupportFragmentManager().findFragmentByTag(tag);

        if ((tabInfo.fragment != null) && !tabInfo.fragment.isDetached()) {
            FragmentTransaction ft =
                    activity.getSupportFragmentManager().beginTransaction();
            ft.detach(tabInfo.fragment);
            ft.commit();
        }

        // The tab is registered before tabHost.addTab, because TabHost selects the first tab added
        // and calls onTabChanged during that call.
        tabsByTag.put(tag, tabInfo);
        tabHost.addTab(tabSpec);
    }

    @Override
    public void onTabChanged(String tag) {
        final MainTab newTab = this.tabsByTag.get(tag);
        if (currentTab != newTab) {
            final long start = SystemClock.uptimeMillis();
            final FragmentTransaction ft =
                    activity.getSupportFragmentManager().beginTransaction();
            if ((currentTab != null) && (currentTab.fragment != null)) {
                ft.detach(currentTab.fragment);
            }
            if (newTab != null) {
                if (newTab.fragment == null) {
                    newTab.fragment =
                            Fragment.instantiate(activity, newTab.fragmentClass.getName(),
                                    newTab.args);
                    // replace clears whatever is in the container and tags the fragment with the
                    // label, so addTab can find it again later.
                    ft.replace(containerId, newTab.fragment, newTab.getLabel());
                } else {
                    ft.attach(newTab.fragment);
                }
            }

            currentTab = newTab;
            ft.commit();
            // Runs the committed transaction now rather than later on the main loop.
            activity.getSupportFragmentManager().executePendingTransactions();
            Log.d("GifBoomActivity", "switch tab: "
                    + (SystemClock.uptimeMillis() - start));
        }
    }
}
