/*
 * Shows the medicines that share a salt and a panel of facts about that salt, for the salt named
 * in the "name" argument. onCreateView builds and caches the view once, sends the search through
 * searchSaltMedicine, and on later calls only re-attaches the cached view. getServerResponse turns
 * a successful reply into DataContainer rows for SubCategoryDetailAdapter and appends an info
 * panel built from the "Salt" object. The two header tabs switch, through onClick, between the
 * medicine list and the info panel, and tapping a row opens BuyMedicines with that row's id.
 */
package com.quabeza.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanlato.HomeScreen;
import com.lanlato.R;
import com.quabeza.bean.RequestBean;
import com.quabeza.network.NetworkHandler;
import com.quabeza.sharedpreference.SharedPreferenceWriter;
import com.quabeza.utils.UtilFunction;

import java.util.ArrayList;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for both tab headers, tv_substitution and tv_druginfo, so onClick
 * tells them apart by view id.
 */
public class SalltMedicines extends Fragment implements View.OnClickListener {

	/**
	 * Cached so that coming back from the back stack reuses the filled view instead of inflating
	 * again and re-sending the search.
	 */
	private View rootView;
	/**
	 * The list is replaced rather than cleared when new data arrives. The item click listener
	 * reads this field at click time, and every replacement is followed by adapter.init, so the
	 * adapter and the click handler index the same rows.
	 */
	private ArrayList<DataContainer> datacontainer;
	/**
	 * Created once; later row lists reach it through init rather than through a new adapter.
	 */
	private SubCategoryDetailAdapter adapter;
	/**
	 * Holds the last "Salt" object read from a successful reply.
	 */
	private JSONObject salt;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			final Bundle savedInstanceState) {
		// First call only: inflate, wire the listeners and start the search. Later calls go to the
		// else branch and keep the existing content.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.saltmedicines, null);
			datacontainer = new ArrayList<>();

			// If an adapter already exists it is pointed at the new empty list instead of being
			// recreated.
			if (adapter == null) {
				adapter = new SubCategoryDetailAdapter(getActivity(),
						datacontainer);
				((ListView) rootView.findViewById(R.id.lv_list))
						.setAdapter(adapter);
			} else {
				adapter.init(datacontainer);
				adapter.notifyDataSetChanged();
			}
			rootView.findViewById(R.id.tv_substitution).setOnClickListener(
					this);
			rootView.findViewById(R.id.tv_druginfo).setOnClickListener(this);

			// Needs an arguments Bundle containing "name". The same value is reused for the title
			// and as the fallback salt name in the info panel.
			searchSaltMedicine(getArguments().getString("name"));
			applyfonts();
			((ListView) rootView.findViewById(R.id.lv_list))
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> arg0, View arg1,
								int position, long arg3) {
							// Replaces frame_container with BuyMedicines and adds the transaction
							// to the back stack, so Back returns here and the cached rootView is
							// reused.
							FragmentTransaction ft = getActivity()
									.getSupportFragmentManager()
									.beginTransaction();

							BuyMedicines buy = new BuyMedicines();
							Bundle bundle = new Bundle();
							bundle.putString("id", datacontainer.get(position).id);
							buy.setArguments(bundle);
							ft.replace(R.id.frame_container, buy);
							ft.addToBackStack(null);
							ft.commit();
						}
					});

		} else {
			// Reuse the cached view; detach it from its previous container first
			ViewGroup parent = (ViewGroup) rootView.getParent();
			if (parent != null) {
				parent.removeView(rootView);
			}
		}
		// Runs on both the first and later calls, so the host toolbar is set up again each time
		// this fragment is shown.
		if (getActivity() instanceof HomeScreen) {
			((HomeScreen) getActivity()).menuVisibityGone();
			((HomeScreen) getActivity()).backVisibityVisible();
			((HomeScreen) getActivity()).setLeftStatus("onlyback");
			((HomeScreen) getActivity()).setRightStatus("bag");
			((HomeScreen) getActivity()).bagOn();
			((HomeScreen) getActivity()).setHometitleGone();
			((HomeScreen) getActivity()).setTitle(getArguments().getString(
					"name"));
		}
		return rootView;
	}

	/**
	 * Gives both tab headers the Avenir Light face loaded from the activity's assets.
	 */
	private void applyfonts() {
		UtilFunction.TypeFaceAvenirLight(
				((TextView) rootView.findViewById(R.id.tv_substitution)),
				getActivity().getAssets());
		UtilFunction.TypeFaceAvenirLight(
				((TextView) rootView.findViewById(R.id.tv_druginfo)),
				getActivity().getAssets());
	}

	@Override
	public void onClick(View v) {
		// Each tab shows its own content and hides the other, then swaps the two header colours.
		switch (v.getId()) {
		case R.id.tv_substitution:
			rootView.findViewById(R.id.sc).setVisibility(View.GONE);
			// The shared tv view only carries this text after getServerResponse received an empty
			// medicine array. Returning to this tab shows the empty message in that case and keeps
			// it hidden otherwise.
			if (((TextView) rootView.findViewById(R.id.tv)).getText()
					.toString().equalsIgnoreCase("No medicines available")) {
				rootView.findViewById(R.id.tv).setVisibility(View.VISIBLE);
			} else {
				rootView.findViewById(R.id.tv).setVisibility(View.GONE);
			}
			rootView.findViewById(R.id.lv_list).setVisibility(View.VISIBLE);

			// The selected tab gets the dark grey #676767 background with white text, and the
			// other tab gets the reverse.
			rootView.findViewById(R.id.tv_substitution).setBackgroundColor(
					Color.parseColor("#676767"));
			rootView.findViewById(R.id.tv_druginfo).setBackgroundColor(
					Color.parseColor("#ffffff"));
			((TextView) rootView.findViewById(R.id.tv_substitution))
					.setTextColor(Color.parseColor("#ffffff"));
			((TextView) rootView.findViewById(R.id.tv_druginfo))
					.setTextColor(Color.parseColor("#676767"));

			break;
		case R.id.tv_druginfo:
			// The info tab hides both the list and the empty-list message, whatever the list
			// holds.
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
	 * Caches the child lookups of one row view; it is stored as the view's tag so that recycled
	 * rows skip findViewById.
	 */
	static class ViewHolder {
		TextView tv_name;
		TextView tv_company;
		TextView tv_quantity;
		TextView tv_discount;
		ImageView iv_image;
		TextView tv_mrp;

		public ViewHolder(View view) {
			this.tv_name = (TextView) view.findViewById(R.id.tv_name);
			this.tv_company = (TextView) view.findViewById(R.id.tv_company);
			this.tv_quantity = (TextView) view.findViewById(R.id.tv_quantity);
			this.tv_discount = (TextView) view.findViewById(R.id.tv_discount);
			this.iv_image = (ImageView) view
					.findViewById(R.id.iv_medicine_image);
			this.tv_mrp = (TextView) view.findViewById(R.id.tv_mrp);
		}
	}

	/**
	 * Shows the rows of collection in the list; it keeps the caller's list reference, so the
	 * fragment must call init and then notifyDataSetChanged whenever it swaps the list.
	 */
	private class SubCategoryDetailAdapter extends BaseAdapter {

		private LayoutInflater inflater;
		private ArrayList<DataContainer> collection;

		public SubCategoryDetailAdapter(Context context,
				ArrayList<DataContainer> data) {

			inflater = LayoutInflater.from(context);
			collection = data;

		}

		/**
		 * Only swaps the reference. The caller must call notifyDataSetChanged for the ListView to
		 * redraw.
		 */
		public void init(ArrayList<DataContainer> data) {

			collection = data;

		}

		@Override
		public int getCount() {

			return collection.size();
		}

		@Override
		public Object getItem(int position) {

			return collection.get(position);
		}

		@Override
		public long getItemId(int position) {

			// Rows have no stable ids, so the position doubles as the id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder;

			// Inflate a row only when no recycled view is offered; otherwise take its ViewHolder
			// from the tag.
			if (convertView == null) {

				convertView = inflater.inflate(R.layout.medicines_view_buy,
						null);
				holder = new ViewHolder(convertView);
				convertView.setTag(holder);
			} else {

				holder = (ViewHolder) convertView.getTag();
			}
			holder.tv_name.setText(collection.get(position).name);
			holder.tv_company
					.setText(collection.get(position).manufacturer_name);
			holder.tv_quantity.setText(collection.get(position).packdetails);
			// Server strings are shown as received. For example, MRP "120" and Discount "15"
			// display as "MRP Rs. 120" and "(15% off)", while an empty Discount displays as "(%
			// off)".
			holder.tv_mrp.setText("MRP Rs. " + collection.get(position).MRP);
			holder.tv_discount.setText("(" + collection.get(position).Discount
					+ "% off)");
			UtilFunction.TypeFaceAvenirLight(holder.tv_name, getActivity()
					.getAssets());
			UtilFunction.TypeFaceAvenirBook(holder.tv_company, getActivity()
					.getAssets());
			UtilFunction.TypeFaceAvenirBook(holder.tv_quantity, getActivity()
					.getAssets());
			UtilFunction.TypeFaceAvenirLight(holder.tv_discount, getActivity()
					.getAssets());
			UtilFunction.TypeFaceAvenirLight(holder.tv_mrp, getActivity()
					.getAssets());
			// The row icon comes from the row's type string through imageType.
			holder.iv_image.setImageResource(imageType(collection.get(position).type));

			return convertView;
		}
	}

	/**
	 * One medicine row; every field keeps the raw string read from the reply, apart from
	 * actual_price, which is computed during parsing.
	 */
	private class DataContainer {
		public String id;
		public String name;
		public String type;
		public String manufacturer_name;
		public String packdetails;
		public String MRP;
		public String Discount;
		public String pack_type;
		public String actual_price;

		DataContainer() {

		}
	}

	/**
	 * Sends saltName and the "Token" stored in shared preferences as a multipart form. The
	 * RequestBean carries the activity, this fragment, the loader flag and the method name for
	 * NetworkHandler.
	 */
	public void searchSaltMedicine(String saltName) {
		MultipartEntity reqEntity = new MultipartEntity(
				HttpMultipartMode.BROWSER_COMPATIBLE);
		try {
			RequestBean rBean = new RequestBean();
			rBean.setActivity(getActivity());
			rBean.setFragment(this);
			rBean.setLoader(true);
			rBean.setMethodName("searchSaltMedicine");
			// StringBody can throw while encoding; the catch below only logs, so in that case no
			// request is sent and the list stays empty.
			reqEntity.addPart("saltName", new StringBody(saltName));
			reqEntity.addPart("token", new StringBody(SharedPreferenceWriter
					.getInstance(getActivity()).getString("Token")));
			NetworkHandler networkHandler = new NetworkHandler(rBean);
			networkHandler.execute(reqEntity);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("IsCareNeeded", "Exception=" + e.toString());
		}

	}

	public void getServerResponse(JSONObject responseData) {
		try {

			// Proceeds only for a non-null reply whose status is "SUCCESS" in any letter case;
			// anything else goes to the failure branch at the end.
			if (null != responseData && !responseData.isNull("status")
					&& responseData.getString("status")
							.equalsIgnoreCase("SUCCESS")) {
				// Replies carrying any other requestKey are ignored.
				if (responseData.getString("requestKey").equalsIgnoreCase(
						"searchSaltMedicine")) {

					// Empties the list before parsing, so a parse error part-way leaves an empty
					// list instead of the previous rows.
					datacontainer = new ArrayList<>();
					if (adapter == null) {
						adapter = new SubCategoryDetailAdapter(getActivity(),
								datacontainer);
						((ListView) rootView.findViewById(R.id.lv_list))
								.setAdapter(adapter);
					} else {
						adapter.init(datacontainer);
						adapter.notifyDataSetChanged();
					}

					JSONObject obj = responseData;
					if (obj != null) {

						if (obj.has("medicine") && !obj.isNull("medicine")) {
							JSONArray array = obj.getJSONArray("medicine");
							// Sets the marker text that onClick checks when the substitution tab
							// is chosen again.
							if (array.length() == 0) {
								rootView.findViewById(R.id.tv).setVisibility(
										View.VISIBLE);
								((TextView) rootView.findViewById(R.id.tv))
										.setText("No medicines available");
							}
							// Rows are collected in a fresh list and handed to the adapter only
							// after the loop ends. If one row fails, the adapter keeps the empty
							// list from above.
							datacontainer = new ArrayList<>();
							for (int i = 0; i < array.length(); i++) {
								DataContainer container = new DataContainer();
								// Every key read here is required. A missing key makes getString
								// throw JSONException, which the catch at the end swallows, so the
								// Salt panel is skipped as well.
								container.id = array.getJSONObject(i)
										.getString("id");
								container.name = array.getJSONObject(i)
										.getString("name");
								container.manufacturer_name = array
										.getJSONObject(i).getString(
												"Manufacturers");
								container.MRP = array.getJSONObject(i)
										.getString("MRP");
								container.Discount = array.getJSONObject(i)
										.getString("Discount");
								container.type = array.getJSONObject(i)
										.getString("type");
								container.packdetails = array.getJSONObject(i)
										.getString("packdetails");
								// The price after discount is MRP minus MRP times Discount over
								// 100. For example, MRP 200 and Discount 15 give 200 - 30 =
								// "170.0"; an empty Discount means none. A non-numeric value throws
								// NumberFormatException, which the outer catch swallows, and the
								// Salt panel is then skipped too.
								container.actual_price = String
										.valueOf(Double
												.parseDouble(container.MRP)
												- (Double.parseDouble(container.MRP)
														* Double
																.parseDouble(container.Discount.equalsIgnoreCase("") ? "0" : container.Discount) / 100));
								datacontainer.add(container);
							}
							if (adapter == null) {
								adapter = new SubCategoryDetailAdapter(
										getActivity(), datacontainer);
								((ListView) rootView.findViewById(R.id.lv_list))
										.setAdapter(adapter);
							} else {
								adapter.init(datacontainer);
								adapter.notifyDataSetChanged();
							}
						}

						// Inflates a new ll_drugs panel and appends it to the ll_drugs container;
						// nothing here removes a panel added by an earlier reply.
						if (obj.has("Salt") && !obj.isNull("Salt")) {
							salt = obj.getJSONObject("Salt");

							LinearLayout ll_drug = (LinearLayout) rootView
									.findViewById(R.id.ll_drugs);
							View ll = getActivity().getLayoutInflater()
									.inflate(R.layout.ll_drugs, null);

							// An empty salt name falls back to the name the fragment was opened
							// with.
							if (salt.getString("name").equalsIgnoreCase("")) {
								((TextView) ll.findViewById(R.id.tv_slat_text))
										.setText(getArguments().getString(
												"name"));
							} else {
								((TextView) ll.findViewById(R.id.tv_slat_text))
										.setText(salt.getString("name"));
							}

							// An empty section hides both its heading and its text view. The same
							// rule is used for side effects, drug interaction and mechanism of
							// action.
							if (salt.getString("typical_usage")
									.equalsIgnoreCase("")) {
								ll.findViewById(R.id.tv_usage).setVisibility(
										View.GONE);
								ll.findViewById(R.id.tv_usage_text)
										.setVisibility(View.GONE);
							} else {
								((TextView) ll
										.findViewById(R.id.tv_usage_text))
										.setText(salt
												.getString("typical_usage"));
							}

							if (salt.getString("side_effects")
									.equalsIgnoreCase("")) {
								ll.findViewById(R.id.tv_side_effect)
										.setVisibility(View.GONE);
								ll.findViewById(R.id.tv_side_effect_text)
										.setVisibility(View.GONE);
							} else {
								((TextView) ll
										.findViewById(R.id.tv_side_effect_text))
										.setText(salt
												.getString("side_effects"));
							}

							if (salt.getString("drugInteraction")
									.equalsIgnoreCase("")) {
								ll.findViewById(R.id.tv_drug_interaction)
										.setVisibility(View.GONE);
								ll.findViewById(R.id.tv_drug_interaction_text)
										.setVisibility(View.GONE);
							} else {
								((TextView) ll
										.findViewById(R.id.tv_drug_interaction_text))
										.setText(salt
												.getString("drugInteraction"));
							}

							if (salt.getString("mechanism_of_action")
									.equalsIgnoreCase("")) {
								ll.findViewById(R.id.tv_mechanism_of_action)
										.setVisibility(View.GONE);
								ll.findViewById(
										R.id.tv_mechanism_of_action_text)
										.setVisibility(View.GONE);
							} else {
								((TextView) ll
										.findViewById(R.id.tv_mechanism_of_action_text))
										.setText(salt
												.getString("mechanism_of_action"));
							}
							// Applies the Avenir Book face to every heading and text view of the
							// panel, including the ones just hidden.
							UtilFunction.TypeFaceAvenirBook(
									(TextView) ll.findViewById(R.id.tv_slat),
									getActivity().getAssets());
							UtilFunction.TypeFaceAvenirBook(
									(TextView) ll
											.findViewById(R.id.tv_slat_text),
									getActivity().getAssets());
							UtilFunction.TypeFaceAvenirBook(
									(TextView) ll.findViewById(R.id.tv_usage),
									getActivity().getAssets());
							UtilFunction.TypeFaceAvenirBook(
									(TextView) ll
											.findViewById(R.id.tv_usage_text),
									getActivity().getAssets());
							UtilFunction.TypeFaceAvenirBook(
									(TextView) ll
											.findViewById(R.id.tv_side_effect),
									getActivity().getAssets());
							UtilFunction.TypeFaceAvenirBook(
									(TextView) ll
											.findViewById(R.id.tv_side_effect_text),
									getActivity().getAssets());
							UtilFunction
									.TypeFaceAvenirBook(
											(TextView) ll
													.findViewById(R.id.tv_drug_interaction),
											getActivity().getAssets());
							UtilFunction
									.TypeFaceAvenirBook(
											(TextView) ll
													.findViewById(R.id.tv_drug_interaction_text),
											getActivity().getAssets());
							UtilFunction
									.TypeFaceAvenirBook(
											(TextView) ll
													.findViewById(R.id.tv_mechanism_of_action),
											getActivity().getAssets());
							UtilFunction
									.TypeFaceAvenirBook(
											(TextView) ll
													.findViewById(R.id.tv_mechanism_of_action_text),
											getActivity().getAssets());
							ll_drug.addView(ll);
						}
					}
				}
			} else {
				// A non-success reply shows the server's "message" in a dialog, and a missing
				// message throws JSONException into the catch below. A null reply shows a "Network
				// Error" toast.
				if (responseData != null) {
					showFailureDialog(responseData.getString("message"));
				} else {
					Toast.makeText(getActivity(), "Network Error",
							Toast.LENGTH_SHORT).show();
				}
			}

		} catch (JSONException je) {
			je.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Cancelable alert whose only OK button just dismisses it.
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
	 * Maps a dosage-form string to its drawable by exact, case-insensitive comparison in order,
	 * and the first match wins. For example, "tablet" gives R.drawable.tablet, while "Tablets" or
	 * any unknown form gives R.drawable.default1. Because the match is exact, "Powder" and "Powder
	 * for Injection" do not overlap.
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
}
