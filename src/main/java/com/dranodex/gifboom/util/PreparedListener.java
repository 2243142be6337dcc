/*
 * Called when a player finishes async preparation: playback starts and the stop button shows only
 * if this player is still the adapter's current one; otherwise the button resets and the holder's
 * player is released.
 */
package com.dranodex.gifboom.util;

import android.media.MediaPlayer;
import android.util.Log;

import com.dranodex.gifboom.R;

class PreparedListener implements MediaPlayer.OnPreparedListener {
	 
    final PlayClickListener parent;
    private final MusicViewHolder holder;
	 
    PreparedListener(PlayClickListener parent, MusicViewHolder holder) {
        this.parent = parent;
        this.holder = holder;
    }
    
    @Override
	public void onPrepared(MediaPlayer mp ) {
		try {
			// A null playingHolder throws here and is only logged.
			if(mp == parent.adapter.playingHolder.player) {
				holder.playButton.setImageResource(R.drawable.audio_stop_btn);
				mp.start();
			}
			else {
				// this player is no longer the current one
				holder.playButton.setImageResource(R.drawable.audio_play_btn);
				if(holder.player != null) {
					holder.player.release();
					holder.player = null;
				}
			}
		}
		catch(Exception e) {
			Log.e("MusicArrayAdapter", "Got exception in OnPrepared(). Ex is " + e.toString());
		}
	}
}
