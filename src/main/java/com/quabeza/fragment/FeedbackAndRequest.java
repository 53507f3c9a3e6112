/*
 * Provides one screen with two tabs, one for requesting a product or medicine and one for sending
 * free-text feedback. onClick switches which panel is visible and recolours the two tab labels.
 * Its submit branches check the inputs before calling request or feedback, which post multipart
 * forms carrying the stored token through NetworkHandler. getServerResponse reads the reply and
 * either shows a toast and pops the back stack, or shows the server's message in a dialog.
 */
package com.quabeza.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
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

public class FeedbackAndRequest extends Fragment implements View.OnClickListener {
	private View rootView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Inflated with a null parent, so no layout parameters from the container are applied to
		// the root.
		rootView = inflater.inflate(R.layout.request_feedback, null);
		// Header setup runs only inside HomeScreen: menu hidden, close button on the right, title
		// "Request".
		if (getActivity() instanceof HomeScreen) {
			((HomeScreen) getActivity()).menuVisibityInvisible();
			((HomeScreen) getActivity()).backVisibityGone();
			((HomeScreen) getActivity()).setRightStatus("close");
			((HomeScreen) getActivity()).crossOn();
			((HomeScreen) getActivity()).setHometitleGone();
			((HomeScreen) getActivity()).setTitle("Request");
		}
		// The two tab labels and the two submit buttons all route to this fragment's onClick.
		rootView.findViewById(R.id.tv_substitution).setOnClickListener(this);
		rootView.findViewById(R.id.tv_druginfo).setOnClickListener(this);
		rootView.findViewById(R.id.tv_submit1).setOnClickListener(this);
		rootView.findViewById(R.id.tv_submit).setOnClickListener(this);
		applyfonts();
		return rootView;

	}

	/**
	 * Applies Avenir Light to both tabs, the category label, all three input fields and both
	 * submit buttons.
	 */
	private void applyfonts() {
		UtilFunction.TypeFaceAvenirLight(
				(TextView) rootView.findViewById(R.id.tv_substitution),
				getActivity().getAssets());
		UtilFunction.TypeFaceAvenirLight(
				(TextView) rootView.findViewById(R.id.tv_druginfo),
				getActivity().getAssets());
		UtilFunction.TypeFaceAvenirLight((TextView) rootView
				.findViewById(R.id.tv_select_category),
				getActivity().getAssets());
		UtilFunction.TypeFaceAvenirLight((EditText) rootView
				.findViewById(R.id.et_name_of_medicine),
				getActivity().getAssets());
		UtilFunction.TypeFaceAvenirLight(
				(EditText) rootView.findViewById(R.id.et_remarks),
				getActivity().getAssets());
		UtilFunction.TypeFaceAvenirLight(
				(EditText) rootView.findViewById(R.id.et_write), getActivity()
						.getAssets());
		UtilFunction.TypeFaceAvenirLight(
				(TextView) rootView.findViewById(R.id.tv_submit),
				getActivity().getAssets());
		UtilFunction.TypeFaceAvenirLight(
				(TextView) rootView.findViewById(R.id.tv_submit1),
				getActivity().getAssets());

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		// Request tab: shows ll_request and hides ll_feedback. The selected tab gets the #676767
		// background with white text, and the other tab gets the reverse.
		case R.id.tv_substitution:
			((HomeScreen) getActivity()).setTitle("Request");
			rootView.findViewById(R.id.ll_feedback).setVisibility(View.GONE);
			rootView.findViewById(R.id.ll_request).setVisibility(View.VISIBLE);
			rootView.findViewById(R.id.tv_substitution).setBackgroundColor(
					Color.parseColor("#676767"));
			rootView.findViewById(R.id.tv_druginfo).setBackgroundColor(
					Color.parseColor("#ffffff"));
			((TextView) rootView.findViewById(R.id.tv_substitution))
					.setTextColor(Color.parseColor("#ffffff"));
			((TextView) rootView.findViewById(R.id.tv_druginfo))
					.setTextColor(Color.parseColor("#676767"));
			break;
		// Feedback tab mirrors the request tab: colours swapped, ll_feedback shown, ll_request
		// hidden, and the title changed to "Feedback".
		case R.id.tv_druginfo:
			rootView.findViewById(R.id.tv_substitution).setBackgroundColor(
					Color.parseColor("#ffffff"));
			rootView.findViewById(R.id.tv_druginfo).setBackgroundColor(
					Color.parseColor("#676767"));
			((TextView) rootView.findViewById(R.id.tv_substitution))
					.setTextColor(Color.parseColor("#676767"));
			((TextView) rootView.findViewById(R.id.tv_druginfo))
					.setTextColor(Color.parseColor("#ffffff"));
			rootView.findViewById(R.id.ll_feedback)
					.setVisibility(View.VISIBLE);
			rootView.findViewById(R.id.ll_request).setVisibility(View.GONE);
			((HomeScreen) getActivity()).setTitle("Feedback");
			break;
		// Both the product name and the remark must be non-empty after trimming. The name is
		// checked first, so with both empty only the name toast appears. The values are sent
		// trimmed.
		case R.id.tv_submit:
			if (((EditText) rootView.findViewById(R.id.et_name_of_medicine))
					.getText().toString().trim().length() > 0) {
				if (((EditText) rootView.findViewById(R.id.et_remarks))
						.getText().toString().trim().length() > 0)
					request(((EditText) rootView
							.findViewById(R.id.et_name_of_medicine)).getText()
							.toString().trim(), ((EditText) rootView
							.findViewById(R.id.et_remarks)).getText()
							.toString().trim());
				else
					Toast.makeText(getActivity(),
							"Please provide your remark", Toast.LENGTH_SHORT)
							.show();
			} else {
				Toast.makeText(getActivity(),
						"Please provide Product or medicine name",
						Toast.LENGTH_SHORT).show();
			}
			break;
		// Feedback text must be non-empty after trimming, and it is sent trimmed.
		case R.id.tv_submit1:
			if (((EditText) rootView.findViewById(R.id.et_write)).getText()
					.toString().trim().length() > 0)
				feedback(((EditText) rootView.findViewById(R.id.et_write))
						.getText().toString().trim());
			else {
				Toast.makeText(getActivity(),
						"Please provide your feedback",
						Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Posts the "Token" value from shared preferences plus the message under method name
	 * "feedback". An exception from building a StringBody is caught and logged, and then nothing
	 * is sent.
	 */
	public void feedback(String text) {
		MultipartEntity reqEntity = new MultipartEntity(
				HttpMultipartMode.BROWSER_COMPATIBLE);

		try {

			RequestBean rBean = new RequestBean();
			rBean.setActivity(getActivity());
			rBean.setFragment(this);
			rBean.setLoader(true);
			rBean.setMethodName("feedback");
			reqEntity.addPart("token", new StringBody(
					SharedPreferenceWriter.getInstance(getActivity()).getString(
							"Token")));
			reqEntity.addPart("message", new StringBody(text));
			NetworkHandler networkHandler = new NetworkHandler(rBean);
			networkHandler.execute(reqEntity);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("IsCareNeeded", "Exception=" + e.toString());
		}

	}

	/**
	 * Same flow as feedback, with method name "request" and parts token, medicineProduct and
	 * remark.
	 */
	public void request(String text, String remark) {
		MultipartEntity reqEntity = new MultipartEntity(
				HttpMultipartMode.BROWSER_COMPATIBLE);

		try {

			RequestBean rBean = new RequestBean();
			rBean.setActivity(getActivity());
			rBean.setFragment(this);
			rBean.setLoader(true);
			rBean.setMethodName("request");
			reqEntity.addPart("token", new StringBody(
					SharedPreferenceWriter.getInstance(getActivity()).getString(
							"Token")));
			reqEntity.addPart("medicineProduct", new StringBody(text));
			reqEntity.addPart("remark", new StringBody(remark));
			NetworkHandler networkHandler = new NetworkHandler(rBean);
			networkHandler.execute(reqEntity);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("IsCareNeeded", "Exception=" + e.toString());
		}
	}

	/**
	 * On success, requestKey tells which call replied; any other key leaves the screen unchanged,
	 * and a missing requestKey throws, is caught, and nothing is shown. On failure with data, the
	 * server's "message" goes to a dialog. A null reply gives a "Network Error" toast.
	 */
	public void getServerResponse(JSONObject responseData) {
		try {
			if (responseData != null && !responseData.isNull("status")
					&& responseData.getString("status").equalsIgnoreCase("SUCCESS")) {
				if (responseData.getString("requestKey").equalsIgnoreCase("request")) {
					Toast.makeText(getActivity(), "Request sent Successfully",
							Toast.LENGTH_SHORT).show();
					getActivity().getSupportFragmentManager().popBackStack();
				} else if (responseData.getString("requestKey").equalsIgnoreCase("feedback")) {
					Toast.makeText(getActivity(), "Feedback sent Successfully",
							Toast.LENGTH_SHORT).show();
					getActivity().getSupportFragmentManager().popBackStack();
				}

			} else if (responseData != null)
				showFailureDialog(responseData.getString("message"));
			else
				Toast.makeText(getActivity(), "Network Error",
						Toast.LENGTH_SHORT).show();
		} catch (JSONException je) {
			je.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The dialog can be cancelled by touching outside it, and OK simply dismisses it.
	 */
	public void showFailureDialog(String message) {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
		alertDialog.setCancelable(true);
		alertDialog.setMessage(message);
		alertDialog.setPositiveButton("OK",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		// Showing Alert Message
		alertDialog.create().show();
	}

}
