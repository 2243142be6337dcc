/*
 * Backs the popular-photos grid with a list of Item objects. PopularFragment fills it through
 * setItems followed by notifyDataSetChanged. getView binds each Item to a recycled image cell,
 * loading the item's media URL with Universal Image Loader under the fragment's displayOptions; a
 * tap on the image opens ItemDetailActivity for that item's id. The adapter reads whatever list
 * setItems last handed it, and each position doubles as the row id.
 */
package com.dranodex.gifboom.fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.dranodex.gifboom.ItemDetailActivity;
import com.dranodex.gifboom.R;
import com.dranodex.gifboom.model.Item;
import com.dranodex.gifboom.util.Utils;

import java.util.ArrayList;
import java.util.List;

import org.holoeverywhere.LayoutInflater;

public class PopularAdapter extends BaseAdapter {

    /**
     * Package-visible reference used to start activities from a cell tap and to read
     * displayOptions; the fragment builds displayOptions in onCreate before it creates this
     * adapter, so the options exist before any cell binds.
     */
    final PopularFragment fragment;
    private List<Item> items;
    private Context context;

    public PopularAdapter(PopularFragment fragment, Context context) {
        // Starts with an empty list so getCount returns 0 and the grid stays blank until the first
        // load delivers items.
        this.items = new ArrayList<Item>();
        this.fragment = fragment;
        this.context = context;
    }

    /**
     * Keeps the caller's list reference itself; the grid redraws only after the caller also calls
     * notifyDataSetChanged, as PopularLoadTask does.
     */
    public void setItems(List<Item> items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the grid asks for no cells.
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is the id, so ids are not stable across reloads: id 3 always means the
        // fourth cell of the current list.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = null;
        PopularViewHolder viewHolder;
        // Only new cells inflate the layout and look up the ImageView; recycled cells reuse the
        // holder stored in the view's tag.
        if (convertView == null) {
            view = LayoutInflater.from(context).inflate(R.layout.grid_photo_item, parent, false);
            viewHolder = new PopularViewHolder(this);
            viewHolder.image = (ImageView) view.findViewById(R.id.imageview_photo_item);
            // FIT_XY stretches every bitmap to the cell's bounds without keeping its aspect ratio.
            viewHolder.image.setScaleType(ScaleType.FIT_XY);
            view.setTag(viewHolder);
        } else {
            view = convertView;
            viewHolder = (PopularViewHolder) view.getTag();
        }
        
        // A new listener is set on every bind, replacing the one from the row this view showed
        // before recycling, so a tap opens the item now at this position.
        viewHolder.image.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.logFlurryEvent("Popular_ItemClicked");
                Item item = (Item)getItem(position);
                Intent intent = new Intent(fragment.getActivity(), ItemDetailActivity.class);
                intent.putExtra("com.dranodex.gifboom.itemid", item.getItemId());
                fragment.startActivity(intent);
                // Passing 0, 0 turns off the transition animation into the detail screen.
                fragment.getActivity().overridePendingTransition(0, 0);
            } });
        
        // Shows the stub drawable from displayOptions until the bitmap arrives; the listener's
        // three callbacks are empty, so results need no handling here.
        ImageLoader.getInstance().displayImage(items.get(position).getMediaUrl(),
                viewHolder.image, fragment.displayOptions, new SimpleImageLoadingListener() {

                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                    }
                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    }
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    }
                });
        return view;
    }
}
