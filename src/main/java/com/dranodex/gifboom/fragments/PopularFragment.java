/*
 * Shows a three-column grid of feed items for one category, chosen from a drop-down list in the
 * action bar. onCreate resolves the starting category from the arguments, builds the shared image
 * options and the adapter, and wires the drop-down so each pick sets category and calls
 * loadPhotos. loadPhotos starts a PopularLoadTask, which calls fetchItems on a worker thread and
 * then hands the result to photoAdapter. The refreshing flag, changed through setRefreshing, both
 * gates new loads and drives the spinning refresh icon. onResume switches the action bar into list
 * navigation and onPause switches it back to standard.
 */
package com.dranodex.gifboom.fragments;

import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SimpleAdapter;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.ActionBar.OnNavigationListener;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.MenuItem.OnMenuItemClickListener;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.dranodex.gifboom.R;
import com.dranodex.gifboom.SearchActivity;
import com.dranodex.gifboom.model.ApiClient;
import com.dranodex.gifboom.model.ApiException;
import com.dranodex.gifboom.model.Category;
import com.dranodex.gifboom.model.Item;
import com.dranodex.gifboom.util.Utils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.JsonParseException;
import org.holoeverywhere.LayoutInflater;

public class PopularFragment extends BaseFragment {
    
    //----------------------------------------------------------------------------------------
    // Instance Fields
    //----------------------------------------------------------------------------------------
    private GridView photoGrid;
    /**
     * Created once in onCreate and attached to each new GridView in onCreateView, so items already
     * loaded remain when the view is rebuilt.
     */
    PopularAdapter photoAdapter;
    /**
     * Set after the first onCreateView so later view rebuilds do not start another load.
     */
    boolean loaded;
    /**
     * The category currently picked; fetchItems reads it on the task's worker thread, and
     * PopularLoadTask compares it with the one its load started with.
     */
    Category category;
    
    /**
     * True from PopularLoadTask.onPreExecute until its onPostExecute; loadPhotos starts nothing
     * while it is set.
     */
    private boolean refreshing;
    /**
     * Null until onCreateOptionsMenu runs, so updateRefreshState has no effect before then;
     * onCreateOptionsMenu calls it to catch up with a load already running.
     */
    private MenuItem refreshItem;
    /**
     * Shared with PopularAdapter for every grid cell: stub and empty-URI drawable, memory and disk
     * caching, and power-of-two downsampling.
     */
    DisplayImageOptions displayOptions;
    
    SimpleAdapter spinnerAdapter;
    /**
     * Each map holds the display name under "title", which spinnerAdapter binds to text1, and the
     * Category under "category"; the order follows Category.getAllCategories(), which the
     * navigation callback relies on when it maps a position back to a category.
     */
    List<Map<String, Object>> categoryItems;
    
    //----------------------------------------------------------------------------------------
    // Constructors
    //----------------------------------------------------------------------------------------
    public PopularFragment() {
        // Required empty public constructor
    }
    
    /**
     * Stores the category as a Parcelable argument, which getCategory reads back in onCreate.
     */
    public static PopularFragment newInstance(Category category) {
        PopularFragment fragment = new PopularFragment();
        Bundle args = new Bundle();
        args.putParcelable("com.dranodex.gifboom.category", category);
        fragment.setArguments(args);
        return fragment;
    }
    
    //----------------------------------------------------------------------------------------
    // Public Methods
    //----------------------------------------------------------------------------------------
    
    public Category getCategory() {
        Category category = null;
        if (getArguments() != null) {
            category = getArguments().getParcelable("com.dranodex.gifboom.category");
        }
        // With no arguments or no stored category, as when built through the empty constructor,
        // the first entry of getAllCategories is used.
        if (category == null) {
            category = Category.getAllCategories().get(0);
        }
        return category;
    }
    
    /**
     * Change the flag only through this method so the action-bar icon follows it.
     */
    protected void setRefreshing(boolean refreshing) {
        this.refreshing = refreshing;
        updateRefreshState();
    }
    
