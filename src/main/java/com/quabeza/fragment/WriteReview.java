/*
 * Lets the user write or edit a product review and send it to the server. onCreate prefills the
 * rating, title and text from a JSON review passed in the "myreview" extra. Send hides the
 * keyboard and calls addReview. addReview checks for a rating and a title before posting a
 * multipart form with the product id from the "id" extra. getServerResponse shows the reply's
 * message, and its dialog's OK sets RESULT_OK and closes the activity.
 */
package com.quabeza.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.Toast;

import com.lanlato.R;
import com.quabeza.bean.RequestBean;
import com.quabeza.network.NetworkHandler;
import com.quabeza.sharedpreference.SharedPreferenceWriter;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONException;
import org.json.JSONObject;

public class WriteReview extends Activity implements View.OnClickListener{
	/**
	 * Holds the review being edited. It stays null when the extra cannot be parsed, which makes
	 * the send a new review.
	 */
	private JSONObject review;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.write_review);
		try {
			// If the extra cannot be parsed, the exception is caught and the fields stay blank. If
			// the rating is not an integer, e.g. "4.5", parseInt throws after review is set. The
			// title and text then stay empty, but the review's id is still sent.
			review = new JSONObject(getIntent().getStringExtra("myreview"));
			if (review != null) {
				((RatingBar) findViewById(R.id.rating)).setRating(Integer.parseInt(review.getString("rating")));
				((EditText) findViewById(R.id.et_title)).setText(review.getString("title"));
				((EditText) findViewById(R.id.et_review)).setText(review.getString("review"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		findViewById(R.id.tv_cancel).setOnClickListener(this);
		findViewById(R.id.tv_send).setOnClickListener(this);
	}
	


	void addReview() {
		MultipartEntity reqEntity = new MultipartEntity(
				HttpMultipartMode.BROWSER_COMPATIBLE);
		try {
			RequestBean rBean = new RequestBean();
			rBean.setActivity(WriteReview.this);
			rBean.setLoader(true);
			rBean.setMethodName("writeReview");

			reqEntity.addPart("productId", new StringBody(getIntent().getStringExtra("id")));

			reqEntity.addPart("token", new StringBody(SharedPreferenceWriter.getInstance(getApplicationContext()).getString("Token")));

			// An existing review sends its id. A new one sends an empty reviewId.
			if (review != null) {
				reqEntity.addPart("reviewId", new StringBody(review.getString("id")));
			} else {
				reqEntity.addPart("reviewId", new StringBody(""));
			}
			// A zero rating blocks the send. The float is sent as text, so three stars becomes
			// "3.0".
			if (((RatingBar) findViewById(R.id.rating)).getRating() > 0) {
				reqEntity.addPart("rating", new StringBody(""+ ((RatingBar) findViewById(R.id.rating)).getRating()));
				// Only the title is required. The review body may be empty and is still sent.
				if (!TextUtils.isEmpty(((EditText) findViewById(R.id.et_title))
						.getText())) {
					reqEntity.addPart("title", new StringBody(((EditText) findViewById(R.id.et_title))
							.getText().toString()));
					reqEntity.addPart("review",
							new StringBody(((EditText) findViewById(R.id.et_review)).getText().toString()));
					NetworkHandler networkHandler = new NetworkHandler(rBean);
					networkHandler.execute(reqEntity);
				} else {
					Toast.makeText(getApplicationContext(),
							"Please provide title", Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(getApplicationContext(),
						"Please provide rating", Toast.LENGTH_SHORT).show();
			}

		} catch (Exception e) {
			e.printStackTrace();
			Log.e("IsCareNeeded", "Exception=" + e.toString());
		}
	}

	public void getServerResponse(JSONObject responseData) {
		try {
			if (responseData != null && !responseData.isNull("status")
					&& responseData.getString("status").equalsIgnoreCase(
							"SUCCESS")) {
				// Success and failure both show the reply's message in the same dialog.
				showFailureDialog(responseData.getString("message"));
			} else if (responseData != null) {
				showFailureDialog(responseData.getString("message"));
			} else {
				Toast.makeText(getApplicationContext(), "Network Error", Toast.LENGTH_SHORT).show();
			}

		} catch (JSONException je) {
			je.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public void showFailureDialog(String message) {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(WriteReview.this);
		alertDialog.setCancelable(true);
		alertDialog.setMessage(message);
		alertDialog.setPositiveButton(
				"OK",
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// Set on any reply that has a message, whether the server reported success
						// or failure.
						WriteReview.this.setResult(Activity.RESULT_OK);
						try {
							finish();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
		alertDialog.create().show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_cancel:
			// Hides the soft keyboard from whichever view has focus before the activity closes.
			View view = WriteReview.this.getCurrentFocus();
			if (view != null) {  
			    InputMethodManager inputManager = (InputMethodManager) WriteReview.this
			            .getSystemService(Context.INPUT_METHOD_SERVICE);
			    inputManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
			finish();
			break;
		case R.id.tv_send:
			View view1 = WriteReview.this.getCurrentFocus();
			if (view1 != null) {  
			    InputMethodManager inputManager = (InputMethodManager) WriteReview.this
			            .getSystemService(Context.INPUT_METHOD_SERVICE);
			    inputManager.hideSoftInputFromWindow(view1.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
			addReview();
			break;

		default:
			break;
		}		
	}
}
