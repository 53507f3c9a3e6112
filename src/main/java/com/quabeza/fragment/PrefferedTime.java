/*
 * Lists hourly delivery slots for the user to choose from. onCreateView parses the opening,
 * closing and current hours from the arguments, builds labelled slots in times through a run of
 * range checks, and adds one tappable row per slot to ll_time. A tap passes the slot text to the
 * target fragment's setPrefferedTime when the target is MyBagFinal, MyBagFinalPrescription or
 * MyBagFinalPrescriptionId, then pops the back stack.
 */
package com.quabeza.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanlato.HomeScreen;
import com.lanlato.R;
import com.quabeza.utils.UtilFunction;

import java.util.ArrayList;

public class PrefferedTime extends Fragment {
	/**
	 * Cleared and then appended to in onCreateView.
	 */
	private ArrayList<String> times = new ArrayList<String>();
	private View rootView;
	/**
	 * The slot loops advance open and current, so once a branch has run they hold the end of its
	 * range, not the parsed hours.
	 */
	int open, close, hours, current;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// a view built again on this instance lists the slots once
		times.clear();

		// Any "imm" value other than "Select time", or none at all, leaves times empty and the
		// list blank.
		if (getArguments().getString("imm") != null) {
			if (getArguments().getString("imm")
					.equalsIgnoreCase("Select time")) {

				// Build hourly delivery slots from store open/close hours and the current hour
				open = Integer.parseInt(getArguments().getString("open")
						.substring(0, 2));
				close = Integer.parseInt(getArguments().getString("close")
						.substring(0, 2));
				// The hour is taken from characters 11 and 12 of the "current" string; a shorter
				// string makes substring throw.
				current = Integer.parseInt(getArguments().getString("current")
						.substring(11, 13));
				Log.e("current", current + "");
				hours = close - open;

				// Closing before opening is read as an overnight store; open 22 with close 1 gives
				// Today 10 PM - 11 PM, Today 11 PM - 12 AM and Tomorrow 12 AM - 1 AM, regardless
				// of the current hour.
				if (hours < 0) {
					// The loop counts with y but labels with open, which finishes at 24; for a
					// current hour below 24, that keeps the later checks from adding slots.
					for (int y = open; y < 24; y++) {
						String t = "Today " + StoreTime1(open) + " - "
								+ StoreTime1(open + 1);
						times.add(t);
						open = open + 1;

					}

					// StoreTime1 turns hour 0 into "12 AM", where StoreTime would not.
					for (int y = 0; y < close; y++) {
						String t = "Tomorrow " + StoreTime1(y) + " - "
								+ StoreTime1(y + 1);
						times.add(t);

					}
				}

				// These ifs run one after another on the advancing open; with a non-negative span
				// their cases do not overlap, and each loop stops with open equal to close, so one
				// branch at most adds slots.
				if (close == current && current <= 24) {

					for (int y = 1; y <= hours; y++) {
						String t = "Tomorrow " + StoreTime(open) + " - "
								+ StoreTime(open + 1);
						times.add(t);
						open = open + 1;

					}

				}
				if (close < current && current <= 24) {

					for (int y = 1; y <= hours; y++) {
						String t = "Tomorrow " + StoreTime(open) + " - "
								+ StoreTime(open + 1);
						times.add(t);
						open = open + 1;

					}

				}
				// If the store has not opened yet, the whole of today's range is listed and there
				// is no Immediate entry.
				if (open > current && current <= 24) {

					for (int y = 1; y <= hours; y++) {
						String t = "Today " + StoreTime(open) + " - "
								+ StoreTime(open + 1);
						times.add(t);
						open = open + 1;

					}

				}

				// Current hour inside opening hours: "Immediate", then Today slots from the next
				// hour up to closing, then Tomorrow slots from open. For open 9, close 21 and
				// current 14 that is 6 and 5 slots.
				if (open <= current && current < close) {

					// Subtracting 1 leaves the current hour to Immediate; today runs from current
					// + 1 and tomorrow from open up to current, so every opening hour shows up
					// once.
					int todaySlots = close - current - 1;
					int tomorrowSlots = current - open;
					current = current + 1;
					times.add("Immediate");

					for (int y = 1; y <= todaySlots; y++) {
						String t = "Today " + StoreTime(current) + " - "
								+ StoreTime((current) + 1);
						times.add(t);
						current = current + 1;

					}
					for (int y = 1; y <= tomorrowSlots; y++) {

						String t = "Tomorrow " + StoreTime(open) + " - "
								+ StoreTime((open) + 1);
						times.add(t);
						open = open + 1;

					}

				}

			}
		}

