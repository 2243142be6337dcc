/*
 * Shows a list of songs, fetched either by a tag search through ApiClient or from the top-songs
 * XML feed, which is parsed here with a pull parser. onLoadComplete hides the list and empty
 * views, shows the spinner and starts a SearchMusicTask. That task calls fetchMusics off the UI
 * thread, then writes into this fragment's adapter and views directly. So onCreateView must have
 * run before any load starts. The search tag lives in the fragment arguments under one key, which
 * newInstance, onLoadFailed and getSearchTag all share.
 */
package com.dranodex.gifboom.fragments;

import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Xml;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.dranodex.gifboom.R;
import com.dranodex.gifboom.model.ApiClient;
import com.dranodex.gifboom.model.Music;
import com.dranodex.gifboom.util.MusicArrayAdapter;
import com.dranodex.gifboom.widget.GbActivitySpinner;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.codehaus.jackson.JsonParseException;
import org.holoeverywhere.LayoutInflater;
import org.holoeverywhere.widget.TextView;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Lists music either from a remote search by tag or from the top songs feed.
 */
public class MusicSearchFragment extends BaseFragment implements LoadCallback {
  /**
   * These views and the adapter are set in onCreateView and read by SearchMusicTask from the same
   * package.
   */
  protected View rootView;
  protected MusicArrayAdapter adapter;
  protected ListView listView;
  protected ViewGroup emptyView;
  protected TextView emptyTitleView;
  protected TextView emptyDetailView;
  protected GbActivitySpinner loadingView;
  /**
   * False by default, so loads read the top-songs feed unless a caller switches to tag search.
   */
  private boolean remoteSearch = false;

  public void setRemoteSearch(boolean useRemote) {
    remoteSearch = useRemote;
  }

