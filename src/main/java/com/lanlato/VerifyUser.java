/*
 * Runs the screen where a user enters a verification code and sends it to the server, and where
 * the user can ask for the code again or for a call. Each of the three senders packs multipart
 * form fields into a RequestBean tagged with this activity and a method name, then hands it to
 * NetworkHandler. getServerResponse branches on the reply's requestKey, which it compares against
 * those same three names. An SMS receiver, registered for the activity's lifetime, spots the
 * verification text, fills the code field and submits it without a tap. A successful verification
 * stores the new token and phone number in shared preferences and closes with RESULT_OK.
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

public class VerifyUser extends Activity implements View.OnClickListener
{
	/**
	 * Created with the activity; the same instance must reach registerReceiver in onCreate and
	 * unregisterReceiver in onDestroy, since unregistering a receiver that is not registered
	 * throws IllegalArgumentException.
	 */
	private IncomingSms sms=new IncomingSms();
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.verification);
		findViewById(R.id.iv_close).setOnClickListener(this);
		findViewById(R.id.btn_submit).setOnClickListener(this);
		findViewById(R.id.tv_resend).setOnClickListener(this);
		findViewById(R.id.tv_callme).setOnClickListener(this);
		// Registered at runtime rather than declared, so incoming messages are only read while
		// this activity exists.
		registerReceiver(sms,new IntentFilter("android.provider.Telephony.SMS_RECEIVED"));
		applyfonts();
	}
	@Override
	protected void onDestroy()
	{
		// Pairs with the registration in onCreate so the receiver does not outlive the activity.
		unregisterReceiver(sms);
		super.onDestroy();
	}
	private void applyfonts()
	{
		UtilFunction.TypeFaceHelveticaUltraLight((TextView) findViewById(R.id.tv_title_below), getAssets());
		UtilFunction.TypeFaceHelveticaThin(((EditText) findViewById(R.id.et_code)), getAssets());
		UtilFunction.TypeFaceHelveticaLight((Button) findViewById(R.id.btn_submit), getAssets());
		UtilFunction.TypeFaceHelveticaLight((TextView) findViewById(R.id.tv_resend), getAssets());
		UtilFunction.TypeFaceHelveticaLight((TextView) findViewById(R.id.tv_callme), getAssets());
	}
	@Override
	public void onClick(View view)
	{
		// Routes clicks by view ID; these four IDs are the ones given this listener in onCreate.
		switch (view.getId())
		{
			case R.id.iv_close:
				finish();
			break;
			case R.id.tv_resend:
				resendCode();
			break;
			case R.id.tv_callme:
				callMe();
			break;
			case R.id.btn_submit:
				// Only this path checks that the trimmed code is non-empty; the SMS path calls
				// verifyAccount directly after filling the field.
				if(((EditText) findViewById(R.id.et_code)).getText().toString().trim().length()>0)
				{
					verifyAccount();
				}
				else
				{
					Toast.makeText(getApplicationContext(), "Please enter code", Toast.LENGTH_SHORT).show();
				}
			break;
		}
	}
	/*==============================
	 * Verify Account
	 *==============================*/
	public void verifyAccount()
	{
		// Any exception inside the try, such as one from StringBody, is only logged, and the user
		// sees nothing.
		MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
		try
		{
			RequestBean rBean = new RequestBean();
			rBean.setActivity(this);
			// This name is one of the requestKey strings that getServerResponse compares against.
			rBean.setMethodName("verifyAccount");
			// Sends the temporary token saved under Token_TEMP; on success getServerResponse
			// stores the returned token under Token instead.
			reqEntity.addPart("token",new StringBody(SharedPreferenceWriter.getInstance(getApplicationContext()).getString("Token_TEMP")));
			reqEntity.addPart("varifyCode",new StringBody(((EditText) findViewById(R.id.et_code)).getText().toString().trim()));
			NetworkHandler networkHandler = new NetworkHandler(rBean);
			networkHandler.execute(reqEntity);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			Log.e("IsCareNeeded","Exception="+e.toString());
		}
	}
	/**
	 * Builds the same kind of request as verifyAccount, but with only the stored MOBILE number; a
	 * successful reply just shows a toast.
	 */
	public void resendCode()
	{
		MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
		try
		{
			RequestBean rBean = new RequestBean();
			rBean.setActivity(this);
			rBean.setMethodName("resendCode");
			
			reqEntity.addPart("mobile",new StringBody(SharedPreferenceWriter.getInstance(getApplicationContext()).getString("MOBILE")));
			
			
			NetworkHandler networkHandler = new NetworkHandler(rBean);
			networkHandler.execute(reqEntity);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			Log.e("IsCareNeeded","Exception="+e.toString());
		}
	}
	/**
	 * Same as resendCode except for the method name, which selects a different success toast.
	 */
	public void callMe()
	{
		MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
		try
		{
			RequestBean rBean = new RequestBean();
			rBean.setActivity(this);
			rBean.setMethodName("callMe");
			
			reqEntity.addPart("mobile",new StringBody(SharedPreferenceWriter.getInstance(getApplicationContext()).getString("MOBILE")));
			
			
			NetworkHandler networkHandler = new NetworkHandler(rBean);
			networkHandler.execute(reqEntity);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			Log.e("IsCareNeeded","Exception="+e.toString());
		}
	}
	/*===================================
	 * Handle Server Response
	 *=================================*/
	@SuppressWarnings("unused")
	public void getServerResponse(JSONObject responseData)
	{
		try
		{
			// Success needs a non-null reply whose status equals SUCCESS ignoring case, so
			// "success" also counts; a missing status goes to the failure dialog.
			if(responseData!=null && !responseData.isNull("status") && responseData.getString("status").equalsIgnoreCase("SUCCESS"))
			{
				// A successful reply without requestKey throws JSONException, which is caught
				// below, so nothing is shown.
				if(responseData.getString("requestKey").equalsIgnoreCase("verifyAccount"))
				{
					// If token is missing, nothing is written; if only phone is missing, Token is
					// already saved, and the JSONException then skips setResult and finish.
					SharedPreferenceWriter.getInstance(getApplicationContext()).writeStringValue("Token",
							responseData.getJSONObject("response").getString("token"));
					SharedPreferenceWriter.getInstance(getApplicationContext()).writeStringValue("MOBILE",
							responseData.getJSONObject("response").getString("phone"));
					setResult(RESULT_OK);
					finish();
				}
				else if(responseData.getString("requestKey").equalsIgnoreCase("resendCode"))
				{
					Toast.makeText(getApplicationContext(), "Code resend successfully", Toast.LENGTH_SHORT).show();
				}
				else if(responseData.getString("requestKey").equalsIgnoreCase("callMe"))
				{
					Toast.makeText(getApplicationContext(), "You will receive a call shortly", Toast.LENGTH_SHORT).show();
				}
			}
			else if(responseData!=null)
			{
				// A failed reply with no message field throws JSONException here, so no dialog
				// appears.
				showFailureDialog(responseData.getString("message"));
			}
			else
			{
				// Treats a null reply as a network failure.
				Toast.makeText(getApplicationContext(), "Network Error", Toast.LENGTH_SHORT).show();
			}
		}
		catch (JSONException je)
		{
			je.printStackTrace();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	/**
	 * Shows the server's message in a cancelable dialog whose OK button only dismisses it.
	 */
	public void showFailureDialog(String message)
	{
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
		alertDialog.setCancelable(true);
		alertDialog.setMessage(message);
		alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog,int which)
			{
				dialog.dismiss();
			}
		});
		alertDialog.create().show();
	}
	/**
	 * Inner rather than static, so it can reach the activity's views and call verifyAccount.
	 */
	public class IncomingSms extends BroadcastReceiver
	{
		// Get the object of SmsManager
		final SmsManager sms = SmsManager.getDefault();
		
		@Override
		public void onReceive(Context context, Intent intent)
		{
			Bundle bundle = intent.getExtras();
			try
			{
				if (bundle != null)
				{
					// Retrieve the SMS Messages received
					Object[] pdus = (Object[]) bundle.get("pdus");
					// For every SMS message received
					for (int i = 0; i < pdus.length; i++)
					{
						// Decodes each PDU in the pdus extra as its own message; a missing extra
						// throws and is caught, and an exception on one PDU stops the rest.
						SmsMessage currentMessage = SmsMessage.createFromPdu((byte[])pdus[i]);
						//phone-number from which the SMS was received
						String senderNum = currentMessage.getDisplayOriginatingAddress();
						String message = currentMessage.getDisplayMessageBody();
						// Only the sender number is logged, not the message body.
						Log.i("SmsReceiver", "senderNum: "+ senderNum);
						
						// Take the four-digit code that follows the verification text
						if(message.contains("Your Pills & More verification code is:"))
						{
							// The marker text is 39 characters long, so the code is the four
							// characters after the marker and one separator, wherever the marker
							// starts. A message that ends sooner throws, is caught below, and
							// leaves the field unchanged.
							int at=message.indexOf("Your Pills & More verification code is:");
							// For example, with the marker at index 0 and the text ending "is:
							// 1234", substring(40, 44) gives "1234".
							message=message.substring(at+40, at+44);
							((EditText) findViewById(R.id.et_code)).setText(message);
							// Submitting here skips the empty check in onClick; every matching
							// message sends a new request.
							verifyAccount();
						}
					}
				}
			}
			catch (Exception e)
			{
				// Catches everything from the loop, so a malformed broadcast only produces a log
				// line.
				Log.e("SmsReceiver", "Exception smsReceiver" +e);
			}
		}
	}
}
