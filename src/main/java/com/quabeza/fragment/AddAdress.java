/*
 * Collects an address in a form and sends it to the server, either prefilled from fragment
 * arguments for editing or started from stored preferences. City, location and sublocation are
 * picked in three look-alike dialogs. A request method sends a multipart request, and
 * getServerResponse parses the reply by its requestKey into a list of Location beans and opens the
 * matching dialog. That dialog's confirm button then copies the flagged bean into the shared id
 * and name fields. The submit button validates the form and calls addAddress; a success reply
 * shows a dialog whose OK pops this fragment off the back stack.
 */
package com.quabeza.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanlato.HomeScreen;
import com.lanlato.R;
import com.quabeza.bean.RequestBean;
import com.quabeza.network.NetworkHandler;
import com.quabeza.sharedpreference.SharedPreferenceWriter;
import com.quabeza.utils.UtilFunction;

import java.util.ArrayList;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnClickListener so that onClick below serves the views given this fragment as
 * listener, dispatching by view id.
 */
public class AddAdress extends Fragment implements OnClickListener {

	private View rootView;
	/**
	 * Selected city and location ids. An empty string means no choice, and the rl_location case in
	 * onClick refuses to request locations while cityId is empty. Confirming a new city resets
	 * locationId and the sublocation fields to empty.
	 */
	private String cityId = "";
	private String locationId = "";
	/**
	 * Latest parsed lists for the three pickers. getServerResponse replaces each with a new list
	 * on every matching reply, so selection flags from an earlier dialog do not carry over.
	 * Adapters and dialog listeners read these fields directly.
	 */
	private ArrayList<Location> cityList;
	private ArrayList<Location> locList;
	private ArrayList<Location> sublocList;
	/**
	 * Display names paired with the ids above; a confirmed dialog choice updates the name and id
	 * together.
	 */
	private String city = "";
	private String location = "";
	private String sublocation = "";
	private String sublocationId = "";
	boolean hasMessage;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Inflated without a parent container, so the root layout parameters of add_address are
		// not resolved against one.
		rootView = inflater.inflate(R.layout.add_address, null);
		try {
			// Without arguments, getArguments() returns null and the exception is caught here,
			// leaving hasMessage false. It becomes true only when a "message" argument exists.
			if (getArguments().getString("message") != null) {
				hasMessage = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Toolbar setup runs only when hosted by HomeScreen. The title comes from the message
		// argument, Edit or Add, compared without case; Add also prefills the name from the stored
		// NAME preference.
		if (getActivity() instanceof HomeScreen) {

			((HomeScreen) getActivity()).menuVisibityInvisible();
			((HomeScreen) getActivity()).backVisibityGone();
			((HomeScreen) getActivity()).setHometitleGone();
			((HomeScreen) getActivity()).setRightStatus("close");
			((HomeScreen) getActivity()).crossOn();
			if (getArguments() != null
					&& getArguments().getString("message")
							.equalsIgnoreCase("Edit")) {

				((HomeScreen) getActivity()).setTitle("Edit Address");
			} else if (getArguments() != null
					&& getArguments().getString("message")
							.equalsIgnoreCase("Add")) {
				((HomeScreen) getActivity()).setTitle("Add Address");
				((EditText) rootView.findViewById(R.id.et_name))
						.setText(SharedPreferenceWriter.getInstance(
								getActivity()).getString("NAME"));

			}
		}
		// In this method only tv_mr and tv_placeorder are given this fragment as click listener.
		rootView.findViewById(R.id.tv_mr).setOnClickListener(this);

		rootView.findViewById(R.id.tv_placeorder).setOnClickListener(this);
		((EditText) rootView.findViewById(R.id.et_name))
				.setText(SharedPreferenceWriter
						.getInstance(getActivity()).getString("NAME"));

		// With arguments the form is in edit mode. Fields are filled from the argument keys, with
		// the pin key feeding the mobile field, and all four detail rows are shown at once instead
		// of being revealed step by step by the dialogs. The name field ends up as the name
		// argument when present, else the stored NAME preference.
		if (getArguments() != null) {
			((TextView) rootView.findViewById(R.id.tv_city)).setText("hello");

			((TextView) rootView.findViewById(R.id.tv_mr))
					.setText(getArguments().getString("title", "Title"));
			((TextView) rootView.findViewById(R.id.tv_location)).setText(
					getArguments().getString("location"));
			((EditText) rootView.findViewById(R.id.tv_society)).setText(
					getArguments().getString("street"));
			((EditText) rootView.findViewById(R.id.tv_house))
					.setText(getArguments().getString("hno"));
			((EditText) rootView.findViewById(R.id.et_mobile)).setText(
					getArguments().getString("pin"));
			if (getArguments().getString("name") != null) {
				((EditText) rootView.findViewById(R.id.et_name)).setText(
						getArguments().getString("name"));
			}
			
			rootView.findViewById(R.id.rl_location).setVisibility(
					View.VISIBLE);
			rootView.findViewById(R.id.rl_society).setVisibility(
					View.VISIBLE);
			rootView.findViewById(R.id.rl_house).setVisibility(
					View.VISIBLE);
			rootView.findViewById(R.id.rl_mobile)
					.setVisibility(View.VISIBLE);

			// A stored default address stays default: the checkbox is checked and made unclickable
			// so the user cannot clear it.
			if (getArguments().getString("defaultAddress") != null
					&& getArguments().getString("defaultAddress")
							.equalsIgnoreCase("yes")) {
				((CheckBox) rootView.findViewById(R.id.cb_default))
						.setChecked(true);
				rootView.findViewById(R.id.cb_default)
						.setClickable(false);
			}
			// These six values mirror the saved address. sublocation and sublocationId keep them,
			// while the four city and location values are read again from preferences below.
			city = getArguments().getString("city");

			location = getArguments().getString("location");

			sublocation = getArguments().getString("subLocation");

			cityId = getArguments().getString("cityId");

			locationId = getArguments().getString("locationId");

			sublocationId = getArguments().getString("sublocationId");
		} else {

			// Without arguments, a new address starts from the city and location last stored in
			// preferences.
			cityId = SharedPreferenceWriter.getInstance(getActivity())
					.getString("CITY_ID");
			city = SharedPreferenceWriter.getInstance(getActivity())
					.getString("CITY");
			location = SharedPreferenceWriter.getInstance(getActivity())
					.getString("LOCATION");
			locationId = SharedPreferenceWriter.getInstance(getActivity())
					.getString("LOCATION_ID");
			((TextView) rootView.findViewById(R.id.tv_city)).setText(city);
			((TextView) rootView.findViewById(R.id.tv_location))
					.setText(location);
		}

		// Runs after both branches, so cityId, city, location, locationId and the two labels
		// always end up from the CITY_ID, CITY, LOCATION and LOCATION_ID preferences. The tv_city
		// text set earlier is replaced here.
		cityId = SharedPreferenceWriter.getInstance(getActivity()).getString(
				"CITY_ID");
		city = SharedPreferenceWriter.getInstance(getActivity()).getString(
				"CITY");
		location = SharedPreferenceWriter.getInstance(getActivity()).getString(
				"LOCATION");
		locationId = SharedPreferenceWriter.getInstance(getActivity())
				.getString("LOCATION_ID");
		((TextView) rootView.findViewById(R.id.tv_location)).setText(location);
		((TextView) rootView.findViewById(R.id.tv_city)).setText(city);

		applyfonts();
		return rootView;
	}

	/**
	 * Passes the form's text views to the Avenir Light helper and the submit button to the
	 * Helvetica Medium helper, each with the activity's assets, so it needs the fragment to be
	 * attached.
	 */
	private void applyfonts() {
		UtilFunction.TypeFaceAvenirLight(
				(TextView) rootView.findViewById(R.id.tv_mr),
				getActivity().getAssets());
		UtilFunction.TypeFaceAvenirLight(
				(EditText) rootView.findViewById(R.id.et_name),
				getActivity().getAssets());
		UtilFunction.TypeFaceAvenirLight(
				(EditText) rootView.findViewById(R.id.et_mobile),
				getActivity().getAssets());
		UtilFunction.TypeFaceAvenirLight(
				(TextView) rootView.findViewById(R.id.tv_city),
				getActivity().getAssets());
		UtilFunction.TypeFaceAvenirLight(
				(TextView) rootView.findViewById(R.id.tv_location),
				getActivity().getAssets());
		UtilFunction.TypeFaceAvenirLight(
				(TextView) rootView.findViewById(R.id.tv_society),
				getActivity().getAssets());
		UtilFunction.TypeFaceAvenirLight(
				(TextView) rootView.findViewById(R.id.tv_house),
				getActivity().getAssets());
		UtilFunction.TypeFaceAvenirLight(
				(TextView) rootView.findViewById(R.id.tv_default),
				getActivity().getAssets());
		UtilFunction.TypeFaceHelveticaMedium(
				(TextView) rootView.findViewById(R.id.tv_placeorder),
				getActivity().getAssets());
	}

	/**
	 * Requests the city list. Each request method builds a browser-compatible multipart body with
	 * the stored Token, names itself in the RequestBean and hands both to a NetworkHandler.
	 * getServerResponse compares requestKey with these same method names. Errors while building
	 * the body, such as a StringBody encoding failure, are only printed.
	 */
	public void cityDetails() {

		MultipartEntity reqEntity = new MultipartEntity(
				HttpMultipartMode.BROWSER_COMPATIBLE);

		try {
			RequestBean rBean = new RequestBean();
			rBean.setActivity(getActivity());
			rBean.setFragment(AddAdress.this);
			rBean.setLoader(true);

			rBean.setMethodName("cityDetails");

			reqEntity.addPart(
					"token",
					new StringBody(SharedPreferenceWriter
							.getInstance(getActivity()).getString("Token")));

			NetworkHandler networkHandler = new NetworkHandler(rBean);
			networkHandler.execute(reqEntity);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Requests the locations of one city, sending id as cityId. The rl_location case passes the
	 * cityId field after checking it is non-empty.
	 */
	public void locationDetails(String id) {

		MultipartEntity reqEntity = new MultipartEntity(
				HttpMultipartMode.BROWSER_COMPATIBLE);

		try {
			RequestBean rBean = new RequestBean();
			rBean.setActivity(getActivity());
			rBean.setFragment(AddAdress.this);
			rBean.setLoader(true);

			rBean.setMethodName("locationDetails");

			reqEntity.addPart(
					"token",
					new StringBody(SharedPreferenceWriter
							.getInstance(getActivity()).getString("Token")));
			reqEntity.addPart("cityId", new StringBody(id));

			NetworkHandler networkHandler = new NetworkHandler(rBean);
			networkHandler.execute(reqEntity);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Requests the sublocations of one location, sending id as locationId. A successful reply with
	 * entries opens openSubLocationDialog, which reveals the street, house and mobile rows.
	 */
	public void subLocationDetails(String id) {
		MultipartEntity reqEntity = new MultipartEntity(
				HttpMultipartMode.BROWSER_COMPATIBLE);

		try {
			RequestBean rBean = new RequestBean();
			rBean.setActivity(getActivity());
			rBean.setFragment(AddAdress.this);
			rBean.setLoader(true);

			rBean.setMethodName("subLocationDetails");

			reqEntity.addPart(
					"token",
					new StringBody(SharedPreferenceWriter
							.getInstance(getActivity()).getString("Token")));
			reqEntity.addPart("locationId", new StringBody(id));

			NetworkHandler networkHandler = new NetworkHandler(rBean);
			networkHandler.execute(reqEntity);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sends the form as an address record; onClick calls it only after its field checks pass. City
	 * and location go as the stored ids rather than the label text, and the title goes as the
	 * tv_mr text, for example Mrs.
	 */
	public void addAddress() {

		MultipartEntity reqEntity = new MultipartEntity(
				HttpMultipartMode.BROWSER_COMPATIBLE);

		try {
			RequestBean rBean = new RequestBean();
			rBean.setActivity(getActivity());
			rBean.setFragment(AddAdress.this);
			rBean.setLoader(true);

			rBean.setMethodName("addAddress");

			reqEntity.addPart(
					"token",
					new StringBody(SharedPreferenceWriter
							.getInstance(getActivity()).getString("Token")));
			reqEntity.addPart(
					"name",
					new StringBody(((EditText) rootView
							.findViewById(R.id.et_name)).getText().toString()));

			reqEntity
					.addPart("street", new StringBody(((EditText) rootView
							.findViewById(R.id.tv_society)).getText()
							.toString()));
			reqEntity.addPart(
					"hno",
					new StringBody(((EditText) rootView
							.findViewById(R.id.tv_house)).getText().toString()));

			reqEntity.addPart(
					"pin",
					new StringBody(((EditText) rootView
							.findViewById(R.id.et_mobile)).getText().toString()));
			reqEntity.addPart("city", new StringBody(cityId));
			reqEntity.addPart("location", new StringBody(locationId));
			reqEntity.addPart("subLocation", new StringBody(""));
			reqEntity.addPart(
					"title",
					new StringBody(((TextView) rootView
							.findViewById(R.id.tv_mr)).getText().toString()));

			// defaultAddress is yes when the box is checked, or when the First_Time preference is
			// true; in that case the box is also checked and locked to match what was sent.
			// Otherwise it is no.
			if (((CheckBox) rootView.findViewById(R.id.cb_default)).isChecked()) {
				reqEntity.addPart("defaultAddress", new StringBody("yes"));
			} else if (SharedPreferenceWriter.getInstance(getActivity())
					.getBoolean("First_Time")) {
				reqEntity.addPart("defaultAddress", new StringBody("yes"));
				((CheckBox) rootView.findViewById(R.id.cb_default))
						.setChecked(true);
				rootView.findViewById(R.id.cb_default)
						.setClickable(false);

			} else {

				reqEntity.addPart("defaultAddress", new StringBody("no"));
			}

			// The id argument identifies the stored address being edited. Without arguments or
			// without an id, the part is sent as an empty string.
			if (getArguments() != null && getArguments().getString("id") != null) {

				reqEntity.addPart("id",
						new StringBody(getArguments().getString("id")));
			} else {
				reqEntity.addPart("id", new StringBody(""));
			}

			NetworkHandler networkHandler = new NetworkHandler(rBean);
			networkHandler.execute(reqEntity);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Handles server replies for the four requests above. A reply counts as success only when
	 * status is present and equals SUCCESS ignoring case, and then requestKey picks the branch.
	 * Anything else shows the reply's message in a failure dialog, or a Network Error toast when
	 * responseData is null. A missing message or requestKey throws JSONException, which is printed
	 * and otherwise ignored.
	 */
	public void getServerResponse(JSONObject responseData) {
		try {

			if (responseData != null
					&& !responseData.isNull("status")
					&& responseData.getString("status")
							.equalsIgnoreCase("SUCCESS")) {

				if ((responseData.getString("requestKey"))
						.equalsIgnoreCase("cityDetails")) {
					// The list is replaced even when the reply has no city array. The picker opens
					// only when the array has at least one entry, so an empty array leaves an
					// empty list and no dialog.
					cityList = new ArrayList<Location>();
					if (!responseData.isNull("response")) {
						JSONObject response = responseData
								.getJSONObject("response");
						if (!response.isNull("city")) {

							JSONArray array = response.getJSONArray("city");

							if (array != null && array.length() > 0) {
								for (int i = 0; i < array.length(); i++) {
									// A missing id or name stays null in the bean; a null name
									// never matches in startsWithIgnoreCase, so such rows drop out
									// once search text changes.
									JSONObject obj = array.getJSONObject(i);
									Location bean = new Location();
									if (!obj.isNull("id")) {
										bean.id = obj.getString("id");
									}
									if (!obj.isNull("name")) {
										bean.name = obj.getString("name");
									}
									cityList.add(bean);

								}
								openDialog();

							}
						}
					}
				} else if ((responseData.getString("requestKey"))
						.equalsIgnoreCase("locationDetails")) {
					locList = new ArrayList<Location>();
					if (!responseData.isNull("response")) {
						JSONObject response = responseData
								.getJSONObject("response");
						if (!response.isNull("location")) {

							JSONArray array = response.getJSONArray("location");

							if (array != null && array.length() > 0) {
								for (int i = 0; i < array.length(); i++) {
									JSONObject obj = array.getJSONObject(i);
									// Location entries take their display name from the location
									// key and also carry depotId, which only this branch fills.
									Location bean = new Location();
									if (!obj.isNull("id")) {
										bean.id = obj.getString("id");
									}
									if (!obj.isNull("location")) {
										bean.name = obj.getString("location");
									}
									if (!obj.isNull("depotId")) {
										bean.depotId = obj.getString("depotId");
									}
									locList.add(bean);

								}
								openLocationDialog();

							}
						}
					}
				} else if ((responseData.getString("requestKey"))
						.equalsIgnoreCase("subLocationDetails")) {
					sublocList = new ArrayList<Location>();
					if (!responseData.isNull("response")) {
						JSONObject response = responseData
								.getJSONObject("response");
						if (!response.isNull("subLocation")) {

							JSONArray array = response
									.getJSONArray("subLocation");

							if (array != null && array.length() > 0) {
								for (int i = 0; i < array.length(); i++) {
									JSONObject obj = array.getJSONObject(i);
									Location bean = new Location();
									if (!obj.isNull("id")) {
										bean.id = obj.getString("id");
									}
									if (!obj.isNull("name")) {
										bean.name = obj.getString("name");
									}
									sublocList.add(bean);

								}
								openSubLocationDialog();

							}
						}
					}
				} else if ((responseData.getString("requestKey"))
						.equalsIgnoreCase("addAddress")) {
					// Success for addAddress shows the server's message; confirming it closes this
					// screen.
					showSuccessDialog(responseData.getString("message"));

				}
			} else {

				if (responseData != null) {
					showFailureDialog(responseData
							.getString("message"));
				} else {
					Toast.makeText(getActivity(), "Network Error",
							Toast.LENGTH_SHORT).show();
				}
			}

		} catch (JSONException je) {
			je.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void showFailureDialog(String message) {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());

		// Cancelable, so back dismisses it and the form stays open for correction.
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

	public void showSuccessDialog(String message) {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());

		// Not cancelable: back cannot dismiss it, so leaving always goes through the OK handler.
		alertDialog.setCancelable(false);
		alertDialog.setMessage(message);

		// Closes this screen once the user confirms
		alertDialog.setPositiveButton("OK",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						getActivity().getSupportFragmentManager().popBackStack();
					}
				});

		alertDialog.create().show();
	}

	/**
	 * City picker. The list shows cityList through GraduationAdapter, tapping a row flags it, the
	 * confirm button applies the flagged city, and the search field narrows the adapter to names
	 * with the typed prefix. Touching outside does not close it, but back does.
	 */
	private void openDialog() {
		final Dialog dialog = new Dialog(getActivity(),
				R.style.ThemeDialogCustom);
		dialog.setContentView(R.layout.commondialogcountrystatecity);

		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();

		final GraduationAdapter gradAdapter = new GraduationAdapter();
		gradAdapter.initializeList(cityList);
		((ListView) dialog.findViewById(R.id.facebookFList))
				.setAdapter(gradAdapter);
		dialog.findViewById(R.id.sendInvitation)
				.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						// Applies each flagged entry in order, so if several rows share a name,
						// case ignored, the last one wins. With none flagged, confirming only
						// closes the dialog and keeps the previous city.
						for (int i = 0; i < cityList.size(); i++) {
							if (cityList.get(i).corresponding) {
								Log.e("val", cityList.get(i).name);

								cityId = cityList.get(i).id;
								city = cityList.get(i).name;

								// A new city invalidates everything below it. Location and
								// sublocation are cleared, the text fields emptied, the location
								// row shown, and the street, house and mobile rows hidden until a
								// sublocation is confirmed.
								location = "";
								locationId = "";
								sublocation = "";
								sublocationId = "";
								((TextView) rootView.findViewById(R.id.tv_city))
										.setText(cityList.get(i).name);
								((TextView) rootView
										.findViewById(R.id.tv_location))
										.setText("");
								((EditText) rootView
										.findViewById(R.id.tv_society))
										.setText("");
								((EditText) rootView
										.findViewById(R.id.tv_house))
										.setText("");
								((EditText) rootView
										.findViewById(R.id.et_mobile))
										.setText("");
								rootView.findViewById(R.id.rl_location)
										.setVisibility(View.VISIBLE);
								rootView.findViewById(R.id.rl_society)
										.setVisibility(View.GONE);
								rootView.findViewById(R.id.rl_house)
										.setVisibility(View.GONE);
								rootView.findViewById(R.id.rl_mobile)
										.setVisibility(View.GONE);
								
							}
						}
						dialog.dismiss();
					}
				});

		((EditText) dialog.findViewById(R.id.et_search))
				.addTextChangedListener(new TextWatcher() {

					@Override
					public void onTextChanged(CharSequence arg0, int arg1,
							int arg2, int arg3) {
						// Rebuilds the filtered list from the full cityList on each text change.
						// It holds the same bean objects, so flags set while filtered survive
						// clearing the search. Example: typing ab keeps Abc and ABd but drops Cab,
						// and clearing the text matches every non-null name because any string
						// starts with the empty string.
						ArrayList<Location> dataBean = new ArrayList<Location>();
						for (int i = 0; i < cityList.size(); i++) {
							if (startsWithIgnoreCase(
									cityList.get(i).name,
									""
											+ arg0)) {
								dataBean.add(cityList.get(i));

							}

						}
						if (gradAdapter != null) {
							gradAdapter.initializeList(dataBean);
							gradAdapter.notifyDataSetChanged();
						}

					}

					@Override
					public void beforeTextChanged(CharSequence arg0, int arg1,
							int arg2, int arg3) {

					}

					@Override
					public void afterTextChanged(Editable arg0) {

					}
				});

	}

	// Case-insensitive prefix match used by the search fields
	public static boolean startsWithIgnoreCase(String str, String searchStr) {
		// Both sides are lowercased with the default locale before the prefix test, so str Abc
		// with searchStr aB returns true.
		if (str == null || searchStr == null)
			return false;

		if (str.toLowerCase().startsWith(searchStr.toLowerCase()))
			return (true);

		return false;
	}

	/**
	 * Adapter for the city picker. list is whatever was last passed to initializeList, either
	 * cityList or a filtered copy, and it must be set before the ListView asks for getCount.
	 * getItem and getItemId carry no data, so rows are known only by position in list.
	 */
	public class GraduationAdapter extends BaseAdapter {

		ArrayList<Location> list;

		public void initializeList(ArrayList<Location> list) {
			this.list = list;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// Row views are recycled. A row is inflated only when convertView is null and its
			// child views are cached in a ViewHolderDialog tag, so the checkbox state must be set
			// on every call rather than only at inflation.
			ViewHolderDialog holder = null;
			if (convertView == null) {
				convertView = getActivity().getLayoutInflater().inflate(
						R.layout.inflatefriendslist, null);
				holder = new ViewHolderDialog();
				holder.friendsname = ((TextView) convertView
						.findViewById(R.id.friendsNameForList));
				holder.checkBox = (CheckBox) convertView
						.findViewById(R.id.checkBox1);
				holder.rl = ((RelativeLayout) convertView.findViewById(R.id.rl));

				convertView.setTag(holder);
			} else {
				holder = (ViewHolderDialog) convertView.getTag();
			}

			if (list.get(position).corresponding)
				holder.checkBox.setChecked(true);
			else
				holder.checkBox.setChecked(false);
			holder.friendsname.setText(list.get(position).name);
			// A row tap makes the choice single by name: every cityList bean whose name equals the
			// tapped one, case ignored, is flagged and all others cleared, then the checkboxes
			// redraw. It scans cityList rather than list, so entries hidden by the current filter
			// are cleared too.
			holder.rl.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {

					for (int i = 0; i < cityList.size(); i++) {
						if (list.get(position).name
								.equalsIgnoreCase(cityList.get(i).name)) {
							cityList.get(i).corresponding = true;
							list.get(position).corresponding = true;
						} else {
							cityList.get(i).corresponding = false;
						}
					}
					notifyDataSetChanged();

				}
			});

			return convertView;
		}
	}

	/**
	 * Caches the name label, checkbox and clickable container of one inflated row; all three
	 * adapters use it.
	 */
	class ViewHolderDialog {
		TextView friendsname;
		CheckBox checkBox;
		RelativeLayout rl;
	}

	/**
	 * tv_mr opens a title picker, rl_city and rl_location start the city and location requests,
	 * and tv_placeorder validates and submits.
	 */
	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.tv_mr:
			final Dialog dialog = new Dialog(getActivity(),
					R.style.ThemeDialogCustom);
			dialog.setContentView(R.layout.mr_dialog);

			dialog.setCancelable(true);
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
			// Each title choice closes the dialog and writes Mr, Ms or Mrs into tv_mr, which
			// addAddress later sends as title.
			dialog.findViewById(R.id.tv_mrr).setOnClickListener(
					new OnClickListener() {

						@Override
						public void onClick(View v) {

							dialog.dismiss();
							((TextView) rootView.findViewById(R.id.tv_mr))
									.setText("Mr");
						}
					});
			dialog.findViewById(R.id.tv_ms).setOnClickListener(
					new OnClickListener() {

						@Override
						public void onClick(View v) {

							dialog.dismiss();
							((TextView) rootView.findViewById(R.id.tv_mr))
									.setText("Ms");
						}
					});
			dialog.findViewById(R.id.tv_mrs).setOnClickListener(
					new OnClickListener() {

						@Override
						public void onClick(View v) {

							dialog.dismiss();
							((TextView) rootView.findViewById(R.id.tv_mr))
									.setText("Mrs");
						}
					});
			break;

		case R.id.rl_city:

			cityDetails();
			break;
		case R.id.rl_location:
			// Locations are fetched per city, so an empty cityId blocks the request with a toast.
			if (cityId.equalsIgnoreCase("")) {
				Toast.makeText(getActivity(), "Please select city first",
						Toast.LENGTH_SHORT).show();
			} else {
				locationDetails(cityId);
			}
			break;
		case R.id.tv_placeorder:

			// Checks run in this order and stop at the first failure with its own toast: name
			// non-empty, title chosen, street non-empty, house non-empty, mobile of exactly ten
			// characters. Example: a mobile field holding 12345 fails the last check and
			// addAddress is not called.
			if (((EditText) rootView.findViewById(R.id.et_name)).getText()
					.toString().length() > 0) {
				// The title counts as unchosen while its text still contains Title, the default
				// used when the title argument is missing.
				if (!((TextView) rootView.findViewById(R.id.tv_mr)).getText()
						.toString().contains("Title")) {
					if (((EditText) rootView.findViewById(R.id.tv_society))
							.getText().toString().length() > 0) {
						if (((EditText) rootView.findViewById(R.id.tv_house))
								.getText().toString().length() > 0) {
							if (((EditText) rootView.findViewById(R.id.et_mobile))
									.getText().toString().length() == 10) {
								addAddress();
							} else {
								Toast.makeText(
										getActivity(),
										"Please enter a valid mobile number ",
										Toast.LENGTH_SHORT).show();
							}
						} else {
							Toast.makeText(getActivity(),
									"Please enter addres2 ", Toast.LENGTH_SHORT)
									.show();

						}
					} else {
						Toast.makeText(getActivity(), "Please enter addres1 ",
								Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(getActivity(),
							"Please select your title ", Toast.LENGTH_SHORT)
							.show();
				}
			} else {
				Toast.makeText(getActivity(), "Please enter your name ",
						Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			break;
		}

	}

	/**
	 * Location picker with the same structure as openDialog, but over locList with
	 * GraduationAdapter1 and its own search hint.
	 */
	private void openLocationDialog() {
		final Dialog dialog = new Dialog(getActivity(),
				R.style.ThemeDialogCustom);
		dialog.setContentView(R.layout.commondialogcountrystatecity);

		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();

		final GraduationAdapter1 gradAdapter = new GraduationAdapter1();
		gradAdapter.initializeList(locList);
		((ListView) dialog.findViewById(R.id.facebookFList))
				.setAdapter(gradAdapter);
		dialog.findViewById(R.id.sendInvitation)
				.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						// As with cities, each flagged entry is applied in order and the last one
						// wins; with nothing flagged, the location stays unchanged.
						for (int i = 0; i < locList.size(); i++) {
							if (locList.get(i).corresponding) {
								Log.e("val", locList.get(i).name);
								// A new location drops any sublocation and hides the street, house
								// and mobile rows again. openSubLocationDialog is what reveals them.
								locationId = locList.get(i).id;
								location = locList.get(i).name;
								sublocation = "";
								sublocationId = "";
								((TextView) rootView
										.findViewById(R.id.tv_location))
										.setText(location);
								((EditText) rootView
										.findViewById(R.id.tv_society))
										.setText("");
								((EditText) rootView
										.findViewById(R.id.tv_house))
										.setText("");
								((EditText) rootView
										.findViewById(R.id.et_mobile))
										.setText("");
								rootView.findViewById(R.id.rl_society)
										.setVisibility(View.GONE);
								rootView.findViewById(R.id.rl_house)
										.setVisibility(View.GONE);
								rootView.findViewById(R.id.rl_mobile)
										.setVisibility(View.GONE);
							}
						}
						dialog.dismiss();
					}
				});
		((EditText) dialog.findViewById(R.id.et_search))
				.setHint("Select your location");
		((EditText) dialog.findViewById(R.id.et_search))
				.addTextChangedListener(new TextWatcher() {

					@Override
					public void onTextChanged(CharSequence arg0, int arg1,
							int arg2, int arg3) {
						// Same prefix filter as the city search, applied to locList; the filtered
						// list shares beans with locList.
						ArrayList<Location> dataBean = new ArrayList<Location>();
						for (int i = 0; i < locList.size(); i++) {
							if (startsWithIgnoreCase(locList.get(i).name,
									"" + arg0)) {
								dataBean.add(locList.get(i));

							}

						}
						if (gradAdapter != null) {
							gradAdapter.initializeList(dataBean);
							gradAdapter.notifyDataSetChanged();
						}

					}

					@Override
					public void beforeTextChanged(CharSequence arg0, int arg1,
							int arg2, int arg3) {

					}

					@Override
					public void afterTextChanged(Editable arg0) {

					}
				});

	}

	/**
	 * Location list adapter, matching GraduationAdapter except that row taps update flags in
	 * locList.
	 */
	public class GraduationAdapter1 extends BaseAdapter {

		ArrayList<Location> list;

		public void initializeList(ArrayList<Location> list) {
			this.list = list;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolderDialog holder = null;
			if (convertView == null) {
				convertView = getActivity().getLayoutInflater().inflate(
						R.layout.inflatefriendslist, null);
				holder = new ViewHolderDialog();
				holder.friendsname = ((TextView) convertView
						.findViewById(R.id.friendsNameForList));
				holder.checkBox = (CheckBox) convertView
						.findViewById(R.id.checkBox1);
				holder.rl = ((RelativeLayout) convertView.findViewById(R.id.rl));

				convertView.setTag(holder);
			} else {
				holder = (ViewHolderDialog) convertView.getTag();
			}

			if (list.get(position).corresponding)
				holder.checkBox.setChecked(true);
			else
				holder.checkBox.setChecked(false);
			holder.friendsname.setText(list.get(position).name);
			holder.rl.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {

					// Flags every locList bean named like the tapped row and clears the rest,
					// including ones hidden by the filter.
					for (int i = 0; i < locList.size(); i++) {
						if (list.get(position).name
								.equalsIgnoreCase(locList.get(i).name)) {
							locList.get(i).corresponding = true;
							list.get(position).corresponding = true;
						} else {
							locList.get(i).corresponding = false;
						}
					}

					notifyDataSetChanged();
				}
			});

			return convertView;
		}
	}

