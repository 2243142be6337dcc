/*
 * Builds and runs the settings screen. onCreate fills a flat list of SettingsItem headers and
 * action rows, and onCreateView binds that list through SettingsAdapter and routes each click by
 * the item's section and action numbers. Rows open other activities, start cache clearing, compose
 * a feedback message, confirm logout, or offer picture choices. Picture choices start the gallery
 * or camera with request codes 1 to 4. onActivityResult turns the returned image into a content
 * URI, which uploadPicture resolves to a path and passes to ImageUploadTask.
 */
package com.dranodex.gifboom.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.MediaStore.Images;
import android.provider.MediaStore.Images.Media;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.dranodex.gifboom.AdvancedSettingsActivity;
import com.dranodex.gifboom.App;
import com.dranodex.gifboom.ConversationsActivity;
import com.dranodex.gifboom.EditProfileActivity;
import com.dranodex.gifboom.FriendListActivity;
import com.dranodex.gifboom.GalleryActivity;
import com.dranodex.gifboom.LikesFeedActivity;
import com.dranodex.gifboom.NotificationSettingsActivity;
import com.dranodex.gifboom.R;
import com.dranodex.gifboom.SharingSettingsActivity;
import com.dranodex.gifboom.SubscriptionsListActivity;
import com.dranodex.gifboom.model.User;
import com.dranodex.gifboom.util.AppConfig;
import com.dranodex.gifboom.util.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.holoeverywhere.LayoutInflater;

public class SettingsFragment extends BaseFragment {

	private LayoutInflater inflater;
	/**
	 * Shared with SettingsAdapter, which reads items directly, so both must be set in onCreate
	 * before onCreateView attaches the adapter.
	 */
	SettingsAdapter adapter;
	List<SettingsItem> items;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setHasOptionsMenu(true);
		
		// The order of adds is the on-screen order. Click dispatch uses each item's section and
		// action rather than its index, so inserting a row shifts positions without changing what
		// other rows do.
		items = new ArrayList<SettingsItem>();
		
		Resources res = getActivity().getResources();
		
		// Find Friends
		items.add(new SettingsItem(this, "", 0, true));
		// Within a group, the first row sets roundedTop and the last sets roundedBottom so the
		// group draws as one rounded block. Middle rows use the four-argument constructor, which
		// leaves both flags false.
		items.add(new SettingsItem(this, res.getString(R.string.find_facebook_friends), 0, 0, true, false));
		items.add(new SettingsItem(this, res.getString(R.string.find_twitter_friends), 0, 1));
		items.add(new SettingsItem(this, res.getString(R.string.find_contact_friends), 0, 2, false, true));		

		// Photo & Info
		items.add(new SettingsItem(this, "", 1, true));
		items.add(new SettingsItem(this, res.getString(R.string.change_cover_picture), 1, 0, true, false));
		items.add(new SettingsItem(this, res.getString(R.string.change_profile_picture), 1, 1));
		items.add(new SettingsItem(this, res.getString(R.string.edit_profile), 1, 2, false, true));
		
		// GifBooms
		items.add(new SettingsItem(this, "", 2, true));
		items.add(new SettingsItem(this, res.getString(R.string.gifs_gallery), 2, 0, true, false));
		items.add(new SettingsItem(this, res.getString(R.string.gifs_i_like), 2, 1));
		items.add(new SettingsItem(this, res.getString(R.string.sharing_settings), 2, 2));
		// Advanced and notification rows pass false for both flags, the same as the middle rows,
		// so they draw with the middle background.
		items.add(new SettingsItem(this, res.getString(R.string.advanced_settings), 2, 3, false, false));
		items.add(new SettingsItem(this, res.getString(R.string.notification_settings), 2, 4, false, false));		
		items.add(new SettingsItem(this, res.getString(R.string.subscriptions), 2, 5, false, true));		
		
		// Others
		items.add(new SettingsItem(this, "", 3, true));
		items.add(new SettingsItem(this, res.getString(R.string.clear_cache), 3, 0, true, false));
		items.add(new SettingsItem(this, res.getString(R.string.send_feedback), 3, 1));
		items.add(new SettingsItem(this, res.getString(R.string.logout), 3, 2, false, true));

		// Spacer
		items.add(new SettingsItem(this, "", 4, true));		
		
