/*
 * Shows the filter groups of the FilterBean passed under "filter" as an expandable list, with one
 * child row for each value, and records the user's choices. Choices are tracked in three places
 * that the adapter keeps in step: the bean's per-value status flags, the filters map from group
 * key to chosen value, and prevFilter, the earlier choices passed under "selected_filter". Apply
 * fills filters with earlier choices for groups not picked now, hands it to the target fragment's
 * setFilter and pops the back stack. Clear resets every flag, empties prevFilter, calls
 * setClearFilter(null) and pops. The target fragment is cast to SubCategoryDetails in both cases.
 */
package com.quabeza.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanlato.HomeScreen;
import com.lanlato.R;
import com.quabeza.bean.FilterBean;
import com.quabeza.utils.UtilFunction;

import java.util.HashMap;
import java.util.Set;
import java.util.StringTokenizer;

public class Filter extends Fragment implements OnClickListener{

	private View rootView;
	/**
	 * Source of the group keys and their values, and holder of each value's selected flag; the
	 * adapter reads it for every group and row.
	 */
	FilterBean filterBean;
	/**
	 * Group key to chosen value text, built as rows are drawn and tapped; this is the map sent on
	 * Apply.
	 */
	HashMap<String,String>filters;
	ExpandableListView expListView;
	ExpandableListAdapter adapter;
	/**
	 * Starts empty so the containsKey checks in the adapter work when no "selected_filter"
	 * argument is given.
	 */
	HashMap<String,String> prevFilter=new HashMap<>();
		
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		filterBean=(FilterBean) getArguments().getParcelable("filter");
		filters=new HashMap<String, String>();
		// The host's header is changed only when the fragment sits in a HomeScreen.
		if(getActivity() instanceof HomeScreen){
			((HomeScreen)getActivity()).menuVisibityGone();
			((HomeScreen)getActivity()).setHometitleGone();
			((HomeScreen)getActivity()).backVisibityInvisible();
			((HomeScreen)getActivity()).setRightStatus("close");
			((HomeScreen)getActivity()).crossOn();
			((HomeScreen)getActivity()).setTitle("Filter");
		}
		rootView = inflater.inflate(R.layout.filter,null);
		rootView.findViewById(R.id.rl_clear).setOnClickListener(this);
		rootView.findViewById(R.id.rl_apply).setOnClickListener(this);
		expListView = (ExpandableListView) rootView.findViewById(R.id.exp_list);
		ViewTreeObserver vto = expListView.getViewTreeObserver(); 
		adapter = new ExpandableListAdapter(getActivity(), "");
		expListView.setAdapter(adapter);
		
