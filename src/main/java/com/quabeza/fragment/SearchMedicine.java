/*
 * A screen where the user types a medicine query and sees matching salts, medicines and OTC
 * products in one sectioned list, with buttons to upload a prescription, learn more or send a
 * request. Each non-empty change to search_et posts a 500 ms delayed check that sends the text as
 * the multipart "medicine" field through NetworkHandler. getServerResponse reads the JSON's salt,
 * medicine and otcProduct arrays into DataContainer rows, hands them to the adapter and switches
 * which views show. Clearing the box brings back the intro views and empties the list. Row and
 * button taps replace frame_container with another fragment on the back stack; the upload entries
 * need a stored "Token" and otherwise go through LoginScreen first.
 */
package com.quabeza.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanlato.HomeScreen;
import com.lanlato.LoginScreen;
import com.lanlato.R;
import com.quabeza.bean.RequestBean;
import com.quabeza.cameragallery.TakeImage;
import com.quabeza.imagelloader.ImageLoader;
import com.quabeza.network.NetworkHandler;
import com.quabeza.sharedpreference.SharedPreferenceWriter;
import com.quabeza.utils.UtilFunction;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen where the user can search medicines
 * 
 */
public class SearchMedicine extends Fragment implements View.OnClickListener
{

	/**
	 * One list row. typeOfMedicine is always one of "Salt", "Medicine" or "OTC"; it chooses both
	 * how getView draws the row and which fragment a tap opens.
	 */
	private class DataContainer
	{
		public String	id;
		public String	name;
		public String	company;
		public String	actual_price;
		public String	type;
		public String	typeOfMedicine;
		/**
		 * Only OTC rows set this from the JSON. Every other row keeps the empty default and never
		 * passes it to ImageLoader.
		 */
		public String	image	= "";
		boolean			firstItem;

		public DataContainer()
		{
			// getServerResponse sets this to true only for index 0 of a section, so each section
			// gets one header row.
			firstItem = false;
		}
	}

	/**
	 * Adapter class to show searched medicine
	 */
	private class SubCategoryDetailAdapter extends BaseAdapter
	{

		private LayoutInflater					inflater;
		/**
		 * Holds the list it is given, not a copy. When getServerResponse builds a new list, it has
		 * to pass it through init or a new adapter before the ListView will show it.
		 */
		private ArrayList<SearchMedicine.DataContainer>	collection;

		public SubCategoryDetailAdapter(Context context, ArrayList<SearchMedicine.DataContainer> data)
		{
			this.inflater = LayoutInflater.from(context);
			this.collection = data;
		}

		/**
		 * Swaps the backing list without creating a new adapter. Each caller in this class follows
		 * it with notifyDataSetChanged so the ListView redraws.
		 */
		public void init(ArrayList<SearchMedicine.DataContainer> data)
		{
			this.collection = data;
		}

		@Override
		public int getCount()
		{
			return collection.size();
		}

		@Override
		public Object getItem(int position)
		{
			return collection.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			// Rows have no stable id, so the position stands in for one.
			return position;
		}

