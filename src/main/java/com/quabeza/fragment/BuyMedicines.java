/*
 * Shows one medicine's detail screen. onCreateView inflates the layout once and sends
 * detailMedicine for the "id" argument. getServerResponse then fills in the prices, stock state,
 * drug-information rows and a list of substitutes; tapping a substitute opens another instance of
 * this fragment. The quantity, favourite, buy/request and auto-reorder controls all work from
 * fields that response sets: medicine, stock_total_count, typeRequest, isfavourite, plus
 * numberOfDays from the auto-reorder dialog. Buying writes a row to the local "cart" table through
 * DbAdapter. Actions that need a token first open LoginScreen and continue in onActivityResult.
 * Each server call is a multipart request built with a RequestBean that points back at this
 * fragment, and getServerResponse picks its branch from the reply's requestKey.
 */
package com.quabeza.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StrikethroughSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanlato.HomeScreen;
import com.lanlato.LoginScreen;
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
 * One fragment instance serves one medicine. Its own buttons go through the switch in onClick,
 * while the auto-reorder row and the substitute list get separate anonymous listeners.
 */
public class BuyMedicines extends Fragment implements View.OnClickListener {

	/**
	 * Kept between onCreateView calls, so the inflated view and everything getServerResponse wrote
	 * into it survive a return from the back stack. It is null only before the first creation.
	 */
	private View rootView;
	/**
	 * Becomes true when the detail reply marks the medicine as favourite, or when addToFavourite
	 * succeeds, and false after deleteFromFavourite succeeds. addOrRemoveFromFav reads it to
	 * choose which of the two calls to send.
	 */
	private boolean isfavourite;
	/**
	 * The "Medicine" object from the last detail reply. The buy, favourite and stock-request paths
	 * read its "id", so they depend on that reply having arrived and been parsed.
	 */
	private JSONObject medicine;
	/**
	 * The server's "stoclAvail" value. Only its comparison with "yes", together with
	 * stock_total_count, is used, to choose typeRequest.
	 */
	private String stoclAvail;
	/**
	 * Salt entries from the last detail reply; each one becomes one row in the drug-information
	 * section.
	 */
	private JSONArray salts;
	/**
	 * Renders datacontainer as the substitute list. It is created lazily and afterwards only has
	 * its list swapped through init.
	 */
	private SubCategoryDetailAdapter adapter;
	private String subs = "";
	/**
	 * Whole-number part of the server's stock count. The plus button never raises the quantity
	 * above it, and a value of 0 turns the plus tap into the out-of-stock request dialog.
	 */
	private int stock_total_count = 0;
	/**
	 * Backing list for the substitute ListView. Item clicks index into it by row position, so it
	 * must be the same list the adapter currently holds; every reassignment below is followed by
	 * adapter.init.
	 */
	private ArrayList<DataContainer> datacontainer;
	/**
	 * One of "Buy", "outStock" or "notAvailable", set from the detail reply. It decides whether
	 * tv_buynow adds to the cart or offers a stock request. It is also sent as the typeRequest
	 * field and picks the branch that handles the requestOutOfStock reply.
	 */
	private String typeRequest = "Buy";
	/**
	 * Auto-reorder interval kept as text: "0" means off, and "15", "30" or "60" are set from the
	 * dialog. It is stored in every cart row this screen inserts.
	 */
	private String numberOfDays="0";

