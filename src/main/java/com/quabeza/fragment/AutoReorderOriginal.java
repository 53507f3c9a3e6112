/*
 * Lists the user's auto-reorder items and lets them open an item, skip its next delivery or stop
 * its automatic delivery. Each of the three request methods posts a multipart form holding the
 * saved token through NetworkHandler, with a RequestBean naming this fragment and a method name.
 * getServerResponse handles the JSON reply and picks its branch by "requestKey", which equals
 * those method names. A fetch rebuilds the item rows, and a successful skip or stop shows a dialog
 * whose OK button fetches the list again. An empty list shows a link to the AutoReorder help page
 * instead of an error dialog.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanlato.HomeScreen;
import com.lanlato.R;
import com.quabeza.bean.RequestBean;
import com.quabeza.imagelloader.ImageLoader;
import com.quabeza.network.NetworkHandler;
import com.quabeza.sharedpreference.SharedPreferenceWriter;
import com.quabeza.utils.UtilFunction;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AutoReorderOriginal extends Fragment implements View.OnClickListener
{
	private View rootView;
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// The layout is inflated before autoReorder runs, because the response handler fills
		// R.id.ll_items inside rootView.
		rootView=inflater.inflate(R.layout.autoreorder, null);
		if(getActivity() instanceof HomeScreen){
			((HomeScreen)getActivity()).menuVisibityInvisible();
			((HomeScreen)getActivity()).backVisibityGone();
			((HomeScreen)getActivity()).setRightStatus("close");
			((HomeScreen)getActivity()).crossOn();
			((HomeScreen)getActivity()).setHometitleGone();
			((HomeScreen)getActivity()).setTitle("Auto Reorder Items");
		}
		rootView.findViewById(R.id.learn).setOnClickListener(this);
		// The list is fetched every time the view is created, including on return from the back
		// stack.
		autoReorder();
		applyfonts();
		return rootView;
	}

	private void applyfonts() {
		
	}
	
	/**
	 * The request carries only the token read from the shared preferences under the "Token" key;
	 * the "autoReorder" method name is what the reply's requestKey is matched against.
	 */
	void autoReorder() {
		
		MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
		try 
		{
			RequestBean rBean = new RequestBean();
			rBean.setFragment(this);
			rBean.setActivity(getActivity());
			rBean.setLoader(true);
			rBean.setMethodName("autoReorder");
			reqEntity.addPart("token",new StringBody(SharedPreferenceWriter.getInstance(getActivity()).getString("Token")));
			NetworkHandler networkHandler = new NetworkHandler(rBean);
			networkHandler.execute(reqEntity);
		}
		catch (Exception e) 
		{
			e.printStackTrace();
			Log.e("IsCareNeeded", "Exception="+e.toString());
		}
	}
	
	/**
	 * Sends the token and the order id under "orderId"; the reply is handled by the
	 * "skipNextDelivery" branch of getServerResponse.
	 */
	void skipNextDelivery(String id) {
		
		MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
		try 
		{
			RequestBean rBean = new RequestBean();
			rBean.setFragment(this);
			rBean.setActivity(getActivity());
			rBean.setLoader(true);
			rBean.setMethodName("skipNextDelivery");
			reqEntity.addPart("token",new StringBody(SharedPreferenceWriter.getInstance(getActivity()).getString("Token")));
			reqEntity.addPart("orderId",new StringBody(id));
			NetworkHandler networkHandler = new NetworkHandler(rBean);
			networkHandler.execute(reqEntity);
		}
		catch (Exception e) 
		{
			e.printStackTrace();
			Log.e("IsCareNeeded", "Exception="+e.toString());
		}
	}
	
	/**
	 * Uses the same form as skipNextDelivery, but with the "stopAutoDelivery" method name, so its
	 * reply both refreshes the list and shows a confirmation.
	 */
	void stopAutoDelivery(String id) {
		
		MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
		try 
		{
			RequestBean rBean = new RequestBean();
			rBean.setFragment(this);
			rBean.setActivity(getActivity());
			rBean.setLoader(true);
			rBean.setMethodName("stopAutoDelivery");
			reqEntity.addPart("token",new StringBody(SharedPreferenceWriter.getInstance(getActivity()).getString("Token")));
			reqEntity.addPart("orderId",new StringBody(id));
			NetworkHandler networkHandler = new NetworkHandler(rBean);
			networkHandler.execute(reqEntity);
		}
		catch (Exception e) 
		{
			e.printStackTrace();
			Log.e("IsCareNeeded", "Exception="+e.toString());
		}
	}
	/**
	 * Parsing Server response
	 */
	public void getServerResponse(JSONObject responseData)
	{
		try
		{
			// Only a non-null reply with a "status" of SUCCESS, in any letter case, reaches the
			// requestKey branches; anything else falls to the failure handling below.
			if(responseData!=null && !responseData.isNull("status") && responseData.getString("status").equalsIgnoreCase("SUCCESS")){
				if (responseData.getString("requestKey").equalsIgnoreCase("autoReorder"))
				{if (!responseData.isNull("response"))
				{
					LinearLayout main=(LinearLayout) rootView.findViewById(R.id.ll_items);
					// Old rows are cleared before the new ones are added, so a refresh after skip
					// or stop does not duplicate items.
					main.removeAllViews();
					JSONObject res = responseData.getJSONObject("response");
						if (!res.isNull("autoReorder"))
						{
							final JSONArray array = res.getJSONArray("autoReorder");
							// An empty array leaves the cleared container empty; the "No Order."
							// path further down handles the case where the server reports no
							// items.
							if(array!=null && array.length()>0){
								for (int i = 0; i < array.length(); i++)
								{
									final JSONObject	 obj = array.getJSONObject(i);
									// One row is inflated per array element, and its listeners
									// capture that element as obj, so each row acts on its own
									// item.
									View view=getActivity().getLayoutInflater().inflate(R.layout.auto_reorders_views, null);
									main.addView(view);
									view.setOnClickListener(new View.OnClickListener() {
										
										@Override
										public void onClick(View v) {
											try {
												// Medicines open BuyMedicines with only the product
												// id. Any other itemType opens DeviceDetails with
												// the id, the item name as "title" and a fixed
												// "product" type. Both go on the back stack, so Back
												// returns here.
												if(obj.getString("itemType").equalsIgnoreCase("medicine")){
													FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
													BuyMedicines pt=new BuyMedicines();
													Bundle bundle=new Bundle();
													bundle.putString("id", obj.getString("productId"));
													pt.setArguments(bundle);
													ft.replace(R.id.frame_container, pt);
													ft.addToBackStack(null);
													ft.commit();
												}
												else{
													FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
													DeviceDetails pt=new DeviceDetails();
													Bundle bundle=new Bundle();
													bundle.putString("id", obj.getString("productId"));
													bundle.putString("title", obj.getString("itemName"));
													bundle.putString("type", "product");
													pt.setArguments(bundle);
													ft.replace(R.id.frame_container, pt);
													ft.addToBackStack(null);
													ft.commit();
													
												}
											} catch (JSONException e) {
												e.printStackTrace();
											}
										}
									});
									UtilFunction.TypeFaceAvenirBook(
											((TextView) view.findViewById(R.id.tv_name)),
											getActivity().getAssets());
									UtilFunction.TypeFaceAvenirBook(
											((TextView) view.findViewById(R.id.tv_quantity)),
											getActivity().getAssets());
									UtilFunction.TypeFaceAvenirBook(
											((TextView) view.findViewById(R.id.tv_days)),
											getActivity().getAssets());
									UtilFunction.TypeFaceAvenirBook(
											((TextView) view.findViewById(R.id.tv_next)),
											getActivity().getAssets());
									UtilFunction.TypeFaceAvenirBook(
											((TextView) view.findViewById(R.id.tv_last)),
											getActivity().getAssets());
									UtilFunction.TypeFaceAvenirBook(
											((TextView) view.findViewById(R.id.tv_stop_auto_delivery)),
											getActivity().getAssets());
									UtilFunction.TypeFaceAvenirBook(
											((TextView) view.findViewById(R.id.tv_skip_next_delivery)),
											getActivity().getAssets());
									UtilFunction.TypeFaceAvenirBook(
											((TextView) view.findViewById(R.id.tv_qt)),
											getActivity().getAssets());
									((TextView)view.findViewById(R.id.tv_name)).setText(""+obj.getString("itemName"));
									((TextView)view.findViewById(R.id.tv_quantity)).setText(""+obj.getString("packdetails"));
									((TextView)view.findViewById(R.id.tv_days)).setText("Auto Re-order: Every "+obj.getString("autoEvery")+" days");
									((TextView)view.findViewById(R.id.tv_next)).setText("Next Delivery: "+obj.getString("nextDeliveryDate"));
									((TextView)view.findViewById(R.id.tv_last)).setText("Last Delivery: "+obj.getString("lastDeliveryDate"));
									((TextView)view.findViewById(R.id.tv_qt)).setText("Quantity: "+obj.getString("orderQty"));
									// The image is requested only when the "image" key is present
									// and not JSON null, otherwise the layout's default stays;
									// R.drawable.ic_launcher is given to the loader with it.
									if (!obj.isNull("image")) 							//loading image
									{
										ImageLoader.getInstance(getActivity(), R.drawable.ic_launcher).DisplayImage(obj.getString("image"), (ImageView) view.findViewById(R.id.iv_img));
									}
									// The request is sent only after the user confirms, and the
									// dialog uses the row's own "orderId".
									view.findViewById(R.id.tv_stop_auto_delivery).setOnClickListener(new View.OnClickListener() {
										
										@Override
										public void onClick(View v) {
											AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
											dialog.setMessage("Would you like to stop auto deliveries ?");
											// The positive slot holds the "Cancel" label and does
											// nothing; the negative slot, labelled "Yes", sends
											// the request.
											dialog.setPositiveButton("Cancel",new DialogInterface.OnClickListener() {
												
												@Override
												public void onClick(DialogInterface di, int arg1) {
													
												}
											});
											dialog.setNegativeButton("Yes",new DialogInterface.OnClickListener() {
												
												@Override
												public void onClick(DialogInterface di, int arg1) {
													try {
														stopAutoDelivery(obj.getString("orderId"));
													} catch (JSONException e) {
														e.printStackTrace();
													}
												}
											});
											dialog.show();
											
										}
									});
									view.findViewById(R.id.tv_skip_next_delivery).setOnClickListener(new View.OnClickListener() {
										
										@Override
										public void onClick(View v) {
											AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
											dialog.setMessage("Would you like to skip next delivery ?");
											dialog.setPositiveButton("Cancel",new DialogInterface.OnClickListener() {
												
												@Override
												public void onClick(DialogInterface di, int arg1) {
													
												}
											});
											dialog.setNegativeButton("Yes",new DialogInterface.OnClickListener() {
												
												@Override
												public void onClick(DialogInterface di, int arg1) {
													try {
														skipNextDelivery(obj.getString("orderId"));
													} catch (JSONException e) {
														e.printStackTrace();
													}
												}
											});
											dialog.show();
										}
									});
								}
							}
						}
					}
				}
				else if (responseData.getString("requestKey").equalsIgnoreCase("skipNextDelivery"))
				{
					// The list is not reloaded here; the success dialog's OK button does it.
					showSuccessDialog(responseData.getString("message"));
				}
					else if (responseData.getString("requestKey").equalsIgnoreCase("stopAutoDelivery"))
					{
						// The list is fetched now, and again when the success dialog's OK is
						// pressed, because showSuccessDialog also calls autoReorder.
						autoReorder();
						showSuccessDialog(responseData.getString("message"));
					}
			}
			else if (responseData!=null) 
			{
				// A server skip failure is replaced by a clearer message. For example, "Skip Next
				// Delivery failure." is shown as "Next delivery cannot exceed last delivery date."
				if (responseData.getString("message").contains("Skip Next Delivery failure.")) {
					showFailureDialog("Next delivery cannot exceed last delivery date.");
				}
				else
					showFailureDialog(responseData.getString("message"));
				// For a "No Order." reply, showFailureDialog above shows the learn panel instead
				// of a dialog, and this line hides the empty item list, so only the panel is
				// visible.
				if (responseData.getString("message").contains("No Order.")) {
					rootView.findViewById(R.id.ll_items).setVisibility(LinearLayout.INVISIBLE);
				}
			}
			else
				Toast.makeText(getActivity().getApplicationContext(), "Network Error", Toast.LENGTH_SHORT).show();
		}
		catch (JSONException je)
		{
			je.printStackTrace();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	/**
	 * Show failure dialog
	 */
	public void showFailureDialog(String message)
	{
		// The comparison is exact apart from letter case, so "No Order." opens the help panel,
		// while a longer message that only contains it still gets an alert.
		if (!message.equalsIgnoreCase("No Order.")) {
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
			alertDialog.setCancelable(true);
			alertDialog.setMessage(message);
			alertDialog.setPositiveButton("OK",new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					dialog.dismiss();
				}
			});
			AlertDialog dialog = alertDialog.create();
			dialog.show();
		}
		else {
			// The help panel holds the learn link, whose click onClick handles, together with a
			// fixed explanation text.
			rootView.findViewById(R.id.ll_leran).setVisibility(LinearLayout.VISIBLE);
			UtilFunction.TypeFaceArial(((TextView) rootView.findViewById(R.id.tv)),getActivity().getAssets());
			UtilFunction.TypeFaceArial(((TextView) rootView.findViewById(R.id.learn)),getActivity().getAssets());
			((TextView) rootView.findViewById(R.id.tv)).setText("You do not have any items in Auto Reorder list.");
		}
	}
	/**
	 * Show success dialog
	 */
	public void showSuccessDialog(String message)
	{
		AlertDialog.Builder  alertDialog = new AlertDialog.Builder(getActivity());
		// The dialog cannot be dismissed by Back, so the user must press OK, and that press is
		// what triggers the list refresh.
		alertDialog.setCancelable(false);
		alertDialog.setMessage(message);
		alertDialog.setPositiveButton("OK",new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
				autoReorder();
			}
		});
		AlertDialog dialog = alertDialog.create();
		dialog.show();
	}
	/**
	 * Maps a dosage form name to its drawable, ignoring letter case; names that match nothing,
	 * such as "Capsules", give R.drawable.default1, and a null type throws NullPointerException.
	 */
	public int imageType(String type)
	{
		return type.equalsIgnoreCase("Syrup") ? R.drawable.syrup:
			type.equalsIgnoreCase("Tablet") ? R.drawable.tablet:
			type.equalsIgnoreCase("Capsule") ? R.drawable.capsule:
			type.equalsIgnoreCase("Injection") ? R.drawable.injection:
			type.equalsIgnoreCase("Cream") ? R.drawable.cream:
			type.equalsIgnoreCase("Gel") ? R.drawable.gel:
			type.equalsIgnoreCase("Drop") ? R.drawable.drop:
			type.equalsIgnoreCase("Liquid") ? R.drawable.liquid:
			type.equalsIgnoreCase("Eye Drop") ? R.drawable.eye_drops:
			type.equalsIgnoreCase("Powder") ? R.drawable.powder:
			type.equalsIgnoreCase("Strip") ? R.drawable.strip:
			type.equalsIgnoreCase("Soap") ? R.drawable.soap:
			type.equalsIgnoreCase("Sachet") ? R.drawable.sachet:
			type.equalsIgnoreCase("Aerosol") ? R.drawable.aerosol:	
			type.equalsIgnoreCase("Powder for Injection") ? R.drawable.powderforinjection:
			type.equalsIgnoreCase("Respule") ? R.drawable.respule:
			type.equalsIgnoreCase("Inhaler") ? R.drawable.inhaler:
					type.equalsIgnoreCase("Lotion") ? R.drawable.lotion:
						type.equalsIgnoreCase("I.V.") ? R.drawable.iv:
							type.equalsIgnoreCase("Suppository") ? R.drawable.suppository:
								type.equalsIgnoreCase("Ointment") ? R.drawable.ointment:
									type.equalsIgnoreCase("Spray") ? R.drawable.spray:
										type.equalsIgnoreCase("Mouthwash") ? R.drawable.mouthwash:
											type.equalsIgnoreCase("Oil") ? R.drawable.oil:
												type.equalsIgnoreCase("Patch") ? R.drawable.patch:
													type.equalsIgnoreCase("Shampoo") ? R.drawable.shampoo:
														type.equalsIgnoreCase("Granules") ? R.drawable.granules:
															type.equalsIgnoreCase("Powder for Oral Suspension") ? R.drawable.powderfororalsuspension:
																type.equalsIgnoreCase("Facewash") ? R.drawable.facewash:
																	type.equalsIgnoreCase("Foam") ? R.drawable.foam:
																		type.equalsIgnoreCase("Paste") ? R.drawable.paste:
																			R.drawable.default1;

	}
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.learn:
			FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
			AutoReorder pt=new AutoReorder();
			// This fragment is set as the target of the help page, and the transaction is added to
			// the back stack, so Back returns here and the list is fetched again.
			pt.setTargetFragment(this, 0);
			ft.replace(R.id.frame_container, pt);
			ft.addToBackStack(null);
			ft.commit();
			break;

			default:
			break;
		}
	}
}
