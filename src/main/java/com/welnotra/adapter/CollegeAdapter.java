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
import com.welnotra.ui.school.model.College;
import com.welnotra.view.QuickAlphabeticBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The colleges of a college type; the search text keeps those whose name holds it or whose sort
 * key starts with it. Gives the alphabet bar the first row of each letter.
 */
public class CollegeAdapter extends BaseAdapter implements Filterable {
	private Context context;
	private List<College> all;
	private List<College> shown;
	private QuickAlphabeticBar alpha;

	public CollegeAdapter(Context context, List<College> list, QuickAlphabeticBar alpha) {
		this.context = context;
		this.all = new ArrayList<College>(list);
		this.alpha = alpha;
		show(all);
	}

	private void show(List<College> list) {
		shown = list;
		HashMap<String, Integer> alphaIndexer = new HashMap<String, Integer>();
		for (int i = list.size() - 1; i >= 0; i--) {
			alphaIndexer.put(QuickAlphabeticBar.letterOf(list.get(i).getNameSort()), i);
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
		TextView view = (TextView) (convertView != null ? convertView
				: LayoutInflater.from(context).inflate(R.layout.list_item_1, parent, false));
		view.setText(shown.get(position).getCollegeName());
		return view;
	}

	@Override
	public Filter getFilter() {
		return new Filter() {
			@Override
			protected FilterResults performFiltering(CharSequence s) {
				List<College> found = new ArrayList<College>();
				String text = s.toString().trim().toLowerCase();
				for (College college : all) {
					String sort = college.getNameSort() == null ? "" : college.getNameSort().toLowerCase();
					if (college.getCollegeName().contains(text) || sort.startsWith(text)) {
						found.add(college);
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
				show((List<College>) results.values);
				notifyDataSetChanged();
			}
		};
	}
}
