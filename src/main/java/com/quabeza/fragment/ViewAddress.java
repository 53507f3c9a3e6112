/*
 * Shows the user's saved addresses as a list built from a server reply, and lets them add, edit,
 * delete or pick a default address. Each request (viewAddress, deleteAddress, addAddress) posts a
 * multipart form with the stored token through a NetworkHandler. That handler is given a
 * RequestBean carrying this fragment and a method name. getServerResponse takes a reply whose
 * requestKey names one of those three requests. A list reply rebuilds the rows, while a delete or
 * set-default reply calls viewAddress again, so the screen always shows the server's current list.
 * Adding or editing replaces this fragment with AddAdress on the back stack.
 */
package com.quabeza.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanlato.HomeScreen;
import com.lanlato.R;
import com.quabeza.bean.RequestBean;
import com.quabeza.network.NetworkHandler;
import com.quabeza.sharedpreference.SharedPreferenceWriter;
import com.quabeza.utils.UtilFunction;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ViewAddress extends Fragment implements View.OnClickListener {

	String available;
	private View rootView;
	/**
	 * Becomes true when the fragment is created with a non-null "message" argument; stays false
	 * otherwise.
	 */
	boolean hasMessage;

	@Override
	public View onCreateView(LayoutInflater inflater,
		ViewGroup container, Bundle savedInstanceState) {

		rootView = inflater.inflate(R.layout.view_address, null);
		// The title-bar and menu calls run only when the host is HomeScreen. Under any other
		// activity the view is still built and the list is still requested.
		if (getActivity() instanceof HomeScreen) {
		((HomeScreen) getActivity()).menuVisibityInvisible();
			((HomeScreen) getActivity()).backVisibityGone();
			((HomeScreen) getActivity()).setHometitleGone();
			((HomeScreen) getActivity()).setRightStatus("close");
			((HomeScreen) getActivity()).crossOn();

			((HomeScreen) getActivity()).setTitle("My Addresses");

			// A failure while reading the arguments is printed and ignored, leaving hasMessage
			// false.
			try {
				if (getArguments() != null) {
					String message = getArguments().getString("message");
					if (message != null)
						hasMessage = true;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		rootView.findViewById(R.id.rl_add_new_address)
				.setOnClickListener(this);
		applyfonts();
		// The list is requested on every view creation. Popping back from AddAdress recreates this
		// view, so the list reloads.
		viewAddress();

		return rootView;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.rl_add_new_address:
			// Opens AddAdress in "Add" mode with this fragment as target. Because the transaction
			// is on the back stack, Back returns here.
			FragmentTransaction ft = getActivity().getSupportFragmentManager()
					.beginTransaction();
			AddAdress addFragment = new AddAdress();
			Bundle bundle = new Bundle();
			bundle.putString("message", "Add");
			addFragment.setArguments(bundle);
			addFragment.setTargetFragment(this, 0);
			ft.replace(R.id.frame_container, addFragment);
			ft.addToBackStack(null);
			ft.commit();
			break;

		default:
			break;
		}
	}

	private void applyfonts() {
		UtilFunction.TypeFaceAvenirLight(
				(TextView) rootView.findViewById(R.id.tv_add_new_address),
				getActivity().getAssets());
	}

	/**
	 * Sends only the token. The reply is handled under requestKey "viewAddress", where it rebuilds
	 * the rows.
	 */
	public void viewAddress() {
		MultipartEntity reqEntity = new MultipartEntity(
				HttpMultipartMode.BROWSER_COMPATIBLE);
		try {
			RequestBean rBean = new RequestBean();
			rBean.setActivity(getActivity());
			rBean.setFragment(this);
			rBean.setLoader(true);
			rBean.setMethodName("viewAddress");

			// The token is read from shared preferences at call time. If it cannot be built into a
			// part, the exception is logged and no request is sent.
			reqEntity.addPart("token", new StringBody(
					SharedPreferenceWriter.getInstance(getActivity())
							.getString("Token")));

			NetworkHandler networkHandler = new NetworkHandler(rBean);
			networkHandler.execute(reqEntity);

		} catch (Exception e) {
			e.printStackTrace();
			Log.e("IsCareNeeded", "Exception=" + e.toString());
		}
	}

	/**
	 * Sends the token plus the address id to remove. On success getServerResponse reloads the
	 * list.
	 */
	public void deleteAddress(String id) {
		MultipartEntity reqEntity = new MultipartEntity(
				HttpMultipartMode.BROWSER_COMPATIBLE);
		try {
			RequestBean rBean = new RequestBean();
			rBean.setActivity(getActivity());
			rBean.setFragment(this);
			rBean.setLoader(true);
			rBean.setMethodName("deleteAddress");

			reqEntity.addPart("token", new StringBody(
					SharedPreferenceWriter.getInstance(getActivity())
							.getString("Token")));
			reqEntity.addPart("addressId", new StringBody(id));

			NetworkHandler networkHandler = new NetworkHandler(rBean);
			networkHandler.execute(reqEntity);

		} catch (Exception e) {
			e.printStackTrace();
			Log.e("IsCareNeeded", "Exception=" + e.toString());
		}
	}



	/**
	 * Dispatches on status first, then on requestKey. A JSON reply whose parsing fails partway
	 * stops silently in the catch blocks, leaving whatever rows were already added.
	 */
	public void getServerResponse(JSONObject responseData) {
		try {
			if (responseData != null && !responseData.isNull("status")
					&& responseData.getString("status").equalsIgnoreCase(
							"SUCCESS")) {
				if (responseData.getString("requestKey").equalsIgnoreCase(
						"viewAddress")) {
					// A successful list reply clears the First_Time flag. A failed list reply sets
					// it back to true further down.
					SharedPreferenceWriter.getInstance(getActivity()).writeBooleanValue("First_Time", false);
					if (!responseData.isNull("response")) {
				
						final JSONObject obj = responseData
								.getJSONObject("response");

						if (!obj.isNull("address")) {
							final JSONArray array = obj.getJSONArray("address");
							LinearLayout ll = (LinearLayout) rootView.findViewById(R.id.ll_items);
							// Clearing first keeps repeated reloads (after delete or set-default)
							// from stacking duplicate rows. An empty "address" array leaves the
							// list blank.
							ll.removeAllViews();
							if (array != null && array.length() > 0) {

								for (int i = 0; i < array.length(); i++) {
									LayoutInflater layoutInflater = getActivity()
											.getLayoutInflater();
									final View view = layoutInflater.inflate(
											R.layout.view_address_item, null);
									ll.addView(view);
									final JSONObject address = array
											.getJSONObject(i);
									((TextView) view
											.findViewById(R.id.tv_itemcount))
											.setText("ADDRESS "
													+ String.valueOf(i + 1));
									((TextView) view.findViewById(R.id.tv_name))
											.setText(address.getString("name"));
									// Overwritten for each row, so after the loop NAME holds the
									// last row's name. With three addresses it is the third one's.
									SharedPreferenceWriter.getInstance(getActivity()).writeStringValue("NAME", address.getString("name"));
									((TextView) view.findViewById(R.id.tv_address3))
									.setText(address.getString("hno"));
									((TextView) view.findViewById(R.id.tv_address))
											.setText(address.getString("street"));
									((TextView) view.findViewById(R.id.tv_address1))
											.setText(address.getString("location") + " , " + address.getString("city"));
									((TextView) view.findViewById(R.id.tv_address2))
											.setText(address.getString("location"));
									view.findViewById(R.id.tv_address2).setVisibility(View.GONE);
									((TextView) view.findViewById(R.id.tv_mobile))
										.setText("Mobile : "+address.getString("pin"));
									// Matches "yes" in any case. The default row gets its delete
									// control hidden, disabled and unhooked.
									if (address.getString("defaultAddress")
											.equalsIgnoreCase("yes")) {
										((TextView) view
												.findViewById(R.id.tv_default))
												.setText("Selected (Default)");
										((CheckBox) view
												.findViewById(R.id.cb_default))
												.setChecked(true);
										view.findViewById(R.id.ll_delete)
												.setVisibility(View.GONE);
										view.findViewById(R.id.ll_delete)
												.setEnabled(false);
										view.findViewById(R.id.ll_delete)
												.setOnClickListener(null);
									} else {
										((TextView) view
												.findViewById(R.id.tv_default))
												.setText("Set as default");
										((CheckBox) view
												.findViewById(R.id.cb_default))
												.setChecked(false);
									}
									
									// A single address is always shown as the default one
									if(array.length() == 1){
										((TextView) view
												.findViewById(R.id.tv_default))
												.setText("Selected (Default)");
										((CheckBox) view
												.findViewById(R.id.cb_default))
												.setChecked(true);
									}
									

									// Every row gets this listener, including the default row
									// unhooked above. Deletion is still refused there because the
									// "Yes" handler checks the checkbox.
									view.findViewById(R.id.ll_delete)
											.setOnClickListener(new View.OnClickListener() {

												@Override
												public void onClick(View v) {

													AlertDialog.Builder dialog = new AlertDialog.Builder(
															getActivity());
													dialog.setMessage("Do you want to delete this address ?");

													// The button labelled "Cancel" closes the dialog
													// with no action. Only the one labelled "Yes" can
													// delete.
													dialog.setPositiveButton(
															"Cancel",
															new DialogInterface.OnClickListener() {

																@Override
																public void onClick(
																		DialogInterface dialogInterface,
																		int which) {
																	
																}
															});
													dialog.setNegativeButton(
															"Yes",
															new DialogInterface.OnClickListener() {


																@Override
																public void onClick(
																		DialogInterface dialogInterface,
																		int which) {
																	try {
																		// Reads the checkbox when "Yes" is tapped. A row
																		// ticked by the set-default listener or by the
																		// single-address rule counts as default and is kept.
																		if (((CheckBox) view
																				.findViewById(R.id.cb_default))
																				.isChecked()) {
																			Toast.makeText(getActivity(), "default address can not be deleted", Toast.LENGTH_SHORT).show();
																		} else {
																			deleteAddress(address
																					.getString("id"));
																		}
																	} catch (JSONException e) {
																		e.printStackTrace();
																	}

																}
															});

													dialog.show();

												}
											});

									// Tapping a row opens AddAdress in "Edit" mode with every
									// field of that address. If any listed key is missing,
									// getString throws, the exception is printed and nothing
									// opens.
									view.setOnClickListener(new View.OnClickListener() {

										@Override
										public void onClick(View v) {

											try {
												Bundle bun = new Bundle();
												bun.putString("name", address
														.getString("name"));
												bun.putString("hno", address
														.getString("hno"));
												bun.putString("city", address
														.getString("city"));
												bun.putString("street", address
														.getString("street"));
												bun.putString("subLocation",
														address.getString("subLocation"));
												bun.putString("location", address
														.getString("location"));
												bun.putString("pin", address
														.getString("pin"));
												bun.putString("defaultAddress",
														address.getString("defaultAddress"));
												bun.putString("id", address
														.getString("id"));
												bun.putString("cityId", address
														.getString("cityId"));
												bun.putString("locationId",
														address.getString("locationId"));
												// The value read under "subLocationId" is stored
												// under the key "sublocationId".
												bun.putString(
														"sublocationId",
														address.getString("subLocationId"));
												bun.putString("title", address.getString("title"));

												FragmentTransaction ft = getActivity()
														.getSupportFragmentManager()
														.beginTransaction();
												AddAdress addFragment = new AddAdress();
												// Unlike the "Add" path, no target fragment is set
												// for editing.
												bun.putString("message", "Edit");
												addFragment.setArguments(bun);
												ft.replace(R.id.frame_container,
														addFragment);
												ft.addToBackStack(null);
												ft.commit();

											} catch (Exception e) {
												e.printStackTrace();
											}
										}
									});

									((CheckBox) view
											.findViewById(R.id.cb_default))
											.setOnClickListener(new View.OnClickListener() {

												@Override
												public void onClick(View v) {
													// The label text serves as the state here. Only a
													// row reading "Set as default" sends a request.
													// Tapping a row that is already default sends
													// nothing and leaves it ticked.
													if (((TextView) view
															.findViewById(R.id.tv_default))
															.getText()
															.toString()
															.contains(
																	"Set as default")) {
														((TextView) view
																.findViewById(R.id.tv_default))
																.setText("Selected (Default)");
														((CheckBox) view
																.findViewById(R.id.cb_default))
																.setChecked(true);
														// Resends the row's own fields and id with
														// defaultAddress "yes". Note that cityId and
														// locationId fill the city and location parameters.
														try {
															addAddress(address
																	.getString("name"),
																	address.getString("street"),
																	address.getString("hno"),
																	address.getString("pin"),
																	address.getString("cityId"),
																	address.getString("locationId"),
																	address.getString("id"),
																	address.getString("title"));
															Log.e("id",address.getString("id"));

														} catch (JSONException e) {
															e.printStackTrace();
														}
													} else {
														// the tap has unticked the default row: tick it again
														((CheckBox) view
																.findViewById(R.id.cb_default))
																.setChecked(true);
													}

												}
											});

								}

							}
						}
					}
				} else if (responseData.getString("requestKey")
						.equalsIgnoreCase("deleteAddress")) {
					// After a successful delete, the list is fetched again so the removed row
					// disappears.
					viewAddress();
				} else if (responseData.getString("requestKey")
						.equalsIgnoreCase("addAddress")) {
					// After a successful set-default, the list reloads so the previous default row
					// is redrawn unticked. The message then appears in the dismiss-only dialog.
					viewAddress();
					showFailureDialog("Addrees updated Successfully.");
				}
			} else if (responseData != null) {
				if (responseData != null && !responseData.isNull("status") && responseData.getString("status").equalsIgnoreCase("FAILURE")&& responseData.getString("requestKey").equalsIgnoreCase("viewAddress")) {
					SharedPreferenceWriter.getInstance(getActivity()).writeBooleanValue("First_Time", true);

				}
				showFailureDialog(
						responseData.getString("message")
				);
			} else {
				// A null reply is treated as a network failure.
				Toast.makeText(getActivity(), "Network Error", Toast.LENGTH_SHORT).show();
			}

		} catch (JSONException je) {
			je.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	/**
	 * Builds the same form for every call. subLocation is always sent empty and defaultAddress
	 * always "yes", so each call marks the given id as default.
	 */
	public void addAddress(String name, String street, String hno, String pin, String city, String location, String id, String title) {
		MultipartEntity reqEntity = new MultipartEntity(
				HttpMultipartMode.BROWSER_COMPATIBLE);
		try {
			RequestBean rBean = new RequestBean();
			rBean.setActivity(getActivity());
			rBean.setFragment(this);
			rBean.setLoader(true);
			rBean.setMethodName("addAddress");

			reqEntity.addPart("token", new StringBody(SharedPreferenceWriter.getInstance(getActivity()).getString("Token")));

			reqEntity.addPart("name", new StringBody(name));

			reqEntity.addPart("street", new StringBody(street));

			reqEntity.addPart("hno", new StringBody(hno));

			reqEntity.addPart("pin", new StringBody(pin));

			reqEntity.addPart("city", new StringBody(city));

			reqEntity.addPart("location", new StringBody(location));

			reqEntity.addPart("subLocation", new StringBody(""));
			
			reqEntity.addPart("title", new StringBody(title));
			
			reqEntity.addPart("defaultAddress", new StringBody("yes"));

			reqEntity.addPart("id", new StringBody(id));			

			NetworkHandler networkHandler = new NetworkHandler(rBean);
			networkHandler.execute(reqEntity);

		} catch (Exception e) {
			e.printStackTrace();
			Log.e("IsCareNeeded", "Exception=" + e.toString());
		}
	}

	/**
	 * Cancelable dialog whose OK only dismisses it; the fragment stays on screen.
	 */
	public void showFailureDialog(String message) {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());

		alertDialog.setCancelable(true);
		alertDialog.setMessage(message);
		alertDialog.setPositiveButton(
				"OK",
				new android.content.DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		alertDialog.create().show();
	}

	/**
	 * Not cancelable, so OK is the only way out. OK also pops the back stack, leaving this
	 * fragment.
	 */
	public void showSuccessDialog(String message) {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());

		alertDialog.setCancelable(false);
		alertDialog.setMessage(message);
		alertDialog.setPositiveButton(
				"OK",
				new android.content.DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						getActivity()
								.getSupportFragmentManager()
								.popBackStack();
					}
				});
		alertDialog.create().show();
	}

}
