/*
 * Shows and edits the current user's privacy settings and one local preference. onCreate fills the
 * check boxes from User.getCurrentUser and starts LoadUserTask. Each change to an account box
 * calls saveSettings, which starts UpdateUserSettingsTask only when userLoaded is true and the
 * boxes differ from the user. The camera-roll box writes straight to the app's preferences and
 * never waits on the server.
 */
package com.dranodex.gifboom;

import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.dranodex.gifboom.model.User;

/**
 * The current user's account settings ("require approval" to follow, public messages), loaded by
 * LoadUserTask and saved by UpdateUserSettingsTask, and the local choice to save GIFs to the camera
 * roll.
 */
public class AdvancedSettingsActivity extends BaseActivity {
	/** False while the user loads or an update runs; account changes are sent only when true. */
	boolean userLoaded;
	/**
	 * Found in onCreate; package access leaves them, like userLoaded, reachable from other classes
	 * in this package, such as the tasks given this activity.
	 */
	View progressView;
	TextView progressText;
	View settingsView;
	View optionsView;
	private CheckBox requireApprovalCheckBox;
	private CheckBox publicMessagesCheckBox;
	private CheckBox cameraRollCheckBox;

	final void updateViews() {
		User user = User.getCurrentUser();
		requireApprovalCheckBox.setChecked(user.isRequireApproval());
		publicMessagesCheckBox.setChecked(user.isPublicPm());
		cameraRollCheckBox.setChecked(App.getPrefs().getBoolean("save_to_camera_roll", false));
	}

	/**
	 * Sends both account settings, as "1" or "0", when the boxes differ from the current user, so
	 * updateViews showing the saved values sends nothing.
	 */
	final void saveSettings() {
		User user = User.getCurrentUser();
		boolean requireApproval = requireApprovalCheckBox.isChecked();
		boolean publicPm = publicMessagesCheckBox.isChecked();
		// A change made before the load finishes or while an update runs is dropped here: the box
		// keeps its new state, but nothing is sent.
		if (!userLoaded || (requireApproval == user.isRequireApproval() && publicPm == user.isPublicPm())) {
			return;
		}
		// Cleared before the task starts, so no second change is sent until something sets the
		// flag again.
		userLoaded = false;
		// Order is user id, require-approval, public messages; for example, both boxes ticked
		// gives {id, "1", "1"}.
		String[] values = {user.getId(), requireApproval ? "1" : "0", publicPm ? "1" : "0"};
		// From Honeycomb on, AsyncTask.execute runs tasks one at a time, so the thread pool is
		// named explicitly; earlier releases already run them in parallel.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			new UpdateUserSettingsTask(this).execute(values);
		} else {
			new UpdateUserSettingsTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, values);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_advanced_settings);
		setActivityTitle(R.string.advanced_settings);

		progressView = findViewById(R.id.advanced_settings_progress);
		progressText = (TextView) findViewById(R.id.advanced_settings_progress_text);
		settingsView = findViewById(R.id.advanced_settings_account);
		optionsView = findViewById(R.id.advanced_settings_options);
		requireApprovalCheckBox = (CheckBox) findViewById(R.id.require_approval_checkbox);
		publicMessagesCheckBox = (CheckBox) findViewById(R.id.public_messages_checkbox);
		cameraRollCheckBox = (CheckBox) findViewById(R.id.save_to_camera_roll_checkbox);
		// Runs before the listeners are set, so filling the boxes does not call saveSettings.
		updateViews();

		CompoundButton.OnCheckedChangeListener accountListener = new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				saveSettings();
			}
		};
		requireApprovalCheckBox.setOnCheckedChangeListener(accountListener);
		publicMessagesCheckBox.setOnCheckedChangeListener(accountListener);
		cameraRollCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// commit writes synchronously, and the choice is kept whether or not the user has
				// loaded.
				App.getPrefs().edit().putBoolean("save_to_camera_roll", isChecked).commit();
			}
		});

		// The settings show once the server's copy of the user is in.
		String userId = User.getCurrentUser().getId();
		// Same executor choice as in saveSettings.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			new LoadUserTask(this).execute(userId);
		} else {
			new LoadUserTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, userId);
		}
	}
}
