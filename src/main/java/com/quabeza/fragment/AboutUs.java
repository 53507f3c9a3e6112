/*
 * Shows the About Us page from the pharmacy web service in an embedded WebView and keeps the host
 * screen's title in step with the page the user opens. The WebViewClient handles every link
 * itself. It retitles the screen for the policy and terms pages, and for the two mail links it
 * opens a mail composer and reloads the about page. A single ProgressDialog is shared across page
 * loads: onPageStarted creates it, onPageFinished and onDestroyView dismiss it and null it.
 * Tapping the terms or privacy labels opens those pages in the NewsEvents activity instead.
 */
package com.quabeza.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lanlato.HomeScreen;
import com.lanlato.NewsEvents;
import com.lanlato.R;

public class AboutUs extends Fragment implements View.OnClickListener
{
	WebView webview;
	ProgressDialog pd;
	private View rootview;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// The header is configured only when the host is HomeScreen, so the fragment can be
		// inflated inside another activity without a ClassCastException here.
		if(getActivity() instanceof HomeScreen){
			((HomeScreen)getActivity()).menuVisibityGone();
			((HomeScreen)getActivity()).backVisibityInvisible();
			((HomeScreen)getActivity()).setRightStatus("close");
			((HomeScreen)getActivity()).crossOn();
			((HomeScreen)getActivity()).setTitle("About Us");
			((HomeScreen)getActivity()).setHometitleGone();

		}
		rootview=inflater.inflate(R.layout.news_events, null);
		webview=((WebView)rootview.findViewById(R.id.web));
		rootview.findViewById(R.id.tv_terms).setOnClickListener(this);
		rootview.findViewById(R.id.tv_privacy).setOnClickListener(this);
		WebSettings websettings = webview.getSettings();
		websettings.setJavaScriptEnabled(true);
		websettings.setDomStorageEnabled(true);
		webview.setWebViewClient(new WebViewClient()
		{
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url)
			{
				// Matching uses substrings, so query strings or fragments on these URLs still
				// select the same title; any URL that matches none of them resets the title to
				// About Us.
				if(url.contains("http://pharmacy.example/services/privacyPolicy"))
				((HomeScreen)getActivity()).setTitle("Privacy Policy");
				else if(url.contains("http://pharmacy.example/services/term"))
					((HomeScreen)getActivity()).setTitle("Term of Use");
				else if(url.contains("info@pharmacy.example")){
					// The mail link is swapped for the about page URL before loadUrl below, so the
					// WebView reloads the about page rather than trying to open the mail link as a
					// page.
					url="http://pharmacy.example/services/aboutUs";
					email("info@pharmacy.example");
				}
				else if(url.contains("founders@pharmacy.example")){
					url="http://pharmacy.example/services/aboutUs";
					email("founders@pharmacy.example");
				}
				else{
					((HomeScreen)getActivity()).setTitle("About Us");
					
				}
				view.loadUrl(url);
				// Returning true says this method has handled the navigation itself by calling
				// loadUrl, which keeps every link inside this WebView.
				return true;
			}
			@Override
			public void onPageFinished(WebView view, String url)
			{
				if(pd!=null && pd.isShowing())
				{
					pd.dismiss();
				}
				// Clearing the field lets the next onPageStarted create a fresh dialog, so each
				// page load shows exactly one spinner.
				pd=null;
			}
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon)
			{
				// Redirects can start several page loads before one finishes; the null check stops
				// a second dialog being stacked on the first.
				if(pd==null)
				{
					pd=new ProgressDialog(getActivity());
					pd.setMessage("Please wait..");
					pd.setCancelable(false);
					pd.setCanceledOnTouchOutside(false);
					pd.show();
				}
				super.onPageStarted(view, url, favicon);
			}
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
			{
				// Load errors are only logged, and the progress dialog is left to onPageFinished.
				Log.e("v"+errorCode, "f"+description+" "+failingUrl);
			}
		});
		
		 webview.loadUrl("http://pharmacy.example/services/aboutUs");
		
		return rootview;
	}
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			// The terms and privacy labels open the NewsEvents activity, passing the page address
			// in the "url" extra, rather than loading it in this WebView.
			case R.id.tv_terms:
			Intent mIntent = new Intent(getActivity(), NewsEvents.class);
			mIntent.putExtra("url", "http://pharmacy.example/services/term");
			startActivity(mIntent);
			break;
			
			case R.id.tv_privacy:
			Intent privacyIntent = new Intent(getActivity(), NewsEvents.class);
			privacyIntent.putExtra("url", "http://pharmacy.example/services/privacyPolicy");
			startActivity(privacyIntent);
			
			break;

			default:
			break;
		}
		
	}
	
	@Override
	public void onDestroyView()
	{
		// Dismissing here stops a dialog from outliving its view when the user leaves mid-load.
		if(pd!=null && pd.isShowing())
			pd.dismiss();
		pd=null;
		super.onDestroyView();
	}

	public void email(String to) {
		Intent emailIntent = new Intent(Intent.ACTION_VIEW);
		// An explicit component is set, so startActivity throws if that app is missing, which
		// sends control to the catch block.
		emailIntent.setClassName("com.google.android.gm",
				"com.google.android.gm.ComposeActivityGmail");
		try {
			emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { to });
			emailIntent.putExtra(Intent.EXTRA_TEXT, "");
			startActivity(emailIntent);
		} catch (Exception e) {
			// Gmail not available, fall back to a generic mail chooser
			e.printStackTrace();
			// The fallback ACTION_SEND with the message/rfc822 type lets the user pick any
			// installed mail app from a chooser.
			Intent sendIntent = new Intent(Intent.ACTION_SEND);
			sendIntent.setType("message/rfc822");
			try {
				sendIntent.putExtra(Intent.EXTRA_EMAIL,new String[] { to });
				sendIntent.putExtra(Intent.EXTRA_TEXT, "");
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			startActivity(Intent.createChooser(sendIntent, "Email Chooser"));
		}
	}

}
