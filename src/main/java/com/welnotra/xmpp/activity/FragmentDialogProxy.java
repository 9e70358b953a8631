/*
 * Keeps one dialog per id for the FragmentDialogSupport owner. The first show asks the owner to
 * create the dialog, and later shows reuse it. Every show first lets the owner prepare the dialog
 * with that call's arguments. Dismissing keeps the dialog for the next show, while removing
 * dismisses it and forgets it, so the next show creates it anew.
 */
package com.welnotra.xmpp.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.util.SparseArray;

/**
 * Managed dialogs by id, as Activity.showDialog(id, args) does: created once through
 * onCreateSupportDialog, prepared on every show.
 */
public class FragmentDialogProxy {

	public interface FragmentDialogSupport {
		Dialog onCreateSupportDialog(int id, Bundle args);

		void onPrepareSupportDialog(int id, Dialog dialog, Bundle args);

		FragmentManager getSupportFragmentManager();
	}

	private final FragmentDialogSupport mSupport;
	private final SparseArray<Dialog> mDialogs = new SparseArray<Dialog>();

	public FragmentDialogProxy(FragmentDialogSupport support) {
		mSupport = support;
	}

	/** false when no dialog is made for this id */
	public boolean showSupportDialog(int id, Bundle args) {
		Dialog dialog = mDialogs.get(id);
		if (dialog == null) {
			dialog = mSupport.onCreateSupportDialog(id, args);
			if (dialog == null) {
				return false;
			}
			mDialogs.put(id, dialog);
		}
		mSupport.onPrepareSupportDialog(id, dialog, args);
		dialog.show();
		return true;
	}

	public void dismissSupportDialog(int id) {
		Dialog dialog = mDialogs.get(id);
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	public void removeSupportDialog(int id) {
		dismissSupportDialog(id);
		mDialogs.remove(id);
	}
}
