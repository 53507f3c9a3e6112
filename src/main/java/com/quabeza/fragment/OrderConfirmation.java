/*
 * Thank-you screen shown after an order is placed, filled from the Intent extras "order", "am" and
 * "cash". When "am" (the amount) is present it is shown, and its whole-rupee part divided by 100
 * becomes redeem. redeem is then added to "cash" for the rewards line. Without "am", an alternate
 * order-number view and explanatory text are shown instead. Both buttons and Back clear the task
 * and restart HomeScreen, so this screen cannot be returned to.
 */
package com.quabeza.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lanlato.HomeScreen;
import com.lanlato.R;
import com.quabeza.utils.UtilFunction;

import java.text.DecimalFormat;

public class OrderConfirmation extends Activity {

	/**
	 * Rewards from the amount; it stays 0.0 when "am" is absent.
	 */
	double redeem;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_confirmation);
		((TextView)findViewById(R.id.tv_ordernumber)).setText("Order No.: "+getIntent().getStringExtra("order"));
		if(getIntent().getStringExtra("am")!=null) {
			findViewById(R.id.tv_amount).setVisibility(View.VISIBLE);
			// Amounts with a decimal point are reformatted to two places, e.g. "1250.5" becomes
			// "1,250.50" in locales that group with commas. If that parse fails, the label keeps
			// its layout text. Amounts without a point are shown as given.
			if(getIntent().getStringExtra("am").contains("."))
			{
				try {
				DecimalFormat df = new DecimalFormat();
				df.setMaximumFractionDigits(2);
				df.setMinimumFractionDigits(2);
				((TextView)findViewById(R.id.tv_amount)).setText("Total Payable: Rs."+df.format(Double.valueOf(getIntent().getStringExtra("am"))));
				}
				catch (Exception e) {
				}
			}
			else
				((TextView)findViewById(R.id.tv_amount)).setText("Total Payable: Rs."+getIntent().getStringExtra("am"));
			// integer part of the amount; whole string when there is no decimal point
			String am = getIntent().getStringExtra("am");
			int dot = am.indexOf(".");
			// This is integer division, so the fraction is dropped: "1250.75" gives 1250 / 100 =
			// 12, stored as 12.0, and any amount under 100 gives 0.
			redeem = Integer.parseInt(dot >= 0 ? am.substring(0,dot) : am)/100;
		}
		else {
			findViewById(R.id.tv_ordernumber).setVisibility(View.GONE);
			findViewById(R.id.tv_ordernumber1).setVisibility(View.VISIBLE);
			((TextView)findViewById(R.id.tv_ordernumber1)).setText("Order No.: "+getIntent().getStringExtra("order"));
			((TextView)findViewById(R.id.tv_order1)).setText("You can view the status of the order or cancel the order from orders section. Orderd item and order value will be available in your order history after the order is processed.");
		}
		if(getIntent().getStringExtra("cash") != null)
		{
			// The rewards line is made visible only for a positive cash value. Its text is still
			// set to cash + redeem, e.g. "20" plus 12.0 gives "32.00".
			if(Double.parseDouble(getIntent().getStringExtra("cash"))>0)
				findViewById(R.id.tv_cashback).setVisibility(View.VISIBLE);
			double total =Double.parseDouble(getIntent().getStringExtra("cash")) + redeem; 
			DecimalFormat df = new DecimalFormat();
			df.setMaximumFractionDigits(2);
			df.setMinimumFractionDigits(2);
			((TextView)findViewById(R.id.tv_cashback)).setText("Cash back & Rewards Earned: "+df.format(total));
		}
		else
		{
			// Without a cash extra, the rewards line appears only when the amount yielded at least
			// 1.
			if(redeem >0)
			{
				DecimalFormat df = new DecimalFormat();
				df.setMaximumFractionDigits(2);
				df.setMinimumFractionDigits(2);
				findViewById(R.id.tv_cashback).setVisibility(View.VISIBLE);
				((TextView)findViewById(R.id.tv_cashback)).setText("Cash back & Rewards Earned: "+df.format(redeem));
			}
		}
		// Fonts are applied after all text is set. The call touches the views even when they are
		// hidden.
		applyfonts();
		
		findViewById(R.id.iv_bag).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// CLEAR_TASK with NEW_TASK removes this activity and everything below it, so
				// HomeScreen becomes the only screen.
				Intent intent=new Intent(OrderConfirmation.this,HomeScreen.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
				finish();
			}
		});
		findViewById(R.id.tv_continue).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(OrderConfirmation.this,HomeScreen.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
				finish();
			}
		});
	}

	private void applyfonts() {
		UtilFunction.TypeFaceAvenirBook((TextView)findViewById(R.id.tv_order), getAssets());
		UtilFunction.TypeFaceAvenirBook((TextView)findViewById(R.id.tv_order1), getAssets());
		UtilFunction.TypeFaceAvenirBook((TextView)findViewById(R.id.tv_ordernumber), getAssets());
		UtilFunction.TypeFaceAvenirBook((TextView)findViewById(R.id.tv_continue), getAssets());
		UtilFunction.TypeFaceAvenirBook((TextView)findViewById(R.id.tv_amount), getAssets());
		UtilFunction.TypeFaceAvenirBook((TextView)findViewById(R.id.tv_cashback), getAssets());
	}
	
	@Override
	public void onBackPressed() {
		Intent intent=new Intent(OrderConfirmation.this,HomeScreen.class);
		// Only Back adds "val" = "first"; the two buttons open HomeScreen without it.
		intent.putExtra("val","first");
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent);
		finish();
	}
}
