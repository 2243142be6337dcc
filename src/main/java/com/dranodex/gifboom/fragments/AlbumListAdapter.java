/*
 * Backs a list of albums: each row shows the entry's name with its rank and a 75x75 thumbnail
 * decoded from its title. Rows are recycled through AlbumViewHolder. The list handed to the
 * constructor is kept both by ArrayAdapter and in items.
 */
package com.dranodex.gifboom.fragments;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dranodex.gifboom.R;
import com.dranodex.gifboom.model.Metadata;
import com.dranodex.gifboom.util.BitmapUtils;

import java.util.ArrayList;

import org.holoeverywhere.LayoutInflater;

/**
 * Lists Metadata entries, each with a label and a thumbnail. getItems returns the same list that
 * backs the adapter, so changes to it show on the next notify.
 */
public class AlbumListAdapter extends ArrayAdapter<Metadata> {
	/**
	 * Held for the fragment's use; getView does not read it.
	 */
	final AlbumListFragment owner;
	private int layoutResId;

	private ArrayList<Metadata> items;
	private Context context;

	public AlbumListAdapter(AlbumListFragment owner, Context context, int layoutResourceId, ArrayList data) {
		
		// The same list goes to ArrayAdapter, so its count and getView's lookups agree.
		super(context, layoutResourceId, data);
		this.owner = owner;
		this.layoutResId = layoutResourceId;
		this.items = data;
		this.context = context;

	}

	public ArrayList<Metadata> getItems() {
		return items;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// A recycled row reuses the holder stored in its tag, so findViewById runs once per row.
		View row = convertView;
		AlbumViewHolder holder = null;

		if (row == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			row = inflater.inflate(layoutResId, parent, false);

			holder = new AlbumViewHolder();
		
			holder.cover = (ImageView) row.findViewById(R.id.coverImageView);
			holder.label = (TextView) row.findViewById(R.id.titleTextView);
			row.setTag(holder);
		}

		else {
			holder = (AlbumViewHolder) row.getTag();
		}

		// position indexes the shared list, so it must be within the size ArrayAdapter reports.
		Metadata album = items.get(position);

		// Example: name "Trip" with rank 3 shows "Trip (3)".
		holder.label.setText(album.getName()+" (" +album.getRank()+")");

		// 75x75 thumbnail
		Bitmap bmp = BitmapUtils.decodeScaledBitmap(album.getTitle(), 75, 75);	
		
		// The thumbnail is decoded on every call, including for recycled rows, on the thread that
		// runs getView.
		BitmapDrawable background = new BitmapDrawable(bmp);
		holder.cover.setImageDrawable(background);

		return row;
	}
}
