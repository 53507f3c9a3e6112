/*
 * Shows the user's saved prescription images in a grid, lets them tick up to four and pass the
 * chosen ids to the next screen, and lets them delete one. savePrescription and deletePrescription
 * each build a multipart request with the stored token and a method name, and hand it to
 * NetworkHandler. getServerResponse handles the replies, telling them apart by a "requestKey"
 * equal to those method names. A successful list reply replaces datacontainer, the shared list
 * that the adapter, the click handlers and the order button all read; a successful delete sends a
 * fresh list request. A failure either opens a dialog or, for one specific message, empties the
 * grid and shows an inline notice.
 */
package com.quabeza.fragment;

import android.app.Activity;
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

/**
 * Acts as the click listener for the order button itself, so onClick below switches on the view
 * id.
 */
public class SavedMedicine extends Fragment implements View.OnClickListener{
    /**
     * Kept across onCreateView calls, so the inflated layout is reused when the fragment is shown
     * again from the back stack.
     */
    private View rootView;
    private SubCategoryDetailAdapter adapter;
    /**
     * Only results that carry this code together with RESULT_OK add an image in onActivityResult.
     */
    private int REQUEST_CODE_IMAGEPIC = 1000;
    /**
     * One entry per grid cell, read by position in the adapter, so every change must be followed
     * by notifyDataSetChanged.
     */
    private ArrayList<DataContainer> datacontainer;
    /**
     * Ids of the checked entries, rebuilt from scratch on each press of the order button.
     */
    private ArrayList<String>val=new ArrayList<String>();
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment  
        if (rootView == null) {
            // Inflated only once; on later calls the cached view is detached from its old parent,
            // because a view can have only one parent and attaching it again would throw.
            rootView = inflater.inflate(R.layout.upload_prescription, null);
        } else if (rootView.getParent() != null) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
        // Toolbar setup runs only when the host activity is HomeScreen; any other host leaves its
        // toolbar untouched.
        if (getActivity() instanceof HomeScreen) {
            ((HomeScreen) getActivity()).menuVisibityInvisible();
            ((HomeScreen) getActivity()).backVisibityGone();
            ((HomeScreen) getActivity()).setLeftStatus("onlymenu");
            ((HomeScreen) getActivity()).setRightStatus("cross");
            ((HomeScreen) getActivity()).crossOn();
            ((HomeScreen) getActivity()).setHometitleGone();
            ((HomeScreen) getActivity()).setTitle("Saved Prescription");
        }
        // Reset on every view creation, so earlier selections are dropped and the grid stays empty
        // until the list reply arrives.
        datacontainer=new ArrayList<DataContainer>();
        adapter = new SubCategoryDetailAdapter(getActivity());
        GridView grid = (GridView) rootView.findViewById(R.id.grid);
        grid.setAdapter(adapter);
        rootView.findViewById(R.id.tv_placeorder).setOnClickListener(this);
        // Sent after the adapter is attached, so the reply can refresh the grid directly.
        savePrescription();
        ((GridView) rootView.findViewById(R.id.grid)).setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // At most 4 prescriptions can be selected at once
                if(!datacontainer.get(position).checked){
                    // Counts the cells already checked. With four checked, tapping a fifth
                    // unchecked cell only shows the toast, while tapping a checked cell takes the
                    // else branch and unchecks it whatever the count.
                    int val=0;
                    for(int i=0;i<datacontainer.size();i++){
                        if(datacontainer.get(i).checked)
                            val++;
                    }
                    if (val >= 4) {
                        Toast.makeText(getActivity(), "You can not select more than 4", Toast.LENGTH_SHORT).show();
                    } else {

                        datacontainer.get(position).checked=true;
                        adapter.notifyDataSetChanged();
                    }
                }else {
                    datacontainer.get(position).checked=false;
                    adapter.notifyDataSetChanged();
                }
            }
        });
        return rootView;
    }

    private void applyfonts() {
    }

    public void hideKeyBoard() {

        InputMethodManager im = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the window token of the search_et view, so it needs that view in the inflated
        // layout.
        im.hideSoftInputFromWindow(((EditText) rootView.findViewById(R.id.search_et)).getWindowToken(), 0);
    }


    public void savePrescription() {
        MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);

        try {
            RequestBean rBean = new RequestBean();
            rBean.setActivity(getActivity());
            rBean.setFragment(this);
            rBean.setLoader(true);
            // Becomes the requestKey that getServerResponse matches to pick the list branch.
            rBean.setMethodName("savePrescription");
            // The token is read from shared preferences under the "Token" key.
            reqEntity.addPart("token", new StringBody(SharedPreferenceWriter.getInstance(getActivity()).getString("Token")));
            NetworkHandler networkHandler = new NetworkHandler(rBean);
            networkHandler.execute(reqEntity);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("IsCareNeeded", "Exception=" + e.toString());
        }

    }

    public void deletePrescription(String id) {
        MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);

        try {
            RequestBean rBean = new RequestBean();
            rBean.setActivity(getActivity());
            rBean.setFragment(this);
            rBean.setLoader(true);
            rBean.setMethodName("deletePrescription");
            reqEntity.addPart("token", new StringBody(SharedPreferenceWriter.getInstance(getActivity()).getString("Token")));
            // uploadId is the id taken from an entry of the list reply.
            reqEntity.addPart("uploadId", new StringBody(id));
            NetworkHandler networkHandler = new NetworkHandler(rBean);
            networkHandler.execute(reqEntity);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("IsCareNeeded", "Exception=" + e.toString());
        }

    }
    public void getServerResponse(JSONObject responseData) {
        try {
            // Success needs a non-null reply whose "status" is present and equals "SUCCESS",
            // ignoring case; everything else falls to the failure branches.
            if (responseData != null && !responseData.isNull("status") && responseData.getString("status").equalsIgnoreCase("SUCCESS")) {
                if (responseData.getString("requestKey").equalsIgnoreCase("savePrescription")) {
                    // A new list replaces the old one, so all checked flags are lost on every
                    // reload.
                    datacontainer=new ArrayList<DataContainer>();
                    JSONObject response=responseData.getJSONObject("response");
                    if(!response.isNull("uploadPrescription")){
                        JSONArray array=response.getJSONArray("uploadPrescription");
                        // A missing or empty "uploadPrescription" array leaves the list empty, but
                        // the grid is still refreshed below.
                        if(array!=null && array.length()>0){
                            for(int i=0;i<array.length();i++) {
                                DataContainer con = new DataContainer();
                                // A missing "id" or "image" key throws a JSONException, which the
                                // outer catch swallows, so the notify below is skipped.
                                con.id=array.getJSONObject(i).getString("id");
                                con.imageName=array.getJSONObject(i).getString("image");
                                datacontainer.add(con);
                            }
                        }
                    }
                    adapter.notifyDataSetChanged();
                }else if(responseData.getString("requestKey").equalsIgnoreCase("deletePrescription")){
                    // Reload the list after a deletion
                    savePrescription();
                }
            } else if (responseData != null) {
                // If the reply has no "message" key, getString throws and the catch swallows it,
                // so nothing is shown.
                showFailureDialog(responseData.getString("message"));
            } else {
                // A null reply is treated as a network failure.
                Toast.makeText(getActivity(), "Network Error", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception je) {
            je.printStackTrace();
        }
    }

    public void showFailureDialog(String message) {
        // This exact server message, compared ignoring case, means an empty list rather than an
        // error. It clears the grid and shows an inline notice instead of a dialog.
        if(!message.equalsIgnoreCase("No Upload Prescription.")) {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
            alertDialog.setCancelable(true);
            alertDialog.setMessage(message);
            // The only button just dismisses the dialog; the grid and list stay as they were.
            alertDialog.setPositiveButton("OK",
                    new DialogInterface.OnClickListener() {

                        public void onClick(final DialogInterface dialog,
                                            final int which) {
                            dialog.dismiss();
                        }
                    });

            AlertDialog alert = alertDialog.create();
            alert.show();
        }else {
            datacontainer.clear();
            adapter.notifyDataSetChanged();
            rootView.findViewById(R.id.tv).setVisibility(View.VISIBLE);
            UtilFunction.TypeFaceArial(((TextView) rootView.findViewById(R.id.tv)), getActivity().getAssets());
            ((TextView) rootView.findViewById(R.id.tv)).setText("You do not have any saved prescriptions");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both conditions must hold: a cancelled picker or any other request code is ignored, but
        // still passed to super below.
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CODE_IMAGEPIC) {
            try {

                Log.e("a",data.getStringExtra("filePath"));
                // The decode only checks that the path is a readable image; the bitmap is not
                // kept, only the path is stored.
                Bitmap bitmap = BitmapFactory.decodeFile(data.getStringExtra("filePath"));
                if (bitmap != null) {
                    DataContainer bean = new DataContainer();
                    bean.imageName = data.getStringExtra("filePath");
                    // The new entry has no server id and starts unchecked.
                    datacontainer.add(bean);
                    adapter.notifyDataSetChanged();
                } else {
                    Toast.makeText(getActivity(), "Image not supported", Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_placeorder:

                // count always ends equal to val.size(); the item-click limit keeps it at four or
                // less.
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
                    // Example: with ids "7" and "9" checked, count is 2, so img1 is "7", img2 is
                    // "9", and img3 and img4 are empty strings. The ""+ concatenation turns a null
                    // id into the text "null".
                    if(count==1) {
                        bundle.putString("img1", ""+val.get(0));
                        bundle.putString("img2", "");
                        bundle.putString("img3", "");
                        bundle.putString("img4", "");
                    }else if(count==2){
                        bundle.putString("img1", ""+val.get(0));
                        bundle.putString("img2", ""+val.get(1));
                        bundle.putString("img3", "");
                        bundle.putString("img4", "");
                    }else if(count==3){
                        bundle.putString("img1", ""+val.get(0));
                        bundle.putString("img2", ""+val.get(1));
                        bundle.putString("img3", ""+val.get(2));
                        bundle.putString("img4", "");
                    }else if(count==4){
                        bundle.putString("img1", ""+val.get(0));
                        bundle.putString("img2", ""+val.get(1));
                        bundle.putString("img3", ""+val.get(2));
                        bundle.putString("img4", ""+val.get(3));
                    }
                    // The chosen ids travel as arguments. Adding to the back stack means Back
                    // returns here, and onCreateView then runs again and reloads the list.
                    MyBagFinalPrescriptionId pres = new MyBagFinalPrescriptionId();
                    pres.setArguments(bundle);
                    FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                    ft.replace(R.id.frame_container, pres);
                    ft.addToBackStack(null);
                    ft.commit();
                }else {

                    // Shown whenever no cell is checked, including when the grid is empty.
                    Toast.makeText(getActivity(),"Please upload images first",Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /**
     * Holds a cell's child views, stored as the view's tag, so recycled views skip the
     * findViewById lookups.
     */
    static class ViewHolder {

        TextView tv_cancel;
        ImageView iv_image;
        ImageView iv_checked;
         public ViewHolder(View view) {
            tv_cancel = (TextView) view.findViewById(R.id.tv_cancel);
            iv_image = (ImageView) view.findViewById(R.id.iv_image);
            iv_checked = (ImageView) view.findViewById(R.id.iv_checked);
        }
    }

    /**
     * Reads the outer datacontainer field on each call, so a new list assigned to the field shows
     * up after notifyDataSetChanged.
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
            // The position doubles as the row id, because entries have no numeric id.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                // Inflated only when no recycled view is offered; otherwise the holder comes from
                // the tag.
                convertView = inflater.inflate(R.layout.upload_prescription_item, null);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            UtilFunction.TypeFaceAvenirBook(holder.tv_cancel, getActivity().getAssets());
            ImageLoader.getInstance(getActivity(), R.drawable.ic_launcher).DisplayImage(
                    datacontainer.get(position).imageName, holder.iv_image);
            // Each field is set on every bind because a recycled view still carries the previous
            // cell's state, which is why both branches below set the circle background.
            holder.tv_cancel.setText("Delete");
            holder.iv_checked.setVisibility(View.VISIBLE);
            if(datacontainer.get(position).checked){
                holder.iv_checked.setBackgroundResource(R.drawable.selectedcircle35);
            }else {
                holder.iv_checked.setBackgroundResource(R.drawable.notselectedcircle35);
            }
            holder.tv_cancel.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // Asks for confirmation first: "Cancel" sits on the positive button and only
                    // closes the dialog, while "Yes" on the negative button sends the delete.
                    final AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
                    dialog.setMessage("Do you want to remove ?");
                    dialog.setPositiveButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {

                        }
                    });
                    dialog.setNegativeButton("Yes", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {

                            // position was captured when the cell was bound, and the entry is
                            // looked up again when "Yes" is tapped.
                            deletePrescription(datacontainer.get(position).id);
                        }
                    });
                    dialog.show();

                }
            });
            return convertView;
        }
    }

    /**
     * id and imageName come from the list reply (imageName may instead be a local file path),
     * while checked holds the local selection shown by the circle icon.
     */
    private class DataContainer{
        public String imageName;
        public String id;
        boolean checked=false;
    }

}
