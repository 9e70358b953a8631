/*
 * Shows ten photo rows from the wo_zhaopian_item layout, each with a styled date label and an
 * image that opens ZhaoPianLookActivity when tapped. getView recycles rows through a ListItemsView
 * holder kept in the view tag. On every call it then looks up the time and image views, builds the
 * label and attaches the click listener. No photo data or position is passed to the opened screen.
 */
package com.welnotra.ui.wo.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welnotra.ui.R;
import com.welnotra.ui.wo.ZhaoPianLookActivity;

public class PingLunAbleAdapter extends BaseAdapter {
	Activity context;
	private LayoutInflater layoutInflater;
	public  PingLunAbleAdapter(Activity context){
		this.layoutInflater = LayoutInflater.from(context);
		this.context=context;
	}
	@Override
	public int getCount() {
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
			convertView = layoutInflater.inflate(R.layout.wo_zhaopian_item, null);

			// 设置控件集到convertView
			convertView.setTag(listItemsView);
		} else {
			listItemsView = (ListItemsView) convertView.getTag();
		}
		// The two views are looked up on every call, recycled rows included, so the holder saves
		// only the tag lookup and not the findViewById calls.
		listItemsView.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
		listItemsView.im_zhaopian = (ImageView) convertView.findViewById(R.id.im_zhaopian);
		// The label text is constant. The exclusive-exclusive spans make character 0 and
		// characters 2 and 3 bold italic at 20dp, and the remaining characters keep the TextView's
		// own style.
		SpannableString ss = new SpannableString("9月27日");
		ss.setSpan(new StyleSpan(Typeface.BOLD_ITALIC),0,1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		ss.setSpan(new AbsoluteSizeSpan(20,true), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		ss.setSpan(new StyleSpan(Typeface.BOLD_ITALIC),2,4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		ss.setSpan(new AbsoluteSizeSpan(20,true), 2, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		listItemsView.tv_time.setText(ss);
		// Each bind replaces the image's previous listener. The listener starts the viewer using
		// the adapter's activity as the context.
		listItemsView.im_zhaopian.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,ZhaoPianLookActivity.class);
				context.startActivity(intent);
			}
		});
		return convertView;
	}

	/** 
	* ListView中listitem的布局结构
	*/
	public final class ListItemsView { // 自定义控件集合
		private TextView tv_time ;
		private ImageView im_zhaopian;
	}
}
