/*
 * Supplies a list of ten identical rows inflated from wo_zhangpian_list_item and binds no data to
 * them. getView inflates a row and tags it with an empty ListItemsView holder when nothing is
 * recycled, otherwise reads the holder back from the tag, then returns the row unchanged.
 */
package com.welnotra.ui.wo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.welnotra.ui.R;

public class ImageBrowserListAdapter extends BaseAdapter {
	Context context;
	private LayoutInflater layoutInflater;
	public  ImageBrowserListAdapter(Context context){
		this.layoutInflater = LayoutInflater.from(context);
		this.context=context;
	}
	@Override
	public int getCount() {
		// Fixed at ten rows; there is no backing list, so getItem yields null and getItemId yields
		// 0 for every position.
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
		if (convertView == null) {
			listItemsView = new ListItemsView();
			// 获取list_item布局文件的视图
			convertView = layoutInflater.inflate(R.layout.wo_zhangpian_list_item, null);

			// 设置控件集到convertView
			convertView.setTag(listItemsView);
		} else {
			listItemsView = (ListItemsView) convertView.getTag();
		}


		return convertView;
	}

	/** 
	* ListView中listitem的布局结构
	*/
	public final class ListItemsView { // 自定义控件集合
		
	}
}