	/**
	 * Builds the screen once per fragment instance; later calls only detach and return the same
	 * view. Host toolbar settings and auto-reorder listeners are applied on every call.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Only the first call inflates, wires listeners and sends the detail request. Returning
		// from the back stack reuses rootView with its data, so nothing is fetched again.
		if (rootView == null) {
			((HomeScreen) getActivity()).setHometitleGone();
			rootView = inflater.inflate(R.layout.buy_medicines, null);
			// Starts with an empty list so the ListView has an adapter before the reply arrives;
			// getServerResponse later replaces this list.
			datacontainer = new ArrayList<BuyMedicines.DataContainer>();
			// On a first creation adapter is still null and a new one is attached. Otherwise the
			// existing adapter is pointed at the new list and refreshed.
			if (adapter == null) {
				adapter = new SubCategoryDetailAdapter(getActivity(),
						datacontainer);
				((ListView) rootView.findViewById(R.id.lv_list))
						.setAdapter(adapter);
			} else {
				adapter.init(datacontainer);
				adapter.notifyDataSetChanged();
			}
			// Called after each change of the list's data in this class, here for the empty list.
			UtilFunction
					.setListViewHeightBasedOnItems((ListView) rootView
							.findViewById(R.id.lv_list));
			rootView.findViewById(R.id.iv_plus).setOnClickListener(this);
			rootView.findViewById(R.id.iv_minus).setOnClickListener(this);
			rootView.findViewById(R.id.tv_substitution).setOnClickListener(
					this);
			rootView.findViewById(R.id.tv_druginfo).setOnClickListener(this);
			rootView.findViewById(R.id.iv_favorite).setOnClickListener(this);
			rootView.findViewById(R.id.tv_buynow).setOnClickListener(this);
			rootView.findViewById(R.id.tv_learn_more).setOnClickListener(this);
			// Without an "id" argument no request is sent, and the fields keep their layout
			// defaults.
			if (getArguments() != null
					&& getArguments().getString("id") != null) {
				detailMedicine(getArguments().getString("id"));
			}
			applyfonts();

			((ListView) rootView.findViewById(R.id.lv_list))
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> arg0,
								View arg1, int arg2, long arg3) {
							// Tapping a substitute replaces this screen with a new BuyMedicines
							// for that row's id, with a back-stack entry so Back returns here.
							// arg2 is the row position in datacontainer.
							FragmentTransaction ft = getActivity()
									.getSupportFragmentManager()
									.beginTransaction();
							BuyMedicines buy = new BuyMedicines();
							Bundle bundle = new Bundle();
							bundle.putString("id",
									datacontainer.get(arg2).id);
							buy.setArguments(bundle);
							ft.replace(R.id.frame_container, buy);
							ft.addToBackStack(null);
							ft.commit();
						}
					});
		} else {
			// A reused view may still be attached to its previous container; Android refuses to add a
			// view that already has a parent, so it is detached first.
			ViewGroup parent = (ViewGroup) rootView.getParent();
			if (parent != null)
				parent.removeView(rootView);
		}

		// Runs on every call, including reuse, so the host's back button, bag icon and title are
		// set again each time this screen comes back.
		if (getActivity() instanceof HomeScreen) {
			((HomeScreen) getActivity()).menuVisibityGone();
			((HomeScreen) getActivity()).backVisibityVisible();
			((HomeScreen) getActivity()).setLeftStatus("onlyback");
			((HomeScreen) getActivity()).setRightStatus("bag");
			((HomeScreen) getActivity()).bagOn();
			((HomeScreen) getActivity()).setTitle("Buy Medicine");
		}

		// Set on every call, replacing the previous listener, and behaves the same as the tv_auto
		// label's listener below, so both areas toggle auto-reorder.
		rootView.findViewById(R.id.iv_auto).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Acts as a toggle. If an interval is already chosen, a tap resets it to
						// "0" and shows the unselected icon without opening the dialog, for
						// example "30" becomes "0".
						if(!numberOfDays.equals("0")){
							numberOfDays = "0";
							((ImageView) rootView.findViewById(R.id.iv_auto))
							.setImageResource(R.drawable.notselectedcircle35);
							return;
						}
						// With no interval chosen, a dialog offers 15, 30 or 60 days. Back closes
						// it, but a touch outside does not.
						final Dialog dialog=new Dialog(getActivity(),R.style.ThemeDialogCustom);
						dialog.setContentView(R.layout.thirty_or_sixty_day_dialog);
						dialog.setCancelable(true);
						dialog.setCanceledOnTouchOutside(false);
						dialog.show();
						dialog.findViewById(R.id.tv_15).setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View arg0) {
								// Each choice closes the dialog, stores its day count and shows
								// the selected icon; the 30 and 60 handlers below do the same with
								// their values.
								dialog.dismiss();
								numberOfDays="15";
								((ImageView) rootView.findViewById(R.id.iv_auto))
								.setImageResource(R.drawable.selectedcircle35);
							}
						});
						dialog.findViewById(R.id.tv_30).setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View arg0) {
								dialog.dismiss();
								numberOfDays="30";
								((ImageView) rootView.findViewById(R.id.iv_auto))
								.setImageResource(R.drawable.selectedcircle35);
							}
						});
						dialog.findViewById(R.id.tv_60).setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View arg0) {
								dialog.dismiss();
								numberOfDays="60";
								((ImageView) rootView.findViewById(R.id.iv_auto))
								.setImageResource(R.drawable.selectedcircle35);
							}
						});
						// Cancelling closes the dialog and leaves numberOfDays at "0".
						dialog.findViewById(R.id.ll_cancel).setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View arg0) {
								dialog.dismiss();
							}
						});
					}
				});
		// Same toggle and dialog as the icon, so tapping the text also switches auto-reorder.
		rootView.findViewById(R.id.tv_auto).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if(!numberOfDays.equals("0")){
							numberOfDays = "0";
							((ImageView) rootView.findViewById(R.id.iv_auto))
							.setImageResource(R.drawable.notselectedcircle35);
							return;
						}
						final Dialog dialog=new Dialog(getActivity(),R.style.ThemeDialogCustom);
						dialog.setContentView(R.layout.thirty_or_sixty_day_dialog);
						dialog.setCancelable(true);
						dialog.setCanceledOnTouchOutside(false);
						dialog.show();
						dialog.findViewById(R.id.tv_15).setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View arg0) {
								dialog.dismiss();
								numberOfDays="15";
								((ImageView) rootView.findViewById(R.id.iv_auto))
								.setImageResource(R.drawable.selectedcircle35);
							}
						});
						dialog.findViewById(R.id.tv_30).setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View arg0) {
								dialog.dismiss();
								numberOfDays="30";
								((ImageView) rootView.findViewById(R.id.iv_auto))
								.setImageResource(R.drawable.selectedcircle35);
							}
						});
						dialog.findViewById(R.id.tv_60).setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View arg0) {
								dialog.dismiss();
								numberOfDays="60";
								((ImageView) rootView.findViewById(R.id.iv_auto))
								.setImageResource(R.drawable.selectedcircle35);
							}
						});
						dialog.findViewById(R.id.ll_cancel).setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View arg0) {
								dialog.dismiss();
							}
						});
					}
				});
		return rootView;

	}

	/**
	 * Sets typefaces on the fixed header and drug-information texts. It runs once after inflation,
	 * because these views are kept with rootView; the salt rows and list rows get their fonts
	 * where they are created.
	 */
	private void applyfonts() {
		UtilFunction.TypeFaceAvenirBook((TextView) rootView
				.findViewById(R.id.tv_name), getActivity().getAssets());
		UtilFunction.TypeFaceAvenirBook((TextView) rootView.findViewById(R.id.tv), getActivity()
				.getAssets());
		UtilFunction.TypeFaceAvenirBook((TextView) rootView
				.findViewById(R.id.tv_company), getActivity().getAssets());
		UtilFunction.TypeFaceAvenirBook((TextView) rootView
				.findViewById(R.id.tv_quantity), getActivity().getAssets());
		UtilFunction.TypeFaceAvenirBook((TextView) rootView
				.findViewById(R.id.tv_auto), getActivity().getAssets());
		UtilFunction.TypeFaceAvenirBook((TextView) rootView
				.findViewById(R.id.tv_learn_more), getActivity().getAssets());
		UtilFunction.TypeFaceAvenirLight((TextView) rootView
				.findViewById(R.id.tv_totalprice), getActivity().getAssets());
		UtilFunction.TypeFaceAvenirBook((TextView) rootView
				.findViewById(R.id.tv_actualprice), getActivity().getAssets());
		UtilFunction.TypeFaceAvenirLight((TextView) rootView
				.findViewById(R.id.tv_discount), getActivity().getAssets());
		UtilFunction.TypeFaceAvenirBook((TextView) rootView.findViewById(R.id.tv_qty),
				getActivity().getAssets());
		UtilFunction.TypeFaceAvenirBook((TextView) rootView
				.findViewById(R.id.tv_qty_text),
				getActivity().getAssets());
		UtilFunction.TypeFaceHelveticaMedium((TextView) rootView
				.findViewById(R.id.tv_buynow), getActivity().getAssets());
		UtilFunction.TypeFaceAvenirLight((TextView) rootView
				.findViewById(R.id.tv_substitution), getActivity().getAssets());
		UtilFunction.TypeFaceAvenirLight((TextView) rootView
				.findViewById(R.id.tv_druginfo), getActivity().getAssets());
		UtilFunction.TypeFaceAvenirLight((TextView) rootView
				.findViewById(R.id.tv_status), getActivity().getAssets());
		UtilFunction.TypeFaceAvenirBook((TextView) rootView.findViewById(R.id.tv_composition),
				getActivity().getAssets());
		UtilFunction.TypeFaceAvenirBook((TextView) rootView
				.findViewById(R.id.tv_composition_text), getActivity()
				.getAssets());
		UtilFunction.TypeFaceAvenirBook((TextView) rootView.findViewById(R.id.tv_interaction),
				getActivity().getAssets());
		UtilFunction.TypeFaceAvenirBook((TextView) rootView.findViewById(R.id.tv_impact_on_lactation),
				getActivity().getAssets());
		UtilFunction.TypeFaceAvenirBook((TextView) rootView
				.findViewById(R.id.tv_impact_on_lactation_text), getActivity()
				.getAssets());
		UtilFunction.TypeFaceAvenirBook((TextView) rootView
				.findViewById(R.id.tv_impact_on_pregnancy), getActivity().getAssets());
		UtilFunction.TypeFaceAvenirBook((TextView) rootView
				.findViewById(R.id.tv_impact_on_pregnancy_text),getActivity()
				.getAssets());
	}

