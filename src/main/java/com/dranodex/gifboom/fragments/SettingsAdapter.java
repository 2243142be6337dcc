/*
 * Shows the fragment's items list in a ListView with two kinds of row: section headers, which are
 * plain and not clickable, and action rows with a title over a background chosen by the item's
 * rounded flags. It reads fragment.items on every call, so a list position means the same item
 * here as in SettingsFragment's click handler.
 */
package com.dranodex.gifboom.fragments;

import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dranodex.gifboom.R;

import org.holoeverywhere.LayoutInflater;

class SettingsAdapter extends BaseAdapter {

	final SettingsFragment fragment;
	
	SettingsAdapter(SettingsFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public int getCount() {
		return fragment.items.size();
	}

	@Override
	public Object getItem(int position) {
		return fragment.items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

    // 0 for section headers, 1 for regular items
    @Override
    public int getItemViewType(final int position) {
        return ((SettingsItem)getItem(position)).isSection ? 0 : 1;
    }

    // total number of unique types of views associated with the list
    @Override
    public int getViewTypeCount()
    {
        return 2;
    }

    // section headers are not clickable
    @Override
    public boolean isEnabled(final int position) {
        // Headers are built with action 0, so an enabled click on the section 0 header would match
        // section 0, action 0 and run the first friend-search action; disabling headers keeps
        // onItemClick from firing for them.
        return (getItemViewType(position) != 0 ) ;
    }
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SettingsItem item = (SettingsItem)getItem(position);
		
		SettingsViewHolder holder = null;

		if (convertView == null) {	
			if (item.isSection) {
				convertView = LayoutInflater.from(fragment.getActivity()).inflate(R.layout.list_row_simple_section_header, parent, false);
			} else {
				convertView = LayoutInflater.from(fragment.getActivity()).inflate(R.layout.list_row_simple_list_item, parent, false);
				
				holder = new SettingsViewHolder(this);
				holder.titleView = (TextView) convertView.findViewById(R.id.textView1);
				holder.inputLayout = (LinearLayout) convertView.findViewById(R.id.layout_input);
			}
			
			// Header rows store a null tag. Recycling by view type only hands a header view back
			// for another header, and that branch never reads the holder.
			convertView.setTag(holder);
		} else {
			holder = (SettingsViewHolder)convertView.getTag();
		}
	
		if (!item.isSection) {
			holder.titleView.setText(item.title);
			
			Resources resources = fragment.getActivity().getResources();
			
			// Rows default to the middle background. For example, an item built with the
			// four-argument constructor has both flags false and gets list_middle, while one with
			// only roundedTop set gets list_top.
			int resId = R.drawable.list_middle;
			
			if (item.roundedTop && item.roundedBottom) {
				resId = R.drawable.list_single;
			} else if (item.roundedTop) {
				resId = R.drawable.list_top;
			} else if (item.roundedBottom) {
				resId = R.drawable.list_bottom;
			}
			
			holder.inputLayout.setBackgroundDrawable(resources.getDrawable(resId));
		}
		
		return convertView;
	}
	
}
