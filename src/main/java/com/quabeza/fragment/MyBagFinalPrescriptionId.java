/*
 * Runs the last checkout step for a prescription order: it shows the delivery address, lets the
 * user pick standard or SOS delivery and a preferred time, apply one coupon and opt into reward
 * points, then places the order. The view is built once, and viewAddress and redeemPoint send
 * requests through NetworkHandler with a RequestBean naming this fragment and a method name.
 * getServerResponse branches on a requestKey whose values match those method names. Its branches
 * fill the fields that uploadPrescrition1 later posts. Placing an order needs a non-empty
 * addressId, which only the viewAddress branch sets.
 */
package com.quabeza.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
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

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyBagFinalPrescriptionId extends Fragment implements View.OnClickListener{
	
	private View rootView;
	/**
	 * Sent as preferredTime. It starts as "Immediate", is replaced through setPrefferedTime, and
	 * is forced back to "Immediate" whenever SOS delivery is chosen.
	 */
	private String time="Immediate";
	/**
	 * Stays empty until a viewAddress reply with at least one address arrives. While it is empty,
	 * tapping place order only shows a toast.
	 */
	private String addressId = "";
	/**
	 * Holds "no" or "yes". Besides being posted, it decides whether the preferred-time picker may
	 * be opened.
	 */
	private String sosDelivery = "no";
	/**
	 * Stays "0" until a successful checkPromoCode reply stores the server's discount string.
	 */
	private String discount = "0";
	/**
	 * Comma-joined upload ids built from the fragment arguments in onCreateView.
	 */
	private String uploadId ="";
	JSONArray array;
	/**
	 * Store hours from the viewAddress reply, passed on to PrefferedTime. They stay null until
	 * that reply has been handled.
	 */
	String openTime, closeTime, currentTime;
	/**
	 * The full balance from the redeemPoint reply. The applied value below is either 0.0 or this
	 * whole balance, never a part of it.
	 */
	double reedemedPoint = 0.0;
	double reedemedPointApplied = 0.0;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// The view is inflated only once, so the address, time and toggles survive a return from
		// the back stack. A reused view must be detached from its old parent before it is
		// returned, because a view can have only one parent.
		if(rootView==null)
		{
			rootView = inflater.inflate(R.layout.mybag_final_prescription, null);
			rootView.findViewById(R.id.rl_add_new_address).setOnClickListener(this);
			rootView.findViewById(R.id.rl_preferredtime).setOnClickListener(this);
			rootView.findViewById(R.id.tv_placeorder).setOnClickListener(this);
			rootView.findViewById(R.id.rl_applycoupons).setOnClickListener(this);
			rootView.findViewById(R.id.rl_standarddelivery).setOnClickListener(this);
			rootView.findViewById(R.id.rl_sosdelivery).setOnClickListener(this);
			rootView.findViewById(R.id.rl_reward_points).setOnClickListener(this);
			rootView.findViewById(R.id.tv_learn).setOnClickListener(this);
			applyfonts();
			viewAddress();
			
		}else if(rootView.getParent()!=null){
			
			// If rootView is already created, then remove it from its parent.
			((ViewGroup) rootView.getParent()).removeView(rootView);
			
		}
		// Toolbar changes apply only when the host is HomeScreen, so other hosts get no title or
		// button changes.
		if (getActivity() instanceof HomeScreen) {
			((HomeScreen) getActivity()).setHometitleGone();
			((HomeScreen) getActivity()).menuVisibityInvisible();
			((HomeScreen) getActivity()).backVisibityGone();
			((HomeScreen) getActivity()).setRightStatus("close");
			((HomeScreen) getActivity()).crossOn();
			((HomeScreen) getActivity()).setTitle("My Bag hello");
		}
		// img1 is used as is, and img2 to img4 are appended after a comma only when non-empty. For
		// example, img1 "12", img2 "15", img3 "" and img4 "" give "12,15". The arguments are
		// expected to carry all four keys.
		if(getArguments()!=null)
		{
			uploadId = getArguments().getString("img1");
			if(!getArguments().getString("img2").equalsIgnoreCase(""))
			{
				uploadId = uploadId+","+getArguments().getString("img2");
			}
			if(!getArguments().getString("img3").equalsIgnoreCase(""))
			{
				uploadId = uploadId+","+getArguments().getString("img3");
			}
			if(!getArguments().getString("img4").equalsIgnoreCase(""))
			{
				uploadId = uploadId+","+getArguments().getString("img4");
			}
		}
		((TextView)rootView.findViewById(R.id.tv_preferredtime)).setText(time);
		// Runs on every onCreateView, while viewAddress runs only when the view is first built, so
		// the reward balance is refreshed each time the screen is shown.
		redeemPoint();
		return rootView;
	}
	
	/**
	 * Posts only the saved token. The balance comes back under requestKey "redeemPoint" and is
	 * stored in reedemedPoint.
	 */
	public void redeemPoint() {
		MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
		try {
			
			RequestBean rBean = new RequestBean();
			rBean.setActivity(getActivity());
			rBean.setFragment(MyBagFinalPrescriptionId.this);
			rBean.setLoader(true);
			rBean.setMethodName("redeemPoint");
			reqEntity.addPart("token", new StringBody(SharedPreferenceWriter.getInstance(getActivity()).getString("Token")));
			
         	NetworkHandler networkHandler = new NetworkHandler(rBean);
			networkHandler.execute(reqEntity);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("IsCareNeeded", "Exception="+e.toString());
		}
	}
	
	/**
	 * Only stores the value. The label shows it the next time onCreateView sets tv_preferredtime
	 * from time.
	 */
	public void setPrefferedTime(String time)
	{
		this.time = time;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_placeorder:
			// An empty addressId means no address came back from viewAddress, so nothing is
			// posted.
			if(addressId.equalsIgnoreCase(""))
			{
				Toast.makeText(getActivity(), "Please add address", Toast.LENGTH_SHORT).show();
			}else{
				uploadPrescrition1();
			}
			break;
			
		case R.id.rl_standarddelivery:
			((ImageView)rootView.findViewById(R.id.iv_standardswitch)).setImageResource(R.drawable.selectedcircle35);
			((ImageView)rootView.findViewById(R.id.iv_sosswitch)).setImageResource(R.drawable.notselectedcircle35);
			// Switching back to standard delivery keeps whatever time was set, which is
			// "Immediate" after an SOS choice.
			sosDelivery ="no";
			break;
			
		case R.id.rl_sosdelivery:
			((ImageView)rootView.findViewById(R.id.iv_standardswitch)).setImageResource(R.drawable.notselectedcircle35);
			((ImageView)rootView.findViewById(R.id.iv_sosswitch)).setImageResource(R.drawable.selectedcircle35);
			sosDelivery ="yes";
			// SOS delivery pins the time to "Immediate" and updates the label right away. The
			// picker is then refused in the rl_preferredtime case.
			time = "Immediate";
			((TextView)rootView.findViewById(R.id.tv_preferredtime)).setText(time);
			break;

		case R.id.rl_applycoupons:
	 		// Reuses the name-edit dialog layout, changing only the hint to ask for a coupon code.
	 		final Dialog d = new Dialog(getActivity(), R.style.ThemeDialogCustom);
	  		d.setContentView(R.layout.editnamedialog);
	  		d.setCancelable(true);
	  		d.show();
	  		((EditText)d.findViewById(R.id.et_firstname)).setHint("Enter CouponCode");
	  		d.findViewById(R.id.sendName).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// Whitespace-only input counts as empty. The keyboard is hidden through the
					// EditText's window token before the dialog is dismissed.
					if(((EditText)d.findViewById(R.id.et_firstname)).getText().toString().trim().length()>0) {
						EditText myEditText = (EditText)d.findViewById(R.id.et_firstname);
					    InputMethodManager imm =
					            (InputMethodManager)getActivity().getSystemService(
					                      Context.INPUT_METHOD_SERVICE);
					    imm.hideSoftInputFromWindow(myEditText.getWindowToken(), 0);
						d.dismiss();
						
						// The code is read again after dismiss. The dialog's views still hold the
						// text, so the trimmed value is sent.
						checkPromoCode(((EditText)d.findViewById(R.id.et_firstname)).getText().toString().trim());
					} else {
						Toast.makeText(getActivity(), "Please enter coupon 13", Toast.LENGTH_SHORT).show();
					}
				}
			});
	  		d.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					EditText myEditText = (EditText)d.findViewById(R.id.et_firstname);
				    InputMethodManager imm =
				            (InputMethodManager)getActivity().getSystemService(
				                      Context.INPUT_METHOD_SERVICE);
				    imm.hideSoftInputFromWindow(myEditText.getWindowToken(), 0);
					d.dismiss();
				}
			});
			break;
			
		case R.id.rl_reward_points:
			// The whole row toggles the checkbox by hand. Unchecking sets the applied amount to
			// 0.0, and checking copies the full balance known at that moment.
			if(((CheckBox)rootView.findViewById(R.id.cb_reward)).isChecked()){
				((CheckBox)rootView.findViewById(R.id.cb_reward)).setChecked(false);
				reedemedPointApplied = 0.0;
			}else{
				reedemedPointApplied = reedemedPoint;
				((CheckBox)rootView.findViewById(R.id.cb_reward)).setChecked(true);
			}
			break;

		case R.id.rl_add_new_address:
			// The label reads "Edit / Change Address" only after a viewAddress reply contained
			// addresses. The label therefore picks between ViewAddress for existing addresses and
			// AddAdress for the first one. Both get this fragment as target so they can report
			// back to it.
			if(((TextView)rootView.findViewById(R.id.tv_add_new_address)).getText().toString().equalsIgnoreCase("Edit / Change Address"))
			{
				FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
				ViewAddress pt=new ViewAddress();
				pt.setTargetFragment(MyBagFinalPrescriptionId.this, 0);
				ft.replace(R.id.frame_container, pt);
				ft.addToBackStack(null);
				ft.commit();
			}else{
				FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
				AddAdress pt=new AddAdress();
				pt.setTargetFragment(MyBagFinalPrescriptionId.this, 0);
				ft.replace(R.id.frame_container, pt);
				ft.addToBackStack(null);
				ft.commit();
			}
				break;

		case R.id.rl_preferredtime:
			// The times put in the bundle may still be null if the viewAddress reply has not been
			// handled yet.
			if(sosDelivery.equalsIgnoreCase("no"))
			{
				FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
				PrefferedTime pt=new PrefferedTime();
				pt.setTargetFragment(MyBagFinalPrescriptionId.this, 0);
				Bundle b = new Bundle();
				b.putString("imm", "Select time");
				b.putString("open", openTime);
				b.putString("close", closeTime);
				b.putString("current", currentTime);
				pt.setArguments(b);
				ft.replace(R.id.frame_container, pt);
				ft.addToBackStack(null);
				ft.commit();
			}
			else{
				Toast.makeText(getActivity(), "You have choosen SOS Delivery", Toast.LENGTH_SHORT).show();
			}
				break;

		default:
			break;
		}
		
	}
	
	
	/**
	 * Applies the Avenir Light typeface to the address, delivery and coupon labels, and Helvetica
	 * Medium to the place-order button.
	 */
	private void applyfonts()
	{
		UtilFunction.TypeFaceAvenirLight(((TextView)rootView.findViewById(R.id.tv_name)), getActivity().getAssets());
		UtilFunction.TypeFaceAvenirLight(((TextView)rootView.findViewById(R.id.tv_address)), getActivity().getAssets());
		UtilFunction.TypeFaceAvenirLight(((TextView)rootView.findViewById(R.id.tv_address1)), getActivity().getAssets());
		UtilFunction.TypeFaceAvenirLight(((TextView)rootView.findViewById(R.id.tv_address2)), getActivity().getAssets());
		UtilFunction.TypeFaceAvenirLight(((TextView)rootView.findViewById(R.id.tv_mobile1)), getActivity().getAssets());
		UtilFunction.TypeFaceAvenirLight(((TextView)rootView.findViewById(R.id.tv_edit_address)), getActivity().getAssets());
		UtilFunction.TypeFaceAvenirLight(((TextView)rootView.findViewById(R.id.tv_add_new_address)), getActivity().getAssets());
		UtilFunction.TypeFaceAvenirLight(((TextView)rootView.findViewById(R.id.tv_preffered_delivery_option)), getActivity().getAssets());
		UtilFunction.TypeFaceAvenirLight(((TextView)rootView.findViewById(R.id.tv_preferredtime)), getActivity().getAssets());
		UtilFunction.TypeFaceAvenirLight(((TextView)rootView.findViewById(R.id.tv_applycoupon)), getActivity().getAssets());
		UtilFunction.TypeFaceAvenirLight(((TextView)rootView.findViewById(R.id.tv_standardswitch)), getActivity().getAssets());
		UtilFunction.TypeFaceAvenirLight(((TextView)rootView.findViewById(R.id.tv_delivery_option)), getActivity().getAssets());
		UtilFunction.TypeFaceAvenirLight(((TextView)rootView.findViewById(R.id.tv_coupan_reward)), getActivity().getAssets());
		UtilFunction.TypeFaceAvenirLight(((TextView)rootView.findViewById(R.id.tv_sosswitch)), getActivity().getAssets());
		UtilFunction.TypeFaceHelveticaMedium(((TextView)rootView.findViewById(R.id.tv_placeorder)), getActivity().getAssets());
	}
	
	
	/**
	 * Posts only the token. The reply carries store hours, the account name and the saved
	 * addresses.
	 */
	public void viewAddress() {
		MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
		try {
			
			RequestBean rBean = new RequestBean();
			rBean.setActivity(getActivity());
			rBean.setFragment(MyBagFinalPrescriptionId.this);
			rBean.setLoader(true);
			rBean.setMethodName("viewAddress");
			reqEntity.addPart("token", new StringBody(SharedPreferenceWriter.getInstance(getActivity()).getString("Token")));
			
         	NetworkHandler networkHandler = new NetworkHandler(rBean);
			networkHandler.execute(reqEntity);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("IsCareNeeded", "Exception="+e.toString());
		}
	}
	
	public void getServerResponse(JSONObject responseData) {
		try{
			
			Log.e("class","MyBagFinalPrescriptionId");
			// A non-SUCCESS or missing status falls to the message dialog, and a null reply shows
			// a network-error toast.
			if(responseData!=null && !responseData.isNull("status") && responseData.getString("status").equalsIgnoreCase("SUCCESS"))
			{
				if(responseData.getString("requestKey").equalsIgnoreCase("viewAddress"))
				{
					if(!responseData.isNull("response"))
					{
						JSONObject obj = responseData.getJSONObject("response");
						// storeTime must be present. Without it a JSONException skips all address
						// handling and is caught below, leaving addressId empty.
						openTime = obj.getJSONObject("storeTime").getString("openTime");
						closeTime = obj.getJSONObject("storeTime").getString("closeTime");
						currentTime = obj.getJSONObject("storeTime").getString("currentTime");
						if(!obj.isNull("address"))
						{
							JSONArray array = obj.getJSONArray("address");
							if(array!=null && array.length()>0)
							{
								((TextView)rootView.findViewById(R.id.tv_add_new_address)).setText("Edit / Change Address");
								
								// Finds the first address flagged defaultAddress "yes". With three
								// addresses where only the second is flagged, i ends at 1. With
								// none flagged, i ends at array.length.
								int i;
								for(i=0; i< array.length(); i++)
									if(array.getJSONObject(i).getString("defaultAddress").equalsIgnoreCase("yes"))
										break;
								// Stores the account name under NAME whenever at least one address
								// exists.
								SharedPreferenceWriter.getInstance(getActivity()).writeStringValue("NAME", obj.getString("name"));
								// No default address found, fall back to the first one
								if(i == array.length()){
									JSONObject address = array.getJSONObject(0);
									((TextView)rootView.findViewById(R.id.tv_name)).setText(address.getString("name"));
									((TextView)rootView.findViewById(R.id.tv_address)).setText(address.getString("hno")+","+address.getString("street"));
									((TextView)rootView.findViewById(R.id.tv_address1)).setText(address.getString("subLocation"));
									((TextView)rootView.findViewById(R.id.tv_address2)).setText(address.getString("location"));
									((TextView)rootView.findViewById(R.id.tv_mobile)).setText("Mobile : "+address.getString("pin"));
									// Fallback path: the first address's id becomes the one posted
									// with the order.
									addressId = address.getString("id");
								}else{
									JSONObject address = array.getJSONObject(i);
									((TextView)rootView.findViewById(R.id.tv_name)).setText(address.getString("name"));
									((TextView)rootView.findViewById(R.id.tv_address)).setText(address.getString("hno")+","+address.getString("street"));
									((TextView)rootView.findViewById(R.id.tv_address1)).setText(address.getString("subLocation"));
									((TextView)rootView.findViewById(R.id.tv_address2)).setText(address.getString("location"));
									((TextView)rootView.findViewById(R.id.tv_mobile)).setText("Mobile : "+address.getString("pin"));
									// The default address's id becomes the one posted with the
									// order.
									addressId = address.getString("id");
								}
							}
						}
					}
				}else if(responseData.getString("requestKey").equalsIgnoreCase("order"))
				{
					// Clears the local cart table before opening the confirmation. Here orderNo is
					// read from inside "response".
					DbAdapter.getInstance(getActivity()).delete("cart");
					Intent i = new Intent(getActivity(),OrderConfirmation.class);
					i.putExtra("order", responseData.getJSONObject("response").getString("orderNo"));
					startActivity(i);
				}else if(responseData.getString("requestKey").equalsIgnoreCase("checkPromoCode")) {
					((TextView)rootView.findViewById(R.id.tv_applycoupon)).setText("Coupon Applied");
					showFailureDialog(responseData.getString("message"));
					discount = responseData.getJSONObject("response").getString("discount");
					// Removing the listener allows one coupon per view instance, since the row no
					// longer opens the dialog.
					rootView.findViewById(R.id.rl_applycoupons).setOnClickListener(null);
				}else if(responseData.getString("requestKey").equalsIgnoreCase("redeemPoint")) {
					// A non-numeric value throws NumberFormatException, which the generic catch
					// absorbs, leaving the old balance. The label uses Double's text form, so 50
					// shows as "Rs.50.0".
					reedemedPoint = Double.parseDouble(responseData.getJSONObject("response").getString("redeemPoint"));
					((TextView)rootView.findViewById(R.id.tv_reward)).setText("Redeem Reward Points (Rs."+reedemedPoint+")");
				}else if(responseData.getString("requestKey").equalsIgnoreCase("uploadPrescrition1")) {
					// For this key orderNo is read from the top level of the reply, unlike the
					// "order" branch. The cart table is not cleared here.
					Intent i = new Intent(getActivity(),OrderConfirmation.class);
					i.putExtra("order", responseData.getString("orderNo"));
					startActivity(i);
				}
				
				
				
			}else if(responseData!=null) {
				// A reply without a message throws JSONException, which is caught, so no dialog
				// appears.
				showFailureDialog(responseData.getString("message"));
			}else
				Toast.makeText(getActivity(), "Network Error", Toast.LENGTH_SHORT).show();
			
		} catch(JSONException je) {
			je.printStackTrace();
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Cancelable dialog whose OK button only dismisses it. It is used for server messages of any
	 * outcome.
	 */
	public void showFailureDialog(String message)
	{
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
		alertDialog.setCancelable(true);
		alertDialog.setMessage(message);
		alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog,int which) {
				dialog.dismiss();
			}
		});
		alertDialog.create().show();
	}
	
	/**
	 * Not cancelable, so the user must press OK, which dismisses the dialog and pops this fragment
	 * off the back stack.
	 */
	public void showSuccessDialog(String message)
	{
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
		alertDialog.setCancelable(false);
		alertDialog.setMessage(message);
		alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog,int which) {
				dialog.dismiss();
				getActivity().getSupportFragmentManager().popBackStack();
			}
		});
		alertDialog.create().show();
	}
	
	/**
	 * Posts the token and the trimmed code. A SUCCESS reply locks the coupon row and stores the
	 * discount.
	 */
	public void checkPromoCode(String code) {
		MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
		try {
			
			RequestBean rBean = new RequestBean();
			rBean.setActivity(getActivity());
			rBean.setFragment(MyBagFinalPrescriptionId.this);
			rBean.setLoader(true);
			rBean.setMethodName("checkPromoCode");
			reqEntity.addPart("token", new StringBody(SharedPreferenceWriter.getInstance(getActivity()).getString("Token")));
			reqEntity.addPart("code", new StringBody(code));
			
         	NetworkHandler networkHandler = new NetworkHandler(rBean);
			networkHandler.execute(reqEntity);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("IsCareNeeded", "Exception="+e.toString());
		}
	}
	
	/**
	 * Posts every piece of checkout state at once: address, time, delivery type, discount, applied
	 * points, upload ids and the saved DEPOT_ID. Points are sent as the text of a double, such as
	 * "0.0" when none are applied.
	 */
	public void uploadPrescrition1()
	{
		MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
		try {
			
			RequestBean rBean = new RequestBean();
			rBean.setActivity(getActivity());
			rBean.setFragment(MyBagFinalPrescriptionId.this);
			rBean.setLoader(true);
			rBean.setMethodName("uploadPrescrition1");
			reqEntity.addPart("token", new StringBody(SharedPreferenceWriter.getInstance(getActivity()).getString("Token")));
			reqEntity.addPart("addressId", new StringBody(addressId));
			reqEntity.addPart("preferredTime", new StringBody(time));
			reqEntity.addPart("sosDelivery", new StringBody(sosDelivery));
			reqEntity.addPart("discount", new StringBody(discount));
			reqEntity.addPart("redeemPoint", new StringBody(""+reedemedPointApplied));
			reqEntity.addPart("uploadId", new StringBody(uploadId));
			reqEntity.addPart("depotId", new StringBody(SharedPreferenceWriter.getInstance(getActivity()).getString("DEPOT_ID")));
         	NetworkHandler networkHandler = new NetworkHandler(rBean);
			networkHandler.execute(reqEntity);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("IsCareNeeded", "Exception="+e.toString());
		}
	}

}
