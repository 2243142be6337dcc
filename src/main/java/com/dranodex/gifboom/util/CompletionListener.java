/*
 * Resets a music row when its preview finishes playing. The player is released and dropped, the
 * adapter's record of the playing row and track is cleared, and the button goes back to the play
 * image.
 */
package com.dranodex.gifboom.util;

import android.media.MediaPlayer;
import android.util.Log;

import com.dranodex.gifboom.R;

class CompletionListener implements MediaPlayer.OnCompletionListener {
	 
    final PlayClickListener parent;
    private final MusicViewHolder holder;
	 
    CompletionListener(PlayClickListener parent, MusicViewHolder holder) {
        this.parent = parent;
        this.holder = holder;
    }
    
    @Override
	public void onCompletion(MediaPlayer mp) {
		try {
			holder.player.release();
			holder.player = null;
			parent.adapter.playingHolder = null;
			parent.adapter.playingMusic = null;
			
			holder.playButton.setImageResource(R.drawable.audio_play_btn);
		}
		catch(Exception e) {
			Log.e("MusicArrayAdapter", "Got exception in onCompletion(). Ex is " + e.toString());
			// The playing record is cleared even on failure, so no row is left marked as playing.
			parent.adapter.playingHolder = null;
			parent.adapter.playingMusic = null;
		}
	}
}
