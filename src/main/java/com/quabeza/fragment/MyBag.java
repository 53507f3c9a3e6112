/*
 * Shows the user's shopping bag. Cart rows read from the local cart table are sent to the server
 * as an orderDetails request, and the reply builds one row view per in-stock item, prices the
 * matching entry of bagValues and sets the store-open state. finalBillShow turns bagValues plus
 * the delivery, wallet and coupon fields into the billing panel and the totals fields; quantity,
 * removal, delivery, wallet and coupon changes each call it again. Place order runs
 * billCalculation, which serialises the visible rows into arr and opens MyBagFinal with the
 * totals, after asking for a prescription or a delivery time where the rules need one. Replies for
 * order details, coupon, wallet balance and prescription upload all go through getServerResponse,
 * which branches on requestKey, and the store status is also kept in shared preferences under
 * status1 for onResume and onPause.
 */
package com.quabeza.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StrikethroughSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.lanlato.HomeScreen;
import com.lanlato.R;
import com.quabeza.bean.RequestBean;
import com.quabeza.cameragallery.TakeImage;
import com.quabeza.db.DbAdapter;
import com.quabeza.imagelloader.ImageLoader;
import com.quabeza.network.NetworkHandler;
import com.quabeza.sharedpreference.SharedPreferenceWriter;
import com.quabeza.utils.UtilFunction;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.StringTokenizer;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment is the click listener for its fixed controls, while per-row and dialog buttons use
 * anonymous listeners. The key invariant is positional: for each item, the tag of its row in
 * ll_items, its index in the array field and its index in bagValues are the same number.
 */
public class MyBag extends Fragment implements OnClickListener {
	/**
	 * Inflated in the first onCreateView and then kept. Navigating away and back returns the same
	 * view tree, with its item rows, prescription thumbnails and selections still in place.
	 */
	private View rootView;
	/**
	 * Last oderDetails array from the server. billCalculation reads entry i of it together with
	 * the row of ll_items tagged i and entry i of bagValues.
	 */
	JSONArray array;
	/**
	 * Holds one entry per cart-table row, in cursor order, and is rebuilt on every onCreateView.
	 * Prices arrive later from orderDetails. A removed item stays in the list with quantity "0",
	 * so the positions held by other rows do not shift.
	 */
	private ArrayList<DataContainer> bagValues = new ArrayList<MyBag.DataContainer>();
	/**
	 * sosDelivery is "yes" or "no" and is passed on to MyBagFinal. prescriptionId is a
	 * comma-separated list of upload ids, such as "12,15", built by setSaved. An empty value means
	 * no prescription is attached, which is what billCalculation tests.
	 */
	private String sosDelivery = "no",prescriptionId="";
	/**
	 * Store times are strings taken from the orderDetails reply or from shared preferences.
	 * openTime must start with an "HH:mm" part, because its first five characters are passed to
	 * StoreTime.
	 */
	String openTime;
	String closeTime;
	String currentTime;

	/**
	 * Money values are in rupees. deliverycharges is 50 with SOS delivery and 0 otherwise, and
	 * amountLess is the small-order charge that finalBillShow sets to 0 or 50. reedemedPoint is
	 * the wallet balance and reedemedPointApplied is the part of it in use. discount is the coupon
	 * percentage, and tot, totdis and totalAmount are written by finalBillShow and read by onClick
	 * and billCalculation.
	 */
	private double deliverycharges = 0, reedemedPoint = 0, reedemedPointApplied = 0, amountLess = 0, discount = 0,tot=0,totdis=0,totalAmount=0;
	/**
	 * Coupon cashback in rupees: discount percent of the discounted item total. It is recomputed
	 * by finalBillShow and quoted in the coupon message.
	 */
	private double addedReedem = 0;

	/**
	 * Store status from the last orderDetails response. It is empty unless that status does not
	 * contain "open"; then billCalculation requires a preferred delivery time and SOS is refused.
	 */
	private String st = "";
	/**
	 * JSON list of the ordered rows, built by billCalculation. It stays null until that method has
	 * run once, and the prescription-upload No button checks for that.
	 */
	JSONArray arr;
	

	/**
	 * When status1 in preferences equals "close" (ignoring case), this redraws the closed-store
	 * state: it shows the delivery-time rows and the opening-time notice, greys out the SOS row
	 * and removes its listener. It also turns an "Immediate" choice back into "Select Time", so
	 * Place order stays blocked until a time is picked. Any other stored status re-enables SOS.
	 * Unlike onPause, this method does not copy the status into st.
	 */
	@Override
	public void onResume() {
		if (SharedPreferenceWriter.getInstance(getActivity()).getString("status1").equalsIgnoreCase("close")) {

			openTime = SharedPreferenceWriter.getInstance(getActivity()).getString("open");
			closeTime = SharedPreferenceWriter.getInstance(getActivity()).getString("close");
			currentTime = SharedPreferenceWriter.getInstance(getActivity()).getString("current");
			
			rootView.findViewById(R.id.one).setVisibility(View.VISIBLE);
			rootView.findViewById(R.id.one1).setVisibility(View.VISIBLE);
			UtilFunction.TypeFaceAvenirLight((TextView) rootView.findViewById(R.id.tv_select), getActivity().getAssets());
			UtilFunction.TypeFaceAvenirLight((TextView) rootView.findViewById(R.id.tv_prefered), getActivity().getAssets());
			rootView.findViewById(R.id.tv).setVisibility(View.VISIBLE);
			((TextView) rootView.findViewById(R.id.tv_standardswitch)).setText("Standard Delivery");
			((TextView) rootView.findViewById(R.id.tv)).setText("Store closed.Place order for delivery starting " + StoreTime(openTime.substring(0,5)));
			rootView.findViewById(R.id.tv_select).setOnClickListener(this);
			rootView.findViewById(R.id.rl_sosdelivery).setOnClickListener(null);
			((TextView) rootView.findViewById(R.id.tv_sosswitch)).setTextColor(Color.parseColor("#EAEAEA"));
			// getServerResponse shows "Immediate" while the store is open. A closed store needs a
			// concrete time instead.
			if(((TextView) rootView.findViewById(R.id.tv_select)).getText().toString().contains("Immediate"))
			{
				((TextView) rootView.findViewById(R.id.tv_select)).setText("Select Time");
			}
			
		} else {
			// For an open or unknown status, the notice is hidden and the SOS row gets this
			// fragment back as its listener, undoing the null listener set while closed.
			rootView.findViewById(R.id.tv).setVisibility(View.GONE);
			rootView.findViewById(R.id.rl_sosdelivery).setOnClickListener(this);
			((TextView) rootView.findViewById(R.id.tv_sosswitch)).setTextColor(Color.parseColor("#4a4a4a"));

		}
		super.onResume();
	}

	/**
	 * Repeats the onResume redraw. When status1 is "close", it also copies that status into st,
	 * which the SOS click and billCalculation test. Any other status leaves st unchanged.
	 */
	@Override
	public void onPause() {
		if (SharedPreferenceWriter.getInstance(getActivity()).getString("status1").equalsIgnoreCase("close")) {

			openTime = SharedPreferenceWriter.getInstance(getActivity()).getString("open");
			closeTime = SharedPreferenceWriter.getInstance(getActivity()).getString("close");
			currentTime = SharedPreferenceWriter.getInstance(getActivity()).getString("current");
			st = SharedPreferenceWriter.getInstance(getActivity()).getString("status1");
			rootView.findViewById(R.id.one).setVisibility(View.VISIBLE);
			rootView.findViewById(R.id.one1).setVisibility(View.VISIBLE);
			UtilFunction.TypeFaceAvenirLight((TextView) rootView.findViewById(R.id.tv_select), getActivity().getAssets());
			UtilFunction.TypeFaceAvenirLight((TextView) rootView.findViewById(R.id.tv_prefered), getActivity().getAssets());
			rootView.findViewById(R.id.tv).setVisibility(View.VISIBLE);
			((TextView) rootView.findViewById(R.id.tv_standardswitch)).setText("Standard Delivery");
			((TextView) rootView.findViewById(R.id.tv)).setText("Store closed.Place order for delivery starting " + StoreTime(openTime.substring(0,5)));
			rootView.findViewById(R.id.tv_select).setOnClickListener(this);
			rootView.findViewById(R.id.rl_sosdelivery).setOnClickListener(null);
			((TextView) rootView.findViewById(R.id.tv_sosswitch)).setTextColor(Color.parseColor("#EAEAEA"));
			if(((TextView) rootView.findViewById(R.id.tv_select)).getText().toString().contains("Immediate"))
			{
				((TextView) rootView.findViewById(R.id.tv_select)).setText("Select Time");
			}
			
		} else {
			rootView.findViewById(R.id.tv).setVisibility(View.GONE);
			rootView.findViewById(R.id.rl_sosdelivery).setOnClickListener(this);
			((TextView) rootView.findViewById(R.id.tv_sosswitch)).setTextColor(Color.parseColor("#4a4a4a"));

		}
		super.onPause();
	}

