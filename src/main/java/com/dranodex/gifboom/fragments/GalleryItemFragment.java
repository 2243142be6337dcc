/*
 * Shows one saved gallery item, taken from the fragment arguments, in a GifWithProgressView, and
 * offers delete and share. Delete removes the item's directory under the gallery directory, sets
 * the result AppConfig.fifthRequestCode and finishes the host activity; LocalGalleryFragment
 * treats that code as a signal to rescan. Share copies the item's existing mp4, gif and jpg files
 * into a new draft Item, marks it UPLOADING and opens PublishActivity with it. Playback pauses in
 * onPause and starts again in onResume.
 */
package com.dranodex.gifboom.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.dranodex.gifboom.App;
import com.dranodex.gifboom.PublishActivity;
import com.dranodex.gifboom.R;
import com.dranodex.gifboom.model.Item;
import com.dranodex.gifboom.model.LocalGalleryItem;
import com.dranodex.gifboom.util.AppConfig;
import com.dranodex.gifboom.util.StorageUtils;
import com.dranodex.gifboom.util.UploadStatus;
import com.dranodex.gifboom.widget.GifWithProgressView;

import java.io.File;

public class GalleryItemFragment extends Fragment {
	
	private GifWithProgressView player;
	
	private Button deleteButton;
	private Button shareButton;
	
	public GalleryItemFragment() {
	}

	/**
	 * Use this factory, because getGalleryItem reads the item back from the arguments; an instance
	 * from the empty constructor has no arguments.
	 */
	public static GalleryItemFragment newInstance(LocalGalleryItem item) {
		
		GalleryItemFragment itemFragment = new GalleryItemFragment();

		Bundle args = new Bundle();

        // Same extra key that LocalGalleryAdapter uses when it opens the item screen.
        args.putParcelable("com.dranodex.gifboom.gallery_item", item);
        itemFragment.setArguments(args);
        
        return itemFragment;
	}
	
	public LocalGalleryItem getGalleryItem() {
        return getArguments().getParcelable("com.dranodex.gifboom.gallery_item");
    }
	
	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.layout_gallery_item, container, false);
		
		player = (GifWithProgressView) view.findViewById(R.id.item_gif_progress_wiew);
		
		// If the layout has no player view, the null checks in onPause and onResume skip playback.
		if (player != null) {
			player.setVideoFilePath(getGalleryItem().mp4Path);
			player.setGifFilePath(getGalleryItem().gifPath);
		}
		
		deleteButton = (Button)view.findViewById(R.id.delete_button);
		shareButton = (Button) view.findViewById(R.id.share_button);
		
		deleteButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// delete files for this item...
				File galleryPath = StorageUtils.getGalleryDir();
				
				// Removes the item's directory, named by dirName, under the gallery directory.
				StorageUtils.deleteRecursively(new File(galleryPath, getGalleryItem().dirName));
				
				Toast.makeText(getActivity(), R.string.gallery_item_deleted, Toast.LENGTH_SHORT).show();
				// LocalGalleryFragment reloads its grid when it receives this code for request 1.
				getActivity().setResult(AppConfig.fifthRequestCode);

				getActivity().finish();
			}
		});
		
		shareButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// copy files for selected galery item..
				Item publishingItem = Item.createDraft();

				try {
					// Each file is copied only if the item has that path and the file exists;
					// missing files are skipped, so the draft may lack some formats.
					String mp4Path = publishingItem.getMp4Path(App.getAppContext());
					
					if(getGalleryItem().mp4Path != null && new File(getGalleryItem().mp4Path).exists()) {
						StorageUtils.copyFile(getGalleryItem().mp4Path, mp4Path);
					}

					String gifPath = publishingItem.getGifPath(App.getAppContext());
					
					if(getGalleryItem().gifPath != null && new File(getGalleryItem().gifPath).exists()) {
						StorageUtils.copyFile(getGalleryItem().gifPath, gifPath);
					}

					String jpgPath = publishingItem.getJpgPath(App.getAppContext());
					
					if(getGalleryItem().jpgPath != null && new File(getGalleryItem().jpgPath).exists()) {
						StorageUtils.copyFile(getGalleryItem().jpgPath, jpgPath);
					}

					publishingItem.setState(UploadStatus.UPLOADING);
				} catch(Exception ex) {
					Log.e("GalleryItemFragment", "Failed to copy files", ex);

					Toast.makeText(getActivity(), R.string.error_cannot_share_gif, Toast.LENGTH_SHORT).show();
					
					return;
				}

				Intent publishActivityIntent = new Intent(getActivity(), PublishActivity.class);

				publishActivityIntent.putExtra("com.dranodex.gifboom.item", publishingItem);

				startActivity(publishActivityIntent);
			}
		});
		
		return view;
	}
	/**
	 * Pauses the player before the superclass call, so playback stops while the screen is hidden.
	 */
	@Override
	public void onPause() {
		if (player != null) {
			player.pause();
		}
		
		super.onPause();
	}
	
	@Override
	public void onResume() {
		// An exception from play() is shown to the user as a toast with its message instead of
		// being thrown.
		try {
			if(player != null && getGalleryItem() != null) {
				player.play();
			}
		} catch(Exception ex) {
			Toast.makeText(getActivity(), ex.getMessage(), Toast.LENGTH_SHORT).show();
		}

		super.onResume();
	}
}
