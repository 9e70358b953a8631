/*
 * Plain holder filled by ArraysUtils, which gives each row a modifiable list of its own.
 */
package com.welnotra.util;

import java.util.List;

/** One row of a filter list: its name, and its second level as "id,name" entries (null if none). */
public class ArraysModel {

	private String name;
	private List<String> list;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<String> getList() {
		return list;
	}

	public void setList(List<String> list) {
		this.list = list;
	}
}
