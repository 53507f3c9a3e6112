/*
 * Shows a static help page about automatic reordering and savings inside HomeScreen. onCreateView
 * inflates the layout, sets the shared header to a close button and the "Auto Reorder & Save"
 * title when the host is HomeScreen, and then applies the Avenir Book typeface to each text label.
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

public class AutoReorder extends Fragment {
	private View rootView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		rootView = inflater.inflate(R.layout.audiorecorder_save, null);
		// The HomeScreen casts are guarded by instanceof, so another host activity simply keeps
		// its own header.
		if (getActivity() instanceof HomeScreen) {
			((HomeScreen) getActivity()).menuVisibityInvisible();
			((HomeScreen) getActivity()).backVisibityGone();
			((HomeScreen) getActivity()).setRightStatus("close");
			((HomeScreen) getActivity()).crossOn();
			((HomeScreen) getActivity()).setTitle("Auto Reorder & Save");
			((HomeScreen) getActivity()).setHometitleGone();

		}

		// This must run after inflation, because applyfonts looks up every label through rootView.
		applyfonts();

		return rootView;
	}

	/**
	 * Each listed TextView id must exist in the audiorecorder_save layout; a missing id gives null
	 * to the font helper.
	 */
	private void applyfonts() {
		UtilFunction.TypeFaceAvenirBook(
				((TextView) rootView.findViewById(R.id.tv_findmedicinelable)),
				getActivity().getAssets());
		UtilFunction.TypeFaceAvenirBook(
				((TextView) rootView.findViewById(R.id.tv_findmedicinelable1)),
				getActivity().getAssets());

		UtilFunction
				.TypeFaceAvenirBook(
						((TextView) rootView.findViewById(R.id.tv_deliveyschedule)),
						getActivity().getAssets());
		UtilFunction
		.TypeFaceAvenirBook(
				((TextView) rootView.findViewById(R.id.tv_deliveyschedule1)),
				getActivity().getAssets());
		UtilFunction
		.TypeFaceAvenirBook(
				((TextView) rootView.findViewById(R.id.tv_receivedeliveries)),
				getActivity().getAssets());

		
		UtilFunction
		.TypeFaceAvenirBook(
				((TextView) rootView.findViewById(R.id.tv_receivedeliveries1)),
				getActivity().getAssets());

		UtilFunction
		.TypeFaceAvenirBook(
				((TextView) rootView.findViewById(R.id.tv_neverrun)),
				getActivity().getAssets());

		UtilFunction
		.TypeFaceAvenirBook(
				((TextView) rootView.findViewById(R.id.tv_gettingstarted)),
				getActivity().getAssets());
		UtilFunction
		.TypeFaceAvenirBook(
				((TextView) rootView.findViewById(R.id.tv_gettingstartedtext)),
				getActivity().getAssets());
		UtilFunction
		.TypeFaceAvenirBook(
				((TextView) rootView.findViewById(R.id.tv_savemore)),
				getActivity().getAssets());
		UtilFunction
		.TypeFaceAvenirBook(
				((TextView) rootView.findViewById(R.id.tv_savemoretext)),
				getActivity().getAssets());
		UtilFunction
		.TypeFaceAvenirBook(
				((TextView) rootView.findViewById(R.id.tv_changereorder)),
				getActivity().getAssets());
		UtilFunction
		.TypeFaceAvenirBook(
				((TextView) rootView.findViewById(R.id.tv_changereordertext)),
				getActivity().getAssets());
		
		
		

	}

}