	/**
	 * Dispatches this fragment's own buttons by view id. The quantity shown in tv_qty_text is read
	 * back and parsed as an int on each tap, so that text is the only record of the chosen
	 * quantity.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Opens AutoReorder with this fragment set as its target, request code 0, and keeps this
		// screen on the back stack.
		case R.id.tv_learn_more:
			FragmentTransaction ft = getActivity().getSupportFragmentManager()
					.beginTransaction();
			AutoReorder autoReorder = new AutoReorder();
			autoReorder.setTargetFragment(this, 0);
			ft.replace(R.id.frame_container, autoReorder);
			ft.addToBackStack(null);
			ft.commit();
			break;
		// Decrements only while the quantity is above 1, so this button never takes it below 1.
		// For example, 3 becomes 2, and 1 stays 1. A quantity of 0, set when stock is empty, is
		// left unchanged.
		case R.id.iv_minus:
			if (Integer.parseInt(((TextView) rootView
					.findViewById(R.id.tv_qty_text)).getText().toString()) > 1)
				((TextView) rootView.findViewById(R.id.tv_qty_text))
						.setText(""
								+ (Integer.parseInt(((TextView) rootView
										.findViewById(R.id.tv_qty_text))
										.getText().toString()) - 1));
			break;

		// Increments while the quantity is below stock_total_count. With stock 5 and quantity 4
		// the tap gives 5, and the next tap shows "Only 5 in stock". With stock 0 the quantity is
		// 0, which is not below 0, so the request dialog opens instead.
		case R.id.iv_plus:
			if (Integer.parseInt(((TextView) rootView
					.findViewById(R.id.tv_qty_text)).getText().toString()) < stock_total_count)
				((TextView) rootView.findViewById(R.id.tv_qty_text))
						.setText(""
								+ (Integer.parseInt(((TextView) rootView
										.findViewById(R.id.tv_qty_text))
										.getText().toString()) + 1));
			else if (stock_total_count == 0) {
				// "Cancel" is placed on the positive button and "Yes" on the negative one. Only
				// "Yes" sends a stock request, with the current typeRequest.
				AlertDialog.Builder dialog = new AlertDialog.Builder(
						getActivity());
				dialog.setMessage("Currently out of stock. However, you can place a request and we will stock it as soon as possible & initimate you.Do you want to request?");
				dialog.setPositiveButton("Cancel",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialogInterface,
									int which) {
							}
						});
				dialog.setNegativeButton("Yes",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(
									DialogInterface dialogInterface,
									int which) {
								requestOutOfStock(typeRequest);

							}
						});
				dialog.show();
			} else if (Integer.parseInt(((TextView) rootView
					.findViewById(R.id.tv_qty_text)).getText().toString()) == stock_total_count) {
				showFailureDialog("Only " + stock_total_count + " in stock");
			}
			break;
		// Needs a stored token. If it is empty, LoginScreen opens with request code 1, and
		// onActivityResult finishes the toggle after a successful login.
		case R.id.iv_favorite:
			if (!SharedPreferenceWriter.getInstance(getActivity())
					.getString("Token").equalsIgnoreCase("")) {
				addOrRemoveFromFav();
			} else {
				Intent intent = new Intent(getActivity(), LoginScreen.class);
				startActivityForResult(intent, 1);
			}
			break;

		// All of this branch runs inside one try block, so any exception is printed and the tap
		// does nothing more.
		case R.id.tv_buynow:
			try {
				if (!SharedPreferenceWriter.getInstance(getActivity())
						.getString("Token").equalsIgnoreCase("")) {
					// Only the "Buy" state touches the cart; "outStock" and "notAvailable" offer a
					// stock request instead.
					if (typeRequest.equalsIgnoreCase("Buy")) {
						DbAdapter dbAdapter = DbAdapter
								.getInstance(getActivity());
						// Scans every cart row for one with this medicine's id and type
						// "medicine", both compared ignoring case.
						Cursor mCursor = dbAdapter
								.fetchQuery("select * from cart");
						boolean flag = true;
						if (mCursor != null && mCursor.getCount() > 0) {
							mCursor.moveToFirst();
							do {
								try {
									if (mCursor
											.getString(
													mCursor.getColumnIndexOrThrow("COLUMN_ID"))
											.equalsIgnoreCase(
													medicine.getString("id"))
											&& mCursor
													.getString(
															mCursor.getColumnIndexOrThrow("COLUMN_type"))
													.equalsIgnoreCase(
															"medicine")) {

										// If the stored quantity is smaller than the chosen one,
										// the old row is removed through deleteToDo with the id
										// and a new row is inserted below. Otherwise nothing is
										// added. For example, stored 2 and chosen 3 replaces the
										// row, while stored 3 and chosen 2 shows "Already added".
										if (Integer.parseInt(mCursor
												.getString(mCursor.getColumnIndexOrThrow("COLUMN_QUANTITY"))) < Integer
												.parseInt(((TextView) rootView
														.findViewById(R.id.tv_qty_text))
														.getText().toString())) {
											dbAdapter.deleteToDo(medicine.getString("id"));
											flag = true;
										} else {
											flag = false;
										}

										// Stops at the first matching row; the cursor is closed
										// after the loop either way.
										break;
									}
								} catch (IllegalArgumentException e) {
									e.printStackTrace();
								} catch (JSONException e) {
									e.printStackTrace();
								}
							} while (mCursor.moveToNext());
						}
						if (mCursor != null)
							mCursor.close();

						// flag starts true, so an empty or null cart always leads to an insert.
						if (flag) {
							ContentValues val = new ContentValues();
							try {
								val.put("COLUMN_ID",
										medicine.getString("id"));
							} catch (JSONException e) {
								e.printStackTrace();
							}
							val.put("COLUMN_type", "medicine");
							// Stores the chosen auto-reorder interval with the row, "0" when
							// auto-reorder is off.
							val.put("COLUMN_NUMBER_OF_DAYS", numberOfDays);
							val.put("COLUMN_QUANTITY",
									((TextView) rootView
											.findViewById(R.id.tv_qty_text))
											.getText().toString());
							dbAdapter.insertQuery(val, "cart");
							((HomeScreen) getActivity()).writeBagCount(true);
							rootView.findViewById(R.id.tv_added_in_bag)
									.setVisibility(View.VISIBLE);
							// The Handler is created on the UI thread here, so the hide step runs
							// there 3000 ms later.
							new Handler().postDelayed(new Runnable() {

								@Override
								public void run() {
									try {
										rootView.findViewById(
												R.id.tv_added_in_bag)
												.setVisibility(View.GONE);
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}, 3000);
						} else {
							Toast.makeText(getActivity(),
									"Already added to your cart",
									Toast.LENGTH_SHORT).show();
						}
					} else {
						AlertDialog.Builder dialog = new AlertDialog.Builder(
								getActivity());
						dialog.setMessage("Currently out of stock.However you can place a request and we will stock it as soon as possilble and intimate you.Do you want to request?");
						dialog.setPositiveButton("Cancel",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialogInterface,
											int which) {
									}
								});
						dialog.setNegativeButton("Yes",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(
											DialogInterface dialogInterface,
											int which) {
										requestOutOfStock(typeRequest);

									}
								});
						dialog.show();
					}
				} else {
					// Request code 2 tells onActivityResult to repeat the buy step after login.
					Intent intent = new Intent(getActivity(), LoginScreen.class);
					startActivityForResult(intent, 2);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			break;

		// Substitutes tab: hides the drug-information scroll view and shows the list. The
		// placeholder text view is shown only while it holds the "no substitute available"
		// message, and the two tabs swap their highlight colours.
		case R.id.tv_substitution:
			rootView.findViewById(R.id.sc).setVisibility(View.GONE);
			if (((TextView) rootView.findViewById(R.id.tv)).getText()
					.toString().equalsIgnoreCase("no substitute available"))
				rootView.findViewById(R.id.tv).setVisibility(View.VISIBLE);
			else
				rootView.findViewById(R.id.tv).setVisibility(View.GONE);
			rootView.findViewById(R.id.lv_list).setVisibility(View.VISIBLE);
			rootView.findViewById(R.id.tv_substitution).setBackgroundColor(
					Color.parseColor("#676767"));
			rootView.findViewById(R.id.tv_druginfo).setBackgroundColor(
					Color.parseColor("#ffffff"));
			((TextView) rootView.findViewById(R.id.tv_substitution))
					.setTextColor(Color.parseColor("#ffffff"));
			((TextView) rootView.findViewById(R.id.tv_druginfo))
					.setTextColor(Color.parseColor("#676767"));
			break;

		// Drug-information tab: the reverse of the substitutes tab. It shows the scroll view,
		// hides the list and placeholder, and swaps the colours back.
		case R.id.tv_druginfo:
			rootView.findViewById(R.id.sc).setVisibility(View.VISIBLE);
			rootView.findViewById(R.id.tv).setVisibility(View.GONE);
			rootView.findViewById(R.id.lv_list).setVisibility(View.GONE);
			rootView.findViewById(R.id.tv_substitution).setBackgroundColor(
					Color.parseColor("#ffffff"));
			rootView.findViewById(R.id.tv_druginfo).setBackgroundColor(
					Color.parseColor("#676767"));
			((TextView) rootView.findViewById(R.id.tv_substitution))
					.setTextColor(Color.parseColor("#676767"));
			((TextView) rootView.findViewById(R.id.tv_druginfo))
					.setTextColor(Color.parseColor("#ffffff"));
			break;

		default:
			break;
		}
	}

	/**
	 * Resumes an action that waited for login. Code 1 toggles the favourite and code 2 repeats the
	 * buy step. Any other code, or a result that is not RESULT_OK, only reaches the superclass
	 * call.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK && requestCode == 1) {
			((HomeScreen) getActivity()).setVal();
			addOrRemoveFromFav();
		} else if (resultCode == Activity.RESULT_OK && requestCode == 2) {
			((HomeScreen) getActivity()).setVal();
			// On this path any existing cart row for the medicine counts as already added. Unlike
			// the tv_buynow path, quantities are not compared and the row is not replaced.
			if (typeRequest.equalsIgnoreCase("Buy")) {
				DbAdapter dbAdapter = DbAdapter.getInstance(getActivity());
				Cursor mCursor = dbAdapter.fetchQuery("select * from cart");
				boolean flag = true;
				if (mCursor != null && mCursor.getCount() > 0) {
					mCursor.moveToFirst();
					do {
						try {
							if (mCursor
									.getString(
											mCursor.getColumnIndexOrThrow("COLUMN_ID"))
									.equalsIgnoreCase(medicine.getString("id"))
									&& mCursor
											.getString(
													mCursor.getColumnIndexOrThrow("COLUMN_type"))
											.equalsIgnoreCase("medicine")) {

								flag = false;
								break;
							}
						} catch (IllegalArgumentException e) {
							e.printStackTrace();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					} while (mCursor.moveToNext());
				}
				if (mCursor != null)
					mCursor.close();

				// The insert matches the tv_buynow path: same columns, bag-count refresh and 3000
				// ms banner.
				if (flag) {
					ContentValues val = new ContentValues();
					try {
						val.put("COLUMN_ID", medicine.getString("id"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
					val.put("COLUMN_type", "medicine");
					val.put("COLUMN_NUMBER_OF_DAYS", numberOfDays);
					val.put("COLUMN_QUANTITY", ((TextView) rootView
							.findViewById(R.id.tv_qty_text)).getText()
							.toString());
					dbAdapter.insertQuery(val, "cart");
					((HomeScreen) getActivity()).writeBagCount(true);
					rootView.findViewById(R.id.tv_added_in_bag).setVisibility(
							View.VISIBLE);
					new Handler().postDelayed(new Runnable() {

						@Override
						public void run() {
							try {
								rootView.findViewById(R.id.tv_added_in_bag)
										.setVisibility(View.GONE);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}, 3000);
				} else {
					Toast.makeText(getActivity(),
							"Already added to your cart", Toast.LENGTH_SHORT)
							.show();
				}
			} else {
				// For "outStock" and "notAvailable" the user is asked again before
				// requestOutOfStock is sent.
				AlertDialog.Builder dialog = new AlertDialog.Builder(
						getActivity());
				dialog.setMessage("Would you like to stock this medicine in future?");
				dialog.setPositiveButton("Cancel",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(
									DialogInterface dialogInterface,
									int which) {

							}
						});
				dialog.setNegativeButton("Yes",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(
									DialogInterface dialogInterface,
									int which) {
								requestOutOfStock(typeRequest);

							}
						});
				dialog.show();
			}
		}
		// Called for every request code, so results meant for other code still reach the base
		// class.
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Sends the medicine id, the stored token and depot id, with the loader shown. The reply
	 * reaches getServerResponse under the requestKey "detailMedicine". If building the request
	 * throws, the error is only logged, and the screen keeps its layout defaults.
	 */
	public void detailMedicine(String medicineId) {

		MultipartEntity reqEntity = new MultipartEntity(
				HttpMultipartMode.BROWSER_COMPATIBLE);
		try {
			RequestBean rBean = new RequestBean();
			rBean.setActivity(getActivity());
			rBean.setFragment(this);
			rBean.setLoader(true);
			rBean.setMethodName("detailMedicine");
			reqEntity.addPart("medicineId", new StringBody(medicineId));
			reqEntity.addPart("token", new StringBody(
					SharedPreferenceWriter.getInstance(getActivity()).getString(
							"Token")));
			reqEntity.addPart("depotId", new StringBody(
					SharedPreferenceWriter.getInstance(getActivity()).getString(
							"DEPOT_ID")));
			NetworkHandler networkHandler = new NetworkHandler(rBean);
			networkHandler.execute(reqEntity);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("IsCareNeeded", "Exception=" + e.toString());
		}

	}