		// Runs after layout, when getRight and getWidth hold real sizes, and places the group
		// indicator in a band 70dp wide at the right edge. At density 3.0 on a list with right
		// edge 1080 and width 1080, the indicator spans 870 to 1080. The listener stays
		// registered, so this repeats on every layout pass.
		vto.addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
		    @SuppressWarnings("deprecation")
			@Override
		    @SuppressLint("NewApi")
		    public void onGlobalLayout() {
		    	if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2)
		    		expListView.setIndicatorBounds(expListView.getRight()- convertToPixel(70,getActivity()), expListView.getWidth());
		        else 
		        	expListView.setIndicatorBoundsRelative(expListView.getRight()- convertToPixel(70,getActivity()), expListView.getWidth());
		        }
		    });
		
		if (getArguments()!=null && getArguments().containsKey("selected_filter")) {
			// Replaces the empty default with the earlier choices; for Discount the stored value
			// has no "%", which the adapter relies on when matching.
			prevFilter=(HashMap<String,String>)getArguments().getSerializable("selected_filter");
			Log.e("maa", prevFilter.toString());
		}
		
		return rootView;
			}

	public final int convertToPixel(int inputDP, Context context) {

        if (context != null) {
            final float scale = context.getResources().getDisplayMetrics().density;
            // Rounds dp to pixels: 70dp at density 2.0 gives 140.5, returned as 140. With no
            // context it returns 0.
            return (int) (inputDP * scale + 0.5f);
        } else {
            return 0;
        }
    }
	
	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.rl_clear:
			// Resets the flag of every value in every group of the bean.
			for (int i = 0; i < filterBean.getAllKeys().size(); i++) {
				for (int j = 0; j < filterBean.getValues(i).size() ; j++) {
					filterBean.setValueStatus(i, j, false);
				}
			}
			prevFilter.clear();
			((SubCategoryDetails) getTargetFragment()).setClearFilter(null);
			getActivity().getSupportFragmentManager().popBackStack();
			break;

		case R.id.rl_apply:
			// Earlier choices only fill groups the user did not pick now. With prevFilter {Size=M,
			// Color=Red} and filters {Color=Blue}, the map sent is {Color=Blue, Size=M}.
			if (prevFilter!=null) {
				for(int i=0;i<prevFilter.size();i++){}
				Set<String> keys=prevFilter.keySet();
				for(String key:keys)
				{
				if(!filters.containsKey(key))
					filters.put(key, prevFilter.get(key));
				}
		}	
			((SubCategoryDetails)getTargetFragment()).setFilter(filters);
			getActivity().getSupportFragmentManager().popBackStack(); 
			break;

		default:
			break;
		}
	}

	/**
	 * Groups are the bean's keys and children its values; ids are plain positions. Reads and
	 * writes the fragment's bean and both maps.
	 */
	public class ExpandableListAdapter extends BaseExpandableListAdapter {


		private Context _context;
		private String type;
		
		public ExpandableListAdapter(Context context, String type) {
			this._context = context;
			this.type=type;
		}
		@Override
		public Object getChild(int groupPosititon, int childPosititon) {
			return filterBean.getValues(groupPosititon).get(childPosititon);
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public View getChildView(final int groupPosition, final int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {

			// Recycled rows are reused, so every state below is set again on each bind.
			if (convertView == null) {
				LayoutInflater infalInflater = (LayoutInflater) this._context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = infalInflater.inflate(R.layout.list_item, null);
			}


			final TextView txtListChild = (TextView) convertView
					.findViewById(R.id.lblListItem);
			final ImageView iconIv = (ImageView) convertView
					.findViewById(R.id.cb);
			// Clicking a selected icon clears the value's flag and removes the group from both
			// maps, so Apply no longer sends it. Otherwise the icon is selected only if the bean
			// already marks the value.
			iconIv.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					if(iconIv.isSelected()){
						filterBean.setValueStatus(groupPosition, childPosition, false);
						iconIv.setSelected(false);
						filterBean.setValueStatus(groupPosition, childPosition, false);
						iconIv.setBackground(getActivity().getResources().getDrawable(R.drawable.notselectedcircle35));
						filters.remove(filterBean.getAllKeys().get(groupPosition));
						prevFilter.remove(filterBean.getAllKeys().get(groupPosition));
					}else if(filterBean.getValueStatus(groupPosition, childPosition)){
						iconIv.setSelected(true);
						iconIv.setBackground(getActivity().getResources().getDrawable(R.drawable.selectedcircle35));
						filters.put(filterBean.getAllKeys().get(groupPosition),filterBean.getValues(groupPosition).get(childPosition));
					}
				}
			});
			
			// Discount values are shown with a percent sign, so "20" is shown as "20%".
			if (((String)getGroup(groupPosition)).equalsIgnoreCase("Discount")) {//add % to discount
				txtListChild.setText(filterBean.getValues(groupPosition).get(childPosition)+"%");
			}else {
				txtListChild.setText(filterBean.getValues(groupPosition).get(childPosition));
			}
			
			UtilFunction.TypeFaceAvenirLight(txtListChild,getActivity().getAssets());
			
			
			// Drawing a row whose flag is set also records it in filters, so filters fills as rows
			// bind, not only on taps.
			if(filterBean.getValueStatus(groupPosition, childPosition)){
				iconIv.setSelected(true);
				filters.put(filterBean.getAllKeys().get(groupPosition),filterBean.getValues(groupPosition).get(childPosition));
			}else
				iconIv.setSelected(false);
			
			
			
			// Hides the divider under the last child of each group.
			if(isLastChild)
				convertView.findViewById(R.id.line).setVisibility(View.GONE);
			else
				convertView.findViewById(R.id.line).setVisibility(View.VISIBLE);

			// A row tap keeps one choice per group: it clears every flag in the group, sets this
			// one and records it in filters. It also drops any earlier choice for the group from
			// prevFilter, so neither the highlight below nor the Apply merge brings that choice
			// back. The redraw then shows the other rows as not selected.
			convertView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					for (int i = 0; i < filterBean.getValues(groupPosition).size(); i++) 
						filterBean.setValueStatus(groupPosition, i, false);

					filterBean.setValueStatus(groupPosition, childPosition, true);
					filters.put(filterBean.getAllKeys().get(groupPosition),filterBean.getValues(groupPosition).get(childPosition));
					if(prevFilter!=null && prevFilter.containsKey(filterBean.getAllKeys().get(groupPosition)))
						prevFilter.remove(filterBean.getAllKeys().get(groupPosition));
					notifyDataSetChanged();
				}
			});
			// A group still holding an earlier choice highlights the row whose text matches it.
			if (prevFilter!=null && prevFilter.containsKey(filterBean.getAllKeys().get(groupPosition))) {
				String key=filterBean.getAllKeys().get(groupPosition);
				if (key.equalsIgnoreCase("Discount")) {
					// "20%" split on "%" gives "20", which is compared with the stored "20".
					if (prevFilter.get(key).equals(new StringTokenizer( txtListChild.getText().toString(),"%").nextToken())) {
						iconIv.setSelected(true);
					}
				}else {
					if (prevFilter.get(key).equals(txtListChild.getText().toString())) {
						iconIv.setSelected(true);
					}
				}
					
			}
			

			return convertView;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return filterBean.getValues(groupPosition).size();
		}

		@Override
		public Object getGroup(int groupPosition) {
			return filterBean.getAllKeys().get(groupPosition);
		}

		@Override
		public int getGroupCount() {
			return filterBean.getAllKeys().size();
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			String headerTitle = (String) getGroup(groupPosition);
			if (convertView == null) {
				LayoutInflater infalInflater = (LayoutInflater) this._context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = infalInflater.inflate(R.layout.list_group, null);
			}

			TextView lblListHeader = (TextView) convertView
					.findViewById(R.id.lblListHeader);
			UtilFunction.TypeFaceAvenirLight(lblListHeader,getActivity().getAssets());
			lblListHeader.setText(headerTitle);

		
			return convertView;
		}

		@Override
		public boolean hasStableIds() {
			// Ids are positions, so they are not stable across changes in the data.
			return false;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}
	}

}
