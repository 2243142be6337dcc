/*
 * Runs a music search from a text field and a button placed in the action bar, and shows results
 * in one MusicSearchFragment that is created on first use and reattached afterwards. performSearch
 * runs on every resume while searchRequested is still false, so an empty keyword still reaches the
 * fragment then. After the user presses the button or the keyboard's search action, the flag
 * becomes true and empty keywords are skipped. The keyboard is hidden on each search and on pause.
 */
package com.dranodex.gifboom;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;
import com.dranodex.gifboom.fragments.MusicSearchFragment;

import org.holoeverywhere.widget.EditText;

public class SearchMusicActivity extends BaseActivity {
	private EditText searchEditText;
	private ImageButton searchButton;
	/**
	 * Set false only in onCreate and set true by either search trigger; the same value is handed
	 * to the fragment as its remote-search flag.
	 */
	boolean searchRequested;
	
	/**
	 * Created once by showResults and reused for every later search.
	 */
	private MusicSearchFragment currentFragment;
	/**
	 * The fragment last attached, kept so a different fragment could be detached before another is
	 * shown.
	 */
	private MusicSearchFragment previousFragment;
	
	@Override
	public void onPause() {
		InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
		super.onPause();
	}
	
	protected void performSearch() {
		String keyword = searchEditText.getText().toString().trim();		
		// Input of "  " trims to "", so an explicit search does nothing, but on the first resume
		// the flag is false and "" still goes to showResults.
		if (searchRequested && keyword.length() == 0) {
			return;
		}
		
		Log.d("SearchMusicActivity", "Searching: " + keyword);

		showResults(keyword);
		
		InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
		
		// showResults has just made previousFragment the current fragment, so this passes the flag
		// and keyword into that same fragment.
		if (previousFragment != null) {
			previousFragment.setRemoteSearch(searchRequested);
			previousFragment.onLoadFailed(keyword);
			previousFragment.onLoadComplete();
		}
	}
	
	protected void focusSearchField() {
		if (searchEditText != null) {
			searchEditText.requestFocus();
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// The first resume after onCreate therefore shows results for whatever the field holds,
		// normally an empty keyword.
		performSearch();
	}

	public void showResults(String keyword) {
		FragmentManager fm;
		FragmentTransaction ft;
		boolean addNew = false;
		
	    if (currentFragment == null ) {
			currentFragment = MusicSearchFragment.newInstance(keyword);
			addNew = true;
	    }
	    
		currentFragment.onLoadFailed(keyword);
		MusicSearchFragment fragment = currentFragment;
    
		fm = getSupportFragmentManager();
		ft = fm.beginTransaction();
	    
		// Because currentFragment is reused, after the first call previousFragment equals fragment
		// and nothing is detached.
		if (previousFragment != null && previousFragment != fragment) {
			ft.detach(previousFragment);
		}
			
		if (fragment != null) {
			// The first call adds the new fragment under its tag; later calls only attach the
			// existing one.
			if ( addNew ) {
				ft.add(R.id.search_result_content, fragment, "search_music_fragment");
			} 
			else {
				ft.attach(fragment);
			}
		}
		   
		previousFragment = fragment;
	   
	    ft.commit();
	    // Runs the commit at once, so the fragment is in place before performSearch goes on to
	    // call into it.
	    fm.executePendingTransactions();

	}
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_music);
        
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayOptions(ActionBar.DISPLAY_USE_LOGO | ActionBar.DISPLAY_SHOW_HOME
        		| ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_CUSTOM);
        
	    searchRequested = false;
	    
        View actionBarView = LayoutInflater.from(this).inflate(R.layout.action_bar_search_view, null);
        searchEditText = (EditText)actionBarView.findViewById(R.id.search_editText);
        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					searchRequested = true;
					performSearch();
				}
				// Returning false leaves the editor's own handling of the action in place as well.
				return false;
			}
        });
        searchButton = (ImageButton)actionBarView.findViewById(R.id.search_button);
        searchButton.setOnClickListener(new View.OnClickListener() {
      	  public void onClick(View v) {
      		searchRequested = true;
      		performSearch();
      	  }
        });
        actionBar.setCustomView(actionBarView);

        focusSearchField();
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	switch (item.getItemId()) {
    	// Item id 1200 only moves focus to the search field.
    	case 1200:
    		focusSearchField();
    		break;
    	case android.R.id.home:
    		finish();
    		break;
    	}
    	// Every item, including ones not matched above, is reported as consumed.
    	return true;
    }
}
