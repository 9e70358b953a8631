/*
 * Binds UsedBooks listings into rows with thumbnail, title, type, school, condition text, price,
 * state icon and publish time. Tapping the row or its button opens SecondInfActivity with the
 * listing under "usedBooks", using startActivityForResult with request code 1 so the hosting
 * Activity gets the result. Tapping a thumbnail opens ZhaoPianLookActivity on the full-size image.
 * Views are reused through a holder kept in each row's tag.
 */
package com.welnotra.ui.shenghuo.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.iiseeuu.asyncimage.widget.AsyncImageView;
import com.welnotra.service.ServerUrl;
import com.welnotra.ui.R;
import com.welnotra.ui.shenghuo.SecondInfActivity;
import com.welnotra.ui.shenghuo.model.UsedBooks;
import com.welnotra.ui.wo.ZhaoPianLookActivity;

import java.util.ArrayList;
import java.util.List;

public class SecondAdapter extends BaseAdapter {

	/**
	 * With the one-argument constructor this stays empty, so getCount is 0.
	 */
	private List<UsedBooks> mUsedBooks = new ArrayList<UsedBooks>();

	private LayoutInflater layoutInflater;
	
	/**
	 * An Activity is needed because clicks call startActivityForResult.
	 */
	Activity context;
	String[] conditions;
	public SecondAdapter(Activity context) {
		this.layoutInflater = LayoutInflater.from(context);
		this.context = context;
	}

	public SecondAdapter(Activity context, List<UsedBooks> mUsedBooks) {
		this.layoutInflater = LayoutInflater.from(context);
		this.context = context;
		this.mUsedBooks = mUsedBooks;
		// Condition labels come from R.array.conditions; getView indexes them by getConditions(),
		// which must be a valid index.
		conditions=context.getResources().getStringArray(R.array.conditions);
	}

	@Override
	public int getCount() {
		return mUsedBooks.size();
	}

	@Override
	public Object getItem(int position) {
		return mUsedBooks.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ListItemsView listItemsView;
		// Views are inflated and looked up only for a new row; recycled rows reuse the tagged
		// holder.
		if (convertView == null) {
			listItemsView = new ListItemsView();

			convertView = this.layoutInflater.inflate(
					R.layout.shenghuo_second_item, null);
			listItemsView.ll_second = (LinearLayout) convertView.findViewById(R.id.ll_second);
			listItemsView.iv_image = (AsyncImageView) convertView
					.findViewById(R.id.iv_image);
			listItemsView.tv_title = (TextView) convertView
					.findViewById(R.id.tv_title);
			listItemsView.tv_typeName = (TextView) convertView
					.findViewById(R.id.tv_typeName);
			listItemsView.tv_schoolName = (TextView) convertView
					.findViewById(R.id.tv_schoolName);
			listItemsView.tv_conditions = (TextView) convertView
					.findViewById(R.id.tv_conditions);
			listItemsView.tv_price = (TextView) convertView
					.findViewById(R.id.tv_price);
			listItemsView.tv_state = (ImageView) convertView
					.findViewById(R.id.tv_state);
			listItemsView.tv_time = (TextView) convertView
					.findViewById(R.id.tv_time);
			listItemsView.ib_second = (ImageButton) convertView
					.findViewById(R.id.ib_second);
			convertView.setTag(listItemsView);
		} else {
			listItemsView = (ListItemsView) convertView.getTag();
		}
		final UsedBooks usedBooks=(UsedBooks) getItem(position);
		// Without an image the placeholder is shown and the listener cleared, since a recycled row
		// would otherwise keep the previous row's image click.
		if(usedBooks.getImage()==null)
		{
			listItemsView.iv_image.setImageResource(R.drawable.zanwutupian);
			listItemsView.iv_image.setOnClickListener(null);
		}
		else
		{
		// Thumbnail URL is the MIN base, the user id, a slash and the image name: user 7 with
		// a.jpg gives the MIN base plus "7/a.jpg"; the click opens the same path under the MAX
		// base.
		listItemsView.iv_image.setUrl(ServerUrl.USEDBOOKS_IMAGE_ADRESS_MIN
				+ mUsedBooks.get(position).getUserId() + "/"
				+ mUsedBooks.get(position).getImage());
		listItemsView.iv_image.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(usedBooks.getImage()==null)
				{
					return;
				}
				else
				{
				ArrayList<String> list=new ArrayList<String>();
				list.add(ServerUrl.USEDBOOKS_IMAGE_ADRESS_MAX+usedBooks.getUserId()+"/"+usedBooks.getImage());
				
				Intent intent = new Intent(context,ZhaoPianLookActivity.class);
				// The viewer gets a one-element list and starts at index 0.
				intent.putExtra("position", 0);
				intent.putStringArrayListExtra("list",list);
				context.startActivity(intent);	
				}
			}
		});
		}
		listItemsView.tv_title.setText(usedBooks.getBookTitle());
		listItemsView.tv_typeName.setText(usedBooks.getSpecificBook());
		listItemsView.tv_schoolName.setText(usedBooks.getSchoolName());
		listItemsView.tv_conditions.setText(conditions[usedBooks.getConditions()]);
		// Price is shown with a "￥" prefix.
		listItemsView.tv_price.setText("￥" + mUsedBooks.get(position).getPrice());
		// State 1 uses the read background; any other value uses the send background.
		if(usedBooks.getState()==1)
		{
			listItemsView.tv_state.setBackgroundResource(R.drawable.bg_msgbox_state_read);
		}
		else
		{
		    listItemsView.tv_state.setBackgroundResource(R.drawable.bg_msgbox_state_send);
		}
		listItemsView.tv_time.setText(usedBooks.getPublishedTime());
		listItemsView.ll_second.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,
						SecondInfActivity.class);
				Bundle mBundle = new Bundle();
				mBundle.putSerializable("usedBooks", usedBooks);
				intent.putExtras(mBundle);
				// Request code 1; the result goes to the Activity's onActivityResult.
				context.startActivityForResult(intent, 1);
			}
		});
		// The button opens the same screen as tapping the row.
		listItemsView.ib_second.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,
						SecondInfActivity.class);
				Bundle mBundle = new Bundle();
				mBundle.putSerializable("usedBooks", usedBooks);
				intent.putExtras(mBundle);
				context.startActivityForResult(intent, 1);
			}
		});
		return convertView;
	}

	public final class ListItemsView {
		LinearLayout ll_second;
		AsyncImageView iv_image;
		TextView tv_title, tv_typeName, tv_price, tv_time, tv_schoolName,
				tv_conditions;
		ImageView tv_state;
		ImageButton ib_second;
	}

}