		/**
		 * Reuses convertView and the ViewHolder stored in its tag. Recycled rows keep whatever
		 * their last binding left behind, so each branch sets the visibility of every view it
		 * uses. For example, the Salt branch hides the company, quantity and image, and the
		 * Medicine and OTC branches show them again.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			View v = convertView;
			SearchMedicine.ViewHolder holder;
			if (v == null)
			{
				v = inflater.inflate(R.layout.medicines_view, null);
				holder = new ViewHolder(v, getActivity());

				v.setTag(holder);

			}
			else
			{
				holder = (ViewHolder) v.getTag();
			}
			DecimalFormat df = new DecimalFormat();
			df.setMaximumFractionDigits(2);
			df.setMinimumFractionDigits(2);
			// The discount text is hidden for every kind of row.
			holder.tv_discount.setVisibility(View.GONE);
			// Salt rows show only the name, with a "SALT" header above the first one.
			if (collection.get(position).typeOfMedicine.equalsIgnoreCase("Salt"))
			{
				holder.tv_name.setText(collection.get(position).name);
				holder.tv_company.setVisibility(View.GONE);
				holder.tv_quantity.setVisibility(View.GONE);
				holder.iv_image.setVisibility(View.GONE);

				if (collection.get(position).firstItem == true)
				{
					holder.tv_header.setText("SALT");
					holder.tv_header.setVisibility(View.VISIBLE);
				}
				else
				{
					holder.tv_header.setVisibility(View.GONE);
				}
			}
			else if (collection.get(position).typeOfMedicine.equalsIgnoreCase("Medicine"))
			{

				// Medicine rows take a fixed drawable chosen from their dosage form by imageType.
				// OTC rows below load their picture from the image string instead.
				holder.iv_image.setImageResource(imageType(collection.get(position).type));
				holder.tv_name.setText(collection.get(position).name);
				holder.tv_company.setText(collection.get(position).company);
				holder.tv_quantity.setText(collection.get(position).actual_price);
				holder.tv_company.setVisibility(View.VISIBLE);
				holder.tv_quantity.setVisibility(View.VISIBLE);
				holder.iv_image.setVisibility(View.VISIBLE);

				if (collection.get(position).firstItem == true)
				{
					holder.tv_header.setText("MEDICINES");
					holder.tv_header.setVisibility(View.VISIBLE);
				}
				else
				{
					holder.tv_header.setVisibility(View.GONE);
				}

			}
			else if (collection.get(position).typeOfMedicine.equalsIgnoreCase("OTC"))
			{

				// Gets a shared ImageLoader and passes it the row's image string and ImageView.
				// Because the view is reused, this replaces the image left over from the row's
				// previous binding.
				ImageLoader imageLoad = ImageLoader.getInstance(getActivity(), R.drawable.ic_launcher);
				imageLoad.DisplayImage(collection.get(position).image, holder.iv_image);

				holder.tv_name.setText(collection.get(position).name);
				holder.tv_company.setText(collection.get(position).company);
				holder.tv_quantity.setText(collection.get(position).actual_price);
				holder.tv_company.setVisibility(View.VISIBLE);
				holder.tv_quantity.setVisibility(View.VISIBLE);
				holder.iv_image.setVisibility(View.VISIBLE);

				if (collection.get(position).firstItem == true)
				{
					// Uses the same "MEDICINES" text as medicine rows. An OTC section that opens
					// its own header therefore reads MEDICINES too.
					holder.tv_header.setText("MEDICINES");
					holder.tv_header.setVisibility(View.VISIBLE);
				}
				else
				{
					holder.tv_header.setVisibility(View.GONE);
				}

			}

			return v;

		}

	}

	/**
	 * Caches the view lookups of one medicines_view row so they run once per inflation, not on
	 * every bind.
	 */
	static class ViewHolder
	{
		TextView	tv_name;
		TextView	tv_company;
		ImageView	iv_image;
		View		divider;
		TextView	tv_quantity;
		TextView	tv_discount;
		TextView	tv_header;

		public ViewHolder(View view, Context ctx)
		{
			tv_name = (TextView) view.findViewById(R.id.tv_name);
			tv_company = (TextView) view.findViewById(R.id.tv_company);
			tv_quantity = (TextView) view.findViewById(R.id.tv_quantity);
			tv_discount = (TextView) view.findViewById(R.id.tv_discount);
			tv_header = (TextView) view.findViewById(R.id.tv_header);
			iv_image = (ImageView) view.findViewById(R.id.iv_medicine_image);
			divider = view.findViewById(R.id.view);
			// Fonts are set here, when a row is inflated, so recycled rows keep them without
			// setting them again.
			UtilFunction.TypeFaceAvenirBook(tv_name, ctx.getAssets());
			UtilFunction.TypeFaceAvenirBook(tv_company, ctx.getAssets());
			UtilFunction.TypeFaceAvenirBook(tv_quantity, ctx.getAssets());
			UtilFunction.TypeFaceAvenirLight(tv_discount, ctx.getAssets());
			UtilFunction.TypeFaceAvenirLight(tv_header, ctx.getAssets());

		}
	}

	/**
	 * Inflated once and kept across onCreateView calls. Coming back from the back stack shows the
	 * same list, adapter and typed text instead of a fresh screen.
	 */
	private View							rootView;
	private SubCategoryDetailAdapter		adapter;
	/**
	 * The rows the adapter shows. Row taps index into this list by position, so it has to be the
	 * adapter's current list; that is why each new list is passed to init or to a new adapter.
	 */
	private ArrayList<DataContainer>		datacontainer;

	/** Timestamp used to debounce search requests **/
	private long							time				= 0;
	/**
	 * Result code under which onActivityResult reads a "filePath" extra and uploads it. Request
	 * code 1 is used for the LoginScreen result.
	 */
	private int								REQUEST_CODE_IMAGEPIC = 1000;
	  /**
	   * Created on the first non-empty text change, then reused. Clearing its queue before each
	   * post leaves only the check from the latest keystroke pending.
	   */
	  private Handler handler;

