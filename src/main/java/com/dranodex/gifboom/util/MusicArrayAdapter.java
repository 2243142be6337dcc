/*
 * List adapter that shows one row per Music track, with artwork, title, artist, a play/stop button
 * for the preview and a choose button. Rows are recycled through MusicViewHolder tags. The adapter
 * records which holder and track are playing, and PlayClickListener, PreparedListener and
 * CompletionListener read and update those fields as playback starts, prepares and ends.
 */
package com.dranodex.gifboom.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.dranodex.gifboom.R;
import com.dranodex.gifboom.model.Music;
import com.dranodex.gifboom.model.User;

import java.util.ArrayList;

import org.holoeverywhere.widget.Button;

public class MusicArrayAdapter extends ArrayAdapter<User> {
		private ArrayList<Music> musics;
		Activity activity;
		/**
		 * Set by PlayClickListener while a click is handled; because it is static it is shared by
		 * every adapter, and construction resets it to false.
		 */
		static boolean busy;
		/**
		 * Row holder whose player is preparing or playing, paired with playingMusic; both are null
		 * when nothing plays.
		 */
		MusicViewHolder playingHolder;
		Music playingMusic;
		private DisplayImageOptions displayOptions;

		public MusicArrayAdapter(
				Activity activity, 
				int textViewResourceId,
				ArrayList<Music> musics) {
			super(activity, textViewResourceId);
			this.musics = musics;
			this.activity = activity;
			
			// Artwork shows a placeholder while loading or for an empty URL, is cached in memory
			// and on disk, and is drawn with rounded corners of radius 5.
			displayOptions = new DisplayImageOptions.Builder()
	        .showStubImage(R.drawable.thumb_default)
	        .showImageForEmptyUri(R.drawable.thumb_default)
	        .cacheInMemory()
	        .cacheOnDisc()
	        .displayer(new RoundedBitmapDisplayer(5))
	        .build();
			
			busy = false;
		}
		
		public void releasePlayer() {
			if(playingHolder != null){
        		if(playingHolder.player != null) {
        			playingHolder.player.release();
        			playingHolder.player = null;
        		}
        	}
        	playingHolder = null;
        	playingMusic = null;
		}
		
		public void setMusics(ArrayList<Music> musics) {
			this.musics = musics;
		}
		
		@Override
		public int getCount() {
			// The count comes from the music list, not from the ArrayAdapter's own items, and a
			// null list counts as zero.
			if(musics == null || musics.size() <= 0) return 0;
			return musics.size();
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			
			MusicViewHolder holder;

			if (v == null) {
				LayoutInflater vi = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.list_row_music, null);
				holder = new MusicViewHolder();
				holder.avatarButton = (ImageButton)v.findViewById(R.id.music_avatar_imageView);
				holder.playButton = (ImageButton)v.findViewById(R.id.play_button);
				holder.titleView = (TextView)v.findViewById(R.id.musicname_textView);
				holder.chooseButton = (Button)v.findViewById(R.id.choose_button);
				holder.artistView = (TextView)v.findViewById(R.id.artist_textView);

				v.setTag(holder);
			} else {
				holder = (MusicViewHolder)v.getTag();
			}

			// The view is returned unfilled when the position is past the list or the entry is
			// null.
			if(musics == null || musics.size() <= position) return v;
			
			Music music = musics.get(position);
			if(music == null) return v;
				
			holder.artistView.setText(music.getArtistName());
			
			// load avatar
			ImageButton avatarButton = holder.avatarButton;
			String url = music.getArtworkUrl();
			ImageLoader imageLoader = ImageLoader.getInstance();
			imageLoader.displayImage(url, avatarButton, displayOptions);
			
			holder.titleView.setText(music.getTrackName());
			// Identity compare: only the row bound to the playing track shows stop; a player that
			// is not yet playing is still preparing, so a spinner animates.
			if(playingHolder != null && playingHolder.player != null &&
					playingMusic == music) {
				if(playingHolder.player.isPlaying()) {
					holder.playButton.setImageResource(R.drawable.audio_stop_btn);
				}
				else {
					// audio preparing, show spinner..
					holder.playButton.setImageResource(R.drawable.load_spinner);
					((AnimationDrawable)holder.playButton.getDrawable()).start();
				}
			}
			else {
				holder.playButton.setImageResource(R.drawable.audio_play_btn);
			}
			
			final String path = music.getPreviewUrl();
			// Each bind attaches a fresh listener, so a click acts on the track now bound to this
			// recycled row.
			holder.playButton.setOnClickListener(new PlayClickListener(this, holder, path, music));

			Button chooseButton = holder.chooseButton;
			chooseButton.setVisibility(View.VISIBLE);
			// The track rides on the button's tag, where SelectClickListener reads it back.
			chooseButton.setTag(music);
			chooseButton.setOnClickListener(new SelectClickListener(this));
			return v;
		}
}
