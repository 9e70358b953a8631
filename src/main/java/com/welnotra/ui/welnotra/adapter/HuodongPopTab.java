/*
 * Builds the filter drop-downs for JiangZuoActivity. Each show method loads its option list from
 * ArraysUtils, inflates a popup layout around a ListView, and shows it full screen under the
 * tapped TextView. A tap on an item writes the choice back to the activity through a weak
 * reference and dismisses the popup; a tap elsewhere on the layout only dismisses it. The three
 * methods reuse the same fields, so click listeners read the popup, list and activity of the most
 * recent call.
 */
package com.welnotra.ui.welnotra.adapter;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.welnotra.adapter.Categorylist2Adapter;
import com.welnotra.adapter.CategorylistAdapter;
import com.welnotra.ui.R;
import com.welnotra.ui.welnotra.JiangZuoActivity;
import com.welnotra.util.ArraysModel;
import com.welnotra.util.ArraysUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class HuodongPopTab {
    private PopupWindow 			mPopWin;

    private LinearLayout 			layout;
    private LinearLayout 			ll_view;

    private FrameLayout 			flChild;

    private ListView 				rootList;
    private ListView 				childList;
    CategorylistAdapter cla;
    Categorylist2Adapter cla2;
    private List<String> 			mBooks;
		/**
		 * Replaced on every show call by the option list for that filter.
		 */
		List<ArraysModel> 				mArraysModel = new ArrayList<ArraysModel>();
    public HuodongPopTab() {

    }

	public void showPopupWindow(final TextView tv_text, Context context) {
		mArraysModel = ArraysUtils.getAllHongdongType(context);
		ArraysModel arraysModel = new ArraysModel();
		arraysModel.setName("全部");
		// Inserting the entry at index 0 keeps list positions equal to indexes. For types [A, B]
		// the list becomes [全部, A, B], so tapping B gives position 2 and name B. Position 0 clears
		// the type filter with an empty string.
		mArraysModel.add(0, arraysModel);
		// The context must be a JiangZuoActivity; any other context fails this cast.
		weak=new WeakReference<JiangZuoActivity>((JiangZuoActivity) context);
	    layout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.popup_category3, null);
		ll_view = (LinearLayout) layout.findViewById(R.id.ll_view);
		rootList = (ListView) layout.findViewById(R.id.rootcategory);
		rootList.setVerticalScrollBarEnabled(false);
		// 140 of 255 gives roughly 55% opacity. ll_view must have a background in the layout,
		// since getBackground() is dereferenced.
		ll_view.getBackground().setAlpha(140);//0~255透明度值
		cla=new CategorylistAdapter(context,mArraysModel);
    	rootList.setAdapter(cla);

        // The popup fills the screen and is focusable; giving it a background drawable lets it
        // close on outside touches and back presses.
        mPopWin = new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        mPopWin.setBackgroundDrawable(new BitmapDrawable());
        // Anchored below tv_text, shifted 5 px right and 1 px down.
        mPopWin.showAsDropDown(tv_text,5,1);
        mPopWin.update();

		rootList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (position == 0) {
					weak.get().setType("");
					tv_text.setText("类型");
				}else {
					tv_text.setText(mArraysModel.get(position).getName());
					weak.get().setType(mArraysModel.get(position).getName());
				}
				mPopWin.dismiss();
			}
		});
		// Because the popup fills the screen, a tap outside the list reaches the root layout and
		// closes the popup.
		layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				mPopWin.dismiss();
			}
		});
    }
	public void showPopupWindowState(final TextView tv_text, Context context) {
		// No leading entry is added here, so setState receives the raw position, with 0 being the
		// first item from getAllTimeType; only the label shown for position 0 differs.
		mArraysModel = ArraysUtils.getAllTimeType(context);
		weak=new WeakReference<JiangZuoActivity>((JiangZuoActivity) context);
	    layout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.popup_category2, null);
		ll_view = (LinearLayout) layout.findViewById(R.id.ll_view);
		rootList = (ListView) layout.findViewById(R.id.rootcategory);
		rootList.setVerticalScrollBarEnabled(false);
		ll_view.getBackground().setAlpha(140);//0~255透明度值
		cla=new CategorylistAdapter(context,mArraysModel);
    	rootList.setAdapter(cla);

        mPopWin = new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        mPopWin.setBackgroundDrawable(new BitmapDrawable());
        mPopWin.showAsDropDown(tv_text,5,1);
        mPopWin.update();

		rootList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (position == 0) {
					weak.get().setState(position);
					tv_text.setText("状态");
				} else {
					tv_text.setText(mArraysModel.get(position).getName());
					weak.get().setState(position);
				}
				mPopWin.dismiss();				
			}
		});
		layout.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View arg0) {
				mPopWin.dismiss();
			}
		});
    }
	/**
	 * Weak so this popup holder does not keep the activity alive.
	 */
	WeakReference<JiangZuoActivity> weak;
	
	public void showPopupWindowSchool(final TextView tv_text, Context context) {
		// The school list also gets no leading entry; setSchoolId receives the list position, not
		// a value read from the ArraysModel item.
		mArraysModel = ArraysUtils.getAllSchool(context);
		weak=new WeakReference<JiangZuoActivity>((JiangZuoActivity) context);
	    layout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.popup_category3, null);
		ll_view = (LinearLayout) layout.findViewById(R.id.ll_view);
		rootList = (ListView) layout.findViewById(R.id.rootcategory);
		rootList.setVerticalScrollBarEnabled(false);
		ll_view.getBackground().setAlpha(140);//0~255透明度值
		cla=new CategorylistAdapter(context,mArraysModel);
    	rootList.setAdapter(cla);

        mPopWin = new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        mPopWin.setBackgroundDrawable(new BitmapDrawable());
        mPopWin.showAsDropDown(tv_text,5,1);
        mPopWin.update();

		rootList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (position == 0) {
					weak.get().setSchoolId(position);
				}else  {
					weak.get().setSchoolId(position);
				}
				mPopWin.dismiss();				
			}
		});
		layout.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View arg0) {
				mPopWin.dismiss();
			}
		});
    }
}
