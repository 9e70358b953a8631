/*
 * Adapts a fixed array of strings to a list, with row position equal to array index. The item id
 * is the position too, so a clicked position indexes the array the caller passed.
 */
package com.welnotra.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welnotra.ui.R;

/** The rows of a SimpleListDialog: one text each. */
public class SimpleListDialogAdapter extends BaseAdapter {

	private Context mContext;
	private String[] mItems;

	public SimpleListDialogAdapter(Context context, String[] items) {
		mContext = context;
		mItems = items;
	}

	@Override
	public int getCount() {
		return mItems.length;
	}

	@Override
	public Object getItem(int position) {
		return mItems[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Inflates a row only when none is recycled, then rebinds the text on every call, because
		// a recycled row still shows its old text.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.listitem_dialog, parent, false);
		}
		((TextView) convertView.findViewById(R.id.listitem_dialog_text)).setText(mItems[position]);
		return convertView;
	}
}
