/*
 * Binds a list of Trends posts to dongtai_1_item rows that show the poster's avatar, name, time,
 * school, text and an optional picture. Taps lead to other screens: the picture opens a full-size
 * viewer, the comment button and the post body open ShuoShuoActivity with the whole Trends object,
 * and the avatar opens UserInfActivity for the poster. Views are reused through a ListItemsView
 * tag, and all text and listeners are rebound on every getView call.
 */
package com.welnotra.ui.dongtai.adapter;

import android.content.Context;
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
import com.welnotra.service.TrendsService;
import com.welnotra.ui.R;
import com.welnotra.ui.address.UserInfActivity;
import com.welnotra.ui.dongtai.ShuoShuoActivity;
import com.welnotra.ui.release.model.Trends;
import com.welnotra.ui.wo.ZhaoPianLookActivity;

import java.util.ArrayList;
import java.util.List;

public class ZuiXinAdapter extends BaseAdapter {
	private LayoutInflater layoutInflater;
	Context context;
	ListItemsView listItemsView = null;
	List<Trends> list = new ArrayList<Trends>();
	long id = 0;
	Long UserAccountId;
	/**
	 * With this constructor, list stays the empty ArrayList, so getCount is 0, and UserAccountId
	 * stays null.
	 */
	public ZuiXinAdapter(Context context) {
		super();
		layoutInflater = LayoutInflater.from(context);
		this.context = context;
	}
	public ZuiXinAdapter(Context context,List<Trends> list,Long UserAccountId) {
		super();
		layoutInflater = LayoutInflater.from(context);
		this.context = context;
		// The list is stored by reference, so the caller's later edits reach the adapter; it must
		// not be null.
		this.list = list;
		this.UserAccountId=UserAccountId;
	}

	TrendsService trendsService = new TrendsService();

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int index) {
		return list.get(index);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup arg2) {
		ListItemsView listItemsView = null;
		if (convertView == null) {
			listItemsView = new ListItemsView();
			convertView = layoutInflater.inflate(R.layout.dongtai_1_item, null);
			listItemsView.iv_headimage = (AsyncImageView) convertView
					.findViewById(R.id.iv_headimage);
			listItemsView.ll_dongtai = (LinearLayout) convertView
					.findViewById(R.id.ll_dongtai);

			listItemsView.tv_name = (TextView) convertView
					.findViewById(R.id.tv_name);
			listItemsView.tv_time = (TextView) convertView
					.findViewById(R.id.tv_time);
			listItemsView.tv_school = (TextView) convertView
					.findViewById(R.id.tv_school);
			listItemsView.tv_content = (TextView) convertView
					.findViewById(R.id.tv_content);
			listItemsView.iv_image = (AsyncImageView) convertView
					.findViewById(R.id.iv_image);
			listItemsView.ll_1 = (LinearLayout) convertView
					.findViewById(R.id.ll_1);
			listItemsView.ll_pinglun = (ImageButton) convertView
					.findViewById(R.id.ll_pinglun);
			convertView.setTag(listItemsView);
		} else {
			listItemsView = (ListItemsView) convertView.getTag();
		}
		Trends e = (Trends) getItem(position);
		listItemsView.tv_name.setText(list.get(position).getName());
		listItemsView.tv_time.setText(list.get(position).getInserTime());
		listItemsView.tv_school.setText(list.get(position).getSchoolName());
		listItemsView.tv_content.setText(list.get(position).getContent());
		listItemsView.iv_headimage.setUrl(ServerUrl.HEAD_IMAGE_ADRESS_MIN
				+ list.get(position).getImageHeadAdress());

		// Only a null image address hides the picture row; otherwise the row is made visible
		// again, which matters because a recycled row may have been hidden for an earlier post.
		if (e.getImageAddress() == null)
			listItemsView.ll_1.setVisibility(View.GONE);
		else {
			listItemsView.ll_1.setVisibility(View.VISIBLE);
			// The thumbnail URL is the MIN prefix, the poster's account id, a slash and the file
			// name, e.g. id 42 and a.jpg give RELEASE_IMAGE_ADRESS_MIN + 42/a.jpg.
			listItemsView.iv_image.setUrl(ServerUrl.RELEASE_IMAGE_ADRESS_MIN
					+ e.getUserAccountId() + "/" + e.getImageAddress());
			listItemsView.iv_image.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// The viewer gets a one-item list holding the MAX-prefixed URL built the same
					// way, and position 0 selects that only item.
					ArrayList<String> list2 = new ArrayList<String>();
					list2.add(ServerUrl.RELEASE_IMAGE_ADRESS_MAX
							+ list.get(position).getUserAccountId() + "/"
							+ list.get(position).getImageAddress());
					Intent intent = new Intent(context,
							ZhaoPianLookActivity.class);
					intent.putExtra("position", 0);
					intent.putStringArrayListExtra("list", list2);
					context.startActivity(intent);
				}
			});
		}
		// Listeners are set on every bind because each captures this call's position; a recycled
		// row left with an older listener would open the wrong post.
		listItemsView.ll_pinglun.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent mIntent = new Intent(context, ShuoShuoActivity.class);
				Bundle mBundle = new Bundle();
				// The post body below does exactly the same, so both taps lead to one screen with
				// the same data under the key trends.
				mBundle.putSerializable("trends", list.get(position));
				mIntent.putExtras(mBundle);
				context.startActivity(mIntent);
			}
		});
		listItemsView.ll_dongtai.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent mIntent = new Intent(context, ShuoShuoActivity.class);
				Bundle mBundle = new Bundle();
				mBundle.putSerializable("trends", list.get(position));
				mIntent.putExtras(mBundle);
				context.startActivity(mIntent);

			}

		});
		listItemsView.iv_headimage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent mIntent = new Intent(context, UserInfActivity.class);
				Bundle mBundle = new Bundle();
				// Appending an empty string turns the account id into its decimal text, e.g. 42
				// becomes the string 42, because putString takes only a String.
				mBundle.putString("userId", list.get(position)
						.getUserAccountId()+"");
				mBundle.putString("name", list.get(position)
						.getName());
				mBundle.putString("imageHeadAdress", list.get(position)
						.getImageHeadAdress());
				mIntent.putExtras(mBundle);
				context.startActivity(mIntent);
				
			}
		});

		return convertView;
	}

	public static class ListItemsView {
		AsyncImageView iv_headimage;
		LinearLayout ll_dongtai;

		TextView tv_name;
		TextView tv_time;
		TextView tv_school;
		TextView tv_content;
		AsyncImageView iv_image;
		LinearLayout ll_1;
		ImageButton ll_pinglun;
	}

}
