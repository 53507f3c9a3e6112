/*
 * Shows five sort options as a vertical list of rows. Tapping a row passes that row's label to the
 * target fragment through SubCategoryDetails.setSortType, then pops the back stack to return to
 * it.
 */
package com.quabeza.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanlato.HomeScreen;
import com.lanlato.R;
import com.quabeza.utils.UtilFunction;

import java.util.ArrayList;

public class Sort extends Fragment {
    private View              rootView;
    private ArrayList<String> sortLabels = new ArrayList<String>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The label text shown to the user is the same string passed to setSortType.
        sortLabels.add("Popularity");
        sortLabels.add("Best Selling");
        sortLabels.add("Price (Low to High)");
        sortLabels.add("Price (High to Low)");
        sortLabels.add("Discount");
        if (getActivity() instanceof HomeScreen) {
            ((HomeScreen) getActivity()).menuVisibityGone();
            ((HomeScreen) getActivity()).backVisibityInvisible();
            ((HomeScreen) getActivity()).setHometitleGone();
            ((HomeScreen) getActivity()).setRightStatus("close");
            ((HomeScreen) getActivity()).crossOn();
            ((HomeScreen) getActivity()).setTitle("Sort");
        }
        rootView = inflater.inflate(R.layout.prefferedtime, null);
        LinearLayout main = (LinearLayout) rootView.findViewById(R.id.ll_time);
        for (int i = 0; i < sortLabels.size(); i++) {
            // A final copy of i for the click listener, which needs a final local variable.
            final int j = i;
            View view = getActivity().getLayoutInflater().inflate(R.layout.prefferedtimeitem, null);
            ((TextView) view.findViewById(R.id.tv)).setText(sortLabels.get(i));
            UtilFunction.TypeFaceAvenirLight(((TextView) view.findViewById(R.id.tv)), getActivity().getAssets());
            UtilFunction.TypeFaceAvenirLight(((TextView) view.findViewById(R.id.tv)), getActivity().getAssets());
            main.addView(view);
            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    // If the caller has not set a SubCategoryDetails as the target fragment before
                    // showing this one, a tap does nothing, and the screen stays open.
                    if (getTargetFragment() instanceof SubCategoryDetails) {
                        ((SubCategoryDetails) getTargetFragment()).setSortType(sortLabels.get(j));
                        getActivity().getSupportFragmentManager().popBackStack();
                    }
                }
            });
        }
        return rootView;
    }
}
