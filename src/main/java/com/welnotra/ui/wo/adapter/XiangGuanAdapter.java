/*
 * Binds a list of Pinglun records to rows of the xiangguan_item layout. Each row shows the
 * commenter's avatar, name, time and text, an optional attached image, the post the comment
 * belongs to and an optional reply line. getView fills a ListItemsView holder once per inflated
 * row, reuses it through the view tag, then sets every field for the current position. Taps lead
 * to three screens: the large image in ZhaoPianLookActivity, the post rebuilt as a Trends object
 * in ShuoShuoActivity, and the commenter's profile in UserInfActivity. The list given to the
 * constructor is kept by reference and read again on each bind and each click.
 */
package com.welnotra.ui.wo.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.iiseeuu.asyncimage.widget.AsyncImageView;
import com.welnotra.service.ServerUrl;
import com.welnotra.service.TrendsService;
import com.welnotra.ui.R;
import com.welnotra.ui.address.UserInfActivity;
import com.welnotra.ui.dongtai.ShuoShuoActivity;
import com.welnotra.ui.dongtai.model.Pinglun;
import com.welnotra.ui.register.model.UserAccount;
import com.welnotra.ui.release.model.Trends;
import com.welnotra.ui.wo.ZhaoPianLookActivity;

import java.util.ArrayList;
import java.util.List;

public class XiangGuanAdapter extends BaseAdapter {
	Context context;
	ListItemsView listItemsView = null;
	private LayoutInflater layoutInflater;
	/**
	 * Starts empty, so the single-argument constructor yields an adapter with zero rows; the
	 * three-argument constructor replaces it with the caller's list.
	 */
	List<Pinglun> list = new ArrayList<Pinglun>();
	UserAccount userAccount;
	TrendsService trendsService = new TrendsService();

	/**
	 * With only a context, the adapter shows no rows and userAccount stays null.
	 */
	public XiangGuanAdapter(Context context) {
		this.layoutInflater = LayoutInflater.from(context);
		this.context = context;
	}

