/*
 * Shows one of three full-screen dropdown list popups under a given TextView, each filled from a
 * different ArraysUtils list through a CategorylistAdapter. Each show method does the same steps:
 * load the list, inflate the layout, dim its background, attach the adapter, open the popup, then
 * register listeners. A tapped row's position goes to the matching setTitle method of the hosting
 * DongTai1Activity and the popup closes. The fields hold only the latest popup, so every listener
 * acts on whichever popup was opened last.
 */
package com.welnotra.ui.dongtai.adapter;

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
import com.welnotra.ui.dongtai.DongTai1Activity;
import com.welnotra.util.ArraysModel;
import com.welnotra.util.ArraysUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class DongTai1PopTab {
	private PopupWindow mPopWin;
	private ListView rootList;
	private LinearLayout ll_view;
	CategorylistAdapter cla;
	Categorylist2Adapter cla2;
	private LinearLayout layout;
	List<ArraysModel> mArraysModel = new ArrayList<ArraysModel>();
	/**
	 * A weak reference does not by itself keep the activity from being collected; it is replaced
	 * on each show call.
	 */
	WeakReference<DongTai1Activity> weak;

	public void showLeftPopupWindow(TextView tv_text, final Context context) {
		mArraysModel = ArraysUtils.getAllSchool(context);
		// The context must be a DongTai1Activity, otherwise this cast throws ClassCastException
		// before anything is shown.
		weak = new WeakReference<DongTai1Activity>((DongTai1Activity) context);
		layout = (LinearLayout) LayoutInflater.from(context).inflate(
				R.layout.popup_category3, null);
		ll_view = (LinearLayout) layout.findViewById(R.id.ll_view);
		rootList = (ListView) layout.findViewById(R.id.rootcategory);
		rootList.setVerticalScrollBarEnabled(false);
		// Drawable alpha runs from 0 to 255, so 140 leaves the background about 55 percent opaque
		// (140 / 255 ≈ 0.55).
		ll_view.getBackground().setAlpha(140);
		cla = new CategorylistAdapter(context, mArraysModel);
		rootList.setAdapter(cla);
		// Both dimensions fill the parent, and the last argument makes the popup focusable, so it
		// takes key events while open.
		mPopWin = new PopupWindow(layout, LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT, true);
		// PopupWindow needs a background drawable to handle outside touches and the back key; an
		// empty BitmapDrawable supplies one without drawing anything.
		mPopWin.setBackgroundDrawable(new BitmapDrawable());
		// Anchored below tv_text, shifted 5 pixels right and 1 pixel down from its bottom-left
		// corner.
		mPopWin.showAsDropDown(tv_text, 5, 1);
		mPopWin.update();
		rootList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The row position is passed unchanged, so it indexes the same list that
				// ArraysUtils returned above.
				weak.get().setTitleLeft(position);
				mPopWin.dismiss();
			}
		});
		//点击非List区域关闭pop
		layout.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				mPopWin.dismiss();
			}
		});
	}
	/**
	 * Same steps as showLeftPopupWindow, but with the list from getSexType, the popup_category2
	 * layout, and setTitleRigth on selection.
	 */
	public void showRigthPopupWindow(TextView tv_text, final Context context) {
		mArraysModel = ArraysUtils.getSexType(context);
		weak = new WeakReference<DongTai1Activity>((DongTai1Activity) context);
		layout = (LinearLayout) LayoutInflater.from(context).inflate(
				R.layout.popup_category2, null);
		ll_view = (LinearLayout) layout.findViewById(R.id.ll_view);
		rootList = (ListView) layout.findViewById(R.id.rootcategory);
		rootList.setVerticalScrollBarEnabled(false);
		ll_view.getBackground().setAlpha(140);
		cla = new CategorylistAdapter(context, mArraysModel);
		rootList.setAdapter(cla);
		mPopWin = new PopupWindow(layout, LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT, true);
		mPopWin.setBackgroundDrawable(new BitmapDrawable());
		mPopWin.showAsDropDown(tv_text, 5, 1);
		mPopWin.update();
		//ListView Item点击事件
		rootList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				weak.get().setTitleRigth(position);
				mPopWin.dismiss();
			}
		});
		//点击非List区域关闭pop
		layout.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				mPopWin.dismiss();
			}
		});
	}
	/**
	 * Same steps and popup_category3 layout as showLeftPopupWindow, but filled from getCollegeType
	 * and reporting the choice through setTitleCenter.
	 */
	public void showCenterPopupWindow(TextView tv_text, final Context context) {
		mArraysModel = ArraysUtils.getCollegeType(context);
		weak = new WeakReference<DongTai1Activity>((DongTai1Activity) context);
		layout = (LinearLayout) LayoutInflater.from(context).inflate(
				R.layout.popup_category3, null);
		ll_view = (LinearLayout) layout.findViewById(R.id.ll_view);
		rootList = (ListView) layout.findViewById(R.id.rootcategory);
		rootList.setVerticalScrollBarEnabled(false);
		ll_view.getBackground().setAlpha(140);
		cla = new CategorylistAdapter(context, mArraysModel);
		rootList.setAdapter(cla);
		mPopWin = new PopupWindow(layout, LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT, true);
		mPopWin.setBackgroundDrawable(new BitmapDrawable());
		mPopWin.showAsDropDown(tv_text, 5, 1);
		mPopWin.update();
		rootList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				weak.get().setTitleCenter(position);
				mPopWin.dismiss();
			}
		});
		//点击非List区域关闭pop
		layout.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				mPopWin.dismiss();
			}
		});
	}

	
}