	/**
	 * onCreateView refreshes the bag count only when it first inflates, so it is refreshed here
	 * each time the fragment resumes.
	 */
	@Override
	public void onResume()
	{

		super.onResume();
		((HomeScreen) getActivity()).writeBagCount(true);
	}

	/**
	 * Setup on first inflation: focus, list listeners, fonts, text watcher and button clicks.
	 * Later calls only detach the cached view from its old parent. Every call configures the
	 * HomeScreen top bar.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{

		if (rootView == null)
		{
			rootView = inflater.inflate(R.layout.search_medicine_home, null);
			((HomeScreen) getActivity()).writeBagCount(true);
		
			// The focus request is posted to the main thread 10 ms later, so it runs after
			// onCreateView has returned the view.
			new Handler().postDelayed(new Runnable() {

		        @Override
		        public void run() {
		         
		        	 rootView.findViewById(R.id.search_et).setFocusable(true);
				        rootView.findViewById(R.id.search_et).setFocusableInTouchMode(true);
				        rootView.findViewById(R.id.search_et).requestFocus();
		        }

		    }, 10);
			
			((ListView) rootView.findViewById(R.id.lv_list)).setOnScrollListener(new AbsListView.OnScrollListener()
			{
				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState)
				{

					// Any change of scroll state hides the soft keyboard. The null check covers
					// the case where nothing in the activity has focus.
					View focusedView = getActivity().getCurrentFocus();
					if (focusedView != null)
					{
						InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
						inputManager.hideSoftInputFromWindow(focusedView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					}

				}

				@Override
				public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
				{

				}
			});
			((ListView) rootView.findViewById(R.id.lv_list)).setOnItemClickListener(new AdapterView.OnItemClickListener()
			{

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int pos, long id)
				{
					// The keyboard is hidden before the screen is replaced.
					hideKeyBoard();
					// Any exception while opening the detail screen is printed, and the tap does
					// nothing more.
					try
					{
						// Medicine rows open BuyMedicines with the id. OTC rows open DeviceDetails
						// with name, id and fixed type strings. Salt rows open SalltMedicines with
						// the name only. Each is added to the back stack, so Back returns to this
						// cached list.
						if (datacontainer.get(pos).typeOfMedicine.equalsIgnoreCase("Medicine"))
						{
							FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
							FragmentTransaction ft = fragmentManager.beginTransaction();
							BuyMedicines buy = new BuyMedicines();
							Bundle bundle = new Bundle();
							bundle.putString("id", datacontainer.get(pos).id);

							buy.setArguments(bundle);
							ft.replace(R.id.frame_container, buy);
							ft.addToBackStack(null);
							ft.commit();
						}
						else if (datacontainer.get(pos).typeOfMedicine.equalsIgnoreCase("OTC"))
						{

							DeviceDetails cat = new DeviceDetails();
							Bundle out = new Bundle();
							out.putString("title", datacontainer.get(pos).name);
							out.putString("id", datacontainer.get(pos).id);
							out.putString("type", "product");
							out.putString("type1", "otc");
							cat.setArguments(out);
							FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
							FragmentTransaction ft = fragmentManager.beginTransaction();
							ft.replace(R.id.frame_container, cat);
							ft.addToBackStack(null);
							ft.commit();

						}
						else if (datacontainer.get(pos).typeOfMedicine.equalsIgnoreCase("Salt"))
						{
							SalltMedicines cat = new SalltMedicines();
							Bundle out = new Bundle();
							out.putString("name", datacontainer.get(pos).name);

							cat.setArguments(out);
							FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
							FragmentTransaction ft = fragmentManager.beginTransaction();
							ft.replace(R.id.frame_container, cat);
							ft.addToBackStack(null);
							ft.commit();
						}

					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
			});

			applyfonts();

			// Runs only on first inflation. Calling it on every onCreateView would add another
			// TextWatcher each time, and every keystroke would then trigger more than one check.
			searchbox();
			rootView.findViewById(R.id.tv_upload_prescription).setOnClickListener(this);
			rootView.findViewById(R.id.iv_upload).setOnClickListener(this);
			rootView.findViewById(R.id.tv_learn_more).setOnClickListener(this);
			rootView.findViewById(R.id.tv_request).setOnClickListener(this);
		}
		else
		{
			// A View can have only one parent, so the cached rootView is removed from its old
			// container before it is returned again.
			ViewGroup parent = (ViewGroup) rootView.getParent();
			if (parent != null)
			{
				parent.removeView(rootView);
			}
		}

		// Runs on every call, including reuse, so the top bar is set back to this screen's menu,
		// back button, bag and title after returning from another fragment.
		if (getActivity() instanceof HomeScreen)
		{
			((HomeScreen) getActivity()).menuVisibityGone();
			((HomeScreen) getActivity()).backVisibityVisible();
			((HomeScreen) getActivity()).setLeftStatus("onlymenu");
			((HomeScreen) getActivity()).setHometitleGone();
			((HomeScreen) getActivity()).setRightStatus("bag");
			((HomeScreen) getActivity()).bagOn();
			((HomeScreen) getActivity()).setTitle("Search Medicine");
		}

		return rootView;
	}

	/**
	 * Sets the fonts on this screen's own texts; row fonts are set in ViewHolder.
	 */
	private void applyfonts()
	{
		UtilFunction.TypeFaceAvenirLight(((TextView) rootView.findViewById(R.id.tv_you_can_search)), getActivity().getAssets());
		UtilFunction.TypeFaceAvenirBook(((EditText) rootView.findViewById(R.id.search_et)), getActivity().getAssets());
		UtilFunction.TypeFaceAvenirLight(((TextView) rootView.findViewById(R.id.tv_upload_prescription)), getActivity().getAssets());
		UtilFunction.TypeFaceAvenirLight(((TextView) rootView.findViewById(R.id.tv1)), getActivity().getAssets());
		UtilFunction.TypeFaceAvenirLight(((TextView) rootView.findViewById(R.id.tv2)), getActivity().getAssets());
		UtilFunction.TypeFaceAvenirLight(((TextView) rootView.findViewById(R.id.tv_request)), getActivity().getAssets());

	}

