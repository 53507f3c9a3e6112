/*
 * Runs one server request off the main thread and passes the JSON reply back to the screen that
 * asked for it. The RequestBean supplies the calling activity or fragment, the method name, the
 * loader flag and, for "order", a JSON body. onPreExecute may show a cancellable progress dialog.
 * doInBackground posts to the base URL plus the method name through NetworkConnect. onPostExecute
 * dismisses the dialog and then routes the result. An "Invalid User." reply opens a logout dialog
 * instead. Any other reply goes to the fragment's getServerResponse when a fragment is set,
 * otherwise to the activity's.
 */
package com.quabeza.network;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;

import com.lanlato.ForgotPassword;
import com.lanlato.HomeScreen;
import com.lanlato.LoginScreen;
import com.lanlato.ReGeneratePassWord;
import com.lanlato.ReGeneratePassWordFinal;
import com.lanlato.Register;
import com.lanlato.VerifyUser;
import com.quabeza.bean.RequestBean;
import com.quabeza.db.DbAdapter;
import com.quabeza.fragment.AddAdress;
import com.quabeza.fragment.AutoReorderOriginal;
import com.quabeza.fragment.BuyMedicines;
import com.quabeza.fragment.ChangeLocation;
import com.quabeza.fragment.DeviceDetails;
import com.quabeza.fragment.FAQ;
import com.quabeza.fragment.FeedbackAndRequest;
import com.quabeza.fragment.Home;
import com.quabeza.fragment.MenuFragment;
import com.quabeza.fragment.MyBag;
import com.quabeza.fragment.MyBagFinal;
import com.quabeza.fragment.MyBagFinalPrescription;
import com.quabeza.fragment.MyBagFinalPrescriptionId;
import com.quabeza.fragment.MyProfile;
import com.quabeza.fragment.Order;
import com.quabeza.fragment.OrderHistory;
import com.quabeza.fragment.Rewards;
import com.quabeza.fragment.SETLocation;
import com.quabeza.fragment.SalltMedicines;
import com.quabeza.fragment.SavedItems;
import com.quabeza.fragment.SavedMedicine;
import com.quabeza.fragment.SavedMedicineBag;
import com.quabeza.fragment.SearchMedicine;
import com.quabeza.fragment.SideSearchMedicine;
import com.quabeza.fragment.SubCategories;
import com.quabeza.fragment.SubCategoryDetails;
import com.quabeza.fragment.ViewAddress;
import com.quabeza.fragment.WriteReview;
import com.quabeza.sharedpreference.SharedPreferenceWriter;

import org.apache.http.entity.mime.MultipartEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Typed as AsyncTask<MultipartEntity, Integer, JSONObject>, so callers pass the multipart request
 * body to execute(). The task hands back the parsed reply, or null.
 */
public class NetworkHandler extends AsyncTask<MultipartEntity, Integer, JSONObject> {

	/************* Parameter ********************/
	private RequestBean requestBean;
	/**
	 * Used for the progress dialog, the logout dialog and the screen lookup when no fragment is
	 * set.
	 */
	private Activity activity;
	/**
	 * When non-null, the reply is routed to this fragment and the activity branch is skipped.
	 */
	private Fragment fragment;
	/**
	 * Stays null unless the bean asked for a loader and an activity exists, so every later use
	 * checks it for null first.
	 */
	private ProgressDialog pd = null;
	private String serverurl;
	/**
	 * Static, so it is shared by every instance. showFailureDialog checks it, which keeps a second
	 * logout dialog from stacking on one still showing.
	 */
	static Dialog dialog = null;

	/**
	 * The method name is appended directly with no separator, so the base must end in "/". For
	 * example, "login" becomes the base followed by "login".
	 */
	private static final String SERVER_BASE_URL = System.getProperty("server.url", "https://pharmacy-app.example/services/");
	/********************* End ***********************/

	/************ Constructor **********************/
	public NetworkHandler(RequestBean requestBean) {
		// With a null bean, the fields requestBean, activity and fragment all stay null.
		if (requestBean != null) {
			this.activity = requestBean.getActivity();
			this.fragment = requestBean.getFragment();
			this.requestBean = requestBean;
		}
	}

