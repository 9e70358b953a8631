/*
 * Binds a list of ArraysModel entries to category rows in an AdapterView. Each row is inflated
 * from category_item and shows the entry's name. When the entry's own list has items, the row also
 * shows how many there are and reveals the haschild image. The adapter reads the list it was given
 * at the moment each call is made.
 */
package com.welnotra.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welnotra.ui.R;
import com.welnotra.util.ArraysModel;

import java.util.ArrayList;
import java.util.List;

public class CategorylistAdapter extends BaseAdapter {	
	private Context context;
	List<ArraysModel> mArraysModel=new ArrayList<ArraysModel>();
	
	public CategorylistAdapter(Context context,List<ArraysModel> mArraysModel){
		this.context=context;
		// Stores the caller's list, not a copy, and replaces the field's initial empty list.
		this.mArraysModel=mArraysModel;
	} 
	@Override
	public int getCount() {
		return mArraysModel.size();
	}
	@Override
	public Object getItem(int position) {
		return mArraysModel.get(position);
	}
	@Override
	public long getItemId(int position) {
		return position;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Datalist data=new Datalist();
		LayoutInflater factory = LayoutInflater.from(context);
		View view = factory.inflate(R.layout.category_item, null);
		data.mNameTextView = (TextView) view.findViewById(R.id.name);
		data.countTextView = (TextView) view.findViewById(R.id.count);
		data.mImage = (ImageView)view.findViewById(R.id.haschild);
		data.mNameTextView.setText(mArraysModel.get(position).getName().toString());

		try {
			// A list of 3 items shows "3". An empty list, or any exception here such as from a
			// null list, leaves both views as the layout sets them.
			if(mArraysModel.get(position).getList().size()!=0){
				data.countTextView.setText(mArraysModel.get(position).getList().size()+"");
				data.mImage.setVisibility(View.VISIBLE);//根据 是否有子节点来判断是否显示
			}
		} catch (Exception e) {
		}
		return view;
	}

	private class Datalist{
		
		public TextView mNameTextView;
		public ImageView mImage;
		public TextView countTextView;

	} 

}
