/*
 * Shows a tag feed for one search term and titles the screen "#term" when a term is found. The
 * term comes from the "q" query parameter of a launching URI, or else from an extra or saved
 * state.
 */
package com.dranodex.gifboom;

import android.net.Uri;
import android.os.Bundle;

import com.dranodex.gifboom.fragments.TagFeedFragment;
import com.dranodex.gifboom.util.IntentUtils;

public class SearchFeedActivity extends BaseActivity {
	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_content_main);

    	String searchTagName = null;
    	
    	// A URI ending in "?q=cats" yields "cats". When any URI is present the extra is not
    	// consulted, even if the URI has no "q", so the term and the fragment argument can be
    	// null.
    	Uri data = getIntent().getData();
    	if (data != null) {
    		searchTagName = data.getQueryParameter("q");
    	}
    	else {
    		searchTagName =
    			IntentUtils.getStringOrExtra(
    				"com.dranodex.gifboom.search_tag", getIntent(), savedInstanceState);
    	}
    	
    	if (searchTagName != null) {
    		setTitleText("#" + searchTagName);
    	}
	  
    	TagFeedFragment listFragment = TagFeedFragment.newInstance(searchTagName);
      
    	getSupportFragmentManager().beginTransaction().
    		replace(android.R.id.content, listFragment,
    				"search_tag_fragment").commit();
    }
}
