/*
 * Asks the server for its depot list with an empty multipart body and the method name
 * "depotLists", and takes the reply in getServerResponse, which stores the depot array in depots.
 * The same ListView is then filled twice: first with one row per distinct city, then with the
 * locations of the tapped city. Each step swaps in a new adapter and click listener. Tapping a
 * location copies five fields of its depot into the preferences and closes the screen, so depots
 * must be set before either list is shown.
 */
package com.quabeza.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanlato.R;
import com.quabeza.bean.RequestBean;
import com.quabeza.network.NetworkHandler;
import com.quabeza.sharedpreference.SharedPreferenceKeyValues;
import com.quabeza.sharedpreference.SharedPreferenceWriter;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Lets the user pick a city, then one of its locations, from the server's depots. The choice is
 * stored as CITY, CITY_ID, LOCATION, LOCATION_ID and DEPOT_ID, and the screen closes.
 */
public class SETLocation extends Activity {
	private JSONArray depots;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_location);
		depotLists();
	}

	void depotLists() {
		// No form fields are added; the request is told apart only by its method name.
		MultipartEntity reqEntity = new MultipartEntity(
				HttpMultipartMode.BROWSER_COMPATIBLE);
		try {
			RequestBean rBean = new RequestBean();
			rBean.setActivity(this);
			// setLoader(true) asks for a progress dialog while the request runs.
			rBean.setLoader(true);
			rBean.setMethodName("depotLists");
			NetworkHandler nwHandler = new NetworkHandler(rBean);
			// Nothing comes back here; the reply is handed to getServerResponse later.
			nwHandler.execute(reqEntity);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("IsCareNeeded", "Exception=" + e.toString());
		}
	}

	/**
	 * A reply counts only when status equals "SUCCESS" ignoring case and requestKey is
	 * "depotLists"; any other successful reply is dropped. A refused reply shows its message in a
	 * dialog, and a null reply, the form a failed request takes, shows a toast. A missing key
	 * makes getString throw, and the JSONException is only printed, so nothing is shown.
	 */
	public void getServerResponse(JSONObject responseData) {
		try {
			if (responseData != null
					&& !responseData.isNull("status")
					&& responseData.getString("status")
							.equalsIgnoreCase("SUCCESS")) {
				if (responseData.getString("requestKey")
						.equalsIgnoreCase("depotLists")) {
					depots = responseData.getJSONObject("response")
							.getJSONArray("depot");
					showCities();
				}
			} else if (responseData != null) {
				showFailureDialog(responseData.getString("message"));
			} else {
				Toast.makeText(getApplicationContext(), "Network Error",
						Toast.LENGTH_SHORT).show();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Keeps the first depot of each cityId, in server order, and fills cityIds and cities side by
	 * side so list position i maps to cityIds.get(i). For example, depots with cityIds 1, 2, 1
	 * give two rows, and tapping row 0 selects city 1. The city name shown is taken from that
	 * first depot.
	 */
	private void showCities() throws JSONException {
		final ArrayList<String> cityIds = new ArrayList<String>();
		ArrayList<String> cities = new ArrayList<String>();
		for (int i = 0; i < depots.length(); i++) {
			JSONObject depot = depots.getJSONObject(i);
			if (!cityIds.contains(depot.getString("cityId"))) {
				cityIds.add(depot.getString("cityId"));
				cities.add(depot.getString("city"));
			}
		}
		((TextView) findViewById(R.id.tv_location_title)).setText("Select your city");
		ListView listView = (ListView) findViewById(R.id.lv_location);
		listView.setAdapter(new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, cities));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				try {
					showLocations(cityIds.get(position));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Compares cityId with equals, so ids must match exactly. locations and names grow together,
	 * so a tapped row indexes its own depot. The new listener replaces the city listener on the
	 * same ListView.
	 */
	private void showLocations(String cityId) throws JSONException {
		final ArrayList<JSONObject> locations = new ArrayList<JSONObject>();
		ArrayList<String> names = new ArrayList<String>();
		for (int i = 0; i < depots.length(); i++) {
			JSONObject depot = depots.getJSONObject(i);
			if (depot.getString("cityId").equals(cityId)) {
				locations.add(depot);
				names.add(depot.getString("location"));
			}
		}
		((TextView) findViewById(R.id.tv_location_title)).setText("Select your location");
		ListView listView = (ListView) findViewById(R.id.lv_location);
		listView.setAdapter(new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, names));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				try {
					JSONObject depot = locations.get(position);
					// Each value is committed on its own, and finish() runs only after all five
					// writes. A missing field stops the writes at that key and keeps the screen
					// open.
					SharedPreferenceWriter writer = SharedPreferenceWriter.getInstance(SETLocation.this);
					writer.writeStringValue(SharedPreferenceKeyValues.CITY, depot.getString("city"));
					writer.writeStringValue(SharedPreferenceKeyValues.CITY_ID, depot.getString("cityId"));
					writer.writeStringValue(SharedPreferenceKeyValues.LOCATION, depot.getString("location"));
					writer.writeStringValue(SharedPreferenceKeyValues.LOCATION_ID, depot.getString("locationId"));
					writer.writeStringValue(SharedPreferenceKeyValues.DEPOT_ID, depot.getString("depotId"));
					finish();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Shown for a refused reply; the dialog can be cancelled and OK only dismisses it, so the
	 * screen stays on its current list.
	 */
	public void showFailureDialog(String message) {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
		alertDialog.setCancelable(true);
		alertDialog.setMessage(message);
		alertDialog.setPositiveButton("OK",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		alertDialog.create().show();
	}
}
