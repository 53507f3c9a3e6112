/*
 * Lets the user type a medicine name, sends the text to the server once typing pauses, and lists
 * the medicines and over-the-counter products in the reply. onCreateView builds the view once and
 * reuses it. The text watcher set up in searchbox schedules sideSearch, which posts a multipart
 * request through NetworkHandler. getServerResponse turns a reply whose requestKey is sideSearch
 * into a fresh datacontainer list and hands it to the adapter. The row click listener reads rows
 * by position from datacontainer, so that field and the adapter's list must always be the same
 * list; every path that replaces one also passes it to the other.
 */
package com.quabeza.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanlato.HomeScreen;
import com.lanlato.R;
import com.quabeza.bean.RequestBean;
import com.quabeza.imagelloader.ImageLoader;
import com.quabeza.network.NetworkHandler;
import com.quabeza.utils.UtilFunction;

import java.util.ArrayList;
import java.util.Calendar;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements View.OnClickListener only for the request link registered in onCreateView.
 */
public class SideSearchMedicine extends Fragment implements View.OnClickListener {
    /**
     * Kept across onCreateView calls, so coming back through the back stack shows the same view,
     * with its typed text and list, instead of inflating a new one.
     */
    private View                      rootView;
    /**
     * Created on the first empty-text change or the first reply, whichever comes first; later
     * updates go through init plus notifyDataSetChanged.
     */
    private SubCategoryDetailAdapter  adapter;
    /**
     * Replaced by a new list rather than cleared on each update, so any code holding the old list
     * keeps stale rows.
     */
    private ArrayList<DataContainer>  datacontainer;

