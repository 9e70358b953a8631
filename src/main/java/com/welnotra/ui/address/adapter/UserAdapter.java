/*
 * Binds a list of Attention records to rows of user_list_item, each showing an avatar, name, login
 * time, school, a gender badge and a label comparing the viewer's grade with the listed user's.
 * getView reuses recycled rows through a ListItemsView holder kept in the view's tag, then refills
 * every field for the position. Tapping a row's linear area opens UserInfActivity for that user.
 */
package com.welnotra.ui.address.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.iiseeuu.asyncimage.widget.AsyncImageView;
import com.welnotra.service.ServerUrl;
import com.welnotra.ui.R;
import com.welnotra.ui.address.UserInfActivity;
import com.welnotra.ui.address.model.Attention;
import com.welnotra.ui.register.model.UserAccount;

import java.util.ArrayList;
import java.util.List;

public class UserAdapter extends BaseAdapter {

	Context context = null;
	private List<Attention> list = new ArrayList<Attention>();
	private LayoutInflater layoutInflater;
	/**
	 * Account of the viewer; its grade is the reference every row's grade is compared against.
	 */
	UserAccount userAccount = new UserAccount();

	@SuppressWarnings("static-access")
	public UserAdapter(Context context, List<Attention> list,
			UserAccount userAccount) {
		this.layoutInflater = layoutInflater.from(context);
		this.context = context;
		this.list = list;
		this.userAccount = userAccount;
	}

	@Override
	public int getCount() {
		return list.size();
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
	public View getView(int position, View convertView, ViewGroup parent) {
		ListItemsView listItemsView = null;
		// A null convertView means no recycled row is available, so one is inflated and its child
		// views are looked up once and cached in the holder tag.
		if (convertView == null) {
			listItemsView = new ListItemsView();
			// 获取list_item布局文件的视图
			convertView = layoutInflater.inflate(R.layout.user_list_item, null);
			listItemsView.image = (AsyncImageView) convertView.findViewById(R.id.image);
			listItemsView.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			listItemsView.layout_gender = (LinearLayout) convertView
					.findViewById(R.id.layout_gender);
			listItemsView.iv_gender = (ImageView) convertView
					.findViewById(R.id.iv_gender);
			listItemsView.tv_shenfen = (TextView) convertView
					.findViewById(R.id.tv_shenfen);
			listItemsView.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			listItemsView.tv_school = (TextView) convertView
					.findViewById(R.id.tv_school);
			listItemsView.linear = (LinearLayout) convertView
					.findViewById(R.id.linear);
			// 设置控件集到convertView
			convertView.setTag(listItemsView);
		} else {
			listItemsView = (ListItemsView) convertView.getTag();
		}

		// 设置文字和图片
		final Attention attention = list.get(position);

		// The avatar URL is ServerUrl.HEAD_IMAGE_ADRESS_MIN followed by the user's stored image
		// path.
		listItemsView.image.setUrl(ServerUrl.HEAD_IMAGE_ADRESS_MIN
				+ attention.getImageHeadAdress());
		listItemsView.tv_name.setText(attention.getName());
		listItemsView.tv_time.setText(attention.getLoginTime());
		int bGrade = 0;
		int Grade = 0;
		// If either conversion throws, both values end at 0 (Grade is never assigned, bGrade is
		// reset), so the row falls through to the same-year label.
		try {
			bGrade = Integer.valueOf(userAccount.getGrade());
			Grade = Integer.valueOf(attention.getGrade());
		} catch (Exception e) {
			bGrade = 0;
		}
		// Sex 0 picks the male icon and background; any other value takes the female branch.
		// Example: viewer grade 2012 and row grade 2013 give bGrade < Grade and the first label;
		// 2011 would give the last.
		if (attention.getSex() == 0) {
			listItemsView.iv_gender
					.setImageResource(R.drawable.ic_user_male);
			listItemsView.layout_gender
					.setBackgroundResource(R.drawable.bg_gender_male);
			if (bGrade < Grade) {
				listItemsView.tv_shenfen.setText("学弟");
			} else if (bGrade == Grade) {
				listItemsView.tv_shenfen.setText("同届");
			} else {
				listItemsView.tv_shenfen.setText("学长");
			}
		} else {
			listItemsView.iv_gender
					.setImageResource(R.drawable.ic_user_famale);
			listItemsView.layout_gender
					.setBackgroundResource(R.drawable.bg_gender_famal);
			if (bGrade < Grade) {
				listItemsView.tv_shenfen.setText("学妹");
			} else if (bGrade == Grade) {
				listItemsView.tv_shenfen.setText("同届");
			} else {
				listItemsView.tv_shenfen.setText("学姐");
			}
		}
		listItemsView.tv_school.setText(attention.getSchoolName());
		// A new listener is set on every bind, replacing the one from the row's previous position,
		// so a recycled row opens the user it currently shows.
		listItemsView.linear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, UserInfActivity.class);
				Bundle b = new Bundle();
				// The id is turned into a string so all three extras travel as strings.
				b.putString("userId", "" + attention.getUserAccountId());
				b.putString("name", attention.getName());
				b.putString("imageHeadAdress", attention.getImageHeadAdress());
				intent.putExtras(b);
				context.startActivity(intent);
			}
		});
		return convertView;
	}

	/**
	 * Holder stored in each row's tag so findViewById runs only when a row is first inflated.
	 */
	public final class ListItemsView {
		AsyncImageView image;
		TextView tv_name;
		LinearLayout layout_gender;
		ImageView iv_gender;
		TextView tv_shenfen;
		TextView tv_time;
		TextView tv_school;
		LinearLayout linear;
	}

}
