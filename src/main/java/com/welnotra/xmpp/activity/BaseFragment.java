package com.welnotra.xmpp.activity;

/**
 * Base for the app's fragments; dialogs by id come from DialogSupportFragment.
 */
public class BaseFragment extends DialogSupportFragment {
}
