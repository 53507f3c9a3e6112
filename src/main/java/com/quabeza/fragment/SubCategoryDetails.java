/*
 * Shows the products of one subcategory as a list, with a search box and an advertisement banner
 * carousel in the list header, and lets the user sort, filter, search and open a product.
 * onCreateView builds the views once and keeps rootView for later calls, then getDetails posts a
 * productList request; getServerResponse handles the reply by rebuilding originalproducts,
 * products, the FilterBean of filter groups and the banner images. originalproducts holds the full
 * reply, while products is the list the adapter shows after a sort, filter or search has been
 * applied. The Sort and Filter screens are opened with this fragment as their target, and
 * setSortType, setFilter and setClearFilter are the public entry points for sort and filter
 * choices. A Timer moves the banner on every five seconds until onDestroy cancels it.
 */
package com.quabeza.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.StrikethroughSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanlato.HomeScreen;
import com.lanlato.R;
import com.quabeza.bean.DataContainer;
import com.quabeza.bean.FilterBean;
import com.quabeza.bean.Product;
import com.quabeza.bean.RequestBean;
import com.quabeza.imagelloader.ImageLoader;
import com.quabeza.network.NetworkHandler;
import com.quabeza.sharedpreference.SharedPreferenceWriter;
import com.quabeza.utils.Helper;
import com.quabeza.utils.UtilFunction;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment listing the products returned for the "id" and "type" arguments; it also handles clicks
 * on the sort and filter bars itself.
 */
