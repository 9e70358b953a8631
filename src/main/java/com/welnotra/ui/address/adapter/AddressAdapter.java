/*
 * Sorts a copy of the list by each name's pinyin before handing it to the base adapter, whose
 * letter index relies on that order. The same pinyin serves as the sort key for prefix search. A
 * null name is shown and searched as empty text.
 */
package com.welnotra.ui.address.adapter;

import android.content.Context;

import com.welnotra.adapter.AlphabetAdapter;
import com.welnotra.ui.address.model.Attention;
import com.welnotra.view.QuickAlphabeticBar;
import com.welnotra.xmpp.tool.Pinyin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/** The users I follow in the order of their names' pinyin, searchable and indexed by letter. */
public class AddressAdapter extends AlphabetAdapter<Attention> {

	public AddressAdapter(Context context, List<Attention> list, QuickAlphabeticBar alpha) {
		super(context, sorted(list), alpha);
	}

	@Override
	protected String nameOf(Attention item) {
		return item.getName() == null ? "" : item.getName();
	}

	@Override
	protected String sortOf(Attention item) {
		return Pinyin.getInstance().getPinyin(item.getName());
	}

	private static List<Attention> sorted(List<Attention> list) {
		List<Attention> sorted = new ArrayList<Attention>(list);
		Collections.sort(sorted, new Comparator<Attention>() {
			@Override
			public int compare(Attention a, Attention b) {
				// Pinyin is computed afresh on every comparison, so sorting n users converts names
				// about n log n times.
				return Pinyin.getInstance().getPinyin(a.getName()).compareTo(Pinyin.getInstance().getPinyin(b.getName()));
			}
		});
		return sorted;
	}
}
