/*
 * Keeps a copy of the full list plus a current list that the filter replaces. Each time the
 * current list changes, show rebuilds the letter-to-row map for the alphabet bar. Subclasses
 * supply only the shown name and the sort key. The Filter runs performFiltering on a worker
 * thread, and publishResults swaps in the new list on the main thread.
 */
package com.welnotra.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.welnotra.ui.R;
import com.welnotra.view.QuickAlphabeticBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * A list of named rows sorted by their sort key; the search text keeps those whose name holds it
 * or whose sort key starts with it. Gives the alphabet bar the first row of each letter.
 */
public abstract class AlphabetAdapter<T> extends BaseAdapter implements Filterable {
	protected abstract String nameOf(T item);

	protected abstract String sortOf(T item);

	private Context context;
	private List<T> all;
	private List<T> shown;
	private QuickAlphabeticBar alpha;

	public AlphabetAdapter(Context context, List<T> list, QuickAlphabeticBar alpha) {
		this.context = context;
		// Copied, so later changes to the caller's list don't change what the filter searches.
		this.all = new ArrayList<T>(list);
		this.alpha = alpha;
		show(all);
	}

	private void show(List<T> list) {
		shown = list;
		HashMap<String, Integer> alphaIndexer = new HashMap<String, Integer>();
		// Walks backwards so that for each letter the last put wins, which is the smallest index.
		// With rows A0, A1, B2 the map gets A→0 and B→2. The rows must already be in sort-key
		// order for a letter's rows to sit together.
		for (int i = list.size() - 1; i >= 0; i--) {
			alphaIndexer.put(QuickAlphabeticBar.letterOf(sortOf(list.get(i))), i);
		}
		alpha.setAlphaIndexer(alphaIndexer);
	}

	@Override
	public int getCount() {
		return shown.size();
	}

	@Override
	public Object getItem(int position) {
		return shown.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Reuses the recycled row when given one. The inflated layout's root must be a TextView,
		// or the cast throws.
		TextView view = (TextView) (convertView != null ? convertView
				: LayoutInflater.from(context).inflate(R.layout.list_item_1, parent, false));
		view.setText(nameOf(shown.get(position)));
		return view;
	}

	@Override
	public Filter getFilter() {
		return new Filter() {
			@Override
			protected FilterResults performFiltering(CharSequence s) {
				List<T> found = new ArrayList<T>();
				// A blank search trims to the empty text, which every name contains, so all rows
				// come back.
				String text = s.toString().trim().toLowerCase();
				for (T item : all) {
					// A null sort key is read as empty, so startsWith cannot throw.
					String sort = sortOf(item) == null ? "" : sortOf(item).toLowerCase();
					if (nameOf(item).contains(text) || sort.startsWith(text)) {
						found.add(item);
					}
				}
				FilterResults results = new FilterResults();
				results.values = found;
				results.count = found.size();
				return results;
			}

			@SuppressWarnings("unchecked")
			@Override
			protected void publishResults(CharSequence s, FilterResults results) {
				show((List<T>) results.values);
				notifyDataSetChanged();
			}
		};
	}
}
