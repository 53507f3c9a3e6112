/*
 * Shows the account screen with the stored name and mobile number, toggles a stored push flag,
 * opens the order history, address and auto-reorder screens, and logs the user out. onCreateView
 * inflates the layout, adjusts the host toolbar, registers this fragment for clicks and loads
 * values from SharedPreferenceWriter. Logout runs confirm dialog, then logout(), which posts the
 * stored token through NetworkHandler with a RequestBean naming this fragment. getServerResponse
 * handles the JSON reply: on success it clears the stored Token, NAME and MOBILE and shows a
 * dialog whose OK pops the back stack.
 */
package com.quabeza.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanlato.HomeScreen;
import com.lanlato.R;
import com.quabeza.bean.RequestBean;
import com.quabeza.network.NetworkHandler;
import com.quabeza.sharedpreference.SharedPreferenceWriter;
import com.quabeza.utils.UtilFunction;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONException;
import org.json.JSONObject;

public class MyProfile extends Fragment implements View.OnClickListener {

	/**
	 * Kept so applyfonts and the push toggle in onClick can look up views after onCreateView has
	 * run.
	 */
	private View rootView;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.profile, null);
		// Toolbar changes happen only when the host is HomeScreen; any other host gets the layout
		// unchanged.
		if(getActivity() instanceof HomeScreen)
		{
		((HomeScreen)getActivity()).menuVisibityInvisible();	
		((HomeScreen)getActivity()).backVisibityGone();	
		((HomeScreen)getActivity()).setRightStatus("close");	
		((HomeScreen)getActivity()).crossOn();
		((HomeScreen)getActivity()).setTitle("My Account");
		((HomeScreen)getActivity()).setHometitleGone();	
		}
		// Only these five views reach onClick; a view not registered here never hits its switch
		// case.
		rootView.findViewById(R.id.rl_history).setOnClickListener(this);
		rootView.findViewById(R.id.rl_auto_reorder).setOnClickListener(this);
		rootView.findViewById(R.id.rl_address).setOnClickListener(this);
		rootView.findViewById(R.id.tv_push_on_off).setOnClickListener(this);
		rootView.findViewById(R.id.tv_placeorder).setOnClickListener(this);

		((TextView)rootView.findViewById(R.id.tv_name)).setText(SharedPreferenceWriter.getInstance(getActivity()).getString("NAME"));
		((TextView)rootView.findViewById(R.id.tv_mobile)).setText("Mobile : "+SharedPreferenceWriter.getInstance(getActivity()).getString("MOBILE"));
		// Must follow inflation because applyfonts finds its views through rootView.
		applyfonts();
		// The flag is inverted: true means notifications are off, so true shows the off image and
		// false or unset shows the green one.
		if(SharedPreferenceWriter.getInstance(getActivity()).getBoolean("PUSH_NOT_ENABLED"))
		{
			((ImageView)rootView.findViewById(R.id.tv_push_on_off)).setImageResource(R.drawable.notification_button_off);
		}
		else
		{
			((ImageView)rootView.findViewById(R.id.tv_push_on_off)).setImageResource(R.drawable.notification_button_green);
		}
		return rootView;
	}
	
	/**
	 * Every id here is cast to TextView, so changing one of these views in the layout to a
	 * non-TextView throws ClassCastException; the logout button alone gets the Helvetica helper.
	 */
	private void applyfonts() {
		UtilFunction.TypeFaceAvenirLight((TextView)rootView.findViewById(R.id.tv_name),getActivity().getAssets());
		UtilFunction.TypeFaceAvenirLight((TextView)rootView.findViewById(R.id.tv_mobile),getActivity().getAssets());
		UtilFunction.TypeFaceAvenirLight((TextView)rootView.findViewById(R.id.tv_push),getActivity().getAssets());
		UtilFunction.TypeFaceAvenirLight((TextView)rootView.findViewById(R.id.tv_order),getActivity().getAssets());
		UtilFunction.TypeFaceAvenirLight((TextView)rootView.findViewById(R.id.tv_address),getActivity().getAssets());
		UtilFunction.TypeFaceAvenirLight((TextView)rootView.findViewById(R.id.tv_award_points),getActivity().getAssets());
		UtilFunction.TypeFaceAvenirLight((TextView)rootView.findViewById(R.id.tv_auto),getActivity().getAssets());
		UtilFunction.TypeFaceAvenirLight((TextView)rootView.findViewById(R.id.tv_help),getActivity().getAssets());
		UtilFunction.TypeFaceAvenirLight((TextView)rootView.findViewById(R.id.tv_contact),getActivity().getAssets());
		UtilFunction.TypeFaceAvenirLight((TextView)rootView.findViewById(R.id.tv_privacy),getActivity().getAssets());
		UtilFunction.TypeFaceAvenirLight((TextView)rootView.findViewById(R.id.tv_terms_of_use),getActivity().getAssets());
		UtilFunction.TypeFaceHelveticaMedium((TextView)rootView.findViewById(R.id.tv_placeorder),getActivity().getAssets());
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		// tv_placeorder acts as the logout button.
		case R.id.tv_placeorder:
			AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
			 dialog.setMessage("Do you want to logout?");
			 // The button labelled Cancel is the positive one and does nothing; the negative
			 // button labelled Yes is the only one that calls logout.
			 dialog.setPositiveButton("Cancel", new DialogInterface.OnClickListener() {

			 public void onClick(DialogInterface dialog, int id) {
				 
			 }
			 });
			 dialog.setNegativeButton("Yes", new DialogInterface.OnClickListener() {

			 public void onClick(DialogInterface dialog, int id) {
			 logout();	 
			 }
			 });
			 dialog.show();
			break;
			
		case R.id.tv_push_on_off:
			
			// Flips the stored flag and the image together so the icon always matches what the
			// next onCreateView will read.
			if(SharedPreferenceWriter.getInstance(getActivity()).getBoolean("PUSH_NOT_ENABLED"))
			{
				SharedPreferenceWriter.getInstance(getActivity()).writeBooleanValue("PUSH_NOT_ENABLED", false);
				((ImageView)rootView.findViewById(R.id.tv_push_on_off)).setImageResource(R.drawable.notification_button_green);
			}
			else
			{
				SharedPreferenceWriter.getInstance(getActivity()).writeBooleanValue("PUSH_NOT_ENABLED", true);
				((ImageView)rootView.findViewById(R.id.tv_push_on_off)).setImageResource(R.drawable.notification_button_off);
			}
			break;

		// Each navigation case replaces frame_container and adds the transaction to the back
		// stack, so Back returns to this screen; request code 0 is passed with this fragment as
		// target.
		case R.id.rl_history:
			FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
			Order orderFragment     = new Order();
			orderFragment.setTargetFragment(MyProfile.this, 0);
			ft.replace(R.id.frame_container, orderFragment );
			ft.addToBackStack(null);
			ft.commit();
			break;
			
		case R.id.rl_address:
			
			// Reuses the ft variable declared in the rl_history case, which is legal because all
			// cases share one switch scope.
			ft = getActivity().getSupportFragmentManager().beginTransaction();
			ViewAddress addressFragment     = new ViewAddress();
			addressFragment.setTargetFragment(MyProfile.this, 0);
			ft.replace(R.id.frame_container, addressFragment );
			ft.addToBackStack(null);
			ft.commit();
			break;
			
		case R.id.rl_auto_reorder:
			
			ft = getActivity().getSupportFragmentManager().beginTransaction();
			AutoReorderOriginal autoReorderFragment     = new AutoReorderOriginal();
			autoReorderFragment.setTargetFragment(MyProfile.this, 0);
			ft.replace(R.id.frame_container, autoReorderFragment );
			ft.addToBackStack(null);
			ft.commit();
			break;
		default:
			break;
		}
	}
	/**
	 * Sends a multipart form with a single "token" part; the RequestBean tells NetworkHandler to
	 * show a loader and tags the call as "logout". Any exception is only logged, so the user sees
	 * no message.
	 */
	public void logout() {
		MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
		try {

		
				RequestBean rBean = new RequestBean();
				rBean.setActivity(getActivity());
				rBean.setFragment(this);
				rBean.setLoader(true);
				rBean.setMethodName("logout");

				reqEntity.addPart("token", new StringBody(SharedPreferenceWriter.getInstance(getActivity()).getString("Token")));	
				NetworkHandler networkHandler = new NetworkHandler(rBean);
				networkHandler.execute(reqEntity);

		} catch (Exception e) {
			e.printStackTrace();
			Log.e("IsCareNeeded", "Exception=" + e.toString());
		}
	}
	
	public void getServerResponse(JSONObject responseData) {
		try {
			// Success needs a non-null reply whose status is SUCCESS in any letter case, e.g.
			// "success" passes.
			if ((responseData != null)&&(!responseData.isNull("status"))&&((responseData.getString("status").equalsIgnoreCase("SUCCESS")))) {
				// Only a logout reply is acted on; other successful replies are ignored silently.
				if(responseData.getString("requestKey").equalsIgnoreCase("logout"))
				{
					((HomeScreen)getActivity()).setValFal();
					// Values are overwritten with empty strings rather than removed.
					SharedPreferenceWriter.getInstance(getActivity()).writeStringValue("Token", "");
					SharedPreferenceWriter.getInstance(getActivity()).writeStringValue("NAME", "");
					SharedPreferenceWriter.getInstance(getActivity()).writeStringValue("MOBILE", "");	
					showSuccessDialog(responseData.getString("message"));
				}
			} else if (responseData != null) {
			
				// A non-success reply shows the server message; if "message" is missing, getString
				// throws JSONException, which is only printed below.
				showFailureDialog(responseData.getString("message"));
			} 
			else {
				// A null reply is treated as a network failure.
				Toast.makeText(getActivity(), "Network Error", Toast.LENGTH_SHORT).show();
			}
		}

		catch (JSONException jsonException) {
			jsonException.printStackTrace();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void showFailureDialog(final String message) {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
		// Failure dialog can be cancelled; OK only dismisses it and the user stays on this screen.
		alertDialog.setCancelable(true);
		alertDialog.setMessage(message);
		alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) 
			{
				dialog.dismiss();
			}
		});
		alertDialog.create().show();
	}

	public void showSuccessDialog(final String message) {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
		// Not cancellable, so the user must press OK, which is what leaves the profile screen.
		alertDialog.setCancelable(false);
		alertDialog.setMessage(message);
		alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) 
			{
				
				dialog.dismiss();
				// Pops the top back-stack entry, leaving the screen after logout.
				getActivity().getSupportFragmentManager().popBackStack();
			}
		});
		alertDialog.create().show();
	}

	

}