	/**
	 * Attaches a prescription upload, given by its id and image, to the bag. It first makes the
	 * prescription strip visible. The id is added only if it is not already in prescriptionId
	 * (compared ignoring case); a duplicate leaves both the thumbnails and the list unchanged.
	 * Each new thumbnail gets a Remove button that takes the thumbnail out and rebuilds
	 * prescriptionId without its id.
	 */
	public void setSaved(String id , String img)
	{
		rootView.findViewById(R.id.hs).setVisibility(View.VISIBLE);
		rootView.findViewById(R.id.tv_prescriptions).setVisibility(View.VISIBLE);
		rootView.findViewById(R.id.vv).setVisibility(View.VISIBLE);
		
		
		boolean flag = true;
		// This local tokenizer is named st, which hides the store-status field st inside this
		// method. With prescriptionId "12,15" and id "15", the second token matches and flag
		// becomes false.
		StringTokenizer st = new StringTokenizer(prescriptionId,",");
		if(st!=null && st.countTokens()>0)
		{	
			do{
				String tok = st.nextToken();
				if(tok.equalsIgnoreCase(id))
				{
					flag = false;
					break;
				}
			}while(st.hasMoreTokens());
		}
		if(flag){
		final View view = getActivity().getLayoutInflater().inflate(R.layout.bag_upload_prescription_item, null);
		// Thumbnails go into ll_pres after the placeholder tile that onCreateView added first.
		final LinearLayout main = (LinearLayout) rootView.findViewById(R.id.ll_pres);

		LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.setMargins(5, 5, 5, 5);
		main.addView(view, params);
		ImageLoader.getInstance(getActivity(), R.drawable.ic_launcher).DisplayImage(img,
				(ImageView) view.findViewById(R.id.iv_image));
		
		// With an empty list, id 12 gives "12"; adding id 15 next gives "12,15".
		if(prescriptionId.equalsIgnoreCase(""))
		{
			prescriptionId = id;
		}
		else
		{
			prescriptionId = prescriptionId+","+id;
		}
		
		((TextView) view.findViewById(R.id.tv_cancel)).setText("Remove");
		
		view.findViewById(R.id.tv_cancel).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				
				// Removes the view captured when this thumbnail was added. The strip itself stays
				// visible even when no thumbnail is left.
				main.removeView(view);
				// rebuild the id list without the removed prescription
				StringTokenizer st = new StringTokenizer(prescriptionId,",");
				if(st!=null && st.countTokens()>0)
				{	
					// The list is cleared before the loop, then every token except the removed id
					// is appended back, so "12,15,20" minus "15" gives "12,20". Removing the only
					// id leaves "", and billCalculation then asks for a prescription again if an
					// item needs one.
					prescriptionId ="";
					do{
						String tok = st.nextToken();
						if(!tok.equalsIgnoreCase(id))
						{
							if(prescriptionId.equalsIgnoreCase(""))
							{
							prescriptionId = tok;
							}
							else
							{
								prescriptionId = prescriptionId+","+tok;
							}

						}
						
					}while(st.hasMoreTokens());
				}
				
			}
		});
	}
	}
	
	/**
	 * Builds the view tree on the first call and reuses it afterwards, but it rereads the cart and
	 * rebuilds bagValues on every call. Item prices therefore sit at 0 until the orderDetails
	 * reply arrives. A non-empty cart sends that request and shows the item panel; an empty cart
	 * shows the shop-now panel. The wallet balance request is sent only when the tree is first
	 * built.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Runs on the first call only. On later calls the cached rootView is detached from its
		// previous parent, because a view can have only one parent and it is returned again below.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.mybag, null);
			// Delivery and wallet amounts start at zero for a newly built screen; a reused screen
			// keeps its own values.
			deliverycharges = 0;
			reedemedPoint = 0;
			reedemedPointApplied = 0;
			((HomeScreen) getActivity()).setHometitleGone();

			final LinearLayout main = (LinearLayout) rootView.findViewById(R.id.ll_pres);
			// Runs once and adds a single placeholder tile, with its Remove label hidden, ahead of
			// any uploaded thumbnails. Tapping it offers Camera, Gallery or Saved Prescriptions.
			// Camera and Gallery start TakeImage with request code 1000, and onActivityResult
			// turns the result into an upload.
			for (int i = 0; i < 1; i++) {
				final View view = getActivity().getLayoutInflater().inflate(R.layout.bag_upload_prescription_item, null);
				
				view.findViewById(R.id.tv_cancel).setVisibility(View.INVISIBLE);

				LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				params.setMargins(5, 5, 5, 5);
				main.addView(view, params);
				view.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {


						AlertDialog.Builder b = new AlertDialog.Builder(getActivity())
						.setMessage("Some of the items in your bag require prescriptions off a registered Medical Practitioner. Please upload. Choose From")
						.setPositiveButton("Camera",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface arg0, int arg1) {
										Intent intent = new Intent(getActivity(), TakeImage.class);
										intent.putExtra("from", "camera");
										// Request code 1000 is the only code onActivityResult acts
										// on.
										startActivityForResult(intent, 1000);
									}
								}).setNegativeButton("Gallery", new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface arg0, int arg1) {
										Intent intent = new Intent(getActivity(), TakeImage.class);
										intent.putExtra("from", "gallery");
										startActivityForResult(intent, 1000);
									}
								}).setNeutralButton("Saved Prescriptions", new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface arg0, int arg1) {
										// Saved prescriptions open in a SavedMedicineBag screen
										// that has this fragment as its target and replaces the
										// bag on the back stack.
										FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
										Fragment home = new SavedMedicineBag();
										home.setTargetFragment(MyBag.this, 0);
										ft.replace(R.id.frame_container, home);
										ft.addToBackStack(null);
										ft.commit();
									}
								});

						b.show();
					}
				});

			}

			// Every fixed control below routes to this fragment's onClick, which switches on the
			// view id.
			rootView.findViewById(R.id.tv_learn).setOnClickListener(this);
			rootView.findViewById(R.id.tv_placeorder).setOnClickListener(this);
			rootView.findViewById(R.id.rl_saveditems).setOnClickListener(this);
			rootView.findViewById(R.id.tv_shop_now).setOnClickListener(this);
			rootView.findViewById(R.id.rl_applycoupons).setOnClickListener(this);
			rootView.findViewById(R.id.rl_standarddelivery).setOnClickListener(this);
			rootView.findViewById(R.id.rl_sosdelivery).setOnClickListener(this);
			rootView.findViewById(R.id.rl_reward_points).setOnClickListener(this);

			// Fonts are applied once, when the tree is first built.
			applyfonts();
			// Asks the server for the wallet balance. The reply sets reedemedPoint in
			// getServerResponse.
			redeemPoint();
		} else if (rootView.getParent() != null) {
			((ViewGroup) rootView.getParent()).removeView(rootView);
		}

		// Toolbar setup runs on every call, so coming back to the bag restores the title and the
		// cross button.
		if (getActivity() instanceof HomeScreen) {

			((HomeScreen) getActivity()).menuVisibityInvisible();
			((HomeScreen) getActivity()).backVisibityGone();

			((HomeScreen) getActivity()).setRightStatus("close");
			((HomeScreen) getActivity()).crossOn();

			((HomeScreen) getActivity()).setTitle("My Bag");
		}
		// orderView lists the cart as id:type pairs joined by commas, such as
		// "7:medicine,9:medicine", and becomes the orderView part of the orderDetails request.
		String orderView = "";
		DbAdapter dbAdapter = DbAdapter.getInstance(getActivity());
		Cursor cursor = dbAdapter.fetchQuery("select * from cart");
		// A new list on each call. Its positions must line up with the reply, because
		// getServerResponse writes entry i of oderDetails into entry i here.
		bagValues = new ArrayList<MyBag.DataContainer>();
		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();
			do {

				// If a column lookup or read throws for a row, the error is logged and the loop
				// moves on to the next row.
				try {

					if (orderView.equalsIgnoreCase("")) {
						orderView = cursor.getString(cursor.getColumnIndexOrThrow("COLUMN_ID")) + ":"
								+ cursor.getString(cursor.getColumnIndexOrThrow("COLUMN_type"));
					} else {
						orderView = orderView + "," + cursor.getString(cursor.getColumnIndexOrThrow("COLUMN_ID")) + ":"
								+ cursor.getString(cursor.getColumnIndexOrThrow("COLUMN_type"));
					}
					DataContainer data = new DataContainer();
					data.id = cursor.getString(cursor.getColumnIndexOrThrow("COLUMN_ID"));
					data.type = cursor.getString(cursor.getColumnIndexOrThrow("COLUMN_type"));
					data.quantity = cursor.getString(cursor.getColumnIndexOrThrow("COLUMN_QUANTITY"));
					// A null day count keeps the DataContainer default of "0", which means auto
					// reorder is off.
					if (cursor.getString(cursor.getColumnIndexOrThrow("COLUMN_NUMBER_OF_DAYS")) != null) {
						data.numberOfDays = cursor.getString(cursor.getColumnIndexOrThrow("COLUMN_NUMBER_OF_DAYS"));

					}
					bagValues.add(data);

				} catch (IllegalArgumentException e) {
					e.printStackTrace();

				} catch (Exception e) {
					e.printStackTrace();
				}
			} while (cursor.moveToNext());
		}
		if (cursor != null)
			cursor.close();

		// The panels are switched here as well as in the reply handler, so an empty cart never
		// waits on the network.
		if (!orderView.equalsIgnoreCase("")) {
			orderDetails(orderView);
			rootView.findViewById(R.id.ll_shop_now).setVisibility(View.GONE);
			rootView.findViewById(R.id.rl_header).setVisibility(View.VISIBLE);
			rootView.findViewById(R.id.sv_scroll).setVisibility(View.VISIBLE);
		} else {
			rootView.findViewById(R.id.ll_shop_now).setVisibility(View.VISIBLE);
			rootView.findViewById(R.id.rl_header).setVisibility(View.GONE);
			rootView.findViewById(R.id.sv_scroll).setVisibility(View.GONE);
		}

		// tv_select is wired on every call, including when the store is open, so the time picker
		// is always reachable.
		rootView.findViewById(R.id.tv_select).setOnClickListener(this);

		return rootView;
	}

	/**
	 * Handles the fixed controls registered in onCreateView and onResume. Per-row buttons have
	 * their own listeners.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_placeorder:

			// Ordering is blocked while the time label contains "Select Time". This test is
			// case-sensitive, unlike the equalsIgnoreCase test in billCalculation.
			if(!((TextView) rootView.findViewById(R.id.tv_select)).getText().toString().contains("Select Time"))
			{
				// The order goes straight on when the payable total is above 150, or when
				// finalBillShow has already added the 50 small-order charge. For example, items
				// worth a net 120 give amountLess 50 and totalAmount 170, which takes the first
				// branch.
				if (totalAmount > 150) {
					billCalculation();
				} else {
					if (amountLess > 0) {
						billCalculation();
					} else {
						// Reached only when amountLess is 0 and the payable total is 150 or less.
						// For example, a net 180 with 40 of wallet applied gives totalAmount 140.
						// SHOP NOW just closes the dialog.
						AlertDialog.Builder b = new AlertDialog.Builder(getActivity()).setMessage("Your are about to pay delivery charges.\nShop for Rs.150 or more to get free delivery")
								.setPositiveButton("CONTINUE", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(android.content.DialogInterface dialog, int which) {
								amountLess = 50;
								// Totals are recomputed before billCalculation copies them into
								// the order bundle.
								finalBillShow();
								billCalculation();
							}

						}).setNegativeButton("SHOP NOW", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(android.content.DialogInterface dialog, int which) {

							}

						});

						b.show();
					}
				}
			}
			else
			{
				Toast.makeText(getActivity(), "Please select time",Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.rl_saveditems:
			// SavedItems gets the "Bag" argument and this fragment as its target.
			FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
			SavedItems home = new SavedItems();
			Bundle b = new Bundle();
			b.putString("Bag", "Bag");
			home.setArguments(b);
			home.setTargetFragment(this, 0);
			ft.replace(R.id.frame_container, home);
			ft.addToBackStack(null);
			ft.commit();
			break;
		case R.id.tv_shop_now:
			FragmentTransaction ft1 = getActivity().getSupportFragmentManager().beginTransaction();
			Fragment home1 = new Home();
			home1.setTargetFragment(this, 0);
			ft1.replace(R.id.frame_container, home1);
			ft1.addToBackStack(null);
			ft1.commit();
			break;
		case R.id.tv_learn:
			FragmentTransaction ft2 = getActivity().getSupportFragmentManager().beginTransaction();
			new FAQ().setTargetFragment(this, 0);
			ft2.replace(R.id.frame_container, new FAQ());
			ft2.addToBackStack(null);
			ft2.commit();
			break;
		case R.id.rl_standarddelivery:
			((ImageView) rootView.findViewById(R.id.iv_standardswitch)).setImageResource(R.drawable.selectedcircle35);
			((ImageView) rootView.findViewById(R.id.iv_sosswitch)).setImageResource(R.drawable.notselectedcircle35);
			// Standard delivery clears the SOS fee and redraws the bill.
			sosDelivery = "no";
			deliverycharges = 0;
			finalBillShow();
			if (((TextView) rootView.findViewById(R.id.tv_standardswitch)).getText().toString().equalsIgnoreCase("PREFERRED DELIVERY TIME")) {

			}
			break;
		case R.id.rl_sosdelivery:
			// SOS is allowed only while st is empty, meaning the last reply did not mark the store
			// closed and onPause found no stored "close". It adds a fixed 50 to deliverycharges.
			if (st.equalsIgnoreCase("")) {
				((ImageView) rootView.findViewById(R.id.iv_standardswitch)).setImageResource(R.drawable.notselectedcircle35);
				((ImageView) rootView.findViewById(R.id.iv_sosswitch)).setImageResource(R.drawable.selectedcircle35);
				sosDelivery = "yes";
				deliverycharges = 50;
				finalBillShow();
			} else {
				// In the closed state this row has no listener, so this message can only appear if
				// st was set while the listener was still attached.
				showFailureDialog("SOS Delivery option is available only between 10 Am to 10 PM");
			}
			break;

		case R.id.tv_select:
			// Opens PrefferedDeliveryTime with the three store times as arguments and this
			// fragment as its target. setPrefferedTime is the method that writes a chosen time
			// into tv_select.
			FragmentTransaction timeTransaction = getActivity().getSupportFragmentManager().beginTransaction();
			Fragment timePicker = new PrefferedDeliveryTime();
			Bundle timeArgs = new Bundle();
			timeArgs.putString("imm", "Select time");
			timeArgs.putString("open", openTime);
			timeArgs.putString("close", closeTime);
			timeArgs.putString("current", currentTime);
			timePicker.setArguments(timeArgs);
			timePicker.setTargetFragment(this, 0);
			timeTransaction.replace(R.id.frame_container, timePicker);
			timeTransaction.addToBackStack(null);
			timeTransaction.commit();
			break;

		case R.id.rl_applycoupons:
			// Shows a one-field coupon dialog and forces the soft keyboard up.
			final Dialog dialog = new Dialog(getActivity(), R.style.ThemeDialogCustom);
			dialog.setContentView(R.layout.editnamedialog);
			dialog.setCancelable(true);
			dialog.show();

			final InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);

			imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
			dialog.findViewById(R.id.et_firstname).requestFocus();
			((EditText) dialog.findViewById(R.id.et_firstname)).setHint("Enter CouponCode");
			dialog.findViewById(R.id.sendName).setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {

					// Blank or whitespace-only input shows a toast and keeps the dialog open.
					if (((EditText) dialog.findViewById(R.id.et_firstname)).getText().toString().trim().length() > 0) {
						EditText myEditText = ((EditText) dialog.findViewById(R.id.et_firstname));
						dialog.findViewById(R.id.et_firstname).setFocusable(true);
						dialog.findViewById(R.id.et_firstname).setFocusableInTouchMode(true);
						dialog.findViewById(R.id.et_firstname).requestFocus();

						InputMethodManager mgr1 = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
						mgr1.showSoftInput(dialog.findViewById(R.id.et_firstname), InputMethodManager.SHOW_IMPLICIT);

						InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
								Activity.INPUT_METHOD_SERVICE);

						// Hides the keyboard before dismissing, so it does not stay up over the
						// bag screen.
						imm.hideSoftInputFromWindow(dialog.findViewById(R.id.et_firstname).getWindowToken(), 0);

						dialog.dismiss();
						// Sends the trimmed code. The success reply sets discount and removes this
						// row's listener.
						checkPromoCode(((EditText) dialog.findViewById(R.id.et_firstname)).getText()
								.toString().trim());

					} else {
						Toast.makeText(getActivity(), "Please enter coupon ", Toast.LENGTH_SHORT).show();
					}

				}
			});
			dialog.findViewById(R.id.cancel).setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// Cancel only hides the keyboard and closes the dialog; the coupon state is
					// left as it was.
					EditText myEditText = ((EditText) dialog.findViewById(R.id.et_firstname));
					InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);

					imm.hideSoftInputFromWindow(myEditText.getWindowToken(), 0);
					dialog.dismiss();
				}
			});

			break;

		case R.id.rl_reward_points:

			// Toggles the wallet checkbox by hand and sets the applied amount to the full balance
			// or to 0. finalBillShow then caps that amount at the payable total and keeps the
			// capped value, so turning the wallet off and on again reloads the full balance.
			if (((CheckBox) rootView.findViewById(R.id.cb_reward)).isChecked())

			{
				((CheckBox) rootView.findViewById(R.id.cb_reward)).setChecked(false);
				reedemedPointApplied = 0;

			} else {
				reedemedPointApplied = reedemedPoint;
				((CheckBox) rootView.findViewById(R.id.cb_reward)).setChecked(true);

			}
			finalBillShow();
			break;
		}
	}

	/**
	 * Builds the order payload and moves to MyBagFinal. arr gets one object per visible row: id,
	 * type and MRP come from the reply entry named by the row's tag, quantity from the row's
	 * label, and auto-reorder from bagValues. If any item needs a prescription and none is
	 * attached, the upload chooser is shown instead. When a prescription is attached and the store
	 * is closed, a delivery time is also required. Any exception, such as a missing JSON key, is
	 * printed and nothing is opened.
	 */
	public void  billCalculation() {

		try {
			LinearLayout main = (LinearLayout) rootView.findViewById(R.id.ll_items);
			arr = new JSONArray();
			for (int i = 0; i < main.getChildCount(); i++) {
				View view = main.getChildAt(i);
				// The tag is the item's position in array and bagValues, set when the row was
				// built. Out-of-stock items never got a row, so k can skip numbers while i counts
				// rows 0, 1, 2.
				int k = (Integer) view.getTag();

				JSONObject obj = new JSONObject();
				obj.put("item_id", array.getJSONObject(k).getString("id"));
				obj.put("type", array.getJSONObject(k).getString("type"));
				obj.put("price", array.getJSONObject(k).getString("MRP"));
				obj.put("qty", ((TextView) view.findViewById(R.id.tv_qty_text)).getText().toString());

				// Days "0" means no auto reorder. Days "30" gives autoreorder "yes" with noOfDay
				// "30".
				if (bagValues.get(k).numberOfDays.equalsIgnoreCase("0")) {
					obj.put("autoreorder", "no");
				} else {
					obj.put("autoreorder", "yes");
				}
				obj.put("noOfDay", bagValues.get(k).numberOfDays);
				// Written at index i, so arr is dense and in display order.
				arr.put(i, obj);
			}
			Log.e("ss", arr.toString() + "");

			boolean req = false;

			// A removed item sets its entry to "no" and an out-of-stock entry keeps the default
			// "no", so only items still in the bag can require a prescription.
			for (int i = 0; i < bagValues.size(); i++) {
				if (bagValues.get(i).prescriptionRequired.equalsIgnoreCase("yes")) {
					req = true;
					break;
				}
			}

			if (req) {

				// No prescription attached yet: shows the same chooser as the placeholder tile and
				// returns without opening MyBagFinal. A later upload reply can continue the order
				// from its No button.
				if (prescriptionId.equalsIgnoreCase("")) {
				
				AlertDialog.Builder b = new AlertDialog.Builder(getActivity()).setMessage("Some of the items in your bag require prescription of a registered Medical Practitioner. Please upload. Choose From").setPositiveButton("Camera", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						Intent intent = new Intent(getActivity(), TakeImage.class);
						intent.putExtra("from", "camera");
						startActivityForResult(intent, 1000);
					}
				}).setNegativeButton("Gallery", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						Intent intent = new Intent(getActivity(), TakeImage.class);
						intent.putExtra("from", "gallery");
						startActivityForResult(intent, 1000);
					}
				}).setNeutralButton("Saved Prescriptions", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
						Fragment home = new SavedMedicineBag();
						home.setTargetFragment(MyBag.this, 0);
						ft.replace(R.id.frame_container, home);
						ft.addToBackStack(null);
						ft.commit();
					}
				});

				b.show();
			}
				else
				{

					// A non-empty st means the store was reported not open, so a concrete delivery
					// time is required. This check runs only on the path where a prescription was
					// needed and is attached.
					if(!st.equalsIgnoreCase(""))
					{
						if (!((TextView) rootView.findViewById(R.id.tv_select)).getText().toString().equalsIgnoreCase("Select Time")) {

							FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
							Fragment home = new MyBagFinal();
							// total is the gross MRP sum tot and dis is the item discount totdis.
							// del is the SOS fee plus the small-order charge, so 50.0 + 50.0 gives
							// "100.0". red is the applied wallet amount and addred the coupon
							// cashback. Every value is the string form of a double.
							Bundle b = new Bundle();
							b.putString("val", arr.toString() + "");
							b.putString("total", tot + "");
							b.putString("dis", totdis + "");
							b.putString("del", (deliverycharges + amountLess) + "");
							b.putString("sosDelivery", sosDelivery + "");
							b.putString("prescriptionId", prescriptionId + "");
							b.putString("red", reedemedPointApplied + "");
							b.putString("addred", addedReedem + "");
							b.putString("preferdtime", ((TextView) rootView.findViewById(R.id.tv_select)).getText().toString() + "");

							home.setArguments(b);
							home.setTargetFragment(this, 0);
							ft.replace(R.id.frame_container, home);
							ft.addToBackStack(null);
							ft.commit();

						} else {

							// The label still reads "Select Time", so the closed store has no
							// delivery time to use.
							showFailureDialog("Please select prefered Delivery Time");

						}
					}
					else
					{

					// Store open: there is no time check, and the current tv_select text, such as
					// "Immediate", goes out as preferdtime.
					FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
					Fragment home = new MyBagFinal();
					Bundle b = new Bundle();
					b.putString("val", arr.toString() + "");
					b.putString("total", tot + "");
					b.putString("dis", totdis + "");
					b.putString("del", (deliverycharges + amountLess) + "");
					b.putString("sosDelivery", sosDelivery + "");
					b.putString("prescriptionId", prescriptionId + "");
					b.putString("red", reedemedPointApplied + "");
					b.putString("addred", addedReedem + "");
					b.putString("preferdtime", ((TextView) rootView.findViewById(R.id.tv_select)).getText().toString() + "");

					home.setArguments(b);
					home.setTargetFragment(this, 0);
					ft.replace(R.id.frame_container, home);
					ft.addToBackStack(null);
					ft.commit();
				}
			}
		} 
		else {
				// No item needs a prescription, so the order goes straight on without the
				// closed-store time check.
				FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
				Fragment home = new MyBagFinal();
				Bundle b = new Bundle();
				b.putString("val", arr.toString() + "");
				b.putString("total", tot + "");
				b.putString("dis", totdis + "");
				b.putString("del", (deliverycharges + amountLess) + "");
				b.putString("sosDelivery", sosDelivery + "");
				b.putString("prescriptionId", prescriptionId + "");
				b.putString("red", reedemedPointApplied + "");
				b.putString("addred", addedReedem + "");
				b.putString("preferdtime", ((TextView) rootView.findViewById(R.id.tv_select)).getText().toString() + "");

				home.setArguments(b);
				home.setTargetFragment(this, 0);
				ft.replace(R.id.frame_container, home);
				ft.addToBackStack(null);
				ft.commit();
		}

	} catch (Exception e) {
		e.printStackTrace();
	}
}

