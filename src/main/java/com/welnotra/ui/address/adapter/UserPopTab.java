/*
 * Shows one of three drop-down filter popups under a TextView of a UserActivity: schools, sex
 * types or college types, each list loaded from ArraysUtils. Each call inflates a fresh layout,
 * puts a CategorylistAdapter in its list and opens a focusable full-screen PopupWindow. Picking a
 * row passes its position to the matching setTitle method on the activity and closes the popup,
 * while tapping the surrounding layout only closes it. The fields are overwritten on every call,
 * so they refer only to the most recently opened popup.
 */
package com.welnotra.ui.address.adapter;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.welnotra.adapter.Categorylist2Adapter;
import com.welnotra.adapter.CategorylistAdapter;
import com.welnotra.ui.R;
import com.welnotra.ui.address.UserActivity;
import com.welnotra.util.ArraysModel;
import com.welnotra.util.ArraysUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class UserPopTab {
	private LinearLayout ll_view;
	private PopupWindow mPopWin;
	/**
	 * Reaches the activity without keeping it alive. The Context given to every show method must
	 * be a UserActivity, or the cast throws ClassCastException.
	 */
	WeakReference<UserActivity> weak;
	private LinearLayout layout;
	private ListView rootList;
	List<ArraysModel> mArraysModel = new ArrayList<ArraysModel>();
	CategorylistAdapter cla;
	Categorylist2Adapter cla2;

	public void showLeftPopupWindow(TextView tv_text, Context context) {
		mArraysModel = ArraysUtils.getAllSchool(context);
		weak = new WeakReference<UserActivity>((UserActivity) context);
		layout = (LinearLayout) LayoutInflater.from(context).inflate(
				R.layout.popup_category3, null);
		ll_view = (LinearLayout) layout.findViewById(R.id.ll_view);
		rootList = (ListView) layout.findViewById(R.id.rootcategory);
		rootList.setVerticalScrollBarEnabled(false);
		// Alpha 140 out of 255 makes the backdrop around the list roughly 55% opaque.
		ll_view.getBackground().setAlpha(140);

		cla = new CategorylistAdapter(context, mArraysModel);
		rootList.setAdapter(cla);
		mPopWin = new PopupWindow(layout, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT, true);
		// Giving the PopupWindow a background, even an empty BitmapDrawable, lets it close on
		// outside touches and the back key.
		mPopWin.setBackgroundDrawable(new BitmapDrawable());
		// Anchored below tv_text, shifted 5 px right and 1 px down.
		mPopWin.showAsDropDown(tv_text, 5, 1);
		mPopWin.update();

		rootList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapter, View view, int position,
					long id) {
				// The raw position is passed on and the activity maps it to a filter value. For
				// example, the first school row calls setTitleLeft(0).
				weak.get().setTitleLeft(position);
				mPopWin.dismiss();
			}
		});

		// Clicks on the layout outside the list rows land here and close the popup without
		// changing the selection.
		layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mPopWin.dismiss();
			}
		});

	}

	public void showRigthPopupWindow(TextView tv_text, Context context) {
		// Same flow as the school popup, but with sex types shown in popup_category2 and the
		// result going to setTitleRigth.
		mArraysModel = ArraysUtils.getSexType(context);
		weak = new WeakReference<UserActivity>((UserActivity) context);

		layout = (LinearLayout) LayoutInflater.from(context).inflate(
				R.layout.popup_category2, null);
		ll_view = (LinearLayout) layout.findViewById(R.id.ll_view);
		rootList = (ListView) layout.findViewById(R.id.rootcategory);
		rootList.setVerticalScrollBarEnabled(false);
		ll_view.getBackground().setAlpha(140);

		cla = new CategorylistAdapter(context, mArraysModel);
		rootList.setAdapter(cla);
		mPopWin = new PopupWindow(layout, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT, true);
		mPopWin.setBackgroundDrawable(new BitmapDrawable());
		mPopWin.showAsDropDown(tv_text, 5, 1);
		mPopWin.update();

		rootList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapter, View view, int position,
					long id) {
				weak.get().setTitleRigth(position);
				mPopWin.dismiss();
			}
		});

		layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mPopWin.dismiss();
			}
		});

	}

	public void showCenterPopupWindow(TextView tv_text, Context context) {
		// College types reuse popup_category3 and report to setTitleCenter.
		mArraysModel = ArraysUtils.getCollegeType(context);
		weak = new WeakReference<UserActivity>((UserActivity) context);

		layout = (LinearLayout) LayoutInflater.from(context).inflate(
				R.layout.popup_category3, null);
		ll_view = (LinearLayout) layout.findViewById(R.id.ll_view);
		rootList = (ListView) layout.findViewById(R.id.rootcategory);
		rootList.setVerticalScrollBarEnabled(false);
		ll_view.getBackground().setAlpha(140);

		cla = new CategorylistAdapter(context, mArraysModel);
		rootList.setAdapter(cla);
		mPopWin = new PopupWindow(layout, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT, true);
		mPopWin.setBackgroundDrawable(new BitmapDrawable());
		mPopWin.showAsDropDown(tv_text, 5, 1);
		mPopWin.update();

		rootList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapter, View view, int position,
					long id) {
				weak.get().setTitleCenter(position);
				mPopWin.dismiss();
			}
		});
		layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mPopWin.dismiss();
			}
		});

	}

}
