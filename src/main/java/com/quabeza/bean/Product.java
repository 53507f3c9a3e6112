/*
 * Holds one product listing as strings, plus a discounted price that the constructor works out
 * once from the price and the percentage discount. The fields have package access and no setters.
 */
package com.quabeza.bean;

public class Product
{
	String id;
	String name;
	String brand;
	String mrp;
	String discountedMrp;
	String discount;
	String flavour;
	String cuffsize;
	String analogDigital;
	String functionType;
	String vegNonVeg;
	String proteinType;
	String gender;
	String condomType;
	String packDetails;
	String image;
	String Size;
	String bestSelling;
	String popularity;
	String Concern;
	
	/**
	 * The parameter order differs from the field order: discount comes before cuffsize, and
	 * flavour comes after functionType.
	 */
	public Product(String id,String name,String brand,String mrp,String discount,String cuffsize,String analogDigital,String functionType,String flavour,String vegNonVeg,String proteinType,String gender,String condomType,String packDetails,String image,String Size,String bestSelling,String popularity,String Concern)
	{
		this.id=id;
		this.name=name;
		this.brand=brand;
		this.mrp=mrp;
		this.discount=discount;
		// Takes the price minus discount percent of the price, to two decimals in the default
		// locale; mrp "200" with discount "15" gives 200 - 0.15 * 200 = "170.00". Non-numeric text
		// throws NumberFormatException and null throws NullPointerException, so no Product is
		// built.
		discountedMrp = String.format("%.2f",(Double.valueOf(mrp)-((Double.valueOf(discount)/100.0)*Double.valueOf(mrp))));
		this.cuffsize = cuffsize;
		this.analogDigital = analogDigital;
		this.functionType = functionType;
		this.flavour = flavour;
		this.vegNonVeg = vegNonVeg;
		this.proteinType = proteinType;
		this.gender = gender;
		this.condomType = condomType;
		this.packDetails=packDetails;
		this.image=image;
		this.Size=Size;
		this.popularity =popularity;
		this.Concern =Concern;
		this.bestSelling =bestSelling;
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
	/**
	 * Returns the text the constructor formatted; it is not recalculated here.
	 */
	public String getDiscountedMrp()
	{
		return discountedMrp;
	}
	public String getDiscount()
	{
		return discount;
	}
	public String getCuffsize()
	{
		return cuffsize;
	}
	public String getAnalogDigital()
	{
		return analogDigital;
	}
	public String getFunctionType()
	{
		return functionType;
	}
	public String getFlavour()
	{
		return flavour;
	}
	public String getVegNonVeg()
	{
		return vegNonVeg;
	}
	public String getProteinType()
	{
		return proteinType;
	}
	public String getGender()
	{
		return gender;
	}
	public String getCondomType()
	{
		return condomType;
	}
	public String getPackDetails()
	{
		return packDetails;
	}
	public String getImage()
	{
		return image;
	}
	public String getSize()
	{
		return Size;
	}
	public String getbestSelling()
	{
		return bestSelling;
	}
	public String getpopularity()
	{
		return popularity;
	}
	public String getConcern()
	{
		return Concern;
	}
	
	
	
}
