/*
 * Shows one product's detail screen inside HomeScreen. onCreateView wires the controls and sends a
 * detailsProduct request, plus a ratingReview request when a "type" argument is present, and
 * getServerResponse branches on each reply's requestKey to fill the view through updateUI or
 * getReviews. Shared fields carry state between these steps: detail holds the parsed product,
 * typeRequest and fav are set from it and later decide which request a button sends, and
 * numberOfDays with the quantity text become the row written to the local cart table. A Timer and
 * a page listener both move pictureShowing to drive the image slider, and actions that need a
 * login start LoginScreen with a request code that onActivityResult uses to resume the same
 * action.
 */
package com.quabeza.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StrikethroughSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lanlato.HomeScreen;
import com.lanlato.LoginScreen;
import com.lanlato.R;
import com.quabeza.bean.ProductDetail;
import com.quabeza.bean.RequestBean;
import com.quabeza.db.DbAdapter;
import com.quabeza.imagelloader.ImageLoader;
import com.quabeza.network.NetworkHandler;
import com.quabeza.sharedpreference.SharedPreferenceWriter;
import com.quabeza.utils.UtilFunction;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One onClick switch handles the quantity, favourite, buy, learn-more and tab views, while the
 * auto-reorder icon and label use their own anonymous listeners set in onCreateView.
 */
public class DeviceDetails extends Fragment implements OnClickListener{
	/**
	 * Inflated once in onCreateView; every later lookup, including those from the timer, handlers
	 * and reply callbacks, goes through it.
	 */
	private View rootView;
	private ViewPager viewPager;
	LinearLayout viewpagerIndicatorLayout,featuresLayout,otherDetailsLv;
	/**
	 * Created by registerTimer once product images are known and cancelled in onDestroyView; it
	 * stays null for a product without images.
	 */
	private Timer timer;
	/**
	 * Holds the page indexes 0..n-1, which double as the view ids given to the indicator dots, so
	 * findViewById(ids.get(i)) returns the dot for page i.
	 */
	private ArrayList<Integer> ids=new ArrayList<Integer>();
	/**
	 * Index of the page currently shown; the timer advances it and the page listener overwrites it
	 * with the page the user swiped to, so auto-advance continues from there.
	 */
	int pictureShowing=0;
	/**
	 * Null until the detailsProduct reply is parsed; quantity, buy and login-resume paths read
	 * stock values from it.
	 */
	ProductDetail detail;
	TextView qtyTv,detailsTab,reviewsTab;
	Dialog fullImgDialog;
	/**
	 * Decides whether the favourite button sends an add or a remove request; set from the product
	 * reply and flipped by the add and delete replies.
	 */
	boolean fav=false;
	/**
	 * The review whose "mobile" matches the stored MOBILE value; passed to WriteReview as JSON
	 * text so the user's own review can be prefilled.
	 */
	private JSONObject myreview=null;
	/**
	 * One of "Buy", "outStock" or "notAvailable", chosen in updateUI from stock data and sent as
	 * typeRequest; the requestOutOfStock reply handler branches on it to pick its message.
	 */
	private String typeRequest="Buy";
	/**
	 * Auto-reorder interval as text; "0" means off, otherwise "15", "30" or "60" from the dialog,
	 * and it is stored in the cart row's COLUMN_NUMBER_OF_DAYS.
	 */
	private String numberOfDays="0";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with a null parent, so the layout root's params are not resolved against the
		// container.
		rootView = inflater.inflate(R.layout.device_details, null);
		rootView.findViewById(R.id.iv_plus).setOnClickListener(this);
		featuresLayout=(LinearLayout) rootView.findViewById(R.id.ll_features);
		// Toolbar changes apply only when hosted by HomeScreen; the title comes from the "title"
		// argument.
		if(getActivity() instanceof HomeScreen) {
			((HomeScreen)getActivity()).menuVisibityGone();
			((HomeScreen)getActivity()).backVisibityVisible();
			((HomeScreen)getActivity()).setLeftStatus("both");
			((HomeScreen)getActivity()).setRightStatus("bag");
			((HomeScreen)getActivity()).bagOn();
			((HomeScreen)getActivity()).setHometitleGone();
			((HomeScreen)getActivity()).setTitle(getArguments().getString("title"));
		}