	/**
	 * Sublocation picker over sublocList with GraduationAdapter2. Confirming a choice is the step
	 * that clears the street, house and mobile fields and makes their rows visible.
	 */
	private void openSubLocationDialog() {
		final Dialog dialog = new Dialog(getActivity(),
				R.style.ThemeDialogCustom);
		dialog.setContentView(R.layout.commondialogcountrystatecity);

		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();

		final GraduationAdapter2 gradAdapter = new GraduationAdapter2();
		gradAdapter.initializeList(sublocList);
		((ListView) dialog.findViewById(R.id.facebookFList))
				.setAdapter(gradAdapter);
		dialog.findViewById(R.id.sendInvitation)
				.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						// Only a flagged entry changes anything; confirming with no row tapped
						// leaves the detail rows as they were.
						for (int i = 0; i < sublocList.size(); i++) {
							if (sublocList.get(i).corresponding) {
								Log.e("val", sublocList.get(i).name);
								sublocationId = sublocList.get(i).id;
								sublocation = sublocList.get(i).name;

								((EditText) rootView
										.findViewById(R.id.tv_society))
										.setText("");
								((EditText) rootView
										.findViewById(R.id.tv_house))
										.setText("");
								((EditText) rootView
										.findViewById(R.id.et_mobile))
										.setText("");
								rootView.findViewById(R.id.rl_society)
										.setVisibility(View.VISIBLE);
								rootView.findViewById(R.id.rl_house)
										.setVisibility(View.VISIBLE);
								rootView.findViewById(R.id.rl_mobile)
										.setVisibility(View.VISIBLE);

							}
						}

						dialog.dismiss();
					}
				});
		((EditText) dialog.findViewById(R.id.et_search))
				.setHint("Select your sub location");
		((EditText) dialog.findViewById(R.id.et_search))
				.addTextChangedListener(new TextWatcher() {

					@Override
					public void onTextChanged(CharSequence arg0, int arg1,
							int arg2, int arg3) {
						// Prefix filter over sublocList, following the same rules as the city
						// search.
						ArrayList<Location> dataBean = new ArrayList<Location>();
						for (int i = 0; i < sublocList.size(); i++) {
							if (startsWithIgnoreCase(sublocList.get(i).name,
									"" + arg0)) {
								dataBean.add(sublocList.get(i));

							}

						}
						if (gradAdapter != null) {
							gradAdapter.initializeList(dataBean);
							gradAdapter.notifyDataSetChanged();
						}

					}

					@Override
					public void beforeTextChanged(CharSequence arg0, int arg1,
							int arg2, int arg3) {

					}

					@Override
					public void afterTextChanged(Editable arg0) {

					}
				});

	}

	/**
	 * Sublocation list adapter whose row taps update flags in sublocList.
	 */
	public class GraduationAdapter2 extends BaseAdapter {

		ArrayList<Location> list;

		public void initializeList(ArrayList<Location> list) {
			this.list = list;
		}

		@Override
		public int getCount() {

			return list.size();
		}

		@Override
		public Object getItem(int position) {

			return null;
		}

		@Override
		public long getItemId(int position) {

			return 0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			ViewHolderDialog holder = null;
			if (convertView == null) {
				convertView = getActivity().getLayoutInflater().inflate(
						R.layout.inflatefriendslist, null);
				holder = new ViewHolderDialog();
				holder.friendsname = ((TextView) convertView
						.findViewById(R.id.friendsNameForList));
				holder.checkBox = (CheckBox) convertView
						.findViewById(R.id.checkBox1);
				holder.rl = ((RelativeLayout) convertView.findViewById(R.id.rl));

				convertView.setTag(holder);
			} else {
				holder = (ViewHolderDialog) convertView.getTag();
			}

			if (list.get(position).corresponding)
				holder.checkBox.setChecked(true);
			else
				holder.checkBox.setChecked(false);
			holder.friendsname.setText(list.get(position).name);
			holder.rl.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {

					// Flags every sublocList bean named like the tapped row and clears the rest.
					for (int i = 0; i < sublocList.size(); i++) {
						if (list.get(position).name
								.equalsIgnoreCase(sublocList.get(i).name)) {
							sublocList.get(i).corresponding = true;
							list.get(position).corresponding = true;
						} else {
							sublocList.get(i).corresponding = false;
						}
					}

					notifyDataSetChanged();
				}
			});

			return convertView;
		}
	}

	/**
	 * One entry of any of the three lists. corresponding is the row's selection flag, set by the
	 * adapters and read by the confirm buttons. depotId is filled only for location entries, and
	 * id and name stay null when the reply omits them.
	 */
	class Location {
		public boolean corresponding;
		public String depotId;
		public String id;
		public String name;

	}

}
