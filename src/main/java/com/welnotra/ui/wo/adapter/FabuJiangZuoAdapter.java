/*
 * Supplies a list of ten rows, each inflated from the welnotra_xuanjianghui_item layout with no
 * per-position data bound to it. getView reuses a recycled row when the list passes one back. On
 * first inflation it stores a ListItemsView holder in the view's tag, and on every call it hides
 * the holder's favorite area.
 */
package com.welnotra.ui.wo.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;

import com.welnotra.ui.R;

public class FabuJiangZuoAdapter extends BaseAdapter {
	Activity context;
	private LayoutInflater layoutInflater;
	public  FabuJiangZuoAdapter(Activity context){
		this.layoutInflater = LayoutInflater.from(context);
		this.context=context;
	}
	@Override
	public int getCount() {
		// The row count is fixed at ten whatever data exists, and every position looks the same.
		return 10;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ListItemsView listItemsView;
		// A null convertView means no recycled row is available, so a fresh one is inflated and
		// tagged; otherwise the holder stored in the tag earlier is read back.
		if (convertView == null) {
			listItemsView = new ListItemsView();
			// 获取list_item布局文件的视图
			convertView = layoutInflater.inflate(R.layout.welnotra_xuanjianghui_item, null);

			// 设置控件集到convertView
			convertView.setTag(listItemsView);
		} else {
			listItemsView = (ListItemsView) convertView.getTag();
		}
		listItemsView.favorite.setVisibility(View.GONE);
		

		return convertView;
	}

	/** 
	* ListView中listitem的布局结构
	*/
	public final class ListItemsView {
		private RelativeLayout favorite;
	}
}
