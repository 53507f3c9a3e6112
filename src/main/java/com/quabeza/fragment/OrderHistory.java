/*
 * Shows the details of one past order. onCreateView reads the order's fields from the argument
 * Bundle and fills a bill summary. It then posts a "viewOrder" request through NetworkHandler.
 * getServerResponse branches on the reply's requestKey: for "viewOrder" it builds one row per
 * ordered item, adds prescription thumbnails and sets the expected-delivery text. Each item row
 * can open the item's detail screen, reorder the item into the local "cart" table, or ask for an
 * out-of-stock item. The inflated summary block (view) and the favourite list (fav) are shared
 * between onCreateView, the response handler and the row listeners.
 */
package com.quabeza.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanlato.HomeScreen;
import com.lanlato.R;
import com.quabeza.bean.RequestBean;
import com.quabeza.db.DbAdapter;
import com.quabeza.imagelloader.ImageLoader;
import com.quabeza.network.NetworkHandler;
import com.quabeza.sharedpreference.SharedPreferenceWriter;
import com.quabeza.utils.UtilFunction;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each request method hands NetworkHandler a RequestBean that carries this fragment and a method
 * name. getServerResponse checks requestKey against those same names ("viewOrder",
 * "requestOutOfStock", "addToFavourite", "deleteFromFavourite", "reorderAll", "reorderOne").
 */
public class OrderHistory extends Fragment implements OnClickListener {
	/**
	 * rootView is the whole fragment layout. view is the summary block placed inside ll_items.
	 * Every later lookup of tv_delivery, ll_items_inner and ll_pres goes through view, so it must
	 * be set before any reply is handled.
	 */
	private View rootView, view;
	/**
	 * A new preview dialog replaces this field each time a prescription thumbnail is tapped.
	 */
	Dialog fullImgDialog;

	/**
	 * Holds one item's "favourite" string exactly as the viewOrder reply gave it.
	 */
	class DataContainer {
		public String fav;
	}

	/**
	 * Holds one entry per item row, in the same order as the orderView array. Each viewOrder reply
	 * replaces the list, and favourite replies update the entry at posClicked.
	 */
	private ArrayList<DataContainer> fav = new ArrayList<DataContainer>();
	/**
	 * Starts at -1, meaning no row has been chosen. It is the index into fav that the favourite
	 * replies change.
	 */
	private int posClicked = -1;

