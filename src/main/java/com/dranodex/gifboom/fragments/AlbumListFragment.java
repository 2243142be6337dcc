/*
 * Shows the albums of one media type in a list and opens the matching picker activity when an
 * album is tapped. newInstance stores the type's code in the arguments, and getAlbumType reads it
 * back. onCreateView builds the list with an empty adapter, then starts AlbumLoadTask through
 * loadAlbums. The task is kept in loadTask so onDestroy can cancel it.
 */
package com.dranodex.gifboom.fragments;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dranodex.gifboom.PhotoAlbumGifPickerActivity;
import com.dranodex.gifboom.PhotoAlbumPhotosPickerActivity;
import com.dranodex.gifboom.PhotoAlbumVideoPickerActivity;
import com.dranodex.gifboom.R;
import com.dranodex.gifboom.model.MediaType;
import com.dranodex.gifboom.model.Metadata;

import java.util.ArrayList;

import org.holoeverywhere.LayoutInflater;

public class AlbumListFragment extends BaseFragment implements AbsListView.OnScrollListener {

    private LayoutInflater inflater;
    ListView albumList;
    AlbumListAdapter albumAdapter;

    private AlbumLoadTask loadTask;
    View loadingView;

    /**
     * Arguments survive fragment re-creation, so the type is kept there rather than in a field.
     * The key must match the one getAlbumType reads.
     */
    public static AlbumListFragment newInstance(MediaType albumType) {
        AlbumListFragment fragment = new AlbumListFragment();

        Bundle bundle = new Bundle();
        bundle.putInt(
                "com.dranodex.gifboom.albumtype", albumType.getCode());
        fragment.setArguments(bundle);

        return fragment;
    }

    /**
     * An AsyncTask can run only once, so a new task is made unless the stored one is still
     * PENDING. A running or finished task is replaced, and from then on onDestroy can no longer
     * cancel it.
     */
    private void loadAlbums() {
        if (loadTask == null || loadTask.getStatus() != AsyncTask.Status.PENDING) {
            loadTask = new AlbumLoadTask(this);
        }

        // Before Honeycomb, execute already runs tasks in parallel. Later versions use the thread
        // pool so the load is not queued behind other tasks on the default serial executor.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB){
            loadTask.execute();
        }else{
            loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    public MediaType getAlbumType() {
        // Without arguments the type falls back to PHOTOS. With arguments but no key, getInt
        // yields 0 and MediaType.fromCode decides the result.
        return getArguments() != null ?  MediaType.fromCode(getArguments().getInt(
                "com.dranodex.gifboom.albumtype")) : MediaType.PHOTOS;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        this.inflater = inflater;
        View rootView =
                this.inflater
                        .inflate(R.layout.fragment_album_list, container, false);

        loadingView = rootView.findViewById(R.id.loading_progressBar);
        albumList = (ListView) rootView.findViewById(R.id.listView_albums);
        albumList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                    long id) {

            MediaType type = getAlbumType();
            Metadata album = albumAdapter.getItems().get(position);
            Class<?> activityClass = null;
            // VIDEOS and GIFS get their own pickers. Every other type, PHOTOS included, goes to
            // the photo picker.
            switch (type) {
                case VIDEOS :
                    activityClass = PhotoAlbumVideoPickerActivity.class;
                      break;
                case GIFS :
                    activityClass = PhotoAlbumGifPickerActivity.class;
                      break;
                default:
                    activityClass = PhotoAlbumPhotosPickerActivity.class;
                    break;
              }
            Intent intent = new Intent(getActivity(), activityClass);

            intent.putExtra("com.dranodex.gifboom.albumid", album.getTotal());
            intent.putExtra("com.dranodex.gifboom.albumtype", type);

            // The picker is started from the host activity, so the result for request code 300
            // arrives in the activity's onActivityResult, not in this fragment. The transition
            // override must come after the start call to apply to it.
            getActivity().startActivityForResult(intent, 300);
            getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        });
        // The adapter starts empty, so until rows arrive there is nothing to tap. It is created
        // before loadAlbums starts the task.
        albumAdapter = new AlbumListAdapter(this,getActivity(),R.layout.list_row_album,new ArrayList<>());
        albumList.setAdapter(albumAdapter);

        loadAlbums();

        return rootView;
    }

    @Override
    public void onDestroy() {
        if (loadTask != null) {
            // Passing true lets the task's background thread be interrupted if it is still
            // running.
            loadTask.cancel(true);
        }

        super.onDestroy();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
