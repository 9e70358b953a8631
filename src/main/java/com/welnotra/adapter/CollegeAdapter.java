/*
 * Binds colleges to the shared alphabet adapter. The college name is what is shown and searched,
 * and the name sort key orders the letter index and serves the prefix search.
 */
package com.welnotra.adapter;

import android.content.Context;

import com.welnotra.ui.school.model.College;
import com.welnotra.view.QuickAlphabeticBar;

import java.util.List;

/** The colleges of a college type, searchable and indexed by letter. */
public class CollegeAdapter extends AlphabetAdapter<College> {

	public CollegeAdapter(Context context, List<College> list, QuickAlphabeticBar alpha) {
		super(context, list, alpha);
	}

	@Override
	protected String nameOf(College item) {
		return item.getCollegeName();
	}

	@Override
	protected String sortOf(College item) {
		return item.getNameSort();
	}
}