/**
 * Recomputes the bill from bagValues and the delivery, wallet and coupon fields, writes tot,
 * totdis, totalAmount, amountLess and addedReedem, and redraws the billing panel. It catches
 * nothing, so a quantity that is not an integer throws to the caller. Example: two units at MRP 50
 * with 10% off, no SOS and no wallet give am 100, pd 10, amountLess 50 and totalAmount 140.
 */
public void finalBillShow() {
	double am = 0, pd = 0;

	for (int i = 0; i < bagValues.size(); i++) {
		// A removed item has quantity "0" and an out-of-stock one has price 0, so neither adds to
		// the sums.
		am = am + bagValues.get(i).productAmount * Integer.parseInt(bagValues.get(i).quantity);
		pd = pd + bagValues.get(i).discountAmount * Integer.parseInt(bagValues.get(i).quantity);
	}
	// The sums are rounded to two decimals before any comparison, so the 150 threshold is tested
	// on the amounts as displayed.
	am = round(am);
	pd = round(pd);

	// A default-locale DecimalFormat, so grouping follows the device; 1234.5 shows as "1,234.50"
	// in an English locale.
	DecimalFormat df = new DecimalFormat();
	df.setMaximumFractionDigits(2);
	df.setMinimumFractionDigits(2);
	((TextView) rootView.findViewById(R.id.tv_itemprice)).setText("Rs. " + df.format(am - pd));
	((TextView) rootView.findViewById(R.id.tv_bagamount)).setText("Rs. " + df.format(am));
	String dis = "";
	String walletText = "";

	Double dm = 0.0;

	// Cashback is figured on the discounted items only: a net 90 with a 10% coupon gives 9.0. With
	// no coupon, discount is 0 and the line is hidden.
	addedReedem = round(((am - pd) * discount) / 100);

	if (addedReedem > 0) {
		rootView.findViewById(R.id.tv_dis_get).setVisibility(View.VISIBLE);
		((TextView) rootView.findViewById(R.id.tv_dis_get)).setText("You will get a cashback of Rs. " + df.format(addedReedem));
	} else {
		rootView.findViewById(R.id.tv_dis_get).setVisibility(View.GONE);
	}

	// orders above Rs.150 get free delivery
	if (am - pd - dm > 150) {
		amountLess = 0;
	} else {
		// Below the threshold, the charge is waived only when the wallet amount exceeds net plus
		// SOS fee and that sum is itself above 150. Example: net 120, SOS 50 and wallet 200 give
		// 200 > 170 and 170 > 150, so amountLess is 0; with a wallet of 100 it stays 50.
		if (reedemedPointApplied > am - pd - dm + deliverycharges) {
			if(am - pd - dm + deliverycharges>150)
			{
				amountLess = 0;
			}
			else
			{
				amountLess = 50;
			}
		} else {
			amountLess = 50;
		}
	}



	// tot is the gross MRP total before item discounts, and billCalculation sends it as total.
	tot = am;

	// The applied wallet amount is capped at the payable sum, and the capped value is kept.
	// Example: a payable 140 with a wallet of 500 sets reedemedPointApplied to 140 and totalAmount
	// to 0.
	if (reedemedPointApplied > am - pd - dm + deliverycharges+amountLess) {
		reedemedPointApplied = (am - pd - dm + deliverycharges+amountLess);

		totdis = dm + pd;
		totalAmount = am - pd - dm - reedemedPointApplied + deliverycharges+amountLess;
		totalAmount = round(totalAmount);
		totdis = round(totdis);

	} else {
		totdis = dm + pd;
		totalAmount = am - pd - dm - reedemedPointApplied + deliverycharges+amountLess;
		totalAmount = round(totalAmount);
		totdis = round(totdis);
	}

	// After the cap the two values are equal, so a fully wallet-paid order shows 0.00; otherwise
	// the computed total is shown.
	if(reedemedPointApplied<am - pd - dm + deliverycharges+amountLess)
	{
		((TextView) rootView.findViewById(R.id.tv_totalchargesamount)).setText("Rs. " + df.format(totalAmount));
	}else{
		((TextView) rootView.findViewById(R.id.tv_totalchargesamount)).setText("Rs. " + df.format(0.0));
	}

	// Non-zero discount parts are joined with " + ". With pd 10 the label reads "Rs.10.00", and
	// with no discount the row is hidden.
	if (pd > 0) {

		if (dis.equalsIgnoreCase("")) {
			dis = "Rs." + df.format(pd);
		} else {
			dis = dis + " + " + "Rs." + df.format(pd);
		}
	}
	if (dm > 0) {

		if (dis.equalsIgnoreCase("")) {
			dis = "Rs." + df.format(dm);
		} else {
			dis = dis + " + " + "Rs." + df.format(dm);
		}
	}
	// The wallet line shows the smaller of the applied amount and the payable sum.
	if (reedemedPointApplied > 0) {
		if (walletText.equalsIgnoreCase("")) {
			if (reedemedPointApplied > am - pd - dm + deliverycharges+amountLess) {
				walletText = "Rs." + df.format(am - pd - dm + deliverycharges+amountLess);
			} else {
				walletText = "Rs." + df.format(reedemedPointApplied);
			}
		} else {
			if (reedemedPointApplied > am - pd - dm + deliverycharges+amountLess) {
				walletText = "Rs." + df.format(am - pd - dm + deliverycharges+amountLess);
			} else {
				walletText = "Rs." + df.format(reedemedPointApplied);
			}
		}
	}
	if (!dis.equalsIgnoreCase("")) {
		rootView.findViewById(R.id.rl_discount).setVisibility(View.VISIBLE);
		((TextView) rootView.findViewById(R.id.tv_discountamount)).setText(dis);
	} else {
		rootView.findViewById(R.id.rl_discount).setVisibility(View.GONE);
	}
	if (!walletText.equalsIgnoreCase("")) {
		rootView.findViewById(R.id.rl_wallet).setVisibility(View.VISIBLE);
		((TextView) rootView.findViewById(R.id.tv_Wallet)).setText(walletText);
	} else {
		rootView.findViewById(R.id.rl_wallet).setVisibility(View.GONE);
	}
	// The SOS fee is printed without DecimalFormat and the small-order charge with it, so both
	// together read "Rs.50.0 + Rs.50.00". With neither charge, the row is hidden.
	String del = "";
	if (deliverycharges > 0) {

		if (del.equalsIgnoreCase("")) {
			del = "Rs." + (deliverycharges);
		} else {
			del = del + " + " + "Rs." + (deliverycharges);
		}
	}
	if (amountLess > 0) {
		if (del.equalsIgnoreCase("")) {
			del = "Rs." + df.format(amountLess);
		} else {
			del = del + " + " + "Rs." + df.format(amountLess);
		}
	}

	if (!del.equalsIgnoreCase("")) {
		rootView.findViewById(R.id.rl_deliverycharges).setVisibility(View.VISIBLE);
		((TextView) rootView.findViewById(R.id.tv_deliverychargesamount)).setText(del);
	} else {
		rootView.findViewById(R.id.rl_deliverycharges).setVisibility(View.GONE);
	}

}

