/*
 * Shows the user's wallet balance. onCreateView sets the HomeScreen header, styles the balance
 * label and calls redeemPoint. That method posts the stored token as a multipart request through
 * NetworkHandler, with this fragment and the "redeemPoint" method name in the RequestBean.
 * getServerResponse takes the JSON reply: on success it writes the amount into tv_medicines_lable
 * as rupees with two decimals; on a failure it shows the server message in a dialog; on a null
 * reply it shows a toast.
 */
package com.quabeza.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.lanlato.HomeScreen;
import com.lanlato.R;
import com.quabeza.bean.RequestBean;
import com.quabeza.network.NetworkHandler;
import com.quabeza.sharedpreference.SharedPreferenceWriter;
import com.quabeza.utils.UtilFunction;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONException;
import org.json.JSONObject;

public class Rewards extends Fragment implements View.OnClickListener{
    private View rootView;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.rewards, null);
        if(getActivity() instanceof HomeScreen){
            
            ((HomeScreen)getActivity()).menuVisibityInvisible();
            ((HomeScreen)getActivity()).backVisibityGone();
            
            ((HomeScreen)getActivity()).setRightStatus("close");
            ((HomeScreen)getActivity()).crossOn();
            ((HomeScreen)getActivity()).setHometitleGone();
            
            ((HomeScreen)getActivity()).setTitle("My Wallet");
            
        }
        applyfonts();
        redeemPoint();
        return rootView;
    }

private void applyfonts() {
    
    
   
    UtilFunction.TypeFaceAvenirLight(
            (TextView) rootView.findViewById(R.id.tv_medicines_lable),
            getActivity().getAssets());
    
}
/**
 * Reads status, requestKey and response.redeemPoint; a missing key throws JSONException, which is
 * only logged, so the label keeps its layout text.
 */
public void getServerResponse(JSONObject responseData) {
    try {
        // A missing or null status falls through to the failure dialog, just like a status other
        // than SUCCESS.
        if (responseData != null
                && !responseData.isNull("status")
                && responseData.getString("status").equalsIgnoreCase(
                        "SUCCESS")) {
            // A successful reply with any other requestKey changes nothing on screen.
            if (responseData.getString("requestKey").equalsIgnoreCase(
                    "redeemPoint")) {
                // A plain pattern with a point, like the whole-number branch: no grouping and no
                // locale's decimal comma.
                DecimalFormat df = new DecimalFormat("0", DecimalFormatSymbols.getInstance(Locale.US));
                df.setMaximumFractionDigits(2);
                df.setMinimumFractionDigits(2);
                // A whole number is used as text with ".00" appended, so "150" shows "Rs.150.00";
                // a value with a point is parsed and formatted to exactly two places, so "150.5"
                // shows "Rs.150.50" and "150.456" shows "Rs.150.46".
                if (!responseData.getJSONObject("response").getString("redeemPoint").contains(".")) {
                    
                
                ((TextView) rootView.findViewById(R.id.tv_medicines_lable)).setText("Rs."
                        +responseData.getJSONObject("response").getString(
                        "redeemPoint")+".00");}
                else
                    ((TextView) rootView.findViewById(R.id.tv_medicines_lable)).setText("Rs."
                            +df.format(responseData.getJSONObject("response").getDouble(
                            "redeemPoint")));
        
            }
        } else if (responseData != null) {
            // If the failed reply has no "message", the JSONException is logged and no dialog
            // appears.
            showFailureDialog(responseData.getString("message"));
        } else {

            // A null reply is read as a network failure.
            Toast.makeText(getActivity(), "Network Error", Toast.LENGTH_SHORT).show();
        }
    } catch (JSONException je) {
        je.printStackTrace();
    } catch (Exception e) {
        e.printStackTrace();
    }
}

/**
 * The dialog can be cancelled, and OK only dismisses it, so the user stays on this screen.
 */
public void showFailureDialog(String message) {
AlertDialog.Builder alertDialog = new AlertDialog.Builder(
        getActivity());
alertDialog.setCancelable(true);
alertDialog.setMessage(message);
alertDialog.setPositiveButton("OK",
        new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

alertDialog.create().show();
}


/**
 * Not cancellable, so the user must press OK, which dismisses the dialog and pops this fragment
 * off the back stack.
 */
public void showSuccessDialog(String message) {
AlertDialog.Builder alertDialog = new AlertDialog.Builder(
        getActivity());
alertDialog.setCancelable(false);
alertDialog.setMessage(message);
alertDialog.setPositiveButton("OK",
        new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                    getActivity().getSupportFragmentManager()
                            .popBackStack();
            }
        });

alertDialog.create().show();
}
@Override
public void onClick(View v) {
    
}
/**
 * The token is read from SharedPreferenceWriter twice, once for the request body and once for the
 * check, and the request is sent only when that token is not empty.
 */
public void redeemPoint() {
    MultipartEntity reqEntity = new MultipartEntity(
            HttpMultipartMode.BROWSER_COMPATIBLE);
    try {
        RequestBean rBean = new RequestBean();
        rBean.setActivity(getActivity());
        rBean.setFragment(this);
        // The "redeemPoint" method name here matches the requestKey that getServerResponse checks
        // before showing the amount.
        rBean.setLoader(true);
        rBean.setMethodName("redeemPoint");
        reqEntity.addPart(
                "token",
                new StringBody(SharedPreferenceWriter.getInstance(
                        getActivity()).getString("Token")));

        NetworkHandler networkHandler = new NetworkHandler(rBean);
        if (!SharedPreferenceWriter
                .getInstance(getActivity()).getString("Token")
                .equalsIgnoreCase("")) {
            networkHandler.execute(reqEntity);

        }
    } catch (Exception e) {
        // Any failure while building the request is logged and no request goes out, so the label
        // keeps its layout text.
        e.printStackTrace();
        Log.e("IsCareNeeded", "Exception=" + e.toString());
    }
}

}
