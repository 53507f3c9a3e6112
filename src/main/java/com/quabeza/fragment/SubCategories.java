/*
 * Shows a list that is either the subcategories of one category or the list of concerns, chosen by
 * whether the "title" argument equals "Shop By Concern" ignoring case. onCreateView sets up the
 * HomeScreen header and the click handler, then sends one request through NetworkHandler with a
 * RequestBean that carries this fragment and the method name. getServerResponse reads the server's
 * JSON, branching on its requestKey, then fills subCategs and attaches a new adapter. A tap on a
 * row opens SubCategoryDetails with that row's name, id and a type, read from the same subCategs
 * list the adapter shows.
 */
package com.quabeza.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanlato.HomeScreen;
import com.lanlato.R;
import com.quabeza.bean.RequestBean;
import com.quabeza.bean.SubCategory;
import com.quabeza.network.NetworkHandler;

import java.util.ArrayList;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * subCategs is replaced on each successful response and is shared by the adapter and the click
 * handler, so a list position is also an index into it.
 */
public class SubCategories extends Fragment {
	private View rootView;
	ListView subCategLv;
	ArrayList<SubCategory> subCategs;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.subcategories, null);
		subCategLv = (ListView) rootView.findViewById(R.id.lv_subcategories);
		// Header changes apply only when the host is HomeScreen; the "title" argument also picks
		// the request sent below.
		if(getActivity() instanceof HomeScreen)
		{
			((HomeScreen)getActivity()).menuVisibityGone();
			((HomeScreen)getActivity()).backVisibityVisible();
			((HomeScreen)getActivity()).setLeftStatus("onlymenu");
			((HomeScreen)getActivity()).setRightStatus("bag");
			((HomeScreen)getActivity()).bagOn();
			((HomeScreen)getActivity()).setTitle(getArguments().getString("title"));
			((HomeScreen)getActivity()).setHometitleGone();
		}
		subCategLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Arguments for SubCategoryDetails are the clicked row's name and id, plus a type
				// that says what that id refers to.
				FragmentTransaction ft=getActivity().getSupportFragmentManager().beginTransaction();
		        SubCategoryDetails cat=new SubCategoryDetails();
		        Bundle bundle = new Bundle();
		        bundle.putString("title", subCategs.get(position).getName());
		        bundle.putString("id", subCategs.get(position).getId());
		        // In concern mode every row is a concern and no View All row is added, so the
		        // position is not checked here.
		        if(getArguments().getString("title").equalsIgnoreCase("Shop By Concern"))
		        {
		        	bundle.putString("type", "concern");
		        }
		        else
		        {
		        	// Position 0 is the View All row that getServerResponse puts first, carrying
		        	// the parent category id; for rows [View All, A, B] index 0 gets viewall and
		        	// indexes 1 and 2 get subcategory.
		        	if(position==0)
		        	{
		        	    bundle.putString("type", "viewall");	
		        	}
		        	else
		        	{
		            	bundle.putString("type", "subcategory");
		        	}
		        }
		        cat.setArguments(bundle);
		        ft.replace(R.id.frame_container, cat);
		        // Replacing the fragment in frame_container and adding the transaction to the back
		        // stack lets the back button return to this list.
		        ft.addToBackStack(null);
		        ft.commit();
			}
		});
		
		if(getArguments().getString("title").equalsIgnoreCase("Shop By Concern"))
		{
			concern();
		}
		else
		{
			getSubCategories();
		}
		return rootView;
	}
	/**
	 * Posts the parent category id as the multipart field categoryId under the method name
	 * subCategory; nothing is returned here, and the list is filled only in getServerResponse.
	 */
	void getSubCategories()
	{
		MultipartEntity reqEntity = new MultipartEntity(
				HttpMultipartMode.BROWSER_COMPATIBLE);
		try {
			RequestBean rBean=new RequestBean();
			rBean.setFragment(this);
			rBean.setActivity(getActivity());
			rBean.setLoader(true);
			rBean.setMethodName("subCategory");
			reqEntity.addPart("categoryId", new StringBody(getArguments().getString("id")));
			NetworkHandler networkHandler=new NetworkHandler(rBean);
			networkHandler.execute(reqEntity);
		} catch (Exception e) {
			// Failures are only logged, so the list stays empty and the user sees no message.
			e.printStackTrace();
			Log.e("IsCareNeeded", "Exception=" + e.toString());
		}
	}
	
	/**
	 * Same request as getSubCategories but with an empty multipart body; only the method name
	 * concern tells the server what to return.
	 */
	void concern()
	{
		MultipartEntity reqEntity = new MultipartEntity(
				HttpMultipartMode.BROWSER_COMPATIBLE);
		try {
			RequestBean rBean=new RequestBean();
			rBean.setFragment(this);
			rBean.setActivity(getActivity());
			rBean.setLoader(true);
			rBean.setMethodName("concern");
			NetworkHandler networkHandler=new NetworkHandler(rBean);
			networkHandler.execute(reqEntity);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("IsCareNeeded", "Exception=" + e.toString());
		}
	}
	
	  /**
	   * Handles three cases: a SUCCESS status (compared ignoring case) fills the list from the
	   * branch that matches requestKey; a non-null response with any other or missing status shows
	   * its message in a dialog; a null response shows a Network Error toast.
	   */
	  public void getServerResponse(JSONObject responseData)
	  {
	    try
	    {
	      if ((responseData != null) && (!responseData.isNull("status")) && (responseData.getString("status").equalsIgnoreCase("SUCCESS")))
	      {
	        String requestKey = responseData.getString("requestKey");
	        if (requestKey.equalsIgnoreCase("subCategory"))
	        {
	          JSONArray arr = responseData.getJSONObject("response").getJSONArray("subCategory");
	          subCategs=new ArrayList<SubCategory>();
	          // The View All row is added only when at least one subcategory exists, so an empty
	          // result gives an empty list instead of a lone View All entry.
	          if(arr.length()>0)
	          {
	        	  subCategs.add(new SubCategory(getArguments().getString("id"), "View All"));
	          }
	          for(int i=0;i<arr.length();i++)
		      {
	        	  JSONObject arrObj=arr.getJSONObject(i);
	        	  String id=arrObj.getString("id");
	        	  // Keys are read exactly as spelled; a missing key throws JSONException, which
	        	  // the catch at the end takes, and setAdapter is skipped.
	        	  String name=arrObj.getString("subCatetoryName");
	        	  subCategs.add(new SubCategory(id, name));
		      }
	          subCategLv.setAdapter(new SubCategoryAdapter(getActivity(), subCategs));
	          return;
	        }
	        // Concern rows map straight to list positions, with no View All row before them.
	        if (requestKey.equalsIgnoreCase("concern"))
	        {
		          JSONArray arr = responseData.getJSONObject("response").getJSONArray("concern");
		          subCategs=new ArrayList<SubCategory>();
		          for(int i=0;i<arr.length();i++)
			      {
		        	  JSONObject arrObj=arr.getJSONObject(i);
		        	  String id=arrObj.getString("id");
		        	  String name=arrObj.getString("concern");
		        	  subCategs.add(new SubCategory(id, name));
			      }
		          subCategLv.setAdapter(new SubCategoryAdapter(getActivity(), subCategs));
	          
	          return;
	        }
	      }
	      else if (responseData != null)
	      {
	        // If message is absent, getString throws and the catch below swallows it, so no dialog
	        // appears.
	        showFailureDialog(responseData.getString("message"));
	        return;
	      }
	      else
	      {
	        Toast.makeText(getActivity().getApplicationContext(), "Network Error", Toast.LENGTH_SHORT).show();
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
	   * Cancelable dialog whose single OK button only dismisses it.
	   */
	  public void showFailureDialog(String message)
	  {
	    AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
	    alertDialog.setCancelable(true);
	    alertDialog.setMessage(message);
	    alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener()
	    {
	      public void onClick(DialogInterface dialog, int which)
	      {
	         dialog.dismiss();
	      }
	    });
	    alertDialog.create().show();
	  }
	 /**
	  * Binds each SubCategory to a row that shows its name in upper case; recycled rows reuse the
	  * ViewHolder kept in the view's tag.
	  */
	 private class SubCategoryAdapter extends BaseAdapter
	   {
	     private LayoutInflater inflater;
	     private ArrayList<SubCategory> collection;

	     public SubCategoryAdapter(Context context, ArrayList<SubCategory> data)
	     {
	       this.inflater = LayoutInflater.from(context);
	       this.collection = data;
	     }
	     public int getCount()
	     {
	       return this.collection.size();
	     }
	     public Object getItem(int position)
	     {
	       return this.collection.get(position);
	     }
	     public long getItemId(int position)
	     {
	       // Item ids are just positions, since the server ids are strings.
	       return position;
	     }
	     public View getView(final int position, View convertView, ViewGroup parent)
	     {
	       ViewHolder holder;
	       if (convertView == null)
	       {
	         convertView = this.inflater.inflate(R.layout.subcategory_view, null);
	         holder = new ViewHolder(convertView);
	         convertView.setTag(holder);
	       }
	       else
	       {
	         holder = (ViewHolder)convertView.getTag();
	       }
	       holder.tv_subcategories.setText(this.collection.get(position).getName().toUpperCase());
	       return convertView;
	     }
	   }
	   /**
	    * Holds the row's views so findViewById runs once per inflated row and not on every bind.
	    */
	   static class ViewHolder
	   {
	    TextView tv_subcategories;
	    RelativeLayout rl_view;
	     public ViewHolder(View view)
	     {
	    	tv_subcategories =(TextView) view.findViewById(R.id.tv_subcategories);
	      rl_view = (RelativeLayout)view.findViewById(R.id.rl_view);
	     }
	   }
}
