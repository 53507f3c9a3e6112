package com.quabeza.bean;

import android.app.Activity;
import android.support.v4.app.Fragment;

import org.json.JSONObject;

/**
 * Describes one request for NetworkHandler: who receives the reply, the server method, whether a
 * progress dialog shows, and the JSON body of "order".
 */
public class RequestBean {
	private Activity activity;
	private Fragment fragment;
	private String methodName;
	private boolean loader = false;
	private JSONObject jsonObject;

	public Activity getActivity() {
		return activity;
	}

	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	public Fragment getFragment() {
		return fragment;
	}

	public void setFragment(Fragment fragment) {
		this.fragment = fragment;
	}

	public String getMethodName() {
		return methodName;
	}

	public void setMethodName(String methodName) {
		this.methodName = methodName;
	}

	public boolean isLoader() {
		return loader;
	}

	public void setLoader(boolean loader) {
		this.loader = loader;
	}

	public JSONObject getJsonObject() {
		return jsonObject;
	}

	public void setJsonObject(JSONObject jsonObject) {
		this.jsonObject = jsonObject;
	}
}
