/*
 * Shows the signed-in user's order list and lets them cancel a just-received order or open its
 * details. Each action (orderHistory, cancelOrder, reorderAll) posts a multipart request carrying
 * the stored "Token" to NetworkHandler and tags it with a method name. getServerResponse branches
 * on the response's "requestKey", which matches those names. A history response rebuilds the list
 * in ll_items. A successful cancel, or dismissing the reorder success dialog, calls orderHistory
 * again so the list is rebuilt from the server.
 */
package com.quabeza.fragment;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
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
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanlato.HomeScreen;
import com.lanlato.R;
import com.quabeza.bean.RequestBean;
import com.quabeza.network.NetworkHandler;
import com.quabeza.sharedpreference.SharedPreferenceWriter;
import com.quabeza.utils.UtilFunction;

import java.text.DecimalFormat;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Order extends Fragment implements View.OnClickListener {
	private View rootView;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with no parent. rootView is kept because getServerResponse later looks up
		// ll_items, sv_scroll and tv in it.
		rootView = inflater.inflate(R.layout.orderhistory, null);

		// The host toolbar is only adjusted under HomeScreen; under any other activity the list
		// still loads.
		if ((getActivity() instanceof HomeScreen)) {
			((HomeScreen) getActivity()).menuVisibityInvisible();
			((HomeScreen) getActivity()).backVisibityGone();
			((HomeScreen) getActivity()).setRightStatus("close");
			((HomeScreen) getActivity()).crossOn();
			((HomeScreen) getActivity()).setHometitleGone();
			((HomeScreen) getActivity()).setTitle("Order History");
		}
		// Loading starts as soon as the view exists, so the first history response always finds
		// rootView set.
		orderHistory();
		return rootView;
	}

	class ABC extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

		}

	}

	/**
	 * Asks the server to cancel order num. Tagged "cancelOrder" so that its success response makes
	 * getServerResponse reload the history. An exception while building the request is only
	 * logged, and then nothing is sent.
	 */
	void cancelOrder(String num) {
		MultipartEntity reqEntity = new MultipartEntity(
				HttpMultipartMode.BROWSER_COMPATIBLE);
		try {
			RequestBean rBean = new RequestBean();
			rBean.setFragment(this);
			rBean.setActivity(getActivity());
			rBean.setLoader(true);
			rBean.setMethodName("cancelOrder");
			reqEntity.addPart("token", new StringBody(SharedPreferenceWriter.getInstance(getActivity()).getString("Token")));
			reqEntity.addPart("orderNo", new StringBody(num));
			NetworkHandler networkHandler = new NetworkHandler(rBean);
			networkHandler.execute(reqEntity);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("IsCareNeeded", "Exception=" + e.toString());
		}

	}

	/**
	 * Same request shape as cancelOrder, tagged "reorderAll". On success getServerResponse shows
	 * the server's message in showSuccessDialog.
	 */
	void reorderAll(String num) {
		MultipartEntity reqEntity = new MultipartEntity(
				HttpMultipartMode.BROWSER_COMPATIBLE);
		try {
			RequestBean rBean = new RequestBean();
			rBean.setFragment(this);
			rBean.setActivity(getActivity());
			rBean.setLoader(true);
			rBean.setMethodName("reorderAll");
			reqEntity.addPart("token", new StringBody(SharedPreferenceWriter.getInstance(getActivity()).getString("Token")));
			reqEntity.addPart("orderNo", new StringBody(num));
			NetworkHandler networkHandler = new NetworkHandler(rBean);
			networkHandler.execute(reqEntity);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("IsCareNeeded", "Exception=" + e.toString());
		}

	}

	/**
	 * Requests the full order list, sending the token only. Called at creation, after a cancel
	 * succeeds, and from the success dialog's OK button.
	 */
	void orderHistory() {
		MultipartEntity reqEntity = new MultipartEntity(
				HttpMultipartMode.BROWSER_COMPATIBLE);
		try {
			RequestBean rBean = new RequestBean();
			rBean.setFragment(this);
			rBean.setActivity(getActivity());
			rBean.setLoader(true);
			rBean.setMethodName("orderHistory");
			reqEntity.addPart("token", new StringBody(SharedPreferenceWriter.getInstance(getActivity()).getString("Token")));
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
		default:
			break;

		}
	}

	/**
	 * A response counts as a success only when it is non-null and its "status" equals "SUCCESS" in
	 * any case. Every other response goes to the error branch. A missing key makes getString throw
	 * a JSONException, which is caught at the end. Rows already added in that pass stay on screen
	 * and the remaining orders are skipped.
	 */
	public void getServerResponse(JSONObject responseData) {
		try {
			if ((responseData != null)
					&& (!responseData.isNull("status"))
					&& (responseData.getString("status")
							.equalsIgnoreCase("SUCCESS"))) {
				if (responseData.getString("requestKey").equalsIgnoreCase("orderHistory")) {
					if(!responseData.isNull("response")) {
						{
							LinearLayout main = (LinearLayout)rootView.findViewById(R.id.ll_items);
							// Cleared first so that a reload after a cancel replaces the rows
							// instead of adding a second copy of every order.
							main.removeAllViews();
							JSONObject res = responseData.getJSONObject("response");
							
							if(!res.isNull("order")) 
							{	JSONArray array = res.getJSONArray("order");
								if (array != null && array.length() > 0) {
									for (int j = 0; j <array.length(); j++) 
									{
										final JSONObject obj = array.getJSONObject(j);
										final View view = getActivity().getLayoutInflater().inflate(R.layout.order_items, null);
										main.addView(view);
										UtilFunction.TypeFaceAvenirLight((TextView)view.findViewById(R.id.tv_view_details), getActivity().getAssets());
										UtilFunction.TypeFaceAvenirLight((TextView)view.findViewById(R.id.tv_cancel_orders), getActivity().getAssets());
										UtilFunction.TypeFaceAvenirLight((TextView)view.findViewById(R.id.tv_status), getActivity().getAssets());
										UtilFunction.TypeFaceAvenirLight((TextView)view.findViewById(R.id.tv_order_number), getActivity().getAssets());
										UtilFunction.TypeFaceAvenirLight((TextView)view.findViewById(R.id.tv_date), getActivity().getAssets());
										UtilFunction.TypeFaceAvenirLight((TextView)view.findViewById(R.id.tv_rs), getActivity().getAssets());
										// Maps the server's status text to a label and icon. Only
										// "Order received" gets a black cancel label; all other
										// statuses get #33000000 (black at low alpha), so the
										// label looks greyed out. Any status that matches none of
										// the four texts is shown as "Order cancelled".
										if(obj.getString("orderStatus").equalsIgnoreCase("Order received")) {
											((TextView)view.findViewById(R.id.tv_status)).setText("Order received");
											((ImageView)view.findViewById(R.id.iv_status)).setImageResource(R.drawable.blank2);
											((TextView)view.findViewById(R.id.tv_cancel_orders)).setText("CANCEL ORDER");
											((TextView)view.findViewById(R.id.tv_cancel_orders)).setTextColor(Color.parseColor("#000000"));
										}
										else if(obj.getString("orderStatus").equalsIgnoreCase("Your order has been dispatched")) {
											((TextView)view.findViewById(R.id.tv_status)).setText("Order dispatched");
											((ImageView)view.findViewById(R.id.iv_status)).setImageResource(R.drawable.blank3);
											((TextView)view.findViewById(R.id.tv_cancel_orders)).setText("CANCEL ORDER");
											((TextView)view.findViewById(R.id.tv_cancel_orders)).setTextColor(Color.parseColor("#33000000"));
										}
										else if(obj.getString("orderStatus").equalsIgnoreCase("Your order has been delivered")) {
											((TextView)view.findViewById(R.id.tv_status)).setText("Order delivered");
											((ImageView)view.findViewById(R.id.iv_status)).setImageResource(R.drawable.blank1);
											((TextView)view.findViewById(R.id.tv_cancel_orders)).setText("CANCEL ORDER");
											((TextView)view.findViewById(R.id.tv_cancel_orders)).setTextColor(Color.parseColor("#33000000"));
										}
										else if(obj.getString("orderStatus").equalsIgnoreCase("Your order is ready for dispatch")) {
											((TextView)view.findViewById(R.id.tv_status)).setText("Order invoiced");
											((ImageView)view.findViewById(R.id.iv_status)).setImageResource(R.drawable.blank3);
											((TextView)view.findViewById(R.id.tv_cancel_orders)).setText("CANCEL ORDER");
											((TextView)view.findViewById(R.id.tv_cancel_orders)).setTextColor(Color.parseColor("#33000000"));
										}
										else {
											((TextView)view.findViewById(R.id.tv_status)).setText("Order cancelled");
											((ImageView)view.findViewById(R.id.iv_status)).setImageResource(R.drawable.blank4);
											((TextView)view.findViewById(R.id.tv_cancel_orders)).setText("CANCEL ORDER");
											((TextView)view.findViewById(R.id.tv_cancel_orders)).setTextColor(Color.parseColor("#33000000"));
										}
										((TextView)view.findViewById(R.id.tv_date)).setText("Order Date: "+obj.getString("orderDate"));
										((TextView)view.findViewById(R.id.tv_order_number)).setText("Order No: "+obj.getString("orderNo"));
										// Always shows exactly two decimals, e.g. 480 becomes
										// "480.00". Grouping separators follow the default locale.
										DecimalFormat df = new DecimalFormat();
										df.setMaximumFractionDigits(2);
										df.setMinimumFractionDigits(2);
										// The payable amount is bagTotal + deliverycharge -
										// (discount + redeemPoint), e.g. 500 + 40 - (50 + 10) =
										// 480. When bagTotal is the string "0", only bagTotal is
										// shown ("Rs: 0.00"). A value such as "0.00" does not
										// match "0" and goes through the full sum.
										if(!obj.getString("bagTotal").equalsIgnoreCase("0"))
											((TextView)view.findViewById(R.id.tv_rs)).setText("Rs: "+df.format(Double.valueOf(obj.getString("bagTotal"))+Double.valueOf(obj.getString("deliverycharge"))-(Double.valueOf(obj.getString("discount"))+Double.valueOf(obj.getString("redeemPoint")))));
										else
											((TextView)view.findViewById(R.id.tv_rs)).setText("Rs: "+df.format(Double.valueOf(obj.getString("bagTotal"))));
										// obj is captured per row, so each details link opens its
										// own order. The bundle keys must match what OrderHistory
										// reads, including the spelling "deviverycharge".
										view.findViewById(R.id.tv_view_details).setOnClickListener(new View.OnClickListener() {

											@Override
											public void onClick(View v) {
												FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
												Bundle bundle=new Bundle();
												try {
													bundle.putString("orderNo", obj.getString("orderNo"));
													bundle.putString("orderPrice",obj.getString("orderPrice"));
													bundle.putString("orderDate",obj.getString("orderDate"));
													// orderDate is split on spaces into date, hh:mm and
													// a third part. The hour gets one added, and the
													// third part is appended with no space. For parts
													// "D", "09:30", "AM" this gives 9 + 1 = 10, so "D
													// 10:30AM".
													String dateParts[]=obj.getString("orderDate").split(" ");
													int deliveryHour=Integer.parseInt(dateParts[1].substring(0,2))+1;
													String str=dateParts[0]+" "+deliveryHour+dateParts[1].substring(2,dateParts[1].length())+dateParts[2];
													Log.e("str",str);
													bundle.putString("orderDate1",str);
													bundle.putString("bagTotal",obj.getString("bagTotal"));
													bundle.putString("discount", obj.getString("discount"));
													bundle.putString("deviverycharge", obj.getString("deliverycharge"));
													bundle.putString("redeemPoint", obj.getString("redeemPoint"));
												} catch (JSONException e1) {e1.printStackTrace();}
												OrderHistory fragment=new OrderHistory();
												fragment.setArguments(bundle);
												ft.replace(R.id.frame_container, fragment);
												// Added to the back stack so Back returns to this
												// list.
												ft.addToBackStack(null);
												ft.commit();
											}
										});
										
										view.findViewById(R.id.tv_cancel_orders).setOnClickListener(new View.OnClickListener() {

											@Override
											public void onClick(View v) {
												// Cancelling is offered only while the row's status
												// label reads "Order received", matched
												// case-insensitively. Dispatched, invoiced,
												// delivered and cancelled rows ignore the tap.
												if(((TextView)view.findViewById(R.id.tv_status)).getText().toString().equalsIgnoreCase("ORDER RECEIVED")){
													AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
													dialog.setMessage("Do you want to cancel this order?");
													// The positive button, labelled "Cancel", just
													// closes the dialog. The negative button, labelled
													// "Yes", sends the cancel request.
													dialog.setPositiveButton("Cancel",
															new DialogInterface.OnClickListener() {
																@Override
																public void onClick(DialogInterface arg0, int arg1) {
																}
															});
													dialog.setNegativeButton("Yes",
															new DialogInterface.OnClickListener() {
																@Override
																public void onClick(DialogInterface dialog,	int which) {
																	try {
																		cancelOrder(obj.getString("orderNo"));
																	} catch (JSONException e) {
																		e.printStackTrace();
																	}
																}
															});
													dialog.show();
												}												
											} 			
										});
									}
								}
									
							}
							
						}
					}
				}
				else if (responseData.getString("requestKey").equalsIgnoreCase("cancelOrder")) {
					// The cancelled order's new status is shown by fetching the whole list again,
					// which clears and rebuilds ll_items.
					orderHistory();
				} 
				else if (responseData.getString("requestKey").equalsIgnoreCase("reorderAll")) {
					showSuccessDialog(responseData.getString("message"));
				}
			} else {
				if (responseData != null) {
					// "No Order." is an expected empty result rather than an error: the scroll
					// view is hidden and the placeholder text in tv is shown. Any other message
					// appears in a dismissible dialog.
					if(responseData.getString("message").equalsIgnoreCase("No Order.")) {
						rootView.findViewById(R.id.sv_scroll).setVisibility(View.GONE);
						rootView.findViewById(R.id.tv).setVisibility(View.VISIBLE);
						UtilFunction.TypeFaceAvenirBook((TextView)rootView.findViewById(R.id.tv), getActivity().getAssets());
					}
					else {
						showFailureDialog(responseData.getString("message"));
					}
				} else {
					// A null response has no message to show, so only a generic toast appears.
					Toast.makeText(getActivity().getApplicationContext(),
							"Network Error", Toast.LENGTH_SHORT).show();
				}
			}

		} catch (JSONException je) {
			je.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Cancelable, and its OK button only closes it, so dismissing it has no other effect.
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
		alertDialog.create().show();
	}
	
	public void showSuccessDialog(String message) {

		AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
		// Not cancelable, so the list is refreshed only through the OK button.
		alertDialog.setCancelable(false);
		alertDialog.setMessage(message);
		alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						orderHistory();
						
					}
				});
		alertDialog.create().show();
	}
}
