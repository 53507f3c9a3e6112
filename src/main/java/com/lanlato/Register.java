/*
 * Collects a mobile number and password, checks them locally, and posts them with the device
 * registration key as a signUp request. On success the returned token is kept under Token_TEMP and
 * the phone under MOBILE, and VerifyUser is started for a result. Whatever that screen returns,
 * this one then finishes, passing RESULT_OK on only when verification reported it. Close hides the
 * keyboard before finishing, while the login link finishes directly.
 */
package com.lanlato;

import android.app.Activity;
import android.app.AlertDialog;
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

public class Register extends Activity implements View.OnClickListener{
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register);
		findViewById(R.id.iv_close).setOnClickListener(this);
		findViewById(R.id.tv_login).setOnClickListener(this);
		findViewById(R.id.btn_register).setOnClickListener(this);
		 applyfonts();
	}
	private void applyfonts() {
		UtilFunction.TypeFaceHelveticaUltraLight(
				((TextView) findViewById(R.id.tv_welcome)), getAssets());
		UtilFunction.TypeFaceHelveticaThin(
				((TextView) findViewById(R.id.tv_welcome_text)), getAssets());
		UtilFunction.TypeFaceHelveticaThin(
				((EditText) findViewById(R.id.et_mobile)), getAssets());
		UtilFunction.TypeFaceHelveticaThin(
				((EditText) findViewById(R.id.et_password)), getAssets());
		UtilFunction.TypeFaceHelveticaLight(
				((Button) findViewById(R.id.btn_register)), getAssets());
		UtilFunction.TypeFaceHelveticaLight(
				((TextView) findViewById(R.id.tv_login)), getAssets());
	}
	@Override
	public void onClick(View clickedView) {
		switch (clickedView.getId()) {
		case  R.id.iv_close:
			// Hides the keyboard before closing so it is not left open; getCurrentFocus may be
			// null, hence the check.
			View view = getCurrentFocus();
            if (view != null) {
                InputMethodManager inputManager = (InputMethodManager)
                        getSystemService(Activity.INPUT_METHOD_SERVICE);
                inputManager.hideSoftInputFromWindow(view.getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
			finish();
			break;
		case  R.id.tv_login:
			finish();
			break;
		case  R.id.btn_register:
			// Checks run in order, each with its own toast: number blank, number under 10 trimmed
			// characters, password blank, password under 6. For example, a 9-digit number fails as
			// not valid, while 10 digits with "abc123" passes to signUp.
			if (((EditText) findViewById(R.id.et_mobile)).getText()
					.toString().trim().length() > 0) {
				if (((EditText) findViewById(R.id.et_mobile)).getText()
						.toString().trim().length() > 9) {
					if (((EditText) findViewById(R.id.et_password)).getText()
							.toString().trim().length() > 0) {
						if (((EditText) findViewById(R.id.et_password)).getText()
								.toString().trim().length() > 5) {
							// Reuses the view variable declared in the iv_close case, since all
							// cases of a switch share one scope.
							view = getCurrentFocus();
				            if (view != null) {
				                InputMethodManager inputManager = (InputMethodManager)
				                        getSystemService(Activity.INPUT_METHOD_SERVICE);
				                inputManager.hideSoftInputFromWindow(view.getWindowToken(),
				                        InputMethodManager.HIDE_NOT_ALWAYS);
				            }
				            signUp();
						} else {
							Toast.makeText(getApplicationContext(), "Password must be atleast 6 characters", Toast.LENGTH_SHORT).show();
						}
									
					}  else {
						Toast.makeText(getApplicationContext(),"Please enter password", Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(getApplicationContext(),"Please enter valid number", Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(getApplicationContext(),"Please enter number", Toast.LENGTH_SHORT).show();
			}
			break;
		}
		
	}
	
	

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every result from VerifyUser ends this screen; only RESULT_OK is forwarded, so a
		// cancelled verification closes registration and the caller sees the default
		// RESULT_CANCELED.
		if (resultCode == Activity.RESULT_OK) {
			setResult(Activity.RESULT_OK);
			finish();
			
		} else {
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * deviceToken is read from REGISTRATION_KEY in shared preferences; the mobile and password
	 * sent are trimmed the same way onClick validated them.
	 */
	public void signUp(){
		final MultipartEntity reqEntity = new MultipartEntity(
				HttpMultipartMode.BROWSER_COMPATIBLE);
		try{
			RequestBean rBean=new RequestBean();
			rBean.setActivity(Register.this);
			rBean.setMethodName("signUp");
				
			reqEntity.addPart("deviceToken", new StringBody(SharedPreferenceWriter.
					getInstance(getApplicationContext()).getString("REGISTRATION_KEY")));
			reqEntity.addPart("deviceType", new StringBody("android"));
			reqEntity.addPart("mobile", new StringBody(((EditText) findViewById(R.id.et_mobile)).getText()
					.toString().trim()));
			reqEntity.addPart("password", new StringBody(((EditText) findViewById(R.id.et_password)).getText()
					.toString().trim()));
			NetworkHandler networkHandler=new NetworkHandler(rBean);
			networkHandler.execute(reqEntity);
		}catch(Exception e){
			e.printStackTrace();
			Log.e("IsCareNeeded", "Exception="+e.toString());
		}
	}

	/**
	 * Get response from the server
	 * 
	 * @param responseData
	 */
	public void getServerResponse(JSONObject responseData) {
		// Success needs a non-null reply whose status equals SUCCESS ignoring case; a missing
		// requestKey or response field throws JSONException, which is caught and only printed.
		try {
			if (responseData != null && !responseData.isNull("status")
					&& responseData.getString("status").equalsIgnoreCase(
							"SUCCESS")) {

				if (responseData.getString("requestKey").equalsIgnoreCase(
						"signUp")) {	
					// The token is written under Token_TEMP rather than the Token key the reset
					// screens write; MOBILE is overwritten with the phone the server returns.
					SharedPreferenceWriter.getInstance(
							getApplicationContext()).writeStringValue(
							"Token_TEMP", responseData.getJSONObject("response").getString("token"));
					SharedPreferenceWriter.getInstance(getApplicationContext()).writeStringValue
					("MOBILE", responseData.getJSONObject("response").getString("phone"));
					// Started with request code 1, but onActivityResult ignores the request code
					// and acts on the result alone.
					startActivityForResult(new Intent(Register.this, VerifyUser.class),1);	
				} 
			} else {
				// A failure reply shows the server message in a dialog, and a null reply shows a
				// network error toast; a reply without message throws and is silently caught.
				if(responseData!=null )
					showFailureDialog(responseData.getString("message"));
				else
					Toast.makeText(getApplicationContext(), "Network Error",
							Toast.LENGTH_SHORT).show();
			}
		} catch (JSONException je) {
			je.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void showFailureDialog(String message) {
		// Cancelable dialog whose single OK button only dismisses it, leaving the form as it was
		// for another attempt.
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
		alertDialog.setCancelable(true);
		alertDialog.setMessage(message);
		alertDialog.setPositiveButton("OK",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		alertDialog.create().show();
	}
	
	
}
