/*
 * Binds a list of Pinglun comments to pinglun_item rows that show an avatar, a name, the text and
 * a time. Views are recycled through a ListItemsView holder stored as the row's tag. Every field
 * is reset on each bind, so a reused row never keeps an earlier comment's values.
 */
package com.welnotra.ui.dongtai.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.iiseeuu.asyncimage.widget.AsyncImageView;
import com.welnotra.service.ServerUrl;
import com.welnotra.ui.R;
import com.welnotra.ui.dongtai.model.Pinglun;
import com.welnotra.view.EmoticonsTextView;
import com.welnotra.view.HandyTextView;

import java.util.ArrayList;
import java.util.List;

public class PinglunAdapter extends BaseAdapter {
	private List<Pinglun> mPingluns = new ArrayList<Pinglun>();
	private LayoutInflater layoutInflater;
	Activity context;

	public PinglunAdapter(Activity context, List<Pinglun> mPingluns) {
		super();
		layoutInflater = LayoutInflater.from(context);
		this.context = context;
		// The caller's list is kept by reference, not copied, so later changes to it show after
		// notifyDataSetChanged; it must not be null, since getCount reads its size.
		this.mPingluns = mPingluns;
	}

	@Override
	public int getCount() {
		return mPingluns.size();
	}

	@Override
	public Object getItem(int position) {
		return mPingluns.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup arg2) {
		ListItemsView listItemsView = null;
		if (convertView == null) {
			listItemsView = new ListItemsView();
			convertView = layoutInflater.inflate(R.layout.pinglun_item, null);
			listItemsView.mIvAvatar = (AsyncImageView) convertView
					.findViewById(R.id.feedcomment_item_iv_avatar);
			listItemsView.mEtvName = (EmoticonsTextView) convertView
					.findViewById(R.id.feedcomment_item_etv_name);
			listItemsView.mEtvContent = (EmoticonsTextView) convertView
					.findViewById(R.id.feedcomment_item_etv_content);
			listItemsView.mHtvTime = (HandyTextView) convertView
					.findViewById(R.id.feedcomment_item_htv_time);
			convertView.setTag(listItemsView);

		} else {
			listItemsView = (ListItemsView) convertView.getTag();
		}
		// The avatar URL is the HEAD_IMAGE_ADRESS_MIN prefix joined directly to the comment's
		// image path, with no separator added.
		listItemsView.mIvAvatar.setUrl(ServerUrl.HEAD_IMAGE_ADRESS_MIN
				+ mPingluns.get(position).getImageHeadAdress());
		listItemsView.mEtvName.setText(mPingluns.get(position)
				.getpUserAccountName());
		// A parentId of 0 marks a top-level comment, shown as plain text; any other value shows it
		// as a reply, e.g. account name A and content hi give 回复A:hi.
		if (mPingluns.get(position).getParentId() == 0)
			listItemsView.mEtvContent
					.setText(mPingluns.get(position).getContent());
		else
			listItemsView.mEtvContent.setText("回复"
					+ mPingluns.get(position).gethUserAccountName() + ":"
					+ mPingluns.get(position).getContent());
		listItemsView.mHtvTime
				.setText(mPingluns.get(position).getPinglunTime());

		return convertView;
	}

	public final class ListItemsView {
		AsyncImageView mIvAvatar;
		EmoticonsTextView mEtvName;
		EmoticonsTextView mEtvContent;
		HandyTextView mHtvTime;
	}

}
