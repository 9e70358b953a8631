/*
 * Binds schools to the shared alphabet adapter. The school name is what is shown and searched, and
 * the name sort key orders the letter index and serves the prefix search.
 */
package com.welnotra.adapter;

import android.content.Context;

import com.welnotra.ui.school.model.SchoolModel;
import com.welnotra.view.QuickAlphabeticBar;

import java.util.List;

/** The schools of a province, searchable and indexed by letter. */
public class SchoolAdapter extends AlphabetAdapter<SchoolModel> {

	public SchoolAdapter(Context context, List<SchoolModel> list, QuickAlphabeticBar alpha) {
		super(context, list, alpha);
	}

	@Override
	protected String nameOf(SchoolModel item) {
		return item.getSchoolName();
	}

	@Override
	protected String sortOf(SchoolModel item) {
		return item.getNameSort();
	}
}