	/*************** End of Constructor *************/

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		try {
			// Only a screen with an activity gets a dialog; a bean that has only a fragment runs
			// with no loader.
			if (requestBean.isLoader()) {
				if (activity != null) {
					pd = new ProgressDialog(activity);
					pd.setTitle("Processing...");
					pd.setMessage("please wait..");
					// Back can cancel the dialog, but a touch outside it cannot.
					pd.setCancelable(true);
					pd.setCanceledOnTouchOutside(false);
					pd.setIndeterminate(true);
					pd.show();
					// Cancelling cancels the task with interruption. AsyncTask then calls
					// onCancelled instead of onPostExecute, so no screen receives a reply.
					pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface arg0) {
							NetworkHandler.this.cancel(true);
						}
					});
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("[RegistrationAsynkTask :: onPreExecute()]",
					"exception occures" + e.getMessage().toString());
		}
	}

	@Override
	protected JSONObject doInBackground(MultipartEntity... reqEntity) {
		JSONObject jsonResponseData = null;
		// Stored in a field only for this call; nothing else in the class reads it.
		serverurl = SERVER_BASE_URL + requestBean.getMethodName();
		// "order" posts a JSON body; every other method posts the multipart entity
		if (requestBean.getMethodName().equalsIgnoreCase("order")) {
			jsonResponseData = NetworkConnect.getInstance().makehttpRequest(
					serverurl, requestBean.getJsonObject());
		} else {
			// Callers of non-"order" methods must pass at least one entity to execute(); only the
			// first one is sent.
			jsonResponseData = NetworkConnect.getInstance().makehttpRequest(
					serverurl, reqEntity[0]);
		}
		// A null reply is only kept out of the log. It is still returned and routed, so each
		// getServerResponse must accept null.
		if (jsonResponseData != null) {
			Log.i("Response " + requestBean.getMethodName() + " =",
					jsonResponseData.toString());
		}
		return jsonResponseData;
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);
	}

	@Override
	protected void onPostExecute(final JSONObject result) {
		super.onPostExecute(result);
		try {
			// pd is null when no loader was requested, and then there is nothing to dismiss.
			if (pd != null && pd.isShowing()) {
				// For these three methods, dismissal is posted one second later on a Handler tied
				// to the main thread. Every other method dismisses at once.
				if (requestBean.getMethodName()
						.equalsIgnoreCase("productList")
						|| requestBean.getMethodName()
								.equalsIgnoreCase("detailMedicine")
						|| requestBean.getMethodName()
								.equalsIgnoreCase("orderHistory")) {
					Handler handler = new Handler();
					handler.postDelayed(new Runnable() {

						@Override
						public void run() {
							pd.dismiss();
						}

					}, 1000);
				} else {
					pd.dismiss();
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			// The match is case-insensitive. A reply that matches is never routed to a screen,
			// only to the logout dialog.
			if (result != null && result.has("message") && result.getString("message").equalsIgnoreCase("Invalid User.")){
				try {
					// Without an activity, an "Invalid User." reply is dropped with no dialog and
					// no routing.
					if (result.getString("message").equalsIgnoreCase("Invalid User.")&&activity!=null) {
						showFailureDialog(result.getString("message"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}else{
				// Screens are matched by simple class name, ignoring case. A fragment whose class
				// name matches none of these branches gets nothing, with no error.
				if(fragment!=null){
					if (requestBean.getFragment().getClass().getSimpleName()
						.equalsIgnoreCase("SearchMedicine")) {
				((SearchMedicine) requestBean.getFragment())
						.getServerResponse(result);
			} else if (requestBean.getFragment().getClass().getSimpleName()
					.equalsIgnoreCase("BuyMedicines")) {
				((BuyMedicines) requestBean.getFragment())
						.getServerResponse(result);
			} else if (requestBean.getFragment().getClass().getSimpleName()
					.equalsIgnoreCase("FAQ")) {
				((FAQ) requestBean.getFragment())
						.getServerResponse(result);
			} else if (requestBean.getFragment().getClass().getSimpleName()
					.equalsIgnoreCase("FeedbackAndRequest")) {
				((FeedbackAndRequest) requestBean.getFragment())
						.getServerResponse(result);
			} else if (requestBean.getFragment().getClass().getSimpleName()
					.equalsIgnoreCase("MyProfile")) {
				((MyProfile) requestBean.getFragment())
						.getServerResponse(result);
			} else if (requestBean.getFragment().getClass().getSimpleName()
					.equalsIgnoreCase("Home")) {
				((Home) requestBean.getFragment())
						.getServerResponse(result);
			}else if (requestBean.getFragment().getClass().getSimpleName()
					.equalsIgnoreCase("SubCategories")) {
				((SubCategories) requestBean.getFragment())
						.getServerResponse(result);
			}else if (requestBean.getFragment().getClass().getSimpleName()
					.equalsIgnoreCase("SubCategoryDetails")) {
				((SubCategoryDetails) requestBean.getFragment())
						.getServerResponse(result);
				// The dialog can still be showing here only while the one-second delayed dismissal
				// above is pending, since every other path already dismissed it. In that case, a
				// second dismissal is posted for five seconds later.
				if (pd != null && pd.isShowing()) {
					Handler handler = new Handler();
					handler.postDelayed(new Runnable() {

						@Override
						public void run() {
							pd.dismiss();
						}

					}, 5000);

				}
			}else if (requestBean.getFragment().getClass().getSimpleName()
					.equalsIgnoreCase("DeviceDetails")) {
				((DeviceDetails) requestBean.getFragment())
						.getServerResponse(result);
			}else if(requestBean.getFragment().getClass().getSimpleName().equalsIgnoreCase("MenuFragment"))
			{
				((MenuFragment) requestBean.getFragment())
				.getServerResponse(result);
			}else if(requestBean.getFragment().getClass().getSimpleName().equalsIgnoreCase("SalltMedicines"))
			{
				((SalltMedicines) requestBean.getFragment())
				.getServerResponse(result);
			}else if(requestBean.getFragment().getClass().getSimpleName().equalsIgnoreCase("SideSearchMedicine"))
			{
				((SideSearchMedicine) requestBean.getFragment())
				.getServerResponse(result);
			}else if(requestBean.getFragment().getClass().getSimpleName().equalsIgnoreCase("SavedItems"))
			{
				((SavedItems) requestBean.getFragment())
				.getServerResponse(result);
			}else if(requestBean.getFragment().getClass().getSimpleName().equalsIgnoreCase("AddAdress"))
			{
				((AddAdress) requestBean.getFragment())
				.getServerResponse(result);
			}else if(requestBean.getFragment().getClass().getSimpleName().equalsIgnoreCase("MyBagFinal"))
			{
				((MyBagFinal) requestBean.getFragment())
				.getServerResponse(result);
			}else if(requestBean.getFragment().getClass().getSimpleName().equalsIgnoreCase("ViewAddress"))
			{
				((ViewAddress) requestBean.getFragment())
				.getServerResponse(result);
			}else if(requestBean.getFragment().getClass().getSimpleName().equalsIgnoreCase("MyBag"))
			{
				((MyBag) requestBean.getFragment())
				.getServerResponse(result);
			}else if(requestBean.getFragment().getClass().getSimpleName().equalsIgnoreCase("Order"))
			{
				((Order) requestBean.getFragment())
				.getServerResponse(result);
			}
			else if(requestBean.getFragment().getClass().getSimpleName().equalsIgnoreCase("OrderHistory"))
			{
				((OrderHistory) requestBean.getFragment())
				.getServerResponse(result);
			}
			
			else if(requestBean.getFragment().getClass().getSimpleName().equalsIgnoreCase("AutoReorderOriginal"))
			{
				((AutoReorderOriginal) requestBean.getFragment())
				.getServerResponse(result);
			}
			
			else if(requestBean.getFragment().getClass().getSimpleName().equalsIgnoreCase("MyBagFinalPrescription"))
			{
				((MyBagFinalPrescription) requestBean.getFragment())
				.getServerResponse(result);
			}
			else if(requestBean.getFragment().getClass().getSimpleName().equalsIgnoreCase("SavedMedicine"))
			{
				((SavedMedicine) requestBean.getFragment())
				.getServerResponse(result);
			}
			else if(requestBean.getFragment().getClass().getSimpleName().equalsIgnoreCase("MyBagFinalPrescriptionId"))
			{
				((MyBagFinalPrescriptionId) requestBean.getFragment())
				.getServerResponse(result);
			}
			else if(requestBean.getFragment().getClass().getSimpleName().equalsIgnoreCase("SavedMedicineBag"))
			{
				((SavedMedicineBag) requestBean.getFragment())
				.getServerResponse(result);
			}else if(requestBean.getFragment().getClass().getSimpleName().equalsIgnoreCase("Rewards"))
			{
				((Rewards) requestBean.getFragment())
				.getServerResponse(result);
			}
				}else{
			

				// Reached only when the bean has no fragment. Activities are matched the same way,
				// by case-insensitive simple name.
				if (activity != null) {
					if (activity.getClass().getSimpleName()
							.equalsIgnoreCase("LoginScreen")) {
						((LoginScreen) activity)
								.getServerResponse(result);
					} else if (activity.getClass().getSimpleName()
							.equalsIgnoreCase("Register")) {
						((Register) activity)
								.getServerResponse(result);
					} else if (activity.getClass().getSimpleName()
							.equalsIgnoreCase("ForgotPassword")) {
						((ForgotPassword) activity)
								.getServerResponse(result);
					} else if (activity.getClass().getSimpleName()
							.equalsIgnoreCase("ReGeneratePassWord")) {
						((ReGeneratePassWord) activity)
								.getServerResponse(result);
					} else if (activity.getClass().getSimpleName()
							.equalsIgnoreCase("VerifyUser")) {
						((VerifyUser) activity)
								.getServerResponse(result);
					} else if (activity.getClass().getSimpleName()
							.equalsIgnoreCase("HomeScreen")) {
						((HomeScreen) activity)
								.getServerResponse(result);
					}
					else if (activity.getClass().getSimpleName()
							.equalsIgnoreCase("SETLocation")) {
						((SETLocation) activity)
								.getServerResponse(result);
					}
					else if (activity.getClass().getSimpleName()
							.equalsIgnoreCase("ChangeLocation")) {
						((ChangeLocation) activity)
								.getServerResponse(result);
					}
					else if (activity.getClass().getSimpleName()
							.equalsIgnoreCase("WriteReview")) {
						((WriteReview) activity)
								.getServerResponse(result);
					}
					else if (activity.getClass().getSimpleName()
							.equalsIgnoreCase("ReGeneratePassWordFinal")) {
						((ReGeneratePassWordFinal) activity)
								.getServerResponse(result);
					}
				}
			

				}
			}
			
		} catch (JSONException e) {
			// Thrown by getString on the "message" check; the reply then reaches no screen.
			e.printStackTrace();
		}
	}
	

	/**
	 * Shows a modal message with a single OK button. Pressing it clears the stored Token, NAME and
	 * MOBILE values and deletes "cart" through DbAdapter. When the activity is a HomeScreen, it
	 * also resets that screen's bag count and state. Failures are printed and do not propagate.
	 */
	public void showFailureDialog(String message) {
			try {
				// Creates a new dialog only when none has been made yet or the last one is no
				// longer showing.
				if (dialog == null
						|| (dialog != null && !dialog.isShowing())) {
					AlertDialog.Builder alertDialog = new AlertDialog.Builder(
							activity);
					
					// Back cannot dismiss the dialog, so the user must press OK and the logout
					// steps always run.
					alertDialog.setCancelable(false);
					alertDialog.setMessage(message);
					alertDialog.setPositiveButton("OK",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									
									// Stored values are overwritten with empty strings rather than
									// removed.
									SharedPreferenceWriter.getInstance(activity).writeStringValue("Token","");
									SharedPreferenceWriter.getInstance(activity).writeStringValue("NAME","");
									SharedPreferenceWriter.getInstance(activity).writeStringValue("MOBILE","");
									DbAdapter.getInstance(activity)
									.delete("cart");
					// Only a HomeScreen gets its bag count written and its state reset; other
					// activities keep their current display.
					if (activity instanceof HomeScreen) {
						((HomeScreen) activity).writeBagCount(false);
						((HomeScreen) activity).setValFal();
	                }
									dialog.dismiss();
								}
							});
					// Kept in the static field so that later tasks see this dialog while it is
					// showing.
					dialog = alertDialog.create();
					dialog.show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
}