/**
 * Sets the bag screen's fonts through UtilFunction, looking each view up in rootView. Called from
 * the first onCreateView only.
 */
private void applyfonts() {
	UtilFunction.TypeFaceAvenirLight((TextView) rootView.findViewById(R.id.tv_wallet_balance), getActivity().getAssets());
	UtilFunction.TypeFaceAvenirLight((TextView) rootView.findViewById(R.id.tv_Wallet), getActivity().getAssets());
	UtilFunction.TypeFaceAvenirLight((TextView) rootView.findViewById(R.id.tv_itemcount), getActivity().getAssets());
	UtilFunction.TypeFaceAvenirLight((TextView) rootView.findViewById(R.id.tv_itempricelable), getActivity().getAssets());
	UtilFunction.TypeFaceAvenirLight((TextView) rootView.findViewById(R.id.tv_itemprice), getActivity().getAssets());
	UtilFunction.TypeFaceAvenirBook((TextView) rootView.findViewById(R.id.tv_saveditems), getActivity().getAssets());
	UtilFunction.TypeFaceAvenirBook((TextView) rootView.findViewById(R.id.tv_applycoupon), getActivity().getAssets());
	UtilFunction.TypeFaceAvenirBook((TextView) rootView.findViewById(R.id.tv_standardswitch), getActivity().getAssets());
	UtilFunction.TypeFaceAvenirLight((TextView) rootView.findViewById(R.id.tv_select), getActivity().getAssets());
	UtilFunction.TypeFaceAvenirLight((TextView) rootView.findViewById(R.id.tv_delivery_option), getActivity().getAssets());
	UtilFunction.TypeFaceAvenirLight((TextView) rootView.findViewById(R.id.tv_coupan_reward), getActivity().getAssets());
	UtilFunction.TypeFaceAvenirBook((TextView) rootView.findViewById(R.id.tv_sosswitch), getActivity().getAssets());
	UtilFunction.TypeFaceAvenirLight((TextView) rootView.findViewById(R.id.tv_billing_details), getActivity().getAssets());
	UtilFunction.TypeFaceAvenirLight((TextView) rootView.findViewById(R.id.tv_baglable), getActivity() .getAssets());
	UtilFunction.TypeFaceAvenirLight((TextView) rootView.findViewById(R.id.tv_bagamount), getActivity() .getAssets());

	UtilFunction.TypeFaceAvenirLight((TextView) rootView.findViewById(R.id.tv_discountlable), getActivity() .getAssets());
	UtilFunction.TypeFaceAvenirLight((TextView) rootView.findViewById(R.id.tv_discountamount), getActivity() .getAssets());
	UtilFunction.TypeFaceAvenirLight((TextView) rootView.findViewById(R.id.tv_deliverychargeslable), getActivity() .getAssets());

	UtilFunction.TypeFaceAvenirLight((TextView) rootView.findViewById(R.id.tv_deliverychargesamount), getActivity() .getAssets());

	UtilFunction.TypeFaceAvenirBook((TextView) rootView.findViewById(R.id.tv_totalchargeslable), getActivity() .getAssets());
	UtilFunction.TypeFaceAvenirBook((TextView) rootView.findViewById(R.id.tv_totalchargesamount), getActivity() .getAssets());
	UtilFunction.TypeFaceAvenirBook((TextView) rootView.findViewById(R.id.tv_reward), getActivity() .getAssets());

	UtilFunction.TypeFaceAvenirLight((TextView) rootView.findViewById(R.id.tv_your_bag_is_empyty), getActivity() .getAssets());
	UtilFunction.TypeFaceAvenirLight((TextView) rootView.findViewById(R.id.tv_shop_now), getActivity() .getAssets());
	UtilFunction.TypeFaceAvenirLight((TextView) rootView.findViewById(R.id.tv_prescriptions), getActivity() .getAssets());
	
	
	// The Place order button is the only view here that gets the Helvetica face.
	UtilFunction.TypeFaceHelveticaMedium((TextView) rootView.findViewById(R.id.tv_placeorder), getActivity() .getAssets());
}

