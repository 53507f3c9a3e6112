/*
 * Holds the browser key and sender ID strings as shared constants.
 */
package com.quabeza.utils;

public class MyConstants {
	
	public static final String BROWSER_KEY="YOUR_BROWSER_KEY";
	
	public static final String SENDER_ID="YOUR_SENDER_ID";

}
