/*
 * Shows the user's saved medicines and products as a list of rows fetched from the server, and
 * lets each row be opened, removed, added to the local cart or requested when out of stock.
 * onCreateView sets up the host screen and calls saveItem, which posts the token and depot id
 * through NetworkHandler with a RequestBean that points back at this fragment. getServerResponse
 * branches on requestKey values that match the method names the three request methods set. The
 * saveItem reply rebuilds the rows, a deleteFromFavourite reply calls saveItem again to reload,
 * and a requestOutOfStock reply shows its message. rootView is shared by all of these, and
 * requests are only sent after it is inflated.
 */
package com.quabeza.fragment;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StrikethroughSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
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
import java.util.ArrayList;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnClickListener so the two header rows set up in onCreateView share one click handler
 * that switches on view id.
 */
public class SavedItems extends Fragment implements OnClickListener {
	
	/**
	 * Root of the inflated layout; getServerResponse, showFailureDialog and the delayed bag banner
	 * all look up their views through it.
	 */
	private View rootView;
	private String typeRequest="";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		rootView=inflater.inflate(R.layout.saveditems, null);
		
		if (getActivity() instanceof HomeScreen) 
		{
			((HomeScreen) getActivity()).menuVisibityInvisible();
			((HomeScreen) getActivity()).backVisibityGone();
			((HomeScreen) getActivity()).setRightStatus("close");
			((HomeScreen)getActivity()).crossOn();
			((HomeScreen)getActivity()).setHometitleGone();
			((HomeScreen)getActivity()).setTitle("Saved Items");
		}
		
		UtilFunction.TypeFaceAvenirLight((TextView)rootView.findViewById(R.id.tv_itemcount),getActivity().getAssets());
		UtilFunction.TypeFaceAvenirBook((TextView)rootView.findViewById(R.id.tv_saved),getActivity().getAssets());
		UtilFunction.TypeFaceAvenirBook((TextView)rootView.findViewById(R.id.tv_auto_reorder),getActivity().getAssets());
		
