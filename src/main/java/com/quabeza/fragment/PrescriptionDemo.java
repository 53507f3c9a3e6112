/*
 * Shows the static send-prescription instructions screen. onCreateView inflates the
 * send_prescription layout, switches the HomeScreen header into close mode with the title "Send
 * Prescription", and then calls applyfonts to give the instruction texts the Avenir Book face.
 */
package com.quabeza.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanlato.HomeScreen;
import com.lanlato.R;
import com.quabeza.utils.UtilFunction;

public class PrescriptionDemo extends Fragment{
    private View rootView;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // rootView has to be set before applyfonts, which finds every text view through it.
        rootView = inflater.inflate(R.layout.send_prescription, null);
        // The header is changed only under HomeScreen; in any other activity the layout still
        // shows with the header untouched.
        if(getActivity() instanceof HomeScreen){
            
            ((HomeScreen)getActivity()).menuVisibityInvisible();
            ((HomeScreen)getActivity()).backVisibityGone();
            ((HomeScreen)getActivity()).setHometitleGone();
            ((HomeScreen)getActivity()).setRightStatus("close");
            ((HomeScreen)getActivity()).crossOn();
            ((HomeScreen)getActivity()).setTitle("Send Prescription");
            
        }
        applyfonts();
        return rootView;
    }

/**
 * Uses getActivity().getAssets() for each call, so it must run while the fragment is attached, as
 * it does from onCreateView.
 */
private void applyfonts() {
    
    
   
    UtilFunction.TypeFaceAvenirBook(
            (TextView) rootView.findViewById(R.id.tv_keepprescription),
            getActivity().getAssets());
    UtilFunction.TypeFaceAvenirBook(
            (TextView) rootView.findViewById(R.id.tv_keepprescription1),
            getActivity().getAssets());
    
    UtilFunction.TypeFaceAvenirBook(
            (TextView) rootView.findViewById(R.id.tv_takephoto),
            getActivity().getAssets());
    UtilFunction.TypeFaceAvenirBook(
            (TextView) rootView.findViewById(R.id.tv_takephoto1),
            getActivity().getAssets());
    
    
    UtilFunction.TypeFaceAvenirBook(
            (TextView) rootView.findViewById(R.id.tv_confirmorder),
            getActivity().getAssets());
    UtilFunction.TypeFaceAvenirBook(
            (TextView) rootView.findViewById(R.id.tv_confirmorder1),
            getActivity().getAssets());
    
    UtilFunction.TypeFaceAvenirBook(
            (TextView) rootView.findViewById(R.id.tv_simple),
            getActivity().getAssets());
    
    UtilFunction.TypeFaceAvenirBook(
            (TextView) rootView.findViewById(R.id.tv_note),
            getActivity().getAssets());
    
    UtilFunction.TypeFaceAvenirBook(
            (TextView) rootView.findViewById(R.id.tv_notetext),
            getActivity().getAssets());
    
}
}
