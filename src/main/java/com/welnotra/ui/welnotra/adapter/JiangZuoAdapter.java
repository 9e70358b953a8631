/*
 * Binds a list of Lecture objects to rows showing a thumbnail, title, time span, location and
 * type. Rows are recycled through a ListItemsView holder kept in the view's tag, and every bind
 * attaches fresh click listeners for the current lecture. The thumbnail opens a full-size photo
 * viewer. The row body and its button both open the lecture detail screen for a result on the
 * hosting activity.
 */
package com.welnotra.ui.welnotra.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.iiseeuu.asyncimage.widget.AsyncImageView;
import com.welnotra.service.ServerUrl;
import com.welnotra.ui.R;
import com.welnotra.ui.welnotra.JiangZuoInfActivity;
import com.welnotra.ui.welnotra.model.Lecture;
import com.welnotra.ui.wo.ZhaoPianLookActivity;

import java.util.ArrayList;
import java.util.List;

public class JiangZuoAdapter extends BaseAdapter {

	private LayoutInflater					layoutInflater;
	/**
	 * Starts empty, so the one-argument constructor gives zero rows. The two-argument constructor
	 * replaces it with the caller's list itself, which must not be null because getCount() calls
	 * size().
	 */
	private List<Lecture>					mLecture	= new ArrayList<Lecture>();
	Activity context;
	public JiangZuoAdapter(Activity context) {
		this.layoutInflater = LayoutInflater.from(context);
		this.context = context;
	}
	public JiangZuoAdapter(Activity context, List<Lecture> lecture) {
		this.layoutInflater = LayoutInflater.from(context);
		this.context = context;
		this.mLecture = lecture;
	}
	@Override
	public int getCount() {
		return mLecture.size();
	}

	@Override
	public Object getItem(int position) {
		return mLecture.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids are just positions, so they shift when the list changes.
		return position;
	}

	@Override
	public View getView(int arg0, View convertView, ViewGroup arg2) {
		ListItemsView listItemsView = null;
		// Views are found once per inflated row and cached in the holder; recycled rows reuse them
		// from the tag.
		if (convertView == null) {
			listItemsView = new ListItemsView();
			convertView = layoutInflater.inflate(R.layout.welnotra_xuanjianghui_item, null);
			listItemsView.ll_second= (LinearLayout) convertView.findViewById(R.id.ll_second);
			listItemsView.iv_image = (AsyncImageView) convertView.findViewById(R.id.iv_image);
			listItemsView.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
			listItemsView.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			listItemsView.tv_address = (TextView) convertView.findViewById(R.id.tv_address);
			listItemsView.tv_typeName = (TextView) convertView.findViewById(R.id.tv_typeName);
			listItemsView.ib_second = (ImageButton) convertView.findViewById(R.id.ib_second);
			convertView.setTag(listItemsView);
		} else {
			listItemsView = (ListItemsView) convertView.getTag();
		} 
		// Final so the click listeners below capture this row's lecture rather than whatever the
		// row shows later.
		final Lecture lecture= (Lecture) getItem(arg0);
		if(lecture.getImage() ==null){
			listItemsView.iv_image.setImageResource(R.drawable.zanwutupian);
			// A recycled row keeps its old listener, which would open the previous lecture's photo.
			listItemsView.iv_image.setOnClickListener(null);
		}else{
			// The thumbnail URL is the MIN prefix, the user id, a slash and the image name. For
			// example, user 7 and image a.jpg give MIN + "7/a.jpg"; the click uses the MAX prefix
			// with the same path.
			listItemsView.iv_image.setUrl(ServerUrl.LECTURE_IMAGE_ADRESS_MIN+lecture.getUserId()+"/"+lecture.getImage());
			listItemsView.iv_image.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (lecture.getImage() != null) {
						ArrayList<String> list1 = new ArrayList<String>();
						list1.add(ServerUrl.LECTURE_IMAGE_ADRESS_MAX
								+ lecture.getUserId() + "/" + lecture.getImage());
						Intent intent1 = new Intent(context,
								ZhaoPianLookActivity.class);
						// The viewer gets a one-item list and starts at index 0.
						intent1.putExtra("position", 0);
						intent1.putStringArrayListExtra("list", list1);
						context.startActivity(intent1);
					}

				}
			});
		}
		listItemsView.tv_title.setText(lecture.getTitle());
		// Begin and end times go on two lines in one view.
		listItemsView.tv_time.setText(lecture.getBeginsTime()+"\n"+lecture.getEndsTime());
		listItemsView.tv_address.setText(lecture.getLocation());
		listItemsView.tv_typeName.setText(lecture.getType());

		// Listeners are reset on every bind so a recycled row opens the lecture it now shows;
		// request code 1 returns the result to the hosting activity's onActivityResult.
		listItemsView.ll_second.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent1=new Intent(context,JiangZuoInfActivity.class);
				Bundle bundle=new Bundle();
				bundle.putSerializable("lecture", lecture);
				intent1.putExtras(bundle);
				
				context.startActivityForResult(intent1, 1);
			}
		});
		listItemsView.ib_second.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent1=new Intent(context,JiangZuoInfActivity.class);
				Bundle bundle=new Bundle();
				bundle.putSerializable("lecture", lecture);
				intent1.putExtras(bundle);
				
				context.startActivityForResult(intent1, 1);
			}
		});
		return convertView;
	}

	/**
	 * View holder for one row; its fields are filled once in getView and read back from the tag.
	 */
	public final class ListItemsView {
		AsyncImageView	iv_image;
		TextView		tv_title;
		TextView		tv_time;
		LinearLayout 	ll_second;
		TextView		tv_address;
		TextView		tv_typeName;
		ImageButton		ib_second;
	}
}