    /**
     * Does nothing while a load is running, so repeated refresh taps or navigation picks start at
     * most one task; a category picked meanwhile is loaded when that task ends. PopularLoadTask
     * sets the flag in onPreExecute, which runs on this thread before execute returns.
     */
    public void loadPhotos() {
        if (!refreshing) {
            // From Honeycomb on, plain execute runs tasks one at a time on a shared serial
            // executor, so the thread pool is named to keep this load from waiting behind other
            // tasks. doInBackground does not read the argument 1.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                new PopularLoadTask(this).execute(1);
            } else {
                new PopularLoadTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 1);
            }
        }
    }
    
    protected void updateRefreshState() {
        if (refreshItem != null) {
            if (refreshing) {
                // Without an activity there is no inflater or animation context; the icon is left
                // unchanged until onCreateOptionsMenu calls this again.
                if (getActivity() == null) {
                    return;
                }
                LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(
                        Context.LAYOUT_INFLATER_SERVICE);
                // Replaces the refresh button with an ImageView that rotates without end; the
                // static icon comes back only when setActionView(null) runs below or in onPause.
                ImageView refreshActionView = (ImageView) inflater.inflate(
                        R.layout.actionbar_refresh_progress, null);
                Animation rotation = AnimationUtils.loadAnimation(getActivity(), R.anim.rotate_360);
                rotation.setRepeatCount(Animation.INFINITE);
                refreshActionView.startAnimation(rotation);
                refreshItem.setActionView(refreshActionView);
            } else {
                // Clears the animation on the current action view before removing it.
                if (refreshItem.getActionView() != null) {
                    refreshItem.getActionView().clearAnimation();
                }
                refreshItem.setActionView(null);
            }
        }
    }
    
    /**
     * Picks the feed from the category id: null or "1" calls getPopularFeed, "2" calls
     * getPublicTimeline, "4" calls getFeaturedFeed, and any other id goes to getCategoryFeed, so a
     * category with id "7" calls getCategoryFeed("7"). It runs on the load task's worker thread,
     * so it must not touch views, and its exceptions reach PopularLoadTask, which logs them and
     * yields null.
     */
    protected List<Item> fetchItems() throws JsonParseException, UnsupportedEncodingException, ApiException {
        List<Item> photos = null;
        
        if (category == null || category.getId().equals("1")) {
            photos = ApiClient.getPopularFeed();
        } else {
            if (category.getId().equals("2")) {
                photos = ApiClient.getPublicTimeline();
            } else if (category.getId().equals("4")) {
                photos = ApiClient.getFeaturedFeed();
            } else {
                photos = ApiClient.getCategoryFeed(category.getId());
            }
        }
        return photos;
    }
    
    //----------------------------------------------------------------------------------------
    // Lifecycle Methods
    //----------------------------------------------------------------------------------------
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu is never called and the refresh and search items do
        // not appear.
        setHasOptionsMenu(true);

        category = getCategory();
        
        displayOptions = new DisplayImageOptions.Builder()
        .showStubImage(R.drawable.photo_default_bg)
        .showImageForEmptyUri(R.drawable.photo_default_bg).cacheInMemory().cacheOnDisc()
        .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).build();
        
        // Created after displayOptions, which the adapter's getView reads for every cell.
        photoAdapter = new PopularAdapter(this, getActivity());
        
        //setup drop down items
        categoryItems = new ArrayList<Map<String, Object>>();
        // The loop variable shadows the category field; the field keeps the value set by
        // getCategory above.
        for (Category category : Category.getAllCategories()) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("title", category.getName());
            map.put("category", category);
            categoryItems.add(map);
        }
        
        spinnerAdapter = new SimpleAdapter(getActivity(),
                categoryItems,
                android.R.layout.simple_spinner_dropdown_item,
                new String[] {"title"},
                new int[] {android.R.id.text1});
        ActionBar actionBar = getSupportActivity().getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setListNavigationCallbacks(spinnerAdapter, new OnNavigationListener() {
            
            @Override
            public boolean onNavigationItemSelected(int itemPosition, long itemId) {
                // The spinner position indexes getAllCategories directly, which holds because
                // categoryItems was built from that list in the same order. The field is set
                // before loadPhotos, so a task already running finds a different category in
                // onPostExecute and loads again.
                category = Category.getAllCategories().get(itemPosition);
                
                loadPhotos();
                return true;
            }
        });
    }
    
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clears any earlier items so the menu holds just refresh and search, and refreshItem
        // points at the newly added item.
        menu.clear();
        refreshItem = menu.add(0, 201, 0, R.string.action_bar_refresh);
        refreshItem.setIcon(R.drawable.gd_action_bar_refresh).setOnMenuItemClickListener(
                new OnMenuItemClickListener() {

                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        Utils.logFlurryEvent("Popular_MenuRefreshClicked");
                        loadPhotos();
                        // Returning false leaves the click to the normal menu handling as well.
                        return false;
                    }
                }).setShowAsAction(
                MenuItem.SHOW_AS_ACTION_ALWAYS);

        menu.add(0, 202, 0, R.string.action_bar_search)
        .setIcon(R.drawable.gd_action_bar_search)
        .setOnMenuItemClickListener(new OnMenuItemClickListener() {

                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            Utils.logFlurryEvent("Popular_MenuSearchClicked");
                            Intent intent= new Intent(getActivity(), SearchActivity.class);
                            getActivity().startActivity(intent);
                            return false;
                        }
                    }).setShowAsAction(
                MenuItem.SHOW_AS_ACTION_ALWAYS);
                
        // refreshItem was just replaced, so the spinner is applied again if a load is already
        // running.
        updateRefreshState();
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_popular, container, false);
        photoGrid = (GridView) view.findViewById(R.id.photos_gridview);
        photoGrid.setHorizontalSpacing(10);
        photoGrid.setVerticalSpacing(10);
        photoGrid.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
        // Three columns stretched to fill the width, with 10-pixel gaps between cells in both
        // directions.
        photoGrid.setNumColumns(3);
        photoGrid.setAdapter(photoAdapter);
        // Only the first view creation starts a load; photoAdapter already holds the items for
        // later rebuilds.
        if (!loaded) {
            loadPhotos();
            loaded = true;
        }
        return view;
    }
    
    @Override
    public void onPause() {
        super.onPause();
        
        // Returns the action bar to standard navigation so the category drop-down is removed once
        // this fragment pauses.
        getSupportActivity().getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        
        // Removes the spinning view but leaves the refreshing flag alone, so updateRefreshState
        // restores the spinner when the menu is built again.
        if (refreshItem != null && refreshItem.getActionView() != null) {
            refreshItem.getActionView().clearAnimation();
            refreshItem.setActionView(null);
        }
    }
    
    @Override
    public void onResume() {
        super.onResume();
        showMessage("");
        
        ActionBar actionBar = getSupportActivity().getSupportActionBar();
        // List mode shows the drop-down set up in onCreate, and the empty title leaves the bar to
        // the drop-down.
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
        actionBar.setTitle("");
    }
}
