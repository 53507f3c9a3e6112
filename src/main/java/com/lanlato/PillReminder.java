/*
 * Intro screen that can appear over the lock screen and turn the display on. The learn-more link
 * opens PillReminderDemo on top and back closes this screen. The upload and cross icons both open
 * AddReminder and finish this screen, so Back skips it.
 */
package com.lanlato;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.TextView;

import com.quabeza.utils.UtilFunction;

public class PillReminder extends Activity implements OnClickListener
{
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		// Each flag is a separate bit, so adding them gives the same value as OR-ing them.
		// Together they keep the screen on, wake it and show the window above the keyguard.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON+WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD+WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED+WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
		setContentView(R.layout.pills_reminder);

		findViewById(R.id.tv_learn_more).setOnClickListener(this);
		findViewById(R.id.iv_back).setOnClickListener(this);
		findViewById(R.id.iv_upload).setOnClickListener(this);
		findViewById(R.id.iv_cross).setOnClickListener(this);
	}
	
	/**
	 * Sets Avenir typefaces on the title and the learn-more link through UtilFunction, using the
	 * app's assets.
	 */
	private void applyfonts()
	{
		UtilFunction.TypeFaceAvenirLight(((TextView)findViewById(R.id.tv_title)), getAssets());
		UtilFunction.TypeFaceAvenirBook(((TextView)findViewById(R.id.tv_learn_more)), getAssets());

	}
	public void hideKeyBoard()
	{
	}
	
	public void onClick(View v) 
	{
		switch (v.getId()) 
		{
		case R.id.tv_learn_more:
			startActivity(new Intent(PillReminder.this,PillReminderDemo.class));
			break;
		case R.id.iv_back:
			finish();
			break;
		case R.id.iv_upload:

			startActivity(new Intent(PillReminder.this,AddReminder.class));
			finish();
			break;
		case R.id.iv_cross:

			startActivity(new Intent(PillReminder.this,AddReminder.class));
			finish();
			break;
		default:
			break;
		}
	
	}
	
}
