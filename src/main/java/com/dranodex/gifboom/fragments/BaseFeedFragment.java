/*
 * Base for fragments that show a feed of items in a list with an optional header, a footer and an
 * empty view, paging backwards by date. On its first creation, onCreateView builds the views and
 * calls refresh. refresh runs LoadItemsTask with no date, so the adapter's items are replaced.
 * When scrolling stops at the end of the list, onScrollStateChanged runs the task with the last
 * item's creation date, so older items are appended. The task writes back into adapter, items,
 * loading and the footer views, so these fields must be set before any task starts.
 */
package com.dranodex.gifboom.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;

import com.dranodex.gifboom.R;
import com.dranodex.gifboom.model.Item;
import com.dranodex.gifboom.util.ItemArrayAdapter;
import com.dranodex.gifboom.util.ListResponse;

import java.util.Date;

import org.codehaus.jackson.JsonParseException;
import org.holoeverywhere.LayoutInflater;
import org.holoeverywhere.widget.ListView;
import org.holoeverywhere.widget.TextView;

public abstract class BaseFeedFragment extends BaseFragment implements AbsListView.OnScrollListener {

    /**
     * Points to the adapter's own list after each load; onScrollStateChanged reads its last
     * element as the paging cursor.
     */
    protected ListResponse<Item> items;
    protected ItemArrayAdapter adapter;
    /**
     * True from a task's onPreExecute until the end of its onItemsLoaded.
     */
    protected boolean loading;
    protected LayoutInflater inflater;
    protected View loadMoreItemsView;
    protected View loadingMoreItemsView;
    protected View allItemsLoadedView;
    protected ImageView noItemsImageView;
    protected TextView noItemsTitleView;
    protected TextView noItemsDetailView;
    protected ViewGroup noItemsView;
    protected ListView listView;
    /**
     * Lets onCreateView start a load only the first time the view is built, so a rebuilt view
     * keeps the adapter's loaded items.
     */
    protected boolean firstLoad = true;
    protected int firstVisibleItem;
    protected int visibleItemCount;
    protected int scrollState;
    protected View headerView;
    /**
     * Position and pixel offset of the first visible row, recorded in onPause.
     */
    protected int savedFirstVisible = 0;
    protected int savedTop = 0;
    protected boolean needsReload = false;

    public BaseFeedFragment()
    {
        // Required empty public constructor
    }

    /**
     * Called on a worker thread by LoadItemsTask; beforeDate is null for a full reload, otherwise
     * the shifted creation date of the oldest loaded item.
     */
    protected abstract ListResponse<Item> loadItems( Date beforeDate ) throws JsonParseException;

    protected void setLoading( boolean loading )
    {
        this.loading = loading;
    }

    /**
     * A task run without a date makes LoadItemsTask replace the adapter's items rather than
     * append. From Honeycomb on, execute runs tasks one at a time, so the thread pool executor
     * lets this load run alongside other tasks.
     */
    public void refresh()
    {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
            new LoadItemsTask(this).execute();
        else
            new LoadItemsTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    protected void showAllItemsLoaded() {
        allItemsLoadedView.setVisibility(View.VISIBLE);
    }

    protected void hideFooter() {
        loadingMoreItemsView.setVisibility(View.GONE);
        allItemsLoadedView.setVisibility(View.GONE);
        loadMoreItemsView.setVisibility(View.GONE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Created only once per fragment instance, so the loaded items survive the view being
        // destroyed and rebuilt.
        if (adapter == null)
            adapter = new ItemArrayAdapter(this.getActivity(), R.layout.items_list_fragment, new ListResponse<Item>());

        System.gc();

        // Paired with the unregister call in onDestroy.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(reloadReceiver,
                new IntentFilter("com.dranodex.gifboom.itemid"));

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                    Bundle savedInstanceState) {
        this.inflater = inflater;

        View view = inflater.inflate(R.layout.items_list_fragment, container, false);

        View footerView =  inflater.inflate( R.layout.list_footer,null);
        loadMoreItemsView = footerView.findViewById(R.id.load_more_items);
        loadingMoreItemsView = footerView.findViewById(R.id.loading_more_items);
        allItemsLoadedView = footerView.findViewById(R.id.all_items_loaded);

        listView = (ListView) view.findViewById(R.id.items_listView);
        listView.setOnScrollListener(this);

        // Header and footer are added before setAdapter below, because older ListView versions
        // accept them only before an adapter is set.
        listView.addFooterView(footerView);

        headerView = createHeaderView();
        if ( headerView != null )
            listView.addHeaderView(headerView);

        // These lookups must come before refresh, because the task's onPreExecute runs at once on
        // this thread and hides noItemsView and the footer rows.
        noItemsImageView = (ImageView) view.findViewById(R.id.no_items_imageView);
        noItemsTitleView = (TextView) view.findViewById(R.id.no_items_titleView);
        noItemsDetailView = (TextView) view.findViewById(R.id.no_itemes_detailView);
        noItemsView = (ViewGroup) view.findViewById(R.id.no_items_view);

        if ( firstLoad || needsReload ) {
            refresh();
            firstLoad = false;
        }
        listView.setAdapter(adapter);

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(reloadReceiver);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (adapter != null )
            adapter.stopPlayback();

        // getChildAt(0) is the first visible row view. Its top is its pixel offset, negative when
        // partly scrolled off. The offset is 0 when the list has no rows.
        savedFirstVisible = listView.getFirstVisiblePosition();
        View v = listView.getChildAt(0);
        savedTop = (v == null) ? 0 : v.getTop();

    }

    @Override
    public void onResume() {
        super.onResume();
    }


    /**
     * Only redraws the existing rows from the adapter's data; nothing is fetched. The local
     * needsReload shadows the field, which stays unchanged.
     */
    private BroadcastReceiver reloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean needsReload = intent.getBooleanExtra("com.dranodex.gifboom.item_need_reload",false);
            if ((needsReload) && ( adapter.getCount() > 0))
            {
                adapter.notifyDataSetChanged();
            }
        }
    };


    /**
     * Hook for subclasses; onCreateView adds a header only when this returns a non-null view.
     */
    protected View createHeaderView() {
        return null;
    }


    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        this.firstVisibleItem = firstVisibleItem;
        this.visibleItemCount = visibleItemCount;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        this.scrollState = scrollState;

        // getCount includes the header and footer rows, so the condition holds once the footer is
        // in view. For example, with a header, 20 items and the footer, count is 22, and a load
        // starts when the last visible position reaches 21.
        if (( scrollState == SCROLL_STATE_IDLE ) &&
                (view.getLastVisiblePosition() >= view.getCount() -1) &&
                ( items != null ) && ( items.getData() != null ) && (items.getData().size() > 0) )
        {
            // The oldest loaded item's creation date is passed on; LoadItemsTask shifts it by -1
            // through DateParser.shift before asking for items before it.
            Item item = items.getData().get( items.getData().size() - 1);

            if ( item != null ) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
                    new LoadItemsTask(this).execute(item.getCreatedAt());
                else
                    new LoadItemsTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, item.getCreatedAt());

            }
        }
    }

}
