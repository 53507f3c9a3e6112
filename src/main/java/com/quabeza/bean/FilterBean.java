/*
 * Holds filter groups as a list of key names, a list of value groups, and for each value group a
 * parallel list of selected flags.
 */
package com.quabeza.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class FilterBean implements Parcelable
{
	ArrayList<String> keys=new ArrayList<>();
	ArrayList<ArrayList<String>> values=new ArrayList<>();
	ArrayList<ArrayList<Boolean>> valuesSelectStatus=new ArrayList<>();

	public void addKey(String key)
	{
		keys.add(key);
	}
	public void removeKey(int pos)
	{
		keys.remove(pos);
	}
	public ArrayList<String> getAllKeys()
	{
		return keys;
	}
	
	/**
	 * Appends a value group and a status list of the same size, all false, so group and child
	 * indexes line up for setValueStatus and getValueStatus.
	 */
	public void addValues(ArrayList<String> vals)
	{
		values.add(vals);
		ArrayList<Boolean> status=new ArrayList<>();
		for(int i=0;i<vals.size();i++)
		{
			status.add(false);
		}
		valuesSelectStatus.add(status);
	}
	/**
	 * Indexes group first, then child; either out of range throws IndexOutOfBoundsException.
	 */
	public void setValueStatus(int groupPos,int childPos,boolean val)
	{
		valuesSelectStatus.get(groupPos).set(childPos, val);
	}
	public boolean getValueStatus(int groupPos,int childPos)
	{
		return valuesSelectStatus.get(groupPos).get(childPos);
	}
	public ArrayList<String> getValues(int pos)
	{
		return values.get(pos);
	}
	@Override
	public int describeContents()
	{
		return 0;
	}
	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		
	}
}
