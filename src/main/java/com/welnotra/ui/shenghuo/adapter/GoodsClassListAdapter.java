/*
 * Binds a list of Goods into rows showing name, brief, price and thumbnail, and reuses rows
 * through a holder kept in the view tag. Tapping a row opens BaojiaInfActivity with the tapped
 * Goods serialized under "goods".
 */
package com.welnotra.ui.shenghuo.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.iiseeuu.asyncimage.widget.AsyncImageView;
import com.welnotra.service.ServerUrl;
import com.welnotra.ui.R;
import com.welnotra.ui.shenghuo.BaojiaInfActivity;
import com.welnotra.ui.shenghuo.model.Goods;

import java.util.ArrayList;
import java.util.List;

public class GoodsClassListAdapter extends BaseAdapter{

	Context context=null;
	private List<Goods> list=new ArrayList<Goods>();
	private LayoutInflater layoutInflater;

	/**
	 * The list is kept as given, so the adapter shows whatever it holds when rows are next bound.
	 */
	public GoodsClassListAdapter(Context context,List<Goods> list) {
		this.layoutInflater = LayoutInflater.from(context);
		this.context=context;
		this.list=list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ListItemsView listItemsView;
		// A new row is inflated and its views looked up once; recycled rows reuse the holder from
		// their tag.
		if (convertView == null) {

			listItemsView = new ListItemsView();

			convertView = this.layoutInflater.inflate(
					R.layout.baojia_goods_list_item, null);

			listItemsView.linear=(LinearLayout) convertView.findViewById(R.id.linear);
			listItemsView.image=(AsyncImageView) convertView.findViewById(R.id.image);
			listItemsView.title = (TextView) convertView.findViewById(R.id.title);
			listItemsView.content = (TextView) convertView.findViewById(R.id.content);
			listItemsView.money = (TextView) convertView.findViewById(R.id.money);
			convertView.setTag(listItemsView);
		} else {
			listItemsView = (ListItemsView) convertView.getTag();
		}
		listItemsView.title.setText(list.get(position).getGoods_name());
		listItemsView.content.setText(list.get(position).getGoods_brief());
		// getShop_price must be non-null, since toString is called on it.
		listItemsView.money.setText(list.get(position).getShop_price().toString());
		// Thumbnail URL is ServerUrl.httpUrl followed by the goods_thumb path.
		listItemsView.image.setUrl(ServerUrl.httpUrl+list.get(position).getGoods_thumb());
		// the row position is kept as the view id so the click handler can find its item
		listItemsView.linear.setId(position);
		listItemsView.linear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,BaojiaInfActivity.class);
				Bundle mBundle = new Bundle();
				// v.getId() returns the position stored by setId, which picks the Goods to send.
				mBundle.putSerializable("goods",
						list.get(v.getId()));
				intent.putExtras(mBundle);
				context.startActivity(intent);
			}
		});
		return convertView;
	}
	/**
	 * Holder for one row's views, stored as the row view's tag.
	 */
	public final class ListItemsView {
		private LinearLayout linear;
		private AsyncImageView image;
		private TextView title;
		private TextView content;
		private TextView money;
	}

}
