/*
 * Shows each string by the part after its first comma, so "12,Law" reads "Law". A string without a
 * comma shows whole, because indexOf gives -1 and the substring starts at 0.
 */
package com.welnotra.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welnotra.ui.R;

import java.util.List;

/** The second level of a category popup: entries "id,name", shown by name. */
public class Categorylist2Adapter extends BaseAdapter {

	private Context context;
	private List<String> mList;

	public Categorylist2Adapter(Context context, List<String> list) {
		this.context = context;
		this.mList = list;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the list view shows no rows instead of failing.
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = LayoutInflater.from(context).inflate(R.layout.category_item, null);
		String entry = mList.get(position);
		((TextView) view.findViewById(R.id.name)).setText(entry.substring(entry.indexOf(',') + 1));
		return view;
	}
}
