/*
 * Holds string constants for preference keys and stored values. Nothing here reads or writes them,
 * so each string must stay the same for a given entry to be found again.
 */
package com.quabeza.sharedpreference;

public class SharedPreferenceKeyValues {
	
	public static final String PUSH_NOT_ENABLED="PUSH_NOT_ENABLED";
	public static final String REGISTRATION_KEY="REGISTRATION_KEY";
	
	/**
	 * Unlike most keys here, these strings are lowercase and differ from the constant's name in
	 * case, for example OPEN holds "open", so search by the stored text rather than the
	 * identifier.
	 */
	public static final String OPEN="open";
	public static final String CLOSE="close";
	public static final String STATUS="status";
	public static final String CURRENT="current";
	public static final String STATUS1="status1";
	
	/**
	 * TOKEN_TEMP and TOKEN are separate entries whose text is mixed case ("Token_TEMP", "Token"),
	 * so the stored key must match that case exactly.
	 */
	public static final String TOKEN_TEMP="Token_TEMP";
	public static final String TOKEN="Token";
	public static final String First_Time="First_Time";
	
	/*------------------- User Detail --------------------*/
	public static final String NAME="NAME";
	public static final String MOBILE="MOBILE";
	public static final String LOCATION="LOCATION";
	public static final String LOCATION_ID="LOCATION_ID";
	public static final String CITY_ID="CITY_ID";
	public static final String DEPOT_ID="DEPOT_ID";
	public static final String CITY="CITY";
       
}
