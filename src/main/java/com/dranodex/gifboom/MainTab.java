/*
 * Defines the five main-screen tabs. Each has a numeric id, a label, a tab button layout and the
 * Fragment class to show. A static id-to-tab map is built once when the enum loads. TabManager
 * uses the label as the tab tag and stores the fragment instance it finds or creates in the
 * mutable fragment field, so each constant carries UI state.
 */
package com.dranodex.gifboom;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.dranodex.gifboom.fragments.HomeFeedFragment;
import com.dranodex.gifboom.fragments.NewsFragment;
import com.dranodex.gifboom.fragments.PopularFragment;
import com.dranodex.gifboom.fragments.UserItemsFragment;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public enum MainTab {
    FEED(0, "FEED", R.layout.tab_bar_button_feed, HomeFeedFragment.class, null),
    POPULAR(1, "EXPLORE", R.layout.tab_bar_button_popular, PopularFragment.class,
            null),
    /**
     * CAMERA uses the base Fragment class, so TabManager instantiates a plain Fragment for it.
     */
    CAMERA(2, "CAMERA", R.layout.tab_bar_button_camera, Fragment.class, null),
    NEWS(3, "NEWS", R.layout.tab_bar_button_news, NewsFragment.class, null),
    SETTINGS(4, "SETTINGS", R.layout.tab_bar_button_settings, UserItemsFragment.class,
            null);

    /**
     * The ids 0 to 4 are distinct, so every constant gets its own entry.
     */
    private static final Map<Integer, MainTab> BY_ID = new HashMap<Integer, MainTab>();

    static {
        for (final MainTab tab : EnumSet.allOf(MainTab.class)) {
            BY_ID.put(tab.getId(), tab);
        }
    }

    private String label;
    private int id;
    private int layoutRes;
    Class<?> fragmentClass;
    Bundle args;
    /**
     * Filled by TabManager.addTab from the fragment manager, or by onTabChanged when it creates a
     * new instance.
     */
    public Fragment fragment;

    private MainTab(int id, String label, int layoutRes, Class<?> cls, Bundle args) {
        this.id = id;
        this.label = label;
        this.layoutRes = layoutRes;
        this.fragmentClass = cls;
        this.args = args;
    }

    public int getId() {
        return id;
    }

    public int getLayoutRes() {
        return layoutRes;
    }

    public String getLabel() {
        return label;
    }
}
