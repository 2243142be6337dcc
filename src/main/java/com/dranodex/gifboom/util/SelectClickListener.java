/*
 * Handles the choose button: a logged-out user is sent to LoginActivity; otherwise the track from
 * the button's tag goes back to the calling activity as the "music" extra with result code 1, and
 * the activity finishes.
 */
package com.dranodex.gifboom.util;

import android.content.Intent;
import android.view.View;

import com.dranodex.gifboom.LoginActivity;
import com.dranodex.gifboom.model.Music;
import com.dranodex.gifboom.model.User;

class SelectClickListener implements View.OnClickListener {
	 
    final MusicArrayAdapter adapter;
	 
    SelectClickListener(MusicArrayAdapter adapter) {
        this.adapter = adapter;
    }
    
	@Override
	public void onClick(View clickedView) {
		if(!User.isLoggedIn()) {
			Intent intent = new Intent(adapter.activity, LoginActivity.class);
			adapter.activity.startActivity(intent);
		}
		else {
			Music music = (Music) clickedView.getTag();
			Intent result = new Intent();
			result.putExtra("music", music);
			adapter.activity.setResult(1, result);
			adapter.activity.finish();
		}
	}
}
