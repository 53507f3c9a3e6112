/*
 * Holds the full detail of one product as strings plus two lists: bullet points passed to the
 * constructor and images added one at a time afterwards. Unlike Product, it keeps the discount as
 * given and derives no price. The fields have package access, and addImage is the only method that
 * changes state.
 */
package com.quabeza.bean;

import java.util.ArrayList;

public class ProductDetail
{
	String id;
	String name;
	String brand;
	String mrp;
	String discount;
	String packDetail;
	String stockAvailable;
	String stockQty;
	String favourite;
	/**
	 * Not a constructor parameter; the constructor starts it as an empty list, and addImage is the
	 * only method that grows it.
	 */
	ArrayList<String> images;
	ArrayList<String> bullets;
	String desc;
	
	String flavour;
	
	String brandOrigin,form,vegType,warranty,cuffSize,analogDigital,gender,proteinType,condomType,age,diaperType,repellantType,KeyIngredients;
	
	/**
	 * Stores every argument as given with no checks; bullets keeps the caller's list reference, so
	 * later changes to that list show here.
	 */
	public ProductDetail(String id,String name,String brand,String mrp,String discount,String packDetail,String stockAvailable,String stockQty,String favourite,ArrayList<String> bullets,String desc,String flavour,String brandOrigin
	,String form,String vegType,String warranty,String cuffSize,String analogDigital,String gender,String proteinType,String condomType,String age,String diaperType,String repellantType,String KeyIngredients)
	{
		this.id=id;
		this.name=name;
		this.brand=brand;
		this.mrp=mrp;
		this.discount=discount;
		this.packDetail=packDetail;
		this.stockAvailable=stockAvailable;
		this.stockQty=stockQty;
		this.favourite=favourite;
		this.bullets=bullets;
		this.desc=desc;
		this.flavour=flavour;
		this.brandOrigin=brandOrigin;
		this.form=form;
		this.vegType=vegType;
		this.warranty=warranty;
		this.cuffSize=cuffSize;
		this.analogDigital=analogDigital;
		this.gender=gender;
		this.proteinType=proteinType;
		this.condomType=condomType;
		this.age=age;
		this.diaperType=diaperType;
		this.repellantType=repellantType;
		this.KeyIngredients=KeyIngredients;
		images=new ArrayList<>();
	}
	public String getId()
	{
		return id;
	}
	public String getName()
	{
		return name;
	}
	public String getBrand()
	{
		return brand;
	}
	public String getMrp()
	{
		return mrp;
	}
	public String getDiscount()
	{
		return discount;
	}
	public String getPackDetails()
	{
		return packDetail;
	}
	public String getStockAvailable()
	{
		return stockAvailable;
	}
	public String getStockQty()
	{
		return stockQty;
	}
	public String getFavoriteStatus()
	{
		return favourite;
	}
	/**
	 * Appends duplicates and null as they are; getImages returns images in call order.
	 */
	public void addImage(String image)
	{
		images.add(image);
	}
	/**
	 * Returns the live list, so a caller that edits it changes this object.
	 */
	public ArrayList<String> getImages()
	{
		return images;
	}
	/**
	 * Returns null if the constructor was given null.
	 */
	public ArrayList<String> getBullets()
	{
		return bullets;
	}
	public String getDesc()
	{
		return desc;
	}
	public String getFlavour()
	{
		return flavour;
	}
	
	public String getBrandOrigin()
	{
		return brandOrigin;
	}
	public String getForm()
	{
		return form;
	}
	public String getVegType()
	{
		return vegType;
	}
	public String getWarranty()
	{
		return warranty;
	}
	public String getCuffSize()
	{
		return cuffSize;
	}
	public String getAnalogDigital()
	{
		return analogDigital;
	}
	public String getGender()
	{
		return gender;
	}
	public String getProteinType()
	{
		return proteinType;
	}
	public String getCondomType()
	{
		return condomType;
	}
	public String getAge()
	{
		return age;
	}
	public String getDiaperType()
	{
		return diaperType;
	}
	public String getRepellantType()
	{
		return repellantType;
	}
	public String getKeyIngredients()
	{
		return KeyIngredients;
	}
}