/**
 * Sends the cart as orderView with the stored token and depot id through NetworkHandler.
 * getServerResponse branches on requestKey values that equal the names set with setMethodName here
 * and in the other request methods.
 */
public void orderDetails(String orderView) {

	MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
	try {
		RequestBean rBean = new RequestBean();
		rBean.setActivity(getActivity());
		rBean.setFragment(this);
		rBean.setLoader(true);
		rBean.setMethodName("orderDetails");

		reqEntity.addPart("token", new StringBody(SharedPreferenceWriter.getInstance(getActivity()).getString("Token")));
		reqEntity.addPart("depotId", new StringBody(SharedPreferenceWriter.getInstance(getActivity()).getString("DEPOT_ID")));
		reqEntity.addPart("orderView", new StringBody(orderView));

		NetworkHandler networkHandler = new NetworkHandler(rBean);
		networkHandler.execute(reqEntity);

	} catch (Exception e) {
		e.printStackTrace();
		Log.e("IsCareNeeded", "Exception=" + e.toString());
	}
}

/**
 * Sends the coupon code with the token. A SUCCESS reply's response.discount becomes the coupon
 * percentage; any other status shows the server message.
 */
public void checkPromoCode(String code) {

	MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
	try {
		RequestBean rBean = new RequestBean();
		rBean.setActivity(getActivity());
		rBean.setFragment(this);
		rBean.setLoader(true);
		rBean.setMethodName("checkPromoCode");

		reqEntity.addPart("token", new StringBody(SharedPreferenceWriter.getInstance(getActivity()).getString("Token")));
		reqEntity.addPart("code", new StringBody(code));

		NetworkHandler networkHandler = new NetworkHandler(rBean);
		networkHandler.execute(reqEntity);

	} catch (Exception e) {
		e.printStackTrace();
		Log.e("IsCareNeeded", "Exception=" + e.toString());
	}
}

/**
 * Requests the wallet balance with only the token. The reply sets reedemedPoint and the wallet
 * label, but no wallet amount is applied until the row is tapped.
 */
public void redeemPoint() {

	MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
	try {
		RequestBean rBean = new RequestBean();
		rBean.setActivity(getActivity());
		rBean.setFragment(this);
		rBean.setLoader(true);
		rBean.setMethodName("redeemPoint");

		reqEntity.addPart("token", new StringBody(SharedPreferenceWriter.getInstance(getActivity()).getString("Token")));

		NetworkHandler networkHandler = new NetworkHandler(rBean);
		networkHandler.execute(reqEntity);

	} catch (Exception e) {
		e.printStackTrace();
		Log.e("IsCareNeeded", "Exception=" + e.toString());
	}
}

/**
 * Single handler for every request this fragment sends. A SUCCESS status routes on requestKey; any
 * other status shows the message field, and a null reply shows a network-error toast. JSON errors
 * and other exceptions are printed and stop the handling at that point.
 */
