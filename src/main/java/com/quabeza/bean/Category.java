/*
 * Holds one category's five string fields, set by the constructor; the fields have package access
 * and there are no setters.
 */
package com.quabeza.bean;

public class Category
{
	String id;
	String categoryName;
	String subTitle;
	String remark;
	String image;
	
	/**
	 * Stores each argument as given, with no null or format check.
	 */
	public Category(String id,String categoryName,String subTitle,String remark,String image)
	{
		this.id=id;
		this.categoryName=categoryName;
		this.subTitle=subTitle;
		this.remark=remark;
		this.image=image;
	}
	public String getId()
	{
		return id;
	}
	public String getCatgoryName()
	{
		return categoryName;
	}
	public String getSubtitle()
	{
		return subTitle;
	}
	public String getRemark()
	{
		return remark;
	}
	public String getImage()
	{
		return image;
	}
	
}
