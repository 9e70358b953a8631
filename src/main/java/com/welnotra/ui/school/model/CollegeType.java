/*
 * Holds one 专业大类 entry, an id and a name, reachable both as public fields and through the
 * accessors.
 */
package com.welnotra.ui.school.model;

import java.io.Serializable;

/**
 *专业大类实体类
 *
 */
public class CollegeType implements Serializable {

	private static final long serialVersionUID = 1L;

	public Long id;
	public String name;

	public Long getId() {
		return id;
	}
	public void setId(Long id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}

}