public void getServerResponse(JSONObject responseData) {
	try {
		if (responseData != null && !responseData.isNull("status")
				&& responseData.getString("status").equalsIgnoreCase("SUCCESS")) {
			if (responseData.getString("requestKey").equalsIgnoreCase("orderDetails")) {
				if (!responseData.isNull("response")) {
					JSONObject object = responseData.getJSONObject("response");

					// The times go to preferences as well as to fields, so onResume and onPause
					// can redraw the closed notice later.
					openTime = object.getJSONObject("storeTime").getString("openTime");
					closeTime = object.getJSONObject("storeTime").getString("closeTime");
					currentTime = object.getJSONObject("storeTime").getString("currentTime");

					// status1 and st are cleared first so that a "close" stored by an earlier
					// response does not survive when the store is now open. onResume and onPause
					// read status1 back.
					SharedPreferenceWriter.getInstance(getActivity()).writeStringValue("status1","");
					st = "";
					SharedPreferenceWriter.getInstance(getActivity()).writeStringValue("open",object.getJSONObject("storeTime").getString("openTime"));
					SharedPreferenceWriter.getInstance(getActivity()).writeStringValue("close",object.getJSONObject("storeTime").getString("closeTime"));
					SharedPreferenceWriter.getInstance(getActivity()).writeStringValue("current",object.getJSONObject("storeTime").getString("currentTime"));

						// Any status that does not contain "open" is treated as closed and stored
						// in both st and status1.
						if (!object.getJSONObject("storeTime").getString("status").contains("open")) {

						st = object.getJSONObject("storeTime").getString("status");
						SharedPreferenceWriter.getInstance(getActivity()).writeStringValue("status1",st);
						openTime = object.getJSONObject("storeTime").getString("openTime");
						closeTime = object.getJSONObject("storeTime").getString("closeTime");
						currentTime = object.getJSONObject("storeTime").getString("currentTime");
				
						rootView.findViewById(R.id.one).setVisibility(View.VISIBLE);
						rootView.findViewById(R.id.one1).setVisibility(View.VISIBLE);

						UtilFunction.TypeFaceAvenirLight((TextView) rootView.findViewById(R.id.tv_select), getActivity().getAssets());
						UtilFunction.TypeFaceAvenirLight((TextView) rootView.findViewById(R.id.tv_prefered), getActivity().getAssets());
						rootView.findViewById(R.id.tv).setVisibility(View.VISIBLE);

						((TextView) rootView.findViewById(R.id.tv_standardswitch)).setText("Standard Delivery");
						((TextView) rootView.findViewById(R.id.tv)).setText("Store closed.Place order for delivery starting " + StoreTime(object.getJSONObject("storeTime").getString("openTime").substring(0, 5)));
						// The time picker stays reachable and SOS is switched off while closed.
						rootView.findViewById(R.id.tv_select).setOnClickListener(this);
						rootView.findViewById(R.id.rl_sosdelivery).setOnClickListener(null);

						((TextView) rootView.findViewById(R.id.tv_sosswitch)).setTextColor(Color.parseColor("#EAEAEA"));
						
						if(((TextView) rootView.findViewById(R.id.tv_select)).getText().toString().contains("Immediate"))
						{
							((TextView) rootView.findViewById(R.id.tv_select)).setText("Select Time");
						}	
					} 
						else 
						{

						// Store open: an unchosen "Select Time" label becomes "Immediate", which
						// lets Place order go ahead without opening the picker.
						UtilFunction.TypeFaceAvenirLight((TextView) rootView.findViewById(R.id.tv_select), getActivity().getAssets());
						UtilFunction.TypeFaceAvenirLight((TextView) rootView.findViewById(R.id.tv_prefered), getActivity().getAssets());
						if(((TextView) rootView.findViewById(R.id.tv_select)).getText().toString().contains("Select Time"))
						{
							((TextView) rootView.findViewById(R.id.tv_select)).setText("Immediate");
						}	
						
						
					}

					// Read by the exact key "oderDetails". The array field keeps the list for
					// billCalculation.
					if (!object.isNull("oderDetails")) {
						JSONArray array = object.getJSONArray("oderDetails");
						this.array = array;

						((TextView) rootView.findViewById(R.id.tv_itemcount)).setText("ITEMS(0)");

						if (array != null && array.length() > 0) {

							final LinearLayout main = (LinearLayout) rootView.findViewById(R.id.ll_items);

							((TextView) rootView.findViewById(R.id.tv_itemcount)).setText("ITEMS(" + array.length() + ")");
							// Old rows are removed so that a repeated reply rebuilds the list from
							// scratch. The item count includes every entry, even out-of-stock ones
							// that get no row.
							main.removeAllViews();
							for (int j = 0; j < array.length(); j++) {
								rootView.findViewById(R.id.ll_shop_now).setVisibility(View.GONE);
								rootView.findViewById(R.id.rl_header).setVisibility(View.VISIBLE);
								rootView.findViewById(R.id.sv_scroll).setVisibility(View.VISIBLE);

								// Final copies let the row listeners below capture both the
								// position and the JSON object.
								final int i = j;
								final JSONObject obj = array.getJSONObject(i);
								int stock_total_count = 0;
								final int stockLimit;
								// Stock may arrive as a decimal string: "12.0" is cut at the dot
								// to 12, and "12" parses directly. Any other text throws and ends
								// the loop through the outer catch.
								if (obj.getString("stockQty").contains(".")) {
									stock_total_count = Integer.parseInt(obj.getString("stockQty").substring(0, obj.getString("stockQty").indexOf(".")));
								} else {
									stock_total_count = Integer.parseInt(obj.getString("stockQty"));

								}
								// Items with no stock get no row and keep price 0 in bagValues, so
								// they neither appear nor count in the bill.
								if (stock_total_count > 0) {
									bagValues.get(i).prescriptionRequired = obj.getString("prescriptionRequired");
									final View view = getActivity().getLayoutInflater().inflate(R.layout.mybag_views, null);

									DecimalFormat df = new DecimalFormat();
									df.setMaximumFractionDigits(2);
									df.setMinimumFractionDigits(2);

									// The struck-out MRP label covers the whole string, including
									// its padding spaces.
									SpannableString spannable = new SpannableString(" Rs " + df.format(Double.valueOf(obj.getString("MRP"))) + " ");
									spannable.setSpan(new StrikethroughSpan(), 0, (" Rs " + df.format(Double.valueOf(obj.getString("MRP"))) + " ").length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

									// Example: MRP "99.50" and Discount "12" give productAmount
									// 99.5 and discountAmount 11.94, and the row shows "Rs. 87.56"
									// beside the struck-out " Rs 99.50 ". Gross price and per-unit
									// discount are stored separately, so finalBillShow can show
									// both the bag amount and the discount.
									bagValues.get(i).productAmount = round (Double.parseDouble(obj.getString("MRP")));
									bagValues.get(i).discountAmount = round( (Double.parseDouble(obj.getString("MRP")) * Double.parseDouble(obj.getString("Discount"))) / 100);
									
									// An empty medicineType loads the item's own image; any other
									// value picks a bundled icon through imageType.
									if (obj.getString("medicineType").equalsIgnoreCase("")) {
										ImageLoader.getInstance(getActivity(), R.drawable.ic_launcher)
										.DisplayImage(obj.getString("image"),
												(ImageView) view.findViewById(R.id.iv_img));
									} else {
										((ImageView) view.findViewById(R.id.iv_img)).setImageResource(imageType(obj.getString("medicineType")));
									}

									// The auto-reorder block is shown only for items whose
									// autoReorder is "yes".
									if (obj.getString("autoReorder").equalsIgnoreCase("yes")) {
										view.findViewById(R.id.rl_auto).setVisibility(View.VISIBLE);
									} else {
										view.findViewById(R.id.rl_auto).setVisibility(View.GONE);
									}
									((TextView) view.findViewById(R.id.tv_totalprice)).setText(spannable);
									((TextView) view.findViewById(R.id.tv_name)).setText(obj.getString("name"));
									((TextView) view.findViewById(R.id.tv_companyname)).setText(obj.getString("manufacturer"));
									((TextView) view.findViewById(R.id.tv_quantity)).setText(obj.getString("packdetails"));
									((TextView) view.findViewById(R.id.tv_actualprice)).setText(
											"Rs. "
													+ df.format
													(round( Double.parseDouble(obj.getString("MRP"))
															- (Double.parseDouble(obj.getString("MRP")) * Double.parseDouble(obj.getString("Discount"))) / 100
															)
															));
									// Only the exact string "0" hides the percent label and the
									// struck-out MRP.
									if (!obj.getString("Discount").equalsIgnoreCase("0")) {
										((TextView) view.findViewById(R.id.tv_discount)).setText("(" + obj.getString("Discount") + "% off)");
									} else {
										view.findViewById(R.id.tv_discount).setVisibility(View.INVISIBLE);
										view.findViewById(R.id.tv_totalprice).setVisibility(View.INVISIBLE);
									}
									if (stock_total_count > 0) {
										main.addView(view);
										// billCalculation uses this tag to find the row's reply
										// entry and bagValues entry.
										view.setTag(i);
									}
									// never show more than the available stock
									if (stock_total_count > Integer.parseInt(bagValues.get(i).quantity)) {
										((TextView) view.findViewById(R.id.tv_qty_text)).setText(bagValues.get(i).quantity);
									} else {
										((TextView) view.findViewById(R.id.tv_qty_text)).setText("" + stock_total_count);
										// Only bagValues is lowered to the stock level; the cart
										// table keeps its larger count until a plus or minus tap
										// writes the label value back. For example, stock 3 with a
										// cart count of 5 shows 3.
										bagValues.get(i).quantity = "" + stock_total_count;
									}

									// Opens the AutoReorder screen on top of the bag.
									view.findViewById(R.id.tv_leran1).setOnClickListener(new OnClickListener() {

										@Override
										public void onClick(View v) {
											FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
											Fragment home = new AutoReorder();
											ft.replace(R.id.frame_container, home);
											ft.addToBackStack(null);
											ft.commit();
										}
									});
									// Tapping the details area opens BuyMedicines for type
									// "medicine" and DeviceDetails for any other type, passing the
									// item id.
									view.findViewById(R.id.rl_details).setOnClickListener(new OnClickListener() {

										@Override
										public void onClick(View v) {
											try {

												if (obj.getString("type").equalsIgnoreCase("medicine")) {
													FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
													Fragment home = new BuyMedicines();
													Bundle b = new Bundle();
													b.putString("id", obj.getString("id"));
													home.setArguments(b);
													ft.replace(R.id.frame_container, home);
													ft.addToBackStack(null);
													ft.commit();
												}
												else
												{
													FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
													Fragment home = new DeviceDetails();
													Bundle b = new Bundle();
													b.putString("id", obj.getString("id"));
													b.putString("title", obj.getString("name"));
													b.putString("type", "product");
													home.setArguments(b);
													ft.replace(R.id.frame_container, home);
													ft.addToBackStack(null);
													ft.commit();
												}
											} 
											catch (JSONException e) {
												e.printStackTrace();
											}

										}
									});
									// The image opens the same screen as the details area.
									view.findViewById(R.id.iv_img).setOnClickListener(new OnClickListener() {

										@Override
										public void onClick(View v) {
											try {
												if (obj.getString("type").equalsIgnoreCase("medicine")) {

													FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
													Fragment home = new BuyMedicines();
													Bundle b = new Bundle();
													b.putString("id", obj.getString("id"));
													home.setArguments(b);
													ft.replace(R.id.frame_container, home);
													ft.addToBackStack(null);
													ft.commit();
												}
												else
												{
													FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
													Fragment home = new DeviceDetails();
													Bundle b = new Bundle();
													b.putString("id", obj.getString("id"));
													b.putString("title", obj.getString("name"));
													b.putString("type", "product");
													home.setArguments(b);
													ft.replace(R.id.frame_container, home);
													ft.addToBackStack(null);
													ft.commit();
												}
											} catch (JSONException e) {
												e.printStackTrace();
											}
										}
									});
									// Asks for confirmation. The positive button is labelled
									// Cancel and does nothing; the negative Yes button removes the
									// item.
									view.findViewById(R.id.tv_remove).setOnClickListener(new OnClickListener() {

										@Override
										public void onClick(View arg0) {
											try {

												final android.app.AlertDialog.Builder dialog = new android.app.AlertDialog.Builder(getActivity());
												dialog.setMessage("Would you like to remove this item?");

												dialog.setPositiveButton("Cancel", new android.content.DialogInterface.OnClickListener() {

													@Override
													public void onClick(android.content.DialogInterface dialogInterface,
															int which) {

													}
												});

												dialog.setNegativeButton("Yes", new android.content.DialogInterface.OnClickListener() {
													@Override
													public void onClick(
															android.content.DialogInterface dialogInterface,
															int which) {

														DbAdapter dbAdapter = DbAdapter.getInstance(getActivity());
														// The cart table row is deleted by item id before
														// the in-memory entry is zeroed and the row view dropped.
														// Position i is the one captured when this row was
														// built.
														dbAdapter.delete(
																"cart",
																"COLUMN_ID = ? ",
																new String[] { bagValues.get(i).id });
														
														{
														// The entry stays in bagValues with quantity "0"
														// rather than being deleted, so the tags of the
														// remaining rows still match their positions.
														bagValues.get(i).quantity = "0";
														bagValues.get(i).prescriptionRequired = "no";
														main.removeView(view);
														// The bill is redrawn without this item, and the
														// panels switch to shop-now once no row is left.
														finalBillShow();
														if (main.getChildCount() > 0) {
															rootView.findViewById(R.id.ll_shop_now).setVisibility(View.GONE);
															rootView.findViewById(R.id.rl_header).setVisibility(View.VISIBLE);
															rootView.findViewById(R.id.sv_scroll).setVisibility(View.VISIBLE);
															}
														else
														{
															rootView.findViewById(R.id.ll_shop_now).setVisibility(View.VISIBLE);
															rootView.findViewById(R.id.rl_header).setVisibility(View.GONE);
															rootView.findViewById(R.id.sv_scroll).setVisibility(View.GONE);
															}
														
														}
													}
												});
												dialog.show();
											} catch (Exception e) {
												e.printStackTrace();
											}
										}
									});
									// numberOfDays "0" means auto reorder is off; any other value
									// shows the selected circle.
									if (bagValues.get(i).numberOfDays.equals("0")) {
										((ImageView) view.findViewById(R.id.iv_auto)).setImageResource(R.drawable.notselectedcircle35);
									} else {
										((ImageView) view.findViewById(R.id.iv_auto)).setImageResource(R.drawable.selectedcircle35);
									}

									// One DbAdapter serves both auto-reorder listeners of this
									// row.
									final DbAdapter dbAdapter = DbAdapter.getInstance(getActivity());
									// Tapping the label toggles auto reorder. If it is on, it is
									// switched off at once in the cart table and in bagValues. If
									// it is off, a 15/30/60-day chooser opens and the choice is
									// written to both. ll_cancel closes the chooser without any
									// change.
									view.findViewById(R.id.tv_auto).setOnClickListener(new OnClickListener() {

										@Override
										public void onClick(View v) {
											{
												if (!bagValues.get(i).numberOfDays.equals("0")) {
													try {
														dbAdapter.updateNumberOfDays("0", obj.getString("id"));
													} catch (JSONException e) {
														e.printStackTrace();
													}
													bagValues.get(i).numberOfDays = "0";
													((ImageView) view.findViewById(R.id.iv_auto)).setImageResource(R.drawable.notselectedcircle35);
												} else {
													final Dialog dialog = new Dialog(getActivity(),R.style.ThemeDialogCustom);
													dialog.setContentView(R.layout.thirty_or_sixty_day_dialog);
													dialog.setCancelable(true);
													// Touching outside the chooser does not close it;
													// only the back key or ll_cancel does.
													dialog.setCanceledOnTouchOutside(false);
													dialog.show();

													dialog.findViewById(R.id.tv_15).setOnClickListener(new OnClickListener() {
														@Override
														public void onClick(View v) {
															dialog.dismiss();
															try {
																dbAdapter.updateNumberOfDays("15", obj.getString("id"));
															} catch (JSONException e) {
																e.printStackTrace();
															}
															bagValues.get(i).numberOfDays = "15";
															((ImageView) view.findViewById(R.id.iv_auto)).setImageResource(R.drawable.selectedcircle35);
														}
													});
													dialog.findViewById(R.id.tv_30).setOnClickListener(new OnClickListener() {
														@Override
														public void onClick(View v) {
															dialog.dismiss();
															try {
																dbAdapter.updateNumberOfDays("30", obj.getString("id"));
															} catch (JSONException e) {
																e.printStackTrace();
															}
															bagValues.get(i).numberOfDays = "30";
															((ImageView) view.findViewById(R.id.iv_auto)).setImageResource(R.drawable.selectedcircle35);
														}
													});
													dialog.findViewById(R.id.tv_60).setOnClickListener(new OnClickListener() {
														@Override
														public void onClick(View v) {
															dialog.dismiss();
															try {
																dbAdapter.updateNumberOfDays("60", obj.getString("id"));
															} catch (JSONException e) {
																e.printStackTrace();
															}
															bagValues.get(i).numberOfDays = "60";
															((ImageView) view.findViewById(R.id.iv_auto)).setImageResource(R.drawable.selectedcircle35);
														}
													});
													dialog.findViewById(R.id.ll_cancel).setOnClickListener(new OnClickListener() {
														@Override
														public void onClick(View v) {
															dialog.cancel();
															dialog.dismiss();
														}
													});
												}
											}
										}
									});
									// The icon behaves exactly like the label above.
									view.findViewById(R.id.iv_auto).setOnClickListener(new OnClickListener() {

										@Override
										public void onClick(View v) {
											if (!bagValues.get(i).numberOfDays.equals("0")) {
												try {
													dbAdapter.updateNumberOfDays("0", obj.getString("id"));
												} catch (JSONException e) {
													e.printStackTrace();
												}
												bagValues.get(i).numberOfDays = "0";
												((ImageView) view.findViewById(R.id.iv_auto)).setImageResource(R.drawable.notselectedcircle35);
											} else {
												final Dialog dialog = new Dialog(getActivity(),R.style.ThemeDialogCustom);
												dialog.setContentView(R.layout.thirty_or_sixty_day_dialog);
												dialog.setCancelable(true);
												dialog.setCanceledOnTouchOutside(false);
												dialog.show();

												dialog.findViewById(R.id.tv_15).setOnClickListener(new OnClickListener() {
													@Override
													public void onClick(View v) {
														dialog.dismiss();
														try {
															dbAdapter.updateNumberOfDays("15", obj.getString("id"));
														} catch (JSONException e) {
															e.printStackTrace();
														}
														bagValues.get(i).numberOfDays = "15";
														((ImageView) view.findViewById(R.id.iv_auto)).setImageResource(R.drawable.selectedcircle35);
													}
												});
												dialog.findViewById(R.id.tv_30).setOnClickListener(new OnClickListener() {
													@Override
													public void onClick(View v) {
														dialog.dismiss();
														try {
															dbAdapter.updateNumberOfDays("30", obj.getString("id"));
														} catch (JSONException e) {
															e.printStackTrace();
														}
														bagValues.get(i).numberOfDays = "30";
														((ImageView) view.findViewById(R.id.iv_auto)).setImageResource(R.drawable.selectedcircle35);
													}
												});
												dialog.findViewById(R.id.tv_60).setOnClickListener(new OnClickListener() {
													@Override
													public void onClick(View v) {
														dialog.dismiss();
														try {
															dbAdapter.updateNumberOfDays("60", obj.getString("id"));
														} catch (JSONException e) {
															e.printStackTrace();
														}
														bagValues.get(i).numberOfDays = "60";
														((ImageView) view.findViewById(R.id.iv_auto)).setImageResource(R.drawable.selectedcircle35);
													}
												});
												dialog.findViewById(R.id.ll_cancel).setOnClickListener(new OnClickListener() {
													@Override
													public void onClick(View v) {
														dialog.cancel();
														dialog.dismiss();
													}
												});
											}
										}
									});

									// Minus stops at 1, since taking an item out goes through
									// Remove. The label, the cart table and bagValues each drop by
									// one, and then the bill is redrawn.
									view.findViewById(R.id.iv_minus).setOnClickListener(new OnClickListener() {
										public void onClick(View arg0) {

											if (Integer.parseInt(((TextView) view.findViewById(R.id.tv_qty_text)).getText().toString()) > 1) {
												((TextView) view.findViewById(R.id.tv_qty_text))
												.setText(""
														+ (Integer.parseInt(((TextView) view
																.findViewById(R.id.tv_qty_text))
																.getText().toString()) - 1));

												DbAdapter dbAdapter = DbAdapter
														.getInstance(getActivity());
												try {
													// The new label value is written to the cart table
													// under the item's id.
													dbAdapter
													.updateQuantity(
															String.valueOf(Integer
																	.parseInt(((TextView) view
																			.findViewById(R.id.tv_qty_text))
																			.getText().toString())),
																			obj.getString("id"));
												} catch (NumberFormatException e1) {
													e1.printStackTrace();
												} catch (JSONException e1) {
													e1.printStackTrace();
												}

												try {
													// bagValues is decremented from its own value, not
													// from the label. The two stay equal because both
													// change together here and in the plus handler.
													int q = Integer
															.parseInt(bagValues.get(i).quantity);
													q = q - 1;
													bagValues.get(i).quantity = "" + q;
													finalBillShow();
												} catch (NumberFormatException e) {
													e.printStackTrace();
												} catch (Exception e) {
													e.printStackTrace();
												}
											}

										}

									});
									// A final copy of the stock, because stock_total_count is
									// reassigned and so cannot be captured by the listener.
									stockLimit = stock_total_count;
									// Plus stops at the stock level. Below it, the label, cart
									// table and bagValues each rise by one. At it, a dialog such
									// as "Only 3 in stock" is shown.
									view.findViewById(R.id.iv_plus).setOnClickListener(new OnClickListener() {
										public void onClick(View arg0) {

											if (Integer.parseInt(((TextView) view
													.findViewById(R.id.tv_qty_text))
													.getText().toString()) < stockLimit) {
												((TextView) view.findViewById(R.id.tv_qty_text))
												.setText(""
														+ (Integer.parseInt(((TextView) view
																.findViewById(R.id.tv_qty_text))
																.getText().toString()) + 1));

												DbAdapter dbAdapter = DbAdapter
														.getInstance(getActivity());
												try {
													dbAdapter
													.updateQuantity(
															String.valueOf(Integer
																	.parseInt(((TextView) view
																			.findViewById(R.id.tv_qty_text))
																			.getText().toString())),
																			obj.getString("id"));
												} catch (NumberFormatException e1) {
													e1.printStackTrace();
												} catch (JSONException e1) {
													e1.printStackTrace();
												}

												try {
													int q = Integer
															.parseInt(bagValues.get(i).quantity);
													q = q + 1;
													bagValues.get(i).quantity = "" + q;
													finalBillShow();

												} catch (NumberFormatException e) {
													e.printStackTrace();
												} catch (Exception e) {
													e.printStackTrace();
												}
											} else if (Integer.parseInt(((TextView) view
													.findViewById(R.id.tv_qty_text))
													.getText().toString()) == stockLimit) {
												showFailureDialog("Only " + stockLimit
														+ " in stock");
											}
										}
									});
									// Fonts are set per row, because every row is inflated fresh
									// from mybag_views.
									UtilFunction.TypeFaceAvenirBook((TextView) view.findViewById(R.id.tv_name), getActivity().getAssets());
									UtilFunction.TypeFaceAvenirBook((TextView) view.findViewById(R.id.tv_companyname), getActivity().getAssets());
									UtilFunction.TypeFaceAvenirBook((TextView) view.findViewById(R.id.tv_quantity), getActivity().getAssets());
									UtilFunction.TypeFaceAvenirLight((TextView) view.findViewById(R.id.tv_totalprice), getActivity().getAssets());
									UtilFunction.TypeFaceAvenirBook((TextView) view.findViewById(R.id.tv_actualprice), getActivity().getAssets());
									UtilFunction.TypeFaceAvenirLight((TextView) view.findViewById(R.id.tv_discount), getActivity().getAssets());
									UtilFunction.TypeFaceAvenirBook((TextView) view.findViewById(R.id.tv_auto), getActivity().getAssets());
									UtilFunction.TypeFaceAvenirLight((TextView) view.findViewById(R.id.tv_remove), getActivity().getAssets());

								}

							}
							// A single bill pass runs after all rows are built and priced.
							finalBillShow();
						} else {
							// An empty oderDetails array shows the shop-now panel, even if the
							// cart table had rows.
							rootView.findViewById(R.id.ll_shop_now).setVisibility(View.VISIBLE);
							rootView.findViewById(R.id.rl_header).setVisibility(View.GONE);
							rootView.findViewById(R.id.sv_scroll).setVisibility(View.GONE);
						}

					}

				}

			} else if (responseData.getString("requestKey").equalsIgnoreCase("checkPromoCode")) {

				
				((TextView) rootView.findViewById(R.id.tv_applycoupon)).setText("Coupon Applied");
				((TextView) rootView.findViewById(R.id.tv_applycoupon)).setTextColor(Color.parseColor("#85d62d"));
				// discount is a percentage. finalBillShow has to run before the message, because
				// it computes the addedReedem the message quotes; a net 200 with 5% gives Rs 10.0.
				discount = Double.parseDouble(responseData.getJSONObject("response").getString("discount"));
				finalBillShow();
				showFailureDialog("Coupon applied successfully. Rs " + addedReedem + " will be added to your Wallet as Cash Back after the order is successfully complete. You can redeem it during your next purchase.");
				// Removing the listener stops a second coupon from being applied on this screen.
				rootView.findViewById(R.id.rl_applycoupons).setOnClickListener(null);
				

			} else if (responseData.getString("requestKey").equalsIgnoreCase("redeemPoint")) {

				// Only the balance is stored here; reedemedPointApplied changes when the wallet
				// row is tapped.
				reedemedPoint = Double.parseDouble(responseData.getJSONObject("response").getString("redeemPoint"));
				((TextView) rootView.findViewById(R.id.tv_reward)).setText("Apply Wallet balance(Rs." + reedemedPoint + ")");
				

			}

			else if (responseData.getString("requestKey").equalsIgnoreCase("prescritionUpload")) {
				

				// Adds the uploaded prescription's thumbnail and id, then offers another upload.
				setSaved(responseData.getJSONObject("response").getString("uploadId"),responseData.getJSONObject("response").getString("image"));
				
					
				// Yes shows the Camera, Gallery and Saved Prescriptions chooser again; No
				// continues the order.
				AlertDialog.Builder b = new AlertDialog.Builder(getActivity())
				.setMessage("Do you want to upload more prescriptions?")
				.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
					public void onClick(final DialogInterface dialog, int id) {
						AlertDialog.Builder b = new AlertDialog.Builder(getActivity())
						.setMessage("Choose From")
						.setPositiveButton("Camera",new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface arg0,int arg1) {
								Intent intent = new Intent(getActivity(),TakeImage.class);
								intent.putExtra("from", "camera");
								startActivityForResult(intent, 1000);
							}
						})
						.setNegativeButton("Gallery",new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface arg0,int arg1) {
								Intent intent = new Intent(getActivity(),TakeImage.class);
								intent.putExtra("from", "gallery");
								startActivityForResult(intent, 1000);
							}
						})
						.setNeutralButton("Saved Prescriptions",new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface arg0,int arg1) {
								FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
								Fragment home = new SavedMedicineBag();
								home.setTargetFragment(MyBag.this, 0);
								ft.replace(R.id.frame_container, home);
								ft.addToBackStack(null);
								ft.commit();
							}
						});

						b.show();
					}
				}).setNegativeButton("No", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
						// arr is null until billCalculation has run at least once: Place order
						// then builds it, with its time and small-order checks.
						if(arr==null)
						{
							rootView.findViewById(R.id.tv_placeorder).performClick();
							return;
						}
						
						// With arr already built, MyBagFinal opens directly with the current
						// totals and the last arr, without a target fragment and without
						// billCalculation's checks.
						FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
						Fragment home = new MyBagFinal();
						Bundle b = new Bundle();
						if(arr!=null)
						{
							b.putString("val", arr.toString() + "");
						}
						b.putString("total", tot + "");
						b.putString("dis", totdis + "");
						b.putString("del", (deliverycharges + amountLess) + "");
						b.putString("sosDelivery", sosDelivery + "");
						b.putString("prescriptionId", prescriptionId + "");
						b.putString("red", reedemedPointApplied + "");
						b.putString("addred", addedReedem + "");
						b.putString("preferdtime", ((TextView) rootView.findViewById(R.id.tv_select)).getText().toString() + "");
						Log.e("addedReedem", addedReedem+"");

						home.setArguments(b);
						ft.replace(R.id.frame_container, home);
						ft.addToBackStack(null);
						ft.commit();

					}
				});

				b.show();
			}
		} else if (responseData != null) {
			// Any non-SUCCESS status shows the server's message field.
			showFailureDialog(responseData.getString("message"));
		} else {
			Toast.makeText(getActivity(), "Network Error", Toast.LENGTH_SHORT).show();
		}
	} catch (JSONException je) {
		je.printStackTrace();
	} catch (Exception error) {
		error.printStackTrace();
	}
}

