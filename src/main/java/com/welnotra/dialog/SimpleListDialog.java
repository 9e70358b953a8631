/*
 * Wraps a list view in a styled dialog. The caller sets the title, adapter and listener after
 * construction. A row tap dismisses the dialog first and then reports the position. The position
 * is the adapter's row index, so with SimpleListDialogAdapter it indexes the items array.
 */
package com.welnotra.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.welnotra.adapter.SimpleListDialogAdapter;
import com.welnotra.ui.R;

/** A dialog listing choices; a tap closes it and tells the listener the row. */
public class SimpleListDialog extends Dialog implements AdapterView.OnItemClickListener {

	public interface onSimpleListItemClickListener {
		void onItemClick(int position);
	}

	private TextView mTitle;
	private View mTitleLine;
	private ListView mList;
	private onSimpleListItemClickListener mListener;

	public SimpleListDialog(Context context) {
		super(context, R.style.BaseDialog);
		setContentView(R.layout.include_dialog_simplelist);
		mTitle = (TextView) findViewById(R.id.dialog_generic_htv_title);
		mTitleLine = findViewById(R.id.dialog_generic_view_titleline);
		mList = (ListView) findViewById(R.id.dialog_simplelist_list);
		mList.setOnItemClickListener(this);
	}

	/**
	 * Overloads Dialog.setTitle with a String parameter. Calls with a String pick this overload
	 * and write the layout's own title view, not the window title.
	 */
	public void setTitle(String title) {
		mTitle.setText(title);
	}

	public void setTitleLineVisibility(int visibility) {
		mTitleLine.setVisibility(visibility);
	}

	public void setAdapter(SimpleListDialogAdapter adapter) {
		mList.setAdapter(adapter);
	}

	public void setOnSimpleListItemClickListener(onSimpleListItemClickListener listener) {
		mListener = listener;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Dismisses even when no listener is set, so a tap always closes the dialog.
		dismiss();
		if (mListener != null) {
			mListener.onItemClick(position);
		}
	}
}
