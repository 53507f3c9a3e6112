/*
 * Mutable record whose six public string fields are read and written directly.
 */
package com.quabeza.bean;

public class DataContainer 
{
	public String id;
	public String categoryId;
	public String subCategoryId;
	public String categoryName;
	public String subCategoryName;
	public String image;
}