/**
 * A cancellable message dialog with a single OK button, used for errors and for notices such as
 * the coupon confirmation.
 */
public void showFailureDialog(String message) {
	AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
	alertDialog.setCancelable(true);
	alertDialog.setMessage(message);
	alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
		}
	});
	alertDialog.create().show();
}

/**
 * Per-cart-row state. id, type, quantity and numberOfDays come from the cart table, while
 * productAmount, discountAmount and prescriptionRequired are filled in from the orderDetails
 * reply. quantity is a string holding an integer, and every use parses it with Integer.parseInt.
 */
class DataContainer {
	public String type, id, quantity;
	public String numberOfDays = "0";
	public double productAmount;
	public double discountAmount;
	public String prescriptionRequired = "no";
}

/**
 * Maps a medicineType to a bundled drawable by whole-string, case-insensitive match, so "Powder"
 * does not catch "Powder for Injection". Any unlisted value gets default1.
 */
public int imageType(String type) {
	if (type.equalsIgnoreCase("Syrup")) {
		return R.drawable.syrup;
	} else if (type.equalsIgnoreCase("Tablet")) {
		return R.drawable.tablet;
	} else if (type.equalsIgnoreCase("Capsule")) {
		return R.drawable.capsule;
	} else if (type.equalsIgnoreCase("Injection")) {
		return R.drawable.injection;
	} else if (type.equalsIgnoreCase("Cream")) {
		return R.drawable.cream;
	} else if (type.equalsIgnoreCase("Gel")) {
		return R.drawable.gel;
	} else if (type.equalsIgnoreCase("Drop")) {
		return R.drawable.drop;
	} else if (type.equalsIgnoreCase("Liquid")) {
		return R.drawable.liquid;
	} else if (type.equalsIgnoreCase("Eye Drop")) {
		return R.drawable.eye_drops;
	} else if (type.equalsIgnoreCase("Powder")) {
		return R.drawable.powder;
	} else if (type.equalsIgnoreCase("Strip")) {
		return R.drawable.strip;
	} else if (type.equalsIgnoreCase("Soap")) {
		return R.drawable.soap;
	} else if (type.equalsIgnoreCase("Sachet")) {
		return R.drawable.sachet;
	} else if (type.equalsIgnoreCase("Aerosol")) {
		return R.drawable.aerosol;
	} else if (type.equalsIgnoreCase("Powder for Injection")) {
		return R.drawable.powderforinjection;
	} else if (type.equalsIgnoreCase("Respule")) {
		return R.drawable.respule;
	} else if (type.equalsIgnoreCase("Inhaler")) {
		return R.drawable.inhaler;
	} else if (type.equalsIgnoreCase("Lotion")) {
		return R.drawable.lotion;
	} else if (type.equalsIgnoreCase("I.V.")) {
		return R.drawable.iv;
	} else if (type.equalsIgnoreCase("Suppository")) {
		return R.drawable.suppository;
	} else if (type.equalsIgnoreCase("Ointment")) {
		return R.drawable.ointment;
	} else if (type.equalsIgnoreCase("Spray")) {
		return R.drawable.spray;
	} else if (type.equalsIgnoreCase("Mouthwash")) {
		return R.drawable.mouthwash;
	} else if (type.equalsIgnoreCase("Oil")) {
		return R.drawable.oil;
	} else if (type.equalsIgnoreCase("Patch")) {
		return R.drawable.patch;
	} else if (type.equalsIgnoreCase("Shampoo")) {
		return R.drawable.shampoo;
	} else if (type.equalsIgnoreCase("Granules")) {
		return R.drawable.granules;
	} else if (type.equalsIgnoreCase("Powder for Oral Suspension")) {
		return R.drawable.powderfororalsuspension;
	} else if (type.equalsIgnoreCase("Facewash")) {
		return R.drawable.facewash;
	} else if (type.equalsIgnoreCase("Foam")) {
		return R.drawable.foam;
	} else if (type.equalsIgnoreCase("Paste")) {
		return R.drawable.paste;
	} else {
		return R.drawable.default1;
	}
}

