/*
 * Builds the main screen, which sits on top of a sliding side menu. The content fragment goes into
 * frame_container and a MenuFragment goes into the menu pane. Both are attached 500 ms after
 * onCreate, so menuFragment is null until then. Fragments drive the toolbar through public
 * methods: title setters, visibility toggles, and setLeftStatus and setRightStatus. Those status
 * setters store strings that later decide what the back and bag buttons do. The bag button either
 * opens LoginScreen for result 200 or pushes a MyBag fragment onto the back stack.
 * getServerResponse handles NetworkHandler replies, acting on the redeemPoint key.
 */
package com.lanlato;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gcm.GCMRegistrar;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;
import com.quabeza.bean.RequestBean;
import com.quabeza.db.DbAdapter;
import com.quabeza.fragment.Home;
import com.quabeza.fragment.MenuFragment;
import com.quabeza.fragment.MyBag;
import com.quabeza.fragment.SETLocation;
import com.quabeza.network.NetworkHandler;
import com.quabeza.sharedpreference.SharedPreferenceWriter;
import com.quabeza.utils.MyConstants;
import com.quabeza.utils.UtilFunction;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeScreen extends SlidingFragmentActivity implements
		View.OnClickListener {
	/**
	 * Holds the current content fragment: restored from saved state, otherwise a new Home. Opening
	 * the bag replaces it with a MyBag instance.
	 */
	private Fragment homeFragment;
	MenuFragment menuFragment;
	ImageView menuBtn;
	/**
	 * Left-toolbar mode that leftTopStatus re-applies after a back press. It starts empty, which
	 * matches no mode, so nothing changes until a fragment calls setLeftStatus.
	 */
	private String status = "";
	/**
	 * When this equals "bag" (ignoring case), the bag button opens the bag; any other value makes
	 * the button pop the back stack instead.
	 */
	private String statusRight = "";

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_screen);
		GCMRegistrar.checkDevice(this);
		// A registration request is made only when no id is stored yet; the new id arrives later
		// in GCMIntentService.onRegistered.
		if (GCMRegistrar.getRegistrationId(this).equals(""))
			GCMRegistrar.register(this, MyConstants.SENDER_ID);
		// Runs right after setContentView, because writeBagCount looks up tv_bag_count in the
		// inflated layout.
		writeBagCount(true);
		menuBtn = (ImageView) findViewById(R.id.menu_btn);
		menuBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				View view = getCurrentFocus();
				if (view != null) {
					InputMethodManager inputManager = (InputMethodManager) HomeScreen.this
							.getSystemService(HomeScreen.INPUT_METHOD_SERVICE);
					inputManager
							.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				}
				// Calls this class's toggle override, which also refreshes the menu's name display
				// through setName.
				toggle();
				
			}
		});
		// Sets the behind view before the delayed transaction places MenuFragment into R.id.menu.
		// If the main layout has no R.id.menu view, the menu_frame layout is installed; otherwise
		// an empty placeholder view is used.
		initializeMenuView();
		if (savedInstanceState != null)
			homeFragment = getSupportFragmentManager().getFragment(
					savedInstanceState, "tabs_fragment");

		if (homeFragment == null) {
			homeFragment = new Home();

		}
		// Both fragment transactions and the sliding-menu styling wait 500 ms. During that time
		// menuFragment is null, and setName guards against this.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				try {
					getSupportFragmentManager().beginTransaction()
							.replace(R.id.frame_container, homeFragment)
							.commit();
					menuFragment = new MenuFragment();
					// The menu is given the content fragment it is paired with.
					menuFragment.setFragment(homeFragment);
					getSupportFragmentManager().beginTransaction()
							.replace(R.id.menu, menuFragment).commit();

					setupSlidingMenu();

				} catch (Exception e) {
					// An exception from any transaction is only printed, which can leave the menu
					// pane empty and unstyled.
					e.printStackTrace();
				}

			}
		}, 500);

		findViewById(R.id.iv_bag).setOnClickListener(this);
		findViewById(R.id.iv_back).setOnClickListener(this);

		UtilFunction.TypeFaceAvenirLight(
				(TextView) findViewById(R.id.tv_title), getAssets());
		// An empty stored DEPOT_ID opens SETLocation one second after start, so a location has to
		// be chosen before the home screen is used.
		if (SharedPreferenceWriter.getInstance(getApplicationContext())
				.getString("DEPOT_ID")
				.equalsIgnoreCase("")) {
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					startActivity(new Intent(HomeScreen.this, SETLocation.class));
				}
			}, 1000);
		}
		if (getIntent() != null && getIntent().getStringExtra("val") != null) {
			// The 1000 ms delay falls after the 500 ms setup, so menuFragment has normally been
			// created by the time history(false) runs.
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					menuFragment.history(false);
				}
			}, 1000);

		}
	}

	public void setHometitle() {
		findViewById(R.id.iv_title).setVisibility(View.VISIBLE);
		findViewById(R.id.tv_title).setVisibility(View.GONE);
	}
	
	public void setHometitleGone() {
		findViewById(R.id.iv_title).setVisibility(View.GONE);
		findViewById(R.id.tv_title).setVisibility(View.VISIBLE);
	}
	public void setTitle(String title)
	{
		((TextView) findViewById(R.id.tv_title)).setText(title);
	}

	public void setVal() {
		menuFragment.setVal();
	}
