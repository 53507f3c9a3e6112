/*
 * Builds a list of hourly delivery slots and lets the user pick one. onCreateView reads the
 * store's opening hour, closing hour and current hour from the fragment arguments. It fills times
 * through a chain of range checks, using StoreTime or StoreTime1 for the labels, then inflates one
 * row per entry into ll_time. Tapping a row hands its text to the target fragment's
 * setPrefferedTime when the target is MyBagFinal, MyBagFinalPrescription, MyBagFinalPrescriptionId
 * or MyBag, and pops the back stack.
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

public class PrefferedDeliveryTime extends Fragment {
	/**
	 * Filled only in onCreateView, which clears it first.
	 */
	private ArrayList<String> times = new ArrayList<String>();
	private View rootView;
	/**
	 * Hours parsed from the arguments; open and current are advanced inside the slot loops, so
	 * after a branch runs they no longer hold the parsed values.
	 */
	int open, close, hours, current;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// a view built again on this instance lists the slots once
		times.clear();
		// With no "imm" argument, or any value other than "Select time", times stays empty and the
		// screen shows no rows.
		if (getArguments().getString("imm") != null) {
			if (getArguments().getString("imm")
					.equalsIgnoreCase("Select time")) {
				// Build hourly delivery slots from store open/close hours and the current hour
				open = Integer.parseInt(getArguments().getString("open")
						.substring(0, 2));
				close = Integer.parseInt(getArguments().getString("close")
						.substring(0, 2));
				// Only the two characters at index 11 and 12 are read as the hour; a shorter
				// string makes substring throw.
				current = Integer.parseInt(getArguments().getString("current")
						.substring(11, 13));
				Log.e("current", current + "");
				hours = close - open;

				// A negative span means closing falls after midnight; for open 20 and close 2 this
				// lists Today 08 PM - 09 PM through Today 11 PM - 12 AM, then Tomorrow 12 AM - 1
				// AM and Tomorrow 1 AM - 2 AM, whatever the current hour.
				if (hours < 0) {
					// y only counts from the parsed open; the labels use the field open, which
					// ends at 24, so for any current hour below 24 none of the later checks adds a
					// slot.
					for (int y = open; y < 24; y++) {
						String t = "Today " + StoreTime1(open) + " - "
								+ StoreTime1(open + 1);
						times.add(t);
						open = open + 1;

					}

					// StoreTime1 is used here because it names both 0 and 24 as "12 AM", which
					// StoreTime does not.
					for (int y = 0; y < close; y++) {
						String t = "Tomorrow " + StoreTime1(y) + " - "
								+ StoreTime1(y + 1);
						times.add(t);

					}
				}

				// The checks are separate ifs on the advancing open, but for a non-negative span
				// the four cases (current equal to close, after close, before open, inside the
				// hours) do not overlap, and each loop leaves open at close, so only one adds
				// slots.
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
				// Before opening, today's whole range from open to close is offered with no
				// Immediate entry.
				if (open > current && current <= 24) {

					for (int y = 1; y <= hours; y++) {
						String t = "Today " + StoreTime(open) + " - "
								+ StoreTime(open + 1);
						times.add(t);
						open = open + 1;

					}

				}

				// Immediate stands for the current hour, Today slots cover current + 1 up to close
				// and Tomorrow slots cover open up to current, so each opening hour is listed
				// exactly once.
				if (open <= current && current < close) {

					// For open 9, close 21 and current 14, todaySlots = 6 (the last one 8 PM - 9 PM)
					// and tomorrowSlots = 5.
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
			((HomeScreen) getActivity()).setHometitleGone();

			((HomeScreen) getActivity()).setTitle("Preferred Delivery Time");

		}
		rootView = inflater.inflate(R.layout.prefferedtime, null);

		LinearLayout main = (LinearLayout) rootView.findViewById(R.id.ll_time);

		for (int j = 0; j < times.size(); j++) {

			View view = getActivity().getLayoutInflater().inflate(
					R.layout.prefferedtimeitem, null);

			((TextView) view.findViewById(R.id.tv)).setText(times.get(j));

			UtilFunction.TypeFaceAvenirLight(
					(TextView) view.findViewById(R.id.tv), getActivity().getAssets());

			// Each row captures its own index; the click reads times when tapped, which still
			// holds the entries the rows were built from.
			final int i = j;
			main.addView(view);
			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// When the target fragment is none of these types, a tap does nothing and the
					// screen stays open.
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
					else if (getTargetFragment() instanceof MyBag) {
						((MyBag) getTargetFragment())
								.setPrefferedTime(times.get(i));
						getActivity().getSupportFragmentManager().popBackStack();
					}

				}
			});

		}

		return rootView;
	}

	/**
	 * Labels an hour from 0 to 23: below 12 gives an unpadded AM (9 gives "9 AM"), 12 gives "12
	 * PM", and above 12 gives a zero-padded PM (15 gives "03 PM", 22 gives "10 PM").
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
	 * Same labels as StoreTime, except that 0 and 24 both give "12 AM", so midnight reads the same
	 * at either end of the overnight lists.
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