	/**
	 * Sends a delete when isfavourite is true and an add otherwise, for this medicine's id with
	 * type "medicine". The reply's branch in getServerResponse flips isfavourite and the icon. It
	 * reads medicine, so it only works after the detail reply; before that, the exception is
	 * caught and logged.
	 */
	public void addOrRemoveFromFav() {
		MultipartEntity reqEntity = new MultipartEntity(
				HttpMultipartMode.BROWSER_COMPATIBLE);
		try {
			RequestBean rBean = new RequestBean();
			rBean.setActivity(getActivity());
			rBean.setFragment(this);
			rBean.setLoader(true);
			if (isfavourite)
				rBean.setMethodName("deleteFromFavourite");
			else
				rBean.setMethodName("addToFavourite");
			reqEntity.addPart("itemId", new StringBody(medicine.getString("id")));
			reqEntity.addPart("type", new StringBody("medicine"));
			reqEntity.addPart("token", new StringBody(
					SharedPreferenceWriter.getInstance(getActivity()).getString(
							"Token")));
			NetworkHandler networkHandler = new NetworkHandler(rBean);
			networkHandler.execute(reqEntity);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("IsCareNeeded", "Exception=" + e.toString());
		}

	}

	/**
	 * The parameter hides the field of the same name; every caller here passes the field. The
	 * reply is handled in getServerResponse according to the field's value at that time.
	 */
	public void requestOutOfStock(String typeRequest) {
		MultipartEntity reqEntity = new MultipartEntity(
				HttpMultipartMode.BROWSER_COMPATIBLE);
		try {
			RequestBean rBean = new RequestBean();
			rBean.setActivity(getActivity());
			rBean.setFragment(this);
			rBean.setLoader(true);
			rBean.setMethodName("requestOutOfStock");
			reqEntity.addPart("medicineId", new StringBody(medicine.getString("id")));
			reqEntity.addPart("depotId", new StringBody(
					SharedPreferenceWriter.getInstance(getActivity()).getString(
							"DEPOT_ID")));
			reqEntity.addPart("token", new StringBody(
					SharedPreferenceWriter.getInstance(getActivity()).getString(
							"Token")));
			reqEntity.addPart("typeRequest", new StringBody(typeRequest));
			reqEntity.addPart("type", new StringBody("medicine"));
			NetworkHandler networkHandler = new NetworkHandler(rBean);
			networkHandler.execute(reqEntity);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("IsCareNeeded", "Exception=" + e.toString());
		}

	}