		viewPager=(ViewPager) rootView.findViewById(R.id.viewPager);
		viewPager.setVisibility(View.VISIBLE);
		viewpagerIndicatorLayout=(LinearLayout) rootView.findViewById(R.id.ll_image_swapping);
		rootView.findViewById(R.id.iv_plus).setOnClickListener(this);
		rootView.findViewById(R.id.iv_minus).setOnClickListener(this);
		rootView.findViewById(R.id.iv_favorite).setOnClickListener(this);
		rootView.findViewById(R.id.tv_buynow).setOnClickListener(this);
		rootView.findViewById(R.id.tv_learn_more).setOnClickListener(this);
		qtyTv=(TextView) rootView.findViewById(R.id.tv_qty_text);
		otherDetailsLv=(LinearLayout) rootView.findViewById(R.id.other_details_ll);
		detailsTab=(TextView) rootView.findViewById(R.id.tv_details_tab);
		detailsTab.setOnClickListener(this);
		reviewsTab=(TextView) rootView.findViewById(R.id.tv_reviews_tab);
		reviewsTab.setOnClickListener(this);
		applyfonts();
		// The product request is sent first; the screen's prices, stock state and images stay
		// empty until its reply reaches getServerResponse.
		getProductDetail();
		// Reviews are fetched only when a "type" argument exists; without it the tab strip is
		// hidden and the reviews area is never filled.
		if(getArguments()!=null && getArguments().getString("type")!=null){
			getReview();	
		}else{
			rootView.findViewById(R.id.ll_tabs1).setVisibility(View.GONE);

		}
		
		
		// Acts as a toggle: tapping while an interval is set turns auto-reorder off, tapping while
		// off asks for 15, 30 or 60 days.
		rootView.findViewById(R.id.iv_auto).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A non-"0" value means auto-reorder is on, so this branch switches it off and
				// clears the selection icon.
				if(!numberOfDays.equals("0")){
					numberOfDays="0";
					((ImageView)rootView.findViewById(R.id.iv_auto)).setImageResource(R.drawable.notselectedcircle35);
				}else{
					// Back press can close this dialog but an outside touch cannot; either cancel
					// path leaves numberOfDays at "0" and the icon unselected.
					final Dialog dialog=new Dialog(getActivity(), R.style.ThemeDialogCustom);
					dialog.setContentView(R.layout.thirty_or_sixty_day_dialog);
					dialog.setCancelable(true);
					dialog.setCanceledOnTouchOutside(false);
					dialog.show();
					dialog.findViewById(R.id.tv_15).setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							dialog.dismiss();
							// Each choice both stores the interval and marks the icon, keeping the
							// icon in step with numberOfDays for the next toggle.
							numberOfDays="15";
							((ImageView)rootView.findViewById(R.id.iv_auto)).setImageResource(R.drawable.selectedcircle35);

						}
					});
					dialog.findViewById(R.id.tv_30).setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							dialog.dismiss();
							numberOfDays="30";
							((ImageView)rootView.findViewById(R.id.iv_auto)).setImageResource(R.drawable.selectedcircle35);
						}
					});
					dialog.findViewById(R.id.tv_60).setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							dialog.dismiss();
							numberOfDays="60";
							((ImageView)rootView.findViewById(R.id.iv_auto)).setImageResource(R.drawable.selectedcircle35);
						}
					});
					dialog.findViewById(R.id.ll_cancel).setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
				}
				
			}
		});
		// The label repeats the icon's toggle so a tap on either view gives the same result and
		// updates the same icon.
		rootView.findViewById(R.id.tv_auto).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(!numberOfDays.equals("0")){
					numberOfDays="0";
					((ImageView)rootView.findViewById(R.id.iv_auto)).setImageResource(R.drawable.notselectedcircle35);
				}else{
					final Dialog dialog=new Dialog(getActivity(), R.style.ThemeDialogCustom);
					dialog.setContentView(R.layout.thirty_or_sixty_day_dialog);
					dialog.setCancelable(true);
					dialog.setCanceledOnTouchOutside(false);
					dialog.show();
					dialog.findViewById(R.id.tv_15).setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							dialog.dismiss();
							numberOfDays="15";
							((ImageView)rootView.findViewById(R.id.iv_auto)).setImageResource(R.drawable.selectedcircle35);

						}
					});
					dialog.findViewById(R.id.tv_30).setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							dialog.dismiss();
							numberOfDays="30";
							((ImageView)rootView.findViewById(R.id.iv_auto)).setImageResource(R.drawable.selectedcircle35);
						}
					});
					dialog.findViewById(R.id.tv_60).setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							dialog.dismiss();
							numberOfDays="60";
							((ImageView)rootView.findViewById(R.id.iv_auto)).setImageResource(R.drawable.selectedcircle35);
						}
					});
					dialog.findViewById(R.id.ll_cancel).setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							// Cancelling closes the dialog without touching numberOfDays, so
							// auto-reorder stays off.
							dialog.cancel();
							dialog.dismiss();
						}
					});
				}
				
			}
		});

		return rootView;
	}
	/**
	 * Applies typefaces from the activity's assets to the fixed text views; it needs rootView
	 * already inflated and the fragment attached.
	 */
	public void applyfonts(){
		UtilFunction.TypeFaceAvenirBook((TextView) rootView.findViewById(R.id.tv_name),getActivity().getAssets());
		UtilFunction.TypeFaceAvenirBook((TextView) rootView.findViewById(R.id.tv_type),getActivity().getAssets());
		UtilFunction.TypeFaceAvenirLight((TextView) rootView.findViewById(R.id.tv_totalprice),getActivity().getAssets());
		UtilFunction.TypeFaceAvenirLight((TextView) rootView.findViewById(R.id.tv_discount),getActivity().getAssets());
		UtilFunction.TypeFaceAvenirMedium((TextView) rootView.findViewById(R.id.tv_actualprice),getActivity().getAssets());
		UtilFunction.TypeFaceAvenirBook((TextView) rootView.findViewById(R.id.tv_qty),getActivity().getAssets());
		UtilFunction.TypeFaceAvenirBook((TextView) rootView.findViewById(R.id.tv_qty_text),getActivity().getAssets());
		UtilFunction.TypeFaceHelveticaMedium((TextView) rootView.findViewById(R.id.tv_buynow),getActivity().getAssets());
		UtilFunction.TypeFaceAvenirLight((TextView) rootView.findViewById(R.id.tv_detailslable),getActivity().getAssets());
		UtilFunction.TypeFaceAvenirLight((TextView) rootView.findViewById(R.id.tv_detailslable1),getActivity().getAssets());
		UtilFunction.TypeFaceAvenirLight((TextView) rootView.findViewById(R.id.tv_details),getActivity().getAssets());
		UtilFunction.TypeFaceAvenirBook((TextView) rootView.findViewById(R.id.tv_auto),getActivity().getAssets());
		UtilFunction.TypeFaceAvenirBook((TextView) rootView.findViewById(R.id.tv_learn_more),getActivity().getAssets());
		
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		// Opens AutoReorder in frame_container with this fragment as its target and adds the
		// change to the back stack, so Back returns to this screen.
		case R.id.tv_learn_more:
			FragmentTransaction ft=getActivity().getSupportFragmentManager().beginTransaction();
			AutoReorder autoReorder=new AutoReorder();
			autoReorder.setTargetFragment(this, 0);
			ft.replace(R.id.frame_container, autoReorder);
			ft.addToBackStack(null);
			ft.commit();

			break;
		case R.id.iv_minus:
			// The quantity floor is 1: "3" becomes "2" and "1" stays; when updateUI has set "0"
			// for an out-of-stock product, minus does nothing.
			if(Integer.parseInt(((TextView)rootView.findViewById(R.id.tv_qty_text)).getText().toString())>1){
				((TextView)rootView.findViewById(R.id.tv_qty_text)).setText(""+(Integer.parseInt(((TextView)rootView.findViewById(R.id.tv_qty_text)).getText().toString())-1));
			}
			break;
		case R.id.iv_plus:
			// Nothing to count against until the product reply has arrived.
			if(detail==null)
				break;
			// The ceiling is the stock count: with stock "5", taps raise 1 up to 5, and a tap at 5
			// falls to the last branch and shows "Only 5 in stock".
			if(Integer.parseInt(qtyTv.getText().toString())<Integer.parseInt(detail.getStockQty())){
				qtyTv.setText(""+(Integer.parseInt(((TextView)rootView.findViewById(R.id.tv_qty_text)).getText().toString())+1));
			}else if(Integer.parseInt(detail.getStockQty())==0){
				// The "Yes" choice is set as the negative button and is the one that sends the
				// request; the "Cancel" positive button only closes the dialog.
				AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
				dialog.setMessage("Currently out of stock.However you can place a request and we will stock it as soon as possilble and intimate you.Do you want to request?");
				dialog.setPositiveButton("Cancel", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialogInterface, int which) {
					}
				});

				dialog.setNegativeButton("Yes", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialogInterface, int which) {
						requestOutOfStock(typeRequest);
					}
				});
				dialog.show();

			}else if(Integer.parseInt(qtyTv.getText().toString())==Integer.parseInt(detail.getStockQty())){
				showFailureDialog("Only "+detail.getStockQty()+" in stock");
			}
			break;
		case R.id.iv_favorite:
			// An empty stored token means no login; LoginScreen is started with code 1 and
			// onActivityResult retries the favourite toggle on success.
			if(!SharedPreferenceWriter.getInstance(getActivity()).getString("Token").equalsIgnoreCase("")){
			addOrRemoveFromFav();
			}else{
				Intent intent=new Intent(getActivity(),LoginScreen.class);
				startActivityForResult(intent, 1);
			}
			break;
		case R.id.tv_buynow:
			try{	
				// Without a token the purchase waits for login under code 2, and onActivityResult
				// repeats the cart insert with its own duplicate rule.
				if(!SharedPreferenceWriter.getInstance(getActivity()).getString("Token").equalsIgnoreCase("")){
					// Both a "yes" stock flag and a positive count are required to buy; otherwise
					// the user is offered a request using the typeRequest chosen in updateUI.
					if(!detail.getStockAvailable().equals("yes") || !(Integer.parseInt(detail.getStockQty())>0)){
						AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
						dialog.setMessage("Currently out of stock.However you can place a request and we will stock it as soon as possilble and intimate you.Do you want to request?");
						dialog.setPositiveButton("Cancel", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialogInterface, int which) {

							}
						});

						dialog.setNegativeButton("Yes", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialogInterface, int which) {
								requestOutOfStock(typeRequest);
							}
						});
						dialog.show();

					}else{
					DbAdapter dbAdapter=DbAdapter.getInstance(getActivity());
					boolean flag=true;
					// Scans every cart row for one with this product id and type "product"; other
					// rows are passed over and the loop stops at the first match.
					Cursor cursor=dbAdapter.fetchQuery("select * from cart");
					if(cursor!=null && cursor.getCount()>0){
						cursor.moveToFirst();
						do{
							if(cursor.getString(cursor
									.getColumnIndexOrThrow("COLUMN_ID")).equalsIgnoreCase(getArguments().getString("id"))
									&& cursor.getString(cursor
											.getColumnIndexOrThrow("COLUMN_type")).equalsIgnoreCase("product")
											){
								// A smaller stored quantity is replaced: cart holds 2 and the user
								// picks 3, so deleteToDo is called with the id and the 3 is
								// inserted below; cart holds 3 and the user picks 2, so nothing
								// changes and a toast says it is already added.
								if(Integer.parseInt(cursor.getString(cursor
										.getColumnIndexOrThrow("COLUMN_QUANTITY")))<Integer.parseInt(((TextView)rootView.findViewById(R.id.tv_qty_text)).getText().toString())){
									dbAdapter.deleteToDo(getArguments().getString("id"));
									flag=true;
								}else{
									flag=false;
								}
								break;
							}	
						}while(cursor.moveToNext());

					}
					// The cursor is closed whether or not a row matched, after the scan has
					// finished reading it.
					if(cursor!=null)
						cursor.close();
					// flag stays true when no matching row exists or a smaller one was removed, so
					// one new row holds id, type, interval and chosen quantity.
					if(flag){
						ContentValues val=new ContentValues();
						val.put("COLUMN_ID", getArguments().getString("id"));
						val.put("COLUMN_type", "product");
						val.put("COLUMN_NUMBER_OF_DAYS", numberOfDays);
						val.put("COLUMN_QUANTITY", ((TextView)rootView.findViewById(R.id.tv_qty_text)).getText().toString());
						dbAdapter.insertQuery(val, "cart");
						((HomeScreen)getActivity()).writeBagCount(true);
						// The banner is shown for three seconds; the delayed hide is wrapped in
						// try because the view may be gone by then.
						rootView.findViewById(R.id.tv_added_in_bag).setVisibility(View.VISIBLE);
						new Handler().postDelayed(new Runnable() {

							@Override
							public void run() {
								try{
									rootView.findViewById(R.id.tv_added_in_bag).setVisibility(View.GONE);
								}catch(Exception e){
									e.printStackTrace();
								}
							}
						}, 3 * 1000); 
					}else{
						Toast.makeText(getActivity(), "Already added to your cart", Toast.LENGTH_SHORT).show();
					}
					}
					
				}else{
					Intent intent=new Intent(getActivity(),LoginScreen.class);
					startActivityForResult(intent, 2);
				}
			}catch(Exception e){
				e.printStackTrace();
			}
			// falls through: the details tab is shown afterwards
		case R.id.tv_details_tab:
			rootView.findViewById(R.id.ll_features).setVisibility(View.VISIBLE);
			rootView.findViewById(R.id.tv_detailslable).setVisibility(View.GONE);
			rootView.findViewById(R.id.tv_detailslable1).setVisibility(View.GONE);
			rootView.findViewById(R.id.other_details_ll).setVisibility(View.VISIBLE);
			rootView.findViewById(R.id.tv_details).setVisibility(View.GONE);
			rootView.findViewById(R.id.ll_reviews).setVisibility(View.GONE);
			// The selected tab gets the dark background with white text and the other tab the
			// reverse; the reviews case below mirrors these colours.
			rootView.findViewById(R.id.tv_details_tab).setBackgroundColor(Color.parseColor("#676767"));
			rootView.findViewById(R.id.tv_reviews_tab).setBackgroundColor(Color.parseColor("#ffffff"));
			((TextView)rootView.findViewById(R.id.tv_details_tab)).setTextColor(Color.parseColor("#ffffff"));
			((TextView)rootView.findViewById(R.id.tv_reviews_tab)).setTextColor(Color.parseColor("#676767"));
			break;
		case R.id.tv_reviews_tab:
			// Showing reviews hides every details section, including the feature list and the
			// extra rows built by updateUI.
			rootView.findViewById(R.id.ll_features).setVisibility(View.GONE);
			rootView.findViewById(R.id.tv_detailslable).setVisibility(View.GONE);
			rootView.findViewById(R.id.tv_detailslable1).setVisibility(View.GONE);
			rootView.findViewById(R.id.other_details_ll).setVisibility(View.GONE);
			rootView.findViewById(R.id.tv_details).setVisibility(View.GONE);
			rootView.findViewById(R.id.ll_reviews).setVisibility(View.VISIBLE);
			rootView.findViewById(R.id.tv_details_tab).setBackgroundColor(Color.parseColor("#ffffff"));
			rootView.findViewById(R.id.tv_reviews_tab).setBackgroundColor(Color.parseColor("#676767"));
			((TextView)rootView.findViewById(R.id.tv_details_tab)).setTextColor(Color.parseColor("#676767"));
			((TextView)rootView.findViewById(R.id.tv_reviews_tab)).setTextColor(Color.parseColor("#ffffff"));
			break;
		}
	}
	/**
	 * Rebuilds the reviews area from a ratingReview reply: header first, then per-star counts, the
	 * list of reviews and the average with its label.
	 */
	private void getReviews(JSONObject response) {
		try{
			LinearLayout ll_reviews=(LinearLayout) rootView.findViewById(R.id.ll_reviews);
			// Clearing first lets a refetch after WriteReview returns (code 4) replace the old
			// header and list instead of adding a second copy.
			ll_reviews.removeAllViews();
			View reviewHeader = getActivity().getLayoutInflater().inflate(R.layout.devicedetail_review, null);
			reviewHeader.findViewById(R.id.tv_writereview).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					// Writing a review needs a login; without a token LoginScreen starts with code
					// 3 and onActivityResult opens WriteReview after success.
					if(!SharedPreferenceWriter.getInstance(getActivity()).getString("Token").equalsIgnoreCase("")){
					Intent in=new Intent(getActivity(),WriteReview.class);
					if(myreview!=null){
						in.putExtra("myreview", myreview.toString());
					}
					in.putExtra("id", getArguments().getString("id"));
					startActivityForResult(in, 4);
				}else{
					Intent intent=new Intent(getActivity(),LoginScreen.class);
					startActivityForResult(intent, 3);
				}
				}
			});
			ll_reviews.addView(reviewHeader);
			if(response!=null){
				// An empty "subCategory" array switches the header to its no-rating state, the
				// same state used below when "review" is empty.
				if(response.has("subCategory") && response.getJSONArray("subCategory").length()==0){
					ll_reviews.findViewById(R.id.tv_avg).setVisibility(View.GONE);
					ll_reviews.findViewById(R.id.tv_first_review).setVisibility(View.VISIBLE);
					((TextView)ll_reviews.findViewById(R.id.tv_avg1)).setText("No Rating Available");
				}
				// Per-star counts come from keys "five", "foure", "three", "two" and "one" as
				// spelled; a missing key throws and ends the rebuild through the outer catch.
				if(!response.isNull("rating")){
					JSONObject ratingCounts=response.getJSONObject("rating");
					((TextView)ll_reviews.findViewById(R.id.tv_num_five)).setText("("+ratingCounts.getInt("five")+")");
					((TextView)ll_reviews.findViewById(R.id.tv_num_four)).setText("("+ratingCounts.getInt("foure")+")");
					((TextView)ll_reviews.findViewById(R.id.tv_num_three)).setText("("+ratingCounts.getInt("three")+")");
					((TextView)ll_reviews.findViewById(R.id.tv_num_two)).setText("("+ratingCounts.getInt("two")+")");
					((TextView)ll_reviews.findViewById(R.id.tv_num_one)).setText("("+ratingCounts.getInt("one")+")");
				}
				double ratingSum=0;
				// ratingSum adds up the ratings so that tv_avg below can show it divided by the
				// review count. For example, ratings 4, 5 and 3 give 12/3 = 4.0.
				if(!response.isNull("review") && response.getJSONArray("review").length()>0){
					LinearLayout ll_view=(LinearLayout) ll_reviews.findViewById(R.id.ll_view);
					// The inner list is cleared as well, since ll_view lives inside the freshly
					// inflated header.
					ll_view.removeAllViews();
					JSONArray arr=response.getJSONArray("review");
					for(int i=0;i<arr.length();i++){
						View view=getActivity().getLayoutInflater().inflate(R.layout.review_view,null);
						JSONObject obj=arr.getJSONObject(i);
						if(obj!=null){
							// Matching the stored MOBILE value marks the user's own review; if
							// several match, the last one in the array is kept.
							if(!obj.isNull("mobile") && obj.getString("mobile").equalsIgnoreCase(SharedPreferenceWriter.getInstance(getActivity()).getString("MOBILE"))){
								myreview=obj;
							}
							if(!obj.isNull("title")){
								((TextView)view.findViewById(R.id.tv_lable)).setText((i+1)+". "+obj.getString("title"));
							}
							// Only non-null ratings are added to the sum, while the divisor below
							// is the full array length.
							if(!obj.isNull("rating")){
								ratingSum=ratingSum+obj.getInt("rating");
							}
							((RatingBar)view.findViewById(R.id.rating_value)).setRating(Integer.parseInt(obj.getString("rating")));
							if(!obj.isNull("username")){
								((TextView)view.findViewById(R.id.tv_username)).setText(obj.getString("username"));
							}
							if(!obj.isNull("review")){
								((TextView)view.findViewById(R.id.tv_reviewtext)).setText(obj.getString("review"));
							}
							// Each review row is appended in array order.
							ll_view.addView(view);
						}
					}
				
				}
				UtilFunction.TypeFaceAvenirBook((TextView)rootView.findViewById(R.id.tv_avg1),getActivity().getAssets());
				UtilFunction.TypeFaceAvenirBook((TextView)rootView.findViewById(R.id.tv_first_review),getActivity().getAssets());
				// The average is written by plain string concatenation, so ratings 5, 4 and 4 show
				// 13/3 as "4.333333333333333" rather than a rounded figure.
				if(response.has("review")){
					((TextView)ll_reviews.findViewById(R.id.tv_avg)).setText(""+ratingSum/response.getJSONArray("review").length());
					((TextView)ll_reviews.findViewById(R.id.tv_avg1)).setText("Average Rating based on "+response.getJSONArray("review").length()+" reviews");
				}
				// This reads "review" without a has check; a reply lacking it throws and the catch
				// below leaves the header partly filled.
				if(response.getJSONArray("review").length()==0){
					ll_reviews.findViewById(R.id.tv_avg).setVisibility(View.GONE);
					ll_reviews.findViewById(R.id.tv_first_review).setVisibility(View.VISIBLE);
					((TextView)ll_reviews.findViewById(R.id.tv_avg1)).setText("No Rating Available");
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	/**
	 * Asks for the reviews of the product in the "id" argument; only productId is sent, and the
	 * reply arrives with requestKey "ratingReview".
	 */
	void getReview(){
		MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
		try
		{
			RequestBean rBean=new RequestBean();
			rBean.setFragment(this);
			rBean.setActivity(getActivity());
			// The request's loader flag is set on every request in this class.
			rBean.setLoader(true);
			rBean.setMethodName("ratingReview");
			reqEntity.addPart("productId", new StringBody(getArguments().getString("id")));

			NetworkHandler networkHandler=new NetworkHandler(rBean);
			networkHandler.execute(reqEntity);
		}
		catch (Exception e) 
		{
			e.printStackTrace();
			Log.e("IsCareNeeded", "Exception="+e.toString());
		}
	}
	/**
	 * Sends the stored token with the "id" and "type" arguments; the matching "addToFavourite"
	 * reply sets fav and the filled icon.
	 */
	void addToFavorite(){
		MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
		try
		{
			RequestBean rBean=new RequestBean();
			rBean.setFragment(this);
			rBean.setActivity(getActivity());
			rBean.setLoader(true);
			rBean.setMethodName("addToFavourite");
			reqEntity.addPart("token", new StringBody(SharedPreferenceWriter.getInstance(getActivity()).getString("Token")));
			reqEntity.addPart("itemId", new StringBody(getArguments().getString("id")));
			reqEntity.addPart("type", new StringBody(getArguments().getString("type")));

			NetworkHandler networkHandler=new NetworkHandler(rBean);
			networkHandler.execute(reqEntity);
		}
		catch (Exception e) 
		{
			e.printStackTrace();
			Log.e("IsCareNeeded", "Exception="+e.toString());
		}
	}
	/**
	 * Same parts as addToFavorite under "deleteFromFavourite"; its reply clears fav and restores
	 * the plain icon.
	 */
	void removeFromFavorite(){
		MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
		try
		{
			RequestBean rBean=new RequestBean();
			rBean.setFragment(this);
			rBean.setActivity(getActivity());
			rBean.setLoader(true);
			rBean.setMethodName("deleteFromFavourite");
			reqEntity.addPart("token", new StringBody(SharedPreferenceWriter.getInstance(getActivity()).getString("Token")));
			reqEntity.addPart("itemId", new StringBody(getArguments().getString("id")));
			reqEntity.addPart("type", new StringBody(getArguments().getString("type")));

			NetworkHandler networkHandler=new NetworkHandler(rBean);
			networkHandler.execute(reqEntity);
		}
		catch (Exception e) 
		{
			e.printStackTrace();
			Log.e("IsCareNeeded", "Exception="+e.toString());
		}
	}
	/**
	 * Sends token, product id and the stored DEPOT_ID; the "detailsProduct" reply builds detail
	 * and calls updateUI.
	 */
	void getProductDetail(){
		MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
		try
		{
			RequestBean rBean=new RequestBean();
			rBean.setFragment(this);
			rBean.setActivity(getActivity());
			rBean.setLoader(true);
			rBean.setMethodName("detailsProduct");
			reqEntity.addPart("token", new StringBody(SharedPreferenceWriter.getInstance(getActivity()).getString("Token")));
			reqEntity.addPart("productId", new StringBody(getArguments().getString("id")));
			reqEntity.addPart("depotId", new StringBody(SharedPreferenceWriter.getInstance(getActivity()).getString("DEPOT_ID")));

			NetworkHandler networkHandler=new NetworkHandler(rBean);
			networkHandler.execute(reqEntity);
		}
		catch (Exception e) 
		{
			e.printStackTrace();
			Log.e("IsCareNeeded", "Exception="+e.toString());
		}
	}
	/**
	 * Rounds to two decimals by scaling by 100: 2.345 gives Math.round(234.5) = 235, so 2.35;
	 * -2.345 gives Math.round(-234.5) = -234, so -2.34.
	 */
	public static double round(double time) {
		return Math.round(time * 100) / 100d; 
		}
	public void getServerResponse(JSONObject responseData) {
		try {
			// Only a "SUCCESS" status, in any letter case, reaches the requestKey dispatch; other
			// replies show their message and a null reply shows a network error toast.
			if (responseData != null && !responseData.isNull("status") && responseData.getString("status").equalsIgnoreCase("SUCCESS")) {
				if(responseData.getString("requestKey").equalsIgnoreCase("detailsProduct")){
					JSONObject productObj = null;
					JSONObject detailsObj = null;
					JSONArray bulletArr = null;
					JSONObject obj=responseData.getJSONObject("response");
					// Each section is optional; a missing "productDetails" hides its label, while
					// a missing "Product" leaves productObj null and the read just below throws
					// into the outer catch.
					if(obj.has("Product")){
						productObj=obj.getJSONObject("Product");
					}
					if(obj.has("productDetails")){
						detailsObj=obj.getJSONObject("productDetails");
					}else{
						rootView.findViewById(R.id.tv_detailslable).setVisibility(View.GONE);
					}
					if(obj.has("Bullet")){
						bulletArr=obj.getJSONArray("Bullet");
					}
					String id=null;
					String name=null;
					String brand=null;
					String mrp=null;
					String discount=null;
					String packDetail=null;
					String stockAvailable=null;
					String stockQty=null;
					String favourite=null;
					// The auto-reorder row is shown only when the product says "yes"; the key is
					// read with getString, so a reply without it throws.
					if(productObj.getString("autoReorder").equalsIgnoreCase("yes")){
						rootView.findViewById(R.id.rl_auto).setVisibility(View.VISIBLE);
					}else{
						rootView.findViewById(R.id.rl_auto).setVisibility(View.GONE);
					}
					if(productObj.has("id")){
						id=productObj.getString("id");
					}
					if(productObj.has("ProductName")){
						name=productObj.getString("ProductName");
					}
					if(productObj.has("Brand")){
						brand=productObj.getString("Brand");
					}
					if(productObj.has("Mrp")){
						mrp=productObj.getString("Mrp");
					}
					if(productObj.has("Discount")){
						discount=productObj.getString("Discount");
					}
					if(productObj.has("packdetails")){
						packDetail=productObj.getString("packdetails");
					}
					// Stock fields are read from the keys "stoclAvail" and "stoclQty" exactly as
					// spelled.
					if(productObj.has("stoclAvail")){
						stockAvailable=productObj.getString("stoclAvail");
					}
					if(productObj.has("stoclQty")){
						stockQty=productObj.getString("stoclQty");
					}
					if(productObj.has("favourite")){
						favourite=productObj.getString("favourite");
						// The icon follows the reply's favourite flag, and updateUI later sets fav
						// from the same value so the button sends the right request.
						if(productObj.getString("favourite").equalsIgnoreCase("yes")){
							((ImageView)rootView.findViewById(R.id.iv_favorite)).setImageResource(R.drawable.save2);
						}else{
							((ImageView)rootView.findViewById(R.id.iv_favorite)).setImageResource(R.drawable.save);
						}
					}
					JSONArray imgArr = null;
					if(productObj.has("image")){
						imgArr = productObj.getJSONArray("image");}

					// Bullet strings are copied in reply order; updateUI shows them as the feature
					// list.
					ArrayList<String> bullets=new ArrayList<String>();
					int i=0;
					if(bulletArr!=null && bulletArr.length()>0){
						for(int count=0;count<bulletArr.length();count++){
							bullets.add(bulletArr.getString(count));
							i++;
						}
					}
					String desc=null;
					String flavour=null;
					String brandOrigin=null;
					String form=null;
					String vegType=null;
					String warranty=null;
					String cuffSize=null;
					String analogDigital=null;
					String gender=null;
					String proteinType=null;
					String condomType=null;
					String age=null;
					String diaperType=null;
					String repellantType=null;
					String KeyIngredients=null;
					// Each attribute is read only when present, so absent ones stay null and
					// updateUI skips their rows.
					if(detailsObj!=null && detailsObj.has("Product Description")){
						desc=detailsObj.getString("Product Description");
					}
					if(detailsObj!=null && detailsObj.has("Product Flavour")){
						flavour=detailsObj.getString("Product Flavour");
					}
					if(detailsObj!=null && detailsObj.has("Brand Origin")){
						brandOrigin=detailsObj.getString("Brand Origin");
					}
					if(detailsObj!=null && detailsObj.has("Product Form")){
						form=detailsObj.getString("Product Form");
					}if(detailsObj!=null && detailsObj.has("Veg Type")){
						vegType=detailsObj.getString("Veg Type");
					}if(detailsObj!=null && detailsObj.has("Warranty")){
						warranty=detailsObj.getString("Warranty");
					}if(detailsObj!=null && detailsObj.has("Cuff Size")){
						cuffSize=detailsObj.getString("Cuff Size");
					}if(detailsObj!=null && detailsObj.has("Anlog/Digital")){
						analogDigital=detailsObj.getString("Anlog/Digital");
					}
					// A "Gender" attribute hides the feature list and both detail labels; "Key
					// Ingredients" below does the same.
					if(detailsObj!=null && detailsObj.has("Gender")){
						gender=detailsObj.getString("Gender");
						rootView.findViewById(R.id.ll_features).setVisibility(View.GONE);
						rootView.findViewById(R.id.tv_detailslable).setVisibility(View.GONE);
						rootView.findViewById(R.id.tv_detailslable1).setVisibility(View.GONE);
					}
					if(detailsObj!=null && detailsObj.has("Protein Type")){
						proteinType=detailsObj.getString("Protein Type");
					}
					if(detailsObj!=null && detailsObj.has("Condom Type")){
						condomType=detailsObj.getString("Condom Type");
					}if(detailsObj!=null && detailsObj.has("Age")){
						age=detailsObj.getString("Age");
					}if(detailsObj!=null && detailsObj.has("Diaper Type")){
						diaperType=detailsObj.getString("Diaper Type");
					}if(detailsObj!=null && detailsObj.has("Repellent Type")){
						repellantType=detailsObj.getString("Repellent Type");
					}
					if(detailsObj!=null && detailsObj.has("Key Ingredients")){
						KeyIngredients=detailsObj.getString("Key Ingredients");
						rootView.findViewById(R.id.ll_features).setVisibility(View.GONE);
						rootView.findViewById(R.id.tv_detailslable).setVisibility(View.GONE);
						rootView.findViewById(R.id.tv_detailslable1).setVisibility(View.GONE);
					}
					// Built once per reply; a field missing from the reply is null, and updateUI
					// parses stock and price fields without null checks.
					detail=new ProductDetail(id, name, brand, mrp, discount, packDetail, stockAvailable, stockQty, 
							favourite, bullets,desc,flavour,brandOrigin,form,vegType,warranty,cuffSize,analogDigital,gender,proteinType,condomType,age,
							diaperType,repellantType,KeyIngredients);
					// Each image object is keyed by its 1-based position, so the first entry is
					// read with key "1", the second with "2", and so on.
					if(imgArr!=null && imgArr.length() > 0){
						int val=1;
						for(i=0;i<imgArr.length();i++){
							JSONObject imgObj=imgArr.getJSONObject(i);
							detail.addImage(imgObj.getString(""+val));
							val++;
						}
					}
					// Called only after detail is complete, since updateUI reads stock, price and
					// image data from it.
					updateUI();
				}else if(responseData.getString("requestKey").equalsIgnoreCase("addToFavourite")){
					Toast.makeText(getActivity(), "Added to your Saved item Successfully", Toast.LENGTH_SHORT).show();
					fav=true;
					((ImageView)rootView.findViewById(R.id.iv_favorite)).setImageResource(R.drawable.save2);
				}else if(responseData.getString("requestKey").equalsIgnoreCase("deleteFromFavourite")){
					Toast.makeText(getActivity(), "Removed from your saved items successfullu", Toast.LENGTH_SHORT).show();
					fav=false;
					((ImageView)rootView.findViewById(R.id.iv_favorite)).setImageResource(R.drawable.save);
				}else if(responseData.getString("requestKey").equalsIgnoreCase("ratingReview")){
					getReviews(responseData.getJSONObject("response"));
				}else if(responseData.getString("requestKey").equalsIgnoreCase("requestOutOfStock")){
					// For "notAvailable" and "outStock" the banner is hidden and a confirmation
					// dialog shown; for "Buy" the banner reads "Added to your bag" for three
					// seconds.
					if(typeRequest.equalsIgnoreCase("notAvailable")){
						rootView.findViewById(R.id.tv_added_in_bag).setVisibility(View.GONE);
						showFailureDialog("Your request succesfully submitted.");
					}else if(typeRequest.equalsIgnoreCase("outStock")){
						rootView.findViewById(R.id.tv_added_in_bag).setVisibility(View.GONE);
						showFailureDialog("Your request succesfully submitted.");
					}else{
						((TextView)rootView.findViewById(R.id.tv_added_in_bag)).setText("Added to your bag");
					rootView.findViewById(R.id.tv_added_in_bag).setVisibility(View.VISIBLE);
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							try{
								rootView.findViewById(R.id.tv_added_in_bag).setVisibility(View.GONE);
							}catch(Exception e){
								e.printStackTrace();
							}
						}
					}, 3 * 1000); 
				}
					}
			} else if(responseData!=null) {
				// A non-success reply shows the server's "message" text; if that key is missing
				// the JSONException is caught below.
				showFailureDialog(responseData.getString("message"));
			}else {
				// The application context is used for the toast; this still calls getActivity, so
				// it assumes the fragment is attached.
				Toast.makeText(getActivity().getApplicationContext(), "Network Error", Toast.LENGTH_SHORT).show();
			}
		}catch(JSONException je) {
			je.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Used for both errors and confirmations; the dialog can be cancelled and its OK button just
	 * dismisses it.
	 */
	public void showFailureDialog(String message){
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
	 * Fills the screen from detail; onCreateView and the reply must already have run, and each
	 * call appends views to the dot, feature and detail containers.
	 */
	void updateUI(){
		// A stock of 0 starts the quantity at "0", otherwise at "1", which sets the bounds used by
		// the plus and minus buttons.
		if(Integer.parseInt(detail.getStockQty())==0){
			((TextView)rootView.findViewById(R.id.tv_qty_text)).setText("0");
		}else{
		((TextView)rootView.findViewById(R.id.tv_qty_text)).setText("1");
		}
		((TextView)rootView.findViewById(R.id.tv_name)).setText(detail.getName());
		((TextView)rootView.findViewById(R.id.tv_type)).setText(detail.getPackDetails());
		
		// Any favourite status other than "no" counts as saved.
		if(detail.getFavoriteStatus().equals("no")){
			fav=false;
		}else{
			fav=true;
		}
		// Three states: "yes" with stock 3 gives BUY NOW and "Buy"; "yes" with stock 0 gives
		// REQUEST, "Out of Stock" and "outStock"; any other flag gives REQUEST, "Not Available"
		// and "notAvailable".
		if(detail.getStockAvailable().equals("yes") && Integer.parseInt(detail.getStockQty())>0){
			((TextView)rootView.findViewById(R.id.tv_buynow)).setText("BUY NOW");
			typeRequest="Buy";
			((TextView)rootView.findViewById(R.id.tv_status)).setText("");
			rootView.findViewById(R.id.tv_status).setVisibility(View.GONE);
		}else if(detail.getStockAvailable().equals("yes")){
			((TextView)rootView.findViewById(R.id.tv_buynow)).setText("REQUEST");
			((TextView)rootView.findViewById(R.id.tv_status)).setText("Out of Stock");
			rootView.findViewById(R.id.tv_status).setVisibility(View.VISIBLE);
			typeRequest="outStock";
		}else{
			((TextView)rootView.findViewById(R.id.tv_buynow)).setText("REQUEST");
			((TextView)rootView.findViewById(R.id.tv_status)).setText("Not Available");
			rootView.findViewById(R.id.tv_status).setVisibility(View.VISIBLE);
			typeRequest="notAvailable";
		}

		// The selling price is mrp minus discount percent of mrp: mrp 200 and discount 10 give 200
		// - 10/100*200 = 180, shown as "Rs 180.00"; the number is formatted with the default
		// locale.
		String newRate = String
				.format("%.2f",
						Double.valueOf(Double.valueOf(detail.getMrp())
								- Double.valueOf(detail.getDiscount()) / 100
								* (Double.valueOf(detail.getMrp()))));
		((TextView)rootView.findViewById(R.id.tv_actualprice)).setText("Rs "+newRate);
		// Forces exactly two decimals, so mrp 200 prints as "200.00"; grouping and separators
		// follow the default locale's pattern.
		DecimalFormat df=new DecimalFormat();
		df.setMaximumFractionDigits(2);        
		df.setMinimumFractionDigits(2); 
		SpannableString spannable = new SpannableString(" Rs "
				+ df.format(Double.valueOf(detail.getMrp())) + " ");

		// The strike covers the whole string, including the padding spaces, so the line extends
		// slightly past the digits.
		spannable.setSpan(new StrikethroughSpan(), 0,
				((" Rs " + df.format(Double.valueOf(detail.getMrp())) + " ").length()),
				Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		((TextView)rootView.findViewById(R.id.tv_totalprice)).setText(spannable);
		((TextView)rootView.findViewById(R.id.tv_discount)).setText("("+detail.getDiscount()+"% off)");
		int i;
		// The slider, dots and timer are set up only when the product has images; without images
		// the pager stays empty and no timer exists.
		if(detail.getImages().size()>0){
			String[] imagesArr=new String[detail.getImages().size()];
			imagesArr=detail.getImages().toArray(imagesArr);
			viewPager.setAdapter(new GalleryPagerAdapter(getActivity(),detail.getImages()));
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(screenWidth()/7, LinearLayout.LayoutParams.WRAP_CONTENT);
			params.setMargins(5, 5, 5, 5);
			i=0;
			// ids is replaced before the dots are added so its indexes line up with the new pages.
			ids=new ArrayList<Integer>();
			for(i=0;i<detail.getImages().size();i++){
				ImageView iv=new ImageView(getActivity());
				iv.setImageResource(R.drawable.sliderdotnotselected10);
				ids.add(i);
				// Setting the view id to the page index is what lets the timer and page listener
				// find each dot with rootView.findViewById.
				iv.setId(i);
				// Each dot is 12 dp square; at density 2.0 that is 24 px, per convertToPixel.
				LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(convertToPixel(12), convertToPixel(12));
				params1.setMargins(15, 5, 5, 5);
				viewpagerIndicatorLayout.addView(iv,params1);
			}
			// The timer starts after the adapter is set, since its first tick moves the pager at
			// once.
			registerTimer();
			registerViewPager();	
		}
		// Feature rows are appended only when bullets exist, and the list is made visible here
		// even if a Gender or Key Ingredients attribute hid it during parsing.
		if(detail.getBullets().size()>0){
			featuresLayout.setVisibility(View.VISIBLE);
			for(i=0;i<detail.getBullets().size();i++){
				View v=getActivity().getLayoutInflater().inflate(R.layout.features,null);
				TextView view=(TextView) v.findViewById(R.id.tvv);
				UtilFunction.TypeFaceAvenirLight(view,getActivity().getAssets());
				view.setText(detail.getBullets().get(i));
				featuresLayout.addView(v);
			}
		}
		// Extra detail rows are added in this fixed order, whatever the order in the reply, and
		// only for attributes that are non-null.
		if(detail.getDesc()!=null){
			View view=getActivity().getLayoutInflater().inflate(R.layout.details_item,null);
			TextView titleTv=(TextView) view.findViewById(R.id.title_tv);
			titleTv.setText("Product Description:");
			UtilFunction.TypeFaceAvenirBook(titleTv,getActivity().getAssets());
			TextView valueTv=(TextView) view.findViewById(R.id.value_tv);
			valueTv.setText(detail.getDesc());
			UtilFunction.TypeFaceAvenirLight(valueTv,getActivity().getAssets());
			otherDetailsLv.addView(view);
		}
		if(detail.getAge()!=null){
			View view=getActivity().getLayoutInflater().inflate(R.layout.details_item,null);
			TextView titleTv=(TextView) view.findViewById(R.id.title_tv);
			titleTv.setText("Age:");
			UtilFunction.TypeFaceAvenirBook(titleTv,getActivity().getAssets());
			TextView valueTv=(TextView) view.findViewById(R.id.value_tv);
			valueTv.setText(detail.getAge());
			UtilFunction.TypeFaceAvenirLight(valueTv,getActivity().getAssets());
			otherDetailsLv.addView(view);
		}
		if(detail.getProteinType()!=null){
			View view=getActivity().getLayoutInflater().inflate(R.layout.details_item,null);
			TextView titleTv=(TextView) view.findViewById(R.id.title_tv);
			titleTv.setText("Protein Type:");
			UtilFunction.TypeFaceAvenirBook(titleTv,getActivity().getAssets());
			TextView valueTv=(TextView) view.findViewById(R.id.value_tv);
			valueTv.setText(detail.getProteinType());
			UtilFunction.TypeFaceAvenirLight(valueTv,getActivity().getAssets());
			otherDetailsLv.addView(view);
		}
		if(detail.getVegType()!=null){
			View view=getActivity().getLayoutInflater().inflate(R.layout.details_item,null);
			TextView titleTv=(TextView) view.findViewById(R.id.title_tv);
			titleTv.setText("Veg Type:");
			UtilFunction.TypeFaceAvenirBook(titleTv,getActivity().getAssets());
			TextView valueTv=(TextView) view.findViewById(R.id.value_tv);
			valueTv.setText(detail.getVegType());
			UtilFunction.TypeFaceAvenirLight(valueTv,getActivity().getAssets());
			otherDetailsLv.addView(view);
		}
		if(detail.getBrandOrigin()!=null){
			View view=getActivity().getLayoutInflater().inflate(R.layout.details_item,null);
			TextView titleTv=(TextView) view.findViewById(R.id.title_tv);
			titleTv.setText("Brand Origin:");
			UtilFunction.TypeFaceAvenirBook(titleTv,getActivity().getAssets());
			TextView valueTv=(TextView) view.findViewById(R.id.value_tv);
			valueTv.setText(detail.getBrandOrigin());
			UtilFunction.TypeFaceAvenirLight(valueTv,getActivity().getAssets());
			otherDetailsLv.addView(view);
		}
		if(detail.getFlavour()!=null){
			View view=getActivity().getLayoutInflater().inflate(R.layout.details_item,null);
			TextView titleTv=(TextView) view.findViewById(R.id.title_tv);
			titleTv.setText("Product Flavour:");
			TextView valueTv=(TextView) view.findViewById(R.id.value_tv);
			valueTv.setText(detail.getFlavour());
			UtilFunction.TypeFaceAvenirLight(valueTv,getActivity().getAssets());
			otherDetailsLv.addView(view);
		}
		if(detail.getForm()!=null){
			View view=getActivity().getLayoutInflater().inflate(R.layout.details_item,null);
			TextView titleTv=(TextView) view.findViewById(R.id.title_tv);
			titleTv.setText("Product Form:");
			UtilFunction.TypeFaceAvenirBook(titleTv,getActivity().getAssets());
			TextView valueTv=(TextView) view.findViewById(R.id.value_tv);
			valueTv.setText(detail.getForm());
			UtilFunction.TypeFaceAvenirLight(valueTv,getActivity().getAssets());
			otherDetailsLv.addView(view);
		}
		if(detail.getCondomType()!=null){
			View view=getActivity().getLayoutInflater().inflate(R.layout.details_item,null);
			TextView titleTv=(TextView) view.findViewById(R.id.title_tv);
			titleTv.setText("Condom Type:");
			UtilFunction.TypeFaceAvenirBook(titleTv,getActivity().getAssets());
			TextView valueTv=(TextView) view.findViewById(R.id.value_tv);
			valueTv.setText(detail.getCondomType());
			UtilFunction.TypeFaceAvenirLight(valueTv,getActivity().getAssets());
			otherDetailsLv.addView(view);
		}
		if(detail.getKeyIngredients()!=null){
			View view=getActivity().getLayoutInflater().inflate(R.layout.details_item,null);
			TextView titleTv=(TextView) view.findViewById(R.id.title_tv);
			titleTv.setText("Key Ingredients:");
			UtilFunction.TypeFaceAvenirBook(titleTv,getActivity().getAssets());
			TextView valueTv=(TextView) view.findViewById(R.id.value_tv);
			valueTv.setText(detail.getKeyIngredients());
			UtilFunction.TypeFaceAvenirLight(valueTv,getActivity().getAssets());
			otherDetailsLv.addView(view);
		}
		if(detail.getGender()!=null){
			View view=getActivity().getLayoutInflater().inflate(R.layout.details_item,null);
			TextView titleTv=(TextView) view.findViewById(R.id.title_tv);
			titleTv.setText("Gender:");
			UtilFunction.TypeFaceAvenirBook(titleTv,getActivity().getAssets());
			TextView valueTv=(TextView) view.findViewById(R.id.value_tv);
			valueTv.setText(detail.getGender());
			UtilFunction.TypeFaceAvenirLight(valueTv,getActivity().getAssets());
			otherDetailsLv.addView(view);
		}

	}

	/**
	 * Ticks at once and then every 5000 ms, and has the UI thread advance pictureShowing and
	 * recolour the dots.
	 */
	public void registerTimer() {
		timer = new Timer();
		timer.schedule(new TimerTask() {

			@Override
			public void run() {
				// The tick runs on the Timer's thread; with no activity attached it does nothing,
				// and otherwise the view work is posted to the UI thread.
				if(getActivity()!=null){
					getActivity().runOnUiThread(new Runnable() {

						public void run() {						
							// Wraps to the first page after the last: with 3 images the index goes
							// 0 to 1 to 2 to 0, and the tick at time 0 already moves from page 0
							// to page 1.
							if(pictureShowing+1==ids.size()){
								pictureShowing=0;
							}else{
								pictureShowing++;
							}

							for(int i=0;i<ids.size();i++){
								try{
									// The ids entry is unboxed for comparison; the matching page
									// is shown without animation and gets the selected dot, all
									// others the plain one.
									if(ids.get(i)==pictureShowing){
										viewPager.setCurrentItem(ids.get(i), false);
										((ImageView)rootView.findViewById(ids.get(i))).setImageResource(R.drawable.sliderdotselected10);
									}
									else{
										((ImageView)rootView.findViewById(ids.get(i))).setImageResource(R.drawable.sliderdotnotselected10);
									}

								}catch(Exception e){
									e.printStackTrace();
								}
							}
						}
					});
				}
			}
		}, 0, 5000);
	}
	/**
	 * Keeps pictureShowing and the dots in step with manual swipes, so the next timer tick
	 * advances from the page the user chose.
	 */
	public void registerViewPager(){
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int pageNumber) {
				pictureShowing=pageNumber;  
				for(int i=0;i<ids.size();i++){
					// Calls setCurrentItem on the page that is already selected, then recolours
					// the dots as the timer does.
					if(ids.get(i)==pageNumber){
						viewPager.setCurrentItem(ids.get(i), false);
						((ImageView)rootView.findViewById(ids.get(i))).setImageResource(R.drawable.sliderdotselected10);
					}
					else{
						((ImageView)rootView.findViewById(ids.get(i))).setImageResource(R.drawable.sliderdotnotselected10);
					}
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
	}	
	/**
	 * Supplies one ImageView per image URL, loads it through ImageLoader, and opens a full-size
	 * preview when the image is tapped.
	 */
	public class GalleryPagerAdapter extends PagerAdapter {
		private Activity m_Activity;
		private ArrayList<String> m_ImageUrls;

		public GalleryPagerAdapter(Activity p_Activity,	ArrayList<String> p_ImageUrls) {
			m_Activity = p_Activity;
			m_ImageUrls = p_ImageUrls;
		}

		@Override
		public int getCount() {
			return m_ImageUrls.size();
		}

		@Override
		public Object instantiateItem(View p_Collection, int position) {
			ImageView imageView = new ImageView(m_Activity);
			// getInstance receives R.drawable.ic_launcher together with the activity, and
			// DisplayImage loads the URL into the new view.
			ImageLoader.getInstance(m_Activity,R.drawable.ic_launcher).DisplayImage(m_ImageUrls.get(position), imageView);
			// The URL is kept as the view's tag so the click listener can read which image to
			// preview.
			imageView.setTag(m_ImageUrls.get(position));
			((ViewPager) p_Collection).addView(imageView, 0);
			imageView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					showImagePreview((String)v.getTag());
				}
			});
			return imageView;
		}
		@Override
		public void finishUpdate(View p_View) {}
		@Override
		public void restoreState(Parcelable p_Parcelable, ClassLoader p_ClassLoader) {}
		@Override
		public Parcelable saveState() {	return null; }
		@Override
		public void startUpdate(View p_View) {}
		/**
		 * Removes the exact view that instantiateItem added, which isViewFromObject below matches
		 * by identity.
		 */
		@Override
		public void destroyItem(View p_Collection, int p_Position,	Object p_View) {((ViewPager) p_Collection).removeView((ImageView) p_View);}
		/**
		 * instantiateItem returns the view itself as the page key, so identity comparison is
		 * enough.
		 */
		@Override
		public boolean isViewFromObject(View p_View, Object p_Object) {	return p_View == ((ImageView) p_Object); }

	}
	/**
	 * Resumes the action that needed a login: 1 toggles the favourite, 2 repeats the buy, 3 opens
	 * WriteReview, and 4, a review written, refetches the reviews.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(resultCode==Activity.RESULT_OK && requestCode==1){
			((HomeScreen)getActivity()).setVal();	
			addOrRemoveFromFav();
		}else if(resultCode==Activity.RESULT_OK && requestCode==3){
			((HomeScreen)getActivity()).setVal();	
			Intent in=new Intent(getActivity(),WriteReview.class);
			if(myreview!=null){
				in.putExtra("myreview", myreview.toString());
			}
			in.putExtra("id", getArguments().getString("id"));
			startActivityForResult(in, 4);
		}else if(resultCode==Activity.RESULT_OK && requestCode==2){
			((HomeScreen)getActivity()).setVal();	
			// After login the stock check is repeated with detail, which must already be set by
			// the product reply.
			if(detail.getStockAvailable().equals("yes") && Integer.parseInt(detail.getStockQty())>0){
			DbAdapter dbAdapter=DbAdapter.getInstance(getActivity());
			boolean flag=true;
			Cursor cursor=dbAdapter.fetchQuery("select * from cart");
			if(cursor!=null && cursor.getCount()>0){
				cursor.moveToFirst();
				do{
					if(cursor.getString(cursor
							.getColumnIndexOrThrow("COLUMN_ID")).equalsIgnoreCase(getArguments().getString("id"))
							&& cursor.getString(cursor
									.getColumnIndexOrThrow("COLUMN_type")).equalsIgnoreCase("product")
									){
						// Here any existing row for the product counts as a duplicate, without the
						// quantity comparison used in onClick.
						flag=false;
						break;
					}	
				}while(cursor.moveToNext());

			}
			if(cursor!=null)
				cursor.close();
			if(flag){
				ContentValues val=new ContentValues();
				val.put("COLUMN_ID", getArguments().getString("id"));
				val.put("COLUMN_type", "product");
				val.put("COLUMN_NUMBER_OF_DAYS", numberOfDays);
				val.put("COLUMN_QUANTITY", ((TextView)rootView.findViewById(R.id.tv_qty_text)).getText().toString());
				dbAdapter.insertQuery(val, "cart");
				((HomeScreen)getActivity()).writeBagCount(true);
				rootView.findViewById(R.id.tv_added_in_bag).setVisibility(View.VISIBLE);
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						try{
							rootView.findViewById(R.id.tv_added_in_bag).setVisibility(View.GONE);
						}catch(Exception e){
							e.printStackTrace();
						}
					}
				}, 3 * 1000); 
			}else{
				Toast.makeText(getActivity(), "Already added to your cart", Toast.LENGTH_SHORT).show();
			}
			}else{
				// When the product cannot be bought, this dialog asks whether to request it, using
				// the current typeRequest; "Yes" is the negative button.
				AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
				dialog.setMessage("Would you like to stock this product in future?");
					
				dialog.setPositiveButton("Cancel", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialogInterface, int which) {

					}
				});

				dialog.setNegativeButton("Yes", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialogInterface, int which) {
						requestOutOfStock(typeRequest);
					}
				});
				dialog.show();
			}
			}else if(resultCode==Activity.RESULT_OK && requestCode==4){
				getReview();
			}
		// The superclass call comes after the request codes are handled.
		super.onActivityResult(requestCode, resultCode, data);
	}
	/**
	 * fav reflects the last known state from the product or favourite replies, so a tap sends the
	 * opposite request.
	 */
	void addOrRemoveFromFav(){
		if(fav){
			removeFromFavorite();
		}else{
			addToFavorite();
		}
	}
	/**
	 * Returns 0 when the fragment has no activity; otherwise the display width in pixels.
	 */
	public int screenWidth() {
		DisplayMetrics displaymetrics = new DisplayMetrics();
		int width = 0;
		if (getActivity() != null) {
			getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
			width = displaymetrics.widthPixels;
		}
		return width;
	}

	/**
	 * Converts dp to pixels with rounding: 12 dp at density 1.5 gives 18.5, truncated to 18; at
	 * 2.0 it gives 24.5, so 24.
	 */
	public final int convertToPixel(int inputDP){
		final float scale = getResources().getDisplayMetrics().density;
		return (int) (inputDP * scale + 0.5f);
	}
	/**
	 * Opens a title-less dialog as wide as the window with a transparent background and loads the
	 * tapped image URL into it; each call replaces fullImgDialog.
	 */
	void showImagePreview(String url){
		fullImgDialog=new Dialog(getActivity());
		fullImgDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		fullImgDialog.setContentView(R.layout.dialog_home_image_user);
		WindowManager.LayoutParams params = fullImgDialog.getWindow().getAttributes();
		params.width = WindowManager.LayoutParams.FILL_PARENT;
		fullImgDialog.getWindow().setAttributes(params);
		fullImgDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		ImageView img= (ImageView) fullImgDialog.findViewById(R.id.iv_product_image);
		ImageLoader.getInstance(getActivity(),R.drawable.ic_launcher).DisplayImage(url, img);
		fullImgDialog.show();

	}
	/**
	 * The parameter hides the field of the same name; callers pass the field's current value, and
	 * the reply handler reads the field again to choose its message.
	 */
	public void requestOutOfStock(String typeRequest){
		MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
		try
		{
			RequestBean rBean=new RequestBean();
			rBean.setActivity(getActivity());
			rBean.setFragment(this);
			rBean.setLoader(true);
			rBean.setMethodName("requestOutOfStock");
			// The product id is sent under "medicineId", and "type" is set to "product", matching
			// the type stored in cart rows.
			reqEntity.addPart("medicineId", new StringBody(getArguments().getString("id")));
			reqEntity.addPart("depotId",new StringBody(SharedPreferenceWriter.getInstance(getActivity()).getString("DEPOT_ID")));
			reqEntity.addPart("token",new StringBody(SharedPreferenceWriter.getInstance(getActivity()).getString("Token")));
			reqEntity.addPart("typeRequest",new StringBody(typeRequest));
			reqEntity.addPart("type",new StringBody("product"));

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
	 * Unlike onCreateView, these hooks cast without checking, so the host activity has to be
	 * HomeScreen.
	 */
	@Override
	public  void onPause(){
		super.onPause();
		((HomeScreen) getActivity()).menuVisibityGone();
	}
	@Override
	public void onStop(){
		super.onStop();
		((HomeScreen) getActivity()).menuVisibityGone();
	}
	@Override
	public void onDestroyView(){
		// A new view starts its own timer when its product reply arrives.
		if(timer!=null)
			timer.cancel();
		super.onDestroyView();
	}
}