	/**
	 * Requires the arguments orderNo, orderDate, orderDate1 and bagTotal. When bagTotal is not
	 * "0", it also requires deviverycharge, discount and redeemPoint. A null bagTotal, or a number
	 * string that fails to parse, throws out of this method before viewOrder is sent.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The layout is inflated with no parent, so its root's layout attributes are not resolved
		// against container.
		rootView = inflater.inflate(R.layout.orderhistory, null);
		// The header changes apply only under HomeScreen; any other host keeps its own header.
		if (getActivity() instanceof HomeScreen) {
			((HomeScreen) getActivity()).setHometitleGone();
			((HomeScreen) getActivity()).menuVisibityInvisible();
			((HomeScreen) getActivity()).backVisibityGone();
			((HomeScreen) getActivity()).setRightStatus("close");
			((HomeScreen) getActivity()).crossOn();
			((HomeScreen) getActivity()).setTitle("Order History Details");

		}

		// The summary block goes into ll_items, and the item rows later go into its own
		// ll_items_inner.
		LinearLayout main = (LinearLayout) rootView
				.findViewById(R.id.ll_items);
		view = getActivity().getLayoutInflater().inflate(
				R.layout.orderhistory_one, null);
		main.addView(view);

		// Sets the Avenir Light typeface on the four header texts of the summary block.
		UtilFunction.TypeFaceAvenirLight(
				(TextView) view.findViewById(R.id.tv_bill_details),
				getActivity().getAssets());
		UtilFunction.TypeFaceAvenirLight(
				(TextView) view.findViewById(R.id.tv_order_number),
				getActivity().getAssets());
		UtilFunction.TypeFaceAvenirLight(
				(TextView) view.findViewById(R.id.tv_date), getActivity()
						.getAssets());
		UtilFunction.TypeFaceAvenirLight(
				(TextView) view.findViewById(R.id.tv_pre), getActivity()
						.getAssets());

		((TextView) view.findViewById(R.id.tv_order_number)).setText("Order No: "
				+ getArguments().getString("orderNo"));
		((TextView) view.findViewById(R.id.tv_date)).setText("Date: "
				+ getArguments().getString("orderDate"));
		((TextView) view.findViewById(R.id.tv_delivery)).setText("Expect delivery by: "
				+ getArguments().getString("orderDate1"));

		// Always shows two decimals: 469.5 becomes "469.50", and in an English locale 1234.5
		// becomes "1,234.50" because the default pattern groups thousands.
		DecimalFormat df = new DecimalFormat();
		df.setMaximumFractionDigits(2);
		df.setMinimumFractionDigits(2);
		// The total is set only when orderPrice is present. Its text is built from bagTotal and
		// the other amounts, and both branches of the decimal-point test build it the same way.
		if (getArguments().getString("orderPrice") != null) {
			if (getArguments().getString("orderPrice").contains(".")) {
				int endPoint = getArguments().getString("orderPrice")
						.indexOf(".");

				// The total is bagTotal + deviverycharge − discount − redeemPoint. For example,
				// 500 + 40 − 50 − 20.5 = 469.5, shown as "Rs. 469.50". Only the exact string "0"
				// skips the formula, so "0.0" still goes through it.
				if (!getArguments().getString("bagTotal").equalsIgnoreCase("0")) {
					((TextView) view.findViewById(R.id.tv_totalchargesamount)).setText("Rs. "
							+ df.format(Double.valueOf(getArguments()
									.getString("bagTotal"))
									+ Double.valueOf(getArguments().getString(
											"deviverycharge"))
									- Double.valueOf(getArguments().getString(
											"discount"))
									- Double.valueOf(getArguments().getString(
											"redeemPoint"))));
				} else {
					((TextView) view.findViewById(R.id.tv_totalchargesamount))
							.setText("Rs. "
									+ df.format(Double.valueOf(getArguments()
											.getString("bagTotal"))));
				}
			} else {
				// Same computation as the branch above, for an orderPrice without a decimal point.
				if (!getArguments().getString("bagTotal").equalsIgnoreCase("0")) {
					((TextView) view.findViewById(R.id.tv_totalchargesamount)).setText("Rs. "
							+ df.format(Double.valueOf(getArguments()
									.getString("bagTotal"))
									+ Double.valueOf(getArguments().getString(
											"deviverycharge"))
									- Double.valueOf(getArguments().getString(
											"discount"))
									- Double.valueOf(getArguments().getString(
											"redeemPoint"))));
				} else {
					((TextView) view.findViewById(R.id.tv_totalchargesamount))
							.setText("Rs. "
									+ df.format(Double.valueOf(getArguments()
											.getString("bagTotal"))));
				}
			}
		}

		((TextView) view.findViewById(R.id.tv_bagamount)).setText("Rs. "
				+ df.format(Double.valueOf(getArguments()
				.getString("bagTotal"))));

		// The discount row is made visible only for a value above zero. parseDouble on a string
		// such as "" throws a NumberFormatException that escapes onCreateView.
		if (getArguments().getString("discount") != null
				&& Double.parseDouble(getArguments().getString("discount")) > 0) {
			view.findViewById(R.id.rl_discount).setVisibility(View.VISIBLE);
			((TextView) view.findViewById(R.id.tv_discountamount)).setText("Rs. "
					+ df.format(Double.valueOf(getArguments().getString("discount"))));
		}

		// Any non-empty delivery charge shows the row, so "0" is displayed as "Rs. 0.00".
		if (getArguments().getString("deviverycharge") != null
				&& !getArguments().getString("deviverycharge")
						.equalsIgnoreCase("")) {
			view.findViewById(R.id.rl_deliverycharges).setVisibility(
					View.VISIBLE);
			((TextView) view.findViewById(R.id.tv_deliverychargesamount))
					.setText("Rs. "
							+ df.format(Double.valueOf(getArguments()
									.getString("deviverycharge"))));
		}

		// Only the exact string "0.0" hides the wallet row; "0" or "0.00" still show it.
		if (getArguments().getString("redeemPoint") != null
				&& !getArguments().getString("redeemPoint").equalsIgnoreCase(
						"0.0")) {
			view.findViewById(R.id.rl_Wallet).setVisibility(View.VISIBLE);
			// When bagTotal is "0", the wallet line shows bagTotal, which is "Rs. 0.00", instead
			// of the redeemed amount.
			if (!getArguments().getString("bagTotal").equalsIgnoreCase("0")) {
				((TextView) view.findViewById(R.id.tv_wallet)).setText("Rs. "
						+ df.format(Double.valueOf(getArguments().getString("redeemPoint"))));
			} else {
				((TextView) view.findViewById(R.id.tv_wallet)).setText("Rs. "
						+ df.format(Double.valueOf(getArguments().getString("bagTotal"))));
			}
		}

		// The request is sent last because its reply writes into view, which is only ready at this
		// point.
		viewOrder();

		return rootView;
	}

	/**
	 * Posts medicineId, the stored DEPOT_ID and Token, typeRequest "outStock" and type. The
	 * "requestOutOfStock" reply shows the server's message in a dialog. If an exception occurs
	 * while building the request, it is logged and nothing is sent.
	 */
	public void requestOutOfStock(String type, String id) {
		MultipartEntity reqEntity = new MultipartEntity(
				HttpMultipartMode.BROWSER_COMPATIBLE);
		try {
			RequestBean rBean = new RequestBean();
			rBean.setActivity(getActivity());
			rBean.setFragment(this);
			rBean.setLoader(true);
			rBean.setMethodName("requestOutOfStock");
			reqEntity.addPart("medicineId", new StringBody(id));
			reqEntity.addPart("depotId", new StringBody(SharedPreferenceWriter
					.getInstance(getActivity()).getString("DEPOT_ID")));
			reqEntity.addPart("token", new StringBody(SharedPreferenceWriter
					.getInstance(getActivity()).getString("Token")));
			reqEntity.addPart("typeRequest", new StringBody("outStock"));
			reqEntity.addPart("type", new StringBody(type));

			NetworkHandler networkHandler = new NetworkHandler(rBean);
			networkHandler.execute(reqEntity);

		} catch (Exception e) {
			e.printStackTrace();
			Log.e("IsCareNeeded", "Exception=" + e.toString());
		}
	}