	int rowHeight;

	/**
	 * Renders substitutes as rows with name, maker, pack details, MRP, discount and a pack-type
	 * icon. It reads the list it was last given by its constructor or init.
	 */
	private class SubCategoryDetailAdapter extends BaseAdapter {

		private LayoutInflater inflater;
		private ArrayList<DataContainer> collection;

		public SubCategoryDetailAdapter(Context context,
				ArrayList<DataContainer> data) {
			this.inflater = LayoutInflater.from(context);
			this.collection = data;
		}

		/**
		 * Only swaps the list reference; the caller must call notifyDataSetChanged for the rows to
		 * redraw.
		 */
		public void init(ArrayList<DataContainer> data) {
			this.collection = data;
		}

		public int getCount() {
			return this.collection.size();
		}

		public Object getItem(int arg0) {
			return this.collection.get(arg0);
		}

		/**
		 * The row position doubles as its id.
		 */
		public long getItemId(int arg0) {
			return arg0;
		}

		public View getView(final int position, View convertView,
				ViewGroup arg2) {
			ViewHolder holder;
			// Inflates and tags a new ViewHolder only for fresh rows; recycled rows reuse the
			// holder in their tag.
			if (convertView == null) {
				convertView = this.inflater.inflate(
						R.layout.medicines_view_buy, null);
				holder = new ViewHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.tv_name.setText(this.collection.get(position).name);
			holder.tv_company
					.setText(this.collection.get(position).manufacturer_name);
			holder.tv_quantity
					.setText(this.collection.get(position).packdetails);
			// Always two decimals with the default locale's grouping. For example, MRP "250" shows
			// as "Rs. 250.00" and "1250" as "Rs. 1,250.00" under a locale that groups thousands
			// with commas. MRP must be numeric text, or Double.valueOf throws here.
			DecimalFormat df = new DecimalFormat();
			df.setMaximumFractionDigits(2);
			df.setMinimumFractionDigits(2);
			holder.tv_mrp.setText("Rs. "
					+ df.format(Double
							.valueOf(this.collection.get(position).MRP)));
			// Discount is shown as received, for example "12" gives "(12% off)".
			holder.tv_discount.setText("(" + this.collection.get(position).Discount
					+ "% off)");
			
			UtilFunction.TypeFaceAvenirBook(holder.tv_name,
					getActivity().getAssets());
			UtilFunction.TypeFaceAvenirBook(holder.tv_company,
					getActivity().getAssets());
			UtilFunction.TypeFaceAvenirBook(holder.tv_quantity,
					getActivity().getAssets());
			
			UtilFunction.TypeFaceAvenirLight(holder.tv_discount,
					getActivity().getAssets());
			UtilFunction.TypeFaceAvenirLight(holder.tv_mrp,
					getActivity().getAssets());
			// The icon comes from pack_type; the remote image field is not used for list rows.
			holder.iv_image.setImageResource(imageType(this.collection
					.get(position).pack_type));
			rowHeight = convertView.getHeight();
			return convertView;
		}
	}

	/**
	 * Looks up a row's views once at inflation, so getView does not search the row again when it
	 * is recycled.
	 */
	static class ViewHolder {
		TextView tv_name;
		TextView tv_company;
		TextView tv_quantity;
		TextView tv_discount;
		ImageView iv_image;
		TextView tv_mrp;

		public ViewHolder(View view) {
			tv_name = (TextView) view.findViewById(R.id.tv_name);
			tv_company = (TextView) view.findViewById(R.id.tv_company);
			tv_quantity = (TextView) view.findViewById(R.id.tv_quantity);
			tv_discount = (TextView) view.findViewById(R.id.tv_discount);
			iv_image = (ImageView) view.findViewById(R.id.iv_medicine_image);
			tv_mrp = (TextView) view.findViewById(R.id.tv_mrp);
		}

	}

	/**
	 * Plain holder for one Substitute entry. All values are kept as the server's text, apart from
	 * actual_price, which is computed while parsing.
	 */
	private class DataContainer {
		public String id;
		public String name;
		public String manufacturer_name;
		public String packSize;
		public String MRP;
		public String Discount;
		public String pack_qty;
		public String actual_price;
		public String pack_type;
		public String image;
		public String packdetails;
	}

	/**
	 * Rounds to two decimals half up through Math.round. For example, 169.9915 becomes 16999.15,
	 * then 16999, then 169.99, and 220.456 becomes 220.46.
	 */
	public static double round(double value) {
		return Math.round(value * 100.0) / 100.0;
	}