public class SubCategoryDetails extends Fragment implements
		View.OnClickListener {

	/**
	 * Kept across onCreateView calls, so the list, the header and the loaded data survive a return
	 * from the back stack; it is null only before the first creation.
	 */
	private View rootView;
	/**
	 * Holds the search box, the banner pager and the indicator dot row. It is added as the list
	 * header, so every list position is one higher than its index in products.
	 */
	View headerView;

	ListView productsLv;
	/**
	 * The list the adapter currently shows. After a reply or an empty search it is the same object
	 * as originalproducts, so an in-place sort reorders both.
	 */
	private ArrayList<Product> products = new ArrayList<Product>();
	FilterBean filter;
	/**
	 * The full product set from the latest reply; searches and the unsorted filter path start from
	 * it.
	 */
	private ArrayList<Product> originalproducts = new ArrayList<Product>();

	String filterType;
	/**
	 * Label of the chosen sort, empty for none; applySort recognises five labels and ignores any
	 * other.
	 */
	String sortType = "";
	/**
	 * Selected filter values keyed by filter group name; a product passes only when it matches
	 * every key.
	 */
	HashMap<String, String> filters;
	/**
	 * Index of the banner page on screen, shared by the timer task and the page change listener.
	 */
	int pictureShowing=0;
	/**
	 * One-shot switch: while true, the next afterTextChanged only resets it, so a programmatic
	 * change to the search text does not rerun the search or clear the filters.
	 */
	private boolean flagTextChanged=false;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// Makes the watcher skip the next text change, so changes made while the view is being set
		// up are not treated as a search.
		flagTextChanged = true;
		// Views are built and the request is sent only on the first call. Later calls reuse
		// rootView but must detach it from its old parent first, because a View can have only one
		// parent.
		if (rootView == null) {
			headerView = getActivity().getLayoutInflater().inflate(
					R.layout.header_view, null);
			rootView = inflater.inflate(
					R.layout.subcategorydetails1, null);
			ll=(LinearLayout) headerView.findViewById(R.id.ll_image_swapping);
			rl=(RelativeLayout) headerView.findViewById(R.id.sm);
			// the banner height is two fifths of the screen width
		    Display display = getActivity().getWindowManager().getDefaultDisplay();  
		 // For example, a width of 1080 px gives a banner height of 1080*2/5 = 432 px.
		 int width = display.getWidth();
			((HomeScreen) getActivity()).setHometitleGone();
			((HomeScreen) getActivity()).writeBagCount(true);
			LinearLayout.LayoutParams parm = new  LinearLayout.LayoutParams(width,(width*2)/5);
			rl.setLayoutParams(parm);
			ids=new ArrayList<Integer>();
			productsLv = (ListView) rootView
					.findViewById(R.id.lv_subcategory_details);

			viewPager=(ViewPager) headerView.findViewById(R.id.viewPager);
			homeImages=new ArrayList<DataContainer>();
			// The header is added before any adapter is set, which older platform versions require
			// for addHeaderView.
			productsLv.addHeaderView(headerView);
			((EditText) headerView
					.findViewById(R.id.et_search)).addTextChangedListener(watcher);

			((ListView) rootView
					.findViewById(R.id.lv_subcategory_details))
					.setOnScrollListener(new AbsListView.OnScrollListener() {

						// Any change of scroll state hides the search keyboard so that it does not
						// cover the list while the user scrolls.
						@Override
						public void onScrollStateChanged(
								AbsListView view, int scrollState) {
							InputMethodManager imm = (InputMethodManager) getActivity()
									.getSystemService(
											Context.INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(
									((EditText) headerView
											.findViewById(R.id.et_search))
											.getWindowToken(), 0);

						}

						@Override
						public void onScroll(AbsListView view,
								int firstVisibleItem,
								int visibleItemCount, int totalItemCount) {
						}
					});

			((ListView) rootView
					.findViewById(R.id.lv_subcategory_details))
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						// Opens DeviceDetails for the tapped product, passing its name, its id and
						// the type "product". The transaction goes on the back stack, so Back
						// returns here and onCreateView reuses rootView.
						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							hideKeyBoard();
							DeviceDetails cat = new DeviceDetails();
				
							Bundle bundle = new Bundle();
							
							// position 0 is the header view
							bundle.putString(
									"title",
									products.get(position-1).getName());

							bundle.putString(
									"id",
									products.get(position-1).getId());
						
							
							bundle.putString("type", "product");
						
							cat.setArguments(bundle);
							FragmentTransaction ft = getActivity()
									.getSupportFragmentManager()
									.beginTransaction();
							ft.replace(R.id.frame_container, cat);
							ft.addToBackStack(null);
							ft.commit();
						}
					});
			
			rootView.findViewById(R.id.rl_sort)
					.setOnClickListener(this);
			rootView.findViewById(R.id.rl_filter)
					.setOnClickListener(this);
			
	
			applyfonts();
			// The request is asynchronous, so the adapter set further down shows an empty list
			// until the reply arrives.
			getDetails();
		} else if (rootView.getParent() != null) {
			((ViewGroup) rootView.getParent()).removeView(rootView);
		}
		
		
        
		
		// Sets up the shared HomeScreen toolbar with only a back button, the bag icon and the
		// "title" argument as the title.
		if (getActivity() instanceof HomeScreen) {
			((HomeScreen) getActivity()).menuVisibityGone();
			((HomeScreen) getActivity()).backVisibityVisible();
			((HomeScreen) getActivity()).setLeftStatus("onlyback");
			((HomeScreen) getActivity()).setRightStatus("bag");
			((HomeScreen) getActivity()).bagOn();
			((HomeScreen) getActivity()).setTitle(getArguments()
					.getString("title"));
		}
		// After 500 ms the search box is emptied with the watcher suppressed, so a return to this
		// screen shows a blank search box without filtering the list again or clearing the chosen
		// filters.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				flagTextChanged = true;
				((EditText) headerView
						.findViewById(R.id.et_search))
						.setText("");

			}
		}, 500);
		
		// The adapter is rebuilt on every creation, so the current sort or filter is applied again
		// here; a sort takes precedence over filters. With neither set, products is shown as it
		// is, which is empty on the first creation.
		if (sortType != null && !sortType.equals("")) {
			applySort(sortType);
		} else {
			if (filters != null && filters.size() > 0) {
				applyFilter();
			} else {
				productsLv.setAdapter(new SubCategoryDetailAdapter(getActivity(), products));
			}
			 
		}

		return rootView;
	}

	/**
	 * Applies the light typeface to the sort label, the filter label and the search box.
	 */
	private void applyfonts() {
		UtilFunction.TypeFaceAvenirLight(
				((TextView) rootView.findViewById(R.id.tv_sort)),
				getActivity().getAssets());
		UtilFunction.TypeFaceAvenirLight(
				((EditText) headerView.findViewById(R.id.et_search)),
				getActivity().getAssets());
		
		UtilFunction.TypeFaceAvenirLight(
				((TextView) rootView.findViewById(R.id.tv_filter)),
				getActivity().getAssets());

	}

	/**
	 * Only stores the label; it takes effect at the next onCreateView or server reply.
	 */
	public void setSortType(String sort) {
		sortType = sort;
	}

	/**
	 * An empty map means every filter was removed, so the full list is fetched again from the
	 * server. A non-empty map is only stored and is applied when onCreateView runs again. The
	 * empty case uses rootView, so onCreateView must already have run.
	 */
	public void setFilter(HashMap<String, String> filters) {
		if (filters.size() == 0) {
			this.filters = filters;
			productsLv = (ListView) rootView
					.findViewById(R.id.lv_subcategory_details);
			getDetails();
		} else
			this.filters = filters;
		Log.e("aa", filters.toString());
	}

	/**
	 * Always stores the given map and reloads the product list from the server; rootView must
	 * already exist.
	 */
	public void setClearFilter(HashMap<String, String> filters) {
		this.filters = filters;
		productsLv = (ListView) rootView
				.findViewById(R.id.lv_subcategory_details);
		getDetails();

	}

	/**
	 * Sorts products in place by the chosen label and rebinds the list. Popularity, Best Selling
	 * and Discount sort ascending, and the two price sorts compare the discounted MRP. For
	 * example, discounted MRPs "250", "99.5" and "120" become 99.5, 120, 250 for Low to High and
	 * the reverse for High to Low. Each value is parsed on every comparison, so a non-numeric
	 * string throws NumberFormatException out of Collections.sort.
	 */
	public void applySort(String sort) {
		if (sort.equals("Popularity")) {

			Collections.sort(products, new Comparator<Product>() {
				@Override
				public int compare(Product o1, Product o2) {
					int returnVal = 0;

					if (Double.parseDouble(o1.getpopularity()) < Double
							.parseDouble(o2.getpopularity())) {
						returnVal = -1;
					} else if (Double.parseDouble(o1.getpopularity()) > Double
							.parseDouble(o2.getpopularity())) {
						returnVal = 1;
					} else if (Double.parseDouble(o1.getpopularity()) == Double
							.parseDouble(o2.getpopularity())) {
						returnVal = 0;
					}
					return returnVal;
				}
			});

			productsLv.setAdapter(new SubCategoryDetailAdapter(getActivity(),
					products));

		} else if (sort.equals("Best Selling")) {

			Collections.sort(products, new Comparator<Product>() {
				@Override
				public int compare(Product o1, Product o2) {
					int returnVal = 0;

					if (Double.parseDouble(o1.getbestSelling()) < Double
							.parseDouble(o2.getbestSelling())) {
						returnVal = -1;
					} else if (Double.parseDouble(o1.getbestSelling()) > Double
							.parseDouble(o2.getbestSelling())) {
						returnVal = 1;
					} else if (Double.parseDouble(o1.getbestSelling()) == Double
							.parseDouble(o2.getbestSelling())) {
						returnVal = 0;
					}
					return returnVal;
				}
			});

			productsLv.setAdapter(new SubCategoryDetailAdapter(getActivity(),
					products));
			try {
				// Any exception from Helper.getListViewSizeGroup is printed and ignored, so the
				// sorted list stays shown.
				Helper.getListViewSizeGroup(productsLv);
			} catch (Exception e) {
			
				e.printStackTrace();
			}
		}

		else if (sort.equals("Price (Low to High)")) {

			Collections.sort(products, new Comparator<Product>() {
				@Override
				public int compare(Product o1, Product o2) {
					int returnVal = 0;

					// Ties return 0, and Collections.sort is stable, so products with the same
					// price keep their earlier relative order.
					if (Double.parseDouble(o1.getDiscountedMrp()) < Double
							.parseDouble(o2.getDiscountedMrp())) {
						returnVal = -1;
					} else if (Double.parseDouble(o1.getDiscountedMrp()) > Double
							.parseDouble(o2.getDiscountedMrp())) {
						returnVal = 1;
					} else if (Double.parseDouble(o1.getDiscountedMrp()) == Double
							.parseDouble(o2.getDiscountedMrp())) {
						returnVal = 0;
					}
					return returnVal;
				}
			});

			productsLv.setAdapter(new SubCategoryDetailAdapter(getActivity(),
					products));

		}

		else if (sort.equals("Price (High to Low)")) {

			Collections.sort(products, new Comparator<Product>() {
				@Override
				public int compare(Product o1, Product o2) {
					int returnVal = 0;

					// The comparisons are swapped relative to Low to High, which gives descending
					// order without reversing the list.
					if (Double.parseDouble(o1.getDiscountedMrp()) > Double
							.parseDouble(o2.getDiscountedMrp())) {
						returnVal = -1;
					} else if (Double.parseDouble(o1.getDiscountedMrp()) < Double
							.parseDouble(o2.getDiscountedMrp())) {
						returnVal = 1;
					} else if (Double.parseDouble(o1.getDiscountedMrp()) == Double
							.parseDouble(o2.getDiscountedMrp())) {
						returnVal = 0;
					}
					return returnVal;
				}
			});

			productsLv.setAdapter(new SubCategoryDetailAdapter(getActivity(),
					products));

		} else if (sort.equals("Discount")) {
			Collections.sort(products, new Comparator<Product>() {
				@Override
				public int compare(Product o1, Product o2) {
					int returnVal = 0;

					// Discounts are parsed as integers, so a value such as "12.5" throws
					// NumberFormatException here.
					if (Integer.parseInt(o1.getDiscount()) < Integer
							.parseInt(o2.getDiscount())) {
						returnVal = -1;
					} else if (Integer.parseInt(o1.getDiscount()) > Integer
							.parseInt(o2.getDiscount())) {
						returnVal = 1;
					} else if (Integer.parseInt(o1.getDiscount()) == Integer
							.parseInt(o2.getDiscount())) {
						returnVal = 0;
					}
					return returnVal;
				}
			});

			productsLv.setAdapter(new SubCategoryDetailAdapter(getActivity(),
					products));

		}
	}

	/**
	 * Keeps the products whose fields equal every selected filter value, using exact,
	 * case-sensitive string equality. count records how many selected keys matched, and only count
	 * == filters.size() passes. For example, with {Brand=A, Size=M}, a product of brand A and size
	 * L reaches 1 of 2 and is dropped. A key not checked below never adds to count, so such a key
	 * excludes every product.
	 */
	void applyFilter() {
		if (sortType.equalsIgnoreCase("")) {

			// With no sort set, the result is rebuilt from originalproducts into a new list, so
			// earlier searches or filters do not narrow it further.
			products = new ArrayList<Product>();
			for (int i = 0; i < originalproducts.size(); i++) {
				Product product = originalproducts.get(i);
				int count = 0;
				if (filters.containsKey("Discount")) {
					if (filters.get("Discount").equals(product.getDiscount()))
						count++;
				}
				if (filters.containsKey("Brand")) {
					if (filters.get("Brand").equals(product.getBrand()))
						count++;
				}
				if (filters.containsKey("Size")) {
					if (filters.get("Size").equals(product.getSize()))
						count++;
				}
				if (filters.containsKey("Cuff Size")) {
					if (filters.get("Cuff Size").equals(product.getCuffsize()))
						count++;
				}
				if (filters.containsKey("Veg/NonVeg")) {
					if (filters.get("Veg/NonVeg").equals(product.getVegNonVeg()))
						count++;
				}
				if (filters.containsKey("Protein Type")) {
					if (filters.get("Protein Type").equals(
							product.getProteinType()))
						count++;
				}
				if (filters.containsKey("bestSelling")) {
					if (filters.get("bestSelling").equals(
							product.getbestSelling()))
						count++;
				}
				if (filters.containsKey("popularity")) {
					if (filters.get("popularity").equals(
							product.getpopularity()))
						count++;
				}
				if (filters.containsKey("Concern")) {
					if (filters.get("Concern").equals(
							product.getConcern()))
						count++;
				}
				if (filters.containsKey("anlogDigital")) {
					if (filters.get("anlogDigital").equals(product.getAnalogDigital()))
						count++;
				}
				if (filters.containsKey("Flavour")) {
					if (filters.get("Flavour").equals(product.getFlavour()))
						count++;
				}
				if (filters.containsKey("Gender")) {
					if (filters.get("Gender").equals(product.getGender()))
						count++;
				}
				if (filters.containsKey("MRP")) {
					if (filters.get("MRP").equals(product.getMrp()))
						count++;
				}
				if (filters.containsKey("Condom Type")) {
					if (filters.get("Condom Type").equals(product.getCondomType()))
						count++;
				}
				

				if (count == filters.size()) {
					products.add(product);
				}

			}

		}

		else {

			if (sortType != null && !sortType.equals("")) {
				for (int i = 0; i < products.size(); i++) {
					Product product = products.get(i);
					int count = 0;
					if (filters.containsKey("Discount")) {
						if (filters.get("Discount").equals(product.getDiscount()))
							count++;
					}
					if (filters.containsKey("Brand")) {
						if (filters.get("Brand").equals(product.getBrand()))
							count++;
					}
					if (filters.containsKey("Size")) {
						if (filters.get("Size").equals(product.getSize()))
							count++;
					}
					if (filters.containsKey("Cuff Size")) {
						if (filters.get("Cuff Size").equals(product.getCuffsize()))
							count++;
					}
					if (filters.containsKey("Veg/NonVeg")) {
						if (filters.get("Veg/NonVeg").equals(product.getVegNonVeg()))
							count++;
					}
					if (filters.containsKey("Protein Type")) {
						if (filters.get("Protein Type").equals(
								product.getProteinType()))
							count++;
					}
					if (filters.containsKey("bestSelling")) {
						if (filters.get("bestSelling").equals(
								product.getbestSelling()))
							count++;
					}
					if (filters.containsKey("popularity")) {
						if (filters.get("popularity").equals(
								product.getpopularity()))
							count++;
					}
					if (filters.containsKey("Concern")) {
						if (filters.get("Concern").equals(
								product.getConcern()))
							count++;
					}
					if (filters.containsKey("anlogDigital")) {
						if (filters.get("anlogDigital").equals(product.getAnalogDigital()))
							count++;
					}
					if (filters.containsKey("Flavour")) {
						if (filters.get("Flavour").equals(product.getFlavour()))
							count++;
					}
					if (filters.containsKey("Gender")) {
						if (filters.get("Gender").equals(product.getGender()))
							count++;
					}
					if (filters.containsKey("MRP")) {
						if (filters.get("MRP").equals(product.getMrp()))
							count++;
					}
					if (filters.containsKey("Condom Type")) {
						if (filters.get("Condom Type").equals(product.getCondomType()))
							count++;
					}
					

					if (count == filters.size()) {
						products.add(product);
					}

				}
			}

		}
		productsLv.setAdapter(null);
		productsLv.setAdapter(new SubCategoryDetailAdapter(getActivity(),
				products));

	}

	/**
	 * Any click first hides the search keyboard, then opens the Sort or Filter screen with this
	 * fragment as its target and adds it to the back stack.
	 */
	@Override
	public void onClick(View v) {
		hideKeyBoard();

		switch (v.getId()) {
		case R.id.rl_sort:
			FragmentTransaction ft = getActivity()
					.getSupportFragmentManager().beginTransaction();
			Sort sortScreen = new Sort();
			sortScreen.setTargetFragment(this, 0);
			ft.replace(R.id.frame_container, sortScreen);
			ft.addToBackStack(null);
			ft.commit();
			
			
			break;
		case R.id.rl_filter:
			// No filter groups until a productList reply has arrived.
			if (filter == null)
				break;
			sortType = "";
			ft = getActivity().getSupportFragmentManager()
					.beginTransaction();
			Filter filterScreen = new Filter();
			filterScreen.setTargetFragment(this, 0);
			Bundle bundle = new Bundle();
			// The Filter screen gets every group and value from the last reply and, if present,
			// the current selection.
			bundle.putParcelable("filter", filter);
			Log.e("go", filter.toString());
			if (filters != null) {
				bundle.putSerializable("selected_filter", filters);
			}
			filterScreen.setArguments(bundle);
			ft.replace(R.id.frame_container, filterScreen);
			ft.addToBackStack(null);
			ft.commit();
			break;

		default:
			break;
		}
	}

	/**
	 * Requires that the fragment is attached and that headerView exists; the keyboard is closed
	 * using the search box's window token.
	 */
	public void hideKeyBoard() {
		InputMethodManager imm = (InputMethodManager) getActivity()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(((EditText) headerView
				.findViewById(R.id.et_search)).getWindowToken(), 0);
	}

	/**
	 * Filters originalproducts by a case-insensitive substring match on the product name. For
	 * example, "soap" matches "Herbal Soap Bar". Every unsuppressed change first clears the
	 * selected filters and unticks every value in the FilterBean, so search and filters never
	 * combine. Empty text restores the full list.
	 */
	TextWatcher watcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			Log.e("on", "on" + s.toString());

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {

			if (!flagTextChanged) {
				// Each keystroke builds a new list from originalproducts, so deleting characters
				// widens the result again.
				if (s != null && (s.toString()).length() > 0) {
					if (filters != null) {
						filters.clear();
						for (int i = 0; i < filter.getAllKeys().size(); i++) {
							for (int j = 0; j < filter.getValues(i).size(); j++) {
								filter.setValueStatus(i, j, false);
							}
						}
					}
					products = new ArrayList<Product>();
					for (Product d : originalproducts) {
						if (d.getName().toLowerCase()
								.contains(s.toString().toLowerCase())) {
							products.add(d);
						}
					}
					productsLv.setAdapter(new SubCategoryDetailAdapter(
							getActivity(), products));
				} else {

					if (filters != null) {
						filters.clear();
						for (int i = 0; i < filter.getAllKeys().size(); i++) {
							for (int j = 0; j < filter.getValues(i).size(); j++) {
								filter.setValueStatus(i, j, false);
							}
						}
					}

					// products becomes the same object as originalproducts, so a later in-place
					// sort reorders both lists.
					products = originalproducts;
					// The null check skips rebinding when the text changes while the fragment is
					// detached.
					if (getActivity() != null && products != null) {
						productsLv.setAdapter(new SubCategoryDetailAdapter(
								getActivity(), products));
					}
				}
			}

			else {
				// Uses up the suppression, so the next user edit runs the search.
				flagTextChanged = false;
			}

			((EditText) headerView
					.findViewById(R.id.et_search))
					.requestFocus();

		}
	};

	/**
	 * Binds one row per product. It keeps a reference to the list it was given rather than a copy,
	 * so each change of products needs a new adapter.
	 */
	private class SubCategoryDetailAdapter extends BaseAdapter {

		private ArrayList<Product> collection;
		private LayoutInflater inflater;

		public SubCategoryDetailAdapter(Context context,
				ArrayList<Product> data) {

			inflater = LayoutInflater.from(context);
			this.collection = data;
		}

		@Override
		public int getCount() {
			return collection.size();
		}

		@Override
		public Object getItem(int arg0) {

			return collection.get(arg0);
		}

		@Override
		public long getItemId(int position) {
			// The position doubles as the row id, because products have no numeric key here.
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder;
			// Rows are recycled: a new view and holder are created only when the ListView has no
			// old row to reuse.
			if (convertView == null) {
				convertView = inflater.inflate(
						R.layout.subcategory_details_view, null);
				holder = new ViewHolder(convertView, getActivity());
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			
			// Always two decimals, using the default locale's grouping. For example, "120" shows
			// as 120.00, "99.5" as 99.50 and 1500 as 1,500.00 in an English locale.
			DecimalFormat df=new DecimalFormat();
			df.setMaximumFractionDigits(2);
			df.setMinimumFractionDigits(2);
			
			holder.tv_name.setText(collection.get(position)
					.getName());

			holder.tv_type.setText(collection
					.get(position).getPackDetails());

			// The price strings must parse as doubles; Double.valueOf throws NumberFormatException
			// otherwise.
			holder.tv_actualprice
					.setText("Rs "
							+ df.format(Double.valueOf(collection
									.get(position).getMrp())));
			// The discount string is shown as received, for example "10" becomes "(10% off)".
			holder.tv_discount.setText("("
					+ collection.get(position)
							.getDiscount() + "% off)");
			holder.tv_totalprice
					.setText("Rs "
							+ df.format(Double.valueOf(collection
									.get(position)
									.getDiscountedMrp())));

			// The MRP is redrawn with a strikethrough across the whole padded text, for example "
			// Rs. 120.00 ", and replaces the plain text set above.
			SpannableString spannable = new SpannableString(" Rs. "+df.format(Double.valueOf(collection
									.get(position).getMrp()))+" ");
			spannable.setSpan(new StrikethroughSpan(), 0, (" Rs. "+df.format(Double.valueOf(collection
									.get(position).getMrp()))+" ").length(),
					Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			holder.tv_actualprice
					.setText(spannable);

			// Loads the product image into the row's ImageView through the shared ImageLoader,
			// which is given the activity and the account_50 drawable.
			ImageLoader.getInstance(getActivity(),
					R.drawable.account_50).DisplayImage(
					collection.get(position).getImage()
					,		holder.iv_image);

			return convertView;
		}

	}

	/**
	 * Looks up a row's child views once when the row is inflated and applies their typefaces, so
	 * recycled rows skip both steps.
	 */
	static class ViewHolder {

		TextView tv_name, tv_type, tv_totalprice, tv_actualprice,
				tv_discount;
		ImageView iv_image;

		public ViewHolder(View view, Context ctx) {

			tv_name = (TextView) view
					.findViewById(R.id.tv_name);
			tv_type = (TextView) view
					.findViewById(R.id.tv_type);
			tv_actualprice = (TextView) view
					.findViewById(R.id.tv_actualprice);
			tv_totalprice = (TextView) view
					.findViewById(R.id.tv_totalprice);
			tv_discount = (TextView) view
					.findViewById(R.id.tv_discount);
			iv_image = (ImageView) view
					.findViewById(R.id.iv_image);

			UtilFunction.TypeFaceAvenirBook(tv_name, ctx.getAssets());
			UtilFunction.TypeFaceAvenirBook(tv_type,
					ctx.getAssets());
			UtilFunction.TypeFaceAvenirLight(tv_actualprice,
					ctx.getAssets());
			UtilFunction.TypeFaceAvenirLight(tv_discount,
					ctx.getAssets());

		}
	}

	// server calls
	void getDetails() {

		MultipartEntity reqEntity = new MultipartEntity(
				HttpMultipartMode.BROWSER_COMPATIBLE);
		try {

			RequestBean rBean = new RequestBean();
			rBean.setFragment(this);
			rBean.setActivity(getActivity());
			rBean.setLoader(true);
			rBean.setMethodName("productList");

			reqEntity.addPart("subcategoryId", new StringBody(
					getArguments().getString("id")));

			reqEntity.addPart("type", new StringBody(getArguments().getString("type")));
			reqEntity.addPart("depotId", new StringBody(SharedPreferenceWriter.getInstance(getActivity()).getString("DEPOT_ID")));

			NetworkHandler networkHandler = new NetworkHandler(rBean);
			networkHandler.execute(reqEntity);

		} catch (Exception e) {
			e.printStackTrace();
			Log.e("IsCareNeeded", "Exception=" + e.toString());
		}
	}

	/**
	 * A reply with status SUCCESS and requestKey productList rebuilds the products, filters and
	 * banner, then shows the list. Any other reply that has a status shows its message in a
	 * dialog, and a null reply shows a "Network Error" toast. A missing status, message or product
	 * field throws JSONException, which is printed. products may then hold only the items parsed
	 * before the error, and no adapter is set.
	 */
	public void getServerResponse(JSONObject responseData) {

		try {
			if (responseData != null && !(responseData.isNull("status")) && responseData.getString("status").equalsIgnoreCase("SUCCESS")) {
					if (responseData.getString("requestKey").equalsIgnoreCase(
							"productList")) {

						
						// The match ignores case. The search bar, the footer, the banner and the
						// divider are hidden, but parsing continues, so the reply still needs a
						// response object with a Product array.
						if (responseData.getString("message").equalsIgnoreCase("No Product available."))
						{							
							headerView.findViewById(R.id.rl_search).setVisibility(View.INVISIBLE);
							rootView.findViewById(R.id.ll_footer).setVisibility(View.INVISIBLE);
							rootView.findViewById(R.id.sm).setVisibility(View.INVISIBLE);
							rootView.findViewById(R.id.divider).setVisibility(View.INVISIBLE);
							

						}
						
						
            					JSONObject obj = responseData
            								.getJSONObject("response");

            					JSONArray arr = obj.getJSONArray("Product");
								JSONArray filterArr=null;
								// Filter is optional; without it the FilterBean below stays empty.
								if(obj.has("Filter"))
            						 filterArr = obj.getJSONArray("Filter");

								products = new ArrayList<Product>();
            					originalproducts = new ArrayList<Product>();
            	

            					for (int i = 0; i < arr.length(); i++) {

									JSONObject arrObj = arr.getJSONObject(i);

            						String id = arrObj.getString("id");

            						String name = arrObj.getString("ProductName");

									String brand = arrObj.getString("Brand");

									String mrp = arrObj.getString("Mrp");

									String discount = arrObj
											.getString("Discount");

									String cuffsize = arrObj
											.getString("cuffSize");

									String analogDigital = arrObj
											.getString("anlogDigital");

									String functionType = arrObj
											.getString("functionType");

									String flavour = arrObj.getString("flavour");

									String vegNonVeg = arrObj
											.getString("veg/NonVeg");

									String proteinType = arrObj
											.getString("proteinType");

									String gender = arrObj.getString("gender");

									String condomType = arrObj
											.getString("condomType");

									String packDetails = arrObj
											.getString("packdetails");

									String image = arrObj.getString("image");
									
									String Size = arrObj
											.getString("Size");

									String bestSelling = arrObj
											.getString("bestSelling");

									String popularity = arrObj.getString("popularity");
									
									String Concern = arrObj
											.getString("Concern");
									

									

									// Every key read above must exist in each product object,
									// because getString throws JSONException when a key is
									// missing.
									products.add(new Product(id, name, brand,
											mrp, discount, cuffsize,
											analogDigital, functionType,
											flavour, vegNonVeg, proteinType,
											gender, condomType, packDetails,
											image,Size,bestSelling,popularity,Concern));
									

								}
            					
            					// Rebuilt on each reply. Each key of each Filter object becomes a
            					// group in the JSONObject's key order, and its values are
            					// deduplicated in their original order. For example,
            					// {"Brand":["A","B","A"]} adds the key Brand with the values [A,
            					// B].
            					filter = new FilterBean();
	
            					if(filterArr!=null)
            					{
            					for (int i = 0; i < filterArr.length(); i++) {
									JSONObject filterObj = filterArr.getJSONObject(i);
									
									Iterator<String> iter = filterObj.keys();
									while (iter.hasNext()) {
										String key = iter.next();
										filter.addKey(key);
										JSONArray innerArr = filterObj.getJSONArray(key);
										ArrayList<String> values = new ArrayList<String>();
										for (int j = 0; j < innerArr.length(); j++) {
											if(!values.contains(innerArr.getString(j)))
											values.add(innerArr.getString(j));
										}

										filter.addValues( values);
									}
									
            					}
								    	   
            						
            					
            					
            				}
            					// Advertisement is optional. When it is non-empty, the banner is
            					// shown (unless there are no products), its images are replaced,
            					// and registerViewPager rebuilds the pager, the dots and the
            					// timer.
            					if(!obj.isNull("Advertisement"))
								{
									JSONArray adv = obj.getJSONArray("Advertisement");
									
									if(adv!=null && adv.length()>0)
									{
										if(!responseData.getString("message").contains("No Product available."))
   							         rootView.findViewById(R.id.sm).setVisibility(View.VISIBLE);
										// The old banner entries are dropped before the new ones
										// are added, so a repeated reply does not duplicate pages.
										if (homeImages.size() > 0) {
											homeImages.clear();
											for (int i = 0; 
													i < homeImages.size(); i++) {
												homeImages.remove(i);
											}
			
										}
									for (int i = 0; i < adv.length(); i++) {
										DataContainer con = new DataContainer();

										JSONObject categObj = adv
												.getJSONObject(i);

										con.image = categObj.getString("image");

										homeImages.add(con);
									}
									
									registerViewPager();
									

									
									}
								}
            					
            					
            					
            					// Both fields now refer to the same list; searches and the
            					// unsorted filter path start from it.
            					originalproducts = products;
            					
            					 // Uses the same precedence as onCreateView: the stored sort
            					 // first, then any selected filters, then the plain list.
            					 if (sortType != null && !sortType.equals("")) {
        							applySort(sortType);

        						} else if (filters != null && filters.size() > 0) {
        							applyFilter();
        						} else {
        							productsLv.setAdapter(null);
        							productsLv.setAdapter(new SubCategoryDetailAdapter(
        									getActivity(), products));
        						}
            					return;
        					}
						
						
						} else if (responseData != null) {
							showFailureDialog(responseData.getString("message"));
						} else {
							Toast.makeText(getActivity()
									.getApplicationContext(),
									"Network Error", Toast.LENGTH_SHORT)
									.show();
						}

					} catch (JSONException je) {
						je.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}

	}

	/**
	 * Shows a cancelable dialog with the server message and an OK button that only dismisses it.
	 */
	public void showFailureDialog(String message) {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());

		alertDialog.setCancelable(true);

		alertDialog.setMessage(message);

		alertDialog.setPositiveButton("OK",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();

					}
				});

		alertDialog.create().show();
	}
	/**
	 * Row in the header that holds one indicator dot per banner image.
	 */
	private LinearLayout ll;
	/**
	 * Converts dp to pixels, rounding half up. For example, 12 dp at density 2.625 gives 31.5 +
	 * 0.5 = 32 px.
	 */
	public final int convertToPixel(int inputDP) {
		float scale = getResources().getDisplayMetrics().density;
		return (int) (inputDP * scale + 0.5f);
	}
	/**
	 * Returns 0 when the fragment is not attached to an activity.
	 */
	public int screenWidth() {
	       int deviceWidth = 0;
	        DisplayMetrics displaymetrics = new DisplayMetrics();
	        if (getActivity() != null) {
	            getActivity().getWindowManager().getDefaultDisplay()
	                    .getMetrics(displaymetrics);
	            deviceWidth = displaymetrics.widthPixels;
	        }
	        return deviceWidth;

	    }
	/**
	 * View ids given to the indicator dots. They equal the page indices 0 to n-1, so ids.get(i) is
	 * always i.
	 */
	private ArrayList<Integer> ids=new ArrayList<Integer>();
	/**
	 * At most one timer runs, because registerTimer cancels the previous one before creating a new
	 * one.
	 */
	private Timer timer;
	/**
	 * Each tick runs on the UI thread, moves pictureShowing on by one and wraps at the end, for
	 * example 0, 1, 2, 0 with three images. It then jumps the pager there without animation and
	 * marks only that page's dot as selected. The first tick runs with no delay and later ones
	 * every 5000 ms. Ticks are skipped while the fragment is detached.
	 */
	public void registerTimer() {

			if (timer != null)
				timer.cancel();
		    timer = new Timer();
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					if (getActivity() != null) {
						getActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {

							
								// With a single image, 0 + 1 equals the size, so the index stays
								// 0.
								if (pictureShowing + 1 == ids.size()) {
									pictureShowing = 0;
								} else {
									pictureShowing++;
								}
								for (int i = 0; i < ids.size(); i++) {
									if (ids.get(i) == pictureShowing) {
										viewPager.setCurrentItem(
												ids.get(i), false);
										((ImageView) rootView.findViewById(ids
												.get(i)))
												.setImageResource(R.drawable.selected);
									} else {
										((ImageView) rootView.findViewById(ids
												.get(i)))
												.setImageResource(R.drawable.notselected);
									}
								}
							}
						});
					}
				}
			}, 0, 5000);
	}

	/**
	 * Cancelling the timer stops banner ticks after the fragment is destroyed.
	 */
	@Override
	public void onDestroy() {
		if (timer != null)
			timer.cancel();
		super.onDestroy();
	}
		
		
	/**
	 * Does nothing unless the fragment is attached and there is at least one banner image.
	 * Otherwise it sets a new pager adapter, restarts the timer and rebuilds the indicator dots
	 * from scratch.
	 */
	public void registerViewPager() {
		if (getActivity() != null && homeImages.size()>0) {
		
			viewPager.setAdapter(new GalleryPagerAdapter(
					getActivity(), homeImages));
			viewPager.setCurrentItem(0);
			
			
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					screenWidth() / 7,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			params.setMargins(5, 5, 5, 5);
			// Ticks are posted to the UI thread, which is running this method, so the dots built
			// below exist before the first tick runs.
			registerTimer();
			ll.removeAllViews();
			ids.clear();
	
			// Each dot is 12 dp square, with margins in raw pixels, and its id is its page index
			// so it can be found with rootView.findViewById.
			for (int i = 0; i <homeImages.size(); i++) {

				ImageView iv = new ImageView(getActivity());
				iv.setImageResource(R.drawable.notselected);
				ids.add(i);
				iv.setId(i);
				LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(
						convertToPixel(12),
						convertToPixel(12));
				params1.setMargins(15, 5, 5, 5);
				ll.addView(iv, params1);
			}
			((ImageView) rootView.findViewById(0))
					.setImageResource(R.drawable.selected);
			// Keeps pictureShowing in step with manual swipes, so the next timer tick continues
			// from the page the user chose.
			viewPager
					.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
						@Override
						public void onPageSelected(int pageNumber) {

							pictureShowing = pageNumber;
						
							for (int i = 0; i < ids.size(); i++) {
			
								if (ids.get(i) == pageNumber) {
				
									viewPager.setCurrentItem(
											ids.get(i), false);
									((ImageView) rootView
											.findViewById(ids
													.get(i)))
											.setImageResource(R.drawable.selected);
								} else {
									((ImageView) rootView
											.findViewById(ids
													.get(i)))
											.setImageResource(R.drawable.notselected);
								}
							}
						}

						@Override
						public void onPageScrolled(int arg0,
								float arg1, int arg2) {
						}

						@Override
						public void onPageScrollStateChanged(
								int state) {
						}

					});
	}
	}
	/**
	 * Supplies one full-size banner ImageView per DataContainer. It uses the View-based
	 * PagerAdapter overrides and saves no state across restores.
	 */
	public class GalleryPagerAdapter extends PagerAdapter {

	        ArrayList<DataContainer> homeIm;
	        private Activity activity;

	        public GalleryPagerAdapter(Activity activity, ArrayList<DataContainer> homeIm) {
	            this.activity = activity;

	            this.homeIm = homeIm;
	        }

	        @Override
	        public void startUpdate(View container) {
	        }

	        @Override
	        public Object instantiateItem(View collection, int position) {
	            // Each page's image is stretched to fill the pager with FIT_XY and loaded through
	            // the shared ImageLoader.
	            ImageView v = new ImageView(activity);
	            v.setScaleType(ImageView.ScaleType.FIT_XY);
	            ImageLoader.getInstance(activity, R.drawable.ic_launcher)
	                    .DisplayImage(homeIm.get(position).image, v);

	            ((ViewPager) collection).addView(v, 0);

	            v.setOnClickListener(new View.OnClickListener() {
	                @Override
	                public void onClick(View view) {
					}
	            });
	            // The page view itself is returned as the key, which isViewFromObject compares by
	            // identity and destroyItem removes.
	            return v;
	        }

	        @Override
	        public void destroyItem(View collection, int position, Object view) {
	            ((ViewPager) collection).removeView((ImageView) view);
	        }

	        @Override
	        public boolean isViewFromObject(View view, Object object) {
	            return view == ((ImageView) object);
	        }

	        @Override
	        public void finishUpdate(View container) {
	        }

	        @Override
	        public int getCount() {
	            return homeIm.size();
	        }

	        @Override
	        public void restoreState(Parcelable state, ClassLoader loader) {
	        }

	        @Override
	        public Parcelable saveState() {
	            return null;
	        }
	    }

	/**
	 * Banner container, sized in onCreateView to the screen width and two fifths of it in height.
	 */
	private RelativeLayout rl;
	/**
	 * Banner entries parsed from the Advertisement array; the pager adapter and the dot count
	 * depend on this list.
	 */
	private ArrayList<DataContainer> homeImages=new ArrayList<DataContainer>();
	private ViewPager viewPager;
}
