/*
 * Checkout screen for a prescription order. It shows the default delivery address and store
 * status, and lets the user choose standard or SOS delivery, a preferred time, a coupon and the
 * wallet balance before sending everything, with up to four prescription images, as one multipart
 * request. Each request is built in a helper that hands NetworkHandler a RequestBean carrying this
 * fragment. Replies come back through getServerResponse, which branches on requestKey and updates
 * fields and views. Click handlers and replies share the fields time, sosDelivery, addressId,
 * discount, reedemedPointApplied and st, and uploadPrescrition reads all of them at send time.
 * Store status and hours are also written to SharedPreferenceWriter so onResume and onPause can
 * redraw the closed-store state without a new request.
 */
package com.quabeza.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanlato.HomeScreen;
import com.lanlato.R;
import com.quabeza.bean.RequestBean;
import com.quabeza.db.DbAdapter;
import com.quabeza.network.NetworkHandler;
import com.quabeza.sharedpreference.SharedPreferenceWriter;
import com.quabeza.utils.UtilFunction;

import java.io.File;
import java.text.DecimalFormat;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One onClick serves every row registered in onCreateView and in onResume or onPause, switching on
 * the clicked view's id.
 */
public class MyBagFinalPrescription extends Fragment implements
		OnClickListener {

	/**
	 * Kept across onCreateView calls so the inflated layout and what it shows survive a trip to
	 * another fragment and back.
	 */
	private View rootView;

	/**
	 * Sent as preferredTime. It is reset to "Immediate" when SOS is chosen, and when the store is
	 * closed, "Immediate" is shown as the "Select time" prompt instead.
	 */
	private String time = "Immediate";
	/**
	 * Empty while the store counts as open. Otherwise it holds the server's store status text,
	 * which blocks SOS and makes the place-order path require a picked time.
	 */
	private String st = "";
	/**
	 * Empty until a viewAddress reply picks an address; placing an order is refused while it is
	 * empty.
	 */
	private String addressId = "";
	/**
	 * Sent verbatim as "yes" or "no"; while "yes", the preferred-time picker is not opened.
	 */
	private String sosDelivery = "no";

	/**
	 * Redraws the closed or open state from the values stored by getServerResponse, because a
	 * reused view may have been away while status changed. Unlike onPause, it does not copy
	 * status1 into st.
	 */
	@Override
	public void onResume() {
		// status1 is empty after a viewAddress reply with an open store, and holds the server
		// status text when the store is closed.
		if (SharedPreferenceWriter.getInstance(getActivity())
				.getString("status1").equalsIgnoreCase("close")) {
			openTime = SharedPreferenceWriter.getInstance(getActivity())
					.getString("open");
			closeTime = SharedPreferenceWriter.getInstance(getActivity())
					.getString("close");
			currentTime = SharedPreferenceWriter.getInstance(getActivity())
					.getString("current");
			// openTime must hold at least "HH:mm". For example, a stored "09:00:00" is cut to
			// "09:00" and shown as "09:00 AM".
			tv.setVisibility(View.VISIBLE);
			tv.setText("Store closed.Place order for delivery starting "
					+ StoreTime(openTime.substring(0, 5)));
			rootView.findViewById(R.id.rl_sosdelivery).setOnClickListener(null);
			((TextView) rootView.findViewById(R.id.tv_sosswitch))
					.setTextColor(Color.parseColor("#EAEAEA"));
			// While closed, "Immediate" is replaced by the "Select time" prompt, which the
			// place-order path looks for to demand a real time.
			if (time.equalsIgnoreCase("Immediate")) {
				((TextView) rootView.findViewById(R.id.tv_preferredtime))
						.setText("Select time");
			} else {
				((TextView) rootView.findViewById(R.id.tv_preferredtime))
						.setText(time);
			}
			rootView.findViewById(R.id.rl_sosdelivery).setOnClickListener(null);
			((TextView) rootView.findViewById(R.id.tv_sosswitch))
					.setTextColor(Color.parseColor("#EAEAEA"));
		} else {
			// Open store: hide the banner and make the SOS row clickable again with the normal
			// label color.
			tv.setVisibility(View.GONE);
			rootView.findViewById(R.id.rl_sosdelivery).setOnClickListener(this);
			((TextView) rootView.findViewById(R.id.tv_sosswitch))
					.setTextColor(Color.parseColor("#4a4a4a"));
		}
		super.onResume();
	}

	/**
	 * Applies the same closed or open redraw as onResume, and also refreshes st from the stored
	 * status.
	 */
	@Override
	public void onPause() {
		if (SharedPreferenceWriter.getInstance(getActivity())
				.getString("status1").equalsIgnoreCase("close")) {
			openTime = SharedPreferenceWriter.getInstance(getActivity())
					.getString("open");
			closeTime = SharedPreferenceWriter.getInstance(getActivity())
					.getString("close");
			currentTime = SharedPreferenceWriter.getInstance(getActivity())
					.getString("current");
			rootView.findViewById(R.id.rl_sosdelivery).setOnClickListener(null);
			((TextView) rootView.findViewById(R.id.tv_sosswitch))
					.setTextColor(Color.parseColor("#EAEAEA"));
			// Copying status1 here makes the SOS click and the place-order time check follow the
			// latest stored status.
			st = SharedPreferenceWriter.getInstance(getActivity()).getString(
					"status1");
			tv.setVisibility(View.VISIBLE);
			tv.setText("Store closed.Place order for delivery starting "
					+ StoreTime(openTime.substring(0, 5)));
			if (time.equalsIgnoreCase("Immediate")) {
				((TextView) rootView.findViewById(R.id.tv_preferredtime))
						.setText("Select time");
			} else {
				((TextView) rootView.findViewById(R.id.tv_preferredtime))
						.setText(time);
			}
			rootView.findViewById(R.id.rl_sosdelivery).setOnClickListener(null);
			((TextView) rootView.findViewById(R.id.tv_sosswitch))
					.setTextColor(Color.parseColor("#EAEAEA"));
		} else {
			tv.setVisibility(View.GONE);
			rootView.findViewById(R.id.rl_sosdelivery).setOnClickListener(this);
			((TextView) rootView.findViewById(R.id.tv_sosswitch))
					.setTextColor(Color.parseColor("#4a4a4a"));
		}
		super.onPause();
	}

	/**
	 * reedemedPoint is the wallet balance from the redeemPoint reply. reedemedPointApplied is
	 * either 0 or that balance, following the reward checkbox. discount comes from the coupon
	 * reply. These three are read by uploadPrescrition.
	 */
	private double deliverycharges = 0, reedemedPoint = 0,
			reedemedPointApplied = 0, amountLess = 0, discount = 0,
			tot = 0, totdis = 0, totalAmount = 0,addedReedem=0;

	/**
	 * The layout is inflated and wired only once. Every call, including a return from the back
	 * stack, resets the toolbar, asks again for the address and wallet balance, and rewrites the
	 * time label.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (rootView == null) {
			// Listeners and fonts are set only here, on first inflation, so later calls keep
			// whatever listener state onResume, onPause or a reply left.
			rootView = inflater.inflate(R.layout.mybag_final_prescription, null);
			((HomeScreen) getActivity()).setHometitleGone();
			tv = (TextView) rootView.findViewById(R.id.tv);
			rootView.findViewById(R.id.rl_add_new_address)
					.setOnClickListener(this);
			rootView.findViewById(R.id.rl_preferredtime).setOnClickListener(
					this);
			rootView.findViewById(R.id.tv_placeorder).setOnClickListener(this);
			rootView.findViewById(R.id.rl_applycoupons).setOnClickListener(this);
			rootView.findViewById(R.id.rl_standarddelivery).setOnClickListener(
					this);
			rootView.findViewById(R.id.rl_sosdelivery).setOnClickListener(this);
			rootView.findViewById(R.id.rl_reward_points).setOnClickListener(
					this);
			rootView.findViewById(R.id.tv_learn).setOnClickListener(this);
			applyfonts();
		} else if (rootView.getParent() != null) {
			((ViewGroup) rootView.getParent()).removeView(rootView);
		}
		// Sets the toolbar for checkout: menu and back hidden, a close action, and the "My Bag"
		// title.
		if (getActivity() instanceof HomeScreen) {
			((HomeScreen) getActivity()).menuVisibityInvisible();
			((HomeScreen) getActivity()).backVisibityGone();
			((HomeScreen) getActivity()).setRightStatus("close");
			((HomeScreen) getActivity()).crossOn();
			((HomeScreen) getActivity()).setTitle("My Bag");
		}

		// Both requests send only the stored token. Their results arrive through getServerResponse
		// under the requestKeys "viewAddress" and "redeemPoint".
		viewAddress();
		
		((TextView) rootView.findViewById(R.id.tv_preferredtime)).setText(time);
		redeemPoint();
		return rootView;
	}

	/**
	 * Stores the chosen time for the upload and shows it; rootView must already exist, so this
	 * only works after onCreateView.
	 */
	public void setPrefferedTime(String time) {
		this.time = time;
		((TextView) rootView.findViewById(R.id.tv_preferredtime)).setText(time);
	}

	
	/**
	 * Asks for the wallet balance using the stored token. If building the body throws, the error
	 * is logged and no request is sent.
	 */
	public void redeemPoint() {
		MultipartEntity reqEntity = new MultipartEntity(
				HttpMultipartMode.BROWSER_COMPATIBLE);
		try {
			RequestBean rBean = new RequestBean();
			rBean.setActivity(getActivity());
			rBean.setFragment(this);
			rBean.setLoader(true);
			rBean.setMethodName("redeemPoint");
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

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// All three outcomes of the instructions prompt (Yes then Send, Yes then Cancel, No) lead
		// to uploadPrescrition behind the same closed-store time check. Only the instruction text
		// differs.
		case R.id.tv_placeorder:
			if (addressId.equalsIgnoreCase("")) {
				Toast.makeText(getActivity(), "Please add address",
						Toast.LENGTH_SHORT).show();
			} else {

				AlertDialog.Builder builder = new AlertDialog.Builder(
						getActivity())
						.setMessage("Do you want to add some instructions?")
						.setPositiveButton("Yes",
								new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Reuses the editnamedialog layout; its first-name field becomes
								// the instruction box through the hint.
								final Dialog d = new Dialog(getActivity(),R.style.ThemeDialogCustom);
								d.setContentView(R.layout.editnamedialog);
								d.setCancelable(true);
								d.show();
								((EditText) d
										.findViewById(R.id.et_firstname))
										.setHint("Enter instructions");
								d.findViewById(R.id.sendName)
										.setOnClickListener(
												new OnClickListener() {
													@Override
													public void onClick(
															View arg0) {
														// Blank or whitespace-only text keeps the dialog
														// open and shows a toast instead.
														if (((EditText) d
																.findViewById(R.id.et_firstname))
																.getText()
																.toString()
																.trim()
																.length() > 0) {
															EditText myEditText = ((EditText) d
																	.findViewById(R.id.et_firstname));
															InputMethodManager imm = (InputMethodManager) getActivity()
																	.getSystemService(
																			Context.INPUT_METHOD_SERVICE);
															imm.hideSoftInputFromWindow(
																	myEditText
																			.getWindowToken(),
																	0);

															// The dialog is dismissed before the time check, so
															// if that check fails the user sees the toast and
															// must start again. The text is read back from the
															// dismissed dialog's view.
															d.dismiss();

															// With an open store, any time, including
															// "Immediate", is accepted. With a closed store, the
															// label must no longer contain "Select time",
															// meaning a slot was picked.
															if (st.equalsIgnoreCase("")) {
																uploadPrescrition(((EditText) d
																		.findViewById(R.id.et_firstname))
																		.getText()
																		.toString()
																		.trim());
															} else {
																if (!((TextView) rootView
																		.findViewById(R.id.tv_preferredtime))
																		.getText()
																		.toString()
																		.contains(
																				"Select time")) {
																	uploadPrescrition(((EditText) d
																			.findViewById(R.id.et_firstname))
																			.getText()
																			.toString()
																			.trim());
																} else {
																	Toast.makeText(
																			getActivity(),
																			"Please Select time",
																			Toast.LENGTH_SHORT)
																			.show();

																}
															}
														} else {
															Toast.makeText(
																	getActivity(),
																	"Please enter instructions",
																	Toast.LENGTH_SHORT)
																	.show();
														}
													}
												});
										// Cancel here still places the order, only without
										// instructions, rather than aborting.
										d.findViewById(R.id.cancel)
										.setOnClickListener(
												new OnClickListener() {
													@Override
													public void onClick(
															View arg0) {

														if (st.equalsIgnoreCase("")) {
															uploadPrescrition("");
														} else {
															if (!((TextView) rootView
																	.findViewById(R.id.tv_preferredtime))
																	.getText()
																	.toString()
																	.contains(
																			"Select time")) {
																uploadPrescrition("");
															} else {
																Toast.makeText(
																		getActivity(),
																		"Please Select time",
																		Toast.LENGTH_SHORT)
																		.show();

															}
														}
														// Whatever the time check decided, the keyboard is
														// hidden and the dialog is closed afterwards.
														EditText myEditText = ((EditText) d
																.findViewById(R.id.et_firstname));
														InputMethodManager imm = (InputMethodManager) getActivity()
																.getSystemService(
																		Context.INPUT_METHOD_SERVICE);
														imm.hideSoftInputFromWindow(
																myEditText
																		.getWindowToken(),
																0);

														d.dismiss();
													}
												});
											}
										})
										.setNegativeButton(
												"No",
												new DialogInterface.OnClickListener() {
													// "No" places the order with an empty instruction,
													// under the same closed-store time check.
													public void onClick(
															DialogInterface dialog,
															int which) {
														if (st.equalsIgnoreCase("")) {
															uploadPrescrition("");
														} else {
															if (!((TextView) rootView
																	.findViewById(R.id.tv_preferredtime))
																	.getText()
																	.toString()
																	.contains(
																			"Select time")) {
																uploadPrescrition("");
															} else {
																Toast.makeText(
																		getActivity(),
																		"Please Select time",
																		Toast.LENGTH_SHORT)
																		.show();

															}
														}
													}
												});
								builder.show();
				
				}

			
			break;
		case R.id.tv_learn: {
			FragmentTransaction ft = getActivity().getSupportFragmentManager()
					.beginTransaction();

			// FAQ gets this fragment as target and goes on the back stack, so Back returns here
			// with rootView intact.
			FAQ pt = new FAQ();
			pt.setTargetFragment(this, 0);
			ft.replace(R.id.frame_container, pt);
			ft.addToBackStack(null);
			ft.commit();

			break;
		}
		// Switches only the indicator icons and the flag. time is left as it was, which is
		// "Immediate" if SOS had been chosen before.
		case R.id.rl_standarddelivery:
			((ImageView) rootView.findViewById(R.id.iv_standardswitch))
					.setImageResource(R.drawable.selectedcircle35);
			((ImageView) rootView.findViewById(R.id.iv_sosswitch))
					.setImageResource(R.drawable.notselectedcircle35);
			sosDelivery = "no";
			break;
		case R.id.rl_sosdelivery:

			// SOS is offered only while st is empty. Choosing it forces time to "Immediate", and
			// that is what gets uploaded.
			if (st.equalsIgnoreCase("")) {
				((ImageView) rootView.findViewById(R.id.iv_standardswitch))
						.setImageResource(R.drawable.notselectedcircle35);
				((ImageView) rootView.findViewById(R.id.iv_sosswitch))
						.setImageResource(R.drawable.selectedcircle35);
				sosDelivery = "yes";
				time = "Immediate";
				((TextView) rootView.findViewById(R.id.tv_preferredtime))
						.setText(time);
			}else{
				this.showFailureDialog("SOS Delivery option is available only between 10 Am to 10 PM");
			}
			
			
			break;
		case R.id.rl_applycoupons:
			// Coupon entry reuses the same dialog layout, with the keyboard forced open and focus
			// on the field.
			final Dialog d = new Dialog(getActivity(),R.style.ThemeDialogCustom);
			d.setContentView(R.layout.editnamedialog);
			d.setCancelable(true);
			d.show();
			
			InputMethodManager inputMethodManager=(InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED,0);
			d.findViewById(R.id.et_firstname).requestFocus();
			((EditText) d.findViewById(R.id.et_firstname))
			.setHint("Enter CouponCode");
			d.findViewById(R.id.sendName).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					if (((EditText)d.findViewById(R.id.et_firstname)).getText().toString().trim().length()>0) {
						EditText myEditText = ((EditText) d.findViewById(R.id.et_firstname));
						InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(myEditText.getWindowToken(), 0);

						d.dismiss();
						// The code is read after dismissal. Validity is decided only by the
						// server's reply to checkPromoCode.
						checkPromoCode(((EditText)d.findViewById(R.id.et_firstname)).getText().toString().trim());
					}else{
						Toast.makeText(getActivity(), "Please enter valid promocode", Toast.LENGTH_SHORT).show();
					}
				}
			});
			d.findViewById(R.id.cancel).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					  EditText myEditText = ((EditText) d.findViewById(R.id.et_firstname));
						InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(myEditText.getWindowToken(), 0);

						d.dismiss();		
				}
			});
			
			break;
		case R.id.rl_reward_points:
			// The row toggles the checkbox itself. The applied amount is a snapshot of the balance
			// at click time: with a balance of 150.5, checking gives 150.5 and unchecking gives 0.
			if (((CheckBox) rootView.findViewById(R.id.cb_reward)).isChecked()) {
				((CheckBox) rootView.findViewById(R.id.cb_reward))
						.setChecked(false);
				reedemedPointApplied = 0;
			} else {
				reedemedPointApplied = reedemedPoint;

				((CheckBox) rootView.findViewById(R.id.cb_reward))
						.setChecked(true);
			}
			break;
		case R.id.rl_add_new_address:
			// The label text, set by a viewAddress reply that found addresses, chooses the screen.
			// "Edit / Change Address" opens ViewAddress with message "Edit"; otherwise AddAdress
			// opens with "Add". Both get this fragment as target.
			if (((TextView) rootView.findViewById(R.id.tv_add_new_address))
					.getText().toString()
					.equalsIgnoreCase("Edit / Change Address")) {
				FragmentTransaction ft = getActivity()
						.getSupportFragmentManager().beginTransaction();
				Bundle bundle = new Bundle();
				bundle.putString("message", "Edit");
				ViewAddress pt = new ViewAddress();
				pt.setArguments(bundle);
				pt.setTargetFragment(this, 0);
				ft.replace(R.id.frame_container, pt);
				ft.addToBackStack(null);
				ft.commit();
			} else {

				FragmentTransaction ft = getActivity()
						.getSupportFragmentManager().beginTransaction();

				AddAdress pt = new AddAdress();

				Bundle bundle = new Bundle();
				bundle.putString("message", "Add");
				pt.setArguments(bundle);
				pt.setTargetFragment(this, 0);
				ft.replace(R.id.frame_container, pt);
				ft.addToBackStack(null);
				ft.commit();

			}

			break;
		case R.id.rl_preferredtime:
			// The picker is opened only for standard delivery. It receives the store hours from
			// the fields, which stay null until a viewAddress reply or a closed-state onResume or
			// onPause has set them.
			if (sosDelivery.equalsIgnoreCase("no")) {
				FragmentTransaction ft = getActivity()
						.getSupportFragmentManager().beginTransaction();

				PrefferedTime pt = new PrefferedTime();

				pt.setTargetFragment(this, 0);
				Bundle b = new Bundle();
				b.putString("imm", "Select time");
				b.putString("open", openTime);
				b.putString("close", closeTime);
				b.putString("current", currentTime);
				pt.setArguments(b);
				ft.replace(R.id.frame_container, pt);
				ft.addToBackStack(null);
				ft.commit();
			} else {
				Toast.makeText(getActivity(),
						"You have choosen SOS Delivery", Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			break;
		}

	}

	/**
	 * Applies the Avenir and Helvetica typefaces from assets to the labels. It runs once, right
	 * after inflation.
	 */
	private void applyfonts() {
		UtilFunction.TypeFaceAvenirLight(
				((TextView) rootView.findViewById(R.id.tv_name)),
				getActivity().getAssets());
		UtilFunction.TypeFaceAvenirLight(
				((TextView) rootView.findViewById(R.id.tv_address)),
				getActivity().getAssets());
		UtilFunction.TypeFaceAvenirLight(
				((TextView) rootView.findViewById(R.id.tv_address1)),
				getActivity().getAssets());
		UtilFunction.TypeFaceAvenirLight(
				((TextView) rootView.findViewById(R.id.tv_address2)),
				getActivity().getAssets());
		UtilFunction.TypeFaceAvenirLight(
				((TextView) rootView.findViewById(R.id.tv_mobile)),
				getActivity().getAssets());
		UtilFunction.TypeFaceAvenirLight(
				((TextView) rootView.findViewById(R.id.tv_edit_address)),
				getActivity().getAssets());
		UtilFunction.TypeFaceAvenirLight(
				((TextView) rootView.findViewById(R.id.tv_add_new_address)),
				getActivity().getAssets());
		UtilFunction
				.TypeFaceAvenirLight(
						((TextView) rootView
								.findViewById(R.id.tv_preffered_delivery_option)),
						getActivity().getAssets());
		UtilFunction
				.TypeFaceAvenirLight(
						((TextView) rootView.findViewById(R.id.tv_preferredtime)),
						getActivity().getAssets());
		UtilFunction.TypeFaceAvenirBook(
				((TextView) rootView.findViewById(R.id.tv_applycoupon)),
				getActivity().getAssets());
		UtilFunction.TypeFaceAvenirBook(
				((TextView) rootView.findViewById(R.id.tv_standardswitch)),
				getActivity().getAssets());
		UtilFunction.TypeFaceAvenirLight(
				((TextView) rootView.findViewById(R.id.tv_delivery_option)),
				getActivity().getAssets());
		UtilFunction.TypeFaceAvenirLight(
				((TextView) rootView.findViewById(R.id.tv_itemcount)),
				getActivity().getAssets());
		UtilFunction.TypeFaceAvenirLight(((TextView) rootView
				.findViewById(R.id.tv_coupan_reward)), getActivity()
				.getAssets());
		UtilFunction.TypeFaceAvenirBook(((TextView) rootView
				.findViewById(R.id.tv_sosswitch)), getActivity().getAssets());
		UtilFunction
				.TypeFaceAvenirBook((TextView) rootView
						.findViewById(R.id.tv_reward), getActivity()
						.getAssets());
		UtilFunction.TypeFaceHelveticaMedium(
				(TextView) rootView.findViewById(R.id.tv_placeorder),
				getActivity().getAssets());

	}

	/**
	 * Fetches the saved addresses and store hours using the stored token. The reply fills the
	 * address card, addressId and the closed-store state.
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
	 * The hours are kept as the server's strings, such as "09:00:00". tv is the closed-store
	 * banner.
	 */
	String currentTime, openTime, closeTime;
	TextView tv;
	JSONArray array;

	/**
	 * Any reply with status "SUCCESS" (case ignored) is handled by requestKey. Any other non-null
	 * reply shows its message in a dialog, and null shows a "Network Error" toast. A JSONException
	 * at any step is printed and the rest of the handling is skipped, which can leave the views
	 * partly updated.
	 */
	public void getServerResponse(JSONObject responseData) {
		try {
			if (responseData != null && !responseData.isNull("status")
					&& responseData.getString("status").equalsIgnoreCase("SUCCESS")) {
				if (responseData.getString("requestKey").equalsIgnoreCase(
						"viewAddress")) {
					// A successful address reply clears First_Time; a FAILURE reply for
					// viewAddress sets it back to true below.
					if (!responseData.isNull("response")) {
						SharedPreferenceWriter
								.getInstance(getActivity())
								.writeBooleanValue("First_Time", false);
						JSONObject obj = responseData.getJSONObject("response");

						openTime = obj.getJSONObject("storeTime").getString(
								"openTime");
						closeTime = obj.getJSONObject("storeTime").getString(
								"closeTime");
						currentTime = obj.getJSONObject("storeTime").getString(
								"currentTime");

						// status1 and st are cleared before the closed check below, so a store
						// that has reopened no longer shows the closed banner on the next onResume
						// or onPause, nor is treated as closed.
						SharedPreferenceWriter.getInstance(getActivity())
								.writeStringValue("status1", "");
						st = "";

						
						// Persisted so onResume and onPause can redraw the closed state without
						// asking again.
						SharedPreferenceWriter.getInstance(getActivity())
						.writeStringValue("open",obj.getJSONObject("storeTime").getString("openTime"));
						SharedPreferenceWriter.getInstance(getActivity())
						.writeStringValue("close",obj.getJSONObject("storeTime").getString("closeTime"));
						SharedPreferenceWriter.getInstance(getActivity())
						.writeStringValue("current",obj.getJSONObject("storeTime").getString("currentTime"));					
						// Here any status containing "close" counts as closed. onResume and
						// onPause later compare the stored text with equalsIgnoreCase("close").
						// For an openTime of "09:00:00", the banner reads "Store closed.Place
						// order for delivery starting 09:00 AM".
						if (!obj.isNull("storeTime")
								&& obj.getJSONObject("storeTime")
										.getString("status").contains("close")) {

							rootView.findViewById(R.id.rl_sosdelivery)
									.setOnClickListener(null);
							((TextView) rootView
									.findViewById(R.id.tv_sosswitch))
									.setTextColor(Color
											.parseColor("#EAEAEA"));
							tv.setVisibility(View.VISIBLE);
							tv.setText("Store closed.Place order for delivery starting "
									+ StoreTime(obj.getJSONObject("storeTime")
											.getString("openTime").substring(0,
													5)));
							// Holding the raw status in st makes placing an order require a picked
							// time and turns the SOS click into the failure dialog.
							st = obj.getJSONObject("storeTime").getString(
									"status");
							SharedPreferenceWriter.getInstance(getActivity())
									.writeStringValue("status1", st);
							openTime = obj.getJSONObject("storeTime").getString(
									"openTime");
							closeTime = obj.getJSONObject("storeTime").getString(
									"closeTime");
							currentTime = obj.getJSONObject("storeTime").getString(
									"currentTime");
							
							if (time.equalsIgnoreCase("Immediate")) {
								((TextView) rootView
										.findViewById(R.id.tv_preferredtime))
										.setText("Select time");
							} else {
								((TextView) rootView
										.findViewById(R.id.tv_preferredtime))
										.setText(time);
							}
							rootView.findViewById(R.id.rl_sosdelivery)
									.setOnClickListener(null);
							((TextView) rootView
									.findViewById(R.id.tv_sosswitch))
									.setTextColor(Color
											.parseColor("#EAEAEA"));
						}

						// With at least one address, the label switches to edit mode. The loop
						// looks for defaultAddress "yes" and stops at the first match, leaving i
						// on it.
						if (!obj.isNull("address")) {
							JSONArray array = obj.getJSONArray("address");
							if (array != null && array.length() > 0) {
								((TextView) rootView
										.findViewById(R.id.tv_add_new_address))
										.setText("Edit / Change Address");
								int i = 0;
								for (i = 0; i < array.length(); i++) {
									if (array.getJSONObject(i)
											.getString("defaultAddress")
											.equalsIgnoreCase("yes")) {

										JSONObject address = array
												.getJSONObject(i);
										((TextView) rootView
												.findViewById(R.id.tv_name))
												.setText(address.getString("name"));
										((TextView) rootView
												.findViewById(R.id.tv_address))
												.setText(address
														.getString("hno"));
										((TextView) rootView
												.findViewById(R.id.tv_address1))
												.setText(address
														.getString("street"));
										((TextView) rootView
												.findViewById(R.id.tv_address2))
												.setText(address
														.getString("location")
														+ ","
														+ address.getString("city"));
										((TextView) rootView
												.findViewById(R.id.tv_mobile))
												.setText("Mobile : "
														+ address.getString("pin"));
										addressId = address.getString("id");
										break;
									}
								}
								// The account name from the reply is stored under NAME.
								if(obj.getString("name")!=null){
								SharedPreferenceWriter.getInstance(getActivity()).writeStringValue("NAME",obj.getString("name"));
								}

								// i equals the length only when the loop found no default. For
								// example, with 3 addresses and none marked default, i is 3 and
								// the first address is used. Either branch then rewrites the card
								// as "hno,street", subLocation and location, replacing the loop's
								// text.
								if (i == array.length()) {

									JSONObject address = array.getJSONObject(0);
									((TextView) rootView
											.findViewById(R.id.tv_name))
											.setText(address.getString("name"));
									((TextView) rootView
											.findViewById(R.id.tv_address))
											.setText(address.getString("hno")
													+ ","
													+ address.getString("street"));
									((TextView) rootView
											.findViewById(R.id.tv_address1))
											.setText(address
													.getString("subLocation"));
									((TextView) rootView
											.findViewById(R.id.tv_address2))
											.setText(address.getString("location"));
									((TextView) rootView
											.findViewById(R.id.tv_mobile))
											.setText("Mobile : "
													+ address.getString("pin"));
									addressId = address.getString("id");
								} else {
									JSONObject address = array.getJSONObject(i);

									((TextView) rootView
											.findViewById(R.id.tv_name))
											.setText(address.getString("name"));
									((TextView) rootView
											.findViewById(R.id.tv_address))
											.setText(address.getString("hno")
													+ ","
													+ address.getString("street"));
									((TextView) rootView
											.findViewById(R.id.tv_address1))
											.setText(address
													.getString("subLocation"));
									((TextView) rootView
											.findViewById(R.id.tv_address2))
											.setText(address.getString("location"));
									((TextView) rootView
											.findViewById(R.id.tv_mobile))
											.setText("Mobile : "
													+ address.getString("pin"));
									addressId = address.getString("id");
								}

							}
						}

					}
				
				} else if (responseData.getString("requestKey").equalsIgnoreCase(
						"order")) {
					// After an order, the cart table is emptied and the bag count refreshed. The
					// confirmation screen then gets an amount computed from the fragment arguments
					// as total + del - dis, so "500", "40" and "25" give "515.0". All three
					// arguments must parse as numbers.
					DbAdapter.getInstance(getActivity()).delete("cart");
					((HomeScreen) getActivity()).writeBagCount(false);
					Intent it = new Intent(getActivity(),
							OrderConfirmation.class);
					it.putExtra("order", responseData.getJSONObject("response")
							.getString("orderNo"));
					it.putExtra("cash", getArguments().getString("addred"));
					it.putExtra("am",""+(Double.parseDouble(getArguments().getString("total"))+Double.parseDouble(getArguments().getString("del"))- Double.parseDouble(getArguments().getString("dis"))));
					startActivity(it);

				} else if (responseData.getString("requestKey").equalsIgnoreCase(
						"checkPromoCode")) {
					((TextView) rootView.findViewById(R.id.tv_applycoupon))
							.setText("Coupon Applied");
					((TextView) rootView.findViewById(R.id.tv_applycoupon))
							.setTextColor(Color.parseColor("#85d62d"));
					// The coupon discount is kept for the upload. The row's listener is removed so
					// a second code cannot be entered.
					discount = Double.parseDouble(responseData.getJSONObject(
							"response").getString("discount"));
					this.showFailureDialog("Coupon applied successfully.  Applicable discount amount will be added to your Wallet as Cash Back after the order is successfully complete. You can redeem it during your next purchase.");
				
					rootView.findViewById(R.id.rl_applycoupons).setOnClickListener(null);

				}else if (responseData.getString("requestKey").equalsIgnoreCase(
				"redeemPoint")) {
					// The balance is shown with exactly two decimals: 150.5 becomes "150.50".
					// DecimalFormat also groups thousands by locale, so 1234.5 shows as "1,234.50"
					// in an English locale.
					reedemedPoint = Double.parseDouble(responseData.getJSONObject(
							"response").getString("redeemPoint"));

					DecimalFormat df = new DecimalFormat();
					df.setMaximumFractionDigits(2);
					df.setMinimumFractionDigits(2);
					((TextView) rootView.findViewById(R.id.tv_reward))
							.setText("Apply Wallet balance(Rs." + df.format(reedemedPoint)
									+ ")");
				} else if (responseData.getString("requestKey").equalsIgnoreCase(
				"uploadPrescrition")) {
					// Here the order number is read from the top level of the reply, not from
					// under "response" as in the "order" branch.
					Intent it = new Intent(getActivity(),OrderConfirmation.class);
					it.putExtra("order", responseData.getString("orderNo"));
					startActivity(it);
				}
			} else if (responseData != null) {

				
				// A failed address request sets First_Time back to true before the server's
				// message is shown.
				if (responseData != null
						&& !responseData.isNull("status")
						&& responseData.getString("status").equalsIgnoreCase(
								"FAILURE")
						&& responseData.getString("requestKey")
								.equalsIgnoreCase("viewAddress")) {
					SharedPreferenceWriter.getInstance(getActivity())
							.writeBooleanValue("First_Time", true);
				}
				// If the reply has no message, getString throws and the catch drops it, so nothing
				// is shown.
				showFailureDialog(responseData.getString("message"));
				
			} else {
				Toast.makeText(getActivity(),
						"Network Error", Toast.LENGTH_SHORT).show();

			}
		} catch (JSONException je) {
			je.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();

		}
	}

	/**
	 * Used for plain information as well as errors, such as coupon success and SOS being
	 * unavailable. It can be cancelled, and OK only closes it.
	 */
	public void showFailureDialog(String message) {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
		alertDialog.setCancelable(true);
		alertDialog.setMessage(message);
		alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});
		alertDialog.create().show();
	}

	/**
	 * Cannot be cancelled; OK closes it and pops the back stack, leaving this screen.
	 */
	public void showSuccessDialog(String message) {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
		alertDialog.setCancelable(false);
		alertDialog.setMessage(message);
		alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								getActivity().getSupportFragmentManager()
										.popBackStack();
							}
						});
		alertDialog.create().show();
	}
	/**
	 * Sends the token and the entered code. A successful reply stores the discount; any other
	 * reply shows the server's message.
	 */
	public void checkPromoCode(String code) {
		MultipartEntity reqEntity = new MultipartEntity(
				HttpMultipartMode.BROWSER_COMPATIBLE);
		try {
			RequestBean rBean = new RequestBean();
			rBean.setActivity(getActivity());
			rBean.setFragment(this);
			rBean.setLoader(true);
			rBean.setMethodName("checkPromoCode");
			reqEntity.addPart("token", new StringBody(
					SharedPreferenceWriter.getInstance(getActivity())
							.getString("Token")));

			reqEntity.addPart("code", new StringBody(code));
			
			
			NetworkHandler networkHandler = new NetworkHandler(rBean);
			networkHandler.execute(reqEntity);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("IsCareNeeded", "Exception=" + e.toString());
		}
	}
	
	/**
	 * Builds the order from the current field values plus any prescription image paths passed as
	 * fragment arguments. getArguments() must be non-null; otherwise the exception is caught,
	 * logged, and nothing is sent.
	 */
	public void uploadPrescrition(String ins) {
		MultipartEntity reqEntity = new MultipartEntity(
				HttpMultipartMode.BROWSER_COMPATIBLE);
		try {
			RequestBean rBean = new RequestBean();
			rBean.setActivity(getActivity());
			rBean.setFragment(this);
			rBean.setLoader(true);
			rBean.setMethodName("uploadPrescrition");
			reqEntity.addPart("token", new StringBody(
					SharedPreferenceWriter.getInstance(getActivity())
							.getString("Token")));

			reqEntity.addPart("addressId", new StringBody(addressId));
			reqEntity.addPart("preferredTime", new StringBody(time));
			reqEntity.addPart("sosDelivery", new StringBody(sosDelivery));
			// With no coupon applied, this sends "0.0".
			reqEntity.addPart("discount", new StringBody(String.valueOf(discount)));
			reqEntity.addPart("instruction", new StringBody(ins));
			reqEntity.addPart("depotId", new StringBody(SharedPreferenceWriter.getInstance(getActivity()).getString("DEPOT_ID")));
			// Sent in Java's double form, such as "0.0" or "150.5".
			reqEntity.addPart("redeemPoint", new StringBody(""+reedemedPointApplied));
			
			// Each of img1 to img4 is optional. Only a non-blank path becomes a file part, always
			// labelled "image/jpg" whatever the file's real format.
			if (getArguments().getString("img1") != null
					&& getArguments().getString("img1").trim().length() > 0) {
				ContentBody prescriptionImage = new FileBody(new File(getArguments()
						.getString("img1")), "image/jpg");
				reqEntity.addPart("prescritionImg1", prescriptionImage);
			}
			if (getArguments().getString("img2") != null
					&& getArguments().getString("img2").trim().length() > 0) {
				ContentBody prescriptionImage = new FileBody(new File(getArguments()
						.getString("img2")), "image/jpg");
				reqEntity.addPart("prescritionImg2", prescriptionImage);
			}
			if (getArguments().getString("img3") != null
					&& getArguments().getString("img3").trim().length() > 0) {
				ContentBody prescriptionImage = new FileBody(new File(getArguments()
						.getString("img3")), "image/jpg");
				reqEntity.addPart("prescritionImg3", prescriptionImage);
			}
			if (getArguments().getString("img4") != null
					&& getArguments().getString("img4").trim().length() > 0) {
				ContentBody prescriptionImage = new FileBody(new File(getArguments()
						.getString("img4")), "image/jpg");
				reqEntity.addPart("prescritionImg4", prescriptionImage);
			}

			NetworkHandler networkHandler = new NetworkHandler(rBean);
			networkHandler.execute(reqEntity);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("IsCareNeeded", "Exception=" + e.toString());
		}
	}

	/**
	 * Turns an "HH:mm" opening time into a 12-hour label. For example, "13:30" becomes "01:30 PM"
	 * and "09:00" becomes "09:00 AM". Hours of 12 or below keep their digits and get " AM", or
	 * " PM" for 12.
	 */
	public String StoreTime(String open) {
		int hour = Integer.parseInt(open.substring(0, 2));
		String time = "";
		if (hour > 12) {
			int pmHour = hour % 12;
			if (pmHour < 10) {
				time = "0" + pmHour + open.substring(2, open.length()) + " PM";
			} else {
				// Reached only for hours 22 and 23, which already give two digits, "10" and "11".
				time = pmHour + open.substring(2, open.length()) + " PM";
			}
		} else {
			// Hours 00 to 11 keep their text with " AM", so "00:15" becomes "00:15 AM".
			time = open + (hour == 12 ? " PM" : " AM");
		}
		return time;
	}
}