	/**
	 * Called with the reply to each request this fragment sends. A SUCCESS status is routed by
	 * requestKey. Any other status shows the server's message, and a null reply shows "Network
	 * Error". JSON or other exceptions are printed and end the handling early. The scroll view is
	 * always scrolled back to the top at the end.
	 */
	public void getServerResponse(JSONObject responseData) {
		try {
			if (responseData != null && !responseData.isNull("status")
					&& responseData.getString("status")
							.equalsIgnoreCase("SUCCESS")) {
				if (responseData.getString("requestKey").equalsIgnoreCase(
						"detailMedicine")) {
					// The list is emptied before parsing, so old substitutes disappear even if
					// this reply fails partway.
					datacontainer = new ArrayList<BuyMedicines.DataContainer>();
					if (adapter == null) {
						adapter = new SubCategoryDetailAdapter(getActivity(),
								datacontainer);
						((ListView) rootView.findViewById(R.id.lv_list))
								.setAdapter(adapter);
					} else {
						adapter.init(datacontainer);
						adapter.notifyDataSetChanged();
					}
					UtilFunction
							.setListViewHeightBasedOnItems((ListView) rootView
									.findViewById(R.id.lv_list));
					JSONObject obj = responseData.getJSONObject("response");
					if (obj != null) {

						// Substitute must be present as an array. Otherwise getJSONArray throws,
						// and the rest of the detail parse stops in the outer catch.
						if (obj.getJSONArray("Substitute").length() == 0) {
							rootView.findViewById(R.id.tv)
									.setVisibility(View.VISIBLE);
							((TextView) rootView.findViewById(R.id.tv))
									.setText("no substitute available");
						}

						if (obj.has("Medicine") && !obj.isNull("Medicine")) {
							medicine = obj.getJSONObject("Medicine");
							// Only "yes" sets the flag and the filled icon. Any other value leaves
							// isfavourite and the icon as they were.
							if (medicine.has("favourite")
									&& !medicine.isNull("favourite")
									&& medicine.getString("favourite")
											.equalsIgnoreCase("yes")) {
								isfavourite = true;
								if (medicine.getString("favourite")
										.equalsIgnoreCase("yes"))
									((ImageView) rootView
											.findViewById(R.id.iv_favorite))
											.setImageResource(R.drawable.save2);
								else
									((ImageView) rootView
											.findViewById(R.id.iv_favorite))
											.setImageResource(R.drawable.save2);

							}

							// The auto-reorder row is shown only when the server allows it for
							// this medicine.
							if (medicine.getString("autoReorder")
									.equalsIgnoreCase("yes")) {
								rootView.findViewById(R.id.rl_auto)
										.setVisibility(View.VISIBLE);
							} else {
								rootView.findViewById(R.id.rl_auto)
										.setVisibility(View.GONE);
							}
							// The count may arrive as decimal text and is cut at the dot, not
							// rounded. "12.0" becomes "12", giving 12, "7.9" gives 7, and "7"
							// gives 7.
							if (medicine.getString("stock_total_count")
									.contains("."))
								stock_total_count = Integer.parseInt(medicine
										.getString("stock_total_count")
										.substring(
												0,
												medicine.getString(
														"stock_total_count")
														.indexOf(".")));
							else
								stock_total_count = Integer.parseInt(medicine
										.getString("stock_total_count"));

							((TextView) rootView.findViewById(R.id.tv_name))
									.setText(medicine.getString("name"));
							((TextView) rootView.findViewById(R.id.tv_company))
									.setText(medicine
											.getString("manufacturer_name"));
							((TextView) rootView.findViewById(R.id.tv_quantity))
									.setText(medicine.getString("packdetails"));
							// Two-decimal formatter shared by all price texts below, with the
							// default locale's grouping.
							DecimalFormat df = new DecimalFormat();
							df.setMaximumFractionDigits(2);
							df.setMinimumFractionDigits(2);
							// The MRP text is padded with a space on each side and struck through
							// over its whole length, for example " Rs. 250.00 ".
							SpannableString spannable = new SpannableString(" Rs. "
									+ df.format(Double.valueOf(medicine
											.getString("MRP"))) + " ");
							spannable.setSpan(
									new StrikethroughSpan(),
									0,
									(" Rs. "
											+ df.format(Double
													.valueOf(medicine
															.getString("MRP"))) + " ")
											.length(),
									Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

							// With a discount, the struck-through MRP goes into tv_totalprice.
							// Without one, the plain MRP is shown and the remote product image is
							// loaded, which happens only in this branch.
							if (!medicine.getString("Discount")
									.equalsIgnoreCase(""))
								((TextView) rootView
										.findViewById(R.id.tv_totalprice))
										.setText(spannable);
							else {
								((TextView) rootView
										.findViewById(R.id.tv_totalprice))
										.setText("Rs. "
												+ df.format(Double
														.valueOf(medicine
																.getString("MRP"))));
								ImageLoader imageLoader = ImageLoader
										.getInstance(getActivity(),
												R.drawable.ic_launcher);
								imageLoader.DisplayImage(
										medicine.getString("image"),
										((ImageView) rootView
												.findViewById(R.id.iv_image)));
							}

							// Discounted price is MRP minus MRP times Discount over 100, rounded
							// to two decimals. For example, 250 with 12 gives 250 − 30 = 220,
							// shown as "Rs. 220.00", and 199.99 with 15 gives 169.9915, shown as
							// "Rs. 169.99".
							if (!medicine.getString("Discount")
									.equalsIgnoreCase(""))
								((TextView) rootView
										.findViewById(R.id.tv_actualprice))
										.setText("Rs. "
												+ df.format(round(Double
														.parseDouble(medicine
																.getString("MRP"))
														- Double.parseDouble(medicine
																.getString("MRP"))
														* Double.parseDouble(medicine
																.getString("Discount"))
														/ 100)));

							if (!medicine.getString("Discount")
									.equalsIgnoreCase(""))
								((TextView) rootView
										.findViewById(R.id.tv_discount))
										.setText("("
												+ medicine
														.getString("Discount")
												+ "% off)");
							else {
								// Without a discount, the discount and discounted price are
								// hidden, but keep their space as INVISIBLE. The MRP is shown in
								// the regular typeface and a dark colour, with no strikethrough.
								rootView
										.findViewById(R.id.tv_discount)
										.setVisibility(View.INVISIBLE);
								rootView
										.findViewById(R.id.tv_totalprice)
										.setVisibility(View.VISIBLE);
								rootView
										.findViewById(R.id.tv_actualprice)
										.setVisibility(View.INVISIBLE);
								UtilFunction.TypeFaceAvenirBook(
										(TextView) rootView
												.findViewById(R.id.tv_totalprice),
										getActivity().getAssets());
								((TextView) rootView
										.findViewById(R.id.tv_totalprice))
										.setTextColor(Color
												.parseColor("#4a4a4a"));
								((TextView) rootView
										.findViewById(R.id.tv_totalprice))
										.setText("Rs. "
												+ df.format(Double
														.parseDouble(medicine
																.getString("MRP"))));

							}

							((TextView) rootView
									.findViewById(R.id.tv_discount))
									.setText("("
											+ medicine.getString("Discount")
											+ "% off)");

							((ImageView) rootView.findViewById(R.id.iv_image))
									.setImageResource(imageType(medicine
											.getString("pack_type")));

							// The quantity starts at 1, or at 0 when nothing is in stock, which is
							// the starting point the plus and minus limits work from.
							if (stock_total_count == 0)
								((TextView) rootView
										.findViewById(R.id.tv_qty_text))
										.setText("0");
							else
								((TextView) rootView
										.findViewById(R.id.tv_qty_text))
										.setText("1");

							// The state is chosen as follows: "yes" with a positive count gives
							// "Buy"; "yes" with a count of 0 gives "outStock" and "Out of Stock";
							// any other value gives "notAvailable" and "Not Available".
							stoclAvail = medicine.getString("stoclAvail");
							Log.e("stoclAvail", stoclAvail);
							if (stoclAvail.equalsIgnoreCase("yes")
									&& stock_total_count > 0) {
								((TextView) rootView.findViewById(R.id.tv_buynow))
										.setText("BUY NOW");
								typeRequest = "Buy";
								rootView
										.findViewById(R.id.tv_status)
										.setVisibility(View.GONE);
							} else if (stoclAvail.equalsIgnoreCase("yes")) {
								((TextView) rootView.findViewById(R.id.tv_buynow))
										.setText("REQUEST");
								typeRequest = "outStock";
								rootView
										.findViewById(R.id.tv_status)
										.setVisibility(View.VISIBLE);
								((TextView) rootView
										.findViewById(R.id.tv_status))
										.setText("Out of Stock");
							} else {
								((TextView) rootView.findViewById(R.id.tv_buynow))
										.setText("REQUEST");
								typeRequest = "notAvailable";
								rootView
										.findViewById(R.id.tv_status)
										.setVisibility(View.VISIBLE);
								((TextView) rootView
										.findViewById(R.id.tv_status))
										.setText("Not Available");
							}

							// The pregnancy rows appear only when the text is non-empty. The
							// divider and the tv_interaction heading are shared with the lactation
							// block, so either one shows them.
							if (!medicine.getString("impactOnPregnancy")
									.equalsIgnoreCase("")) {
								rootView.findViewById(R.id.line1).setVisibility(
										View.VISIBLE);
								rootView.findViewById(R.id.tv_interaction)
										.setVisibility(View.VISIBLE);
								rootView.findViewById(
										R.id.tv_impact_on_pregnancy)
										.setVisibility(View.VISIBLE);
								rootView.findViewById(
										R.id.tv_impact_on_pregnancy_text)
										.setVisibility(View.VISIBLE);
								((TextView) rootView
										.findViewById(R.id.tv_impact_on_pregnancy_text))
										.setText(medicine
												.getString("impactOnPregnancy"));
							}

							// Same rule for the lactation text: its rows and the shared heading
							// appear only when the text is non-empty.
							if (!medicine.getString("impactDuringLactation")
									.equalsIgnoreCase("")) {
								rootView.findViewById(R.id.line1).setVisibility(
										View.VISIBLE);
								rootView.findViewById(R.id.tv_interaction)
										.setVisibility(View.VISIBLE);
								rootView.findViewById(R.id.tv_impact_on_lactation)
										.setVisibility(View.VISIBLE);
								rootView.findViewById(R.id.tv_impact_on_lactation_text)
										.setVisibility(View.VISIBLE);
								((TextView) rootView
										.findViewById(R.id.tv_impact_on_lactation_text))
										.setText(medicine
												.getString("impactDuringLactation"));
							}

						}

						// The array is parsed into a new list, and the adapter is switched to that
						// list.
						if (obj.has("Substitute")
								&& !obj.isNull("Substitute")) {
							JSONArray array = obj.getJSONArray("Substitute");
							datacontainer = new ArrayList<BuyMedicines.DataContainer>();
							if (array.length() == 0) {
								// An empty array shows the placeholder text that the substitutes
								// tab checks for.
								subs = "no substitute available";
								rootView.findViewById(R.id.tv)
										.setVisibility(View.VISIBLE);
								((TextView) rootView.findViewById(R.id.tv))
										.setText("no substitute available");
							}
							// Every entry must carry all of these keys, since getString throws on
							// a missing one and ends the parse in the outer catch.
							for (int i = 0; i < array.length(); i++) {
								DataContainer p = new DataContainer();
								p.id = array.getJSONObject(i).getString("id");
								p.name = array.getJSONObject(i).getString(
										"name");
								p.manufacturer_name = array.getJSONObject(i)
										.getString("manufacturer_name");
								p.packSize = array.getJSONObject(i).getString(
										"packSize");
								p.MRP = array.getJSONObject(i)
										.getString("MRP");
								p.Discount = array.getJSONObject(i).getString(
										"Discount");
								p.pack_qty = array.getJSONObject(i).getString(
										"pack_qty");
								p.pack_type = array.getJSONObject(i)
										.getString("pack_type");
								p.image = array.getJSONObject(i).getString(
										"image");
								p.packdetails = array.getJSONObject(i)
										.getString("packdetails");
								// Unrounded string: MRP "250" with Discount "12" gives "220.0". An
								// empty Discount means no discount, as for the medicine above; a
								// non-numeric one throws here, ending the loop and skipping the
								// salt section.
								p.actual_price = String.valueOf(Double
										.parseDouble(p.MRP)
										- Double.parseDouble(p.MRP)
										* Double.parseDouble(p.Discount.equalsIgnoreCase("") ? "0" : p.Discount) / 100);
								datacontainer.add(p);

							}
							// The adapter is pointed at the new list, or created if it does not
							// exist yet, and the list height is recomputed.
							if (adapter == null) {
								adapter = new SubCategoryDetailAdapter(
										getActivity(), datacontainer);
								((ListView) rootView
										.findViewById(R.id.lv_list))
										.setAdapter(adapter);
							} else {
								adapter.init(datacontainer);
								adapter.notifyDataSetChanged();
							}
							UtilFunction
									.setListViewHeightBasedOnItems((ListView) rootView
											.findViewById(R.id.lv_list));
						}
						// Builds the composition line from salt names in order. For example, salts
						// X then Y give "X, Y".
						String composition = "";
						// Each salt becomes one inflated row added to ll_drugs.
						if (obj.has("Salt") && !obj.isNull("Salt")) {
							salts = obj.getJSONArray("Salt");

							LinearLayout ll_drug = (LinearLayout) rootView
									.findViewById(R.id.ll_drugs);
							// For each field, an empty value hides both its label and its text in
							// that row; a non-empty value fills the text.
							for (int i = 0; i < salts.length(); i++) {
								View ll = getActivity().getLayoutInflater()
										.inflate(R.layout.ll_drugs, null);
								if (salts.getJSONObject(i).getString("name")
										.equalsIgnoreCase(""))
									
								{
									ll.findViewById(R.id.tv_slat_text)
											.setVisibility(View.GONE);
									ll.findViewById(R.id.tv_slat).setVisibility(
											View.GONE);
								}
								else
									((TextView) ll
											.findViewById(R.id.tv_slat_text))
											.setText(salts.getJSONObject(i)
													.getString("name"));
								if (salts.getJSONObject(i).getString("typical_usage")
										.equalsIgnoreCase(""))
									
								{
									ll.findViewById(R.id.tv_usage).setVisibility(
											View.GONE);
									ll.findViewById(R.id.tv_usage_text)
											.setVisibility(View.GONE);
								}
								else
									((TextView) ll
											.findViewById(R.id.tv_usage_text))
											.setText(salts.getJSONObject(i)
													.getString("typical_usage"));
								if (salts.getJSONObject(i).getString("side_effects")
										.equalsIgnoreCase(""))
									
								{
									ll.findViewById(R.id.tv_side_effect)
											.setVisibility(View.GONE);
									ll.findViewById(R.id.tv_side_effect_text)
											.setVisibility(View.GONE);
								}
								else
									((TextView) ll
											.findViewById(R.id.tv_side_effect_text))
											.setText(salts.getJSONObject(i)
													.getString("side_effects"));
								if (salts.getJSONObject(i).getString("drugInteraction")
										.equalsIgnoreCase(""))
									
								{
									ll.findViewById(R.id.tv_drug_interaction)
											.setVisibility(View.GONE);
									ll.findViewById(R.id.tv_drug_interaction_text)
											.setVisibility(View.GONE);
								}
								else
									((TextView) ll
											.findViewById(R.id.tv_drug_interaction_text))
											.setText(salts.getJSONObject(i)
													.getString("drugInteraction"));
								if (salts.getJSONObject(i).getString("mechanism_of_action")
										.equalsIgnoreCase(""))
									
								{
									ll.findViewById(R.id.tv_mechanism_of_action)
											.setVisibility(View.GONE);
									ll.findViewById(R.id.tv_mechanism_of_action_text)
											.setVisibility(View.GONE);
								}
								else
									((TextView) ll
											.findViewById(R.id.tv_mechanism_of_action_text))
											.setText(salts.getJSONObject(i)
													.getString("mechanism_of_action"));
								// The first name starts the line, and each later name is appended
								// after ", ".
								if (i == 0)
									composition = salts.getJSONObject(i)
											.getString("name");
								else
									composition = composition
											+ ", "
											+ salts.getJSONObject(i)
													.getString("name");

								UtilFunction.TypeFaceAvenirBook(
										(TextView) ll.findViewById(R.id.tv_slat),
										getActivity().getAssets());
								UtilFunction
										.TypeFaceAvenirBook(
												(TextView) ll.findViewById(R.id.tv_slat_text),
												getActivity().getAssets());
								UtilFunction.TypeFaceAvenirBook(
										(TextView) ll.findViewById(R.id.tv_usage),
										getActivity().getAssets());
								UtilFunction
										.TypeFaceAvenirBook(
												(TextView) ll.findViewById(R.id.tv_usage_text),
												getActivity().getAssets());
								UtilFunction
										.TypeFaceAvenirBook(
												(TextView) ll.findViewById(R.id.tv_side_effect),
												getActivity().getAssets());
								UtilFunction
										.TypeFaceAvenirBook(
												(TextView) ll.findViewById(R.id.tv_salt),
												getActivity().getAssets());
								UtilFunction
										.TypeFaceAvenirBook(
												(TextView) ll.findViewById(R.id.tv_side_effect_text),
												getActivity().getAssets());
								UtilFunction
										.TypeFaceAvenirBook(
												(TextView) ll.findViewById(R.id.tv_drug_interaction),
												getActivity().getAssets());
								UtilFunction
										.TypeFaceAvenirBook(
												(TextView) ll.findViewById(R.id.tv_drug_interaction_text),
												getActivity().getAssets());
								UtilFunction
										.TypeFaceAvenirBook(
												(TextView) ll.findViewById(R.id.tv_mechanism_of_action),
												getActivity().getAssets());
								UtilFunction
										.TypeFaceAvenirBook(
												(TextView) ll.findViewById(R.id.tv_mechanism_of_action_text),
												getActivity().getAssets());

								ll_drug.addView(ll);
								// Only the first row keeps its divider and heading label, so
								// several salts read as one section. This is done after addView,
								// on the row just added.
								if (i != 0) {
									ll.findViewById(R.id.line).setVisibility(
											View.GONE);
									ll.findViewById(R.id.tv_slat).setVisibility(
											View.GONE);
								}
							}
							((TextView) rootView
									.findViewById(R.id.tv_composition_text))
									.setText(composition);
						}
					}
				} else if (responseData.getString("requestKey")
						.equalsIgnoreCase("deleteFromFavourite")) {
					// Reflects a successful removal: the flag is cleared and the outline icon is
					// shown.
					Toast.makeText(getActivity(),
							"Removed from your saved items successfully",
							Toast.LENGTH_SHORT).show();
					isfavourite = false;
					((ImageView) rootView.findViewById(R.id.iv_favorite))
							.setImageResource(R.drawable.save);

				} else if (responseData.getString("requestKey")
						.equalsIgnoreCase("addToFavourite")) {
					// Reflects a successful add: the flag is set and the filled icon is shown.
					Toast.makeText(getActivity(),
							"Added to your saved items successfully",
							Toast.LENGTH_SHORT).show();
					isfavourite = true;
					((ImageView) rootView.findViewById(R.id.iv_favorite))
							.setImageResource(R.drawable.save2);

				} else if (responseData.getString("requestKey")
						.equalsIgnoreCase("requestOutOfStock")) {
					// For the two request states, the server's message is shown in a dialog and
					// the banner stays hidden. Any other typeRequest shows the banner text for
					// 3000 ms instead.
					if (typeRequest.equalsIgnoreCase("notAvailable")) {
						showFailureDialog(responseData.getString("message"));
						rootView.findViewById(R.id.tv_added_in_bag)
								.setVisibility(View.GONE);
						new Handler().postDelayed(new Runnable() {

							@Override
							public void run() {
								try {
									rootView.findViewById(R.id.tv_added_in_bag)
											.setVisibility(View.GONE);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}, 3000);
					} else if (typeRequest.equalsIgnoreCase("outStock")) {
						showFailureDialog(responseData.getString("message"));
						rootView.findViewById(R.id.tv_added_in_bag)
								.setVisibility(View.GONE);
						new Handler().postDelayed(new Runnable() {

							@Override
							public void run() {
								try {
									rootView.findViewById(R.id.tv_added_in_bag)
											.setVisibility(View.GONE);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}, 3000);
					} else {
						((TextView) rootView.findViewById(R.id.tv_added_in_bag))
								.setText("Currently out of stock. However, you can place a request and we will stock it as soon as possible & initimate you.Do you want to request?");
						rootView.findViewById(R.id.tv_added_in_bag)
								.setVisibility(View.VISIBLE);
						new Handler().postDelayed(new Runnable() {

							@Override
							public void run() {
								try {
									rootView.findViewById(R.id.tv_added_in_bag)
											.setVisibility(View.GONE);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}, 3000);
					}

				}
			} else {
				// A non-success reply must carry "message". If it does not, getString throws, the
				// exception is caught below, and nothing is shown.
				if (responseData != null) {
					showFailureDialog(responseData.getString("message"));
				} else
					Toast.makeText(getActivity(), "Network Error",
							Toast.LENGTH_SHORT).show();
			}
		} catch (JSONException je) {
			je.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		((ScrollView) rootView.findViewById(R.id.sv)).post(new Runnable() {

			@Override
			public void run() {
				((ScrollView) rootView.findViewById(R.id.sv))
						.fullScroll(ScrollView.FOCUS_UP);
			}
		});

	}

	/**
	 * Shows a cancelable dialog with the given text and a single "OK" button that dismisses it.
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

	/**
	 * Maps a pack type, matched exactly and ignoring case, to its icon; any other value gives
	 * default1. For example, "tablet" gives the tablet icon, and "Powder for Injection" does not
	 * match "Powder", because each test compares the whole string. The argument must not be null.
	 */
	public int imageType(String image) {
		return image.equalsIgnoreCase("Syrup") ? R.drawable.syrup : image
				.equalsIgnoreCase("Tablet") ? R.drawable.tablet : image
				.equalsIgnoreCase("Capsule") ? R.drawable.capsule : image
				.equalsIgnoreCase("Injection") ? R.drawable.injection : image
				.equalsIgnoreCase("Cream") ? R.drawable.cream : image
				.equalsIgnoreCase("Gel") ? R.drawable.gel : image
				.equalsIgnoreCase("Drop") ? R.drawable.drop : image
				.equalsIgnoreCase("Liquid") ? R.drawable.liquid : image
				.equalsIgnoreCase("Eye Drop") ? R.drawable.eye_drops : image
				.equalsIgnoreCase("Powder") ? R.drawable.powder : image
				.equalsIgnoreCase("Strip") ? R.drawable.strip : image
				.equalsIgnoreCase("Soap") ? R.drawable.soap : image
				.equalsIgnoreCase("Sachet") ? R.drawable.sachet : image
				.equalsIgnoreCase("Aerosol") ? R.drawable.aerosol : image
				.equalsIgnoreCase("Powder for Injection") ? R.drawable.powderforinjection
				: image.equalsIgnoreCase("Respule") ? R.drawable.respule : image
						.equalsIgnoreCase("Inhaler") ? R.drawable.inhaler
						: image.equalsIgnoreCase("Lotion") ? R.drawable.lotion
								: image.equalsIgnoreCase("I.V.") ? R.drawable.iv
										: image.equalsIgnoreCase("Suppository") ? R.drawable.suppository
												: image.equalsIgnoreCase("Ointment") ? R.drawable.ointment
														: image.equalsIgnoreCase("Spray") ? R.drawable.spray
																: image
																		.equalsIgnoreCase("Mouthwash") ? R.drawable.mouthwash
																				: image
																						.equalsIgnoreCase("Oil") ? R.drawable.oil
																						: image
																								.equalsIgnoreCase("Patch") ? R.drawable.patch
																								: image
																										.equalsIgnoreCase("Shampoo") ? R.drawable.shampoo
																										: image
																												.equalsIgnoreCase("Granules") ? R.drawable.granules
																												: image
																														.equalsIgnoreCase("Powder for Oral Suspension") ? R.drawable.powderfororalsuspension
																														: image
																																.equalsIgnoreCase("Facewash") ? R.drawable.facewash
																																: image
																																		.equalsIgnoreCase("Foam") ? R.drawable.foam
																																		: image
																																				.equalsIgnoreCase("Paste") ? R.drawable.paste
																																				: R.drawable.default1;
	}

}
