/*
 * Checkout screen that shows the bag total, the delivery address and the preferred time, then
 * places the order in two server round trips. onCreateView reads the amounts from the fragment
 * arguments, starts the viewAddress request and builds orderView from the local cart table. Place
 * order asks about instructions, then orderDetails sends checkOrderStcok. Every reply comes back
 * through getServerResponse, which routes on requestKey: a viewAddress reply sets addressId, which
 * must be set before an order can be placed; a clean stock check calls hitserv; an order reply
 * clears the cart and opens OrderConfirmation.
 */
package com.quabeza.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lanlato.HomeScreen;
import com.lanlato.R;
import com.quabeza.bean.RequestBean;
import com.quabeza.db.DbAdapter;
import com.quabeza.network.NetworkHandler;
import com.quabeza.sharedpreference.SharedPreferenceWriter;
import com.quabeza.utils.UtilFunction;

import java.text.DecimalFormat;
import java.util.ArrayList;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyBagFinal extends Fragment implements View.OnClickListener
{
	private View rootView;	
	/**
	 * Shown as the preferred time and sent as preferredTime; it stays "Immediate" unless the
	 * preferdtime argument or setPrefferedTime supplies another value.
	 */
	private String time = "Immediate";
	/**
	 * Stays empty until a viewAddress reply lists at least one address, and while it is empty
	 * onClick refuses to place the order.
	 */
	private String addressId = "";
	/**
	 * Bag items parsed from the "val" argument in onCreateView; hitserv sends them unchanged as
	 * the "Order" array.
	 */
	JSONArray array;
	ArrayList<String> quanty;
	ArrayList<String> qArrayList;
	/**
	 * Set back to true at the start of each checkOrderStcok reply and cleared on the first item
	 * whose requested quantity exceeds stock.
	 */
	boolean flag=true;
	/**
	 * Comma-separated "COLUMN_ID:COLUMN_type" pairs from the cart table, for example rows (12, A)
	 * and (7, B) give "12:A,7:B"; an empty string means the cart is empty and no order request is
	 * sent.
	 */
	String orderView = "";
	/**
	 * Trimmed text from the instructions dialog, passed to hitserv once the stock check passes.
	 */
	String instr = "";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// The preferdtime argument is read only while rootView is still null, that is on the first
		// creation; when the view is rebuilt after returning from the back stack, the value set
		// through setPrefferedTime is kept.
		if(rootView==null && getArguments().getString("preferdtime")!=null)
			time=getArguments().getString("preferdtime");
		rootView = inflater.inflate(R.layout.mybag_final, null);
		((HomeScreen) getActivity()).setHometitleGone();
		((TextView) rootView.findViewById(R.id.tv_preferredtime)).setText(time);
		// The cast on the line above runs without this check, so the HomeScreen branch only guards
		// the toolbar changes.
		if(getActivity() instanceof HomeScreen)
		{
			((HomeScreen) getActivity()).menuVisibityInvisible();
			((HomeScreen) getActivity()).backVisibityGone();
			((HomeScreen) getActivity()).setRightStatus("close");
			((HomeScreen) getActivity()).crossOn();
			((HomeScreen) getActivity()).setTitle("My Bag");
		}
		quanty = new ArrayList<String>();
		qArrayList = new ArrayList<String>();
		// The address and time rows open other fragments with this one as target, and the place
		// order button starts the instructions dialog.
		rootView.findViewById(R.id.rl_add_new_address).setOnClickListener(this);
		rootView.findViewById(R.id.rl_preferredtime).setOnClickListener(this);
		rootView.findViewById(R.id.tv_placeorder).setOnClickListener(this);
		applyfonts();
		// Runs on every view creation, so the address card is refreshed when the user comes back
		// from adding or editing an address.
		viewAddress();
		try{
			// Two fixed decimals with the default locale's grouping, so 1250.5 becomes "1,250.50"
			// in a locale that groups with commas.
			DecimalFormat df = new DecimalFormat();
			df.setMaximumFractionDigits(2);
			df.setMinimumFractionDigits(2);
			array=new JSONArray(getArguments().getString("val"));
			// Each optional billing row stays hidden unless its amount is above zero.
			if(Double.parseDouble(getArguments().getString("del"))>0)
			{
				rootView.findViewById(R.id.rl_deliverycharges).setVisibility(View.VISIBLE);
				((TextView)rootView.findViewById(R.id.tv_deliverychargesamount)).setText("Rs. "+df.format(Double.parseDouble(getArguments().getString("del"))));
			}
			if(Double.parseDouble(getArguments().getString("dis"))>0)
			{
				rootView.findViewById(R.id.rl_discount).setVisibility(View.VISIBLE);
				((TextView)rootView.findViewById(R.id.tv_discountamount)).setText("Rs. "+df.format(Double.parseDouble(getArguments().getString("dis"))));
			}
			if(Double.parseDouble(getArguments().getString("red"))>0)
			{
				rootView.findViewById(R.id.rl_wallet).setVisibility(View.VISIBLE);
				rootView.findViewById(R.id.rl_discount).setVisibility(View.VISIBLE);
				((TextView)rootView.findViewById(R.id.tv_wallet)).setText("Rs. "+df.format(Double.parseDouble(getArguments().getString("red"))));
			}
			((TextView)rootView.findViewById(R.id.tv_bagamount)).setText("Rs. "+df.format(Double.parseDouble(getArguments().getString("total"))));
			((TextView)rootView.findViewById(R.id.tv_totalchargesamount)).setText("Rs. "+df.format(Double.parseDouble(getArguments().getString("total"))+Double.parseDouble(getArguments().getString("del"))-(Double.parseDouble(getArguments().getString("dis"))+Double.parseDouble(getArguments().getString("red")))));
		}catch(JSONException e)
		{
			e.printStackTrace();
		}
		// Builds orderView and the quantity list from the cart rows in table order; a row with a
		// missing column is skipped by the catch blocks, and the loop continues.
		Cursor c=DbAdapter.getInstance(getActivity()).fetchQuery("select * from cart");
		if(c!=null && c.getCount()>0)
		{

			c.moveToFirst();
			do{

				try {
					if(orderView.equalsIgnoreCase(""))
					{
						orderView=c.getString(c.getColumnIndexOrThrow("COLUMN_ID"))+":"+c.getString(c.getColumnIndexOrThrow("COLUMN_type"));
					}else
					{
						orderView+=","+c.getString(c.getColumnIndexOrThrow("COLUMN_ID"))+":"+c.getString(c.getColumnIndexOrThrow("COLUMN_type"));
					}
					qArrayList.add(c.getString(c.getColumnIndexOrThrow("COLUMN_QUANTITY")));
				}
				catch(IllegalArgumentException e) {
					e.printStackTrace();
				}
				catch(Exception e) {
					e.printStackTrace();
				}

			}while(c.moveToNext());
		}
		if(c!=null)
			c.close();
		return rootView;
	}

	public void setPrefferedTime(String time)
	{
		this.time = time;
	}

	@Override
	public void onClick(View v)
	{
		switch(v.getId())
		{
		case R.id.rl_add_new_address:
			// The label reads "Edit / Change Address" only after getServerResponse has found at
			// least one saved address, so the label decides whether to open the edit flow or the
			// add flow.
			if(((TextView)rootView.findViewById(R.id.tv_add_new_address)).getText().toString().equalsIgnoreCase("Edit / Change Address"))
			{
				FragmentManager fm = getActivity().getSupportFragmentManager();				
				FragmentTransaction ft = fm.beginTransaction();
				Bundle b=new Bundle();
				b.putString("message", "Edit");
				ViewAddress pt=new ViewAddress();
				pt.setArguments(b);
				// Setting this fragment as target lets the opened fragment reach back to this
				// checkout screen.
				pt.setTargetFragment(this, 0);
				ft.replace(R.id.frame_container,pt);
				// On the back stack, so pressing back returns here and runs onCreateView and
				// onResume again.
				ft.addToBackStack(null);
				ft.commit();
			}else
			{
				FragmentManager fm = getActivity().getSupportFragmentManager();
				FragmentTransaction ft = fm.beginTransaction();
				AddAdress pt = new AddAdress();
				Bundle b=new Bundle();
				b.putString("message", "Add");
				pt.setArguments(b);
				pt.setTargetFragment(this, 0);
				ft.replace(R.id.frame_container,pt);
				ft.addToBackStack(null);
				ft.commit();
			}
			break;
		case R.id.rl_preferredtime:
			// A time can only be picked when sosDelivery is "no"; an SOS delivery only gets a
			// toast.
			if(getArguments().getString("sosDelivery").equalsIgnoreCase("no"))
			{
				FragmentManager fm = getActivity().getSupportFragmentManager();				
				FragmentTransaction ft = fm.beginTransaction();				
				PrefferedTime pt=new PrefferedTime();
				pt.setTargetFragment(this, 0);
				Bundle b=new Bundle();
				b.putString("imm", "Select time");
				// The opening, closing and current times are taken from shared preferences for
				// PrefferedTime to work from.
				b.putString("open", SharedPreferenceWriter.getInstance(getActivity()).getString("open"));
				b.putString("close", SharedPreferenceWriter.getInstance(getActivity()).getString("close"));
				b.putString("current", SharedPreferenceWriter.getInstance(getActivity()).getString("current"));
				pt.setArguments(b);
				ft.replace(R.id.frame_container,pt);
				ft.addToBackStack(null);
				ft.commit();
			}else
			{
				Toast.makeText(getActivity(), "You have choosen SOS Delivery", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.tv_placeorder:
			// An empty addressId means no address has come back from the server yet, so the order
			// cannot go out.
			if(addressId.equalsIgnoreCase(""))
			{
				Toast.makeText(getActivity(), "Please add address", Toast.LENGTH_SHORT).show();
			}else
			{
				AlertDialog.Builder a =new AlertDialog.Builder(getActivity())
				.setMessage("Do you want to add some instructions?") 
				.setPositiveButton("Yes", new DialogInterface.OnClickListener()
				{									
					public void onClick(DialogInterface dialog, int which) 
					{
						// The Yes path opens a custom dialog that reuses the name-editing layout
						// as an instructions box.
						final Dialog d=new Dialog(getActivity(),R.style.ThemeDialogCustom);
						d.setContentView(R.layout.editnamedialog);
						d.setCancelable(true);
						d.show();
						((EditText) d.findViewById(R.id.et_firstname)).setHint("Enter instructions");
						d.findViewById(R.id.sendName).setOnClickListener(new View.OnClickListener()
						{									
							@Override
							public void onClick(View arg0)
							{
								// Send needs non-blank text; it hides the keyboard, stores the
								// trimmed text in instr and only then starts the stock check.
								if(((EditText)d.findViewById(R.id.et_firstname)).getText().toString().trim().length()>0)
								{
									EditText myEditText;
									myEditText = (EditText) d.findViewById(R.id.et_firstname);
									InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
									imm.hideSoftInputFromWindow(myEditText.getWindowToken(), 0);
									d.dismiss();
									instr =((EditText)d.findViewById(R.id.et_firstname)).getText().toString().trim();
									if(!orderView.equalsIgnoreCase(""))
									{
										orderDetails();
									}
								}else
								{
									Toast.makeText(getActivity(), "Please enter instructions", Toast.LENGTH_SHORT).show();
								}

							}
						});
						d.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener()
						{									
							@Override
							public void onClick(View arg0)
							{
								// Cancel still goes on to the stock check, without changing instr.
								EditText myEditText;
								myEditText = (EditText) d.findViewById(R.id.et_firstname);
								if(!orderView.equalsIgnoreCase(""))
								{
									orderDetails();
								}
								InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
								imm.hideSoftInputFromWindow(myEditText.getWindowToken(), 0);
								d.dismiss();
							}
						});
					}
				})
				.setNegativeButton("No", new DialogInterface.OnClickListener() 
				{			
					@Override
					public void onClick(DialogInterface dialog, int which) 
					{
						// Answering No skips the instructions and starts the stock check at once.
						if(!orderView.equalsIgnoreCase(""))
						{
							orderDetails();
						}							
					}
				});
				a.show();
			}
			break;
		}
	}
	/**
	 * The stock check comes first: it posts the token, the depot id and orderView, and the
	 * server's reply returns to getServerResponse under the key checkOrderStcok.
	 */
	public void orderDetails()
	{
		MultipartEntity reqEntity = new MultipartEntity(
				HttpMultipartMode.BROWSER_COMPATIBLE);
		try{
			RequestBean rBean = new RequestBean();
			rBean.setActivity(getActivity());
			rBean.setFragment(this);
			rBean.setLoader(true);
			// This method name must match the requestKey branch in getServerResponse that compares
			// stock and then calls hitserv.
			rBean.setMethodName("checkOrderStcok");
			reqEntity.addPart("token",new StringBody(SharedPreferenceWriter.getInstance(getActivity()).getString("Token")));
			reqEntity.addPart("depotId",new StringBody(SharedPreferenceWriter.getInstance(getActivity()).getString("DEPOT_ID")));
			reqEntity.addPart("orderView",new StringBody(orderView));
			NetworkHandler networkHandler = new NetworkHandler(rBean);
			networkHandler.execute(new MultipartEntity[]{reqEntity});	
		}catch(Exception e)
		{
			e.printStackTrace();
			Log.e("IsCareNeeded", "Exception="+e.toString());
		}
	}
	/**
	 * Builds the final order JSON and sends it under the method name "order". Only the
	 * checkOrderStcok branch of getServerResponse calls it, after every bag item has passed the
	 * stock check.
	 */
	public void hitserv(String ins)
	{
		JSONObject o=null;
		try
		{
			o = new JSONObject();
			o.put("Order", array);
			// Same formula as the total on screen, but unformatted, so 500 + 40 - (50 + 20) is
			// sent as "470.0".
			o.put("total", ((Double.parseDouble(getArguments().getString("total"))+Double.parseDouble(getArguments().getString("del")))-((Double.parseDouble(getArguments().getString("dis"))+Double.parseDouble(getArguments().getString("red"))))+""));
			o.put("sosDelivery",getArguments().getString("sosDelivery"));
			o.put("prescriptionId", getArguments().getString("prescriptionId"));
			o.put("addressId", addressId);
			// the time shown: the preferdtime argument, or the one chosen through setPrefferedTime
			o.put("preferredTime", time);
			o.put("redeemPoint", getArguments().getString("red"));
			// The "addred" argument goes out as the coupon discount, and getServerResponse later
			// passes it to OrderConfirmation as "cash".
			o.put("coupanDiscount", getArguments().getString("addred"));
			o.put("bagTotal", getArguments().getString("total"));
			o.put("discount", getArguments().getString("dis"));
			o.put("deviverycharge", getArguments().getString("del"));
			o.put("instruction", ins);
			o.put("token",SharedPreferenceWriter.getInstance(getActivity()).getString("Token"));
			o.put("depotId", SharedPreferenceWriter.getInstance(getActivity()).getString("DEPOT_ID"));
			Log.e("depotID", SharedPreferenceWriter.getInstance(getActivity()).getString("DEPOT_ID"));
		}catch(Exception e)
		{
			e.printStackTrace();
		}
		// The payload travels as a JSON object, which is why the multipart array passed to execute
		// below is empty.
		RequestBean request = new RequestBean();
		request.setActivity(getActivity());
		request.setFragment(this);
		request.setLoader(true);
		try {
			request.setJsonObject(o);
		}catch (Exception e) {
			e.printStackTrace();
		}
		request.setMethodName("order");
		NetworkHandler networkHandler=new NetworkHandler(request);
		networkHandler.execute(new MultipartEntity[0]);	
	}
	/**
	 * Avenir Light for the detail labels, Avenir Book for the two total labels and Helvetica
	 * Medium for the place order button.
	 */
	private void applyfonts()
	{
		UtilFunction.TypeFaceAvenirLight((TextView) rootView.findViewById(R.id.tv_itemcount), getActivity().getAssets());
		UtilFunction.TypeFaceAvenirLight((TextView) rootView.findViewById(R.id.tv_name), getActivity().getAssets());
		UtilFunction.TypeFaceAvenirLight((TextView) rootView.findViewById(R.id.tv_address), getActivity().getAssets());
		UtilFunction.TypeFaceAvenirLight((TextView) rootView.findViewById(R.id.tv_address1), getActivity().getAssets());
		UtilFunction.TypeFaceAvenirLight((TextView) rootView.findViewById(R.id.tv_address2), getActivity().getAssets());
		UtilFunction.TypeFaceAvenirLight((TextView) rootView.findViewById(R.id.tv_mobile), getActivity().getAssets());
		UtilFunction.TypeFaceAvenirLight((TextView) rootView.findViewById(R.id.tv_edit_address), getActivity().getAssets());
		UtilFunction.TypeFaceAvenirLight((TextView) rootView.findViewById(R.id.tv_add_new_address), getActivity().getAssets());
		UtilFunction.TypeFaceAvenirLight((TextView) rootView.findViewById(R.id.tv_preffered_delivery_option), getActivity().getAssets());
		UtilFunction.TypeFaceAvenirLight((TextView) rootView.findViewById(R.id.tv_preferredtime), getActivity().getAssets());
		UtilFunction.TypeFaceAvenirLight((TextView) rootView.findViewById(R.id.tv_billing_details), getActivity().getAssets());
		UtilFunction.TypeFaceAvenirLight((TextView) rootView.findViewById(R.id.tv_baglable), getActivity().getAssets());
		UtilFunction.TypeFaceAvenirLight((TextView) rootView.findViewById(R.id.tv_bagamount), getActivity().getAssets());
		UtilFunction.TypeFaceAvenirLight((TextView) rootView.findViewById(R.id.tv_discountlable), getActivity().getAssets());
		UtilFunction.TypeFaceAvenirLight((TextView) rootView.findViewById(R.id.tv_discountamount), getActivity().getAssets());
		UtilFunction.TypeFaceAvenirLight((TextView) rootView.findViewById(R.id.tv_deliverychargeslable), getActivity().getAssets());
		UtilFunction.TypeFaceAvenirLight((TextView) rootView.findViewById(R.id.tv_deliverychargesamount), getActivity().getAssets());
		UtilFunction.TypeFaceAvenirLight((TextView) rootView.findViewById(R.id.tv_wallet), getActivity().getAssets());
		UtilFunction.TypeFaceAvenirLight((TextView) rootView.findViewById(R.id.tv_wallet1), getActivity().getAssets());
		UtilFunction.TypeFaceAvenirBook((TextView) rootView.findViewById(R.id.tv_totalchargeslable), getActivity().getAssets());
		UtilFunction.TypeFaceAvenirBook((TextView) rootView.findViewById(R.id.tv_totalchargesamount), getActivity().getAssets());
		UtilFunction.TypeFaceHelveticaMedium((TextView) rootView.findViewById(R.id.tv_placeorder), getActivity().getAssets());
	}

	/**
	 * Posts only the token; the reply under the key viewAddress fills the address card and
	 * addressId.
	 */
	public void viewAddress()
	{
		MultipartEntity reqEntity = new MultipartEntity(
				HttpMultipartMode.BROWSER_COMPATIBLE);
		try{
			RequestBean rBean = new RequestBean();
			rBean.setActivity(getActivity());
			rBean.setFragment(this);
			rBean.setLoader(true);
			rBean.setMethodName("viewAddress");
			reqEntity.addPart("token",new StringBody(SharedPreferenceWriter.getInstance(getActivity()).getString("Token")));
			NetworkHandler networkHandler = new NetworkHandler(rBean);
			networkHandler.execute(new MultipartEntity[]{reqEntity});	
		}catch(Exception e)
		{
			e.printStackTrace();
			Log.e("IsCareNeeded", "Exception="+e.toString());
		}
	}

	/**
	 * Callback for all three requests sent from this fragment. A SUCCESS status is routed by
	 * requestKey, any other non-null reply shows its message in a dialog, and a null reply shows a
	 * network error toast. JSON and other exceptions are printed and otherwise ignored.
	 */
	public void getServerResponse(JSONObject responseData)
	{
		JSONObject obj;
		try
		{
			if(responseData!=null && !responseData.isNull("status") && responseData.getString("status").equalsIgnoreCase("SUCCESS"))
			{
				if(responseData.getString("requestKey").equalsIgnoreCase("viewAddress"))
				{				
					// A successful address fetch clears the First_Time flag, and a FAILURE reply
					// for the same request sets it back to true.
					SharedPreferenceWriter.getInstance(getActivity()).writeBooleanValue("First_Time", false);
					if(!responseData.isNull("response"))
					{
						obj = responseData.getJSONObject("response");						
						if(!obj.isNull("address"))	
						{
							// This local array shadows the field, so the bag items in the field
							// are not changed here.
							JSONArray array=obj.getJSONArray("address");
							if(array!=null && array.length()>0)
							{
								((TextView) rootView.findViewById(R.id.tv_add_new_address)).setText("Edit / Change Address");
								int i=0;
								// Finds the first address whose defaultAddress is "yes" and stops
								// there, so i keeps its index; if none matches, i ends equal to
								// the array length.
								for(i=0;i<array.length();i++)
								{
									if(array.getJSONObject(i).getString("defaultAddress").equalsIgnoreCase("yes"))	
									{
										JSONObject address=array.getJSONObject(i);
										((TextView)rootView.findViewById(R.id.tv_name)).setText(address.getString("name"));
										((TextView)rootView.findViewById(R.id.tv_address1)).setText(address.getString("hno"));
										((TextView)rootView.findViewById(R.id.tv_address2)).setText(address.getString("location")+","+address.getString("city"));
										((TextView)rootView.findViewById(R.id.tv_address)).setText(address.getString("street"));
										((TextView)rootView.findViewById(R.id.tv_mobile)).setText("Mobile : "+address.getString("pin"));
										addressId =address.getString("id");
										break;
									}
								}
								// obj still holds the response object here, not an address, so
								// NAME is taken from the response's own name field.
								SharedPreferenceWriter.getInstance(getActivity()).writeStringValue("NAME", obj.getString("name"));
								// no default address: fall back to the first one
								if(i==array.length())
								{
									obj=array.getJSONObject(0);
									((TextView)rootView.findViewById(R.id.tv_name)).setText(obj.getString("name"));
									((TextView)rootView.findViewById(R.id.tv_address)).setText(obj.getString("hno")+","+obj.getString("street"));
									((TextView)rootView.findViewById(R.id.tv_address1)).setText(obj.getString("subLocation"));
									((TextView)rootView.findViewById(R.id.tv_address2)).setText(obj.getString("location"));
									((TextView)rootView.findViewById(R.id.tv_mobile)).setText("Mobile : "+obj.getString("pin"));
									addressId =obj.getString("id");
								}else
								{
									obj=array.getJSONObject(i);
									((TextView)rootView.findViewById(R.id.tv_name)).setText(obj.getString("name"));
									((TextView)rootView.findViewById(R.id.tv_address)).setText(obj.getString("hno")+","+obj.getString("street"));
									((TextView)rootView.findViewById(R.id.tv_address1)).setText(obj.getString("subLocation"));
									((TextView)rootView.findViewById(R.id.tv_address2)).setText(obj.getString("location"));
									((TextView)rootView.findViewById(R.id.tv_mobile)).setText("Mobile : "+obj.getString("pin"));
									addressId =obj.getString("id");
								}
							}					
						}				
					} 
				}else if(responseData.getString("requestKey").equalsIgnoreCase("order"))
				{
					// After a successful order the cart table is emptied and the bag count on
					// HomeScreen is updated before the confirmation screen opens.
					DbAdapter dbAdapter= DbAdapter.getInstance(getActivity());
					dbAdapter.delete("cart");
					((HomeScreen)getActivity()).writeBagCount(false);
					Intent intent=new Intent(getActivity(),OrderConfirmation.class);
					intent.putExtra("order", responseData.getJSONObject("response").getString("orderNo"));
					intent.putExtra("cash", getArguments().getString("addred"));
					// The amount is rebuilt from the arguments as total + del - dis - red, without
					// formatting, for example "470.0".
					intent.putExtra("am", ""+(Double.parseDouble(getArguments().getString("total"))+Double.parseDouble(getArguments().getString("del"))-Double.parseDouble(getArguments().getString("dis"))-Double.parseDouble(getArguments().getString("red")))+"");
					startActivity(intent);

				}else if(responseData.getString("requestKey").equalsIgnoreCase("checkOrderStcok"))
				{
					// Server stock comes from response.oderDetails, while the quantities it is
					// compared with are parsed again from the "val" argument, not read from the
					// cart table.
					JSONArray stockItems=responseData.getJSONObject("response").getJSONArray("oderDetails");
					int t;
					Log.e("ma", ""+getArguments().getString("val"));
					JSONArray bagItems=new JSONArray(getArguments().getString("val"));
					// each stock check starts afresh, so a retry after a shortfall can go through
					flag=true;
					// compare requested quantities with available stock and trim the cart
					for(t=0;t<stockItems.length();t++)
					for(int v=0;v<bagItems.length();v++)
					{
						// Entry t of the server's oderDetails is compared with the entry of the
						// "val" argument that has the same id and type. Once one item falls
						// short, flag stays false for this check and the remaining items are not
						// examined.
						if(flag)
						{
							if(bagItems.getJSONObject(v).getString("item_id") .equalsIgnoreCase(stockItems.getJSONObject(t).getString("id")))
							{
								if(bagItems.getJSONObject(v).getString("type").equalsIgnoreCase(stockItems.getJSONObject(t).getString("type")))
								{

									int qty=Integer.parseInt(bagItems.getJSONObject(v).getString("qty"));
									int stockQty;
									// A decimal stock figure is cut at the point before parsing,
									// so "3.0" becomes 3; with a requested qty of 5 the check
									// fails and the cart row is set to 3.
									if(stockItems.getJSONObject(t).getString("stockQty")
											.contains("."))
										stockQty=Integer.parseInt(stockItems.getJSONObject(t).getString("stockQty").substring(0, stockItems.getJSONObject(t).getString("stockQty").indexOf(".")));
									else
										stockQty=Integer.parseInt(stockItems.getJSONObject(t).getString("stockQty"));
									// Only a shortfall changes the cart. If some stock is left,
									// the row goes through updateQuantity with the whole stock figure
									// stockQty, as MyBag reads quantities as integers; if none is left,
									// the row is removed by its COLUMN_ID.
									if(qty>stockQty)
									{
										flag=false;
										if(stockQty>0)
										{
											DbAdapter	dbAdapter= DbAdapter.getInstance(getActivity());
											try 
											{
												dbAdapter.updateQuantity(""+stockQty,stockItems.getJSONObject(t).getString("id") );
											} catch (NumberFormatException e) {
												e.printStackTrace();
											} catch (JSONException e) {
												e.printStackTrace();
											}
										}else
										{
											DbAdapter dbAdapter = DbAdapter.getInstance(getActivity());
											dbAdapter.delete("cart", "COLUMN_ID = ? ", new String[]{stockItems.getJSONObject(t).getString("id")});
										}	
									}
								}
							}
						}
					}
					// On a shortfall no order is sent: the user sees the review dialog and has to
					// press place order again.
					if(!flag)
					{
						showReviewItemsDialog();
					}else
					{
						hitserv(instr);
					}
				}
			}else if(responseData!=null)
			{
				// The inner null check repeats the outer one; only a FAILURE status on a
				// viewAddress reply touches First_Time, and every non-success reply still shows
				// its message below.
				if(responseData!=null && !responseData.isNull("status") && responseData.getString("status").equalsIgnoreCase("FAILURE"))
				{
					if(responseData.getString("requestKey").equalsIgnoreCase("viewAddress"))
					{
						SharedPreferenceWriter.getInstance(getActivity()).writeBooleanValue("First_Time", true);
					}
				}	
				showFailureDialog(responseData.getString("message"));
			}else
			{
				Toast.makeText(getActivity(), "Network Error", Toast.LENGTH_SHORT).show();
			}
		}catch (JSONException je) 
		{
			je.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Cancelable message dialog whose OK button only dismisses it.
	 */
	public void showFailureDialog(String message)
	{
		AlertDialog.Builder alertDialog=new AlertDialog.Builder(getActivity());		
		alertDialog.setCancelable(true);		
		alertDialog.setMessage(message);
		alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener()
		{			
			@Override
			public void onClick(DialogInterface dialog, int which)
			{				
				dialog.dismiss();
			}
		});
		alertDialog.create().show(); 
	}
	/**
	 * Shown after a stock check that trimmed the cart; OK only dismisses, and the user stays on
	 * this screen.
	 */
	public void showReviewItemsDialog()
	{
		AlertDialog.Builder alertDialog=new AlertDialog.Builder(getActivity());		
		alertDialog.setCancelable(true);		
		alertDialog.setTitle("Review items in bag");
		alertDialog.setMessage("Sorry,there is a change in availablty of some items in your bag.please review items in your bag");
		alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener()
		{			
			@Override
			public void onClick(DialogInterface dialog, int which)
			{				
				dialog.dismiss();
			}
		});
		alertDialog.create().show(); 
	}
	/**
	 * Not cancelable, so the user must press OK, which dismisses the dialog and pops the back
	 * stack to leave this fragment.
	 */
	public void showSuccessDialog(String message)
	{
		AlertDialog.Builder alertDialog=new AlertDialog.Builder(getActivity());		
		alertDialog.setCancelable(false);		
		alertDialog.setMessage(message);
		alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener()
		{			
			@Override
			public void onClick(DialogInterface dialog, int which)
			{				
				dialog.dismiss();
				getActivity().getSupportFragmentManager().popBackStack();
			}
		});
		alertDialog.create().show(); 
	}	
	@Override
	public void onResume() {
		super.onResume();
		// orderView is cleared first, so rebuilding it here after onCreateView adds no duplicate
		// pairs and picks up cart changes made while another fragment was in front.
		orderView ="";
		Cursor c=DbAdapter.getInstance(getActivity()).fetchQuery("select * from cart");
		if(c!=null && c.getCount()>0)
		{

			c.moveToFirst();
			do{

				try {
					if(orderView.equalsIgnoreCase(""))
					{
						orderView=c.getString(c.getColumnIndexOrThrow("COLUMN_ID"))+":"+c.getString(c.getColumnIndexOrThrow("COLUMN_type"));
					}else
					{
						orderView+=","+c.getString(c.getColumnIndexOrThrow("COLUMN_ID"))+":"+c.getString(c.getColumnIndexOrThrow("COLUMN_type"));
					}
					qArrayList.add(c.getString(c.getColumnIndexOrThrow("COLUMN_QUANTITY")));
				}
				catch(IllegalArgumentException e) {
					e.printStackTrace();
				}
				catch(Exception e) {
					e.printStackTrace();
				}

			}while(c.moveToNext());

		}
		if(c!=null)
			c.close();
	}
}
