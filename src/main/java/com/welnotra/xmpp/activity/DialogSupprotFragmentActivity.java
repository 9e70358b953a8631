/*
 * Activity counterpart of DialogSupportFragment. It has the same support-dialog hooks, with show,
 * dismiss and remove forwarded to one lazily created FragmentDialogProxy bound to this activity.
 * BaseActivity, and so every screen built on it, inherits this.
 */
package com.welnotra.xmpp.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

public class DialogSupprotFragmentActivity extends FragmentActivity implements FragmentDialogProxy.FragmentDialogSupport {
    FragmentDialogProxy mDialogProxy;

    /**
     * The default builds no dialog; subclasses return one for the ids they handle.
     */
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

    private FragmentDialogProxy getProxy() {
        if(mDialogProxy == null) mDialogProxy = new FragmentDialogProxy(this);
        return mDialogProxy;
    }
}