/**
 * Rounds to two decimals with Math.round, so halves go up: 2.3456 becomes 234.56, rounds to 235
 * and returns 2.35. Dividing the long result by 100.0 gives a double again.
 */
public static double round(double value) {  

	return Math.round(value * 100.0) / 100.0;
}	

@Override
public void onActivityResult(int requestCode, int resultCode, Intent data) {
	// Only request code 1000 with RESULT_OK is handled: the image path in the filePath extra is
	// uploaded. A cancelled pick or any other code does nothing here.
	if (resultCode == Activity.RESULT_OK) {
		switch (requestCode) {
		case 1000:
			try {
				
				Log.e("a",data.getStringExtra("filePath"));
				prescritionUpload(data.getStringExtra("filePath"));
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;

		default:
			break;
		}
	}

	// The super call runs for every result, handled or not.
	super.onActivityResult(requestCode, resultCode, data);
}
/**
 * Uploads a prescription image as the part prescritionPic, typed image/jpg, along with the token.
 * A null or blank path sends the token alone. A SUCCESS reply is passed on to setSaved with its
 * uploadId and image.
 */
public void prescritionUpload(String filePath) {

	MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
	try {
		RequestBean rBean = new RequestBean();
		rBean.setActivity(getActivity());
		rBean.setFragment(this);
		rBean.setLoader(true);
		rBean.setMethodName("prescritionUpload");

		reqEntity.addPart("token", new StringBody(SharedPreferenceWriter.getInstance(getActivity()).getString("Token")));
		if (filePath != null && filePath.trim().length() > 0) {
			ContentBody prescriptionImage = new FileBody(new File(filePath), "image/jpg");
			reqEntity.addPart("prescritionPic", prescriptionImage);
		}
		NetworkHandler networkHandler = new NetworkHandler(rBean);
		networkHandler.execute(reqEntity);

	} catch (Exception e) {
		e.printStackTrace();
		Log.e("IsCareNeeded", "Exception=" + e.toString());
	}
}

/**
 * Sets the delivery time text that Place order and billCalculation test and that is sent as
 * preferdtime. Any text not containing "Select Time" passes the Place order check.
 */
public void setPrefferedTime(String time) {

	((TextView) rootView.findViewById(R.id.tv_select)).setText(time);
}

// turns a 24-hour "HH:mm" time into a 12-hour time with AM/PM
public String StoreTime(String open) {
	String time = "";

	// Callers pass the first five characters of openTime. Examples: "18:30" gives 6 and becomes
	// "06:30 PM", "12:30" becomes "12:30 PM" and "09:00" becomes "09:00 AM".
	int hour = Integer.parseInt(open.substring(0,2));

	// Hours 13 to 23 become 1 to 11, with a leading zero below 10, so "22:00" becomes "10:00 PM".
	// Hour 0 falls to the else branch, so "00:15" comes out as "00:15 AM".
	if (hour > 12) {
		int pmHour = hour % 12;
		if (pmHour < 10) {
			time = "0" + pmHour + open.substring(2, open.length()) + " PM";
		} else {
			time = pmHour + open.substring(2, open.length()) + " PM";
		}
	} else {
		time = open + (hour == 12 ? " PM" : " AM");
	}
	return time;
}

/**
 * Formats with two decimals in the device's default locale; 3.14159 gives "3.14".
 */
String roundOffTo2DecPlaces(double val) {
	return String.format("%.2f", val);  
}

}
