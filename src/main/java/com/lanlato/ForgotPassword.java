/*
 * Shows a password-recovery screen that takes a mobile number and asks the server to send a
 * verification code to it. Tapping the submit button checks that the field is not empty, hides the
 * keyboard and posts the number through NetworkHandler under the method name "resendCode".
 * getServerResponse reads the JSON reply. On success it saves the number under the
 * shared-preference key MOBILE and opens ReGeneratePassWord with request code 1. When that screen
 * returns RESULT_OK, this activity also sets RESULT_OK and closes, so the success reaches whatever
 * screen started it.
 */
package com.lanlato;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.quabeza.bean.RequestBean;
import com.quabeza.network.NetworkHandler;
import com.quabeza.sharedpreference.SharedPreferenceWriter;
import com.quabeza.utils.UtilFunction;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONException;
import org.json.JSONObject;

public class ForgotPassword extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forgot);
		findViewById(R.id.iv_close).setOnClickListener(this);
		findViewById(R.id.btn_forgot).setOnClickListener(this);
		findViewById(R.id.tv_resend).setOnClickListener(this);
		findViewById(R.id.tv_callme).setOnClickListener(this);
		// Fonts are applied after setContentView because findViewById only finds these views once
		// the layout has been inflated; called earlier, the casts would hand null views to the
		// typeface helpers.
		applyfonts();
	}

	private void applyfonts() {
		UtilFunction.TypeFaceHelveticaUltraLight(
				(TextView) findViewById(R.id.tv_welcome), getAssets());
		UtilFunction.TypeFaceHelveticaThin(
				(TextView) findViewById(R.id.tv_welcome_text), getAssets());
		UtilFunction.TypeFaceHelveticaThin(
				(EditText) findViewById(R.id.et_mobile), getAssets());
		UtilFunction.TypeFaceHelveticaLight(
				(Button) findViewById(R.id.btn_forgot), getAssets());
		UtilFunction.TypeFaceHelveticaLight(
				(TextView) findViewById(R.id.tv_resend), getAssets());
		UtilFunction.TypeFaceHelveticaLight(
				(TextView) findViewById(R.id.tv_callme), getAssets());
	}

	@Override
	public void onClick(View v) {

		// Only the close icon and the submit button have cases here; a tap on any other registered
		// view matches no case and does nothing.
		switch (v.getId()) {
		case R.id.iv_close:
			this.finish();
			break;
		case R.id.btn_forgot:
			// The only check is length greater than zero, so a single space passes; the number's
			// format is left for the server to judge.
			if (((EditText) findViewById(R.id.et_mobile)).getText().toString()
					.length() > 0) {
				// getCurrentFocus can be null when no view holds focus, and a window token is
				// needed to dismiss the keyboard, so hiding is skipped in that case.
				View view = this.getCurrentFocus();
				if (view != null) {
					InputMethodManager inputManager = (InputMethodManager) this
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					inputManager
							.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				}
				resendCode();
			} else
				Toast.makeText(getApplicationContext(),
						"Please enter mobile", Toast.LENGTH_SHORT).show();
			break;
		}
	}

	// Sends the entered mobile number to the server to request a verification code
	public void resendCode() {
		MultipartEntity reqEntity = new MultipartEntity(
				HttpMultipartMode.BROWSER_COMPATIBLE);
		try {
			RequestBean rBean = new RequestBean();
			rBean.setActivity(this);
			// This string must match the requestKey that getServerResponse compares against; if
			// the two differ, a successful reply never opens the next screen.
			rBean.setMethodName("resendCode");
			reqEntity.addPart("mobile", new StringBody(
					((EditText) findViewById(R.id.et_mobile)).getText()
							.toString()));
			NetworkHandler networkHandler = new NetworkHandler(rBean);
			networkHandler.execute(reqEntity);
		} catch (Exception e) {
			// Any failure while building the request, such as an encoding error from StringBody,
			// is only logged; no request is sent and the user sees nothing.
			e.printStackTrace();
			Log.e("IsCareNeeded", "Exception=" + e.toString());
		}
	}

	// Handles the JSON response from the server
	public void getServerResponse(JSONObject responseData) {
		try {
			// There are three outcomes: a SUCCESS status, a non-null reply whose message is shown
			// in a dialog, and a null reply, which is reported as a network error.
			if (responseData != null
					&& !responseData.isNull("status")
					&& responseData.getString("status")
							.equalsIgnoreCase("SUCCESS")) {
				if (responseData
						.getString("requestKey")
						.equalsIgnoreCase("resendCode")) {
					// The number is read again from the field when the reply arrives, so an edit
					// made while the request was pending is the value that gets stored.
					SharedPreferenceWriter
							.getInstance(getApplicationContext())
							.writeStringValue(
									"MOBILE",
									((EditText) findViewById(R.id.et_mobile))
											.getText().toString());
					Intent intent = new Intent(this, ReGeneratePassWord.class);
					// Request code 1 ties this launch to the check in onActivityResult.
					startActivityForResult(intent, 1);

				}
			} else if (responseData != null) {
				showFailureDialog(responseData.getString("message"));
			} else {
				Toast.makeText(getApplicationContext(), "Network Error",
						Toast.LENGTH_SHORT).show();
			}

		} catch (JSONException e) {
			// A missing requestKey or message field throws here and is only printed, so the user
			// gets no feedback.
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public void showFailureDialog(String message) {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(ForgotPassword.this);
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
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a RESULT_OK from the code-regeneration screen closes this screen; a cancel leaves
		// the user here to try again.
		if (requestCode == 1 && resultCode == RESULT_OK) {
			setResult(RESULT_OK);
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	};

}