	public XiangGuanAdapter(Context context, List<Pinglun> list,
			UserAccount userAccount) {
		this.layoutInflater = LayoutInflater.from(context);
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
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is simply the item's index in the list.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ListItemsView listItemsView;
		// The twelve child views are looked up only when a row is first inflated. Recycled rows
		// take them from the tag, which is why every field below is set again on each call.
		if (convertView == null) {
			listItemsView = new ListItemsView();
			// 获取list_item布局文件的视图
			convertView = layoutInflater.inflate(R.layout.xiangguan_item, null);
			listItemsView.iv_headimage = (AsyncImageView) convertView
					.findViewById(R.id.iv_headimage);
			listItemsView.tv_name = (TextView) convertView
					.findViewById(R.id.tv_name);
			listItemsView.tv_time = (TextView) convertView
					.findViewById(R.id.tv_time);
			listItemsView.tv_content = (TextView) convertView
					.findViewById(R.id.tv_content);
			listItemsView.iv_image = (AsyncImageView) convertView
					.findViewById(R.id.iv_image);
			listItemsView.tv_fpname = (TextView) convertView
					.findViewById(R.id.tv_fpname);
			listItemsView.tv_dongtaicontent = (TextView) convertView
					.findViewById(R.id.tv_dongtaicontent);
			listItemsView.ll_xt = (LinearLayout) convertView
					.findViewById(R.id.ll_xt);
			listItemsView.ll_hf = (LinearLayout) convertView
					.findViewById(R.id.ll_hf);
			listItemsView.tv_hfname = (TextView) convertView
					.findViewById(R.id.tv_hfname);
			listItemsView.tv_content2 = (TextView) convertView
					.findViewById(R.id.tv_content2);
			listItemsView.ll_dongtai = (LinearLayout) convertView
					.findViewById(R.id.ll_dongtai);
			// 设置控件集到convertView
			convertView.setTag(listItemsView);
		} else {
			listItemsView = (ListItemsView) convertView.getTag();
		}
		Pinglun pinglun = (Pinglun) getItem(position);

		// The avatar URL is the small head-image base followed by the relative path stored on the
		// comment.
		listItemsView.iv_headimage.setUrl(ServerUrl.HEAD_IMAGE_ADRESS_MIN
				+ pinglun.getImageHeadAdress());
		listItemsView.tv_name.setText(pinglun.getpUserAccountName());
		listItemsView.tv_time.setText(pinglun.getPinglunTime());
		listItemsView.tv_content.setText(pinglun.getContent());
		// A null image address hides the image; any other value shows it, and VISIBLE is set
		// explicitly because a recycled row may have been hidden. The thumbnail URL is base + user
		// account id + "/" + file name, so id 12 with "a.jpg" gives base + "12/a.jpg".
		if (pinglun.getImageAddress() == null) {
			listItemsView.iv_image.setVisibility(View.GONE);
		} else {
			listItemsView.iv_image.setVisibility(View.VISIBLE);
			listItemsView.iv_image.setUrl(ServerUrl.RELEASE_IMAGE_ADRESS_MIN
					+ pinglun.getUserAccountId() + "/" + pinglun.getImageAddress());
			listItemsView.iv_image.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The viewer gets a one-element list holding the large-size URL of this
					// comment's image, and position 0 selects that only element. The entry is read
					// from list at click time rather than at bind time.
					ArrayList<String> arrayList = new ArrayList<String>();
					arrayList.add(ServerUrl.RELEASE_IMAGE_ADRESS_MAX
							+ list.get(position).getUserAccountId() + "/"
							+ list.get(position).getImageAddress());
					Intent intent = new Intent(context,
							ZhaoPianLookActivity.class);
					intent.putExtra("position", 0);
					intent.putStringArrayListExtra("list", arrayList);
					context.startActivity(intent);

				}
			});
		}

		// The post's name is shown as is, and its content is prefixed with a full-width colon.
		listItemsView.tv_fpname.setText(pinglun.getDongTaiName());
		listItemsView.tv_dongtaicontent.setText("："
				+ pinglun.getDongTaiContent());
		// A non-null second content marks a reply, and both ll_hf and ll_xt are then shown.
		// Otherwise both are hidden, so a recycled row never keeps an earlier reply.
		if (pinglun.getContent2() != null) {
			listItemsView.ll_hf.setVisibility(View.VISIBLE);
			listItemsView.ll_xt.setVisibility(View.VISIBLE);
			// The colour span covers only the two-character suffix appended after the name. For a
			// three-character name it colours indices 3 to 5 (end exclusive) with R.color.back and
			// leaves the name in the default colour.
			String hfname = pinglun.gethUserAccountName() + "回复";
			SpannableStringBuilder builder = new SpannableStringBuilder(hfname);

			ForegroundColorSpan colorSpan = new ForegroundColorSpan(
					context.getResources().getColor(R.color.back));
			builder.setSpan(colorSpan, pinglun.gethUserAccountName().length(),
					(pinglun.gethUserAccountName().length()) + 2,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			listItemsView.tv_hfname.setText(builder);
			listItemsView.tv_content2.setText("：" + pinglun.getContent2());

		} else {
			listItemsView.ll_hf.setVisibility(View.GONE);
			listItemsView.ll_xt.setVisibility(View.GONE);

		}
		// Tapping the post area copies the post fields held on this comment into a new Trends
		// object and passes it as the serializable "trends" extra, so the post screen receives its
		// data in the bundle.
		listItemsView.ll_dongtai.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Trends trends = new Trends();
				trends.setId(list.get(position).getDongtaiId());
				trends.setName(list.get(position).getDongTaiName());
				trends.setUserAccountId(list.get(position).getUserAccountId());
				trends.setContent(list.get(position).getDongTaiContent());
				trends.setInserTime(list.get(position).getInserTime());
				trends.setSchoolName(list.get(position).getSchoolName());
				trends.setImageHeadAdress(list.get(position)
						.getdTimageHeadAdress());
				trends.setImageAddress(list.get(position).getImageAddress());
				Intent i = new Intent(context, ShuoShuoActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("trends", trends);
				i.putExtras(bundle);
				context.startActivity(i);
			}
		});
		// Tapping the avatar opens UserInfActivity with the commenter's id, turned into a string
		// by concatenating with an empty string, plus the commenter's name and head-image path.
		listItemsView.iv_headimage.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(context, UserInfActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("userId",
						list.get(position).getpUserAccountId() + "");
				bundle.putString("name", list.get(position).getpUserAccountName());
				bundle.putString("imageHeadAdress", list.get(position)
						.getImageHeadAdress());
				i.putExtras(bundle);
				context.startActivity(i);
			}
		});

		return convertView;
	}

	/**
	 * ListView中listitem的布局结构
	 */
	public static class ListItemsView { // 自定义控件集合

		AsyncImageView iv_headimage;
		TextView tv_name;
		TextView tv_time;
		TextView tv_content;
		AsyncImageView iv_image;
		TextView tv_fpname;
		TextView tv_dongtaicontent;
		LinearLayout ll_xt;
		LinearLayout ll_hf;
		TextView tv_hfname;
		TextView tv_content2;
		LinearLayout ll_dongtai;

	}
}
