/*
 * Shows a home screen with a category list, a timed image carousel with dot indicators and a
 * store-closed notice. The first time the view is built, it reads the private file "category" to
 * fill the category rows and the host activity's menu at once. It then sends two requests,
 * "categoryList" and "homeContent", each carrying this fragment. getServerResponse handles a reply
 * by its requestKey: it either rewrites the cache and the rows, or saves the store times to shared
 * preferences, fills homeImages and sets up the pager. Taps on rows, carousel pages and two fixed
 * tiles replace the fragment in frame_container and push onto the back stack.
 */
package com.quabeza.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanlato.HomeScreen;
import com.lanlato.R;
import com.quabeza.bean.Category;
import com.quabeza.bean.DataContainer;
import com.quabeza.bean.RequestBean;
import com.quabeza.imagelloader.ImageLoader;
import com.quabeza.network.NetworkHandler;
import com.quabeza.sharedpreference.SharedPreferenceWriter;
import com.quabeza.utils.UtilFunction;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Home extends Fragment implements View.OnClickListener {

	private View rootView;
	private ViewPager viewPager;
	/**
	 * Index of the carousel page whose dot is marked selected. The timer advances it and the page
	 * listener overwrites it, so both move from the same position.
	 */
	int pictureShowing = 0;
	private LinearLayout ll;
	/**
	 * View ids given to the indicator dots. Each id equals its page index 0..n-1, so ids.get(i) ==
	 * i and findViewById(i) finds the dot for page i.
	 */
	private ArrayList<Integer> ids = new ArrayList<Integer>();
	/**
	 * Created by registerTimer and cancelled in onDestroy.
	 */
	private Timer timer;
	TextView tv;
	RelativeLayout rl_gallery;
	/**
	 * Filled from the homeContent reply. The adapter's click handler reads it by pager position.
	 */
	private ArrayList<DataContainer> homeImages = new ArrayList<DataContainer>();

	@Override
	public void onStart() {
		// The cast assumes the host activity is HomeScreen, as in every other call to the activity
		// here.
		super.onStart();
		((HomeScreen) getActivity()).setHometitle();
	}

	@Override
	public void onPause() {
		// Reads the values saved by the homeContent branch of getServerResponse. substring(0, 5)
		// keeps the "HH:mm" part, so "21:00:00" becomes "21:00" and StoreTime gives "09:00 PM".
		// The stored "open" value must have at least five characters.
		if (SharedPreferenceWriter.getInstance(getActivity())
				.getString("status1").equalsIgnoreCase("close")) {
			tv.setVisibility(View.VISIBLE);
			tv.setText("Store closed.Place order for delivery starting "
					+ StoreTime(SharedPreferenceWriter.getInstance(getActivity())
							.getString("open").substring(0, 5)));
		} else {
			tv.setVisibility(View.GONE);
		}
		super.onPause();
	}

	@Override
	public void onResume() {
		((HomeScreen) getActivity()).writeBagCount(true);
		((HomeScreen) getActivity()).setName();
		((HomeScreen) getActivity()).setHometitle();
		// Same store notice check as onPause, so the text is current whenever the fragment comes
		// back to the front.
		if (SharedPreferenceWriter.getInstance(getActivity())
				.getString("status1").equalsIgnoreCase("close")) {
			tv.setVisibility(View.VISIBLE);
			tv.setText("Store closed.Place order for delivery starting "
					+ StoreTime(SharedPreferenceWriter.getInstance(getActivity())
							.getString("open").substring(0, 5)));
		} else {
			tv.setVisibility(View.GONE);
		}
		super.onResume();
	}

	@Override
	public void onDestroy() {
		// Stops further scheduled ticks. Without this, the carousel timer would keep running after
		// the fragment is gone.
		if (timer != null)
			timer.cancel();
		super.onDestroy();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated view is kept across calls. On a later call it is only detached from its old
		// parent, if it still has one, because a view with a parent cannot be added to a new container.
		if (rootView == null) {
			// Everything in this branch runs once per fragment instance. Later calls reuse
			// rootView, so the requests below are not sent again.
			rootView = inflater.inflate(R.layout.home, null);
((HomeScreen) getActivity()).writeBagCount(true);
			ll = (LinearLayout) rootView.findViewById(R.id.ll_image_swapping);
			tv = (TextView) rootView.findViewById(R.id.tv);
			rl_gallery = (RelativeLayout) rootView.findViewById(R.id.rl_gallery);
			Display display = getActivity().getWindowManager().getDefaultDisplay();
			    int width = display.getWidth();
			 // The gallery is two thirds as tall as the screen is wide. For example, a 1080 px
			 // width gives 720 px.
			 android.widget.LinearLayout.LayoutParams parm = new LinearLayout.LayoutParams(width,(width*2)/3);
			 rl_gallery.setLayoutParams(parm);
			ids = new ArrayList<Integer>();
			// On the first launch the cache file does not exist yet. The exception is only
			// printed, and no rows are added until the categoryList reply arrives.
			try {
				BufferedReader input = new BufferedReader(
						new InputStreamReader(getActivity().openFileInput(
								"category")));
				String line;
				StringBuffer buffer = new StringBuffer();
				while ((line = input.readLine()) != null) {
					buffer.append(line);
				}
				input.close();

				JSONObject json;
				// The cache holds a whole categoryList reply, so it is parsed in the same shape:
				// response.category entries with id, category, SubTitel, Remark and image. Names
				// are used as stored here, while the network path upper-cases them.
				json = new JSONObject(String.valueOf(buffer));

				JSONObject obj = json.getJSONObject("response");
				JSONArray arr = obj.getJSONArray("category");
				ArrayList<Category> categories = new ArrayList<Category>();
				for (int i = 0; i < arr.length(); i++) {
					JSONObject categObj = arr.getJSONObject(i);
					String id = categObj.getString("id");
					String name = categObj.getString("category");
					String subtitle = categObj.getString("SubTitel");
					String remark = categObj.getString("Remark");
					String image = categObj.getString("image");
					categories.add(new Category(id, name, subtitle, remark,
							image));
				}
				addCategories(categories);
				((HomeScreen) getActivity()).getMenuFrag().setMenuItems(
						categories);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Both requests are sent even when the cache loaded, so the cached list is refreshed
			// from the server.
			getCategories();

			homeContent();
			viewPager = (ViewPager) rootView.findViewById(R.id.viewPager);
			viewPager.setVisibility(View.VISIBLE);
			rootView.findViewById(R.id.rl_medicines).setOnClickListener(this);
			rootView.findViewById(R.id.rl_concern).setOnClickListener(this);

			applyfonts();
		
		} else if (rootView.getParent() != null) {
			((ViewGroup) rootView.getParent()).removeView(rootView);
		}

		// Runs on every call, including reuse, so the host's toolbar state is reset each time the
		// view is shown.
		if (getActivity() instanceof HomeScreen) {
			((HomeScreen) getActivity()).menuVisibityVisible();
			((HomeScreen) getActivity()).backVisibityGone();
			((HomeScreen) getActivity()).setRightStatus("bag");
			((HomeScreen) getActivity()).bagOn();
			((HomeScreen) getActivity()).setTitle("lanlato");

		}

		return rootView;

	}

	private void applyfonts() {

		UtilFunction.TypeFaceArialBold(
				(TextView) rootView.findViewById(R.id.tv_medicines_lable),
				getActivity().getAssets());
		UtilFunction.TypeFaceAvenirBook(
				(TextView) rootView.findViewById(R.id.tv_medicines_desc),
				getActivity().getAssets());
		UtilFunction.TypeFaceArialBold(
				(TextView) rootView.findViewById(R.id.tv_medicines_lable1),
				getActivity().getAssets());
		UtilFunction.TypeFaceAvenirBook(
				(TextView) rootView.findViewById(R.id.tv_medicines_desc1),
				getActivity().getAssets());
	}

	/**
	 * Rounds dp to the nearest pixel. At density 1.5, 12 dp gives 18.5, which is cast to 18.
	 */
	public final int convertToPixel(int inputDP, Context context) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (inputDP * scale + .5f);
	}

	/**
	 * Runs one tick at once and then one every 5000 ms on the timer thread. Each tick posts its
	 * work to the UI thread, because views may only be touched there.
	 */
	public void registerTimer() {

		timer = new Timer();
		timer.schedule(new TimerTask() {

			@Override
			public void run() {
				// A tick that finds the fragment detached does nothing. The timer itself keeps
				// running until onDestroy.
				if (getActivity() != null)
					getActivity().runOnUiThread(new Runnable() {

						@Override
						public void run() {

							// Wraps at the end of the list. With three images, the index goes 0 →
							// 1 → 2 → 0.
							if (pictureShowing + 1 == ids.size()) {
								pictureShowing = 0;
							} else {
								pictureShowing = pictureShowing + 1;
							}

							for (int i = 0; i < ids.size(); i++) {
								// ids holds Integer values, and comparing them with the int here
								// unboxes them, so this compares values, not objects.
								if (ids.get(i) == pictureShowing) {

									// Jumps without animation. The matching dot becomes the
									// selected drawable and all other dots become the unselected
									// drawable.
									viewPager.setCurrentItem(ids.get(i), false);
									((ImageView) rootView.findViewById(ids
											.get(i)))
											.setImageResource(R.drawable.selected);
									((ImageView) rootView.findViewById(ids
											.get(i))).setAdjustViewBounds(true);
								} else {
									((ImageView) rootView.findViewById(ids
											.get(i)))
											.setImageResource(R.drawable.notselected);
								}
							}
						}
					});
			}
		}, 0, 5000);
	}

	public void registerViewPager() {
		// Does nothing until an activity is attached and at least one home image has arrived.
		if (getActivity() != null && homeImages.size() > 0) {

			viewPager.setAdapter(new GalleryPagerAdapter(getActivity(),
					homeImages));
			viewPager.setCurrentItem(0);
			int LayoutWidth = screenWidth() / 7;

			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LayoutWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
			params.setMargins(5, 5, 5, 5);
			// The first tick is immediate, so the carousel moves from page 0 to page 1 right after
			// setup.
			registerTimer();
			for (int i = 0; i < homeImages.size(); i++) {
				ImageView iv = new ImageView(getActivity());
				iv.setImageResource(R.drawable.notselected);
				ids.add(i);
				// Dot ids 0..n-1 line up with page positions. The timer and the page listener both
				// depend on this.
				iv.setId(i);

				LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(
						convertToPixel(12), convertToPixel(12));
				params1.setMargins(15, 5, 5, 5);
				ll.addView(iv, params1);
			}
			((ImageView) rootView.findViewById(0))
					.setImageResource(R.drawable.selected);
			// Keeps pictureShowing in step with swipes, so the next timer tick goes on from the
			// page the user chose.
			viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

				@Override
				public void onPageSelected(int pageNumber) {
					pictureShowing = pageNumber;
					for (int i = 0; i < ids.size(); i++) {
						if (ids.get(i) == pageNumber) {

							viewPager.setCurrentItem(ids.get(i), false);
							((ImageView) rootView.findViewById(ids.get(i)))
									.setImageResource(R.drawable.selected);
						} else {
							((ImageView) rootView.findViewById(ids.get(i)))
									.setImageResource(R.drawable.notselected);
						}
					}
				}

				@Override
				public void onPageScrolled(int arg0, float arg1, int arg2) {
				}

				@Override
				public void onPageScrollStateChanged(int arg0) {
				}
			});
		}
	}

	public final int convertToPixel(int inputDP) {
		// Same rounding as the Context overload, using this fragment's resources.
		float scale = getResources().getDisplayMetrics().density;
		return (int) (inputDP * scale + .5f);
	}

	public int screenWidth() {
		DisplayMetrics displaymetrics = new DisplayMetrics();
		int screenWidth;
		if (null != getActivity()) {
			getActivity().getWindowManager().getDefaultDisplay()
					.getMetrics(displaymetrics);
			screenWidth = displaymetrics.widthPixels;
		} else {
			// Returns 0 when the fragment is detached, so width-based sizes come out as 0.
			screenWidth = 0;
		}
		return screenWidth;

	}

	/**
	 * Builds one full-bleed ImageView per DataContainer and loads each image through ImageLoader,
	 * with ic_launcher as the placeholder. It uses the View-based PagerAdapter overloads.
	 */
	public class GalleryPagerAdapter extends PagerAdapter {
		private Activity activity;
		ArrayList<DataContainer> homeIm;

		public GalleryPagerAdapter(Activity activity,
				ArrayList<DataContainer> homeIm) {
			this.activity = activity;
			this.homeIm = homeIm;
		}

		@Override
		public int getCount() {
			return homeIm.size();
		}

		@Override
		public Object instantiateItem(View collection, final int position) {
			ImageView imageView = new ImageView(activity);
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			ImageLoader.getInstance(activity, R.drawable.ic_launcher)
					.DisplayImage(homeIm.get(position).image, imageView);

			((ViewPager) collection).addView(imageView, 0);

			imageView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The handler reads the outer homeImages rather than homeIm. registerViewPager
					// passes that same list in, so the positions match.
					FragmentTransaction ft = getActivity()
							.getSupportFragmentManager().beginTransaction();
					SubCategoryDetails cat = new SubCategoryDetails();
					SearchMedicine search = new SearchMedicine();
					Bundle bundle = new Bundle();
					// An empty subCategoryId means the page links to a whole category. That opens
					// SearchMedicine with type "viewall" and the category id. Otherwise
					// SubCategoryDetails opens with the subcategory's name and id.
					if (homeImages.get(position).subCategoryId
							.equalsIgnoreCase("")) {
						bundle.putString("title",
								homeImages.get(position).categoryName);
						bundle.putString("id", homeImages.get(position).categoryId);
						bundle.putString("type", "viewall");
						search.setArguments(bundle);
						ft.replace(R.id.frame_container, search);
						ft.addToBackStack(null);
						ft.commit();
					} else {
						bundle.putString("title",
								homeImages.get(position).subCategoryName);
						bundle.putString("id",
								homeImages.get(position).subCategoryId);
						bundle.putString("type", "subcategory");
						cat.setArguments(bundle);
						ft.replace(R.id.frame_container, cat);
						ft.addToBackStack(null);
						ft.commit();
					}
				}
			});

			return imageView;
		}

		@Override
		public void destroyItem(View collection, int position, Object view) {
			((ViewPager) collection).removeView((ImageView) view);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Matches by identity against the ImageView that instantiateItem returned for the
			// page.
			return view == ((ImageView) object);
		}

		@Override
		public void finishUpdate(View arg0) {
		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {
		}

		@Override
		public Parcelable saveState() {
			// No pager state is saved, so nothing is restored either.
			return null;
		}

		@Override
		public void startUpdate(View arg0) {
		}
	}

	@Override
	public void onClick(View v) {

		// rl_medicines opens SearchMedicine with no arguments. rl_concern opens SubCategories
		// titled "Shop By Concern" with an empty id.
		switch (v.getId()) {
		case R.id.rl_medicines:
			FragmentTransaction ft = getActivity()
					.getSupportFragmentManager().beginTransaction();
			ft.replace(R.id.frame_container, new SearchMedicine());
			ft.addToBackStack(null);
			ft.commit();

			break;
		case R.id.rl_concern:
			FragmentTransaction ft1 = getActivity()
					.getSupportFragmentManager().beginTransaction();
			SubCategories cat = new SubCategories();
			Bundle bundle = new Bundle();
			bundle.putString("title", "Shop By Concern");
			bundle.putString("id", "");
			cat.setArguments(bundle);
			ft1.replace(R.id.frame_container, cat);
			ft1.addToBackStack(null);
			ft1.commit();

			break;

		default:
			break;
		}

	}

	void getCategories() {
		// The request body is an empty multipart entity. The method name is the only thing that
		// sets this request apart from homeContent.
		MultipartEntity reqEntity = new MultipartEntity(
				HttpMultipartMode.BROWSER_COMPATIBLE);
		try {
			RequestBean rBean = new RequestBean();
			rBean.setActivity(getActivity());
			rBean.setFragment(Home.this);
			rBean.setLoader(false);
			rBean.setMethodName("categoryList");
			NetworkHandler networkHandler = new NetworkHandler(rBean);
			networkHandler.execute(reqEntity);
		} catch (Exception e) {
			e.printStackTrace();
			// Failures to start the request are only logged. The screen then shows whatever the
			// cache gave.
			Log.e("IsCareNeeded", "Exception=" + e.toString());
		}
	}

	void homeContent() {
		// Built the same way as getCategories, with the method name "homeContent".
		MultipartEntity reqEntity = new MultipartEntity(
				HttpMultipartMode.BROWSER_COMPATIBLE);
		try {
			RequestBean rBean = new RequestBean();
			rBean.setActivity(getActivity());
			rBean.setFragment(Home.this);
			rBean.setLoader(false);
			rBean.setMethodName("homeContent");
			NetworkHandler networkHandler = new NetworkHandler(rBean);
			networkHandler.execute(reqEntity);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("IsCareNeeded", "Exception=" + e.toString());
		}
	}

	private void callCategory(JSONObject json) {
		try {
			// Overwrites the private "category" file with the whole reply. onCreateView reads it
			// back the next time this fragment builds its view.
			BufferedWriter writer = new BufferedWriter(
					new OutputStreamWriter(getActivity().openFileOutput(
							"category", Context.MODE_PRIVATE)));
			writer.write(String.valueOf(json));
			writer.close();
		} catch (Exception e) {
			e.printStackTrace();

		}
	}

	public void getServerResponse(JSONObject responseData) {
		try {
			// The status is compared without regard to case. A successful reply with any other
			// requestKey is ignored. A reply that is not a success shows its "message" in a
			// dialog, and a null reply shows a toast.
			if (null != responseData && !responseData.isNull("status")
					&& responseData.getString("status").equalsIgnoreCase(
							"SUCCESS")) {
				if (responseData.getString("requestKey")
						.equalsIgnoreCase("categoryList")) {
					// The cache is written before parsing, so it holds the raw reply even if a
					// later getString throws.
					callCategory(responseData);
					JSONArray arr = responseData.getJSONObject(
							"response").getJSONArray("category");
					ArrayList<Category> categories = new ArrayList<Category>();
					for (int i = 0; i < arr.length(); i++) {
						JSONObject categObj = arr.getJSONObject(i);
						String id = categObj.getString("id");
						String name = categObj.getString("category")
								.toUpperCase();
						String subtitle = categObj
								.getString("SubTitel");
						String remark = categObj.getString("Remark");
						String image = categObj.getString("image");
						categories.add(new Category(id, name, subtitle,
								remark, image));
					}
					addCategories(categories);
					((HomeScreen) getActivity()).getMenuFrag()
							.setMenuItems(categories);
				} else if (responseData.getString("requestKey")
						.equalsIgnoreCase("homeContent")) {

					// The four storeTime values go to shared preferences under status1, open,
					// close and current. onPause and onResume read status1 and open to rebuild the
					// notice.
					JSONObject obj = responseData
							.getJSONObject("response");
					String status = obj.getJSONObject("storeTime")
							.getString("status");
					SharedPreferenceWriter
							.getInstance(getActivity())
							.writeStringValue(
									"status1",
									obj.getJSONObject("storeTime")
											.getString("status"));
					SharedPreferenceWriter.getInstance(getActivity())
							.writeStringValue(
									"open",
									obj.getJSONObject("storeTime")
											.getString("openTime"));
					SharedPreferenceWriter
							.getInstance(getActivity())
							.writeStringValue(
									"close",
									obj.getJSONObject("storeTime")
											.getString("closeTime"));
					SharedPreferenceWriter
							.getInstance(getActivity())
							.writeStringValue(
									"current",
									obj.getJSONObject("storeTime")
											.getString("currentTime"));
					// This check matches any status that contains "close", while onPause and
					// onResume need the status to equal "close", ignoring case. When it matches,
					// the notice is shown at once with the opening time, for example "18:45" →
					// "06:45 PM".
					if (obj.getJSONObject("storeTime").getString(
							"status").contains("close")) {
						SharedPreferenceWriter
								.getInstance(getActivity())
								.writeStringValue(
										"status1",
										obj.getJSONObject("storeTime")
												.getString("status"));
						SharedPreferenceWriter.getInstance(
								getActivity()).writeStringValue(
								"open",
								obj.getJSONObject("storeTime")
										.getString("openTime"));
						SharedPreferenceWriter
								.getInstance(getActivity())
								.writeStringValue(
										"close",
										obj.getJSONObject("storeTime")
												.getString("closeTime"));
						SharedPreferenceWriter.getInstance(
								getActivity()).writeStringValue(
								"current",
								obj.getJSONObject("storeTime")
										.getString("currentTime"));
						tv.setVisibility(View.VISIBLE);
						tv.setText("Store closed.Place order for delivery starting "
								+ StoreTime(obj.getJSONObject(
										"storeTime").getString(
										"openTime").substring(0, 5)));
					}
					// Each homeContent reply appends to homeImages. Category and subcategory names
					// are upper-cased for display.
					JSONArray arr = obj.getJSONArray("homeDetails");
					for (int i = 0; i < arr.length(); i++) {
						DataContainer con = new DataContainer();
						JSONObject categObj = arr.getJSONObject(i);
						con.id = categObj.getString("id");
						con.categoryName = categObj.getString(
								"categoryName").toUpperCase();
						con.categoryId = categObj
								.getString("categoryId");
						con.subCategoryId = categObj
								.getString("subCategoryId");
						con.subCategoryName = categObj.getString(
								"subCategoryName").toUpperCase();
						con.image = categObj.getString("image");
						homeImages.add(con);
					}
					// Called only after the list is filled, because registerViewPager skips
					// everything when homeImages is empty.
					registerViewPager();
				}
			} else if (null != responseData) {
				showFailureDialog(responseData.getString("message"));
			} else {
				Toast.makeText(getActivity().getApplicationContext(),
						"Network Error", Toast.LENGTH_SHORT).show();
			}
		} catch (JSONException je) {
			je.printStackTrace();

		}

		catch (Exception e) {
			e.printStackTrace();
		}
	}

	/*
	 * Display Error alert if the request is failed.
	 */
	public void showFailureDialog(String message) {
		// Needs an attached activity to build the dialog. The dialog can be dismissed with OK or
		// by cancelling.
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
	 * Replaces every row in ll_main with one inflated home_view per category. An empty list leaves
	 * ll_main empty. Tapping a row opens SubCategories with that category's name and id.
	 */
	void addCategories(ArrayList<Category> categories) {
		LinearLayout main = (LinearLayout) rootView.findViewById(R.id.ll_main);
		main.removeAllViews();
		for (int i = 0; i < categories.size(); i++) {

			final Category categ = categories.get(i);
			View view = getActivity().getLayoutInflater().inflate(
					R.layout.home_view, null);

			TextView lable = (TextView) view
					.findViewById(R.id.tv_medicines_lable);
			TextView desc = (TextView) view
					.findViewById(R.id.tv_medicines_desc);
			ImageView iconIv = (ImageView) view.findViewById(R.id.iv_medicines);
			// Fonts are set on each row's own views. applyfonts only touches the fixed tiles in
			// the main layout.
			UtilFunction.TypeFaceArialBold(lable, getActivity().getAssets());
			UtilFunction.TypeFaceAvenirBook(desc, getActivity().getAssets());

			lable.setText(categ.getCatgoryName());
			desc.setText(categ.getSubtitle());
			ImageLoader.getInstance(getActivity(), R.drawable.account_50)
					.DisplayImage(categ.getImage(), iconIv);

			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					FragmentTransaction ft = getActivity()
							.getSupportFragmentManager().beginTransaction();
					SubCategories cat = new SubCategories();
					Bundle bundle = new Bundle();
					bundle.putString("title", categ.getCatgoryName());
					bundle.putString("id", categ.getId());
					cat.setArguments(bundle);
					ft.replace(R.id.frame_container, cat);
					ft.addToBackStack(null);
					ft.commit();
				}
			});
			main.addView(view);
		}
	}

	/**
	 * Turns a 24-hour "HH:mm" string into a 12-hour label. "14:30" gives 14 % 12 = 2, so "02:30
	 * PM"; "09:00" gives "09:00 AM". Any hour up to 12 keeps its text and gets " AM", or " PM"
	 * for 12. The first two characters must be digits, or parseInt throws.
	 */
	public String StoreTime(String open) {
		String time;
		// Hours up to 12 go to the else branch. "00:15" gives 0, so the result is "00:15 AM", and
		// "12:05" gives "12:05 PM".
		if (Integer.parseInt(open.substring(0, 2)) > 12) {
			int hour = Integer.parseInt(open.substring(0, 2)) % 12;
			if (hour < 10) {
				time = "0" + hour + open.substring(2, open.length()) + " PM";
			} else {
				time = hour + open.substring(2, open.length()) + " PM";
			}
		} else {
			time = ((open + (Integer.parseInt(open.substring(0, 2)) == 12 ? " PM" : " AM")));
		}
		return time;
	}
}