		// Created once per fragment instance, so the same adapter is reattached each time
		// onCreateView rebuilds the view.
		adapter = new SettingsAdapter(this);
		 
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Clearing removes any entries already added by the host or other fragments, so this
		// screen shows an empty options menu.
		menu.clear();
	}

	@Override
	public View onCreateView(LayoutInflater localInflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		this.inflater = localInflater;
		View view = this.inflater.inflate(R.layout.fragment_settings, container, false);

		showMessage(R.string.settings);
		
		ListView listview = (ListView) view.findViewById(R.id.list_view_simple);
		 
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
				// Positions index straight into items because the adapter serves the same list;
				// header and spacer rows never reach this point because the adapter disables them.
				SettingsItem item = items.get(position);

				// The section and action numbers must stay in step with the items built in
				// onCreate; the spacer's section 4 matches no case.
				switch (item.section) {
				case 0:
					switch (item.action) {
					case 0:
						Utils.logFlurryEvent("Settings_FindFacebookFriends");
						
						Intent facebookFriendsIntent = new Intent(getActivity(), FriendListActivity.class);
						// The three friend rows open the same activity and differ only in this
						// extra: 1, 2 or 3 for the first, second and third row.
						facebookFriendsIntent.putExtra("com.dranodex.gifboom.search_user", 1);
						startActivity(facebookFriendsIntent);
						break;
					case 1:
						Utils.logFlurryEvent("Settings_FindTwitterFriends");
						
						Intent twitterFriendsIntent = new Intent(getActivity(), FriendListActivity.class);
						twitterFriendsIntent.putExtra("com.dranodex.gifboom.search_user", 2);
						startActivity(twitterFriendsIntent);
						break;
					case 2: 
						Utils.logFlurryEvent("Settings_FindAddressBookFriends");
						
						Intent addressBookFriendsIntent = new Intent(getActivity(), FriendListActivity.class);
						addressBookFriendsIntent.putExtra("com.dranodex.gifboom.search_user", 3);
						startActivity(addressBookFriendsIntent);
						break;
					}
					break;

				case 1:
					switch (item.action) {
					case 0:
						Utils.logFlurryEvent("Settings_ChangeCoverPhoto");
						
						// The photo rows open a choice dialog instead of an activity; any upload
						// happens later in onActivityResult.
						showCoverPictureDialog();
						break;
					case 1:
						Utils.logFlurryEvent("Settings_ChangeProfilePhoto");
						
						showProfilePictureDialog();
						break;
					case 2:
						Utils.logFlurryEvent("Settings_EditProfile");
						
						Intent editProfileIntent = new Intent(getActivity(), EditProfileActivity.class);
						editProfileIntent.putExtra("com.dranodex.gifboom.user", User.getCurrentUser());
						startActivity(editProfileIntent);
						break;
					case 3:
						Intent conversationsIntent = new Intent(getActivity(), ConversationsActivity.class);
						startActivity(conversationsIntent);
					}
					break;

				case 2:
					switch (item.action) {
					case 0:
						Utils.logFlurryEvent("Settings_GifsGallery");
						
						Intent intent = new Intent(getActivity(), GalleryActivity.class);
						startActivity(intent);
						break;
					case 1:
						Utils.logFlurryEvent("Settings_GifsILike");
						
						Intent likedGifBoomsIntent = new Intent(getActivity(), LikesFeedActivity.class);
						startActivity(likedGifBoomsIntent);
						break;
					case 2:
						Utils.logFlurryEvent("Settings_SharingSettings");

						Intent sharingSettingsIntent = new Intent(getActivity(), SharingSettingsActivity.class);
						startActivity(sharingSettingsIntent);
						break;
					case 3:
						Utils.logFlurryEvent("Settings_AdvancedSettings");
						
						Intent advancedSettingsIntent = new Intent(getActivity(), AdvancedSettingsActivity.class);
						startActivity(advancedSettingsIntent);
						break;
					case 4:
						Utils.logFlurryEvent("Settings_NotificationSettings");

						Intent notificationSettingsIntent = new Intent(getActivity(), NotificationSettingsActivity.class);
						startActivity(notificationSettingsIntent);
						break;
					case 5:
						Utils.logFlurryEvent("Settings_Subscriptions");
						
						Intent subscriptionsIntent = new Intent(getActivity(), SubscriptionsListActivity.class);
						startActivity(subscriptionsIntent);
						break;
						
						
					}
					break;

				case 3:
					switch (item.action) {
					case 0:
						Utils.logFlurryEvent("Settings_ClearCache");
						
						// Before Honeycomb, execute already runs tasks in parallel. From Honeycomb
						// on, execute runs tasks one at a time, so the thread pool keeps the cache
						// clear from waiting behind other AsyncTasks.
						if (Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB) {
							new ClearCacheTask(SettingsFragment.this).execute(new Void[0]);
						} else {
							new ClearCacheTask(SettingsFragment.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
						}
						break;
					case 1:
						Utils.logFlurryEvent("Settings_SendFeedback");
						
						// Builds a plain-text send intent. The body starts with blank lines and a
						// separator, so the user writes above the appended device details.
						Intent email = new Intent(Intent.ACTION_SEND);
						email.putExtra(Intent.EXTRA_EMAIL, new String[]{"feedback@mail.example"});  
						email.putExtra(Intent.EXTRA_SUBJECT, "Feedback on GifBoom (Android) v" + App.getVersionName());
						email.setType("text/plain");

						// Device details appended to the message body
						String deviceInfo = "\nDevice: " + Build.DEVICE;
						String deviceModel = "\nModel: " + Build.MODEL;
						String deviceBrand = "\nBrand: " + Build.BRAND;
						String deviceManufacturer = "\nManufacturer: " + Build.MANUFACTURER;
						String osVersion = "\nOS Version: " + Build.VERSION.CODENAME + " (" + Build.VERSION.SDK_INT + ")";
						String separator = "\n\n\n-------------------------";
						email.putExtra(Intent.EXTRA_TEXT, separator + deviceInfo + deviceModel + deviceBrand + deviceManufacturer + osVersion);
						
						startActivity(email);
						break;
					case 2:
						Utils.logFlurryEvent("Settings_Logout");
						
						confirmLogout();
						break;
					}
					break;
				}
			}
		});
		
		return view;
	}
	
	/**
	 * Item 0 of the action array picks from the gallery with request code 3, and item 1 takes a
	 * photo with code 4. onActivityResult reads these codes to know the picture is a cover. Other
	 * indexes do nothing.
	 */
	final void showCoverPictureDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(R.string.cover_picture);

		builder.setItems(R.array.cover_picture_actions, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (which == 0) {
					Intent intent = new Intent(Intent.ACTION_PICK, Media.EXTERNAL_CONTENT_URI);
					startActivityForResult(intent, 3);
				} else if (which == 1) {
					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					
					// With external storage mounted, the camera writes to a fixed file under
					// GifBoom/.cache, which onActivityResult later imports and deletes; otherwise
					// the camera is pointed at the media store URI.
					if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
						intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "/GifBoom/.cache/cover.jpg")));
					} else {
						intent.putExtra(MediaStore.EXTRA_OUTPUT, Media.EXTERNAL_CONTENT_URI);
					}

					startActivityForResult(intent, 4);
				}
			}
		});

		AlertDialog alertDialog = builder.create();
		alertDialog.show();
	}
	
	/**
	 * Same flow as showCoverPictureDialog but with request codes 1 (gallery) and 2 (camera) and
	 * its own temporary file, so the result is uploaded as the profile picture.
	 */
	final void showProfilePictureDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(R.string.profile_picture);

		builder.setItems(R.array.profile_picture_actions, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (which == 0) {
					Intent intent = new Intent(Intent.ACTION_PICK, Media.EXTERNAL_CONTENT_URI);
					startActivityForResult(intent, 1);
				} else if (which == 1) {
					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					
					if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
						intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "/GifBoom/.cache/profile.jpg")));
					} else {
						intent.putExtra(MediaStore.EXTRA_OUTPUT, Media.EXTERNAL_CONTENT_URI);
					}

					startActivityForResult(intent, 2);
				}
			}
		});

		AlertDialog alertDialog = builder.create();
		alertDialog.show();
	}
	
	/**
	 * Resolves a content URI to a file path through the DATA column, then uploads it as "cover" or
	 * "avatar". If the query returns no cursor or no row, nothing is uploaded.
	 */
	private void uploadPicture(Uri uri, int photoType, boolean cover) {
		// Only the DATA column is requested; it holds the image's file path, which is passed on
		// instead of the URI.
		String[] projection = { Images.Media.DATA };
		
		Cursor cur = getActivity().getContentResolver().query(uri, projection, null, null, null);
		if (cur == null) {
			return;
		}

		ImageUploadTask task;
	
		// Only the first row is used; an empty cursor skips the upload but still reaches close
		// below.
		if (cur.moveToFirst()) {
			int columnIndex = cur.getColumnIndex(projection[0]);
			String imgDecodableString = cur.getString(columnIndex);
			
			if (Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB) {
				task = new ImageUploadTask(this);
				// The task gets two strings: the kind, cover or avatar, then the file path.
				task.execute(cover ? "cover" : "avatar", imgDecodableString);
			} else {
				task = new ImageUploadTask(this);
				// The thread pool lets the upload run alongside other AsyncTasks instead of
				// queuing behind them on the serial default executor.
				task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, cover ? "cover" : "avatar", imgDecodableString);
			}
		}
		
		cur.close();
	}
	
	final void confirmLogout() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		
		builder.setMessage(R.string.logout_hint)
		.setTitle(R.string.logout)
		.setCancelable(false)
		.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				// The stored user is deleted first, then the logout broadcast goes out and the
				// hosting activity finishes.
				User.deleteCurrentUser();
				
				getActivity().sendBroadcast(new Intent("com.dranodex.gifboom.intent.logout"));
				getActivity().finish();
			}
		})
		.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});

		AlertDialog alert = builder.create();
		
		alert.show();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// photoType stays 0, and cover becomes true only in cases 3 and 4. Both values are passed
		// on to uploadPicture.
		int photoType = 0;
		
		boolean cover = false;
		
		Uri uri = null;
		
		// Codes 1 to 4 come from the picture dialogs, and a result other than RESULT_OK does
		// nothing in each of them; unknown codes go to the superclass.
		switch (requestCode) {
		case 1: // profile picture from gallery
			if (resultCode == Activity.RESULT_OK) {
				// A gallery pick returns the chosen image's content URI in the result intent.
				uri = data.getData();
				
				if (uri != null) {
					uploadPicture(uri, photoType, cover);
				}
			}
			break;
		case 2: // profile picture from camera
			if (resultCode == Activity.RESULT_OK){
				// This mirrors the storage check made when the camera was started, so as long as
				// the storage state has not changed, this branch matches where the photo was
				// written.
				if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
					Uri savedUri = null;
					
					try {
						File file = new File(Environment.getExternalStorageDirectory(), "/GifBoom/.cache/profile.jpg");
						// insertImage copies the camera file into the media store and returns a
						// content URI string. The temporary file is then deleted, and a failed
						// delete is only logged.
						savedUri = Uri.parse(Media.insertImage(getActivity().getContentResolver(), file.getAbsolutePath(), null, null));
						
						if (!file.delete() && AppConfig.debugEnabled) {
							Log.i("SettingsFragment", "Failed to delete " + file);
						}
					} catch (Exception e) {
						// Any failure while importing leaves savedUri null, which leads to the
						// error toast below.
						if (AppConfig.warnEnabled) {
							Log.e("SettingsFragment", "Failed to save image", e);
						}
					}
					
					uri = savedUri;
				} else {
					// Without mounted storage the photo was aimed at the media store. The URI
					// comes from the result intent if there is one; otherwise a new empty media
					// row is inserted.
					if (data != null) {
						uri = data.getData();
					} else {
						uri = getActivity().getContentResolver().insert(Media.EXTERNAL_CONTENT_URI, null);
					}
				}
				
				// A null URI means no image could be located or imported, so the user sees the
				// camera error instead of an upload.
				if (uri != null) {
					uploadPicture(uri, photoType, cover);
				} else {
					Toast.makeText(getActivity(), R.string.error_cannot_take_camera, Toast.LENGTH_SHORT).show();
				}
			}
			break;
		case 3: // cover picture from gallery
			// Set before the result check so that both cover paths, gallery and camera, upload as
			// a cover.
			cover = true;
			
			if (resultCode == Activity.RESULT_OK) {
				uri = data.getData();
				
				if (uri != null) {
					uploadPicture(uri, photoType, cover);
				}
			}
			break;
		case 4: // cover picture from camera
			cover = true;

			if (resultCode == Activity.RESULT_OK){
				// Same import as case 2, using the cover file named in showCoverPictureDialog.
				if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
					Uri savedUri = null;
					
					try {
						File file = new File(Environment.getExternalStorageDirectory(), "/GifBoom/.cache/cover.jpg");
						savedUri = Uri.parse(Media.insertImage(getActivity().getContentResolver(), file.getAbsolutePath(), null, null));
						
						if (!file.delete() && AppConfig.debugEnabled) {
							Log.i("SettingsFragment", "Failed to delete " + file);
						}
					} catch (Exception e) {
						if (AppConfig.warnEnabled) {
							Log.e("SettingsFragment", "Failed to save image", e);
						}
					}
					
					uri = savedUri;
				} else {
					if (data != null) {
						uri = data.getData();
					} else {
						uri = getActivity().getContentResolver().insert(Media.EXTERNAL_CONTENT_URI, null);
					}
				}
				
				if (uri != null) {
					uploadPicture(uri, photoType, cover);
				} else {
					Toast.makeText(getActivity(), R.string.error_cannot_take_camera, Toast.LENGTH_SHORT).show();
				}
			}
			break;
		case 10: // cropped image
			if (resultCode == Activity.RESULT_OK) {
				Bundle extras = data.getExtras();
				Bitmap bmp = extras.getParcelable("data");
	        }

			break;
		default:
			super.onActivityResult(requestCode, resultCode, data);
			break;
		}
	}
}
