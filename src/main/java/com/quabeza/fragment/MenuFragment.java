/*
 * Runs the app's side menu. onCreateView inflates the menu layout, routes each row's taps to
 * onClick, and sets the login-dependent parts from SharedPreferenceWriter values. A tap either
 * replaces frame_container with another fragment on the back stack, starts an activity, or starts
 * LoginScreen for a result; the request code (1 to 4) picks what onActivityResult opens after a
 * successful login. Logout, the push toggle and sub-category loading are sent as multipart
 * requests through NetworkHandler, and getServerResponse applies the replies by requestKey.
 * Category rows added by setMenuItems open a sub-category list drawn by SubCategoryAdapter from
 * the shared subCategories field.
 */
package com.quabeza.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanlato.HomeScreen;
import com.lanlato.LoginScreen;
import com.lanlato.PillReminder;
import com.lanlato.R;
import com.lanlato.RemindersHome;
import com.quabeza.bean.Category;
import com.quabeza.bean.RequestBean;
import com.quabeza.bean.SubCategory;
import com.quabeza.db.DbAdapter;
import com.quabeza.network.NetworkHandler;
import com.quabeza.sharedpreference.SharedPreferenceWriter;
import com.quabeza.utils.UtilFunction;

import java.util.ArrayList;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment is its own click listener for every static menu row, so the switch in onClick is
 * the single place where row actions are chosen.
 */
public class MenuFragment extends Fragment implements View.OnClickListener {

    /**
     * Set only in onCreateView. Every other method looks up views through it, so setName, setVal,
     * setValFal, setReward, history and getServerResponse all depend on the view having been
     * created first.
     */
    private View rootView;
    private Fragment fragment;

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflates with a null parent, so the layout's root params are not resolved against a
        // container; the fragment manager still attaches the returned view.
        rootView = inflater.inflate(R.layout.menu, null);
        rootView.findViewById(R.id.ll_login).setOnClickListener(this);
        rootView.findViewById(R.id.iv_sub_menu_back).setOnClickListener(this);
        rootView.findViewById(R.id.tv_medicines_view).setOnClickListener(this);
        rootView.findViewById(R.id.ll_saved).setOnClickListener(this);
        rootView.findViewById(R.id.ll_history).setOnClickListener(this);
        rootView.findViewById(R.id.ll_reminder).setOnClickListener(this);
        rootView.findViewById(R.id.ll_faq).setOnClickListener(this);
        rootView.findViewById(R.id.ll_suggestion).setOnClickListener(this);
        rootView.findViewById(R.id.ll_change_your_city).setOnClickListener(this);
        rootView.findViewById(R.id.tv_push_on_off).setOnClickListener(this);
        rootView.findViewById(R.id.ll_auto).setOnClickListener(this);
        rootView.findViewById(R.id.ll_address).setOnClickListener(this);
        rootView.findViewById(R.id.ll_rewards).setOnClickListener(this);
        rootView.findViewById(R.id.ll_rate).setOnClickListener(this);
        rootView.findViewById(R.id.ll_call).setOnClickListener(this);
        rootView.findViewById(R.id.ll_about).setOnClickListener(this);
        rootView.findViewById(R.id.rlll).setOnClickListener(this);
        // Must run after the inflate above, because applyfonts looks up every view through
        // rootView.
        applyfonts();

        // An empty "Token" preference is treated as logged out. In that state the profile row rlll
        // stays hidden and tv_login keeps its layout text, which later clicks compare against
        // "Login".
        if (SharedPreferenceWriter.getInstance(getActivity()).getString(
                "Token").equalsIgnoreCase("")) {
            rootView.findViewById(R.id.rlll).setVisibility(View.GONE);
        }

        ((TextView) rootView.findViewById(R.id.tv_name)).setText(SharedPreferenceWriter.getInstance(
                getActivity()).getString("NAME"));
        ((TextView) rootView.findViewById(R.id.tv_mobile1)).setText("+91 "+SharedPreferenceWriter.getInstance(
                getActivity()).getString("MOBILE"));

        // With a token present, tv_login is set to "Logout". From here on, onClick, history and
        // the push toggle use that label, not the preference, to decide whether the user must log
        // in first.
        if (!SharedPreferenceWriter.getInstance(getActivity()).getString(
                "Token").equalsIgnoreCase("")) {
            ((TextView) rootView.findViewById(R.id.tv_login)).setText("Logout");
            rootView.findViewById(R.id.rlll).setVisibility(View.VISIBLE);
        }