	/**
	 * Hide Keyboard on user interation
	 */
	public void hideKeyBoard()
	{
		// Uses search_et's window token to hide the keyboard, whichever view in the window is
		// showing it.
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(rootView.findViewById(R.id.search_et).getWindowToken(), 0);
	}

	/**
	 * Add Text changed Listener to search box
	 */
	private void searchbox()
	{
		((EditText) rootView.findViewById(R.id.search_et)).addTextChangedListener(new TextWatcher()
		{
			@Override
			public void afterTextChanged(Editable s)
			{

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				// Non-empty text shows the progress bar and list and hides the intro and no-data
				// views. Empty text does the reverse and empties the list.
				if (s.length() > 0)
				{
					rootView.findViewById(R.id.pb).setVisibility(View.VISIBLE);
					rootView.findViewById(R.id.lv_list).setVisibility(View.VISIBLE);
					rootView.findViewById(R.id.ll_data_no).setVisibility(View.GONE);
					rootView.findViewById(R.id.iv_upload).setVisibility(View.GONE);
					rootView.findViewById(R.id.tv_you_can_search).setVisibility(View.GONE);
					rootView.findViewById(R.id.tv_upload_prescription).setVisibility(View.GONE);
					rootView.findViewById(R.id.tv_learn_more).setVisibility(View.GONE);
					
					// The first non-empty change records the time; every change, the first
					// included, posts a check.
					if (time == 0)
					{

						time = Calendar.getInstance().getTimeInMillis();
					}
						  // Any pending check is removed before a new one is posted. Typing
						  // quickly therefore sends one search, 500 ms after the last change.
						  if (handler != null)
		                    {
		                        handler.removeCallbacksAndMessages(null);
		                    }
		                    else
		                    {
		                        handler = new Handler();
		                    }
						handler.postDelayed(new Runnable()
						{

							@Override
							public void run()
							{
								// time is not updated when a search is sent. For example, with
								// time set at 0 ms and a change posted at 300 ms, the check runs
								// at about 800 ms, and 800 - 0 > 500 sends s.toString(). The
								// first change's own check runs 500 ms after time was set and sends too.
								if (Calendar.getInstance().getTimeInMillis() - time >= 500)
								{
									// Sends the search with the current text. The result comes
									// back through getServerResponse under requestKey
									// "searchMedicine".
									searchMedicine(s.toString());
									Log.e("string search", "" + String.valueOf(s));
								}
								else
								{
									// Reached only when less than 500 ms of wall-clock time has
									// passed since time was set. In that case time moves to now
									// and nothing is sent.
									time = Calendar.getInstance().getTimeInMillis();
								}

							}
						}, 500);

				}
				else
				{
					// The list is emptied by handing the adapter a new empty list; if no adapter
					// exists yet, one is created for it.
					rootView.findViewById(R.id.lv_list).setVisibility(View.GONE);
					rootView.findViewById(R.id.ll_data_no).setVisibility(View.GONE);
					rootView.findViewById(R.id.iv_upload).setVisibility(View.VISIBLE);
					rootView.findViewById(R.id.tv_you_can_search).setVisibility(View.VISIBLE);
					rootView.findViewById(R.id.tv_upload_prescription).setVisibility(View.VISIBLE);
					rootView.findViewById(R.id.tv_learn_more).setVisibility(View.VISIBLE);
					if (adapter == null)
					{
						datacontainer = new ArrayList<DataContainer>();
						adapter = new SubCategoryDetailAdapter(getActivity(), datacontainer);
						((ListView) rootView.findViewById(R.id.lv_list)).setAdapter(adapter);

					}
					else
					{
						datacontainer = new ArrayList<DataContainer>();
						adapter.init(datacontainer);
						adapter.notifyDataSetChanged();
					}

				}

			}
		});

	}