  @Override
  public void onLoadComplete() {
    emptyView.setVisibility(View.GONE);
    listView.setVisibility(View.GONE);
    loadingView.setVisibility(View.VISIBLE);
    // From Honeycomb on, plain execute runs tasks one at a time, so the thread pool executor is
    // named explicitly there.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
      // The Boolean array becomes the task's varargs array as is, which lets doInBackground cast
      // it back to Boolean[].
      new SearchMusicTask(this).execute(new Boolean[]{remoteSearch});
    } else {
      new SearchMusicTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Boolean[]{remoteSearch});
    }
  }

  @Override
  public void onLoadFailed(String tag) {
    Bundle args = getArguments();
    // A fragment built without newInstance has no arguments, so a bundle is attached first and
    // getSearchTag can read the tag later.
    if (args == null) {
      args = new Bundle();
      setArguments(args);
    }
    args.putString("com.dranodex.gifboom.search_tag", tag);
  }

  public String getSearchTag() {
    return getArguments() != null ? getArguments().getString("com.dranodex.gifboom.search_tag") : null;
  }

  public static MusicSearchFragment newInstance(String tag) {
    MusicSearchFragment fragment = new MusicSearchFragment();
    Bundle args = new Bundle();
    args.putString("com.dranodex.gifboom.search_tag", tag);
    fragment.setArguments(args);
    return fragment;
  }

  /**
   * Only the feed branch turns failures into an empty list; exceptions from the remote search
   * reach the caller, which is SearchMusicTask.
   */
  protected ArrayList<Music> fetchMusics(boolean remote) throws JsonParseException {
    ArrayList<Music> musics = new ArrayList<Music>();
    if (remote) {
      musics = ApiClient.searchMusic(getSearchTag());
    } else {
      try {
        String musicFeeds = ApiClient.fetchTopSongs();
        if (musicFeeds != null && musicFeeds.length() > 0) {
          ByteArrayInputStream in;
          in = new ByteArrayInputStream(musicFeeds.getBytes("UTF-8"));
          XmlPullParser parser = Xml.newPullParser();
          // With namespace processing off, getName returns prefixed names such as "im:name", which
          // is what parseEntry compares against.
          parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
          parser.setInput(in, null);
          // Moves to the root start tag, which parseFeed requires to be "feed".
          parser.nextTag();
          musics = parseFeed(parser);
        }
      } catch (Exception e) {
        // A feed that cannot be read or parsed yields an empty list.
      }
    }

    return musics;
  }

  private ArrayList<Music> parseFeed(XmlPullParser parser) throws IOException, XmlPullParserException {
    ArrayList<Music> musics = new ArrayList<Music>();
    parser.require(XmlPullParser.START_TAG, null, "feed");
    // Each child of the feed is either parsed as an entry or skipped as a whole subtree, so tags
    // nested in other elements are never mistaken for entries.
    while (parser.next() != XmlPullParser.END_DOCUMENT) {
      if (parser.getEventType() != XmlPullParser.START_TAG) {
        continue;
      }
      String name = parser.getName();
      // Starts by looking for the entry tag
      if (name.equals("entry")) {
        musics.add(parseEntry(parser));
      } else {
        skip(parser);
      }
    }
    return musics;
  }

  /**
   * Called with the parser on an entry start tag; it returns with the parser on the matching end
   * tag.
   */
  private Music parseEntry(XmlPullParser parser) throws IOException, XmlPullParserException {
    parser.require(XmlPullParser.START_TAG, null, "entry");
    String artistName = null;
    String trackId = null;
    String trackName = null;
    String artworkUrl = null;
    String previewUrl = null;
    String trackViewUrl = null;
    // The loop ends only at an end tag named "entry". A field missing from the entry stays null in
    // the Music.
    while (parser.next() != XmlPullParser.END_TAG || !parser.getName().equals("entry")) {
      if (parser.getEventType() != XmlPullParser.START_TAG) {
        continue;
      }
      String name = parser.getName();
      if (name.equals("im:id")) {
        // Only the attribute is read; the element is not consumed, and its text and end tag are
        // passed over by the loop.
        trackId = parser.getAttributeValue(null, "id");
      } else if (name.equals("im:name")) {
        trackName = readText(parser);
      } else if (name.equals("im:artist")) {
        artistName = readText(parser);
      } else if (name.equals("im:image")) {
        String height = parser.getAttributeValue(null, "height");
        // Only the image with height 60 is kept. With heights 55 and 60, artworkUrl comes from the
        // second; with several at 60, the last wins.
        if ("60".equals(height)) {
          artworkUrl = readText(parser);
        }
      } else if (name.equals("link")) {
        String rel = parser.getAttributeValue(null, "rel");
        if ("alternate".equals(rel)) {
          trackViewUrl = parser.getAttributeValue(null, "href");
        } else if ("enclosure".equals(rel)) {
          previewUrl = parser.getAttributeValue(null, "href");
        }
      } else {
        skip(parser);
      }
    }

    Music music = new Music();
    music.setArtistName(artistName);
    music.setTrackId(trackId);
    music.setTrackName(trackName);
    music.setArtworkUrl(artworkUrl);
    music.setPreviewUrl(previewUrl);
    music.setTrackViewUrl(trackViewUrl);

    return music;
  }

  // Reads the text content of the current element.
  private String readText(XmlPullParser parser) throws IOException, XmlPullParserException {
    String result = "";
    // For an empty element the next event is its end tag, so "" is returned and the parser is left
    // on that end tag.
    if (parser.next() == XmlPullParser.TEXT) {
      result = parser.getText();
      // Moves past the text onto the element's end tag, leaving the caller's loop positioned as
      // after skip.
      parser.nextTag();
    }
    return result;
  }

  private void skip(XmlPullParser parser) throws IOException, XmlPullParserException {
    if (parser.getEventType() != XmlPullParser.START_TAG) {
      throw new IllegalStateException();
    }
    // Depth counts the open tags. For <a><b/></a>: b opens to 2, b closes to 1, a closes to 0, and
    // the parser stops on a's end tag.
    int depth = 1;
    while (depth != 0) {
      switch (parser.next()) {
        case XmlPullParser.END_TAG:
          depth--;
          break;
        case XmlPullParser.START_TAG:
          depth++;
          break;
      }
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    rootView = inflater.inflate(R.layout.fragment_music_list, container, false);
    loadingView = (GbActivitySpinner) rootView.findViewById(R.id.loading_musics);
    listView = (ListView) rootView.findViewById(R.id.music_listView);
    emptyView = (ViewGroup) rootView.findViewById(R.id.no_music_view);
    emptyTitleView = (TextView) rootView.findViewById(R.id.no_music_titleView);
    emptyDetailView = (TextView) rootView.findViewById(R.id.no_music_detailView);
    // The adapter starts empty and is filled by SearchMusicTask.showResults.
    adapter = new MusicArrayAdapter(getActivity(), R.layout.fragment_music_list, new ArrayList<Music>());
    listView.setAdapter(adapter);
    return rootView;
  }

  @Override
  public void onPause() {
    super.onPause();
    // The adapter exists only after onCreateView, so a pause before that is ignored.
    if (adapter != null) {
      adapter.releasePlayer();
    }
  }
}
