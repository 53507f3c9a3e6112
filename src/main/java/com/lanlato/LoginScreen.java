/*
 * Signs a user in with a mobile number and password. onCreate sends four views' clicks to onClick,
 * which checks the input before login posts a multipart request through NetworkHandler.
 * getServerResponse stores the returned token, phone and name in shared preferences, then finishes
 * with RESULT_OK. The forgot-password and register screens are started for a result, and a
 * RESULT_OK from either also closes this screen with RESULT_OK, so the caller sees the same
 * outcome for every successful path.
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
import android.view.View.OnClickListener;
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

public class LoginScreen extends Activity implements OnClickListener
{
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		
		// The activity handles all four clicks itself, and onClick tells them apart by view id.
		findViewById(R.id.iv_close).setOnClickListener(this);
		findViewById(R.id.btn_login).setOnClickListener(this);
		findViewById(R.id.tv_forgot).setOnClickListener(this);
		findViewById(R.id.tv_register).setOnClickListener(this);
		applyfonts();
		
	}

	/**
	 * Applies Helvetica weights to the labels, inputs and button through UtilFunction with the
	 * app's assets. It runs from onCreate after setContentView, because the views only exist once
	 * the layout is set.
	 */
	private void applyfonts() 
	{
		UtilFunction.TypeFaceHelveticaUltraLight(((TextView)findViewById(R.id.tv_welcome)), getAssets());
		UtilFunction.TypeFaceHelveticaThin(((TextView)findViewById(R.id.tv_welcome_text)), getAssets());
		UtilFunction.TypeFaceHelveticaThin(((EditText)findViewById(R.id.et_mobile)), getAssets());
		UtilFunction.TypeFaceHelveticaThin(((EditText)findViewById(R.id.et_password)), getAssets());
		UtilFunction.TypeFaceHelveticaLight(((Button)findViewById(R.id.btn_login)), getAssets());
		UtilFunction.TypeFaceHelveticaLight(((TextView)findViewById(R.id.tv_forgot)), getAssets());
		UtilFunction.TypeFaceHelveticaLight(((TextView)findViewById(R.id.tv_register)), getAssets());
		
	}

	public void onClick(View v)
	{
		switch (v.getId()) 
		{
		case R.id.iv_close:

			// Hiding the keyboard needs the window token of the focused view; if no view has focus
			// there is nothing to hide.
			View view = LoginScreen.this.getCurrentFocus();
			if (view != null)
			{
			    InputMethodManager inputManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			    inputManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
			finish();
			break;
		case R.id.btn_login:
			
			// The checks run in order and stop at the first failure, each with its own toast. All
			// of them use trimmed text, so surrounding spaces are not counted and are not sent.
			if(((EditText)findViewById(R.id.et_mobile)).getText().toString().trim().length() > 0)
			{
				// A mobile number needs at least 10 characters after trimming: "12345" passes the
				// empty check but fails here with "Please enter valid number".
				if(((EditText)findViewById(R.id.et_mobile)).getText().toString().trim().length() > 9)
				{
					if(((EditText)findViewById(R.id.et_password)).getText().toString().trim().length() > 0)
					{
						// A password needs at least 6 trimmed characters: "abc12" (5) shows the
						// length toast and no request is sent.
						if(((EditText)findViewById(R.id.et_password)).getText().toString().trim().length() > 5)
						{
							 view = LoginScreen.this.getCurrentFocus();
							if (view != null)
							{
							    InputMethodManager inputManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
							    inputManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
							}
							// Reached only when all four checks pass.
							login();
						}
						else
						{
							Toast.makeText(getApplicationContext(), "Password must be atleast 6 characters", Toast.LENGTH_SHORT).show();
						}
					}
					else
					{
						Toast.makeText(getApplicationContext(), "Please enter password", Toast.LENGTH_SHORT).show();
					}
				}
				else
				{
					Toast.makeText(getApplicationContext(), "Please enter valid number", Toast.LENGTH_SHORT).show();
				}
			}
			else
			{
				Toast.makeText(getApplicationContext(), "Please enter number", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.tv_forgot:
			// Request code 1 marks forgot-password and 2 marks register; onActivityResult tells
			// the two screens apart by these codes.
			Intent forgot = new Intent(LoginScreen.this,ForgotPassword.class);
			startActivityForResult(forgot,1);
			break;
		case R.id.tv_register:

			Intent register = new Intent(LoginScreen.this,Register.class);
			startActivityForResult(register, 2);
			break;
		default:
			break;
		}
	
	}
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A RESULT_OK from either child screen becomes this activity's result and ends it; any
		// other result leaves the login screen open.
		if(RESULT_OK == resultCode && requestCode == 2)
		{
			setResult(RESULT_OK);
			finish();
	
		}
		else if(requestCode == 1 && resultCode == RESULT_OK)
		{
			setResult(RESULT_OK);
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	public void login()
	{
		// All four fields are added to this entity as string parts.
		MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
		try
		{
			RequestBean rBean = new RequestBean();
			// The bean carries this activity and the method name "login" to NetworkHandler;
			// getServerResponse acts only on a reply whose requestKey is also login.
			rBean.setActivity(this);
			rBean.setMethodName("login");
			// The device token is the value saved under REGISTRATION_KEY in shared preferences.
			reqEntity.addPart("deviceToken",new StringBody(SharedPreferenceWriter.getInstance(getApplicationContext()).getString("REGISTRATION_KEY")));
			reqEntity.addPart("deviceType",new StringBody("android"));
			reqEntity.addPart("mobile",new StringBody(((EditText)findViewById(R.id.et_mobile)).getText().toString().trim()));
			reqEntity.addPart("password",new StringBody(((EditText)findViewById(R.id.et_password)).getText().toString().trim()));
			NetworkHandler networkHandler = new NetworkHandler(rBean);
			// Any exception while building the parts is caught below and only logged, so the user
			// sees no message.
			networkHandler.execute(reqEntity);
		}
		catch (Exception e) 
		{
			e.printStackTrace();
			Log.e("IsCareNeeded", "Exception=" + e.toString());
		}
	}
	/**
	 * Handles a parsed reply in three cases. A SUCCESS status (any case) with requestKey login
	 * saves the session and finishes. Any other non-null reply shows its message in a dialog. A
	 * null reply shows a Network Error toast.
	 */
	public void getServerResponse(JSONObject responseData)
	{
		try
		{
			if(responseData != null && !responseData.isNull("status") && responseData.getString("status").equalsIgnoreCase("SUCCESS"))
			{
				if(responseData.getString("requestKey").equalsIgnoreCase("login"))
				{
					// Token, phone and name all come from the nested response object. If one is
					// missing, a JSONException stops here, leaving the earlier values written and
					// the screen open.
					SharedPreferenceWriter.getInstance(getApplicationContext()).writeStringValue("Token",responseData.getJSONObject("response").getString("token"));
					SharedPreferenceWriter.getInstance(getApplicationContext()).writeStringValue("MOBILE", responseData.getJSONObject("response").getString("phone"));
					SharedPreferenceWriter.getInstance(getApplicationContext()).writeStringValue("NAME", responseData.getJSONObject("response").getString("name"));
					setResult(RESULT_OK);
					// A push value of "0" stores PUSH_NOT_ENABLED as true; any other value stores
					// false.
					if(responseData.getJSONObject("response").getString("push").equalsIgnoreCase("0"))
					{
						SharedPreferenceWriter.getInstance(getApplicationContext()).writeBooleanValue("PUSH_NOT_ENABLED", true);
					}
					else
					{
						SharedPreferenceWriter.getInstance(getApplicationContext()).writeBooleanValue("PUSH_NOT_ENABLED", false);
					}
					finish();
				}
			}
			else if(responseData != null)
			{
				// A failed reply with no message key throws a JSONException, which is only
				// printed.
				showFailureDialog(responseData.getString("message"));

			}
			else
			{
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
	 * Shows a cancelable dialog with the given text; its OK button only dismisses it, so the user
	 * stays on the login screen to try again.
	 */
	public void showFailureDialog(String message) {

		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
		alertDialog.setCancelable(true);
		alertDialog.setMessage(message);
		alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				
			}
		});
		alertDialog.create().show();

	}
}
