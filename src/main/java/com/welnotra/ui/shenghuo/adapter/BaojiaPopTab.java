/*
 * Shows full-screen drop-down popups beneath a filter label, each listing options from
 * `ArraysUtils`, and reports the choice to the owning `BaojiaActivity`. The three show methods
 * follow the same steps: load the option list, inflate a layout, dim its inner background and bind
 * a `CategorylistAdapter`. Each then shows the popup under the label and wires item clicks to
 * report and dismiss. A tap on the layout outside the list also dismisses. The passed context must
 * be a `BaojiaActivity`, and every call overwrites the shared fields, so they always describe the
 * most recently shown popup.
 */
package com.welnotra.ui.shenghuo.adapter;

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
import com.welnotra.ui.shenghuo.BaojiaActivity;
import com.welnotra.util.ArraysModel;
import com.welnotra.util.ArraysUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class BaojiaPopTab {
	/**
	 * Replaced on each show; the item-click listeners read this field when clicked, so positions
	 * index the most recently loaded list.
	 */
	List<ArraysModel> mArraysModel = new ArrayList<ArraysModel>();
	private PopupWindow mPopWin;	
	private ListView rootList;
	CategorylistAdapter cla;//可以公用
	Categorylist2Adapter cla2;
	
	private LinearLayout layout;
	private LinearLayout ll_view;
	
	/**
	 * Holds the activity weakly; get() returns null once the activity has been collected.
	 */
	WeakReference<BaojiaActivity> weak;

	public void showLeftPopupWindow(TextView tv_text, final Context context) {
		mArraysModel = ArraysUtils.getDnType(context);
		// The cast throws ClassCastException if the popup is opened from any context other than a
		// BaojiaActivity.
		weak = new WeakReference<BaojiaActivity>((BaojiaActivity)context);
		// 一个自定义的布局，作为显示的内容
		layout = (LinearLayout) LayoutInflater.from(context).inflate(
				R.layout.popup_category3, null);
		ll_view = (LinearLayout)layout.findViewById(R.id.ll_view);	
		rootList = (ListView) layout.findViewById(R.id.rootcategory);
		rootList.setVerticalScrollBarEnabled(false);
		// Alpha 140 out of 255 leaves the backdrop about 55% opaque, dimming the screen behind the
		// list.
		ll_view.getBackground().setAlpha(140);		
		
		cla = new CategorylistAdapter(context,mArraysModel);
		rootList.setAdapter(cla);

		// The popup covers the whole parent and is focusable, so it takes key and touch input
		// while shown.
		mPopWin = new PopupWindow(layout, LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT, true);
		// A non-null background lets the popup close on back or outside touches on older Android
		// versions.
		mPopWin.setBackgroundDrawable(new BitmapDrawable());
		// 设置popWindow显示的位置，参数是相对于tv_text的位置
		mPopWin.showAsDropDown(tv_text, 5, 1);
		mPopWin.update();
		
	
		rootList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The left filter reports the option's name, while the right and center filters
				// report its list position.
				weak.get().setTitleLeft(mArraysModel.get(position).getName());
				mPopWin.dismiss();
			}
		});
		// Because the layout fills the screen, a tap outside the list lands here and closes the
		// popup.
		layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mPopWin.dismiss();
			}
		});

	}
	
	public void showRigthPopupWindow(TextView tv_text, final Context context) {
		// Loads the ordering options, then builds its view from popup_category2, unlike the other
		// two filters.
		mArraysModel = ArraysUtils.getDnOrder(context);
		weak = new WeakReference<BaojiaActivity>((BaojiaActivity)context);
		// 一个自定义的布局，作为显示的内容
		layout = (LinearLayout) LayoutInflater.from(context).inflate(
				R.layout.popup_category2, null);
		ll_view = (LinearLayout)layout.findViewById(R.id.ll_view);	
		rootList = (ListView) layout.findViewById(R.id.rootcategory);
		rootList.setVerticalScrollBarEnabled(false);
		ll_view.getBackground().setAlpha(140);		
		
		cla = new CategorylistAdapter(context,mArraysModel);
		rootList.setAdapter(cla);

		mPopWin = new PopupWindow(layout, LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT, true);
		mPopWin.setBackgroundDrawable(new BitmapDrawable());
		// 设置popWindow显示的位置，参数是相对于tv_text的位置
		mPopWin.showAsDropDown(tv_text, 5, 1);
		mPopWin.update();
		
	
		rootList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				String value = mArraysModel.get(position).getName();
				// Choosing "最新" puts the label back to its default text "排序" instead of showing
				// the option name.
				if(value.equals("最新")){
					tv_text.setText("排序");
				}else{
					tv_text.setText(value);
				}
				// The activity receives the index, so it depends on the order of the list returned
				// by getDnOrder.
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
	

	public void showCenterPopupWindow(TextView tv_text, final Context context) {
		// Loads the price options and builds its view from the same popup_category3 layout as the
		// left filter.
		mArraysModel = ArraysUtils.getDnjgType(context);
		weak = new WeakReference<BaojiaActivity>((BaojiaActivity)context);
		// 一个自定义的布局，作为显示的内容
		layout = (LinearLayout) LayoutInflater.from(context).inflate(
				R.layout.popup_category3, null);
		ll_view = (LinearLayout)layout.findViewById(R.id.ll_view);	
		rootList = (ListView) layout.findViewById(R.id.rootcategory);
		rootList.setVerticalScrollBarEnabled(false);
		ll_view.getBackground().setAlpha(140);		
		
		cla = new CategorylistAdapter(context,mArraysModel);
		rootList.setAdapter(cla);

		mPopWin = new PopupWindow(layout, LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT, true);
		mPopWin.setBackgroundDrawable(new BitmapDrawable());
		// 设置popWindow显示的位置，参数是相对于tv_text的位置
		mPopWin.showAsDropDown(tv_text, 5, 1);
		mPopWin.update();
		
	
		rootList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				String value = mArraysModel.get(position).getName();
				// "全部" puts the label back to "价格", and every other option shows its own name.
				if(value.equals("全部")){
					tv_text.setText("价格");
				}else{
					tv_text.setText(value);
				}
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
