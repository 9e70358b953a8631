/*
 * Fragment side of the support-dialog scheme. Subclasses override onCreateSupportDialog and
 * onPrepareSupportDialog. Show, dismiss and remove calls are forwarded to a FragmentDialogProxy
 * built around this fragment.
 */
package com.welnotra.xmpp.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

public class DialogSupportFragment extends Fragment implements FragmentDialogProxy.FragmentDialogSupport {
    FragmentDialogProxy mDialogProxy;

    public Dialog onCreateSupportDialog(int id, Bundle args) {
        return null;
    }

    public void onPrepareSupportDialog(int id, Dialog dialog, Bundle args) {
    }

    public boolean showSupportDialog(int id, Bundle args) {
        return getProxy().showSupportDialog(id, args);
    }

    public void dismissSupportDialog(int id) {
        getProxy().dismissSupportDialog(id);
    }

    public void removeSupportDialog(int id) {
        getProxy().removeSupportDialog(id);
    }

    /**
     * Created on first use and then kept, so all dialog calls on this fragment share one proxy.
     */
    private FragmentDialogProxy getProxy() {
        if(mDialogProxy == null) mDialogProxy = new FragmentDialogProxy(this);
        return mDialogProxy;
    }

    /**
     * Only valid while the fragment is attached; getActivity() is null otherwise.
     */
    public FragmentManager getSupportFragmentManager() {
        return getActivity().getSupportFragmentManager();
    }
}
