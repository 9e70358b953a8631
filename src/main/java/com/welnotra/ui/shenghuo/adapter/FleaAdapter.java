/*
 * Binds a list of `FleaMarket` items to rows showing a thumbnail, title, goods type, school,
 * price, status icon, condition text and time. Rows are recycled through a holder kept in the
 * row's tag, so each bind must reset every view and listener. Tapping the thumbnail opens the
 * full-size image in `ZhaoPianLookActivity`. Tapping the row body or its button opens
 * `FleaInfActivity` with the serialized item and request code 1. Only the two-argument constructor
 * loads the condition labels that `getView` indexes into.
 */
package com.welnotra.ui.shenghuo.adapter;

import android.annotation.SuppressLint;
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
import com.welnotra.ui.shenghuo.FleaInfActivity;
import com.welnotra.ui.shenghuo.model.FleaMarket;
import com.welnotra.ui.wo.ZhaoPianLookActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 校园集市适配器
 * 
 */
@SuppressLint("InflateParams")
public class FleaAdapter extends BaseAdapter {
	private LayoutInflater layoutInflater;
	Activity context;

	private List<FleaMarket> mFleaMarket = new ArrayList<FleaMarket>();
	
	String[] conditions;

	/**
	 * Leaves the list empty and conditions null, so the adapter reports zero rows and getView is
	 * never reached through it.
	 */
	public FleaAdapter(Activity context) {
		this.layoutInflater = LayoutInflater.from(context);
		this.context = context;
	}

	public FleaAdapter(Activity context, List<FleaMarket> fleaMarket) {
		this.layoutInflater = LayoutInflater.from(context);
		this.context = context;
		// Keeps the caller's list by reference, so later changes to it show after the adapter is
		// notified.
		this.mFleaMarket = fleaMarket;
		// Labels are looked up by the item's condition value, so every value must be a valid index
		// into this array.
		conditions = context.getResources().getStringArray(R.array.conditions);
	}

	@Override
	public int getCount() {
		return mFleaMarket.size();
	}

	@Override
	public Object getItem(int position) {
		return mFleaMarket.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is just its position, so it is not stable across list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ListItemsView listItemsView;
		// A fresh row is inflated once and its views are cached in the holder; a recycled row
		// reuses those lookups from its tag.
		if (convertView == null) {
			listItemsView = new ListItemsView();
			convertView = layoutInflater.inflate(R.layout.shenghuo_flea_item,
					null);
			listItemsView.ll_second = (LinearLayout) convertView.findViewById(R.id.ll_second);
			listItemsView.iv_image = (AsyncImageView) convertView
					.findViewById(R.id.iv_image);
			listItemsView.tv_title = (TextView) convertView
					.findViewById(R.id.tv_title);
			listItemsView.tv_typeName = (TextView) convertView
					.findViewById(R.id.tv_typeName);
			listItemsView.tv_schoolName = (TextView) convertView
					.findViewById(R.id.tv_schoolName);
			listItemsView.tv_price = (TextView) convertView
					.findViewById(R.id.tv_price);
			listItemsView.tv_state = (ImageView) convertView.findViewById(R.id.tv_state);
			listItemsView.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			listItemsView.tv_conditions = (TextView) convertView
					.findViewById(R.id.tv_conditions);
			listItemsView.ib_second = (ImageButton) convertView.findViewById(R.id.ib_second);
									
			convertView.setTag(listItemsView);
		} else {
			listItemsView = (ListItemsView) convertView.getTag();
		}

		// 设置文字和图片
		final FleaMarket fleaMarket = (FleaMarket) getItem(position);
		if(fleaMarket.getImage() == null){
			listItemsView.iv_image.setImageResource(R.drawable.zanwutupian);
			// A recycled row keeps its old listener, which would open the previous item's photo.
			listItemsView.iv_image.setOnClickListener(null);
		}else{							
			// The thumbnail URL is the small-image prefix, the user id, "/" and the file name;
			// user 7 with "a.jpg" gives prefix + "7/a.jpg".
			listItemsView.iv_image.setUrl(ServerUrl.FLEAMARKET_IMAGE_ADRESS_MIN+ fleaMarket.getUserId() + "/"
							+ fleaMarket.getImage());					
			listItemsView.iv_image.setOnClickListener(new View.OnClickListener() {				
				@Override
				public void onClick(View v) {
					// Re-checks at click time, because the listener reads the item as it is when
					// tapped.
					if(fleaMarket.getImage() == null) return;
					ArrayList<String> arrayList = new ArrayList<String>();
					// The viewer gets the large-image prefix with the same user and file path.
					arrayList.add(ServerUrl.FLEAMARKET_IMAGE_ADRESS_MAX+ fleaMarket.getUserId() + "/"+ fleaMarket.getImage());
					
					Intent intent = new Intent(context,ZhaoPianLookActivity.class);
					// Start index 0, because the viewer's list holds just this one image.
					intent.putExtra("position", 0);
					intent.putStringArrayListExtra("list", arrayList);
					context.startActivity(intent);
				}
			});
		}				
		
		listItemsView.tv_title.setText(fleaMarket.getTitle());
		listItemsView.tv_typeName.setText(fleaMarket.getGoods());
		listItemsView.tv_schoolName.setText(fleaMarket.getSchoolName());
		listItemsView.tv_price.setText("￥"+fleaMarket.getPrice());
		// Status 1 shows the read drawable, and any other value shows the send drawable.
		if(fleaMarket.getStatus() == 1){
			listItemsView.tv_state.setBackgroundResource(R.drawable.bg_msgbox_state_read);
		}else{
			listItemsView.tv_state.setBackgroundResource(R.drawable.bg_msgbox_state_send);
		}
		// A condition value of 2, for example, shows the third label, and a value outside the
		// array throws.
		listItemsView.tv_conditions.setText(conditions[fleaMarket.getConditions()]);		
		listItemsView.tv_time.setText(fleaMarket.getPublishedTime());	
		// Listeners are reassigned on every bind so a recycled row opens the item it now shows.
		listItemsView.ll_second.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, FleaInfActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("fleaMarket", fleaMarket);
				intent.putExtras(bundle);
				// Request code 1 is returned with the result to the hosting activity's
				// onActivityResult.
				context.startActivityForResult(intent, 1);
			}
		});
		listItemsView.ib_second.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, FleaInfActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("fleaMarket", fleaMarket);
				intent.putExtras(bundle);
				context.startActivityForResult(intent, 1);
			}
		});
		
		return convertView;
	}

	/**
	 * Caches the row's child views so recycled rows skip repeated findViewById lookups.
	 */
	public final class ListItemsView {
		LinearLayout ll_second;;
		AsyncImageView iv_image;
		TextView tv_title;
		TextView tv_typeName;
		TextView tv_price;
		TextView tv_conditions;
		TextView tv_schoolName;
		TextView tv_time;
		ImageView tv_state;
		ImageButton ib_second;
	}

}
