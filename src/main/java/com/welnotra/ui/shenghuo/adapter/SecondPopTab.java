/*
 * Shows a full-screen drop-down popup under a given TextView for choosing a book type, a state or
 * a school, and passes the choice to the hosting SecondActivity. Every show method loads
 * mArraysModel from ArraysUtils, inflates a new layout, creates a new PopupWindow and sets new
 * listeners. These overwrite the shared fields, so clicks read the newest popup's lists. The type
 * popup is two-level: a root row loads its string list into the child list, and a child entry of
 * the form "id,name" sets the label and the book id. Clicking the popup's root layout closes it.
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
import com.welnotra.ui.shenghuo.SecondActivity;
import com.welnotra.util.ArraysModel;
import com.welnotra.util.ArraysUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class SecondPopTab {
	private PopupWindow mPopWin;
	private ListView rootList;
	private FrameLayout flChild;
	private ListView childList;
	private LinearLayout layout;
	private LinearLayout ll_view;
	CategorylistAdapter  cla;
	Categorylist2Adapter cla2;
	/**
	 * Root list rows, replaced on each show call and indexed by clicked position.
	 */
	List<ArraysModel> mArraysModel=new ArrayList<ArraysModel>();
	/**
	 * Children of the last opened root row, each "id,name"; set before the child list can be
	 * clicked.
	 */
	private List<String>mBooks;
	/**
	 * The context is cast to SecondActivity on each show call, so passing another Context throws
	 * ClassCastException.
	 */
	WeakReference<SecondActivity> weak;
	public void showPopupWindow(final TextView tv_text,final Context context) {
			mArraysModel=ArraysUtils.getAllBook(context);
			ArraysModel arraysModel=new ArraysModel();
			arraysModel.setName("全部");
			// Index 0 is the added "全部" row, shifting loaded books down one so root position p
			// maps to mArraysModel.get(p) and p 0 means every type.
			mArraysModel.add(0, arraysModel);
			weak=new WeakReference<SecondActivity>((SecondActivity) context);
				layout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.popup_category, null);
				ll_view=(LinearLayout) layout.findViewById(R.id.ll_view);
				// 父类的list
				rootList = (ListView) layout.findViewById(R.id.rootcategory);
				rootList.setVerticalScrollBarEnabled(false);
				// Alpha 140 out of 255 dims the backdrop.
				ll_view.getBackground().setAlpha(140);
				// 设置父类的源
				cla = new CategorylistAdapter( context,mArraysModel );
				rootList.setAdapter(cla);
				// framlayout
				flChild = (FrameLayout) layout.findViewById(R.id.child_lay);
				// 子类的list
				childList = (ListView) layout.findViewById(R.id.childcategory);
				childList.setVerticalScrollBarEnabled(false);
				// The child panel stays hidden until a root row other than 0 is chosen.
				flChild.setVisibility(View.INVISIBLE);
				mPopWin = new PopupWindow(layout, LayoutParams.FILL_PARENT,
						LayoutParams.FILL_PARENT, true);
				// With a background drawable the focusable popup closes on outside touch and the
				// back key.
				mPopWin.setBackgroundDrawable(new BitmapDrawable());
				// Placed under tv_text, offset 5 px right and 1 px down.
				mPopWin.showAsDropDown(tv_text, 5, 1);
				mPopWin.update();
				rootList.setOnItemClickListener(new ListView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Row 0 sets book id "0", restores the "类型" label and closes; other rows
						// show their children and leave the popup open.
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
						// Entries need a comma: "12,Math" gives label Math and book id "12".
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
		// No "全部" row is added, so the clicked index is the state value itself, with 0 being the
		// first loaded entry.
		mArraysModel=ArraysUtils.getAllSecondState(context);
		weak=new WeakReference<SecondActivity>((SecondActivity) context);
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
				// in both cases.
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
		// The clicked index becomes the school id; tv_text is not changed.
		mArraysModel=ArraysUtils.getAllSchool(context);
		weak=new WeakReference<SecondActivity>((SecondActivity) context);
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
