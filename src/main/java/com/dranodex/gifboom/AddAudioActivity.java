/*
 * Lets the user attach a song to the item being published, then passes the item on. onCreate
 * restores the item and any chosen song, builds the controls and calls updateSong. Choosing a song
 * starts SearchMusicActivity, whose answer arrives in onActivityResult; removing one clears music;
 * both end in updateSong. Only onRightButtonClick writes the choice into the item, just before
 * PublishActivity starts, and onSaveInstanceState keeps both values across recreation.
 */
package com.dranodex.gifboom;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dranodex.gifboom.model.Item;
import com.dranodex.gifboom.model.Media;
import com.dranodex.gifboom.model.Music;
import com.dranodex.gifboom.util.IntentUtils;

/**
 * The step after export: an optional song for the GIF, chosen in SearchMusicActivity, then
 * PublishActivity with the item. Left closes, right goes on.
 */
public class AddAudioActivity extends WizardActivity {
	/** SearchMusicActivity answers with result code 1 and the "music" extra. */
	static final int REQUEST_CODE_CHOOSE_MUSIC = 500;

	/**
	 * Parcelled to PublishActivity and into saved state; its primary media is changed in place.
	 */
	private Item item;
	/**
	 * The chosen song; null means none, which also hides the remove button.
	 */
	private Music music;
	private TextView songText;
	private Button removeButton;

	/**
	 * Needs songText and removeButton, so it may run only after onCreate has found them.
	 */
	final void updateSong() {
		if (music == null) {
			songText.setText(R.string.add_audio_no_song);
			removeButton.setVisibility(View.GONE);
		} else {
			songText.setText(getString(R.string.add_audio_song, music.getTrackName(), music.getArtistName()));
			removeButton.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * The song, or none, goes on the item's primary media, whose audio fields the upload sends.
	 */
	@Override
	protected void onRightButtonClick() {
		// With no song an empty Music supplies the values, so every audio field is overwritten,
		// even when a song was removed before going on.
		Music song = music != null ? music : new Music();
		Media media = item.getPrimaryMedia();
		media.setAudioUrl(song.getPreviewUrl());
		media.setAudioSourceId(song.getTrackId());
		media.setAudioTrackName(song.getTrackName());
		media.setAudioArtistName(song.getArtistName());
		media.setAudioSource(music != null ? "itunes" : null);
		media.setAudioSourceUrl(song.getTrackViewUrl());

		Intent intent = new Intent(this, PublishActivity.class);
		intent.putExtra("com.dranodex.gifboom.item", item);
		startActivity(intent);
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Other request codes, a cancel or an empty result leave the current song unchanged.
		if (requestCode == REQUEST_CODE_CHOOSE_MUSIC && resultCode == 1 && data != null) {
			music = data.getParcelableExtra("music");
			updateSong();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleText(R.string.add_audio_title);

		// The key is the one onSaveInstanceState writes and PublishActivity receives.
		item = (Item) IntentUtils.getParcelableOrExtra("com.dranodex.gifboom.item", getIntent(), savedInstanceState);
		if (savedInstanceState != null) {
			// Keeps a song chosen before recreation; the key matches the extra that
			// onActivityResult reads.
			music = savedInstanceState.getParcelable("music");
		}

		// The wizard layout holds only the top bar; this step's controls sit centred over it.
		View body = getLayoutInflater().inflate(R.layout.activity_add_audio, null);
		addContentView(body, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

		songText = (TextView) findViewById(R.id.add_audio_song_textView);
		findViewById(R.id.add_audio_choose_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivityForResult(new Intent(AddAudioActivity.this, SearchMusicActivity.class),
						REQUEST_CODE_CHOOSE_MUSIC);
			}
		});
		removeButton = (Button) findViewById(R.id.add_audio_remove_button);
		removeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				music = null;
				updateSong();
			}
		});
		// Shows the restored song, or the no-song text, before any interaction.
		updateSong();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable("com.dranodex.gifboom.item", item);
		outState.putParcelable("music", music);
	}
}
