/*
 * Runs one music load for a MusicSearchFragment. It fetches in the background and then updates the
 * fragment's adapter and its loading, list and empty views on the UI thread.
 */
package com.dranodex.gifboom.fragments;

import android.os.AsyncTask;
import android.util.Log;
import android.view.View;

import com.dranodex.gifboom.model.ApiException;
import com.dranodex.gifboom.model.Music;
import com.dranodex.gifboom.util.AppConfig;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

public class SearchMusicTask extends AsyncTask {
  final MusicSearchFragment fragment;

  protected SearchMusicTask(MusicSearchFragment f) {
    fragment = f;
  }

  @Override
  protected void onPreExecute() {
  }

  /**
   * Only the first flag is used. Any caught failure is logged when warnings are on, and null is
   * returned.
   */
  protected ArrayList<Music> loadMusics(Boolean ... remotes) {
    ArrayList<Music> musics = null;
    try {
      // Keeps the checked catch clauses below valid.
      if (false) {
        throw (UnsupportedEncodingException) null;
      }
      if (false) {
        throw (ApiException) null;
      }
      musics = fragment.fetchMusics(remotes[0]);
    } catch (UnsupportedEncodingException e) {
      if (AppConfig.warnEnabled)
        Log.e("SearchMusicListFragment", "Failed to download: ", e);
    } catch (IOException e) {
      if (AppConfig.warnEnabled)
        Log.e("SearchMusicListFragment", "Failed to download: ", e);
    } catch (ApiException e) {
      if (AppConfig.warnEnabled)
        Log.e("SearchMusicListFragment", "Failed to download: ", e);
    }
    return musics;
  }

  protected void showResults(ArrayList<Music> musics) {
    // On null, the adapter keeps its previous songs, but the empty view is still shown below.
    if (musics != null) {
      fragment.adapter.setMusics(musics);
      fragment.adapter.notifyDataSetChanged();
    }
    fragment.loadingView.setVisibility(View.GONE);
    if (musics == null || musics.size() == 0) {
      fragment.emptyView.setVisibility(View.VISIBLE);
    } else {
      fragment.listView.setVisibility(View.VISIBLE);
      fragment.emptyView.setVisibility(View.GONE);
    }
  }

  @Override
  protected Object doInBackground(Object... objects) {
    // The raw AsyncTask receives the Boolean[] passed to execute, so the cast holds.
    return loadMusics((Boolean[]) objects);
  }

  @Override
  protected void onPostExecute(Object o) {
    showResults((ArrayList<Music>) o);
  }
}
