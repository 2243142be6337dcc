/*
 * Runs searches typed in an action-bar field and shows the results in one of two tabs.
 * performSearch cleans the text into keyword and calls showResults, which the tab buttons also
 * call. showResults detaches the other tab's fragment, adds or re-attaches this tab's fragment,
 * and starts a load only where the keyword is new. keyword and usersShown survive recreation
 * through saved state, and onCreate finds the fragments again by tag.
 */
package com.dranodex.gifboom;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;
import com.dranodex.gifboom.fragments.LoadCallback;
import com.dranodex.gifboom.fragments.SearchFeedFragment;
import com.dranodex.gifboom.fragments.UserSearchFragment;
import com.dranodex.gifboom.widget.TabControlButton;

import org.holoeverywhere.widget.EditText;

/**
 * Searches GIFs by hashtag or users by name, one tab each. The keyword is typed in the action bar
 * as in SearchMusicActivity; each tab keeps its results and searches again only for a new keyword.
 */
public class SearchActivity extends BaseActivity {
	private EditText searchEditText;
	private TabControlButton gifsButton;
	private TabControlButton usersButton;
	/**
	 * Kept for the life of the screen once created, so switching tabs reuses them.
	 */
	private SearchFeedFragment feedFragment;
	private UserSearchFragment userFragment;
	/**
	 * The current tab; true for users. performSearch searches in it.
	 */
	private boolean usersShown;
	/** The last keyword searched, without a leading # or @; null before the first search. */
	String keyword;

	protected void performSearch() {
		// Example: " #cats " becomes "cats"; only one leading sign is removed, so "##cats" becomes
		// "#cats".
		String text = searchEditText.getText().toString().trim();
		if (text.startsWith("#") || text.startsWith("@")) {
			text = text.substring(1);
		}
		// A blank entry, or a lone # or @, leaves the previous keyword and results in place.
		if (text.length() == 0) {
			return;
		}
		keyword = text;

		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);

		// Searches in whichever tab is current.
		showResults(usersShown);
	}

	/**
	 * Shows one tab's results, detaching the other's. A new GIF list searches its tag as its view
	 * is created; any other list is handed the keyword as SearchMusicActivity does (onLoadFailed
	 * stores it, onLoadComplete loads it), unless it already holds it.
	 */
	final void showResults(boolean users) {
		usersShown = users;
		gifsButton.setChecked(!users);
		usersButton.setChecked(users);
		// Before the first search, only the tab buttons change.
		if (keyword == null) {
			return;
		}

		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		// Detaching keeps the other tab's fragment and its results in the manager for a later
		// attach.
		Fragment hidden = users ? feedFragment : userFragment;
		if (hidden != null) {
			ft.detach(hidden);
		}

		Fragment fragment = users ? userFragment : feedFragment;
		boolean search;
		if (fragment == null) {
			if (users) {
				fragment = userFragment = UserSearchFragment.newInstance(keyword);
				// A new user list is loaded through the callback below.
				search = true;
			} else {
				fragment = feedFragment = SearchFeedFragment.newInstance(keyword);
				// A new GIF list needs no call: it searches its keyword when its view is created.
				search = false;
			}
			ft.add(R.id.search_result_content, fragment, users ? "user_search_fragment" : "search_feed_fragment");
		} else {
			String tag = users ? userFragment.getSearchTag() : feedFragment.getSearchTag();
			// Example: the user tab last searched "cats" and the keyword is now "dogs", so it
			// loads again; returning to "cats" in a GIF tab that still holds "cats" loads nothing.
			search = !keyword.equals(tag);
			ft.attach(fragment);
		}
		ft.commit();
		// The fragment's view must exist before a load reports into it.
		fm.executePendingTransactions();

		if (search) {
			// Both list fragments must implement LoadCallback for this cast.
			LoadCallback callback = (LoadCallback) fragment;
			callback.onLoadFailed(keyword);
			callback.onLoadComplete();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);

		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayOptions(ActionBar.DISPLAY_USE_LOGO | ActionBar.DISPLAY_SHOW_HOME
				| ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_CUSTOM);

		View actionBarView = LayoutInflater.from(this).inflate(R.layout.action_bar_search_view, null);
		searchEditText = (EditText) actionBarView.findViewById(R.id.search_editText);
		searchEditText.setHint(R.string.search_hint);
		searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					performSearch();
				}
				// Returning false leaves the editor's own handling of the action in place.
				return false;
			}
		});
		actionBarView.findViewById(R.id.search_button).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				performSearch();
			}
		});
		actionBar.setCustomView(actionBarView);

		gifsButton = (TabControlButton) findViewById(R.id.search_gifs_button);
		gifsButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showResults(false);
			}
		});
		usersButton = (TabControlButton) findViewById(R.id.search_users_button);
		usersButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showResults(true);
			}
		});

		// After recreation the fragment manager already holds the lists.
		FragmentManager fm = getSupportFragmentManager();
		// Either is null when it was never created.
		feedFragment = (SearchFeedFragment) fm.findFragmentByTag("search_feed_fragment");
		userFragment = (UserSearchFragment) fm.findFragmentByTag("user_search_fragment");
		if (savedInstanceState != null) {
			keyword = savedInstanceState.getString("com.dranodex.gifboom.search_tag");
			usersShown = savedInstanceState.getBoolean("com.dranodex.gifboom.search_user");
		}
		// Only the tab buttons are restored here; the fragments keep their own state, and
		// showResults runs on the next search or tab click.
		gifsButton.setChecked(!usersShown);
		usersButton.setChecked(usersShown);
		// Focus goes to the search field so typing starts there.
		searchEditText.requestFocus();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("com.dranodex.gifboom.search_tag", keyword);
		outState.putBoolean("com.dranodex.gifboom.search_user", usersShown);
	}

	@Override
	public void onPause() {
		// Hidden before pausing so the keyboard does not stay up over the next screen.
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
		super.onPause();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The action bar's home button closes the screen.
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
