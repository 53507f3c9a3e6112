/*
 * Shows the pill_reminder layout as a static walkthrough; the cross icon is its only wired control
 * and finishes it, returning to the screen that started it.
 */
package com.lanlato;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.quabeza.utils.UtilFunction;

public class PillReminderDemo extends Activity implements OnClickListener
{
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.pill_reminder);

		findViewById(R.id.iv_cross).setOnClickListener(this);
	}
	
	/**
	 * Applies Avenir Light to the title and Avenir Book to each walkthrough label pair using the
	 * app's assets; every id must exist in the pill_reminder layout.
	 */
	private void applyfonts()
	{
		UtilFunction.TypeFaceAvenirLight(((TextView)findViewById(R.id.tv_title)), getAssets());
		UtilFunction.TypeFaceAvenirBook(((TextView)findViewById(R.id.tv_addmedicinelable)), getAssets());
		UtilFunction.TypeFaceAvenirBook(((TextView)findViewById(R.id.tv_addmedicinelable1)), getAssets());
		UtilFunction.TypeFaceAvenirBook(((TextView)findViewById(R.id.tv_schedule)), getAssets());
		UtilFunction.TypeFaceAvenirBook(((TextView)findViewById(R.id.tv_schedule1)), getAssets());
		UtilFunction.TypeFaceAvenirBook(((TextView)findViewById(R.id.tv_reminder)), getAssets());
		UtilFunction.TypeFaceAvenirBook(((TextView)findViewById(R.id.tv_reminder1)), getAssets());
		UtilFunction.TypeFaceAvenirBook(((TextView)findViewById(R.id.tv_nevermiss)), getAssets());

	}
	public void hideKeyBoard()
	{
	}
	
	/**
	 * Only iv_cross is registered in onCreate, so any other id falls to default and nothing
	 * happens.
	 */
	public void onClick(View v) 
	{
		switch (v.getId()) 
		{
		case R.id.iv_cross:
			finish();
			break;
		
		default:
			break;
		}
	
	}
	
}
