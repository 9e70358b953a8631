/*
 * Holds one school: its id, nameSort and schoolName. They are reachable both as public fields and
 * through the accessors, and the class is Serializable so it can be stored or passed as a
 * Serializable extra.
 */
package com.welnotra.ui.school.model;

import java.io.Serializable;

/**
 *学校实体类
 *
 */
public class SchoolModel implements Serializable {

	private static final long serialVersionUID = 1L;

	public Long id;
	public String nameSort;
	public String schoolName;

	public Long getId() {
		return id;
	}
	public void setId(Long id) {
		this.id = id;
	}
	public String getNameSort() {
		return nameSort;
	}
	public void setNameSort(String nameSort) {
		this.nameSort = nameSort;
	}
	public String getSchoolName() {
		return schoolName;
	}
	public void setSchoolName(String schoolName) {
		this.schoolName = schoolName;
	}

}