	/**
	 * Posts the stored Token and the orderNo argument. The reply drives the "viewOrder" branch of
	 * getServerResponse.
	 */
	void viewOrder() {
		MultipartEntity reqEntity = new MultipartEntity(
				HttpMultipartMode.BROWSER_COMPATIBLE);
		try {
			RequestBean rBean = new RequestBean();
			rBean.setFragment(this);
			rBean.setActivity(getActivity());
			rBean.setLoader(true);
			rBean.setMethodName("viewOrder");
			reqEntity.addPart("token", new StringBody(SharedPreferenceWriter
					.getInstance(getActivity()).getString("Token")));
			reqEntity.addPart("orderNo",
					new StringBody(getArguments().getString("orderNo")));
			NetworkHandler networkHandler = new NetworkHandler(rBean);
			networkHandler.execute(reqEntity);

		} catch (Exception e) {
			e.printStackTrace();
			Log.e("IsCareNeeded", "Exception=" + e.toString());
		}
	}

	/**
	 * A reply counts as success only if it is non-null and its "status" equals "SUCCESS", ignoring
	 * case. Any other reply with a body shows its "message", and a null reply shows "Network
	 * Error". A JSONException stops the rest of the handling, but rows already added stay on
	 * screen.
	 */
	@SuppressWarnings("deprecation")
	public void getServerResponse(JSONObject responseData) {
		try {
			if (responseData != null
					&& !responseData.isNull("status")
					&& responseData.getString("status").equalsIgnoreCase(
							"SUCCESS")) {
				if (responseData.getString("requestKey").equalsIgnoreCase(
						"viewOrder")) {
					// A successful viewOrder reply can carry orderView (items), orderPrescriptions
					// (images) and an order-level preferredTime; each part is handled only if
					// present.
					if (!responseData.isNull("response")) {
						JSONObject res = responseData
								.getJSONObject("response");
						if (!res.isNull("orderView")) {
							JSONArray array = res
									.getJSONArray("orderView");
							LinearLayout inner = (LinearLayout) view
									.findViewById(R.id.ll_items_inner);
							// Old rows and the old fav list are dropped together, so a repeated
							// reply does not duplicate rows and index j in fav still matches the
							// j-th row.
							inner.removeAllViews();
							fav = new ArrayList<DataContainer>();
							if (array != null && array.length() > 0) {
								for (int j = 0; j < array.length(); j++) {
									final JSONObject obj = array
											.getJSONObject(j);
									// Every item that has a preferredTime overwrites tv_delivery,
									// so the last such item decides the text. A "yes" sosDelivery
									// on the same item, checked later in the loop, replaces it
									// again.
									if (!obj.isNull("preferredTime")) {
										// A delivered or cancelled status wins over any
										// preferredTime.
										if (obj.getString("orderStatus")
												.equalsIgnoreCase(
														"delivered")) {
											((TextView) view
													.findViewById(R.id.tv_delivery))
													.setText("Order delivered");
										} else if (obj.getString(
												"orderStatus")
												.equalsIgnoreCase(
														"cancelled")) {
											((TextView) view
													.findViewById(R.id.tv_delivery))
													.setText("Order cancelled");
										} else {
											// "Immediate" means the current time plus one hour. A
											// preferredTime containing "Today" shows the order
											// date's first 11 characters and the slot after the
											// 6-character "Today " prefix. A value matching none
											// of the three choices leaves the text unchanged.
											Calendar c = Calendar
													.getInstance();
											if (obj.getString(
													"preferredTime")
													.equalsIgnoreCase(
															"Immediate")) {
												// Adding to HOUR_OF_DAY rolls the day, month and
												// year over when needed. For example, 23:30 becomes
												// 00:30 of the next day. AM/PM is read after it.
												c.add(Calendar.HOUR_OF_DAY,
														1);
												String PM = "AM";
												if (c.get(Calendar.AM_PM) == Calendar.PM) {
													PM = "PM";
												} else {
													PM = "AM";
												}
												DecimalFormat df = new DecimalFormat();
												// Caps and pads numbers to two integer digits, so 7
												// becomes "07". The year is not passed through this
												// format, because the two-digit cap would cut it.
												// For example, day 9, MONTH 2, HOUR 3, MINUTE 7 and
												// PM give "09-03-<year> 03:07 PM".
												df.setMaximumIntegerDigits(2);
												df.setMinimumIntegerDigits(2);
												// Calendar.MONTH counts from zero, hence the + 1.
												// Calendar.HOUR runs 0–11; its 0 is shown as 12.
												try {
													((TextView) view
															.findViewById(R.id.tv_delivery))
															.setText("Expect Delivery by: "
																	+ df.format(c
																			.get(Calendar.DAY_OF_MONTH))
																	+ "-"
																	+ df.format(c
																			.get(Calendar.MONTH) + 1)
																	+ "-"
																	+ c.get(Calendar.YEAR)
																	+ " "
																	+ df.format(c
																			.get(Calendar.HOUR) == 0 ? 12 : c.get(Calendar.HOUR))
																	+ ":"
																	+ df.format(c
																			.get(Calendar.MINUTE))
																	+ " "
																	+ PM);
												} catch (Exception e1) {
													// If formatting fails, tv_delivery keeps whatever
													// text it had before.
													e1.printStackTrace();
												}
											} else if (obj.getString(
													"preferredTime")
													.contains("Today")) {
												((TextView) view
														.findViewById(R.id.tv_delivery))
														.setText("Expect Delivery by: "
																+ getArguments()
																		.getString(
																				"orderDate")
																		.substring(
																				0,
																				11)
																+ " "
																+ obj.getString(
																		"preferredTime")
																		.substring(
																				6));
											} else if (obj.getString(
													"preferredTime")
													.contains("Tomorrow")) {
												// The shown date comes from dateString, which moves
												// the order date's first 11 characters on by one
												// day. The slot is preferredTime after its
												// 9-character "Tomorrow " prefix. An orderDate
												// shorter than 11 characters throws out of the whole
												// loop.
												c.add(Calendar.DAY_OF_MONTH,
														1);
												((TextView) view
														.findViewById(R.id.tv_delivery))
														.setText("Expect Delivery by: "
																+ dateString(getArguments()
																		.getString(
																				"orderDate")
																		.substring(
																				0,
																				11))
																+ "  "
																+ obj.getString(
																		"preferredTime")
																		.substring(
																				9));
											}
										}
									}
									// Each orderView entry gets its own row from
									// order_items_views1, with fonts set before it is added.
									View itemView = getActivity()
											.getLayoutInflater()
											.inflate(
													R.layout.order_items_views1,
													null);
									UtilFunction
											.TypeFaceAvenirLight(
													(TextView) itemView
															.findViewById(R.id.tv_name),
													getActivity()
															.getAssets());
									UtilFunction
											.TypeFaceAvenirBook(
													(TextView) itemView
															.findViewById(R.id.tv_companyname),
													getActivity()
															.getAssets());
									UtilFunction
											.TypeFaceAvenirLight(
													(TextView) itemView
															.findViewById(R.id.tv_quantity),
													getActivity()
															.getAssets());
									UtilFunction
											.TypeFaceAvenirLight(
													(TextView) itemView
															.findViewById(R.id.tv_mrp),
													getActivity()
															.getAssets());
									UtilFunction
											.TypeFaceAvenirLight(
													(TextView) itemView
															.findViewById(R.id.tv_qt),
													getActivity()
															.getAssets());
									// tv_delivery belongs to the summary block, not to the row, so
									// its font is set again on each pass.
									UtilFunction
											.TypeFaceAvenirLight(
													(TextView) view
															.findViewById(R.id.tv_delivery),
													getActivity()
															.getAssets());

									// The row is added before its fields are filled. If a
									// getString below throws, a partly filled row stays and the
									// loop stops.
									inner.addView(itemView);

									((TextView) itemView
											.findViewById(R.id.tv_name))
											.setText(obj
													.getString("itemName"));
									// The line amount is MRP × orderQty: "12.5" and "3" give 37.5,
									// shown as "Rs. 37.50". parseInt rejects a quantity such as
									// "3.0", which ends the loop.
									double value = Double.valueOf(obj
											.getString("MRP"));
									int q = Integer.parseInt(obj
											.getString("orderQty"));
									DecimalFormat df = new DecimalFormat();
									df.setMaximumFractionDigits(2);
									df.setMinimumFractionDigits(2);
									((TextView) itemView
											.findViewById(R.id.tv_mrp))
											.setText("Rs. "
													+ df.format((q * value)));
									((TextView) itemView
											.findViewById(R.id.tv_qt))
											.setText("Quantity: "
													+ obj.getString("orderQty"));
									// SOS delivery overrides the delivery text with the 30-minute
									// message unless the item is cancelled.
									if (obj.getString("sosDelivery")
											.equalsIgnoreCase("yes")) {
										if (obj.getString("orderStatus")
												.equalsIgnoreCase(
														"cancelled")) {
											((TextView) view
													.findViewById(R.id.tv_delivery))
													.setText("Order cancelled");
										} else {
											((TextView) view
													.findViewById(R.id.tv_delivery))
													.setText("Expect Delivery: With in 30 minute");
										}
									}

									// An empty "type" loads the item's "image" URL through
									// ImageLoader. Any other type shows a bundled drawable chosen
									// by imageType.
									if (obj.getString("type")
											.equalsIgnoreCase("")) {
										ImageLoader
												.getInstance(getActivity(),
														R.drawable.ic_launcher)
												.DisplayImage(
														obj.getString("image"),
														((ImageView) itemView
																.findViewById(R.id.iv_img)));
									} else {
										((ImageView) itemView
												.findViewById(R.id.iv_img))
												.setImageResource(imageType(obj
														.getString("type")));
									}
									// The fav entry is added after the row's listeners are built
									// from the same obj, keeping fav aligned with the rows.
									DataContainer d = new DataContainer();
									d.fav = obj.getString("favourite");
									fav.add(d);

									// obj is final for each pass, so each row's listener reads its
									// own item. Medicines open BuyMedicines with the item id.
									// Other items open DeviceDetails with id, title and type
									// "product". Both are added to the back stack so Back returns
									// here.
									itemView.setOnClickListener(new OnClickListener() {

										@Override
										public void onClick(View v) {
											try {
												if (obj.getString("itemType").equalsIgnoreCase("medicine")) {
													FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
													BuyMedicines pt = new BuyMedicines();
													Bundle b = new Bundle();
													b.putString("id", obj.getString("itemId"));
													pt.setArguments(b);
													ft.replace(R.id.frame_container, pt);
													ft.addToBackStack(null);
													ft.commit();
												} else {
													FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
													DeviceDetails pt = new DeviceDetails();
													Bundle b = new Bundle();
													b.putString("id", obj.getString("itemId"));
													b.putString("title", obj.getString("itemName"));
													b.putString("type", "product");
													pt.setArguments(b);
													ft.replace(R.id.frame_container, pt);
													ft.addToBackStack(null);
													ft.commit();
												}
											} catch (JSONException e) {
												e.printStackTrace();
											}
										}
									});

									// Reorder: add the item to the cart unless it is already there
									itemView.findViewById(
											R.id.tv_changequantity)
											.setOnClickListener(
													new OnClickListener() {

														@Override
														public void onClick(
																View v) {
															try {
																// Scans every cart row for the same COLUMN_ID and
																// COLUMN_type, ignoring case. The first match stops
																// the scan and blocks the add. A missing column
																// throws IllegalArgumentException for that row only,
																// and the scan goes on.
																Cursor c = DbAdapter
																		.getInstance(
																				getActivity())
																		.fetchQuery(
																				"select * from cart");
																boolean needToAdd = true;
																if (c != null
																		&& c.getCount() > 0) {
																	c.moveToFirst();
																	do {
																		try {
																			if (c.getString(c
																					.getColumnIndexOrThrow("COLUMN_ID"))
																					.equalsIgnoreCase(
																							obj.getString("itemId"))
																					&& c.getString(
																							c.getColumnIndexOrThrow("COLUMN_type"))
																							.equalsIgnoreCase(
																									obj.getString("itemType"))) {
																				needToAdd = false;
																				break;
																			}
																		} catch (IllegalArgumentException e) {
																			e.printStackTrace();
																		} catch (JSONException e) {
																			e.printStackTrace();
																		}
																	} while (c
																			.moveToNext());
																}
																// The cursor is closed whether or not a match was
																// found.
																if (c != null)
																	c.close();
																if (needToAdd) {
																	// Only the exact string "0" counts as out of stock;
																	// any other value, including "0.0", offers the
																	// reorder.
																	if (!obj.getString(
																			"stockQty")
																			.equalsIgnoreCase(
																					"0")) {

																		// The positive button, labelled "Cancel", just
																		// closes the dialog. The negative button, "Yes",
																		// does the insert.
																		AlertDialog.Builder dialog = new AlertDialog.Builder(
																				getActivity());
																		dialog.setMessage("Do you want to reorder this item?\nIt will be added to your bag");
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
																						// The inserted cart row always has quantity "1" and
																						// days "0". If itemId or itemType cannot be read,
																						// that column is left out and the insert still runs.
																						ContentValues val = new ContentValues();
																						try {
																							val.put("COLUMN_ID",
																									obj.getString("itemId"));
																						} catch (JSONException e1) {
																							e1.printStackTrace();
																						}
																						try {
																							val.put("COLUMN_type",
																									obj.getString("itemType"));
																						} catch (JSONException e1) {
																							e1.printStackTrace();
																						}
																						val.put("COLUMN_NUMBER_OF_DAYS",
																								"0");
																						val.put("COLUMN_QUANTITY",
																								"1");
																						DbAdapter
																								.getInstance(
																										getActivity())
																								.insertQuery(
																										val,
																										"cart");

																						((HomeScreen) getActivity())
																								.writeBagCount(false);
																						// showFailureDialog is a plain OK dialog, so it also
																						// serves this success message.
																						showFailureDialog("Added to bag successfully");

																					}
																				});
																		dialog.show();

																	} else {
																		AlertDialog.Builder dialog = new AlertDialog.Builder(
																				getActivity());
																		dialog.setMessage("Currently out of stock.However you can place a request and we will stock it as soon as possilble and intimate you.Do you want to request?");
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
																							// The out-of-stock request sends the item's
																							// "productId", not its "itemId", together with its
																							// itemType.
																							requestOutOfStock(
																									obj.getString("itemType"),
																									obj.getString("productId"));
																						} catch (JSONException e) {
																							e.printStackTrace();
																						}
																					}
																				});
																		dialog.show();
																	}
																} else {
																	// The item already has a row in the cart table, so
																	// no dialog offers to add it.
																	showFailureDialog("Already Added to bag");
																}
															} catch (Exception e) {
																e.printStackTrace();
															}
														}
													});

								}
							}
						}

						// Prescription images make the tv_pre header, the hs container and the
						// divider line visible, then add one thumbnail per entry to ll_pres.
						if (!res.isNull("orderPrescriptions")) {
							JSONArray arr = res
									.getJSONArray("orderPrescriptions");
							if (arr != null && arr.length() > 0) {
								view.findViewById(R.id.tv_pre)
										.setVisibility(View.VISIBLE);
								view.findViewById(R.id.hs).setVisibility(
										View.VISIBLE);
								view.findViewById(R.id.line)
										.setVisibility(View.VISIBLE);

								LinearLayout main = (LinearLayout) view
										.findViewById(R.id.ll_pres);
								for (int i = 0; i < arr.length(); i++) {
									// Inside this loop the local "view" is the new thumbnail and
									// hides the field. ll_pres was looked up on the field before
									// the loop started.
									View view = getActivity()
											.getLayoutInflater()
											.inflate(
													R.layout.bag_upload_prescription_item,
													null);

									// The cancel control of the shared prescription layout is
									// hidden here, because these images can only be viewed.
									view.findViewById(R.id.tv_cancel)
											.setVisibility(View.GONE);
									LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
											LinearLayout.LayoutParams.WRAP_CONTENT,
											LinearLayout.LayoutParams.WRAP_CONTENT);
									// setMargins takes raw pixels, so the 5-pixel gap looks
									// different across screen densities.
									params.setMargins(5, 5, 5, 5);

									main.addView(view, params);

									ImageLoader
											.getInstance(getActivity(),
													R.drawable.ic_launcher)
											.DisplayImage(
													arr.getJSONObject(i)
															.getString(
																	"image"),
													(ImageView) view
															.findViewById(R.id.iv_image));

									// The URL is copied into a final local so that each
									// thumbnail's listener previews its own image.
									final String url = arr.getJSONObject(i)
											.getString("image");
									view.findViewById(R.id.iv_image)
											.setOnClickListener(new OnClickListener() {

												@Override
												public void onClick(
														View v) {
													try {
														showImagePreview(url);
													} catch (Exception e) {
														e.printStackTrace();
													}
												}
											});
								}
							}
						}
						// The order-level preferredTime is used only when the reply has no
						// orderView. It follows the same Immediate, Today and Tomorrow rules as
						// the per-item text.
						if (res.isNull("orderView")
								&& !res.isNull("preferredTime")) {
							UtilFunction.TypeFaceAvenirLight(
									(TextView) view
											.findViewById(R.id.tv_delivery),
									getActivity().getAssets());
							Calendar c = Calendar.getInstance();
							if (res.getString("preferredTime")
									.equalsIgnoreCase("Immediate")) {
								// Adds one hour to the current time and prints it in the same
								// padded day-month-year and 12-hour format as the per-item branch.
								c.add(Calendar.HOUR_OF_DAY, 1);
								String PM = "AM";
								if (c.get(Calendar.AM_PM) == Calendar.PM) {
									PM = "PM";
								} else {
									PM = "AM";
								}
								DecimalFormat df = new DecimalFormat();
								df.setMaximumIntegerDigits(2);
								df.setMinimumIntegerDigits(2);
								try {
									((TextView) view
											.findViewById(R.id.tv_delivery))
											.setText("Expect Delivery by: "
													+ df.format(c
															.get(Calendar.DAY_OF_MONTH))
													+ "-"
													+ df.format(c
															.get(Calendar.MONTH) + 1)
													+ "-"
													+ c.get(Calendar.YEAR)
													+ " "
													+ df.format(c
															.get(Calendar.HOUR) == 0 ? 12 : c.get(Calendar.HOUR))
													+ ":"
													+ df.format(c
															.get(Calendar.MINUTE))
													+ " " + PM);
								} catch (Exception e) {
									e.printStackTrace();
								}
							} else if (res.getString("preferredTime")
									.contains("Today")) {
								((TextView) view
										.findViewById(R.id.tv_delivery))
										.setText("Expect Delivery by: "
												+ getArguments()
														.getString(
																"orderDate")
														.substring(0, 11)
												+ " "
												+ res.getString(
														"preferredTime")
														.substring(6));
							} else if (res.getString("preferredTime")
									.contains("Tomorrow")) {
								// The Tomorrow text comes from dateString on the order date plus
								// the slot after the 9-character "Tomorrow " prefix.
								c.add(Calendar.DAY_OF_MONTH, 1);
								((TextView) view
										.findViewById(R.id.tv_delivery))
										.setText("Expect Delivery by: "
												+ dateString(getArguments()
														.getString(
																"orderDate")
														.substring(0, 11))
												+ "  "
												+ res.getString(
														"preferredTime")
														.substring(9));
							}
						}
					}
				} else if (responseData.getString("requestKey")
						.equalsIgnoreCase("requestOutOfStock")) {
					// The out-of-stock reply only reports the server's message; the cart is not
					// touched.
					showFailureDialog(responseData.getString("message"));
				} else if (responseData.getString("requestKey")
						.equalsIgnoreCase("cancelOrder")) {

				} else if (responseData.getString("requestKey")
						.equalsIgnoreCase("deleteFromFavourite")) {
					Toast.makeText(getActivity(), "Deleted from favorite",
							Toast.LENGTH_SHORT).show();
					// Updates the fav entry of the row at posClicked, after the toast is already
					// shown.
					fav.get(posClicked).fav = "no";
				} else if (responseData.getString("requestKey")
						.equalsIgnoreCase("addToFavourite")) {
					Toast.makeText(getActivity(), "Added to favorite",
							Toast.LENGTH_SHORT).show();
					fav.get(posClicked).fav = "yes";
				} else if (responseData.getString("requestKey")
						.equalsIgnoreCase("reorderAll")) {
					// Both reorder replies use showSuccessDialog, whose OK button also leaves this
					// screen.
					showSuccessDialog(responseData.getString("message"));
				} else if (responseData.getString("requestKey")
						.equalsIgnoreCase("reorderOne")) {
					showSuccessDialog(responseData.getString("message"));
				}
			} else if (responseData != null) {
				// A failed status with a body shows the server's "message" text.
				showFailureDialog(responseData.getString("message"));
			} else {
				// Uses the application context for the toast rather than the fragment.
				Toast.makeText(getActivity().getApplicationContext(),
						"Network Error", Toast.LENGTH_SHORT).show();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * The dialog is cancelable, and OK only dismisses it. It is used for success confirmations as
	 * well as errors.
	 */
	public void showFailureDialog(String message) {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
		alertDialog.setCancelable(true);
		alertDialog.setMessage(message);
		alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		AlertDialog alert = alertDialog.create();
		alert.show();
	}

	/**
	 * The switch has no cases, so any click that reaches this method does nothing.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		}
	}

	/**
	 * Matches the whole type string, ignoring case, and the first match wins. So "tablet" gives
	 * R.drawable.tablet and "Eye drop" gives eye_drops, while "Tablets" falls through to default1.
	 * "Powder" and "Powder for Injection" do not clash, because only exact matches count. A null
	 * type throws.
	 */
	public int imageType(String type) {
		return type.equalsIgnoreCase("Syrup") ? R.drawable.syrup : type
				.equalsIgnoreCase("Tablet") ? R.drawable.tablet : type
				.equalsIgnoreCase("Capsule") ? R.drawable.capsule : type
				.equalsIgnoreCase("Injection") ? R.drawable.injection : type
				.equalsIgnoreCase("Cream") ? R.drawable.cream : type
				.equalsIgnoreCase("Gel") ? R.drawable.gel : type
				.equalsIgnoreCase("Drop") ? R.drawable.drop : type
				.equalsIgnoreCase("Liquid") ? R.drawable.liquid : type
				.equalsIgnoreCase("Eye Drop") ? R.drawable.eye_drops : type
				.equalsIgnoreCase("Powder") ? R.drawable.powder : type
				.equalsIgnoreCase("Strip") ? R.drawable.strip : type
				.equalsIgnoreCase("Soap") ? R.drawable.soap : type
				.equalsIgnoreCase("Sachet") ? R.drawable.sachet : type
				.equalsIgnoreCase("Aerosol") ? R.drawable.aerosol : type
				.equalsIgnoreCase("Powder for Injection") ? R.drawable.powderforinjection
				: type.equalsIgnoreCase("Respule") ? R.drawable.respule : type
						.equalsIgnoreCase("Inhaler") ? R.drawable.inhaler
						: type.equalsIgnoreCase("Lotion") ? R.drawable.lotion
								: type.equalsIgnoreCase("I.V.") ? R.drawable.iv
										: type.equalsIgnoreCase("Suppository") ? R.drawable.suppository
												: type.equalsIgnoreCase("Ointment") ? R.drawable.ointment
														: type.equalsIgnoreCase("Spray") ? R.drawable.spray
																: type.equalsIgnoreCase("Mouthwash") ? R.drawable.mouthwash
																		: type.equalsIgnoreCase("Oil") ? R.drawable.oil
																				: type.equalsIgnoreCase("Patch") ? R.drawable.patch
																						: type.equalsIgnoreCase("Shampoo") ? R.drawable.shampoo
																								: type.equalsIgnoreCase("Granules") ? R.drawable.granules
																										: type.equalsIgnoreCase("Powder for Oral Suspension") ? R.drawable.powderfororalsuspension
																												: type.equalsIgnoreCase("Facewash") ? R.drawable.facewash
																														: type.equalsIgnoreCase("Foam") ? R.drawable.foam
																																: type.equalsIgnoreCase("Paste") ? R.drawable.paste
																																		: R.drawable.default1;
	}

	/**
	 * isFavourite true sends "deleteFromFavourite"; false sends "addToFavourite". Either way it
	 * posts itemId, type and Token.
	 */
	public void addOrRemoveFromFav(boolean isFavourite, String id, String type) {
		MultipartEntity reqEntity = new MultipartEntity(
				HttpMultipartMode.BROWSER_COMPATIBLE);
		try {
			RequestBean rBean = new RequestBean();
			rBean.setActivity(getActivity());
			rBean.setFragment(this);
			rBean.setLoader(true);
			if (isFavourite) {
				rBean.setMethodName("deleteFromFavourite");
			} else {
				rBean.setMethodName("addToFavourite");
			}
			reqEntity.addPart("itemId", new StringBody(id));
			reqEntity.addPart("type", new StringBody(type));
			reqEntity.addPart("token", new StringBody(SharedPreferenceWriter
					.getInstance(getActivity()).getString("Token")));
			NetworkHandler networkHandler = new NetworkHandler(rBean);
			networkHandler.execute(reqEntity);

		} catch (Exception e) {
			e.printStackTrace();
			Log.e("IsCareNeeded", "Exception=" + e.toString());
		}
	}

	/**
	 * Asks the server to reorder the whole order by orderNo. A success reply pops this screen
	 * through showSuccessDialog.
	 */
	void reorderAll() {
		MultipartEntity reqEntity = new MultipartEntity(
				HttpMultipartMode.BROWSER_COMPATIBLE);
		try {
			RequestBean rBean = new RequestBean();
			rBean.setFragment(this);
			rBean.setActivity(getActivity());
			rBean.setLoader(true);
			rBean.setMethodName("reorderAll");
			reqEntity.addPart("token", new StringBody(SharedPreferenceWriter
					.getInstance(getActivity()).getString("Token")));
			reqEntity.addPart("orderNo",
					new StringBody(getArguments().getString("orderNo")));
			NetworkHandler networkHandler = new NetworkHandler(rBean);
			networkHandler.execute(reqEntity);

		} catch (Exception e) {
			e.printStackTrace();
			Log.e("IsCareNeeded", "Exception=" + e.toString());
		}
	}

	/**
	 * The given id is sent under the key "orderId".
	 */
	void reorderOne(String id) {
		MultipartEntity reqEntity = new MultipartEntity(
				HttpMultipartMode.BROWSER_COMPATIBLE);
		try {
			RequestBean rBean = new RequestBean();
			rBean.setFragment(this);
			rBean.setActivity(getActivity());
			rBean.setLoader(true);
			rBean.setMethodName("reorderOne");
			reqEntity.addPart("token", new StringBody(SharedPreferenceWriter
					.getInstance(getActivity()).getString("Token")));
			reqEntity.addPart("orderId", new StringBody(id));
			NetworkHandler networkHandler = new NetworkHandler(rBean);
			networkHandler.execute(reqEntity);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("IsCareNeeded", "Exception=" + e.toString());
		}
	}

	/**
	 * The dialog cannot be cancelled, so OK is the only way out. OK also pops the back stack,
	 * which leaves this fragment.
	 */
	public void showSuccessDialog(String message) {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
		alertDialog.setCancelable(false);
		alertDialog.setMessage(message);
		alertDialog.setPositiveButton("OK",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						getActivity().getSupportFragmentManager().popBackStack();
					}
				});
		AlertDialog alert = alertDialog.create();
		alert.show();
	}

	/**
	 * Builds a new dialog on each call. The content view must be set before findViewById can find
	 * iv_product_image.
	 */
	void showImagePreview(String url) {
		fullImgDialog = new Dialog(getActivity());
		fullImgDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		fullImgDialog.setContentView(R.layout.dialog_home_image_user);

		// Full-width layout with a transparent window background, so only the layout's own content
		// is drawn.
		WindowManager.LayoutParams layoutParams = fullImgDialog.getWindow().getAttributes();
		layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
		fullImgDialog.getWindow().setAttributes(layoutParams);
		fullImgDialog.getWindow().setBackgroundDrawable(
				new ColorDrawable(Color.TRANSPARENT));

		ImageView img = (ImageView) fullImgDialog
				.findViewById(R.id.iv_product_image);

		ImageLoader.getInstance(getActivity(), R.drawable.ic_launcher)
				.DisplayImage(url, img);

		fullImgDialog.show();
	}

	/**
	 * Parses "dd-MMM-yyyy" in the default locale, adds one day and formats it back. The last day
	 * of a month rolls to 01 of the next month, and the last day of December rolls into the next
	 * year. If parsing fails, c stays at the current time, so the result is tomorrow's date.
	 */
	public String dateString(String dt) {
		SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy");
		Calendar c = Calendar.getInstance();
		try {
			c.setTime(sdf.parse(dt));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		c.add(Calendar.DATE, 1);
		return sdf.format(c.getTime());
	}
}
