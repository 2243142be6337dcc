/*
 * Fields only, with no behavior; code in the same package fills these package-private fields and
 * reads them back for the row.
 */
package com.dranodex.gifboom.util;

import android.media.MediaPlayer;
import android.widget.ImageButton;
import android.widget.TextView;

import org.holoeverywhere.widget.Button;

/**
 * Views of one list row plus the MediaPlayer bound to it, if any.
 */
class MusicViewHolder {
	ImageButton avatarButton;
	TextView titleView;
	ImageButton playButton;
	MediaPlayer player;
	Button chooseButton;
	TextView artistView;
}
