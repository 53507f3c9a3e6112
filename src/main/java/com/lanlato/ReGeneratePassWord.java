/*
 * Lets a user who has a verification code for the stored mobile number enter it and hand it on to
 * the password-reset screen. Clicks are routed through onClick. Submit launches
 * ReGeneratePassWordFinal with the trimmed code under request 1, while resend and call-me post the
 * number saved under MOBILE in shared preferences. getServerResponse branches on the requestKey of
 * a SUCCESS reply. The inner IncomingSms receiver, registered for the activity's lifetime, fills
 * the code field from a matching incoming SMS.
 */
package com.lanlato;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.telephony.SmsMessage;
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

public class ReGeneratePassWord extends Activity implements View.OnClickListener{
	/**
	 * One receiver instance is kept in a field so that onDestroy unregisters the same object that
	 * onCreate registered.
	 */
	private IncomingSms sms = new IncomingSms();
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.regenerate_password);
		findViewById(R.id.iv_close).setOnClickListener(this);
		findViewById(R.id.btn_submit).setOnClickListener(this);
		findViewById(R.id.tv_resend).setOnClickListener(this);
		findViewById(R.id.tv_callme).setOnClickListener(this);
		// Registered in onCreate and unregistered in onDestroy; the two must stay paired, since
		// unregistering a receiver that was never registered throws IllegalArgumentException.
		registerReceiver(sms, new IntentFilter("android.provider.Telephony.SMS_RECEIVED"));
		 applyfonts();
	}
	@Override
	protected void onDestroy() {
		unregisterReceiver(sms);
		super.onDestroy();
	}
	private void applyfonts() {
		UtilFunction.TypeFaceHelveticaThin(
				((EditText) findViewById(R.id.et_code)), getAssets());
		
		UtilFunction.TypeFaceHelveticaLight(
				((Button) findViewById(R.id.btn_submit)), getAssets());
	}
	@Override
	public void onClick(View clickedView) {
		switch (clickedView.getId()) {
		case  R.id.iv_close:
			finish();
			break;
		case  R.id.tv_resend:
			resendCode();
			break;
		case  R.id.tv_callme:
			callMe();
			break;
		case  R.id.btn_submit:
			// Only emptiness is checked after trimming, so a field of spaces shows the toast,
			// while any non-blank code of any length is passed on.
			if (((EditText) findViewById(R.id.et_code)).getText()
					.toString().trim().length() > 0) {
					// The code goes on with the new password; the server checks it (forgotPassword).
					View view = getCurrentFocus();
		            // getCurrentFocus is null when no view has focus, so the keyboard is hidden
		            // only when there is a focused view to take its window token from.
		            if (view != null) {
		                InputMethodManager inputManager = (InputMethodManager)
		                        getSystemService(Activity.INPUT_METHOD_SERVICE);
		                inputManager.hideSoftInputFromWindow(view.getWindowToken(),
		                        InputMethodManager.HIDE_NOT_ALWAYS);
		            }
		            Intent intent = new Intent(ReGeneratePassWord.this,ReGeneratePassWordFinal.class);
					intent.putExtra("code", ((EditText) findViewById(R.id.et_code)).getText().toString().trim());
					// Request code 1 is matched in onActivityResult, which closes this screen too
					// when the next one reports RESULT_OK.
					startActivityForResult(intent,1);
			}  else {
				Toast.makeText(getApplicationContext(),
						"Please enter code", Toast.LENGTH_SHORT)
						.show();
			}
			break;
		}
		
	}
	
	/**
	 * Posts the stored MOBILE value as a multipart "mobile" field; the method name resendCode set
	 * on the bean is the same string that getServerResponse matches on requestKey to show its
	 * toast.
	 */
	public void resendCode(){
		final MultipartEntity reqEntity = new MultipartEntity(
				HttpMultipartMode.BROWSER_COMPATIBLE);
		try{
			RequestBean rBean=new RequestBean();
			rBean.setActivity(ReGeneratePassWord.this);
			rBean.setMethodName("resendCode");
		
			reqEntity.addPart("mobile", new StringBody(SharedPreferenceWriter.
					getInstance(getApplicationContext()).getString("MOBILE")));
			NetworkHandler networkHandler=new NetworkHandler(rBean);
			networkHandler.execute(reqEntity);
		}catch(Exception e){
			e.printStackTrace();
			Log.e("IsCareNeeded", "Exception="+e.toString());
		}
		
	}
	
	/**
	 * Same request shape as resendCode, differing only in the method name callMe, which matches
	 * the call-me branch of getServerResponse.
	 */
	public void callMe(){
		final MultipartEntity reqEntity = new MultipartEntity(
				HttpMultipartMode.BROWSER_COMPATIBLE);
		try{
			RequestBean rBean=new RequestBean();
			rBean.setActivity(ReGeneratePassWord.this);
			rBean.setMethodName("callMe");
		
			reqEntity.addPart("mobile", new StringBody(SharedPreferenceWriter.
					getInstance(getApplicationContext()).getString("MOBILE")));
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
		// A reply counts as success only when it is non-null, has a non-null status, and that
		// status equals SUCCESS ignoring case; a missing requestKey or response field throws
		// JSONException, which is caught and only printed.
		try {
			if (responseData != null && !responseData.isNull("status")
					&& responseData.getString("status").equalsIgnoreCase(
							"SUCCESS")) {

				// On a forgotPassword success, the token and phone from the nested response object
				// overwrite Token and MOBILE, and the screen then closes with RESULT_OK.
				if (responseData.getString("requestKey").equalsIgnoreCase(
						"forgotPassword")) {	
					SharedPreferenceWriter.getInstance(
							getApplicationContext()).writeStringValue(
							"Token", responseData.getJSONObject("response").getString("token"));
					SharedPreferenceWriter.getInstance(getApplicationContext()).writeStringValue
					("MOBILE", responseData.getJSONObject("response").getString("phone"));
					setResult(Activity.RESULT_OK);
					finish();
				} else if (responseData.getString("requestKey").equalsIgnoreCase(
						"resendCode")) {	
					
					Toast.makeText(getApplicationContext(), "Code resend successfully",
							Toast.LENGTH_SHORT).show();
				} else if (responseData.getString("requestKey").equalsIgnoreCase(
						"callMe")) {	
					
					Toast.makeText(getApplicationContext(), "You will receive a call shortly",
							Toast.LENGTH_SHORT).show();
				}
				
			} else {
				// A failed reply shows its message in a dialog, and a null reply is treated as a
				// network error; if message is absent, getString throws and nothing is shown.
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
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Only request 1 returning RESULT_OK closes this screen with RESULT_OK as well; a cancel
		// leaves the user here to retry or resend.
		if(requestCode==1 && resultCode==Activity.RESULT_OK){
			setResult(Activity.RESULT_OK);
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	
	public void showFailureDialog(String message) {
		// Cancelable dialog whose single OK button only dismisses it.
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

	/**
	 * A non-static inner class, so it can reach findViewById on the enclosing activity to fill the
	 * code field.
	 */
	public class IncomingSms extends BroadcastReceiver {
		final SmsManager sms = SmsManager.getDefault();

		@Override
		public void onReceive(Context context, Intent intent) {

			// Retrieves a map of extended data from the intent.
			final Bundle bundle = intent.getExtras();

			try {

				if (bundle != null) {

					// Each element of pdus is one raw PDU byte array parsed on its own; if the
					// extra is absent, the array is null and the length access throws, which the
					// catch below logs.
					final Object[] pdusObj = (Object[]) bundle.get("pdus");

					for (int i = 0; i < pdusObj.length; i++) {

						SmsMessage currentMessage = SmsMessage
								.createFromPdu((byte[]) pdusObj[i]);
						String senderNum = currentMessage.getDisplayOriginatingAddress();
						String message = currentMessage.getDisplayMessageBody();

						Log.i("SmsReceiver", "senderNum: " + senderNum);
						// The searched prefix is 39 characters long, so at+40 skips it plus one
						// following character and takes the next four as the code; for a body
						// ending in the prefix, a space and 1234, the field gets 1234. A body too
						// short for that range throws StringIndexOutOfBoundsException, caught
						// below, which also skips any remaining PDUs.
						if(message.contains("Your Pills & More verification code is:")){
							int at=message.indexOf("Your Pills & More verification code is:");
							message=message.substring(at+40, at+44);
							((EditText) findViewById(R.id.et_code)).setText(message);
						}
						

					} // end for loop
				}

			} catch (Exception e) {
				Log.e("SmsReceiver", "Exception smsReceiver" + e);

			}
		}
	}
	
	
}
