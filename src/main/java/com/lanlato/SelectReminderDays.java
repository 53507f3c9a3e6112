/*
 * Lets the user pick weekdays for a reminder and returns them as one comma-separated string.
 * onCreate checks the boxes named by the incoming "day" extra. Each row click then toggles its
 * checkbox and keeps the select-all box in step with the seven day boxes. Done rejects an empty
 * choice with a toast. Otherwise it builds the string in Sunday-to-Saturday order, or uses the
 * phrase "Every Day of the week" when select-all is checked, and hands it back under "selected"
 * with RESULT_OK. The phrase and day names written here are the same ones parsed on entry, so a
 * returned value can be passed back in to restore the selection.
 */
package com.lanlato;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Toast;

import java.util.StringTokenizer;

public class SelectReminderDays extends Activity implements View.OnClickListener {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_reminder_days);
		// Clicks are taken on the surrounding rows (rl_*), not on the checkboxes; onClick flips
		// the matching checkbox itself.
		findViewById(R.id.iv_back).setOnClickListener(this);
		findViewById(R.id.rl_select).setOnClickListener(this);
		findViewById(R.id.rl_sunday).setOnClickListener(this);
		findViewById(R.id.rl_monday).setOnClickListener(this);
		findViewById(R.id.rl_tuesday).setOnClickListener(this);
		findViewById(R.id.rl_wednesday).setOnClickListener(this);
		findViewById(R.id.rl_thursday).setOnClickListener(this);
		findViewById(R.id.rl_friday).setOnClickListener(this);
		findViewById(R.id.rl_saturday).setOnClickListener(this);
		findViewById(R.id.tv_done).setOnClickListener(this);

		try {
			// The extra is a comma-separated list such as "Monday,Friday" or the phrase "Every Day
			// of the week". If it is missing, the StringTokenizer constructor throws
			// NullPointerException, the catch below absorbs it, and every box stays unchecked.
			String days = getIntent().getStringExtra("day");
			StringTokenizer st = new StringTokenizer(days, ",");

			// The count guard keeps nextToken from being called on an empty string, which yields
			// zero tokens.
			if (st != null && st.countTokens() > 0) {
				do {
					// Tokens are compared whole and untrimmed, ignoring case. So "Monday,Friday"
					// checks cb_mon and cb_fri, while " Friday" with a leading space matches
					// nothing.
					String tok = st.nextToken();

					// The phrase checks select-all and all seven days at once. If it appears next
					// to day names, the result is the union of both.
					if (tok.equalsIgnoreCase("Every Day of the week")) {
						((CheckBox) findViewById(R.id.cb_select)).setChecked(true);
						((CheckBox) findViewById(R.id.cb_sun)).setChecked(true);
						((CheckBox) findViewById(R.id.cb_mon)).setChecked(true);
						((CheckBox) findViewById(R.id.cb_tues)).setChecked(true);
						((CheckBox) findViewById(R.id.cb_wed)).setChecked(true);
						((CheckBox) findViewById(R.id.cb_thur)).setChecked(true);
						((CheckBox) findViewById(R.id.cb_fri)).setChecked(true);
						((CheckBox) findViewById(R.id.cb_sat)).setChecked(true);
					} else if (tok.equalsIgnoreCase("Sunday"))
						((CheckBox) findViewById(R.id.cb_sun)).setChecked(true);
					else if (tok.equalsIgnoreCase("Monday"))
						((CheckBox) findViewById(R.id.cb_mon)).setChecked(true);

					else if (tok.equalsIgnoreCase("Tuesday"))
						((CheckBox) findViewById(R.id.cb_tues)).setChecked(true);

					else if (tok.equalsIgnoreCase("Wednesday"))
						((CheckBox) findViewById(R.id.cb_wed)).setChecked(true);
					else if (tok.equalsIgnoreCase("Thursday"))
						((CheckBox) findViewById(R.id.cb_thur)).setChecked(true);

					else if (tok.equalsIgnoreCase("Friday"))
						((CheckBox) findViewById(R.id.cb_fri)).setChecked(true);

					else if (tok.equalsIgnoreCase("Saturday"))
						((CheckBox) findViewById(R.id.cb_sat)).setChecked(true);
				} while (st.hasMoreTokens());
			}
		} catch (Exception e) {
			// Any exception while restoring is only printed, so the screen still opens with
			// whatever boxes were set before it.
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.tv_done:
			// Only the seven day boxes are tested, not cb_select; one checked day is enough to
			// continue.
			if (((CheckBox) findViewById(R.id.cb_sun)).isChecked() == false
					&& ((CheckBox) findViewById(R.id.cb_mon)).isChecked() == false
					&& ((CheckBox) findViewById(R.id.cb_tues)).isChecked() == false
					&& ((CheckBox) findViewById(R.id.cb_wed)).isChecked() == false
					&& ((CheckBox) findViewById(R.id.cb_thur)).isChecked() == false
					&& ((CheckBox) findViewById(R.id.cb_fri)).isChecked() == false
					&& ((CheckBox) findViewById(R.id.cb_sat)).isChecked() == false) {
				Toast.makeText(getApplicationContext(), "Please select day",
						Toast.LENGTH_SHORT).show();
			} else {
				// Starts empty so the first checked day is written without a leading comma, and
				// each later day is appended after a comma. For example, checking Sunday and
				// Wednesday gives "Sunday,Wednesday".
				String days = "";

				// When select-all is checked, the phrase is returned in place of the seven names.
				// Checking the last missing day also checks select-all, so picking every day one
				// by one returns the phrase too.
				if (((CheckBox) findViewById(R.id.cb_select)).isChecked()) {
					days = "Every Day of the week";
				} else {
					// Days are tested from Sunday through Saturday, so this sequence fixes the
					// output order, not the order in which the user tapped them.
					if (((CheckBox) findViewById(R.id.cb_sun)).isChecked()) {
						if (days.equalsIgnoreCase("")) {
							days = "Sunday";
						} else {
							days = days + "," + "Sunday";
						}
					}
					if (((CheckBox) findViewById(R.id.cb_mon)).isChecked()) {
						if (days.equalsIgnoreCase("")) {
							days = "Monday";
						} else {
							days = days + "," + "Monday";
						}
					}
					if (((CheckBox) findViewById(R.id.cb_tues)).isChecked()) {
						if (days.equalsIgnoreCase("")) {
							days = "Tuesday";
						} else {
							days = days + "," + "Tuesday";
						}
					}
					if (((CheckBox) findViewById(R.id.cb_wed)).isChecked()) {
						if (days.equalsIgnoreCase("")) {
							days = "Wednesday";
						} else {
							days = days + "," + "Wednesday";
						}
					}
					if (((CheckBox) findViewById(R.id.cb_thur)).isChecked()) {
						if (days.equalsIgnoreCase("")) {
							days = "Thursday";
						} else {
							days = days + "," + "Thursday";
						}
					}
					if (((CheckBox) findViewById(R.id.cb_fri)).isChecked()) {
						if (days.equalsIgnoreCase("")) {
							days = "Friday";
						} else {
							days = days + "," + "Friday";
						}
					}
					if (((CheckBox) findViewById(R.id.cb_sat)).isChecked()) {
						if (days.equalsIgnoreCase("")) {
							days = "Saturday";
						} else {
							days = days + "," + "Saturday";
						}
					}
				}

				// The caller reads the result under the "selected" key. setResult comes before
				// finish so the result is delivered when this screen closes.
				Intent intent = new Intent();
				intent.putExtra("selected", days);
				setResult(RESULT_OK, intent);
				finish();
			}

			break;

		// As long as changes go through these row handlers, select-all is checked exactly when all
		// seven day boxes are checked.
		case R.id.rl_select:

			// Toggles all eight boxes together based on the current state of select-all: if it is
			// checked, everything is cleared; if not, everything is set.
			if (((CheckBox) findViewById(R.id.cb_select)).isChecked()) {
				((CheckBox) findViewById(R.id.cb_select)).setChecked(false);
				((CheckBox) findViewById(R.id.cb_sun)).setChecked(false);
				((CheckBox) findViewById(R.id.cb_mon)).setChecked(false);
				((CheckBox) findViewById(R.id.cb_tues)).setChecked(false);
				((CheckBox) findViewById(R.id.cb_wed)).setChecked(false);
				((CheckBox) findViewById(R.id.cb_thur)).setChecked(false);
				((CheckBox) findViewById(R.id.cb_fri)).setChecked(false);
				((CheckBox) findViewById(R.id.cb_sat)).setChecked(false);
			} else {
				((CheckBox) findViewById(R.id.cb_select)).setChecked(true);
				((CheckBox) findViewById(R.id.cb_sun)).setChecked(true);
				((CheckBox) findViewById(R.id.cb_mon)).setChecked(true);
				((CheckBox) findViewById(R.id.cb_tues)).setChecked(true);
				((CheckBox) findViewById(R.id.cb_wed)).setChecked(true);
				((CheckBox) findViewById(R.id.cb_thur)).setChecked(true);
				((CheckBox) findViewById(R.id.cb_fri)).setChecked(true);
				((CheckBox) findViewById(R.id.cb_sat)).setChecked(true);
			}
			break;

		// Every day row follows one pattern. Unchecking a day also clears select-all, since not
		// every day is chosen any more. Checking a day sets select-all only once all seven day
		// boxes are checked.
		case R.id.rl_sunday:
			if (((CheckBox) findViewById(R.id.cb_sun)).isChecked()) {
				((CheckBox) findViewById(R.id.cb_select)).setChecked(false);
				((CheckBox) findViewById(R.id.cb_sun)).setChecked(false);
			} else {
				((CheckBox) findViewById(R.id.cb_sun)).setChecked(true);

				// Example: with Monday to Saturday already checked, checking Sunday makes this
				// test pass, and select-all becomes checked.
				if (((CheckBox) findViewById(R.id.cb_sun)).isChecked()
						&& ((CheckBox) findViewById(R.id.cb_mon)).isChecked()
						&& ((CheckBox) findViewById(R.id.cb_tues)).isChecked()
						&& ((CheckBox) findViewById(R.id.cb_wed)).isChecked()
						&& ((CheckBox) findViewById(R.id.cb_thur)).isChecked()
						&& ((CheckBox) findViewById(R.id.cb_fri)).isChecked()
						&& ((CheckBox) findViewById(R.id.cb_sat)).isChecked()) {
					((CheckBox) findViewById(R.id.cb_select)).setChecked(true);
				}
			}
			break;

		// Same toggle as the Sunday row, applied to cb_mon.
		case R.id.rl_monday:
			if (((CheckBox) findViewById(R.id.cb_mon)).isChecked()) {
				((CheckBox) findViewById(R.id.cb_select)).setChecked(false);
				((CheckBox) findViewById(R.id.cb_mon)).setChecked(false);
			} else {
				((CheckBox) findViewById(R.id.cb_mon)).setChecked(true);
				if (((CheckBox) findViewById(R.id.cb_sun)).isChecked()
						&& ((CheckBox) findViewById(R.id.cb_mon)).isChecked()
						&& ((CheckBox) findViewById(R.id.cb_tues)).isChecked()
						&& ((CheckBox) findViewById(R.id.cb_wed)).isChecked()
						&& ((CheckBox) findViewById(R.id.cb_thur)).isChecked()
						&& ((CheckBox) findViewById(R.id.cb_fri)).isChecked()
						&& ((CheckBox) findViewById(R.id.cb_sat)).isChecked()) {
					((CheckBox) findViewById(R.id.cb_select)).setChecked(true);
				}
			}

			break;
		// Same toggle, applied to cb_tues.
		case R.id.rl_tuesday:
			if (((CheckBox) findViewById(R.id.cb_tues)).isChecked()) {
				((CheckBox) findViewById(R.id.cb_select)).setChecked(false);
				((CheckBox) findViewById(R.id.cb_tues)).setChecked(false);
			} else {
				((CheckBox) findViewById(R.id.cb_tues)).setChecked(true);
				if (((CheckBox) findViewById(R.id.cb_sun)).isChecked()
						&& ((CheckBox) findViewById(R.id.cb_mon)).isChecked()
						&& ((CheckBox) findViewById(R.id.cb_tues)).isChecked()
						&& ((CheckBox) findViewById(R.id.cb_wed)).isChecked()
						&& ((CheckBox) findViewById(R.id.cb_thur)).isChecked()
						&& ((CheckBox) findViewById(R.id.cb_fri)).isChecked()
						&& ((CheckBox) findViewById(R.id.cb_sat)).isChecked()) {
					((CheckBox) findViewById(R.id.cb_select)).setChecked(true);
				}
			}

			break;
		// Same toggle, applied to cb_wed.
		case R.id.rl_wednesday:
			if (((CheckBox) findViewById(R.id.cb_wed)).isChecked()) {
				((CheckBox) findViewById(R.id.cb_select)).setChecked(false);
				((CheckBox) findViewById(R.id.cb_wed)).setChecked(false);
			} else {
				((CheckBox) findViewById(R.id.cb_wed)).setChecked(true);
				if (((CheckBox) findViewById(R.id.cb_sun)).isChecked()
						&& ((CheckBox) findViewById(R.id.cb_mon)).isChecked()
						&& ((CheckBox) findViewById(R.id.cb_tues)).isChecked()
						&& ((CheckBox) findViewById(R.id.cb_wed)).isChecked()
						&& ((CheckBox) findViewById(R.id.cb_thur)).isChecked()
						&& ((CheckBox) findViewById(R.id.cb_fri)).isChecked()
						&& ((CheckBox) findViewById(R.id.cb_sat)).isChecked()) {
					((CheckBox) findViewById(R.id.cb_select)).setChecked(true);
				}
			}

			break;
		// Same toggle, applied to cb_thur.
		case R.id.rl_thursday:
			if (((CheckBox) findViewById(R.id.cb_thur)).isChecked()) {
				((CheckBox) findViewById(R.id.cb_select)).setChecked(false);
				((CheckBox) findViewById(R.id.cb_thur)).setChecked(false);
			} else {
				((CheckBox) findViewById(R.id.cb_thur)).setChecked(true);
				if (((CheckBox) findViewById(R.id.cb_sun)).isChecked()
						&& ((CheckBox) findViewById(R.id.cb_mon)).isChecked()
						&& ((CheckBox) findViewById(R.id.cb_tues)).isChecked()
						&& ((CheckBox) findViewById(R.id.cb_wed)).isChecked()
						&& ((CheckBox) findViewById(R.id.cb_thur)).isChecked()
						&& ((CheckBox) findViewById(R.id.cb_fri)).isChecked()
						&& ((CheckBox) findViewById(R.id.cb_sat)).isChecked()) {
					((CheckBox) findViewById(R.id.cb_select)).setChecked(true);
				}
			}

			break;
		// Same toggle, applied to cb_fri.
		case R.id.rl_friday:
			if (((CheckBox) findViewById(R.id.cb_fri)).isChecked()) {
				((CheckBox) findViewById(R.id.cb_select)).setChecked(false);
				((CheckBox) findViewById(R.id.cb_fri)).setChecked(false);
			} else {
				((CheckBox) findViewById(R.id.cb_fri)).setChecked(true);
				if (((CheckBox) findViewById(R.id.cb_sun)).isChecked()
						&& ((CheckBox) findViewById(R.id.cb_mon)).isChecked()
						&& ((CheckBox) findViewById(R.id.cb_tues)).isChecked()
						&& ((CheckBox) findViewById(R.id.cb_wed)).isChecked()
						&& ((CheckBox) findViewById(R.id.cb_thur)).isChecked()
						&& ((CheckBox) findViewById(R.id.cb_fri)).isChecked()
						&& ((CheckBox) findViewById(R.id.cb_sat)).isChecked()) {
					((CheckBox) findViewById(R.id.cb_select)).setChecked(true);
				}
			}
			break;
		// Same toggle, applied to cb_sat. For example, unchecking Saturday when every day was
		// chosen leaves six days and clears select-all, so Done then returns the six names instead
		// of the phrase.
		case R.id.rl_saturday:
			if (((CheckBox) findViewById(R.id.cb_sat)).isChecked()) {
				((CheckBox) findViewById(R.id.cb_select)).setChecked(false);
				((CheckBox) findViewById(R.id.cb_sat)).setChecked(false);
			} else {
				((CheckBox) findViewById(R.id.cb_sat)).setChecked(true);
				if (((CheckBox) findViewById(R.id.cb_sun)).isChecked()
						&& ((CheckBox) findViewById(R.id.cb_mon)).isChecked()
						&& ((CheckBox) findViewById(R.id.cb_tues)).isChecked()
						&& ((CheckBox) findViewById(R.id.cb_wed)).isChecked()
						&& ((CheckBox) findViewById(R.id.cb_thur)).isChecked()
						&& ((CheckBox) findViewById(R.id.cb_fri)).isChecked()
						&& ((CheckBox) findViewById(R.id.cb_sat)).isChecked()) {
					((CheckBox) findViewById(R.id.cb_select)).setChecked(true);
				}
			}
			break;
		}
	}
}
