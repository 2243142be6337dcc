/*
 * Abstract fragment listing users with a page-numbered load-more footer; subclasses supply
 * loadUsers and decide when to start the first LoadUsersTask. onCreate makes a fresh adapter, and
 * onCreateView builds the list, footer and empty view. LoadUsersTask later fills the adapter and
 * toggles these views through the protected fields. Tapping a user row opens UserDetailActivity
 * for that user.
 */
package com.dranodex.gifboom.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dranodex.gifboom.R;
import com.dranodex.gifboom.UserDetailActivity;
import com.dranodex.gifboom.model.User;
import com.dranodex.gifboom.util.ListResponse;
import com.dranodex.gifboom.util.UserArrayAdapter;

import java.io.IOException;

import org.holoeverywhere.LayoutInflater;
import org.holoeverywhere.widget.TextView;

public abstract class UserListFragment extends BaseFragment {

    protected LayoutInflater inflater;
    protected UserArrayAdapter adapter;
    protected View rootView;
    protected ListView listView;
    protected ViewGroup noUsersView;
    protected TextView noUsersTitleView;
    protected TextView noUsersDetailView;
    protected View loadMoreItemsView;
    protected View loadingMoreItemsView;
    protected View allItemsLoadedView;
    /**
     * Lets subclasses record that the first load has started, so a rebuilt view does not start
     * another.
     */
    protected boolean loaded;


    public UserListFragment()
    {
        super();
    }

    /**
     * Called on LoadUsersTask's worker thread with the page to fetch; IOException covers parse
     * errors such as JsonParseException.
     */
    protected abstract ListResponse<User> loadUsers(int page) throws IOException;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Unlike the feed base class, a new empty adapter is made on every onCreate.
        adapter = new UserArrayAdapter(getActivity(), R.layout.fragment_users_list, new ListResponse<User>());
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        this.inflater = inflater;

        rootView = inflater.inflate(R.layout.fragment_users_list, container, false);

        listView = (ListView)rootView.findViewById(R.id.users_listView);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                if (adapter != null)
                {

                    ListResponse<User> users = adapter.getUserList();

                    // The bounds check ignores taps on the footer row, which sits after the data:
                    // with 10 users the footer is position 10 and is skipped.
                    if ((users != null) && (users.getData() != null) && ( position < users.getData().size()) )
                    {
                        User user = users.getData().get(position);

                        Intent intent = new Intent(getActivity(), UserDetailActivity.class);
                        // The detail screen receives only the user's id, under this extra key.
                        intent.putExtra("com.dranodex.gifboom.userid",user.getId());
                        getActivity().startActivity(intent);
                    }
                }
            }
        });

        View view = inflater.inflate( R.layout.list_footer,null);
        loadMoreItemsView = view.findViewById(R.id.load_more_items);
        loadingMoreItemsView = view.findViewById(R.id.loading_more_items);
        allItemsLoadedView = view.findViewById(R.id.all_items_loaded);

        // Added before setAdapter below, because older ListView versions require it.
        listView.addFooterView(view);

        noUsersView = (ViewGroup) rootView.findViewById(R.id.no_users_view);
        noUsersTitleView = (TextView) rootView.findViewById(R.id.no_users_titleView);
        noUsersDetailView = (TextView) rootView.findViewById(R.id.no_users_detailView);

        listView.setAdapter(adapter);

        return rootView;
    }


    /**
     * Shows the all-loaded row; callers hide the other footer rows first with hideFooter.
     */
    protected void showAllItemsLoaded() {
        allItemsLoadedView.setVisibility(View.VISIBLE);
    }

    /**
     * Resets the footer, so a task can then show exactly one row.
     */
    protected void hideFooter() {
        loadingMoreItemsView.setVisibility(View.GONE);
        allItemsLoadedView.setVisibility(View.GONE);
        loadMoreItemsView.setVisibility(View.GONE);
    }

}