    // Search
    private long time = 0;
    /**
     * Created on the first non-empty text change and reused; it holds at most the one pending
     * debounce check, because every change removes all of its callbacks first.
     */
    private Handler handler;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Listeners, fonts and the text watcher are attached only on this first build, so a reused
        // view never gets a second text watcher.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.side_search_medicine_home, null);
            rootView.findViewById(R.id.tv_request).setOnClickListener(this);
            // Posted 10 ms later rather than run here, so focus and the implicit soft-keyboard
            // request happen after this method has returned the view.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    rootView.findViewById(R.id.search_et).setFocusable(true);
                    rootView.findViewById(R.id.search_et).setFocusableInTouchMode(true);
                    rootView.findViewById(R.id.search_et).requestFocus();
                    InputMethodManager mgr = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    mgr.showSoftInput(rootView.findViewById(R.id.search_et), InputMethodManager.SHOW_IMPLICIT);
                }
            }, 10);
            ((ListView) rootView.findViewById(R.id.lv_list)).setOnScrollListener(new AbsListView.OnScrollListener() {

                @Override
                public void onScrollStateChanged(AbsListView arg0, int arg1) {
                    // Any change of scroll state hides the keyboard from whichever view has focus,
                    // not only from the search box.
                    View view = getActivity().getCurrentFocus();
                    if (view != null) {
                        InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                }

                public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {
                }
            });
            ((ListView) rootView.findViewById(R.id.lv_list)).setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                    hideKeyBoard();
                    // Dispatch on the row's itemType, ignoring case; a row whose type matches none
                    // of the three strings does nothing beyond hiding the keyboard.
                    if (datacontainer.get(arg2).typeOfMedicine.equalsIgnoreCase("Medicine")) {
                        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                        // Medicines open BuyMedicines with only the id; each branch replaces
                        // frame_container and adds to the back stack, so back returns to this
                        // search.
                        BuyMedicines buy = new BuyMedicines();
                        Bundle bundle = new Bundle();
                        bundle.putString("id", datacontainer.get(arg2).id);
                        buy.setArguments(bundle);
                        ft.replace(R.id.frame_container, buy);
                        ft.addToBackStack(null);
                        ft.commit();
                    } else if (datacontainer.get(arg2).typeOfMedicine.equalsIgnoreCase("OTC")) {
                        // OTC rows and "product" rows both open DeviceDetails with type "product";
                        // OTC rows add the extra type1 "otc".
                        DeviceDetails cat = new DeviceDetails();
                        Bundle bundle = new Bundle();
                        bundle.putString("title", datacontainer.get(arg2).name);
                        bundle.putString("id", datacontainer.get(arg2).id);
                        bundle.putString("type", "product");
                        bundle.putString("type1", "otc");
                        cat.setArguments(bundle);
                        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                        ft.replace(R.id.frame_container, cat);
                        ft.addToBackStack(null);
                        ft.commit();
                    } else if (datacontainer.get(arg2).typeOfMedicine.equalsIgnoreCase("product")) {
                        DeviceDetails cat = new DeviceDetails();
                        Bundle bundle = new Bundle();
                        bundle.putString("title", datacontainer.get(arg2).name);
                        bundle.putString("id", datacontainer.get(arg2).id);
                        bundle.putString("type", "product");
                        cat.setArguments(bundle);
                        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                        ft.replace(R.id.frame_container, cat);
                        ft.addToBackStack(null);
                        ft.commit();
                    }
                }
            });
            applyfonts();
            searchbox();
        } else {
            // A reused view may still be attached to the container it was last shown in; a view
            // can have only one parent, so adding it again without this removal makes Android
            // throw IllegalStateException.
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null)
                parent.removeView(rootView);
        }
        // The header is set on every call, including reuse, so that it is restored when returning
        // to this screen.
        if (getActivity() instanceof HomeScreen) {
            ((HomeScreen) getActivity()).menuVisibityGone();
            ((HomeScreen) getActivity()).backVisibityVisible();
            ((HomeScreen) getActivity()).setLeftStatus("onlymenu");
            ((HomeScreen) getActivity()).setRightStatus("bag");
            ((HomeScreen) getActivity()).bagOn();
            ((HomeScreen) getActivity()).setTitle("Search");
            ((HomeScreen) getActivity()).setHometitleGone();
        }
        return rootView;
    }

    private void applyfonts() {
        UtilFunction.TypeFaceAvenirBook((EditText) rootView.findViewById(R.id.search_et), getActivity().getAssets());
    }

    public void hideKeyBoard() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the keyboard with flags 0, unlike the scroll listener, which passes
        // HIDE_NOT_ALWAYS.
        imm.hideSoftInputFromWindow(rootView.findViewById(R.id.search_et).getWindowToken(), 0);
    }

    /**
     * Debounced search. The first non-empty change records the time. Each change, the first
     * included, cancels the pending check and posts a new one 500 ms out. When a check runs, it
     * searches if 500 ms or more have passed since the recorded time; otherwise it only moves
     * the time forward. Example: a change at 1000 ms sets time; a change at 1200 ms posts a check
     * for 1700 ms. At 1700 ms, 700 ms have passed, so a search runs.
     */
    private void searchbox() {
        ((EditText) rootView.findViewById(R.id.search_et)).addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(final CharSequence arg0, int arg1, int arg2, int arg3) {
                // Only non-empty text starts a search; the progress bar is shown right away and
                // stays until a reply hides it.
                if (arg0.length() > 0) {
                    rootView.findViewById(R.id.pb).setVisibility(View.VISIBLE);
                    // time is set only while it is still 0, so it records the first non-empty
                    // change.
                    if (time == 0) {
                        time = Calendar.getInstance().getTimeInMillis();
                    }
                    if (handler != null) {
                        // removeCallbacksAndMessages(null) drops every pending runnable on this
                        // handler, so only the check from the latest change survives.
                        handler.removeCallbacksAndMessages(null);
                    } else {
                        handler = new Handler();
                    }
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // The elapsed time is measured from the recorded time, not from this
                            // change, which is why a change made right after an old recorded time
                            // searches 500 ms later.
                            if (Calendar.getInstance().getTimeInMillis() - time >= 500) {
                                sideSearch(arg0.toString());
                                Log.e("string search", "" + arg0);
                            } else {
                                // When under 500 ms have passed, this check sends nothing and
                                // posts no new check; it only moves time to now for the next
                                // change.
                                time = Calendar.getInstance().getTimeInMillis();
                            }
                        }
                    }, 500);
                } else {
                    // Clearing the text empties the list; the adapter is created here if no search
                    // reply has arrived yet.
                    if (adapter == null) {
                        datacontainer = new ArrayList<DataContainer>();
                        adapter = new SubCategoryDetailAdapter(getActivity(), datacontainer);
                        ((ListView) rootView.findViewById(R.id.lv_list)).setAdapter(adapter);
                    } else {
                        datacontainer = new ArrayList<DataContainer>();
                        adapter.init(datacontainer);
                        adapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

            }

            @Override
            public void afterTextChanged(Editable arg0) {

            }
        });
    }

    /**
     * Sends the text as one form field, "medicine". The loader is off because the inline progress
     * bar already shows activity. A failure while building the request is caught and logged, so no
     * reply arrives and the progress bar stays visible.
     */
    public void sideSearch(String text) {
        MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
        try {
            // Request Bean
            RequestBean rBean = new RequestBean();
            // Fragment or activity from where you are calling
            rBean.setActivity(getActivity());
            rBean.setFragment(this);
            // ProgressDialog :- true if you want to show ProgressDialog
            // , false if you dont want to show
            rBean.setLoader(false);
            // getServerResponse acts only on replies whose requestKey equals "sideSearch",
            // ignoring case.
            rBean.setMethodName("sideSearch");
            reqEntity.addPart("medicine", new StringBody(text));
            NetworkHandler networkHandler = new NetworkHandler(rBean);
            networkHandler.execute(reqEntity);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("IsCareNeeded", "Exception=" + e.toString());
        }
    }

    /**
     * Handles three cases: a SUCCESS reply fills the list, any other non-null reply empties it,
     * and a null reply shows a toast. In the first two, the progress bar is hidden only if parsing
     * gets that far. A JSONException from a missing key is caught and printed, which leaves the
     * previous list on screen.
     */
    public void getServerResponse(JSONObject responseData) {
        try {
            if (responseData != null && !responseData.isNull("status") && responseData.getString("status").equalsIgnoreCase("SUCCESS")) {
                if (responseData.getString("requestKey").equalsIgnoreCase("sideSearch")) {
                    // A success hides the not-found layout and the progress bar before parsing.
                    rootView.findViewById(R.id.ll).setVisibility(View.GONE);
                    rootView.findViewById(R.id.pb).setVisibility(View.GONE);
                    datacontainer = new ArrayList<DataContainer>();
                    JSONArray ar;
                    // Medicine items must carry all seven keys; getString throws JSONException for
                    // a missing one, which abandons the whole reply after the progress bar is
                    // already hidden.
                    if (!responseData.isNull("medicine")) {
                        ar = responseData.getJSONArray("medicine");
                        if (ar != null && ar.length() > 0) {
                            for (int i = 0; i < ar.length(); i++) {
                                JSONObject obj = ar.getJSONObject(i);
                                DataContainer d = new DataContainer();
                                d.id = obj.getString("id");
                                d.name = obj.getString("name");
                                d.typeOfMedicine = obj.getString("itemType");
                                d.type = obj.getString("type");
                                d.image = obj.getString("image");
                                d.Manufacturers = obj.getString("Manufacturers");
                                d.packdetails = obj.getString("packdetails");
                                datacontainer.add(d);
                            }
                        }
                    }
                    // OTC items come after medicines in the list and never set type. Manufacturers
                    // is read only when present and otherwise stays null, so the row's company
                    // text is empty.
                    if (!responseData.isNull("otcProduct")) {
                        ar = responseData.getJSONArray("otcProduct");
                        if (ar != null && ar.length() > 0) {
                            for (int i = 0; i < ar.length(); i++) {
                                JSONObject obj = ar.getJSONObject(i);
                                DataContainer d = new DataContainer();
                                d.id = obj.getString("id");
                                d.name = obj.getString("name");
                                d.typeOfMedicine = obj.getString("itemType");
                                d.image = obj.getString("image");
                                if (obj.has("Manufacturers")) {
                                    d.Manufacturers = obj.getString("Manufacturers");
                                }
                                d.packdetails = obj.getString("packdetails");
                                datacontainer.add(d);
                            }
                        }
                    }
                    // The adapter is created on first use; afterwards the same adapter is pointed
                    // at the new list and told to redraw.
                    if (adapter == null) {
                        adapter = new SubCategoryDetailAdapter(getActivity(), datacontainer);
                        ((ListView) rootView.findViewById(R.id.lv_list)).setAdapter(adapter);
                    } else {
                        adapter.init(datacontainer);
                        adapter.notifyDataSetChanged();
                    }
                }
            } else if (responseData != null) {
                // Get error
                if (responseData != null && !responseData.isNull("status") && responseData.getString("status").equalsIgnoreCase("FAILURE")) {
                    if (responseData.getString("requestKey").equalsIgnoreCase("sideSearch")) {
                        // This one message, compared without case, hides the not-found layout; any
                        // other failure message shows it, with fonts applied to its text and the
                        // request link.
                        if (responseData.getString("message").equalsIgnoreCase("Please provide Medicine Name")) {
                            rootView.findViewById(R.id.ll).setVisibility(View.GONE);
                        } else {
                            UtilFunction.TypeFaceAvenirBook((TextView) rootView.findViewById(R.id.tv), getActivity().getAssets());
                            UtilFunction.TypeFaceAvenirBook((TextView) rootView.findViewById(R.id.tv_request), getActivity().getAssets());
                            rootView.findViewById(R.id.ll).setVisibility(View.VISIBLE);
                        }
                    }
                }
                // Any non-null reply that is not a success hides the progress bar and empties the
                // list, even if status is missing or is neither SUCCESS nor FAILURE.
                rootView.findViewById(R.id.pb).setVisibility(View.GONE);
                if (adapter == null) {
                    datacontainer = new ArrayList<DataContainer>();
                    adapter = new SubCategoryDetailAdapter(getActivity(), datacontainer);
                    ((ListView) rootView.findViewById(R.id.lv_list)).setAdapter(adapter);
                } else {
                    datacontainer = new ArrayList<DataContainer>();
                    adapter.init(datacontainer);
                    adapter.notifyDataSetChanged();
                }
            } else {
                // With a null reply, only a toast is shown; the progress bar and list keep their
                // previous state.
                Toast.makeText(getActivity(), "Network Error", Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException je) {
            je.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a cancelable dialog with the given message and an OK button that only dismisses it.
     */
    public void showFailureDialog(String message) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
        alertDialog.setCancelable(true);
        alertDialog.setMessage(message);
        alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alertDialog.create().show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        // Only tv_request is registered with this listener; it opens FeedbackAndRequest in
        // frame_container and adds it to the back stack.
        switch (v.getId()) {
            case R.id.tv_request:
                FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                ft.replace(R.id.frame_container, new FeedbackAndRequest());
                ft.addToBackStack(null);
                ft.commit();
                break;
        }
    }

    /**
     * One search result row. image starts as an empty string and firstItem as false; every other
     * field stays null unless the parser sets it.
     */
    private class DataContainer {
        public String id;
        public String name;
        public String actual_price;
        public String company;
        public String type;
        public String Manufacturers;
        public String packdetails;
        public String image        = "";
        public String typeOfMedicine;

        boolean       firstItem    = false;
    }

    /**
     * Caches the row's view lookups in the row's tag, so fonts are applied once per inflated row
     * rather than on every bind.
     */
    static class ViewHolder {
        TextView  tv_name;
        TextView  tv_company;
        TextView  tv_details;
        ImageView iv_image;

        public ViewHolder(View view, Context ctx) {
            tv_name = (TextView) view.findViewById(R.id.tv_name);
            tv_company = (TextView) view.findViewById(R.id.tv_company);
            tv_details = (TextView) view.findViewById(R.id.tv_details);
            iv_image = (ImageView) view.findViewById(R.id.iv_medicine_image);
            UtilFunction.TypeFaceAvenirBook(tv_name, ctx.getAssets());
            UtilFunction.TypeFaceAvenirBook(tv_company, ctx.getAssets());
            UtilFunction.TypeFaceAvenirBook(tv_details, ctx.getAssets());
        }
    }

    /**
     * Reads rows by position from collection, which init swaps for the list that getServerResponse
     * or the text watcher last built.
     */
    private class SubCategoryDetailAdapter extends BaseAdapter {
        ArrayList<DataContainer> collection;
        private LayoutInflater   inflater;

        public SubCategoryDetailAdapter(Context context, ArrayList<DataContainer> data) {
            inflater = LayoutInflater.from(context);
            this.collection = data;
        }

        /**
         * Only swaps the list reference; the caller must call notifyDataSetChanged for the
         * ListView to redraw.
         */
        public void init(ArrayList<DataContainer> data) {
            this.collection = data;
        }

        @Override
        public int getCount() {
            return collection.size();
        }

        @Override
        public Object getItem(int arg0) {
            return collection.get(arg0);
        }

        @Override
        public long getItemId(int arg0) {
            // The position doubles as the id, so ids are not stable across updates.
            return arg0;
        }

        @Override
        public View getView(final int i, View view, ViewGroup arg2) {
            ViewHolder holder;
            // A recycled row reuses its holder from the tag instead of inflating and looking up
            // views again.
            if (view == null) {
                view = inflater.inflate(R.layout.medicines_view_side_search, null);
                holder = new ViewHolder(view, getActivity());
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            // Rows whose itemType is "medicine", ignoring case, get a local drawable chosen by
            // dosage form. Every other row loads its remote image URL through ImageLoader, passing
            // R.drawable.ic_launcher.
            if (collection.get(i).typeOfMedicine.equalsIgnoreCase("medicine")) {
                holder.iv_image.setImageResource(imageType(collection.get(i).type));
                holder.tv_name.setText(collection.get(i).name);
                holder.tv_company.setText(collection.get(i).Manufacturers);
                holder.tv_details.setText(collection.get(i).packdetails);
                // Both branches set the image visible.
                holder.iv_image.setVisibility(View.VISIBLE);
            } else {
                ImageLoader imgLoader = ImageLoader.getInstance(getActivity(), R.drawable.ic_launcher);
                imgLoader.DisplayImage(collection.get(i).image, holder.iv_image);
                holder.tv_name.setText(collection.get(i).name);
                holder.tv_company.setText(collection.get(i).Manufacturers);
                holder.tv_details.setText(collection.get(i).packdetails);
                holder.iv_image.setVisibility(View.VISIBLE);
            }
            return view;
        }
    }

    /**
     * Maps a dosage-form name to a drawable by whole-string comparison, ignoring case, and the
     * first match wins. For example, "tablet" gives R.drawable.tablet, and "Eye Drop" gives
     * eye_drops rather than drop because the whole string must match. Any unlisted name gives
     * default1. A null type throws NullPointerException on the first equalsIgnoreCase.
     */
    public int imageType(String type) {
        return type.equalsIgnoreCase("Syrup") ? R.drawable.syrup :
            type.equalsIgnoreCase("Tablet") ? R.drawable.tablet :
                type.equalsIgnoreCase("Capsule") ? R.drawable.capsule :
                    type.equalsIgnoreCase("Injection") ? R.drawable.injection :
                        type.equalsIgnoreCase("Cream") ? R.drawable.cream :
                            type.equalsIgnoreCase("Gel") ? R.drawable.gel :
                                type.equalsIgnoreCase("Drop") ? R.drawable.drop :
                                    type.equalsIgnoreCase("Liquid") ? R.drawable.liquid :
                                        type.equalsIgnoreCase("Eye Drop") ? R.drawable.eye_drops :
                                            type.equalsIgnoreCase("Powder") ? R.drawable.powder :
                                                type.equalsIgnoreCase("Strip") ? R.drawable.strip :
                                                    type.equalsIgnoreCase("Soap") ? R.drawable.soap :
                                                        type.equalsIgnoreCase("Sachet") ? R.drawable.sachet :
                                                            type.equalsIgnoreCase("Aerosol") ? R.drawable.aerosol :
                                                                type.equalsIgnoreCase("Powder for Injection") ? R.drawable.powderforinjection :
                                                                    type.equalsIgnoreCase("Respule") ? R.drawable.respule :
                                                                        type.equalsIgnoreCase("Inhaler") ? R.drawable.inhaler :
                                                                            type.equalsIgnoreCase("Lotion") ? R.drawable.lotion :
                                                                                type.equalsIgnoreCase("I.V.") ? R.drawable.iv :
                                                                                    type.equalsIgnoreCase("Suppository") ? R.drawable.suppository :
                                                                                        type.equalsIgnoreCase("Ointment") ? R.drawable.ointment :
                                                                                            type.equalsIgnoreCase("Spray") ? R.drawable.spray :
                                                                                                type.equalsIgnoreCase("Mouthwash") ? R.drawable.mouthwash :
                                                                                                    type.equalsIgnoreCase("Oil") ? R.drawable.oil :
                                                                                                        type.equalsIgnoreCase("Patch") ? R.drawable.patch :
                                                                                                            type.equalsIgnoreCase("Shampoo") ? R.drawable.shampoo :
                                                                                                                type.equalsIgnoreCase("Granules") ? R.drawable.granules :
                                                                                                                    type.equalsIgnoreCase("Powder for Oral Suspension") ? R.drawable.powderfororalsuspension :
                                                                                                                        type.equalsIgnoreCase("Facewash") ? R.drawable.facewash :
                                                                                                                            type.equalsIgnoreCase("Foam") ? R.drawable.foam :
                                                                                                                                type.equalsIgnoreCase("Paste") ? R.drawable.paste : R.drawable.default1;
    }
}
