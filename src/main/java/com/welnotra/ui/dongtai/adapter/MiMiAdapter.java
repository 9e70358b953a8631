/*
 * Supplies a list with a fixed ten rows, each a new or recycled dongtai_3_item view with no data
 * bound to it.
 */
package com.welnotra.ui.dongtai.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.welnotra.ui.R;

public class MiMiAdapter extends BaseAdapter {
	private LayoutInflater layoutInflater;
	Activity context;

	public MiMiAdapter(Activity context) {
		super();
		layoutInflater = LayoutInflater.from(context);
		this.context = context;
	}

	@Override
	public int getCount() {
		return 10;
	}

	@Override
	public Object getItem(int position) {
		// Rows carry no data: getItem returns null and getItemId returns 0 for every position, so
		// callers cannot tell rows apart by item or id.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup arg2) {
		ListItemsView listItemsView = null;
		if (convertView == null) {
			listItemsView = new ListItemsView();
			convertView = layoutInflater.inflate(R.layout.dongtai_3_item, null);

			convertView.setTag(listItemsView);

		} else {
			listItemsView = (ListItemsView) convertView.getTag();
		}

		return convertView;
	}

	public final class ListItemsView {

	}

}
