/*
 * Shows a feed of search results for a tag kept in the fragment's arguments. loadItems queries by
 * tag and date, and returns null when no tag is set. onLoadFailed stores a tag, and onLoadComplete
 * refreshes the feed once a tag exists, so a stored tag takes effect on the next completed load.
 */
package com.dranodex.gifboom.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.dranodex.gifboom.R;
import com.dranodex.gifboom.model.ApiClient;
import com.dranodex.gifboom.model.Item;
import com.dranodex.gifboom.util.ListResponse;

import java.util.Date;

import org.codehaus.jackson.JsonParseException;

public class TagFeedFragment extends BaseFeedFragment implements LoadCallback {

  /**
   * The tag is stored under the same key that getSearchTag and onLoadFailed use.
   */
  public static TagFeedFragment newInstance(String tag) {
    TagFeedFragment fragment = new TagFeedFragment();
    Bundle args = new Bundle();
    args.putString("com.dranodex.gifboom.search_tag", tag);
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  protected ListResponse<Item> loadItems(Date date) throws JsonParseException {
    // Without a tag there is no network call, and null is returned.
    if (getSearchTag() == null) {
      return null;
    }

    Log.d("SearchFeedFragment", "searching "+ getSearchTag());
    ListResponse<Item> items = ApiClient.searchFeed(getSearchTag(), date);
    // items must not be null here; its data size is read only for the log.
    Log.d("SearchFeedFragment", "search "+ getSearchTag() + " result:" + items.getData().size());
    return items;
  }

  @Override
  protected void showAllItemsLoaded() {
    // Sets the search-specific empty texts and shows the empty view without checking the adapter
    // count or calling super.
    noItemsView.setVisibility(View.VISIBLE);
    noItemsTitleView.setText(R.string.no_items);
    noItemsDetailView.setText(R.string.no_items_in_search);
  }

  @Override
  public void onLoadComplete() {
    // No refresh happens until a tag has been stored.
    if (getSearchTag() != null) {
      refresh();
    }
  }

  @Override
  public void onLoadFailed(String tag) {
    // Stores the tag in the arguments, creating them when there are none; an active fragment's
    // arguments cannot be replaced.
    Bundle args = getArguments();
    if (args == null) {
      args = new Bundle();
      setArguments(args);
    }
    args.putString("com.dranodex.gifboom.search_tag", tag);
  }

  /**
   * The arguments must already exist, set by newInstance or onLoadFailed; otherwise this call
   * throws.
   */
  public String getSearchTag() {
    return getArguments().getString("com.dranodex.gifboom.search_tag");
  }

}
