/*
 * Static helpers for Android screens: putting font files from the app's assets onto text views,
 * checking connectivity and external storage, fetching and parsing a JSON object over HTTP GET,
 * converting dp to pixels and date strings to epoch milliseconds, and sizing a ListView to the
 * total height of its rows. The methods share no state, and each call stands alone. Failures come
 * back as return values rather than exceptions: null from getJSONFromUrl, -1 from the date
 * converters, false from setListViewHeightBasedOnItems.
 */
package com.quabeza.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class UtilFunction {

	/**
	 * Each font helper loads the named .ttf from the assets root with Typeface.createFromAsset and
	 * sets it on the view. No Typeface is cached, so every call reads the file again. Button and
	 * EditText are TextView subclasses, so the three overloads of each helper have the same
	 * effect.
	 */
	public static void TypeFaceHelveticaUltraLight(TextView tv, AssetManager assetManager){
		Typeface fontsStyle = Typeface.createFromAsset(assetManager, "HelveticaNeueUltraLight.ttf");
		tv.setTypeface(fontsStyle);
	}
	public static void TypeFaceHelveticaUltraLight(Button tv, AssetManager assetManager){
		Typeface fontsStyle = Typeface.createFromAsset(assetManager, "HelveticaNeueUltraLight.ttf");
		tv.setTypeface(fontsStyle);
	}
	public static void TypeFaceHelveticaUltraLight(EditText tv, AssetManager assetManager){
		Typeface fontsStyle = Typeface.createFromAsset(assetManager, "HelveticaNeueUltraLight.ttf");
		tv.setTypeface(fontsStyle);
	}
	


	public static void TypeFaceHelveticaLight(TextView tv, AssetManager assetManager){
		Typeface fontsStyle = Typeface.createFromAsset(assetManager, "HelveticaNeueLight.ttf");
		tv.setTypeface(fontsStyle);
	}
	public static void TypeFaceHelveticaLight(Button tv, AssetManager assetManager){
		Typeface fontsStyle = Typeface.createFromAsset(assetManager, "HelveticaNeueLight.ttf");
		tv.setTypeface(fontsStyle);
	}
	public static void TypeFaceHelveticaLight(EditText tv, AssetManager assetManager){
		Typeface fontsStyle = Typeface.createFromAsset(assetManager, "HelveticaNeueLight.ttf");
		tv.setTypeface(fontsStyle);
	}
	
	/**
	 * The Thin helpers load "HelveticaNeueThn.ttf", so the asset file must carry exactly this
	 * spelling.
	 */
	public static void TypeFaceHelveticaThin(TextView tv, AssetManager assetManager){
		Typeface fontsStyle = Typeface.createFromAsset(assetManager, "HelveticaNeueThn.ttf");
		tv.setTypeface(fontsStyle);
	}
	public static void TypeFaceHelveticaThin(Button tv, AssetManager assetManager){
		Typeface fontsStyle = Typeface.createFromAsset(assetManager, "HelveticaNeueThn.ttf");
		tv.setTypeface(fontsStyle);
	}
	public static void TypeFaceHelveticaThin(EditText tv, AssetManager assetManager){
		Typeface fontsStyle = Typeface.createFromAsset(assetManager, "HelveticaNeueThn.ttf");
		tv.setTypeface(fontsStyle);
	}
	
	public static void TypeFaceHelveticaMedium(TextView tv, AssetManager assetManager){
		Typeface fontsStyle = Typeface.createFromAsset(assetManager, "HelveticaNeueMedium.ttf");
		tv.setTypeface(fontsStyle);
	}
	public static void TypeFaceHelveticaMedium(Button tv, AssetManager assetManager){
		Typeface fontsStyle = Typeface.createFromAsset(assetManager, "HelveticaNeueMedium.ttf");
		tv.setTypeface(fontsStyle);
	}
	public static void TypeFaceHelveticaMedium(EditText tv, AssetManager assetManager){
		Typeface fontsStyle = Typeface.createFromAsset(assetManager, "HelveticaNeueMedium.ttf");
		tv.setTypeface(fontsStyle);
	}

	
	public static void TypeFaceArial(TextView tv, AssetManager assetManager){
		Typeface fontsStyle = Typeface.createFromAsset(assetManager, "ufonts.com_arialmt.ttf");
		tv.setTypeface(fontsStyle);
	}
	public static void TypeFaceArial(Button tv, AssetManager assetManager){
		Typeface fontsStyle = Typeface.createFromAsset(assetManager, "ufonts.com_arialmt.ttf");
		tv.setTypeface(fontsStyle);
	}
	public static void TypeFaceArial(EditText tv, AssetManager assetManager){
		Typeface fontsStyle = Typeface.createFromAsset(assetManager, "ufonts.com_arialmt.ttf");
		tv.setTypeface(fontsStyle);
	}
	
	
	/**
	 * The ArialBold helpers load the rounded MT bold file, not the plain Arial file used by
	 * TypeFaceArial.
	 */
	public static void TypeFaceArialBold(TextView tv, AssetManager assetManager){
		Typeface fontsStyle = Typeface.createFromAsset(assetManager, "ufonts.com_arial-rounded-mt-bold.ttf");
		tv.setTypeface(fontsStyle);
	}
	public static void TypeFaceArialBold(Button tv, AssetManager assetManager){
		Typeface fontsStyle = Typeface.createFromAsset(assetManager, "ufonts.com_arial-rounded-mt-bold.ttf");
		tv.setTypeface(fontsStyle);
	}
	public static void TypeFaceArialBold(EditText tv, AssetManager assetManager){
		Typeface fontsStyle = Typeface.createFromAsset(assetManager, "ufonts.com_arial-rounded-mt-bold.ttf");
		tv.setTypeface(fontsStyle);
	}
	
	
	
	/**
	 * The Avenir-named helpers load OpenSans files: Book maps to OpenSans-Regular, Light to
	 * OpenSans-Light and Medium to OpenSans-Semibold.
	 */
	public static void TypeFaceAvenirBook(TextView tv, AssetManager assetManager){
		Typeface fontsStyle = Typeface.createFromAsset(assetManager, "OpenSans-Regular.ttf");
		tv.setTypeface(fontsStyle);
	}
	public static void TypeFaceAvenirBook(Button tv, AssetManager assetManager){
		Typeface fontsStyle = Typeface.createFromAsset(assetManager, "OpenSans-Regular.ttf");
		tv.setTypeface(fontsStyle);
	}
	public static void TypeFaceAvenirBook(EditText tv, AssetManager assetManager){
		Typeface fontsStyle = Typeface.createFromAsset(assetManager, "OpenSans-Regular.ttf");
		tv.setTypeface(fontsStyle);
	}
	
	public static void TypeFaceAvenirLight(TextView tv, AssetManager assetManager){
		Typeface fontsStyle = Typeface.createFromAsset(assetManager, "OpenSans-Light.ttf");
		tv.setTypeface(fontsStyle);
	}
	public static void TypeFaceAvenirLight(Button tv, AssetManager assetManager){
		Typeface fontsStyle = Typeface.createFromAsset(assetManager, "OpenSans-Light.ttf");
		tv.setTypeface(fontsStyle);
	}
	public static void TypeFaceAvenirLight(EditText tv, AssetManager assetManager){
		Typeface fontsStyle = Typeface.createFromAsset(assetManager, "OpenSans-Light.ttf");
		tv.setTypeface(fontsStyle);
	}
	
	public static void TypeFaceAvenirMedium(TextView tv, AssetManager assetManager){
		Typeface fontsStyle = Typeface.createFromAsset(assetManager, "OpenSans-Semibold.ttf");
		tv.setTypeface(fontsStyle);
	}
	public static void TypeFaceAvenirMedium(Button tv, AssetManager assetManager){
		Typeface fontsStyle = Typeface.createFromAsset(assetManager, "OpenSans-Semibold.ttf");
		tv.setTypeface(fontsStyle);
	}
	public static void TypeFaceAvenirMedium(EditText tv, AssetManager assetManager){
		Typeface fontsStyle = Typeface.createFromAsset(assetManager, "OpenSans-Semibold.ttf");
		tv.setTypeface(fontsStyle);
	}
	
	
	/**
	 * checking the online status. 
	 */
	public static boolean isNetworkConnected(Activity mActivity) {
		// A null activity is treated as offline, and the connectivity service is only queried when
		// an activity is given.
		if (mActivity != null) {
			ConnectivityManager cm = (ConnectivityManager) mActivity
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			// With no active network this is null, so the check below returns false both when
			// there is no network and when the active one is not yet connected.
			final NetworkInfo netInfo = cm.getActiveNetworkInfo();
			if (netInfo != null && netInfo.isConnected()) {
				return true;
			}
		}
		return false;
	}
	
	
	
		/**
		 * showing the error message if the user is not connected to internet
		 * */
		public static void msgNetworkNotConnected(final Activity mActivity,
				final String msg) {
			// Does nothing for a null activity. Otherwise the toast is posted through
			// runOnUiThread, so this may be called from a background thread such as one running
			// getJSONFromUrl.
			if (mActivity != null) {
				mActivity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						Toast.makeText(mActivity, "No internet connection", Toast.LENGTH_SHORT).show();

					}
				});
			}
		}
		
		 /**
		  * Performs a blocking GET with a new DefaultHttpClient on each call, reads the whole body
		  * as UTF-8 lines joined by newlines, and parses it as one JSON object. Network, read and
		  * parse errors are caught and printed, so the method returns null instead of throwing.
		  * The status code is not checked, so any body goes to the parser. As blocking network
		  * I/O, it has to run off the main thread.
		  */
		 public static final JSONObject getJSONFromUrl(String url) throws JSONException {

		        InputStream is = null;
		        HttpResponse httpResponse;
		        try {
		            DefaultHttpClient httpClient = new DefaultHttpClient();
		            HttpGet httpget = new HttpGet(url);
		            httpResponse = httpClient.execute(httpget);
		            HttpEntity httpEntity = httpResponse.getEntity();
		            is = httpEntity.getContent();

		        } catch (UnsupportedEncodingException e) {
		            e.printStackTrace();
		        } catch (ClientProtocolException e) {
		            e.printStackTrace();
		        } catch (IOException e) {
		            e.printStackTrace();
		        }

		        JSONObject jObj = null;
		        StringBuilder sb= null;

		        // The stream stays null when the request failed, so reading is skipped, sb stays
		        // null and the method ends with null.
		        if (is != null) {
		            try {
		                BufferedReader reader = new BufferedReader(new InputStreamReader(is,
		                        "UTF-8"), 8);
		                sb = new StringBuilder();
		                String line = null;
		                while ((line = reader.readLine()) != null) {
		                    // readLine strips line endings, and the newline put back keeps the
		                    // original line structure, which the JSON parser treats as whitespace.
		                    sb.append(line + "\n");
		                }

		            } catch (Exception e) {
		                e.printStackTrace();
		            } finally {
		                // Closing in finally releases the response content whether the read loop
		                // finished or threw part-way.
		                try {
		                    is.close();
		                } catch (IOException e) {
		                    e.printStackTrace();
		                }
		            }
		        }

		        try {
		            // An empty or unread body skips parsing, so it gives null instead of a
		            // JSONException from the constructor.
		            if(sb!=null && sb.length()>0){
		                jObj = new JSONObject(sb.toString());
		            }
		        } catch (JSONException e) {
		            e.printStackTrace();
		        }

		        return jObj;
		    }
		 
		 
		 /**
		  * Multiplies dp by the display density and adds 0.5 before the int cast truncates, which
		  * rounds to the nearest pixel: at density 1.5, 10 dp gives 15.5, then 15; at 2.625, 10 dp
		  * gives 26.75, then 26.
		  */
		 public static final int convertToPixel(int inputDP, Context context){
			  
		        float scale = context.getResources().getDisplayMetrics().density;
		        return (int)(inputDP*scale + 0.5f);
		        
		}
		 
		 /**
		  * Returns true only for MEDIA_MOUNTED, meaning read-write access.
		  * MEDIA_MOUNTED_READ_ONLY, removed, unmounted and every other state give false.
		  */
		 public static boolean checkSdCard(){
			 String state = Environment.getExternalStorageState();

				if (Environment.MEDIA_MOUNTED.equals(state)) {
				    //Can read and write the media
				    return true;
				} 
				else {
					return false;
				}
		 }
		 
		 /**
		  * Parses dateString in the device's default time zone and returns epoch milliseconds. A
		  * null pattern falls back to SimpleDateFormat's default-locale pattern. Any parse
		  * failure, including a null dateString, returns -1.
		  */
		 public static Long convertTime(String dateString,String dateFormatString){

		        // The Calendar only round-trips the parsed Date, so the result equals that Date's
		        // own millisecond value.
		        Calendar cal = Calendar.getInstance();
		        SimpleDateFormat dateFormat ;

		        if(dateFormatString != null){
		            // An invalid pattern throws IllegalArgumentException here, outside the try, so
		            // it reaches the caller instead of turning into -1.
		            dateFormat = new SimpleDateFormat(dateFormatString);
		        }
		        else {
		            dateFormat = new SimpleDateFormat();
		        }

		        Date convertedDate;
		        try {
		            convertedDate = dateFormat.parse(dateString);
		            cal.setTime(convertedDate);
		        }
		        catch (Exception e) {
		            e.printStackTrace();
		            return (long) -1;
		        }

		        return cal.getTimeInMillis();
		    }
		 
		 /**
		  * Treats dateString as a UTC wall-clock time. It parses the string as if it were local,
		  * then shifts the result by the local zone offset and DST offset, so the millis denote
		  * the instant the string named. It returns -1 on a parse failure, and an invalid pattern
		  * throws just as in convertTime.
		  */
		 public static Long convertUTCtoLocalTime(String dateString,String dateFormatString){

		        Calendar cal = Calendar.getInstance();
		        // Both offsets are read for the current moment, not for the parsed date, so a date
		        // on the other side of a DST change is shifted by today's DST offset.
		        int zoneOffset = cal.get(Calendar.ZONE_OFFSET);
		        int dstOffset = cal.get(Calendar.DST_OFFSET);
		        SimpleDateFormat dateFormat ;

		        if(dateFormatString != null){
		            dateFormat = new SimpleDateFormat(dateFormatString);
		        }
		        else {
		            dateFormat = new SimpleDateFormat();
		        }

		        Date convertedDate;
		        try {
		            convertedDate = dateFormat.parse(dateString);
		            cal.setTime(convertedDate);
		            // Example in a UTC+5:30 zone without DST: "10:00" parses as local 10:00, which
		            // is 04:30 UTC; adding 19,800,000 ms gives the instant 10:00 UTC.
		            cal.add(Calendar.MILLISECOND,zoneOffset+dstOffset );
		        }
		        catch (Exception e) {
		            e.printStackTrace();
		            return (long) -1;
		        }
		        return cal.getTimeInMillis();
		    }
		 
		 /**
		  * Sets the list's height to the sum of its rows' measured heights plus the dividers
		  * between them, so the list is tall enough to show every row at once. Rows are measured
		  * against the list's current width, so call this after the list has been laid out, since
		  * getWidth() is 0 before that.
		  */
		 public static void setListViewHeightBasedOnChildren(ListView listView) {
		        ListAdapter listAdapter = listView.getAdapter(); 
		        // Without an adapter there are no rows to measure, so the height is left
		        // unchanged.
		        if (listAdapter == null) {
		            // pre-condition
		            return;
		        }

		        // AT_MOST with the list's width lets each row wrap its text as it would on screen,
		        // without becoming wider than the list.
		        int desiredWidth = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.AT_MOST);
		        int totalHeight = 0;
		        View view = null;
		        for (int i = 0; i < listAdapter.getCount(); i++) {
		            // The previous row view is passed back as convertView, so an adapter that
		            // recycles can reuse one view for every measurement.
		            view = listAdapter.getView(i, view, listView);
		            // Only the first view is given WRAP_CONTENT height params. Where the adapter
		            // returns the passed-in view, later rows keep those params.
		            if (i == 0)
		                view.setLayoutParams(new ViewGroup.LayoutParams(desiredWidth, ViewGroup.LayoutParams.WRAP_CONTENT));

		            view.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);
		            totalHeight += view.getMeasuredHeight();
		        }
		        ViewGroup.LayoutParams params = listView.getLayoutParams();
		        // Example: 4 rows of 120 px with a 2 px divider give 480 + 2 × 3 = 486. The max
		        // keeps an empty list's divider term at 0 instead of -2.
		        params.height = totalHeight + (listView.getDividerHeight() * Math.max(listAdapter.getCount() - 1, 0));
		        listView.setLayoutParams(params);
		        // Requests a new layout pass so the new height takes effect on screen.
		        listView.requestLayout();
		    }
		 
		 /**
		  * Uses the same rows-plus-dividers total as setListViewHeightBasedOnChildren, but builds
		  * a fresh row view for each position and does not call requestLayout after setting the
		  * params.
		  */
		 public static void setListViewHeightBasedOnChildren1(ListView listView) {
		        ListAdapter listAdapter = listView.getAdapter();
		        if (listAdapter == null)
		            return;
		        int listviewElementsheight = 0;
		        for (int i = 0; i < listAdapter.getCount(); i++) {
		            // A null convertView makes the adapter create each row anew, so no row state
		            // carries over between measurements.
		            View listItem = listAdapter.getView(i, null, listView);
		            // UNSPECIFIED in both directions, so rows get their natural width and text is
		            // not wrapped to the list's width.
		            listItem.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		            listviewElementsheight += listItem.getMeasuredHeight();
		        }
		        ViewGroup.LayoutParams params = listView.getLayoutParams();
		        params.height = listviewElementsheight + (listView.getDividerHeight() * Math.max(listAdapter.getCount() - 1, 0));
		        listView.setLayoutParams(params);
		    }

		    /**
		     * Sums the rows and dividers like setListViewHeightBasedOnChildren1, also requests
		     * layout, and reports the outcome: true after resizing, false when the list has no
		     * adapter and nothing changed.
		     */
		    public static boolean setListViewHeightBasedOnItems(ListView listView) {

		        ListAdapter listAdapter = listView.getAdapter();
		        if (listAdapter != null) {

		            int numberOfItems = listAdapter.getCount();

		            int totalItemsHeight = 0;
		            for (int itemPos = 0; itemPos < numberOfItems; itemPos++) {
		                View item = listAdapter.getView(itemPos, null, listView);
		                item.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		                totalItemsHeight += item.getMeasuredHeight();
		            }

		            // Dividers sit only between rows: 5 rows with a 3 px divider give 12 px, and
		            // an empty list gives 0.
		            int totalDividersHeight = listView.getDividerHeight() * Math.max(numberOfItems - 1, 0);

		            ViewGroup.LayoutParams params = listView.getLayoutParams();
		            params.height = totalItemsHeight + totalDividersHeight;
		            listView.setLayoutParams(params);
		            listView.requestLayout();

		            // True means the params were updated even when the list is empty, in which
		            // case the height becomes 0.
		            return true;

		        } else {
		            return false;
		        }
		    }




}
