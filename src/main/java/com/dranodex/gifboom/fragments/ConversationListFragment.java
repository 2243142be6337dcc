/*
 * Shows the signed-in user's conversations as a paged list read from the local database. Opening
 * the view starts SyncMessagesTask, which marks the fragment as loading, saves new messages to the
 * database and then has LoadConversationsTask replace the list with page 1. EndlessScrollListener
 * appends later pages as the user nears the end. The package-visible fields page, itemCount,
 * loading and adapter are the state those tasks and the listener read and write. A local
 * broadcast, the refresh item and long-press delete all act on the same adapter, so onCreateView
 * builds it before the first sync.
 */
package com.dranodex.gifboom.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.dranodex.gifboom.App;
import com.dranodex.gifboom.ConversationDetailActivity;
import com.dranodex.gifboom.R;
import com.dranodex.gifboom.database.DatabaseHelper;
import com.dranodex.gifboom.model.Conversation;
import com.dranodex.gifboom.model.User;
import com.dranodex.gifboom.util.ConversationsArrayAdapter;
import com.dranodex.gifboom.util.Utils;

import java.util.ArrayList;

import org.holoeverywhere.LayoutInflater;
import org.holoeverywhere.app.AlertDialog;

public class ConversationListFragment extends BaseFragment {
    private LayoutInflater inflater;
    private View rootView;
    private final String tag = "ConversationListFragment";
    private ListView listView;
    ConversationsArrayAdapter adapter;
    /**
     * Last conversation page counted as loaded; EndlessScrollListener bumps it and requests page +
     * 1, and SyncMessagesTask resets it to 0.
     */
    int page = 0;
    /**
     * True from SyncMessagesTask.onPreExecute until LoadConversationsTask finishes; while set,
     * syncMessages starts nothing and the refresh icon spins.
     */
    boolean loading;
    /**
     * Item total last seen by EndlessScrollListener, used to tell when a requested page has
     * arrived.
     */
    int itemCount = 0;
    private MenuItem refreshItem;

    public ConversationListFragment() {

    }

    /**
     * Reloads page 1 from the database whenever a local broadcast with the conversation action
     * arrives; before onCreateView has built the adapter it does nothing.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (adapter != null) {
                // executeOnExecutor exists only from Honeycomb, where plain execute runs tasks one
                // at a time; the thread pool lets this load run beside other tasks. Older releases
                // already run execute on a pool.
                if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB) {
                    new LoadConversationsTask(ConversationListFragment.this).execute(new Integer[]{1});
                } else {
                    new LoadConversationsTask(ConversationListFragment.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{1});
                }
            }
        }
    };

    /**
     * Starts a server sync only when none is in flight and a user is signed in, so repeated
     * refresh taps do not stack syncs.
     */
    final void syncMessages() {
        if (!loading && User.getCurrentUser() != null) {
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB) {
                new SyncMessagesTask(ConversationListFragment.this).execute(new Integer[]{1});
            } else {
                new SyncMessagesTask(ConversationListFragment.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{1});
            }
        }
    }

    /**
     * Swaps the refresh icon for an endlessly rotating image while loading and restores the plain
     * icon afterwards. The tasks call it, and so does onCreateOptionsMenu, so a menu built
     * mid-load still spins. Without an attached activity the spinner is skipped.
     */
    protected void updateRefreshIndicator() {
        if (refreshItem != null) {
            if (loading) {
                if (getActivity() != null) {
                    ImageView refreshView = (ImageView) ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.actionbar_refresh_progress, null);
                    Animation rotation = AnimationUtils.loadAnimation(getActivity(), R.anim.rotate_360);
                    rotation.setRepeatCount(Animation.INFINITE);
                    refreshView.startAnimation(rotation);
                    refreshItem.setActionView(refreshView);
                }
            } else {
                // The animation is cleared before the view is dropped so the rotation stops with
                // it.
                if (refreshItem.getActionView() != null) {
                    refreshItem.getActionView().clearAnimation();
                }
                refreshItem.setActionView(null);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Paired with the unregister call in onDestroy, so the receiver lives for the whole
        // fragment rather than just its view.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver, new IntentFilter("com.dranodex.gifboom.intent.conversation"));
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        // Kept in a field so updateRefreshIndicator can change its action view later.
        refreshItem = menu.add(0, 401, 0, R.string.action_bar_refresh);
        refreshItem.setIcon(R.drawable.gd_action_bar_refresh).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                Utils.logFlurryEvent("Conversations_MenuRefreshClicked");
                syncMessages();
                return false;
            }
        })
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        updateRefreshIndicator();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        rootView = this.inflater.inflate(R.layout.fragment_conversations, container, false);
        adapter = new ConversationsArrayAdapter(getActivity(), R.layout.list_row_conversation, new ArrayList<Conversation>());

        listView = (ListView) rootView.findViewById(R.id.listView_conversations);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                Conversation conv = adapter.getConversations().get(position);
                Intent intent = new Intent(getActivity(), ConversationDetailActivity.class);
                intent.putExtra("com.dranodex.gifboom.intent.conversation", conv);
                getActivity().startActivity(intent);
            }
        });

        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, final int position, long id) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setCancelable(true);
                builder.setTitle(R.string.delete);
                builder.setMessage(R.string.confirm_delete_conversation);
                builder.setPositiveButton(android.R.string.ok,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // A reload can replace the list while the dialog is open, so the
                                // position is checked again; if it is now out of range, nothing is
                                // deleted. Example: with a 3-item list reloaded to 2 items,
                                // position 2 does nothing.
                                if (adapter.getConversations().size()>position) {
                                    Conversation conv = adapter.getConversations().get(position);
                                    // The row leaves the list and the database at once, before the
                                    // server call in DeleteConversationTask, whose outcome does
                                    // not bring it back.
                                    adapter.getConversations().remove(conv);
                                    DatabaseHelper.getInstance(App.getAppContext()).deleteConversation(conv);
                                    if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB) {
                                        new DeleteConversationTask(ConversationListFragment.this).execute(new String[]{conv.getConversationId()});
                                    } else {
                                        new DeleteConversationTask(ConversationListFragment.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{conv.getConversationId()});
                                    }
                                    adapter.notifyDataSetChanged();
                                }
                                dialog.dismiss();
                            }
                        });

                builder.setNegativeButton(android.R.string.cancel,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                builder.create().show();
                return false;
            }
        });

        listView.setAdapter(adapter);
        // The listener starts with its own loading flag set, so it waits for the first page before
        // asking for more.
        listView.setOnScrollListener(new EndlessScrollListener(this));

        // Each new view triggers a sync, which ends in a page-1 reload.
        syncMessages();
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
    }
}
