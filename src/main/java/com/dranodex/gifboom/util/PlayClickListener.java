/*
 * Handles a tap on a row's play button, toggling preview playback. A tap on the playing track
 * stops and releases it; a tap on another track stops the old one and starts this one; with
 * nothing playing it starts directly. Starting sets the data source, calls prepareAsync, shows a
 * spinner and records this holder and track in the adapter, which PreparedListener later checks
 * before starting playback.
 */
package com.dranodex.gifboom.util;

import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.util.Log;
import android.view.View;

import com.dranodex.gifboom.R;
import com.dranodex.gifboom.model.Music;

import java.io.IOException;

class PlayClickListener implements View.OnClickListener {
	 
    final MusicArrayAdapter adapter;
    private final MusicViewHolder holder;
    private final String path;
    private final Music music;
	 
    PlayClickListener(MusicArrayAdapter adapter, MusicViewHolder holder, String path, Music music) {
        this.adapter = adapter;
        this.holder = holder;
        this.path = path;
        this.music = music;
    }
    
    @Override
	public void onClick(View v) {
        try {
        	// Blocks re-entry while a click is handled; the finally block clears the flag on every
        	// path.
        	if(MusicArrayAdapter.busy) return;
        	MusicArrayAdapter.busy = true;
        	
        	// A holder gets its player lazily, with completion and prepared listeners bound to
        	// this click listener.
        	if(holder.player == null) {
    			holder.player = new MediaPlayer();
    			holder.player.setOnCompletionListener(new CompletionListener(this, holder));
    			holder.player.setOnPreparedListener(new PreparedListener(this, holder));
    		}
        	
    		if(adapter.playingHolder != null && adapter.playingMusic != null) {
    			// The same track tapped again toggles playback off.
    			if(adapter.playingMusic == music) {
    				adapter.playingMusic = null;
    				adapter.playingHolder = null;
    				holder.player.release();
            		holder.player = null;
            		holder.playButton.setImageResource(R.drawable.audio_play_btn);
    			}
    			else {
    				// a different button is in a playing state
    				// stop it and start this one
    				
    				if(adapter.playingHolder == holder) {
    					// The row was recycled for this music: its own player is reset and reused.
    					holder.player.reset();
    				}
    				else if(adapter.playingHolder.player != null) {
	    				// Another row was playing, so its player is released before this one
	    				// starts.
	    				adapter.playingHolder.player.release();
	    				adapter.playingHolder.player = null;
    				}
    				
    				// The old row's button returns to play before the record is cleared.
    				adapter.playingHolder.playButton.setImageResource(R.drawable.audio_play_btn);
    				adapter.playingHolder = null;
    				adapter.playingMusic = null;
    				
    				try {
        				// start the media player in async mode. Meanwhile, show the spinner
        				// Once prepared, PreparedListener shows the stop button
        				// until playback completes
    					holder.playButton.setImageResource(R.drawable.load_spinner);
						((AnimationDrawable)holder.playButton.getDrawable()).start();
        				// The record is set only after prepareAsync returns, so a failing data
        				// source leaves nothing marked as playing.
        				holder.player.setDataSource(path);
						holder.player.prepareAsync();
						adapter.playingHolder = holder;
						adapter.playingMusic = music;
					} catch (IOException e) {
						// On I/O failure the row returns to the play image and both the player and
						// the playing record are cleared.
						Log.e("MusicArrayAdapter", "player prepare() failed with exception " + e.toString());
						holder.playButton.setImageResource(R.drawable.audio_play_btn);
						holder.player = null;
						adapter.playingHolder = null;
						adapter.playingMusic = null;
					}
    			}
    		}
    		else {
    			try {
    				// start the media player in async mode. Meanwhile, show the spinner
    				// Once prepared, PreparedListener shows the stop button
    				// until playback completes
    				holder.playButton.setImageResource(R.drawable.load_spinner);
					((AnimationDrawable)holder.playButton.getDrawable()).start();
    				holder.player.setDataSource(path);
					holder.player.prepareAsync();
					adapter.playingHolder = holder;
					adapter.playingMusic = music;
				} catch (IOException e) {
					Log.e("MusicArrayAdapter", "player prepare() failed with exception " + e.toString());
					holder.playButton.setImageResource(R.drawable.audio_play_btn);
					holder.player = null;
					adapter.playingHolder = null;
					adapter.playingMusic = null;
				}		
    		}
    	}
        catch(Exception e) {
        	// Any other failure, such as an illegal player state, resets the row and playing
        	// record the same way.
        	Log.e("MusicArrayAdapter", "mPlayButton.Onclick caught exception " + e.toString());
        	holder.playButton.setImageResource(R.drawable.audio_play_btn);
			holder.player = null;
			adapter.playingHolder = null;
			adapter.playingMusic = null;
        }
        finally {
        	MusicArrayAdapter.busy = false;
        }
	}
}