		if (getActivity() instanceof HomeScreen) {

			((HomeScreen) getActivity()).menuVisibityGone();

			((HomeScreen) getActivity()).backVisibityInvisible();
			((HomeScreen) getActivity()).setRightStatus("close");
			((HomeScreen) getActivity()).crossOn();
			((HomeScreen) getActivity()).setTitle("Preferred Delivery Time");
			((HomeScreen) getActivity()).setHometitleGone();

		}
		rootView = inflater.inflate(R.layout.prefferedtime, null);
		LinearLayout main = (LinearLayout) rootView.findViewById(R.id.ll_time);
		for (int j = 0; j < times.size(); j++) {

			View view = getActivity().getLayoutInflater().inflate(
					R.layout.prefferedtimeitem, null);

			((TextView) view.findViewById(R.id.tv)).setText(times.get(j));

			UtilFunction.TypeFaceAvenirLight(
					(TextView) view.findViewById(R.id.tv), getActivity().getAssets());

			// The row index is fixed per row, and times is read only when the row is tapped.
			final int i = j;
			main.addView(view);
			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// A target of any other type makes the tap a no-op and the list stays on
					// screen.
					if (getTargetFragment() instanceof MyBagFinal) {
						((MyBagFinal) getTargetFragment())
								.setPrefferedTime(times.get(i));
						getActivity().getSupportFragmentManager().popBackStack();
					} else if (getTargetFragment() instanceof MyBagFinalPrescription) {
						((MyBagFinalPrescription) getTargetFragment())
								.setPrefferedTime(times.get(i));
						getActivity().getSupportFragmentManager().popBackStack();
					} else if (getTargetFragment() instanceof MyBagFinalPrescriptionId) {
						((MyBagFinalPrescriptionId) getTargetFragment())
								.setPrefferedTime(times.get(i));
						getActivity().getSupportFragmentManager().popBackStack();
					}

				}
			});

		}

		return rootView;
	}

	/**
	 * Hours under 12 come out unpadded with AM (7 gives "7 AM"), 12 gives "12 PM", and hours over
	 * 12 are reduced modulo 12 and zero-padded with PM (13 gives "01 PM").
	 */
	public String StoreTime(int open) {
		int Hrs = open;
		String h;
		if (Hrs <= 12 && Hrs != 12) {
			h = open + " AM";
		} else if (Hrs > 12) {
			Hrs = Hrs % 12;
			if (Hrs < 10) {
				h = "0" + Hrs + " PM";
			} else {
				h = Hrs + " PM";
			}

		} else {
			h = open + " PM";
		}

		return h;
	}

	/**
	 * Same output as StoreTime, but both 0 and 24 are named "12 AM", as the overnight slots need.
	 */
	public String StoreTime1(int open) {

		int Hrs = open;
		String h;
		if (Hrs == 24) {
			h = "12 AM";
		} else {
			if (Hrs <= 12 && Hrs != 12) {
				h = open + " AM";
			} else if (Hrs > 12) {
				Hrs = Hrs % 12;
				if (Hrs < 10) {
					h = "0" + Hrs + " PM";
				} else {
					h = Hrs + " PM";
				}

			} else {
				h = open + " PM";
			}
			if (h.equalsIgnoreCase("0 AM")) {
				h = "12 AM";
			}

		}

		return h;

	}

}