	/**
	 * method to search medicine
	 * 
	 * @param txt
	 */

	public void searchMedicine(String txt)
	{
		// Sends one text part, "medicine". setLoader is false here but true for uploads, since
		// this screen shows its own pb while searching.
		MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
		try
		{
			RequestBean rBean = new RequestBean();
			rBean.setActivity(getActivity());
			rBean.setFragment(this);
			rBean.setLoader(false);
			// getServerResponse compares requestKey with this name to tell search replies from
			// upload replies.
			rBean.setMethodName("searchMedicine");
			reqEntity.addPart("medicine", new StringBody(txt));
			NetworkHandler networkHandler = new NetworkHandler(rBean);
			networkHandler.execute(reqEntity);
		}
		catch (Exception e)
		{
			// StringBody can throw while encoding. In that case the error is logged and no request
			// is sent.
			e.printStackTrace();
			Log.e("IsCareNeeded", "Exception=" + e.toString());
		}
	}

	/**
	 * Uploads a prescription: the stored token is always sent, and the image file is added only
	 * when a path is given.
	 */
	public void uploadPrescrition(String path)
	{
		MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
		try
		{
			RequestBean rBean = new RequestBean();
			rBean.setActivity(getActivity());
			rBean.setFragment(this);
			rBean.setLoader(true);
			rBean.setMethodName("uploadPrescrition");

			// The same "Token" preference decides, in onClick, whether the upload screens open or
			// LoginScreen does.
			reqEntity.addPart("token", new StringBody(SharedPreferenceWriter.getInstance(getActivity()).getString("Token")));

			// A null or blank path sends the token alone, with no file part.
			if (path != null && path.trim().length() > 0)
			{

				// The part is labelled image/jpg whatever the file's actual format.
				reqEntity.addPart("prescritionImg", new FileBody(new File(path), "image/jpg"));
			}

			NetworkHandler networkHandler = new NetworkHandler(rBean);
			networkHandler.execute(reqEntity);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			Log.e("IsCareNeeded", "Exception=" + e.toString());
		}
	}

	/**
	 * Get response and data according to response from service Set searced data
	 * to adapter
	 */

