/*
 * Fetches the user's saved prescriptions from the server and shows their images in a selectable
 * grid. onCreateView attaches the adapter and then sends the fetch request. getServerResponse
 * handles each reply by its requestKey: a fetch reply rebuilds datacontainer and refreshes the
 * grid, and a delete reply triggers a new fetch. datacontainer is the state shared by the adapter,
 * the click handlers and the reply handler. A tapped item is returned to a MyBag target fragment,
 * and the place-order button forwards up to four checked ids to MyBagFinalPrescriptionId.
 */
package com.quabeza.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanlato.HomeScreen;
import com.lanlato.R;
import com.quabeza.bean.RequestBean;
import com.quabeza.imagelloader.ImageLoader;
import com.quabeza.network.NetworkHandler;
import com.quabeza.sharedpreference.SharedPreferenceWriter;
import com.quabeza.utils.UtilFunction;

import java.util.ArrayList;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONArray;
import org.json.JSONObject;

public class SavedMedicineBag extends Fragment implements View.OnClickListener {
	private View rootView;

	private GridView grid;
	

	/**
	 * Must match the request code checked in onActivityResult, or picked images are ignored.
	 */
	private int REQUEST_CODE_IMAGEPIC = 1000;
	private SubCategoryDetailAdapter adapter;
	/**
	 * Ids of the checked entries, rebuilt from scratch on every place-order click.
	 */
	private ArrayList<String> val = new ArrayList<String>();
	/**
	 * Backing list for the grid. It is replaced rather than cleared, which works because the
	 * adapter reads this field on every call.
	 */
	private ArrayList<DataContainer> datacontainer;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated view is kept across view re-creation. A reused view still attached to
		// its old parent is detached before being returned again, since Android allows only one
		// parent per view.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.upload_prescription, null);

		} else {
			ViewGroup parent = (ViewGroup) rootView.getParent();
			if (parent != null)
				parent.removeView(rootView);
		}
		// The footer is hidden even when a retained view is reused.
		rootView.findViewById(R.id.footer_ll).setVisibility(View.GONE);
		// Toolbar changes apply only when the host activity is a HomeScreen; other hosts keep
		// their own chrome.
		if (getActivity() instanceof HomeScreen) {
			((HomeScreen) getActivity()).menuVisibityInvisible();
			((HomeScreen) getActivity()).backVisibityGone();
			((HomeScreen) getActivity()).setHometitleGone();
			((HomeScreen) getActivity()).setLeftStatus("onlymenu");
			((HomeScreen) getActivity()).setRightStatus("cross");
			((HomeScreen) getActivity()).crossOn();
			((HomeScreen) getActivity()).setTitle("Saved Prescription");

		}

		// A fresh list is created on every view creation, so the grid stays empty until the fetch
		// reply arrives.
		datacontainer = new ArrayList<DataContainer>();
		adapter = new SubCategoryDetailAdapter(getActivity());
		grid=(GridView)rootView.findViewById(R.id.grid);
		grid.setAdapter(adapter);
		
		rootView.findViewById(R.id.tv_placeorder).setOnClickListener(this);
		// The request is sent after the adapter is attached, so the reply can refresh a grid that
		// is already bound.
		savePrescription();
		((GridView) rootView.findViewById(R.id.grid))
		.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View view,
					int position, long id) {
				// A tap only acts when this fragment was opened with a MyBag target. It then
				// passes the entry's id and image name back and pops this screen off the back
				// stack; with any other target the tap does nothing.
				if(getTargetFragment() instanceof MyBag){
				((MyBag) getTargetFragment()).setSaved(datacontainer.get(position).id, datacontainer.get(position).imageName);
				getActivity().getSupportFragmentManager().popBackStack();
				}

			}
		});
		return rootView;
	}

	

	private void applyfonts() {
	}

	/**
	 * Requires the inflated layout to contain search_et; the keyboard is hidden using that field's
	 * window token.
	 */
	public void hideKeyBoard() {
		InputMethodManager imm = (InputMethodManager) getActivity()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(
				((EditText) rootView.findViewById(R.id.search_et))
						.getWindowToken(), 0);
	}

	/**
	 * Posts only the stored token with the method name "savePrescription". A successful reply is
	 * parsed as the list of saved prescriptions. Any exception while building the request is
	 * logged and swallowed, so no request is sent.
	 */
	public void savePrescription() {
		MultipartEntity reqEntity = new MultipartEntity(
				HttpMultipartMode.BROWSER_COMPATIBLE);
		try {
			RequestBean rBean = new RequestBean();
			rBean.setActivity(getActivity());
			rBean.setFragment(this);
			rBean.setLoader(true);
			rBean.setMethodName("savePrescription");
			reqEntity.addPart("token", new StringBody(
					SharedPreferenceWriter.getInstance(getActivity())
							.getString("Token")));
			NetworkHandler networkHandler = new NetworkHandler(rBean);
			networkHandler.execute(reqEntity);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("IsCareNeeded", "Exception=" + e.toString());
		}
	}
	
	/**
	 * Sends the token plus the given upload id. A successful reply causes the list to be fetched
	 * again instead of removing the entry locally.
	 */
	public void deletePrescription(String Id) {
		MultipartEntity reqEntity = new MultipartEntity(
				HttpMultipartMode.BROWSER_COMPATIBLE);
		try {
			RequestBean rBean = new RequestBean();
			rBean.setActivity(getActivity());
			rBean.setFragment(this);
			rBean.setLoader(true);
			rBean.setMethodName("deletePrescription");
			reqEntity.addPart("token", new StringBody(
					SharedPreferenceWriter.getInstance(getActivity())
							.getString("Token")));
			reqEntity.addPart("uploadId",new StringBody(Id));
			NetworkHandler networkHandler = new NetworkHandler(rBean);
			networkHandler.execute(reqEntity);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("IsCareNeeded", "Exception=" + e.toString());
		}
	}
	

	/**
	 * A reply counts as success only if it is non-null and its status equals "SUCCESS", ignoring
	 * case. The work done then depends on requestKey.
	 */
	public void getServerResponse(JSONObject responseData) {
		try {

			if (responseData != null && !responseData.isNull("status")
					&& responseData.getString("status").equalsIgnoreCase("SUCCESS")) {
				if (responseData.getString("requestKey").equalsIgnoreCase(
						"savePrescription")) {
					// The list is replaced before parsing, so a reply without an
					// uploadPrescription array, or with an empty one, leaves the grid empty. For
					// example, a two-object array yields two unchecked entries in server order.
					datacontainer=new ArrayList<DataContainer>();
					JSONObject response = responseData.getJSONObject("response");
					if(!response.isNull("uploadPrescription")){
					JSONArray array=response.getJSONArray("uploadPrescription");
					if(array!=null && array.length()>0){
						for (int i = 0; i < array.length(); i++) {
							DataContainer con=new DataContainer();
							// A missing id or image key throws here, which skips the rest of the
							// loop and the grid refresh.
							con.id=array.getJSONObject(i).getString("id");
							
								con.imageName=array.getJSONObject(i).getString("image");
							 
							 datacontainer.add(con);
						
						}
						
					}
					}
					adapter.notifyDataSetChanged();
				
				}
				else if (responseData.getString("requestKey").equalsIgnoreCase(
						"deletePrescription")) {
					// Re-fetching after a delete makes the grid match the server's current list.
					savePrescription();
				}
				
			} else {
				// A non-null reply that failed shows the server's message; a null reply is treated
				// as a network error. A reply without a message key throws, and the exception is
				// only printed.
				if (responseData != null)
					showFailureDialog(responseData.getString("message"));
				else
					Toast.makeText(getActivity(), "Network Error",
							Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shows a cancelable dialog whose OK button just dismisses it.
	 */
	public void showFailureDialog(String message) {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
		alertDialog.setCancelable(true);
		alertDialog.setMessage(message);
		alertDialog.setPositiveButton("OK",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		AlertDialog alert = alertDialog.create();
		alert.show();
	}


	@Override
	public void onActivityResult(int reqCode, int resultCode, Intent data) {

		// Handles only successful results for REQUEST_CODE_IMAGEPIC. The file is decoded just to
		// confirm it is a readable image. The entry stores the local path as its imageName and has
		// no id.
		if (resultCode == getActivity().RESULT_OK
				&& reqCode == REQUEST_CODE_IMAGEPIC) {
			try {
				Log.e("a", data.getStringExtra("filePath"));
				Bitmap bitmap = BitmapFactory.decodeFile(data
						.getStringExtra("filePath"));
				if (bitmap != null) {
					DataContainer bean =new DataContainer();
					bean.imageName=data.getStringExtra("filePath");
					datacontainer.add(bean);
					adapter.notifyDataSetChanged();
					

				} else {
					Toast.makeText(getActivity(), "Image not supported",
							Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// The superclass is called for every result, handled or not.
		super.onActivityResult(reqCode, resultCode, data);
	}
	
	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_placeorder:
			// Walks the grid in display order, counting checked entries and collecting their ids.
			int count=0;
			val=new ArrayList<String>();
			for(int i=0;i<datacontainer.size();i++){
				if(datacontainer.get(i).checked){
					count++;
					val.add(datacontainer.get(i).id);
				}
			}
			if(count>0){
				 Bundle bundle = new Bundle();
				// The first checked ids fill img1 to img4 in order and unused slots get empty
				// strings. With two checked, img1 and img2 hold the ids and img3 and img4 are "".
				// A count above four matches no branch, so the bundle carries no img keys.
				if(count==1){
					bundle.putString("img1", ""+val.get(0));
					bundle.putString("img2", "");
					bundle.putString("img3", "");
					bundle.putString("img4", "");
				}
				else if(count==2){
					bundle.putString("img1", ""+val.get(0));
					bundle.putString("img2", ""+val.get(1));
					bundle.putString("img3", "");
					bundle.putString("img4", "");
				}
				else if(count==3){
					bundle.putString("img1", ""+val.get(0));
					bundle.putString("img2", ""+val.get(1));
					bundle.putString("img3", ""+val.get(2));
					bundle.putString("img4", "");
				}
				else if(count==4){
					bundle.putString("img1", ""+val.get(0));
					bundle.putString("img2", ""+val.get(1));
					bundle.putString("img3", ""+val.get(2));
					bundle.putString("img4", ""+val.get(3));
				}
				 MyBagFinalPrescriptionId pres = new MyBagFinalPrescriptionId();
				 pres.setArguments(bundle);
				 
				    // Replaces the main container and adds the transaction to the back stack, so
				    // Back returns to this grid.
				    FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();                
		            ft.replace(R.id.frame_container, pres);
		            ft.addToBackStack(null);
		            ft.commit();
			}
			else{
				// Shown when no entry is checked.
				Toast.makeText(getActivity(), "Please upload images first", Toast.LENGTH_SHORT).show();
			}
			break;
			
			

		default:
			break;
		}

	}
	

	/**
	 * One grid entry: the server id, an image URL or local file path, and the selection flag used
	 * by place-order.
	 */
	private class DataContainer {
		public String id;

		boolean checked=false;

		public String imageName;
	}

	/**
	 * Has no list of its own; every method reads the outer datacontainer, so swapping that field
	 * and notifying is enough to refresh.
	 */
	private class SubCategoryDetailAdapter extends BaseAdapter {
		private LayoutInflater inflater;

		public SubCategoryDetailAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return datacontainer.size();
		}

		@Override
		public Object getItem(int position) {
			return datacontainer.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position doubles as the item id, since entries have no stable numeric key.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Recycled rows reuse their cached ViewHolder, so findViewById runs only when a row is
			// first inflated.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.upload_prescription_item,
						null);
				holder = new ViewHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			UtilFunction.TypeFaceAvenirBook(holder.tv_cancel, getActivity()
					.getAssets());
			// Loads the entry's image into the row, using ic_launcher as the placeholder.
			ImageLoader.getInstance(getActivity(), R.drawable.ic_launcher)
			.DisplayImage(datacontainer.get(position).imageName,
					holder.iv_image);
	
			holder.tv_cancel.setText("Delete");
			holder.iv_checked.setVisibility(View.VISIBLE);
			// The circle drawable reflects the entry's checked flag and is reset on every bind, so
			// recycled rows never show a stale state.
			if(datacontainer.get(position).checked){
				holder.iv_checked.setBackgroundResource(R.drawable.selectedcircle35);
			}
			else{
				holder.iv_checked.setBackgroundResource(R.drawable.notselectedcircle35);
			}
			// The delete label is given its text but then hidden, so rows offer no delete action.
			holder.tv_cancel.setVisibility(View.GONE);
			
		
			return convertView;
		}

	}

	/**
	 * Caches the three child views of a row so that binding skips the view lookups.
	 */
	static class ViewHolder {
		TextView tv_cancel;
		ImageView iv_image,iv_checked;

		public ViewHolder(View view) {
			tv_cancel = (TextView) view.findViewById(R.id.tv_cancel);
			iv_image = (ImageView) view.findViewById(R.id.iv_image);
			iv_checked = (ImageView) view.findViewById(R.id.iv_checked);
		}
	}



}
