/*
 * Lists a user's photos from Photo records and groups consecutive photos that share an
 * insertion-time string under one date label. getView reuses a ListItemsView holder through the
 * row tag, styles the date, and shows or hides it by comparing with the previous photo. It then
 * loads the thumbnail and wires the row to ZhaoPianLookActivity. The viewer receives the separate
 * arrayList of URLs passed to the constructor, starting at the row's position, so that list's
 * order has to match mPhoto.
 */
package com.welnotra.ui.wo.adapter;

import android.app.Activity;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.iiseeuu.asyncimage.widget.AsyncImageView;
import com.welnotra.service.ServerUrl;
import com.welnotra.ui.R;
import com.welnotra.ui.wo.ZhaoPianLookActivity;
import com.welnotra.ui.wo.model.Photo;

import java.util.ArrayList;
import java.util.List;

public class ZhaoPianAdapter extends BaseAdapter {
	private Activity context;
	private List<Photo> mPhoto = new ArrayList<Photo>();
	private LayoutInflater layoutInflater;
	private ArrayList<String> arrayList = new ArrayList<String>();

	public ZhaoPianAdapter(Activity context, List<Photo> mPhoto,
			ArrayList<String> arrayList) {
		this.layoutInflater = LayoutInflater.from(context);
		this.context = context;
		this.mPhoto = mPhoto;
		// Both lists are kept by reference: mPhoto drives the rows, and arrayList is handed
		// unchanged to the viewer on every click.
		this.arrayList = arrayList;

	}

	@Override
	public int getCount() {
		return mPhoto.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ListItemsView listItemsView;
		if (convertView == null) {
			listItemsView = new ListItemsView();
			// 获取list_item布局文件的视图
			convertView = layoutInflater
					.inflate(R.layout.wo_zhaopian_item, null);
			// 获取控件对象
			listItemsView.tv_time = (TextView) convertView
					.findViewById(R.id.tv_time);
			listItemsView.im_zhaopian = (AsyncImageView) convertView
					.findViewById(R.id.im_zhaopian);
			listItemsView.ll_on = (LinearLayout) convertView
					.findViewById(R.id.ll_on);
			listItemsView.tv_content = (TextView) convertView
					.findViewById(R.id.tv_content);
			listItemsView.ll_line = (LinearLayout) convertView
					.findViewById(R.id.ll_line);
			// 设置控件集到convertView
			convertView.setTag(listItemsView);
		} else {
			listItemsView = (ListItemsView) convertView.getTag();
		}
		// Photos are read directly from mPhoto by index; getItem is not used here.
		Photo photo = mPhoto.get(position);
		// If the time string is longer than five characters, characters 0–1 and 3–4 are enlarged
		// to 27dp. Shorter strings get only characters 0–1 enlarged, at 25dp. A six-character
		// string therefore keeps index 2 and index 5 at normal size.
		SpannableString ss = new SpannableString(photo.getInserTime());
		if (photo.getInserTime().length() > 5) {
			ss.setSpan(new AbsoluteSizeSpan(27, true), 0, 2,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			ss.setSpan(new AbsoluteSizeSpan(27, true), 3, 5,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		} else {
			ss.setSpan(new AbsoluteSizeSpan(25, true), 0, 2,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		// The first row always shows its date and hides ll_line. A later row shows its date and
		// ll_line only when its time string differs from the previous row's, so equal strings fall
		// under one heading. Every branch sets both the text and the visibility because recycled
		// rows carry the previous state.
		if (position == 0) {
			listItemsView.tv_time.setText(ss);
			listItemsView.ll_line.setVisibility(View.GONE);
		} else {
			Photo photo2 = mPhoto.get(position - 1);
			if (photo.getInserTime().equals(photo2.getInserTime())) {
				listItemsView.tv_time.setText("");
				listItemsView.ll_line.setVisibility(View.GONE);
			} else {
				listItemsView.tv_time.setText(ss);
				listItemsView.ll_line.setVisibility(View.VISIBLE);
			}
		}
		// The thumbnail URL is the small photo base + user account id + "/" + image file name.
		listItemsView.im_zhaopian.setUrl(ServerUrl.PHOTO_IMAGE_ADRESS_MIN
				+ photo.getUserAccountId() + "/" + photo.getImageAddress());
		listItemsView.tv_content.setText(photo.getContent());
		listItemsView.ll_on.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, ZhaoPianLookActivity.class);
				// The row position becomes the start index into arrayList, so the viewer opens on
				// the matching photo only when arrayList holds one URL per photo in the same order
				// as mPhoto.
				intent.putExtra("position", position);
				intent.putStringArrayListExtra("list", arrayList);
				context.startActivity(intent);

			}
		});

		return convertView;
	}

	/**
	 * ListView中listitem的布局结构
	 */
	public final class ListItemsView { // 自定义控件集合
		private TextView tv_time;
		private AsyncImageView im_zhaopian;
		private LinearLayout ll_on;
		private TextView tv_content;
		private LinearLayout ll_line;
	}
}