	public void getServerResponse(JSONObject responseData)
	{
		// A FAILURE status runs the first block and then also the later branch for non-SUCCESS
		// replies, which hides pb and empties the list. SUCCESS fills the list or shows the upload
		// toast. A null reply shows a network error.
		try
		{

			if (responseData != null)
			{
				if ((!responseData.isNull("status")) && ((responseData.getString("status")).equalsIgnoreCase("FAILURE")))
				{
					if ((responseData.getString("requestKey")).equalsIgnoreCase("searchMedicine"))
					{
						// Checks the box as it is now, not the text that was searched. A failure
						// that arrives after the box was cleared brings back the intro views
						// instead of the no-data view.
						if (((EditText) rootView.findViewById(R.id.search_et)).getText().toString().length() > 0)
						{
							rootView.findViewById(R.id.ll_data_no).setVisibility(View.VISIBLE);
							rootView.findViewById(R.id.lv_list).setVisibility(View.GONE);
							rootView.findViewById(R.id.iv_upload).setVisibility(View.GONE);
							rootView.findViewById(R.id.tv_you_can_search).setVisibility(View.GONE);
							rootView.findViewById(R.id.tv_upload_prescription).setVisibility(View.GONE);
							rootView.findViewById(R.id.tv_learn_more).setVisibility(View.GONE);
						}
						else
						{
							rootView.findViewById(R.id.ll_data_no).setVisibility(View.GONE);
							rootView.findViewById(R.id.lv_list).setVisibility(View.GONE);
							rootView.findViewById(R.id.iv_upload).setVisibility(View.VISIBLE);
							rootView.findViewById(R.id.tv_you_can_search).setVisibility(View.VISIBLE);
							rootView.findViewById(R.id.tv_upload_prescription).setVisibility(View.VISIBLE);
							rootView.findViewById(R.id.tv_learn_more).setVisibility(View.VISIBLE);
						}
					}
				}
			}
			if (responseData != null && (!responseData.isNull("status")) && ((responseData.getString("status")).equalsIgnoreCase("SUCCESS")))
			{

				if ((responseData.getString("requestKey")).equalsIgnoreCase("searchMedicine"))
				{

					// Formats MRP with exactly two decimals in the default locale, so "45.5"
					// becomes "45.50".
					DecimalFormat df = new DecimalFormat();
					df.setMaximumFractionDigits(2);
					df.setMinimumFractionDigits(2);
					// The search has answered successfully, so the inline progress bar is hidden
					// before the rows are built.
					rootView.findViewById(R.id.pb).setVisibility(View.GONE);
					datacontainer = new ArrayList<DataContainer>();
					datacontainer.removeAll(datacontainer);
					if (adapter != null)
					{
						adapter.notifyDataSetChanged();
					}
					DataContainer d;
					Log.e("listsize", String.valueOf(datacontainer.size()));
					// Sections are appended in the order salt, medicine, otc. With 2 salts and 3
					// medicines, rows 0 and 2 have firstItem set and show the SALT and MEDICINES
					// headers.
					if (!responseData.isNull("salt"))
					{
						JSONArray array = responseData.getJSONArray("salt");
						if (null != array && array.length() > 0)
						{
							// Any non-empty section hides the no-data view.
							rootView.findViewById(R.id.ll_data_no).setVisibility(View.GONE);

							for (int i = 0; i < array.length(); i++)
							{

								JSONObject obj = array.getJSONObject(i);
								d = new DataContainer();
								d.id = obj.getString("id");
								d.name = obj.getString("name");
								d.typeOfMedicine = "Salt";
								if (i == 0)
									d.firstItem = true;
								datacontainer.add(d);
							}
						}
					}
					if (!responseData.isNull("medicine"))
					{
						JSONArray array = responseData.getJSONArray("medicine");
						if (null != array && array.length() > 0)
						{
							rootView.findViewById(R.id.ll_data_no).setVisibility(View.GONE);
							for (int i = 0; i < array.length(); i++)
							{

								JSONObject obj = array.getJSONObject(i);

								d = new DataContainer();
								d.id = obj.getString("id");
								d.name = obj.getString("name");
								d.company = obj.getString("Manufacturers");
								// With packdetails "10 tablets" and MRP "45.5", this gives "10
								// tablets, MRP Rs.45.50". A non-numeric MRP throws
								// NumberFormatException, which the outer catch swallows, so the
								// rows built so far are never shown.
								d.actual_price = obj.getString("packdetails") + ", MRP Rs." + df.format(Double.valueOf(obj.getString("MRP")));
								// getView passes this to imageType to pick the row's icon.
								d.type = obj.getString("type");
								d.typeOfMedicine = "Medicine";
								if (i == 0)
									d.firstItem = true;
								datacontainer.add(d);
							}
						}
					}

					if (!responseData.isNull("otcProduct"))
					{
						JSONArray array = responseData.getJSONArray("otcProduct");
						if (null != array && array.length() > 0)
						{
							rootView.findViewById(R.id.ll_data_no).setVisibility(View.GONE);
							for (int i = 0; i < array.length(); i++)
							{

								JSONObject obj = array.getJSONObject(i);

								d = new DataContainer();
								d.id = obj.getString("id");
								d.name = obj.getString("name");
								d.company = obj.getString("Brand");
								d.actual_price = obj.getString("packdetails") + ", MRP Rs." + df.format(Double.valueOf(obj.getString("Mrp")));
								// OTC rows get an empty type because getView draws them from image
								// and never calls imageType for them.
								d.type = "";
								d.typeOfMedicine = "OTC";
								d.image = obj.getString("image");
								// OTC rows start their own header only when the medicine array is
								// empty or absent. Otherwise they continue under the MEDICINES header.
								if (responseData.isNull("medicine") || responseData.getJSONArray("medicine").length() <= 0)
								{
									if (i == 0)
										d.firstItem = true;
								}
								datacontainer.add(d);
							}
						}
					}

					// The first successful search creates the adapter and attaches it to the list.
					// Later searches swap the new list in through init.
					if (adapter == null)
					{
						adapter = new SubCategoryDetailAdapter(getActivity(), datacontainer);
						((ListView) rootView.findViewById(R.id.lv_list)).setAdapter(adapter);
						adapter.notifyDataSetChanged();
					}
					else
					{
						Log.e("listsize1", String.valueOf(datacontainer.size()));
						adapter.init(datacontainer);
						adapter.notifyDataSetChanged();
					}

				}
				else if ((responseData.getString("requestKey")).equalsIgnoreCase("uploadPrescrition"))
				{
					// An upload reply needs no list change, only a confirmation toast.
					Toast.makeText(getActivity(), "Prescription Uploaded Successfully", Toast.LENGTH_SHORT).show();
				}
			}
			else if (responseData != null)
			{

				// Any non-null reply that is not SUCCESS hides the progress bar and leaves an
				// empty list.
				rootView.findViewById(R.id.pb).setVisibility(View.GONE);

				if (adapter == null)
				{
					datacontainer = new ArrayList<DataContainer>();
					adapter = new SubCategoryDetailAdapter(getActivity(), datacontainer);
					((ListView) rootView.findViewById(R.id.lv_list)).setAdapter(adapter);

				}
				else
				{
					datacontainer = new ArrayList<DataContainer>();
					adapter.init(datacontainer);
					adapter.notifyDataSetChanged();
				}

			}

			else
			{
				// A null reply means the request produced no JSON at all.
				Toast.makeText(getActivity(), "Network Error", Toast.LENGTH_SHORT).show();
			}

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
	 * Show any failure
	 * 
	 * @param message
	 */
	public void showFailureDialog(String message)
	{
		// Shows a cancelable alert with the given message and an OK button that dismisses it.
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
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
	 * Both buttons start TakeImage with a "from" extra of "camera" or "gallery". Because the
	 * fragment's own startActivityForResult is used, the result comes back to this fragment's
	 * onActivityResult under requestCode.
	 */
	public void getImagePickerDialog(final Activity mContext, final int requestCode)
	{

		AlertDialog.Builder builder = new AlertDialog.Builder(mContext).setMessage("Choose From").setPositiveButton("Camera", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				Intent intent = new Intent(mContext, TakeImage.class);
				intent.putExtra("from", "camera");
				startActivityForResult(intent, requestCode);
			}
		}).setNegativeButton("Gallery", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				Intent intent = new Intent(mContext, TakeImage.class);
				intent.putExtra("from", "gallery");
				startActivityForResult(intent, requestCode);
			}
		});
		builder.show();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// An OK result with REQUEST_CODE_IMAGEPIC uploads the returned file path. An OK result
		// with request code 1 follows a login and opens UploadMedicine, the same screen a
		// logged-in user reaches directly from onClick.
		if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CODE_IMAGEPIC)
		{
			try
			{
				// Reading the extra and uploading share one try, so any exception here is printed
				// and no upload is sent.
				Log.e("a", data.getStringExtra("filePath"));
				uploadPrescrition(data.getStringExtra("filePath"));
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}else if (resultCode == Activity.RESULT_OK && requestCode == 1)
		{
			
			((HomeScreen) getActivity()).setVal();
			FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
			FragmentTransaction ft = fragmentManager.beginTransaction();
			UploadMedicine uploadFragment = new UploadMedicine();
			uploadFragment.setTargetFragment(this, 0);
			ft.replace(R.id.frame_container,uploadFragment );
			ft.addToBackStack(null);
			ft.commit();
	}

		// super is called for every result, whether or not it was handled above.
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Maps a dosage form to its drawable by comparing the whole string, ignoring case. "tablet"
	 * gives R.drawable.tablet, but "Eye Drops" matches none of the forms and gives
	 * R.drawable.default1. A null str throws before any comparison.
	 */
	public int imageType(String str)
	{
		return str.equalsIgnoreCase("Syrup") ? R.drawable.syrup : str.equalsIgnoreCase("Tablet") ? R.drawable.tablet : str.equalsIgnoreCase("Capsule") ? R.drawable.capsule : str
				.equalsIgnoreCase("Injection") ? R.drawable.injection : str.equalsIgnoreCase("Cream") ? R.drawable.cream : str.equalsIgnoreCase("Gel") ? R.drawable.gel : str.equalsIgnoreCase("Drop") ? R.drawable.drop
				: str.equalsIgnoreCase("Liquid") ? R.drawable.liquid : str.equalsIgnoreCase("Eye Drop") ? R.drawable.eye_drops : str.equalsIgnoreCase("Powder") ? R.drawable.powder : str.equalsIgnoreCase("Strip") ? R.drawable.strip : str
						.equalsIgnoreCase("Soap") ? R.drawable.soap : str.equalsIgnoreCase("Sachet") ? R.drawable.sachet : str.equalsIgnoreCase("Aerosol") ? R.drawable.aerosol : str.equalsIgnoreCase("Powder for Injection") ? R.drawable.powderforinjection
						: str.equalsIgnoreCase("Respule") ? R.drawable.respule : str.equalsIgnoreCase("Inhaler") ? R.drawable.inhaler : str.equalsIgnoreCase("Lotion") ? R.drawable.lotion : str.equalsIgnoreCase("I.V.") ? R.drawable.iv
								: str.equalsIgnoreCase("Suppository") ? R.drawable.suppository : str.equalsIgnoreCase("Ointment") ? R.drawable.ointment : str.equalsIgnoreCase("Spray") ? R.drawable.spray
										: str.equalsIgnoreCase("Mouthwash") ? R.drawable.mouthwash : str.equalsIgnoreCase("Oil") ? R.drawable.oil : str.equalsIgnoreCase("Patch") ? R.drawable.patch
												: str.equalsIgnoreCase("Shampoo") ? R.drawable.shampoo : str.equalsIgnoreCase("Granules") ? R.drawable.granules
														: str.equalsIgnoreCase("Powder for Oral Suspension") ? R.drawable.powderfororalsuspension : str.equalsIgnoreCase("Facewash") ? R.drawable.facewash
																: str.equalsIgnoreCase("Foam") ? R.drawable.foam : str.equalsIgnoreCase("Paste") ? R.drawable.paste : R.drawable.default1;

	}

	/**
	 * Each of the four buttons hides the keyboard and then replaces frame_container with another
	 * fragment on the back stack, or starts LoginScreen.
	 */
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.tv_learn_more:
			hideKeyBoard();
			FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
			FragmentTransaction ft = fragmentManager.beginTransaction();
			PrescriptionDemo prescriptionDemo = new PrescriptionDemo();
			prescriptionDemo.setTargetFragment(this, 0);
			ft.replace(R.id.frame_container,prescriptionDemo );
			ft.addToBackStack(null);
			ft.commit();
			break;
		case R.id.iv_upload:
			// Any Token other than an empty string opens UploadMedicine. Otherwise LoginScreen
			// starts with request code 1, and onActivityResult opens UploadMedicine after an OK
			// result.
			if (!SharedPreferenceWriter.getInstance(getActivity()).getString("Token").equalsIgnoreCase(""))
			{

				hideKeyBoard();
				 // All switch cases share one scope, so the fragmentManager and ft declared in the
				 // learn-more case are assigned again here rather than declared.
				 fragmentManager = getActivity().getSupportFragmentManager();
				 ft = fragmentManager.beginTransaction();
				 UploadMedicine uploadFragment = new UploadMedicine();
				uploadFragment.setTargetFragment(this, 0);
				ft.replace(R.id.frame_container, uploadFragment);
				ft.addToBackStack(null);
				ft.commit();

			}
			else
			{

				hideKeyBoard();
				Intent i = new Intent(getActivity(), LoginScreen.class);
				startActivityForResult(i, 1);
			}

			break;
		case R.id.tv_upload_prescription:
			if (!SharedPreferenceWriter.getInstance(getActivity()).getString("Token").equalsIgnoreCase(""))
			{
				hideKeyBoard();
				
				 fragmentManager = getActivity().getSupportFragmentManager();
				 ft = fragmentManager.beginTransaction();
				 UploadMedicine uploadFragment = new UploadMedicine();
				uploadFragment.setTargetFragment(this, 0);
				ft.replace(R.id.frame_container, uploadFragment);
				ft.addToBackStack(null);
				ft.commit();
				// This break ends the case just as the one after the else block would.
				break;
			}
			else
			{
				hideKeyBoard();
				Intent i = new Intent(getActivity(), LoginScreen.class);
				startActivityForResult(i, 1);

			}
			break;
		case R.id.tv_request:
			hideKeyBoard();
			// A new name is used because ft is already declared in this switch's shared scope.
			FragmentTransaction ft1 = getActivity().getSupportFragmentManager().beginTransaction();
			FeedbackAndRequest fb = new FeedbackAndRequest();
			fb.setTargetFragment(this, 0);
			ft1.replace(R.id.frame_container,fb );
			ft1.addToBackStack(null);
			ft1.commit();
			break;

		}

	}

}