        // A touch on the search field opens SideSearchMedicine instead of letting the user type
        // into the menu.
        rootView.findViewById(R.id.search_et).setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only ACTION_DOWN opens the search, so one touch gesture (down, moves, up) adds
                // one transaction, not one per event.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {

                    if (getActivity() instanceof HomeScreen) {
                        ((HomeScreen) getActivity()).toggleView();
                    }

                    FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                    SideSearchMedicine sideSearchFragment = new SideSearchMedicine();
                    ft.replace(R.id.frame_container, sideSearchFragment);
                    ft.addToBackStack(null);
                    ft.commit();
                }
                // Returning false leaves the event unconsumed, so the EditText still gets its
                // normal touch handling.
                return false;
            }
        });

        // "PUSH_NOT_ENABLED" true shows the off image and false shows the green one. setVal,
        // setValFal and the pushOnOff reply keep the icon in step with the same key.
        if (SharedPreferenceWriter.getInstance(getActivity()).getBoolean(
                "PUSH_NOT_ENABLED")) {
            ((ImageView) rootView.findViewById(R.id.tv_push_on_off)).setImageResource(R.drawable.notification_button_off);
        } else {
            ((ImageView) rootView.findViewById(R.id.tv_push_on_off)).setImageResource(R.drawable.notification_button_green);

        }

        return rootView;
    }

    /**
     * Stores the given fragment in the fragment field.
     */
    public void setFragment(Fragment homeFragment) {
        fragment = homeFragment;
    }

    /**
     * Gives the menu texts their typefaces: Avenir Book for the row labels, and Avenir Light for
     * the search field and the login, saved and history labels. Each call reads assets from
     * getActivity(), so it needs an attached activity.
     */
    private void applyfonts() {
        UtilFunction.TypeFaceAvenirBook(((TextView) rootView.findViewById(R.id.tv_shop_for)), getActivity().getAssets());
        UtilFunction.TypeFaceAvenirBook(((TextView) rootView.findViewById(R.id.tv_medicines_view)), getActivity().getAssets());
        UtilFunction.TypeFaceAvenirLight(((EditText) rootView.findViewById(R.id.search_et)), getActivity().getAssets());
        UtilFunction.TypeFaceAvenirBook(((TextView) rootView.findViewById(R.id.tv_call_to_buy)), getActivity().getAssets());

        UtilFunction.TypeFaceAvenirBook(((TextView) rootView.findViewById(R.id.tv_faq)), getActivity().getAssets());
        UtilFunction.TypeFaceAvenirBook(((TextView) rootView.findViewById(R.id.tv_suggestion)), getActivity().getAssets());
        UtilFunction.TypeFaceAvenirBook(((TextView) rootView.findViewById(R.id.tv_rate_us)), getActivity().getAssets());
        UtilFunction.TypeFaceAvenirBook(((TextView) rootView.findViewById(R.id.tv_reminder)), getActivity().getAssets());
        UtilFunction.TypeFaceAvenirBook(((TextView) rootView.findViewById(R.id.tv_change_your_city)), getActivity().getAssets());
        UtilFunction.TypeFaceAvenirBook(((TextView) rootView.findViewById(R.id.tv_about_us)), getActivity().getAssets());

        UtilFunction.TypeFaceAvenirBook(((TextView) rootView.findViewById(R.id.tv_push)), getActivity().getAssets());
        UtilFunction.TypeFaceAvenirBook(((TextView) rootView.findViewById(R.id.tv_auto)), getActivity().getAssets());
        UtilFunction.TypeFaceAvenirBook(((TextView) rootView.findViewById(R.id.tv_address)), getActivity().getAssets());
        UtilFunction.TypeFaceAvenirBook(((TextView) rootView.findViewById(R.id.tv_reward)), getActivity().getAssets());
        UtilFunction.TypeFaceAvenirLight(((TextView) rootView.findViewById(R.id.tv_login)), getActivity().getAssets());
        UtilFunction.TypeFaceAvenirLight(((TextView) rootView.findViewById(R.id.tv_saved)), getActivity().getAssets());
        UtilFunction.TypeFaceAvenirLight(((TextView) rootView.findViewById(R.id.tv_history)), getActivity().getAssets());

    }

    /**
     * Returns without action when detached. It only hands the fragment to
     * HomeScreen.switchContent, so under any other host activity nothing happens.
     */
    private void switchFragment(Fragment fragment) {
        if (getActivity() == null)
            return;

        if (getActivity() instanceof HomeScreen) {
            HomeScreen homeScreenActivity = (HomeScreen) getActivity();
            homeScreenActivity.switchContent(fragment);
        }
    }

    String clickedId;
    ArrayList<SubCategory> subCategories;

    @Override
    public void onClick(View clickedView) {
        // Each click first hides the soft keyboard if some view has focus. This matters mostly
        // after the search field was used; hideSoftInputFromWindow needs that focused view's
        // window token.
        View view = getActivity().getCurrentFocus();
        if (view != null) {
            InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }

        switch (clickedView.getId()) {

            // Back from the sub-category list: hides the back arrow and the list, shows the main
            // scroll view sc again, and resets the header to "Shop". This reverses what a category
            // row's click sets in setMenuItems.
            case R.id.iv_sub_menu_back: {
                rootView.findViewById(R.id.iv_sub_menu_back).setVisibility(View.GONE);
                rootView.findViewById(R.id.sc).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.list).setVisibility(View.GONE);
                ((TextView) rootView.findViewById(R.id.tv_shop_for)).setText("Shop");
            }

            break;

            // The HomeScreen toggleView call comes before the transaction here and in the other
            // fragment-opening cases. Under any other host it is skipped and only the replace
            // runs.
            case R.id.tv_medicines_view: {

                if (getActivity() instanceof HomeScreen) {
                    ((HomeScreen) getActivity()).toggleView();
                }

                FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                ft.replace(R.id.frame_container, new SearchMedicine());
                // addToBackStack(null) lets the back button restore the previous content of
                // frame_container. The same pattern is used by every replace in this class.
                ft.addToBackStack(null);
                ft.commit();
            }

            break;

            case R.id.ll_change_your_city: {

                if (getActivity() instanceof HomeScreen) {
                    ((HomeScreen) getActivity()).toggleView();
                }

                Intent intent = new Intent(getActivity(), ChangeLocation.class);
                startActivity(intent);
            }

            break;

            // Addresses need a logged-in user. With the "Login" label, LoginScreen is started with
            // request code 1, which in onActivityResult only refreshes the menu and does not open
            // the address screen.
            case R.id.ll_address: {

                if (((TextView) rootView.findViewById(R.id.tv_login)).getText().toString().equalsIgnoreCase("Login")) {
                    Intent intent = new Intent(getActivity(), LoginScreen.class);
                    startActivityForResult(intent, 1);

                } else {
                    if (getActivity() instanceof HomeScreen) {
                        ((HomeScreen) getActivity()).toggleView();
                    }

                    FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                    ViewAddress addressFragment = new ViewAddress();
                    // setTargetFragment lets the address screen reach this menu through
                    // getTargetFragment; Rewards, AutoReorderOriginal, SavedItems and Order are
                    // given the same target.
                    addressFragment.setTargetFragment(this, 0);
                    ft.replace(R.id.frame_container, addressFragment);
                    ft.addToBackStack(null);
                    ft.commit();
                }
            }

            break;

            case R.id.ll_rewards: {

                if (getActivity() instanceof HomeScreen) {
                    ((HomeScreen) getActivity()).toggleView();
                }

                FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                Rewards rewardsFragment = new Rewards();
                rewardsFragment.setTargetFragment(this, 0);
                ft.replace(R.id.frame_container, rewardsFragment);
                ft.addToBackStack(null);
                ft.commit();
            }

            break;

            case R.id.ll_auto: {
                if (getActivity() instanceof HomeScreen) {
                    ((HomeScreen) getActivity()).toggleView();
                }

                FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                AutoReorderOriginal autoReorderFragment = new AutoReorderOriginal();
                autoReorderFragment.setTargetFragment(this, 0);
                ft.replace(R.id.frame_container, autoReorderFragment);
                ft.addToBackStack(null);
                ft.commit();
            }

            break;

            case R.id.ll_reminder: {
                if (getActivity() instanceof HomeScreen) {
                    ((HomeScreen) getActivity()).toggleView();
                }

                // Chooses the reminder screen by whether the reminder table has any row. One or
                // more rows open RemindersHome; none, or a null cursor, open PillReminder.
                DbAdapter dbAdapter = DbAdapter.getInstance(getActivity());
                Cursor cursor = dbAdapter.fetchQuery("select * from reminder");
                if (cursor != null && cursor.getCount() > 0) {
                    Intent intent = new Intent(getActivity(), RemindersHome.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(getActivity(), PillReminder.class);
                    startActivity(intent);
                }
                // The cursor is closed after the choice, whichever screen was started, because
                // only its count was needed.
                if (cursor != null)
                    cursor.close();

            }

            break;

            case R.id.ll_call: {
                // ACTION_DIAL opens the dialer with the number filled in and does not place the
                // call, so no call permission is needed.
                Intent intent = new Intent(Intent.ACTION_DIAL);
                intent.setData(Uri.parse("tel:915550100000"));
                startActivity(intent);
            }

            break;

            case R.id.ll_faq: {
                if (getActivity() instanceof HomeScreen) {
                    ((HomeScreen) getActivity()).toggleView();
                }
                FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                ft.replace(R.id.frame_container, new FAQ());
                ft.addToBackStack(null);
                ft.commit();
            }

            break;

            case R.id.ll_suggestion: {

                // Unlike most other rows, this case checks the token preference rather than the
                // tv_login label. Request code 2 makes onActivityResult open FeedbackAndRequest
                // once login succeeds.
                if (SharedPreferenceWriter.getInstance(getActivity()).getString(
                        "Token").equalsIgnoreCase("")) {
                    Intent intent = new Intent(getActivity(), LoginScreen.class);
                    startActivityForResult(intent, 2);

                } else {

                    if (getActivity() instanceof HomeScreen) {
                        ((HomeScreen) getActivity()).toggleView();
                    }

                    FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                    ft.replace(R.id.frame_container, new FeedbackAndRequest());
                    ft.addToBackStack(null);
                    ft.commit();
                }
            }

            break;

            case R.id.ll_rate: {
                final Uri uri = Uri.parse("market://details?id=" + getActivity().getApplicationContext().getPackageName());
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    startActivity(goToMarket);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(getActivity().getApplicationContext(), "Couldn't launch the market", Toast.LENGTH_LONG).show();
                }
            }

            break;

            case R.id.ll_about: {
                if (getActivity() instanceof HomeScreen) {
                    ((HomeScreen) getActivity()).toggleView();
                }
                FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                ft.replace(R.id.frame_container, new AboutUs());
                ft.addToBackStack(null);
                ft.commit();
            }

            break;

            // The profile row rlll is visible only when logged in, so this case has no login check
            // of its own.
            case R.id.rlll: {
                if (getActivity() instanceof HomeScreen) {
                    ((HomeScreen) getActivity()).toggleView();
                }
                FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                ft.replace(R.id.frame_container, new MyProfile());
                ft.addToBackStack(null);
                ft.commit();
            }

            break;

            case R.id.tv_push_on_off: {

                // The push setting needs a logged-in user; otherwise LoginScreen opens with
                // request code 1.
                if (((TextView) rootView.findViewById(R.id.tv_login)).getText().toString().equalsIgnoreCase("Login")) {
                    Intent intent = new Intent(getActivity(), LoginScreen.class);
                    startActivityForResult(intent, 1);

                } else {


                    // Sends the opposite of the current setting: currently disabled (true) sends
                    // status "1", currently enabled sends "0". The preference and icon change only
                    // when the reply arrives in getServerResponse.
                    if (SharedPreferenceWriter.getInstance(getActivity()).getBoolean(
                            "PUSH_NOT_ENABLED")) {
                        pushOnOff("1");

                    } else {
                        pushOnOff("0");
                    }
                }
            }

            break;

            case R.id.ll_login: {

                if (((TextView) rootView.findViewById(R.id.tv_login)).getText().toString().equalsIgnoreCase("Login")) {
                    Intent intent = new Intent(getActivity(), LoginScreen.class);
                    startActivityForResult(intent, 1);

                } else {
                    // Logout asks for confirmation first. The "Yes" button is registered as the
                    // negative button and is the only one that calls logout; "Cancel" does nothing
                    // and the dialog just closes.
                    AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
                    dialog.setMessage("Are you sure you want to logout? This will delete all items in your bag");
                    dialog.setPositiveButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {

                        }
                    });
                    dialog.setNegativeButton("Yes", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {
                            logout();
                        }
                    });
                    dialog.show();
                }
            }

            break;

            case R.id.ll_saved: {

                // Request code 3 makes onActivityResult open SavedItems after a successful login,
                // the same screen this else branch opens directly.
                if (((TextView) rootView.findViewById(R.id.tv_login)).getText().toString().equalsIgnoreCase("Login")) {
                    Intent intent = new Intent(getActivity(), LoginScreen.class);
                    startActivityForResult(intent, 3);

                } else {
                    if (getActivity() instanceof HomeScreen) {
                        ((HomeScreen) getActivity()).toggleView();
                    }

                    FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                    SavedItems savedItemsFragment = new SavedItems();
                    savedItemsFragment.setTargetFragment(this, 0);
                    ft.replace(R.id.frame_container, savedItemsFragment);
                    ft.addToBackStack(null);
                    ft.commit();
                }

            }

            break;

            case R.id.ll_history: {
                // Passes true so history calls toggleView before opening the order list.
                history(true);
            }

            break;

            default:
                break;

        }
    }

    /**
     * Rereads name and mobile from preferences. Any exception, such as a call before onCreateView
     * set rootView, is printed and not thrown to the caller.
     */
    public void setName() {
        try {
            ((TextView) rootView.findViewById(R.id.tv_name)).setText(SharedPreferenceWriter.getInstance(
                    getActivity()).getString("NAME"));
            ((TextView) rootView.findViewById(R.id.tv_mobile1)).setText("+91 "+SharedPreferenceWriter.getInstance(
                    getActivity()).getString("MOBILE"));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Puts the menu in its logged-in state: "Logout" label, profile row shown, push icon and name
     * and mobile from preferences. onActivityResult calls it after each successful login.
     */
    public void setVal() {
        ((TextView) rootView.findViewById(R.id.tv_login)).setText("Logout");
        rootView.findViewById(R.id.rlll).setVisibility(View.VISIBLE);

        if (SharedPreferenceWriter.getInstance(getActivity()).getBoolean(
                "PUSH_NOT_ENABLED")) {
            ((ImageView) rootView.findViewById(R.id.tv_push_on_off)).setImageResource(R.drawable.notification_button_off);
        } else {
            ((ImageView) rootView.findViewById(R.id.tv_push_on_off)).setImageResource(R.drawable.notification_button_green);

        }

        ((TextView) rootView.findViewById(R.id.tv_name)).setText(SharedPreferenceWriter.getInstance(
                getActivity()).getString("NAME"));
        ((TextView) rootView.findViewById(R.id.tv_mobile1)).setText("+91 "+SharedPreferenceWriter.getInstance(
                getActivity()).getString("MOBILE"));
    }

    /**
     * The logged-out counterpart of setVal. The "Login" label it sets is what later clicks test to
     * route through LoginScreen.
     */
    public void setValFal() {
        ((TextView) rootView.findViewById(R.id.tv_login)).setText("Login");
        rootView.findViewById(R.id.rlll).setVisibility(View.GONE);

        if (SharedPreferenceWriter.getInstance(getActivity()).getBoolean(
                "PUSH_NOT_ENABLED")) {
            ((ImageView) rootView.findViewById(R.id.tv_push_on_off)).setImageResource(R.drawable.notification_button_off);
        } else {
            ((ImageView) rootView.findViewById(R.id.tv_push_on_off)).setImageResource(R.drawable.notification_button_green);

        }

        ((TextView) rootView.findViewById(R.id.tv_name)).setText(SharedPreferenceWriter.getInstance(
                getActivity()).getString("NAME"));
        ((TextView) rootView.findViewById(R.id.tv_mobile1)).setText("+91 "+SharedPreferenceWriter.getInstance(
                getActivity()).getString("MOBILE"));
    }

    /**
     * Sends the stored token as the only part of a "logout" request. Local state is cleared only
     * when the reply reaches getServerResponse, not here.
     */
    public void logout() {
        MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
        // Building a StringBody can throw, so request setup is inside try. On failure nothing is
        // sent and the menu stays logged in.
        try {
            RequestBean rBean = new RequestBean();
            rBean.setActivity(getActivity());
            rBean.setFragment(this);
            rBean.setLoader(true);
            rBean.setMethodName("logout");
            reqEntity.addPart("token", new StringBody(SharedPreferenceWriter.getInstance(getActivity()).
                    getString("Token")));
            NetworkHandler networkHandler = new NetworkHandler(rBean);
            networkHandler.execute(reqEntity);

        } catch (Exception e) {
            e.printStackTrace();
            Log.e("IsCareNeeded", "Exception=" + e.toString());
        }
    }

    /**
     * status is "1" or "0" as chosen in onClick, sent with the stored token under the method name
     * "pushOnOff".
     */
    public void pushOnOff(String status) {
        MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
        try {
            RequestBean rBean = new RequestBean();
            rBean.setActivity(getActivity());
            rBean.setFragment(this);
            rBean.setLoader(true);
            rBean.setMethodName("pushOnOff");

            reqEntity.addPart("token", new StringBody(SharedPreferenceWriter.getInstance(getActivity()).
                    getString("Token")));
            reqEntity.addPart("status", new StringBody(status));

            NetworkHandler networkHandler = new NetworkHandler(rBean);
            networkHandler.execute(reqEntity);

        } catch (Exception e) {
            e.printStackTrace();
            Log.e("IsCareNeeded", "Exception=" + e.toString());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Requests are told apart by the codes used with startActivityForResult: 1 refreshes only,
        // 2 opens feedback, 3 opens saved items and 4 opens order history. A canceled login, or
        // any other result code, changes nothing here.
        if (Activity.RESULT_OK == resultCode && requestCode == 1) {
            setVal();

        } else if (Activity.RESULT_OK == resultCode && requestCode == 2) {
            setVal();

            if (getActivity() instanceof HomeScreen) {
                ((HomeScreen) getActivity()).toggleView();
            }
            FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.frame_container, new FeedbackAndRequest());
            ft.addToBackStack(null);
            ft.commit();

        } else if (Activity.RESULT_OK == resultCode && requestCode == 3) {
            setVal();

            if (getActivity() instanceof HomeScreen) {
                ((HomeScreen) getActivity()).toggleView();
            }

            FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
            SavedItems savedItemsFragment = new SavedItems();
            savedItemsFragment.setTargetFragment(this, 0);
            ft.replace(R.id.frame_container, savedItemsFragment);
            ft.addToBackStack(null);
            ft.commit();

        } else if (Activity.RESULT_OK == resultCode && requestCode == 4) {
            // Code 4 comes from history. This path uses getSlidingMenu().showContent() instead of
            // toggleView.
            setVal();

            // the login may come from the drawer or from a push message, with the drawer shut
            if (getActivity() instanceof HomeScreen) {
                ((HomeScreen) getActivity()).getSlidingMenu().showContent();
            }

            FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
            Order order = new Order();
            order.setTargetFragment(this, 0);
            ft.replace(R.id.frame_container, order);
            ft.addToBackStack(null);
            ft.commit();

        }

        // The super call runs after the handling above, for every request code.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Lists the categories as drawer rows right after tv_medicines_view, replacing the rows of an
     * earlier call. A tap shows that category's sub-categories in list.
     */
    public void setMenuItems(ArrayList<Category> categoryList) {
        // Does nothing if called before onCreateView has built the view.
        if (rootView == null)
            return;
        // Category rows are siblings of tv_medicines_view, so its parent is the container they are
        // added to and removed from.
        View medicines = rootView.findViewById(R.id.tv_medicines_view);
        ViewGroup parent = (ViewGroup) medicines.getParent();
        // Walks from the last child down, so removing a child does not shift the indices still to
        // be visited. Each row from an earlier call is found by its Category tag.
        for (int i = parent.getChildCount() - 1; i >= 0; i--) {
            if (parent.getChildAt(i).getTag() instanceof Category)
                parent.removeViewAt(i);
        }
        // index starts at tv_medicines_view. ++index places each row after the one before it, so
        // categories keep list order. Example: medicines at 2 and categories A, B put A at 3 and B
        // at 4.
        int index = parent.indexOfChild(medicines);
        for (final Category category : categoryList) {
            View row = LayoutInflater.from(getActivity()).inflate(R.layout.menu_dynamically_add, parent, false);
            // The Category tag is what marks this row for removal on the next call.
            row.setTag(category);
            TextView tv = new ViewHolder(row).tv_subcategories;
            UtilFunction.TypeFaceAvenirBook(tv, getActivity().getAssets());
            tv.setText(toTitleCase(category.getCatgoryName()));
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Remembers which category was tapped. getServerResponse uses it as the id of
                    // the "VIEW ALL" entry when the sub-category reply arrives.
                    clickedId = category.getId();
                    ((TextView) rootView.findViewById(R.id.tv_shop_for)).setText(toTitleCase(category.getCatgoryName()));
                    rootView.findViewById(R.id.iv_sub_menu_back).setVisibility(View.VISIBLE);
                    rootView.findViewById(R.id.sc).setVisibility(View.GONE);
                    ((ListView) rootView.findViewById(R.id.list)).setAdapter(null);
                    rootView.findViewById(R.id.list).setVisibility(View.VISIBLE);
                    getSubCategories(clickedId);
                }
            });
            // The ++index pre-increment is what puts the first row just after tv_medicines_view
            // and not in its place.
            parent.addView(row, ++index);
        }
    }

    /**
     * Reads the outer subCategories field on each call and does not copy it. That field must be
     * set before this adapter is given to the list, as getServerResponse does.
     */
    private class SubCategoryAdapter extends BaseAdapter {

        private LayoutInflater inflater;

        public SubCategoryAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return subCategories.size();
        }

        @Override
        public Object getItem(int position) {
            // Rows read subCategories by position directly, so no item object is returned here.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;

            // New rows get a ViewHolder stored as their tag; recycled rows reuse it, so
            // findViewById runs once per row view.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.menu_dynamically_add, null);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            UtilFunction.TypeFaceAvenirBook(holder.tv_subcategories, getActivity().getAssets());
            holder.tv_subcategories.setText(subCategories.get(position).getName());
            // The listener is set again on every bind, so a recycled row opens the item at its
            // current position, not the one it showed before.
            holder.tv_subcategories.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (getActivity() instanceof HomeScreen) {
                        ((HomeScreen) getActivity()).toggleView();
                    }

                    View view = getActivity().getCurrentFocus();
                    if (view != null) {
                        InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    }

                    FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                    SubCategoryDetails cat = new SubCategoryDetails();
                    Bundle bundle = new Bundle();
                    bundle.putString("title", subCategories.get(position).getName());
                    bundle.putString("id", subCategories.get(position).getId());
                    // Position 0 is the "VIEW ALL" entry built in getServerResponse, whose id is
                    // the category id, so it is sent with type "viewall". The rest are real
                    // sub-categories sent with type "subcategory".
                    if (position == 0) {
                        bundle.putString("type", "viewall");
                    } else {
                        bundle.putString("type", "subcategory");
                    }
                    cat.setArguments(bundle);
                    ft.replace(R.id.frame_container, cat);
                    ft.addToBackStack(null);
                    ft.commit();
                }
            });
            return convertView;
        }
    }

    /**
     * Holds the single text view of the menu_dynamically_add row, used both by category rows and
     * by sub-category list rows.
     */
    static class ViewHolder {
        TextView tv_subcategories;

        public ViewHolder(View view) {
            tv_subcategories = (TextView) view.findViewById(R.id.tv);
        }
    }

    /**
     * Requests the sub-categories of one category id. The loader flag is set and the reply is
     * handled under requestKey "subCategory".
     */
    void getSubCategories(String id) {
        MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
        try {
            RequestBean rBean = new RequestBean();
            rBean.setFragment(this);
            rBean.setActivity(getActivity());
            rBean.setLoader(true);
            rBean.setMethodName("subCategory");

            reqEntity.addPart("categoryId", new StringBody(id));

            NetworkHandler networkHandler = new NetworkHandler(rBean);
            networkHandler.execute(reqEntity);

        } catch (Exception e) {
            e.printStackTrace();
            Log.e("IsCareNeeded", "Exception=" + e.toString());
        }
    }

    /**
     * Acts only on a non-null reply whose status is "SUCCESS" (any case). requestKey then picks
     * the branch; its three values match the method names set in getSubCategories, logout and
     * pushOnOff.
     */
    public void getServerResponse(JSONObject responseData) {
        try {
            if (responseData != null && !responseData.isNull("status") && responseData.getString("status").equalsIgnoreCase("SUCCESS")) {
                if (responseData.getString("requestKey").equalsIgnoreCase("subCategory")) {
                    JSONArray arr = responseData.getJSONObject("response").getJSONArray("subCategory");

                    // A new list replaces the old one each time, so results of an earlier category
                    // never mix with the current one.
                    subCategories = new ArrayList<>();

                    // "VIEW ALL" is added only when at least one sub-category came back. Example:
                    // two entries give a list of three, with position 0 carrying clickedId; an
                    // empty array gives an empty list.
                    if (arr.length() > 0) {
                        subCategories.add(new SubCategory(clickedId, "VIEW ALL"));
                    }

                    for (int i = 0; i < arr.length(); i++) {
                        JSONObject arrObj = arr.getJSONObject(i);
                        String id = arrObj.getString("id");
                        String name = arrObj.getString("subCatetoryName");
                        subCategories.add(new SubCategory(id, name));
                    }

                    ((ListView) rootView.findViewById(R.id.list)).setAdapter(new SubCategoryAdapter(getActivity()));

                } else if (responseData.getString("requestKey").equalsIgnoreCase("logout")) {
                    // Logging out clears the token, name and mobile and resets the push flag to
                    // false (enabled), so a next login starts with the green icon.
                    SharedPreferenceWriter.getInstance(getActivity()).writeStringValue(
                            "Token", "");
                    SharedPreferenceWriter.getInstance(getActivity()).writeStringValue(
                            "NAME", "");
                    SharedPreferenceWriter.getInstance(getActivity()).writeStringValue(
                            "MOBILE", "");
                    SharedPreferenceWriter.getInstance(getActivity()).writeBooleanValue(
                            "PUSH_NOT_ENABLED", false);

                    if (SharedPreferenceWriter.getInstance(getActivity()).getString(
                            "Token").equalsIgnoreCase("")) {
                        rootView.findViewById(R.id.rlll).setVisibility(View.GONE);
                    }

                    // Deletes through DbAdapter on "cart" and has HomeScreen write the bag count
                    // again, which matches the warning in the logout dialog.
                    DbAdapter.getInstance(getActivity()).delete("cart");
                    ((HomeScreen) getActivity()).writeBagCount(true);

                    // Switches the menu to its logged-out look last, after the preferences it
                    // reads have been cleared.
                    setValFal();

                } else if (responseData.getString("requestKey").equalsIgnoreCase("pushOnOff")) {

                    // Flips the stored flag and not the sent status. This assumes the preference
                    // has not changed since pushOnOff chose the status from it.
                    if (SharedPreferenceWriter.getInstance(getActivity()).getBoolean(
                            "PUSH_NOT_ENABLED")) {
                        SharedPreferenceWriter.getInstance(getActivity()).writeBooleanValue(
                                "PUSH_NOT_ENABLED", false);
                        ((ImageView) rootView.findViewById(R.id.tv_push_on_off)).setImageResource(R.drawable.notification_button_green);


                    } else {
                        SharedPreferenceWriter.getInstance(getActivity()).writeBooleanValue(
                                "PUSH_NOT_ENABLED", true);
                        ((ImageView) rootView.findViewById(R.id.tv_push_on_off)).setImageResource(R.drawable.notification_button_off);
                    }

                }

            } else if (responseData != null) {
                // A non-success reply with a body shows its "message" text in a dialog. A null
                // reply shows a "Network Error" toast.
                showFailureDialog(responseData.getString("message"));
            } else {
                Toast.makeText(getActivity().getApplicationContext(), "Network Error", Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException je) {
            // JSON errors, such as a missing field, are printed and the menu is left as it was.
            je.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a cancelable dialog with the given text; OK only closes it.
     */
    public void showFailureDialog(String message) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
        alertDialog.setCancelable(true);

        // Setting Dialog Message
        alertDialog.setMessage(message);

        alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        // Showing Alert Message
        alertDialog.create().show();
    }

    /**
     * Capitalizes the first letter of each space-separated word and lowercases the rest. Example:
     * "HEART  care" splits into "HEART", "", "care" and returns "Heart Care". A null argument
     * throws NullPointerException at split.
     */
    public static String toTitleCase(String givenString) {
        String[] arr = givenString.split(" ");
        StringBuffer sb = new StringBuffer();

        for (int i = 0; i < arr.length; i++) {
            // consecutive spaces yield empty words
            if (arr[i].isEmpty()) {
                continue;
            }
            sb.append(Character.toUpperCase(arr[i].charAt(0)))
                    .append(arr[i].substring(1).toLowerCase()).append(" ");
        }
        // trim drops the space added after the last word.
        return sb.toString().trim();
    }

    /**
     * Opens the order list, or starts LoginScreen with code 4 when logged out, so the order list
     * opens after login. flag controls only whether toggleView runs first.
     */
    public void history(boolean flag) {
        if (((TextView) rootView.findViewById(R.id.tv_login)).getText().toString()
                .equalsIgnoreCase("Login")) {
            Intent intent = new Intent(getActivity(), LoginScreen.class);
            startActivityForResult(intent, 4);

        } else {
            if (getActivity() instanceof HomeScreen && flag) {
                ((HomeScreen) getActivity()).toggleView();
            }

            FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
            Order order = new Order();
            order.setTargetFragment(this, 0);
            ft.replace(R.id.frame_container, order);
            ft.addToBackStack(null);
            ft.commit();
        }
    }

    /**
     * Writes the amount into the reward label as given. Example: "150" shows "Rewards(Rs. 150)".
     */
    public void setReward(String amt) {
        ((TextView) rootView.findViewById(R.id.tv_reward)).setText("Rewards(Rs. " + amt + ")");
    }
}