public void setValFal()
{
	menuFragment.setValFal();
}
	public void setName() {
		if (menuFragment != null)
			menuFragment.setName();
	}

	@Override
	public void toggle() {
		super.toggle();
		setName();
	}

	/**
	 * Counts rows in the cart table. With rows, the badge shows the count, but it is made visible
	 * only when visibile is true; for example, 3 rows with false sets the text to "3" and leaves
	 * visibility unchanged. With no rows or a null cursor, "0" is shown and made visible whatever
	 * the flag.
	 */
	public void writeBagCount(boolean visibile) {
		Cursor cursor = DbAdapter.getInstance(this.getApplicationContext())
				.fetchQuery("select * from cart");
		if (cursor != null && cursor.getCount() > 0) {
			((TextView) findViewById(R.id.tv_bag_count)).setText(""
					+ cursor.getCount() + "");
			if (visibile)
				findViewById(R.id.tv_bag_count).setVisibility(View.VISIBLE);
		} else {
			((TextView) findViewById(R.id.tv_bag_count)).setText("0");
			findViewById(R.id.tv_bag_count).setVisibility(View.VISIBLE);
		}
		// The cursor is closed on both paths once the count has been read.
		if (cursor != null)
			cursor.close();
	}
	
	public void writeBagCountText() {
		findViewById(R.id.tv_bag_count).setVisibility(View.GONE);
		
	}

	private final void initializeMenuView() {

		if (findViewById(R.id.menu) == null) {
			setBehindContentView(R.layout.menu_frame);
			getSlidingMenu().setSlidingEnabled(true);
			getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
		} else {
			View v = new View(this);
			setBehindContentView(v);
			getSlidingMenu().setSlidingEnabled(true);
			getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
		}

	}

	private final void setupSlidingMenu() {
		SlidingMenu sm = getSlidingMenu();
		sm.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		sm.setShadowWidthRes(R.dimen.shadow_width);
		sm.setShadowDrawable(R.drawable.shadow);
		// A scroll scale of 0 keeps the menu still while the content slides over it, and a fade
		// degree of 0 turns off dimming.
		sm.setBehindScrollScale(0.0f);
		sm.setFadeDegree(0.0f);
	}

	/**
	 * Animates a view open from zero height. Height grows linearly with interpolated time, and at
	 * the final frame it becomes WRAP_CONTENT so later content changes can resize it. Duration is
	 * the height in pixels divided by density, about one millisecond per dp; for example, 300 px
	 * at density 2 takes 150 ms.
	 */
	public static void expand(final View v) {
		v.measure(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		final int targtetHeight = v.getMeasuredHeight();

		v.getLayoutParams().height = 0;
		v.setVisibility(View.VISIBLE);
		Animation a = new Animation() {
			@Override
			protected void applyTransformation(float interpolatedTime,
					Transformation t) {
				v.getLayoutParams().height = interpolatedTime == 1 ? LayoutParams.WRAP_CONTENT
						: (int) (targtetHeight * interpolatedTime);
				v.requestLayout();
			}

			@Override
			public boolean willChangeBounds() {
				return true;
			}
		};
		a.setDuration((int) (targtetHeight / v.getContext().getResources()
				.getDisplayMetrics().density));
		v.startAnimation(a);
	}

	/**
	 * Shows the content pane, closing the sliding menu, 50 ms after the call.
	 */
	public void switchContent(Fragment fragment) {

		new Handler().postDelayed(new Runnable() {
			public void run() {
				getSlidingMenu().showContent();
			}
		}, 50);

	}

	public void toggleView() {
		toggle();
	}

	/**
	 * Shrinks a view from its last measured height, for example 200 px at time 0.25 gives 200 - 50
	 * = 150. At the final frame it becomes GONE instead of being set to zero height. Duration uses
	 * the same about-one-millisecond-per-dp rule as expand.
	 */
	public static void collapse(final View v) {
		final int initialHeight = v.getMeasuredHeight();

		Animation a = new Animation() {
			@Override
			protected void applyTransformation(float interpolatedTime,
					Transformation t) {
				if (interpolatedTime == 1) {
					v.setVisibility(View.GONE);
				} else {
					v.getLayoutParams().height = initialHeight
							- (int) (initialHeight * interpolatedTime);
					v.requestLayout();
				}
			}

			@Override
			public boolean willChangeBounds() {
				return true;
			}
		};
		a.setDuration((int) (initialHeight / v.getContext().getResources()
				.getDisplayMetrics().density));
		v.startAnimation(a);
	}

	@Override
	public void onClick(View v) {
		// The keyboard is hidden before either toolbar action, so it does not stay open over the
		// next fragment.
		View view = this.getCurrentFocus();
		if (view != null) {
			InputMethodManager inputManager = (InputMethodManager) this
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			inputManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
		switch (v.getId()) {
		case R.id.iv_back:
			// The previous fragment is popped, then the stored left-toolbar mode is re-applied.
			getSupportFragmentManager().popBackStack();
			leftTopStatus(status);
			break;
		case R.id.iv_bag:
			// This handler does not change statusRight; fragments call setRightStatus to switch
			// the button between opening and closing. An empty stored Token sends the user to
			// LoginScreen for result 200 instead of opening the bag.
			if (statusRight.equalsIgnoreCase("bag")) {
				writeBagCount(true);
			if(SharedPreferenceWriter.getInstance(getApplicationContext()).getString("Token").equalsIgnoreCase(""))
			{
				Intent intent=new Intent(this,LoginScreen.class);
				startActivityForResult(intent, 200);
			}else
			{
				// MyBag is added to the back stack so the closing branch, or a back press, can pop
				// it. The icon switches to a cross to show the button now closes.
				homeFragment=new MyBag();
				FragmentTransaction ft = getSupportFragmentManager()
						.beginTransaction();
				 ft.replace(R.id.frame_container, homeFragment);
				 ft.addToBackStack(null);
				 ft.commit();
				 ((ImageView) findViewById(R.id.iv_bag)).setImageResource(R.drawable.close_45);
			}
			}else
			{
				findViewById(R.id.tv_bag_count).setVisibility(View.GONE);
				getSupportFragmentManager().popBackStack();
				 ((ImageView) findViewById(R.id.iv_bag)).setImageResource(R.drawable.bag_38);
			}
			
			break;
		}

	}

	public void menuVisibityGone() {
		findViewById(R.id.menu_btn).setVisibility(View.GONE);
	}

	public void menuVisibityInvisible() {
		findViewById(R.id.menu_btn).setVisibility(View.INVISIBLE);
	}

	public void menuVisibityVisible() {
		findViewById(R.id.menu_btn).setVisibility(View.VISIBLE);
	}

	public void backVisibityGone() {
		findViewById(R.id.iv_back).setVisibility(View.GONE);
	}

	public void backVisibityInvisible() {
		findViewById(R.id.iv_back).setVisibility(View.INVISIBLE);
	}

	/**
	 * Showing the back button also hides the menu button; the two are not shown together here,
	 * unlike the "both" mode of leftTopStatus.
	 */
	public void backVisibityVisible() {
		findViewById(R.id.iv_back).setVisibility(View.VISIBLE);
		findViewById(R.id.menu_btn).setVisibility(View.GONE);
	}
	public void crossOn()
	{
		 ((ImageView) findViewById(R.id.iv_bag)).setImageResource(R.drawable.close_45);
	}
	public void bagOn()
	{
		 ((ImageView) findViewById(R.id.iv_bag)).setImageResource(R.drawable.bag_38);
	}

	/**
	 * Handles four mode names, ignoring case; any other string, including the initial empty
	 * status, leaves both buttons as they are.
	 */
	public void leftTopStatus(String status) {
		if (status.equalsIgnoreCase("both")) {
			findViewById(R.id.iv_back).setVisibility(View.VISIBLE);
			findViewById(R.id.menu_btn).setVisibility(View.VISIBLE);
		} else if (status.equalsIgnoreCase("noone")) {
			findViewById(R.id.iv_back).setVisibility(View.GONE);
			findViewById(R.id.menu_btn).setVisibility(View.GONE);
		} else if (status.equalsIgnoreCase("onlymenu")) {
			findViewById(R.id.iv_back).setVisibility(View.GONE);
			findViewById(R.id.menu_btn).setVisibility(View.VISIBLE);
		} else if (status.equalsIgnoreCase("onlyback")) {
			findViewById(R.id.iv_back).setVisibility(View.VISIBLE);
			findViewById(R.id.menu_btn).setVisibility(View.GONE);
		}
	}

	public void setLeftStatus(String status) {
		this.status = status;
	}

	/**
	 * Switching to "bag" refreshes the badge count; any other value hides the badge.
	 */
	public void setRightStatus(String status) {
		statusRight = status;
		if (statusRight.equalsIgnoreCase("bag")) {
			writeBagCount(true);
		} else {
			findViewById(R.id.tv_bag_count).setVisibility(View.GONE);
		}
	}

	/**
	 * Posts an empty multipart body under the method name "depotLists"; the reply is read by
	 * getServerResponse.
	 */
	public void depotLists() {
		MultipartEntity reqEntity = new MultipartEntity(
				HttpMultipartMode.BROWSER_COMPATIBLE);
		try {
			RequestBean rBean = new RequestBean();
			rBean.setActivity(this);
			rBean.setMethodName("depotLists");
			NetworkHandler networkHandler = new NetworkHandler(rBean);
			networkHandler.execute(reqEntity);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("IsCareNeeded", "Exception=" + e.toString());
		}
	}

	// Handles the JSON response from the server
	public void getServerResponse(JSONObject responseData) {
		try {
			if (responseData != null
					&& !responseData.isNull("status")
					&& responseData.getString("status")
							.equalsIgnoreCase("SUCCESS")) {
				// Among successful replies, only those whose requestKey is "redeemPoint" are acted
				// on; every other key is ignored.
				if (responseData
						.getString("requestKey")
						.equalsIgnoreCase("redeemPoint")) {
					// The points string is read from the nested response object and shown through
					// the menu, so menuFragment must already exist.
					menuFragment.setReward(responseData.getJSONObject(
							"response").getString("redeemPoint"));
				} 
			} else if (responseData != null) {
				showFailureDialog(responseData.getString("message"));
			} else {
				Toast.makeText(getApplicationContext(), "Network Error",
						Toast.LENGTH_SHORT).show();
			}

		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public void showFailureDialog(String message) {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(HomeScreen.this);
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

	public MenuFragment getMenuFrag() {
		return menuFragment;
	}

	@Override
	public void onActivityResult(int reqCode, int resultCode, Intent data) {
		super.onActivityResult(reqCode, resultCode, data);

		if (resultCode == RESULT_OK) {
			switch (reqCode) {
			// Code 200 is the LoginScreen launch from the bag button. After a successful login,
			// setVal updates the menu fragment; other request codes and non-OK results are
			// ignored.
			case 200:
				setVal();
				break;

			default:
				
				break;
			}
		}
	}
}
