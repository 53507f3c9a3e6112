/*
 * Takes the code passed in by ReGeneratePassWord under the "code" extra, lets the user type a new
 * password, and posts mobile, code and password as a forgotPassword request. onClick validates the
 * password before forgotPassword builds the multipart body. getServerResponse stores the returned
 * token and phone in shared preferences and closes with RESULT_OK, which the calling screen uses
 * to close itself too.
 */
package com.lanlato;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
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

public class ReGeneratePassWordFinal extends Activity implements View.OnClickListener{
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.regenerate_password_final);
		findViewById(R.id.iv_close).setOnClickListener(this);
		findViewById(R.id.btn_forgot).setOnClickListener(this);
		 applyfonts();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	private void applyfonts() {
		UtilFunction.TypeFaceHelveticaThin(
				((EditText) findViewById(R.id.et_pass)), getAssets());
		
		UtilFunction.TypeFaceHelveticaLight(
				((Button) findViewById(R.id.btn_forgot)), getAssets());
	}
	@Override
	public void onClick(View clickedView) {
		switch (clickedView.getId()) {
		case  R.id.iv_close:
			finish();
			break;
		case  R.id.btn_forgot:
			// Two-step check on the trimmed password: a blank password shows "Please enter
			// password", one to five characters shows the six-character toast, and six or more,
			// e.g. "secret", goes on to the request.
			if (((EditText) findViewById(R.id.et_pass)).getText()
					.toString().trim().length() > 0) {
				if (((EditText) findViewById(R.id.et_pass)).getText()
						.toString().trim().length() > 5) {
					View view = getCurrentFocus();
		            if (view != null) {
		                InputMethodManager inputManager = (InputMethodManager)
		                        getSystemService(Activity.INPUT_METHOD_SERVICE);
		                inputManager.hideSoftInputFromWindow(view.getWindowToken(),
		                        InputMethodManager.HIDE_NOT_ALWAYS);
		            }
					forgotPassword();
				} else {
					Toast.makeText(getApplicationContext(), "Password must be atleast 6 characters",
							Toast.LENGTH_SHORT).show();
				}
			}  else {
				Toast.makeText(getApplicationContext(),
						"Please enter password", Toast.LENGTH_SHORT)
						.show();
			}
			break;
		}
		
	}
	public void forgotPassword(){
		final MultipartEntity reqEntity = new MultipartEntity(
				HttpMultipartMode.BROWSER_COMPATIBLE);
		try{
			RequestBean rBean=new RequestBean();
			rBean.setActivity(ReGeneratePassWordFinal.this);
			rBean.setMethodName("forgotPassword");
		
			reqEntity.addPart("mobile", new StringBody(SharedPreferenceWriter.
					getInstance(getApplicationContext()).getString("MOBILE")));
			// The code comes from the launching intent; if this screen is opened without the code
			// extra, getStringExtra returns null.
			reqEntity.addPart("verifyCode", new StringBody(getIntent().getStringExtra("code")));
			// The password is trimmed here as it was in validation, so leading and trailing spaces
			// are neither counted nor sent.
			reqEntity.addPart("password", new StringBody(((EditText) findViewById(R.id.et_pass)).getText()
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
		// Success requires a non-null reply whose status equals SUCCESS ignoring case; only the
		// forgotPassword requestKey is acted on, and any other key on success does nothing.
		try {
			if (responseData != null && !responseData.isNull("status")
					&& responseData.getString("status").equalsIgnoreCase(
							"SUCCESS")) {

				if (responseData.getString("requestKey").equalsIgnoreCase(
						"forgotPassword")) {	
					// Token and MOBILE are overwritten with values from the nested response
					// object; a missing field throws JSONException, which is caught, so the screen
					// stays open.
					SharedPreferenceWriter.getInstance(
							getApplicationContext()).writeStringValue(
							"Token", responseData.getJSONObject("response").getString("token"));
					SharedPreferenceWriter.getInstance(getApplicationContext()).writeStringValue
					("MOBILE", responseData.getJSONObject("response").getString("phone"));
					// RESULT_OK is what makes ReGeneratePassWord finish as well, returning the
					// user past both reset screens.
					setResult(Activity.RESULT_OK);
					finish();
				} 
			} else {
				// A failure reply shows its message in a dialog, and a null reply shows a network
				// error toast; a reply without message throws and is silently caught.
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
