/*
 * Serializable holder for one college record: an id, a sort name and a college name, kept in
 * public fields that the plain getters and setters also read and write.
 */
package com.welnotra.ui.school.model;

import java.io.Serializable;

/**
 *学院实体类
 *
 */
public class College implements Serializable {

	private static final long serialVersionUID = 1L;
	
	public Long id;
	public String nameSort;
	public String collegeName;
	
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
	public String getCollegeName() {
		return collegeName;
	}
	public void setCollegeName(String collegeName) {
		this.collegeName = collegeName;
	}
	
}
