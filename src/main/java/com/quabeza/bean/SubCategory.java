package com.quabeza.bean;

/**
 * One sub-category row: its id and the name shown.
 */
public class SubCategory {
	String id;
	String name;

	public SubCategory(String id, String name) {
		this.id = id;
		this.name = name;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
