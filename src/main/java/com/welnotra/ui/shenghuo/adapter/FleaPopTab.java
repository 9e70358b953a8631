/*
 * Shows a full-screen drop-down popup under a given TextView for choosing a goods type, a state or
 * a school, and pushes the choice into the hosting FleaActivity. Each show method reloads
 * mArraysModel from ArraysUtils, inflates a new layout, builds a new PopupWindow and installs
 * fresh listeners. These overwrite the shared fields, so clicks only read the newest popup's
 * lists. The type popup has two levels: a root row fills the child list from its string list, and
 * a child row, held as "id,name", sets both the label and the book id. A click on the popup's root
 * layout dismisses it.
 */
package com.welnotra.ui.shenghuo.adapter;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.welnotra.adapter.Categorylist2Adapter;
import com.welnotra.adapter.CategorylistAdapter;
import com.welnotra.ui.R;
import com.welnotra.ui.shenghuo.FleaActivity;
import com.welnotra.util.ArraysModel;
import com.welnotra.util.ArraysUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class FleaPopTab {
	private PopupWindow mPopWin;
	private ListView rootList;
	private FrameLayout flChild;
	private ListView childList;
	private LinearLayout layout;
	private LinearLayout ll_view;
	CategorylistAdapter  cla;
	Categorylist2Adapter cla2;
	/**
	 * Rows of the root list, replaced on every show call and read by position in the click
	 * listeners.
	 */
	List<ArraysModel> mArraysModel=new ArrayList<ArraysModel>();
	/**
	 * Entries of the last opened root row, each "id,name"; filled before the child list can be
	 * clicked.
	 */
	private List<String>mBooks;
	/**
	 * The context is cast to FleaActivity on each show call, so any other Context throws
	 * ClassCastException there.
	 */
	WeakReference<FleaActivity> weak;
	public void showPopupWindow(final TextView tv_text,final Context context) {
			mArraysModel=ArraysUtils.getAllGoods(context);
			ArraysModel arraysModel=new ArraysModel();
			arraysModel.setName("全部");
			// Putting the "全部" row at index 0 shifts loaded entries down one, so root position p
			// is mArraysModel.get(p) and p 0 means every type.
			mArraysModel.add(0, arraysModel);
			weak=new WeakReference<FleaActivity>((FleaActivity) context);
				layout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.popup_category, null);
				ll_view=(LinearLayout) layout.findViewById(R.id.ll_view);
				// 父类的list
				rootList = (ListView) layout.findViewById(R.id.rootcategory);
				rootList.setVerticalScrollBarEnabled(false);
				// Alpha 140 of 255 makes the backdrop partly see-through.
				ll_view.getBackground().setAlpha(140);
				// 设置父类的源
				cla = new CategorylistAdapter( context,mArraysModel );
				rootList.setAdapter(cla);
				// framlayout
				flChild = (FrameLayout) layout.findViewById(R.id.child_lay);
				// 子类的list
				childList = (ListView) layout.findViewById(R.id.childcategory);
				childList.setVerticalScrollBarEnabled(false);
				// The child panel stays hidden until a root row other than 0 is picked.
				flChild.setVisibility(View.INVISIBLE);
				mPopWin = new PopupWindow(layout, LayoutParams.FILL_PARENT,
						LayoutParams.FILL_PARENT, true);
				// A background drawable lets the focusable popup close on outside touches and the
				// back key.
				mPopWin.setBackgroundDrawable(new BitmapDrawable());
				// Anchored below tv_text, shifted 5 px right and 1 px down.
				mPopWin.showAsDropDown(tv_text, 5, 1);
				mPopWin.update();
				rootList.setOnItemClickListener(new ListView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Row 0 clears the filter with book id "0", resets the label and closes at
						// once; any other row keeps the popup open to show its children.
						if (position==0) {
							weak.get().setBookId("0");
							tv_text.setText("类型");
							mPopWin.dismiss();
						}else {
							mBooks=mArraysModel.get(position).getList();
							cla2=new Categorylist2Adapter(context,mBooks);
							childList.setAdapter(cla2);
							flChild.setVisibility(View.VISIBLE);						}
						}
				});
				childList.setOnItemClickListener(new ListView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Each entry must hold a comma: "12,Math" shows Math and sets book id
						// "12".
						tv_text.setText(mBooks.get(position).split(",")[1]);
						weak.get().setBookId(mBooks.get(position).split(",")[0]);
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
	public void showPopupWindowState(final TextView tv_text,final Context context) {
		// No "全部" row is inserted here, so position 0 is the first loaded state and the row index
		// itself is passed as the state.
		mArraysModel=ArraysUtils.getAllSecondState(context);
		weak=new WeakReference<FleaActivity>((FleaActivity) context);
		layout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.popup_category2, null);
		ll_view=(LinearLayout) layout.findViewById(R.id.ll_view);
		// 父类的list
		rootList = (ListView) layout.findViewById(R.id.rootcategory);
		rootList.setVerticalScrollBarEnabled(false);
		ll_view.getBackground().setAlpha(140);
		// 设置父类的源
		cla = new CategorylistAdapter( context,mArraysModel );
		rootList.setAdapter(cla);
		
		mPopWin = new PopupWindow(layout, LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT, true);
		mPopWin.setBackgroundDrawable(new BitmapDrawable());
		mPopWin.showAsDropDown(tv_text, 5, 1);
		mPopWin.update();
		rootList.setOnItemClickListener(new ListView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Row 0 restores the "状态" label and other rows show their name; the popup closes
				// either way.
				if (position==0) {
					weak.get().setState(position);
					tv_text.setText("状态");
				}else {
					tv_text.setText(mArraysModel.get(position).getName());
					weak.get().setState(position);
				}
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
	public void showPopupWindowSchool(final TextView tv_text,final Context context) {
		// The chosen row index is passed as the school id and tv_text is left unchanged.
		mArraysModel=ArraysUtils.getAllSchool(context);
		weak=new WeakReference<FleaActivity>((FleaActivity) context);
		layout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.popup_category3, null);
		ll_view=(LinearLayout) layout.findViewById(R.id.ll_view);
		// 父类的list
		rootList = (ListView) layout.findViewById(R.id.rootcategory);
		rootList.setVerticalScrollBarEnabled(false);
		ll_view.getBackground().setAlpha(140);
		// 设置父类的源
		cla = new CategorylistAdapter( context,mArraysModel );
		rootList.setAdapter(cla);
		mPopWin = new PopupWindow(layout, LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT, true);
		mPopWin.setBackgroundDrawable(new BitmapDrawable());
		mPopWin.showAsDropDown(tv_text, 5, 1);
		mPopWin.update();
		rootList.setOnItemClickListener(new ListView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (position==0) {
					weak.get().setSchoolId(position);
				}else {
					weak.get().setSchoolId(position);
				}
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
