/*
 * Loads frequently asked questions from the server and shows them as an expandable list, with each
 * question as a group and its answer as the group's only child. onCreateView builds the view once,
 * attaches an adapter over the shared questions list and answer map, and starts the "faq" request
 * through NetworkHandler. getServerResponse, given the reply, fills those same two collections and
 * sets a new adapter. A group click listener remembers the last clicked group, so clicking another
 * group collapses the earlier one and swaps the open and closed icons. After each layout the
 * expand indicator is placed 70 dp in from the list's right edge.
 */
package com.quabeza.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.lanlato.HomeScreen;
import com.lanlato.R;
import com.quabeza.bean.RequestBean;
import com.quabeza.network.NetworkHandler;
import com.quabeza.utils.UtilFunction;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FAQ extends Fragment {
	private View rootView;
	/**
	 * Group titles in display order, read directly by the adapter. The map below keys each answer
	 * by its question text, so two identical questions share one entry and the later answer
	 * replaces the earlier one.
	 */
	private ArrayList<String> questions = new ArrayList<String>();

	private ExpandableListView expListView;
	private HashMap<String, List<FilterOption>> _listDataChild = new HashMap<String, List<FilterOption>>();

	private ExpandableListAdapter adapter;
	/**
	 * lastposition is the group clicked last, or -1 before any click. sameTab records whether that
	 * group is currently expanded and flips on repeated clicks of the same group. lastView is that
	 * group's row view, kept so its icon can be restored when a different group is clicked.
	 */
	private int lastposition = -1;
	private boolean sameTab = true;
	private View lastView = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Sets up the host screen's header only when the fragment sits in HomeScreen: back button
		// shown, bag on the right, title "FAQs".
		if (getActivity() instanceof HomeScreen) {
			((HomeScreen) getActivity()).menuVisibityGone();
			((HomeScreen) getActivity()).backVisibityVisible();
			((HomeScreen) getActivity()).setLeftStatus("onlymenu");
			((HomeScreen) getActivity()).setRightStatus("bag");
			((HomeScreen) getActivity()).bagOn();
			((HomeScreen) getActivity()).setTitle("FAQs");
			((HomeScreen) getActivity()).setHometitleGone();
		}
		// The view is built once and kept. On later calls it is detached from its old parent, if it
		// still has one, because a view can have only one parent.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.faq, null);
			expListView = (ExpandableListView) rootView
					.findViewById(R.id.exp_list);
			final ViewTreeObserver vto = expListView.getViewTreeObserver();
			adapter = new ExpandableListAdapter(getActivity(), questions,
					_listDataChild, "");
			expListView.setAdapter(adapter);
			// The request starts while both collections are still empty, so the list first shows
			// no groups until the reply is handled.
			getFAQs();
			// The listener runs after every layout pass, when getRight and getWidth hold real
			// sizes. Left bound = right edge − 70 dp, right bound = width; e.g. right 720 px at
			// density 2.0 gives 720 − 140 = 580. Before API 18 setIndicatorBounds is used, from
			// then on the relative variant.
			vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

				@SuppressLint("NewApi")
				@Override
				public void onGlobalLayout() {
					if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
						expListView.setIndicatorBounds(expListView.getRight()
								- convertToPixel(70, getActivity()),
								expListView.getWidth());
					} else {
						expListView.setIndicatorBoundsRelative(expListView
								.getRight()
								- convertToPixel(70, getActivity()),
								expListView.getWidth());
					}
				}
			});

			// Returning true from onGroupClick stops the list's own expand/collapse toggle, so
			// this listener alone decides which group is open.
			expListView
					.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
						@Override
						public boolean onGroupClick(ExpandableListView parent,
								View v, int groupPosition, long id) {
							// A repeat click on the same group toggles it: collapse and show the
							// parent icon when it was open, otherwise expand and hide it.
							if (lastposition == groupPosition) {
								if (sameTab) {
									v.findViewById(R.id.iv_parent)
											.setVisibility(View.VISIBLE);
									adapter.getChildView(groupPosition, 0,
											false, null, null)
											.findViewById(R.id.iv_child)
											.setVisibility(View.GONE);
									expListView.collapseGroup(groupPosition);
									sameTab = false;
								} else {
									v.findViewById(R.id.iv_parent)
											.setVisibility(View.GONE);
									adapter.getChildView(groupPosition, 0,
											false, null, null)
											.findViewById(R.id.iv_child)
											.setVisibility(View.VISIBLE);
									expListView.expandGroup(groupPosition);
									sameTab = true;
								}
							} else {
								// A click on a new group expands it and collapses the previous
								// one. The second expandGroup call re-expands the new group after
								// the collapse. When lastposition is -1 no earlier group exists,
								// so only the new one changes.
								if (lastposition != -1)
									adapter.getChildView(lastposition, 0,
											false, null, null)
											.findViewById(R.id.iv_child)
											.setVisibility(View.GONE);
								adapter.getChildView(groupPosition, 0, false,
										null, null)
										.findViewById(R.id.iv_child)
										.setVisibility(View.VISIBLE);
								expListView.expandGroup(groupPosition);
								expListView.collapseGroup(lastposition);
								expListView.expandGroup(groupPosition);
								if (lastView != null)
									lastView.findViewById(R.id.iv_parent)
											.setVisibility(View.VISIBLE);
								v.findViewById(R.id.iv_parent).setVisibility(
										View.GONE);
								sameTab = true;
							}
							// Stored after either branch so the next click can compare against
							// this group and reach its row view.
							lastposition = groupPosition;
							lastView = v;

							return true;
						}
					});
		} else if (rootView.getParent() != null) {
			((ViewGroup) rootView.getParent()).removeView(rootView);
		}
		return rootView;
	}

	/**
	 * Sends an empty multipart body under method name "faq" with the loader shown; any exception
	 * while building or starting the request is only logged.
	 */
	public void getFAQs() {
		MultipartEntity reqEntity = new MultipartEntity(
				HttpMultipartMode.BROWSER_COMPATIBLE);

		try {

			RequestBean rBean = new RequestBean();
			rBean.setActivity(getActivity());
			rBean.setFragment(this);
			rBean.setLoader(true);
			rBean.setMethodName("faq");
			NetworkHandler networkHandler = new NetworkHandler(rBean);
			networkHandler.execute(reqEntity);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("IsCareNeeded", "Exception=" + e.toString());
		}
	}

	/**
	 * Acts only when status equals "SUCCESS" (any case) and response.Faq is present and not null.
	 * A missing "question" or "answer" in an item throws JSONException, which is caught below, and
	 * items added before it stay in the lists. Nothing is cleared first, so a second reply appends
	 * to the existing groups.
	 */
	public void getServerResponse(JSONObject responseData) {
		try {
			if (responseData != null && !responseData.isNull("status")
					&& responseData.getString("status").equalsIgnoreCase("SUCCESS")) {
				if (!responseData.isNull("response") && responseData.getJSONObject("response").has("Faq") && !responseData.getJSONObject("response").isNull("Faq")) {
					JSONArray array = responseData.getJSONObject("response")
							.getJSONArray("Faq");
					for (int i = 0; i < array.length(); i++) {
						questions.add(array.getJSONObject(i).getString("question"));
						ArrayList<FilterOption> answers = new ArrayList<FilterOption>();
						FilterOption op = new FilterOption();
						op.filterName = array.getJSONObject(i).getString(
								"answer");
						answers.add(op);
						// questions.get(i) is this item's question only when questions was empty before
						// the loop.
						_listDataChild.put(questions.get(i), answers);
					}
					// A new adapter over the same filled collections replaces the one set in
					// onCreateView, so the list redraws with the loaded questions.
					expListView = (ExpandableListView) rootView
							.findViewById(R.id.exp_list);
					expListView.getViewTreeObserver();
					adapter = new ExpandableListAdapter(getActivity(), questions,
							_listDataChild, "");
					expListView.setAdapter(adapter);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Holds one answer's text in filterName; value is not read anywhere in this class.
	 */
	public class FilterOption {
		public String filterName;
		public boolean value;
	}

	/**
	 * Resolves group position → header string from the list → child list from the map. getChild
	 * and getChildrenCount throw a NullPointerException when a header has no entry in the map.
	 */
	public class ExpandableListAdapter extends BaseExpandableListAdapter {

		private Context _context;
		private List<String> _listDataHeader; // header titles
		// child data in format of header title, child title
		private HashMap<String, List<FilterOption>> _listDataChild;
		private String type;

		public ExpandableListAdapter(
				Context context,
				List<String> listDataHeader,
				HashMap<String, List<FilterOption>> listChildData, String type) {
			this._context = context;
			this._listDataHeader = listDataHeader;
			this._listDataChild = listChildData;
			this.type = type;
		}

		/**
		 * Swaps the referenced header list, child map and type string.
		 */
		public void updateList(List<String> listDataHeader,
				HashMap<String, List<FilterOption>> listChildData, String type) {
			this._listDataHeader = listDataHeader;
			this._listDataChild = listChildData;
			this.type = type;
		}

		@Override
		public Object getChild(int groupPosition, int childPosititon) {
			return this._listDataChild.get(
					this._listDataHeader.get(groupPosition)).get(childPosititon);
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		/**
		 * Reuses convertView when one is passed, otherwise inflates faq_list_item. It then writes
		 * the answer text and sets the Arial typeface, using the outer fragment's activity for
		 * assets.
		 */
		@Override
		public View getChildView(int groupPosition, final int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {

			final FilterOption childText = (FilterOption) getChild(
					groupPosition, childPosition);
			if (convertView == null) {
				LayoutInflater infalInflater = (LayoutInflater) this._context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = infalInflater.inflate(R.layout.faq_list_item,
						null);
			}

			TextView txtListChild = (TextView) convertView
					.findViewById(R.id.lblListItem);

			txtListChild.setText(childText.filterName);
			UtilFunction.TypeFaceArial(txtListChild, getActivity()
					.getAssets());
			return convertView;
		}

		/**
		 * Returns the size of the header's answer list, which is 1 for every entry built by
		 * getServerResponse.
		 */
		@Override
		public int getChildrenCount(int groupPosition) {
			return this._listDataChild.get(
					this._listDataHeader.get(groupPosition)).size();
		}

		@Override
		public Object getGroup(int groupPosition) {
			return this._listDataHeader.get(groupPosition);
		}

		@Override
		public int getGroupCount() {
			return this._listDataHeader.size();
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		/**
		 * Numbers headers from 1, so position 0 with title "How to order?" shows "1. How to
		 * order?".
		 */
		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {

			String headerTitle = (String) getGroup(groupPosition);
			if (convertView == null) {
				LayoutInflater infalInflater = (LayoutInflater) this._context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = infalInflater.inflate(R.layout.faq_list_group,
						null);
			}

			TextView lblListHeader = (TextView) convertView
					.findViewById(R.id.lblListHeader);
			UtilFunction.TypeFaceArial(lblListHeader, getActivity()
					.getAssets());
			lblListHeader.setText((groupPosition + 1) + ". " + headerTitle);
			return convertView;
		}

		/**
		 * Ids are plain positions, so they are reported as unstable.
		 */
		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}
	}

	/**
	 * Converts dp to pixels as dp × density, rounded by adding 0.5 before truncating: 70 dp at
	 * density 1.5 gives 105.5, which becomes 105. A null context yields 0.
	 */
	public final int convertToPixel(int inputDP, Context context) {
		int value = 0;
		if (context != null)
			value = (int) (context.getResources().getDisplayMetrics().density
					* inputDP + 0.5f);
		return value;
	}
}