		// A non-null "Bag" argument hides the auto-reorder and saved-items rows and their four
		// divider views, leaving only the item list; click listeners are still attached to the
		// hidden rows below.
		if (getArguments()!=null && getArguments().getString("Bag")!=null) {
			
			rootView.findViewById(R.id.rl_autoreorder).setVisibility(View.GONE);
			rootView.findViewById(R.id.rl_saveditems).setVisibility(View.GONE);
			rootView.findViewById(R.id.v1).setVisibility(View.GONE);
			rootView.findViewById(R.id.v2).setVisibility(View.GONE);
			rootView.findViewById(R.id.v3).setVisibility(View.GONE);
			rootView.findViewById(R.id.v4).setVisibility(View.GONE);
		}
		rootView.findViewById(R.id.rl_autoreorder).setOnClickListener(this);
		rootView.findViewById(R.id.rl_saveditems).setOnClickListener(this);
		// The list starts empty and is filled only when the saveItem reply arrives, so this call
		// must come after rootView is set.
		saveItem();
		return rootView;
	}


	@Override
	public void onClick(View v) {
		FragmentTransaction ft;
		switch (v.getId()) {
		
		case R.id.rl_saveditems:
			ft = getActivity().getSupportFragmentManager().beginTransaction();
			ft.replace(R.id.frame_container, new SavedMedicine());
			ft.addToBackStack(null);
			ft.commit();
			break;
			
		case R.id.rl_autoreorder:
			ft = getActivity().getSupportFragmentManager().beginTransaction();
			AutoReorderOriginal autoReorder=new AutoReorderOriginal();
			// Registers this fragment as the target with request code 0, so AutoReorderOriginal
			// can reach back to it.
			autoReorder.setTargetFragment(this, 0);
			ft.replace(R.id.frame_container, autoReorder);
			ft.addToBackStack(null);
			ft.commit();
			
		default:
			break;
		}
		
	}

	/**
	 * Builds the list request; any exception, including one from building a StringBody, is logged
	 * and swallowed, so nothing is sent and the list stays as it was.
	 */
	public void saveItem() {
		MultipartEntity reqEntity = new MultipartEntity(
				HttpMultipartMode.BROWSER_COMPATIBLE);
		try {
			RequestBean rBean = new RequestBean();
			rBean.setActivity(getActivity());
			rBean.setFragment(this);
			rBean.setLoader(true);
			rBean.setMethodName("saveItem");
			
			// Token and depot id are read from shared preferences on every call, so a changed
			// depot takes effect on the next reload.
			reqEntity.addPart("token", new StringBody(SharedPreferenceWriter.getInstance(getActivity()).getString("Token")));
			reqEntity.addPart("depotId", new StringBody(SharedPreferenceWriter.getInstance(getActivity()).getString("DEPOT_ID")));
			NetworkHandler networkHandler = new NetworkHandler(rBean);
			networkHandler.execute(reqEntity);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("IsCareNeeded", "Exception=" + e.toString());
		}
	}

	/**
	 * Handles the replies for all three requests. A reply counts as success only when it is
	 * non-null, has a non-null status, and that status equals SUCCESS ignoring case. Anything else
	 * goes to the null check or to showFailureDialog with the reply's message. A JSON or other
	 * exception anywhere stops processing after printing its stack trace.
	 */
	public void getServerResponse(JSONObject responseData) {
		try {
			if (responseData != null&&!responseData.isNull("status")	&& responseData.getString("status").equalsIgnoreCase("SUCCESS")) {
				if (responseData.getString("requestKey").equalsIgnoreCase("saveItem")) {
					LinearLayout main=(LinearLayout)rootView.findViewById(R.id.ll_items);
					// Old rows are cleared first, so a reload after a removal does not duplicate
					// items.
					main.removeAllViews();
					if (!responseData.isNull("response")){
						final JSONObject object=responseData.getJSONObject("response");
						if (!object.isNull("saveItem")) {
							JSONArray array=object.getJSONArray("saveItem");
							// The count text comes from the array length; for example, three items
							// give "MEDICINES/PRODUCTS ( 3 )". An empty array sets a prompt
							// instead, and the loop below adds no rows.
							if (array.length()==0) {
								((TextView)rootView.findViewById(R.id.tv_itemcount)).setText("You do not have any saved items. You can add an item to you saved items list by clicking on the ");
							}else {
								((TextView)rootView.findViewById(R.id.tv_itemcount)).setText("MEDICINES/PRODUCTS ( "+array.length()+" )");
							}
							if (array!=null&&array.length()>0) {
								for (int i = 0; i < array.length(); i++) {
									// obj is final so the click listeners built for this row keep
									// the item they were created for.
									final JSONObject obj = array.getJSONObject(i);
									View view = getActivity().getLayoutInflater().inflate(R.layout.save_items_views, null);
									view.setOnClickListener(new OnClickListener() {
										
										@Override
										public void onClick(View v) {
											try {
												// Items whose type is "medicine" (any case) open
												// BuyMedicines with only the id. Every other type
												// opens DeviceDetails with the id, the name as title
												// and the type fixed to "product".
												if (obj.getString("type").equalsIgnoreCase("medicine")) {
													FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
													Fragment searchDetail=new BuyMedicines();
													Bundle args=new Bundle();
													args.putString("id", obj.getString("id"));
													searchDetail.setArguments(args);
													ft.replace(R.id.frame_container,searchDetail);
													ft.addToBackStack(null);
													ft.commit();
												}else{
													FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
													Fragment searchDetail=new DeviceDetails();
													Bundle args=new Bundle();
													args.putString("id", obj.getString("id"));
													args.putString("title", obj.getString("name"));
													args.putString("type", "product");
													searchDetail.setArguments(args);
													ft.replace(R.id.frame_container,searchDetail);
													ft.addToBackStack(null);
													ft.commit();
												}
												
												
											} catch (JSONException e) {
												e.printStackTrace();
											}
										}
									});
									// Always shows exactly two decimals, so 45.5 becomes "45.50".
									// DecimalFormat uses the default locale, so separators follow
									// the device settings.
									DecimalFormat df = new DecimalFormat();
							        df.setMaximumFractionDigits(2);
							        df.setMinimumFractionDigits(2);
									// The row is attached before its fields are parsed. If MRP,
									// Discount or stockQty is not a number, the exception leaves
									// this row partly filled and skips every later item.
									main.addView(view);
									// The MRP is shown with a leading and a trailing space, and
									// the strikethrough span covers the whole string.
									SpannableString spannable=new SpannableString(" Rs "+df.format(Double.valueOf(obj.getString("MRP")))+" ");
									spannable.setSpan(new StrikethroughSpan(), 0, (" Rs "+df.format(Double.valueOf(obj.getString("MRP")))+" ").length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
									// An empty medicineType means the item's image is loaded by
									// ImageLoader from its "image" value, passing the launcher
									// icon id. Otherwise the form name picks a bundled drawable
									// through imageType.
									if (obj.getString("medicineType").equalsIgnoreCase("")) {
										ImageLoader.getInstance(getActivity(), R.drawable.ic_launcher).DisplayImage(obj.getString("image"), ((ImageView)view.findViewById(R.id.iv_img)));
									}else {
										((ImageView)view.findViewById(R.id.iv_img)).setImageResource(imageType(obj.getString("medicineType")));
									}
									((TextView)view.findViewById(R.id.tv_totalprice)).setText(spannable);
									((TextView)view.findViewById(R.id.tv_name)).setText(obj.getString("name"));
									((TextView)view.findViewById(R.id.tv_companyname)).setText(obj.getString("manufacturer"));
									((TextView)view.findViewById(R.id.tv_quantity)).setText(obj.getString("packdetails"));
									((TextView)view.findViewById(R.id.tv_actualprice)).setText("Rs. "+df.format((Double.parseDouble(obj.getString("MRP"))-((Double.parseDouble(obj.getString("MRP"))*Double.parseDouble(obj.getString("Discount"))/100)))));
									((TextView)view.findViewById(R.id.tv_discount)).setText("("+obj.getString("Discount")+"% off)");
									int stock_total_count=Integer.parseInt(obj.getString("stockQty"));
								
									// This one-element list is decided here and read by the
									// add-to-bag listener. It holds Buy when stoclAvail is yes and
									// stockQty is above zero, outStock when stoclAvail is yes but
									// stockQty is zero or less, and notAvailable otherwise. It is
									// a final local so the anonymous listener can read it, and it
									// hides the field of the same name.
									final ArrayList<String> typeRequest=new ArrayList<String>();
									String  stoclAvail=obj.getString("stoclAvail");
									if (stoclAvail.equalsIgnoreCase("yes")&&stock_total_count>0) {
										((TextView) view.findViewById(R.id.tv_add_to_bag)).setText("Add to Bag");
										 typeRequest.add("Buy");
									}else if (stoclAvail.equalsIgnoreCase("yes")) {
										((TextView) view.findViewById(R.id.tv_add_to_bag)).setText("REQUEST");
										typeRequest.add("outStock");
									}else {
										((TextView) view.findViewById(R.id.tv_add_to_bag)).setText("REQUEST");
										typeRequest.add("notAvailable");
									}
									view.findViewById(R.id.tv_remove).setOnClickListener(new OnClickListener() {
										
										@Override
										public void onClick(View v) {
											try {
												AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
											    dialog.setMessage("Would you like to remove this item?");
											    // The positive button is labelled Cancel and does
											    // nothing; the negative button labelled Yes is the
											    // one that sends the removal.
											    dialog.setPositiveButton("Cancel", new DialogInterface.OnClickListener() {
											        public void onClick(DialogInterface dialog, int whichButton) {
											        	
											        }
											    });
											    dialog.setNegativeButton("Yes", new DialogInterface.OnClickListener() {
											        public void onClick(DialogInterface dialog, int whichButton) 
											        {
											        	try {
											        		// The deleteFromFavourite reply reloads the whole
											        		// list through saveItem, which is how the removed
											        		// row disappears.
											        		addOrRemoveFromFav(obj.getString("type"),obj.getString("id"));
														} catch (JSONException e) {
														e.printStackTrace();
														}
											        }
											    });
											    dialog.show();
											    
											} catch (Exception e) {
												e.printStackTrace();
											}
										}
									});
									
									view.findViewById(R.id.tv_add_to_bag).setOnClickListener(new OnClickListener() {
										
										@Override
										public void onClick(View v) {
											boolean flag=true;
											// Both out-of-stock states ask for confirmation, then
											// send the state string itself as typeRequest.
											if (typeRequest.get(0).equalsIgnoreCase("notAvailable")||typeRequest.get(0).equalsIgnoreCase("outStock")) {
												AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
											    dialog.setMessage("Currently out of stock.However you can place a request and we will stock it as soon as possilble and intimate you.Do you want to request?");
											    dialog.setPositiveButton("Cancel", new DialogInterface.OnClickListener() {
											        public void onClick(DialogInterface dialog, int whichButton) {
											        }
											    });
											    dialog.setNegativeButton("Yes", new DialogInterface.OnClickListener() {
											        public void onClick(DialogInterface dialog, int whichButton) {
											        	try {
														requestOutOfStock(typeRequest.get(0),obj.getString("id"),obj.getString("type"));
														} catch (JSONException e) {
														e.printStackTrace();
														}
											        }
											    });
											    dialog.show();
											}else if (typeRequest.get(0).equalsIgnoreCase("Buy")) {
												// On the Buy path, every cart row is scanned and
												// flag is cleared if one matches this item's id and
												// type, both compared ignoring case, so the same
												// item is not inserted twice.
												DbAdapter dbAdapter=DbAdapter.getInstance(getActivity());
												Cursor cursor=dbAdapter.fetchQuery("select * from cart");
												if (cursor!=null&&cursor.getCount()>0) {
													cursor.moveToFirst();
													do {
														try {
															if (cursor.getString(cursor.getColumnIndexOrThrow("COLUMN_ID")).equalsIgnoreCase(obj.getString("id"))&&cursor.getString(cursor.getColumnIndexOrThrow("COLUMN_type")).equalsIgnoreCase(obj.getString("type"))){
																flag=false;
																// Leaves the do-while at the first match; the cursor
																// is closed after the loop either way.
																break;
															}
														} catch (IllegalArgumentException e) {
															e.printStackTrace();
														}catch (JSONException e) {
															e.printStackTrace();
														}
													} while (cursor.moveToNext());
												}
												if (cursor!=null)
													cursor.close();
												if (flag) {
													ContentValues val=new ContentValues();
													try {
														val.put("COLUMN_ID", obj.getString("id"));
													} catch (JSONException e) {
														e.printStackTrace();
													}
													try {
														val.put("COLUMN_type", obj.getString("type"));
													} catch (JSONException e) {
														e.printStackTrace();
													}
													// A new cart entry always starts at quantity 1.
													val.put("COLUMN_QUANTITY", "1");
													dbAdapter.insertQuery(val, "cart");
													((HomeScreen)getActivity()).writeBagCount(false);
													rootView.findViewById(R.id.tv_added_in_bag).setVisibility(View.VISIBLE);
													showFailureDialog("Added to your bag");
													// Hides the added-in-bag banner 3000 ms later; the
													// lookup is wrapped in try so that a failure at that
													// point is only logged.
													new Handler().postDelayed(new Runnable() {
														
														@Override
														public void run() {
															try {
																rootView.findViewById(R.id.tv_added_in_bag).setVisibility(View.GONE);
															} catch (Exception e) {
																e.printStackTrace();
															}
														}
													}, 3000);
												}else {
													showFailureDialog("Already added to your cart");
												}
											}
										}
									});
									// Row fonts are applied after the text is set: Book for the
									// name, pack details and discounted price, and Light for the
									// rest.
									UtilFunction.TypeFaceAvenirBook((TextView)view.findViewById(R.id.tv_name),getActivity().getAssets());
									UtilFunction.TypeFaceAvenirLight((TextView)view.findViewById(R.id.tv_companyname),getActivity().getAssets());
									UtilFunction.TypeFaceAvenirBook((TextView)view.findViewById(R.id.tv_quantity),getActivity().getAssets());
									UtilFunction.TypeFaceAvenirLight((TextView)view.findViewById(R.id.tv_totalprice),getActivity().getAssets());
									UtilFunction.TypeFaceAvenirBook((TextView)view.findViewById(R.id.tv_actualprice),getActivity().getAssets());
									UtilFunction.TypeFaceAvenirLight((TextView)view.findViewById(R.id.tv_discount),getActivity().getAssets());
									UtilFunction.TypeFaceAvenirLight((TextView)view.findViewById(R.id.tv_add_to_bag),getActivity().getAssets());
									UtilFunction.TypeFaceAvenirLight((TextView)view.findViewById(R.id.tv_remove),getActivity().getAssets());
								}
							}
						}
					}
				}else if (responseData.getString("requestKey").equalsIgnoreCase("requestOutOfStock")) {
					// A requestOutOfStock reply only shows the server's message in an OK dialog.
					showFailureDialog(responseData.getString("message"));
				}else if (responseData.getString("requestKey").equalsIgnoreCase("deleteFromFavourite")) {
					saveItem();
				}
			} else if(responseData == null) {
				// A null reply shows a short toast and leaves the list untouched.
				Toast.makeText(getActivity(), "Network Error", Toast.LENGTH_SHORT)
						.show();
			} 		
			else if (responseData != null) {
				// Reached for any non-null reply whose status is missing or is not SUCCESS.
				showFailureDialog(responseData.getString("message"));
			}
		} catch (JSONException je) {
			je.printStackTrace();
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Shows the message in a cancelable OK dialog. The one exception is the exact text "No Item
	 * available." (any case), which switches the screen to its empty state: the item list is
	 * hidden, the empty-state text is shown and the count is set to 0.
	 */
	public void showFailureDialog(String message){
		if (!message.equalsIgnoreCase("No Item available.")) {
			AlertDialog.Builder alertDialog=new AlertDialog.Builder(getActivity());
			alertDialog.setCancelable(true);
			alertDialog.setMessage(message);
			alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {	
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}});
						alertDialog.create().show();
		}else {
			rootView.findViewById(R.id.ll_items).setVisibility(View.GONE);
			UtilFunction.TypeFaceAvenirBook((TextView)rootView.findViewById(R.id.text),getActivity().getAssets());
			rootView.findViewById(R.id.text).setVisibility(View.VISIBLE);
			((TextView)rootView.findViewById(R.id.text)).setText("You do not have any saved items.");
			((TextView)rootView.findViewById(R.id.tv_itemcount)).setText("MEDICINES/PRODUCTS (0 )");
		}
		
	}

	/**
	 * Sends itemId, type and token under the request name deleteFromFavourite; any exception is
	 * logged and nothing is sent.
	 */
	public void addOrRemoveFromFav(String type,String id) {
		MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
		try {
			RequestBean rBean = new RequestBean();
			rBean.setActivity(getActivity());
			rBean.setFragment(this);
			rBean.setLoader(true);
			rBean.setMethodName("deleteFromFavourite");
			reqEntity.addPart("itemId", new StringBody(id));
			reqEntity.addPart("type", new StringBody(type));
			reqEntity.addPart("token", new StringBody(SharedPreferenceWriter.getInstance(getActivity()).getString("Token")));
			NetworkHandler networkHandler = new NetworkHandler(rBean);
			networkHandler.execute(reqEntity);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("IsCareNeeded", "Exception=" + e.toString());
		}
	}
	
	/**
	 * typeRequest is the row's outStock or notAvailable state, and the item id goes in the
	 * medicineId part whatever the item's type. Depot id and token come from shared preferences,
	 * as in saveItem.
	 */
	public void requestOutOfStock(String typeRequest,String id,String type) {
		MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
		try {
			RequestBean rBean = new RequestBean();
			rBean.setActivity(getActivity());
			rBean.setFragment(this);
			rBean.setLoader(true);
			rBean.setMethodName("requestOutOfStock");
			reqEntity.addPart("medicineId", new StringBody(id));
			reqEntity.addPart("depotId", new StringBody(SharedPreferenceWriter.getInstance(getActivity()).getString("DEPOT_ID")));
			reqEntity.addPart("token", new StringBody(SharedPreferenceWriter.getInstance(getActivity()).getString("Token")));
			reqEntity.addPart("typeRequest", new StringBody(typeRequest));
			reqEntity.addPart("type", new StringBody(type));
			NetworkHandler networkHandler = new NetworkHandler(rBean);
			networkHandler.execute(reqEntity);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("IsCareNeeded", "Exception=" + e.toString());
		}
	}
	/**
	 * Maps a medicine form name to a bundled drawable by whole-string match ignoring case. For
	 * example, "TABLET" gives R.drawable.tablet, and "Powder for Injection" gives
	 * powderforinjection rather than powder, because whole strings are compared. Any unlisted name
	 * falls back to default1.
	 */
	public int imageType(String type){
		int imagevalue = 0;
		if (type.equalsIgnoreCase("Syrup")) {
			imagevalue=R.drawable.syrup;
		} else if (type.equalsIgnoreCase("Tablet")) {
			imagevalue=R.drawable.tablet;
		} else if (type.equalsIgnoreCase("Capsule")) {
			imagevalue=R.drawable.capsule;
		} else if (type.equalsIgnoreCase("Injection")) {
			imagevalue=R.drawable.injection;
		} else if (type.equalsIgnoreCase("Cream")) {
			imagevalue=R.drawable.cream;
		} else if (type.equalsIgnoreCase("Gel")) {
			imagevalue=R.drawable.gel;
		} else if (type.equalsIgnoreCase("Drop")) {
			imagevalue=R.drawable.drop;
		} else if (type.equalsIgnoreCase("Liquid")) {
			imagevalue=R.drawable.liquid;
		} else if (type.equalsIgnoreCase("Eye Drop")) {
			imagevalue=R.drawable.eye_drops;
		} else if (type.equalsIgnoreCase("Powder")) {
			imagevalue=R.drawable.powder;
		} else if (type.equalsIgnoreCase("Strip")) {
			imagevalue=R.drawable.strip;
		} else if (type.equalsIgnoreCase("Soap")) {
			imagevalue=R.drawable.soap;
		} else if (type.equalsIgnoreCase("Sachet")) {
			imagevalue=R.drawable.sachet;
		} else if (type.equalsIgnoreCase("Aerosol")) {
			imagevalue=R.drawable.aerosol;
		} else if (type.equalsIgnoreCase("Powder for Injection")) {
			imagevalue=R.drawable.powderforinjection;
		} else if (type.equalsIgnoreCase("Respule")) {
			imagevalue=R.drawable.respule;
		} else if (type.equalsIgnoreCase("Inhaler")) {
			imagevalue=R.drawable.inhaler;
		} else if (type.equalsIgnoreCase("Lotion")) {
			imagevalue=R.drawable.lotion;
		} else if (type.equalsIgnoreCase("I.V.")) {
			imagevalue=R.drawable.iv;
		} else if (type.equalsIgnoreCase("Suppository")) {
			imagevalue=R.drawable.suppository;
		} else if (type.equalsIgnoreCase("Ointment")) {
			imagevalue=R.drawable.ointment;
		} else if (type.equalsIgnoreCase("Spray")) {
			imagevalue=R.drawable.spray;
		} else if (type.equalsIgnoreCase("Mouthwash")) {
			imagevalue=R.drawable.mouthwash;
		} else if (type.equalsIgnoreCase("Oil")) {
			imagevalue=R.drawable.oil;
		} else if (type.equalsIgnoreCase("Patch")) {
			imagevalue=R.drawable.patch;
		} else if (type.equalsIgnoreCase("Shampoo")) {
			imagevalue=R.drawable.shampoo;
		} 
		else if (type.equalsIgnoreCase("Granules")) {
			imagevalue=R.drawable.granules;
		}
		else if (type.equalsIgnoreCase("Powder for Oral Suspension")) {
			imagevalue=R.drawable.powderfororalsuspension;
		}
		else if (type.equalsIgnoreCase("Facewash")) {
			imagevalue=R.drawable.facewash;
		}
		else if (type.equalsIgnoreCase("Foam")) {
			imagevalue=R.drawable.foam;
		}
		else if (type.equalsIgnoreCase("Paste")) {
			imagevalue=R.drawable.paste;
		}
		else {
			imagevalue=R.drawable.default1;
		}
		return imagevalue;
	}
}
